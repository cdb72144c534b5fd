// Stand-in for the cloud storage service (https://storage.example, https://user.cloudsync.example), which can't be had.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud storage service, which can't be had: https://storage.example and
 * https://user.cloudsync.example, POST /UserStorage/Api/{op} with a JSON body, answering
 * {"State":1|0,"Msg":...,"Data":...}. It keeps each user's clips (transmit list) and favourites
 * in memory; a request is served only with Baoyi-UID and Baoyi-Token headers that
 * stubserver.Tokens knows. TLS uses the self-signed key store the build makes
 * (-Dstubserver.keystore, default target/tls/stub-server.p12, password stubpass),
 * through the JDK's own providers. Its TLS fails while Conscrypt is the first provider, so
 * Robolectric tests that call it run with @ConscryptMode(OFF).
 */
public class CloudServer {
    private static HttpsServer server;
    private static final Map<String, User> USERS = new HashMap<String, User>();
    private static final Gson GSON = new Gson();

    private static class User {
        final List<JsonObject> clips = new ArrayList<JsonObject>();
        final List<JsonObject> favourites = new ArrayList<JsonObject>();
        int nextId = 1;
    }

    public static synchronized void start(int port) throws Exception {
        if (server != null) return;
        char[] pass = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/tls/stub-server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/UserStorage/Api/", CloudServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        synchronized (USERS) {
            USERS.clear();
        }
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        JsonElement body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        String uid = ex.getRequestHeaders().getFirst("Baoyi-UID");
        JsonObject reply = new JsonObject();
        reply.addProperty("State", 1);
        if (!Tokens.valid(uid, ex.getRequestHeaders().getFirst("Baoyi-Token"))) {
            reply.addProperty("State", 0);
            reply.addProperty("Msg", "登录已失效，请重新登录");
            send(ex, 200, reply);
            return;
        }
        synchronized (USERS) {
            User user = USERS.get(uid);
            if (user == null) USERS.put(uid, user = new User());
            switch (op) {
                case "GetCloudTxtTransmitList":
                    reply.add("Data", page(user.clips, body.getAsJsonObject()));
                    break;
                case "GetCloudTxtCollection":
                    reply.add("Data", page(user.favourites, body.getAsJsonObject()));
                    break;
                case "GetCloudTxtTransmit":
                    reply.addProperty("Data", user.clips.isEmpty() ? "" : user.clips.get(0).get("Contents").getAsString());
                    break;
                case "SetCloudTxtTransmit":
                    add(user, user.clips, "Contents", body.getAsJsonObject());
                    reply.addProperty("Msg", "云复制成功");
                    break;
                case "AddCloudTxtCollection":
                    for (JsonElement item : body.getAsJsonObject().getAsJsonArray("List")) {
                        add(user, user.favourites, "Content", item.getAsJsonObject());
                    }
                    reply.addProperty("Msg", "收藏成功");
                    break;
                case "DeleteCloudTxtTransmit":
                case "DeleteCloudTxtCollection":
                    List<JsonObject> list = op.contains("Collection") ? user.favourites : user.clips;
                    for (JsonElement id : body.getAsJsonArray()) {
                        long gone = id.getAsJsonObject().get("Id").getAsLong();
                        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
                            if (it.next().get("Id").getAsLong() == gone) it.remove();
                        }
                    }
                    reply.addProperty("Msg", "删除成功");
                    break;
                case "DeleteAllCloudTxtTransmit":
                    user.clips.clear();
                    reply.addProperty("Msg", "已清空");
                    break;
                case "DeleteAllCloudTxtCollection":
                    user.favourites.clear();
                    reply.addProperty("Msg", "已清空");
                    break;
                default:
                    send(ex, 404, reply);
                    return;
            }
        }
        send(ex, 200, reply);
    }

    /** Page PageQty (from 1) of Qty records, newest first. */
    private static JsonArray page(List<JsonObject> list, JsonObject body) {
        int qty = body.get("Qty").getAsInt();
        int from = (body.get("PageQty").getAsInt() - 1) * qty;
        JsonArray data = new JsonArray();
        for (int i = from; i < list.size() && i < from + qty; i++) data.add(list.get(i));
        return data;
    }

    private static void add(User user, List<JsonObject> list, String textKey, JsonObject item) {
        JsonObject record = new JsonObject();
        record.addProperty("Id", user.nextId++);
        if (item.has("Mode") && textKey.equals("Content")) record.add("Mode", item.get("Mode"));
        record.add(textKey, item.get("Content"));
        record.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list.add(0, record);
    }

    private static void send(HttpExchange ex, int code, JsonObject reply) throws java.io.IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Cloud storage stand-in on https port " + (args.length > 0 ? args[0] : "443"));
    }
}
