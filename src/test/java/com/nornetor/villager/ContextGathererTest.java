/*
 * Gathers the context for the server's villager and Steve, once by day and once at night with a
 * zombie nearby. It checks the prompt text, the profession, the distance, the time of day and the
 * threat test. The test builds its own server, so the changes to the level's time and mobs stay
 * inside it.
 */
package com.nornetor.villager;

import com.nornetor.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContextGathererTest {

    @Test
    void contextNamesBiomeTimeAndNightDangers() throws Exception {
        TestServer test = new TestServer(true);
        ContextGatherer.VillagerContext day = ContextGatherer.gather(test.server.villager, test.server.steve);
        assertTrue(day.toPromptString().contains("Biome: plains\nTime: morning\nArea is safe."), day.toPromptString());
        assertEquals("farmer", day.villagerProfession);
        assertEquals(2, day.distanceToPlayer);

        // The day time is set directly on the level, and a Zombie ten blocks along x is added, so
        // the night context has one hostile mob to report.
        test.server.level.dayTime = 14000;
        test.server.level.m_7967_(new Monster(test.server.level, "Zombie", new BlockPos(10, 64, 0)));
        ContextGatherer.VillagerContext night = ContextGatherer.gather(test.server.villager, test.server.steve);
        assertEquals("night", night.timeOfDay);
        assertTrue(night.toPromptString().contains("Nearby danger: 1 Zombie (1 hostile mobs nearby)"), night.toPromptString());
        // The same zombie makes the village count as under threat around the villager's block
        // position.
        assertTrue(ContextGatherer.isVillageUnderThreat(test.server.level, test.server.villager.m_20183_()));
    }
}
