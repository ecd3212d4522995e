// Stand-in for DataFixerUpper's MapCodec, written from the mod's calls; the stand-in host serialises nothing through codecs.
package com.mojang.serialization;

public final class MapCodec<A> {
}
