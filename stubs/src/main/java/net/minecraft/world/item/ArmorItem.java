// Stand-in for Minecraft's ArmorItem: a piece of armour and its defence points.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final int defense;

    public ArmorItem(String name, int defense) {
        super(name);
        this.defense = defense;
    }

    public int m_40404_() {
        return defense;
    }
}
