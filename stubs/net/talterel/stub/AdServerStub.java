package net.talterel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the banner-ad SDK's ad server (net.talterel.sdk): the host that serves the ad-list
 * JSON, the banner images and the impression beacons. It listens on 127.0.0.1 at an ephemeral port
 * and serves only what its run hands it: for each path a queue of replies, served in order, the
 * last one again and again. Any other path gets 404. It keeps every request URI it receives.
 */
public final class AdServerStub implements Closeable {

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final Map<String, Deque<Reply>> replies = new HashMap<>();
	private final List<String> requests = new ArrayList<>();

	public AdServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The absolute URL of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Queues a reply for a path (the path without the query). */
	public synchronized void add(String path, int status, String contentType, byte[] body) {
		replies.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Reply(status, contentType, body));
	}

	/** Queues a 200 JSON reply for a path. */
	public void addJson(String path, String json) {
		add(path, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The request URIs (path and query) received so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		synchronized (this) {
			requests.add(ex.getRequestURI().toString());
			Deque<Reply> queue = replies.get(ex.getRequestURI().getPath());
			reply = (queue == null) ? null : (queue.size() > 1) ? queue.poll() : queue.peek();
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, (reply.body.length == 0) ? -1 : reply.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		}
		ex.close();
	}
}
