// Stand-in for a Minecraft 1.20.1 server with Forge: it loads the @Mod class as FML does, makes a level with a
// farmer villager and the player Steve 2 blocks apart, and reads its input a line at a time:
//   /command          Steve runs the command (Steve is an op unless started with no-op)
//   console /command  the server console runs it (permission level 4, no player)
//   @trade, @attack   Steve trades with the villager, or hurts it (the events Forge posts for those)
//   anything else     Steve says it in chat
// Everything sent to Steve or to a command source is printed.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

public class StandInServer {
    public final Level level = new Level(new Holder.Reference<>(
            new ResourceKey<>(new ResourceLocation("minecraft", "plains")), new Biome()));
    public final Villager villager;
    public final ServerPlayer steve;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack steveSource;
    private final CommandSourceStack console;
    private final PrintStream out;

    /** Loads the mod (once a JVM, as the game does) with its config under gameDir/config. */
    public StandInServer(String modClass, boolean steveIsOp, Path gameDir, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Class<?> mod = Class.forName(modClass);
        ModLoadingContext.get().configDir = gameDir.resolve("config");
        ModLoadingContext.get().modId = mod.getAnnotation(Mod.class).value();
        mod.getConstructor().newInstance();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        setup.runEnqueuedWork();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        level.dayTime = 1000;
        villager = new Villager(level, "Farmer", new BlockPos(2, 64, 0), new VillagerData(VillagerProfession.f_35590_, 1));
        steve = new ServerPlayer(level, "Steve", new BlockPos(0, 64, 0), out);
        level.m_7967_(villager);
        level.m_7967_(steve);
        steveSource = new CommandSourceStack(steve, steveIsOp ? 2 : 0, "Steve", out);
        console = new CommandSourceStack(null, 4, "Server", out);
    }

    public void handle(String line) {
        if (line.startsWith("/")) {
            runCommand(steveSource, line.substring(1));
        } else if (line.startsWith("console /")) {
            runCommand(console, line.substring("console /".length()));
        } else if (line.equals("@trade")) {
            MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(steve, villager));
        } else if (line.equals("@attack")) {
            MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(villager, new DamageSource(steve)));
        } else if (!line.isBlank()) {
            out.println("<Steve> " + line);
            MinecraftForge.EVENT_BUS.post(new ServerChatEvent(steve, line));
        }
    }

    private void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    /** Arguments: the @Mod class, and no-op to start Steve without op. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args[0], !Arrays.asList(args).contains("no-op"), Path.of(""), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            server.handle(line.trim());
        }
    }
}
