// Stand-in for Minecraft's SharedSuggestionProvider, written from the mod's calls; not Mojang's code.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        // The typed text is not lower-cased here, whereas the game lower-cases it before matching.
        String typed = builder.getRemaining();
        for (ResourceLocation id : ids) {
            String full = id.toString();
            if (full.startsWith(typed) || id.getPath().startsWith(typed)) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }
}
