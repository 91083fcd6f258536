// Stand-in for the REST resources of the vendor cloud (the *.portal-one/two/three.example hosts)
// and of the camera cloud (web.*.camera-vendor.example): a store of JSON documents by path, seeded
// from stubs/cloud/cloud.json. GET answers what the store holds at a path (a document keyed with a
// query too answers the requests that carry its parameters), PUT/PATCH/POST/DELETE change it,
// device commands (learn mode too) change the stored device's state (an opener in learn mode pairs
// the account's video keypads that wait for one, a lock's relock timer is the lock's, a lock asked
// for its state reports the query done), the authorization service (OAuth2/Auth) gives its code with
// the state sent, a gateway added by its serial joins the account's devices (a Wi-Fi opener's only
// once it has registered, with the opener it is: its state, and the name given it), a new lock or
// keypad PIN is synced to it, an item posted again with its id is that item, changed, a hub asked
// to learn a door sensor (start_sensor_learn) is ready to learn and its opener reports no sensor
// until the test presses the sensor's button (pressSensor: the opener then reports it connected and
// joins the devices under the hub), a door opener's brand question is the question tree's (by brand
// code) and a hub learning the opener's motor (the door's workflow, started with an answer the
// question offers) reports its attempts, which succeed once the test presses the opener's learn
// button (pressLearnButton: the door is then no longer monitor-only), a camera's location set is
// the one it answers, a camera linked to a door is the door's attached camera until unlinked (the
// door then reports what it did before the link), linked alerts (a door's and its camera's) are
// stored, changed and deleted together as alerts that name each other in linked_alertId, a sent
// invitation is the home's pending one (its schedules given ids, its expiry a week out, renewed when
// sent again), a confirmed e-mail address becomes the user's (a code other than the one e-mailed is
// refused), an accepted invitation's home joins the user's accounts, a home the user leaves (their
// own entry deleted from its users) leaves them, a new home is the user's own, and a schedule sent
// for a home's user or pending invitation (.../users/{id}/accessSchedules/{id},
// .../invitations/{id}/schedules/{id}) changes the schedule of that id in its access_schedules.
package com.veldetro.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DocumentStore {

    /** A command's last path segment: the device state it sets, as [state field, value]. */
    private static final Map<String, String[]> COMMANDS = Map.of(
            "open", new String[]{"door_state", "open"},
            "close", new String[]{"door_state", "closed"},
            "on", new String[]{"lamp_state", "on"},
            "off", new String[]{"lamp_state", "off"},
            "lock", new String[]{"lock_state", "locked"},
            "unlock", new String[]{"lock_state", "unlocked"},
            "enter_all_learn_mode", new String[]{"learn_status", "All"},
            "exit_all_learn_mode", new String[]{"learn_status", "None"});

    /** Adding a gateway: v6 ".../accounts/{id}/gateways" or v5 ".../Accounts/{id}/Devices" with its serial. */
    private static final Pattern GATEWAY_ADD = Pattern.compile("/api/accounts/([^/]+)/(gateways|devices)");

    /** A hub asked to learn a door sensor for one of its openers. */
    private static final Pattern SENSOR_LEARN = Pattern.compile("/api/accounts/([^/]+)/gateways/([^/]+)/start_sensor_learn");

    /** Setting a camera's location: the camera's location document, then the location sent. */
    private static final Pattern CAMERA_LOCATION = Pattern.compile("(/api/accounts/[^/]+/cameras/[^/]+/location)/[^/]+");

    /** Linking a camera to a door: the account, the camera's serial, the door's serial. */
    private static final Pattern GDO_LINK = Pattern.compile("/api/accounts/([^/]+)/cameras/([^/]+)/gdo/([^/]+)/gdoassociations");

    /** Unlinking a camera from its door: the account, the camera's serial. */
    private static final Pattern GDO_UNLINK = Pattern.compile("/api/accounts/([^/]+)/cameras/([^/]+)/gdoassociations");

    /** A door's and its camera's alerts, saved (POST, PUT) or deleted (DELETE, by ids) together. */
    private static final Pattern LINKED_ALERTS = Pattern.compile("/api/accounts/([^/]+)/linked/alerts");

    /** Accepting a received invitation. */
    private static final Pattern ACCEPT = Pattern.compile("/api/my/accountinvitations/([^/]+)/accept");

    /** Sending a home's invitation again: the account, the invitation. */
    private static final Pattern EXPIRATION = Pattern.compile("/api/accounts/([^/]+)/invitations/([^/]+)/expiration");

    /** A schedule of a home's user or pending invitation: the account, users or invitations, its id, the schedule's id. */
    private static final Pattern SCHEDULE = Pattern.compile("/api/accounts/([^/]+)/(users|invitations)/([^/]+)/(?:accessschedules|schedules)/([^/]+)");

    /** A door's learn workflow (v5 devices/{door}, v6 door_openers/{door}) and its brand's question. */
    private static final Pattern WORKFLOW = Pattern.compile(
            "/api/accounts/([^/]+)/(?:devices|door_openers)/([^/]+)/(branding_questions|start_workflow|continue_workflow|cancel_workflow|typed_workflow_status)");

    /** The attempts a hub makes at teaching an opener before its workflow fails. */
    private static final int MOTOR_ATTEMPTS = 3;

    /** The state a client sends the authorization service (OAuth2/Auth), which its answer carries back. */
    private static final Pattern AUTH_STATE = Pattern.compile("[?&]state=([^&#]*)");

    /** An answer: HTTP status and JSON body (null for none). */
    public static final class Answer {
        public final int status;
        public final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, JsonElement> documents = new LinkedHashMap<>();

    /** The hubs learning a door sensor: hub serial (lower case) to {account, opener serial}. */
    private final Map<String, String[]> learning = new LinkedHashMap<>();

    /** The Wi-Fi openers' gateways that registered: serial (lower case) to the devices each brings. */
    private final Map<String, JsonObject[]> registered = new LinkedHashMap<>();

    /** The doors linked to a camera: serial (lower case) to the attached serial each reported before (JsonNull: none). */
    private final Map<String, JsonElement> attachedBefore = new LinkedHashMap<>();

    /** The doors whose hub learns their opener (its motor): door serial (lower case) to {hub, attempt, step}. */
    private final Map<String, String[]> workflows = new LinkedHashMap<>();

    /** The hubs (serial, lower case) whose door opener's learn button was pressed: the opener listens. */
    private final List<String> listening = new ArrayList<>();

    /** The documents by path, as the data file holds them. */
    public DocumentStore(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            int query = e.getKey().indexOf('?');
            documents.put(query < 0 ? key(e.getKey())
                    : key(e.getKey()) + e.getKey().substring(query).toLowerCase(Locale.ROOT), e.getValue());
        }
    }

    /**
     * A new keypad PIN as the PIN service answers it: numbered after the keypad's others, with the
     * role and name of the home's user it is for, and handed to the keypad.
     */
    private void keypadPin(String account, JsonObject pin, JsonArray pins) {
        int last = 0;
        for (JsonElement held : pins) {
            last = Math.max(last, held.getAsJsonObject().has("myq_pin_id") ? held.getAsJsonObject().get("myq_pin_id").getAsInt() : 0);
        }
        pin.addProperty("myq_pin_id", last + 1);
        pin.addProperty("sync_status", "synced");
        for (JsonArray users : arrays(documents.get("/api/accounts/" + account + "/users"))) {
            for (JsonElement user : users) {
                if (user.getAsJsonObject().get("id") != null && user.getAsJsonObject().get("id").equals(pin.get("account_user_id"))) {
                    pin.add("account_user_role", user.getAsJsonObject().get("role"));
                    pin.add("account_user_first_name", user.getAsJsonObject().get("first_name"));
                    pin.add("account_user_last_name", user.getAsJsonObject().get("last_name"));
                }
            }
        }
    }

    /**
     * An opener put in learn mode: the account's video keypads that wait to pair (they report no
     * opener) pair with it and report it.
     */
    private void pairKeypads(String account, JsonObject opener) {
        for (JsonArray devices : arrays(documents.get("/api/accounts/" + account + "/devices"))) {
            for (JsonElement device : devices) {
                JsonObject state = device.getAsJsonObject().getAsJsonObject("state");
                if (new JsonPrimitive("vkpgateway").equals(device.getAsJsonObject().get("device_type"))
                        && state != null && !state.has("associated_gdo_serial_numbers")) {
                    JsonArray paired = new JsonArray();
                    paired.add(opener.get("serial_number"));
                    state.add("associated_gdo_serial_numbers", paired);
                }
            }
        }
    }

    /**
     * Paths are matched without their query, trailing slash, case or API version
     * ("/api/v6.0/Accounts/a/Devices" is "/api/accounts/a/devices").
     */
    static String key(String path) {
        String p = path.replaceFirst("[?#].*", "").toLowerCase(Locale.ROOT)
                .replaceFirst("^/api/v[0-9.]+/", "/api/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public synchronized JsonElement get(String path) {
        Answer a = handle("GET", path, null);
        return a.status == 200 ? a.body : null;
    }

    public synchronized Answer handle(String method, String path, String body) {
        String key = key(path);
        JsonElement sent = body == null || body.trim().isEmpty() ? null : JsonParser.parseString(body);
        int slash = key.lastIndexOf('/');
        String last = key.substring(slash + 1);
        String[] command = COMMANDS.get(last);
        boolean relock = last.equals("auto_relock") && sent != null && sent.isJsonObject();
        boolean query = last.equals("state") && key.contains("/locks/");
        if ((command != null || relock || query) && !documents.containsKey(key) && ("PUT".equals(method) || "POST".equals(method))) {
            JsonObject device = item(key.substring(0, slash));
            if (device == null) {
                return new Answer(404, new JsonObject());
            }
            if (!device.has("state") || !device.get("state").isJsonObject()) {
                device.add("state", new JsonObject());
            }
            JsonObject state = device.getAsJsonObject("state");
            if (relock) {
                // the hub hands the timer to the lock, which reports it (its time as a number of seconds)
                state.add("auto_relock_enabled", sent.getAsJsonObject().get("auto_relock_enabled"));
                state.addProperty("auto_relock_time", sent.getAsJsonObject().get("auto_relock_time").getAsInt());
            } else if (query) {
                // the hub asks the lock for its state, which it reports with the query's outcome
                state.add("command_execution", JsonParser.parseString("{\"command\": \"getstate\", \"status\": \"success\"}"));
            } else {
                state.addProperty(command[0], command[1]);
            }
            if (last.equals("enter_all_learn_mode")) {
                pairKeypads(key.split("/")[3], device);
            }
            state.addProperty("last_update", java.time.Instant.now().toString());
            return new Answer(202, null);
        }
        Answer camera = camera(method, key, sent);
        if (camera != null) {
            return camera;
        }
        Answer motor = motorLearn(method, key, path, sent);
        if (motor != null) {
            return motor;
        }
        if ("POST".equals(method) && key.equals("/api/my/email/confirmchange") && sent != null && sent.isJsonObject()) {
            JsonElement change = documents.get("/api/my/email");
            if (change == null || !sent.getAsJsonObject().get("confirmation_code").equals(change.getAsJsonObject().get("confirmation_code"))) {
                // a code other than the one the cloud e-mailed (an old link's) is refused
                JsonObject refusal = new JsonObject();
                refusal.addProperty("code", "400.310");
                refusal.addProperty("description", "The confirmation code has expired.");
                return new Answer(400, refusal);
            }
            // the confirmed address becomes the user's
            documents.get("/api/my/profile").getAsJsonObject().add("email", sent.getAsJsonObject().get("new_email"));
            return new Answer(204, null);
        }
        Matcher sensorLearn = SENSOR_LEARN.matcher(key);
        if ("PUT".equals(method) && sensorLearn.matches() && sent != null && sent.isJsonObject()) {
            // the hub listens for a sensor of the opener; the opener has none until one is pressed
            documents.put(key.replace("/start_sensor_learn", "/sensor_learn_status"), JsonParser.parseString("{\"sensor_ready_to_learn\": true}"));
            String opener = sent.getAsJsonObject().get("vgdo_serial_number").getAsString();
            documents.put(sensorConnected(sensorLearn.group(1), opener), JsonParser.parseString("{\"sensor_connected\": false}"));
            learning.put(sensorLearn.group(2), new String[]{sensorLearn.group(1), opener});
            return new Answer(202, null);
        }
        Matcher location = CAMERA_LOCATION.matcher(key);
        if ("PUT".equals(method) && location.matches()) {
            // the camera's location is the one sent (in the path's own case), which GET then answers
            JsonObject held = new JsonObject();
            held.addProperty("location", URLDecoder.decode(path.replaceFirst("[?#].*", "").replaceFirst(".*/", ""), StandardCharsets.UTF_8));
            documents.put(location.group(1), held);
            return new Answer(200, null);
        }
        Matcher link = GDO_LINK.matcher(key);
        if ("POST".equals(method) && link.matches()) {
            // the door reports the camera linked to it
            JsonElement devices = documents.get("/api/accounts/" + link.group(1) + "/devices");
            JsonObject linkedCamera = find(devices, link.group(2));
            JsonObject door = find(devices, link.group(3));
            if (linkedCamera == null || door == null || !door.has("state")) {
                return notFound();
            }
            JsonElement before = door.getAsJsonObject("state").get("attached_camera_serial_number");
            attachedBefore.putIfAbsent(link.group(3), before == null ? JsonNull.INSTANCE : before);
            door.getAsJsonObject("state").add("attached_camera_serial_number", linkedCamera.get("serial_number"));
            return new Answer(200, null);
        }
        Matcher unlink = GDO_UNLINK.matcher(key);
        if ("DELETE".equals(method) && unlink.matches()) {
            // the door that names the camera reports again what it reported before the link
            for (JsonArray devices : arrays(documents.get("/api/accounts/" + unlink.group(1) + "/devices"))) {
                for (JsonElement device : devices) {
                    JsonObject state = device.getAsJsonObject().getAsJsonObject("state");
                    JsonElement attached = state == null ? null : state.get("attached_camera_serial_number");
                    if (attached != null && attached.isJsonPrimitive() && attached.getAsString().equalsIgnoreCase(unlink.group(2))) {
                        JsonElement before = attachedBefore.remove(device.getAsJsonObject().get("serial_number").getAsString().toLowerCase(Locale.ROOT));
                        state.remove("attached_camera_serial_number");
                        if (before != null && !before.isJsonNull()) {
                            state.add("attached_camera_serial_number", before);
                        }
                        return new Answer(204, null);
                    }
                }
            }
            return notFound();
        }
        Matcher linked = LINKED_ALERTS.matcher(key);
        if (linked.matches() && sent != null && sent.isJsonObject() && sent.getAsJsonObject().has("items")) {
            return linkedAlerts(method, documents.get("/api/accounts/" + linked.group(1) + "/alerts"), sent.getAsJsonObject().getAsJsonArray("items"));
        }
        Matcher accept = ACCEPT.matcher(key);
        if ("PUT".equals(method) && accept.matches()) {
            return acceptInvitation(accept.group(1));
        }
        Matcher expiration = EXPIRATION.matcher(key);
        if ("PUT".equals(method) && expiration.matches()) {
            // the invitation sent again is pending for another week
            JsonObject invitation = find(documents.get("/api/accounts/" + expiration.group(1) + "/invitations"), expiration.group(2));
            if (invitation == null) {
                return notFound();
            }
            invitation.addProperty("expiration_date", weekOut());
            return new Answer(204, null);
        }
        Matcher schedule = SCHEDULE.matcher(key);
        if ("PUT".equals(method) && schedule.matches() && sent != null && sent.isJsonObject()) {
            // the schedule of that id in the user's or invitation's access_schedules is the one sent
            JsonObject holder = find(documents.get("/api/accounts/" + schedule.group(1) + "/" + schedule.group(2)), schedule.group(3));
            sent.getAsJsonObject().addProperty("id", schedule.group(4));
            JsonObject held = holder == null ? null : change(holder.get("access_schedules"), sent.getAsJsonObject());
            return held == null ? notFound() : new Answer(200, held);
        }
        Matcher authState = AUTH_STATE.matcher(path);
        if ("GET".equals(method) && key.equals("/api/oauth2/auth") && authState.find()) {
            // the authorization service gives its code with the state the client sent
            JsonObject authorized = documents.get(key).getAsJsonObject().deepCopy();
            authorized.addProperty("state", URLDecoder.decode(authState.group(1), StandardCharsets.UTF_8));
            return new Answer(200, authorized);
        }
        JsonElement doc = documents.get("GET".equals(method) ? withQuery(key, path) : key);
        JsonObject item = doc == null ? item(key) : null;
        switch (method) {
            case "GET":
                return doc != null ? new Answer(200, doc) : item != null ? new Answer(200, item) : notFound();
            case "DELETE":
                if (doc != null) {
                    documents.remove(key);
                } else if (item == null || !removeItem(item)) {
                    return notFound();
                } else if (key.matches("/api/accounts/[^/]+/users/[^/]+")
                        && documents.get("/api/my/profile").getAsJsonObject().get("user_id").equals(item.get("user_id"))) {
                    // the user's own access ended
                    leaveAccount(key.split("/")[3]);
                }
                return new Answer(204, null);
            case "PUT":
            case "PATCH":
                // the fields sent join a held object (as a profile update keeps the user's id and e-mail)
                if (item != null || (doc != null && doc.isJsonObject())) {
                    JsonObject target = item != null ? item : doc.getAsJsonObject();
                    if (sent != null && sent.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) {
                            target.add(e.getKey(), e.getValue());
                        }
                    }
                    if (new JsonPrimitive("wifigdogateway").equals(target.get("device_type")) && key.startsWith("/api/accounts/")) {
                        // a Wi-Fi opener's gateway and the garage door opener it brings are one device, of one name
                        for (JsonElement device : arrays(documents.get("/api/accounts/" + key.split("/")[3] + "/devices")).get(0)) {
                            if (target.get("serial_number").equals(device.getAsJsonObject().get("parent_device_id"))) {
                                device.getAsJsonObject().add("name", target.get("name"));
                            }
                        }
                    }
                    return new Answer(200, target);
                }
                documents.put(key, sent != null ? sent : new JsonObject());
                return new Answer(200, documents.get(key));
            case "POST":
                Matcher gatewayAdd = GATEWAY_ADD.matcher(key);
                if (gatewayAdd.matches() && sent != null && sent.isJsonObject()
                        && sent.getAsJsonObject().has("serial_number") && !sent.getAsJsonObject().has("device_type")) {
                    return addGateway(gatewayAdd.group(1), sent.getAsJsonObject().get("serial_number").getAsString());
                }
                if (key.equals("/api/accounts")) {
                    return addAccount(sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject());
                }
                List<JsonArray> collection = arrays(doc);
                if (!collection.isEmpty()) {
                    JsonObject added = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
                    JsonObject held = change(doc, added);
                    if (held != null) {
                        // an item sent again with its id (an alert switched off) is that item, changed
                        return new Answer(200, held);
                    }
                    if (key.matches("/api/accounts/[^/]+/invitations")) {
                        // the home's pending invitation, for a week
                        JsonObject account = find(documents.get("/api/accounts"), key.split("/")[3]);
                        added.add("account_id", account.get("id"));
                        added.add("account_name", account.get("name"));
                        added.addProperty("expiration_date", weekOut());
                        if (added.has("access_schedules")) {
                            added.getAsJsonArray("access_schedules").forEach(e -> idOf(e.getAsJsonObject()));
                        }
                    }
                    if (key.matches(".*/locks/[^/]+/pins") && !added.has("status")) {
                        // the hub has handed the new PIN to the lock
                        added.addProperty("status", "synced");
                    }
                    if (key.matches("/api/accounts/[^/]+/devices/[^/]+/pins") && !added.has("myq_pin_id")) {
                        keypadPin(key.split("/")[3], added, collection.get(0));
                    }
                    collection.get(0).add(added);
                    return new Answer(201, added);
                }
                documents.put(key, sent != null ? sent : new JsonObject());
                return new Answer(201, documents.get(key));
            default:
                return new Answer(405, new JsonObject());
        }
    }

    /**
     * The key of the document the data file holds for this path with a query ("/api/v6.0/content?name=..."),
     * whose parameters the request carries; else the path's own key.
     */
    private String withQuery(String key, String path) {
        int query = path.indexOf('?');
        if (query < 0) {
            return key;
        }
        List<String> sent = parameters(path.substring(query + 1));
        for (String stored : documents.keySet()) {
            if (stored.startsWith(key + "?") && sent.containsAll(parameters(stored.substring(key.length() + 1)))) {
                return stored;
            }
        }
        return key;
    }

    private static List<String> parameters(String query) {
        List<String> parameters = new ArrayList<>();
        for (String parameter : query.split("&")) {
            parameters.add(URLDecoder.decode(parameter, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT));
        }
        return parameters;
    }

    private static String sensorConnected(String account, String opener) {
        return "/api/accounts/" + account + "/devices/" + opener.toLowerCase(Locale.ROOT) + "/sensor_connected";
    }

    /**
     * The door sensor's button pressed while its hub learns one (a device action, done by the test):
     * the hub pairs the sensor to the opener it learns for, which reports the sensor connected and
     * joins the account's devices under the hub as a virtual opener. False when the hub learns none.
     */
    public synchronized boolean pressSensor(String hub) {
        String[] learn = learning.remove(hub.toLowerCase(Locale.ROOT));
        if (learn == null) {
            return false;
        }
        documents.put(sensorConnected(learn[0], learn[1]), JsonParser.parseString("{\"sensor_connected\": true}"));
        JsonElement devices = documents.get("/api/accounts/" + learn[0] + "/devices");
        if (find(devices, learn[1]) == null) {
            JsonObject opener = JsonParser.parseString("{\"device_family\": \"garagedoor\", \"device_platform\": \"myq\","
                    + " \"device_type\": \"virtualgaragedooropener\", \"name\": \"Garage Door\","
                    + " \"state\": {\"door_state\": \"closed\", \"online\": true}}").getAsJsonObject();
            opener.addProperty("serial_number", learn[1]);
            opener.add("parent_device_id", find(devices, hub).get("serial_number"));
            arrays(devices).get(0).add(opener);
        }
        return true;
    }

    /**
     * A Wi-Fi opener's gateway reached the cloud from a home network (the stand-in opener's doing),
     * bringing its devices (its garage door opener).
     */
    public synchronized void register(String gateway, JsonObject... devices) {
        registered.put(gateway.toLowerCase(Locale.ROOT), devices);
    }

    /**
     * A gateway added by its serial joins the account's devices (the one it already holds stays):
     * the new device, of the gateway type its serial's family code names, with the devices it
     * brings; a Wi-Fi opener's gateway that has not registered is not found.
     */
    private Answer addGateway(String account, String serial) {
        JsonElement devices = documents.get("/api/accounts/" + account + "/devices");
        JsonObject device = find(devices, serial);
        JsonObject[] brought = registered.get(serial.toLowerCase(Locale.ROOT));
        if (device == null && brought == null && gatewayType(serial).equals("wifigdogateway")) {
            return notFound();
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("serial_number", serial);
            device.addProperty("device_family", "gateway");
            device.addProperty("device_platform", "myq");
            device.addProperty("device_type", gatewayType(serial));
            device.addProperty("name", "Hub");
            JsonObject state = new JsonObject();
            state.addProperty("online", true);
            device.add("state", state);
            arrays(devices).get(0).add(device);
            for (JsonObject child : brought == null ? new JsonObject[0] : brought) {
                JsonObject joining = child.deepCopy();
                joining.addProperty("parent_device_id", serial);
                arrays(devices).get(0).add(joining);
                // the Wi-Fi opener is its gateway: the gateway reports the opener's state
                device.add("state", joining.get("state"));
            }
        }
        return new Answer(201, device);
    }

    /**
     * Linked alerts in the account's alerts: DELETE removes the alerts of the ids sent; POST and
     * PUT store the alerts sent (a new one gets an id, one sent with a held id changes that one),
     * a pair of them naming each other in linked_alertId.
     */
    private Answer linkedAlerts(String method, JsonElement alerts, JsonArray items) {
        if ("DELETE".equals(method)) {
            for (JsonElement id : items) {
                removeItem(find(alerts, id.getAsString()));
            }
            return new Answer(204, null);
        }
        for (JsonElement item : items) {
            idOf(item.getAsJsonObject());
        }
        for (int i = 0; i < items.size(); i++) {
            JsonObject alert = items.get(i).getAsJsonObject();
            if (items.size() == 2) {
                alert.add("linked_alertId", items.get(1 - i).getAsJsonObject().get("id"));
            }
            if (change(alerts, alert) == null) {
                arrays(alerts).get(0).add(alert);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return new Answer("POST".equals(method) ? 201 : 200, answer);
    }

    /**
     * An accepted invitation leaves the user's invitations, and its home joins the user's accounts
     * with the invited role (its devices are the inviter's, none of which the data file holds).
     */
    private Answer acceptInvitation(String id) {
        JsonObject invitation = find(documents.get("/api/my/accountinvitations"), id);
        if (invitation == null) {
            return notFound();
        }
        removeItem(invitation);
        JsonObject account = new JsonObject();
        account.add("id", invitation.get("account_id"));
        account.add("name", invitation.get("account_name"));
        arrays(documents.get("/api/accounts")).get(0).add(account);
        JsonObject access = new JsonObject();
        access.add("account_id", invitation.get("account_id"));
        access.add("role", invitation.get("role"));
        arrays(documents.get("/api/accountaccess")).get(0).add(access);
        JsonObject devices = new JsonObject();
        devices.add("items", new JsonArray());
        documents.put("/api/accounts/" + invitation.get("account_id").getAsString().toLowerCase(Locale.ROOT) + "/devices", devices);
        return new Answer(204, null);
    }

    /** A sent invitation's expiry: a week from now. */
    private static String weekOut() {
        return Instant.now().plus(Duration.ofDays(7)).truncatedTo(ChronoUnit.SECONDS).toString().replace("Z", ".000Z");
    }

    /** The signed-in user's own entry left the home's users: the home leaves the user's accounts and access. */
    private void leaveAccount(String account) {
        removeItem(find(documents.get("/api/accounts"), account));
        for (Iterator<JsonElement> it = arrays(documents.get("/api/accountaccess")).get(0).iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("account_id").getAsString().equalsIgnoreCase(account)) {
                it.remove();
            }
        }
    }

    /**
     * A new home of the signed-in user, with the name sent: the user is its owner (its one user and
     * the user's access), with no invitations and no devices.
     */
    private Answer addAccount(JsonObject sent) {
        JsonObject profile = documents.get("/api/my/profile").getAsJsonObject();
        JsonObject account = new JsonObject();
        account.addProperty("id", UUID.randomUUID().toString());
        account.add("name", sent.get("name"));
        account.add("created_by", profile.get("user_id"));
        account.add("max_users", JsonParser.parseString("{\"guest\": 10, \"co_owner\": 2}"));
        arrays(documents.get("/api/accounts")).get(0).add(account);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", UUID.randomUUID().toString());
        for (String field : new String[]{"user_id", "first_name", "last_name", "email"}) {
            owner.add(field, profile.get(field));
        }
        owner.addProperty("role", "owner");
        String path = "/api/accounts/" + account.get("id").getAsString();
        documents.put(path + "/users", JsonParser.parseString("{\"account_users\": [" + owner + "]}"));
        documents.put(path + "/invitations", JsonParser.parseString("{\"account_invitations\": []}"));
        documents.put(path + "/devices", JsonParser.parseString("{\"items\": []}"));
        JsonObject access = new JsonObject();
        access.add("account_id", account.get("id"));
        access.addProperty("role", "owner");
        arrays(documents.get("/api/accountaccess")).get(0).add(access);
        return new Answer(201, account);
    }

    /** The device type of a gateway by the two characters after its serial's "GW". */
    private static String gatewayType(String serial) {
        String family = serial.replaceFirst("^GW", "");
        family = family.length() < 2 ? "" : family.substring(0, 2);
        if (family.equals("39")) {
            return "vkpgateway";
        }
        if (Arrays.asList("00", "01", "02", "80", "81").contains(family)) {
            return "ethernetgateway";
        }
        if (Arrays.asList("0A", "0B", "0C", "0D", "0E", "0F", "10", "11", "12", "13", "14", "15", "16", "17", "18")
                .contains(family)) {
            return "wifigdogateway";
        }
        return "hub";
    }

    /**
     * The camera cloud's answers that change a camera's record (/cxs/api/devices/{id}): settings
     * sent are merged into its settings, which GET then answers; the firmware upgrade brings the
     * camera to the version its firmware info offers and answers whether it started. Null for
     * other requests.
     */
    private Answer camera(String method, String key, JsonElement sent) {
        String devices = "/cxs/api/devices/";
        String upgrade = "/hw/do/startfirmwareupgrade";
        if (!key.startsWith(devices)) {
            return null;
        }
        if (key.endsWith("/settings") && ("PUT".equals(method) || "PATCH".equals(method))) {
            JsonObject camera = item(key.substring(0, key.length() - "/settings".length()));
            if (camera == null || sent == null || !sent.isJsonObject()) {
                return null;
            }
            if (!camera.has("settings") || !camera.get("settings").isJsonObject()) {
                camera.add("settings", new JsonObject());
            }
            merge(camera.getAsJsonObject("settings"), sent.getAsJsonObject());
            return new Answer(200, camera.get("settings"));
        }
        if (key.endsWith(upgrade) && "POST".equals(method)) {
            String id = key.substring(0, key.length() - upgrade.length());
            JsonObject camera = item(id);
            JsonElement info = documents.get(id + "/hw/firmwareinfo");
            boolean started = camera != null && info != null && info.isJsonObject()
                    && info.getAsJsonObject().has("upgradeAvailable") && camera.has("hw");
            if (started) {
                JsonElement version = info.getAsJsonObject().remove("upgradeAvailable").getAsJsonObject().get("version");
                info.getAsJsonObject().add("currentVersion", version);
                camera.getAsJsonObject("hw").add("firmwareVer", version);
                camera.getAsJsonObject("hw").add("firmwareUpgradeAvail", version);
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", started);
            return new Answer(200, result);
        }
        return null;
    }

    /** Copies the fields sent into the target, object fields into its objects of the same name. */
    private static void merge(JsonObject target, JsonObject sent) {
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            JsonElement old = target.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                target.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The item's id; an item sent without one gets a new one. */
    private static String idOf(JsonObject item) {
        if (!item.has("id") || item.get("id").equals(new JsonPrimitive(""))) {
            item.addProperty("id", UUID.randomUUID().toString());
        }
        return item.get("id").getAsString();
    }

    /** The held item of the sent item's id, changed to what was sent; null when none is held. */
    private static JsonObject change(JsonElement collection, JsonObject sent) {
        JsonObject held = find(collection, idOf(sent));
        if (held != null) {
            sent.entrySet().forEach(e -> held.add(e.getKey(), e.getValue()));
        }
        return held;
    }

    private static Answer notFound() {
        return new Answer(404, new JsonObject());
    }

    /** A collection's arrays: the document itself when it is one, else its top-level arrays. */
    private static List<JsonArray> arrays(JsonElement doc) {
        List<JsonArray> arrays = new ArrayList<>();
        if (doc != null && doc.isJsonArray()) {
            arrays.add(doc.getAsJsonArray());
        } else if (doc != null && doc.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    arrays.add(e.getValue().getAsJsonArray());
                }
            }
        }
        return arrays;
    }

    /**
     * The item a path names: in the collection one level up, the item whose id or serial number
     * is the last segment; else, for a device's own path (door_openers/{serial}, lamps/{serial},
     * devices/locks/{serial} ...), the device with that serial number in any collection.
     */
    private JsonObject item(String key) {
        int slash = key.lastIndexOf('/');
        if (slash <= 0) {
            return null;
        }
        String id = key.substring(slash + 1);
        JsonObject found = find(documents.get(key.substring(0, slash)), id);
        for (Iterator<JsonElement> it = documents.values().iterator(); found == null && it.hasNext(); ) {
            found = find(it.next(), id);
        }
        return found;
    }

    /** In a collection, the item whose id, serial number or PIN id (in any case) is the given one. */
    private static JsonObject find(JsonElement collection, String id) {
        for (JsonArray items : arrays(collection)) {
            for (JsonElement e : items) {
                if (!e.isJsonObject()) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                    String name = field.getKey().toLowerCase(Locale.ROOT).replace("_", "");
                    if ((name.equals("id") || name.equals("serialnumber") || name.equals("myqpinid")) && field.getValue().isJsonPrimitive()
                            && field.getValue().getAsString().equalsIgnoreCase(id)) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private boolean removeItem(JsonObject item) {
        for (JsonElement doc : documents.values()) {
            for (JsonArray items : arrays(doc)) {
                if (items.remove(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The learn button pressed on the opener of the hub's door (a device action, done by the test):
     * the opener listens, and the hub's next attempt at teaching it succeeds.
     */
    public synchronized void pressLearnButton(String hub) {
        listening.add(hub.toLowerCase(Locale.ROOT));
    }

    /**
     * A door's learn workflow: its brand's question is the question tree's (/api/v5/oemtx/questions
     * by the brand code sent in "responses"); start_workflow with the brand and the answer chosen,
     * which the brand's question offers (the brand itself when it asks none), records it on the
     * door's hub; each status read reports an attempt (starting_attempt), then its outcome: the door
     * learned (success: it is no longer monitor-only) when the opener listens, else the hub asks for
     * its learn button (press_program_button) and continue_workflow starts the next attempt, failure
     * after the last; cancel_workflow ends it. Null for other requests.
     */
    private Answer motorLearn(String method, String key, String path, JsonElement sent) {
        Matcher workflow = WORKFLOW.matcher(key);
        if (!workflow.matches() || "GET".equals(method) != workflow.group(3).matches("branding_questions|typed_workflow_status")) {
            return null;
        }
        JsonObject door = find(documents.get("/api/accounts/" + workflow.group(1) + "/devices"), workflow.group(2));
        String[] learn = workflows.get(workflow.group(2));
        switch (workflow.group(3)) {
            case "branding_questions":
                return new Answer(200, documents.get(withQuery("/api/oemtx/questions", path)));
            case "start_workflow":
                String[] responses = sent.getAsJsonObject().get("responses").getAsString().split(",");
                String chosen = sent.getAsJsonObject().get("selection_response_id").getAsString();
                JsonElement question = documents.get(withQuery("/api/oemtx/questions", "?responses=" + responses[0]));
                boolean offered = find(question, chosen) != null || (arrays(question).get(0).size() == 0 && chosen.equals(responses[0]));
                if (door == null || !door.has("parent_device_id") || !offered) {
                    return new Answer(400, new JsonObject());
                }
                workflows.put(workflow.group(2), new String[]{door.get("parent_device_id").getAsString().toLowerCase(Locale.ROOT), "0", "next"});
                return new Answer(202, null);
            case "continue_workflow":
                if (learn == null) {
                    return notFound();
                }
                learn[2] = "next";
                return new Answer(202, null);
            case "cancel_workflow":
                workflows.remove(workflow.group(2));
                return new Answer(202, null);
            default:
                if (learn == null) {
                    return notFound();
                }
                JsonObject status = new JsonObject();
                int attempt = Integer.parseInt(learn[1]);
                if (learn[2].equals("next") && attempt < MOTOR_ATTEMPTS) {
                    // the hub tries the brand's codes on the opener
                    learn[1] = String.valueOf(attempt + 1);
                    learn[2] = "attempt";
                    status.addProperty("message_type", "starting_attempt");
                    status.add("message_properties", JsonParser.parseString(
                            "{\"attempt_number\": " + learn[1] + ", \"total_attempts\": " + MOTOR_ATTEMPTS + "}"));
                } else if (learn[2].equals("attempt") && listening.remove(learn[0])) {
                    // the listening opener learned the hub's code: the door moves from the app
                    workflows.remove(workflow.group(2));
                    door.getAsJsonObject("state").addProperty("monitor_only_mode", false);
                    status.addProperty("message_type", "success");
                } else if (learn[2].equals("next")) {
                    workflows.remove(workflow.group(2));
                    status.addProperty("message_type", "failure");
                } else {
                    learn[2] = "user";
                    status.addProperty("message_type", "press_program_button");
                }
                return new Answer(200, status);
        }
    }
}
