/*
 * Handles three Forge events on the server. Chat from a player with a villager nearby is checked
 * for length and rate, then passed to AIRequestHandler, and the reply goes back through
 * player.m_213846_ when its future completes. Trades and hurts caused by players update the
 * villager's capability: the event is recorded in its memory and the player's relationship score
 * moves by a fixed amount. One RateLimiter is shared by all chat.
 */
package com.nornetor.event;

import com.nornetor.command.VillagerAICommand;
import com.nornetor.config.ModConfig;
import com.nornetor.network.AIRequestHandler;
import com.nornetor.villager.VillagerAICapability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge events of the game: players chatting near villagers, trading with them and hurting them.
 */
public class VillagerEventHandler {

    /**
     * Each trade adds 2 and each hurt event subtracts 10, so one hit outweighs five trades.
     */
    private static final int TRADE_RELATIONSHIP_BONUS = 2;
    private static final int ATTACK_RELATIONSHIP_PENALTY = -10;

    private static final RateLimiter RATE_LIMITER = new RateLimiter();

    public static RateLimiter getRateLimiter() {
        return RATE_LIMITER;
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        if (!ModConfig.enabled.get()) return;

        ServerPlayer player = event.getPlayer();
        Villager villager = VillagerAICommand.getNearestVillager(player);
        if (villager == null) return;

        String message = event.getRawText();
        int maxLength = ModConfig.maxMessageLength.get();
        if (message.length() > maxLength) {
            player.m_213846_(Component.m_237113_("Your message is too long (max " + maxLength + " characters)."));
            return;
        }
        // The length check runs first so an overlong message uses no quota; tryAcquire records the
        // attempt only when it returns true.
        if (!RATE_LIMITER.tryAcquire(player.m_20148_(), villager.m_20148_())) {
            player.m_213846_(Component.m_237113_("The villager needs a moment. Please wait before talking again."));
            return;
        }

        // Read here so the callback below needs only this string and not the entity.
        String villagerName = villager.m_7755_().getString();
        // processMessage turns request and parse failures into a fallback reply, so only a success
        // branch is needed.
        AIRequestHandler.processMessage(villager, player, message).thenAccept(reply ->
            player.m_213846_(Component.m_237113_(villagerName + ": " + reply)));
    }

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        // Wandering traders are AbstractVillager but not Villager, so their trades are skipped.
        if (event.getAbstractVillager() instanceof Villager villager) {
            Player player = event.getEntity();
            VillagerAICapability.get(villager).ifPresent(cap -> {
                if (!cap.isInitialized()) cap.initialize(villager);
                cap.getMemory().recordTrade(player.m_20148_(), player.m_7755_().getString());
                cap.adjustRelationship(player.m_20148_(), TRADE_RELATIONSHIP_BONUS);
            });
        }
    }

    @SubscribeEvent
    public static void onVillagerHurt(LivingHurtEvent event) {
        // Only damage whose source's m_7639_ is a Player counts, and each hurt event costs another
        // 10.
        if (event.getEntity() instanceof Villager villager && event.getSource().m_7639_() instanceof Player player) {
            VillagerAICapability.get(villager).ifPresent(cap -> {
                if (!cap.isInitialized()) cap.initialize(villager);
                cap.getMemory().recordAttack(player.m_20148_(), player.m_7755_().getString());
                cap.adjustRelationship(player.m_20148_(), ATTACK_RELATIONSHIP_PENALTY);
            });
        }
    }
}
