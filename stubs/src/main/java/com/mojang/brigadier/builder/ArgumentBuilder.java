// Stand-in for Brigadier's ArgumentBuilder: a command tree node with children (then) and an optional command (executes).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        // Keeps same-named children as separate entries, unlike Brigadier, which merges them into
        // one node.
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    public Command<S> getCommand() {
        return command;
    }

    protected abstract T getThis();
}
