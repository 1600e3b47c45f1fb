// Stand-in for Minecraft's ServerPlayer: the lines sent to the player are printed.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.io.PrintStream;

public class ServerPlayer extends Player {
    private final PrintStream out;

    public ServerPlayer(Level level, String name, BlockPos pos, PrintStream out) {
        super(level, name, pos);
        this.out = out;
    }

    /**
     * Prints the line instead of sending it to the client.
     */
    public void m_213846_(Component message) {
        out.println("[" + m_7755_().getString() + "] " + message.getString());
    }
}
