// Stand-in for Minecraft's RegistryFriendlyByteBuf (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.core.BlockPos;

/** Growable big-endian byte buffer with separate write and read indexes. */
public class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    /**
     * No backing buffer or registry access is taken here, whereas the game's constructor wraps a
     * Netty ByteBuf together with registries.
     */
    public RegistryFriendlyByteBuf() {}

    public int readableBytes() { return writeIndex - readIndex; }

    private void ensure(int bytes) {
        if (writeIndex + bytes > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + bytes));
    }

    private void put(long value, int bytes) {
        ensure(bytes);
        for (int i = bytes - 1; i >= 0; i--) data[writeIndex++] = (byte) (value >>> (i * 8));
    }

    private long take(int bytes) {
        if (readableBytes() < bytes)
            throw new IndexOutOfBoundsException("Need " + bytes + " bytes, only " + readableBytes() + " readable");
        long v = 0;
        for (int i = 0; i < bytes; i++) v = (v << 8) | (data[readIndex++] & 0xFF);
        return v;
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean v) { put(v ? 1 : 0, 1); return this; }
    public boolean readBoolean() { return take(1) != 0; }
    public RegistryFriendlyByteBuf writeInt(int v) { put(v, 4); return this; }
    public int readInt() { return (int) take(4); }
    public RegistryFriendlyByteBuf writeLong(long v) { put(v, 8); return this; }
    public long readLong() { return take(8); }
    public RegistryFriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    /** Unsigned LEB128 of the 32 raw bits (negative values take 5 bytes). */
    public RegistryFriendlyByteBuf writeVarInt(int v) { return writeVarLong(v & 0xFFFFFFFFL); }
    public int readVarInt() { return (int) readVar(5); }
    public RegistryFriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            put((v & 0x7F) | 0x80, 1);
            v >>>= 7;
        }
        put(v, 1);
        return this;
    }
    public long readVarLong() { return readVar(10); }

    private long readVar(int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            long b = take(1);
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("Variable-length number longer than " + maxBytes + " bytes");
    }

    public RegistryFriendlyByteBuf writeUtf(String s, int maxLength) {
        // A string over the limit throws IllegalStateException here, whereas the game throws
        // Netty's EncoderException.
        if (s.length() > maxLength)
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writeIndex, bytes.length);
        writeIndex += bytes.length;
        return this;
    }
    public String readUtf(int maxLength) {
        int len = readVarInt();
        // A bad length throws IllegalStateException here, whereas the game's reader throws Netty's
        // DecoderException.
        if (len < 0) throw new IllegalStateException("Negative string length " + len);
        if (len > maxLength * 3L)
            throw new IllegalStateException("String too big (" + len + " bytes, max " + maxLength + " characters)");
        if (readableBytes() < len) throw new IndexOutOfBoundsException("String runs past the written bytes");
        String s = new String(data, readIndex, len, StandardCharsets.UTF_8);
        readIndex += len;
        if (s.length() > maxLength)
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return s;
    }

    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public RegistryFriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int ordinal = readVarInt();
        T[] values = type.getEnumConstants();
        // A bad ordinal throws IllegalStateException here, whereas the game indexes the constants
        // array directly and fails with an array index exception.
        if (ordinal < 0 || ordinal >= values.length)
            throw new IllegalStateException("Bad ordinal " + ordinal + " for " + type.getSimpleName());
        return values[ordinal];
    }
}
