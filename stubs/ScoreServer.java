// Stand-in for the game's score servers (the submission and global high score pages that
// ScoreForm and GlobalScoreCanvas call), which cannot be had here. It keeps the scores in memory.
// Run: java stubs/ScoreServer.java PORT, and start the game with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT: the game's URLs stay as written and arrive here whole.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** Kept scores by game, each as {name, score}. */
    private static final Map<String, List<String[]>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", ScoreServer::submit);
        server.createContext("/backend/globalhighscore1.asp", ScoreServer::highScores);
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + args[0]);
    }

    // scoresubmission.asp?game=G&name=N&score=S&series=...: keeps N and S for game G
    private static synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Integer.parseInt(query.get("score"));
        scores.computeIfAbsent(query.get("game"), game -> new ArrayList<>())
                .add(new String[]{query.get("name"), query.get("score")});
        answer(exchange, "OK");
    }

    // globalhighscore1.asp?game=G&series=...: the ten best, "rank. name score~~" each, then "{" and the count
    private static synchronized void highScores(HttpExchange exchange) throws IOException {
        List<String[]> best = new ArrayList<>(scores.getOrDefault(query(exchange).get("game"), new ArrayList<>()));
        best.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        StringBuilder text = new StringBuilder();
        for (int rank = 1; rank <= 10; rank++) {
            text.append(rank).append(". ");
            text.append(rank <= best.size() ? best.get(rank - 1)[0] + " " + best.get(rank - 1)[1] : "-").append("~~");
        }
        answer(exchange, text.append('{').append(10).toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
