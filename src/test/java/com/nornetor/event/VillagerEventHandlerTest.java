/*
 * Runs one op server with the local chat-completions server from startDeepSeek, which logs each
 * request into deepSeekLog. The tests cover chat next to the villager, the rate limiter called
 * directly, and what trades and attacks do to memory, relationship and the prompt. All tests share
 * the one limiter and the static ModConfig values, so each test resets the limits before it chats
 * and puts back any setting it changes.
 */
package com.nornetor.event;

import com.nornetor.TestServer;
import com.nornetor.config.ModConfig;
import com.nornetor.villager.VillagerAICapability;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VillagerEventHandlerTest {

    private static final String WAIT = "Please wait before talking again.";

    private static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        test = new TestServer(true);
        test.startDeepSeek();
    }

    @Test
    void chatNearAVillagerIsAnsweredWithinTheLimits() throws Exception {
        // The limiter is shared with the other tests, so without this reset a cooldown left over
        // from them could refuse the first hello.
        test.send("/villagerai resetratelimits", "Rate limits reset.");
        assertTrue(test.send("hello", "[Steve] Farmer: ").contains("You said: \"hello\""));
        // The second message comes at once, well inside the 2000 ms player cooldown, so it gets
        // the wait line instead of a reply.
        assertTrue(test.send("hello", WAIT).contains(WAIT));
        test.send("/villagerai resetratelimits", "Rate limits reset.");
        assertTrue(test.send("hello again", "[Steve] Farmer: ").contains("You said: \"hello again\""));

        test.send("/villagerai resetratelimits", "Rate limits reset.");
        int requests = test.deepSeekLog.size();
        // The limit is 300 characters, so 301 is the first length refused.
        assertTrue(test.send("a".repeat(301), "too long").contains("Your message is too long (max 300 characters)."));
        // The request log has not grown, so the message over the limit is refused before any
        // request is sent.
        assertEquals(requests, test.deepSeekLog.size());
    }

    @Test
    void eachLimitRefusesUntilReset() {
        // This is the same limiter the chat handler uses, so the test resets it first and restores
        // the settings at the end.
        RateLimiter limiter = VillagerEventHandler.getRateLimiter();
        limiter.resetAll();
        UUID player = UUID.randomUUID();
        UUID villager = UUID.randomUUID();
        assertTrue(limiter.tryAcquire(player, villager));
        // A new villager with the same player is caught by the player cooldown, and a new player
        // with the same villager by the villager cooldown.
        assertFalse(limiter.tryAcquire(player, UUID.randomUUID()), "player cooldown");
        assertFalse(limiter.tryAcquire(UUID.randomUUID(), villager), "villager cooldown");

        ModConfig.playerCooldownMs.set(0);
        ModConfig.villagerCooldownMs.set(0);
        ModConfig.maxMessagesPerMinute.set(2);
        assertTrue(limiter.tryAcquire(player, villager));
        // Worked count: the first acquire above left one entry in the minute window, this test's
        // second acquire makes two, and with a cap of 2 the third is refused, since 2 >= 2.
        assertFalse(limiter.tryAcquire(UUID.randomUUID(), UUID.randomUUID()), "messages per minute");
        limiter.resetAll();
        assertTrue(limiter.tryAcquire(player, villager));

        // ModConfig is static and shared, so the three settings go back to 2000, 1000 and 30
        // before the next test.
        ModConfig.playerCooldownMs.set(2000);
        ModConfig.villagerCooldownMs.set(1000);
        ModConfig.maxMessagesPerMinute.set(30);
        limiter.resetAll();
    }

    @Test
    void tradesAndAttacksChangeMemoryAndRelationship() throws Exception {
        VillagerAICapability cap = VillagerAICapability.get(test.server.villager).orElseThrow();
        UUID steve = test.server.steve.m_20148_();
        test.send("/villagerai memory clear", "Cleared memory");
        // The score is read after the clear, so the changes checked below do not depend on what
        // clearing memory does to it.
        int before = cap.getRelationship(steve);

        test.send("@trade", "");
        test.send("@trade", "");
        // Each trade adds 2.
        assertEquals(before + 4, cap.getRelationship(steve));
        assertTrue(test.send("/villagerai memory show", "").contains("Player Steve has traded with you before."));

        test.send("@attack", "");
        // The attack takes 10, so before + 4 - 10 = before - 6.
        assertEquals(before - 6, cap.getRelationship(steve));
        assertTrue(test.send("/villagerai memory show", "").contains("Player Steve has attacked villagers 1 times."));

        // The limits are reset so that an earlier chat's cooldown cannot refuse this message; the
        // prompt it sends must then carry the suspicious line.
        test.send("/villagerai resetratelimits", "Rate limits reset.");
        test.send("hi", "[Steve] Farmer: ");
        assertTrue(test.deepSeekLog.toString().contains("You are suspicious of this player."));
    }
}
