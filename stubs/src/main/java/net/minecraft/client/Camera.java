// Stand-in for Minecraft's Camera (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

// Sits at the player's eyes.
public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 getPosition() {
        return this.minecraft.player == null ? Vec3.ZERO : this.minecraft.player.getEyePosition();
    }
}
