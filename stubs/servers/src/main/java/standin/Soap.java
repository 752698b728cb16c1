/*
 * Part of the stand-ins, not of a real service: the SOAP 1.1 envelope they read and answer.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;

final class Soap {

	static final String NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private Soap() {
	}

	/** The request's XML, namespace aware. */
	static Document read(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(exchange.getRequestBody());
	}

	/** Whether the Basic authentication names the user (the password is not checked); else answers 401. */
	static boolean authorized(HttpExchange exchange, String user) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && new String(Base64.decodeBase64(auth.substring(6)), "UTF-8").startsWith(user + ":")) {
			return true;
		}
		exchange.sendResponseHeaders(401, -1);
		exchange.close();
		return false;
	}

	/** Answers the body in an envelope: 200, or 500 with a fault for the exception. */
	static void answer(HttpExchange exchange, String body, Exception failure) throws IOException {
		if (failure != null) {
			body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(failure))
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + NS
				+ "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(failure == null ? 200 : 500, bytes.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			exchange.close();
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
