/*
 * Keeps AI state for one villager: a personality, a memory, an enabled flag, the last interaction
 * time and a score for each player, and writes all of it to a CompoundTag and reads it back.
 * Provider owns one instance, hands it out only when CAPABILITY is requested, and passes its own
 * save and load calls straight to that instance. get() is the lookup from a Villager, and
 * initialize() later binds the villager and sets the initialized flag.
 */
package com.nornetor.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Capability that stores AI state on each villager entity.
 * Includes personality, memory, and configuration data.
 */
public class VillagerAICapability implements INBTSerializable<CompoundTag> {

    /**
     * Provider.getCapability compares against this exact object by reference, so every lookup must
     * use this field.
     */
    public static final Capability<VillagerAICapability> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    private Villager villager;
    private VillagerPersonality personality;
    private VillagerMemory memory;
    private boolean aiEnabled;
    private long lastInteractionTime;
    private boolean initialized;

    // Player-specific relationship data
    private final Map<String, Integer> relationships = new HashMap<>();

    /**
     * AI starts enabled, and personality and memory exist from construction, so the null checks in
     * initialize are only a fallback.
     */
    public VillagerAICapability() {
        this.aiEnabled = true;
        this.personality = new VillagerPersonality();
        this.memory = new VillagerMemory();
    }

    public VillagerPersonality getPersonality() {
        return personality;
    }

    public VillagerMemory getMemory() {
        return memory;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * An existing personality or memory is kept, so calling this again after loading from a tag
     * does not overwrite restored state.
     */
    public void initialize(Villager villager) {
        this.villager = villager;
        this.initialized = true;

        // Generate personality if not already done
        if (this.personality == null) {
            this.personality = new VillagerPersonality();
        }
        if (this.memory == null) {
            this.memory = new VillagerMemory();
        }
    }

    public void markInteraction(UUID playerUuid) {
        // Records wall-clock milliseconds, not game ticks, and keeps a single timestamp shared by
        // all players.
        this.lastInteractionTime = System.currentTimeMillis();
    }

    public int getRelationship(UUID playerUuid) {
        // Keys are UUID strings, which match the entry names written in serializeNBT; a player
        // with no entry scores 0.
        return relationships.getOrDefault(playerUuid.toString(), 0);
    }

    public void adjustRelationship(UUID playerUuid, int delta) {
        String key = playerUuid.toString();
        int current = relationships.getOrDefault(key, 0);
        // Clamps the result to the range -100 to 100, so a score of 95 with a delta of 10 stores
        // 100, and -90 with a delta of -20 stores -100.
        relationships.put(key, Math.max(-100, Math.min(100, current + delta)));
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("aiEnabled", aiEnabled);
        tag.m_128356_("lastInteractionTime", lastInteractionTime);
        tag.m_128379_("initialized", initialized);

        // Serialize personality
        if (personality != null) {
            // Personality is stored as the text from traitsToString and rebuilt by
            // VillagerPersonality.fromString on load.
            tag.m_128359_("personality", personality.traitsToString());
        }

        // Serialize relationships
        CompoundTag relTag = new CompoundTag();
        for (var entry : relationships.entrySet()) {
            // Each player gets their own int entry in the nested tag, named by the UUID string.
            relTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("relationships", relTag);

        // Serialize memory
        if (memory != null) {
            tag.m_128365_("memory", memory.serializeNBT());
        }

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // For missing keys these reads give false or 0, so an empty tag leaves AI disabled.
        aiEnabled = tag.m_128471_("aiEnabled");
        lastInteractionTime = tag.m_128454_("lastInteractionTime");
        initialized = tag.m_128471_("initialized");

        if (tag.m_128441_("personality")) {
            personality = VillagerPersonality.fromString(tag.m_128461_("personality"));
        }

        // Clearing first drops scores absent from the tag rather than merging them with old ones.
        relationships.clear();
        if (tag.m_128441_("relationships")) {
            CompoundTag relTag = tag.m_128469_("relationships");
            for (String key : relTag.m_128431_()) {
                relationships.put(key, relTag.m_128451_(key));
            }
        }

        // Memory is loaded into the existing object in place rather than replaced, so it is
        // skipped if memory is null.
        if (tag.m_128441_("memory") && memory != null) {
            memory.deserializeNBT(tag.m_128469_("memory"));
        }
    }

    public static Optional<VillagerAICapability> get(Villager villager) {
        // Gives an empty Optional when no Provider is attached to the villager.
        return villager.getCapability(CAPABILITY).resolve();
    }

    // Provider implementation
    public static class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        private final VillagerAICapability capability = new VillagerAICapability();
        private final LazyOptional<VillagerAICapability> lazyOptional;

        public Provider(Villager villager) {
            // Binds the villager here, but initialized stays false until initialize() runs or a
            // saved tag sets it.
            this.capability.villager = villager;
            // The supplier always returns the same instance, so every lookup shares one state
            // object.
            this.lazyOptional = LazyOptional.of(() -> capability);
        }

        @NotNull
        @Override
        public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
            if (cap == CAPABILITY) {
                return lazyOptional.cast();
            }
            return LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return capability.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            capability.deserializeNBT(nbt);
        }
    }
}
