package com.nornetor.event;

import com.nornetor.config.ModConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Spam protection for villager chat: a cooldown per player, a cooldown per villager,
 * and a cap on AI requests per minute across the server.
 */
public class RateLimiter {

    private final Map<UUID, Long> lastPlayerMessage = new HashMap<>();
    private final Map<UUID, Long> lastVillagerRequest = new HashMap<>();
    private final Deque<Long> requestsLastMinute = new ArrayDeque<>();

    /**
     * True, and counted, when the player may send a message to the villager now.
     */
    public synchronized boolean tryAcquire(UUID playerUuid, UUID villagerUuid) {
        long now = System.currentTimeMillis();
        while (!requestsLastMinute.isEmpty() && now - requestsLastMinute.peekFirst() >= 60_000) {
            requestsLastMinute.pollFirst();
        }

        Long lastPlayer = lastPlayerMessage.get(playerUuid);
        if (lastPlayer != null && now - lastPlayer < ModConfig.playerCooldownMs.get()) return false;
        Long lastVillager = lastVillagerRequest.get(villagerUuid);
        if (lastVillager != null && now - lastVillager < ModConfig.villagerCooldownMs.get()) return false;
        if (requestsLastMinute.size() >= ModConfig.maxMessagesPerMinute.get()) return false;

        lastPlayerMessage.put(playerUuid, now);
        lastVillagerRequest.put(villagerUuid, now);
        requestsLastMinute.addLast(now);
        return true;
    }

    public synchronized void resetAll() {
        lastPlayerMessage.clear();
        lastVillagerRequest.clear();
        requestsLastMinute.clear();
    }
}
