// Stand-in for Brigadier's ArgumentType: turns one typed word into a value, or fails with a syntax error.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier's parse reads a StringReader, not one whole word.
     */
    T parse(String word) throws CommandSyntaxException;
}
