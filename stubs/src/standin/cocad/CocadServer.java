package standin.cocad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the Cocad (Gespage) print-management server the app talks to through
 * CocadClientService / CocadJSONTask: a small working server on 127.0.0.1 (JDK HttpServer), its
 * state read from a plain data file (stubs/cocad-data.json: devices, server and device params,
 * copy push delay, prices, users, pending jobs) and changed by the requests, with no canned
 * answers.
 *
 * <p>Protocol: http://127.0.0.1:PORT/cocad/SERVICE, SERVICE being a CocadClientServicesName value.
 * GET services read their arguments from the URL, the others from a JSON body. Every reply is
 * HTTP 200 (unless a test calls {@link #setHttpStatus}) with a JSON object whose "ret_code" is the
 * decimal text of a JSONReturnCode value; all other values are text, lists or flat objects.
 * Requests name the device by "id" and users by "user_token" (issued by authentication) or,
 * failing that, by "username".
 *
 * <p>Licence: dev_token (the credential / licence service) never grants: an unknown device gets
 * NOT_FOUND (the app then registers it), a registered one FORBIDDEN. The server never issues a
 * device token; it accepts every other request from a registered device whatever device token
 * ("dev") it carries, so a test that hands ETerminalSystem a granted credential reply of its own
 * (any token) runs the rest of the chain for real. Requests from an unregistered device get
 * NOT_FOUND.
 *
 * <p>API for tests (stable): {@code new CocadServer(File dataFile)}, {@code int start(int port)}
 * (0 = any free port; returns the bound port), {@code stop()}; state: {@link #jobsOf},
 * {@link #creditOf}, {@link #loggedLines}, {@link #isCopySessionOpen}, {@link #cardOwner},
 * {@link #chargedCounters}, {@link #isRegistered}, {@link #storedDevParams}, {@link #calls};
 * changes: {@link #setSrvParam} and {@link #setDevParam} (each bumps its version),
 * {@link #setHttpStatus} (answer every request with another HTTP status, e.g. 500).
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CocadServer {
    static final int OK = 200, UNAUTHORIZED = 401, PAYMENT_REQUIRED = 402, FORBIDDEN = 403, NOT_FOUND = 404,
            AUTHENTICATION_FAILED = 601, MISSING_PIN = 602, WRONG_PWD_CARD_P = 603, WRONG_PIN_CARD_N = 604;

    private final Set<String> devices = new LinkedHashSet<String>();
    private final Map<String, Map> storedDevParams = new HashMap<String, Map>();
    private final Map<String, Object> srvParams;
    private final Map<String, Object> devProps;
    private String devParamsVs;
    private final List<Map> prices;
    private final String pushDelay;
    private final Map<String, Map> users = new LinkedHashMap<String, Map>();
    private final Map<String, List<Map>> jobs = new HashMap<String, List<Map>>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Set<String> copySessions = new HashSet<String>();
    private final Map<String, List<String>> charged = new HashMap<String, List<String>>();
    private final List<String> logLines = new ArrayList<String>();
    private final List<String> calls = new ArrayList<String>();
    private int httpStatus = HttpURLConnection.HTTP_OK;
    private int nextToken = 1;
    private HttpServer http;

    public CocadServer(File dataFile) {
        Map data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = (Map) new JSONParser().parse(reader);
        } catch (IOException | ParseException e) {
            throw new IllegalArgumentException("cannot read " + dataFile, e);
        }
        for (Object device : (List) data.get("devices")) {
            devices.add((String) device);
        }
        srvParams = new LinkedHashMap<String, Object>((Map) data.get("srv_params"));
        Map dev = (Map) data.get("dev_params");
        devParamsVs = (String) dev.get("dev_params_vs");
        devProps = new LinkedHashMap<String, Object>((Map) dev.get("props"));
        prices = (List<Map>) data.get("prices");
        pushDelay = (String) data.get("push_delay");
        for (Object user : (List) data.get("users")) {
            users.put((String) ((Map) user).get("user_id"), (Map) user);
        }
        Map<String, List> dataJobs = (Map<String, List>) data.get("jobs");
        for (String user : dataJobs.keySet()) {
            jobs.put(user, new ArrayList<Map>(dataJobs.get(user)));
        }
    }

    /**
     * @param port 0 for any free port
     * @return the bound port
     */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/cocad/", exchange -> handle(exchange));
        http.start();
        return http.getAddress().getPort();
    }

    /** Stops answering: the app's requests then fail to connect (GATEWAY_TIMEOUT). */
    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ------------------------------------------------------------------ test accessors

    public synchronized List<String> jobsOf(String userId) {
        List<String> ids = new ArrayList<String>();
        for (Map job : ownedJobs(userId)) {
            ids.add((String) job.get("jobid"));
        }
        return ids;
    }

    public synchronized float creditOf(String userId) {
        return Float.parseFloat((String) users.get(userId).get("credit"));
    }

    public synchronized List<String> loggedLines() {
        return new ArrayList<String>(logLines);
    }

    public synchronized boolean isCopySessionOpen(String userId) {
        return copySessions.contains(userId);
    }

    /** @return the user the card belongs to, or null */
    public synchronized String cardOwner(String cardId) {
        Map user = userByField("card", cardId);
        return user == null ? null : (String) user.get("user_id");
    }

    /** @return counters charged at the end of the user's copy sessions, "FORMAT_INK_DUPLEX=COUNT" */
    public synchronized List<String> chargedCounters(String userId) {
        return charged.containsKey(userId) ? new ArrayList<String>(charged.get(userId)) : new ArrayList<String>();
    }

    public synchronized boolean isRegistered(String deviceId) {
        return devices.contains(deviceId);
    }

    /** @return the parameter values the device last sent with PUT dev_params, or null */
    public synchronized Map storedDevParams(String deviceId) {
        return storedDevParams.get(deviceId);
    }

    /** @return the services called so far, in order (e.g. "dev_token", "register", ...) */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    /** Changes one server param (e.g. "self_association", "login_types") and bumps srv_params_vs. */
    public synchronized void setSrvParam(String name, Object value) {
        srvParams.put(name, value);
        srvParams.put("srv_params_vs", Integer.toString(Integer.parseInt((String) srvParams.get("srv_params_vs")) + 1));
    }

    /** Changes one device param (e.g. "activate_log") and bumps dev_params_vs. */
    public synchronized void setDevParam(String name, String value) {
        devProps.put(name, value);
        devParamsVs = Integer.toString(Integer.parseInt(devParamsVs) + 1);
    }

    /** Every later reply gets this HTTP status (200 again to undo). */
    public synchronized void setHttpStatus(int status) {
        httpStatus = status;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        Map args = new HashMap();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            try {
                args.putAll((Map) new JSONParser().parse(body));
            } catch (ParseException e) {
                throw new IOException(e);
            }
        }
        Map reply;
        int status;
        synchronized (this) {
            try {
                reply = serve(service, exchange.getRequestMethod(), args);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = reply(500);
            }
            status = httpStatus;
        }
        byte[] out = JSONValue.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // ------------------------------------------------------------------ services

    private Map serve(String service, String method, Map args) {
        calls.add(service);
        String device = text(args.get("id"));
        if ("dev_token".equals(service)) {
            return reply(devices.contains(device) ? FORBIDDEN : NOT_FOUND);
        } else if ("register".equals(service)) {
            devices.add(device);
            return reply(OK);
        } else if (!devices.contains(device)) {
            return reply(NOT_FOUND);
        }
        if ("startup".equals(service)) {
            return reply(OK);
        } else if ("srv_params".equals(service)) {
            Map reply = reply(OK);
            reply.putAll(srvParams);
            return reply;
        } else if ("dev_params".equals(service)) {
            if ("PUT".equals(method)) {
                storedDevParams.put(device, (Map) args.get("props"));
                return reply(OK);
            }
            return devParams();
        } else if ("status".equals(service)) {
            Map reply = reply(OK);
            reply.put("srv_params_vs", srvParams.get("srv_params_vs"));
            reply.put("dev_params_vs", devParamsVs);
            return reply;
        } else if ("logs".equals(service)) {
            logLines.add(text(args.get("log")));
            return reply(OK);
        } else if ("authentication".equals(service)) {
            return authenticate(args);
        } else if ("association".equals(service)) {
            return associate(args);
        }
        String token = text(args.get("user_token"));
        Map user = tokens.containsKey(token) ? users.get(tokens.get(token)) : users.get(text(args.get("username")));
        if (user == null) {
            return reply(UNAUTHORIZED);
        }
        String userId = (String) user.get("user_id");
        if ("acc_codes".equals(service)) {
            List<String> codes = new ArrayList<String>();
            String filter = text(args.get("filter")).toLowerCase();
            for (Object code : (List) user.get("acc_codes")) {
                if (((String) code).toLowerCase().contains(filter)) {
                    codes.add((String) code);
                }
            }
            Map reply = reply(OK);
            reply.put("acc_codes", codes);
            return reply;
        } else if ("copy_session".equals(service)) {
            copySessions.add(userId);
            Map reply = reply(OK);
            reply.put("push_delay", pushDelay);
            List<Map> list = new ArrayList<Map>();
            for (Map price : prices) {
                Map counter = new LinkedHashMap();
                for (String key : new String[] {"access", "duplex", "format", "ink", "price"}) {
                    counter.put(key, price.get(key));
                }
                list.add(counter);
            }
            reply.put("prices", list);
            reply.put("user_credit", user.get("credit"));
            return reply;
        } else if ("end_copy_session".equals(service)) {
            copySessions.remove(userId);
            return charge(user, args.get("counters"));
        } else if ("joblist".equals(service) || "advanced_job_list".equals(service)) {
            return jobList(user, args);
        } else if ("release_job".equals(service) || "release_job_list".equals(service) || "delete_job".equals(service)) {
            List<Map> owned = ownedJobs(userId);
            List<String> ids = new ArrayList<String>();
            if (args.get("jobids") instanceof List) {
                for (Object id : (List) args.get("jobids")) {
                    ids.add(text(id));
                }
            } else {
                ids.add(text(args.get("jobid")));
            }
            boolean all = ids.equals(Collections.singletonList("0"));
            List<Map> chosen = new ArrayList<Map>();
            for (Map job : owned) {
                if (all || ids.contains(job.get("jobid"))) {
                    chosen.add(job);
                }
            }
            if (!all && chosen.size() < ids.size()) {
                return reply(NOT_FOUND);
            }
            if (!"delete_job".equals(service)) {
                double price = 0;
                for (Map job : chosen) {
                    price += Double.parseDouble((String) enforced(job, args).get("price"));
                }
                double credit = Double.parseDouble((String) user.get("credit"));
                if (isTrue(user.get("limited"))) {
                    if (price > credit) {
                        Map reply = reply(PAYMENT_REQUIRED);
                        reply.put("err_details", "Not enough credit: " + number(price) + " needed, " + number(credit) + " left.");
                        return reply;
                    }
                    user.put("credit", number(credit - price));
                }
            }
            owned.removeAll(chosen);
            return reply(OK);
        }
        return reply(NOT_FOUND);
    }

    private Map devParams() {
        Map reply = reply(OK);
        reply.put("dev_params_vs", devParamsVs);
        List<Map> props = new ArrayList<Map>();
        for (Map.Entry<String, Object> prop : devProps.entrySet()) {
            Map item = new LinkedHashMap();
            item.put("item", Arrays.asList(prop.getKey(), prop.getValue()));
            props.add(item);
        }
        reply.put("props", props);
        return reply;
    }

    /**
     * Checks the credentials the login type asks for: keypad_u the name, keypad_p the print code,
     * keypad_up name and password, card the card, card_n card and PIN, card_p card and password.
     */
    private Map authenticate(Map args) {
        String type = text(args.get("login_type"));
        String name = text(args.get("username"));
        String password = text(args.get("password"));
        Map user;
        if ("public".equals(args.get("mode"))) {
            user = name.equals(devProps.get("conf_public_username")) ? users.get(name) : null;
        } else if (type.startsWith("card")) {
            user = userByField("card", text(args.get("cardid")));
            if (user != null && "card_n".equals(type)) {
                if (password.isEmpty()) {
                    return reply(MISSING_PIN);
                } else if (!password.equals(user.get("pin"))) {
                    return reply(WRONG_PIN_CARD_N);
                }
            } else if (user != null && "card_p".equals(type) && !password.equals(user.get("password"))) {
                return reply(WRONG_PWD_CARD_P);
            }
        } else if ("keypad_p".equals(type)) {
            user = password.isEmpty() ? null : userByField("print_code", password);
        } else {
            user = "keypad_u".equals(type) ? users.get(name) : byPassword(name, password);
        }
        if (user == null) {
            return reply(AUTHENTICATION_FAILED);
        }
        if ("false".equals(user.get("printer_access"))) {
            return reply(UNAUTHORIZED);
        }
        String userId = (String) user.get("user_id");
        String token = "tok-" + userId + "-" + nextToken++;
        tokens.put(token, userId);
        double total = 0;
        List<Map> owned = ownedJobs(userId);
        for (Map job : owned) {
            total += Double.parseDouble((String) enforced(job, new HashMap()).get("price"));
        }
        Map reply = reply(OK);
        reply.put("user_id", userId);
        reply.put("user_token", token);
        reply.put("display_name", user.get("display_name"));
        reply.put("email", user.get("email"));
        reply.put("user_credit", user.get("credit"));
        reply.put("job_pending", Integer.toString(owned.size()));
        reply.put("job_pending_price", number(total));
        for (String key : new String[] {"limited", "acc_active", "acc_print", "acc_subcode", "acc_last"}) {
            reply.put(key, user.get(key));
        }
        return reply;
    }

    /**
     * Self association: links the card to the user once the user is known by name and password,
     * by print code alone, or by name alone when self_association is keypad_u.
     */
    private Map associate(Map args) {
        String name = text(args.get("username"));
        String password = text(args.get("password"));
        String card = text(args.get("cardid"));
        Map user = null;
        if (!name.isEmpty() && !password.isEmpty()) {
            user = byPassword(name, password);
        } else if (!password.isEmpty()) {
            user = userByField("print_code", password);
        } else if (!name.isEmpty() && "keypad_u".equals(srvParams.get("self_association"))) {
            user = users.get(name);
        }
        if (user == null || card.isEmpty() || "none".equals(srvParams.get("self_association"))) {
            return reply(UNAUTHORIZED);
        }
        user.put("card", card);
        return reply(OK);
    }

    /**
     * Charges the copies counted in the session ("counters": [{ctr, duplex, format, ink}], absent
     * when none were made) at the counter's price; a limited user's credit is debited.
     */
    private Map charge(Map user, Object counters) {
        String userId = (String) user.get("user_id");
        if (!charged.containsKey(userId)) {
            charged.put(userId, new ArrayList<String>());
        }
        double cost = 0;
        for (Object item : counters instanceof List ? (List) counters : Collections.emptyList()) {
            Map counter = (Map) item;
            int count = Integer.parseInt(text(counter.get("ctr")));
            String format = text(counter.get("format"));
            String ink = text(counter.get("ink"));
            Map price = price(format, ink);
            if (price == null) {
                price = price(format, "bw");
            }
            cost += count * (price == null ? 0 : Double.parseDouble((String) price.get("price")));
            charged.get(userId).add(format + "_" + ink + "_" + text(counter.get("duplex")) + "=" + count);
        }
        if (isTrue(user.get("limited"))) {
            user.put("credit", number(Double.parseDouble((String) user.get("credit")) - cost));
        }
        return reply(OK);
    }

    /**
     * The user's jobs from "offset" ("limit" of them, 0 = all), with totals over all of them,
     * "joblist" last. advanced_job_list applies the enforced bw / dup / nb to pages and price.
     */
    private Map jobList(Map user, Map args) {
        List<Map> owned = ownedJobs((String) user.get("user_id"));
        int offset = args.get("offset") == null ? 0 : Integer.parseInt(text(args.get("offset")));
        int limit = args.get("limit") == null ? 0 : Integer.parseInt(text(args.get("limit")));
        int end = limit > 0 ? Math.min(owned.size(), offset + limit) : owned.size();
        List<Map> page = new ArrayList<Map>();
        double total = 0, diox = 0, energy = 0, water = 0;
        for (int i = 0; i < owned.size(); i++) {
            Map job = enforced(owned.get(i), args);
            total += Double.parseDouble((String) job.get("price"));
            diox += Double.parseDouble((String) job.get("env_impact_diox"));
            energy += Double.parseDouble((String) job.get("env_impact_energy"));
            water += Double.parseDouble((String) job.get("env_impact_water"));
            if (i >= offset && i < end) {
                page.add(job);
            }
        }
        Map reply = reply(OK);
        reply.put("number", Integer.toString(owned.size()));
        reply.put("has_More", Boolean.toString(end < owned.size()));
        reply.put("job_prices", number(total));
        reply.put("env_impact_diox", number(diox));
        reply.put("env_impact_energy", number(energy));
        reply.put("env_impact_water", number(water));
        reply.put("joblist", page);
        return reply;
    }

    /**
     * The job as the app gets it, with the enforced settings in args (bw, dup, nb) applied and
     * its price: pages at the format's bw / colour price, times copies. env_impact_* are per copy.
     */
    private Map enforced(Map job, Map args) {
        int bw = Integer.parseInt((String) job.get("pages_nb"));
        int col = Integer.parseInt((String) job.get("pages_col"));
        int copies = Integer.parseInt((String) job.get("nb_copy"));
        boolean duplex = isTrue(job.get("duplex"));
        if (isTrue(args.get("bw"))) {
            bw += col;
            col = 0;
        }
        if (isTrue(args.get("dup"))) {
            duplex = true;
        }
        if (args.get("nb") != null) {
            copies = Integer.parseInt(text(args.get("nb")));
        }
        String format = (String) job.get("format");
        Map bwPrice = price(format, "bw");
        Map colPrice = price(format, "colour");
        double price = copies * (bw * Double.parseDouble((String) bwPrice.get("price"))
                + col * Double.parseDouble((String) colPrice.get("price")));
        Map out = new LinkedHashMap();
        out.put("jobid", job.get("jobid"));
        out.put("title", job.get("title"));
        out.put("time", job.get("time"));
        out.put("nb_copy", Integer.toString(copies));
        out.put("pages_nb", Integer.toString(bw));
        out.put("pages_col", Integer.toString(col));
        out.put("duplex", Boolean.toString(duplex));
        out.put("price", number(price));
        for (String env : new String[] {"env_impact_diox", "env_impact_energy", "env_impact_water"}) {
            out.put(env, number(copies * Double.parseDouble((String) job.get(env))));
        }
        return out;
    }

    private List<Map> ownedJobs(String userId) {
        return jobs.containsKey(userId) ? jobs.get(userId) : new ArrayList<Map>();
    }

    private Map price(String format, String ink) {
        for (Map price : prices) {
            if (price.get("format").equals(format) && price.get("ink").equals(ink)) {
                return price;
            }
        }
        return null;
    }

    private Map byPassword(String name, String password) {
        Map user = users.get(name);
        return user != null && password.equals(user.get("password")) ? user : null;
    }

    private Map userByField(String field, String value) {
        for (Map user : users.values()) {
            if (!value.isEmpty() && value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    private static Map reply(int retCode) {
        Map reply = new LinkedHashMap();
        reply.put("ret_code", Integer.toString(retCode));
        return reply;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static boolean isTrue(Object value) {
        return "true".equals(text(value)) || "1".equals(text(value));
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
