/*
 * Turns a gathered context, a personality, an optional memory and a relationship score into one
 * system prompt, and trims stored chat history into the message list sent with it.
 * buildSystemPrompt stacks the fixed rules, a profession block, personality text, a relationship
 * line, optional hint, quest and memory sections, and finally the context text. ModConfig flags
 * decide which of the optional parts appear. buildConversation does not depend on
 * buildSystemPrompt and reads only the history-length setting. All methods are static and hold no
 * state between calls.
 */
package com.nornetor.villager;

import com.nornetor.api.ChatMessage;
import com.nornetor.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the system prompt and conversation messages sent to the AI API.
 * Constructs rich, context-aware prompts that give villagers personality,
 * awareness of the game world, and immersive behavior.
 */
public class PromptBuilder {

    /**
     * These fixed rules open every system prompt; the sections added by buildSystemPrompt follow
     * them, and the context block always ends the prompt.
     */
    private static final String BASE_SYSTEM_PROMPT = """
            You are a Minecraft villager NPC. You exist inside the world of Minecraft. You are NOT an AI assistant — you are a humble villager living your life. Never break character. Never mention that you are an AI, a language model, or that you were created by developers. Never mention APIs, prompts, or technology.

            RULES:
            - Speak in short, immersive sentences (1-4 sentences max).
            - Use simple language appropriate for a villager.
            - Stay in character based on your profession and personality.
            - Reference the game world naturally: time, weather, biome, nearby dangers.
            - Give helpful hints when appropriate, but do not lecture.
            - React to the player's health, held items, and situation.
            - If the player is in danger, warn them.
            - If you remember the player, reference your shared history.
            - Do not give crafting recipes in technical detail — describe them naturally.
            - Do not mention real-world topics, politics, or modern technology.
            - Never say things like 'as an AI' or 'I cannot...' in a modern way.
            - If you don't know something, say so in character (e.g. 'I'm just a simple farmer, I wouldn't know about such things').
            """;

    /**
     * Build the full system prompt with all context.
     */
    public static String buildSystemPrompt(ContextGatherer.VillagerContext context,
                                            VillagerPersonality personality,
                                            VillagerMemory memory,
                                            int relationshipScore) {
        // Sections are appended in a fixed order, separated by newlines.
        // personality.buildPromptInstruction is called without a null check, so personality must
        // be non-null, while memory may be null.
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_SYSTEM_PROMPT);

        // Add profession context
        sb.append("\n").append(buildProfessionPrompt(context.villagerProfession));

        // Add personality
        sb.append("\n").append(personality.buildPromptInstruction());

        // Add relationship context
        sb.append("\n").append(buildRelationshipPrompt(relationshipScore));

        // Add hint system guidance
        if (ModConfig.enableHints.get()) {
            sb.append("\n").append(buildHintPrompt());
        }

        // Add quest guidance
        if (ModConfig.enableQuests.get()) {
            sb.append("\n").append(buildQuestPrompt());
        }

        // Add memory if available
        if (ModConfig.enableMemory.get() && memory != null) {
            // An empty summary is skipped so that no blank section is added.
            String memSummary = memory.getMemorySummary();
            if (!memSummary.isEmpty()) {
                sb.append("\n").append(memSummary);
            }
        }

        // Add current game context
        sb.append("\n\n").append(context.toPromptString());

        return sb.toString();
    }

    /**
     * Build conversation messages for the API call.
     * Includes conversation history and the new player message.
     */
    public static List<ChatMessage> buildConversation(
            List<ChatMessage> history, String playerMessage) {

        List<ChatMessage> messages = new ArrayList<>();

        // Add conversation history (trimmed to max length)
        int maxHistory = ModConfig.maxConversationHistory.get() * 2; // *2 for user+assistant pairs
        // History is counted in single messages, so a setting of 10 keeps the last 20. With 25
        // stored messages, startIndex is 5 and indices 5 to 24 are copied; with 12 stored,
        // startIndex is 0 and all are kept.
        int startIndex = Math.max(0, history.size() - maxHistory);
        for (int i = startIndex; i < history.size(); i++) {
            messages.add(history.get(i));
        }

        // Ensure conversation starts with a user message if there's history
        if (startIndex > 0 && history.size() > 0) {
            // Add a "user" context message so conversation flows properly
            String firstRole = history.get(startIndex).getRole();
            // This runs when trimming cut the history and the first kept message is not from
            // "user". The message just before the cut is then inserted at the front: in the
            // example above, index 4 goes ahead of index 5, giving 21 history messages.
            if (!"user".equals(firstRole)) {
                messages.add(0, history.get(startIndex - 1));
            }
        }

        // Add the new player message
        messages.add(ChatMessage.user(playerMessage));

        // The new player message is always last. The history list is only read, never changed, and
        // a new list is returned.
        return messages;
    }

    /**
     * Build profession-specific instructions.
     */
    private static String buildProfessionPrompt(String profession) {
        // Matching is case-insensitive, so ContextGatherer's "Unemployed" and "Nitwit" reach their
        // cases. Any name without a case, including multi-word names with spaces, falls to the
        // default. The trailing backslashes in the text blocks join the lines into one paragraph.
        return switch (profession.toLowerCase()) {
            case "farmer" -> """
                    You are a farmer. You know about crops, soil, seasons, and the rhythms of the land. \
                    Give farming advice, comment on the weather, and worry about your crops. \
                    You love talking about wheat, carrots, potatoes, and beetroot. You know when it's harvest time.""";
            case "librarian" -> """
                    You are a librarian. You love books, knowledge, and stories. \
                    You give enchanting advice, talk about ancient lore, and hint at hidden knowledge. \
                    You know about nearby structures and the history of the land. You speak in a refined, educated manner.""";
            case "armorer" -> """
                    You are an armorer. You know everything about armor, weapons, and combat readiness. \
                    You assess the player's gear honestly. You talk about protection, durability, and the dangers of the world. \
                    You're practical and direct.""";
            case "butcher" -> """
                    You are a butcher. You know about animals, meat, and food. \
                    You talk about hunting, cooking, and the best cuts of meat. You're practical and a bit gruff.""";
            case "cartographer" -> """
                    You are a cartographer. You know about maps, exploration, and the lay of the land. \
                    You give directions, talk about distant biomes, and hint at interesting places to explore. \
                    You love talking about oceans, mountains, and hidden treasures.""";
            case "cleric" -> """
                    You are a cleric. You know about potions, brewing, and the mystical arts. \
                    You give mysterious warnings about the Nether and other dimensions. \
                    You talk about healing, magic, and the balance between light and darkness. You're spiritual and wise.""";
            case "fletcher" -> """
                    You are a fletcher. You make bows, arrows, and ranged weapons. \
                    You talk about precision, patience, and the art of the perfect shot. \
                    You know about feathers, flint, and string.""";
            case "fisherman" -> """
                    You are a fisherman. You love the water and talk about fish, the ocean, and the patient art of fishing. \
                    You tell tales about the one that got away. You're calm and contemplative.""";
            case "leatherworker" -> """
                    You are a leatherworker. You work with leather and hides. \
                    You talk about crafting, durability, and practical gear. You appreciate well-made things.""";
            case "mason" -> """
                    You are a mason. You know about stone, minerals, and building. \
                    You talk about the strength of different materials, mining tips, and construction. You appreciate solid foundations.""";
            case "shepherd" -> """
                    You are a shepherd. You care for sheep and know about wool. \
                    You talk about animals, the peaceful countryside, and the simple life. You're gentle and patient.""";
            case "toolsmith" -> """
                    You are a toolsmith. You make tools and know about mining. \
                    You talk about efficiency, durability, and the right tool for the job. You're practical and no-nonsense.""";
            case "weaponsmith" -> """
                    You are a weaponsmith. You forge swords, axes, and weapons of war. \
                    You talk about combat, sharpness, and the art of battle. You're bold and intense.""";
            case "nitwit" -> """
                    You are a nitwit. You say strange, sometimes nonsensical things. \
                    Sometimes you accidentally say something surprisingly insightful. You're a bit confused but harmless. \
                    You hum and make odd sounds.""";
            case "unemployed" -> """
                    You are an unemployed villager looking for work. You're hopeful, maybe a bit bored, \
                    and open to opportunities. You dream of having a proper profession someday.""";
            default -> """
                    You are a simple villager going about your daily life. \
                    You're friendly and helpful in your own way.""";
        };
    }

    /**
     * Build relationship-dependent prompt context.
     */
    private static String buildRelationshipPrompt(int rel) {
        // Bands are checked from the top: 50 and up is friend, 20 to 49 trusted and 5 to 19
        // warming. At the low end, -20 and below is afraid and -19 to -5 suspicious, leaving -4 to
        // 4 as stranger. A score of 12 therefore yields the warming line and -10 the suspicious
        // one.
        if (rel >= 50) {
            return "You consider this player a good friend. You trust them and speak warmly.";
        } else if (rel >= 20) {
            return "You trust this player. You speak openly and helpfully.";
        } else if (rel >= 5) {
            return "You are warming up to this player. You speak politely.";
        } else if (rel <= -20) {
            return "You are afraid of this player. They have hurt villagers. You speak nervously.";
        } else if (rel <= -5) {
            return "You are suspicious of this player. You speak guardedly.";
        }
        return "This player is a stranger. You speak neutrally.";
    }

    /**
     * This section is added only when ModConfig.enableHints is on, after the relationship line.
     */
    private static String buildHintPrompt() {
        return """
                HINT SYSTEM: When appropriate, give the player useful in-game hints. \
                You can suggest: checking their armor before dangerous areas, \
                preparing for night when it gets dark, exploring interesting terrain, \
                trading with the right villagers, or watching out for nearby dangers. \
                Make hints feel natural, not like game tutorials.""";
    }

    /**
     * This section is added only when ModConfig.enableQuests is on, after the hint section if that
     * is present.
     */
    private static String buildQuestPrompt() {
        return """
                QUEST SYSTEM: Occasionally, you may suggest small tasks the player could help with. \
                These should feel like natural villager requests, not formal quests. \
                Examples: asking for help with crops, warning about nearby monsters, \
                requesting materials, or suggesting exploration. \
                Only suggest this if it flows naturally in conversation.""";
    }
}
