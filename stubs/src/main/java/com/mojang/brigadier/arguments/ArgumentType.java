// Stand-in for Brigadier's ArgumentType: parses an argument from the rest of the input.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** The value read from the rest of the input, or null when it does not parse. */
    T parse(String input);
}
