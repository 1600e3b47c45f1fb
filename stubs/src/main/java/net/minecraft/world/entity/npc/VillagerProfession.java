// Stand-in for Minecraft's VillagerProfession record: its name, and the professions the project uses.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String f_35600_) {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    public static final VillagerProfession f_35590_ = new VillagerProfession("farmer");
    public static final VillagerProfession f_35596_ = new VillagerProfession("nitwit");
}
