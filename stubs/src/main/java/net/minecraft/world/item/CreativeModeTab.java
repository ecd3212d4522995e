// Stand-in for Minecraft's CreativeModeTab (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTab {
    private final Component title;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, DisplayItemsGenerator generator) {
        this.title = title;
        this.generator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return this.title;
    }

    // The items the tab lists, as the game builds them when the tab is shown.
    public List<Item> getDisplayItems() {
        List<Item> items = new ArrayList<>();
        // The generator gets null where the game passes its display parameters, and the list is
        // rebuilt on every call.
        this.generator.accept(null, items::add);
        return items;
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(Object parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(Item item);
    }

    public static final class Builder {
        private Component title = Component.empty();
        private DisplayItemsGenerator generator = (parameters, output) -> {
        };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            // The tabs are ignored here; the game orders tabs by them.
            return this;
        }

        /**
         * The icon supplier is ignored here.
         */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this.title, this.generator);
        }
    }
}
