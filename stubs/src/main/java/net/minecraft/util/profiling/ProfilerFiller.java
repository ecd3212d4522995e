// Stand-in for Minecraft's ProfilerFiller (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
