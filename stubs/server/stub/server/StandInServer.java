// Stand-in for the app's server (http://203.0.113.10:8033/m/...) and its SMS gateway
// (http://sms.example/...), neither of which can be reached. JDK only. The app is pointed at it
// through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests
// arrive with absolute URLs; it routes by host and path. It serves from its data folder
// (stubs/server/data) and keeps what it is sent in memory. Started alone:
//   javac -d /tmp/srv $(find stubs/server -name '*.java') && java -cp /tmp/srv stub.server.StandInServer 8080 [--offer-update] [--mandatory-update] [--data DIR]
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	/** A request: where it went and every parameter of its query string and form body. */
	static final class Req {
		String method, host, path, base, remote;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		String get(String name) {
			return params.get(name);
		}

		Integer intOf(String name) {
			try {
				return Integer.valueOf(params.get(name).trim());
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(int status, String type, String body) {
			return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final AppApi api;
	private final File smsLog;

	private StandInServer(int port, boolean offerUpdate, File dataDir) throws IOException {
		api = new AppApi(new Store(dataDir), offerUpdate);
		smsLog = Files.createTempFile("stand-in-sms", ".log").toFile();
		smsLog.deleteOnExit();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/**
	 * Starts a server on 127.0.0.1 (port 0: a free port). offerUpdate makes ?act=update offer a
	 * newer version than the app's; dataDir null means stubs/server/data under the working folder.
	 */
	public static StandInServer start(int port, boolean offerUpdate, File dataDir) throws IOException {
		File dir = dataDir != null ? dataDir : new File("stubs/server/data");
		if (!new File(dir, "site.properties").isFile())
			throw new IOException("no stand-in data in " + dir.getAbsolutePath());
		return new StandInServer(port, offerUpdate, dir);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Makes the offered update (see start) mandatory, or not. */
	public void setMandatoryUpdate(boolean mandatory) {
		api.mandatoryUpdate = mandatory;
	}

	/** The forms received at /m/form.php, in order; an uploaded file's entry is its path under /m/. */
	public List<Map<String, String>> getForms() {
		synchronized (api) {
			return new ArrayList<>(api.forms());
		}
	}

	/** The file the SMS gateway writes each message to, one "time mobile=M code=C" line each. */
	public File getSmsLog() {
		return smsLog;
	}

	/** The code of the last SMS sent to this mobile, read from the SMS log; null if none. */
	public String lastSmsCode(String mobile) throws IOException {
		String code = null;
		Pattern p = Pattern.compile(" mobile=" + Pattern.quote(mobile) + " code=(\\S+)$");
		for (String line : Files.readAllLines(smsLog.toPath(), StandardCharsets.UTF_8)) {
			Matcher m = p.matcher(line);
			if (m.find())
				code = m.group(1);
		}
		return code;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = parse(ex);
			String host = req.host.replaceFirst(":\\d+$", "");
			if (host.equals("sms.example"))
				reply = sms(req);
			else if (host.equals("203.0.113.10") || host.equals("127.0.0.1") || host.equals("localhost"))
				reply = api.handle(req); // loopback: the server asked directly, not through the proxy
			else
				reply = Reply.text(502, "text/plain", "the stand-in does not serve " + host + "\n");
		} catch (Exception e) {
			reply = Reply.text(400, "text/plain", "bad request: " + e + "\n");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** The SMS gateway: delivers the code by writing it out and to the log; answers 0 when sent. */
	private Reply sms(Req req) throws IOException {
		String mobile = req.get("mobile"), code = req.get("code");
		String answer;
		if (!req.path.equals("/qt/sendmessage_qzt.jsp"))
			return Reply.text(404, "text/plain", "not found\n");
		if (req.get("key") == null || req.get("key").isEmpty())
			answer = "3";
		else if (mobile == null || !mobile.matches("1\\d{10}"))
			answer = "1";
		else if (code == null || !code.matches("\\d{4,8}"))
			answer = "2";
		else {
			String line = LocalDateTime.now().withNano(0) + " mobile=" + mobile + " code=" + code;
			System.out.println("SMS " + line);
			synchronized (this) {
				Files.writeString(smsLog.toPath(), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
			}
			answer = "0";
		}
		return Reply.text(200, "text/plain", answer);
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		URI uri = ex.getRequestURI();
		req.method = ex.getRequestMethod();
		req.host = uri.getAuthority() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
		if (req.host == null)
			req.host = "203.0.113.10:8033";
		req.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		req.base = "http://" + req.host + "/m/";
		req.remote = ex.getRemoteAddress().getAddress().getHostAddress();
		query(uri.getRawQuery(), req.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, boundary(type), req);
		else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			query(new String(body, StandardCharsets.ISO_8859_1), req.params);
		return req;
	}

	/** Query string parameters; a '+' stays a '+', as the app sends typed text unescaped. */
	private static void query(String raw, Map<String, String> into) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String boundary(String contentType) {
		String b = contentType.substring(contentType.indexOf("boundary=") + 9);
		if (b.indexOf(';') >= 0)
			b = b.substring(0, b.indexOf(';'));
		return b.replace("\"", "").trim();
	}

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	private static void multipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the delimiter's CRLF (or "--" at the end)
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
			if (name.find()) {
				if (file.find()) {
					req.files.put(name.group(1), data);
					req.fileNames.put(name.group(1), file.group(1));
				} else {
					req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		boolean offerUpdate = false, mandatory = false;
		File data = null;
		List<String> list = Arrays.asList(args);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals("--offer-update"))
				offerUpdate = true;
			else if (list.get(i).equals("--mandatory-update"))
				mandatory = offerUpdate = true;
			else if (list.get(i).equals("--data") && i + 1 < list.size())
				data = new File(list.get(++i));
			else
				port = Integer.parseInt(list.get(i));
		}
		StandInServer server = start(port, offerUpdate, data);
		server.setMandatoryUpdate(mandatory);
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort() + (offerUpdate ? ", offering an update" : "")
				+ "; SMS log: " + server.getSmsLog());
		System.out.println("Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
	}
}
