/*
 * Stand-in, not the real price validator of BTS: answers on this machine the SOAP 1.1 operation getInfo of
 * com.privonor.pricevalidator.ws.PriceValidator.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * For each car (commodity code and country) it returns the reference
 * prices of the price list with that code and country that are valid on applyRateDate. The price list is the
 * tab-separated file prices.tsv in the directory named by system property standin.data (stubs/standin-data): code, country,
 * description, cost, valid from, valid to (yyyy-MM-dd, both days included), currency, lot volume, unit code, unit.
 * Basic authentication: user declarant, the password is not checked.
 */
public class PriceValidatorService implements HttpHandler {

	private static final String NS = "http://ws.pricevalidator.privonor.com/";

	public static void register(HttpServer server) {
		server.createContext("/priceValidator/ws/getInfo", new PriceValidatorService());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!Soap.authorized(exchange, "declarant")) {
			return;
		}
		try {
			Document request = Soap.read(exchange);
			Soap.answer(exchange, "<ns2:getInfoResponse xmlns:ns2=\"" + NS + "\">" + answer(request) + "</ns2:getInfoResponse>", null);
		} catch (Exception e) {
			Soap.answer(exchange, null, e);
		}
	}

	/** return elements: the prices valid on the date for each car, in the order of the cars */
	private static String answer(Document request) throws Exception {
		DatatypeFactory types = DatatypeFactory.newInstance();
		NodeList date = request.getElementsByTagNameNS("*", "applyRateDate");
		if (date.getLength() == 0)
			throw new IllegalArgumentException("applyRateDate is missing");
		Date on = types.newXMLGregorianCalendar(date.item(0).getTextContent().trim()).toGregorianCalendar().getTime();
		List<String> prices = Files.readAllLines(new File(System.getProperty("standin.data", "stubs/standin-data"), "prices.tsv").toPath(), Charset.forName("UTF-8"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String[] names = {"gCode", "gCountryAlpha2", "gDescription", "gCost", "gDOn", "gDOff", "gCurrencyAlpha3", "gVolParty", "gUnitCode", "gUnitShort"};
		StringBuilder sb = new StringBuilder();
		NodeList cars = request.getElementsByTagNameNS("*", "cars");
		for (int i = 0; i < cars.getLength(); i++) {
			String code = arg((Element) cars.item(i), "nomenclatureCode");
			String country = arg((Element) cars.item(i), "countryAlpha2");
			for (String line : prices) {
				String[] price = line.split("\t", -1);
				if (line.startsWith("#") || price.length < names.length || !price[0].equals(code) || !price[1].equalsIgnoreCase(country))
					continue;
				GregorianCalendar from = new GregorianCalendar();
				from.setTime(day.parse(price[4]));
				GregorianCalendar to = new GregorianCalendar();
				to.setTime(day.parse(price[5]));
				to.add(GregorianCalendar.DATE, 1);
				if (on.before(from.getTime()) || !on.before(to.getTime()))
					continue;
				to.add(GregorianCalendar.DATE, -1);
				price[4] = types.newXMLGregorianCalendar(from).toXMLFormat();
				price[5] = types.newXMLGregorianCalendar(to).toXMLFormat();
				sb.append("<return>");
				for (int f = 0; f < names.length; f++)
					sb.append('<').append(names[f]).append('>').append(Soap.escape(price[f])).append("</").append(names[f]).append('>');
				sb.append("</return>");
			}
		}
		return sb.toString();
	}

	private static String arg(Element car, String name) {
		NodeList list = car.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

}
