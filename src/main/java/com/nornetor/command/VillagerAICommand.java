/*
 * Defines one command tree whose subcommands edit and reload settings, inspect or clear the memory
 * of a single villager, switch the feature on or off, print debug details, send a test message and
 * reset rate limits. register builds the tree, and each branch calls a private handler with the
 * command source. The memory and talk handlers return 0 after reporting an error and 1 otherwise.
 * The memory, debug and talk handlers act on the villager that getNearestVillager picks around the
 * calling player. Settings changes go through ModConfig and are saved, and reload and setApiKey
 * then call AIRequestHandler.reload.
 */
package com.nornetor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.nornetor.config.ModConfig;
import com.nornetor.event.VillagerEventHandler;
import com.nornetor.network.AIRequestHandler;
import com.nornetor.villager.VillagerAICapability;
import com.nornetor.villager.VillagerMemory;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

import java.util.Comparator;

/**
 * Admin and utility commands for Smart Villagers AI.
 * All commands require permission level 2 (OP).
 */
public class VillagerAICommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root node, so every subcommand below inherits the
        // same check. The greedyString arguments take the rest of the input, so a key or message
        // containing spaces arrives whole.
        dispatcher.register(Commands.m_82127_("villagerai")
            .requires(source -> source.m_6761_(Commands.f_165684_))
            // Config reload
            .then(Commands.m_82127_("reload")
                .executes(ctx -> reload(ctx.getSource())))
            // API key
            .then(Commands.m_82127_("setapikey")
                .then(Commands.m_82129_("key", StringArgumentType.greedyString())
                    .executes(ctx -> setApiKey(ctx.getSource(),
                        StringArgumentType.getString(ctx, "key")))))
            // Info
            .then(Commands.m_82127_("info")
                .executes(ctx -> info(ctx.getSource())))
            // Memory management
            .then(Commands.m_82127_("memory")
                .then(Commands.m_82127_("clear")
                    .executes(ctx -> memoryClear(ctx.getSource())))
                .then(Commands.m_82127_("show")
                    .executes(ctx -> memoryShow(ctx.getSource()))))
            // Toggle
            .then(Commands.m_82127_("toggle")
                .executes(ctx -> toggle(ctx.getSource())))
            // Debug
            .then(Commands.m_82127_("debug")
                .executes(ctx -> debug(ctx.getSource())))
            // Test message
            .then(Commands.m_82127_("talk")
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                    .executes(ctx -> talk(ctx.getSource(),
                        StringArgumentType.getString(ctx, "message")))))
            // Reset rate limits
            .then(Commands.m_82127_("resetratelimits")
                .executes(ctx -> resetRateLimits(ctx.getSource())))
        );
    }

    private static int reload(CommandSourceStack source) {
        // The config is saved before AIRequestHandler.reload runs, so the handler reloads after
        // the current ModConfig values have been written.
        ModConfig.COMMON_CONFIG.save();
        AIRequestHandler.reload();
        source.m_288197_(() -> Component.m_237113_("Smart Villagers AI config reloaded!"), true);
        return 1;
    }

    private static int setApiKey(CommandSourceStack source, String key) {
        // Any string is accepted as the key. It is set, saved and only then picked up by the
        // handler reload, so the handler never reloads ahead of the saved key.
        ModConfig.apiKey.set(key);
        ModConfig.COMMON_CONFIG.save();
        AIRequestHandler.reload();
        source.m_288197_(() -> Component.m_237113_("API key updated and config saved."), true);
        return 1;
    }

    private static int info(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("=== Smart Villagers AI Info ==="), false);
        source.m_288197_(() -> Component.m_237113_("Mod enabled: " + ModConfig.enabled.get()), false);
        source.m_288197_(() -> Component.m_237113_("Model: " + ModConfig.model.get()), false);
        // This is true for any value other than the placeholder text. That includes a blank or
        // malformed key, so it only shows that the default was replaced.
        source.m_288197_(() -> Component.m_237113_("API key configured: " +
            !ModConfig.apiKey.get().equals("YOUR_API_KEY_HERE")), false);
        source.m_288197_(() -> Component.m_237113_("Memory enabled: " + ModConfig.enableMemory.get()), false);
        source.m_288197_(() -> Component.m_237113_("Hints enabled: " + ModConfig.enableHints.get()), false);
        source.m_288197_(() -> Component.m_237113_("Quests enabled: " + ModConfig.enableQuests.get()), false);
        source.m_288197_(() -> Component.m_237113_("Max tokens: " + ModConfig.maxTokens.get()), false);
        source.m_288197_(() -> Component.m_237113_("Temperature: " + ModConfig.temperature.get()), false);
        source.m_288197_(() -> Component.m_237113_("Player cooldown: " + ModConfig.playerCooldownMs.get() + "ms"), false);
        source.m_288197_(() -> Component.m_237113_("Max messages/min: " + ModConfig.maxMessagesPerMinute.get()), false);
        return 1;
    }

    private static int memoryClear(CommandSourceStack source) {
        // A source with no player, such as the console, gets null here and the command stops with
        // 0 before any villager lookup.
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command"));
            return 0;
        }

        Villager nearest = getNearestVillager(player);
        if (nearest == null) {
            source.m_81352_(Component.m_237113_("No villager found nearby"));
            return 0;
        }

        // If the villager carries no capability, nothing is cleared and no message is sent, yet
        // the command still returns 1.
        VillagerAICapability.get(nearest).ifPresent(cap -> {
            cap.getMemory().clear();
            source.m_288197_(() -> Component.m_237113_("Cleared memory for " + nearest.m_7755_().getString()), true);
        });
        return 1;
    }

    private static int memoryShow(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command"));
            return 0;
        }

        Villager nearest = getNearestVillager(player);
        if (nearest == null) {
            source.m_81352_(Component.m_237113_("No villager found nearby"));
            return 0;
        }

        VillagerAICapability.get(nearest).ifPresent(cap -> {
            VillagerMemory memory = cap.getMemory();
            source.m_288197_(() -> Component.m_237113_("=== Memory for " + nearest.m_7755_().getString() + " ==="), false);
            source.m_288197_(() -> Component.m_237113_("Relationships: " + memory.getRelationshipSummary()), false);
            // Only the number of recent events is printed, not their contents.
            source.m_288197_(() -> Component.m_237113_("Events: " + memory.getRecentEvents().size()), false);
            source.m_288197_(() -> Component.m_237113_("Conversation turns: " + memory.getConversationTurnCount()), false);
        });
        return 1;
    }

    private static int toggle(CommandSourceStack source) {
        // The new state is the inverse of the value read here, and the message is built from the
        // same local. For example, if current is true, the setting becomes false and DISABLED is
        // printed.
        boolean current = ModConfig.enabled.get();
        ModConfig.enabled.set(!current);
        ModConfig.COMMON_CONFIG.save();
        source.m_288197_(() -> Component.m_237113_("Smart Villagers AI: " + (!current ? "ENABLED" : "DISABLED")), true);
        return 1;
    }

    private static int debug(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("=== Debug Info ==="), false);
        source.m_288197_(() -> Component.m_237113_("Logger active: true"), false);
        source.m_288197_(() -> Component.m_237113_("Config class: " + ModConfig.class.getName()), false);

        // Unlike the memory commands, a non-player source or an empty search area simply ends the
        // listing, and the command still returns 1.
        ServerPlayer player = source.m_230896_();
        if (player != null) {
            Villager nearest = getNearestVillager(player);
            if (nearest != null) {
                source.m_288197_(() -> Component.m_237113_("Nearest villager: " + nearest.m_7755_().getString()
                    + " at " + nearest.m_20183_()), false);
                // This reports whether the capability is attached at all, which separates a
                // villager with no AI data from one whose data exists but is not initialized.
                VillagerAICapability.get(nearest).ifPresentOrElse(
                    cap -> source.m_288197_(() -> Component.m_237113_("  AI Capability: present, initialized=" + cap.isInitialized()), false),
                    () -> source.m_288197_(() -> Component.m_237113_("  AI Capability: MISSING"), false)
                );
            }
        }
        return 1;
    }

    private static int talk(CommandSourceStack source, String message) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command"));
            return 0;
        }

        // The enabled flag is checked before the villager search, so a disabled mod answers with
        // the same error whether or not a villager is near.
        if (!ModConfig.enabled.get()) {
            source.m_81352_(Component.m_237113_("Smart Villagers AI is disabled"));
            return 0;
        }

        Villager nearest = getNearestVillager(player);
        if (nearest == null) {
            source.m_81352_(Component.m_237113_("No villager found nearby (within 5 blocks)"));
            return 0;
        }

        // The player's line is echoed right away, before any request is made, so it appears even
        // if no reply ever arrives.
        source.m_288197_(() -> Component.m_237113_("You say to " + nearest.m_7755_().getString() + ": " + message), true);

        // processMessage returns a future, and the reply is sent from its completion callback. The
        // handler therefore returns 1 before the response exists. If the future completes
        // exceptionally, thenAccept does not run and no reply line is shown.
        AIRequestHandler.processMessage(nearest, player, message).thenAccept(response -> {
            source.m_288197_(() -> Component.m_237113_(nearest.m_7755_().getString() + ": " + response), false);
        });

        return 1;
    }

    private static int resetRateLimits(CommandSourceStack source) {
        // The limiter comes from VillagerEventHandler, so clearing it also affects limits applied
        // to normal villager interactions, not just this command.
        VillagerEventHandler.getRateLimiter().resetAll();
        source.m_288197_(() -> Component.m_237113_("Rate limits reset."), true);
        return 1;
    }

    public static Villager getNearestVillager(ServerPlayer player) {
        // The box is the player's block grown by 5 in every direction, which makes the reach a
        // cube rather than a sphere. A villager 5 blocks off on both x and z is about 7.07 blocks
        // away and still counts. Among the matches, the one with the smallest player::m_20280_
        // value wins. An empty result gives null.
        AABB area = new AABB(player.m_20183_()).m_82400_(5.0);
        return player.m_9236_().m_45976_(Villager.class, area)
            .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }
}
