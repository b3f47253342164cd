/*
 * Stand-in server: accounts on the app's backend (login by e-mail, Naver, Facebook and Google; sign-up
 * with an e-mailed code; a new password by mail; the terms) and Naver's profile API at
 * https://openapi.naver.com/v1/nid/me, which answers the account behind a Naver access token
 * (seeded in data.json under "naverAccounts").
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Request;
import static stub.server.StubServer.object;

public final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(StubServer server) {
        server.route(BACKEND, "/api/member/external", request -> {
            String id = request.param("ExternalID"), type = request.param("ExternalType");
            if (id == null || id.isEmpty() || type == null || type.isEmpty()) {
                return Reply.error(400, 400, "ExternalID and ExternalType are needed.");
            }
            return Reply.json(object("IsMember", userByExternal(server, type, id) == null ? "N" : "Y"));
        });
        for (String type : new String[]{"facebook", "google", "naver"}) {
            server.route(BACKEND, "/api/login/" + type, request -> loginExternal(server, type, request));
        }
        server.route(BACKEND, "/api/login/email", request -> {
            JsonObject user = Backend.userByMail(server, request.param("Mail"));
            if (user == null) {
                return Reply.error(404, 404, "No account uses this e-mail.");
            }
            String password = user.has("Password") ? user.get("Password").getAsString() : "";
            if (password.isEmpty() || !password.equals(request.param("Password"))) {
                return Reply.error(401, 401, "The password is wrong.");
            }
            return login(user, request);
        });
        server.route(BACKEND, "/api/join/white_address", request -> {
            JsonArray domains = new JsonArray();
            for (JsonElement domain : server.array("whiteAddress")) {
                domains.add(object("Mail", domain.getAsString()));
            }
            return Reply.json(domains);
        });
        server.route(BACKEND, "/api/join/email/send", request -> {
            String mail = request.param("Mail");
            if (mail == null || !mail.contains("@")) {
                return Reply.error(400, 400, "Please enter a valid e-mail address.");
            }
            if (Backend.userByMail(server, mail) != null) {
                return Reply.error(409, 409, "This e-mail is already registered.");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            mailCodes(server).addProperty(mail.toLowerCase(), code);
            server.send(mail, "Your verification code is " + code);
            return Reply.json(object("message", "A verification code was sent to " + mail + "."));
        });
        server.route(BACKEND, "/api/join/email/confirm", request -> {
            if (!codeMatches(server, request)) {
                return Reply.error(400, 400, "The verification code is wrong.");
            }
            return Reply.json(object("message", "The e-mail is verified."));
        });
        server.route(BACKEND, "/api/join/email", request -> {
            String mail = request.param("Mail"), password = request.param("Password");
            if (!codeMatches(server, request)) {
                return Reply.error(400, 400, "The verification code is wrong.");
            }
            if (Backend.userByMail(server, mail) != null) {
                return Reply.error(409, 409, "This e-mail is already registered.");
            }
            if (password == null || password.length() != 6) {
                return Reply.error(400, 400, "The password must be 6 characters long.");
            }
            mailCodes(server).remove(mail.toLowerCase());
            JsonObject user = newUser(server, mail.toLowerCase(), password, "normal", "", request.param("CountryType"));
            return login(user, request);
        });
        server.route(BACKEND, "/api/password/send", request -> {
            String mail = request.param("Mail");
            JsonObject user = Backend.userByMail(server, mail);
            if (user == null) {
                return Reply.error(404, 404, "No account uses this e-mail.");
            }
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            user.addProperty("Password", password);
            server.send(user.get("Mail").getAsString(), "Your new password is " + password);
            return Reply.json(object("message", "A new password was sent to " + mail + "."));
        });
        server.route(BACKEND, "/api/term", request -> Reply.json(server.data.getAsJsonObject("terms")));

        server.route("openapi.naver.com", "/v1/nid/me", request -> {
            String token = request.header("Authorization");
            JsonObject accounts = server.data.getAsJsonObject("naverAccounts");
            token = token == null ? "" : token.replaceFirst("^Bearer ", "");
            if (!accounts.has(token)) {
                return new Reply(401, object("resultcode", "024", "message", "Authentication failed").toString(), "application/json");
            }
            return Reply.json(object("resultcode", "00", "message", "success", "response", accounts.getAsJsonObject(token)));
        });
    }

    /** The first login of an external account creates it. */
    private static Reply loginExternal(StubServer server, String type, Request request) {
        String id = request.param("ExternalID"), mail = request.param("Mail");
        if (id == null || id.isEmpty()) {
            return Reply.error(400, 400, "ExternalID is needed.");
        }
        JsonObject user = userByExternal(server, type, id);
        if (user == null) {
            if (mail == null || mail.isEmpty()) {
                return Reply.error(400, 400, "The account has no e-mail.");
            }
            if (Backend.userByMail(server, mail) != null) {
                return Reply.error(409, 409, "This e-mail is already registered.");
            }
            user = newUser(server, mail.toLowerCase(), "", type, id, request.param("CountryType"));
        }
        return login(user, request);
    }

    private static Reply login(JsonObject user, Request request) {
        user.addProperty("RegID", request.param("RegID"));
        return Reply.json(object("access_token", Backend.issueToken(user)));
    }

    public static JsonObject userByExternal(StubServer server, String type, String id) {
        for (JsonElement e : server.array("users")) {
            JsonObject user = e.getAsJsonObject();
            if (type.equals(user.get("ExternalType").getAsString()) && id.equals(user.get("ExternalID").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Adds a user with a new 5-character user code, its phone not yet verified. */
    public static JsonObject newUser(StubServer server, String mail, String password, String externalType, String externalId, String country) {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            }
            code = b.toString();
        } while (server.array("users").toString().contains("\"UserCode\":\"" + code + "\""));
        JsonObject user = object("Mail", mail, "Password", password, "UserCode", code, "Point", 0,
                "CountryType", country == null ? "" : country, "PhoneNumber", "", "PhoneNumberCountry", "",
                "IsPhoneAuth", "N", "ExternalType", externalType, "ExternalID", externalId, "Role", "user");
        user.add("Tokens", new JsonArray());
        server.array("users").add(user);
        return user;
    }

    private static JsonObject mailCodes(StubServer server) {
        if (!server.data.has("mailCodes")) {
            server.data.add("mailCodes", new JsonObject());
        }
        return server.data.getAsJsonObject("mailCodes");
    }

    private static boolean codeMatches(StubServer server, Request request) {
        String mail = request.param("Mail"), code = request.param("AuthNumber");
        JsonObject codes = mailCodes(server);
        return mail != null && code != null && codes.has(mail.toLowerCase())
                && codes.get(mail.toLowerCase()).getAsString().equals(code);
    }
}
