/*
 * Defines the common config as one ForgeConfigSpec, built in the static initializer, with nested
 * sections for API access, feature toggles, memory, rate limits, UI and logging. Each section is
 * opened with push and closed with pop, so keys land under paths such as nornetor.api.apiKey. The
 * static value handles are filled in while the spec is built, and COMMON_CONFIG is built last;
 * NorneTor registers it as the COMMON config. The handles read real values only once Forge has
 * loaded the file.
 */
package com.nornetor.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Mod configuration - handles DeepSeek API settings, rate limits, and feature toggles.
 */
public class ModConfig {

    /**
     * Final and assigned only at the end of the static block, after every value handle has been
     * defined.
     */
    public static final ForgeConfigSpec COMMON_CONFIG;

    // === DeepSeek API Settings ===
    public static ForgeConfigSpec.ConfigValue<String> apiKey;
    public static ForgeConfigSpec.ConfigValue<String> apiUrl;
    public static ForgeConfigSpec.ConfigValue<String> model;
    public static ForgeConfigSpec.IntValue maxTokens;
    public static ForgeConfigSpec.DoubleValue temperature;
    public static ForgeConfigSpec.IntValue requestTimeoutMs;
    public static ForgeConfigSpec.IntValue maxMessagesPerMinute;

    // === Feature Toggles ===
    public static ForgeConfigSpec.BooleanValue enabled;
    public static ForgeConfigSpec.BooleanValue enableMemory;
    public static ForgeConfigSpec.BooleanValue enableHints;
    public static ForgeConfigSpec.BooleanValue enableQuests;

    // === Memory Settings ===
    public static ForgeConfigSpec.IntValue maxMemoryEntries;
    public static ForgeConfigSpec.IntValue maxConversationHistory;

    // === Rate Limiting & Spam Prevention ===
    public static ForgeConfigSpec.IntValue playerCooldownMs;
    public static ForgeConfigSpec.IntValue villagerCooldownMs;
    public static ForgeConfigSpec.IntValue maxMessageLength;
    public static ForgeConfigSpec.IntValue maxResponseLength;

    // === UI Settings ===
    public static ForgeConfigSpec.IntValue chatHistoryLines;

    // === Server Settings ===
    public static ForgeConfigSpec.BooleanValue logApiErrors;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push must be matched by a pop; this root section is closed by the last pop before
        // build.
        builder.comment("Smart Villagers AI Configuration").push("nornetor");

        builder.comment("DeepSeek API settings").push("api");
        // The placeholder default is written into a new config file until the user replaces it.
        apiKey = builder.comment("Your DeepSeek API key. Do not share this file!")
            .define("apiKey", "YOUR_API_KEY_HERE");
        apiUrl = builder.comment("DeepSeek chat completions endpoint")
            .define("apiUrl", "https://api.deepseek.com/chat/completions");
        model = builder.comment("DeepSeek model to use: deepseek-chat or deepseek-reasoner")
            .define("model", "deepseek-chat");
        // defineInRange bounds the value; with the default of 150 tokens, replies stay short chat
        // lines.
        maxTokens = builder.comment("Maximum tokens for AI response")
            .defineInRange("maxTokens", 150, 1, 4096);
        // The accepted range runs to 2.0, above the 1.0 the comment calls creative.
        temperature = builder.comment("Response creativity (0.0 = precise, 1.0 = creative)")
            .defineInRange("temperature", 0.8, 0.0, 2.0);
        requestTimeoutMs = builder.comment("API request timeout in milliseconds")
            .defineInRange("requestTimeoutMs", 15000, 1000, 60000);
        // Bounded 1 to 1000, so the limit can never be set to zero.
        maxMessagesPerMinute = builder.comment("Global rate limit: max API calls per minute")
            .defineInRange("maxMessagesPerMinute", 30, 1, 1000);
        builder.pop();

        builder.comment("Feature toggles").push("features");
        enabled = builder.comment("Master toggle: enable/disable the entire mod")
            .define("enabled", true);
        enableMemory = builder.comment("Enable villager memory system")
            .define("enableMemory", true);
        enableHints = builder.comment("Enable smart hints system")
            .define("enableHints", true);
        enableQuests = builder.comment("Enable quest suggestion system")
            .define("enableQuests", true);
        builder.pop();

        builder.comment("Memory system settings").push("memory");
        maxMemoryEntries = builder.comment("Maximum memory entries per villager")
            .defineInRange("maxMemoryEntries", 20, 1, 200);
        // Bounded 1 to 50 turns; the default is 10.
        maxConversationHistory = builder.comment("Maximum conversation turns sent to the AI (older messages are summarized)")
            .defineInRange("maxConversationHistory", 10, 1, 50);
        builder.pop();

        builder.comment("Rate limiting and spam prevention").push("ratelimits");
        // Both cooldown ranges start at 0, so a config may set no wait at all.
        playerCooldownMs = builder.comment("Cooldown per player between messages (milliseconds)")
            .defineInRange("playerCooldownMs", 2000, 0, 60000);
        villagerCooldownMs = builder.comment("Cooldown per villager between AI requests (milliseconds)")
            .defineInRange("villagerCooldownMs", 1000, 0, 60000);
        // The lower bound of 10 characters keeps a config from setting this to zero.
        maxMessageLength = builder.comment("Maximum characters a player can send")
            .defineInRange("maxMessageLength", 300, 10, 2000);
        maxResponseLength = builder.comment("Maximum characters for AI response (truncated if longer)")
            .defineInRange("maxResponseLength", 500, 50, 2000);
        builder.pop();

        builder.comment("UI settings").push("ui");
        // Accepted values run from 5 to 100 lines, with a default of 20.
        chatHistoryLines = builder.comment("Number of chat history lines shown in the UI")
            .defineInRange("chatHistoryLines", 20, 5, 100);
        builder.pop();

        builder.comment("Server/logging settings").push("server");
        logApiErrors = builder.comment("Log API errors (API key is never logged)")
            .define("logApiErrors", true);
        builder.pop();

        // Closes the root nornetor section; build fails if the pushes and pops do not balance.
        builder.pop();
        COMMON_CONFIG = builder.build();
    }
}
