// Stand-in for the outside account API that the SDK asks for SIP credentials (IRequestAccountAPIService):
// a small working replacement on the JDK's HTTP server, bound to 127.0.0.1, keeping its devices in
// memory. Run: AccountApiServer PORT HASHING_KEY SBC[,SBC...]
package accountapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountApiServer implements HttpHandler {
    private static final Pattern ACCOUNT_DEVICES = Pattern.compile("/v2/accounts/([^/]+)/devices");

    private final HttpServer server;
    private final String hashingKey;
    private final String[] sbcs;
    private final SecureRandom random = new SecureRandom();
    /** realm + "/" + sipUsername -> password */
    private final Map<String, String> devices = new HashMap<String, String>();
    /** account id -> device name -> {username, password} */
    private final Map<String, Map<String, String[]>> accountDevices = new HashMap<String, Map<String, String[]>>();
    /** One line per request: method, path, status. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AccountApiServer(int port, String hashingKey, String[] sbcs) throws IOException {
        this.hashingKey = hashingKey;
        this.sbcs = sbcs;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this);
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public static AccountApiServer start(int port, String hashingKey, String... sbcs) throws IOException {
        AccountApiServer api = new AccountApiServer(port, hashingKey, sbcs);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: AccountApiServer PORT HASHING_KEY SBC[,SBC...]");
            System.exit(2);
        }
        AccountApiServer api = start(Integer.parseInt(args[0]), args[1], args[2].split(","));
        System.out.println("account API at " + api.baseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        Object answer = null;
        try {
            JsonObject body;
            try {
                body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                body = null;
            }
            Matcher account = ACCOUNT_DEVICES.matcher(path);
            boolean devicesCall = path.equals("/devices") && method.equals("POST");
            boolean accountCall = account.matches() && (method.equals("POST") || method.equals("PUT"));
            if (!devicesCall && !accountCall) {
                status = 404;
            } else if (body == null || !body.has("data") || !body.get("data").isJsonObject()) {
                status = 400;
            } else {
                JsonObject data = body.getAsJsonObject("data");
                String signedName = text(data, devicesCall ? "sipUsername" : "name");
                if (!hmac(signedName).equals(text(body, "hashing"))) {
                    status = 401;
                } else {
                    status = 200;
                    if (devicesCall) {
                        answer = device(signedName, text(data, "realm"));
                    } else {
                        answer = accountDevice(account.group(1), signedName, data, method.equals("PUT"));
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
        }
        String line = method + " " + path + " " + status;
        requests.add(line);
        System.out.println(line);
        byte[] bytes = (answer == null ? (status == 200 ? "{}" : "") : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Finds or creates the device of that SIP user name in that realm.
     */
    private synchronized Map<String, Object> device(String sipUsername, String realm) {
        String key = realm + "/" + sipUsername;
        if (!devices.containsKey(key)) {
            devices.put(key, newPassword());
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("sipUsername", sipUsername);
        data.put("sipPassword", devices.get(key));
        data.put("realm", realm);
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("sbcs", sbcs);
        answer.put("data", data);
        return answer;
    }

    /**
     * POST looks the named device up in the account (no sip when it has none); PUT creates it with
     * the password sent.
     */
    private synchronized Map<String, Object> accountDevice(String accountId, String name, JsonObject data, boolean create) {
        Map<String, String[]> named = accountDevices.get(accountId);
        if (named == null) {
            named = new HashMap<String, String[]>();
            accountDevices.put(accountId, named);
        }
        if (create) {
            JsonObject sip = data.has("sip") && data.get("sip").isJsonObject() ? data.getAsJsonObject("sip") : new JsonObject();
            String username = text(sip, "username");
            named.put(name, new String[]{username.isEmpty() ? name : username, text(sip, "password")});
        }
        Map<String, Object> answer = new HashMap<String, Object>();
        String[] credentials = named.get(name);
        if (credentials != null) {
            Map<String, String> sip = new HashMap<String, String>();
            sip.put("username", credentials[0]);
            sip.put("password", credentials[1]);
            answer.put("sip", sip);
        }
        return answer;
    }

    private String newPassword() {
        byte[] bytes = new byte[9];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(hashingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
