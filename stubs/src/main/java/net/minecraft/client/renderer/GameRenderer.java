// Stand-in for Minecraft's GameRenderer (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera;

    public GameRenderer(Minecraft minecraft) {
        this.mainCamera = new Camera(minecraft);
    }

    public Camera getMainCamera() {
        return this.mainCamera;
    }
}
