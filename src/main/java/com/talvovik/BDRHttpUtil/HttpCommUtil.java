/*
 * Sends HTTP POST requests through HttpURLConnection, directly or through an HTTP proxy with
 * optional Basic credentials, and returns the reply body as bytes; it also saves a URL's reply
 * body to a file. SendHttpRequest builds the body, encrypts it with CryptoUtil when asked, opens
 * the connection through OpenConnection, writes the body and reads the reply through ReadReply,
 * then decrypts the reply when encryption is on. ReadReply turns any status other than 200 into
 * HttpCommFailureException. Other exceptions are logged and wrapped in that type, while ones
 * already of that type are rethrown unchanged.
 */
package com.talvovik.BDRHttpUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class HttpCommUtil {

	private static Logger logger = LoggerUtil.GetLogger();

	/**
	 * With POST as the only constant, setRequestMethod always receives "POST".
	 */
	public enum HttpMethodType {
		POST
	}

	public byte[] FetchDataUsingHttpProtocol(String url, HttpMethodType methodType, Map<String, String> params, boolean cryptoEnabled, String proxyName, String port, String proxyUserName, String proxyPwd) throws HttpCommFailureException {

		// Passing empty postFields forces the params to be form-encoded, with a 300-second timeout
		// for both connecting and reading.
		return SendHttpRequest(url, methodType, params, "", cryptoEnabled, proxyName, port, proxyUserName, proxyPwd, "300");
	}

	public byte[] SendHttpRequest(String url, HttpMethodType methodType, Map<String, String> params, String postFields, boolean cryptoEnabled, String proxyName, String port, String proxyUserName, String proxyPwd, String snapTimeout) throws HttpCommFailureException {

		try {
			String contentType = "application/json";
			String body = postFields;
			// A null or empty postFields switches to form encoding, so params must then be
			// non-null; for example {a="x y"} becomes "a=x+y", and several entries are joined by
			// "&" in the map's iteration order.
			if (body == null || body.isEmpty()) {
				contentType = "application/x-www-form-urlencoded";
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (form.length() > 0) {
						form.append("&");
					}
					form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append("=").append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
				}
				body = form.toString();
			}
			// Encryption covers the final body in either format, and the Content-Type chosen above
			// is kept.
			if (cryptoEnabled) {
				body = new CryptoUtil().EncryptDataForBDR(body);
			}

			HttpURLConnection conn = OpenConnection(url, proxyName, port, proxyUserName, proxyPwd);
			// snapTimeout is in seconds, so "5" gives 5000 ms; "0" means no timeout, and
			// non-numeric text throws NumberFormatException, which is wrapped below.
			int timeout = Integer.parseInt(snapTimeout) * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(methodType.name());
			conn.setRequestProperty("Content-Type", contentType);
			conn.setDoOutput(true);
			// Closing the stream before ReadReply finishes the request body so the status can be
			// read.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}

			byte[] data = ReadReply(conn);
			if (cryptoEnabled) {
				// The reply is read as UTF-8 text, decrypted, and encoded back to UTF-8 bytes.
				data = new CryptoUtil().DecryptDataFromBDR(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			}
			return data;
		} catch (HttpCommFailureException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.ERROR, "Error occurred while sending request to " + url, ex);
			throw new HttpCommFailureException(ex);
		}
	}

	public boolean DownloadFileFromUrl(String url, String fileName, int connectTimeOutInSeconds, int readTimeOutInSeconds) throws HttpCommFailureException {

		try {
			// This path uses no proxy and the default GET method, and the whole reply is held in
			// memory before Files.write creates or truncates the file.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeOutInSeconds * 1000);
			conn.setReadTimeout(readTimeOutInSeconds * 1000);
			Files.write(Paths.get(fileName), ReadReply(conn));
			return true;
		} catch (HttpCommFailureException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.ERROR, "Error occurred while downloading " + url, ex);
			throw new HttpCommFailureException(ex);
		}
	}

	private HttpURLConnection OpenConnection(String url, String proxyName, String port, String proxyUserName, String proxyPwd) throws Exception {

		// A direct connection is used when the proxy name is missing or empty, the port is not all
		// digits, or the port is zero.
		if (proxyName == null || proxyName.isEmpty() || !port.matches("\\d+") || Integer.parseInt(port) <= 0) {
			return (HttpURLConnection) new URL(url).openConnection();
		}
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyName, Integer.parseInt(port)));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		// Proxy-Authorization is added only when a user name is given; the password is appended as
		// it is.
		if (proxyUserName != null && !proxyUserName.isEmpty()) {
			String credentials = proxyUserName + ":" + proxyPwd;
			conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return conn;
	}

	private byte[] ReadReply(HttpURLConnection conn) throws Exception {

		// getResponseCode sends the request if no body was written, as in DownloadFileFromUrl, and
		// waits for the status.
		int status = conn.getResponseCode();
		// Any status other than 200, including other 2xx codes, fails with the status code and
		// message.
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new HttpCommFailureException(status, conn.getResponseMessage());
		}
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
