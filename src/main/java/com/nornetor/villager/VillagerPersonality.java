/*
 * Models a villager's personality as an immutable list of traits, each with an id, a description
 * and a sentence of instructions for an AI prompt. A list comes from the caller, from a shuffle of
 * every trait that keeps the first one to three, or from a comma-separated id string. The
 * constructor copies the list and computes the summary once, so the prompt text, tone and id
 * string all read the same frozen list. For a non-empty list, traitsToString and fromString
 * round-trip to the same traits in the same order.
 */
package com.nornetor.villager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Generates and manages a villager's personality traits.
 * <p>
 * Traits are used in AI prompts to make villagers behave
 * differently based on their personality.
 * </p>
 */
public class VillagerPersonality {

    /**
     * Unmodifiable copy, so callers of getTraits cannot change it out of step with the cached
     * summary.
     */
    private final List<Trait> traits;
    private final String personalitySummary;

    // ---- Available traits ----
    public enum Trait {
        FRIENDLY("friendly", "cheerful and warm",
                "You speak with warmth and kindness."),
        GRUMPY("grumpy", "irritable and blunt",
                "You are irritable and speak bluntly. You complain a little."),
        WISE("wise", "thoughtful and philosophical",
                "You speak with wisdom and deep thought. You often share insights."),
        COWARDLY("cowardly", "nervous and fearful",
                "You are easily frightened and speak nervously. You worry about danger."),
        BRAVE("brave", "bold and courageous",
                "You are bold and courageous. You speak with confidence about facing danger."),
        GREEDY("greedy", "emerald-obsessed and materialistic",
                "You love emeralds and value trades above most things. You mention emeralds often."),
        CURIOUS("curious", "inquisitive and wonder-filled",
                "You are full of questions and wonder about the world. You love learning new things."),
        MYSTERIOUS("mysterious", "cryptic and vague",
                "You speak in riddles and vague hints. You never give straight answers."),
        FUNNY("funny", "humorous and light-hearted",
                "You love jokes and speak with humor. You find amusement in everything."),
        SUSPICIOUS("suspicious", "distrustful and cautious",
                "You do not trust easily. You speak cautiously and watch others carefully.");

        private final String id;
        private final String description;
        private final String promptInstruction;

        Trait(String id, String description, String promptInstruction) {
            this.id = id;
            this.description = description;
            this.promptInstruction = promptInstruction;
        }

        public String getId() { return id; }
        public String getDescription() { return description; }
        public String getPromptInstruction() { return promptInstruction; }
    }

    public VillagerPersonality(List<Trait> traits) {
        // Copying before wrapping keeps later changes to the caller's list from showing through;
        // buildSummary reads traits, so it must run after this assignment.
        this.traits = Collections.unmodifiableList(new ArrayList<>(traits));
        this.personalitySummary = buildSummary();
    }

    /**
     * Generates random personality traits using an unseeded random source.
     */
    public VillagerPersonality() {
        this(generateRandomTraits(new Random()));
    }

    /**
     * Picks distinct traits using the given random source.
     */
    public static List<Trait> generateRandomTraits(Random random) {
        List<Trait> allTraits = new ArrayList<>(Arrays.asList(Trait.values()));
        // Shuffling and then taking a prefix yields distinct traits; the shuffle and nextInt draw
        // from the same Random in a fixed order, so a seeded source repeats both order and count.
        Collections.shuffle(allTraits, random);

        // Each villager gets 1-3 traits
        int count = 1 + random.nextInt(3);
        List<Trait> selected = new ArrayList<>();
        for (int i = 0; i < count && i < allTraits.size(); i++) {
            selected.add(allTraits.get(i));
        }
        return selected;
    }

    /**
     * Generates personality traits from a seed (deterministic).
     */
    public static List<Trait> generateTraitsFromSeed(long seed) {
        // Equal seeds give equal lists, which lets a villager's traits be rebuilt from a stored
        // seed.
        return generateRandomTraits(new Random(seed));
    }

    public List<Trait> getTraits() { return traits; }

    public boolean hasTrait(Trait trait) {
        return traits.contains(trait);
    }

    private String buildSummary() {
        // Reached only when a caller passes an empty list, since the generators always pick at
        // least one trait.
        if (traits.isEmpty()) return "No distinct personality";
        List<String> names = new ArrayList<>();
        for (Trait t : traits) {
            names.add(t.getId());
        }
        // For example, [WISE, FUNNY] gives "wise and funny".
        return String.join(" and ", names);
    }

    /**
     * Builds the personality instruction string for AI prompts.
     */
    public String buildPromptInstruction() {
        StringBuilder sb = new StringBuilder();
        sb.append("Your personality: ");
        // Instructions are joined by single spaces; an empty list leaves just the prefix with its
        // trailing space.
        for (int i = 0; i < traits.size(); i++) {
            sb.append(traits.get(i).getPromptInstruction());
            if (i < traits.size() - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Returns a short personality summary.
     */
    public String getPersonalitySummary() {
        return personalitySummary;
    }

    /**
     * Returns the tone modifier.
     */
    public String getToneModifier() {
        // The checks run in fixed priority, so a villager with both FRIENDLY and GRUMPY gets
        // "warm"; only these three traits change the tone.
        if (hasTrait(Trait.FRIENDLY)) return "warm";
        if (hasTrait(Trait.GRUMPY)) return "blunt";
        if (hasTrait(Trait.SUSPICIOUS)) return "guarded";
        return "neutral";
    }

    /**
     * Converts the traits to a comma-separated id string.
     */
    public String traitsToString() {
        List<String> ids = new ArrayList<>();
        for (Trait t : traits) {
            ids.add(t.getId());
        }
        return String.join(",", ids);
    }

    /**
     * Creates a personality from a string; falls back to random traits if nothing parses.
     */
    public static VillagerPersonality fromString(String data) {
        if (data == null || data.isEmpty()) {
            return new VillagerPersonality();
        }
        List<Trait> parsed = new ArrayList<>();
        // Each piece is trimmed, so "wise, funny" parses; unknown ids are skipped silently and
        // repeated ids are kept as repeats.
        String[] ids = data.split(",");
        for (String id : ids) {
            for (Trait t : Trait.values()) {
                if (t.getId().equals(id.trim())) {
                    parsed.add(t);
                    break;
                }
            }
        }
        // When nothing matches, as with "xyz", the fallback uses an unseeded Random, so the result
        // differs on each call.
        if (parsed.isEmpty()) {
            return new VillagerPersonality();
        }
        return new VillagerPersonality(parsed);
    }

    @Override
    public String toString() {
        return "VillagerPersonality{" + personalitySummary + "}";
    }
}
