package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stand-in for the tracking server: takes the affiliate POST to /app/launch on 127.0.0.1 (port
 * 8820, or the first argument) and prints its form fields. The app reaches it as its HTTP proxy.
 */
public class TrackingServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8820;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/launch", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				for (String field : body.split("&"))
					System.out.println("  " + URLDecoder.decode(field, "UTF-8").replaceFirst("=", " = "));
				byte[] answer = "OK".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		System.out.println("tracking server on 127.0.0.1:" + port);
	}
}
