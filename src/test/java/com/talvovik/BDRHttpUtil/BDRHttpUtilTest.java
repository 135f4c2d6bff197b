/*
 * JUnit 4 tests that run each BDRHttpUtil call against an in-process com.sun.net.httpserver server
 * on a loopback port and check both the returned value and what the server recorded. Serve stores
 * the last request's body, URI and Proxy-Authorization header in fields, which the tests read
 * after each call. A test that needs a second server behaviour calls Stop and then Serve again,
 * and the @After method stops whichever server is left. The remaining tests cover CryptoUtil round
 * trips, UrlBuilder output and the log file.
 */
package com.talvovik.BDRHttpUtil;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class BDRHttpUtilTest {

	private HttpServer server;
	/**
	 * Each request the handler serves overwrites these three fields, so they hold only the most
	 * recent request.
	 */
	private String requestBody;
	private String requestUri;
	private String proxyAuthorization;

	/** Starts a server on 127.0.0.1 that records the request and answers with status and reply(body). */
	private String Serve(int status, UnaryOperator<String> reply) throws Exception {
		// Port 0 lets the system pick a free port; it is returned as a string because the calls
		// under test take ports as strings.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requestUri = exchange.getRequestURI().toString();
			// getFirst returns null when the header is absent.
			proxyAuthorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			byte[] out = reply.apply(requestBody).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return String.valueOf(server.getAddress().getPort());
	}

	@After
	public void Stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void PostsJsonFieldsAsFormPlainAndEncrypted() throws Exception {
		String port = Serve(200, body -> "got " + body);
		String url = "http://127.0.0.1:" + port + "/form";
		// Expects the JSON fields to arrive as a form body, with the space in "p 1" encoded as
		// "+", so the echo reads "got partnerID=p+1".
		assertEquals("got partnerID=p+1", new BDRHttpUtil().BDRHttpUtilTest(url, "{\"partnerID\":\"p 1\"}", "", "0", "", "", false));

		CryptoUtil crypto = new CryptoUtil();
		Stop();
		// This server decrypts the request and encrypts its reply, so the assertion holds only if
		// the call both encrypts what it sends and decrypts what it gets back.
		Serve(200, body -> crypto.EncryptDataForBDR("got " + crypto.DecryptDataFromBDR(body)));
		// The port is read from the server because the value Serve returned is not kept.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
		assertEquals("got partnerID=p+1", new BDRHttpUtil().BDRHttpUtilTest(url, "{\"partnerID\":\"p 1\"}", "", "0", "", "", true));
	}

	@Test
	public void HitRestApiSendsJsonAndReportsFailureStatus() throws Exception {
		String port = Serve(200, body -> "echo " + body);
		String json = "{\"partnerID\":\"p1\",\"discount\":\"50%\"}";
		// Expects the JSON echoed unchanged, "50%" included, so the body is not form-encoded here.
		assertEquals("echo " + json, new BDRHttpUtil().HitRestApi("http://127.0.0.1:" + port + "/api", json, "", "0", "", "", false, "5"));

		Stop();
		port = Serve(500, body -> "broken");
		String result = new BDRHttpUtil().HitRestApi("http://127.0.0.1:" + port + "/api", json, "", "0", "", "", false, "5");
		// Expects the error as text rather than a thrown exception, starting with the prefix shown
		// and ending with the status 500.
		assertTrue(result, result.startsWith("Exception occured : ") && result.contains("HttpCommFailureException") && result.endsWith(": 500"));
	}

	@Test
	public void HitRestAPIWithURLContructionReachesEndpointDirectly() throws Exception {
		String port = Serve(200, body -> "ok " + body);
		assertEquals("ok {\"a\":\"b\"}", new BDRHttpUtil().HitRestAPIWithURLContruction("127.0.0.1", "{\"a\":\"b\"}", port, "ENDPOINT"));
		// Expects the endpoint name to become the request path.
		assertEquals("/ENDPOINT", requestUri);
	}

	@Test
	public void ProxyCarriesBasicAuthorization() throws Exception {
		String port = Serve(200, body -> "proxied");
		// The .invalid host never resolves, so the reply can only come from the local server
		// acting as proxy, and a request sent to a proxy carries the absolute URL, which is what
		// requestUri records.
		String result = new BDRHttpUtil().HitRestApi("http://bdr.invalid/api", "{\"a\":\"b\"}", "127.0.0.1", port, "user", "pwd", false, "5");
		assertEquals("proxied", result);
		assertEquals("http://bdr.invalid/api", requestUri);
		assertEquals("Basic dXNlcjpwd2Q=", proxyAuthorization);
	}

	@Test
	public void DownloadFileWritesBytesOrReturnsFalse() throws Exception {
		String port = Serve(200, body -> "file content");
		File file = File.createTempFile("download", ".txt");
		file.deleteOnExit();
		assertTrue(new BDRHttpUtil().DownloadFileFromUrl("http://127.0.0.1:" + port + "/f", file.getPath(), 5, 5));
		assertEquals("file content", Files.readString(file.toPath()));

		Stop();
		port = Serve(404, body -> "");
		// A 404 reply is expected to come back as false rather than as an exception; the same file
		// is reused.
		assertFalse(new BDRHttpUtil().DownloadFileFromUrl("http://127.0.0.1:" + port + "/f", file.getPath(), 5, 5));
	}

	@Test
	public void CryptoRoundTripAndPaddingRemoval() {
		CryptoUtil crypto = new CryptoUtil();
		String text = "{\"partnerID\":\"p1\"}";
		String encrypted = crypto.EncryptDataForBDR(text);
		assertNotEquals(text, encrypted);
		assertEquals(text, crypto.DecryptDataFromBDR(encrypted));
		// Three letters followed by five zero bytes are expected to come back with the zero tail
		// removed.
		assertArrayEquals("abc".getBytes(), crypto.RemoveCStylePaddings(new byte[] { 'a', 'b', 'c', 0, 0, 0, 0, 0 }));
	}

	@Test
	public void UrlBuilderBuildsAndRequiresServerName() {
		String url = new UrlBuilder.Url.Builder().withUrlType(UrlBuilder.Url.UrlType.HTTPS).withServerName("bdr.invalid").withPortNumber("8443")
				.withEndPointName("api").addPathSegment("v1").addPathSegment("a b/?é").addQueryParam("q", "a b&c").build().toUrlString();
		// Path segments are expected percent-encoded with "%20" for spaces, "/" and "?" escaped
		// and "é" as its UTF-8 bytes, while the query uses "+" for spaces and "%26" for "&".
		assertEquals("https://bdr.invalid:8443/api/v1/a%20b%2F%3F%C3%A9?q=a+b%26c", url);
		// A builder without a server name is expected to throw IllegalStateException from build.
		assertThrows(IllegalStateException.class, () -> new UrlBuilder.Url.Builder().build());
	}

	@Test
	public void LoggerWritesToLogFile() throws Exception {
		LoggerUtil.GetLogger().warn("logger test line");
		// The log path is relative, so it resolves against the working directory the tests run in.
		assertTrue(Files.readString(new File("log/LicenseUpdate.log").toPath()).contains("logger test line"));
	}
}
