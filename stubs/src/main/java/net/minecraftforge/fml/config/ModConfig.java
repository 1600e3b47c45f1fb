// Stand-in for Forge's fml.config.ModConfig: the kinds of config file.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
