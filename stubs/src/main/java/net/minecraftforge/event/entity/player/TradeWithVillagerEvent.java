// Stand-in for Forge's TradeWithVillagerEvent: a player took a trade from a villager.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no trade here; Forge's event also holds the MerchantOffer.
 */
public class TradeWithVillagerEvent extends Event {
    private final Player player;
    private final AbstractVillager villager;

    public TradeWithVillagerEvent(Player player, AbstractVillager villager) {
        this.player = player;
        this.villager = villager;
    }

    public Player getEntity() {
        return player;
    }

    public AbstractVillager getAbstractVillager() {
        return villager;
    }
}
