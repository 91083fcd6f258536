// Stand-in for a Wi-Fi garage door opener in set-up mode (a device, which can't be had here): the
// set-up service that its own network offers a phone that joins it, over plain HTTP at the
// network's gateway, as the app asks it (ProvisioningMethods): its set-up API version (jstart), its
// serial (jconnect_serial) and the home networks in its reach (jscan_results). A phone on the
// opener's network has an address of the opener's subnet (PHONE); the app takes the gateway's
// address from it (NetworkHelper.getGatewayAddress), and its requests to that address (GATEWAY)
// lead here through the JVM's proxy selector (StandInCloud.route). Both are loopback addresses, so
// nothing leaves this machine. No home network is in its reach until a test places one there
// (inReach). Given a home network (jconfig_save), it saves it; if the network is in its reach and
// the password is the network's, it joins it (joined) and registers with the cloud, whose account
// then finds its gateway (with its garage door opener) by serial; else it never registers.
package com.veldetro.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * The home networks in its reach: {ssid, security, rssi, security_val, strength}, which it lists
     * each as {"value": ...}, and the network's password, which it keeps to itself.
     */
    public final List<JsonObject> inReach = new CopyOnWriteArrayList<>();
    /** The home network it joined (null while in set-up mode). */
    public volatile String joined;
    private final HttpServer server;
    private final DocumentStore cloud;

    WifiOpener(ExecutorService threads, DocumentStore cloud) throws IOException {
        this.cloud = cloud;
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
                    for (JsonObject network : inReach) {
                        JsonObject listed = new JsonObject();
                        for (Map.Entry<String, JsonElement> field : network.entrySet()) {
                            if (!field.getKey().equals("password")) {
                                JsonObject value = new JsonObject();
                                value.add("value", field.getValue());
                                listed.add(field.getKey(), value);
                            }
                        }
                        networks.add(listed);
                    }
                    answer.add("scan_results", networks);
                    break;
                case "/jconfig_save":
                    answer.addProperty("save", "ok");
                    join(query(exchange.getRequestURI().getRawQuery()));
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

    /** Joins the home network given if it is in reach and the password is its own, and registers. */
    private void join(Map<String, String> given) {
        for (JsonObject network : inReach) {
            String password = network.has("password") ? network.get("password").getAsString() : "";
            if (network.get("ssid").getAsString().equals(given.get("ssid")) && password.equals(given.get("password"))) {
                joined = given.get("ssid");
                JsonObject opener = JsonParser.parseString("{\"serial_number\": \"CG" + SERIAL + "\", \"device_family\": \"garagedoor\","
                        + " \"device_platform\": \"myq\", \"device_type\": \"wifigaragedooropener\", \"name\": \"Garage Door\","
                        + " \"state\": {\"door_state\": \"closed\", \"online\": true, \"brand_name\": \"Veldetro\", \"model_number\": \"WGDO-1\","
                        + " \"battery_backup_state\": \"none\", \"absolute_cycle_count\": 0, \"is_unattended_close_allowed\": true,"
                        + " \"active_fault_codes\": []}}").getAsJsonObject();
                // its signal on the home network is the one it found there
                opener.getAsJsonObject("state").add("wifi_signal_strength", network.get("strength"));
                cloud.register("GW" + SERIAL, opener);
            }
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
