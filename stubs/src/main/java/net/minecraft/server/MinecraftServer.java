// Stand-in for Minecraft's MinecraftServer (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// One level, its commands and the work queued for its next tick.
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final ServerLevel level = new ServerLevel();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public ServerLevel overworld() {
        return this.level;
    }

    public Commands getCommands() {
        return this.commands;
    }

    public synchronized void execute(Runnable task) {
        this.tasks.add(task);
    }

    public CommandSourceStack createCommandSourceStack() {
        // Messages go to the log and the source stands at the origin; the game's server source
        // stands at the overworld's shared spawn point instead.
        return new CommandSourceStack(message -> LOGGER.info(message.getString()), Vec3.ZERO, this.level, 4, null);
    }

    public void tickServer() {
        Runnable task;
        while ((task = this.poll()) != null) {
            task.run();
        }
        this.level.tick();
    }

    private synchronized Runnable poll() {
        return this.tasks.poll();
    }
}
