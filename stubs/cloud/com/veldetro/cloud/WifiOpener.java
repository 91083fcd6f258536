// Stand-in for a Wi-Fi garage door opener in set-up mode (a device, which can't be had here): the
// set-up service that its own network offers a phone that joins it, over plain HTTP at the
// network's gateway, as the app asks it (ProvisioningMethods): its set-up API version (jstart), its
// serial (jconnect_serial) and the home networks in its reach (jscan_results). A phone on the
// opener's network has an address of the opener's subnet (PHONE); the app takes the gateway's
// address from it (NetworkHelper.getGatewayAddress), and its requests to that address (GATEWAY)
// lead here through the JVM's proxy selector (StandInCloud.route). Both are loopback addresses, so
// nothing leaves this machine. No home network is in its reach until a test places one there
// (inReach).
package com.veldetro.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public final class WifiOpener {

    /** The opener's own network, the address it gives a phone there and its own (the gateway's). */
    public static final String NETWORK = "MyQ-4F2";
    public static final String PHONE = "127.0.64.2";
    static final String GATEWAY = "127.0.64.1";
    /** Its serial: a Wi-Fi opener's family (0A), as the app reads it after the gateway prefix. */
    static final String SERIAL = "0A00000002";
    /** The version of its set-up API: in-app set-up (3 and up), over plain HTTP. */
    private static final String VERSION = "7";

    /** The home networks in its reach ({ssid, security, rssi}), as it lists them. */
    public final List<JsonObject> inReach = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    WifiOpener(ExecutorService threads) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.setExecutor(threads);
        server.start();
    }

    /** Where the requests to the gateway are led (the proxy selector's HTTP proxy). */
    InetSocketAddress address() {
        return server.getAddress();
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            JsonObject answer = new JsonObject();
            switch (exchange.getRequestURI().getPath()) {
                case "/jstart":
                    answer.addProperty("version", VERSION);
                    answer.addProperty("https_support", false);
                    break;
                case "/jconnect_serial":
                    JsonObject serial = new JsonObject();
                    serial.addProperty("value", SERIAL);
                    answer.add("serial_number", serial);
                    break;
                case "/jscan_results":
                    JsonArray networks = new JsonArray();
                    inReach.forEach(networks::add);
                    answer.add("scan_results", networks);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }
}
