/*
 * Stand-in server: the backend's account endpoints (phone verification by a texted code, password
 * change, withdrawal and the charge/vote history). Registered by Backend.register.
 * State: the users in "users", pending texted codes in "sms_codes" (number -> code), the points
 * each user received in "charges" ({Mail, ProductName, Point, CreateDate}; other endpoints add to it
 * through credit), the votes in "votes" and the candidates in "candidates".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Request;
import static stub.server.StubServer.object;

public final class MyPageApi {
    private static final Random RANDOM = new Random();

    private MyPageApi() {
    }

    static void register(StubServer server) {
        server.route(BACKEND, "/api/sms/send", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            Phonenumber.PhoneNumber number = parse(request.param("PhoneNumber"));
            if (number == null) {
                return Reply.error(400, 400, "This is not a phone number.");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            codes(server).addProperty(request.param("PhoneNumber"), code);
            server.send(request.param("PhoneNumber"), code);
            return Reply.json(object("message", "A verification code was sent to +" + number.getCountryCode()
                    + " " + number.getNationalNumber() + "."));
        });
        server.route(BACKEND, "/api/sms/confirm", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            String phone = request.param("PhoneNumber");
            JsonElement code = codes(server).get(String.valueOf(phone));
            if (code == null || !code.getAsString().equals(request.param("AuthNumber"))) {
                return Reply.error(400, 400, "The verification code is wrong.");
            }
            codes(server).remove(phone);
            Phonenumber.PhoneNumber number = parse(phone);
            user.addProperty("PhoneNumber", String.valueOf(number.getNationalNumber()));
            user.addProperty("PhoneNumberCountry", String.valueOf(number.getCountryCode()));
            user.addProperty("IsPhoneAuth", "Y");
            return Reply.json(object("message", "Your phone number is verified."));
        });
        server.route(BACKEND, "/api/password", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            if (!"PUT".equals(request.method)) {
                return Reply.error(405, 405, "Use PUT.");
            }
            if (!user.get("Password").getAsString().equals(request.param("oldPassword"))) {
                return Reply.error(400, 400, "The current password is wrong.");
            }
            String password = request.param("newPassword");
            if (password == null || password.length() != 6) {
                return Reply.error(400, 400, "The new password must have 6 characters.");
            }
            user.addProperty("Password", password);
            return Reply.json(object("message", "Your password is changed."));
        });
        server.route(BACKEND, "/api/withdraw", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            if (!"DELETE".equals(request.method)) {
                return Reply.error(405, 405, "Use DELETE.");
            }
            server.array("users").remove(user);
            return Reply.json(object("code", 200, "message", "Your account " + user.get("Mail").getAsString() + " is deleted."));
        });
        server.route(BACKEND, "/api/history/", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            String tab = request.path.substring("/api/history/".length());
            String mail = user.get("Mail").getAsString();
            JsonArray rows = new JsonArray();
            if ("charge".equals(tab)) {
                JsonArray charges = server.array("charges");
                for (int i = charges.size() - 1; i >= 0; i--) {
                    JsonObject charge = charges.get(i).getAsJsonObject();
                    if (charge.get("Mail").getAsString().equals(mail)) {
                        rows.add(object("CreateDate", charge.get("CreateDate"), "ProductName", charge.get("ProductName"),
                                "Point", charge.get("Point"), "Count", 1, "CandidateInfo", object("Name", "", "Title", "")));
                    }
                }
            } else if ("used".equals(tab)) {
                JsonArray votes = server.array("votes");
                for (int i = votes.size() - 1; i >= 0; i--) {
                    JsonObject vote = votes.get(i).getAsJsonObject();
                    if (vote.get("Mail").getAsString().equals(mail)) {
                        JsonObject candidate = candidate(server, vote.get("CandidateID").getAsString());
                        rows.add(object("CreateDate", vote.get("Date"), "ProductName", "", "Point", 1, "Count", 1,
                                "CandidateInfo", object("Name", candidate == null ? "" : candidate.get("Name"),
                                        "Title", candidate == null ? "" : candidate.get("Title"))));
                    }
                }
            } else {
                return Reply.error(404, 404, "No such history: " + tab);
            }
            return Reply.json(rows);
        });
    }

    /** Adds points to the user and keeps the charge for the user's history. */
    public static void credit(StubServer server, JsonObject user, String productName, int points) {
        user.addProperty("Point", user.get("Point").getAsInt() + points);
        server.array("charges").add(object("Mail", user.get("Mail").getAsString(), "ProductName", productName,
                "Point", points, "CreateDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
    }

    private static JsonObject codes(StubServer server) {
        if (!server.data.has("sms_codes")) {
            server.data.add("sms_codes", new JsonObject());
        }
        return server.data.getAsJsonObject("sms_codes");
    }

    /** The dialling code and national number that the digits hold, or null. */
    private static Phonenumber.PhoneNumber parse(String digits) {
        try {
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse("+" + digits, "ZZ");
            return PhoneNumberUtil.getInstance().isPossibleNumber(number) ? number : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject candidate(StubServer server, String id) {
        for (JsonElement e : server.array("candidates")) {
            if (e.getAsJsonObject().get("CandidateID").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
