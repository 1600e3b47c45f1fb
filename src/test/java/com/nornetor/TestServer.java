package com.nornetor;

import com.nornetor.config.ModConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.DeepSeekStandIn;
import standin.StandInServer;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The stand-in server with the mod loaded, in a fresh game folder, and what it prints.
 * The server loads the mod once a JVM, so each test class starts one (surefire forks a JVM per class).
 */
public class TestServer {

    public static final String API_KEY = "sk-test-key";

    public final Path gameDir;
    public final StandInServer server;
    public final ByteArrayOutputStream deepSeekLog = new ByteArrayOutputStream();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public TestServer(boolean steveIsOp) throws Exception {
        // A fresh folder per server, so each server writes its own config.
        gameDir = Files.createTempDirectory("nornetor");
        // Auto-flushing, so output.size() counts a line as soon as it is printed.
        server = new StandInServer(NorneTor.class.getName(), steveIsOp, gameDir, new PrintStream(output, true, UTF_8));
    }

    /**
     * Hands the line to the server and returns what it printed since, once that holds awaited (or after 10 s).
     */
    public String send(String line, String awaited) throws InterruptedException {
        int start = output.size();
        server.handle(line);
        long deadline = System.currentTimeMillis() + 10_000;
        String printed = output.toString(UTF_8).substring(start);
        // An empty awaited matches at once. On timeout the text is returned anyway, and the
        // caller's assertion fails.
        while (!printed.contains(awaited) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            printed = output.toString(UTF_8).substring(start);
        }
        return printed;
    }

    /**
     * Starts the DeepSeek stand-in on a loopback port and points the mod at it with its key.
     */
    public HttpServer startDeepSeek() throws IOException, InterruptedException {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer deepSeek = DeepSeekStandIn.start(0, API_KEY, new PrintStream(deepSeekLog, true, UTF_8));
        ModConfig.apiUrl.set("http://127.0.0.1:" + deepSeek.getAddress().getPort() + "/chat/completions");
        // Waits for the confirmation so that later sends follow the key change.
        send("/villagerai setapikey " + API_KEY, "API key updated");
        return deepSeek;
    }
}
