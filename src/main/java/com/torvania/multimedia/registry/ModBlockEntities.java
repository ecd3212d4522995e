/*
 * Registers the two block entity types under the torvania_multimedia namespace, each shared by a
 * normal and a creative block, and attaches the register to the mod event bus through register.
 */
package com.torvania.multimedia.registry;

import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.SoundboxBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "torvania_multimedia");

    /**
     * The supplier reads the ModBlocks holders only when the registry runs it, so those blocks
     * must already be registered by then; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultimediaBlockEntity>> MULTIMEDIA = BLOCK_ENTITIES.register("multimedia_block", () -> BlockEntityType.Builder.of(
            MultimediaBlockEntity::new,
            ModBlocks.MULTIMEDIA_BLOCK.get(),
            ModBlocks.CREATIVE_MULTIMEDIA_BLOCK.get()
    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoundboxBlockEntity>> SOUNDBOX = BLOCK_ENTITIES.register("soundbox", () -> BlockEntityType.Builder.of(
            SoundboxBlockEntity::new,
            ModBlocks.SOUNDBOX.get(),
            ModBlocks.CREATIVE_SOUNDBOX.get()
    ).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
