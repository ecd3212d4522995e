// Stand-in for Minecraft's ServerPlayer (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    private final String name;
    private final List<Component> messages = new ArrayList<>();
    /**
     * Every player starts at permission level 4 here; the game reads the level from the server's
     * operator list.
     */
    private int permissionLevel = 4;
    private boolean spectator;
    private int containerCounter;
    // The client playing as this player, if any (the game's connection).
    public Minecraft client;

    public ServerPlayer(ServerLevel level, String name) {
        super(level);
        this.name = name;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public String getName() {
        return this.name;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public boolean isSpectator() {
        return this.spectator;
    }

    public void sendSystemMessage(Component message) {
        // Messages only collect in this list; the game sends them over the player's connection.
        this.messages.add(message);
    }

    public List<Component> messages() {
        return this.messages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, this.position(), this.serverLevel(), this.permissionLevel, this);
    }

    // The server's menu, then the client's menu and screen from the same extra data.
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (this.containerMenu != null) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
        // A null menu just gives an empty result; the game also tells a spectator that the
        // container cannot be opened.
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(extraData);
        this.containerMenu = menu;
        if (this.client != null) {
            this.client.openMenuScreen(menu.getType(), this.containerCounter, provider.getDisplayName(), extraData);
        }
        return OptionalInt.of(this.containerCounter);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        if (this.client != null && this.client.player.containerMenu != null) {
            this.client.player.containerMenu = null;
            this.client.setScreen(null);
        }
    }

    // The game checks each tick that the open menu is still usable.
    public void tick() {
        if (this.containerMenu != null && !this.containerMenu.stillValid(this)) {
            this.closeContainer();
        }
    }
}
