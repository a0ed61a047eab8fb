package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's config server and goodAd's middle server, on 127.0.0.1: serves the
 * splash ad config and the ad page from a folder, the middle-server settings, and takes the
 * result and conversion reports. Run: java stubs/server/StandInServer.java [port] [folder]
 */
public class StandInServer {
	/** Request lines of the result and conversion reports, in order. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public StandInServer(int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String body = null;
				try {
					if (path.equals("/spl.json")) {
						body = read(folder, "spl.json");
					} else if (path.equals("/goodad/settings")) {
						body = "{\"adUrl\": \"http://" + exchange.getRequestHeaders().getFirst("Host") + "/goodad/ad\"}";
					} else if (path.equals("/goodad/ad")) {
						body = read(folder, "ad.html").replace("{{UUID}}", UUID.randomUUID().toString());
					} else if (path.equals("/goodad/result") || path.equals("/goodad/conversion")) {
						String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol();
						System.out.println(line);
						reports.add(line);
						body = "OK";
					}
				} catch (IOException e) {
					System.out.println(path + ": " + e);
				}
				byte[] bytes = (body == null ? "Not found" : body).getBytes("UTF-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
	}

	private static String read(File folder, String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new StandInServer(port, new File(args.length > 1 ? args[1] : "stubs/server/www")).start();
		System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
	}
}
