// Stand-in for DashScope text generation (POST {baseHttpApiUrl}/services/aigc/text-generation/generation),
// served by BackendServer. No language model: the reply is computed from the request's messages (a short
// reasoning line and an answer in lines: a heading, then the last user message's main points), streamed as the SSE
// events the dashscope-sdk-java streamCall parses (id / event:result / :HTTP_STATUS/200 / data:{json}),
// or as one JSON answer when the request does not ask for SSE.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class DashScopeStandIn {

    private DashScopeStandIn() {
    }

    static void handle(HttpExchange ex, byte[] body, PrintStream log) throws IOException {
        String requestId = UUID.randomUUID().toString();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Any non-empty Bearer value is accepted and the key itself is never checked, unlike
        // DashScope, which answers 401 InvalidApiKey for a key it does not know.
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            error(ex, 401, "InvalidApiKey", "No API-key provided.", requestId);
            return;
        }
        JsonArray messages;
        JsonObject parameters;
        try {
            JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            messages = req.getAsJsonObject("input").getAsJsonArray("messages");
            // The request's model field is never read, and of all parameters only
            // incremental_output is used; DashScope requires a model and applies parameters such
            // as temperature or max_tokens.
            parameters = req.has("parameters") ? req.getAsJsonObject("parameters") : new JsonObject();
        } catch (RuntimeException e) {
            messages = null;
            parameters = null;
        }
        if (messages == null || messages.size() == 0) {
            error(ex, 400, "InvalidParameter", "input.messages is required", requestId);
            return;
        }
        String system = null;
        String lastUser = "";
        int inputChars = 0;
        for (JsonElement m : messages) {
            JsonObject msg = m.getAsJsonObject();
            String role = msg.has("role") ? msg.get("role").getAsString() : "";
            String text = text(msg.get("content"));
            inputChars += text.length();
            if (role.equals("system") && system == null) {
                system = text;
            } else if (role.equals("user")) {
                lastUser = text.trim();
            }
        }
        List<String> sentences = sentences(lastUser);
        String reasoning = "The last message has " + lastUser.length() + " characters in " + sentences.size()
                + " sentence(s)" + (messages.size() > 2 ? ", after " + (messages.size() - 1) + " earlier messages" : "")
                + (system != null ? "; the instruction is \"" + cut(system, 80) + "\"" : "")
                + ". This stand-in has no model, so the answer restates the message's main points.";
        // In lines, as a model answers: a short heading computed from the request, then the points.
        String answer;
        if (lastUser.isEmpty()) {
            answer = "There is no question in the last message.";
        } else if (sentences.size() == 1) {
            answer = "You said (" + lastUser.length() + " characters)\n\"" + cut(lastUser, 300) + "\"";
        } else {
            StringBuilder b = new StringBuilder("In short (" + sentences.size() + " sentences, " + lastUser.length() + " characters)");
            b.append('\n').append(cut(sentences.get(0), 160));
            if (sentences.size() > 2) {
                b.append('\n').append(cut(sentences.get(sentences.size() / 2), 160));
            }
            b.append('\n').append(cut(sentences.get(sentences.size() - 1), 160));
            answer = b.toString();
        }
        answer += "\n(Stand-in reply from the local test server.)";

        boolean incremental = parameters.has("incremental_output") && parameters.get("incremental_output").getAsBoolean();
        String sse = ex.getRequestHeaders().getFirst("X-DashScope-SSE");
        String accept = ex.getRequestHeaders().getFirst("Accept");
        boolean stream = "enable".equalsIgnoreCase(sse) || (accept != null && accept.contains("text/event-stream"));
        // Token counts are estimated as characters / 4 + 1 (400 input characters give 101), not
        // counted with the model's tokenizer as DashScope does.
        int inputTokens = inputChars / 4 + 1;
        log.println("dashscope stand-in: POST " + ex.getRequestURI().getPath() + ", " + messages.size() + " message(s), stream=" + stream + ", request_id=" + requestId);

        if (!stream) {
            byte[] json = chunk(requestId, answer, reasoning, true, inputTokens, answer.length() + reasoning.length()).toString().getBytes(StandardCharsets.UTF_8);
            BackendServer.send(ex, 200, "application/json; charset=utf-8", json);
            return;
        }
        // The stream is at most two reasoning pieces and four answer pieces sent 30 ms apart, not
        // text produced as a model generates it.
        List<String[]> parts = new ArrayList<>(); // {content, reasoning_content}
        for (String r : split(reasoning, 2)) {
            parts.add(new String[]{"", r});
        }
        for (String a : split(answer, 4)) {
            parts.add(new String[]{a, ""});
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream;charset=UTF-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.getResponseHeaders().set("X-DashScope-Request-Id", requestId);
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            StringBuilder content = new StringBuilder();
            StringBuilder thought = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                content.append(parts.get(i)[0]);
                thought.append(parts.get(i)[1]);
                String c = incremental ? parts.get(i)[0] : content.toString();
                String r = incremental ? parts.get(i)[1] : thought.toString();
                JsonObject data = chunk(requestId, c, r, i == parts.size() - 1, inputTokens, content.length() + thought.length());
                String event = "id:" + (i + 1) + "\nevent:result\n:HTTP_STATUS/200\ndata:" + data + "\n\n";
                out.write(event.getBytes(StandardCharsets.UTF_8));
                out.flush();
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static JsonObject chunk(String requestId, String content, String reasoning, boolean last,
                                    int inputTokens, int outputChars) {
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", content);
        message.addProperty("reasoning_content", reasoning);
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        choice.addProperty("finish_reason", last ? "stop" : "null");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject output = new JsonObject();
        output.add("choices", choices);
        int outputTokens = outputChars / 4 + 1;
        JsonObject usage = new JsonObject();
        usage.addProperty("input_tokens", inputTokens);
        usage.addProperty("output_tokens", outputTokens);
        usage.addProperty("total_tokens", inputTokens + outputTokens);
        JsonObject o = new JsonObject();
        o.add("output", output);
        o.add("usage", usage);
        o.addProperty("request_id", requestId);
        return o;
    }

    private static void error(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("request_id", requestId);
        BackendServer.send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A message's content: a string, or a list of parts with "text". */
    private static String text(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return "";
        }
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        StringBuilder b = new StringBuilder();
        if (content.isJsonArray()) {
            for (JsonElement part : content.getAsJsonArray()) {
                if (part.isJsonObject() && part.getAsJsonObject().has("text")) {
                    b.append(part.getAsJsonObject().get("text").getAsString());
                }
            }
        }
        return b.toString();
    }

    private static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String s : text.split("(?<=[.!?\u3002\uff01\uff1f])\\s*|\\n+")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static String cut(String s, int max) {
        s = s.replaceAll("\\s+", " ").trim();
        if (s.length() <= max) {
            return s;
        }
        int end = Character.isHighSurrogate(s.charAt(max - 1)) ? max - 1 : max;
        return s.substring(0, end) + "...";
    }

    /** Splits text into up to n pieces of about equal length, at spaces where there are some. */
    private static List<String> split(String text, int n) {
        List<String> out = new ArrayList<>();
        int start = 0;
        for (int i = 1; i <= n && start < text.length(); i++) {
            int end = i == n ? text.length() : Math.max(start + 1, text.length() * i / n);
            int space = text.indexOf(' ', end);
            if (i < n && space > 0 && space - end < 20) {
                end = space + 1;
            }
            if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
                end++;
            }
            end = Math.min(end, text.length());
            out.add(text.substring(start, end));
            start = end;
        }
        return out;
    }
}
