package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's servers, for runs and tests on this machine (127.0.0.1 only). One base
 * address serves what the app asks of its main API, its computation web service
 * ({@code api/rr/measurement}), its blog portal ({@code api/blog.php}) and its banner host
 * ({@code mapi/update.txt}, {@code mapi/banner_<lang>.png}). The state lives in memory, seeded
 * from the files in {@code stubs/data} (read relative to the project root, or from the folder the
 * system property {@code stubserver.data} names); nothing is kept after stop.
 *
 * Seeded accounts (users.json): email / password / token / vendor token
 * - anna.svobodova@example.com / anna-password-1 / token-anna / google google-token-anna
 *   (Sport, female, short measurements allowed, complete training profile, 3 measurements in the
 *   last days from measurements.json)
 * - petr.novak@example.com / petr-password-1 / token-petr / facebook facebook-token-petr
 *   (FREE, male, training profile in progress with 5 measurements to go)
 * - jan.dvorak@example.com / jan-password-1 / token-jan / strava strava-refresh-jan (SportTrial)
 * Partner codes (partner-codes.json): CLUB-ATLETIKA (gives Sport), PARTNER2024 (gives SportTrial).
 * Strava auth codes (strava-codes.json): strava-code-eva (new athlete Eva Horakova, token
 * strava-refresh-eva), strava-code-jan (token of the seeded user Jan).
 * Countries (countries.json): 1 CZ, 2 SK, 3 DE, 4 AT, 5 GB, 6 US, each flag an image on this
 * server (img/flag_<code>.png). Blog posts (blog.json): en posts 11, 12, 13 (groups 1, 2, 5),
 * 14 (group 3), tutorials 21, 22 (group 6); cs 31, 32; de 41.
 * Client info (client-info.json): valneFen/Android minimum version 3100. Banner update stamp 4 and
 * banners en, cs, de; countdown banners for CZ (48 h) and DE (24 h) from the server's start
 * (marketing.json). Recommendation texts and colours by score (recommendations.json): the
 * recommendation of a day is {"evaluation": {cs, en, de}, "recommendation": {cs, en, de}}, the
 * metadata of a measurement carries its "color".
 *
 * Errors of the main API come as {"errorKey": ...} with the keys of the app's BaseApiMethod table;
 * an unknown or missing X-Auth-Token gets 401 "invalidToken", an unknown path or method 404
 * "notFound". The computation web service answers errors as a JSON string, "E0011 ..." for a too
 * short measurement.
 */
public class StubServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new Gson();
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] ME_KEYS = {"id", "account", "name", "surname", "email", "gender",
            "accountExpirationDate", "lastAccountExpireByType", "profilePicture", "canShortMeasure",
            "disabledByCoach", "shouldExtend", "disablePMCH", "activeTrainingProfile", "trainingProfiles"};
    private static final String[] REGISTRATION_FIELDS = {"email", "password", "passwordRepeat", "name",
            "surname", "gender", "birthday", "birthmonth", "birthyear", "language"};
    private static final String[] VENDORS = {"facebook", "google", "strava"};

    private final HttpServer http;
    private final String baseUrl;
    private final Path data;
    private final boolean verbose;
    private final long startedAt = System.currentTimeMillis();

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<Measurement> measurements = new ArrayList<>();
    private final JsonArray partnerCodes;
    private final JsonArray stravaCodes;
    private final JsonArray countries;
    private final JsonArray clientInfo;
    private final JsonArray recommendations;
    private final JsonArray blog;
    private final JsonObject marketing;
    private int nextUserId = 1001;
    private int nextMeasurementId = 5001;

    /** One stored measurement: its owner, start, kind and the values computed from its intervals. */
    private record Measurement(int id, int userId, Date datetime, String type, boolean withActivity, RrAnalysis values) {
        boolean isShort() {
            return type.equals("short");
        }
    }

    /** A refusal: the status and body sent instead of the normal reply. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final String body;

        ApiError(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    private StubServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        data = Paths.get(System.getProperty("stubserver.data", "stubs/data")).toAbsolutePath();
        partnerCodes = read("partner-codes.json").getAsJsonArray();
        stravaCodes = read("strava-codes.json").getAsJsonArray();
        countries = read("countries.json").getAsJsonArray();
        clientInfo = read("client-info.json").getAsJsonArray();
        recommendations = read("recommendations.json").getAsJsonArray();
        blog = read("blog.json").getAsJsonArray();
        marketing = read("marketing.json").getAsJsonObject();
        for (JsonElement element : read("users.json").getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            for (JsonElement token : user.remove("tokens").getAsJsonArray()) {
                tokens.put(token.getAsString(), user.get("id").getAsInt());
            }
            users.put(user.get("id").getAsInt(), user);
        }
        seedMeasurements();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (JsonElement country : countries) {
            country.getAsJsonObject().addProperty("flag", baseUrl + text(country.getAsJsonObject(), "flag"));
        }
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, false);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored record of the user with this email (a copy), or null: what the server keeps. */
    public synchronized JsonObject user(String email) {
        JsonObject user = userByEmail(email);
        return user == null ? null : user.deepCopy();
    }

    /** Sets the lowest app version the client info of this platform ("Android") asks for. */
    public synchronized void setMinimumVersion(String type, int version) {
        find(clientInfo, seed -> text(seed, "type").equals(type)).addProperty("minimumVersion", version);
    }

    /** Runs the server in the foreground; the port comes from the first argument, 8080 by default. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, true);
        System.out.println("Stand-in server at " + server.baseUrl() + " (data from " + server.data + ")");
        Thread.currentThread().join();
    }

    // --------------------------
    // HTTP
    // --------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // Collapses "//" too: GetMeasurements appends "/app/v1/..." to a base ending in "/"
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
        int status = 200;
        String type = JSON;
        byte[] body;
        try {
            Object reply;
            synchronized (this) {
                reply = route(method, path, query(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            if (reply instanceof byte[]) {
                type = path.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
                body = (byte[]) reply;
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = e.body.getBytes(StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            status = 400;
            body = error(400, "badFromat").body.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = error(500, "serverError").body.getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) {
            System.out.println(method + " /" + path + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one request: a JsonElement, or the bytes of a file. */
    private Object route(String method, String path, Map<String, String> query, Headers headers, String body) throws IOException {
        String request = method + " " + path;
        if (request.startsWith("GET auth/v1/verify-strava-auth-code/")) {
            return verifyStravaCode(path.substring("auth/v1/verify-strava-auth-code/".length()));
        } else if (request.startsWith("POST app/v1/fcm-token/")) {
            return registerFcmToken(userFor(headers), path.substring("app/v1/fcm-token/".length()));
        } else if (request.matches("GET mapi/banner_[a-z]+\\.png")) {
            return file("img/" + path.substring("mapi/".length()));
        } else if (request.matches("GET img/[a-z0-9_]+\\.png")) {
            return file(path);
        }
        switch (request) {
            case "GET eshop/v1/languages":
                return array("cs", "en", "de");
            case "GET auth/v1/token":
                return logIn(headers.getFirst("X-Auth-Login"), headers.getFirst("X-Auth-Password"));
            case "POST auth/v1/single-sign-on":
                return singleSignOn(parse(body));
            case "PUT auth/v1/reset-user-password":
                return resetPassword(parse(body));
            case "POST app/v1/register":
                return register(parse(body));
            case "GET app/v1/me":
                return me(userFor(headers));
            case "GET app/v1/me/recommendation":
                return recommendation(userFor(headers), query.get("date"));
            case "GET measurement/v1/metadata":
                return metadata(userFor(headers), query.get("id"));
            case "GET app/v1/measurement":
                return measurementsFrom(userFor(headers), query.get("dateFrom"));
            case "GET partner/v1/validator":
                return new JsonPrimitive(partnerCode(query.get("code")) != null);
            case "GET eshop/v1/eshop-data/countries":
                return countries;
            case "GET app/v1/client-info":
                return clientInfo(query.get("product"), query.get("type"));
            case "GET app/v1/marketing":
            case "PUT app/v1/marketing":
                return marketing(method, query, userFor(headers));
            case "POST api/rr/measurement":
                return storeMeasurement(body);
            case "GET api/blog.php":
                return blog(query);
            case "GET mapi/update.txt":
                return marketing.get("bannerVersion").getAsString().getBytes(StandardCharsets.UTF_8);
            default:
                throw error(404, "notFound");
        }
    }

    // --------------------------
    // Accounts
    // --------------------------

    /** The token as a JSON string literal, as LogInViaEmailAndPassword reads it. */
    private JsonElement logIn(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) {
            throw error(400, "missingData");
        }
        JsonObject user = userByEmail(email);
        if (user == null || !password.equals(text(user, "password"))) {
            throw error(401, "badCredentials");
        }
        return new JsonPrimitive(newToken(user));
    }

    /** A vendor token logs in the user who registered with it (vendor "google" → googleToken). */
    private JsonElement singleSignOn(JsonObject body) {
        String vendor = text(body, "vendor");
        String payload = text(body, "payload");
        if (isEmpty(vendor)) {
            throw error(400, "noVendor");
        } else if (isEmpty(payload)) {
            throw error(400, "noPayload");
        } else if (!List.of(VENDORS).contains(vendor)) {
            throw error(400, "invalidVendor");
        }
        for (JsonObject user : users.values()) {
            if (payload.equals(text(user, vendor + "Token"))) {
                return object("authToken", newToken(user));
            }
        }
        throw error(404, vendor + "SsoNoUser");
    }

    private JsonElement verifyStravaCode(String code) {
        JsonObject athlete = find(stravaCodes, seed -> text(seed, "code").equals(code));
        if (athlete == null) {
            throw error(400, "stravaFailed");
        }
        JsonObject reply = athlete.deepCopy();
        reply.remove("code");
        return reply;
    }

    /** Records the request; the mail with the reset link is only noted on the user. */
    private JsonElement resetPassword(JsonObject body) {
        if (isEmpty(text(body, "email"))) {
            throw error(400, "missingField");
        }
        JsonObject user = userByEmail(text(body, "email"));
        if (user == null) {
            throw error(404, "userDoesNotExist");
        }
        user.addProperty("passwordResetRequested", true);
        return object("mailSent", true);
    }

    private JsonElement register(JsonObject body) {
        // a single sign-on registration has no password (the app hides the field and sends "")
        boolean sso = !isEmpty(text(body, "googleTokenId")) || !isEmpty(text(body, "facebookAuthToken"))
                || !isEmpty(text(body, "stravaAuthToken"));
        for (String field : REGISTRATION_FIELDS) {
            if (isEmpty(text(body, field)) && !(sso && field.startsWith("password"))) {
                throw error(400, "missingField");
            }
        }
        String email = text(body, "email").trim();
        String password = text(body, "password");
        String gender = text(body, "gender").toUpperCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw error(400, "badEmailFormat");
        } else if (!sso && password.length() < 8) {
            throw error(400, "shortPassword");
        } else if (!password.equals(text(body, "passwordRepeat"))) {
            throw error(400, "unmatchingPasswords");
        } else if (!gender.startsWith("M") && !gender.startsWith("F")) {
            throw error(400, "badFromat");
        }
        LocalDate birth;
        try {
            birth = LocalDate.of(Integer.parseInt(text(body, "birthyear")), Integer.parseInt(text(body, "birthmonth")),
                    Integer.parseInt(text(body, "birthday")));
        } catch (NumberFormatException | DateTimeException e) {
            throw error(400, "badBirthdate");
        }
        if (!birth.isBefore(LocalDate.now())) {
            throw error(400, "badBirthdate");
        }
        if (userByEmail(email) != null) {
            throw error(409, "usedEmail");
        }
        String[][] vendorTokens = {{"googleTokenId", "googleToken", "googleUsed"},
                {"facebookAuthToken", "facebookToken", "fbUsed"}, {"stravaAuthToken", "stravaToken", "stravaUsed"}};
        for (String[] vendor : vendorTokens) {
            String token = text(body, vendor[0]);
            for (JsonObject other : users.values()) {
                if (token != null && token.equals(text(other, vendor[1]))) {
                    throw error(409, vendor[2]);
                }
            }
        }
        JsonObject partner = null;
        if (!isEmpty(text(body, "partnerCode")) && (partner = partnerCode(text(body, "partnerCode"))) == null) {
            throw error(400, "cannotRegister");
        }
        String country = text(body, "country");
        if (country != null && find(countries, known -> text(known, "id").equals(country)) == null) {
            throw error(400, "badFromat");
        }

        JsonObject user = object("id", nextUserId++, "email", email, "password", password, "name", text(body, "name"),
                "surname", text(body, "surname"), "gender", gender.substring(0, 1), "birthday", birth.toString(),
                "phone", text(body, "phone"), "country", body.get("country"), "language", text(body, "language"),
                "account", partner != null ? text(partner, "account") : "FREE", "partnerCode", text(body, "partnerCode"),
                "canShortMeasure", 0, "canUpgrade", 1, "disabledByCoach", 0, "shouldExtend", 0, "disablePMCH", 0,
                "activeTrainingProfile", null, "trainingProfiles", new JsonArray());
        for (String[] vendor : vendorTokens) {
            user.addProperty(vendor[1], text(body, vendor[0]));
        }
        users.put(user.get("id").getAsInt(), user);
        return object("authToken", newToken(user), "mailSent", true);
    }

    /** The fields User.fromJsonObject reads; counts and stats come from the stored measurements. */
    private JsonElement me(JsonObject user) {
        JsonObject me = new JsonObject();
        for (String key : ME_KEYS) {
            me.add(key, user.has(key) ? user.get(key) : JsonNull.INSTANCE);
        }
        me.add("accountInfo", object("canUpgrade", user.get("canUpgrade")));
        List<Measurement> own = measurementsOf(user, 0);
        int standardLast60Days = 0;
        int standardWithActivity = 0;
        JsonObject stats = new JsonObject();
        for (Measurement m : own) {
            if (m.type().equals("standard")) {
                standardLast60Days += m.datetime().getTime() > System.currentTimeMillis() - 60 * DAY ? 1 : 0;
                standardWithActivity += m.withActivity() ? 1 : 0;
            }
            range(stats, m.isShort() ? "TS" : "TP", m.values().score);
            range(stats, "PA", m.values().replenishment);
            range(stats, "SY", m.values().consumption);
        }
        me.addProperty("countAllValidStandardMeasurementsForLast60Days", standardLast60Days);
        me.addProperty("countAllStandardMeasurementsWithActivities", standardWithActivity);
        me.add("stats", own.isEmpty() ? JsonNull.INSTANCE : stats);
        return me;
    }

    private static void range(JsonObject stats, String key, double value) {
        if (!stats.has("min" + key) || value < stats.get("min" + key).getAsDouble()) {
            stats.addProperty("min" + key, value);
        }
        if (!stats.has("max" + key) || value > stats.get("max" + key).getAsDouble()) {
            stats.addProperty("max" + key, value);
        }
    }

    private JsonElement registerFcmToken(JsonObject user, String token) {
        if (token.isEmpty()) {
            throw error(400, "missingData");
        }
        user.addProperty("fcmToken", token);
        return object("fcmToken", token);
    }

    // --------------------------
    // Measurements
    // --------------------------

    /**
     * The computation web service: parses the content StoreMeasurement builds (start date and time,
     * "time;rr" lines, end, "info:" lines) and stores a measurement for the token's user.
     */
    private JsonElement storeMeasurement(String body) {
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, quote("Bad request"));
        }
        Integer userId = tokens.get(text(request, "MyApiToken"));
        if (userId == null || !userId.toString().equals(text(request, "MyApiUserId"))) {
            throw new ApiError(401, quote("Unknown user or token"));
        }
        String[] lines = isEmpty(text(request, "content")) ? new String[0] : text(request, "content").split("\r?\n");
        Date start;
        try {
            start = new SimpleDateFormat("ddMMyyyyHHmm").parse(lines[0] + lines[1]);
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            throw new ApiError(400, quote("Bad content"));
        }
        List<Integer> rr = new ArrayList<>();
        boolean withActivity = false;
        try {
            for (String line : lines) {
                if (line.contains(";") && !line.startsWith("info:")) {
                    rr.add(Integer.parseInt(line.substring(line.indexOf(';') + 1).trim()));
                }
                withActivity |= line.startsWith("info:p9:");
            }
        } catch (NumberFormatException e) {
            throw new ApiError(400, quote("Bad content"));
        }
        int lying = request.has("interval1") ? request.get("interval1").getAsInt() : 0;
        int required = request.has("interval2") ? request.get("interval2").getAsInt() : 0;
        if (rr.size() < required || lying <= 0 || lying >= rr.size()) {
            throw new ApiError(400, quote("E0011: measurement too short, " + rr.size() + " intervals"));
        }
        String model = String.valueOf(text(request, "intendedForModel"));
        String type = model.contains("short") ? "short" : model.contains("gauss") ? "gauss" : "standard";
        Measurement m = new Measurement(nextMeasurementId++, userId, start, type, withActivity, new RrAnalysis(rr, lying));
        measurements.add(m);
        return object("id", m.id());
    }

    /** Newest first, as GetMeasurements takes the first one of the newest day as the last. */
    private JsonElement measurementsFrom(JsonObject user, String dateFrom) {
        JsonArray list = new JsonArray();
        for (Measurement m : measurementsOf(user, dateFrom == null ? 0 : Long.parseLong(dateFrom) * 1000)) {
            list.add(measurementJson(m));
        }
        return object("measurements", list);
    }

    /** Values of the measurement and their means over the user's 7 days up to it (the "7" keys). */
    private JsonObject measurementJson(Measurement m) {
        double[] sums = new double[4];
        int count = 0;
        int sameKind = 0;
        for (Measurement other : measurements) {
            if (other.userId() == m.userId() && !other.datetime().after(m.datetime()) && other.datetime().getTime() > m.datetime().getTime() - 7 * DAY) {
                sums[0] += other.values().consumption;
                sums[1] += other.values().replenishment;
                sums[2] += other.values().cardiovascularAge;
                count++;
                if (other.isShort() == m.isShort()) {
                    sums[3] += other.values().score;
                    sameKind++;
                }
            }
        }
        String scoreKey = m.isShort() ? "TS" : "TP";
        JsonObject values = object("SY", m.values().consumption, "PA", m.values().replenishment,
                "CA", m.values().cardiovascularAge, scoreKey, m.values().score,
                "SY7", RrAnalysis.round(sums[0] / count), "PA7", RrAnalysis.round(sums[1] / count),
                "CA7", RrAnalysis.round(sums[2] / count), scoreKey + "7", RrAnalysis.round(sums[3] / sameKind));
        return object("id", m.id(), "datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.datetime()),
                "type", m.type(), "short", m.isShort() ? 1 : 0, "invalid", 0, "unavailable", 0,
                "compensation", m.values().compensation, "relativeValues", values);
    }

    /** Evaluation and recommendation texts (cs, en, de) for the user's last measurement of the day. */
    private JsonElement recommendation(JsonObject user, String date) {
        for (Measurement m : measurementsOf(user, 0)) {
            if (new SimpleDateFormat("yyyy-MM-dd").format(m.datetime()).equals(date)) {
                JsonObject band = band(m);
                return object("date", date, "evaluation", band.get("evaluation"), "recommendation", band.get("recommendation"));
            }
        }
        throw error(404, "noData");
    }

    private JsonElement metadata(JsonObject user, String id) {
        for (Measurement m : measurementsOf(user, 0)) {
            if (String.valueOf(m.id()).equals(id)) {
                return object("id", m.id(), "type", m.type(), "color", band(m).get("color"));
            }
        }
        throw error(404, "noData");
    }

    /** The first recommendation band whose minimum score the measurement reaches. */
    private JsonObject band(Measurement m) {
        for (JsonElement band : recommendations) {
            if (m.values().score >= band.getAsJsonObject().get("minScore").getAsDouble()) {
                return band.getAsJsonObject();
            }
        }
        return recommendations.get(recommendations.size() - 1).getAsJsonObject();
    }

    private List<Measurement> measurementsOf(JsonObject user, long fromMillis) {
        List<Measurement> own = new ArrayList<>();
        for (Measurement m : measurements) {
            if (m.userId() == user.get("id").getAsInt() && m.datetime().getTime() >= fromMillis) {
                own.add(m);
            }
        }
        own.sort(Comparator.comparing(Measurement::datetime).thenComparing(Measurement::id).reversed());
        return own;
    }

    /**
     * Measurements of measurements.json, days before today: each repeats its "lay" and "stand" RR
     * patterns to the pulse counts StoreMeasurement sends and goes through the same analysis.
     */
    private void seedMeasurements() throws IOException {
        for (JsonElement element : read("measurements.json").getAsJsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            boolean isShort = text(seed, "type").equals("short");
            int lying = isShort ? 60 : 150;
            int total = isShort ? 240 : 510;
            List<Integer> rr = new ArrayList<>();
            JsonArray lay = seed.getAsJsonArray("lay");
            JsonArray stand = seed.getAsJsonArray("stand");
            for (int i = 0; i < total; i++) {
                rr.add(i < lying ? lay.get(i % lay.size()).getAsInt() : stand.get(i % stand.size()).getAsInt());
            }
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, -seed.get("daysAgo").getAsInt());
            String[] time = text(seed, "time").split(":");
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            start.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            measurements.add(new Measurement(nextMeasurementId++, userByEmail(text(seed, "email")).get("id").getAsInt(),
                    start.getTime(), text(seed, "type"), seed.get("activity").getAsBoolean(), new RrAnalysis(rr, lying)));
        }
    }

    // --------------------------
    // Catalogues, marketing, blog
    // --------------------------

    private JsonElement clientInfo(String product, String type) {
        JsonObject info = find(clientInfo, seed -> text(seed, "product").equals(product) && text(seed, "type").equals(type));
        if (info == null) {
            throw error(404, "noData");
        }
        JsonObject reply = info.deepCopy();
        reply.addProperty("productionComputationWebserviceUrl", baseUrl);
        return reply;
    }

    /** GET cmd=showCountdownBanner (country, platform), PUT cmd=markHrmPaired. */
    private JsonElement marketing(String method, Map<String, String> query, JsonObject user) {
        if (method.equals("PUT") && "markHrmPaired".equals(query.get("cmd"))) {
            user.addProperty("hrmPaired", true);
            return object("hrmPaired", true);
        } else if (method.equals("PUT") || !"showCountdownBanner".equals(query.get("cmd"))) {
            throw error(400, "badFromat");
        }
        long remaining = 0;
        String link = "";
        for (JsonElement element : marketing.getAsJsonArray("countdowns")) {
            JsonObject countdown = element.getAsJsonObject();
            if (text(countdown, "country").equalsIgnoreCase(query.get("country"))
                    && text(countdown, "platform").equalsIgnoreCase(query.get("platform"))) {
                remaining = (startedAt + countdown.get("hours").getAsLong() * 3600 * 1000 - System.currentTimeMillis()) / 1000;
                link = text(countdown, "link");
            }
        }
        return object("show", remaining > 0 ? "true" : "false", "countdownRemainingSeconds", Math.max(0, remaining), "link", link);
    }

    /**
     * lang with article_id: the post with its perex and content blocks; lang with optional group_id
     * and limit: the newest posts, images and urls on this server.
     */
    private JsonElement blog(Map<String, String> query) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : blog) {
            JsonObject post = element.getAsJsonObject().deepCopy();
            post.addProperty("img", baseUrl + text(post, "img"));
            post.addProperty("url", baseUrl + "api/blog.php?lang=" + text(post, "lang") + "&article_id=" + text(post, "id"));
            if (query.containsKey("article_id") ? text(post, "id").equals(query.get("article_id"))
                    : text(post, "lang").equals(query.get("lang"))
                    && (!query.containsKey("group_id") || text(post, "group_id").equals(query.get("group_id")))) {
                posts.add(post);
            }
        }
        if (query.containsKey("article_id")) {
            if (posts.isEmpty()) {
                throw error(404, "noData");
            }
            return posts.get(0);
        }
        posts.sort(Comparator.comparing((JsonObject post) -> text(post, "date")).reversed());
        JsonArray list = new JsonArray();
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
        for (JsonObject post : posts.subList(0, Math.min(limit, posts.size()))) {
            post.remove("perex");
            post.remove("content");
            list.add(post);
        }
        return list;
    }

    private JsonObject partnerCode(String code) {
        return find(partnerCodes, seed -> text(seed, "code").equalsIgnoreCase(code));
    }

    // --------------------------
    // Helpers
    // --------------------------

    private JsonObject userFor(Headers headers) {
        Integer id = tokens.get(String.valueOf(headers.getFirst("X-Auth-Token")));
        if (id == null) {
            throw error(401, "invalidToken");
        }
        return users.get(id);
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (text(user, "email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    private static ApiError error(int status, String errorKey) {
        return new ApiError(status, object("errorKey", errorKey).toString());
    }

    /** An object of the given keys and values (strings, numbers, booleans, JSON, null). */
    private static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    private static JsonObject find(JsonArray array, Predicate<JsonObject> test) {
        for (JsonElement element : array) {
            if (test.test(element.getAsJsonObject())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw error(400, "badFromat");
        }
    }

    /** The value as text, or null when absent or JSON null. */
    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String quote(String text) {
        return new JsonPrimitive(text).toString();
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(name)));
    }

    private byte[] file(String name) throws IOException {
        Path path = data.resolve(name);
        if (!Files.isRegularFile(path)) {
            throw error(404, "notFound");
        }
        return Files.readAllBytes(path);
    }
}
