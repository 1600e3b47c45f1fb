// Stand-in for Minecraft's Villager: a trading villager with its profession and level.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private final VillagerData villagerData;

    public Villager(Level level, String name, BlockPos pos, VillagerData villagerData) {
        super(level, name, pos);
        this.villagerData = villagerData;
    }

    public VillagerData m_7141_() {
        return villagerData;
    }
}
