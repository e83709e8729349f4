// Stand-in for the song server songs.example: a static HTTPS file server on 127.0.0.1:443 that
// serves the files under stubs/songs.example with a self-signed certificate for songs.example.
// The JVM that runs the app resolves songs.example to this machine (-Djdk.net.hosts.file) and
// trusts the certificate (-Djavax.net.ssl.trustStore); see pom.xml.
package example.songs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SongServer {

	private static final Path ROOT = Paths.get("stubs", "songs.example").toAbsolutePath().normalize();
	private static HttpsServer server;

	/** Starts the server once for this JVM; later calls find it running. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("stubs/songs.example.jks")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml"))
			return "text/xml; charset=utf-8";
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".mp3"))
			return "audio/mpeg";
		return "application/octet-stream";
	}
}
