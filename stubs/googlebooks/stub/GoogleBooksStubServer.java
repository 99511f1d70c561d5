// Stand-in for the Google Books API v1 (volume search, single volume, cover thumbnails) for local runs and tests.
// Own code, JDK only: answers from the catalogue file stubs/googlebooks/catalogue.tsv, covers are drawn per request.
// Start: java stubs/googlebooks/stub/GoogleBooksStubServer.java [port [catalogue.tsv]]  (port 8089 by default)
package googlebooks.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class GoogleBooksStubServer {
	public static final int DEFAULT_PORT = 8089;
	public static final String VOLUMES_PATH = "/books/v1/volumes";
	private static final int MAX_RESULTS_LIMIT = 40;
	// 検索語: key:"語 句" / "語 句" / 空白・全角空白・+ 区切りの語
	private static final Pattern TERM = Pattern.compile("[^\\s\\u3000+\"]*\"[^\"]*\"?|[^\\s\\u3000+]+");

	/** One line of the catalogue. */
	static final class Volume {
		String id, title, subtitle, publisher, publishedDate, isbn13, isbn10, language, price, currency, description;
		List<String> authors, categories;
		int pageCount;
		boolean cover;
	}

	private final int requestedPort;
	private final Path cataloguePath;
	private final Map<String, Volume> volumes = new LinkedHashMap<>();
	private HttpServer server;
	private ExecutorService executor;
	private boolean logRequests;

	/** Reads the catalogue found by {@link #findCatalogue()}; port 0 picks a free port (see {@link #getPort()}). */
	public GoogleBooksStubServer(int port) throws IOException {
		this(port, null);
	}

	public GoogleBooksStubServer(int port, Path catalogue) throws IOException {
		requestedPort = port;
		cataloguePath = catalogue != null ? catalogue : findCatalogue();
		load(cataloguePath);
	}

	/** -Dgooglebooks.catalogue=FILE, else catalogue.tsv beside the source file (single-file launch), else stubs/googlebooks/catalogue.tsv under the working directory. */
	static Path findCatalogue() {
		String prop = System.getProperty("googlebooks.catalogue");
		if (prop != null && !prop.isEmpty()) return Path.of(prop);
		String source = System.getProperty("jdk.launcher.sourcefile");
		if (source != null) {
			Path p = Path.of(source).toAbsolutePath().getParent().resolveSibling("catalogue.tsv");
			if (Files.isRegularFile(p)) return p;
		}
		return Path.of("stubs", "googlebooks", "catalogue.tsv");
	}

	public synchronized GoogleBooksStubServer start() throws IOException {
		if (server != null) return this;
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "googlebooks-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	/** The bound port (the real one when 0 was asked for). */
	public synchronized int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The value googleBooksUrl must hold for this server (no trailing slash). */
	public String getVolumesUrl() {
		return getBaseUrl() + VOLUMES_PATH;
	}

	public int getVolumeCount() {
		return volumes.size();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GoogleBooksStubServer stub = new GoogleBooksStubServer(port, args.length > 1 ? Path.of(args[1]) : null);
		stub.logRequests = true;
		stub.start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("Google Books stub: " + stub.getVolumesUrl() + " (" + stub.getVolumeCount()
				+ " volumes from " + stub.cataloguePath.toAbsolutePath() + "), Ctrl+C to stop");
	}

	//// catalogue ////////////////////////////////////////////////////////////
	private void load(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			if (f.length != 15) throw new IOException(file + ":" + (n + 1) + ": 15 tab-separated fields expected, found " + f.length);
			for (int i = 0; i < f.length; i++) f[i] = unescape(f[i].trim());
			Volume v = new Volume();
			v.id = f[0]; v.title = f[1]; v.subtitle = f[2]; v.authors = list(f[3]); v.publisher = f[4];
			v.publishedDate = f[5]; v.isbn13 = f[6]; v.isbn10 = f[7]; v.categories = list(f[9]); v.language = f[10];
			v.price = f[11]; v.currency = f[12]; v.cover = f[13].equals("1"); v.description = f[14];
			try {
				v.pageCount = f[8].isEmpty() ? 0 : Integer.parseInt(f[8]);
				if (!v.price.isEmpty()) Double.parseDouble(v.price);
			} catch (NumberFormatException e) {
				throw new IOException(file + ":" + (n + 1) + ": bad number: " + e.getMessage());
			}
			if (!v.id.matches("[A-Za-z0-9_-]+") || volumes.containsKey(v.id)
					|| (!v.isbn13.isEmpty() && !isbnValid(v.isbn13)) || (!v.isbn10.isEmpty() && !isbnValid(v.isbn10)))
				throw new IOException(file + ":" + (n + 1) + ": bad or duplicate id, or ISBN with a wrong check digit");
			volumes.put(v.id, v);
		}
	}

	private static List<String> list(String s) {
		return s.isEmpty() ? List.of() : Arrays.asList(s.split("\\|"));
	}

	private static String unescape(String s) {
		return s.indexOf('\\') < 0 ? s : s.replace("\\\\", "\u0000").replace("\\n", "\n").replace("\\t", "\t").replace("\u0000", "\\");
	}

	static boolean isbnValid(String isbn) {
		int sum = 0;
		if (isbn.matches("\\d{13}")) {
			for (int i = 0; i < 13; i++) sum += (isbn.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
			return sum % 10 == 0;
		}
		if (!isbn.matches("\\d{9}[\\dX]")) return false;
		for (int i = 0; i < 10; i++) sum += (isbn.charAt(i) == 'X' ? 10 : isbn.charAt(i) - '0') * (10 - i);
		return sum % 11 == 0;
	}

	//// search ///////////////////////////////////////////////////////////////
	/** All terms must match: isbn: exact (ISBN-13 or ISBN-10, hyphens ignored), the others case-insensitive substrings. */
	static boolean matches(Volume v, List<String> terms) {
		for (String term : terms) {
			int colon = term.indexOf(':');
			String key = colon > 0 ? term.substring(0, colon).toLowerCase(Locale.ROOT) : "";
			String val = lower(colon > 0 ? term.substring(colon + 1) : term);
			boolean hit;
			switch (key) {
				case "isbn":
					val = val.replace("-", "");
					hit = !val.isEmpty() && (val.equals(lower(v.isbn13)) || val.equals(lower(v.isbn10)));
					break;
				case "intitle": hit = contains(val, v.title, v.subtitle); break;
				case "inauthor": hit = contains(val, v.authors.toArray(new String[0])); break;
				case "inpublisher": hit = contains(val, v.publisher); break;
				case "subject": hit = contains(val, v.categories.toArray(new String[0])); break;
				default:
					val = lower(term);
					hit = contains(val, v.title, v.subtitle, String.join("/", v.authors), v.publisher,
							String.join("/", v.categories), v.description, v.isbn13, v.isbn10);
			}
			if (!hit) return false;
		}
		return true;
	}

	private static boolean contains(String needle, String... fields) {
		for (String f : fields) if (lower(f).contains(needle)) return true;
		return false;
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	static List<String> terms(String q) {
		List<String> out = new ArrayList<>();
		Matcher m = TERM.matcher(q);
		while (m.find()) out.add(m.group().replace("\"", ""));
		return out;
	}

	//// HTTP /////////////////////////////////////////////////////////////////
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> params = query(ex.getRequestURI().getRawQuery());
			if (logRequests) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (!ex.getRequestMethod().equals("GET")) {
				sendError(ex, 405, "Method not allowed.", "httpMethodNotAllowed");
			} else if (path.equals(VOLUMES_PATH) || path.equals(VOLUMES_PATH + "/")) {
				search(ex, params);
			} else if (path.startsWith(VOLUMES_PATH + "/")) {
				Volume v = volumes.get(decode(path.substring(VOLUMES_PATH.length() + 1)));
				if (v == null) sendError(ex, 404, "The volume ID could not be found.", "notFound");
				else send(ex, 200, "application/json; charset=UTF-8", volumeJson(v, "books#volume").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/covers/") && path.endsWith(".png")) {
				Volume v = volumes.get(decode(path.substring(8, path.length() - 4)));
				if (v == null || !v.cover) sendError(ex, 404, "Not Found", "notFound");
				else send(ex, 200, "image/png", coverPng(v.id));
			} else if (path.equals("/books") && volumes.containsKey(params.get("id"))) { // previewLink / infoLink
				Volume v = volumes.get(params.get("id"));
				String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(v.title) + "</title></head><body><h1>"
						+ html(v.title) + "</h1><p>" + html(String.join(", ", v.authors)) + "</p></body></html>";
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				sendError(ex, 404, "Not Found", "notFound");
			}
		} catch (IllegalArgumentException e) { // 不正な%エスケープ
			sendError(ex, 400, "Invalid request: " + e.getMessage(), "invalid");
		} finally {
			ex.close();
		}
	}

	private void search(HttpExchange ex, Map<String, String> params) throws IOException {
		String q = params.getOrDefault("q", "");
		if (q.isBlank()) {
			sendError(ex, 400, "Missing query.", "queryRequired");
			return;
		}
		int start, max;
		try {
			start = Integer.parseInt(params.getOrDefault("startIndex", "0"));
			max = Integer.parseInt(params.getOrDefault("maxResults", "10"));
		} catch (NumberFormatException e) {
			sendError(ex, 400, "Invalid value for startIndex or maxResults.", "invalid");
			return;
		}
		if (start < 0 || max < 0 || max > MAX_RESULTS_LIMIT) {
			sendError(ex, 400, "Invalid value. startIndex must be >= 0 and maxResults within the range: [0, 40]", "invalid");
			return;
		}
		List<String> terms = terms(q);
		List<Volume> hits = new ArrayList<>();
		for (Volume v : volumes.values()) if (matches(v, terms)) hits.add(v);
		StringBuilder sb = new StringBuilder("{\"kind\":\"books#volumes\",\"totalItems\":").append(hits.size());
		if (start < hits.size() && max > 0) { // 0件(またはページ外)のときは items を返さない(本物と同じ)
			sb.append(",\"items\":[");
			for (int i = start; i < Math.min(hits.size(), start + max); i++) {
				if (i > start) sb.append(',');
				sb.append(volumeJson(hits.get(i), "books#volume"));
			}
			sb.append(']');
		}
		send(ex, 200, "application/json; charset=UTF-8", sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			params.putIfAbsent(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8); // '+' は空白になる
	}

	private String volumeJson(Volume v, String kind) {
		String base = getBaseUrl();
		StringBuilder sb = new StringBuilder("{\"kind\":").append(str(kind)).append(",\"id\":").append(str(v.id))
				.append(",\"selfLink\":").append(str(base + VOLUMES_PATH + "/" + v.id)).append(",\"volumeInfo\":{\"title\":").append(str(v.title));
		if (!v.subtitle.isEmpty()) sb.append(",\"subtitle\":").append(str(v.subtitle));
		if (!v.authors.isEmpty()) sb.append(",\"authors\":").append(array(v.authors));
		if (!v.publisher.isEmpty()) sb.append(",\"publisher\":").append(str(v.publisher));
		if (!v.publishedDate.isEmpty()) sb.append(",\"publishedDate\":").append(str(v.publishedDate));
		if (!v.description.isEmpty()) sb.append(",\"description\":").append(str(v.description));
		List<String> ids = new ArrayList<>();
		if (!v.isbn10.isEmpty()) ids.add("{\"type\":\"ISBN_10\",\"identifier\":" + str(v.isbn10) + "}");
		if (!v.isbn13.isEmpty()) ids.add("{\"type\":\"ISBN_13\",\"identifier\":" + str(v.isbn13) + "}");
		if (!ids.isEmpty()) sb.append(",\"industryIdentifiers\":[").append(String.join(",", ids)).append(']');
		if (v.pageCount > 0) sb.append(",\"pageCount\":").append(v.pageCount);
		sb.append(",\"printType\":\"BOOK\"");
		if (!v.categories.isEmpty()) sb.append(",\"categories\":").append(array(v.categories));
		if (v.cover) {
			String img = str(base + "/covers/" + v.id + ".png");
			sb.append(",\"imageLinks\":{\"smallThumbnail\":").append(img).append(",\"thumbnail\":").append(img).append('}');
		}
		sb.append(",\"language\":").append(str(v.language))
				.append(",\"previewLink\":").append(str(base + "/books?id=" + v.id + "&printsec=frontcover"))
				.append(",\"infoLink\":").append(str(base + "/books?id=" + v.id)).append('}');
		sb.append(",\"saleInfo\":{\"country\":").append(str(v.language.equals("ja") ? "JP" : "US"));
		if (v.price.isEmpty()) {
			sb.append(",\"saleability\":\"NOT_FOR_SALE\",\"isEbook\":false}");
		} else {
			sb.append(",\"saleability\":\"FOR_SALE\",\"isEbook\":false,\"listPrice\":{\"amount\":").append(v.price)
					.append(",\"currencyCode\":").append(str(v.currency)).append("}}");
		}
		return sb.append('}').toString();
	}

	private static String array(List<String> values) {
		StringBuilder sb = new StringBuilder("[");
		for (String s : values) sb.append(sb.length() > 1 ? "," : "").append(str(s));
		return sb.append(']').toString();
	}

	/** JSON string literal. */
	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 60x80 cover in one colour taken from the volume id. */
	static byte[] coverPng(String id) throws IOException {
		int w = 60, h = 80;
		int rgb = java.awt.Color.HSBtoRGB((id.hashCode() & 0xffff) / 65536f, 0.55f, 0.80f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, rgb);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void sendError(HttpExchange ex, int code, String message, String reason) throws IOException {
		String m = str(message);
		String body = "{\"error\":{\"code\":" + code + ",\"message\":" + m + ",\"errors\":[{\"message\":" + m
				+ ",\"domain\":\"global\",\"reason\":" + str(reason) + "}]}}";
		send(ex, code, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
