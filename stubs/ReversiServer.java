/*
 * A stand-in for the game's server, not the server itself: it answers the two requests that the
 * app sends, on this machine, so that the AI and the winner registration can run here.
 * Run as `java stubs/ReversiServer.java PORT`, and point the app at it with the system property
 * reversi.server=http://127.0.0.1:PORT.
 *
 * main.php    input=<board key>: answers {"param":"N"}, N = |black stones - white stones|.
 * winners.php input=0&etstr=NAME&sengo=S&hand_num=H&stone_num=C: appends NAME,S,H,C to
 *             winners.txt in the working folder and answers {"param":"<records so far>"}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class ReversiServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

		server.createContext("/android_server/reversi_ci/main.php", ex -> {
			String key = form(ex).get("input");
			int black = 0;
			int white = 0;
			for(char ch : key.toCharArray()) {
				if(ch == '2') {
					black++;
				} else if(ch == '1') {
					white++;
				}
			}
			int n = Math.abs(black - white);
			System.out.println("main.php " + key + " " + n);
			reply(ex, String.valueOf(n));
		});

		server.createContext("/android_server/reversi_ci/winners.php", ex -> {
			Map<String, String> f = form(ex);
			String line = f.get("etstr") + "," + f.get("sengo") + "," + f.get("hand_num") + "," + f.get("stone_num");
			Path file = Paths.get("winners.txt");
			Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			System.out.println("winners.php " + line);
			reply(ex, String.valueOf(Files.readAllLines(file, StandardCharsets.UTF_8).size()));
		});

		server.start();
		System.out.println("ReversiServer listening on 127.0.0.1:" + port);
	}

	// The posted form, name=value pairs joined by &.
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for(String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			f.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return f;
	}

	private static void reply(HttpExchange ex, String param) throws IOException {
		byte[] out = ("{\"param\":\"" + param + "\"}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try(OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
