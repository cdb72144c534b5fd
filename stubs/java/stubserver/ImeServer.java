// Stand-in for the input method's server (http://ime-server.example/), which can't be had.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stands in for the input method's server (http://ime-server.example/, SogouServlet?cmd=...),
 * which can't be had. It compares the client's SOGOU_VERSION header with the build it holds
 * (stubs/ime-server/update.properties, or one given by setUpdate). cmd=hotdict gives the hot-dict
 * page stubs/ime-server/hotdict.xml, or 426 (upgrade required) when that build is newer;
 * cmd=softwareupdate names cmd=downloadapk when that build is newer, else the version it holds;
 * any other path is the file of that name under stubs/ime-server/
 * (the page's images). Start: ImeServer.start() in-process, or its main (port 80 needs root).
 */
public class ImeServer implements HttpHandler {
    private static final String BASE = "http://ime-server.example/";
    private static File dir = new File("stubs/ime-server");
    private static HttpServer server;
    private static String version;
    private static String content;
    private static byte[] apk;

    public static synchronized void start() throws IOException {
        start(80);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        setUpdate(null, null, null);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new ImeServer());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The build the server holds; nulls go back to update.properties, which holds no apk. */
    public static synchronized void setUpdate(String newVersion, String notes, byte[] build) {
        Properties held = load();
        version = newVersion != null ? newVersion : held.getProperty("version");
        content = notes != null ? notes : held.getProperty("content");
        apk = build;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String cmd = exchange.getRequestURI().getQuery();
        cmd = cmd == null ? "" : cmd.replaceAll("^cmd=([^&]*).*$", "$1");
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String client = exchange.getRequestHeaders().getFirst("SOGOU_VERSION");
        boolean newer = apk != null && compare(version, client) > 0;
        if (path.endsWith("/SogouServlet") && cmd.equals("softwareupdate")) {
            body = newer ? ("version=" + version + "\nurl=" + BASE + "SogouServlet?cmd=downloadapk\ncontent=" + content)
                    .getBytes("UTF-8") : ("version=" + version + "\ncontent=已是最新版本 (" + version + ")").getBytes("UTF-8");
        } else if (path.endsWith("/SogouServlet") && cmd.equals("hotdict") && newer) {
            exchange.sendResponseHeaders(426, -1);
            exchange.close();
            return;
        } else if (path.endsWith("/SogouServlet") && cmd.equals("downloadapk") && apk != null) {
            body = apk;
        } else {
            File file = new File(dir, path.endsWith("/SogouServlet") && cmd.equals("hotdict") ? "hotdict.xml" : path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Dotted versions compared number by number; a missing one is oldest. */
    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? -1 : 1;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "update.properties")), "UTF-8")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}
