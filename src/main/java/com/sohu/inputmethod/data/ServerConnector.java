/*
 * Builds request URLs, headers and encrypted bodies for the input method's server commands. getUrl
 * maps a numeric command id to a servlet or web URL and appends device query fields;
 * prepareRequestBody and setGetHeaders attach an encrypted cookie plus version headers;
 * createHttpParams sets timeouts and, on non-Wi-Fi networks, the system proxy. The singleton's
 * Context and the latest version, build id and proxy values live in static fields shared by all
 * these paths, and buildCookie has to run before the version headers are read.
 */
package com.sohu.inputmethod.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.StringBufferInputStream;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.sohu.inputmethod.download.AppEnvironment;
import com.sohu.inputmethod.crypto.CryptoUtil;

public class ServerConnector {
	private final String serverUrl;
	private final String logUrl;
	private final String webUrl;
	/**
	 * Assigned by the constructor from the first getInstance call and used by every static helper
	 * for system services and DeviceInfo.
	 */
	private static Context context;
	private static String version;
	/**
	 * Timestamp string rewritten by each encryptData call and sent as the SOGOU_BIULDID header.
	 */
	private static String buildId;
	private static String proxyHost;
	private static int proxyPort;
	private static ServerConnector instance;

	public static ServerConnector getInstance(Context context) {
		if (instance == null) {
			instance = new ServerConnector(context);
		}
		return instance;
	}

	/**
	 * Every id except 20 yields serverUrl or logUrl plus "SogouServlet?cmd=" and a command name,
	 * e.g. id 5 gives serverUrl + "SogouServlet?cmd=keyupload"; id 20 uses webUrl with no cmd
	 * parameter. buildFullUrl then appends any per-id query fields.
	 */
	public String getUrl(int urlId) {
		String url = null;
		String cmdPrefix = null;
		String cmdUrl = null;
		switch (urlId) {
		case 4:
			cmdUrl = serverUrl;
			cmdPrefix = "softwareupdate";
			break;
		case 7:
			cmdUrl = serverUrl;
			cmdPrefix = "update";
			break;
		case 5:
			cmdUrl = serverUrl;
			cmdPrefix = "keyupload";
			break;
		case 8:
			cmdUrl = logUrl;
			cmdPrefix = "log";
			break;
		case 3:
			cmdUrl = serverUrl;
			cmdPrefix = "keyupdate";
			break;
		case 6:
			cmdUrl = serverUrl;
			cmdPrefix = "keymerge";
			break;
		case 20:
			cmdUrl = webUrl;
			break;
		case 1:
			cmdUrl = serverUrl;
			cmdPrefix = "login";
			break;
		case 9:
			cmdUrl = logUrl;
			cmdPrefix = "kpi";
			break;
		case 0:
			cmdUrl = serverUrl;
			cmdPrefix = "register";
			break;
		case 11:
			cmdUrl = logUrl;
			cmdPrefix = "improve";
			break;
		case 2:
			cmdUrl = serverUrl;
			cmdPrefix = "feedback";
			break;
		case 10:
			cmdUrl = serverUrl;
			cmdPrefix = "moretheme";
			break;
		case 12:
			cmdUrl = serverUrl;
			cmdPrefix = "voice";
			break;
		case 13:
			cmdUrl = serverUrl;
			cmdPrefix = "downloadapk";
			break;
		case 14:
			cmdUrl = serverUrl;
			cmdPrefix = "themerecommend";
			break;
		case 15:
			cmdUrl = serverUrl;
			cmdPrefix = "themead";
			break;
		case 16:
			cmdUrl = serverUrl;
			cmdPrefix = "themewidget";
			break;
		case 17:
			cmdUrl = serverUrl;
			cmdPrefix = "hotdict";
			break;
		}
		if (urlId != 20) {
			url = cmdUrl + "SogouServlet?cmd=" + cmdPrefix;
		} else {
			url = cmdUrl;
		}
		url = buildFullUrl(urlId, url);
		return url;
	}

	public void prepareRequestBody(HttpRequestBase request, String body) {
		// The cookie header is set first because buildCookie refreshes the static version and
		// buildId that the next two headers read; on the very first request they would otherwise
		// still be null.
		request.setHeader("S-COOKIE", buildCookie());
		request.setHeader("Content-Type", "text/plain");
		request.setHeader("Accept", "*/*");
		request.setHeader("SOGOU_PLATFORM", "Android");
		request.setHeader("SOGOU_VERSION", version);
		request.setHeader("SOGOU_BIULDID", buildId);
		try {
			// The body goes through the same two-layer encryption as the cookie, so encryptData
			// runs again and buildId changes after its header has already been set.
			StringBufferInputStream stream = new StringBufferInputStream(encryptData(body));
			InputStreamEntity entity = new InputStreamEntity(stream, stream
					.available());
			((HttpPost) request).setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// log discards its message, but the arguments are still evaluated, so the request must be
		// an HttpPost with an entity or these casts throw outside the try block.
		log("-------- HttpPost header Info ----------");
		log("         The Content-Type = " + "application/x-www-form-urlencoded");
		log("         The Accept-Encoding = " + "gzip,deflate");
		log("         The SOGOU_PLATFORM = " + "Android");
		log("         The SOGOU_VERSION = " + version);
		log("         The SOGOU_BIULDTIME = " + buildId);
		log("         The entity Content type = " + ((HttpPost)request).getEntity().getContentType());
		log("         The entity body = " + ((HttpPost)request).getEntity().toString());
		log("----------------------------------------");
	}

	public void setGetHeaders(HttpGet request) {
		// Same headers as prepareRequestBody without a body; S-COOKIE again comes first so version
		// and buildId are current.
		request.setHeader("S-COOKIE", buildCookie());
		request.setHeader("Content-Type", "text/plain");
		request.setHeader("Accept", "*/*");
		request.setHeader("SOGOU_PLATFORM", "Android");
		request.setHeader("SOGOU_VERSION", version);
		request.setHeader("SOGOU_BIULDID", buildId);
	}

	/**
	 * Uses 20-second connect and read timeouts and an 8 KB socket buffer; the proxy route is added
	 * only when configureProxy reports a usable host and port.
	 */
	public HttpParams createHttpParams() {
		HttpParams HTTP_PARAMS = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(HTTP_PARAMS, 20000);
		HttpConnectionParams.setSoTimeout(HTTP_PARAMS, 20000);
		HttpConnectionParams.setSocketBufferSize(HTTP_PARAMS, 8192);
		if (configureProxy()) {
			HTTP_PARAMS.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, proxyPort, "http"));
		}
		return HTTP_PARAMS;
	}

	/**
	 * Refreshes the shared proxyHost and proxyPort: Wi-Fi clears them, and any other active
	 * network takes the system default proxy. Returns true only for a non-empty host with a
	 * non-zero port; with no active network it returns false and leaves the previous values in
	 * place.
	 */
	private static boolean configureProxy() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo liveNetwork = connectivityManager.getActiveNetworkInfo();
		if (liveNetwork != null) {
			if (liveNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				proxyHost = null;
				proxyPort = 0;
			} else {
				proxyHost = android.net.Proxy.getDefaultHost();
				proxyPort = android.net.Proxy.getDefaultPort();
			}
			log("[[getProxy]] host = " + proxyHost + " port = " + proxyPort);
			return (proxyHost == null || proxyHost.equals("")) ? false
					: (proxyPort != 0);
		}
		return false;
	}

	/**
	 * The suffix starts with "&" for id 3 because the base URL already holds "?cmd=", but with "?"
	 * for id 20, whose web URL has no query. For example, id 3 with no stored upgrade time appends
	 * "&d=0", and all other ids append nothing.
	 */
	private String buildFullUrl(int urlId, String urlNoQuery) {
		StringBuilder builder = new StringBuilder();
		switch (urlId) {
		case 3:
			builder.append("&").append("d=").append(
					DeviceInfo.getInstance(context).getLatestDictUpgrade());
			break;
		case 20:
			try {
				DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
				builder.append("?").append("durtot=").append(0L);
				builder.append("&").append("h=").append(
						deviceInfo.getDeviceId());
				builder.append("&").append("r=").append(
						deviceInfo.getOemChannel());
				builder.append("&").append("v=").append(
						deviceInfo.getAppVersion());
				builder.append("&").append("fc=").append(AppEnvironment.getStatusText());
			} catch (Exception e) {
				// If a DeviceInfo call throws, the fields appended before it stay in the URL.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		log("======= The url to connect server = " + urlNoQuery
				+ builder.toString() + " ======");
		return urlNoQuery + builder.toString();
	}

	private ServerConnector(Context context) {
		this.context = context;
		serverUrl = "http://ime-server.example/";
		logUrl = "http://ime-server.example/";
		webUrl = "http://ime-web.example/web_ime/mobile.php";
	}

	/**
	 * Joins fields a through p as key=value pairs separated by "&", mixing DeviceInfo values with
	 * fixed strings and leaving p empty, then encrypts the whole string. It also stores the
	 * current app version in the static version field.
	 */
	private static String buildCookie() {
		String cookie = null;
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		version = deviceInfo.getAppVersion();
		StringBuilder builder = new StringBuilder();
		builder.append("a=").append(deviceInfo.getPlatformType());
		builder.append("&b=").append("SogouInput");
		builder.append("&c=").append(version);
		builder.append("&d=").append("20131213");
		builder.append("&e=").append("Android");
		builder.append("&f=").append(deviceInfo.getSdkVersion());
		builder.append("&g=").append("zh_CN");
		builder.append("&h=").append(AppEnvironment.getScreenSize(context));
		builder.append("&i=").append(deviceInfo.getModel());
		builder.append("&j=").append(deviceInfo.getOemChannel());
		builder.append("&k=").append(deviceInfo.getDeviceId());
		builder.append("&l=").append(deviceInfo.getSubscriberId());
		builder.append("&m=").append("460");
		builder.append("&n=").append("00");
		builder.append("&o=").append("");
		builder.append("&p=");
		log("--------------- cookie head = " + builder.toString() + " ---------");
		cookie = encryptData(builder.toString());
		return cookie;
	}

	/**
	 * Two layers: the data plus a check value is deflated, AES-encrypted with a per-call key and
	 * Base64-encoded; then "buildId|rand|base64" is AES-encrypted with the fixed key and
	 * Base64-encoded again. Any exception makes it return null.
	 */
	private static String encryptData(String data) {
		String rawCookie = null;
		try {
			String rand = randomSuffix();
			buildId = currentTimestamp();
			log("================ begin encrypt the data ====================");
			// The check value is the first 10 hex characters of the MD5 of timestamp, random
			// suffix and data, appended after a "|" to the plaintext.
			String rand_mask = CryptoUtil.md5((buildId + rand + data).getBytes())
					.substring(0, 10);
			log("     The rand_mask = " + rand_mask);
			String key2 = CryptoUtil.md5((buildId + rand + "REPLACE_WITH_KEY")
					.getBytes());
			// Keeps the last 16 of the digest's 32 hex characters (indexes 16 to 31), giving 16
			// ASCII bytes, an AES-128 key; the receiver can rebuild it because buildId and rand
			// travel in the outer layer.
			key2 = key2.substring(key2.length() - 16, key2.length());
			log("     The key2 used = " + key2);

			String raw = data + "|" + rand_mask;
			log("     The upload raw data = " + raw);

			byte[] output = CryptoUtil.compress(raw.getBytes("UTF-8"));
			output = CryptoUtil.aesEncrypt(output, key2);
			String base64 = CryptoUtil.encodeBase64(output);
			log("     The base 64 data = " + base64);

			output = CryptoUtil.aesEncrypt(
					(buildId + "|" + rand + "|" + base64).getBytes("UTF-8"),
					"REPLACE_WITH_KEY");
			rawCookie = CryptoUtil.encodeBase64(output);
			log("     The real upload data = " + rawCookie);

			log("================ End encrypt the data ====================");
		} catch (Exception e) {
			log(e.getMessage());
		}
		return rawCookie;
	}

	private static String randomSuffix() {
		Random rand = new Random();
		// For every nextInt value except Integer.MIN_VALUE the remainder lies in 0..99998, so the
		// suffix is 10000..109998 and can have five or six digits.
		int suffix = Math.abs(rand.nextInt()) % 99999;
		return String.valueOf(10000 + suffix);
	}

	private static String currentTimestamp() {
		// Fields are concatenated with no padding or separators and MONTH is zero-based, so
		// January appends 0 and the string's length varies between calls.
		Calendar calendar = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(calendar.get(Calendar.YEAR));
		builder.append(calendar.get(Calendar.MONTH));
		builder.append(calendar.get(Calendar.DAY_OF_MONTH));
		builder.append(calendar.get(Calendar.HOUR_OF_DAY));
		builder.append(calendar.get(Calendar.MINUTE));
		builder.append(calendar.get(Calendar.SECOND));
		log("------ The Current tiem is = " + builder.toString() + " -------");
		return builder.toString();
	}

	// Logging is disabled.
	private static void log(String message) {
	}
}
