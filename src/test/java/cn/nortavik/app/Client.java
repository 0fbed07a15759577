package cn.nortavik.app;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP client with its own cookies, against the application that the build started on port 8080.
 */
public class Client {
	public static final String BASE = "http://localhost:8080";

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** path and query, then header name and value pairs */
	public HttpResponse<byte[]> send(HttpRequest.Builder request, String... headers) throws Exception {
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	public String get(String path, String... headers) throws Exception {
		return new String(send(HttpRequest.newBuilder(URI.create(BASE + path)), headers).body(), StandardCharsets.UTF_8);
	}

	/** a form post of name and value pairs */
	public String post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path))
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		return new String(send(request, "Content-Type", "application/x-www-form-urlencoded").body(), StandardCharsets.UTF_8);
	}
}
