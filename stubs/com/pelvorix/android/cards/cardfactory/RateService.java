package com.pelvorix.android.cards.cardfactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small working replacement for the card-rating service that RateFetcher posts to (a remote
 * server that can't be had here). It runs on loopback; point the setting "rate_service_url" at
 * {@link #getUrl()}. Each POST to /console/service/msgbox/rate/?card=ID counts one more rating for
 * a card it was given and answers the card's new count as JSON; an unknown card gets 404.
 */
public class RateService {
    private final Map<String, Long> amounts = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Gives the service a card and the number of ratings it already holds. */
    public void putCard(String cardId, long amount) {
        amounts.put(cardId, amount);
    }

    public Long getAmount(String cardId) {
        return amounts.get(cardId);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/console/service/msgbox/rate/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String cardId = query != null && query.startsWith("card=") ? query.substring(5) : null;
        int status;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "";
        } else if (cardId == null || !amounts.containsKey(cardId)) {
            status = 404;
            body = "";
        } else {
            long amount = amounts.merge(cardId, 1L, Long::sum);
            status = 200;
            body = "{\"card\":\"" + cardId + "\",\"amount\":" + amount + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
