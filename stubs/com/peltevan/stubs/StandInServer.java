/*
 * Answers JSON requests on a loopback HTTP server from one in-memory instance: start creates it
 * once and later calls reuse it, while credit, addComment and getVotes let tests seed or read that
 * state. Each request goes to the synchronized handle, which decodes the query, finds the user
 * whose lk matches, picks a case by path and replies with HTTP status 200 and a code/msg/data
 * object. Code is 0 on success, 3 when a balance is too low, and 1 for other errors. A request
 * that throws gets code 1 with no data. Login makes a user for each new token, and user rids,
 * order numbers, comment ids and vote ids all come from the same nextId counter, so no two of them
 * share a number.
 */
package com.peltevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the member/billing server and the topic server (neither can be had here): one small
 * HTTP server on loopback holding its data in memory. Every answer is {"code":…, "msg":…, "data":…}.
 */
public class StandInServer {
    private static StandInServer running;

    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private final Map<String, Integer> balanceByLk = new HashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> votes = new ArrayList<>();
    private final JSONArray channels = new JSONArray();
    private final Map<String, Object[]> products = new HashMap<>();
    private int nextId = 10001;

    /** Starts the server on 127.0.0.1:port once; later calls return the running one. */
    public static synchronized StandInServer start(int port) throws Exception {
        if (running == null) {
            StandInServer stub = new StandInServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.start();
            running = stub;
        }
        return running;
    }

    private StandInServer() throws Exception {
        channels.put(channel(1, "支付宝", 1)).put(channel(2, "点卡", 0)).put(channel(3, "微信支付", 1)).put(channel(4, "银联", 1));
        products.put("gem60", new Object[]{"Gem60", 60});
        products.put("gem300", new Object[]{"Gem300", 300});
    }

    private static JSONObject channel(int cid, String name, int status) throws Exception {
        return new JSONObject().put("cid", cid).put("cname", name).put("status", status);
    }

    /** Credits coins to the balance of the user with this lk. */
    public synchronized void credit(String lk, int coins) {
        balanceByLk.put(lk, balanceByLk.getOrDefault(lk, 0) + coins);
    }

    public synchronized void addComment(long topicId, String authorId, String nickname, String text, long createdAt) throws Exception {
        comments.add(new JSONObject().put("comment_id", nextId++).put("topic_id", topicId).put("author_id", authorId)
                .put("author", new JSONObject().put("nickname", nickname)).put("text_content", text).put("created_at", createdAt));
    }

    public synchronized List<JSONObject> getVotes() {
        return new ArrayList<>(votes);
    }

    private synchronized void handle(HttpExchange exchange) {
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> q = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String error = null;
            int errorCode = 1;
            Object data = null;
            JSONObject user = userByLk(q.get("lk"));
            switch (exchange.getRequestURI().getPath()) {
                case "/user/login":
                    String token = q.getOrDefault("token", "");
                    if (token.isEmpty()) {
                        error = "token empty";
                    } else {
                        if (!usersByToken.containsKey(token)) {
                            usersByToken.put(token, new JSONObject().put("rid", String.valueOf(nextId++)).put("lk", UUID.randomUUID().toString().replace("-", "")));
                        }
                        data = usersByToken.get(token);
                    }
                    break;
                case "/product/info":
                    Object[] product = products.get(q.get("product_id"));
                    if (product == null) {
                        error = "no such product";
                    } else {
                        data = new JSONObject().put("product_id", q.get("product_id")).put("name", product[0]).put("price", product[1]);
                    }
                    break;
                case "/charge/channels":
                    data = new JSONObject().put("channels", channels);
                    break;
                case "/user/balance":
                    if (user == null) {
                        error = "not logged in";
                    } else {
                        data = new JSONObject().put("balance", balanceByLk.getOrDefault(q.get("lk"), 0));
                    }
                    break;
                case "/charge/recharge":
                    int cid = Integer.parseInt(q.get("cid"));
                    String order = String.valueOf(nextId++);
                    if (user == null) {
                        error = "not logged in";
                    } else if (cid == 1) {
                        String aliOrder = "out_trade_no=\"" + order + "\"&subject=\"" + q.get("pname") + "\"&total_fee=\"" + q.get("amount") + "\"";
                        data = new JSONObject().put("cid", cid).put("pay_trade_no", Base64.getEncoder().encodeToString(aliOrder.getBytes("UTF-8")));
                    } else if (cid == 3 || cid == 4) {
                        data = new JSONObject().put("cid", cid).put("pay_trade_no", (cid == 3 ? "wx" : "") + order);
                    } else {
                        error = "channel closed";
                    }
                    break;
                case "/charge/internal":
                    int count = Integer.parseInt(q.get("count"));
                    int balance = balanceByLk.getOrDefault(q.get("lk"), 0);
                    if (user == null) {
                        error = "not logged in";
                    } else if (balance < count) {
                        errorCode = 3;
                        error = "balance too low";
                    } else {
                        balanceByLk.put(q.get("lk"), balance - count);
                        data = new JSONObject().put("balance", balance - count).put("out_trade_no", q.get("out_trade_no"));
                    }
                    break;
                case "/topic/comments":
                    JSONArray list = new JSONArray();
                    for (JSONObject c : comments) {
                        if (c.getLong("topic_id") == Long.parseLong(q.get("topic_id")) && c.getLong("comment_id") > Long.parseLong(q.getOrDefault("since_id", "0"))) {
                            list.put(c);
                        }
                    }
                    data = list;
                    break;
                case "/vote/add":
                    JSONArray options = new JSONArray(q.getOrDefault("options", "[]"));
                    if (q.getOrDefault("title", "").isEmpty() || options.length() < 2) {
                        error = "a vote needs a title and two options";
                    } else {
                        JSONObject vote = new JSONObject().put("vote_id", nextId++).put("forum_id", Long.parseLong(q.get("forum_id")))
                                .put("topic_id", Long.parseLong(q.get("topic_id"))).put("title", q.get("title")).put("options", options);
                        votes.add(vote);
                        data = vote;
                    }
                    break;
                default:
                    error = "no such path";
            }
            answer.put("code", error == null ? 0 : errorCode).put("msg", error == null ? "ok" : error).put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 1).put("msg", "bad request: " + e);
            } catch (Exception ignored) {
                // the keys are plain strings
            }
        }
        try {
            byte[] body = answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private JSONObject userByLk(String lk) {
        for (JSONObject user : usersByToken.values()) {
            if (user.optString("lk").equals(lk)) {
                return user;
            }
        }
        return null;
    }
}
