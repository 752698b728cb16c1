package standin;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in, not the real services: starts on this machine (port {@code standin.port}, 8090 by default)
 * the small replacements of the outside servers the program calls: the NCES SoftBox service,
 * the intellectual-property register, the price validator and the update site.
 */
public class StandIns {

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		SoftBoxService.register(server);
		IntellectualPropertyRegister.register(server);
		PriceValidatorService.register(server);
		UpdateSite.register(server);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("standin.port", "8090"));
		start(port);
		System.out.println("Stand-ins listening on http://localhost:" + port + "/");
	}
}
