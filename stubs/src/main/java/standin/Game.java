// Stand-in for a running game of Minecraft 1.21.1 + NeoForge 21.1: the loader's events, a server level with one
// player, and (on the client dist) the client with its own level; plus the actions a person takes in it.
// Not Mojang's or NeoForge's code.
package standin;

import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class Game {
    // The game's order: blocks before items and block entity types.
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final Object mod;
    public final Map<ResourceKey<? extends Registry<?>>, Map<ResourceLocation, Object>> registries = new LinkedHashMap<>();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = this.server.overworld();
    public final ServerPlayer player;
    public final Minecraft client;
    public final List<PreparableReloadListener> reloadListeners;
    private final Path modRoot;

    Game(String modClassName, Dist dist, List<Path> datapacks) {
        try {
            FMLEnvironment.dist = dist;
            FMLPaths.gameDir = Path.of(System.getProperty("standin.gameDir", "run"));
            Class<?> modClass = Class.forName(modClassName);
            String modId = modClass.getAnnotation(Mod.class).value();
            URI codeSource = modClass.getProtectionDomain().getCodeSource().getLocation().toURI();
            Path location = Path.of(codeSource);
            this.modRoot = Files.isDirectory(location) ? location : FileSystems.newFileSystem(location).getPath("/");
            Language.load(modId);
            this.client = dist == Dist.CLIENT ? new Minecraft() : null;
            this.container = new ModContainer(modId);
            this.mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(this.modBus, this.container);
        } catch (ReflectiveOperationException | java.io.IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException("Could not load mod " + modClassName, exception);
        }
        // RegisterEvent goes to these five registries only; the game posts one for each registry,
        // so a deferred register for any other registry never binds here.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            Map<ResourceLocation, Object> entries = new LinkedHashMap<>();
            this.registries.put(key, entries);
            this.modBus.post(new RegisterEvent(key, entries));
        }
        this.modBus.post(new RegisterPayloadHandlersEvent());
        this.modBus.post(new RegisterCapabilitiesEvent());
        this.player = new ServerPlayer(this.level, "Player");
        this.level.players().add(this.player);
        if (this.client != null) {
            this.modBus.post(new EntityRenderersEvent.RegisterRenderers(this.client.blockEntityRenderers));
            this.modBus.post(new RegisterMenuScreensEvent(this.client.menuScreens));
            ClientLevel clientLevel = new ClientLevel();
            this.client.level = clientLevel;
            this.client.player = new LocalPlayer(clientLevel);
            clientLevel.players().add(this.client.player);
            this.client.server = this.server;
            this.client.serverPlayer = this.player;
            this.player.client = this.client;
            this.level.setClientLevel(clientLevel);
        }
        this.movePlayer(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(this.server.getCommands().getDispatcher()));
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        this.reloadListeners = List.copyOf(reload.getListeners());
        this.reloadResources(datapacks);
    }

    // The game's /reload: the mod's own data, then the datapacks in order.
    public void reloadResources(List<Path> datapacks) {
        List<Path> roots = new ArrayList<>();
        roots.add(this.modRoot);
        roots.addAll(datapacks);
        ResourceManager resourceManager = new ResourceManager(roots);
        this.reloadListeners.forEach(listener -> listener.reload(resourceManager));
    }

    public void tick() {
        // Server then client, in turn on the caller's thread; in the game the integrated server
        // ticks on its own thread.
        this.server.tickServer();
        if (this.client != null) {
            this.client.tick();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.tick();
        }
    }

    // Yaw 0 looks south (+z), 90 west, 180 north, 270 east.
    public void movePlayer(double x, double y, double z, float yaw, float pitch) {
        this.player.setPos(x, y, z);
        this.player.setYRot(yaw);
        this.player.setXRot(pitch);
        if (this.client != null) {
            this.client.player.setPos(x, y, z);
            this.client.player.setYRot(yaw);
            this.client.player.setXRot(pitch);
        }
    }

    public boolean place(BlockItem item, BlockPos pos) {
        return item.place(new BlockPlaceContext(this.level, this.player, pos));
    }

    public boolean breakBlock(BlockPos pos) {
        return this.level.removeBlock(pos, false);
    }

    // A right-click with an empty hand on the block at pos.
    public void use(BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
        // The hit is always the top face at the block's centre, whatever the player faces, and no
        // item is involved.
        state.useWithoutItem(this.level, this.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    // What the commands answer when the player types the line.
    public List<String> command(String line) {
        int before = this.player.messages().size();
        this.server.getCommands().performPrefixedCommand(this.player.createCommandSourceStack(), line);
        return this.player.messages().subList(before, this.player.messages().size()).stream().map(Component::getString).toList();
    }

    public List<String> consoleCommand(String line) {
        List<String> output = new ArrayList<>();
        // The source sits at the origin with permission level 4; the game's console source sits at
        // the world spawn.
        this.server.getCommands().performPrefixedCommand(new net.minecraft.commands.CommandSourceStack(
                message -> output.add(message.getString()), Vec3.ZERO, this.level, 4, null), line);
        return output;
    }

    // The open screen's widget whose tooltip reads that key's text, clicked at the given share of its width.
    public void click(String tooltipKey, double across) {
        String text = Component.translatable(tooltipKey).getString();
        for (AbstractWidget widget : this.client.screen.children()) {
            if (widget.visible && widget.getTooltip() != null && widget.getTooltip().message().getString().equals(text)) {
                this.client.screen.mouseClicked(widget.getX() + widget.getWidth() * across, widget.getY() + widget.getHeight() / 2.0D, 0);
                return;
            }
        }
        throw new IllegalArgumentException("No widget with tooltip " + tooltipKey);
    }

    public void click(String tooltipKey) {
        this.click(tooltipKey, 0.5D);
    }

    // The text the open screen draws this frame.
    public List<String> screenText() {
        GuiGraphics graphics = new GuiGraphics();
        this.client.screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawnText();
    }

    // One client frame: each block entity of the client level with a renderer draws into a buffer that keeps its vertices.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Vertex> renderFrame() {
        List<Vertex> vertices = new ArrayList<>();
        for (BlockEntity blockEntity : this.client.level.blockEntities()) {
            BlockEntityRenderer renderer = this.client.blockEntityRenderers.get(blockEntity.getType());
            if (renderer != null) {
                PoseStack poseStack = new PoseStack();
                BlockPos pos = blockEntity.getBlockPos();
                poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
                // No distance or view culling, and partial tick 0; the pose is shifted by the
                // block's world position, not relative to a camera, so a vertex placed at (0.5, 1,
                // 0.5) in block (2, 64, 3) is recorded at (2.5, 65, 3.5).
                renderer.render(blockEntity, 0.0F, poseStack, renderType -> new RecordingConsumer(blockEntity.getBlockPos(), renderType.texture(), vertices), 0xF000F0, 0);
            }
        }
        return vertices;
    }

    // The game's save and load of every block entity of the server level.
    public void saveAndReload() {
        // Only block entities go through save and load; each is rebuilt from its saved tag at the
        // same position, while block states and players stay untouched.
        for (BlockEntity saved : this.level.blockEntities()) {
            CompoundTag tag = saved.saveWithFullMetadata(null);
            BlockPos pos = saved.getBlockPos();
            this.level.removeBlockEntity(pos);
            this.level.addBlockEntity(BlockEntity.loadStatic(pos, this.level.getBlockState(pos), tag, null));
        }
    }

    // Removes every block of the server level, as breaking them would.
    public void clearWorld() {
        // Breaks the block at each block entity's position, then runs one tick.
        this.level.blockEntities().forEach(blockEntity -> this.breakBlock(blockEntity.getBlockPos()));
        this.tick();
    }

    public record Vertex(BlockPos block, ResourceLocation texture, float x, float y, float z, float u, float v) {
    }

    private static final class RecordingConsumer implements VertexConsumer {
        private final BlockPos block;
        private final ResourceLocation texture;
        private final List<Vertex> vertices;
        private Vector4f position;

        private RecordingConsumer(BlockPos block, ResourceLocation texture, List<Vertex> vertices) {
            this.block = block;
            this.texture = texture;
            this.vertices = vertices;
        }

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            this.position = pose.transform(new Vector4f(x, y, z, 1.0F));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // A vertex is kept only when its UV is set, with the last position given; colour,
            // overlay, light and normal are dropped.
            this.vertices.add(new Vertex(this.block, this.texture, this.position.x, this.position.y, this.position.z, u, v));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
