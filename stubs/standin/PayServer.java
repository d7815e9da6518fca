/*
 * Stand-in for the pay server of com.cyvarel.loginpaysdk (a billing service, not rebuilt): a small
 * HTTP server on this machine that answers as the server of an account with no money. The balance
 * never covers a fee, a payment never succeeds and no order exists. Answers are signed as the SDK
 * checks them: "sign" is the MD5 (hex) of the other fields, sorted by name and joined as
 * name=value with '&'. Each request is kept as its path and form fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayServer {
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer mServer;

    public PayServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new TreeMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        fields.put("path", exchange.getRequestURI().getPath());
        received.add(fields);

        Map<String, String> answer = new TreeMap<String, String>();
        answer.put("ret_code", "SUCCESS");
        switch (fields.get("path")) {
            case "/balancequery":
                answer.put("result_code", "SUCCESS");
                answer.put("balance_res", "N");
                break;
            case "/unifiedorder":
                answer.put("result_code", "SUCCESS");
                answer.put("prepay_id", "prepay-" + fields.get("out_trade_no"));
                break;
            case "/callpay":
                answer.put("result_code", "FAIL");
                answer.put("sub_code", "NOT_ENOUGH");
                answer.put("sub_msg", "balance not enough");
                break;
            default:
                answer.put("result_code", "FAIL");
                answer.put("sub_code", "ORDER_NOT_EXIST");
                answer.put("sub_msg", "order does not exist");
                break;
        }
        answer.put("sign", sign(answer));
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : answer.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"").append(entry.getValue()).append('"');
        }
        byte[] bytes = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String sign(Map<String, String> sortedFields) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedFields.entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
