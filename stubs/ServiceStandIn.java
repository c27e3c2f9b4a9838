/*
 * Service stand-in: a small working replacement, for development and tests, of the remote
 * service that the library asks (RequestParameters' service URL) and of the host that serves
 * its files (QADownloader's banner, UpdateChecker's update package). Neither can be had here.
 * It uses only the JDK. The library reaches it through the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests arrive with their full URL.
 *
 * Content comes from a tab-separated data file, one record a line:
 *   action, package name (* for every package), then the record's fields in the order the
 *   action's onResponseParsed reads them. Blank lines and lines starting with # are skipped.
 * Any GET outside the service path serves the file of that path under the file root, or 404.
 *
 * By hand: java stubs/ServiceStandIn.java <port> <data file>  (the file root is the data file's folder)
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStandIn {
	/* the library's ResponseCodes */
	private static final String ERR_SUCCESS = "0";
	private static final String ERR_NORESULT = "2";
	private static final String ERR_INVALIDCALL = "4";
	private static final List<String> ACTIONS = Arrays.asList("in", "nf", "sa", "faq", "uc", "rl", "rm");

	private final Path dataFile;
	private final Path fileRoot;
	private HttpServer server;
	/** The form parameters of each service request, in the order they came */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

	public ServiceStandIn(Path dataFile, Path fileRoot) {
		this.dataFile = dataFile;
		this.fileRoot = fileRoot.toAbsolutePath().normalize();
	}

	/** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/service_")) {
			Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			requests.add(params);
			send(exchange, 200, answer(params).getBytes(UTF_8));
			return;
		}
		Path file = fileRoot.resolve(path.substring(1)).normalize();
		if (exchange.getRequestMethod().equals("GET") && file.startsWith(fileRoot) && Files.isRegularFile(file)) {
			send(exchange, 200, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "not found".getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return params;
	}

	/** The response body in the library's wire format: the code, then each record and its fields */
	String answer(Map<String, String> params) throws IOException {
		String action = params.getOrDefault("action", "");
		if (!ACTIONS.contains(action)) {
			return ERR_INVALIDCALL;
		}
		List<String[]> records = new ArrayList<>();
		for (String line : Files.readAllLines(dataFile, UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] columns = line.split("\t", -1);
			if (columns.length > 2 && columns[0].equals(action)
					&& (columns[1].equals("*") || columns[1].equals(params.get("packagename")))) {
				records.add(Arrays.copyOfRange(columns, 2, columns.length));
			}
		}
		if (action.equals("nf")) {
			records = newsPage(records, params);
		} else if (action.equals("uc")) {
			records = newestUpdate(records, params);
		}
		if (records.isEmpty()) {
			return ERR_NORESULT;
		}
		StringBuilder body = new StringBuilder(ERR_SUCCESS);
		for (String[] record : records) {
			body.append("\n<record>");
			for (String field : record) {
				body.append("\n<data>").append(field);
			}
		}
		return body.toString();
	}

	/* nf fields: date, channel, text, publisher id */
	private static List<String[]> newsPage(List<String[]> records, Map<String, String> params) {
		String publisher = params.getOrDefault("publisher", "-1");
		List<String[]> news = new ArrayList<>();
		for (String[] record : records) {
			if (publisher.equals("-1") || record[3].equals(publisher)) news.add(record);
		}
		int count = Integer.parseInt(params.getOrDefault("count", Integer.toString(news.size())));
		int from = Math.min(news.size(), Integer.parseInt(params.getOrDefault("page", "0")) * count);
		return news.subList(from, Math.min(news.size(), from + count));
	}

	/* uc fields: version name, version code, on market, download URL, release notes */
	private static List<String[]> newestUpdate(List<String[]> records, Map<String, String> params) {
		String[] newest = null;
		for (String[] record : records) {
			if (newest == null || Integer.parseInt(record[1]) > Integer.parseInt(newest[1])) newest = record;
		}
		if (newest == null || Integer.parseInt(newest[1]) <= Integer.parseInt(params.getOrDefault("versioncode", "0"))) {
			newest = new String[] { params.getOrDefault("versionname", ""), "0", "0", "-", "-" };
		}
		return Collections.singletonList(newest);
	}

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args[1]).toAbsolutePath();
		int port = new ServiceStandIn(data, data.getParent()).start(Integer.parseInt(args[0]));
		System.out.println("Service stand-in on 127.0.0.1:" + port + " with " + data);
	}
}
