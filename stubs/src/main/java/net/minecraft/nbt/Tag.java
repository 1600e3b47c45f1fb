// Stand-in for Minecraft's NBT Tag.
package net.minecraft.nbt;

public interface Tag {
    /** The tag type: 9 a list, 10 a compound. */
    byte m_7060_();
}
