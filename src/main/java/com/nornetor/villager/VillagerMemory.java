/*
 * Holds one villager's state in memory: a capped queue of chat turns, a capped list of categorized
 * event notes, per-player counters keyed by player name, and village flags for attacks and deaths.
 * The adders read their limits from ModConfig on each call and drop the oldest entries first.
 * Summary methods turn the stored data into plain sentences, with the newest memories first and
 * one line per player. serializeNBT writes every part into one CompoundTag, and deserializeNBT
 * clears the three collections and rebuilds them from such a tag, so the two must agree on key
 * names.
 */
package com.nornetor.villager;

import com.nornetor.api.ChatMessage;
import com.nornetor.config.ModConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Per-villager memory system.
 * <p>
 * Stores:
 * - Last N conversation turns (for chat context)
 * - Important events
 * - Player interaction history (trades, helpful acts, attacks)
 */
public class VillagerMemory {

    // ---- Conversation history (short-term) ----
    private final Deque<ChatMessage> recentConversation = new ArrayDeque<>();

    // ---- Event memories (long-term) ----
    private final List<MemoryEntry> memories = new ArrayList<>();

    // ---- Player relationships ----
    private final Map<String, PlayerRelation> playerRelations = new HashMap<>();

    // ---- Village state flags ----
    private boolean recentlyAttacked = false;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, not game ticks; it pairs with
     * recentlyAttacked for the five-minute fade in wasRecentlyAttacked.
     */
    private long lastRaidTime = 0;
    private int villagerDeaths = 0;

    // ====== Conversation ======

    public void addConversationTurn(ChatMessage message) {
        // The turn is appended before trimming, so with a limit of 10 the eleventh call grows the
        // deque to 11 and then drops the oldest; a limit of 0 or less leaves the deque empty after
        // each call.
        recentConversation.addLast(message);
        int max = ModConfig.maxConversationHistory.get();
        while (recentConversation.size() > max) {
            recentConversation.pollFirst();
        }
    }

    public List<ChatMessage> getRecentConversation() {
        // Returns a copy in oldest-to-newest order, so callers can change it without touching the
        // stored deque.
        return new ArrayList<>(recentConversation);
    }

    // ====== Event Memory ======

    public void remember(String category, String content) {
        memories.add(new MemoryEntry(category, content, System.currentTimeMillis()));
        // Keep only last N entries
        int max = ModConfig.maxMemoryEntries.get();
        // Oldest entries sit at index 0, so removing from the front keeps the newest max entries;
        // with a limit of 50 the 51st call drops the first-remembered event.
        while (memories.size() > max) {
            memories.remove(0);
        }
    }

    public List<MemoryEntry> getMemoriesByCategory(String category) {
        List<MemoryEntry> result = new ArrayList<>();
        // The category match is exact and case-sensitive; the result keeps insertion order and is
        // a new list, empty when nothing matches.
        for (MemoryEntry m : memories) {
            if (m.category.equals(category)) {
                result.add(m);
            }
        }
        return result;
    }

    public String getMemorySummary(int maxEntries) {
        if (memories.isEmpty()) return "No significant memories.";

        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Walks from the end of the list, so the newest memory comes first; with 7 memories and
        // maxEntries 5 it emits indices 6 down to 2. Only content is printed, not category or
        // time, and a maxEntries of 0 or less yields an empty string.
        for (int i = memories.size() - 1; i >= 0 && count < maxEntries; i--, count++) {
            MemoryEntry m = memories.get(i);
            sb.append("- ").append(m.content).append("\n");
        }
        return sb.toString().trim();
    }

    // ====== Player Relations ======

    public void recordPlayerInteraction(String playerName, InteractionType type) {
        // A first-time name gets a zero-count relation stored in the map, so its first interaction
        // is counted.
        PlayerRelation rel = playerRelations.computeIfAbsent(playerName, PlayerRelation::new);
        rel.addInteraction(type);
    }

    public PlayerRelation getRelation(String playerName) {
        // For an unknown name this returns a new relation that is not put in the map, so counters
        // changed on it are not kept.
        return playerRelations.getOrDefault(playerName, new PlayerRelation(playerName));
    }

    public String getRelationshipSummary(String playerName) {
        PlayerRelation rel = playerRelations.get(playerName);
        // Uses get rather than getRelation so an unseen player is reported as never met, not as a
        // stranger with zero counts.
        if (rel == null) return "You have never met this player before.";
        return rel.getSummary();
    }

    // ====== Village State ======

    public void markVillageAttacked() {
        this.recentlyAttacked = true;
        // Each new attack restarts the five-minute window from the current time.
        this.lastRaidTime = System.currentTimeMillis();
    }

    public void clearAttackFlag() {
        this.recentlyAttacked = false;
    }

    public boolean wasRecentlyAttacked() {
        // Attack memory fades after 5 minutes
        if (recentlyAttacked && System.currentTimeMillis() - lastRaidTime > 300_000) {
            // The flag is cleared as a side effect of reading. Example: attacked at time T, a read
            // at T+300001 ms resets the flag and returns false, while a read at exactly T+300000
            // still returns true.
            recentlyAttacked = false;
        }
        return recentlyAttacked;
    }

    public void recordVillagerDeath() {
        villagerDeaths++;
    }

    public int getVillagerDeaths() { return villagerDeaths; }

    public void clearConversation() {
        recentConversation.clear();
    }

    public void clearAll() {
        memories.clear();
        playerRelations.clear();
        recentConversation.clear();
        recentlyAttacked = false;
        lastRaidTime = 0L;
        villagerDeaths = 0;
    }

    // ====== Serialization ======

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        // Memories
        ListTag memoryList = new ListTag();
        // Each memory becomes one compound under fixed keys, written in list order so index 0 is
        // still the oldest after a load.
        for (MemoryEntry m : memories) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("category", m.category);
            entryTag.m_128359_("content", m.content);
            entryTag.m_128356_("timestamp", m.timestamp);
            memoryList.add(entryTag);
        }
        tag.m_128365_("memories", memoryList);

        // Player relations
        ListTag relationList = new ListTag();
        for (PlayerRelation rel : playerRelations.values()) {
            CompoundTag relTag = new CompoundTag();
            relTag.m_128359_("playerName", rel.playerName);
            relTag.m_128405_("trades", rel.trades);
            relTag.m_128405_("positiveInteractions", rel.positiveInteractions);
            relTag.m_128405_("negativeInteractions", rel.negativeInteractions);
            relTag.m_128405_("attacks", rel.attacks);
            // A null nickname is written as an empty string, and deserializeNBT turns an empty
            // string back into null, so null and empty are not told apart after a round trip.
            relTag.m_128359_("nickname", rel.nickname != null ? rel.nickname : "");
            relationList.add(relTag);
        }
        tag.m_128365_("playerRelations", relationList);

        // Conversation
        ListTag convoList = new ListTag();
        // Only role and content are stored for each chat turn.
        for (ChatMessage msg : recentConversation) {
            CompoundTag msgTag = new CompoundTag();
            msgTag.m_128359_("role", msg.getRole());
            msgTag.m_128359_("content", msg.getContent());
            convoList.add(msgTag);
        }
        tag.m_128365_("recentConversation", convoList);

        // Village state
        tag.m_128379_("recentlyAttacked", recentlyAttacked);
        // Village flags are written as top-level keys beside the three lists.
        tag.m_128356_("lastRaidTime", lastRaidTime);
        tag.m_128405_("villagerDeaths", villagerDeaths);

        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // The three collections are cleared first, so a tag that lacks one of the lists leaves
        // that part empty rather than keeping older entries.
        memories.clear();
        playerRelations.clear();
        recentConversation.clear();

        // Memories
        if (tag.m_128441_("memories")) {
            ListTag memoryList = tag.m_128437_("memories", Tag.f_178203_);
            for (int i = 0; i < memoryList.size(); i++) {
                CompoundTag entryTag = memoryList.m_128728_(i);
                // Entries are added without the config limit, so a stored list larger than the
                // current maxMemoryEntries keeps that size until the next remember call trims it.
                memories.add(new MemoryEntry(
                        entryTag.m_128461_("category"),
                        entryTag.m_128461_("content"),
                        entryTag.m_128454_("timestamp")
                ));
            }
        }

        // Player relations
        if (tag.m_128441_("playerRelations")) {
            ListTag relationList = tag.m_128437_("playerRelations", Tag.f_178203_);
            for (int i = 0; i < relationList.size(); i++) {
                CompoundTag relTag = relationList.m_128728_(i);
                PlayerRelation rel = new PlayerRelation(relTag.m_128461_("playerName"));
                rel.trades = relTag.m_128451_("trades");
                rel.positiveInteractions = relTag.m_128451_("positiveInteractions");
                rel.negativeInteractions = relTag.m_128451_("negativeInteractions");
                rel.attacks = relTag.m_128451_("attacks");
                String nick = relTag.m_128461_("nickname");
                if (!nick.isEmpty()) rel.nickname = nick;
                // The map key is the stored player name; if two stored entries share a name, the
                // later one replaces the earlier.
                playerRelations.put(rel.playerName, rel);
            }
        }

        // Conversation
        if (tag.m_128441_("recentConversation")) {
            ListTag convoList = tag.m_128437_("recentConversation", Tag.f_178203_);
            for (int i = 0; i < convoList.size(); i++) {
                CompoundTag msgTag = convoList.m_128728_(i);
                // Turns are appended directly rather than through addConversationTurn, so the
                // conversation limit is not applied while loading.
                recentConversation.addLast(new ChatMessage(
                        msgTag.m_128461_("role"),
                        msgTag.m_128461_("content")
                ));
            }
        }

        // Village state
        recentlyAttacked = tag.m_128471_("recentlyAttacked");
        // A loaded recentlyAttacked of true will be reset by the next wasRecentlyAttacked call if
        // this stored time is more than five minutes before the current clock.
        lastRaidTime = tag.m_128454_("lastRaidTime");
        villagerDeaths = tag.m_128451_("villagerDeaths");
    }

    // ---- Inner types ----

    public enum InteractionType {
        TRADE, HELP, ATTACK, DEFEND, GIFT, TALK, QUEST_COMPLETE
    }

    public record MemoryEntry(String category, String content, long timestamp) {}

    public static class PlayerRelation {
        public final String playerName;
        public int trades;
        public int positiveInteractions;
        public int negativeInteractions;
        public int attacks;
        public String nickname;

        public PlayerRelation(String playerName) {
            this.playerName = playerName;
        }

        public void addInteraction(InteractionType type) {
            // ATTACK raises both attacks and negativeInteractions; HELP, DEFEND, GIFT and
            // QUEST_COMPLETE share positiveInteractions; TALK reaches the default branch and
            // changes nothing.
            switch (type) {
                case TRADE:
                    trades++;
                    break;
                case HELP:
                case DEFEND:
                case GIFT:
                case QUEST_COMPLETE:
                    positiveInteractions++;
                    break;
                case ATTACK:
                    attacks++;
                    negativeInteractions++;
                    break;
                default:
                    // ignore other interaction types
                    break;
            }
        }

        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            sb.append("Player ").append(playerName);
            // The nickname is shown only when it is non-null and non-empty.
            if (nickname != null && !nickname.isEmpty()) {
                sb.append(" (whom you call \"").append(nickname).append("\")");
            }

            // Branches are checked in order and only the first match is used, so a single attack
            // outweighs any amount of help: attacks 1 with positiveInteractions 10 still gives the
            // afraid line. With no attacks, positiveInteractions 6 gives trusted friend, while
            // positiveInteractions 5 with trades 4 gives regular trader.
            if (attacks > 0) {
                sb.append(" has attacked villagers ").append(attacks).append(" times. You are afraid of them.");
            } else if (positiveInteractions > 5) {
                sb.append(" is a trusted friend who has helped the village many times.");
            } else if (trades > 3) {
                sb.append(" is a regular trader. You know them well.");
            } else if (positiveInteractions > 0) {
                sb.append(" has been helpful. You are warming up to them.");
            } else if (trades > 0) {
                sb.append(" has traded with you before.");
            } else {
                sb.append(" is a stranger to you.");
            }
            return sb.toString();
        }
    }

    // ====== Convenience API ======

    public void addConversationTurn(String playerMsg, String aiResp) {
        // Two separate adds, each trimmed on its own; with an odd limit such as 5, the oldest
        // message kept can be a lone assistant reply.
        addConversationTurn(ChatMessage.user(playerMsg));
        addConversationTurn(ChatMessage.assistant(aiResp));
    }

    public String getMemorySummary() {
        // Caps the summary at the five newest memories.
        return getMemorySummary(5);
    }

    public List<ChatMessage> getRecentConversationHistory() {
        return getRecentConversation();
    }

    public int getConversationTurnCount() {
        // Counts messages, not user/assistant pairs, so one call to the two-string
        // addConversationTurn adds 2.
        return recentConversation.size();
    }

    public List<MemoryEntry> getRecentEvents() {
        // A copy of all events in oldest-first order, with no category filter.
        return new ArrayList<>(memories);
    }

    public String getRelationshipSummary() {
        if (playerRelations.isEmpty()) return "No player relationships yet.";
        StringBuilder sb = new StringBuilder();
        // Order follows HashMap iteration and is not tied to when players were met; each player's
        // summary goes on its own line.
        for (PlayerRelation rel : playerRelations.values()) {
            sb.append(rel.getSummary()).append("\n");
        }
        return sb.toString().trim();
    }

    // Relations are keyed by player name; the UUID is not used
    public void recordTrade(UUID playerUuid, String playerName) {
        recordPlayerInteraction(playerName, InteractionType.TRADE);
    }

    public void recordAttack(UUID playerUuid, String playerName) {
        recordPlayerInteraction(playerName, InteractionType.ATTACK);
    }

    public void recordEvent(String content) {
        // Entries recorded here use the category "event", so getMemoriesByCategory("event")
        // returns them.
        remember("event", content);
    }

    // Unlike clearAll(), this keeps lastRaidTime
    public void clear() {
        memories.clear();
        playerRelations.clear();
        recentConversation.clear();
        // Clearing the flag makes wasRecentlyAttacked return false even though lastRaidTime is
        // kept.
        recentlyAttacked = false;
        villagerDeaths = 0;
    }
}
