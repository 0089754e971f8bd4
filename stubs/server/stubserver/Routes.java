// Stand-in for the app's API server: the endpoints of app.net.api.ApiService. Each answer is the
// envelope {code, msg, data}: code 0 success, 400 "log in again" (token missing or unknown), 1 a
// refused request with its reason in msg.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Routes {

    /** A refused request: the envelope gets this code and message. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        JsonElement run(Req r, Map<String, String> vars) throws Fail;
    }

    static class Req {
        final String method, path, contentType, auth, device;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = p.replaceAll("^/+|/+$", "");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            auth = ex.getRequestHeaders().getFirst("Authorization");
            device = ex.getRequestHeaders().getFirst("DM-A-AID");
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                    String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
                    query.put(k, v);
                }
            }
        }

        String q(String k) {
            String v = query.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        int qInt(String k, int def) throws Fail {
            String v = q(k);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + k);
            }
        }

        Long qLong(String k) throws Fail {
            String v = q(k);
            try {
                return v == null ? null : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + k);
            }
        }

        JsonObject json() throws Fail {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            throw new Fail(1, "参数错误: 请求体不是JSON对象");
        }

        String token() {
            if (auth == null) return null;
            String t = auth.trim();
            if (t.regionMatches(true, 0, "Bearer", 0, 6)) t = t.substring(6).trim();
            return t.isEmpty() ? null : t;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(Req r) {
            if (!method.equals(r.method)) return null;
            String[] segs = r.path.split("/");
            if (segs.length != parts.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String seg = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), seg);
                else if (!parts[i].equals(seg)) return null;
            }
            return vars;
        }
    }

    private final Store s;
    private final List<Route> routes = new ArrayList<>();

    Routes(Store store) {
        s = store;
        // app
        on("GET", "config", (r, v) -> s.config);
        on("GET", "app/update", this::update);
        on("POST", "stat/first_open", this::firstOpen);
        on("POST", "content", this::content);
        on("POST", "feedback", this::feedback);
        on("POST", "upload/file", this::upload);
        // login and user
        on("POST", "login/wechat", this::wechatLogin);
        on("GET", "user/info", (r, v) -> Store.userInfo(user(r)));
        on("PUT", "user/info", this::updateUser);
        on("POST", "user/sms_code", this::smsCode);
        on("POST", "user/mobile", this::bindMobile);
        on("POST", "user/cancel/sms_code", this::cancelSmsCode);
        on("POST", "user/cancel", this::cancelUser);
        on("GET", "user/qrcode", (r, v) -> {
            user(r);
            return s.qrcode;
        });
        on("POST", "user/apps", this::apps);
        // home and templates
        on("GET", "home/shoot_icon", (r, v) -> s.shootIcon);
        on("GET", "home/banner", (r, v) -> s.banner);
        on("GET", "home/tag_groups", this::tagGroups);
        on("GET", "home/tags", this::tags);
        on("GET", "home/list", this::homeList);
        on("GET", "home/collection", this::collection);
        on("GET", "home/series", this::series);
        on("GET", "poster/{id}", this::poster);
        on("POST", "favorite", this::addFavorite);
        on("DELETE", "favorite/{template_id}", this::removeFavorite);
        on("GET", "sticker/types", (r, v) -> pubArray(s.stickerTypes));
        on("GET", "sticker/list", this::stickers);
        on("GET", "music/list", (r, v) -> pubArray(s.music));
        // album
        on("GET", "album/guide", (r, v) -> s.albumGuide);
        on("GET", "album/pictures", (r, v) -> albumList(r, null));
        on("GET", "album/pictures/search", (r, v) -> albumList(r, keyword(r)));
        on("GET", "album/timeline", (r, v) -> timeline(r, null));
        on("GET", "album/timeline/search", (r, v) -> timeline(r, keyword(r)));
        on("POST", "album/pictures", this::albumCreate);
        on("POST", "album/pictures/delete", this::albumDeleteMany);
        on("POST", "album/pictures/private", this::albumPrivate);
        on("PUT", "album/pictures/{id}", this::albumUpdate);
        on("PUT", "album/pictures/{id}/flags", this::albumFlags);
        on("DELETE", "album/pictures/{id}", this::albumDelete);
    }

    private void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    /** The envelope for r, or null when no endpoint matches. */
    JsonObject dispatch(Req r) {
        for (Route route : routes) {
            Map<String, String> vars = route.match(r);
            if (vars == null) continue;
            try {
                JsonElement data;
                synchronized (s) {
                    data = route.handler.run(r, vars);
                    data = data == null ? null : data.deepCopy();
                }
                return ApiServer.envelope(0, "ok", data);
            } catch (Fail f) {
                return ApiServer.envelope(f.code, f.getMessage(), null);
            }
        }
        return null;
    }

    // ---- helpers ----

    private Store.User user(Req r) throws Fail {
        Store.User u = s.userOf(r.token());
        if (u == null) throw new Fail(400, "请先登录");
        return u;
    }

    private static JsonArray pubArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(Store.pub(o));
        return a;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String keyword(Req r) throws Fail {
        String k = r.q("keyword");
        if (k == null || k.trim().isEmpty()) throw new Fail(1, "请输入搜索内容");
        return k.trim();
    }

    private static JsonObject obj(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(k, v);
        return o;
    }

    private static JsonObject obj(String k, Number v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    // ---- app ----

    /** XUpdate fields; a newer version only when the app's version is older than the latest. */
    private JsonElement update(Req r, Map<String, String> v) throws Fail {
        String have = r.q("version");
        if (have == null) throw new Fail(1, "参数错误: version");
        JsonObject u = s.update.deepCopy();
        boolean newer = compareVersions(u.get("VersionName").getAsString(), have) > 0;
        u.addProperty("Code", 0);
        u.addProperty("Msg", newer ? "发现新版本" : "已是最新版本");
        u.addProperty("UpdateStatus", newer ? 1 : 0);
        if (!newer) {
            u.addProperty("VersionName", have);
            u.addProperty("VersionCode", 0);
            u.addProperty("DownloadUrl", "");
            u.addProperty("ModifyContent", "");
        }
        return u;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0, q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(digits(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonElement firstOpen(Req r, Map<String, String> v) {
        String device = r.device == null || r.device.isEmpty() ? "unknown" : r.device;
        boolean first = !s.firstOpens.containsKey(device);
        if (first) s.firstOpens.put(device, Store.now());
        JsonObject o = new JsonObject();
        o.addProperty("first", first);
        o.addProperty("devices", s.firstOpens.size());
        return o;
    }

    private JsonElement content(Req r, Map<String, String> v) throws Fail {
        String text = Store.str(r.json(), "content");
        if (text == null || text.trim().isEmpty()) throw new Fail(1, "内容不能为空");
        return obj("id", record(s.contents, r, "content", text));
    }

    private JsonElement feedback(Req r, Map<String, String> v) throws Fail {
        String text = Store.str(r.json(), "text");
        if (text == null || text.trim().isEmpty()) throw new Fail(1, "请填写反馈内容");
        return obj("id", record(s.feedback, r, "text", text));
    }

    private int record(List<JsonObject> into, Req r, String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id", into.size() + 1);
        o.addProperty(key, text);
        Store.User u = s.userOf(r.token());
        if (u != null) o.addProperty("user_id", u.id);
        o.addProperty("time", Store.now());
        into.add(o);
        return into.size();
    }

    /** FileResponseDataBean {path, width, height, size}. */
    private JsonElement upload(Req r, Map<String, String> v) throws Fail {
        Multipart.Part file = null;
        for (Multipart.Part p : Multipart.parse(r.contentType, r.body)) {
            if ("file".equals(p.name)) file = p;
        }
        if (file == null) throw new Fail(1, "没有收到文件");
        if (file.bytes.length == 0) throw new Fail(1, "文件为空");
        String type = file.contentType;
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
            type = ApiServer.typeOf(file.fileName == null ? "" : file.fileName);
        }
        int[] wh = Multipart.imageSize(file.bytes);
        JsonObject d = new JsonObject();
        d.addProperty("path", s.addUpload(file.bytes, type, file.fileName));
        d.addProperty("width", wh[0]);
        d.addProperty("height", wh[1]);
        d.addProperty("size", file.bytes.length);
        return d;
    }

    // ---- login and user ----

    /** The WeChat authorisation map: the account is its unionid, openid or uid. */
    private JsonElement wechatLogin(Req r, Map<String, String> v) throws Fail {
        JsonObject m = r.json();
        String id = null;
        for (String k : new String[]{"unionid", "openid", "uid"}) {
            String x = Store.str(m, k);
            if (x != null && !x.isEmpty()) {
                id = x;
                break;
            }
        }
        if (id == null) throw new Fail(1, "微信授权信息不完整");
        Store.User u = s.userByWechat(id);
        if (u == null) {
            u = s.createUser();
            u.wechatId = id;
            for (String k : new String[]{"name", "screen_name", "nickname"}) {
                String x = Store.str(m, k);
                if (x != null && !x.isEmpty()) {
                    u.nickname = x;
                    break;
                }
            }
            for (String k : new String[]{"iconurl", "profile_image_url", "headimgurl"}) {
                String x = Store.str(m, k);
                if (x != null && !x.isEmpty()) {
                    u.avatar = x;
                    break;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("token", s.issueToken(u));
        d.addProperty("has_mobile", u.mobile != null);
        return d;
    }

    private JsonElement updateUser(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        JsonObject b = r.json();
        String nick = Store.str(b, "nickname");
        if (nick != null && nick.trim().isEmpty()) throw new Fail(1, "昵称不能为空");
        Store.applyBasic(u, b);
        return Store.userInfo(u);
    }

    private JsonElement smsCode(Req r, Map<String, String> v) throws Fail {
        String mobile = digits(Store.str(r.json(), "mobile"));
        if (!mobile.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
        String code = s.newSmsCode(mobile);
        System.out.println(ApiServer.LOG + "SMS to " + mobile + ": code " + code);
        return obj("expire", Store.SMS_TTL_SECONDS);
    }

    /** PhoneBindBean {mobile, sms_code} binds to the logged-in user, or logs in by mobile. */
    private JsonElement bindMobile(Req r, Map<String, String> v) throws Fail {
        JsonObject b = r.json();
        String mobile = digits(Store.str(b, "mobile"));
        String code = Store.str(b, "sms_code");
        if (mobile.isEmpty()) {
            if (Store.str(b, "mobile_token") != null) throw new Fail(1, "一键登录不可用，请使用验证码登录");
            throw new Fail(1, "请输入手机号");
        }
        if (code == null || code.trim().isEmpty()) throw new Fail(1, "请输入验证码");
        if (!s.checkSmsCode(mobile, code)) throw new Fail(1, "验证码错误或已过期");
        Store.User me = s.userOf(r.token());
        Store.User owner = s.userByMobile(mobile);
        String token;
        if (me != null) {
            if (owner != null && owner != me) throw new Fail(1, "该手机号已绑定其他账号");
            me.mobile = mobile;
            token = r.token();
        } else {
            me = owner;
            if (me == null) {
                me = s.createUser();
                me.mobile = mobile;
            }
            token = s.issueToken(me);
        }
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("has_mobile", true);
        return d;
    }

    private JsonElement cancelSmsCode(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        if (u.mobile == null) throw new Fail(1, "请先绑定手机号");
        String code = s.newSmsCode("cancel:" + u.id);
        System.out.println(ApiServer.LOG + "SMS to " + u.mobile + " (cancel account " + u.id + "): code " + code);
        return obj("expire", Store.SMS_TTL_SECONDS);
    }

    private JsonElement cancelUser(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        if (!s.checkSmsCode("cancel:" + u.id, Store.str(r.json(), "sms_code"))) throw new Fail(1, "验证码错误或已过期");
        s.deleteUser(u);
        System.out.println(ApiServer.LOG + "user " + u.id + " cancelled");
        return null;
    }

    /** AppsInfo {names}: kept per user (or per device before login). */
    private JsonElement apps(Req r, Map<String, String> v) throws Fail {
        JsonArray names = r.json().getAsJsonArray("names");
        if (names == null) throw new Fail(1, "参数错误: names");
        List<String> list = new ArrayList<>();
        names.forEach(n -> list.add(n.getAsString()));
        Store.User u = s.userOf(r.token());
        s.appLists.put(u != null ? u.id : "device:" + r.device, list);
        return obj("count", list.size());
    }

    // ---- home and templates ----

    /** [HomeTagBeanV25 {tag_image, name, tags [{tag_id, name}]}] of a category. */
    private JsonElement tagGroups(Req r, Map<String, String> v) throws Fail {
        int cat = r.qInt("category", -1);
        JsonArray out = new JsonArray();
        for (JsonObject g : s.tagGroups) {
            if (g.get("_category").getAsInt() != cat) continue;
            JsonObject c = Store.pub(g);
            JsonArray tags = new JsonArray();
            for (JsonElement id : g.getAsJsonArray("_tags")) {
                for (JsonObject t : s.tags) {
                    if (t.get("tag_id").getAsString().equals(id.getAsString())) tags.add(Store.pub(t));
                }
            }
            c.add("tags", tags);
            out.add(c);
        }
        return out;
    }

    /** [HomeTagBean {tag_id, name}] of a category. */
    private JsonElement tags(Req r, Map<String, String> v) throws Fail {
        int cat = r.qInt("category", -1);
        JsonArray out = new JsonArray();
        for (JsonObject t : s.tags) if (t.get("_category").getAsInt() == cat) out.add(Store.pub(t));
        return out;
    }

    /** last_id is the tag ("0": every template); page counts from 1. */
    private JsonElement homeList(Req r, Map<String, String> v) throws Fail {
        String tag = r.q("last_id");
        int page = r.qInt("page", 1);
        r.qInt("type", 0);
        if (tag != null && !tag.equals("0") && !s.tagExists(tag)) throw new Fail(1, "分类不存在");
        Store.User u = s.userOf(r.token());
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : s.templates.values()) {
            if (tag == null || tag.equals("0") || s.hasTag(t, tag)) all.add(s.homeItem(t, u));
        }
        return Store.page(all, page);
    }

    private JsonElement collection(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        List<JsonObject> all = new ArrayList<>();
        for (String id : s.favourites.getOrDefault(u.id, List.of())) {
            JsonObject t = s.templates.get(id);
            if (t != null) all.add(s.homeItem(t, u));
        }
        return Store.page(all, r.qInt("page", 1));
    }

    /** The templates of a series (a category 7 template). */
    private JsonElement series(Req r, Map<String, String> v) throws Fail {
        JsonObject t = s.templates.get(String.valueOf(r.q("id")));
        if (t == null || !t.has("_members")) throw new Fail(1, "系列不存在");
        Store.User u = s.userOf(r.token());
        JsonArray out = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("_members")) {
            JsonObject m = s.templates.get(id.getAsString());
            if (m != null) out.add(s.homeItem(m, u));
        }
        return out;
    }

    private JsonElement poster(Req r, Map<String, String> v) throws Fail {
        JsonObject p = s.posters.get(v.get("id"));
        if (p == null) throw new Fail(1, "海报不存在");
        return obj("ext_json", p.get("ext_json"));
    }

    private JsonElement addFavorite(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        String id = Store.str(r.json(), "template_id");
        if (id == null || !s.templates.containsKey(id)) throw new Fail(1, "模板不存在");
        List<String> fav = s.favourites.computeIfAbsent(u.id, k -> new ArrayList<>());
        fav.remove(id);
        fav.add(0, id);
        return obj("count", fav.size());
    }

    private JsonElement removeFavorite(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        List<String> fav = s.favourites.computeIfAbsent(u.id, k -> new ArrayList<>());
        fav.remove(v.get("template_id"));
        return obj("count", fav.size());
    }

    /** StickerDataResponse {total, list [{path, ext_json, is_vip}]} of a sticker tag. */
    private JsonElement stickers(Req r, Map<String, String> v) throws Fail {
        String tag = r.q("tag_id");
        if (tag == null) throw new Fail(1, "参数错误: tag_id");
        JsonArray list = new JsonArray();
        for (JsonObject st : s.stickers) {
            if (tag.equals("0") || tag.equals(st.get("_tag").getAsString())) list.add(Store.pub(st));
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", list.size());
        d.add("list", list);
        return d;
    }

    // ---- album ----

    private static String ftype(Req r) throws Fail {
        String f = r.q("ftype");
        if (f != null && !f.equals("image") && !f.equals("video")) throw new Fail(1, "参数错误: ftype");
        return f;
    }

    /** Newest first; before_id pages on to older entries (direction "prev": newer ones). */
    private JsonElement albumList(Req r, String keyword) throws Fail {
        Store.User u = user(r);
        int size = Math.max(1, Math.min(r.qInt("size", 20), 100));
        Long before = r.qLong("before_id");
        boolean prev = "prev".equals(r.q("direction"));
        List<JsonObject> all = s.albumOf(u, ftype(r), keyword);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : all) {
            long id = a.get("id").getAsLong();
            if (before == null || (prev ? id > before : id < before)) hits.add(a);
        }
        if (prev && hits.size() > size) hits = hits.subList(hits.size() - size, hits.size());
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(size, hits.size()); i++) out.add(Store.pub(hits.get(i)));
        return out;
    }

    private JsonElement timeline(Req r, String keyword) throws Fail {
        Store.User u = user(r);
        int size = Math.max(1, Math.min(r.qInt("size", 20), 100));
        return Store.timeline(s.albumOf(u, ftype(r), keyword), r.qLong("cur"), size);
    }

    private JsonElement albumCreate(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        JsonObject b = r.json();
        String f = Store.str(b, "ftype");
        if (f != null && !f.equals("image") && !f.equals("video")) throw new Fail(1, "参数错误: ftype");
        return obj("id", s.addAlbum(u, b));
    }

    private JsonObject ownEntry(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        long id;
        try {
            id = Long.parseLong(v.get("id"));
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误: id");
        }
        JsonObject a = s.ownAlbum(u, id);
        if (a == null) throw new Fail(1, "图片不存在");
        return a;
    }

    private JsonElement albumUpdate(Req r, Map<String, String> v) throws Fail {
        JsonObject a = ownEntry(r, v);
        JsonObject b = r.json();
        String f = Store.str(b, "ftype");
        if (f != null && !f.isEmpty() && !f.equals("image") && !f.equals("video")) throw new Fail(1, "参数错误: ftype");
        Store.fillAlbum(a, b);
        return obj("id", a.get("id").getAsLong());
    }

    private JsonElement albumFlags(Req r, Map<String, String> v) throws Fail {
        JsonObject a = ownEntry(r, v);
        JsonObject b = r.json();
        boolean any = false;
        for (String k : new String[]{"private", "liked"}) {
            if (b.has(k) && b.get(k).isJsonPrimitive()) {
                a.addProperty(k, b.get(k).getAsBoolean());
                any = true;
            }
        }
        if (!any) throw new Fail(1, "参数错误: private");
        return Store.pub(a);
    }

    private JsonElement albumDelete(Req r, Map<String, String> v) throws Fail {
        JsonObject a = ownEntry(r, v);
        s.album.remove(a.get("id").getAsLong());
        return obj("deleted", 1);
    }

    private List<Long> ids(JsonObject b) throws Fail {
        JsonArray arr = b.getAsJsonArray("picture_ids");
        if (arr == null || arr.size() == 0) throw new Fail(1, "请选择图片");
        List<Long> ids = new ArrayList<>();
        try {
            for (JsonElement e : arr) ids.add(e.getAsLong());
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误: picture_ids");
        }
        return ids;
    }

    private JsonElement albumDeleteMany(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        int n = 0;
        for (long id : ids(r.json())) {
            if (s.ownAlbum(u, id) != null) {
                s.album.remove(id);
                n++;
            }
        }
        return obj("deleted", n);
    }

    private JsonElement albumPrivate(Req r, Map<String, String> v) throws Fail {
        Store.User u = user(r);
        JsonObject b = r.json();
        if (!b.has("private")) throw new Fail(1, "参数错误: private");
        boolean priv = b.get("private").getAsBoolean();
        int n = 0;
        for (long id : ids(b)) {
            JsonObject a = s.ownAlbum(u, id);
            if (a != null) {
                a.addProperty("private", priv);
                n++;
            }
        }
        return obj("updated", n);
    }
}
