// A small working replacement, for this project's tests and local runs, of the jccube cloud API
// server, which can't be had here. Every answer is computed from catalogue.json (on the class path
// beside this class) and from users, comments and votes held in memory; each start() begins empty.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    private static final String API = "/api/v1/";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByLogin = new HashMap<String, User>();  // platform:openid
    private final Map<String, User> usersById = new HashMap<String, User>();
    private final List<Comment> comments = new ArrayList<Comment>();             // oldest first
    private final Set<String> votes = new HashSet<String>();                     // userId:commentId
    private int nextUserId = 10001;
    private int nextCommentId = 1;

    static class User { String id, token, nickname, avatar; }

    static class Comment {
        final String id, cmtableId, cmtableType, userId, toNickname, content;
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        int votes;

        Comment(String id, String cmtableId, String cmtableType, String userId, String toNickname, String content) {
            this.id = id; this.cmtableId = cmtableId; this.cmtableType = cmtableType;
            this.userId = userId; this.toNickname = toNickname; this.content = content;
        }
    }

    /** An error answer: rtn_code + rtn_msg, still HTTP 200. */
    static class ApiError extends Exception {
        final String code;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    private ApiServer(int port) throws IOException {
        byte[] json = resource("/apiserver/catalogue.json");
        if (json == null) throw new IOException("class path resource /apiserver/catalogue.json missing");
        catalogue = JSON.parseObject(new String(json, StandardCharsets.UTF_8), Feature.OrderedField);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.server.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? url().substring(7) : host);
        if (path.equals("/h5/index.html")) {
            send(ex, 200, "text/html; charset=utf-8", h5(base).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            String name = path.substring(7);
            byte[] data = name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".") ? resource("/apiserver/files/" + name) : null;
            if (data == null) notFound(ex);
            else send(ex, 200, contentType(name), data);
        } else if (path.startsWith(API) && path.endsWith(".json")) {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            JSONObject answer = new JSONObject(true);
            answer.put("rtn_code", "S00000");
            answer.put("rtn_msg", "成功");
            try {
                if (!api(path.substring(API.length(), path.length() - 5), p, base, answer)) {
                    notFound(ex);
                    return;
                }
            } catch (ApiError e) {
                answer = new JSONObject(true);
                answer.put("rtn_code", e.code);
                answer.put("rtn_msg", e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else {
            notFound(ex);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            if (!k.isEmpty()) m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A class path resource's bytes, or null if absent. */
    private static byte[] resource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String h5(String base) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>jccube</title></head><body>\n");
        String group = null;
        for (JSONObject p : products()) {
            if (!p.getString("cat2").equals(group)) {
                sb.append(group == null ? "" : "</ul>\n").append("<h2>").append(esc(group = p.getString("cat2"))).append("</h2>\n<ul>\n");
            }
            sb.append("<li><a href=\"").append(esc(base)).append("/h5/index.html?to=info&guid=").append(esc(p.getString("guid"))).append("\">")
              .append(esc(p.getString("code") + " " + p.getString("name"))).append("</a></li>\n");
        }
        return sb.append(group == null ? "" : "</ul>\n").append("</body></html>\n").toString();
    }

    // ---- catalogue ----

    private List<JSONObject> products() {
        return catalogue.getJSONArray("products").toJavaList(JSONObject.class);
    }

    private JSONObject product(String guid) throws ApiError {
        for (JSONObject p : products()) if (p.getString("guid").equals(guid)) return p;
        throw new ApiError("E00002", "产品不存在");
    }

    private static JSONObject brief(JSONObject p) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[] {"guid", "code", "name", "cat2"}) o.put(k, p.getString(k));
        return o;
    }

    // ---- the API ----

    /** Fills answer for one API path; false if the path is unknown. */
    private boolean api(String path, Map<String, String> p, String base, JSONObject answer) throws ApiError {
        JSONObject settings = catalogue.getJSONObject("settings");
        if (path.equals("settings/latest_apk")) {
            JSONObject latest = new JSONObject(true);
            latest.putAll(settings.getJSONObject("latest"));
            latest.put("url", base + latest.getString("url"));
            answer.put("z_latest", latest);
        } else if (path.equals("settings/index")) {
            JSONObject search = new JSONObject(true);
            search.put("tip", settings.getJSONObject("search").getString("tip"));
            search.put("help", settings.getJSONObject("search").getString("help"));
            search.put("h5", base + "/h5/index.html");
            answer.put("z_search", search);
        } else if (path.equals("products/counts")) {
            int items = 0;
            for (JSONObject pr : products()) items += pr.getJSONArray("items").size();
            answer.put("z_product_count", products().size());
            answer.put("z_item_count", items);
        } else if (path.equals("products/search")) {
            String term = trim(p.get("z_term")).toLowerCase();
            JSONArray found = new JSONArray();
            for (JSONObject pr : products()) {
                String hay = (pr.getString("code") + "\n" + pr.getString("name") + "\n" + pr.getString("jp")).toLowerCase();
                if (!term.isEmpty() && hay.contains(term)) found.add(brief(pr));
            }
            answer.put("z_products", found);
        } else if (path.equals("products/info")) {
            JSONObject pr = product(p.get("z_guid"));
            String size = p.get("z_size");
            if (!"sm".equals(size) && !"lg".equals(size)) size = "md";
            JSONObject info = new JSONObject(true);
            for (String k : new String[] {"guid", "name", "content_type", "description"}) info.put(k, pr.getString(k));
            JSONArray items = new JSONArray();
            for (JSONObject it : pr.getJSONArray("items").toJavaList(JSONObject.class)) {
                String u = base + it.getString("path");
                String picture = u + "?id=" + it.getIntValue("id") + "&size=";
                JSONObject o = new JSONObject(true);
                o.put("id", it.getIntValue("id"));
                o.put("format", it.getString("format"));
                o.put("p_url", picture + size);
                o.put("t_url", picture + "sm");
                o.put("l_url", picture + "lg");
                o.put("url", u);
                items.add(o);
            }
            answer.put("z_product", info);
            answer.put("z_items", items);
        } else if (path.equals("products/relates")) {
            JSONObject pr = product(p.get("z_guid"));
            JSONArray found = new JSONArray();
            for (JSONObject o : products()) {
                if (o.getString("cat2").equals(pr.getString("cat2")) && !o.getString("guid").equals(pr.getString("guid"))) found.add(brief(o));
            }
            answer.put("z_products", found);
        } else if (path.equals("users/wx_login") || path.equals("users/wb_login") || path.equals("users/qq_login")) {
            login(path.substring(6, 8), p, answer);
        } else if (path.startsWith("comments/") || path.equals("votes/up")) {
            synchronized (lock) { return social(path, p, answer); }
        } else {
            return false;
        }
        return true;
    }

    private void login(String platform, Map<String, String> p, JSONObject answer) throws ApiError {
        String openid = trim(p.get("z_openid"));
        if (openid.isEmpty()) throw new ApiError("E00004", "登录信息不完整");
        synchronized (lock) {
            User u = usersByLogin.get(platform + ":" + openid);
            if (u == null) {
                u = new User();
                u.id = String.valueOf(nextUserId++);
                usersByLogin.put(platform + ":" + openid, u);
                usersById.put(u.id, u);
            }
            String nick = trim(p.get("z_nickname")), avatar = trim(p.get("z_avatar"));
            u.nickname = !nick.isEmpty() ? nick : u.nickname != null ? u.nickname : "用户" + u.id;
            u.avatar = !avatar.isEmpty() ? avatar : u.avatar;  // null: the user has none
            u.token = String.format("%032x", new BigInteger(128, random));  // new each login; old one stops working
            answer.put("z_user_id", u.id);
            answer.put("z_token", u.token);
            answer.put("z_nickname", u.nickname);
            answer.put("z_avatar_url", u.avatar);
        }
    }

    /** The user named by u_id + u_token if that token is the user's current one, else null. */
    private User user(Map<String, String> p) {
        User u = usersById.get(p.get("u_id"));
        return u != null && u.token.equals(p.get("u_token")) ? u : null;
    }

    private User needUser(Map<String, String> p) throws ApiError {
        User u = user(p);
        if (u == null) throw new ApiError("E00001", "请重新登录");
        return u;
    }

    private Comment comment(String id) throws ApiError {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        throw new ApiError("E00002", "评论不存在");
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String content(Map<String, String> p) throws ApiError {
        String s = trim(p.get("z_content"));
        if (s.isEmpty()) throw new ApiError("E00005", "评论内容不能为空");
        return s;
    }

    private Comment add(String cmtableId, String cmtableType, User u, String toNickname, String content) {
        Comment c = new Comment(String.valueOf(nextCommentId++), cmtableId, cmtableType, u.id, toNickname, content);
        comments.add(c);
        return c;
    }

    private JSONObject toJson(Comment c, User viewer) {
        User author = usersById.get(c.userId);
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("avatar", author.avatar);
        o.put("nickname", author.nickname);
        o.put("to_nickname", c.toNickname);
        o.put("content", c.content);
        o.put("mine", viewer != null && viewer.id.equals(c.userId));
        o.put("time", c.time);
        o.put("votes", c.votes);
        o.put("voted", viewer != null && votes.contains(viewer.id + ":" + c.id));
        o.put("stick", false);
        return o;
    }

    /** comments/* and votes/up; called holding lock. */
    private boolean social(String path, Map<String, String> p, JSONObject answer) throws ApiError {
        if (path.equals("comments/list")) {
            String id = trim(p.get("z_cmtable_id")), type = trim(p.get("z_cmtable_type"));
            int page = 1;
            try { page = Math.max(1, Integer.parseInt(p.get("z_page").trim())); } catch (RuntimeException e) { /* default 1 */ }
            List<Comment> mine = new ArrayList<Comment>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                if (c.cmtableId.equals(id) && c.cmtableType.equals(type)) mine.add(c);
            }
            JSONArray list = new JSONArray();
            User viewer = user(p);
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) list.add(toJson(mine.get(i), viewer));
            answer.put("z_comments", list);
            answer.put("z_count", mine.size());
        } else if (path.equals("comments/create")) {
            User u = needUser(p);
            String text = content(p), id = trim(p.get("z_cmtable_id")), type = trim(p.get("z_cmtable_type"));
            if (id.isEmpty() || type.isEmpty()) throw new ApiError("E00006", "评论对象不明确");
            answer.put("z_comment", toJson(add(id, type, u, null, text), u));
        } else if (path.equals("comments/reply")) {
            User u = needUser(p);
            String text = content(p);
            Comment parent = comment(p.get("z_cmt_id"));
            String to = usersById.get(parent.userId).nickname;
            answer.put("z_comment", toJson(add(parent.cmtableId, parent.cmtableType, u, to, text), u));
        } else if (path.equals("votes/up")) {
            User u = needUser(p);
            Comment c = comment(p.get("z_votable_id"));
            if (!votes.add(u.id + ":" + c.id)) throw new ApiError("E00003", "已经点过赞了");
            JSONObject score = new JSONObject(true);
            score.put("score", ++c.votes);
            answer.put("z_votes", score);
        } else {
            return false;
        }
        return true;
    }
}
