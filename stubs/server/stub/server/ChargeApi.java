/*
 * Stand-in server: the backend's charge part. The charge buttons are switched on (Y) or off (N) in
 * the settings; the fan point exchange moves points from the user's Fanpoint balance (the Fanpoint
 * stand-in's state, by e-mail) to the user's Point here, credited through MyPageApi.credit (so the
 * history shows it).
 */
package stub.server;

import com.google.gson.JsonObject;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.object;

final class ChargeApi {
    /** The button switches, read from the settings. */
    static final String[] BUTTONS = {"Simple_Android", "Special_Android", "Attendance_Android", "Mission_Android",
            "Bonus_Android", "InApp_Android", "Fanpoint_Android", "Charge_1000_Android", "Charge_2000_Android",
            "Charge_4000_Android", "Charge_8000_Android"};

    private ChargeApi() {
    }

    static void register(StubServer server) {
        // Function_show_charge_button
        server.route(BACKEND, "/api/charge/buttons", request -> {
            JsonObject settings = server.settings(), button = new JsonObject();
            for (String key : BUTTONS) {
                button.addProperty(key, settings.has(key) && "Y".equals(settings.get(key).getAsString()) ? "Y" : "N");
            }
            return Reply.json(object("Button", button));
        });

        // Function_exchange_fan_point: POST changePoint, mail
        server.route(BACKEND, "/api/fanpoint/exchange", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            long points;
            try {
                points = Long.parseLong(String.valueOf(request.param("changePoint")));
            } catch (NumberFormatException e) {
                points = 0;
            }
            if (points <= 0) {
                return Reply.error(400, -400, "Enter a number of points above 0.");
            }
            if (FanpointApi.user(server, request.param("mail")) == null) {
                return Reply.error(400, -400, "Not a Fanpoint member.");
            }
            if (FanpointApi.changePoint(server, request.param("mail"), -points) == null) {
                return Reply.error(400, -400, "You have fewer Fanpoint points than " + points + ".");
            }
            MyPageApi.credit(server, user, "Fanpoint exchange", (int) points);
            return Reply.json(object("message", points + " Fanpoint points were exchanged. You now have "
                    + user.get("Point").getAsLong() + " points."));
        });
    }
}
