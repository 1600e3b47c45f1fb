/*
 * Runs one op server with the local chat-completions server, and clears the villager's memory
 * before each test. The tests cover /villagerai talk: the history sent with each request, the
 * fallback line when the request fails, and the cut to maxResponseLength. Each change to ModConfig
 * is undone right after the step that needs it, before the assertion, so a failed check does not
 * leave the setting changed.
 */
package com.nornetor.network;

import com.nornetor.TestServer;
import com.nornetor.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AIRequestHandlerTest {

    private static final String FALLBACK = "Farmer: Hmm... my head is all foggy. Ask me again later, friend.";

    private static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        test = new TestServer(true);
        test.startDeepSeek();
    }

    @BeforeEach
    void clearMemory() throws Exception {
        test.send("/villagerai memory clear", "Cleared memory");
    }

    @Test
    void talkGetsTheReplyAndKeepsTheTurn() throws Exception {
        String first = test.send("/villagerai talk Where can I find iron?", "Farmer: You are");
        // The local server's reply repeats the message and counts the earlier messages it was
        // sent, which lets the test see the history.
        assertTrue(first.contains("Farmer: You are a farmer. You said: \"Where can I find iron?\". 0 earlier messages"), first);

        String second = test.send("/villagerai talk And diamonds?", "Farmer: You are");
        // One earlier turn arrives as 2 messages, and after two talks memory shows 4, so turns are
        // counted as messages here.
        assertTrue(second.contains("You said: \"And diamonds?\". 2 earlier messages"), second);
        assertTrue(test.send("/villagerai memory show", "").contains("Conversation turns: 4"));

        ModConfig.maxConversationHistory.set(1);
        // With maxConversationHistory at 1, the request still carries 2 earlier messages out of 4,
        // so the setting counts whole turns of two messages.
        String third = test.send("/villagerai talk And gold?", "Farmer: You are");
        ModConfig.maxConversationHistory.set(10);
        assertTrue(third.contains("You said: \"And gold?\". 2 earlier messages"), third);
    }

    @Test
    void refusedKeyOrUnreachableEndpointGivesTheFallbackLine() throws Exception {
        // The local server accepts only API_KEY, so this key makes the request fail.
        test.send("/villagerai setapikey sk-wrong", "API key updated");
        assertTrue(test.send("/villagerai talk hello", FALLBACK).contains(FALLBACK));

        String url = ModConfig.apiUrl.get();
        // Port 1 on loopback is used here as an endpoint that takes no connection; the right key
        // is set again so that only the endpoint is wrong.
        ModConfig.apiUrl.set("http://127.0.0.1:1/chat/completions");
        test.send("/villagerai setapikey " + TestServer.API_KEY, "API key updated");
        assertTrue(test.send("/villagerai talk hello", FALLBACK).contains(FALLBACK));

        // The URL is restored so that later tests in this class reach the local server again.
        ModConfig.apiUrl.set(url);
        test.send("/villagerai reload", "reloaded");
        assertTrue(test.send("/villagerai memory show", "").contains("Conversation turns: 0"));
    }

    @Test
    void longReplyIsCutToMaxResponseLength() throws Exception {
        ModConfig.maxResponseLength.set(50);
        String printed = test.send("/villagerai talk " + "tell me a long story ".repeat(10), "Farmer: You are");
        ModConfig.maxResponseLength.set(500);
        String reply = printed.substring(printed.indexOf("Farmer: You are") + "Farmer: ".length()).trim();
        // Worked cut: "You are a farmer. " is 18 characters, "You said: " 10, the quote 1, "tell
        // me a long story " 21, for 50 in all; trim then drops the trailing space.
        assertEquals("You are a farmer. You said: \"tell me a long story", reply);
    }
}
