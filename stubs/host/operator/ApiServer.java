/*
 * Stand-in for the operator's API server: serves chlist.php, genre.php and chlog.php on loopback from a data
 * file of channels (in categories) and subscribers with their packages, and records each channel log.
 */
package operator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    /** Each channel log received, as its form fields. */
    public final List<Map<String, String>> channelLogs = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject data;
    private final HttpServer server;

    public ApiServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/chlist.php", exchange -> reply(exchange, channelList(user(exchange))));
        server.createContext("/genre.php", exchange -> reply(exchange, genreList(user(exchange))));
        server.createContext("/chlog.php", exchange -> {
            channelLogs.add(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("message", "channel log saved");
            reply(exchange, answer);
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The categories with every channel, chstatus "1" where the subscriber's package holds it. */
    JsonArray channelList(String username) {
        JsonArray answer = new JsonArray();
        Set<String> subscribed = packageOf(username);
        if (subscribed == null) {
            return answer;
        }
        for (JsonElement category : data.getAsJsonArray("categories")) {
            JsonArray catlist = new JsonArray();
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("channels")) {
                JsonObject channel = element.getAsJsonObject().deepCopy();
                channel.addProperty("chstatus", subscribed.contains(channel.get("chno").getAsString()) ? "1" : "0");
                catlist.add(channel);
            }
            JsonObject entry = new JsonObject();
            entry.add("cat", category.getAsJsonObject().get("cat"));
            entry.add("catlist", catlist);
            answer.add(entry);
        }
        return answer;
    }

    /** The genres of the channels in the subscriber's package. */
    JsonArray genreList(String username) {
        JsonArray answer = new JsonArray();
        Set<String> subscribed = packageOf(username);
        if (subscribed == null) {
            return answer;
        }
        Set<String> genres = new LinkedHashSet<>();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("channels")) {
                JsonObject channel = element.getAsJsonObject();
                if (subscribed.contains(channel.get("chno").getAsString())) {
                    genres.add(channel.get("chgenre").getAsString());
                }
            }
        }
        for (String genre : genres) {
            JsonObject entry = new JsonObject();
            entry.addProperty("genre", genre);
            answer.add(entry);
        }
        return answer;
    }

    /** The channel numbers of an active subscriber's package; null for an unknown or expired one. */
    private Set<String> packageOf(String username) {
        for (JsonElement element : data.getAsJsonArray("subscribers")) {
            JsonObject subscriber = element.getAsJsonObject();
            if (subscriber.get("username").getAsString().equals(username)) {
                if (LocalDate.parse(subscriber.get("expires").getAsString()).isBefore(LocalDate.now())) {
                    return null;
                }
                Set<String> numbers = new LinkedHashSet<>();
                subscriber.getAsJsonArray("package").forEach(number -> numbers.add(number.getAsString()));
                return numbers;
            }
        }
        return null;
    }

    private static String user(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return form(query == null ? "" : query).getOrDefault("chkval", "");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, JsonElement answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
