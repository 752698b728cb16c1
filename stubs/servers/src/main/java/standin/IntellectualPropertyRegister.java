/*
 * Stand-in, not the real customs register of intellectual property (rois): answers on this machine the SOAP 1.1
 * operation sendOutputData of by.welnoto.service.IntellectualPropertyWebService.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;


import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * For each goods row asked about
 * it returns a row for every register entry whose commodity code begins the row's code, or one row without
 * entry when none does. The register is the tab-separated file intellectualproperty.tsv in the directory named
 * by system property standin.data (stubs/standin-data): code, regNumber, lableText, name, fullName, dovFullName, docNumber.
 * Basic authentication: user objIntellectualProp, the password is not checked.
 */
public class IntellectualPropertyRegister implements HttpHandler {

	private static final String NS = "http://service.welnoto.by/";
	private static final String[] FIELDS = {"regNumber", "lableText", "name", "fullName", "dovFullName", "docNumber"};

	public static void register(HttpServer server) {
		server.createContext("/rois/intellectualproperty", new IntellectualPropertyRegister());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!Soap.authorized(exchange, "objIntellectualProp")) {
			return;
		}
		try {
			NodeList goods = Soap.read(exchange).getElementsByTagNameNS("*", "goodsList");
			Soap.answer(exchange, "<ns2:sendOutputDataResponse xmlns:ns2=\"" + NS + "\">" + answer(goods) + "</ns2:sendOutputDataResponse>", null);
		} catch (Exception e) {
			Soap.answer(exchange, null, e);
		}
	}

	/** return elements: the register entries found for each goods row, in the order of the rows */
	private static String answer(NodeList goods) throws IOException {
		File file = new File(System.getProperty("standin.data", "stubs/standin-data"), "intellectualproperty.tsv");
		List<String> register = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < goods.getLength(); i++) {
			String code = arg((Element) goods.item(i), "codeTnved");
			if (code.length() == 0)
				throw new IllegalArgumentException("goods row " + arg((Element) goods.item(i), "goodsNumber") + " has no codeTnved");
			boolean found = false;
			for (String line : register) {
				String[] entry = line.split("\t", -1);
				if (line.startsWith("#") || entry.length <= FIELDS.length || !code.startsWith(entry[0]))
					continue;
				found = true;
				sb.append("<return><codeTnved>").append(Soap.escape(code)).append("</codeTnved><reestr>");
				for (int f = 0; f < FIELDS.length; f++)
					if (entry[f + 1].length() > 0)
						sb.append('<').append(FIELDS[f]).append('>').append(Soap.escape(entry[f + 1])).append("</").append(FIELDS[f]).append('>');
				sb.append("</reestr></return>");
			}
			if (!found)
				sb.append("<return><codeTnved>").append(Soap.escape(code)).append("</codeTnved></return>");
		}
		return sb.toString();
	}

	private static String arg(Element row, String name) {
		NodeList list = row.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

}
