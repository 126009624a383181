/*
 * Stand-in for the app's own server (app-server.example), which can't be had here. It serves the
 * first-start report, the update check and the files of one folder (a newer apk, question data)
 * on port 80 of this machine; stubs/hosts points app-server.example at it.
 *
 * Run: java stubs/AppServer.java <folder> <latest version>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class AppServer {
	// the "first" fields reported so far
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		start(80, new File(args[0]), args[1]);
		System.out.println("AppServer on port 80, folder " + args[0] + ", latest version " + args[1]);
	}

	public static HttpServer start(int port, File folder, String latest) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pet/", exchange -> {
			try {
				handle(exchange, folder, latest);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, File folder, String latest) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/pet/".length());
		if (name.equals("statistics.aspx")) {
			String first = field(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "first");
			reports.add(first);
			System.out.println("first: " + first);
			send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
		} else if (name.equals("petversion.aspx")) {
			String apk = latest.equals(field(exchange.getRequestURI().getRawQuery(), "v")) ? null : newestApk(folder);
			String downurl = apk == null ? "" : "http://app-server.example/pet/" + apk;
			send(exchange, 200, ("{\"downurl\":\"" + downurl + "\"}").getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(folder, name);
			if (!name.contains("/") && file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		}
	}

	// the value of one field of a form body or query string
	static String field(String form, String key) {
		for (String pair : form == null ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(key)) {
				return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			}
		}
		return null;
	}

	static String newestApk(File folder) {
		String[] apks = folder.list((dir, n) -> n.endsWith(".apk"));
		if (apks == null || apks.length == 0) {
			return null;
		}
		Arrays.sort(apks);
		return apks[apks.length - 1];
	}

	static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
