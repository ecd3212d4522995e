// Stand-in for Brigadier's ArgumentCommandNode, written from the mod's calls; not Mojang's code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestionsProvider;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               SuggestionProvider<S> suggestionsProvider) {
        super(name, command, requirement);
        this.type = type;
        this.suggestionsProvider = suggestionsProvider;
    }

    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getSuggestionsProvider() { return suggestionsProvider; }
}
