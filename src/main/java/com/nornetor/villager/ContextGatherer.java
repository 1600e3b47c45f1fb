/*
 * Snapshots a villager, the player talking to it and their surroundings into a plain
 * VillagerContext, then renders that snapshot as labeled text for a prompt. gather is the one
 * method here that fills every field, calling the private helpers. Each helper turns raw game
 * values into a string or number. When a value is absent, the helpers use fallback words such as
 * "nothing", "Unknown" or "", which match the context's defaults. The two monster helpers build
 * the same 16-argument box around the villager, and isVillageUnderThreat reuses the count for
 * callers that need only a yes or no.
 */
package com.nornetor.villager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Gathers real-time game context to make villager responses feel alive and aware.
 * Collects information about: player stats, nearby threats, biome, time of day,
 * held items, villager profession, distance and weather.
 */
public class ContextGatherer {

    /**
     * Biome and monster checks use the villager's position, not the player's, so the environment
     * described is the villager's own. Each call builds a fresh context object and keeps no state
     * between calls.
     */
    public static VillagerContext gather(Villager villager, Player player) {
        Level level = villager.m_9236_();
        BlockPos villagerPos = villager.m_20183_();
        BlockPos playerPos = player.m_20183_();

        VillagerContext ctx = new VillagerContext();

        // Player context
        ctx.playerName = player.m_7755_().getString();
        // The casts truncate toward zero, so a value of 7.5 is stored as 7 and shows as 7 in the
        // prompt.
        ctx.playerHealth = (int) player.m_21223_();
        ctx.playerMaxHealth = (int) player.m_21233_();
        ctx.playerArmor = getPlayerArmorLevel(player);
        ctx.playerHeldItem = getHeldItemName(player);
        ctx.playerPos = playerPos;
        ctx.playerLevel = player.f_36078_;

        // Villager context
        ctx.villagerProfession = getProfessionName(villager);
        ctx.villagerLevel = villager.m_7141_().m_35576_();
        ctx.villagerPos = villagerPos;
        ctx.villagerName = villager.m_7755_().getString();

        // Environment context
        ctx.biome = getBiomeName(level, villagerPos);
        ctx.timeOfDay = getTimeOfDay(level);
        ctx.weather = getWeather(level);
        // These raw flags are stored alongside the weather and time strings; toPromptString prints
        // only the strings, so the flags are there for other readers of the object.
        ctx.isNight = level.m_46462_();
        ctx.isRaining = level.m_46471_();
        ctx.isThundering = level.m_46470_();

        // Threat context
        ctx.nearbyMonsters = getNearbyMonsters(level, villagerPos);
        // This is a second entity query over the same box as the list above, so the count and the
        // names come from separate lookups.
        ctx.nearbyMonsterCount = countNearbyMonsters(level, villagerPos);

        // Distance
        ctx.distanceToPlayer = villagerPos.m_123333_(playerPos);

        return ctx;
    }

    /**
     * Two professions are matched by identity and given capitalized names. Every other profession
     * name is derived from f_35600_, with underscores turned into spaces and the text lowercased,
     * so "Some_Job" becomes "some job". PromptBuilder lowercases again before matching, so the
     * capitalized names still hit its "unemployed" and "nitwit" cases.
     */
    private static String getProfessionName(Villager villager) {
        VillagerProfession prof = villager.m_7141_().m_35571_();
        if (prof == VillagerProfession.f_35585_) return "Unemployed";
        if (prof == VillagerProfession.f_35596_) return "Nitwit";
        // Use a reasonable profession name
        return prof.f_35600_().replace("_", " ").toLowerCase();
    }

    private static String getBiomeName(Level level, BlockPos pos) {
        // Falls back to "Unknown" when the optional key is absent.
        return level.m_204166_(pos).m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("Unknown");
    }

    private static String getTimeOfDay(Level level) {
        // Only the remainder in a 24000 cycle matters: a value of 30500 leaves 6500, which falls
        // in the afternoon band. The checks run in ascending order, so each band runs from the
        // previous bound up to its own; 23000 and above is "pre-dawn".
        long time = level.m_46468_() % 24000;
        if (time < 1000) return "dawn";
        if (time < 6000) return "morning";
        if (time < 12000) return "afternoon";
        if (time < 13000) return "sunset";
        if (time < 18000) return "night";
        if (time < 23000) return "late night";
        return "pre-dawn";
    }

    private static String getWeather(Level level) {
        // Thunder is tested first, so a storm for which the rain check would also be true is
        // reported as "thunderstorm".
        if (level.m_46470_()) return "thunderstorm";
        if (level.m_46471_()) return "rain";
        return "clear";
    }

    private static int getPlayerArmorLevel(Player player) {
        int total = 0;
        // Sums m_40404_ over stacks whose item is an ArmorItem. Stacks for which m_41619_ is true
        // add nothing, and neither do non-armor items, so an unarmored player scores 0.
        for (ItemStack armor : player.m_6168_()) {
            if (!armor.m_41619_()) {
                total += armor.m_41720_() instanceof ArmorItem armorItem
                        ? armorItem.m_40404_() : 0;
            }
        }
        return total;
    }

    private static String getHeldItemName(Player player) {
        ItemStack held = player.m_21205_();
        // "nothing" matches the VillagerContext default and is the word that appears after
        // "Holding:" in the prompt.
        if (held.m_41619_()) return "nothing";
        return held.m_41611_().getString();
    }

    private static String getNearbyMonsters(Level level, BlockPos center) {
        AABB area = new AABB(center).m_82400_(16);
        List<Monster> monsters = level.m_45976_(Monster.class, area);
        // Returning "" here matches the VillagerContext default for nearbyMonsters.
        if (monsters.isEmpty()) return "";

        // Groups monsters by display name, so two zombies and a skeleton give "2 Zombie, 1
        // Skeleton". HashMap iteration order is unspecified, so the order of the groups can vary
        // between calls.
        Map<String, Integer> counts = new HashMap<>();
        for (Monster m : monsters) {
            String name = m.m_7755_().getString();
            counts.merge(name, 1, Integer::sum);
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(entry.getValue()).append(" ").append(entry.getKey());
        }
        return sb.toString();
    }

    private static int countNearbyMonsters(Level level, BlockPos center) {
        AABB area = new AABB(center).m_82400_(16);
        return level.m_45976_(Monster.class, area).size();
    }

    /**
     * Check if an area is under threat: it is night and monsters are nearby.
     */
    public static boolean isVillageUnderThreat(Level level, BlockPos center) {
        // Returns false without any entity lookup when m_46462_ is false; this is the same flag
        // gather stores as isNight.
        if (!level.m_46462_()) return false;
        return countNearbyMonsters(level, center) > 0;
    }

    /**
     * Compiled context object with all gathered information.
     */
    public static class VillagerContext {
        // Player
        public String playerName = "Unknown";
        public int playerHealth;
        /**
         * These defaults hold until gather overwrites them; a context built directly prints these
         * values.
         */
        public int playerMaxHealth = 20;
        public int playerArmor;
        public String playerHeldItem = "nothing";
        public BlockPos playerPos = BlockPos.f_121853_;
        public int playerLevel;

        // Villager
        public String villagerProfession = "Unemployed";
        public int villagerLevel;
        public BlockPos villagerPos = BlockPos.f_121853_;
        public String villagerName = "Villager";

        // Environment
        public String biome = "Unknown";
        public String timeOfDay = "unknown";
        public String weather = "clear";
        public boolean isNight;
        public boolean isRaining;
        public boolean isThundering;

        // Threats
        public String nearbyMonsters = "";
        public int nearbyMonsterCount;

        // Misc
        public int distanceToPlayer;

        /**
         * Renders one labeled line per topic. The weather clause is dropped when weather is
         * "clear", and the choice between the danger line and "Area is safe." rests on
         * nearbyMonsterCount alone.
         */
        public String toPromptString() {
            StringBuilder sb = new StringBuilder();
            sb.append("=== GAME CONTEXT ===\n");
            sb.append("Villager: ").append(villagerName)
                    .append(" (").append(villagerProfession)
                    .append(", Level ").append(villagerLevel).append(")\n");
            sb.append("Player: ").append(playerName)
                    .append(" (Level ").append(playerLevel)
                    .append(", Health ").append(playerHealth).append("/").append(playerMaxHealth)
                    .append(", Armor ").append(playerArmor).append(")\n");
            sb.append("Holding: ").append(playerHeldItem).append("\n");
            sb.append("Biome: ").append(biome).append("\n");
            sb.append("Time: ").append(timeOfDay);
            if (!weather.equals("clear")) sb.append(", Weather: ").append(weather);
            sb.append("\n");

            if (nearbyMonsterCount > 0) {
                sb.append("Nearby danger: ").append(nearbyMonsters).append(" (").append(nearbyMonsterCount).append(" hostile mobs nearby)\n");
            } else {
                sb.append("Area is safe.\n");
            }

            sb.append("Distance to player: ").append(distanceToPlayer).append(" blocks\n");
            return sb.toString();
        }
    }
}
