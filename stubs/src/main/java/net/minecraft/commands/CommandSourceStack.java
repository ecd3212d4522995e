// Stand-in for Minecraft's CommandSourceStack (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final ServerPlayer player;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel, ServerPlayer player) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return this.permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here, whereas the game also relays the message to operators
        // when it is true.
        this.output.accept(message.get());
    }

    public void sendFailure(Component message) {
        this.output.accept(message);
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public ServerPlayer getPlayer() {
        return this.player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (this.player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return this.player;
    }
}
