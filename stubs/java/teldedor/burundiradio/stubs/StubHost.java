package teldedor.burundiradio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for the app's web host: a small HTTP server on 127.0.0.1 that serves the files under
 * stubs/www (feeds and audio). The port comes from the system property stub.port (default 8089,
 * the port the app's resources name); the folder from stub.www.
 */
public final class StubHost {
	private static StubHost running;
	private final HttpServer server;
	private final File root;

	private StubHost(HttpServer server, File root) {
		this.server = server;
		this.root = root;
	}

	public static int port() {
		return Integer.parseInt(System.getProperty("stub.port", "8089"));
	}

	/** Starts the host once; later calls return the running one (null when another loader runs it). */
	public static synchronized StubHost start() throws IOException {
		if(running != null)
			return running;
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 16);
		}
		catch(BindException e) {
			// Already serving from another class loader of this process.
			return null;
		}
		running = new StubHost(server, new File(System.getProperty("stub.www", "stubs/www")));
		server.createContext("/", running.new FileHandler());
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return running;
	}

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if(n.endsWith(".xml") || n.endsWith(".rss"))
			return "application/rss+xml";
		if(n.endsWith(".mp3"))
			return "audio/mpeg";
		if(n.endsWith(".ogg"))
			return "audio/ogg";
		if(n.endsWith(".wav"))
			return "audio/wav";
		if(n.endsWith(".html"))
			return "text/html";
		return "application/octet-stream";
	}

	private final class FileHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			File file = new File(root, path);
			try {
				if(path.contains("..") || !file.isFile()) {
					byte[] body = "not found".getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "text/plain");
					exchange.sendResponseHeaders(404, body.length);
					exchange.getResponseBody().write(body);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				if("HEAD".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(200, -1);
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
			}
			finally {
				exchange.close();
			}
		}
	}
}
