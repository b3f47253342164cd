/*
 * Stand-in server: the backend's paid charging (the Charge tab's paid page and Google in-app
 * purchase). Registered by Backend.register.
 * State: the switch and its message in "settings" (IsCharge_Android, IsChargeMessage_Android); the
 * in-app products in "inapp_products" ({SKU, ProductName, Point}); the orders registered so far in
 * "inapp_orders" ({OrderID, SKU, Token, Mail}). Points are credited through MyPageApi.credit, so each
 * charge shows in the history.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.server.StubServer.BACKEND;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.object;

final class PayApi {
    private PayApi() {
    }

    static void register(StubServer server) {
        // Function_ischarge: may the user charge now, and what to say when not
        server.route(BACKEND, "/api/charge/ischarge", request -> {
            JsonObject settings = server.settings();
            return Reply.json(object("Charge", object(
                    "IsCharge_Android", settings.get("IsCharge_Android"),
                    "IsChargeMessage_Android", settings.get("IsChargeMessage_Android"))));
        });

        // Function_purchase_inapp: registers a Google in-app order once and credits its product's points.
        // The purchase screen sends orderID/sKU/token, the stored-purchase resend OrderID/SKU/Token.
        server.route(BACKEND, "/api/purchase/inapp", request -> {
            JsonObject user = Backend.user(server, request);
            if (user == null) {
                return Backend.unauthorized();
            }
            if (!"POST".equals(request.method)) {
                return Reply.error(405, 405, "Use POST.");
            }
            String orderId = request.param("orderID", "OrderID");
            String sku = request.param("sKU", "SKU");
            String token = request.param("token", "Token");
            if (orderId == null || orderId.isEmpty() || sku == null || token == null || token.isEmpty()) {
                return Reply.error(400, -400, "The order id, SKU and purchase token are needed.");
            }
            for (JsonElement e : server.array("inapp_orders")) {
                if (e.getAsJsonObject().get("OrderID").getAsString().equals(orderId)) {
                    return Reply.error(400, -400, "orderid_exists: order " + orderId + " is already registered.");
                }
            }
            JsonObject product = null;
            for (JsonElement e : server.array("inapp_products")) {
                if (e.getAsJsonObject().get("SKU").getAsString().equals(sku)) {
                    product = e.getAsJsonObject();
                }
            }
            if (product == null) {
                return Reply.error(404, -404, "No such product: " + sku);
            }
            server.array("inapp_orders").add(object("OrderID", orderId, "SKU", sku, "Token", token, "Mail", user.get("Mail")));
            int points = product.get("Point").getAsInt();
            MyPageApi.credit(server, user, product.get("ProductName").getAsString(), points);
            return Reply.json(object("code", 200, "message", points + " points were added. You have "
                    + user.get("Point").getAsInt() + " points."));
        });
    }
}
