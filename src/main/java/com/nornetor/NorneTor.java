/*
 * Sets up the mod under Forge: the constructor runs once when the loader builds this @Mod class,
 * registers the common config spec, adds a setup listener on the mod bus, and adds game-bus
 * listeners that attach an AI capability to each villager and register the villager AI command.
 * The class holds no state beyond the static id and logger.
 */
package com.nornetor;

import com.mojang.logging.LogUtils;
import com.nornetor.command.VillagerAICommand;
import com.nornetor.event.VillagerEventHandler;
import com.nornetor.villager.VillagerAICapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(NorneTor.MOD_ID)
public class NorneTor {

    public static final String MOD_ID = "nornetor";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NorneTor() {
        // Lifecycle events such as common setup arrive on this mod bus, while gameplay events like
        // capability attachment and command registration go to MinecraftForge.EVENT_BUS below.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register config
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, com.nornetor.config.ModConfig.COMMON_CONFIG);

        // Register mod lifecycle listeners
        modEventBus.addListener(this::commonSetup);

        // Register Forge events
        MinecraftForge.EVENT_BUS.register(VillagerEventHandler.class);
        // The generic listener is keyed on Entity.class, so it fires only for
        // AttachCapabilitiesEvent<Entity> and not for capability events on other object types.
        MinecraftForge.EVENT_BUS.addGenericListener(Entity.class, this::attachCapabilities);
        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to run on the main thread after the parallel setup phase.
        event.enqueueWork(() -> {
            LOGGER.info("Smart Villagers AI initialized");
        });
    }

    public void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Every entity passes through here; only villagers get the provider, which is built with
        // that villager.
        if (event.getObject() instanceof Villager villager) {
            event.addCapability(
                new ResourceLocation(MOD_ID, "villager_ai"),
                new VillagerAICapability.Provider(villager)
            );
        }
    }

    /**
     * Called each time the server rebuilds its command tree, so registration repeats on every
     * reload.
     */
    public void registerCommands(RegisterCommandsEvent event) {
        VillagerAICommand.register(event.getDispatcher());
    }
}
