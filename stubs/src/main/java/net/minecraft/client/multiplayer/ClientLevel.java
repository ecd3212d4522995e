// Stand-in for Minecraft's ClientLevel (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    @Override
    public List<LocalPlayer> players() {
        return this.players;
    }
}
