/*
 * Registers four blocks under the torvania_multimedia namespace through a NeoForge deferred
 * register: the multimedia block and the soundbox, each in a normal and a creative form that
 * differ only in the boolean passed to the block. register must be given the mod's event bus
 * during setup, so the entries exist when the game fills its registries.
 */
package com.torvania.multimedia.registry;

import com.torvania.multimedia.world.MultimediaBlock;
import com.torvania.multimedia.world.SoundboxBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("torvania_multimedia");

    /**
     * Gives light level 15 while LIT is true and 0 otherwise; MultimediaBlock adds LIT to its
     * state definition.
     */
    public static final DeferredBlock<MultimediaBlock> MULTIMEDIA_BLOCK = BLOCKS.register("multimedia_block", () -> new MultimediaBlock(
            BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .lightLevel(state -> state.getValue(MultimediaBlock.LIT) ? 15 : 0)
    ));
    public static final DeferredBlock<SoundboxBlock> SOUNDBOX = BLOCKS.register("soundbox", () -> new SoundboxBlock(
            BlockBehaviour.Properties.of()
                    .strength(1.5F)
    ));
    public static final DeferredBlock<MultimediaBlock> CREATIVE_MULTIMEDIA_BLOCK = BLOCKS.register("creative_multimedia_block", () -> new MultimediaBlock(
            BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .lightLevel(state -> state.getValue(MultimediaBlock.LIT) ? 15 : 0),
            true
    ));
    public static final DeferredBlock<SoundboxBlock> CREATIVE_SOUNDBOX = BLOCKS.register("creative_soundbox", () -> new SoundboxBlock(
            BlockBehaviour.Properties.of()
                    .strength(1.5F),
            true
    ));

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
