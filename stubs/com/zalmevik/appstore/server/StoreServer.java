/*
 * Stand-in for the app store's servers, which can't be had: the open API that AppStoreServiceImpl
 * calls (https://<domain>/…/api/…, comment/api/…), the download and picture hosts its answers name,
 * the self-upgrade server (<domain>/sus/checkupgrade) that com.zalmevik.upgrade asks, and the push
 * message server that the cloud SDK's message client asks (<domain>/message/getPhoneMsgConfig,
 * getPhoneMsg), and the web pages the system parameters name (/pages/…). It runs on loopback on one
 * free port that takes both https (a self-signed certificate made at start with the running JDK's
 * keytool) and plain http: the first byte of each connection tells which. The answers come from StoreData (store-data.json beside this class).
 *
 * Point the app at it with the system property appstore.server=<getHostPort()> (read where the
 * domain map is built, HiAppPhoneBaseStore.getAppStoreSetting) and make the JVM trust its
 * certificate with useAsTrustStore() (javax.net.ssl.trustStore*) before the first https call.
 * From a shell: java … com.zalmevik.appstore.server.StoreServer, which prints both.
 */
package com.zalmevik.appstore.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

	/** The setting the app reads: host:port that takes the place of the store's domains. */
	public static final String SETTING = "appstore.server";

	private static final String HOST = "127.0.0.1";
	private static final String PASSWORD = "storepass";
	private static final Pattern VERSION = Pattern.compile("^v\\d+/");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final StoreData data;
	private final HttpsServer https;
	private final HttpServer http;
	private final ServerSocket front;
	private final ExecutorService executor;
	private final File dir;
	private final File trustStore;
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	private StoreServer(StoreData data) throws IOException, GeneralSecurityException {
		this.data = data;
		dir = File.createTempFile("store-server", "");
		if (!dir.delete() || !dir.mkdirs()) {
			throw new IOException("can't make " + dir);
		}
		File keyStoreFile = new File(dir, "server.p12");
		makeKeyStore(keyStoreFile);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStoreFile);
		try {
			keyStore.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		trustStore = new File(dir, "trust.p12");
		writeTrustStore(keyStore.getCertificate("store"), trustStore);

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "store-server");
				t.setDaemon(true);
				return t;
			}
		});
		InetAddress loopback = InetAddress.getByName(HOST);
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		https.createContext("/", new Handler("https"));
		https.setExecutor(executor);
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", new Handler("http"));
		http.setExecutor(executor);
		https.start();
		http.start();
		front = new ServerSocket(0, 50, loopback);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "store-server-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the stand-in on loopback with the data file beside this class. */
	public static StoreServer start() throws IOException {
		try {
			return new StoreServer(StoreData.load());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** host:port where it listens (https and http alike), the value for the appstore.server setting. */
	public String getHostPort() {
		return HOST + ":" + front.getLocalPort();
	}

	public String getBaseUrl() {
		return "https://" + getHostPort();
	}

	public String getHttpBaseUrl() {
		return "http://" + getHostPort();
	}

	public File getTrustStore() {
		return trustStore;
	}

	public String getTrustStorePassword() {
		return PASSWORD;
	}

	/**
	 * Makes this JVM trust the stand-in's certificate (and only it) for https, through the
	 * javax.net.ssl.trustStore settings; they count only if no https call has been made before.
	 */
	public void useAsTrustStore() {
		System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** Sets the setting that points the app's store domains at this server. */
	public void pointAppHere() {
		System.setProperty(SETTING, getHostPort());
	}

	/** What the app sent as feedback while the stand-in ran. */
	public java.util.List<String> getFeedback() {
		return data.feedback();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		https.stop(0);
		http.stop(0);
		executor.shutdownNow();
		try {
			executor.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	public static void main(String[] args) throws Exception {
		final StoreServer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("store stand-in: " + server.getBaseUrl() + " and " + server.getHttpBaseUrl());
		System.out.println("-D" + SETTING + "=" + server.getHostPort()
				+ " -Djavax.net.ssl.trustStore=" + server.getTrustStore().getAbsolutePath()
				+ " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- certificate

	private static void makeKeyStore(File file) throws IOException {
		String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getAbsolutePath();
		if (!new File(keytool).exists()) {
			keytool = "keytool";
		}
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "store", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST,
				"-ext", "san=ip:" + HOST + ",dns:localhost", "-storetype", "PKCS12",
				"-keystore", file.getAbsolutePath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0 || !file.exists()) {
				throw new IOException("keytool failed: " + output);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	private static void writeTrustStore(Certificate certificate, File file)
			throws IOException, GeneralSecurityException {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("store", certificate);
		OutputStream out = new FileOutputStream(file);
		try {
			trust.store(out, PASSWORD.toCharArray());
		} finally {
			out.close();
		}
	}

	// ---------------------------------------------------------------- the shared port

	private void acceptLoop() {
		while (!front.isClosed()) {
			final Socket client;
			try {
				client = front.accept();
			} catch (IOException e) {
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					relay(client);
				}
			});
		}
	}

	/** A TLS handshake starts with byte 22; anything else is taken for plain http. */
	private void relay(final Socket client) {
		Socket backend = null;
		try {
			InputStream in = client.getInputStream();
			int first = in.read();
			if (first < 0) {
				client.close();
				return;
			}
			int port = first == 22 ? https.getAddress().getPort() : http.getAddress().getPort();
			backend = new Socket(InetAddress.getByName(HOST), port);
			final Socket server = backend;
			OutputStream toBackend = backend.getOutputStream();
			toBackend.write(first);
			toBackend.flush();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					pump(server, client, true);
				}
			});
			pump(client, backend, false);
		} catch (IOException e) {
			close(client);
			close(backend);
		}
	}

	/** Copies until from ends; the answer's end (last) closes both, the request's end half-closes. */
	private static void pump(Socket from, Socket to, boolean last) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
			if (last) {
				close(from);
				close(to);
			} else {
				to.shutdownOutput();
			}
		} catch (IOException e) {
			close(from);
			close(to);
		}
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	// ---------------------------------------------------------------- requests

	private class Handler implements HttpHandler {
		private final String scheme;

		Handler(String scheme) {
			this.scheme = scheme;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String base = scheme + "://" + getHostPort();
				String path = exchange.getRequestURI().getRawPath();
				Map<String, String> params = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
					parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
				}
				int api = path.indexOf("/api/");
				if (path.startsWith("/download/")) {
					serveFile(exchange, data.file(path.substring("/download/".length())),
							"application/vnd.android.package-archive");
				} else if (path.startsWith("/img/") && path.endsWith(".png")) {
					serveFile(exchange, picture(path.substring(5, path.length() - 4)), "image/png");
				} else if (path.startsWith("/pages/")) {
					serveFile(exchange, data.page(path.substring(7)), "text/html; charset=utf-8");
				} else if (path.endsWith("/sus/checkupgrade")) {
					sendJson(exchange, data.checkUpgrade(params, base));
				} else if (path.endsWith("/message/getPhoneMsgConfig")) {
					sendJson(exchange, data.messageConfig());
				} else if (path.endsWith("/message/getPhoneMsg")) {
					sendJson(exchange, data.messages(params));
				} else if (api >= 0) {
					String action = VERSION.matcher(path.substring(api + 5)).replaceFirst("");
					String answer = data.answer(action, params, base);
					if (answer == null) {
						send(exchange, 404, "text/plain", ("no action " + action).getBytes(StandardCharsets.UTF_8));
					} else {
						sendJson(exchange, answer);
					}
				} else {
					send(exchange, 404, "text/plain", ("not here: " + path).getBytes(StandardCharsets.UTF_8));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				params.put(key, value);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Whole file, or the part a "Range: bytes=a-b" header asks for. */
	private static void serveFile(HttpExchange exchange, byte[] file, String type) throws IOException {
		if (file == null) {
			send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).length() == 0 && m.group(2).length() == 0)) {
			send(exchange, 200, type, file);
			return;
		}
		long first;
		long last;
		if (m.group(1).length() == 0) {
			first = Math.max(0, file.length - Long.parseLong(m.group(2)));
			last = file.length - 1;
		} else {
			first = Long.parseLong(m.group(1));
			last = m.group(2).length() == 0 ? file.length - 1 : Math.min(file.length - 1, Long.parseLong(m.group(2)));
		}
		if (first >= file.length || first > last) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (last - first + 1)];
		System.arraycopy(file, (int) first, part, 0, part.length);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
		send(exchange, 206, type, part);
	}

	/**
	 * A plain picture in a colour drawn from its name: "shot_…" screenshots, "pic_…" banners and
	 * topic pictures, anything else a square icon.
	 */
	private byte[] picture(String name) throws IOException {
		synchronized (pictures) {
			byte[] png = pictures.get(name);
			if (png == null) {
				int width = 128;
				int height = 128;
				if (name.startsWith("shot_")) {
					width = 270;
					height = 480;
				} else if (name.startsWith("pic_")) {
					width = 720;
					height = 300;
				}
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				int hash = name.hashCode();
				Color color = new Color(hash & 0xffffff);
				g.setColor(color);
				g.fillRect(0, 0, width, height);
				g.setColor(color.darker());
				g.fillRect(0, height * 2 / 3, width, height / 3);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				png = out.toByteArray();
				pictures.put(name, png);
			}
			return png;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
