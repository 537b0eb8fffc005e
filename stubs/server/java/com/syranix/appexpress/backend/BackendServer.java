/*
 * Stand-in for the app's backend (the JSON API that interfaces/ApiSyranixService calls), used by the tests and the start
 * run in place of the real service. A tiny HTTP/1.1 server on 127.0.0.1: every API call is a POST with a JSON body,
 * answered from Backend's in-memory store (seeded from stubs/server/seed.json); GET /img/<name>.png serves plain
 * generated pictures for the image URLs in the data. It is written on plain sockets because the app needs the status
 * line "400 invalid_grant" for a rejected refresh token, and com.sun.net.httpserver only writes its own reason phrases.
 */
package com.syranix.appexpress.backend;

import com.google.gson.JsonParseException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

	public static final int DEFAULT_PORT = 8765;
	private static final Pattern IMAGE_SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.png$");

	private final Path seedFile;
	private ServerSocket serverSocket;
	private ExecutorService workers;
	private Thread acceptor;
	private Backend backend;

	/** Seeded from stubs/server/seed.json, relative to the working directory (the project root). */
	public BackendServer() {
		this(Paths.get("stubs/server/seed.json"));
	}

	public BackendServer(Path seedFile) {
		this.seedFile = seedFile;
	}

	/** Listens on 127.0.0.1:port (0 = any free port) with a fresh store. */
	public synchronized BackendServer start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		String seed = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8).replace("{base}", getBaseUrl());
		backend = new Backend(seed, getBaseUrl());
		workers = Executors.newCachedThreadPool();
		acceptor = new Thread(this::acceptLoop, "BackendServer-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public synchronized void stop() {
		try {
			serverSocket.close();
			acceptor.join();   // the port refuses connections only once the acceptor has left accept()
		} catch (IOException | InterruptedException ignored) {
		}
		workers.shutdownNow();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The store, for tests to look at (comments, subscriptions, push registrations) or set the startup message. */
	public Backend getBackend() {
		return backend;
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Backend replacement listening on " + server.getBaseUrl());
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				workers.execute(() -> serve(socket));
			} catch (IOException | RejectedExecutionException e) {
				// closed by stop()
			}
		}
	}

	/** One request per connection: read it, answer, close. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
			String path = parts.length > 1 ? parts[1].replaceAll("\\?.*", "") : "/";
			OutputStream out = s.getOutputStream();
			if ("GET".equals(parts[0]) && path.startsWith("/img/")) {
				write(out, 200, "OK", "image/png", image(path));
				return;
			}
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			Backend.Reply reply;
			if (!"POST".equals(parts[0])) {
				reply = new Backend.Reply(405, "Method Not Allowed", "{}");
			} else {
				try {
					reply = backend.handle(path, bearer(headers.get("authorization")), body);
				} catch (JsonParseException | IllegalStateException | NumberFormatException e) {
					reply = new Backend.Reply(400, "Bad Request", "{\"error\":\"bad request\"}");
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = new Backend.Reply(500, "Internal Server Error", "{}");
				}
			}
			write(out, reply.status, reply.reason, "application/json; charset=UTF-8", reply.body.getBytes(StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			// the client went away or sent a broken request
		}
	}

	private static String bearer(String authorization) {
		return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
	}

	private static void write(OutputStream out, int status, String reason, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
				+ "Content-Type: " + type + "\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1) {
				return sb.length() == 0 ? null : sb.toString();
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** A Content-Length body, or none (Retrofit sends body-less POSTs; its JSON bodies always have a length). */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
		new DataInputStream(in).readFully(body);
		return body;
	}

	/** A plain picture whose colour comes from its name; "_WxH.png" at the end of the name sets its size. */
	private static byte[] image(String path) throws IOException {
		Matcher m = IMAGE_SIZE.matcher(path);
		boolean sized = m.find();
		int width = sized ? Math.max(1, Math.min(Integer.parseInt(m.group(1)), 1024)) : 128;
		int height = sized ? Math.max(1, Math.min(Integer.parseInt(m.group(2)), 1024)) : 128;
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}
