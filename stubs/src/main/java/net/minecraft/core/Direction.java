// Stand-in for Minecraft's Direction: the side a capability is asked for (the project passes none).
package net.minecraft.core;

public enum Direction {
}
