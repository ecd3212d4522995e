// Stand-in for Brigadier's CommandDispatcher, written from the mod's calls; not Mojang's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String INCOMPLETE = "Unknown or incomplete command";
    private static final String INCORRECT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Runs the first parse that reaches a command. Unlike Brigadier's execute, this does not
     * follow redirects, forks or result consumers.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Walk<S> walk = new Walk<>(new StringReader(input), source);
        Command<S> command = walk.descend(root);
        if (command == null) {
            throw new CommandSyntaxException(walk.error == null ? INCORRECT : walk.error);
        }
        return command.run(new CommandContext<>(source, walk.arguments));
    }

    /** One parse attempt; remembers the failure furthest into the input. */
    private static final class Walk<S> {
        final StringReader reader;
        final S source;
        final Map<String, Object> arguments = new HashMap<>();
        String error;
        int errorAt = -1;

        Walk(StringReader reader, S source) {
            this.reader = reader;
            this.source = source;
        }

        void fail(String message, int at) {
            if (at > errorAt) {
                error = message;
                errorAt = at;
            }
        }

        Command<S> descend(CommandNode<S> node) {
            if (!reader.canRead()) {
                if (node.getCommand() == null) {
                    fail(INCOMPLETE, reader.getCursor());
                }
                return node.getCommand();
            }
            int start = reader.getCursor();
            // Literals are tried first, and argument children are still tried after a matching
            // literal fails further on. Brigadier considers only the matching literal when one
            // matches the next word.
            for (boolean literals : new boolean[] {true, false}) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof LiteralCommandNode<S> != literals || !child.canUse(source)) {
                        continue;
                    }
                    reader.setCursor(start);
                    Command<S> found = tryChild(child, start);
                    if (found != null) {
                        return found;
                    }
                }
            }
            reader.setCursor(start);
            fail(INCORRECT, start);
            return null;
        }

        private Command<S> tryChild(CommandNode<S> child, int start) {
            Object value = null;
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    // Only a failure that read something (e.g. a number out of range) keeps its own message.
                    fail(reader.getCursor() > start ? e.getMessage() : INCORRECT, reader.getCursor());
                    return null;
                }
            } else {
                String word = reader.getRemaining().split(" ", 2)[0];
                if (!word.equals(child.getName())) {
                    return null;
                }
                reader.setCursor(start + word.length());
            }
            if (reader.canRead()) {
                if (reader.peek() != ' ') {
                    fail(INCORRECT, reader.getCursor());
                    return null;
                }
                reader.skip();
            }
            if (value != null) {
                arguments.put(child.getName(), value);
            }
            Command<S> found = descend(child);
            if (found == null && value != null) {
                arguments.remove(child.getName());
            }
            return found;
        }
    }
}
