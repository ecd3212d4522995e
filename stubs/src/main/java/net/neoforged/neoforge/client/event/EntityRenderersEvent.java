// Stand-in for NeoForge's EntityRenderersEvent (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

        public RegisterRenderers(Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers) {
            this.renderers = renderers;
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            // Builds the renderer at once; NeoForge keeps the provider and builds renderers later,
            // on resource reload.
            this.renderers.put(type, provider.create(new BlockEntityRendererProvider.Context()));
        }
    }
}
