package com.torvaren.ujs.engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application of src/main/webapp running in Jetty on a free port (one for all tests, on the
 * in-memory database the build names), and a browser that keeps its own session.
 */
public class WebApp {

	/**
	 * 0 until the server has started. port() starts it once for all tests.
	 */
	private static int port;

	public static synchronized int port() throws Exception {
		if (port == 0) {
			// Server(0) binds any free port, and the port in use is read from the connector after
			// start.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent loader first, so the application uses the test classes themselves.
			// SupportJobsTest's static field is then the one the tests read.
			context.setParentLoaderPriority(true);
			// Registers the Jasper initializer so the application's JSP pages can be compiled.
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.addBean(new ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return port;
	}

	/** A browser with its own cookie: its requests follow the Dispatcher's redirect to the page. */
	public static class Browser {

		private String cookie;

		private String last;

		/** The browser of a user logged in with the JSON login. */
		public static Browser login(String nick, String password) throws Exception {
			Browser b = new Browser();
			String answer = b.post("engine.do?cmd=login&op=none", "nick", nick, "password", password, "version", "2.20");
			if (!answer.contains("\"state\":0")) {
				throw new IllegalStateException(answer);
			}
			return b;
		}

		public String get(String path) throws Exception {
			return request(path, null);
		}

		/** POSTs the name, value pairs as the body (UTF-8, header Charset). */
		public String post(String path, String... params) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				// Only values are URL-encoded, not names. An odd number of params fails on
				// params[i + 1].
				body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return request(path, body.toString());
		}

		/** The bytes of a download (GET), asking for the byte range (header Range) when it is not null. */
		public byte[] download(String path, String range) throws Exception {
			return answer(path, null, range);
		}

		/** The context (cid) of the page last shown. */
		public String cid() {
			// The first cid in the path last asked for. After a redirect that is the target's
			// path; null when it has none.
			Matcher m = Pattern.compile("cid=(\\d+)").matcher(last);
			return m.find() ? m.group(1) : null;
		}

		private String request(String path, String body) throws Exception {
			return new String(answer(path, body, null), "UTF-8");
		}

		private byte[] answer(String path, String body, String range) throws Exception {
			// Set before following redirects, so after the chain it holds the final path.
			last = path;
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + path).openConnection();
			// Redirects are followed by hand, so each answer's cookie is kept and sent with the
			// next request.
			c.setInstanceFollowRedirects(false);
			c.setRequestProperty("Charset", "UTF-8");
			if (range != null) {
				c.setRequestProperty("Range", range);
			}
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			String setCookie = c.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				// Keeps only name=value of the first Set-Cookie. A header without ';' would make
				// substring fail on -1.
				cookie = setCookie.substring(0, setCookie.indexOf(';'));
			}
			if (c.getResponseCode() == 302) {
				String location = c.getHeaderField("Location");
				// The path after host and port is taken from the absolute Location and followed as
				// a GET with no body or range.
				return answer(location.substring(location.indexOf('/', location.indexOf("//") + 2) + 1), null, null);
			}
			// A status of 400 or more has its body in the error stream.
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			if (in == null) {
				return ("HTTP " + c.getResponseCode()).getBytes("UTF-8"); // an error without a body
			}
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end. With a non-empty buffer it does not return 0.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				res.write(buf, 0, n);
			}
			in.close();
			return res.toByteArray();
		}
	}
}
