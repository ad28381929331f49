package io.belocal.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the belocal web API, which can't be had here: a small working server on the JDK's
 * HTTP server. Its data (stubs/data/api.json and images) is loaded at start and changed in memory:
 * accounts and tokens, tours, categories, config, favourites, slots, bookings and notifications.
 * Run it alone with: java -cp <class path> io.belocal.stub.ApiServer [port] [data folder]
 */
public class ApiServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Path dataDir;
    private HttpServer server;
    private JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> slots = new HashMap<>();
    private final List<JsonObject> favourites = new ArrayList<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId;

    public ApiServer(Path dataDir) {
        this.dataDir = dataDir;
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8470;
        new ApiServer(Paths.get(args.length > 1 ? args[1] : "stubs/data")).start(port);
        System.out.println("belocal API stand-in on http://127.0.0.1:" + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every change and loads the data files again; slots start on the days after today. */
    public synchronized void reset() {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(dataDir.resolve("api.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        tokens.clear();
        slots.clear();
        favourites.clear();
        bookings.clear();
        notifications.clear();
        uploads.clear();
        nextId = 1;
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "_id"), user.getAsJsonObject());
            if (user.getAsJsonObject().has("email")) {
                notify(str(user.getAsJsonObject(), "_id"), "Welcome to Belocal, " + str(user.getAsJsonObject(), "full_name") + "!", null);
            }
        }
        long firstDay = System.currentTimeMillis() / DAY * DAY + DAY;
        for (JsonElement element : data.getAsJsonArray("tours")) {
            JsonObject tour = element.getAsJsonObject();
            if (!tour.has("slot_capacity")) {
                continue;
            }
            for (int day = 0; day < 5; day++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("_id", "s" + nextId++);
                slot.addProperty("tour_id", str(tour, "_id"));
                long start = firstDay + day * DAY + 10 * 60 * 60 * 1000L;
                slot.addProperty("start", iso(start));
                slot.addProperty("end", iso(start + Math.max(60, tour.get("duration").getAsInt()) * 60 * 1000L));
                slot.addProperty("duration", tour.get("duration").getAsInt());
                slot.addProperty("capacity", tour.get("slot_capacity").getAsInt());
                slot.addProperty("available", tour.get("slot_capacity").getAsInt());
                slots.put(str(slot, "_id"), slot);
            }
        }
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorDetails", e.getMessage());
            send(exchange, e.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorDetails", "Server error: " + e);
            send(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex) throws IOException, HttpError {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Matcher m;

        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            byte[] image = uploads.containsKey(name) ? uploads.get(name) : readImage(name);
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".jpeg") ? "image/jpeg" : "image/png");
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
            return;
        }
        if (path.equals("/pages/help")) {
            byte[] page = "<html><body><h1>Belocal help</h1><p>Pick a tour, then request a booking.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            return;
        }
        if ((m = match("/v1/users/([^/]+)/website", path)) != null && !m.group(1).equals("me")) {
            JsonObject owner = users.get(m.group(1));
            if (owner == null || !owner.has("website")) {
                throw new HttpError(404, "This organiser has no website.");
            }
            ex.getResponseHeaders().set("Location", str(owner, "website"));
            ex.sendResponseHeaders(302, -1);
            return;
        }

        JsonObject user = currentUser(ex);
        JsonObject body = new JsonObject();
        String key = method + " " + path;

        if (key.equals("GET /v1/config")) {
            JsonObject config = new JsonObject();
            JsonArray currencies = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("currencies")) {
                currencies.add(c);
            }
            config.add("Currencies", currencies);
            config.add("CurrentCurrency", currency(user));
            JsonArray sections = new JsonArray();
            for (JsonElement s : data.getAsJsonArray("profile_sections")) {
                JsonObject section = copy(s.getAsJsonObject());
                if (str(section, "action").equals("webpage")) {
                    section.addProperty("url", base + str(section, "url"));
                }
                sections.add(section);
            }
            config.add("ProfileSections", sections);
            body.add("config", config);
        } else if (key.equals("POST /v1/users")) {
            JsonObject form = jsonBody(ex);
            String email = str(form, "email");
            if (str(form, "full_name") == null || email == null || str(form, "password") == null) {
                throw new HttpError(400, "Name, email and password are all needed.");
            }
            if (userByEmail(email) != null) {
                throw new HttpError(409, "An account with this email already exists.");
            }
            JsonObject created = new JsonObject();
            created.addProperty("_id", "u" + (users.size() + 1));
            created.addProperty("full_name", str(form, "full_name"));
            created.addProperty("email", email);
            created.addProperty("password", str(form, "password"));
            created.addProperty("currency", "USD");
            created.addProperty("created_at", System.currentTimeMillis() / 1000);
            users.put(str(created, "_id"), created);
            notify(str(created, "_id"), "Welcome to Belocal, " + str(created, "full_name") + "!", null);
            body.add("user", userJson(created, newToken(created), base));
        } else if (key.equals("POST /v1/users/login")) {
            JsonObject form = jsonBody(ex);
            JsonObject found = userByEmail(str(form, "email"));
            if (found == null || !str(found, "password").equals(str(form, "password"))) {
                // 403, not 401: the JDK's HttpURLConnection drops the body of a 401 to a streamed POST.
                throw new HttpError(403, "Wrong email or password.");
            }
            body.add("user", userJson(found, newToken(found), base));
        } else if (path.startsWith("/v1/users/me") || key.equals("POST /v1/users/logout") || key.equals("POST /v1/bookings")) {
            if (user == null) {
                throw new HttpError(401, "Please log in again.");
            }
            String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
            String uid = str(user, "_id");
            if (key.equals("POST /v1/users/logout")) {
                tokens.remove(token);
            } else if (key.equals("GET /v1/users/me")) {
                body.add("user", userJson(user, token, base));
            } else if (key.equals("PUT /v1/users/me")) {
                Map<String, String> form = parseForm(readBody(ex));
                String email = form.get("email");
                if (email != null && (email.trim().isEmpty() || !email.contains("@"))) {
                    throw new HttpError(400, "Please enter a valid email address.");
                }
                JsonObject other = email == null ? null : userByEmail(email);
                if (other != null && other != user) {
                    throw new HttpError(409, "An account with this email already exists.");
                }
                for (String field : new String[]{"email", "full_name", "gender", "bio", "contact_number", "website"}) {
                    if (form.containsKey(field)) {
                        user.addProperty(field, form.get(field));
                    }
                }
                body.add("user", userJson(user, token, base));
            } else if (key.equals("PUT /v1/users/me/currency")) {
                String name = parseForm(readBody(ex)).get("currency");
                if (findCurrency(name) == null) {
                    throw new HttpError(400, "Unknown currency.");
                }
                user.addProperty("currency", name);
                body.add("user", userJson(user, token, base));
            } else if (key.equals("PUT /v1/users/me/picture")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Part part = multipartPart(readBytes(ex.getRequestBody()), type, "user_pic");
                String ext = imageType(part);
                String name = "user" + uid + "n" + nextId++ + "." + ext;
                uploads.put(name, part.content);
                user.addProperty("user_pic", name);
                body.add("user", userJson(user, token, base));
            } else if (key.equals("GET /v1/users/me/favourites")) {
                JsonArray list = new JsonArray();
                for (int i = favourites.size() - 1; i >= 0; i--) {
                    if (str(favourites.get(i), "user_id").equals(uid)) {
                        list.add(tourJson(tour(str(favourites.get(i), "tour_id")), user, base));
                    }
                }
                body.add("favourites", list);
            } else if (key.equals("POST /v1/users/me/favourites")) {
                String tourId = str(jsonBody(ex), "tour_id");
                tour(tourId);
                JsonObject favourite = favourite(uid, tourId);
                if (favourite == null) {
                    favourite = new JsonObject();
                    favourite.addProperty("_id", "f" + nextId++);
                    favourite.addProperty("user_id", uid);
                    favourite.addProperty("tour_id", tourId);
                    favourites.add(favourite);
                }
                body.add("favourite", favourite);
            } else if (method.equals("DELETE") && (m = match("/v1/users/me/favourites/([^/]+)", path)) != null) {
                boolean removed = false;
                for (int i = 0; i < favourites.size(); i++) {
                    if (str(favourites.get(i), "_id").equals(m.group(1)) && str(favourites.get(i), "user_id").equals(uid)) {
                        favourites.remove(i);
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    throw new HttpError(404, "Favourite not found.");
                }
            } else if (key.equals("POST /v1/bookings")) {
                Map<String, String> form = parseForm(readBody(ex));
                JsonObject slot = slots.get(form.get("slot_id"));
                if (slot == null) {
                    throw new HttpError(404, "This slot does not exist.");
                }
                int people = Integer.parseInt(form.get("people"));
                int available = slot.get("available").getAsInt();
                if (people < 1) {
                    throw new HttpError(400, "A booking is for at least one person.");
                }
                if (people > available) {
                    throw new HttpError(409, "Only " + available + " places are left in this slot.");
                }
                slot.addProperty("available", available - people);
                long now = System.currentTimeMillis() / 1000;
                JsonObject booking = new JsonObject();
                booking.addProperty("_id", "b" + nextId++);
                booking.addProperty("user_id", uid);
                booking.addProperty("slot_id", str(slot, "_id"));
                booking.addProperty("people", people);
                booking.addProperty("status", "pending");
                booking.addProperty("created_at", now);
                booking.addProperty("updated_at", now);
                bookings.add(booking);
                JsonObject tour = tour(str(slot, "tour_id"));
                JsonObject owner = users.get(str(tour, "owner"));
                notify(uid, "Your request for <b>" + str(tour, "name") + "</b> (" + people + " people) was sent to " + str(owner, "full_name") + ".", str(owner, "user_pic"));
                body.add("slot", slot);
            } else if (key.equals("GET /v1/users/me/bookings")) {
                JsonArray list = new JsonArray();
                for (JsonObject booking : page(bookings, uid, query)) {
                    JsonObject out = copy(booking);
                    JsonObject slot = slots.get(str(booking, "slot_id"));
                    out.add("slot", slot);
                    out.add("tour", tourJson(tour(str(slot, "tour_id")), user, base));
                    list.add(out);
                }
                body.add("bookings", list);
            } else if (key.equals("GET /v1/users/me/notifications")) {
                JsonArray list = new JsonArray();
                for (JsonObject notification : page(notifications, uid, query)) {
                    JsonObject out = copy(notification);
                    if (out.has("pic")) {
                        out.addProperty("pic", base + "/images/" + str(out, "pic"));
                    }
                    list.add(out);
                }
                body.add("notifications", list);
            } else if (key.equals("POST /v1/users/me/notifications/read")) {
                for (JsonObject notification : notifications) {
                    if (str(notification, "user_id").equals(uid)) {
                        notification.addProperty("unread", 0);
                    }
                }
            } else {
                throw new HttpError(404, "No such call.");
            }
        } else if (key.equals("GET /v1/categories")) {
            JsonArray list = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("categories")) {
                JsonObject category = copy(c.getAsJsonObject());
                int count = 0;
                for (JsonElement t : data.getAsJsonArray("tours")) {
                    if (str(t.getAsJsonObject(), "category").equals(str(category, "_id"))) {
                        count++;
                    }
                }
                category.addProperty("tours", count);
                category.addProperty("icon", base + "/images/" + str(category, "icon"));
                list.add(category);
            }
            body.add("categories", list);
        } else if (key.equals("GET /v1/tours")) {
            body.add("tours", findTours(query, user, base));
        } else if (key.equals("GET /v1/random-tour")) {
            JsonArray all = data.getAsJsonArray("tours");
            body.add("tour", tourJson(all.get((int) (Math.random() * all.size())).getAsJsonObject(), user, base));
        } else if (method.equals("GET") && (m = match("/v1/tours/([^/]+)/slots", path)) != null) {
            tour(m.group(1));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject slot : slots.values()) {
                if (str(slot, "tour_id").equals(m.group(1))) {
                    found.add(slot);
                }
            }
            found.sort((a, b) -> str(a, "start").compareTo(str(b, "start")));
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : found.size();
            JsonArray list = new JsonArray();
            for (JsonObject slot : found.subList(0, Math.min(limit, found.size()))) {
                list.add(slot);
            }
            body.add("slots", list);
        } else if (method.equals("GET") && (m = match("/v1/tours/([^/]+)", path)) != null) {
            body.add("tour", tourJson(tour(m.group(1)), user, base));
        } else {
            throw new HttpError(404, "No such call.");
        }
        send(ex, 200, body);
    }

    private JsonArray findTours(Map<String, String> q, JsonObject user, String base) {
        List<JsonObject> found = new ArrayList<>();
        double rate = currency(user).get("rate").getAsDouble();
        for (JsonElement element : data.getAsJsonArray("tours")) {
            JsonObject tour = element.getAsJsonObject();
            String text = str(tour, "name") + " " + str(tour, "tagline") + " " + str(tour, "description") + " " + tour.get("tags")
                    + (tour.has("location") ? " " + str(tour.getAsJsonObject("location"), "name") : "");
            if (q.containsKey("q") && !text.toLowerCase(Locale.ROOT).contains(q.get("q").trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (q.containsKey("category") && !q.get("category").equals(str(tour, "category"))) {
                continue;
            }
            if (q.containsKey("tag") && !tour.getAsJsonArray("tags").toString().toLowerCase(Locale.ROOT)
                    .contains("\"" + q.get("tag").toLowerCase(Locale.ROOT) + "\"")) {
                continue;
            }
            if (q.containsKey("max_price") && Math.round(tour.get("price").getAsInt() * rate) > Integer.parseInt(q.get("max_price"))) {
                continue;
            }
            if (q.containsKey("max_days") && tour.get("duration").getAsInt() > Integer.parseInt(q.get("max_days")) * 24 * 60) {
                continue;
            }
            if ((q.containsKey("start_date") || q.containsKey("end_date")) && !hasSlotBetween(str(tour, "_id"), q.get("start_date"), q.get("end_date"))) {
                continue;
            }
            found.add(tour);
        }
        if (q.containsKey("lat") && q.containsKey("lng")) {
            final double lat = Double.parseDouble(q.get("lat"));
            final double lng = Double.parseDouble(q.get("lng"));
            found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : found.size();
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            list.add(tourJson(found.get(i), user, base));
        }
        return list;
    }

    private boolean hasSlotBetween(String tourId, String from, String to) {
        for (JsonObject slot : slots.values()) {
            String day = str(slot, "start").substring(0, 10);
            if (str(slot, "tour_id").equals(tourId) && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) {
                return true;
            }
        }
        return false;
    }

    /** Kilometres from the point to the tour, on a sphere; tours without a location come last. */
    private static double distance(JsonObject tour, double lat, double lng) {
        if (!tour.has("location")) {
            return Double.MAX_VALUE;
        }
        JsonArray c = tour.getAsJsonObject("location").getAsJsonArray("coordinates");
        double lat2 = Math.toRadians(c.get(1).getAsDouble());
        double lat1 = Math.toRadians(lat);
        double dLng = Math.toRadians(c.get(0).getAsDouble() - lng);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private JsonObject tourJson(JsonObject tour, JsonObject user, String base) {
        JsonObject out = copy(tour);
        JsonObject currency = currency(user);
        out.addProperty("price", Math.round(tour.get("price").getAsInt() * currency.get("rate").getAsDouble()));
        out.addProperty("currency_symbol", str(currency, "symbol"));
        for (JsonElement image : out.getAsJsonArray("images")) {
            image.getAsJsonObject().addProperty("path", base + "/images/" + str(image.getAsJsonObject(), "path"));
        }
        JsonObject owner = new JsonObject();
        JsonObject ownerData = users.get(str(tour, "owner"));
        for (String field : new String[]{"_id", "full_name", "bio"}) {
            owner.add(field, ownerData.get(field));
        }
        owner.addProperty("user_pic", base + "/images/" + str(ownerData, "user_pic"));
        out.add("owner", owner);
        JsonObject favourite = user == null ? null : favourite(str(user, "_id"), str(tour, "_id"));
        if (favourite != null) {
            out.addProperty("favourite_id", str(favourite, "_id"));
        }
        return out;
    }

    private JsonObject userJson(JsonObject user, String token, String base) {
        JsonObject out = copy(user);
        out.remove("password");
        out.addProperty("auth_token", token);
        if (user.has("user_pic")) {
            out.addProperty("user_pic", base + "/images/" + str(user, "user_pic"));
        }
        return out;
    }

    private JsonObject currentUser(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        return token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "_id"));
        return token;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject currency(JsonObject user) {
        JsonObject found = findCurrency(user == null ? null : str(user, "currency"));
        return found != null ? found : findCurrency("USD");
    }

    private JsonObject findCurrency(String name) {
        for (JsonElement c : data.getAsJsonArray("currencies")) {
            if (str(c.getAsJsonObject(), "name").equals(name)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject tour(String id) throws HttpError {
        for (JsonElement t : data.getAsJsonArray("tours")) {
            if (str(t.getAsJsonObject(), "_id").equals(id)) {
                return t.getAsJsonObject();
            }
        }
        throw new HttpError(404, "This tour does not exist.");
    }

    private JsonObject favourite(String userId, String tourId) {
        for (JsonObject favourite : favourites) {
            if (str(favourite, "user_id").equals(userId) && str(favourite, "tour_id").equals(tourId)) {
                return favourite;
            }
        }
        return null;
    }

    private void notify(String userId, String description, String pic) {
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", "n" + nextId++);
        notification.addProperty("user_id", userId);
        notification.addProperty("type", "info");
        notification.addProperty("description", description);
        notification.addProperty("created_at", System.currentTimeMillis() / 1000);
        notification.addProperty("unread", 1);
        if (pic != null) {
            notification.addProperty("pic", pic);
        }
        notifications.add(notification);
    }

    /** The user's items, newest first, from the query's offset and limit. */
    private static List<JsonObject> page(List<JsonObject> items, String userId, Map<String, String> q) {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (str(items.get(i), "user_id").equals(userId)) {
                mine.add(items.get(i));
            }
        }
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : mine.size();
        return mine.subList(Math.min(offset, mine.size()), Math.min(mine.size(), offset + limit));
    }

    private static class Part {
        String contentType;
        byte[] content;
    }

    private static Part multipartPart(byte[] body, String contentType, String name) throws HttpError {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            throw new HttpError(400, "A multipart upload is expected.");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        for (String section : text.split(Pattern.quote(delimiter))) {
            int headersEnd = section.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !section.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                continue;
            }
            Part part = new Part();
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(section.substring(0, headersEnd));
            part.contentType = type.find() ? type.group(1).trim() : "";
            String content = section.substring(headersEnd + 4, section.length() - 2);
            part.content = content.getBytes(StandardCharsets.ISO_8859_1);
            return part;
        }
        throw new HttpError(400, "No picture was sent.");
    }

    /** "png" or "jpeg" when both the declared type and the file's first bytes say so. */
    private static String imageType(Part part) throws HttpError {
        byte[] c = part.content;
        boolean png = c.length > 8 && (c[0] & 0xff) == 0x89 && c[1] == 'P' && c[2] == 'N' && c[3] == 'G';
        boolean jpeg = c.length > 3 && (c[0] & 0xff) == 0xff && (c[1] & 0xff) == 0xd8;
        if (part.contentType.equals("image/png") && png) {
            return "png";
        }
        if (part.contentType.equals("image/jpeg") && jpeg) {
            return "jpeg";
        }
        throw new HttpError(400, "The picture must be a PNG or JPEG image.");
    }

    private byte[] readImage(String name) throws HttpError, IOException {
        Path file = dataDir.resolve("images").resolve(name).normalize();
        if (!file.startsWith(dataDir.resolve("images")) || !Files.isRegularFile(file)) {
            throw new HttpError(404, "No such image.");
        }
        return Files.readAllBytes(file);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException, HttpError {
        try {
            return new JsonParser().parse(readBody(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "A JSON body is expected.");
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(readBytes(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
