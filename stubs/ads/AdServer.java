// Stand-in for the ad server: serves the files under stubs/ads on 127.0.0.1 port 80, where
// stubs/hosts sends ads.example. The query string is ignored.
package ads;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer
{
	private static HttpServer server;

	public static void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			System.out.println("ad server: GET " + exchange.getRequestURI());
			File file = new File("stubs/ads", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public static void stop()
	{
		server.stop(0);
	}
}
