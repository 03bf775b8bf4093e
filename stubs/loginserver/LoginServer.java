package loginserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's sign-in server, a host that can't be had here. It serves POST /login on
 * 127.0.0.1, with the form fields user_name and password, or device_id, and answers in JSON a result
 * code computed from the accounts in accounts.tsv beside this file: -2 data missing, -11 no such
 * user or device, -10 wrong password, -12 expired, 0 signed in (with a new token, service and user).
 */
public class LoginServer {
    public static final String ACCOUNTS = "stubs/loginserver/accounts.tsv";

    public static HttpServer start(int port) throws IOException {
        List<String[]> accounts = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(ACCOUNTS))) {
            if (!line.startsWith("#")) {
                accounts.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && !field[1].isEmpty()) {
                    form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                }
            }
            byte[] body = new Gson().toJson(answer(accounts, form)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static Map<String, Object> answer(List<String[]> accounts, Map<String, String> form) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String device = form.get("device_id");
        String user = form.get("user_name");
        String password = form.get("password");
        if (device == null && (user == null || password == null)) {
            answer.put("result", -2);
            return answer;
        }
        String[] account = null;
        for (String[] each : accounts) {
            if (device != null ? device.equals(each[2]) : user.equals(each[0])) {
                account = each;
            }
        }
        int result = 0;
        if (account == null) {
            result = -11;
        } else if (device == null && !password.equals(account[1])) {
            result = -10;
        } else if (!account[4].equals("0") && Long.parseLong(account[4]) < System.currentTimeMillis()) {
            result = -12;
        }
        answer.put("result", result);
        if (result == 0) {
            answer.put("token", UUID.randomUUID().toString());
            Map<String, Object> service = new LinkedHashMap<>();
            service.put("name", account[5]);
            service.put("reseller", account[6]);
            service.put("type", Integer.parseInt(account[7]));
            service.put("telephone", account[8]);
            service.put("website", account[9]);
            answer.put("service", service);
            Map<String, Object> userInfo = new LinkedHashMap<>();
            userInfo.put("user_name", account[0]);
            userInfo.put("user_status", Integer.parseInt(account[3]));
            userInfo.put("EndTime", Long.parseLong(account[4]));
            answer.put("user", userInfo);
        }
        return answer;
    }

    // Run from the project's root: the port is the first argument, 8080 (AppConfig.loginUrl's) without one.
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sign-in stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/login");
    }
}
