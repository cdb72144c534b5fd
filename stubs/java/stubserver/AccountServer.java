// Stand-in for the account service (http://service.example:8003/Api), which can't be had.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the account service the user screens call (POST http://service.example:8003/Api,
 * body {"Mode": op, "Param": "JSON text"}, reply {"State": boolean, "Data": JSON text or null,
 * "Msg": text}), which can't be had. Accounts live in memory, keyed by phone number; verification
 * codes are random and readable through {@link #code(String)}; Check and GetUserInfo return the
 * user's info with a token from {@link Tokens}.
 * Start: {@code start()}/{@code stop()} in-process, or {@code java stubserver.AccountServer}.
 */
public class AccountServer {
    public static final int PORT = 8003;

    static class Account {
        String passwd;
        String nickName = "";
        String sex = "";
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    private static final Random RANDOM = new Random();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/Api", AccountServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Account service stand-in on port " + PORT);
    }

    /** The last verification code sent to the phone, or null. */
    public static String code(String phone) {
        return CODES.get(phone);
    }

    /** Adds an account directly (as if registered). */
    public static void addAccount(String phone, String passwd, String nickName, String sex) {
        Account a = new Account();
        a.passwd = passwd;
        a.nickName = nickName;
        a.sex = sex;
        ACCOUNTS.put(phone, a);
    }

    /** The account's fields as {passwd, nickName, sex}, or null if there is none. */
    public static String[] account(String phone) {
        Account a = ACCOUNTS.get(phone);
        return a == null ? null : new String[] {a.passwd, a.nickName, a.sex};
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject body = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            JsonObject p = JsonParser.parseString(body.get("Param").getAsString()).getAsJsonObject();
            answer(body.get("Mode").getAsString(), p, reply);
        } catch (RuntimeException e) {
            fail(reply, "请求格式错误");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void answer(String mode, JsonObject p, JsonObject reply) {
        String uid = str(p, "UserId");
        Account a = uid == null ? null : ACCOUNTS.get(uid);
        switch (mode) {
            case "VerificationCode":
                String phone = str(p, "Phone");
                if (phone == null || phone.isEmpty()) {
                    fail(reply, "手机号不可为空");
                    return;
                }
                CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                ok(reply, "验证码已发送", null);
                return;
            case "Register":
                if (a != null) {
                    fail(reply, "该手机号已注册");
                } else if (takeCode(uid, p) && notEmpty(str(p, "Passwd"))) {
                    addAccount(uid, str(p, "Passwd"), "", "");
                    ok(reply, "注册成功", null);
                } else {
                    fail(reply, "验证码错误");
                }
                return;
            case "ResetPasswd":
                if (a == null) {
                    fail(reply, "用户不存在");
                } else if (takeCode(uid, p) && notEmpty(str(p, "NewPasswd"))) {
                    a.passwd = str(p, "NewPasswd");
                    ok(reply, "密码已重置", null);
                } else {
                    fail(reply, "验证码错误");
                }
                return;
            case "AlterPasswd":
                if (a == null || !a.passwd.equals(str(p, "OldPasswd"))) {
                    fail(reply, "原密码错误");
                } else if (notEmpty(str(p, "NewPasswd"))) {
                    a.passwd = str(p, "NewPasswd");
                    ok(reply, "密码修改成功", null);
                } else {
                    fail(reply, "新密码不可为空");
                }
                return;
            default:
        }
        if (a == null || !a.passwd.equals(str(p, "Passwd"))) {
            fail(reply, "用户名或密码错误");
            return;
        }
        switch (mode) {
            case "Check":
                ok(reply, "登录成功", info(uid, a));
                break;
            case "GetUserInfo":
                ok(reply, "获取成功", info(uid, a));
                break;
            case "AlterUserInfo":
                if (p.has("NickName")) {
                    a.nickName = str(p, "NickName");
                }
                if (p.has("Sex")) {
                    a.sex = str(p, "Sex");
                }
                ok(reply, "资料已保存", null);
                break;
            case "ReplacePhone":
                String newPhone = str(p, "NewPhone");
                if (ACCOUNTS.containsKey(newPhone)) {
                    fail(reply, "该手机号已注册");
                } else if (takeCode(newPhone, p)) {
                    ACCOUNTS.remove(uid);
                    ACCOUNTS.put(newPhone, a);
                    ok(reply, "手机号已更换", null);
                } else {
                    fail(reply, "验证码错误");
                }
                break;
            default:
                fail(reply, "未知操作");
        }
    }

    /** True if the request's Code is the one last sent to the phone; a right code is used up. */
    private static boolean takeCode(String phone, JsonObject p) {
        String code = str(p, "Code");
        return phone != null && code != null && CODES.remove(phone, code);
    }

    private static String info(String uid, Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("UserId", uid);
        d.addProperty("NickName", a.nickName);
        d.addProperty("Sex", a.sex);
        d.addProperty("Token", Tokens.issue(uid));
        return new Gson().toJson(d);
    }

    private static void ok(JsonObject reply, String msg, String data) {
        reply.addProperty("State", true);
        reply.addProperty("Data", data);
        reply.addProperty("Msg", msg);
    }

    private static void fail(JsonObject reply, String msg) {
        reply.addProperty("State", false);
        reply.add("Data", null);
        reply.addProperty("Msg", msg);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
