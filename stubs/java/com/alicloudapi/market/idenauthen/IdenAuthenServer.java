// Stand-in for the Aliyun ID-verification service (idenAuthentication): a local HTTP server that checks the ID number itself.
package com.alicloudapi.market.idenauthen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET/POST /idenAuthentication?idNo=&name= with the header "Authorization: APPCODE code".
 * Start: java stubs/java/com/alicloudapi/market/idenauthen/IdenAuthenServer.java [port] [appCode]
 */
public class IdenAuthenServer {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private final String appCode;
    private HttpServer server;

    /** appCode null: any non-empty APPCODE is accepted. */
    public IdenAuthenServer(String appCode) {
        this.appCode = appCode;
    }

    /** Starts on 127.0.0.1 (port 0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/idenAuthentication", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String code = auth != null && auth.startsWith("APPCODE ") ? auth.substring(8).trim() : "";
        if (code.isEmpty() || (appCode != null && !appCode.equals(code))) {
            send(exchange, 401, "{\"message\":\"invalid APPCODE\"}");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        send(exchange, 200, answer(params.getOrDefault("name", ""), params.getOrDefault("idNo", "")));
    }

    static String answer(String name, String idNo) {
        Map<String, String> result = new HashMap<>();
        // The name is only echoed back, so any name passes with a well-formed number, whereas the
        // real service checks that name and number belong together.
        result.put("name", name);
        result.put("idNo", idNo);
        LocalDate birthday = parse(idNo);
        if (birthday == null) {
            result.put("respCode", "0001");
            result.put("respMessage", "身份证号格式错误");
        } else {
            result.put("respCode", "0000");
            result.put("respMessage", "身份证信息匹配");
            result.put("birthday", idNo.substring(6, 14));
            result.put("sex", (idNo.charAt(16) - '0') % 2 == 1 ? "M" : "F");
            result.put("age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
        }
        return toJson(result);
    }

    /** Birthday of a well-formed 18-digit number with a valid check digit, otherwise null. */
    static LocalDate parse(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != idNo.charAt(17)) {
            return null;
        }
        try {
            LocalDate birthday = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birthday.isAfter(LocalDate.now()) ? null : birthday;
        } catch (Exception e) {
            return null;
        }
    }

    // JSON with non-ASCII written as \\uXXXX, so any reader charset works
    private static String toJson(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"");
            for (char c : entry.getValue().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        IdenAuthenServer server = new IdenAuthenServer(args.length > 1 ? args[1] : null);
        System.out.println("idenAuthentication stand-in on http://127.0.0.1:" + server.start(port));
    }
}
