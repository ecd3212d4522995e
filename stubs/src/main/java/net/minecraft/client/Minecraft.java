// Stand-in for Minecraft's Minecraft (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

// The client: its level and player, the open screen, textures, and the game's sound device. No window is drawn.
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    public final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens = new HashMap<>();
    // The integrated server and this client's player on it (the game's connection).
    public MinecraftServer server;
    public ServerPlayer serverPlayer;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /**
     * The size is fixed here, whereas the game takes screen sizes from its window's scaled width
     * and height.
     */
    private final int guiWidth = 640;
    private final int guiHeight = 360;

    public Minecraft() {
        instance = this;
        // As the game's sound engine: the default device with a current context.
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            throw new IllegalStateException("Failed to open OpenAL device");
        }
        ALCCapabilities capabilities = ALC.createCapabilities(device);
        long context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(capabilities);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public MinecraftServer getSingleplayerServer() {
        return this.server;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        // Null just clears the screen here, whereas the game opens the title screen when no level
        // is loaded.
        if (screen != null) {
            screen.init(this, this.guiWidth, this.guiHeight);
        }
    }

    // The client's menu from the server's extra data, and the screen registered for its type.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openMenuScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        AbstractContainerMenu menu = type.create(containerId, this.player.getInventory(), extraData);
        MenuScreens.ScreenConstructor constructor = this.menuScreens.get(type);
        this.player.containerMenu = menu;
        this.setScreen(constructor == null ? null : constructor.create(menu, this.player.getInventory(), title));
    }

    /**
     * Every task waits in the queue until the next tick() here, whereas the game runs a task at
     * once when it is called on its own thread outside another task.
     */
    public synchronized void execute(Runnable task) {
        this.tasks.add(task);
    }

    private synchronized Runnable poll() {
        return this.tasks.poll();
    }

    public void tick() {
        Runnable task;
        while ((task = this.poll()) != null) {
            task.run();
        }
        // Only the Post event is sent here, whereas the game also posts ClientTickEvent.Pre at the
        // start of its tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
