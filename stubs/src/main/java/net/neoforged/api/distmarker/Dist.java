// Stand-in for NeoForge's Dist (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
