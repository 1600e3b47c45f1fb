// Stand-in for Minecraft's AbstractVillager: a mob that trades.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractVillager extends LivingEntity {
    public AbstractVillager(Level level, String name, BlockPos pos) {
        super(level, name, pos);
    }
}
