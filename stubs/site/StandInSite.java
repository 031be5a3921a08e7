/*
 * Stand-in for the social network's site (its sign-in service and its ticker of friends' activity),
 * which can't be reached from here. It serves what the app's client, Ticker, asks of the site:
 *   GET  /login   the login page: sets the browser cookie and carries a hidden form token
 *   POST /login   checks the token and the accounts file; accepted: sets the session cookie and
 *                 redirects to /home; refused: the login page again. After three refused tries an
 *                 account is blocked (login page with "login_blocked") until the server restarts.
 *   GET  /home    the profile's id and the page token that the ticker needs
 *   GET  /ticker  for a session, profile and page token: at most five stories of the stories file,
 *                 the latest, or those newer or older than the story id given as newer= or older=
 * Accounts file: "username password" a line, the profile's id is the line's number. Stories file:
 * "author<TAB>text" a line, oldest first; a story's id is its line's number. It is read again on
 * every request, so a line appended to it shows on the next pull.
 * Start: java stubs/site/StandInSite.java PORT ACCOUNTS_FILE STORIES_FILE
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInSite {

	private static final int PAGE = 5;
	private static final int TRIES = 3;

	private final HttpServer server;
	private final Path accounts;
	private final Path stories;
	private final SecureRandom random = new SecureRandom();
	/** Browser cookie to the form token of its last login page. */
	private final Map<String, String> formTokens = new ConcurrentHashMap<>();
	/** Session cookie to {profile id, page token}. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	private final Map<String, Integer> refused = new ConcurrentHashMap<>();

	public StandInSite(int port, Path accounts, Path stories) throws IOException {
		this.accounts = accounts;
		this.stories = stories;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", exchange -> serve(exchange, this::login));
		server.createContext("/home", exchange -> serve(exchange, this::home));
		server.createContext("/ticker", exchange -> serve(exchange, this::ticker));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInSite site = new StandInSite(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
		System.out.println("Stand-in site on http://localhost:" + site.port());
	}

	private interface Page {
		String answer(HttpExchange exchange) throws IOException;
	}

	private static void serve(HttpExchange exchange, Page page) throws IOException {
		String body;
		try {
			body = page.answer(exchange);
		} catch (RuntimeException | IOException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		int code = exchange.getResponseHeaders().containsKey("Location") ? 302
				: body == null ? 403 : 200;
		byte[] bytes = (body == null ? "Forbidden" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String login(HttpExchange exchange) throws IOException {
		String browser = cookies(exchange).get("browser");
		if (browser == null) {
			browser = token();
			exchange.getResponseHeaders().add("Set-Cookie", "browser=" + browser + "; Path=/");
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			return loginPage(browser, "");
		}
		Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = form.getOrDefault("email", "");
		if (!form.getOrDefault("token", "").equals(formTokens.get(browser))) {
			return loginPage(browser, "<p id=\"login_error\">The form has expired: try again</p>");
		}
		if (refused.getOrDefault(user, 0) >= TRIES) {
			return loginPage(browser, "<p id=\"login_blocked\">Too many tries: this account is blocked</p>");
		}
		List<String> lines = Files.readAllLines(accounts, StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String[] account = lines.get(i).trim().split("\\s+", 2);
			if (account.length == 2 && account[0].equals(user) && account[1].equals(form.get("pass"))) {
				refused.remove(user);
				String session = token();
				sessions.put(session, new String[] {String.valueOf(i + 1), token()});
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				exchange.getResponseHeaders().set("Location", "/home");
				return "<a href=\"/home\">Home</a>";
			}
		}
		refused.merge(user, 1, Integer::sum);
		return loginPage(browser, "<p id=\"login_error\">Wrong username or password</p>");
	}

	private String loginPage(String browser, String error) {
		String formToken = token();
		formTokens.put(browser, formToken);
		return "<html><body>" + error + "<form method=\"post\" action=\"/login\">"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + formToken + "\">"
				+ "<input name=\"email\"><input type=\"password\" name=\"pass\"></form></body></html>";
	}

	private String home(HttpExchange exchange) {
		String[] session = sessions.get(cookies(exchange).getOrDefault("session", ""));
		if (session == null) {
			exchange.getResponseHeaders().set("Location", "/login");
			return "<a href=\"/login\">Login</a>";
		}
		return "<html><body><div id=\"profile\" data-profile=\"" + session[0] + "\" data-page-token=\""
				+ session[1] + "\">Home</div></body></html>";
	}

	private String ticker(HttpExchange exchange) throws IOException {
		String[] session = sessions.get(cookies(exchange).getOrDefault("session", ""));
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		if (session == null || !session[0].equals(query.get("profile")) || !session[1].equals(query.get("token"))) {
			return null;
		}
		List<String> lines = Files.readAllLines(stories, StandardCharsets.UTF_8);
		List<Integer> ids = new ArrayList<>();
		if (query.containsKey("newer")) {
			// The five stories right after the cursor, so that no story is skipped.
			for (int id = Integer.parseInt(query.get("newer")) + 1; id <= lines.size() && ids.size() < PAGE; id++) {
				ids.add(0, id);
			}
		} else {
			int below = query.containsKey("older") ? Integer.parseInt(query.get("older")) - 1 : lines.size();
			for (int id = Math.min(below, lines.size()); id >= 1 && ids.size() < PAGE; id--) {
				ids.add(id);
			}
		}
		StringBuilder html = new StringBuilder("<div id=\"ticker\">");
		for (int id : ids) {
			String[] story = lines.get(id - 1).split("\t", 2);
			html.append("<div class=\"tickerStory\" data-story=\"").append(id).append("\"><span class=\"author\">")
					.append(escape(story[0])).append("</span> ").append(escape(story.length > 1 ? story[1] : ""))
					.append("</div>");
		}
		return html.append("</div>").toString();
	}

	private static Map<String, String> cookies(HttpExchange exchange) {
		Map<String, String> cookies = new HashMap<>();
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2) {
					cookies.put(pair[0], pair[1]);
				}
			}
		}
		return cookies;
	}

	private static Map<String, String> parameters(String encoded) {
		Map<String, String> parameters = new HashMap<>();
		if (encoded != null) {
			for (String parameter : encoded.split("&")) {
				String[] pair = parameter.split("=", 2);
				parameters.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}
}
