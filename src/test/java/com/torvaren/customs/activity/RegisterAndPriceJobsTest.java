/*
 * Checks the intellectual-property register lookup and the price validation of declarations
 * against a local HTTP server that StandIns.start opens for the whole class. The two service URLs
 * are system properties, pointed at that server before the tests and cleared after them. A test
 * that needs a failed connection points one property at localhost port 1 and restores it with
 * pointAtStandIns in a finally block, so later tests still reach the server. Declarations are
 * built with declaration, child, shoesAndToys and cars, and result pages are measured with rows
 * and span.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.RecordJobsTest.span;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.torvaren.ujs.engine.WebApp.Browser;

import standin.StandIns;

/**
 * The register check and the price validation through the running web application against the stand-ins
 * (stubs/standin-data): the intellectual-property register check of a goods declaration and its search, the prices
 * of the price validator and the check before export.
 */
public class RegisterAndPriceJobsTest {

	/**
	 * Shared by all tests: started once in startStandIns and stopped in stopStandIns.
	 */
	private static HttpServer server;

	/**
	 * Pairs of a property name at an even index and, at the next index, the path on the local
	 * server.
	 */
	private static final String[] URLS = {"intellectualproperty.url", "/rois/intellectualproperty", "pricevalidator.url", "/priceValidator/ws/getInfo"};

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from server.getAddress()
		// each time the URLs are set.
		server = StandIns.start(0);
		pointAtStandIns();
	}

	static void pointAtStandIns() {
		for (int i = 0; i < URLS.length; i += 2) {
			System.setProperty(URLS[i], "http://localhost:" + server.getAddress().getPort() + URLS[i + 1]);
		}
	}

	@AfterClass
	public static void stopStandIns() {
		server.stop(0);
		// Clears only the property names at indices 0 and 2.
		System.clearProperty(URLS[0]);
		System.clearProperty(URLS[2]);
	}

	/** Saves a new goods declaration with the fields; returns its id, its context in cid[0]. */
	static String declaration(Browser b, String[] cid, String... fields) throws Exception {
		// The new record's context is taken from b.cid() before the save and handed back in
		// cid[0].
		b.get("engine.do?cmd=Create&typeName=DTDeclaration&cid=csc&op=form");
		cid[0] = b.cid();
		return span(b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", fields), "iid");
	}

	/** Adds a new instance of the type with the fields to the collection of the form of context parent; returns its id. */
	static String child(Browser b, String parent, String type, String collection, String... fields) throws Exception {
		// The tests read the new child's own context from b.cid() right after this call.
		return span(b.post("engine.do?cmd=Null,Create,Save,Add&typeName=" + type + "&typeChild=" + collection + "&cid=" + parent + ",csc&op=form", fields), "iid");
	}

	static int rows(String page) {
		// Counts the row markers: a page with three class="row" elements splits into four parts,
		// giving 3.
		return page.split("class=\"row\"").length - 1;
	}

	/** A declaration of shoes whose first ware declares a registered trade mark, and of toys; returns its id. */
	static String shoesAndToys(Browser b) throws Exception {
		String[] cid = new String[1];
		String id = declaration(b, cid);
		// Ware 1 gets a trade-mark number on an IPO child added in the ware's context; ware 2 gets
		// none.
		child(b, cid[0], "DTWare", "wares", "wareIndex", "1", "nomenclature.code", "6403999300");
		child(b, b.cid(), "DTWareIPO", "DTWareIPO", "ipoRegistrationNumber", "00012/ТЗ-2021");
		child(b, cid[0], "DTWare", "wares", "wareIndex", "2", "nomenclature.code", "9503007000");
		return id;
	}

	@Test
	public void verifierSendsEveryWareAndStoresTheRegistersAnswer() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String page = b.get("engine.do?cmd=IntellectualPropertyVerifier&typeName=DTDeclaration&iid=" + shoesAndToys(b) + "&cid=csc&op=intellectualProperty");
		// Three rows: two register entries and one not-found row for 9503007000.
		assertEquals(3, rows(page));
		assertTrue(page, page.contains("00012/ТЗ-2021</td><td>ADIDAS") && page.contains("00045/ТЗ-2022</td><td>PUMA"));
		assertTrue(page.matches("(?s).*9503007000</td>\\s*<td colspan=\"6\">в реестре не найдено.*"));
		// The declared number is shown for each ware, and ware 2 has none.
		assertTrue(page.contains("Товар 1: <span class=\"ipo\">00012/ТЗ-2021</span>") && page.contains("Товар 2:</p>"));
	}

	@Test
	public void searchFiltersByTradeMarkAndHolderUntilCleared() throws Exception {
		Browser b = Browser.login("admin", "admin");
		b.get("engine.do?cmd=IntellectualPropertyVerifier&typeName=DTDeclaration&iid=" + shoesAndToys(b) + "&cid=csc&op=intellectualProperty");
		String search = "engine.do?cmd=IntellectPropertySearch&cid=" + b.cid() + "&op=intellectualProperty";
		// rows without register entry are left to the commodity code filter
		String page = b.post(search, "tradeMark", "PUMA", "holder", "", "regNumber", "", "wareDescription", "", "representativeHolder", "", "document", "", "nomenclatureCode", "");
		// A trade-mark filter keeps its matching entry plus the not-found row, which is left to
		// the commodity-code filter.
		assertTrue(rows(page) == 2 && page.contains("PUMA SE") && page.contains("9503007000") && !page.contains("ADIDAS"));
		page = b.post(search, "tradeMark", "", "holder", "АДИДАС", "regNumber", "", "wareDescription", "", "representativeHolder", "", "document", "", "nomenclatureCode", "6403");
		assertTrue(rows(page) == 1 && page.contains("ADIDAS AG"));
		page = b.post(search, "tradeMark", "NIKE", "holder", "", "regNumber", "", "wareDescription", "", "representativeHolder", "", "document", "", "nomenclatureCode", "6403");
		// A filter with no match leaves only the single not-found row.
		assertTrue(rows(page) == 1 && page.contains("в реестре не найдено"));
		// the answer stays whole after a search without result
		page = b.post(search, "tradeMark", "ADIDAS", "holder", "", "regNumber", "", "wareDescription", "", "representativeHolder", "", "document", "", "nomenclatureCode", "6403");
		// A later search still works on the whole answer and finds the other entry again.
		assertTrue(rows(page) == 1 && page.contains("ADIDAS AG"));
		// Clearing the search brings back all three rows.
		assertEquals(3, rows(b.get("engine.do?cmd=IntellectPropertySearchClear&cid=" + b.cid() + "&op=intellectualProperty")));
	}

	@Test
	public void oneWareIsCheckedOnItsOwnAndAMissingRegisterIsReported() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		declaration(b, cid);
		String id = child(b, cid[0], "DTWare", "wares", "wareIndex", "1", "nomenclature.code", "8517130000");
		String page = b.get("engine.do?cmd=IntellectualPropertyVerifier&typeName=DTWare&iid=" + id + "&cid=csc&op=intellectualProperty");
		assertTrue(rows(page) == 1 && page.contains("SAMSUNG"));
		// Port 1 stands for an address with no answer, and the finally block restores the URL even
		// if the request throws.
		System.setProperty(URLS[0], "http://localhost:1/rois/intellectualproperty");
		try {
			page = b.get("engine.do?cmd=IntellectualPropertyVerifier&typeName=DTWare&iid=" + id + "&cid=csc&op=intellectualProperty");
		} finally {
			pointAtStandIns();
		}
		assertTrue(page.contains("Нет связи с реестром") && page.contains("Проверки по реестру не было."));
	}

	@Test
	public void verifyIsOfferedToLicensedClientsOnly() throws Exception {
		Browser b = Browser.login("admin", "admin");
		shoesAndToys(b);
		String page = b.get("engine.do?cmd=simple&op=checks");
		// The checks page marks the register check as outside the licence and offers only the
		// price check link.
		assertTrue(page.contains("не входит в вашу лицензию") && page.contains("cmd=Load,SetGlobalInstance,RefreshAllBts"));
		assertFalse(page.contains("IntellectualPropertyVerifier"));
	}

	/** A declaration of 01.03.2024 (USD at 3.2) of a German and a Japanese car and a used German one not checked. */
	static String cars(Browser b, String[] cid, String... fields) throws Exception {
		String id = declaration(b, cid, fields);
		child(b, cid[0], "DTWare", "wares", "wareIndex", "1", "nomenclature.code", "8703231981", "country.alpha2", "DE", "privilege4.code", "НУ", "customCost", "30000", "unitAmount", "1");
		cid[1] = b.cid();
		child(b, cid[0], "DTWare", "wares", "wareIndex", "2", "nomenclature.code", "8703231981", "country.alpha2", "JP", "privilege4.code", "НУ", "customCost", "32000", "unitAmount", "1");
		child(b, cid[0], "DTWare", "wares", "wareIndex", "3", "nomenclature.code", "8703239013", "country.alpha2", "DE", "customCost", "100");
		return id;
	}

	@Test
	public void refreshAllBtsAndRefreshBtsShowThePricesValidOnTheDeclarationDate() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[2];
		String id = cars(b, cid, "declarationDate", "01.03.2024", "currencyExchangeUSD.currency", "3.2");
		// Load, SetGlobalInstance and RefreshAllBts run in csc, same and csc respectively; two
		// rows come back, one per car with privilege4.
		String page = b.get("engine.do?cmd=Load,SetGlobalInstance,RefreshAllBts&typeName=DTDeclaration&iid=" + id + "&cid=csc,same,csc&op=bts");
		assertEquals(2, rows(page));
		assertTrue(page.contains("<td>DE</td>") && page.contains("10200.00") && page.contains("<td>JP</td>") && page.contains("8700.00"));
		// Cuts the href of the Товар 1 link out of the page and unescapes &amp; so that it can be
		// requested.
		String ware = page.replaceAll("(?s).*href=\"(engine.do\\?cmd=Null,CurrentFromValidation[^\"]*)\">Товар 1.*", "$1").replace("&amp;", "&");
		page = b.get(ware);
		assertTrue(page.contains("Товар 8703231981 на 01.03.2024") && rows(page) == 2 && page.contains("10200"));
		// Without dontVerify=1, the same link answers Не задана дата.
		assertTrue(b.get(ware.replace("&dontVerify=1", "")).contains("Не задана дата."));
	}

	@Test
	public void validateBeforeExportFindsTheWaresBelowTheReferencePrice() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[2];
		String validate = "engine.do?cmd=Load,SetGlobalInstance,ValidateBeforeExport&typeName=DTDeclaration&cid=csc&op=bts&iid="
				+ cars(b, cid, "declarationDate", "01.03.2024", "currencyExchangeUSD.currency", "3.2");
		String page = b.get(validate);
		// With both cars as entered, the status is 3 and the listed ware number is 1.
		assertEquals("3", span(page, "status"));
		assertEquals("1", span(page, "wareNum"));
		// Each later save changes only ware 1. Its cost of 33000 gives status 5, an empty unit
		// amount gives 7, and an empty cost then gives 2.
		b.post("engine.do?cmd=Save&cid=" + cid[1] + "&op=form", "customCost", "33000");
		assertEquals("5", span(b.get(validate), "status"));
		b.post("engine.do?cmd=Save&cid=" + cid[1] + "&op=form", "unitAmount", "");
		assertEquals("7", span(b.get(validate), "status"));
		b.post("engine.do?cmd=Save&cid=" + cid[1] + "&op=form", "customCost", "");
		assertEquals("2", span(b.get(validate), "status"));
		System.setProperty(URLS[2], "http://localhost:1/priceValidator/ws/getInfo");
		try {
			// With the validator unreachable, the status is 6.
			assertEquals("6", span(b.get(validate), "status"));
		} finally {
			pointAtStandIns();
		}
	}

	@Test
	public void noCheckWithoutUsdRateOrForTransportKind72() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[2];
		String id = cars(b, cid, "declarationDate", "01.03.2024");
		// Without a USD rate the status is 1; with the rate and border transport 72 it is 5.
		assertEquals("1", span(b.get("engine.do?cmd=Load,SetGlobalInstance,ValidateBeforeExport&typeName=DTDeclaration&cid=csc&op=bts&iid=" + id), "status"));
		id = cars(b, cid, "declarationDate", "01.03.2024", "currencyExchangeUSD.currency", "3.2", "BorderTransport.code", "72");
		assertEquals("5", span(b.get("engine.do?cmd=Load,SetGlobalInstance,ValidateBeforeExport&typeName=DTDeclaration&cid=csc&op=bts&iid=" + id), "status"));
	}
}
