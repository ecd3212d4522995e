// Stand-in for Minecraft's BlockEntityRendererProvider (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    final class Context {
    }
}
