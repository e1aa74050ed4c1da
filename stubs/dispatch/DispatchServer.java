/*
 * Replacement for the taxi dispatch server that the app talks to (xml.php), which can't be had
 * here. A plain JDK HTTP server on this machine: it answers only the actions the app sends,
 * computes every answer from its in-memory state and the request, and seeds that state from a
 * small data file (stubs/dispatch/dispatch-data.txt). The app is pointed at it through the
 * system property Utils.SERVER_PROPERTY ("driver.server").
 *
 * Start: DispatchServer.main(port, data file), or DispatchServer.start(port, file) in-process
 * (port 0 takes a free one). handle() is the same entry point for the other parties a test plays
 * (another driver), and cancelByCustomer() is the customer's side.
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DispatchServer {

    static class Driver {
        long id;
        String phone, password, fname, sname, carType, plate, supcash, udid, token;
        double balance, lat, lng;
        boolean suspended, busy, loggedIn;
    }

    enum State { OPEN, CONFIRMED, STARTED, DONE, CANCELLED }

    static class Quote {
        String cost, arrTime;
        boolean refused;
    }

    static class Order {
        long id, clientId, aid, ordertime;
        Long driver;
        String fname, sname, phone, fromPlace, toPlace, comments = "", flightNumber = "", flightType = "",
                cartype = "", pass = "", luggage = "", babySeats = "", reason = "";
        double fromX, fromY, toX, toY, accept, coupon;
        int distance, paymentType = 1;
        boolean preorder, byTrip;
        State state = State.OPEN;
        final Map<Long, Quote> quotes = new HashMap<Long, Quote>();
        final Set<Long> declined = new HashSet<Long>();

        boolean isFuture() {
            return preorder || byTrip;
        }
    }

    private final Map<Long, Driver> drivers = new LinkedHashMap<Long, Driver>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final List<String> received = new ArrayList<String>();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/dispatch/dispatch-data.txt");
        DispatchServer server = start(port, data);
        System.out.println("Dispatch server replacement on http://127.0.0.1:" + server.getPort() + "/xml.php");
    }

    public static DispatchServer start(int port, Path data) throws IOException {
        DispatchServer server = new DispatchServer();
        server.load(data);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- seed data: "driver|key=value|..." and "order|key=value|..." lines; ordertime may be now+S / now-S seconds

    void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                seed(line.trim());
    }

    /** Adds one more line of seed data. */
    public synchronized void seed(String line) {
        String[] parts = line.split("\\|");
        Map<String, String> f = new HashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            f.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        if (parts[0].equals("driver"))
            addDriver(f);
        else
            addOrder(f, System.currentTimeMillis() / 1000);
    }

    private void addDriver(Map<String, String> f) {
        Driver d = new Driver();
        d.id = Long.parseLong(f.get("id"));
        d.phone = f.get("phone");
        d.password = f.get("password");
        d.fname = f.get("fname");
        d.sname = f.get("sname");
        d.carType = f.get("type");
        d.plate = f.get("plate");
        d.supcash = f.get("supcash");
        d.balance = Double.parseDouble(f.getOrDefault("balance", "0"));
        d.suspended = "1".equals(f.get("suspended"));
        drivers.put(d.id, d);
    }

    private void addOrder(Map<String, String> f, long now) {
        Order o = new Order();
        o.id = Long.parseLong(f.get("id"));
        o.clientId = Long.parseLong(f.get("client_id"));
        o.fname = f.get("fname");
        o.sname = f.get("sname");
        o.phone = f.get("phone");
        o.fromPlace = f.get("from_place");
        o.toPlace = f.get("to_place");
        o.fromX = Double.parseDouble(f.get("from_x"));
        o.fromY = Double.parseDouble(f.get("from_y"));
        o.toX = Double.parseDouble(f.get("to_x"));
        o.toY = Double.parseDouble(f.get("to_y"));
        o.distance = Integer.parseInt(f.get("distance"));
        o.accept = Double.parseDouble(f.get("accept"));
        o.coupon = Double.parseDouble(f.getOrDefault("coupon", "0"));
        o.aid = Long.parseLong(f.getOrDefault("aid", "0"));
        o.preorder = "1".equals(f.get("preorder"));
        String t = f.getOrDefault("ordertime", "now");
        o.ordertime = now + (t.length() > 3 ? Long.parseLong(t.substring(3).replace("+", "")) : 0);
        o.pass = f.getOrDefault("pass", "1");
        o.luggage = f.getOrDefault("luggage", "0");
        o.babySeats = f.getOrDefault("baby_seats", "0");
        o.cartype = f.getOrDefault("cartype", "");
        o.comments = f.getOrDefault("comments", "");
        o.flightNumber = f.getOrDefault("flight_number", "");
        o.flightType = f.getOrDefault("flight_type", "");
        o.paymentType = Integer.parseInt(f.getOrDefault("payment", "1"));
        if (f.containsKey("driver"))
            o.driver = Long.parseLong(f.get("driver"));
        o.byTrip = "1".equals(f.get("by_trip"));
        o.state = State.valueOf(f.getOrDefault("state", "open").toUpperCase());
        o.reason = f.getOrDefault("reason", "");
        orders.put(o.id, o);
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            body.write(buf, 0, n);
        parseForm(body.toString("UTF-8"), params);
        String action = params.containsKey("daction") ? params.get("daction") : params.get("caction");
        synchronized (this) {
            received.add(action + " " + new TreeMap<String, String>(params));
        }
        byte[] reply = handle(action, params).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- actions

    private static final Set<String> ACTIONS = new HashSet<String>(Arrays.asList("login", "device_add",
            "get_client_position", "begin_trip", "load_data", "search_clients", "send_position", "send_status",
            "get_money", "logout", "load_latest_history", "get_latest_future_trips", "submit_quotation", "check_order",
            "cancel_bid", "cancel_order", "confirm_trip", "confirm_order", "close_order"));

    public synchronized String handle(String action, Map<String, String> p) {
        if (!ACTIONS.contains(action))
            return "FAIL?UNKNOWN_ACTION";
        switch (action) {
        case "login":
            return login(p);
        case "device_add": {
            Driver d = drivers.get(num(p.get("did")));
            if (d == null)
                return "FAIL?DRIVER_NOT_FOUND";
            d.token = p.get("token");
            return "OK";
        }
        case "get_client_position":
            for (Order o : orders.values())
                if (o.clientId == num(p.get("client_id")))
                    return "OK:" + o.fromX + ":" + o.fromY;
            return "FAIL?CLIENT_NOT_FOUND";
        case "begin_trip": {
            Order o = orders.get(num(p.get("order_id")));
            if (o == null || o.state != State.CONFIRMED)
                return "FAIL?NOT_CONFIRMED";
            o.state = State.STARTED;
            return "OK";
        }
        }
        Driver d = drivers.get(num(p.get("driver_id")));
        if (d == null)
            return "FAIL?DRIVER_NOT_FOUND";
        if (!d.loggedIn)
            return "FAIL?NOT_LOGGED_IN";
        Order o = orders.get(num(p.get("order_id")));
        switch (action) {
        case "load_data":
            return loadData(d);
        case "search_clients":
            return xml("clients", d.busy ? "" : clients(d, "client"));
        case "send_position":
            d.lat = Double.parseDouble(p.get("pos_x"));
            d.lng = Double.parseDouble(p.get("pos_y"));
            return "OK";
        case "send_status":
            d.busy = Boolean.parseBoolean(p.get("status_busy"));
            return "OK";
        case "get_money":
            return "OK:" + fmt(d.balance);
        case "logout":
            d.loggedIn = false;
            d.udid = null;
            return "OK";
        case "load_latest_history":
            return history(d, p.get("available_histories"));
        case "get_latest_future_trips":
            return futureTrips(d);
        }
        if (o == null)
            return "FAIL?ORDER_NOT_FOUND";
        switch (action) {
        case "submit_quotation": {
            if (!openTo(o, d))
                return "FAIL?ORDER_CLOSED";
            Quote q = new Quote();
            q.cost = p.get("cost");
            q.arrTime = p.containsKey("arr_time") ? p.get("arr_time") : "";
            o.quotes.put(d.id, q);
            if (Double.parseDouble(q.cost) <= o.accept) {
                o.state = State.CONFIRMED;
                o.driver = d.id;
            } else
                q.refused = true;
            return "OK";
        }
        case "check_order":
            if (o.state == State.CANCELLED)
                return "FAIL?CANCELED:" + o.reason;
            if (mine(o, d))
                return "OK:" + o.paymentType + ":" + fmt(o.coupon);
            Quote q = o.quotes.get(d.id);
            if ((q != null && q.refused) || o.driver != null)
                return "FAIL?NOT_CONFIRMED";
            return "FAIL?WAITING";
        case "cancel_bid":
            o.quotes.remove(d.id);
            o.declined.add(d.id);
            if (mine(o, d) && o.state == State.CONFIRMED) {
                o.driver = null;
                o.state = State.OPEN;
            }
            return "OK";
        case "cancel_order":
            if (!mine(o, d) || o.state == State.DONE || o.state == State.CANCELLED)
                return "FAIL?NOT_CONFIRMED";
            o.state = State.CANCELLED;
            o.reason = p.containsKey("reason") ? p.get("reason") : "";
            return "OK";
        case "confirm_trip":
        case "confirm_order":
            if (o.driver != null && !mine(o, d))
                return "FAIL?ALREADY_CONFIRMED";
            if (o.state != State.OPEN && o.state != State.CONFIRMED)
                return "FAIL?ORDER_CLOSED";
            o.driver = d.id;
            o.state = State.CONFIRMED;
            o.byTrip |= action.equals("confirm_trip");
            return "OK";
        case "close_order":
            if (!mine(o, d))
                return "FAIL?NOT_CONFIRMED";
            o.state = State.DONE;
            return "OK";
        }
        return "FAIL?UNKNOWN_ACTION";
    }

    /** Each request received so far, as "action {param=value, ...}". */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    /** The customer's side: cancels the order with a reason. */
    public synchronized void cancelByCustomer(long orderId, String reason) {
        Order o = orders.get(orderId);
        o.state = State.CANCELLED;
        o.reason = reason;
    }

    private String login(Map<String, String> p) {
        for (Driver d : drivers.values()) {
            if (!d.phone.equals(p.get("mobile_number")))
                continue;
            if (!d.password.equals(p.get("password")))
                break;
            if (d.suspended)
                return "FAIL?SUSPEND";
            String udid = p.containsKey("udid") ? p.get("udid") : "";
            if (d.loggedIn && !udid.equals(d.udid))
                return "FAIL?YOU_ARE_ALREADY_LOGGED_INTO_THE_SYSTEM";
            d.loggedIn = true;
            d.udid = udid;
            return "OK:" + d.id;
        }
        return "FAIL?DRIVER_NOT_FOUND";
    }

    private String loadData(Driver d) {
        StringBuilder sb = new StringBuilder();
        sb.append("<user_data").append(attrs("fname", d.fname, "sname", d.sname, "phone", d.phone)).append("/>");
        sb.append("<car").append(attrs("type", d.carType, "plate", d.plate, "supcash", d.supcash)).append("/>");
        sb.append(clients(d, "client"));
        for (Order o : orders.values())
            if (mine(o, d) && !o.isFuture() && (o.state == State.CONFIRMED || o.state == State.STARTED))
                sb.append(client(o, d, "cur_order"));
        return xml("data", sb.toString());
    }

    private boolean mine(Order o, Driver d) {
        return o.driver != null && o.driver == d.id;
    }

    private boolean openTo(Order o, Driver d) {
        Quote q = o.quotes.get(d.id);
        return o.state == State.OPEN && !o.declined.contains(d.id) && (q == null || !q.refused);
    }

    /** The orders open to this driver, and those confirmed to him that are not future trips. */
    private String clients(Driver d, String element) {
        StringBuilder sb = new StringBuilder();
        for (Order o : orders.values())
            if (openTo(o, d) || (mine(o, d) && o.state == State.CONFIRMED && !o.isFuture()))
                sb.append(client(o, d, element));
        return sb.toString();
    }

    private String client(Order o, Driver d, String element) {
        StringBuilder a = new StringBuilder(attrs("id", o.id, "client_id", o.clientId, "fname", o.fname, "sname", o.sname,
                "phone", o.phone, "from_place", o.fromPlace, "to_place", o.toPlace, "from_addr", addr(o.fromX, o.fromY, o.fromPlace),
                "to_addr", addr(o.toX, o.toY, o.toPlace), "from_x", o.fromX, "from_y", o.fromY, "to_x", o.toX, "to_y", o.toY,
                "distance", o.distance, "is_preorder", o.preorder ? 1 : 0, "ordertime", o.ordertime, "pass", o.pass,
                "luggage", o.luggage, "baby_seats", o.babySeats, "cartype", o.cartype, "comments", o.comments,
                "flight_number", o.flightNumber, "flight_type", o.flightType));
        if (o.aid > 0)
            a.append(attrs("aid", o.aid, "pay", fmt(o.accept)));
        Quote q = o.quotes.get(d.id);
        if (q != null)
            a.append(attrs("pay", q.cost, "cost", q.cost, "arr_time", q.arrTime));
        if (mine(o, d)) {
            a.append(attrs("cash_type", o.paymentType));
            if (o.state == State.STARTED)
                a.append(attrs("order_state", 7));
        }
        return "<" + element + a + "/>";
    }

    private String history(Driver d, String listed) {
        Set<String> known = new HashSet<String>(Arrays.asList((listed == null ? "" : listed).split(",")));
        StringBuilder sb = new StringBuilder();
        for (Order o : orders.values())
            if (mine(o, d) && (o.state == State.DONE || o.state == State.CANCELLED) && !known.contains(Long.toString(o.id)))
                sb.append("<item").append(attrs("id", o.id, "from_place", o.fromPlace, "to_place", o.toPlace,
                        "ordertime", o.ordertime, "fname", o.fname, "sname", o.sname, "cphone", o.phone,
                        "canceled", o.state == State.CANCELLED ? 1 : 0, "from_x", o.fromX, "from_y", o.fromY,
                        "to_x", o.toX, "to_y", o.toY)).append("/>");
        return xml("history", sb.toString());
    }

    private String futureTrips(Driver d) {
        StringBuilder sb = new StringBuilder();
        for (Order o : orders.values())
            if (mine(o, d) && o.isFuture() && o.state == State.CONFIRMED)
                sb.append("<item").append(attrs("id", o.id, "client_id", o.clientId, "from_place", o.fromPlace,
                        "to_place", o.toPlace, "ordertime", o.ordertime, "order_state", 11, "fname", o.fname,
                        "sname", o.sname, "phone", o.phone, "cash_type", o.paymentType, "opayment", o.paymentType,
                        "cost", fmt(o.quotes.containsKey(d.id) ? Double.parseDouble(o.quotes.get(d.id).cost) : o.accept),
                        "is_preorder", o.preorder ? 1 : 0, "from_x", o.fromX, "from_y", o.fromY, "to_x", o.toX, "to_y", o.toY,
                        "distance", o.distance, "flight_number", o.flightNumber, "flight_type", o.flightType,
                        "pass", o.pass, "luggage", o.luggage, "baby_seats", o.babySeats, "cartype", o.cartype,
                        "comments", o.comments)).append("/>");
        return xml("future", sb.toString());
    }

    // ---- formatting

    private static String addr(double lat, double lng, String place) {
        return "lat=" + lat + "*lng=" + lng + "*postal_code=*street_number=*street_address=" + place
                + "*locality=*sublocality=*administrative_area_level_1=*country=";
    }

    private static String xml(String root, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + body + "</" + root + ">";
    }

    private static String attrs(Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            sb.append(' ').append(kv[i]).append("=\"").append(String.valueOf(kv[i + 1]).replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append('"');
        return sb.toString();
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
