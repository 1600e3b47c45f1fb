// Stand-in for Minecraft's NBT Tag.
package net.minecraft.nbt;

public interface Tag {
    /** TAG_COMPOUND: the type of a compound tag. */
    byte f_178203_ = 10;

    /** The tag type: 9 a list, 10 a compound. */
    byte m_7060_();
}
