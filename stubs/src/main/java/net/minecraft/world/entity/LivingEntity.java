// Stand-in for Minecraft's LivingEntity: health, armour and the main hand.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.Arrays;
import java.util.List;

public class LivingEntity extends Entity {
    public float health = 20.0F;
    public final List<ItemStack> armor = Arrays.asList(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    public ItemStack mainHand = ItemStack.f_41583_;

    public LivingEntity(Level level, String name, BlockPos pos) {
        super(level, name, pos);
    }

    public float m_21223_() {
        return health;
    }

    /**
     * A fixed 20 in this stub; Minecraft reads the entity's max-health attribute.
     */
    public float m_21233_() {
        return 20.0F;
    }

    public Iterable<ItemStack> m_6168_() {
        return armor;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }
}
