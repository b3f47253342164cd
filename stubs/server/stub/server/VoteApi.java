/*
 * Stand-in server: the backend's vote part (the Vote tab and the candidate detail). The season comes
 * from the settings; the candidates (data.json "candidates", each with a seeded all-time base count
 * "Votes") are ranked by the votes in "votes", which Function_vote appends to.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.object;

final class VoteApi {
    private VoteApi() {
    }

    static void register(StubServer server) {
        // Function_current_season
        server.route(BACKEND, "/api/season/current", request -> {
            JsonObject settings = server.settings();
            return Reply.json(object(
                    "CurrentSeason", settings.get("Current_Season"),
                    "Button_URL", settings.get("Button_URL"),
                    "IsShow_Button", settings.get("IsShow_Button"),
                    "Button_Title", object("Button_Title_Android", settings.get("Button_Title_Android")),
                    "IsChargeShow_Button", settings.get("IsChargeShow_Button")));
        });

        // Function_candidate: api/candidate/<today|total>/<award>/<season>
        server.route(BACKEND, "/api/candidate/", request -> {
            String[] parts = request.path.substring("/api/candidate/".length()).split("/");
            if (parts.length != 3) {
                return Reply.error(404, 404, "no such path: " + request.path);
            }
            boolean today = "today".equals(parts[0]);
            String award = parts[1], season = parts[2];
            List<JsonObject> rows = new ArrayList<>();
            long sum = 0;
            for (JsonElement e : server.array("candidates")) {
                JsonObject candidate = e.getAsJsonObject();
                if (!candidate.get("AwardType").getAsString().equals(award)) {
                    continue;
                }
                long count = votes(server, candidate.get("CandidateID").getAsInt(), season, today)
                        + (today ? 0 : candidate.get("Votes").getAsLong());
                sum += count;
                rows.add(object("CandidateID", candidate.get("CandidateID"), "AwardType", award, "Count", count,
                        "CandidateInfo", object("Name", candidate.get("Name"), "Title", candidate.get("Title")).toString()));
            }
            rows.sort(Comparator.comparingLong((JsonObject r) -> -r.get("Count").getAsLong())
                    .thenComparingInt(r -> r.get("CandidateID").getAsInt()));
            JsonArray data = new JsonArray();
            for (JsonObject row : rows) {
                long count = row.remove("Count").getAsLong();
                row.addProperty("VotePercent", String.format(Locale.US, "%.1f", sum == 0 ? 0.0 : count * 100.0 / sum));
                data.add(row);
            }
            // The app parses "data" (and each CandidateInfo) from a string holding JSON.
            return Reply.json(object("data", data.toString(), "today", LocalDate.now().toString()));
        });

        // Function_vote: one vote of a phone-verified user who has votes left for the award today
        server.route(BACKEND, "/api/vote", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            String award = request.param("AwardType");
            JsonObject candidate = null;
            for (JsonElement e : server.array("candidates")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("CandidateID").getAsString().equals(request.param("CandidateID"))
                        && c.get("AwardType").getAsString().equals(award)) {
                    candidate = c;
                }
            }
            if (candidate == null) {
                return Reply.error(400, -400, "There is no such candidate.");
            }
            if (!"Y".equals(user.get("IsPhoneAuth").getAsString())) {
                return Reply.error(403, -403, "Verify your phone number to vote.");
            }
            if (Backend.votesToday(server, user, award) >= server.settings().get("MaxiumVoteCount").getAsInt()) {
                return Reply.error(400, -301, "You have used all of today's votes for this award. Vote again tomorrow.");
            }
            server.array("votes").add(object("Mail", user.get("Mail"), "AwardType", award,
                    "CandidateID", candidate.get("CandidateID").getAsInt(), "Date", LocalDate.now().toString(),
                    "SeasonType", request.param("SeasonType")));
            JsonObject me = Backend.me(server, user);
            JsonObject data = object("Point", me.get("Point"));
            for (String key : Backend.AWARDS) {
                String remain = "RemainVoteCount" + key.toUpperCase();
                data.add(remain, me.get(remain));
            }
            // Like "data" of the candidate list, a string holding JSON.
            return Reply.json(object("message", "Your vote for " + candidate.get("Name").getAsString() + " was counted.",
                    "data", data.toString()));
        });
    }

    /** Votes in "votes" for a candidate in a season, today's only or all. */
    private static long votes(StubServer server, int candidateId, String season, boolean today) {
        String date = LocalDate.now().toString();
        long count = 0;
        for (JsonElement e : server.array("votes")) {
            JsonObject vote = e.getAsJsonObject();
            JsonElement voteSeason = vote.get("SeasonType");
            if (vote.get("CandidateID").getAsInt() == candidateId && voteSeason != null && voteSeason.isJsonPrimitive()
                    && season.equals(voteSeason.getAsString()) && (!today || date.equals(vote.get("Date").getAsString()))) {
                count++;
            }
        }
        return count;
    }
}
