/*
 * Server-side state for a soundbox block that links to one multimedia master and holds a volume,
 * an on/off setting and an energy buffer. On each server tick, a soundbox that is enabled and
 * linked drains the configured per-tick energy while the master's snapshot reports playing. When
 * the combined setting-and-power state flips, it asks the master to refresh its soundbox settings.
 * A static per-dimension set of loaded positions, filled in onLoad and pruned in setRemoved, lets
 * callers find loaded soundboxes within a radius. The link, volume, enabled flag and energy
 * persist through NBT.
 */
package com.torvania.multimedia.world;

import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.registry.ModBlockEntities;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

public class SoundboxBlockEntity extends BlockEntity {
    // Positions of soundboxes currently loaded on the server, per dimension.
    private static final ConcurrentHashMap<ResourceKey<Level>, Set<BlockPos>> LOADED_POSITIONS = new ConcurrentHashMap<>();
    private BlockPos linkedMasterPos;
    private float volume = 1.0f;
    private boolean enabled = true;
    /**
     * Last value of enabled() that was reported, so tick notifies the master only when the
     * effective state changes rather than on every tick.
     */
    private boolean lastEffectiveEnabled = true;
    /**
     * Capacity and maximum receive rate are read from server config each time an entity is
     * constructed.
     */
    private final DirtyEnergyStorage energyStorage = new DirtyEnergyStorage(
            ModConfigs.SERVER.soundboxEnergyCapacity.get(),
            ModConfigs.SERVER.energyMaxReceive.get());

    public SoundboxBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.SOUNDBOX.get(), pos, blockState);
    }

    public BlockPos linkedMasterPos() {
        return this.linkedMasterPos;
    }

    public boolean isLinkedTo(BlockPos masterPos) {
        return this.linkedMasterPos != null && this.linkedMasterPos.equals(masterPos);
    }

    /**
     * An unlinked soundbox accepts any master, while a linked one accepts only its current master
     * again.
     */
    public boolean canLinkTo(BlockPos masterPos) {
        return this.linkedMasterPos == null || this.linkedMasterPos.equals(masterPos);
    }

    public void setLinkedMasterPos(BlockPos masterPos) {
        // Stores an immutable copy so that later changes to a mutable position passed in cannot
        // move the link.
        this.linkedMasterPos = masterPos == null ? null : masterPos.immutable();
        this.setChanged();
    }

    public float volume() {
        return this.volume;
    }

    /**
     * Effective state needs both the setting and enough stored energy for one tick. With a
     * per-tick cost of 10 and 9 stored, this returns false even when the setting is on.
     */
    public boolean enabled() {
        return this.enabled && this.hasPowerForTick();
    }

    public boolean configuredEnabled() {
        return this.enabled;
    }

    public IEnergyStorage energyStorage() {
        return this.energyStorage;
    }

    public boolean isCreativePower() {
        return this.getBlockState().getBlock() instanceof SoundboxBlock soundboxBlock && soundboxBlock.isCreative();
    }

    private boolean hasPowerForTick() {
        return this.isCreativePower()
                || ModConfigs.SERVER.soundboxEnergyPerTick.get() <= 0
                || this.energyStorage.getEnergyStored() >= ModConfigs.SERVER.soundboxEnergyPerTick.get();
    }

    /**
     * Always succeeds for creative blocks and for amounts of zero or less.
     */
    private boolean consumeEnergy(int amount) {
        if (this.isCreativePower() || amount <= 0) {
            return true;
        }
        // Simulating first means a partial amount is never taken. With 5 stored and a cost of 10,
        // nothing is drained and the method returns false.
        if (this.energyStorage.extractInternal(amount, true) < amount) {
            return false;
        }
        this.energyStorage.extractInternal(amount, false);
        return true;
    }

    public void applySettings(boolean enabled, float volume) {
        this.enabled = enabled;
        // Records the effective state here so the next tick does not see a change and notify
        // again; the master is refreshed directly below instead.
        this.lastEffectiveEnabled = this.enabled();
        // Clamps the volume to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        this.setChanged();
        if (this.level instanceof ServerLevel serverLevel
                && this.linkedMasterPos != null
                && serverLevel.getBlockEntity(this.linkedMasterPos) instanceof MultimediaBlockEntity master) {
            master.refreshSoundboxSettings();
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SoundboxBlockEntity blockEntity) {
        // Disabled or unlinked soundboxes neither draw energy nor report power changes.
        if (level.isClientSide || !blockEntity.enabled || blockEntity.linkedMasterPos == null) {
            return;
        }

        // A missing or non-multimedia block entity at the linked position counts as not playing.
        boolean masterPlaying = level.getBlockEntity(blockEntity.linkedMasterPos) instanceof MultimediaBlockEntity master
                && master.snapshot().playing();

        if (masterPlaying) {
            blockEntity.consumeEnergy(ModConfigs.SERVER.soundboxEnergyPerTick.get());
        }

        // Tell the master when the soundbox gains or loses power.
        boolean effectiveEnabled = blockEntity.enabled();
        // Example: with a cost of 10, stored energy falls from 10 to 0, enabled() turns false, and
        // the master is refreshed once.
        if (effectiveEnabled != blockEntity.lastEffectiveEnabled) {
            blockEntity.lastEffectiveEnabled = effectiveEnabled;
            blockEntity.setChanged();

            if (level instanceof ServerLevel serverLevel
                    && serverLevel.getBlockEntity(blockEntity.linkedMasterPos) instanceof MultimediaBlockEntity linkedMaster) {
                linkedMaster.refreshSoundboxSettings();
            }
        }
    }

    public static List<BlockPos> loadedPositionsNear(ServerLevel level, BlockPos center, int radius) {
        Set<BlockPos> positions = LOADED_POSITIONS.getOrDefault(level.dimension(), Set.of());
        // Compares squared distances, so a radius of 16 keeps positions whose squared distance is
        // at most 256.
        double maxDistance = radius * (double) radius;
        return positions.stream()
                .filter(pos -> center.distSqr(pos) <= maxDistance)
                .map(BlockPos::immutable)
                .toList();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel serverLevel) {
            // Only instances in a server level are tracked, so client copies never enter the map.
            LOADED_POSITIONS.computeIfAbsent(serverLevel.dimension(), ignored -> ConcurrentHashMap.newKeySet())
                    .add(this.worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        if (this.level instanceof ServerLevel serverLevel) {
            Set<BlockPos> positions = LOADED_POSITIONS.get(serverLevel.dimension());
            if (positions != null) {
                positions.remove(this.worldPosition);
            }
        }
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.linkedMasterPos != null) {
            tag.putLong("LinkedMasterPos", this.linkedMasterPos.asLong());
        }
        tag.putFloat("Volume", this.volume);
        tag.putBoolean("Enabled", this.enabled);
        tag.putInt("Energy", this.energyStorage.getEnergyStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Absent keys fall back to the defaults: no link, full volume and enabled.
        this.linkedMasterPos = tag.contains("LinkedMasterPos") ? BlockPos.of(tag.getLong("LinkedMasterPos")) : null;
        this.volume = tag.contains("Volume") ? Math.max(0.0f, Math.min(1.0f, tag.getFloat("Volume"))) : 1.0f;
        this.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        if (tag.contains("Energy")) {
            // Goes through the clamp, so a saved value above the current configured capacity is
            // cut down to that capacity.
            this.energyStorage.setEnergyStored(tag.getInt("Energy"));
        }
        // Recomputed after loading so the first tick does not report a spurious state change.
        this.lastEffectiveEnabled = this.enabled();
    }

    // Energy storage that marks the block entity dirty on change and cannot be drained externally.
    private final class DirtyEnergyStorage extends EnergyStorage {
        DirtyEnergyStorage(int capacity, int maxReceive) {
            // A maximum extract of 0 means outside callers using extractEnergy get nothing, and
            // draining goes only through extractInternal.
            super(capacity, maxReceive, 0);
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            int received = super.receiveEnergy(toReceive, simulate);
            if (received > 0 && !simulate) {
                // Only real, nonzero transfers mark the block entity for saving.
                setChanged();
            }
            return received;
        }

        int extractInternal(int toExtract, boolean simulate) {
            // Negative requests become 0, and the result never exceeds the stored energy.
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
}
