// Stand-in for the app's API server: the in-memory state, seeded from the sample data in
// stubs/data. Keys starting with "_" are the server's own bookkeeping and never leave it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class Store {

    static final int PAGE_SIZE = 6;
    static final long SMS_TTL_SECONDS = 600;
    static final long VIP_DAYS = 365;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final SecureRandom random = new SecureRandom();
    private final String base;

    // seeded content
    JsonObject config, update, banner, shootIcon, albumGuide, qrcode;
    final List<JsonObject> tags = new ArrayList<>();
    final List<JsonObject> tagGroups = new ArrayList<>();
    final LinkedHashMap<String, JsonObject> templates = new LinkedHashMap<>();
    final Map<String, JsonObject> posters = new HashMap<>();
    final List<JsonObject> stickerTypes = new ArrayList<>();
    final List<JsonObject> stickers = new ArrayList<>();
    final List<JsonObject> music = new ArrayList<>();

    // users and what they send
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, List<String>> favourites = new HashMap<>();
    final TreeMap<Long, JsonObject> album = new TreeMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> contents = new ArrayList<>();
    final Map<String, List<String>> appLists = new HashMap<>();
    final Map<String, Long> firstOpens = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();

    private long nextUserId = 10001;
    private long nextAlbumId = 1;
    private long nextUploadId = 1;

    static class User {
        String id, mobile, wechatId;
        String nickname = "", avatar = "", sign = "", addr = "", wechat = "";
        boolean vip;
        long vipStart, vipEnd, created;
    }

    static class Upload {
        byte[] bytes;
        String contentType, name;
    }

    Store(File dataDir, String base) throws IOException {
        this.base = base;
        config = read(dataDir, "config.json").getAsJsonObject();
        update = read(dataDir, "update.json").getAsJsonObject();
        banner = read(dataDir, "banner.json").getAsJsonObject();
        shootIcon = read(dataDir, "shoot_icon.json").getAsJsonObject();
        albumGuide = read(dataDir, "album_guide.json").getAsJsonObject();
        qrcode = read(dataDir, "qrcode.json").getAsJsonObject();
        JsonObject home = read(dataDir, "home.json").getAsJsonObject();
        home.getAsJsonArray("tags").forEach(e -> tags.add(e.getAsJsonObject()));
        home.getAsJsonArray("tag_groups").forEach(e -> tagGroups.add(e.getAsJsonObject()));
        for (JsonElement e : read(dataDir, "templates.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            templates.put(t.get("template_id").getAsString(), t);
        }
        for (JsonElement e : read(dataDir, "posters.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            posters.put(p.get("id").getAsString(), p);
        }
        JsonObject st = read(dataDir, "stickers.json").getAsJsonObject();
        st.getAsJsonArray("types").forEach(e -> stickerTypes.add(e.getAsJsonObject()));
        st.getAsJsonArray("list").forEach(e -> stickers.add(e.getAsJsonObject()));
        read(dataDir, "music.json").getAsJsonArray().forEach(e -> music.add(e.getAsJsonObject()));
        seedUsers(read(dataDir, "users.json").getAsJsonArray());
        long now = now();
        for (JsonElement e : read(dataDir, "album.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            long id = a.get("id").getAsLong();
            a.addProperty("_created", now - a.remove("_age_hours").getAsLong() * 3600);
            album.put(id, a);
            nextAlbumId = Math.max(nextAlbumId, id + 1);
        }
    }

    /** Reads a data file: {base} becomes the server's address, and ext_json / waterInfo /
     *  conversion written as JSON objects become the JSON strings the app's beans hold. */
    private JsonElement read(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return flatten(JsonParser.parseString(text.replace("{base}", base)));
    }

    private static JsonElement flatten(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, flatten(a.get(i)));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                JsonElement v = flatten(o.get(k));
                if ((k.equals("ext_json") || k.equals("waterInfo") || k.equals("conversion")) && !v.isJsonPrimitive() && !v.isJsonNull()) {
                    v = new JsonPrimitive(GSON.toJson(v));
                }
                o.add(k, v);
            }
        }
        return e;
    }

    private void seedUsers(JsonArray arr) {
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsString();
            u.mobile = str(o, "mobile");
            u.wechatId = str(o, "wechat_id");
            JsonObject b = o.getAsJsonObject("user_basic");
            applyBasic(u, b);
            u.created = now();
            users.put(u.id, u);
            for (JsonElement t : o.getAsJsonArray("tokens")) tokens.put(t.getAsString(), u.id);
            if (o.has("favorites")) {
                List<String> fav = new ArrayList<>();
                o.getAsJsonArray("favorites").forEach(f -> fav.add(f.getAsString()));
                favourites.put(u.id, fav);
            }
            nextUserId = Math.max(nextUserId, Long.parseLong(u.id) + 1);
        }
    }

    // ---- helpers ----

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A copy without the server's own "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (!en.getKey().startsWith("_")) c.add(en.getKey(), en.getValue().deepCopy());
        }
        return c;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- users ----

    User userOf(String token) {
        if (token == null || token.isEmpty()) return null;
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User createUser() {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.nickname = "用户" + u.id;
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    String issueToken(User u) {
        String t = newToken();
        tokens.put(t, u.id);
        return t;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User userByWechat(String wechatId) {
        for (User u : users.values()) if (wechatId.equals(u.wechatId)) return u;
        return null;
    }

    static void applyBasic(User u, JsonObject b) {
        if (b == null) return;
        if (str(b, "sign") != null) u.sign = str(b, "sign");
        if (str(b, "avatar") != null) u.avatar = str(b, "avatar");
        if (str(b, "addr") != null) u.addr = str(b, "addr");
        if (str(b, "wechat") != null) u.wechat = str(b, "wechat");
        if (str(b, "nickname") != null) u.nickname = str(b, "nickname");
    }

    static boolean isVip(User u) {
        return u.vip && u.vipEnd > now();
    }

    /** UserInfoBean: {user_basic{sign, avatar, addr, wechat, nickname}, user{id, enc_mobile, is_vip, vip_start, vip_end, is_sync_weixin}} */
    static JsonObject userInfo(User u) {
        JsonObject basic = new JsonObject();
        basic.addProperty("sign", u.sign);
        basic.addProperty("avatar", u.avatar);
        basic.addProperty("addr", u.addr);
        basic.addProperty("wechat", u.wechat);
        basic.addProperty("nickname", u.nickname);
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        if (u.mobile != null) user.addProperty("enc_mobile", maskMobile(u.mobile));
        boolean vip = isVip(u);
        user.addProperty("is_vip", vip);
        user.addProperty("vip_start", vip ? (int) u.vipStart : 0);
        user.addProperty("vip_end", vip ? (int) u.vipEnd : 0);
        user.addProperty("is_sync_weixin", u.wechatId != null);
        JsonObject info = new JsonObject();
        info.add("user_basic", basic);
        info.add("user", user);
        return info;
    }

    static String maskMobile(String m) {
        return m.length() < 7 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4);
    }

    void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id.equals(u.id));
        favourites.remove(u.id);
        appLists.remove(u.id);
        album.values().removeIf(a -> u.id.equals(str(a, "_owner")));
        smsCodes.remove("cancel:" + u.id);
    }

    /** Test-only: one year of VIP for the user of token. */
    boolean makeVip(String token) {
        User u = userOf(token);
        if (u == null) return false;
        u.vip = true;
        u.vipStart = now();
        u.vipEnd = u.vipStart + VIP_DAYS * 86400;
        return true;
    }

    // ---- sms codes ----

    String newSmsCode(String key) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(key, new String[]{code, String.valueOf(now() + SMS_TTL_SECONDS)});
        return code;
    }

    /** True once for the right, unexpired code; a used code is gone. */
    boolean checkSmsCode(String key, String code) {
        String[] c = smsCodes.get(key);
        if (c == null || code == null || Long.parseLong(c[1]) < now() || !c[0].equals(code.trim())) return false;
        smsCodes.remove(key);
        return true;
    }

    String lastSmsCode(String key) {
        String[] c = smsCodes.get(key);
        // A cancellation code is kept under the account, and it went to the account's mobile.
        User u = userByMobile(key);
        String[] cancel = u == null ? null : smsCodes.get("cancel:" + u.id);
        if (cancel != null && (c == null || Long.parseLong(cancel[1]) >= Long.parseLong(c[1]))) c = cancel;
        return c == null ? null : c[0];
    }

    // ---- templates ----

    /** HomeListBean with is_favorite for user u. */
    JsonObject homeItem(JsonObject t, User u) {
        JsonObject c = pub(t);
        List<String> fav = u == null ? null : favourites.get(u.id);
        c.addProperty("is_favorite", fav != null && fav.contains(t.get("template_id").getAsString()));
        return c;
    }

    boolean hasTag(JsonObject t, String tagId) {
        JsonArray a = t.getAsJsonArray("_tags");
        if (a == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(tagId)) return true;
        return false;
    }

    boolean tagExists(String tagId) {
        for (JsonObject t : tags) if (t.get("tag_id").getAsString().equals(tagId)) return true;
        return false;
    }

    /** HomeListData {total, page_num (number of pages), list}. */
    static JsonObject page(List<JsonObject> all, int page) {
        int total = all.size();
        int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray list = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(total, from + PAGE_SIZE); i++) list.add(all.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("total", total);
        d.addProperty("page_num", pages);
        d.add("list", list);
        return d;
    }

    // ---- album ----

    long addAlbum(User u, JsonObject body) {
        long id = nextAlbumId++;
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("like_num", 0);
        a.addProperty("pic_pv", 0);
        a.addProperty("ftype", "image");
        a.addProperty("first_frame", "");
        a.addProperty("path", "");
        a.addProperty("ori_path", "");
        a.addProperty("conversion", "");
        a.addProperty("liked", false);
        a.addProperty("private", false);
        a.addProperty("ext_json", "");
        a.addProperty("width", 0);
        a.addProperty("height", 0);
        a.addProperty("video_sec", "0");
        a.addProperty("_owner", u.id);
        a.addProperty("_created", now());
        a.addProperty("_size", 0);
        fillAlbum(a, body);
        album.put(id, a);
        return id;
    }

    /** Copies Upload2AlbumBean fields; empty strings and zero numbers keep what is there. */
    static void fillAlbum(JsonObject a, JsonObject b) {
        for (String k : new String[]{"path", "ori_path", "conversion", "ftype", "first_frame", "ext_json"}) {
            String v = str(b, k);
            if (v != null && !v.isEmpty()) a.addProperty(k, v);
        }
        for (String k : new String[]{"width", "height", "size", "video_sec"}) {
            JsonElement v = b.get(k);
            if (v == null || v.isJsonNull()) continue;
            long n;
            try {
                n = (long) Double.parseDouble(v.getAsString());
            } catch (NumberFormatException e) {
                continue;
            }
            if (n == 0) continue;
            if (k.equals("size")) a.addProperty("_size", n);
            else if (k.equals("video_sec")) a.addProperty("video_sec", String.valueOf(n));
            else a.addProperty(k, n);
        }
    }

    JsonObject ownAlbum(User u, long id) {
        JsonObject a = album.get(id);
        return a != null && u.id.equals(str(a, "_owner")) ? a : null;
    }

    /** The user's entries, newest first, of ftype (null: all) and holding keyword (null: any). */
    List<JsonObject> albumOf(User u, String ftype, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        String kw = keyword == null ? null : keyword.toLowerCase(Locale.ROOT);
        for (JsonObject a : album.descendingMap().values()) {
            if (!u.id.equals(str(a, "_owner"))) continue;
            if (ftype != null && !ftype.isEmpty() && !ftype.equals(str(a, "ftype"))) continue;
            if (kw != null && !(str(a, "conversion") + " " + str(a, "ext_json")).toLowerCase(Locale.ROOT).contains(kw)) continue;
            out.add(a);
        }
        return out;
    }

    /** Start of the local day of an entry, in epoch seconds: the timeline's cur. */
    static long dayOf(JsonObject a) {
        ZoneId z = ZoneId.systemDefault();
        LocalDate d = Instant.ofEpochSecond(a.get("_created").getAsLong()).atZone(z).toLocalDate();
        return d.atStartOfDay(z).toEpochSecond();
    }

    /** Whole days before cur (null: from today), newest first, until size pictures are in. */
    static JsonArray timeline(List<JsonObject> entries, Long cur, int size) {
        TreeMap<Long, JsonArray> days = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject a : entries) {
            long day = dayOf(a);
            if (cur != null && day >= cur) continue;
            days.computeIfAbsent(day, k -> new JsonArray()).add(pub(a));
        }
        JsonArray out = new JsonArray();
        int count = 0;
        for (Map.Entry<Long, JsonArray> d : days.entrySet()) {
            if (count >= size) break;
            JsonObject g = new JsonObject();
            g.addProperty("cur", String.valueOf(d.getKey()));
            g.add("pictures", d.getValue());
            out.add(g);
            count += d.getValue().size();
        }
        return out;
    }

    // ---- uploads ----

    String addUpload(byte[] bytes, String contentType, String fileName) {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.length() - dot <= 6) ext = fileName.substring(dot).toLowerCase(Locale.ROOT);
        String id = (nextUploadId++) + "-" + newToken().substring(0, 8) + ext;
        Upload up = new Upload();
        up.bytes = bytes;
        up.contentType = contentType;
        up.name = fileName;
        uploads.put(id, up);
        return base + "/uploads/" + id;
    }
}
