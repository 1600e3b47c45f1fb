// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public int f_36078_;

    public Player(Level level, String name, BlockPos pos) {
        super(level, name, pos);
    }
}
