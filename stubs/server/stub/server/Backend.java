/*
 * Stand-in server: the app's backend at https://localhost/ (see StubServer). Users and their tokens
 * live here; each part of the app adds its endpoints in its own class, registered below.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Request;

public final class Backend {
    public static final String[] AWARDS = {"s_s", "t_m", "t_w"};

    private Backend() {
    }

    static void register(StubServer server) {
        server.route(BACKEND, "/api/me", request -> {
            JsonObject user = user(server, request);
            return user == null ? unauthorized() : Reply.json(me(server, user));
        });
        AccountApi.register(server);
        MyPageApi.register(server);
        IntroApi.register(server);
        VoteApi.register(server);
        ChargeApi.register(server);
        PayApi.register(server);
    }

    public static Reply unauthorized() {
        return Reply.error(401, 401, "Please log in.");
    }

    /** The user behind the request's Authorization token, or null. */
    public static JsonObject user(StubServer server, Request request) {
        String token = request.header("Authorization");
        if (token == null) {
            return null;
        }
        token = token.replaceFirst("^Bearer ", "");
        for (JsonElement e : server.array("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("Tokens") && user.getAsJsonArray("Tokens").toString().contains("\"" + token + "\"")) {
                return user;
            }
        }
        return null;
    }

    public static JsonObject userByMail(StubServer server, String mail) {
        for (JsonElement e : server.array("users")) {
            if (e.getAsJsonObject().get("Mail").getAsString().equalsIgnoreCase(String.valueOf(mail))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Gives the user a new access token and returns it. */
    public static String issueToken(JsonObject user) {
        String token = "tk" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        if (!user.has("Tokens")) {
            user.add("Tokens", new JsonArray());
        }
        user.getAsJsonArray("Tokens").add(token);
        return token;
    }

    /** Votes the user has cast today for an award. */
    public static int votesToday(StubServer server, JsonObject user, String award) {
        int count = 0;
        String today = LocalDate.now().toString();
        for (JsonElement e : server.array("votes")) {
            JsonObject vote = e.getAsJsonObject();
            if (vote.get("Mail").getAsString().equals(user.get("Mail").getAsString())
                    && vote.get("AwardType").getAsString().equals(award)
                    && vote.get("Date").getAsString().equals(today)) {
                count++;
            }
        }
        return count;
    }

    public static JsonObject me(StubServer server, JsonObject user) {
        int max = server.settings().get("MaxiumVoteCount").getAsInt();
        JsonObject me = new JsonObject();
        for (String key : new String[]{"Mail", "UserCode", "Point", "CountryType", "PhoneNumber",
                "PhoneNumberCountry", "ExternalType", "Role", "IsPhoneAuth"}) {
            me.add(key, user.get(key));
        }
        me.addProperty("MaxiumVoteCount", max);
        for (String award : AWARDS) {
            me.addProperty("RemainVoteCount" + award.toUpperCase(), Math.max(0, max - votesToday(server, user, award)));
        }
        return me;
    }
}
