// Stand-in for Minecraft's CommandSourceStack: who runs a command, with its permission level; messages are printed.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.io.PrintStream;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String name;
    private final PrintStream out;

    public CommandSourceStack(ServerPlayer player, int permissionLevel, String name, PrintStream out) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.out = out;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * allowLogging is ignored here; Minecraft also broadcasts logged successes to ops.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        out.println("[" + name + "] " + message.get().getString());
    }

    public void m_81352_(Component message) {
        out.println("[" + name + "] ERROR: " + message.getString());
    }

    public ServerPlayer m_230896_() {
        return player;
    }
}
