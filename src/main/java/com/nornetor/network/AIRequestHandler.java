/*
 * Turns one player message into a call to a DeepSeek-style chat completions endpoint and a
 * villager reply. processMessage prepares the villager's capability, builds a system prompt from
 * gathered context, personality, memory and relationship, appends recent history and the new
 * message, and posts the JSON asynchronously. readReply checks the status and takes the first
 * choice's text, and a successful reply is stored as a conversation turn when memory is enabled.
 * Failures while building, sending or parsing end in fail, which may log and returns
 * FALLBACK_REPLY.
 */
package com.nornetor.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornetor.NorneTor;
import com.nornetor.api.ChatMessage;
import com.nornetor.config.ModConfig;
import com.nornetor.villager.ContextGatherer;
import com.nornetor.villager.PromptBuilder;
import com.nornetor.villager.VillagerAICapability;
import com.nornetor.villager.VillagerMemory;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Sends a player's message, with the villager's prompt and conversation, to DeepSeek's chat API
 * and hands back the villager's reply. Never fails: on any error the villager answers in character.
 */
public class AIRequestHandler {

    private static final Gson GSON = new Gson();
    private static final String FALLBACK_REPLY = "Hmm... my head is all foggy. Ask me again later, friend.";

    private static HttpClient client;

    /**
     * Makes the next request use the config's current values (key, endpoint, timeout).
     */
    public static synchronized void reload() {
        // Only the connect timeout is fixed into the client; the URL, key and per-request timeout
        // are read again for every request, so only the connect timeout waits for reload.
        client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofMillis(ModConfig.requestTimeoutMs.get()))
            .build();
    }

    /**
     * Builds the client on first use if reload has not run; synchronized with reload so both use
     * the same field under one lock.
     */
    private static synchronized HttpClient client() {
        if (client == null) reload();
        return client;
    }

    public static CompletableFuture<String> processMessage(Villager villager, ServerPlayer player, String message) {
        try {
            // Thrown inside the try, so a villager without the capability gets the fallback reply
            // instead of an exception.
            VillagerAICapability cap = VillagerAICapability.get(villager)
                .orElseThrow(() -> new IllegalStateException("villager has no AI capability"));
            if (!cap.isInitialized()) cap.initialize(villager);
            cap.markInteraction(player.m_20148_());
            VillagerMemory memory = cap.getMemory();

            ContextGatherer.VillagerContext context = ContextGatherer.gather(villager, player);
            List<ChatMessage> messages = new ArrayList<>();
            // The system prompt goes first, then history and the new message, in the order they
            // are sent.
            messages.add(ChatMessage.system(PromptBuilder.buildSystemPrompt(context, cap.getPersonality(), memory,
                cap.getRelationship(player.m_20148_()))));
            messages.addAll(PromptBuilder.buildConversation(memory.getRecentConversationHistory(), message));

            JsonObject body = new JsonObject();
            body.addProperty("model", ModConfig.model.get());
            // Gson writes each ChatMessage's fields, giving objects with role and content keys.
            body.add("messages", GSON.toJsonTree(messages));
            body.addProperty("max_tokens", ModConfig.maxTokens.get());
            body.addProperty("temperature", ModConfig.temperature.get());
            // With streaming off the answer is one JSON body, which readReply parses whole.
            body.addProperty("stream", false);

            HttpRequest request = HttpRequest.newBuilder(URI.create(ModConfig.apiUrl.get()))
                .timeout(Duration.ofMillis(ModConfig.requestTimeoutMs.get()))
                .header("Authorization", "Bearer " + ModConfig.apiKey.get())
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();

            return client().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(AIRequestHandler::readReply)
                .thenApply(reply -> {
                    if (ModConfig.enableMemory.get()) {
                        // Stored only after a good reply, so fallback answers never enter the
                        // history.
                        memory.addConversationTurn(message, reply);
                    }
                    return reply;
                })
                .exceptionally(AIRequestHandler::fail);
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture(fail(e));
        }
    }

    private static String readReply(HttpResponse<String> response) {
        // Any status outside 200 to 299 fails, e.g. 401 / 100 = 4.
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("DeepSeek answered HTTP " + response.statusCode());
        }
        // A missing choices array, message or content throws here and ends in the fallback.
        String reply = JsonParser.parseString(response.body()).getAsJsonObject()
            .getAsJsonArray("choices").get(0).getAsJsonObject()
            .getAsJsonObject("message").get("content").getAsString().trim();
        if (reply.isEmpty()) {
            throw new IllegalStateException("DeepSeek answered without a reply");
        }
        int max = ModConfig.maxResponseLength.get();
        // E.g. with max 200, a 250-character reply keeps its first 200 characters.
        return reply.length() > max ? reply.substring(0, max) : reply;
    }

    private static String fail(Throwable error) {
        // Failures in a later stage arrive wrapped in CompletionException, so the cause is logged
        // instead.
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        if (ModConfig.logApiErrors.get()) {
            // The key is only in the request's header, never in what is logged here
            NorneTor.LOGGER.warn("DeepSeek request failed: {}", cause.toString());
        }
        return FALLBACK_REPLY;
    }
}
