/*
 * Stand-in for the QA Manager REST backend (not served here): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the calls behind Global's addresses (Global.setBackend) in
 * the JSON shapes the app parses. It keeps its own data (users, accounts, cities, divisions,
 * contractor firms, inspection and question types, questions, targeted templates, jobs,
 * notification rules, OQ records, footage records), loaded from a JSON file such as
 * backend-data.json beside this file, and changes it in memory (notification rules, template
 * counts; jobs, footage and OQ records from FirebaseSync). Sign-in (POST users/login) checks the password from the data and hands out a signed
 * token; every other call needs that token in x-access-token and the user's account in x-account-key, as the
 * app always sends them.
 *
 * Run alone: java -cp <classes>:<gson.jar> backendstub.BackendServer [data.json] [port]
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
    /** The data file the start command uses, relative to the project folder. */
    public static final File DEFAULT_DATA = new File("stubs/backendstub/backend-data.json");
    public static final int DEFAULT_PORT = 8089;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String[] AREA_KEYS = {"Concrete", "Lawn", "RoadShoulder", "Gravel", "Brick", "Other"};

    private final JsonObject data;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(InputStream in) {
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public BackendServer(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static BackendServer start(File dataFile, int port) throws IOException {
        return new BackendServer(dataFile).start(port);
    }

    public static BackendServer start(InputStream dataIn, int port) throws IOException {
        return new BackendServer(dataIn).start(port);
    }

    /** Listens on this machine's loopback address; port 0 takes a free port (see port()). */
    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backendstub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address to give Global.setBackend (or -Dqamanager.backend). */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        File file = args.length > 0 ? new File(args[0]) : DEFAULT_DATA;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        BackendServer s = start(file, port);
        System.out.println("QA backend stand-in on " + s.baseUrl() + " with " + file);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (ex.getRequestMethod().equals("GET") && path.matches("logos/\\d+\\.png")) {
                send(ex, 200, "image/png", logo(Integer.parseInt(path.replaceAll("\\D", ""))));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            Reply reply;
            synchronized (this) {
                reply = route(ex, ex.getRequestMethod(), path, json);
            }
            send(ex, reply.status, "application/json", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", GSON.toJson(error("Bad request: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex, String method, String path, JsonObject body) {
        if (path.equals("users/login")) {
            return method.equals("POST") ? login(body) : new Reply(405, error("Use POST"));
        }
        JsonObject user = userForToken(ex.getRequestHeaders().getFirst("x-access-token"));
        if (user == null) {
            return new Reply(401, error("Invalid or missing access token. Please sign in again."));
        }
        if (!Objects.equals(str(user, "accountKey"), ex.getRequestHeaders().getFirst("x-account-key"))) {
            return new Reply(401, error("Invalid or missing account key."));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String key = method + " " + path;
        switch (key) {
            case "POST jobs/list": return ok(jobList(user, body));
            case "POST jobs/footageDetails": return footage(body);
            case "GET locations/cities": return ok(obj("Locations", all("cities")));
            case "GET locations/divisions": return ok(divisions());
            case "GET users/supervisors": return ok(users("ADMIN", "SUPERVISOR"));
            case "GET users/inspectors": return ok(users("INSPECTOR"));
            case "GET users/contractors": return ok(users("CONTRACTOR"));
            case "GET users/crewLeaders": return ok(users("CREW_LEADER"));
            case "POST agencies": return ok(firms(body, base));
            case "GET inspectionTypes": return ok(obj("allInspectionTypes", all("inspectionTypes")));
            case "GET questions": return ok(obj("questionsByFilter", questionsByRole(query.get("role"), query.get("inspectionType"))));
            case "GET targetedInspections": return ok(obj("targetedInspections", all("targetedTemplates")));
            case "POST notificationRules": return createRules(user, body);
            case "PUT notificationRules": return updateRules(user, body);
            case "POST oq/contractorEmployees": return oqChecks(body);
            default:
        }
        if (method.equals("GET") && path.startsWith("questionTypes/")) {
            String typeId = path.substring("questionTypes/".length());
            return ok(obj("questionTypes", select("questionTypes", "inspectionTypeId", typeId)));
        }
        if (method.equals("GET") && path.startsWith("targetedInspections/questions/")) {
            String id = path.substring("targetedInspections/questions/".length());
            if (find("targetedTemplates", "_id", id) == null) {
                return new Reply(404, error("Template not found"));
            }
            return ok(obj("_id", id, "questions", select("questions", "templateId", id)));
        }
        if (method.equals("PUT") && path.startsWith("targetedInspections/inspectionConducted/")) {
            JsonObject template = find("targetedTemplates", "_id", path.substring(path.lastIndexOf('/') + 1));
            if (template == null) {
                return new Reply(404, error("Template not found"));
            }
            template.add("inspectionConducted", body.get("inspectionConducted"));
            return ok(obj("error", false, "message", "Inspection count updated", "targetedInspection", template));
        }
        return new Reply(404, error("No such call: " + key));
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static JsonObject error(String message) {
        return obj("Error", true, "Message", message, "error", true, "message", message);
    }

    // ---------------------------------------------------------------- sign-in

    private Reply login(JsonObject body) {
        String email = str(body, "email");
        JsonObject user = null;
        for (JsonObject u : list("users")) {
            if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) {
                user = u;
                break;
            }
        }
        if (user == null || !Objects.equals(str(user, "password"), str(body, "password"))) {
            return new Reply(401, error("Invalid email or password."));
        }
        JsonObject account = find("accounts", "accountKey", str(user, "accountKey"));
        JsonObject profile = obj("id", user.get("id"), "firstName", user.get("firstName"),
                "lastName", user.get("lastName"), "email", user.get("email"), "phone", user.get("phone"),
                "role", user.get("role"));
        for (Map.Entry<String, JsonElement> e : (account == null ? new JsonObject() : account).entrySet()) {
            profile.add(e.getKey(), e.getValue());
        }
        String role = str(user, "role");
        profile.addProperty("isAdmin", "ADMIN".equals(role));
        profile.addProperty("isSupervisor", "SUPERVISOR".equals(role));
        profile.addProperty("isInspector", "INSPECTOR".equals(role));
        profile.addProperty("isCrewLeader", "CREW_LEADER".equals(role));
        profile.addProperty("isContractor", "CONTRACTOR".equals(role));
        String nonce = Long.toHexString(new SecureRandom().nextLong());
        String token = user.get("id").getAsString() + "." + nonce + "." + sign(user.get("id").getAsString() + "." + nonce);
        return ok(obj("Error", false, "Message", "Signed in", "token", token, "user", profile));
    }

    /** Tokens are "userId.nonce.hmac", signed with the data's tokenSecret, so they outlive a restart. */
    private JsonObject userForToken(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        return find("users", "id", parts[0]);
    }

    private String sign(String text) {
        try {
            String secret = data.has("tokenSecret") ? str(data, "tokenSecret") : "qam-backend-stand-in";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- lists

    private JsonObject users(String... roles) {
        Set<String> wanted = new HashSet<>(List.of(roles));
        JsonArray out = new JsonArray();
        for (JsonObject u : list("users")) {
            if (wanted.contains(str(u, "role"))) {
                out.add(obj("id", u.get("id"), "first_name", u.get("firstName"), "last_name", u.get("lastName"),
                        "email", u.get("email"), "primaryPhone", u.get("phone")));
            }
        }
        return obj("Error", false, "Message", out.size() + " users", "Users", out);
    }

    private JsonObject divisions() {
        JsonArray out = new JsonArray();
        for (JsonElement d : all("divisions")) {
            out.add(obj("division", d));
        }
        return obj("Locations", out);
    }

    private JsonArray firms(JsonObject body, String base) {
        List<JsonObject> firms = new ArrayList<>();
        for (JsonObject f : list("contractorFirms")) {
            JsonObject copy = f.deepCopy();
            copy.addProperty("logo_url", base + "logos/" + str(f, "agency_id") + ".png");
            firms.add(copy);
        }
        return page(firms, body.has("page") ? body.get("page").getAsInt() : 1, 30);
    }

    /** A plain square in the firm's logoColor, for the job rows' firm logo. */
    private synchronized byte[] logo(int agencyId) throws IOException {
        JsonObject firm = find("contractorFirms", "agency_id", String.valueOf(agencyId));
        Color color = firm != null && firm.has("logoColor") ? Color.decode(str(firm, "logoColor")) : Color.GRAY;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (x < 8 || y < 8 || x > 55 || y > 55) ? Color.WHITE.getRGB() : color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonArray questionsByRole(String role, String inspectionTypeId) {
        Set<String> types = new HashSet<>();
        for (JsonObject t : list("questionTypes")) {
            if (Objects.equals(str(t, "inspectionTypeId"), inspectionTypeId)) {
                types.add(str(t, "_id"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject q : list("questions")) {
            boolean roleOk = !q.has("roles") || role != null && q.getAsJsonArray("roles").contains(new JsonPrimitive(role.toUpperCase()));
            if (types.contains(str(q, "questionTypeId")) && !q.has("templateId") && roleOk) {
                out.add(q);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- jobs

    private JsonObject jobList(JsonObject user, JsonObject f) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject job : list("jobs")) {
            JsonObject address = job.has("address") ? job.getAsJsonObject("address") : new JsonObject();
            boolean match = contains(str(job, "jobName"), str(f, "jobName"))
                    && contains(str(job, "jobNumber"), str(f, "jobNumber"))
                    && within(str(job, "dateCreated"), str(f, "dateCreated"), str(f, "dateCreatedTo"))
                    && within(str(job, "dateModified"), str(f, "lastUpdated"), str(f, "lastUpdatedTo"))
                    && in(f, "status", str(job, "jobStatus")) && in(f, "jobType", str(job, "jobType"))
                    && in(f, "city", str(address, "city")) && in(f, "division", str(address, "division"))
                    && in(f, "inspector", str(job, "inspectorId")) && in(f, "supervisor", str(job, "supervisorId"))
                    && in(f, "contractor", str(job, "contractorFirmId"));
            // A contractor sees only the jobs of the firm he works for.
            if ("CONTRACTOR".equals(str(user, "role")) && !Objects.equals(str(user, "firmId"), str(job, "contractorFirmId"))) {
                match = false;
            }
            if (match) {
                found.add(job);
            }
        }
        found.sort(Comparator.comparing((JsonObject j) -> str(j, "dateModified"), Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed());
        JsonArray jobs = new JsonArray();
        for (JsonElement j : page(found, intOr(f, "page", 1), intOr(f, "count", 30))) {
            jobs.add(expandJob(j.getAsJsonObject()));
        }
        return obj("Error", false, "Message", found.size() + " jobs match", "jobs", jobs);
    }

    /** Every stored job, in the shape the app parses (what the cloud functions mirror into Firebase). */
    public synchronized JsonArray expandedJobs() {
        JsonArray jobs = new JsonArray();
        for (JsonObject job : list("jobs")) {
            jobs.add(expandJob(job));
        }
        return jobs;
    }

    /**
     * Stores a job written to Firebase by the app, as the cloud functions do: people and firm are kept by
     * their ids, the position as lat/lng; an existing job with the same jobId is replaced.
     */
    public synchronized void storeJob(JsonObject written) {
        JsonObject job = new JsonObject();
        for (Map.Entry<String, JsonElement> e : written.entrySet()) {
            if (!e.getKey().matches("schemaVersion|version|isActive|supervisor|inspector|contractorPersonnel|contractorFirm|submittedBy|loc|totalFootage")) {
                job.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String[][] ids = {{"supervisor", "userId", "supervisorId"}, {"inspector", "userId", "inspectorId"},
                {"contractorPersonnel", "userId", "contractorPersonnelId"}, {"submittedBy", "userId", "submittedById"},
                {"contractorFirm", "agencyId", "contractorFirmId"}};
        for (String[] id : ids) {
            if (written.has(id[0]) && written.get(id[0]).isJsonObject() && written.getAsJsonObject(id[0]).has(id[1])) {
                job.add(id[2], written.getAsJsonObject(id[0]).get(id[1]));
            }
        }
        // A contractor added by hand is no user (his userId is 0): the job keeps him as the app sent him.
        if (written.has("contractorPersonnel") && find("users", "id", str(job, "contractorPersonnelId")) == null) {
            job.remove("contractorPersonnelId");
            job.add("contractorPersonnel", written.get("contractorPersonnel").deepCopy());
        }
        if (written.has("loc") && written.getAsJsonObject("loc").has("coordinates")) {
            JsonArray coordinates = written.getAsJsonObject("loc").getAsJsonArray("coordinates");
            job.add("lng", coordinates.get(0));
            job.add("lat", coordinates.get(1));
        }
        replace("jobs", "jobId", job);
    }

    /** Keeps an in-progress inspection's installed footage as the job's footage record for that inspection. */
    public synchronized void storeFootage(JsonObject inspection) {
        JsonObject details = inspection.getAsJsonObject("footageDetails");
        replace("footage", "inspectionId", obj("inspectionId", inspection.get("inspectionId"), "jobId", inspection.get("jobId"),
                "fieldType", inspection.get("fieldType"), "status", inspection.get("inspectionType"),
                "dateCreated", inspection.get("dateCreated"), "footageInstalledLength", details.get("footageInstalledLength"),
                "patchInfo", details.get("patchInfo")));
    }

    /** The job as the app parses it (Data/Tickets): people and firm joined in from their ids. */
    private JsonObject expandJob(JsonObject job) {
        JsonObject o = new JsonObject();
        o.addProperty("schemaVersion", "1.0.0");
        o.addProperty("version", 1);
        o.addProperty("isActive", true);
        for (Map.Entry<String, JsonElement> e : job.entrySet()) {
            if (!e.getKey().matches("supervisorId|inspectorId|contractorFirmId|contractorPersonnelId|submittedById|lat|lng")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (!o.has("displayTimestamp")) o.add("displayTimestamp", job.get("dateCreated"));
        if (!o.has("deviceTicketId")) o.add("deviceTicketId", job.get("jobId"));
        putPerson(o, "supervisor", str(job, "supervisorId"));
        putPerson(o, "inspector", str(job, "inspectorId"));
        putPerson(o, "contractorPersonnel", str(job, "contractorPersonnelId"));
        JsonObject submitter = find("users", "id", job.has("submittedById") ? str(job, "submittedById") : str(job, "supervisorId"));
        if (submitter != null) {
            o.add("submittedBy", obj("name", str(submitter, "firstName") + " " + str(submitter, "lastName"),
                    "email", submitter.get("email"), "phone", submitter.get("phone"),
                    "position", submitter.get("role"), "userId", submitter.get("id")));
        }
        JsonObject firm = find("contractorFirms", "agency_id", str(job, "contractorFirmId"));
        if (firm != null) {
            o.add("contractorFirm", obj("name", firm.get("agency_name"), "agencyId", firm.get("agency_id")));
        }
        if (job.has("lat") && job.has("lng")) {
            JsonArray coordinates = new JsonArray();
            coordinates.add(job.get("lng"));
            coordinates.add(job.get("lat"));
            o.add("loc", obj("type", "Point", "coordinates", coordinates));
        }
        JsonObject address = job.has("address") ? job.getAsJsonObject("address").deepCopy() : new JsonObject();
        for (String k : new String[]{"city", "state", "subLocality", "county", "division", "userAddress"}) {
            if (!address.has(k)) address.addProperty(k, "");
        }
        if (!address.has("resolvedAddress")) address.add("resolvedAddress", address.get("userAddress"));
        o.add("address", address);
        double main = 0;
        boolean recorded = false;
        for (JsonObject r : list("footage")) {
            if (Objects.equals(str(r, "jobId"), str(job, "jobId")) && "main".equals(str(r, "fieldType"))) {
                main += num(r, "footageInstalledLength");
                recorded = true;
            }
        }
        if (recorded) o.addProperty("totalFootage", round(main));
        return o;
    }

    private void putPerson(JsonObject o, String key, String userId) {
        JsonObject u = find("users", "id", userId);
        if (u != null) {
            o.add(key, obj("userId", u.get("id"), "firstName", u.get("firstName"), "lastName", u.get("lastName"),
                    "email", u.get("email"), "phone", u.get("phone")));
        }
    }

    /** Sums the job's footage records (from in-progress inspections) per field type. */
    private Reply footage(JsonObject body) {
        String jobId = str(body, "jobId");
        if (find("jobs", "jobId", jobId) == null) {
            return new Reply(404, error("Job not found"));
        }
        String status = body.has("status") ? str(body, "status") : "inProgress";
        JsonObject out = obj("jobId", jobId);
        for (String type : new String[]{"main", "services"}) {
            double length = 0, inPavement = 0;
            double[] areas = new double[AREA_KEYS.length];
            Set<String> days = new HashSet<>();
            for (JsonObject r : list("footage")) {
                String recordStatus = r.has("status") ? str(r, "status") : "inProgress";
                if (!Objects.equals(str(r, "jobId"), jobId) || !type.equals(str(r, "fieldType")) || !Objects.equals(recordStatus, status)) {
                    continue;
                }
                length += num(r, "footageInstalledLength");
                String day = str(r, "dateCreated");
                days.add(day != null && day.length() >= 10 ? day.substring(0, 10) : "");
                JsonElement patches = r.get("patchInfo");
                List<JsonElement> patchList = new ArrayList<>();
                if (patches != null && patches.isJsonArray()) patches.getAsJsonArray().forEach(patchList::add);
                if (patches != null && patches.isJsonObject()) patches.getAsJsonObject().entrySet().forEach(p -> patchList.add(p.getValue()));
                for (JsonElement p : patchList) {
                    inPavement += num(p.getAsJsonObject(), "inPavementArea");
                    for (int i = 0; i < AREA_KEYS.length; i++) {
                        String k = Character.toLowerCase(AREA_KEYS[i].charAt(0)) + AREA_KEYS[i].substring(1) + "Area";
                        areas[i] += num(p.getAsJsonObject(), k);
                    }
                }
            }
            JsonObject totals = obj("totalFootageInstalledLength", round(length));
            if (type.equals("main")) {
                totals.add("totalAvgFootageInstalledLength", days.isEmpty() ? JsonNull.INSTANCE : GSON.toJsonTree(round(length / days.size())));
            }
            totals.addProperty("totalInPavementTrenchSquare", round(inPavement));
            for (int i = 0; i < AREA_KEYS.length; i++) {
                totals.addProperty("total" + AREA_KEYS[i] + "Area", round(areas[i]));
            }
            out.add(type.equals("main") ? "mainFieldTypes" : "serviceFieldTypes", totals);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- notification rules

    private Reply createRules(JsonObject user, JsonObject body) {
        String userId = str(user, "id");
        JsonArray rules = data.has("notificationRules") ? data.getAsJsonArray("notificationRules") : new JsonArray();
        data.add("notificationRules", rules);
        for (int i = rules.size() - 1; i >= 0; i--) {
            if (userId.equals(str(rules.get(i).getAsJsonObject(), "userId"))) {
                rules.remove(i);
            }
        }
        JsonArray created = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("userNotificationRules")) {
            JsonObject rule = e.getAsJsonObject().deepCopy();
            rule.addProperty("ruleId", nextId(rules, "ruleId"));
            rule.addProperty("userId", Integer.parseInt(userId));
            rule.add("eventType", asArray(rule.get("eventType")));
            JsonObject prefs = rule.has("notificationPreferences") ? rule.getAsJsonObject("notificationPreferences") : new JsonObject();
            prefs.addProperty("preferenceId", nextId(rules, "preferenceId"));
            for (String k : new String[]{"sms", "email", "pushNotifications"}) {
                if (!prefs.has(k)) prefs.addProperty(k, 0);
            }
            rule.add("notificationPreferences", prefs);
            rules.add(rule);
            created.add(rule);
        }
        return ok(obj("error", false, "message", "Notification rules created", "userNotificationRules", created));
    }

    private Reply updateRules(JsonObject user, JsonObject body) {
        JsonArray updated = new JsonArray();
        JsonArray rules = data.has("notificationRules") ? data.getAsJsonArray("notificationRules") : new JsonArray();
        for (JsonElement e : body.getAsJsonArray("userNotificationRules")) {
            JsonObject change = e.getAsJsonObject();
            JsonObject rule = null;
            for (JsonElement r : rules) {
                JsonObject stored = r.getAsJsonObject();
                if (Objects.equals(str(stored, "ruleId"), str(change, "ruleId")) && Objects.equals(str(stored, "userId"), str(user, "id"))) {
                    rule = stored;
                }
            }
            if (rule == null) {
                return ok(obj("error", true, "message", "Notification rule " + str(change, "ruleId") + " not found"));
            }
            for (String k : new String[]{"eventType", "conditions", "targets", "createdFrom"}) {
                if (change.has(k)) rule.add(k, k.equals("eventType") ? asArray(change.get(k)) : change.get(k).deepCopy());
            }
            if (change.has("notificationPreferences")) {
                JsonObject prefs = rule.getAsJsonObject("notificationPreferences");
                for (Map.Entry<String, JsonElement> p : change.getAsJsonObject("notificationPreferences").entrySet()) {
                    if (!p.getKey().equals("preferenceId") && !p.getKey().equals("userId")) prefs.add(p.getKey(), p.getValue());
                }
            }
            updated.add(rule);
        }
        return ok(obj("error", false, "message", "Notification settings saved", "userNotificationRules", updated));
    }

    private static int nextId(JsonArray rules, String key) {
        int max = 0;
        for (JsonElement r : rules) {
            JsonObject o = r.getAsJsonObject();
            JsonObject holder = key.equals("preferenceId") ? o.getAsJsonObject("notificationPreferences") : o;
            if (holder != null && holder.has(key)) max = Math.max(max, holder.get(key).getAsInt());
        }
        return max + 1;
    }

    private static JsonArray asArray(JsonElement e) {
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (e != null && !e.isJsonNull()) a.add(e);
        return a;
    }

    // ---------------------------------------------------------------- OQ checks

    private Reply oqChecks(JsonObject f) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : list("oqRecords")) {
            JsonObject job = find("jobs", "jobId", str(r, "jobId"));
            String firmId = r.has("contractorFirmId") ? str(r, "contractorFirmId") : job == null ? "" : str(job, "contractorFirmId");
            Instant created = instant(str(r, "dateCreated"));
            boolean match = in(f, "contractorFirm", firmId)
                    && (!f.has("year") || created != null && created.atZone(ZoneOffset.UTC).getYear() == f.get("year").getAsInt())
                    && contains(str(r, "contractorName"), str(f, "crewName"));
            if (match) found.add(r);
        }
        found.sort(Comparator.comparing((JsonObject r) -> str(r, "dateCreated"), Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed());
        int page = intOr(f, "page", 1);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(found, page, intOr(f, "count", 30))) {
            JsonObject r = e.getAsJsonObject();
            JsonObject job = find("jobs", "jobId", str(r, "jobId"));
            JsonObject firm = find("contractorFirms", "agency_id", r.has("contractorFirmId") ? str(r, "contractorFirmId") : job == null ? "" : str(job, "contractorFirmId"));
            JsonObject by = find("users", "id", str(r, "submittedById"));
            rows.add(obj("_id", r.get("_id"), "contractorName", r.get("contractorName"),
                    "qamJobs", obj("jobId", r.get("jobId"), "jobName", job == null ? "" : job.get("jobName"),
                            "jobNumber", job == null ? "" : job.get("jobNumber"),
                            "contractorFirm", obj("name", firm == null ? "" : firm.get("agency_name"))),
                    "submittedBy", obj("name", by == null ? "" : str(by, "firstName") + " " + str(by, "lastName"),
                            "email", by == null ? "" : by.get("email")),
                    "dateCreated", r.get("dateCreated"), "isSAT", r.get("isSAT"), "url", r.get("url")));
        }
        if (rows.size() == 0) {
            JsonArray message = new JsonArray();
            message.add("No OQ checks found for the selected filters.");
            return ok(obj("message", message));
        }
        JsonObject out = obj("result", rows);
        if (f.has("getCount") && f.get("getCount").getAsBoolean()) out.addProperty("count", found.size());
        return ok(out);
    }

    /** Every OQ record as the app stores an OQ check in Firebase ("contractors"). */
    public synchronized JsonArray oqChecks() {
        JsonArray checks = new JsonArray();
        for (JsonObject r : list("oqRecords")) {
            JsonObject job = find("jobs", "jobId", str(r, "jobId"));
            JsonObject firm = find("contractorFirms", "agency_id", r.has("contractorFirmId") ? str(r, "contractorFirmId") : job == null ? "" : str(job, "contractorFirmId"));
            JsonObject by = find("users", "id", str(r, "submittedById"));
            JsonObject check = obj("contractorId", r.get("_id"), "contractorName", r.get("contractorName"), "jobId", r.get("jobId"),
                    "companyName", r.has("companyName") ? r.get("companyName") : firm == null ? "" : firm.get("agency_name"),
                    "dateCreated", r.get("dateCreated"), "dateModified", r.get("dateCreated"), "displayTimestamp", r.get("dateCreated"),
                    "isSAT", r.get("isSAT"), "url", r.get("url"));
            if (r.has("contractorFirmId")) check.add("contractorFirmId", r.get("contractorFirmId"));
            if (by != null) {
                check.add("submittedBy", obj("email", by.get("email"), "name", str(by, "firstName") + " " + str(by, "lastName"),
                        "phone", by.get("phone"), "position", by.get("role"), "userId", by.get("id")));
            }
            checks.add(check);
        }
        return checks;
    }

    /** Keeps an OQ check stored in Firebase as the OQ record with its contractorId. */
    public synchronized void storeOqCheck(JsonObject check) {
        JsonObject by = check.has("submittedBy") && check.get("submittedBy").isJsonObject() ? check.getAsJsonObject("submittedBy") : new JsonObject();
        JsonObject record = obj("_id", check.get("contractorId"), "contractorName", check.get("contractorName"),
                "companyName", check.get("companyName"), "jobId", check.get("jobId"), "submittedById", by.get("userId"),
                "dateCreated", check.get("dateCreated"), "isSAT", check.get("isSAT"), "url", check.get("url"));
        if (check.has("contractorFirmId")) record.add("contractorFirmId", check.get("contractorFirmId"));
        replace("oqRecords", "_id", record);
    }

    // ---------------------------------------------------------------- helpers

    /** Puts the item in place of the list's entry with the same key, or adds it. */
    private void replace(String name, String key, JsonObject item) {
        JsonArray items = all(name);
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(str(items.get(i).getAsJsonObject(), key), str(item, key))) {
                items.set(i, item);
                return;
            }
        }
        if (!data.has(name)) data.add(name, items);
        items.add(item);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonArray all(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (value != null && value.equals(str(o, key))) return o;
        }
        return null;
    }

    private JsonArray select(String name, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list(name)) {
            if (Objects.equals(value, str(o, key))) out.add(o);
        }
        return out;
    }

    private static JsonArray page(List<JsonObject> items, int page, int count) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * count); i < Math.min(items.size(), page * count); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** String form of a member (numbers too; objects as JSON), or null when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static boolean contains(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || value != null && value.toLowerCase().contains(wanted.toLowerCase());
    }

    /** True when the filter has no such list or the value is one of its entries. */
    private static boolean in(JsonObject filter, String key, String value) {
        if (!filter.has(key) || filter.getAsJsonArray(key).size() == 0) return true;
        for (JsonElement e : filter.getAsJsonArray(key)) {
            if (e.getAsString().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private static boolean within(String date, String from, String to) {
        Instant d = instant(date), f = instant(from), t = instant(to);
        if (f == null && t == null) return true;
        return d != null && (f == null || !d.isBefore(f)) && (t == null || !d.isAfter(t));
    }

    private static Instant instant(String iso) {
        try {
            return iso == null ? null : Instant.parse(iso);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Builds an object from key, value pairs (values: JsonElement, String, Number or Boolean). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return o;
    }
}
