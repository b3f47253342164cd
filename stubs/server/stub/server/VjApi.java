/*
 * Stand-in server for the VJ SDK's hosts (com.dalrozo.vj.net.ApiClient): http://sr.api.example
 * (each call's parameters come as msg: Base64 of the AES cipher text under the MD5 of the SDK's
 * key, the reverse of Codec and MessageCipher), m.api.example (short URLs, player pictures),
 * api.feedback.example (cipher-text JSON bodies under the SDK's second key), and Weibo's
 * api.weibo.com and upload.api.weibo.com as a plain sign-in stand-in that signs one fixed test
 * account in. Appids, players, articles and the Weibo app are seeded under "vj" in data.json;
 * player lists, shares, balances, orders, cash logs, users and posts are kept there. A VJ answer
 * is 200 with "result" "1", or "0" and a "msg".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Request;
import static stub.server.StubServer.object;

final class VjApi {
    static final String SR = "sr.api.example", M = "m.api.example", FEEDBACK = "api.feedback.example";
    static final String MSG_KEY = "YOUR_MSG_KEY", POST_KEY = "YOUR_POST_KEY";
    static final String[] USER_FIELDS = {"gender", "age_section", "fds_total", "wx_account", "interest", "nickname", "img",
            "mobile", "qq", "alipay"};

    private VjApi() {
    }

    static void register(StubServer server) {
        JsonObject vj = server.data.getAsJsonObject("vj");

        server.route(SR, "/cmidstatus/1", request -> {
            Map<String, String> p = msg(request);
            JsonObject app = app(vj, p.get("mid"));
            if (app == null || !app.get("gameid").getAsString().equals(p.get("gameid"))) {
                return fail("unknown appid or game");
            }
            return ok(object("midt", app.get("midt"), "adT", app.get("adT")));
        });

        // The nearby players of the caller's game, one page; the list gets a rid that its shares name.
        server.route(SR, "/qdi/", request -> {
            Map<String, String> p = msg(request);
            JsonObject app = app(vj, p.get("mid"));
            if (app == null) {
                return fail("unknown appid");
            }
            int page = number(p.get("page")), size = number(p.get("size"));
            if (page < 1 || size < 1) {
                return fail("bad page or size");
            }
            JsonArray players = new JsonArray();
            for (JsonElement e : vj.getAsJsonArray("players")) {
                if (e.getAsJsonObject().get("gameid").getAsString().equals(p.get("gameid"))) {
                    players.add(e);
                }
            }
            JsonArray data = page(players, page, size);
            JsonArray ids = new JsonArray();
            for (JsonElement e : data) {
                ids.add(e.getAsJsonObject().get("id"));
            }
            JsonArray lists = vj.getAsJsonArray("lists");
            String rid = "rid" + (lists.size() + 1);
            lists.add(object("rid", rid, "user", user(p), "ids", ids));
            return ok(object("rid", rid, "data", data, "unit", app.get("unit"),
                    "optional_resp", object("isNextPage", page * size < players.size() ? "1" : "0", "page", page)));
        });

        // A share of a player from a list the user was served: the player's reward goes to the balance.
        server.route(SR, "/aadshare/1", request -> {
            Map<String, String> p = msg(request);
            if (app(vj, p.get("mid")) == null) {
                return fail("unknown appid");
            }
            JsonObject list = find(vj.getAsJsonArray("lists"), "rid", p.get("rid"));
            if (list == null || !list.get("user").getAsString().equals(user(p))) {
                return fail("unknown rid");
            }
            if (!list.getAsJsonArray("ids").toString().contains("\"" + p.get("ad") + "\"")) {
                return fail("player not in the list");
            }
            if (!p.get("sharechannel").matches("[1-5]")) {
                return fail("unknown share channel");
            }
            double reward = find(vj.getAsJsonArray("players"), "id", p.get("ad")).get("reward").getAsDouble();
            JsonArray shares = vj.getAsJsonArray("shares");
            shares.add(object("id", shares.size() + 1, "user", user(p), "ad", p.get("ad"), "rid", p.get("rid"),
                    "sharechannel", p.get("sharechannel")));
            double balance = credit(vj, p, reward, "share " + p.get("ad"));
            return ok(object("share_id", shares.size(), "reward", reward, "money", balance));
        });

        server.route(SR, "/cartical/1", request -> {
            Map<String, String> p = msg(request);
            JsonArray data = new JsonArray();
            for (JsonElement e : vj.getAsJsonArray("articles")) {
                if (e.getAsJsonObject().get("atype").getAsString().equals(p.get("atype"))) {
                    data.add(e);
                }
            }
            return app(vj, p.get("mid")) == null ? fail("unknown appid") : ok(object("data", data));
        });

        // A withdrawal order: the amount leaves the balance at once.
        server.route(SR, "/corder/1", request -> {
            Map<String, String> p = msg(request);
            if (app(vj, p.get("mid")) == null) {
                return fail("unknown appid");
            }
            double money;
            try {
                money = Double.parseDouble(p.get("wit_money"));
            } catch (NumberFormatException e) {
                return fail("bad amount");
            }
            if (money <= 0 || money > balance(vj, p)) {
                return fail("amount over the balance");
            }
            double balance = credit(vj, p, -money, "withdraw");
            JsonArray orders = vj.getAsJsonArray("orders");
            orders.add(object("order_id", orders.size() + 1, "user", user(p), "wit_type", p.get("wit_type"),
                    "wit_money", money, "mobile", p.get("mobile"), "qq", p.get("qq"), "alipay", p.get("alipay"),
                    "username", p.get("username"), "status", "pending"));
            return ok(object("order_id", orders.size(), "money", balance));
        });

        server.route(SR, "/cmyablemoney/1", request -> {
            Map<String, String> p = msg(request);
            return app(vj, p.get("mid")) == null ? fail("unknown appid") : ok(object("money", balance(vj, p)));
        });

        server.route(SR, "/cuserwitlog/1", request -> {
            Map<String, String> p = msg(request);
            return app(vj, p.get("mid")) == null ? fail("unknown appid") : mine(vj.getAsJsonArray("orders"), p, p.get("page"), "10");
        });

        server.route(SR, "/Ccashlog/1", request -> {
            Map<String, String> p = msg(request);
            return app(vj, p.get("mid")) == null ? fail("unknown appid") : mine(vj.getAsJsonArray("logs"), p, p.get("page"), p.get("size"));
        });

        server.route(SR, "/causer/1", request -> {
            Map<String, String> p = msg(request);
            if (app(vj, p.get("mid")) == null) {
                return fail("unknown appid");
            }
            JsonObject users = vj.getAsJsonObject("users");
            if (!users.has(user(p))) {
                users.add(user(p), new JsonObject());
            }
            JsonObject user = users.getAsJsonObject(user(p));
            for (String field : USER_FIELDS) {
                if (p.get(field) != null && !p.get(field).isEmpty() && !"null".equals(p.get(field))) {
                    user.addProperty(field, p.get(field));
                }
            }
            return ok(object("data", user));
        });

        // The level follows the shares made: one level per three shares.
        server.route(SR, "/Cuserlv/1", request -> {
            Map<String, String> p = msg(request);
            if (app(vj, p.get("mid")) == null) {
                return fail("unknown appid");
            }
            int shares = 0;
            for (JsonElement e : vj.getAsJsonArray("shares")) {
                shares += e.getAsJsonObject().get("user").getAsString().equals(user(p)) ? 1 : 0;
            }
            return ok(object("level", 1 + shares / 3, "shares", shares, "next", 3 - shares % 3));
        });

        server.route(SR, "/resultcallback/1", request -> {
            Map<String, String> p = msg(request);
            if (p.get("pbkey") == null || p.get("pbkey").isEmpty()) {
                return fail("no pbkey");
            }
            JsonArray results = vj.getAsJsonArray("results");
            results.add(p.get("pbkey"));
            return ok(object("pbkey", p.get("pbkey"), "count", results.size()));
        });

        server.route(M, "/Cshorturl/index", request -> {
            String url = request.param("url");
            if (url == null || !url.matches("https?://.+")) {
                return fail("bad url");
            }
            JsonArray urls = vj.getAsJsonArray("short_urls");
            String code = Integer.toString(1000 + urls.size(), 36);
            urls.add(object("code", code, "url", url, "mid", request.param("mid")));
            return ok(object("url", "http://" + M + "/s/" + code));
        });

        // A player's picture: an SVG with the player's name, in a colour taken from the id.
        server.route(M, "/avatar/", request -> {
            String id = request.path.replaceFirst(".*/", "").replaceFirst("\\.svg$", "");
            JsonObject player = find(vj.getAsJsonArray("players"), "id", id);
            if (player == null) {
                return Reply.error(404, 404, "no such player");
            }
            return new Reply(200, String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\">"
                            + "<rect width=\"64\" height=\"64\" fill=\"#%06x\"/><text x=\"4\" y=\"36\">%s</text></svg>",
                    id.hashCode() & 0xffffff, player.get("nickname").getAsString()), "image/svg+xml");
        });

        server.route(FEEDBACK, "/apiv1.0/feedback/add", request -> {
            JsonObject feedback = StubServer.GSON.fromJson(decrypt(request.body, POST_KEY), JsonObject.class);
            if (feedback.get("content").getAsString().trim().isEmpty()) {
                return fail("empty feedback");
            }
            JsonArray all = vj.getAsJsonArray("feedback");
            all.add(feedback);
            return ok(object("id", all.size()));
        });

        server.route(FEEDBACK, "/apiv1.0/posts/add", request -> {
            JsonObject post = StubServer.GSON.fromJson(decrypt(request.body, POST_KEY), JsonObject.class);
            if (post.get("userName").getAsString().isEmpty() || post.get("phone").getAsString().isEmpty()) {
                return fail("name and phone needed");
            }
            JsonArray all = vj.getAsJsonArray("posts");
            all.add(post);
            return ok(object("id", all.size()));
        });

        JsonObject weibo = vj.getAsJsonObject("weibo");
        // Any code signs the fixed test account in, for the registered app only.
        server.route("api.weibo.com", "/oauth2/access_token", request -> {
            if (!weibo.get("app_key").getAsString().equals(request.param("client_id"))
                    || !weibo.get("app_secret").getAsString().equals(request.param("client_secret"))
                    || !weibo.get("redirect_uri").getAsString().equals(request.param("redirect_uri"))) {
                return weiboError(400, 21324, "invalid_client");
            }
            if (!"authorization_code".equals(request.param("grant_type")) || request.param("code") == null
                    || request.param("code").isEmpty()) {
                return weiboError(400, 21325, "invalid_grant");
            }
            JsonArray tokens = vj.getAsJsonArray("weibo_tokens");
            String token = "2.00wb" + (tokens.size() + 1) + Long.toHexString(Double.doubleToLongBits(Math.random()));
            tokens.add(token);
            return Reply.json(object("access_token", token, "expires_in", 157679999, "uid", weibo.get("uid")));
        });

        server.route("upload.api.weibo.com", "/2/statuses/upload.json", request -> {
            Map<String, String> parts = multipart(request);
            if (!vj.getAsJsonArray("weibo_tokens").toString().contains("\"" + parts.get("access_token") + "\"")) {
                return weiboError(401, 21332, "invalid_access_token");
            }
            if (parts.get("pic") == null || parts.get("status") == null) {
                return weiboError(400, 20008, "content or pic missing");
            }
            JsonArray statuses = vj.getAsJsonArray("weibo_statuses");
            JsonObject status = object("id", statuses.size() + 1, "text", parts.get("status"),
                    "pic_size", parts.get("pic").length(),
                    "user", object("id", weibo.get("uid"), "screen_name", weibo.get("screen_name")));
            statuses.add(status);
            return Reply.json(status);
        });
    }

    /** The parameters inside a request's msg. */
    static Map<String, String> msg(Request request) throws Exception {
        String plain = decrypt(new String(Base64.getDecoder().decode(request.param("msg")), StandardCharsets.UTF_8), MSG_KEY);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    /** The fields of a multipart/form-data body, a file's as its text. */
    static Map<String, String> multipart(Request request) {
        Map<String, String> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        for (String part : request.body.split("--" + type.replaceFirst(".*boundary=", ""))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end > 0 && name.find()) {
                parts.put(name.group(1), part.substring(end + 4).replaceFirst("\r\n$", ""));
            }
        }
        return parts;
    }

    static JsonObject app(JsonObject vj, String appid) {
        return find(vj.getAsJsonArray("appids"), "appid", appid);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A user of the SDK: one device (udid) in one app (mid). */
    static String user(Map<String, String> p) {
        return p.get("mid") + "/" + p.get("udid");
    }

    static double balance(JsonObject vj, Map<String, String> p) {
        JsonObject balances = vj.getAsJsonObject("balances");
        return balances.has(user(p)) ? balances.get(user(p)).getAsDouble() : 0;
    }

    /** Moves money into (or out of) the user's balance, writes the cash log and returns the balance. */
    static double credit(JsonObject vj, Map<String, String> p, double amount, String note) {
        double balance = Math.round((balance(vj, p) + amount) * 100) / 100.0;
        vj.getAsJsonObject("balances").addProperty(user(p), balance);
        JsonArray logs = vj.getAsJsonArray("logs");
        logs.add(object("id", logs.size() + 1, "user", user(p), "amount", amount, "balance", balance, "note", note));
        return balance;
    }

    /** The user's own entries of a list, one page. */
    static Reply mine(JsonArray all, Map<String, String> p, String page, String size) {
        int pageNumber = number(page), pageSize = number(size);
        if (pageNumber < 1 || pageSize < 1) {
            return fail("bad page or size");
        }
        JsonArray entries = new JsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("user").getAsString().equals(user(p))) {
                entries.add(e);
            }
        }
        return ok(object("data", page(entries, pageNumber, pageSize),
                "isNextPage", pageNumber * pageSize < entries.size() ? "1" : "0"));
    }

    static JsonArray page(JsonArray all, int page, int size) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            data.add(all.get(i));
        }
        return data;
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Reply ok(JsonObject answer) {
        answer.addProperty("result", "1");
        return Reply.json(answer);
    }

    static Reply fail(String message) {
        return Reply.json(object("result", "0", "msg", message));
    }

    static Reply weiboError(int status, int code, String error) {
        return new Reply(status, object("error", error, "error_code", code).toString(), "application/json");
    }
}
