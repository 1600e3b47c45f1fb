// Stand-in for Minecraft's Biome: like the real one, a final class with no toString of its own.
package net.minecraft.world.level.biome;

public final class Biome {
}
