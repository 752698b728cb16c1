package com.privonor.pricevalidator.ws.impl;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.axis.client.Stub;
import org.junit.Test;

import com.privonor.pricevalidator.ws.GoodsDto;
import com.privonor.pricevalidator.ws.SvhGoods;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * The price check as RefreshAllBts and ValidateBeforeExport make it, against the stand-in (stubs/standin-data/prices.tsv).
 */
public class PriceValidatorLocatorTest {

	@Test
	public void answersThePricesOfCodeAndCountryValidOnTheDate() throws Exception {
		HttpServer server = StandIns.start(0);
		System.setProperty("pricevalidator.url", "http://localhost:" + server.getAddress().getPort() + "/priceValidator/ws/getInfo");
		try {
			com.privonor.pricevalidator.ws.PriceValidator validator = new PriceValidatorLocator().getDeclarantServiceImplPort();
			((Stub) validator)._setProperty(Stub.USERNAME_PROPERTY, "declarant");
			((Stub) validator)._setProperty(Stub.PASSWORD_PROPERTY, "PASSWORD_PLACEHOLDER");
			SvhGoods[] prices = validator.getInfo(new GoodsDto[] {new GoodsDto("8703231981", "DE"), new GoodsDto("8708299009", "DE")},
					new GregorianCalendar(2024, Calendar.MARCH, 1));
			assertEquals(1, prices.length);
			assertEquals("8703231981", prices[0].getGCode());
			assertEquals("DE", prices[0].getGCountryAlpha2());
			assertEquals(new BigDecimal("10200.00"), prices[0].getGCost());
			assertEquals(new GregorianCalendar(2024, Calendar.DECEMBER, 31).getTime(), prices[0].getGDOff().getTime());
			assertEquals("ШТ", prices[0].getGUnitShort());
		} finally {
			server.stop(0);
			System.clearProperty("pricevalidator.url");
		}
	}
}
