// Stand-in for Minecraft's MultiBufferSource (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
