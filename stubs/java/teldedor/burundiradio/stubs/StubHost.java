package teldedor.burundiradio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's web host: a small HTTP server on 127.0.0.1 that serves the files under
 * stubs/www (feeds and audio). The port comes from the system property stub.port (default 8089,
 * the port the app's resources name); the folder from stub.www.
 * It is also a SHOUTcast-v1-style radio station: GET /radio/<name> streams that stream's audio
 * file from stubs/www in a loop to each listener until it disconnects, and GET /7.html?sid=<n>
 * (sid 1 when absent) answers the status of stream n computed from its live listeners.
 */
public final class StubHost {
	/** The station's settings: most listeners per stream, bitrate (kbps), and per stream name, file, title. */
	static final int MAX_LISTENERS = 32;
	static final int BITRATE = 128;
	static final String[][] STREAMS = {
		{"stream1", "audio49735/song1.mp3", "Stub Radio One - Morning Tones"},
		{"stream2", "audio49735/song2.mp3", "Stub Radio Two - Evening Tones"},
	};
	private static StubHost running;
	/** Per stream: the addresses of its live listeners, and its peak count. */
	private final List<List<String>> listeners = new ArrayList<List<String>>();
	private final int[] peaks = new int[STREAMS.length];
	private final HttpServer server;
	private final File root;

	private StubHost(HttpServer server, File root) {
		this.server = server;
		this.root = root;
		for(int i = 0; i < STREAMS.length; i++)
			listeners.add(new ArrayList<String>());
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
		server.createContext("/radio/", running.new StreamHandler());
		server.createContext("/7.html", running.new StatusHandler());
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return running;
	}

	static String contentType(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		if(lower.endsWith(".xml") || lower.endsWith(".rss"))
			return "application/rss+xml";
		if(lower.endsWith(".mp3"))
			return "audio/mpeg";
		if(lower.endsWith(".ogg"))
			return "audio/ogg";
		if(lower.endsWith(".wav"))
			return "audio/wav";
		if(lower.endsWith(".html"))
			return "text/html";
		return "application/octet-stream";
	}

	private static int streamIndex(String name) {
		for(int i = 0; i < STREAMS.length; i++)
			if(STREAMS[i][0].equals(name))
				return i;
		return -1;
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] body = text.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Streams the file in a loop, at about the bitrate, while the listener stays connected. */
	private final class StreamHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			int stream = streamIndex(exchange.getRequestURI().getPath().substring("/radio/".length()));
			File file = stream < 0 ? null : new File(root, STREAMS[stream][1]);
			List<String> live = stream < 0 ? null : listeners.get(stream);
			synchronized(listeners) {
				if(file == null || !file.isFile() || live.size() >= MAX_LISTENERS) {
					send(exchange, file == null || !file.isFile() ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_UNAVAILABLE, "text/plain", "no stream");
					return;
				}
				live.add(exchange.getRemoteAddress().getAddress().getHostAddress());
				peaks[stream] = Math.max(peaks[stream], live.size());
			}
			try {
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
				// Answers with an HTTP status line and only the icy-br header, where a SHOUTcast
				// v1 server answers "ICY 200 OK" and also names the station with icy-name.
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
				byte[] audio = Files.readAllBytes(file.toPath());
				OutputStream out = exchange.getResponseBody();
				while(true) {
					out.write(audio);
					out.flush();
					// Unlike a live source, the same file is sent whole again and again, paced
					// only by this sleep: length × 8 / 128 milliseconds. For example, 16000 bytes
					// sleep 1000 ms.
					Thread.sleep(audio.length * 8L / BITRATE);
				}
			}
			catch(IOException | InterruptedException e) {
				// The listener went away.
			}
			finally {
				synchronized(listeners) {
					live.remove(exchange.getRemoteAddress().getAddress().getHostAddress());
				}
				exchange.close();
			}
		}
	}

	/** The SHOUTcast v1 status page: current,status,peak,max,unique,bitrate,title of one stream. */
	private final class StatusHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String query = exchange.getRequestURI().getQuery();
			int stream = query != null && query.startsWith("sid=") ? Integer.parseInt(query.substring(4)) - 1 : 0;
			if(stream < 0 || stream >= STREAMS.length) {
				send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "no such stream");
				return;
			}
			String line;
			synchronized(listeners) {
				List<String> live = listeners.get(stream);
				int status = new File(root, STREAMS[stream][1]).isFile() ? 1 : 0;
				String title = STREAMS[stream][2].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				line = live.size() + "," + status + "," + peaks[stream] + "," + MAX_LISTENERS + "," + new HashSet<String>(live).size() + "," + BITRATE + "," + title;
			}
			send(exchange, HttpURLConnection.HTTP_OK, "text/html", "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + line + "</body></html>");
		}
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
					exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, body.length);
					exchange.getResponseBody().write(body);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				if("HEAD".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
					return;
				}
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
			}
			finally {
				exchange.close();
			}
		}
	}
}
