// Stand-in for the app's attendance server, which is not here: a small working replacement on the JDK's
// HTTP server. Employees and branches come from employees.txt; check-ins and check-outs are kept in memory.
// Start: java stubs/attendance/AttendanceServer.java [port] [data file]   (defaults 2222, the file beside it)
package attendance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads pipe-separated machine and employee lines into memory, then answers /api/login and
 * /api/check with a JSON envelope of status, data and errors. Every request passes through one
 * synchronized handle call. Basic credentials pick the employee by email and password. A check
 * request's machineId form field must name one of that employee's machines before it toggles the
 * stored check-in and check-out times. The data map is rebuilt from the employee's state on each
 * call and serialized by a small recursive json writer. Machine lines must come before the
 * employee lines that list their ids, because ids are looked up while the file is read.
 */
public class AttendanceServer {

    record Machine(int id, String branch, double latitude, double longitude, int rangeCover) {}

    static class Employee {
        String email, password, name;
        int sapId, fpId;
        boolean geoRestricted;
        List<Machine> machines = new ArrayList<>();
        Date checkIn, checkOut;
        Machine lastMachine;
    }

    private final Map<String, Employee> employees = new HashMap<>();

    AttendanceServer(Path dataFile) throws IOException {
        Map<Integer, Machine> machines = new HashMap<>();
        for (String line : Files.readAllLines(dataFile)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("machine")) {
                machines.put(Integer.parseInt(f[1]), new Machine(Integer.parseInt(f[1]), f[2],
                        Double.parseDouble(f[3]), Double.parseDouble(f[4]), Integer.parseInt(f[5])));
            } else {
                Employee e = new Employee();
                e.email = f[1];
                e.password = f[2];
                e.name = f[3];
                e.sapId = Integer.parseInt(f[4]);
                e.fpId = Integer.parseInt(f[5]);
                e.geoRestricted = Boolean.parseBoolean(f[6]);
                for (String id : f[7].split(",")) {
                    if (!id.isBlank()) e.machines.add(machines.get(Integer.parseInt(id.trim())));
                }
                employees.put(e.email, e);
            }
        }
    }

    /** Serves the API on every address of this machine at the given port; stop() it when done. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        AttendanceServer api = new AttendanceServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/login", exchange -> api.handle(exchange, false));
        server.createContext("/api/check", exchange -> api.handle(exchange, true));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2222;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/attendance/employees.txt");
        start(port, data);
        System.out.println("Attendance stand-in listening on port " + port);
    }

    private synchronized void handle(HttpExchange exchange, boolean check) throws IOException {
        Employee employee = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (employee == null) {
            send(exchange, 401, "{\"status\":0,\"data\":null,\"errors\":\"Unauthorized\"}");
            return;
        }
        if (check) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int machineId = Integer.parseInt(form.getOrDefault("machineId", "-1"));
            Machine machine = employee.machines.stream().filter(m -> m.id() == machineId).findFirst().orElse(null);
            if (machine == null) {
                send(exchange, 200, "{\"status\":0,\"data\":null,\"errors\":\"Machine " + machineId + " is not yours\"}");
                return;
            }
            if (isCheckedIn(employee)) {
                employee.checkOut = new Date();
            } else {
                employee.checkIn = new Date();
                employee.checkOut = null;
            }
            employee.lastMachine = machine;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("data", loginData(employee));
        envelope.put("status", 1);
        envelope.put("errors", null);
        send(exchange, 200, json(envelope));
    }

    private Employee authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
        int colon = credentials.indexOf(':');
        if (colon < 0) return null;
        Employee employee = employees.get(credentials.substring(0, colon));
        return employee != null && employee.password.equals(credentials.substring(colon + 1)) ? employee : null;
    }

    private static boolean isCheckedIn(Employee employee) {
        return employee.checkIn != null && employee.checkOut == null;
    }

    private static Map<String, Object> loginData(Employee e) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        Machine branch = e.lastMachine != null ? e.lastMachine : e.machines.isEmpty() ? null : e.machines.get(0);
        Date last = e.checkOut != null ? e.checkOut : e.checkIn != null ? e.checkIn : new Date();
        String workingHours = "";
        if (e.checkIn != null) {
            Duration worked = Duration.between(e.checkIn.toInstant(), (e.checkOut != null ? e.checkOut : new Date()).toInstant());
            workingHours = String.format(Locale.US, "%02d:%02d:%02d", worked.toHours(), worked.toMinutesPart(), worked.toSecondsPart());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Branch", branch == null ? null : branch.branch());
        data.put("Latitude", branch == null ? null : branch.latitude());
        data.put("Longitude", branch == null ? null : branch.longitude());
        data.put("RangeCover", branch == null ? null : branch.rangeCover());
        data.put("EmployeeName", e.name);
        data.put("SAPID", e.sapId);
        data.put("FPID", e.fpId);
        data.put("CheckIn", e.checkIn == null ? null : time.format(e.checkIn));
        data.put("CheckOut", e.checkOut == null ? null : time.format(e.checkOut));
        data.put("WorkingHours", workingHours);
        data.put("Time", time.format(last));
        data.put("Action", isCheckedIn(e) ? "CHECKOUT" : "CHECKIN");
        List<Object> machines = new ArrayList<>();
        for (Machine m : e.machines) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("MachineID", m.id());
            detail.put("Branch", m.branch());
            detail.put("Latitude", m.latitude());
            detail.put("Longitude", m.longitude());
            detail.put("RangeCover", m.rangeCover());
            machines.add(detail);
        }
        data.put("MachineDetail", machines);
        data.put("GeoRestricted", e.geoRestricted);
        return data;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        if (value instanceof Map<?, ?> map) {
            StringBuilder out = new StringBuilder("{");
            map.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(json(k)).append(':').append(json(v)));
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            list.forEach(v -> out.append(out.length() > 1 ? "," : "").append(json(v)));
            return out.append(']').toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
