// Stand-in for Minecraft's StreamCodec (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
