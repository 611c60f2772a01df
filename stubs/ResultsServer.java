// Stand-in for the AskMom results server (www.results.example), which can't be had here. It keeps the
// worldwide total of questions asked in memory, adds each posted score to it, and answers the page that
// Results reads the total from. Run: java stubs/ResultsServer.java <port>   (listens on 127.0.0.1)
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ResultsServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		AtomicInteger total = new AtomicInteger();
		server.createContext("/askmom/askmomresults.aspx", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int score = 0;
			for (String pair : form.split("&")) {
				if (pair.startsWith("score=")) {
					score = Integer.parseInt(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
				}
			}
			byte[] page = ("<html>\n<span id=\"MomsTotalQuestionsScore\">" + total.addAndGet(score) + "</span>\n</html>\n")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
