/*
 * Runs Http.sendGet and sendPost against two local echo servers, one plain and one TLS, and checks
 * how AbstractComm.connect swaps the log option. start binds both servers to free ports on
 * 127.0.0.1. For TLS it generates a fresh PKCS12 key pair with keytool, uses it as both key and
 * trust material, and installs that SSLContext as the default HttpsURLConnection socket factory
 * before the TLS server starts. The echo handler sends back method, raw query and body, so each
 * test sees what the client really sent.
 */
package cn.nortavik.pub.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.LogOption;
import cn.nortavik.pub.map.AreaContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Http against local servers started here (plain and TLS), and AbstractComm.connect.
 */
public class HttpTest {
	private static HttpServer server;
	private static HttpsServer tls;

	/** answers METHOD:query:body with a UTF-8 byte order mark in front, or 404 under /missing */
	private static void echo(HttpExchange exchange) throws IOException {
		String body = exchange.getRequestMethod() + ":" + exchange.getRequestURI().getRawQuery() + ":"
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// The byte order mark is put in front, and since no expected answer contains it, Http must
		// drop it.
		byte[] bytes = ("\uFEFF" + body).getBytes(StandardCharsets.UTF_8);
		// The length is counted in bytes, not characters, since the mark and Chinese text take
		// several bytes in UTF-8.
		exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@BeforeClass
	public static void start() throws Exception {
		TestConfig.load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HttpTest::echo);
		server.start();

		File store = new File("target/test-tls.p12");
		// A store left from an earlier run is removed first, because keytool refuses to add an
		// alias that already exists.
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
				"-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2").inheritIO().start();
		// A non-zero exit code means no key pair was written, and loading the store below would
		// fail.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Without this default factory the client would not trust the generated certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(context));
		tls.createContext("/", HttpTest::echo);
		tls.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		tls.stop(0);
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void getAndPostSendTheirParameters() {
		assertEquals("GET:a=1:", Http.sendGet(url("/echo?a=1")));
		// sendPost moves the query string into the body, so the server sees a null query and a=中
		// as the UTF-8 body.
		assertEquals("POST:null:a=中", Http.sendPost(url("/echo?a=中")));
		// Without a query string, sendPost sends a GET instead.
		assertEquals("GET:null:", Http.sendPost(url("/echo")));
		assertEquals("GET:b=2:", Http.sendGet("https://localhost:" + tls.getAddress().getPort() + "/echo?b=2"));
	}

	@Test
	public void failuresRaiseESys0009() {
		// Three kinds of failure share one code: a 404 answer, a port with no server, and a host
		// name the certificate does not cover.
		for (String url : new String[] { url("/missing"), "http://127.0.0.1:1/none", "https://127.0.0.1:" + tls.getAddress().getPort() + "/" }) {
			try {
				Http.sendGet(url);
				fail(url);
			} catch (AppRunException e) {
				assertEquals("eSys0009", e.getErrCode());
			}
		}
	}

	@Test
	public void connectSwapsTheLogOptionForTheCall() {
		LogOption before = Log.getLogOption();
		// callBack runs inside connect, checks that the log option has been swapped, and throws
		// for "fail".
		AbstractComm comm = new AbstractComm() {
			protected String callBack(String codeName, AreaContext area) {
				assertNotSame(before, Log.getLogOption());
				if (codeName.equals("fail")) {
					throw new IllegalStateException();
				}
				return codeName;
			}
		};
		// After both a normal return and a failure, the original option is back in place, and a
		// runtime error from callBack surfaces as eSys0001.
		assertEquals("ok", comm.connect("ok", null));
		assertSame(before, Log.getLogOption());
		try {
			comm.connect("fail", null);
			fail();
		} catch (AppRunException e) {
			assertEquals("eSys0001", e.getErrCode());
		}
		assertSame(before, Log.getLogOption());
	}
}
