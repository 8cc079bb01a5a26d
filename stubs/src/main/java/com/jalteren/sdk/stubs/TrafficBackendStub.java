/*
 * The stand-in for the SDK's traffic back end (device sign-in plus data services), which cannot be had
 * here. Tests and the example start it in-process; it is no part of the SDK.
 */
package com.jalteren.sdk.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.logging.Logger;

/**
 * The stand-in for the SDK's traffic back end: a small HTTP server on 127.0.0.1 that answers every call
 * of the SDK's {@code transport/RequestFactory} in the form the SDK's classes read.
 * <p>
 * Addresses: {@link #getBaseUrl()} is the app config's {@code baseURL} (it answers
 * {@code Mobile.BaseUrl.Get}); {@code /registration} takes the XML calls ({@code action} picks one);
 * {@code /auth/{Api}} takes DeviceAuth and GetSDKConfiguration; {@code /services/{Type}/{Api}} is the href
 * of each of the 15 ServerPaths types. JSON calls are dispatched on the last path segment.
 * <p>
 * Data queries are answered from the JSON files of the data folder it is started with (a missing file
 * means no such data; {@code //} comments are allowed) and filtered by what the request carries:
 * {@code incidents.json}, {@code parkinglots.json}, {@code gasstations.json} and {@code routes.json} (arrays
 * of the SDK's objects; each route with its {@code TravelTimeMinutesByHourUtc}), {@code trafficquality.json}
 * and {@code services.json} (arrays of areas: Corner1, Corner2 and the answer), {@code sdkconfig.json},
 * {@code triplibrary.json}, and {@code settings.json} (the incident type table, what reported incidents
 * become, the wrong-traffic-colour polling values). {@code stubs/data} holds a sample around Seattle.
 * What the SDK writes (devices, users, tokens, saved locations, reported incidents, posts) is kept in
 * memory.
 * Application errors are HTTP 200 with {@code statusId} other than 0; a data call whose token is unknown
 * or expired gets status 43.
 */
public final class TrafficBackendStub {

    /**
     * What the SDK sent to a write call: ReportData, UploadTrips, SendPHS, SendPHSWrongTrafficColorMode,
     * ReportWrongTrafficColor or an incident report (e.g. ReportHazardIncident), with the device of its
     * token, its query parameters and its body.
     */
    public record Post(String api, String deviceId, Map<String, String> params, String body) {
    }

    /** A registered user: the password and the device it signed in on. */
    private static final class User {
        String password;
        final String deviceId;

        User(String password, String deviceId) {
            this.password = password;
            this.deviceId = deviceId;
        }
    }

    /** An issued token: its device and expiry. */
    private record Session(String deviceId, long expiresAt) {
    }

    /** An application error: answered with this status instead of a result. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    private static final Logger LOG = Logger.getLogger(TrafficBackendStub.class.getName());
    private static final String[] SERVICE_TYPES = {"Mobile", "TTS", "Analytics", "Cameras", "CompositeTiles",
        "DustMosi", "Fuel", "IncidentMosi", "Parking", "Settings", "TrafficState", "TravelData", "RoutingMosi",
        "TripLibrary", "Services"};
    /** The keys AnalyticsManager puts in every entry: an entry without one of them is bad data. */
    private static final String[] ANALYTICS_KEYS = {"sdkversion", "appversion", "source", "version", "type",
        "userid", "timestamp", "latitude", "longitude"};
    private static final String REGION = "NA";
    private static final String BASE_URL_GET = "Mobile.BaseUrl.Get";
    /** How near a route's first and last points must lie to FindRoute's Start and Destination. */
    private static final double ROUTE_END_TOLERANCE_KM = 1.0;
    private static final double KM_PER_MILE = 1.609344;
    private static final long MINUTE_MS = 60_000L;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String root;

    private final JsonObject settings;
    private final JsonArray parkingLots;
    private final JsonArray gasStations;
    private final JsonArray routes;
    private final JsonArray trafficQuality;
    private final JsonArray services;
    private final JsonElement sdkConfig;
    private final JsonElement tripLibrary;

    private final Map<Long, JsonObject> incidents = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();            // device id -> hardware id
    private final Map<String, User> users = new HashMap<>();                // by lower-case e-mail
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, Map<Long, JsonObject>> locations = new HashMap<>();
    private final Map<String, Date> locationsUpdated = new HashMap<>();
    private final Set<String> userReportIds = new LinkedHashSet<>();
    private final List<Post> posts = new ArrayList<>();
    private long tokenLifetimeSeconds = 3600;
    private long nextIncidentId = 1;
    private long nextLocationId = 1;

    private TrafficBackendStub(int port, File dataDir) throws IOException {
        this.settings = orEmpty(load(dataDir, "settings.json"));
        this.parkingLots = array(load(dataDir, "parkinglots.json"));
        this.gasStations = array(load(dataDir, "gasstations.json"));
        this.routes = array(load(dataDir, "routes.json"));
        this.trafficQuality = array(load(dataDir, "trafficquality.json"));
        this.services = array(load(dataDir, "services.json"));
        this.sdkConfig = load(dataDir, "sdkconfig.json");
        this.tripLibrary = load(dataDir, "triplibrary.json");
        for (JsonElement e : array(load(dataDir, "incidents.json"))) {
            long id = e.getAsJsonObject().get("Id").getAsLong();
            this.incidents.put(id, e.getAsJsonObject());
            this.nextIncidentId = Math.max(this.nextIncidentId, id + 1);
        }

        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "traffic-backend-stub");
            t.setDaemon(true);
            return t;
        });
        this.server.setExecutor(this.executor);
        this.server.createContext("/", this::handle);
        this.server.start();
        this.root = "http://127.0.0.1:" + getPort();
    }

    /**
     * Starts the stand-in.
     *
     * @param port    the port on 127.0.0.1; 0 picks any free one.
     * @param dataDir the folder of data files, e.g. {@code stubs/data}.
     */
    public static TrafficBackendStub start(int port, File dataDir) throws IOException {
        return new TrafficBackendStub(port, dataDir);
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    /** The URL an app puts in its config as {@code baseURL}. */
    public String getBaseUrl() {
        return this.root + "/gateway";
    }

    public void stop() {
        this.server.stop(0);
        this.executor.shutdownNow();
    }

    /** Sets how long the tokens issued from now on live (default one hour). */
    public synchronized void setTokenLifetimeSeconds(long seconds) {
        this.tokenLifetimeSeconds = seconds;
    }

    /** Forgets every token issued so far: data calls carrying one get status 43. */
    public synchronized void expireTokens() {
        this.tokens.clear();
    }

    /** What the SDK posted to the given call (e.g. "SendPHS", "ReportData", "UploadTrips"), oldest first. */
    public synchronized List<Post> getPosts(String api) {
        List<Post> list = new ArrayList<>();
        for (Post p : this.posts) {
            if (p.api().equals(api)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Starts it by hand: {@code TrafficBackendStub [port [dataDir]]}, by default any port and stubs/data. */
    public static void main(String[] args) throws IOException {
        TrafficBackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Traffic back-end stand-in, baseURL " + stub.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = new HashMap<>();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String action = q.get("action");
            boolean xml = action != null && !action.equals(BASE_URL_GET);
            LOG.fine(exchange.getRequestMethod() + " " + exchange.getRequestURI());

            String answer;
            synchronized (this) {
                answer = xml ? xml(action, q)
                        : json(action != null ? action : path.substring(path.lastIndexOf('/') + 1), q, body).toString();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            String type = xml ? "text/xml" : "application/json";
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    // ---- XML calls on the Registration href ----

    private String xml(String action, Map<String, String> q) {
        String content = "";
        try {
            switch (action) {
                case "Mobile.Device.Register":
                    content = "<DeviceId>" + newDevice(required(q, "hardwareid")) + "</DeviceId>";
                    break;
                case "Mobile.User.Register": {
                    // a known e-mail with its password signs in on its device
                    String email = required(q, "email").toLowerCase(Locale.ROOT);
                    String password = required(q, "password");
                    User user = this.users.get(email);
                    if (user == null) {
                        user = new User(password, newDevice(required(q, "hardwareid")));
                        this.users.put(email, user);
                    } else if (!user.password.equals(password)) {
                        throw new Fail(8, "Wrong password for " + email);
                    }
                    content = "<DeviceId>" + user.deviceId + "</DeviceId>";
                    break;
                }
                case "Mobile.User.Check":
                    content = "<EmailInUse>" + this.users.containsKey(required(q, "email").toLowerCase(Locale.ROOT))
                            + "</EmailInUse>";
                    break;
                case "Mobile.User.ChangePassword": {
                    String device = device(q.get("token"));
                    User user = this.users.values().stream().filter(u -> u.deviceId.equals(device)).findFirst()
                            .orElseThrow(() -> new Fail(10, "No user signed in on this device"));
                    if (!user.password.equals(required(q, "oldpassword"))) {
                        throw new Fail(8, "The old password does not match");
                    }
                    user.password = required(q, "password");
                    break;
                }
                case "Mobile.User.ResetPassword":
                    if (!this.users.containsKey(required(q, "email").toLowerCase(Locale.ROOT))) {
                        throw new Fail(10, "Unknown e-mail");
                    }
                    break;
                default:
                    throw new Fail(8, "Unknown action " + action);
            }
            return xmlEnvelope(0, "OK", content);
        } catch (Fail f) {
            return xmlEnvelope(f.status, f.getMessage(), "");
        } catch (RuntimeException e) {
            return xmlEnvelope(8, "Bad request: " + e, "");
        }
    }

    private static String xmlEnvelope(int status, String text, String content) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Jalteren statusId=\"" + status + "\" statusText=\""
                + escaped + "\">" + content + "</Jalteren>";
    }

    private String newDevice(String hardwareId) {
        String id = "device-" + (this.devices.size() + 1);
        this.devices.put(id, hardwareId);
        return id;
    }

    // ---- JSON calls ----

    private JsonObject json(String api, Map<String, String> q, String body) {
        try {
            if (api.equals(BASE_URL_GET)) {
                return baseUrls(q);
            }
            if (api.equals("DeviceAuth")) {
                return ok(deviceAuth(q));
            }
            String device = device(q.get("authtoken"));
            switch (api) {
                case "GetSDKConfiguration":
                    required(q, "vendorid");
                    return ok(this.sdkConfig);
                case "GetTrafficQuality":
                    return ok(areaValue(this.trafficQuality, "Result", num(q, "latitude"), num(q, "longitude"))
                            .orElseThrow(() -> new Fail(10, "No traffic quality for this point")));
                case "GetServicesAvailability":
                    return ok(areaValue(this.services, "Services", num(q, "latitude"), num(q, "longitude"))
                            .orElse(new JsonObject()));
                case "GetCompositeImageData":
                    return ok(compositeImageData(q));
                case "ReportData":
                    return ok(reportData(device, q, body));
                case "GetGasStationsInBox":
                case "GetGasStationsInRadius":
                    return ok(gasStations(q, within(q)));
                case "GetGasStationInformation": {
                    String id = required(q, "gasStationId");
                    JsonArray found = gasStations(q, s -> s.get("Id").getAsString().equals(id));
                    if (found.isEmpty()) {
                        throw new Fail(10, "No gas station " + q.get("gasStationId"));
                    }
                    return ok(found.get(0));
                }
                case "GetIncidentsInBox":
                case "GetIncidentsInRadius":
                    return ok(incidents(q));
                case "ReportAccidentIncident":
                case "ReportHazardIncident":
                case "ReportConstructionIncident":
                case "ReportPoliceIncident":
                    this.posts.add(new Post(api, device, q, body));
                    return ok(reportIncident(api, q));
                case "ConfirmIncident":
                    incident(q);
                    return ok(null);
                case "ConfirmIncidentCleared":
                case "CancelIncident":
                    this.incidents.remove(incident(q).get("Id").getAsLong());
                    return ok(null);
                case "GetLocations":
                case "CreateLocation":
                case "UpdateLocation":
                case "DeleteLocation":
                case "ReorderLocations":
                case "GetUpdatedTimeInfoForConsumer":
                    return ok(locations(api, device, q));
                case "GetParkingLotsInBox":
                case "GetParkingLotsInRadius":
                case "GetParkingLotInformation":
                    return ok(parkingLots(api, q));
                case "FindRoute":
                    return ok(findRoute(q));
                case "GetRouteTravelTimes":
                    return ok(travelTimes(q));
                case "GetTripLibrary":
                    return ok(tripLibrary(q));
                case "UploadTrips":
                    JsonParser.parseString(body).getAsJsonObject();
                    this.posts.add(new Post(api, device, q, body));
                    return ok(null);
                case "DeleteTripLibrary":
                    this.posts.removeIf(p -> p.api().equals("UploadTrips") && p.deviceId().equals(device));
                    return ok(null);
                case "SendPHS":
                    this.posts.add(new Post(api, device, q, body));
                    return ok(null);
                case "SendPHSWrongTrafficColorMode":
                    if (!this.userReportIds.contains(required(q, "userReportId"))) {
                        throw new Fail(10, "Unknown user report " + q.get("userReportId"));
                    }
                    this.posts.add(new Post(api, device, q, body));
                    return ok(null);
                case "ReportWrongTrafficColor":
                    return ok(reportWrongTrafficColor(device, q, body));
                default:
                    throw new Fail(8, "Unknown service " + api);
            }
        } catch (Fail f) {
            return envelope(f.status, f.getMessage());
        } catch (RuntimeException e) {
            return envelope(8, "Bad request: " + e);
        }
    }

    private static JsonObject envelope(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("statusId", status);
        o.addProperty("statusText", text);
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = envelope(0, "OK");
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    // ---- Start-up chain ----

    private JsonObject baseUrls(Map<String, String> q) {
        required(q, "vendorid");
        geo(required(q, "point"));
        JsonArray endpoints = new JsonArray();
        endpoints.add(endpoint(null, "Registration", this.root + "/registration"));
        endpoints.add(endpoint(null, "Auth", this.root + "/auth"));
        JsonObject result = new JsonObject();
        result.addProperty("Region", REGION);
        result.add("Endpoints", endpoints);
        JsonObject o = envelope(0, "OK");
        o.add("Result", result);
        return o;
    }

    private JsonObject deviceAuth(Map<String, String> q) {
        required(q, "vendorid");
        String device = required(q, "consumerid");
        if (!this.devices.containsKey(device)) {
            throw new Fail(10, "Unknown device " + device);
        }
        String token = UUID.randomUUID().toString();
        long expiry = (System.currentTimeMillis() / 1000 + this.tokenLifetimeSeconds) * 1000;
        this.tokens.put(token, new Session(device, expiry));
        JsonArray paths = new JsonArray();
        for (String type : SERVICE_TYPES) {
            paths.add(endpoint(REGION, type, this.root + "/services/" + type));
        }
        JsonObject result = new JsonObject();
        result.addProperty("Token", token);
        result.addProperty("TokenExpireDtUtc", date(expiry));
        result.add("ServerPaths", paths);
        return result;
    }

    private static JsonObject endpoint(String region, String type, String href) {
        JsonObject o = new JsonObject();
        if (region != null) {
            o.addProperty("region", region);
        }
        o.addProperty("type", type);
        o.addProperty("href", href);
        return o;
    }

    /** The device of a token, or status 43 for an unknown or expired token. */
    private String device(String token) {
        Session session = token == null ? null : this.tokens.get(token);
        if (session == null || session.expiresAt() <= System.currentTimeMillis()) {
            throw new Fail(43, "Token expired");
        }
        return session.deviceId();
    }

    // ---- Incidents ----

    private JsonArray incidents(Map<String, String> q) {
        Predicate<JsonObject> inArea = within(q);
        Set<String> types = names(q.get("incidenttype"));
        Set<String> sources = names(q.get("incidentsource"));
        Set<String> severities = names(q.get("severity"));
        JsonObject typeTable = orEmpty(this.settings.get("IncidentTypes"));
        JsonArray out = new JsonArray();
        for (JsonObject i : this.incidents.values()) {
            if (inArea.test(i)
                    && (types == null || types.stream().anyMatch(t -> isOfType(i, typeTable.get(t))))
                    && (sources == null || sources.contains(str(i, "Source").toLowerCase(Locale.ROOT))
                        // an incident without a Source is the back end's own, which its "...only" source selects
                        || !has(i, "Source") && sources.stream().anyMatch(s -> s.endsWith("only")))
                    && (severities == null || severities.contains(String.valueOf((int) num(i, "Severity"))))) {
                out.add(i);
            }
        }
        return out;
    }

    private static boolean isOfType(JsonObject incident, JsonElement entry) {
        if (entry == null) {
            return false;
        }
        JsonObject e = entry.getAsJsonObject();
        return contains(e.get("Types"), incident.get("Type"))
                || contains(e.get("EventCodes"), incident.get("EventCode"));
    }

    private static boolean contains(JsonElement list, JsonElement value) {
        return list != null && value != null && !value.isJsonNull() && list.getAsJsonArray().contains(value);
    }

    private JsonObject incident(Map<String, String> q) {
        JsonObject i = this.incidents.get(Long.parseLong(required(q, "incidentid")));
        if (i == null) {
            throw new Fail(10, "No incident " + q.get("incidentid"));
        }
        return i;
    }

    private JsonObject reportIncident(String api, Map<String, String> q) {
        double[] at = geo(required(q, "location"));    // lat|lon|heading|speed
        JsonObject reported = orEmpty(this.settings.get("ReportedIncidents"));
        JsonObject i;
        if (q.containsKey("incidentid")) {
            i = incident(q).deepCopy();
            i.addProperty("Version", (int) num(i, "Version") + 1);
        } else {
            i = new JsonObject();
            i.addProperty("Id", this.nextIncidentId++);
            i.addProperty("Version", 1);
            i.addProperty("StartTime", date(System.currentTimeMillis()));
            if (reported.has("Source")) {
                i.add("Source", reported.get("Source"));
            }
        }
        JsonElement type = orEmpty(reported.get("Types")).get(api);
        if (type != null) {
            i.add("Type", type);
        }
        i.addProperty("Latitude", at[0]);
        i.addProperty("Longitude", at[1]);
        if (q.containsKey("description")) {
            i.addProperty("ShortDesc", q.get("description"));
        }
        this.incidents.put(i.get("Id").getAsLong(), i);
        return i;
    }

    // ---- Gas stations and parking ----

    private JsonArray gasStations(Map<String, String> q, Predicate<JsonObject> select) {
        Set<String> fields = names(q.get("outputFields"));
        Set<String> products = names(q.get("productType"));
        JsonArray out = new JsonArray();
        for (JsonElement e : this.gasStations) {
            JsonObject s = e.getAsJsonObject();
            JsonArray offered = new JsonArray();
            for (JsonElement p : array(s.get("Products"))) {
                if (products == null || products.contains(str(p.getAsJsonObject(), "Type").toLowerCase(Locale.ROOT))) {
                    offered.add(p);
                }
            }
            if (!select.test(s) || (products != null && offered.isEmpty())) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("Id", s.get("Id"));
            copyIf(fields == null || fields.contains("brand"), s, o, "Brand");
            copyIf(fields == null || fields.contains("latlong"), s, o, "Latitude", "Longitude");
            copyIf(fields == null || fields.contains("address"), s, o, "Address");
            copyIf(fields == null || fields.contains("currencycode"), s, o, "CurrencyCode");
            if ((fields == null || fields.contains("products")) && s.has("Products")) {
                o.add("Products", offered);
            }
            out.add(o);
        }
        return out;
    }

    private JsonArray parkingLots(String api, Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        if (api.equals("GetParkingLotInformation")) {
            for (String id : required(q, "parkinglotids").split(",")) {
                for (JsonElement e : this.parkingLots) {
                    if (e.getAsJsonObject().get("Id").getAsString().equals(id.trim())) {
                        found.add(e.getAsJsonObject());
                    }
                }
            }
        } else {
            Predicate<JsonObject> inArea = within(q);
            for (JsonElement e : this.parkingLots) {
                if (inArea.test(e.getAsJsonObject())) {
                    found.add(e.getAsJsonObject());
                }
            }
            if ("distance".equalsIgnoreCase(q.get("sort"))) {
                double[] c = center(q);
                found.sort(Comparator.comparingDouble(l -> km(c[0], c[1], lat(l), lon(l))));
            }
        }
        Set<String> wanted = names(q.getOrDefault("outputfields", "basic"));
        boolean all = wanted == null;
        JsonArray out = new JsonArray();
        for (JsonObject lot : found) {
            JsonObject o = new JsonObject();
            o.add("Id", lot.get("Id"));
            copyIf(all || wanted.contains("basic"), lot, o, "Name", "latitude", "longitude");
            JsonObject part = new JsonObject();
            for (Map.Entry<String, JsonElement> e : orEmpty(lot.get("StaticContent")).entrySet()) {
                String group = e.getKey().equals("PricingPayments") ? "pricing"
                        : e.getKey().equals("Geometry") ? "geometry" : "static";
                if (all || wanted.contains(group)) {
                    part.add(e.getKey(), e.getValue());
                }
            }
            if (!part.isEmpty()) {
                o.add("StaticContent", part);
            }
            copyIf(all || wanted.contains("dynamic"), lot, o, "DynamicContent");
            out.add(o);
        }
        return out;
    }

    // ---- Routes ----

    private JsonObject findRoute(Map<String, String> q) {
        Set<String> fields = names(q.getOrDefault("routeoutputfields", "s,p,i"));
        boolean metric = "1".equals(q.get("units"));
        List<JsonObject> found = routesBetween(geo(required(q, "Start")), geo(required(q, "Destination")),
                q.containsKey("waypoints") ? geo(q.get("waypoints")) : new double[0],
                1 + (int) num(q, "maxalternates", 0), "1".equals(q.get("RouteType")));
        JsonArray routesOut = new JsonArray();
        JsonArray incidentsOut = new JsonArray();
        for (JsonObject r : found) {
            JsonObject o = r.deepCopy();
            o.remove("TravelTimeMinutesByHourUtc");
            if (!fields.contains("s")) {
                o.remove("Summary");
            }
            if (fields.contains("b")) {
                o.add("BoundingBox", boundingBox(decode(str(r, "CompressionPoints"))));
            }
            if (!fields.contains("p")) {
                o.remove("CompressionPoints");
            }
            if (!"true".equals(q.get("includeSpeedBuckets"))) {
                o.remove("SpeedBuckets");
            }
            if (metric) {
                o.addProperty("TotalDistance", round(num(r, "TotalDistance") * KM_PER_MILE));
                o.addProperty("AverageSpeed", round(num(r, "AverageSpeed") * KM_PER_MILE));
            }
            JsonArray ids = routeIncidents(r, fields.contains("i") ? incidentsOut : null);
            if (fields.contains("i")) {
                o.add("Incidents", ids);
            } else {
                o.remove("Incidents");
            }
            routesOut.add(o);
        }
        JsonObject trip = new JsonObject();
        trip.add("Routes", routesOut);
        JsonObject result = new JsonObject();
        result.add("Trip", trip);
        if (fields.contains("i")) {
            result.add("Incidents", incidentsOut);
        }
        return result;
    }

    /**
     * The routes of the data that start near start, end near end and pass near every waypoint, fastest (or
     * shortest) first, at most max of them; status 121 when there is none.
     */
    private List<JsonObject> routesBetween(double[] start, double[] end, double[] waypoints, int max,
            boolean shortest) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : this.routes) {
            List<double[]> pts = decode(str(e.getAsJsonObject(), "CompressionPoints"));
            double[] last = pts.isEmpty() ? null : pts.get(pts.size() - 1);
            boolean passes = pts.size() >= 2
                    && km(start[0], start[1], pts.get(0)[0], pts.get(0)[1]) <= ROUTE_END_TOLERANCE_KM
                    && km(end[0], end[1], last[0], last[1]) <= ROUTE_END_TOLERANCE_KM;
            for (int w = 0; passes && w + 1 < waypoints.length; w += 2) {
                passes = distanceToLineKm(waypoints[w], waypoints[w + 1], pts) <= ROUTE_END_TOLERANCE_KM;
            }
            if (passes) {
                found.add(e.getAsJsonObject());
            }
        }
        if (found.isEmpty()) {
            throw new Fail(121, "No route between these points");
        }
        found.sort(Comparator.comparingDouble(r -> num(r, shortest ? "TotalDistance" : "TravelTimeMinutes")));
        return found.subList(0, Math.min(max, found.size()));
    }

    /** The ids of a route's incidents that still stand; their bodies go into bodies (unless null). */
    private JsonArray routeIncidents(JsonObject route, JsonArray bodies) {
        JsonArray ids = new JsonArray();
        for (JsonElement id : array(route.get("Incidents"))) {
            JsonObject i = this.incidents.get(id.getAsLong());
            if (i != null) {
                ids.add(id);
                if (bodies != null && !bodies.contains(i)) {
                    bodies.add(i);
                }
            }
        }
        return ids;
    }

    private JsonObject travelTimes(Map<String, String> q) {
        JsonObject route = null;
        for (JsonElement e : this.routes) {
            if (str(e.getAsJsonObject(), "Id").equals(required(q, "routeid"))) {
                route = e.getAsJsonObject();
            }
        }
        if (route == null) {
            throw new Fail(10, "No route " + q.get("routeid"));
        }
        boolean byArrival = !q.containsKey("departuretime") && q.containsKey("arrivaltime");
        long first = q.containsKey("departuretime") ? javaDate(q.get("departuretime"))
                : byArrival ? javaDate(q.get("arrivaltime")) : System.currentTimeMillis();
        first = first / 1000 * 1000;
        JsonArray byHour = route.getAsJsonArray("TravelTimeMinutesByHourUtc");
        if (byHour == null) {
            throw new Fail(10, "No travel times for route " + q.get("routeid"));
        }
        JsonArray times = new JsonArray();
        for (int n = 0; n < (int) num(q, "traveltimecount", 1); n++) {
            long at = first + n * (long) num(q, "traveltimeinterval", 0) * MINUTE_MS;
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(at);
            int minutes = byHour.get(utc.get(Calendar.HOUR_OF_DAY)).getAsInt();
            long departure = byArrival ? at - minutes * MINUTE_MS : at;
            JsonObject t = new JsonObject();
            t.addProperty("DepartureTime", date(departure));
            t.addProperty("ArrivalTime", date(departure + minutes * MINUTE_MS));
            t.addProperty("TravelTimeMinutes", minutes);
            t.addProperty("AverageSpeed", round(num(route, "TotalDistance") * 60 / minutes));
            if (has(route, "HasClosures")) {
                t.add("RouteHasClosures", route.get("HasClosures"));
            }
            times.add(t);
        }
        JsonObject travel = new JsonObject();
        travel.addProperty("Id", Long.parseLong(str(route, "Id")));
        travel.add("UncongestedTravelTimeMinutes", route.get("UncongestedTravelTimeMinutes"));
        travel.add("TravelTimes", times);
        JsonObject result = new JsonObject();
        result.add("Route", travel);
        return result;
    }

    /** Composite tile metadata: the routes from location to destination, or the incidents in the viewport. */
    private JsonObject compositeImageData(Map<String, String> q) {
        String imagePrefix = q.getOrDefault("mapstyleid", "day") + "/" + q.get("width") + "x" + q.get("height") + "/";
        JsonArray images = new JsonArray();
        JsonArray incidentsOut = new JsonArray();
        JsonObject result = new JsonObject();
        if (!q.containsKey("viewport")) {
            JsonArray tripRoutes = new JsonArray();
            for (JsonObject r : routesBetween(geo(q.get("location")), geo(required(q, "destination")), new double[0],
                    1 + (int) num(q, "maxalternates", 0), false)) {
                JsonObject o = new JsonObject();
                copyIf(true, r, o, "Id", "Summary", "TravelTimeMinutes", "TotalDistance");
                o.add("Incidents", routeIncidents(r, incidentsOut));
                tripRoutes.add(o);
                images.add(image(q, imagePrefix + "route-" + str(r, "Id"), str(r, "Id")));
            }
            JsonObject trip = new JsonObject();
            trip.add("Routes", tripRoutes);
            result.add("Trip", trip);
        } else {
            Predicate<JsonObject> inViewport = within(q);
            images.add(image(q, imagePrefix + required(q, "viewport"), null));
            for (JsonObject i : this.incidents.values()) {
                if (inViewport.test(i)) {
                    incidentsOut.add(i);
                }
            }
        }
        result.add("Images", images);
        result.add("Incidents", incidentsOut);
        return result;
    }

    private static JsonObject image(Map<String, String> q, String key, String routeId) {
        JsonObject o = new JsonObject();
        if (q.containsKey("width")) {
            o.addProperty("Width", Integer.parseInt(q.get("width")));
        }
        if (q.containsKey("height")) {
            o.addProperty("Height", Integer.parseInt(q.get("height")));
        }
        o.addProperty("ImageKey", key);
        if (routeId != null) {
            o.addProperty("RouteId", routeId);
        }
        return o;
    }

    // ---- Saved locations ----

    private JsonElement locations(String api, String device, Map<String, String> q) {
        Map<Long, JsonObject> saved = this.locations.computeIfAbsent(device, d -> new LinkedHashMap<>());
        JsonObject l;
        switch (api) {
            case "GetLocations":
                JsonArray all = new JsonArray();
                saved.values().forEach(all::add);
                return all;
            case "GetUpdatedTimeInfoForConsumer":
                JsonObject times = new JsonObject();
                Set<String> fields = names(q.get("outputfields"));
                if ((fields == null || fields.contains("location")) && this.locationsUpdated.containsKey(device)) {
                    times.addProperty("Location", date(this.locationsUpdated.get(device).getTime()));
                }
                return times;
            case "CreateLocation":
                nameFree(saved, required(q, "name"), null);
                l = new JsonObject();
                l.addProperty("LocationId", this.nextLocationId++);
                l.addProperty("Latitude", num(q, "latitude"));
                l.addProperty("Longitude", num(q, "longitude"));
                l.addProperty("LocationType", (int) num(q, "locationtype", 0));
                setLocationFields(l, q);
                saved.put(l.get("LocationId").getAsLong(), l);
                break;
            case "UpdateLocation":
                l = location(saved, required(q, "locationid"));
                if (q.containsKey("name")) {
                    nameFree(saved, q.get("name"), l);
                }
                setLocationFields(l, q);
                break;
            case "DeleteLocation":
                l = location(saved, required(q, "locationid"));
                saved.remove(l.get("LocationId").getAsLong());
                break;
            default: // ReorderLocations
                Map<Long, JsonObject> ordered = new LinkedHashMap<>();
                for (String id : required(q, "order").split(",")) {
                    l = location(saved, id);
                    ordered.put(l.get("LocationId").getAsLong(), l);
                }
                ordered.putAll(saved);
                this.locations.put(device, ordered);
                l = null;
        }
        this.locationsUpdated.put(device, new Date());
        return l;
    }

    private static void setLocationFields(JsonObject l, Map<String, String> q) {
        for (String[] key : new String[][] {{"name", "Name"}, {"address", "Address"}, {"customdata", "CustomData"}}) {
            if (q.containsKey(key[0])) {
                l.addProperty(key[1], q.get(key[0]));
            }
        }
    }

    private static JsonObject location(Map<Long, JsonObject> saved, String id) {
        JsonObject l = saved.get(Long.parseLong(id.trim()));
        if (l == null) {
            throw new Fail(1080, "Location " + id + " is not in the database");
        }
        return l;
    }

    private static void nameFree(Map<Long, JsonObject> saved, String name, JsonObject self) {
        for (JsonObject l : saved.values()) {
            if (l != self && str(l, "Name").equalsIgnoreCase(name)) {
                throw new Fail(318, "Location name " + name + " is in use");
            }
        }
    }

    // ---- Trip library, analytics, PHS ----

    private JsonObject tripLibrary(Map<String, String> q) {
        if (this.tripLibrary == null) {
            throw new Fail(10, "No trip library");
        }
        JsonObject result = this.tripLibrary.getAsJsonObject().deepCopy();
        boolean same = str(result, "TripLibraryVersion").equals(q.get("currentTripLibraryVersion"));
        result.addProperty("SameTripLibraryVersion", same);
        if (same) {
            result.remove("Terminals");
        }
        return result;
    }

    private JsonObject reportData(String device, Map<String, String> q, String body) {
        JsonArray entries = JsonParser.parseString(body).getAsJsonArray();
        JsonArray bad = new JsonArray();
        for (JsonElement e : entries) {
            if (!e.isJsonObject() || !Arrays.stream(ANALYTICS_KEYS).allMatch(k -> has(e.getAsJsonObject(), k))) {
                bad.add(e.toString());
            }
        }
        this.posts.add(new Post("ReportData", device, q, body));
        JsonObject result = new JsonObject();
        result.addProperty("Received", entries.size());
        result.addProperty("Accepted", entries.size() - bad.size());
        result.add("BadData", bad);
        return result;
    }

    private JsonObject reportWrongTrafficColor(String device, Map<String, String> q, String body) {
        num(q, "latitude");
        num(q, "longitude");
        String id = "report-" + (this.userReportIds.size() + 1);
        this.userReportIds.add(id);
        this.posts.add(new Post("ReportWrongTrafficColor", device, q, body));
        JsonObject result = orEmpty(this.settings.get("WrongTrafficColor")).deepCopy();
        result.addProperty("UserReportId", id);
        result.addProperty("AcceptedCount", Arrays.stream(body.split(",")).filter(p -> !p.isBlank()).count());
        return result;
    }

    // ---- Areas and geometry ----

    /** The value under key of the first area (Corner1, Corner2) that holds the point. */
    private static Optional<JsonElement> areaValue(JsonArray areas, String key, double lat, double lon) {
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            JsonObject c1 = a.getAsJsonObject("Corner1");
            JsonObject c2 = a.getAsJsonObject("Corner2");
            if (inBox(lat, lon, new double[] {lat(c1), lon(c1), lat(c2), lon(c2)})) {
                return Optional.ofNullable(a.get(key));
            }
        }
        return Optional.empty();
    }

    /** The box (corner1/corner2, viewport, start/end latitude/longitude) of a request, or null for a radius. */
    private static double[] box(Map<String, String> q) {
        if (q.containsKey("corner1")) {
            double[] c1 = geo(q.get("corner1"));
            double[] c2 = geo(required(q, "corner2"));
            return new double[] {c1[0], c1[1], c2[0], c2[1]};
        }
        if (q.containsKey("viewport")) {
            return geo(q.get("viewport"));
        }
        if (q.containsKey("startlatitude")) {
            return new double[] {num(q, "startlatitude"), num(q, "startlongitude"),
                num(q, "endlatitude"), num(q, "endlongitude")};
        }
        return null;
    }

    /** The centre (center or latitude/longitude) of a radius request, or the middle of its box. */
    private static double[] center(Map<String, String> q) {
        double[] b = box(q);
        if (b != null) {
            return new double[] {(b[0] + b[2]) / 2, (b[1] + b[3]) / 2};
        }
        return q.containsKey("center") ? geo(q.get("center")) : new double[] {num(q, "latitude"), num(q, "longitude")};
    }

    /** Whether an item lies in the request's box, or in its radius (units 0: miles, 1: metres). */
    private static Predicate<JsonObject> within(Map<String, String> q) {
        double[] b = box(q);
        if (b != null) {
            return o -> inBox(lat(o), lon(o), b);
        }
        double[] c = center(q);
        double radiusKm = num(q, "radius") * ("1".equals(q.get("units")) ? 0.001 : KM_PER_MILE);
        return o -> km(c[0], c[1], lat(o), lon(o)) <= radiusKm;
    }

    private static boolean inBox(double lat, double lon, double[] b) {
        return lat >= Math.min(b[0], b[2]) && lat <= Math.max(b[0], b[2])
                && lon >= Math.min(b[1], b[3]) && lon <= Math.max(b[1], b[3]);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
    }

    /** The distance from a point to a polyline, on a local flat projection (good for short distances). */
    private static double distanceToLineKm(double lat, double lon, List<double[]> pts) {
        double kx = 111.32 * Math.cos(Math.toRadians(lat));
        double ky = 110.574;
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < pts.size(); i++) {
            double ax = (pts.get(i)[1] - lon) * kx, ay = (pts.get(i)[0] - lat) * ky;
            double bx = (pts.get(i + 1)[1] - lon) * kx, by = (pts.get(i + 1)[0] - lat) * ky;
            double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / len));
            best = Math.min(best, Math.hypot(ax + t * (bx - ax), ay + t * (by - ay)));
        }
        return best;
    }

    /** Decodes a Google-encoded polyline at 1e-5 precision into {lat, lon} points. */
    private static List<double[]> decode(String encoded) {
        List<double[]> pts = new ArrayList<>();
        int index = 0;
        int[] value = new int[2];
        while (index < encoded.length()) {
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            pts.add(new double[] {value[0] / 1e5, value[1] / 1e5});
        }
        return pts;
    }

    private static JsonObject boundingBox(List<double[]> pts) {
        double[] b = {90, 180, -90, -180};
        for (double[] p : pts) {
            b = new double[] {Math.min(b[0], p[0]), Math.min(b[1], p[1]), Math.max(b[2], p[0]), Math.max(b[3], p[1])};
        }
        JsonObject box = new JsonObject();
        box.add("Corner1", geoPoint(b[2], b[1]));
        box.add("Corner2", geoPoint(b[0], b[3]));
        return box;
    }

    private static JsonObject geoPoint(double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("Latitude", lat);
        o.addProperty("Longitude", lon);
        return o;
    }

    // ---- Small helpers ----

    /** The numbers of GeoPoint strings: "lat|lon", several joined with ",", or "lat|lon|heading|speed". */
    private static double[] geo(String value) {
        return Arrays.stream(value.split("[|,]")).mapToDouble(Double::parseDouble).toArray();
    }

    private static double lat(JsonObject o) {
        return num(o, o.has("Latitude") ? "Latitude" : "latitude");
    }

    private static double lon(JsonObject o) {
        return num(o, o.has("Longitude") ? "Longitude" : "longitude");
    }

    /** The lower-cased names of a comma list; null (no filter) for an absent list or "all". */
    private static Set<String> names(String list) {
        if (list == null || list.equalsIgnoreCase("all")) {
            return null;
        }
        Set<String> set = new LinkedHashSet<>();
        for (String s : list.split(",")) {
            set.add(s.trim().toLowerCase(Locale.ROOT));
        }
        return set;
    }

    private static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(8, "Missing parameter " + key);
        }
        return value;
    }

    private static double num(Map<String, String> q, String key) {
        return Double.parseDouble(required(q, key));
    }

    private static double num(Map<String, String> q, String key, double absent) {
        return q.containsKey(key) ? Double.parseDouble(q.get(key)) : absent;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static double num(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static void copyIf(boolean wanted, JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (wanted && from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    /** A date as the SDK reads it: yyyy-MM-dd'T'HH:mm:ss'Z', UTC. */
    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** A date as the SDK sends it: Java's Date.toString(), e.g. "Fri Jan 16 14:30:00 GMT+01:00 2015". */
    private static long javaDate(String value) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            throw new Fail(8, "Bad date " + value);
        }
    }

    /** A data file, read leniently (its // comments allowed), or null when the folder has no such file. */
    private static JsonElement load(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static JsonArray array(JsonElement e) {
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject orEmpty(JsonElement e) {
        return e == null || e.isJsonNull() ? new JsonObject() : e.getAsJsonObject();
    }
}
