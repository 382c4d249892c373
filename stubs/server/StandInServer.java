/*
 * Stand-in for the maker's web servers, which cannot be had here (api.ringclip.example over
 * https, apps.example, ws.clipapp.example and y1.appstore.example over http). It runs as its own
 * java process on ports 80 and 443 of this machine; the app's JVM reaches it through
 * -Djdk.net.hosts.file=stubs/server/hosts and a trust store holding the certificate it makes with
 * keytool on its first start.
 *   GET  /ads/explore.json        the app list in apps.json, its relative URLs made absolute
 *   GET  /<path>                  the file under files/, with Range answered by 206; 404 if missing
 *   POST /v1/ringtones/upload.json  multipart form: stores the file part as uploads/<name><ext>
 *                                 and answers {"name":..,"size":..}; 400 without a file part
 * Every request is appended to access.log in the work folder.
 * Usage: java StandInServer.java <folder of this file> <work folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final String HOSTS = "api.ringclip.example,apps.example,ws.clipapp.example,y1.appstore.example";
	private static File source;
	private static File work;

	public static void main(String[] args) throws Exception {
		source = new File(args[0]);
		work = new File(args[1]);
		new File(work, "uploads").mkdirs();
		File keystore = new File(work, "keystore.jks");
		if (!keystore.exists()) {
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
			run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=api.ringclip.example", "-ext", san, "-keystore", keystore.getPath(),
					"-storepass", "changeit", "-keypass", "changeit");
			File cert = new File(work, "standin.cer");
			run(keytool, "-exportcert", "-alias", "standin", "-keystore", keystore.getPath(), "-storepass", "changeit",
					"-file", cert.getPath());
			new File(work, "truststore.jks").delete();
			run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore",
					new File(work, "truststore.jks").getPath(), "-storepass", "changeit");
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	private static void run(String... command) throws Exception {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new IOException("failed: " + String.join(" ", command));
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		synchronized (StandInServer.class) {
			try (FileWriter log = new FileWriter(new File(work, "access.log"), true)) {
				log.write(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
						+ (range == null ? "" : " " + range) + "\n");
			}
		}
		try {
			if (path.equals("/ads/explore.json")) {
				String json = new String(Files.readAllBytes(new File(source, "apps.json").toPath()), StandardCharsets.UTF_8);
				json = json.replaceAll("(\"(?:image_url1|image_url2|icon_url|url)\"\\s*:\\s*\")", "$1http://apps.example/");
				send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/v1/ringtones/upload.json") && ex.getRequestMethod().equals("POST")) {
				upload(ex);
			} else {
				file(ex, new File(new File(source, "files"), path), range);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static void file(HttpExchange ex, File file, String range) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(source, "files").getCanonicalPath())) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m == null || !m.matches()) {
			send(ex, 200, "application/octet-stream", data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
	}

	private static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		String name = null, ext = "";
		byte[] file = null;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + type.replaceAll(".*boundary=", "");
		for (String part : text.split(Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			Matcher field = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
			if (!field.find()) {
				continue;
			}
			if (field.group(3) != null) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
				ext = field.group(3).contains(".") ? field.group(3).substring(field.group(3).lastIndexOf('.')) : "";
			} else if (field.group(1).equals("name")) {
				name = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		}
		if (file == null || name == null || name.contains("/")) {
			send(ex, 400, "application/json", "{\"error\":\"no file\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Files.write(new File(new File(work, "uploads"), name + ext).toPath(), file);
		send(ex, 200, "application/json", ("{\"name\":\"" + name + ext + "\",\"size\":" + file.length + "}")
				.getBytes(StandardCharsets.UTF_8));
	}
}
