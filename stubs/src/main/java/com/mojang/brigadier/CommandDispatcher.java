// Stand-in for Brigadier's CommandDispatcher: a tree of literals and arguments, run against an input line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs the command the input names (without its slash); a node whose requirement fails is not seen. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> nodes = roots;
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = null;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            int used = -1;
            // Children are tried in registration order and the first that parses wins; Brigadier
            // prefers a matching literal and keeps the best parse.
            for (ArgumentBuilder<S, ?> node : nodes) {
                if (node.getRequirement().test(source) && (used = node.parse(rest, arguments)) >= 0) {
                    next = node;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            rest = rest.substring(used).trim();
            command = next.getCommand();
            nodes = next.getArguments();
        }
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, arguments));
    }
}
