/*
 * Stand-in server: what the intro screen asks the backend (see StubServer). Function_config answers
 * the Android variant of each setting in "settings"; Function_winner answers the candidate leading
 * each award by the votes it holds ("candidates" plus the "votes" cast for it) and the home videos
 * ("home_videos" as seeded, thumbnails drawn here unless a seed names its own); Function_log keeps
 * each entry it is sent in "logs".
 * The test-only setting "Offline": true makes config and winner close the connection unanswered.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.Request;
import static stub.server.StubServer.object;

public final class IntroApi {
    /** Config keys answered as {Key: {Key_Android: setting}}; the settings hold them as Key_Android. */
    private static final String[] PER_PLATFORM = {"Version", "IsNoti", "NotiMessage", "IsNotiURL", "NotiURL",
            "UpgradeMessage", "PackageName", "ServerCheckMessage", "IsCharge", "HeadLineMessage", "HeadLinePath",
            "Button_Title"};
    /** Config keys answered as the setting itself. */
    private static final String[] PLAIN = {"IsUpgrade_Android", "IsServerCheck_Android", "URL1", "URL2", "URL3",
            "URL4", "URL5", "StartDateTime", "EndDateTime", "Button_URL", "IsShow_Button", "Current_Season",
            "IsChargeShow_Button"};
    /** The log body as UploadLogService writes it: message={json}&status=code[&str1=reply], values URL-encoded. */
    private static final Pattern LOG = Pattern.compile("message=(.*)&status=(-?\\d+)(?:&str1=(.*))?", Pattern.DOTALL);

    private IntroApi() {
    }

    static void register(StubServer server) {
        server.route(BACKEND, "/api/config", request -> {
            if (offline(server)) {
                return null;
            }
            // A token that belongs to no user any more: the app logs out.
            if (request.header("Authorization") != null && Backend.user(server, request) == null) {
                return Reply.error(410, -410, "Your login has expired. Please log in again.");
            }
            JsonObject settings = server.settings(), config = new JsonObject();
            try {
                for (String key : PER_PLATFORM) {
                    config.add(key, object(key + "_Android", settings.get(key + "_Android").getAsString()));
                }
                for (String key : PLAIN) {
                    config.addProperty(key, settings.get(key).getAsString());
                }
            } catch (RuntimeException e) {
                return Reply.error(500, -500, "settings incomplete: " + e);
            }
            return Reply.json(config);
        });
        server.route(BACKEND, "/api/winner", request -> {
            if (offline(server)) {
                return null;
            }
            JsonObject names = server.settings().getAsJsonObject("Award_Names");
            JsonArray winners = new JsonArray();
            for (String award : Backend.AWARDS) {
                JsonObject leader = null;
                int most = -1;
                for (JsonElement e : server.array("candidates")) {
                    JsonObject candidate = e.getAsJsonObject();
                    int votes = votes(server, candidate);
                    if (candidate.get("AwardType").getAsString().equals(award) && votes > most) {
                        leader = candidate;
                        most = votes;
                    }
                }
                if (leader != null) {
                    winners.add(object("CandidateID", leader.get("CandidateID").getAsInt(), "AwardType", award,
                            "CandidateInfo", object("Name", leader.get("Name").getAsString(), "Title", leader.get("Title").getAsString()),
                            "UI_String", object("String_1", server.settings().get("Winner_Title").getAsString(),
                                    "String_2", names.get(award).getAsString())));
                }
            }
            JsonArray videos = new JsonArray();
            JsonArray seeds = server.array("home_videos");
            for (int i = 0; i < seeds.size(); i++) {
                JsonObject video = seeds.get(i).getAsJsonObject();
                videos.add(object("Title", video.get("Title").getAsString(), "Author", video.get("Author").getAsString(),
                        "Thumbnail", video.has("Thumbnail") ? video.get("Thumbnail").getAsString() : "https://" + request.host + "/img/video/" + (i + 1) + ".png",
                        "VideoUrl", video.get("VideoUrl").getAsString(), "PlayTime", video.get("PlayTime")));
            }
            return Reply.json(object("winner", winners, "video", videos));
        });
        // A solid picture per video, its colour taken from the number in the path.
        server.route(BACKEND, "/img/video/", request -> {
            int number = Integer.parseInt(request.path.replaceAll("\\D", ""));
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(number * 0.17f, 0.6f, 0.8f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, new String(png.toByteArray(), StandardCharsets.ISO_8859_1), "image/png");
        });
        server.route(BACKEND, "/api/log", request -> {
            Matcher m = LOG.matcher(request.body);
            if (!m.matches()) {
                return Reply.error(400, 400, "not a log entry");
            }
            JsonElement message;
            try {
                message = JsonParser.parseString(URLDecoder.decode(m.group(1), "UTF-8"));
            } catch (RuntimeException e) {
                return Reply.error(400, 400, "message is not JSON");
            }
            server.array("logs").add(object("message", message, "status", Integer.parseInt(m.group(2)), "str1", m.group(3) == null ? null : URLDecoder.decode(m.group(3), "UTF-8")));
            return Reply.json(object("count", server.array("logs").size()));
        });
    }

    /** All the votes a candidate holds: its seeded count plus each vote cast for it. */
    public static int votes(StubServer server, JsonObject candidate) {
        int votes = candidate.get("Votes").getAsInt();
        for (JsonElement e : server.array("votes")) {
            JsonObject vote = e.getAsJsonObject();
            if (vote.get("CandidateID").getAsInt() == candidate.get("CandidateID").getAsInt()
                    && vote.get("AwardType").getAsString().equals(candidate.get("AwardType").getAsString())) {
                votes++;
            }
        }
        return votes;
    }

    /** With "Offline": true the connection is closed before any answer, as if the host were gone. */
    private static boolean offline(StubServer server) {
        JsonElement offline = server.settings().get("Offline");
        return offline != null && offline.getAsBoolean();
    }
}
