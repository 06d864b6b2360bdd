// Stand-in for Brigadier's CommandDispatcher: holds the registered literal/argument trees and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Adds a top-level command; a later one with the same literal replaces the earlier. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Real Brigadier merges same-named roots instead.
        roots.put(command.getLiteral(), command);
    }

    /** Walks the space-separated words through the tree and runs the command of the last node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        // Splits on whitespace only; Brigadier's quoted strings aren't read this way.
        String[] words = trimmed.split("\\s+");
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        if (node == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++) {
            node = child(node, words[i], arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // A literal child matching the word wins; else the first argument child whose type parses it.
    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> required) {
                try {
                    arguments.put(required.getName(), required.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    if (failure == null) {
                        failure = e;
                    }
                }
            }
        }
        throw failure != null ? failure : new CommandSyntaxException(UNKNOWN);
    }
}
