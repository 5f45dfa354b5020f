// Stand-in for the carrier's subscription API that Authentication calls (the carrier's server is
// not rebuilt): a small HTTP server on loopback. POST /v1/oauth2/token issues a bearer token for
// the client_credentials grant; POST /v1/res/br/subscriptionInfo, with an issued token, answers the
// status of the JSON body's userId: not subscribed (0) unless a test's (or a run's) own call marked
// that number active (1), with its dates and PIN. A run points the app's carrierApiBaseURL setting
// at getBaseURL().
package com.example.carrierapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class CarrierApiServer {
    private static final int NOT_SUBSCRIBED = 0;
    private static final int ACTIVE = 1;

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONObject> subscriptions = new HashMap<>();

    public CarrierApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/oauth2/token", this::token);
        server.createContext("/v1/res/br/subscriptionInfo", this::subscriptionInfo);
        server.start();
    }

    public String getBaseURL() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Marks a phone number as subscribed until the given end date ("yyyy-MM-dd HH:mm:ss"). */
    public synchronized void markActive(String userId, String dateSubscriptionEnd) {
        try {
            JSONObject subscription = new JSONObject();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            subscription.put("dateSubscription", now);
            // billed when it was marked, next when it ends
            subscription.put("dateLastBilling", now);
            subscription.put("dateNextBilling", dateSubscriptionEnd);
            subscription.put("dateSubscriptionEnd", dateSubscriptionEnd);
            subscription.put("pin", String.format("%04d", new Random().nextInt(10000)));
            subscriptions.put(userId, subscription);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        String form = read(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !form.contains("grant_type=client_credentials")) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    private synchronized void subscriptionInfo(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replace("Bearer ", ""))) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        try {
            JSONObject request = new JSONObject(body);
            String userId = request.getString("userId");
            JSONObject subscription = subscriptions.get(userId);
            JSONObject answer = subscription == null ? new JSONObject() : new JSONObject(subscription.toString());
            answer.put("status", subscription == null ? NOT_SUBSCRIBED : ACTIVE);
            answer.put("userId", userId);
            answer.put("operator", request.optString("operator"));
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
