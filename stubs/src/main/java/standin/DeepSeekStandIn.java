// Stand-in for DeepSeek's chat completions API, on a loopback port: not a language model. It takes one API key
// (any other gets 401) and computes its reply from the request: it quotes the last user message, repeats the
// profession sentence of the system prompt, says how many earlier messages came with it, and is cut to
// max_tokens words. Each request's messages are printed, so a run can read the prompt it was sent.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepSeekStandIn {
    private static final Pattern PROFESSION = Pattern.compile("You are an? [a-z ]+\\.");

    public static HttpServer start(int port, String apiKey, PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/chat/completions", exchange -> {
            if (!("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, "{\"error\": {\"message\": \"Authentication Fails, your api key is invalid\","
                        + " \"type\": \"authentication_error\"}}");
                return;
            }
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray messages = request.getAsJsonArray("messages");
            String system = "";
            String lastUser = "";
            int conversation = 0;
            for (JsonElement element : messages) {
                JsonObject message = element.getAsJsonObject();
                String role = message.get("role").getAsString();
                String content = message.get("content").getAsString();
                log.println("[" + role + "] " + content);
                if (role.equals("system")) {
                    system = content;
                } else {
                    conversation++;
                    if (role.equals("user")) lastUser = content;
                }
            }
            Matcher profession = PROFESSION.matcher(system);
            String reply = (profession.find() ? profession.group() + " " : "") + "You said: \"" + lastUser + "\". "
                    + (conversation - 1) + " earlier messages came with it.";
            String[] words = reply.split(" ");
            int maxTokens = request.has("max_tokens") ? request.get("max_tokens").getAsInt() : words.length;
            reply = String.join(" ", Arrays.copyOf(words, Math.min(words.length, maxTokens)));

            JsonObject answer = new JsonObject();
            answer.addProperty("role", "assistant");
            answer.addProperty("content", reply);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", answer);
            // Always stop here, even when max_tokens cut the reply, where DeepSeek's API reports
            // length.
            choice.addProperty("finish_reason", "stop");
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject response = new JsonObject();
            // The response omits the object, created, model and usage fields DeepSeek's responses
            // carry; AIRequestHandler reads only choices.
            response.addProperty("id", "standin-" + System.nanoTime());
            response.add("choices", choices);
            respond(exchange, 200, response.toString());
        });
        server.start();
        return server;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: the port, and the API key it accepts. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], System.out);
        System.out.println("DeepSeek stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/chat/completions");
    }
}
