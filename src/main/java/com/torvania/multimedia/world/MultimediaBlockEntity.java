/*
 * Runs the server side of a multi-block media display, in which one block entity is the master and
 * the other same-facing, same-kind blocks in the rectangle are slaves that point to it. The master
 * holds the playback state, the energy spending and the soundbox links. On its first server tick,
 * each entity rebuilds the layout around itself. From then on, only the master ticks playback. It
 * pauses or resumes playback by player proximity, drains energy across the group, advances the
 * clock by 50 ms, sets the lit block state and syncs every 20 game ticks. User input arrives
 * through applyCommand and applyConfig, which only a master accepts, and each of them ends by
 * marking the entity dirty, updating light and syncing. Every member keeps its own energy buffer,
 * while the handler returned by energyStorage spreads incoming energy and playback costs across
 * the whole group.
 */
package com.torvania.multimedia.world;

import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.registry.ModBlockEntities;
import com.torvania.multimedia.registry.ModNetworking;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A block entity is either a lone display, which is its own master, or one member of a larger
 * display found by rebuildLayoutAround.
 */
public class MultimediaBlockEntity extends BlockEntity {
    /**
     * Replaced with a new value from PlaybackState's with-methods on each change; slaves are given
     * a copy of the master's state by rebuildLayoutAround.
     */
    private PlaybackState playbackState = PlaybackState.EMPTY;
    /**
     * Equals this block's own position while it is master; it is rewritten by setLayout and read
     * back from NBT.
     */
    private BlockPos masterPos = this.worldPosition;
    /**
     * Only a master ticks playback, spends energy and accepts commands or config.
     */
    private boolean master = true;
    /**
     * Filled only on the master and holds every other member of the rectangle. It is used for
     * syncing, lighting, energy pooling and proximity checks. It is not saved to NBT, so it stays
     * empty after loading until the first-tick layout rebuild.
     */
    private List<BlockPos> slavePositions = List.of();
    /**
     * Starts at 0, so the first periodic sync fires as soon as the game time is at least 20.
     */
    private long lastSyncGameTime;
    /**
     * Marks a pause made by updateAutoSuspend rather than by a user, so that playback resumes when
     * a player returns; any command or config change clears it.
     */
    private boolean autoSuspended;
    /**
     * Not saved, so each new or freshly loaded entity runs exactly one layout rebuild on its first
     * server tick.
     */
    private boolean layoutRebuildChecked;
    /**
     * This block's own buffer, sized from server config when the entity is built; the group total
     * is the sum of these buffers across members.
     */
    private final DirtyEnergyStorage energyStorage = new DirtyEnergyStorage(
            ModConfigs.SERVER.multimediaEnergyCapacity.get(),
            ModConfigs.SERVER.energyMaxReceive.get());
    /**
     * The handler exposed to the outside, which routes energy through every member returned by
     * poweredMembers.
     */
    private final IEnergyStorage sharedEnergyStorage = new SharedEnergyStorage();
    /**
     * Used only by the NEXT command, which passes it to nextTrack for shuffle.
     */
    private final Random random = new Random();

    public MultimediaBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.MULTIMEDIA.get(), pos, blockState);
        this.masterPos = pos;
        // A new display starts paused at time zero.
        this.playbackState = PlaybackState.EMPTY.withClock(0L, false);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MultimediaBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }
        // Running the rebuild here, once, lets a block placed beside an existing display, or one
        // loaded from disk, merge into a shared layout.
        if (!blockEntity.layoutRebuildChecked) {
            blockEntity.layoutRebuildChecked = true;
            rebuildLayoutAround(level, pos);
        }
        // Slaves stop here, because the master handles their energy, light and sync.
        if (!blockEntity.master) {
            return;
        }
        // The proximity check runs before the energy step, so a display that has just been
        // suspended pays nothing this tick.
        blockEntity.updateAutoSuspend();
        if (blockEntity.playbackState.playing()) {
            // The whole group must cover the cost; otherwise playback is paused and synced at
            // once. Because autoSuspended stays false in that case, it stays paused until a user
            // resumes it.
            int energyCost = blockEntity.energyCostPerTick();
            if (!blockEntity.consumeEnergy(energyCost)) {
                blockEntity.playbackState = blockEntity.playbackState.withPlayback(false);
                blockEntity.setChanged();
                blockEntity.syncToPlayers();
            } else {
                // one server tick is 50 ms of playback
                blockEntity.playbackState = blockEntity.playbackState.withClock(
                        blockEntity.playbackState.timestampMillis() + 50L,
                        true
                );
            }
        }
        // Runs on every master tick, so the lit state follows pauses caused above or by
        // auto-suspend.
        blockEntity.updateDisplayLight();
        // Sends the advanced timestamp to clients every 20 game ticks; for example, after a sync
        // at game time 100 the next one happens at 120.
        if (level.getGameTime() - blockEntity.lastSyncGameTime >= 20L) {
            blockEntity.lastSyncGameTime = level.getGameTime();
            blockEntity.syncToPlayers();
        }
    }

    public PlaybackState snapshot() {
        return this.playbackState;
    }

    public BlockPos masterPos() {
        return this.masterPos;
    }

    public boolean isMaster() {
        return this.master;
    }

    public IEnergyStorage energyStorage() {
        return this.sharedEnergyStorage;
    }

    /**
     * A creative display needs no energy: consumption always succeeds, and the stored energy
     * reported equals the group's full capacity.
     */
    public boolean isCreativePower() {
        return this.getBlockState().getBlock() instanceof MultimediaBlock multimediaBlock && multimediaBlock.isCreative();
    }

    public int energyStored() {
        return this.isCreativePower() ? this.groupEnergyCapacity() : this.groupEnergyStored();
    }

    /**
     * The product is taken in long and clamped to Integer.MAX_VALUE; for example, a 4x3 display at
     * 10 FE per block costs 120 FE per tick.
     */
    public int energyCostPerTick() {
        long area = (long) this.playbackState.displayWidth() * this.playbackState.displayHeight();
        long cost = area * ModConfigs.SERVER.multimediaEnergyPerBlockTick.get();
        return cost > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) cost;
    }

    /**
     * All-or-nothing. A simulated pass first sums what the members could give, and only if that
     * covers the amount does a second pass drain them in the same order. For example, a cost of
     * 120 with members holding 50, 50 and 100 takes 50, 50 and then 20.
     */
    private boolean consumeEnergy(int amount) {
        if (this.isCreativePower() || amount <= 0) {
            return true;
        }
        List<MultimediaBlockEntity> members = this.poweredMembers();
        long available = 0L;
        for (MultimediaBlockEntity member : members) {
            available += member.energyStorage.extractInternal(amount, true);
            if (available >= amount) {
                break;
            }
        }
        if (available < amount) {
            return false;
        }
        int remaining = amount;
        for (MultimediaBlockEntity member : members) {
            int extracted = member.energyStorage.extractInternal(remaining, false);
            remaining -= extracted;
            if (remaining <= 0) {
                break;
            }
        }
        return true;
    }

    /**
     * A slave resolves its group through its master's slave list. If the master isn't a display
     * entity there, the slave falls back to itself alone. The list has the master first, then the
     * slaves in stored order, and off the server it holds only this entity.
     */
    private List<MultimediaBlockEntity> poweredMembers() {
        if (this.level instanceof ServerLevel serverLevel) {
            MultimediaBlockEntity masterEntity = this;
            if (!this.master && serverLevel.getBlockEntity(this.masterPos) instanceof MultimediaBlockEntity foundMaster) {
                masterEntity = foundMaster;
            }
            List<MultimediaBlockEntity> members = new ArrayList<>();
            members.add(masterEntity);
            for (BlockPos slave : masterEntity.slavePositions) {
                if (serverLevel.getBlockEntity(slave) instanceof MultimediaBlockEntity slaveEntity) {
                    members.add(slaveEntity);
                }
            }
            return members;
        }
        return List.of(this);
    }

    /**
     * Summed in long and clamped, since many full buffers together could exceed an int.
     */
    private int groupEnergyStored() {
        long stored = 0L;
        for (MultimediaBlockEntity member : this.poweredMembers()) {
            stored += member.energyStorage.getEnergyStored();
        }
        return stored > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) stored;
    }

    private int groupEnergyCapacity() {
        long capacity = 0L;
        for (MultimediaBlockEntity member : this.poweredMembers()) {
            capacity += member.energyStorage.getMaxEnergyStored();
        }
        return capacity > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) capacity;
    }

    public List<BlockPos> slavePositions() {
        return this.slavePositions;
    }

    /**
     * Builds a single-line status text; the playlist shows a 1-based position, so index 2 of 5
     * prints 3/5, and an empty playlist prints 0.
     */
    public String adminSummary() {
        PlaybackState state = this.snapshot();
        return "master=" + this.master
                + ", pos=" + this.worldPosition.toShortString()
                + ", masterPos=" + this.masterPos.toShortString()
                + ", display=" + state.displayWidth() + "x" + state.displayHeight()
                + ", energy=" + (this.isCreativePower() ? "creative" : this.groupEnergyStored() + "/" + this.groupEnergyCapacity())
                + ", energyCostFEt=" + this.energyCostPerTick()
                + ", slaves=" + this.slavePositions.size()
                + ", playing=" + state.playing()
                + ", timestampMs=" + state.timestampMillis()
                + ", playlist=" + (state.playlist().isEmpty() ? "0" : (state.playlistIndex() + 1) + "/" + state.playlist().size())
                + ", loop=" + state.loop()
                + ", shuffle=" + state.shuffle()
                + ", volume=" + state.volume()
                + ", brightness=" + state.brightness()
                + ", url=" + state.url();
    }

    /**
     * Applies a full settings request from a client to the master, keeping the server's own layout
     * size and its own position as the master position.
     */
    public void applyConfig(PlaybackState state) {
        if (!this.master) {
            return;
        }
        // Each entry is trimmed, cut to the maximum length and blanked if its scheme is not
        // allowed. It is then cleaned by PlaybackState.cleanPlaylist before the configured entry
        // cap is applied.
        List<String> playlist = PlaybackState.cleanPlaylist(state.playlist().stream().map(MultimediaBlockEntity::sanitizeUrl).toList());
        int maxEntries = ModConfigs.SERVER.maxPlaylistEntries.get();
        if (playlist.size() > maxEntries) {
            playlist = List.copyOf(playlist.subList(0, maxEntries));
        }
        String nextUrl = sanitizeUrl(state.url());
        // A blank main URL falls back to the playlist entry at the requested index, clamped to the
        // last entry; for example, index 7 with 3 entries picks entry 2.
        if (nextUrl.isBlank() && !playlist.isEmpty()) {
            nextUrl = playlist.get(Math.min(state.playlistIndex(), playlist.size() - 1));
        }
        // When both the URL and the index match what is loaded, the server keeps its own
        // timestamp, so saving other settings does not seek. Otherwise the requested timestamp is
        // used.
        boolean sameMedia = nextUrl.equals(this.playbackState.url())
                && state.playlistIndex() == this.playbackState.playlistIndex();
        long nextTimestamp = sameMedia ? this.playbackState.timestampMillis() : state.timestampMillis();
        // Requested soundboxes are first filtered and then relinked, which unlinks any that were
        // dropped. Their current volume and enabled flags are read last, so the lists line up by
        // index.
        List<BlockPos> soundboxes = this.validateSoundboxes(state.soundboxes());
        this.applySoundboxLinks(soundboxes);
        SoundboxSettings soundboxSettings = this.readSoundboxSettings(soundboxes);
        // An explicit config counts as user input, so a pending auto-resume is dropped.
        this.autoSuspended = false;
        this.playbackState = new PlaybackState(
                nextUrl,
                playlist,
                state.playlistIndex(),
                state.playing(),
                nextTimestamp,
                state.loop(),
                state.shuffle(),
                state.volume(),
                state.brightness(),
                state.quality(),
                state.audioOnly(),
                state.videoMuted(),
                this.worldPosition,
                this.playbackState.displayWidth(),
                this.playbackState.displayHeight(),
                soundboxes,
                soundboxSettings.volumes(),
                soundboxSettings.enabled()
        );
        this.setChanged();
        this.updateDisplayLight();
        this.syncToPlayers();
    }

    public void applyCommand(PlaybackCommand command) {
        if (!this.master) {
            return;
        }
        this.autoSuspended = false;
        this.playbackState = switch (command) {
            case PLAY_PAUSE -> this.playbackState.withPlayback(!this.playbackState.playing());
            // STOP rewinds to zero and pauses, while RESTART rewinds but keeps the current play or
            // pause state.
            case STOP -> this.playbackState.withClock(0L, false);
            case RESTART -> this.playbackState.withClock(0L, this.playbackState.playing());
            case NEXT -> this.playbackState.nextTrack(this.random);
            case PREVIOUS -> this.playbackState.previousTrack();
            case TOGGLE_LOOP -> this.playbackState.withOptions(!this.playbackState.loop(), this.playbackState.shuffle(), this.playbackState.volume());
            case TOGGLE_SHUFFLE -> this.playbackState.withOptions(this.playbackState.loop(), !this.playbackState.shuffle(), this.playbackState.volume());
        };
        this.setChanged();
        this.updateDisplayLight();
        this.syncToPlayers();
    }

    /**
     * Null becomes empty, and the value is cut to the configured maximum length before the scheme
     * check.
     */
    private static String sanitizeUrl(String url) {
        String value = url == null ? "" : url.trim();
        int maxLength = ModConfigs.SERVER.maxUrlLength.get();
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        // Only a prefix before the first colon that fits the scheme pattern of two or more
        // characters is checked. It is lowercased first, so HTTPS matches https. A value with no
        // colon, or one whose prefix doesn't fit the pattern, is returned as is.
        int schemeEnd = value.indexOf(':');
        if (schemeEnd > 0 && value.substring(0, schemeEnd).matches("[A-Za-z][A-Za-z0-9+.-]+")) {
            String scheme = value.substring(0, schemeEnd).toLowerCase(Locale.ROOT);
            if (!ModConfigs.SERVER.allowedSchemes.get().contains(scheme)) {
                return "";
            }
        }
        return value;
    }

    /**
     * Every member records the same master. Only the block at the master position keeps a slave
     * list, which is all members minus itself, and the others clear theirs. Here only the display
     * size and master position enter the playback state.
     */
    public void setLayout(MultimediaLayout layout) {
        this.masterPos = layout.masterPos();
        this.master = this.worldPosition.equals(layout.masterPos());
        if (this.master) {
            List<BlockPos> slaves = new ArrayList<>(layout.members());
            slaves.remove(this.worldPosition);
            this.slavePositions = List.copyOf(slaves);
        } else {
            this.slavePositions = List.of();
        }
        this.playbackState = this.playbackState.withLayout(layout.masterPos(), layout.width(), layout.height());
        this.setChanged();
    }

    /**
     * Flood-fills from the origin, fits a bounding rectangle, picks which existing state survives,
     * and then pushes the layout and that state to every connected block.
     */
    public static void rebuildLayoutAround(Level level, BlockPos origin) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // If the origin no longer holds a display block, there is nothing to rebuild.
        if (!(serverLevel.getBlockState(origin).getBlock() instanceof MultimediaBlock)) {
            return;
        }
        BlockState originState = serverLevel.getBlockState(origin);
        Direction facing = originState.getValue(MultimediaBlock.FACING);
        boolean creative = originState.getBlock() instanceof MultimediaBlock multimediaBlock && multimediaBlock.isCreative();
        Set<BlockPos> connected = collectConnected(serverLevel, origin, facing, creative);
        MultimediaLayout layout = createRectangularLayout(serverLevel, connected, facing, creative);
        // Takes the surviving media state (or EMPTY) and stamps it with the new master and size.
        PlaybackState masterState = bestStateForRebuild(serverLevel, connected)
                .withLayout(layout.masterPos(), layout.width(), layout.height());
        for (BlockPos member : connected) {
            if (serverLevel.getBlockEntity(member) instanceof MultimediaBlockEntity entity) {
                entity.setLayout(layout);
                // Slaves always adopt the master state. The master adopts it only when it carries
                // media, so a master without media keeps its own state and still gets the new size
                // from setLayout. When the master does adopt it, it also relinks that state's
                // soundboxes to itself.
                if (!entity.isMaster() || hasMediaState(masterState)) {
                    if (entity.isMaster()) {
                        entity.applySoundboxLinks(masterState.soundboxes());
                    }
                    entity.playbackState = masterState;
                    entity.setChanged();
                }
                // Every member is synced, including a master whose state was left unchanged.
                entity.syncToPlayers();
            }
        }
    }

    /**
     * Prefers a master's state that has media, then any member's state with media, then EMPTY.
     * Since connected is a HashSet, which member comes first among several candidates is not
     * fixed.
     */
    private static PlaybackState bestStateForRebuild(ServerLevel level, Set<BlockPos> connected) {
        PlaybackState fallback = PlaybackState.EMPTY;
        for (BlockPos member : connected) {
            if (level.getBlockEntity(member) instanceof MultimediaBlockEntity entity) {
                PlaybackState state = entity.snapshot();
                if (entity.isMaster() && hasMediaState(state)) {
                    return state;
                }
                if (fallback == PlaybackState.EMPTY && hasMediaState(state)) {
                    fallback = state;
                }
            }
        }
        return fallback;
    }

    private static boolean hasMediaState(PlaybackState state) {
        // Any URL, any playlist entry, active playback or a nonzero position counts as media.
        return !state.url().isBlank() || !state.playlist().isEmpty() || state.playing() || state.timestampMillis() > 0L;
    }

    /**
     * A breadth-first search within the wall plane: it steps left, right, up and down, never
     * toward or away from the face. Only blocks with the same facing and creative flag join, and
     * the origin itself is added without a check.
     */
    private static Set<BlockPos> collectConnected(ServerLevel level, BlockPos origin, Direction facing, boolean creative) {
        Direction right = facing.getCounterClockWise();
        Direction left = right.getOpposite();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        while (!queue.isEmpty()) {
            BlockPos current = queue.removeFirst();
            // A position can be queued twice before it is visited; the second dequeue is skipped
            // here.
            if (!visited.add(current)) {
                continue;
            }
            for (Direction step : List.of(right, left, Direction.UP, Direction.DOWN)) {
                BlockPos next = current.relative(step);
                if (!visited.contains(next) && isCompatible(level, next, facing, creative)) {
                    queue.add(next);
                }
            }
        }
        return visited;
    }

    /**
     * Measures every member's offset from an arbitrary anchor, sideways along the right axis and
     * vertically by Y, to get the bounding box. For example, sideways offsets from -1 to 2 and
     * heights from 0 to 1 give width 4 and height 2.
     */
    private static MultimediaLayout createRectangularLayout(
            ServerLevel level,
            Set<BlockPos> connected,
            Direction facing,
            boolean creative
    ) {
        Direction right = facing.getCounterClockWise();
        // Any member works as the anchor, because only differences between offsets matter.
        BlockPos anchor = connected.iterator().next();
        int minRight = 0;
        int maxRight = 0;
        int minUp = 0;
        int maxUp = 0;
        for (BlockPos pos : connected) {
            int horizontal = project(anchor, pos, right);
            int vertical = pos.getY() - anchor.getY();
            minRight = Math.min(minRight, horizontal);
            maxRight = Math.max(maxRight, horizontal);
            minUp = Math.min(minUp, vertical);
            maxUp = Math.max(maxUp, vertical);
        }
        // The lowest row's leftmost block: the bottom-left corner, unless the display is uneven and none stands there
        BlockPos master = connected.stream()
                .min(Comparator.comparingInt(BlockPos::getY).thenComparingInt(pos -> project(anchor, pos, right)))
                .orElseThrow();
        // Lists member positions from the top row down, left to right within each row, and keeps
        // only compatible blocks. Gaps in an uneven shape are skipped, while width and height
        // still span the full box.
        List<BlockPos> rectangle = new ArrayList<>();
        for (int y = maxUp; y >= minUp; y--) {
            for (int x = minRight; x <= maxRight; x++) {
                BlockPos pos = anchor.relative(right, x).above(y);
                if (isCompatible(level, pos, facing, creative)) {
                    rectangle.add(pos.immutable());
                }
            }
        }
        int width = maxRight - minRight + 1;
        int height = maxUp - minUp + 1;
        return new MultimediaLayout(master.immutable(), right, Direction.UP, width, height, List.copyOf(rectangle));
    }

    /**
     * Gives the signed distance along a horizontal direction: the dot product of the X/Z
     * difference with that direction's unit step, ignoring Y.
     */
    private static int project(BlockPos anchor, BlockPos pos, Direction direction) {
        BlockPos delta = pos.subtract(anchor);
        return delta.getX() * direction.getStepX() + delta.getZ() * direction.getStepZ();
    }

    private static boolean isCompatible(ServerLevel level, BlockPos pos, Direction facing, boolean creative) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof MultimediaBlock multimediaBlock
                && multimediaBlock.isCreative() == creative
                && state.getValue(MultimediaBlock.FACING) == facing;
    }

    /**
     * A slave only refreshes its own position. The master also sends its state to every slave
     * position, and to each linked soundbox through sendSyncNear, together with the master
     * position.
     */
    public void syncToPlayers() {
        if (this.level instanceof ServerLevel serverLevel) {
            ModNetworking.sendSync(serverLevel, this.worldPosition, this.snapshot());
            if (this.master) {
                for (BlockPos slave : this.slavePositions) {
                    ModNetworking.sendSync(serverLevel, slave, this.snapshot());
                }
                for (BlockPos soundbox : this.playbackState.soundboxes()) {
                    ModNetworking.sendSyncNear(serverLevel, soundbox, this.worldPosition, this.snapshot());
                }
            }
        }
    }

    /**
     * Lights the blocks exactly while playing, covering every slave when called on the master.
     */
    private void updateDisplayLight() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean lit = this.playbackState.playing();
        setLit(serverLevel, this.worldPosition, lit);
        if (this.master) {
            for (BlockPos slave : this.slavePositions) {
                setLit(serverLevel, slave, lit);
            }
        }
    }

    /**
     * Writes only on a change, since each setBlock with UPDATE_ALL notifies neighbours and
     * clients.
     */
    private static void setLit(ServerLevel level, BlockPos pos, boolean lit) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof MultimediaBlock && state.getValue(MultimediaBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(MultimediaBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /**
     * Pauses when no non-spectator player is within range of any anchor, and resumes only a pause
     * it made itself. For example, a player leaves, so playback pauses with autoSuspended set;
     * they return, so it plays again. A user's pause leaves the flag false, so proximity never
     * restarts it.
     */
    private void updateAutoSuspend() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean hasNearbyPlayer = hasPlayerNearPlaybackAnchor(serverLevel);
        if (this.playbackState.playing() && !hasNearbyPlayer) {
            this.playbackState = this.playbackState.withPlayback(false);
            this.autoSuspended = true;
            this.setChanged();
            this.syncToPlayers();
        } else if (this.autoSuspended && hasNearbyPlayer) {
            this.playbackState = this.playbackState.withPlayback(true);
            this.autoSuspended = false;
            this.setChanged();
            this.syncToPlayers();
        }
    }

    /**
     * Compares squared distances from the player to each block centre against the squared sync
     * radius; a single anchor in range is enough.
     */
    private boolean hasPlayerNearPlaybackAnchor(ServerLevel serverLevel) {
        double maxDistance = ModConfigs.SERVER.syncRadiusBlocks.get();
        double maxDistanceSqr = maxDistance * maxDistance;
        for (ServerPlayer player : serverLevel.players()) {
            if (player.isSpectator()) {
                continue;
            }
            for (BlockPos anchor : this.playbackAnchors()) {
                if (player.distanceToSqr(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5) <= maxDistanceSqr) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Includes the display itself, its slaves and its linked soundboxes, so a player standing near
     * a distant soundbox keeps playback going.
     */
    private List<BlockPos> playbackAnchors() {
        List<BlockPos> anchors = new ArrayList<>();
        anchors.add(this.worldPosition.immutable());
        anchors.addAll(this.slavePositions);
        anchors.addAll(this.playbackState.soundboxes());
        return anchors;
    }

    /**
     * On the master only, lists loaded soundboxes within the link radius that accept this display,
     * sorted nearest first by squared distance.
     */
    public List<BlockPos> soundboxCandidates() {
        if (this.level instanceof ServerLevel serverLevel && this.master) {
            int radius = ModConfigs.SERVER.soundboxLinkRadius.get();
            List<BlockPos> candidates = new ArrayList<>();
            for (BlockPos pos : SoundboxBlockEntity.loadedPositionsNear(serverLevel, this.worldPosition, radius)) {
                if (serverLevel.getBlockEntity(pos) instanceof SoundboxBlockEntity soundbox && soundbox.canLinkTo(this.worldPosition)) {
                    candidates.add(pos.immutable());
                }
            }
            candidates.sort((left, right) -> Double.compare(this.worldPosition.distSqr(left), this.worldPosition.distSqr(right)));
            return List.copyOf(candidates);
        }
        return List.of();
    }

    /**
     * Drops one linked position and re-reads the settings of the rest, so the volume and enabled
     * lists stay aligned with the positions.
     */
    public void removeSoundbox(BlockPos soundboxPos) {
        if (!this.master || !this.playbackState.soundboxes().contains(soundboxPos)) {
            return;
        }
        List<BlockPos> remaining = new ArrayList<>(this.playbackState.soundboxes());
        remaining.remove(soundboxPos);
        this.playbackState = this.playbackState.withSoundboxSettings(
                remaining,
                this.readSoundboxSettings(remaining).volumes(),
                this.readSoundboxSettings(remaining).enabled()
        );
        this.setChanged();
        this.syncToPlayers();
    }

    /**
     * Pulls the current volume and enabled flags from the linked soundboxes without changing which
     * ones are linked.
     */
    public void refreshSoundboxSettings() {
        if (!this.master) {
            return;
        }
        SoundboxSettings settings = this.readSoundboxSettings(this.playbackState.soundboxes());
        this.playbackState = this.playbackState.withSoundboxSettings(this.playbackState.soundboxes(), settings.volumes(), settings.enabled());
        this.setChanged();
        this.syncToPlayers();
    }

    /**
     * Turns the light off and sends an empty 1x1 state for this position. A slave stops there. A
     * master also resets each slave's light, client state and stored fields, blanks the soundbox
     * listeners, unlinks its soundboxes and finally resets itself.
     */
    public void stopDisplayForRemoval() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        PlaybackState reset = PlaybackState.EMPTY.withLayout(this.masterPos, 1, 1);
        setLit(serverLevel, this.worldPosition, false);
        ModNetworking.sendSync(serverLevel, this.worldPosition, reset);
        if (this.master) {
            for (BlockPos slave : this.slavePositions) {
                setLit(serverLevel, slave, false);
                ModNetworking.sendSync(serverLevel, slave, reset);
                if (serverLevel.getBlockEntity(slave) instanceof MultimediaBlockEntity slaveEntity) {
                    slaveEntity.resetLocalDisplayState();
                }
            }
            for (BlockPos soundbox : this.playbackState.soundboxes()) {
                ModNetworking.sendSyncNear(serverLevel, soundbox, this.masterPos, reset);
            }
            // Must run before resetLocalDisplayState, which empties the soundbox list this call
            // reads.
            this.clearSoundboxLinks(this.playbackState.soundboxes());
            this.resetLocalDisplayState();
        }
    }

    /**
     * Keeps the requested positions, after cleanSoundboxes, that lie within the link radius and
     * hold a soundbox accepting this display. It preserves their order and stops at the configured
     * maximum. For example, a radius of 16 is compared as a squared distance against 256.
     */
    private List<BlockPos> validateSoundboxes(List<BlockPos> requested) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        int radius = ModConfigs.SERVER.soundboxLinkRadius.get();
        int max = ModConfigs.SERVER.maxSoundboxesPerDisplay.get();
        LinkedHashSet<BlockPos> valid = new LinkedHashSet<>();
        for (BlockPos requestedPos : PlaybackState.cleanSoundboxes(requested)) {
            if (valid.size() >= max) {
                break;
            }
            if (this.worldPosition.distSqr(requestedPos) > (double) radius * radius) {
                continue;
            }
            if (serverLevel.getBlockEntity(requestedPos) instanceof SoundboxBlockEntity soundbox && soundbox.canLinkTo(this.worldPosition)) {
                valid.add(requestedPos.immutable());
            }
        }
        return List.copyOf(valid);
    }

    /**
     * Unlinks the soundboxes leaving the set first, then links each new one to this position.
     * clearSoundboxLinks only clears soundboxes still linked here, so one that is now linked to
     * another display is left as it is.
     */
    private void applySoundboxLinks(List<BlockPos> nextSoundboxes) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        this.clearSoundboxLinks(this.playbackState.soundboxes().stream().filter(pos -> !nextSoundboxes.contains(pos)).toList());
        for (BlockPos soundboxPos : nextSoundboxes) {
            if (serverLevel.getBlockEntity(soundboxPos) instanceof SoundboxBlockEntity soundbox) {
                soundbox.setLinkedMasterPos(this.worldPosition);
            }
        }
    }

    /**
     * A missing or unloaded soundbox defaults to volume 1.0 and enabled, so both lists always hold
     * one entry per position.
     */
    private SoundboxSettings readSoundboxSettings(List<BlockPos> soundboxes) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return new SoundboxSettings(List.of(), List.of());
        }
        List<Float> volumes = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        for (BlockPos soundboxPos : soundboxes) {
            if (serverLevel.getBlockEntity(soundboxPos) instanceof SoundboxBlockEntity soundbox) {
                volumes.add(soundbox.volume());
                enabled.add(soundbox.enabled());
            } else {
                volumes.add(1.0F);
                enabled.add(true);
            }
        }
        return new SoundboxSettings(List.copyOf(volumes), List.copyOf(enabled));
    }

    private void clearSoundboxLinks(List<BlockPos> soundboxes) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        for (BlockPos soundboxPos : soundboxes) {
            if (serverLevel.getBlockEntity(soundboxPos) instanceof SoundboxBlockEntity soundbox && soundbox.isLinkedTo(this.worldPosition)) {
                soundbox.setLinkedMasterPos(null);
            }
        }
    }

    /**
     * Turns this entity back into a standalone 1x1 master with empty playback and no slaves.
     */
    private void resetLocalDisplayState() {
        this.masterPos = this.worldPosition;
        this.master = true;
        this.slavePositions = List.of();
        this.autoSuspended = false;
        this.playbackState = PlaybackState.EMPTY.withLayout(this.worldPosition, 1, 1);
        this.setChanged();
    }

    /**
     * The slave list is not written; the layout is recomputed by the first-tick rebuild after
     * loading. Each soundbox is stored with its position, volume and enabled flag.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Url", this.playbackState.url());
        tag.putInt("PlaylistIndex", this.playbackState.playlistIndex());
        tag.putBoolean("Playing", this.playbackState.playing());
        tag.putLong("TimestampMillis", this.playbackState.timestampMillis());
        tag.putBoolean("Loop", this.playbackState.loop());
        tag.putBoolean("Shuffle", this.playbackState.shuffle());
        tag.putFloat("Volume", this.playbackState.volume());
        tag.putFloat("Brightness", this.playbackState.brightness());
        tag.putString("VideoQuality", this.playbackState.quality().name());
        tag.putBoolean("AudioOnly", this.playbackState.audioOnly());
        tag.putBoolean("VideoMuted", this.playbackState.videoMuted());
        tag.putLong("MasterPos", this.masterPos.asLong());
        tag.putBoolean("IsMaster", this.master);
        tag.putBoolean("AutoSuspended", this.autoSuspended);
        tag.putInt("DisplayWidth", this.playbackState.displayWidth());
        tag.putInt("DisplayHeight", this.playbackState.displayHeight());
        // Only this block's own buffer is saved, not the group total.
        tag.putInt("Energy", this.energyStorage.getEnergyStored());
        ListTag soundboxList = new ListTag();
        for (BlockPos soundbox : this.playbackState.soundboxes()) {
            CompoundTag soundboxTag = new CompoundTag();
            soundboxTag.putLong("Pos", soundbox.asLong());
            soundboxTag.putFloat("Volume", this.playbackState.soundboxVolume(soundbox));
            soundboxTag.putBoolean("Enabled", this.playbackState.soundboxEnabled(soundbox));
            soundboxList.add(soundboxTag);
        }
        tag.put("Soundboxes", soundboxList);
        ListTag entries = new ListTag();
        for (String entry : this.playbackState.playlist()) {
            entries.add(StringTag.valueOf(entry));
        }
        tag.put("Playlist", entries);
    }

    /**
     * Missing keys fall back to defaults: volume 1.0, brightness 0, audio-only and video-muted
     * off, and per soundbox volume 1.0 and enabled. The display size is at least 1.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        List<String> entries = new ArrayList<>();
        ListTag list = tag.getList("Playlist", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        List<BlockPos> soundboxes = new ArrayList<>();
        List<Float> soundboxVolumes = new ArrayList<>();
        List<Boolean> soundboxEnabled = new ArrayList<>();
        ListTag soundboxList = tag.getList("Soundboxes", Tag.TAG_COMPOUND);
        for (int i = 0; i < soundboxList.size(); i++) {
            CompoundTag soundboxTag = soundboxList.getCompound(i);
            soundboxes.add(BlockPos.of(soundboxTag.getLong("Pos")));
            soundboxVolumes.add(soundboxTag.contains("Volume") ? soundboxTag.getFloat("Volume") : 1.0F);
            soundboxEnabled.add(!soundboxTag.contains("Enabled") || soundboxTag.getBoolean("Enabled"));
        }
        this.masterPos = BlockPos.of(tag.getLong("MasterPos"));
        this.master = tag.getBoolean("IsMaster");
        this.autoSuspended = tag.contains("AutoSuspended") && tag.getBoolean("AutoSuspended");
        if (tag.contains("Energy")) {
            // setEnergyStored clamps to the current capacity, so a lower configured capacity trims
            // the stored energy on load.
            this.energyStorage.setEnergyStored(tag.getInt("Energy"));
        }
        this.playbackState = new PlaybackState(
                tag.getString("Url"),
                entries,
                tag.getInt("PlaylistIndex"),
                tag.getBoolean("Playing"),
                tag.getLong("TimestampMillis"),
                tag.getBoolean("Loop"),
                tag.getBoolean("Shuffle"),
                tag.contains("Volume") ? tag.getFloat("Volume") : 1.0F,
                tag.contains("Brightness") ? tag.getFloat("Brightness") : 0.0F,
                VideoQuality.parse(tag.getString("VideoQuality")),
                tag.contains("AudioOnly") && tag.getBoolean("AudioOnly"),
                tag.contains("VideoMuted") && tag.getBoolean("VideoMuted"),
                this.masterPos,
                Math.max(1, tag.getInt("DisplayWidth")),
                Math.max(1, tag.getInt("DisplayHeight")),
                soundboxes,
                soundboxVolumes,
                soundboxEnabled
        );
    }

    /**
     * The group-wide energy view. Input is capped at energyMaxReceive per call and poured into
     * members in order, master first. For example, 500 FE offered with a cap of 200 and members
     * with 150 and 1000 FE free puts in 150 and then 50.
     */
    private final class SharedEnergyStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (isCreativePower() || toReceive <= 0) {
                return 0;
            }
            int remaining = Math.min(toReceive, ModConfigs.SERVER.energyMaxReceive.get());
            int received = 0;
            for (MultimediaBlockEntity member : poweredMembers()) {
                int accepted = member.energyStorage.receiveEnergy(remaining, simulate);
                received += accepted;
                remaining -= accepted;
                if (remaining <= 0) {
                    break;
                }
            }
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Extraction from outside always yields 0; the display only spends energy internally.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return energyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return groupEnergyCapacity();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return !isCreativePower();
        }
    }

    /**
     * Marks the block entity dirty whenever energy actually changes, so it gets saved. Its
     * maxExtract is 0, and group consumption goes through extractInternal instead.
     */
    private final class DirtyEnergyStorage extends EnergyStorage {
        DirtyEnergyStorage(int capacity, int maxReceive) {
            super(capacity, maxReceive, 0);
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            int received = super.receiveEnergy(toReceive, simulate);
            if (received > 0 && !simulate) {
                setChanged();
            }
            return received;
        }

        int extractInternal(int toExtract, boolean simulate) {
            // Negative requests become 0, and never more than is stored is taken.
            int extracted = Math.min(this.energy, Math.max(0, toExtract));
            if (extracted > 0 && !simulate) {
                this.energy -= extracted;
                setChanged();
            }
            return extracted;
        }

        void setEnergyStored(int energy) {
            this.energy = Math.max(0, Math.min(this.capacity, energy));
        }
    }

    /**
     * Two parallel lists, aligned by index with the soundbox position list they were read from.
     */
    private record SoundboxSettings(List<Float> volumes, List<Boolean> enabled) {
    }
}
