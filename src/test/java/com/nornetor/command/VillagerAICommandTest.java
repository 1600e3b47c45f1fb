/*
 * Runs one server, with Steve as an op, for both tests through the static field set in @BeforeAll.
 * Villagers added to the level and changes to capabilities therefore carry from one test to the
 * next in whatever order JUnit runs them. The first test checks the written config file, the info
 * and debug replies, and the refusals. The second saves a villager's capability and loads it into
 * a new villager.
 */
package com.nornetor.command;

import com.nornetor.TestServer;
import com.nornetor.villager.VillagerAICapability;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VillagerAICommandTest {

    private static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        test = new TestServer(true);
    }

    @Test
    void commandsAnswerAnOpAndRefuseWhatTheyCannotRun() throws Exception {
        // The config file is written into the temporary game folder when the server starts, so its
        // defaults can be read before any command runs.
        String config = Files.readString(test.gameDir.resolve("config/nornetor-common.toml"));
        assertTrue(config.contains("maxTokens = 150") && config.contains("[nornetor.ratelimits]"), config);

        String info = test.send("/villagerai info", "");
        assertTrue(info.contains("[Steve] Mod enabled: true"), info);
        assertTrue(info.contains("Max tokens: 150") && info.contains("Player cooldown: 2000ms"), info);

        String debug = test.send("/villagerai debug", "");
        assertTrue(debug.contains("Nearest villager: Farmer") && debug.contains("AI Capability: present"), debug);

        // The console prefix runs the command as the server, named "[Server]" in the output, and
        // memory show refuses any source that is not a player.
        assertTrue(test.send("console /villagerai memory show", "").contains("[Server] ERROR: Player-only command"));
        assertTrue(test.send("/villagerai forget", "").contains("ERROR: Unknown or incomplete command"));
        assertTrue(test.send("/villagerai talk", "").contains("ERROR: Unknown or incomplete command"));

        // Once this second villager is in the level, debug names it as the nearest, so it must lie
        // nearer Steve than the Farmer.
        test.server.level.m_7967_(new Villager(test.server.level, "Nitwit", new BlockPos(1, 64, 0),
            new VillagerData(VillagerProfession.f_35596_, 1)));
        assertTrue(test.send("/villagerai debug", "").contains("Nearest villager: Nitwit"));
    }

    @Test
    void capabilityIsSavedAndLoadedWithTheVillager() throws Exception {
        Villager villager = test.server.villager;
        // Going by the other test's numbers (a trade adds 2, an attack takes 10), these two lines
        // take the relationship from 0 to 2 - 10 = -8.
        test.send("@trade", "");
        test.send("@attack", "");
        VillagerAICapability cap = VillagerAICapability.get(villager).orElseThrow();
        cap.getMemory().recordEvent("A zombie broke the door");
        cap.getMemory().addConversationTurn("Hello", "Good day, traveller.");

        // Saving writes only the capabilities, under "ForgeCaps", so this round trip checks the
        // capability's own data and nothing else of the villager.
        CompoundTag saved = villager.m_20240_(new CompoundTag());
        // The new villager gets its own capability when it is created, and loading overwrites that
        // capability from the saved tag.
        Villager loaded = new Villager(test.server.level, "Farmer", new BlockPos(2, 64, 0),
            new VillagerData(VillagerProfession.f_35590_, 1));
        loaded.m_20258_(saved);

        VillagerAICapability copy = VillagerAICapability.get(loaded).orElseThrow();
        assertEquals(cap.getPersonality().traitsToString(), copy.getPersonality().traitsToString());
        // The score is keyed by Steve's UUID, not the villager's, so it is found again even though
        // the loaded villager has a different UUID.
        assertEquals(-8, copy.getRelationship(test.server.steve.m_20148_()));
        assertEquals(cap.getMemory().getRelationshipSummary(), copy.getMemory().getRelationshipSummary());
        // The trade and attack add nothing to this summary, so it holds just the one recorded
        // event as a dashed line.
        assertEquals("- A zombie broke the door", copy.getMemory().getMemorySummary());
        // A turn is stored as two messages, the player's line and then the reply, so index 1 is
        // the reply.
        assertEquals("Good day, traveller.", copy.getMemory().getRecentConversationHistory().get(1).getContent());
        assertTrue(copy.isInitialized());
    }
}
