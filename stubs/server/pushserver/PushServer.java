/*
 * Stand-in for the game's push server (GCMUtils.SERVER_URL, https://push.gateway.example), a
 * game's server that can't be had here. It runs inside the JVM of the start launcher and the
 * tests: HTTPS on 127.0.0.1:443 (the build maps the host name here with a hosts file and trusts
 * this server's certificate), answering POST /gcm/register.json and /gcm/unregister.json with
 * 200 when register_id and project are in the form body and 400 otherwise, and keeping the
 * registered ids. The key pair is the JKS at -Dpushserver.keystore (password
 * -Dpushserver.password, default "changeit").
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushServer {
	private static PushServer running;

	private final Set<String> registeredIds = ConcurrentHashMap.newKeySet();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpsServer server;

	private PushServer() throws Exception {
		char[] password = System.getProperty("pushserver.password", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("pushserver.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
		System.out.println("PushServer: started on " + server.getAddress());
	}

	/** Starts the server, or returns the one already running. */
	public static synchronized PushServer start() throws Exception {
		if (running == null) {
			running = new PushServer();
		}
		return running;
	}

	/** The registration ids the server holds now. */
	public Set<String> registeredIds() {
		return registeredIds;
	}

	public void stop() {
		synchronized (PushServer.class) {
			if (running == this) {
				running = null;
			}
		}
		server.stop(0);
		executor.shutdown();
		System.out.println("PushServer: stopped");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean register = path.equals("/gcm/register.json");
		int status;
		if (!register && !path.equals("/gcm/unregister.json")) {
			status = 404;
		} else if (!exchange.getRequestMethod().equals("POST")) {
			status = 405;
		} else {
			Map<String, String> form = parseForm(body);
			String regId = form.get("register_id");
			if (regId == null || form.get("project") == null) {
				status = 400;
			} else {
				if (register) {
					registeredIds.add(regId);
				} else {
					registeredIds.remove(regId);
				}
				status = 200;
			}
		}
		System.out.println("PushServer: " + exchange.getRequestMethod() + " " + path + " " + body + " -> " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/** key=value pairs joined by '&', each part URL-decoded. */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
