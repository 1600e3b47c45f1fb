// Stand-in for Minecraft's Level: its entities, time of day, weather and one biome.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Holder<Biome> biome;
    public long dayTime;
    public boolean raining;
    public boolean thundering;

    public Level(Holder<Biome> biome) {
        this.biome = biome;
    }

    public boolean m_7967_(Entity entity) {
        return entities.add(entity);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return entities.stream().filter(type::isInstance)
                .filter(e -> area.m_82381_(new AABB(e.m_20183_()))).map(type::cast).toList();
    }

    /** Night from sunset's end to dawn, in clear weather. */
    public boolean m_46462_() {
        // A fixed tick window that never reads raining or thundering; Minecraft judges night from
        // sky darkness, which bad weather deepens.
        long time = dayTime % 24000;
        return time >= 13000 && time < 23000;
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return thundering;
    }

    public long m_46468_() {
        return dayTime;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return biome;
    }
}
