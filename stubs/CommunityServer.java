// Stand-in for the operator's online community server, which this project does not rebuild.
// It keeps in memory the accounts and scores the game sends it and answers from them, in the
// protocol of the game's online client (BitmapFont's (boolean) instance). It listens on 127.0.0.1.
// Start: java stubs/CommunityServer.java [port]   (port 8080 if none is given)
//
// Requests: GET /<op>?id=<device id>&<params>; op is status, refresh, account (name, code),
// score (score, board), rating (rating, board) or list (board, first, count).
// Answer, text/plain UTF-8, one item a line: a code (0 ok, -40 no account for this id, -41 nickname
// taken), the id's nickname, its best score on the board (0 if none), then for list
// "<score> <nickname>" for each score on the board, highest first.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityServer {
    static final Map<String, String> names = new HashMap<>();
    static final List<String[]> scores = new ArrayList<>(); // {board, id, score}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CommunityServer::handle);
        server.start();
        System.out.println("Community stand-in on http://127.0.0.1:" + port + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String op = exchange.getRequestURI().getPath().substring(1);
        String id = query.getOrDefault("id", "");
        String board = query.getOrDefault("board", "");
        int code = names.containsKey(id) ? 0 : -40;
        StringBuilder entries = new StringBuilder();
        switch (op) {
        case "status":
        case "refresh":
        case "rating":
            break;
        case "account":
            String name = query.getOrDefault("name", "");
            code = name.isEmpty() || names.containsValue(name) && !name.equals(names.get(id)) ? -41 : 0;
            if (code == 0) {
                names.put(id, name);
            }
            break;
        case "score":
            if (code == 0) {
                scores.add(new String[] { board, id, Integer.toString(Integer.parseInt(query.get("score"))) });
            }
            break;
        case "list":
            code = 0;
            List<String[]> ranked = new ArrayList<>();
            for (String[] score : scores) {
                if (score[0].equals(board)) {
                    ranked.add(score);
                }
            }
            ranked.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
            int first = Integer.parseInt(query.getOrDefault("first", "0"));
            int count = Integer.parseInt(query.getOrDefault("count", "5"));
            for (int i = first; i < ranked.size() && i < first + count; i++) {
                entries.append(ranked.get(i)[2]).append(' ').append(names.get(ranked.get(i)[1])).append('\n');
            }
            break;
        default:
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int best = 0;
        for (String[] score : scores) {
            if (score[0].equals(board) && score[1].equals(id)) {
                best = Math.max(best, Integer.parseInt(score[2]));
            }
        }
        byte[] body = (code + "\n" + names.getOrDefault(id, "") + "\n" + best + "\n" + entries).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
