package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Event tickets area of the stand-in backend and the ticketing service's payment pages
 * (ticketing.example), which the app shows in a WebView:
 * <ul>
 * <li>GET PLATON_TICKETS + event id: the event's sale {status, tickets, coupons}, from the seed's
 * "ticket_sales" (an event without one is not sold: status 0); a sale on whose ticket types
 * nothing is left answers status 2 (sold out).</li>
 * <li>GET ticketing.example/tickets/createfew?token&event_id&Ticket[type id]=count: an unpaid order
 * of the token's user and its payment page, a form that posts to payments/pay.</li>
 * <li>POST ticketing.example/payments/pay (order): the billing service decides. Its stand-in
 * declines every order (redirect to payments/fail) unless a test's own call approved that order
 * (POST ticketing.example/billing/orders/{id}/approve); an approved order is paid: its tickets are
 * sold and issued to the user, and the page goes on to payments/success.</li>
 * <li>GET EVENT_BOUGHT_TICKETS + event id: the caller's tickets to the event [{id, name (the
 * holder), price, email, phone, qr (the text of its QR code), type (the ticket type)}], those of
 * the orders paid here and of the paid orders the seed's sale holds ({user_id, tickets: {ticket
 * type id: count}}, counted among the sold).</li>
 * </ul>
 */
final class TicketsHandler {

    private static final String TICKETING = "https://ticketing.example/";

    /** A ticket type on sale: the seed's {id, type, price, count, sold}. */
    private static final class TicketType {
        final int id;
        final String name;
        final int price;
        final int count;
        int sold;

        TicketType(JsonObject seed) {
            id = seed.get("id").getAsInt();
            name = Store.text(seed, "type");
            price = seed.get("price").getAsInt();
            count = seed.get("count").getAsInt();
            sold = seed.has("sold") ? seed.get("sold").getAsInt() : 0;
        }
    }

    private static final class Sale {
        final long eventId;
        /** 0 not selling, 1 selling, 3 selling stopped, 4 selling soon (2, sold out, is computed). */
        final int status;
        final Map<Integer, TicketType> types = new LinkedHashMap<>();
        final JsonArray coupons;

        Sale(JsonObject seed) {
            eventId = seed.get("event_id").getAsLong();
            status = seed.get("status").getAsInt();
            for (JsonElement t : seed.getAsJsonArray("tickets")) {
                TicketType type = new TicketType(t.getAsJsonObject());
                types.put(type.id, type);
            }
            coupons = seed.has("coupons") ? seed.getAsJsonArray("coupons") : new JsonArray();
        }

        int status() {
            if (status != 1) {
                return status;
            }
            for (TicketType type : types.values()) {
                if (type.sold < type.count) {
                    return 1;
                }
            }
            return types.isEmpty() ? 1 : 2;
        }
    }

    private static final class Order {
        final long id;
        final String userId;
        final Sale sale;
        /** ticket type id → tickets of that type */
        final Map<Integer, Integer> lines;
        boolean approved;
        boolean paid;

        Order(long id, String userId, Sale sale, Map<Integer, Integer> lines) {
            this.id = id;
            this.userId = userId;
            this.sale = sale;
            this.lines = lines;
        }

        int amount() {
            int amount = 0;
            for (Map.Entry<Integer, Integer> line : lines.entrySet()) {
                amount += sale.types.get(line.getKey()).price * line.getValue();
            }
            return amount;
        }
    }

    /** A ticket issued for a paid order. */
    private static final class Issued {
        final long id;
        final String userId;
        final long eventId;
        final TicketType type;
        final long orderId;

        Issued(long id, String userId, long eventId, TicketType type, long orderId) {
            this.id = id;
            this.userId = userId;
            this.eventId = eventId;
            this.type = type;
            this.orderId = orderId;
        }
    }

    private final Store store;
    private final Map<Long, Sale> sales = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<Issued> issued = new ArrayList<>();
    private long lastOrderId;
    private long lastTicketId;

    TicketsHandler(Store store) throws IOException {
        this.store = store;
        JsonArray seed = store.seedArray("ticket_sales");
        if (seed.size() > 0) {
            for (JsonElement e : seed) {
                Sale sale = new Sale(e.getAsJsonObject());
                sales.put(sale.eventId, sale);
                // paid orders, whose tickets are among the sold ones
                if (e.getAsJsonObject().has("orders")) {
                    for (JsonElement o : e.getAsJsonObject().getAsJsonArray("orders")) {
                        JsonObject paid = o.getAsJsonObject();
                        Map<Integer, Integer> lines = new LinkedHashMap<>();
                        for (Map.Entry<String, JsonElement> line : paid.getAsJsonObject("tickets").entrySet()) {
                            lines.put(Integer.parseInt(line.getKey()), line.getValue().getAsInt());
                        }
                        Order order = new Order(++lastOrderId, Store.text(paid, "user_id"), sale, lines);
                        orders.put(order.id, order);
                        for (Map.Entry<Integer, Integer> line : lines.entrySet()) {
                            for (int i = 0; i < line.getValue(); i++) {
                                issued.add(new Issued(++lastTicketId, order.userId, sale.eventId,
                                        sale.types.get(line.getKey()), order.id));
                            }
                        }
                        order.paid = true;
                    }
                }
            }
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.PLATON_TICKETS + "*", this::sale);
        server.on("GET", RestUrls.EVENT_BOUGHT_TICKETS + "*", this::bought);
        server.on("GET", TICKETING + "tickets/createfew", this::createOrder);
        server.on("POST", TICKETING + "payments/pay", this::pay);
        server.on("GET", TICKETING + "payments/success", this::result);
        server.on("GET", TICKETING + "payments/fail", this::result);
        server.on("POST", TICKETING + "billing/orders/*/approve", this::approve);
    }

    private void sale(BackendServer.Call call) throws IOException {
        long eventId = id(call.param(0));
        if (store.event(eventId) == null) {
            call.error(404, "No event " + call.param(0));
            return;
        }
        JsonObject answer = new JsonObject();
        JsonArray tickets = new JsonArray();
        synchronized (this) {
            Sale sale = sales.get(eventId);
            answer.addProperty("status", sale == null ? 0 : sale.status());
            if (sale != null) {
                for (TicketType type : sale.types.values()) {
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("id", type.id);
                    ticket.addProperty("type", type.name);
                    ticket.addProperty("price", type.price);
                    ticket.addProperty("count", type.count);
                    ticket.addProperty("sold", type.sold);
                    tickets.add(ticket);
                }
            }
            answer.add("tickets", tickets);
            answer.add("coupons", sale == null ? new JsonArray() : sale.coupons.deepCopy());
        }
        call.send(200, answer);
    }

    /** The payment page of a new order; an HTML page with the reason where no order can be made. */
    private void createOrder(BackendServer.Call call) throws IOException {
        Store.User user = store.userByToken(call.query("token"));
        if (user == null) {
            page(call, 401, "Sign-in needed", "<p>The link has no valid token.</p>");
            return;
        }
        long eventId = id(call.query("event_id"));
        Order order;
        synchronized (this) {
            Sale sale = sales.get(eventId);
            if (sale == null || sale.status() != 1) {
                page(call, 404, "No tickets on sale", "<p>Event " + eventId + " sells no tickets now.</p>");
                return;
            }
            Map<Integer, Integer> lines = new LinkedHashMap<>();
            for (Map.Entry<String, String> param : call.queryParams().entrySet()) {
                String key = param.getKey();
                if (key.startsWith("Ticket[") && key.endsWith("]")) {
                    int typeId = (int) id(key.substring(7, key.length() - 1));
                    int count = (int) id(param.getValue());
                    TicketType type = sale.types.get(typeId);
                    if (type == null || count <= 0 || count > type.count - type.sold) {
                        page(call, 400, "Tickets not available",
                                "<p>" + count + " of ticket type " + typeId + " cannot be had.</p>");
                        return;
                    }
                    lines.put(typeId, count);
                }
            }
            if (lines.isEmpty()) {
                page(call, 400, "No tickets chosen", "<p>The order names no tickets.</p>");
                return;
            }
            order = new Order(++lastOrderId, user.id, sale, lines);
            orders.put(order.id, order);
        }
        String currency = Store.text(store.event(eventId).data, "currency");
        StringBuilder html = new StringBuilder("<ul>");
        for (Map.Entry<Integer, Integer> line : order.lines.entrySet()) {
            TicketType type = order.sale.types.get(line.getKey());
            html.append("<li>").append(escape(type.name)).append(" x ").append(line.getValue())
                    .append(": ").append(type.price * line.getValue()).append(' ').append(currency).append("</li>");
        }
        html.append("</ul><p>Total: ").append(order.amount()).append(' ').append(currency).append("</p>")
                .append("<form method=\"post\" action=\"").append(TICKETING).append("payments/pay\">")
                .append("<input type=\"hidden\" name=\"order\" value=\"").append(order.id).append("\">")
                .append("<input name=\"card\" placeholder=\"Card number\">")
                .append("<button type=\"submit\">Pay</button></form>");
        page(call, 200, "Order " + order.id, html.toString());
    }

    private void pay(BackendServer.Call call) throws IOException {
        boolean paid;
        Order order;
        synchronized (this) {
            order = orders.get(id(call.form("order")));
            if (order == null) {
                page(call, 404, "No such order", "<p>Order " + escape(call.form("order")) + " is unknown.</p>");
                return;
            }
            paid = order.paid || order.approved && issue(order);
        }
        call.redirect(TICKETING + "payments/" + (paid ? "success" : "fail") + "?order=" + order.id);
    }

    /** Sells and issues the order's tickets, when they are still to be had. */
    private boolean issue(Order order) {
        for (Map.Entry<Integer, Integer> line : order.lines.entrySet()) {
            TicketType type = order.sale.types.get(line.getKey());
            if (type.count - type.sold < line.getValue()) {
                return false;
            }
        }
        for (Map.Entry<Integer, Integer> line : order.lines.entrySet()) {
            TicketType type = order.sale.types.get(line.getKey());
            type.sold += line.getValue();
            for (int i = 0; i < line.getValue(); i++) {
                issued.add(new Issued(++lastTicketId, order.userId, order.sale.eventId, type, order.id));
            }
        }
        order.paid = true;
        return true;
    }

    private void result(BackendServer.Call call) throws IOException {
        Order order;
        synchronized (this) {
            order = orders.get(id(call.query("order")));
        }
        if (order == null) {
            page(call, 404, "No such order", "");
        } else if (order.paid) {
            page(call, 200, "Payment received", "<p>Order " + order.id + " is paid.</p>");
        } else {
            page(call, 200, "Payment declined", "<p>Order " + order.id + " is not paid.</p>");
        }
    }

    /** The billing service's answer for an order, as a test's own call sets it: paid. */
    private void approve(BackendServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        synchronized (this) {
            Order order = orders.get(id(call.param(0)));
            if (order == null) {
                call.error(404, "No order " + call.param(0));
                return;
            }
            order.approved = true;
            answer.addProperty("order", order.id);
            answer.addProperty("approved", true);
        }
        call.send(200, answer);
    }

    private void bought(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long eventId = id(call.param(0));
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (Issued ticket : issued) {
                if (ticket.userId.equals(user.id) && ticket.eventId == eventId) {
                    JsonObject json = new JsonObject();
                    json.addProperty("id", ticket.id);
                    json.addProperty("event_id", eventId);
                    synchronized (store) {
                        // the holder
                        json.addProperty("name", Store.text(user.profile, "first_name") + " "
                                + Store.text(user.profile, "last_name"));
                        json.addProperty("email", Store.text(user.profile, "email"));
                        json.addProperty("phone", Store.text(user.profile, "phone"));
                    }
                    json.addProperty("price", ticket.type.price);
                    // what the entrance scanner reads: the ticket, its order and a check of both
                    json.addProperty("qr", "EH-" + eventId + "-" + ticket.id + "-"
                            + Store.md5("ticket_" + ticket.orderId + "_" + ticket.id).substring(0, 8));
                    json.addProperty("type", ticket.type.name);
                    answer.add(json);
                }
            }
        }
        call.send(200, answer);
    }

    private static void page(BackendServer.Call call, int status, String title, String body) throws IOException {
        call.sendText(status, "text/html", "<!DOCTYPE html><html><head><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static long id(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
