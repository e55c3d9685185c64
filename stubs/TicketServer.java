/*
 * Stand-in for the ticket REST API, which this project cannot have. It serves what the app calls
 * under BASE on 127.0.0.1, with HTTP basic auth, from the users, events and tickets in
 * stubs/tickets.txt, and keeps each ticket's state per date while it runs.
 * Start: java stubs/TicketServer.java <port> [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TicketServer {
    public static final String BASE = "/app/wp-json/api/v1/";

    final Map<String, String> users = new HashMap<>();
    /** event_id to {entity_id, event_name, event_description, vendor_description}. */
    final Map<String, String[]> events = new LinkedHashMap<>();
    /** barcode to {event_id, valid dates}. */
    final Map<String, String[]> tickets = new HashMap<>();
    /** barcode/date to "inside", "outside" or "exited"; "outside" when missing. */
    final Map<String, String> states = new HashMap<>();

    public static HttpServer start(int port, Path data) throws IOException {
        TicketServer tickets = new TicketServer();
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|");
            if (f[0].equals("user")) {
                tickets.users.put(f[1], f[2]);
            } else if (f[0].equals("event")) {
                tickets.events.put(f[1], Arrays.copyOfRange(f, 2, 6));
            } else if (f[0].equals("ticket")) {
                tickets.tickets.put(f[1], new String[]{f[2], f[3]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, tickets::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/tickets.txt"));
        System.out.println("Ticket server: http://127.0.0.1:" + server.getAddress().getPort() + BASE);
    }

    void handle(HttpExchange exchange) throws IOException {
        // A path such as ticket_entry/barcode=B/date=D/event_id=I: the route, then name=value parts,
        // each value percent-decoded on its own.
        String[] parts = exchange.getRequestURI().getRawPath().substring(BASE.length()).split("/");
        Map<String, String> values = new HashMap<>();
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                values.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String route = exchange.getRequestMethod() + " " + parts[0];
        int code = 200;
        String body;
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"tickets\"");
            body = message("Invalid user name or password");
        } else if (route.equals("GET events") && values.containsKey("entity_id")) {
            body = events(values.get("entity_id"));
            if (body == null) {
                code = 404;
                body = message("Unknown entity " + values.get("entity_id"));
            }
        } else if (values.containsKey("barcode") && values.containsKey("date")
                && Arrays.asList("POST ticket_entry", "POST ticket_temp_exit", "POST ticket_exit", "GET ticket").contains(route)) {
            body = move(parts[0], values.get("barcode"), values.get("date"), values.get("event_id"));
        } else {
            code = 404;
            body = message("No route was found matching the URL and request method");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(users.get(pair[0]));
    }

    /** The entity's events as a JSON array, or null when the entity has none. */
    String events(String entityId) {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String[]> event : events.entrySet()) {
            String[] e = event.getValue();
            if (e[0].equals(entityId)) {
                list.append(list.length() == 0 ? "[" : ",").append("{\"event_id\":").append(quote(event.getKey()))
                        .append(",\"event_name\":").append(quote(e[1])).append(",\"event_description\":").append(quote(e[2]))
                        .append(",\"vendor_description\":").append(quote(e[3])).append("}");
            }
        }
        return list.length() == 0 ? null : list.append("]").toString();
    }

    /** Applies one scan to the ticket's state on that date, or tells it for route "ticket". */
    synchronized String move(String route, String barcode, String date, String eventId) {
        String[] ticket = tickets.get(barcode);
        if (ticket == null) {
            return reply(false, "Unknown ticket " + barcode);
        }
        String name = events.get(ticket[0])[1];
        String key = barcode + "/" + date;
        String state = states.getOrDefault(key, "outside");
        if (route.equals("ticket")) {
            return reply(true, "Ticket " + barcode + ": " + name + " (event " + ticket[0] + "), valid on " + ticket[1]
                    + ", " + state + " on " + date);
        }
        if (!validOn(ticket[1], date)) {
            return reply(false, "Ticket " + barcode + " is not valid on " + date);
        }
        if (eventId != null && !eventId.equals(ticket[0])) {
            return reply(false, "Ticket " + barcode + " is for " + name + ", not for event " + eventId);
        }
        if (state.equals("exited")) {
            return reply(false, "Ticket " + barcode + " has already made its final exit on " + date);
        }
        if (route.equals("ticket_entry")) {
            if (state.equals("inside")) {
                return reply(false, "Ticket " + barcode + " is already inside");
            }
            states.put(key, "inside");
            return reply(true, "Welcome to " + name + ": ticket " + barcode + " entered");
        }
        if (route.equals("ticket_temp_exit")) {
            if (!state.equals("inside")) {
                return reply(false, "Ticket " + barcode + " is not inside");
            }
            states.put(key, "outside");
            return reply(true, "Ticket " + barcode + " left " + name + " and may come in again");
        }
        states.put(key, "exited");
        return reply(true, "Ticket " + barcode + " made its final exit from " + name);
    }

    static boolean validOn(String dates, String date) {
        for (String valid : dates.split(",")) {
            String[] range = valid.split("\\.\\.");
            if (date.compareTo(range[0]) >= 0 && date.compareTo(range[range.length - 1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    static String reply(boolean status, String message) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + "}";
    }

    static String message(String message) {
        return "{\"message\":" + quote(message) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
