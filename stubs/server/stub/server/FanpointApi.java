/*
 * Stand-in for the Fanpoint open API at https://openapi.sample.example (FanpointOpenApi's Product
 * mode; not the real service). Every call posts the library's envelope: a known product key, the
 * request encrypted with that product's access key and the library's IV, its md5 signature, and the
 * a request key that an earlier answer gave that device (none starts a chain). Answers are 200 with
 * {"code":int,"message":str,"requestKey":str,...}; code 0 is success. Users (by e-mail, with a user
 * code, points and a phone-verified flag), products, request keys and logins live under "fanpoint"
 * in the state. The signup page registers a user and then calls window.Fanpoint.showMypoint.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Request;

public final class FanpointApi {
    public static final String HOST = "openapi.sample.example";
    /** The library's IV (FanpointOpenApiHttp.AES_IV). */
    private static final String IV = "7569810687919149";

    private interface Call {
        JsonObject answer(JsonObject request, String chain);
    }

    private FanpointApi() {
    }

    static void register(StubServer server) {
        server.route(HOST, "/openapi/getFanpointUserInfo", request -> envelope(server, request, (body, chain) -> {
            JsonObject user = user(server, string(body, "email"));
            if (user == null) {
                return result(10200);
            }
            JsonObject answer = result(0);
            answer.add("user", StubServer.object("email", user.get("email"), "userCode", user.get("userCode"),
                    "point", user.get("point"), "phoneAuthYn", user.get("phoneAuthYn")));
            return answer;
        }));
        server.route(HOST, "/openapi2/login", request -> envelope(server, request, (body, chain) -> {
            JsonObject user = user(server, string(body, "email"));
            if (user == null) {
                return result(10200);
            }
            state(server, "logins").add(chain, user.get("email"));
            return result(0);
        }));
        server.route(HOST, "/openapi2/logout", request -> envelope(server, request, (body, chain) -> {
            if (!loggedIn(server, chain, string(body, "email"))) {
                return result(10201);
            }
            state(server, "logins").remove(chain);
            return result(0);
        }));
        server.route(HOST, "/openapi/setPhoneAuth", request -> envelope(server, request, (body, chain) -> {
            JsonObject user = user(server, string(body, "email"));
            if (user == null) {
                return result(10200);
            }
            if (!loggedIn(server, chain, string(body, "email"))) {
                return result(10201);
            }
            user.addProperty("phone", string(body, "phone"));
            user.addProperty("phoneAuthYn", string(body, "authYn").toUpperCase());
            return result(0);
        }));
        server.route(HOST, "/openapi/changePoint", request -> envelope(server, request, (body, chain) -> {
            JsonObject user = user(server, string(body, "email"));
            if (user == null || !user.get("userCode").getAsString().equals(string(body, "userCode"))) {
                return result(10200);
            }
            if (!loggedIn(server, chain, string(body, "email"))) {
                return result(10201);
            }
            long before = user.get("point").getAsLong();
            long change = body.get("changePoint").getAsLong();
            Long after = changePoint(server, string(body, "email"), change);
            if (after == null) {
                return result(10300);
            }
            JsonObject answer = result(0);
            answer.addProperty("beforePoint", before);
            answer.addProperty("afterPoint", after);
            answer.addProperty("changePoint", change);
            return answer;
        }));
        server.route(HOST, "/openapi2/getUserCode", request -> envelope(server, request, (body, chain) -> {
            JsonObject user = user(server, string(body, "email"));
            if (user == null) {
                return result(10200);
            }
            JsonObject answer = result(0);
            answer.add("userCode", user.get("userCode"));
            return answer;
        }));
        server.route(HOST, "/openapi/test", request -> envelope(server, request, (body, chain) -> {
            JsonObject info = StubServer.object("text", body.get("text"), "intValue", body.get("intValue"),
                    "doubleValue", body.get("doubleValue"));
            JsonObject answer = result(0);
            for (String key : info.keySet()) {
                answer.add(key, info.get(key));
            }
            answer.add("testInfo", info);
            JsonArray list = new JsonArray();
            list.add(info);
            answer.add("testInfoList", list);
            return answer;
        }));
        // GET shows the form for the e-mail and phone the app signed; its POST registers the user.
        server.route(HOST, "/openapiview/signupView", request -> {
            String productKey = request.param("productKey"), email = request.param("email"), phone = request.param("phone");
            JsonObject product = product(server, productKey);
            if (product == null || email == null || phone == null || !md5(productKey + email + phone
                    + product.get("accessKey").getAsString()).equals(request.param("hashValue"))) {
                return page(403, "<p>This sign-up link is not valid.</p>");
            }
            if (!"POST".equals(request.method)) {
                return page(200, "<form method=\"post\" action=\"/openapiview/signupView\">"
                        + hidden("productKey", productKey) + hidden("email", email) + hidden("phone", phone)
                        + hidden("hashValue", request.param("hashValue"))
                        + "<p>E-mail: " + html(email) + "</p><p>Phone: " + html(phone) + "</p>"
                        + "<button type=\"submit\">Sign up</button></form>");
            }
            JsonObject user = user(server, email);
            String said = "<p>Already a member.</p>";
            if (user == null) {
                JsonArray users = fanpoint(server).getAsJsonArray("users");
                user = StubServer.object("email", email, "userCode", "FP" + (10001 + users.size()), "point", 0,
                        "phone", phone, "phoneAuthYn", "N");
                users.add(user);
                said = "<p>Welcome to Fanpoint.</p>";
            }
            return page(200, said + "<script>window.Fanpoint.showMypoint('signup', '"
                    + user.get("point").getAsLong() + "');</script>");
        });
    }

    /** The Fanpoint user with this e-mail, or null. */
    public static JsonObject user(StubServer server, String email) {
        for (JsonElement e : fanpoint(server).getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Adds change (negative takes) to the points of the user with this e-mail. Returns the new
     * balance, or null (nothing changed) when there is no such user or the balance would go below 0.
     */
    public static Long changePoint(StubServer server, String email, long change) {
        JsonObject user = user(server, email);
        if (user == null || user.get("point").getAsLong() + change < 0) {
            return null;
        }
        long after = user.get("point").getAsLong() + change;
        user.addProperty("point", after);
        return after;
    }

    /** Opens the envelope, checks it, runs the call and gives the answer the next request key. */
    private static Reply envelope(StubServer server, Request request, Call call) {
        JsonObject envelope = JsonParser.parseString(request.body).getAsJsonObject();
        String productKey = string(envelope, "productKey");
        JsonObject product = product(server, productKey);
        if (product == null) {
            return Reply.json(result(10100));
        }
        String json = decrypt(string(envelope, "json"), product.get("accessKey").getAsString());
        if (json == null || !md5(json).equals(string(envelope, "signature"))) {
            return Reply.json(result(10101));
        }
        String chain = productKey + "/" + string(envelope, "deviceId");
        JsonObject keys = state(server, "requestKeys");
        String sent = string(envelope, "requestKey");
        if (!keys.has(chain)) {
            keys.add(chain, new JsonArray());
        }
        // The library sends the key it holds, an older one while another call is in flight: any key
        // issued to the device is accepted, an unknown one refused.
        if (!sent.isEmpty() && !keys.getAsJsonArray(chain).contains(new JsonPrimitive(sent))) {
            return Reply.json(result(10102));
        }
        JsonObject answer = call.answer(JsonParser.parseString(json).getAsJsonObject(), chain);
        String next = UUID.randomUUID().toString().replace("-", "");
        keys.getAsJsonArray(chain).add(next);
        answer.addProperty("requestKey", next);
        return Reply.json(answer);
    }

    private static boolean loggedIn(StubServer server, String chain, String email) {
        JsonObject logins = state(server, "logins");
        return logins.has(chain) && logins.get(chain).getAsString().equalsIgnoreCase(email);
    }

    private static JsonObject result(int code) {
        String message;
        switch (code) {
            case 0:
                message = "Success.";
                break;
            case 10100:
                message = "Unknown product key.";
                break;
            case 10101:
                message = "The request's signature does not match.";
                break;
            case 10102:
                message = "The request key is not valid.";
                break;
            case 10200:
                message = "Not a Fanpoint member.";
                break;
            case 10201:
                message = "Not logged in to Fanpoint.";
                break;
            case 10300:
                message = "Not enough Fanpoint points.";
                break;
            default:
                message = "Fanpoint error (" + code + ").";
        }
        return StubServer.object("code", code, "message", message);
    }

    private static JsonObject fanpoint(StubServer server) {
        return server.data.getAsJsonObject("fanpoint");
    }

    private static JsonObject state(StubServer server, String name) {
        if (!fanpoint(server).has(name)) {
            fanpoint(server).add(name, new JsonObject());
        }
        return fanpoint(server).getAsJsonObject(name);
    }

    private static JsonObject product(StubServer server, String productKey) {
        for (JsonElement e : fanpoint(server).getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("productKey").getAsString().equals(productKey)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** AES/CBC/PKCS5 with the key's and IV's UTF-8 bytes cut or zero-filled to 32 and 16, as the library does. */
    private static String decrypt(String base64, String accessKey) {
        try {
            byte[] key = Arrays.copyOf(accessKey.getBytes(StandardCharsets.UTF_8), 32);
            byte[] iv = Arrays.copyOf(IV.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply page(int status, String body) {
        return new Reply(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Fanpoint sign-up</title></head>"
                + "<body><h1>Fanpoint sign-up</h1>" + body + "</body></html>", "text/html");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + html(value) + "\">";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
