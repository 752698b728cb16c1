/*
 * Exercises the request journal, the notice pages and the filling of registration data through
 * HTTP calls of logged-in browsers, with the NCES URL pointed at a local server started once
 * before all tests. Setup creates users decl1 and decl2 as admin. Each test calls journal first so
 * that the user's requests are loaded from NCES before rows, notices or last documents are read.
 * The helpers row, notice, last and fill wrap the engine.do and request.do commands and return
 * page text, and the assertions match that text as strings.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.RecordJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

import standin.StandIns;

/**
 * The journal of requests to customs (NCES notices) and the registration data from a request through
 * the running web application and the NCES stand-in on the MariaDB store ecd (stubs/db/nces.sql): users decl1 and
 * decl2 are NCES logins there.
 */
public class RequestJobsTest {

	/**
	 * Name of the system property holding the NCES service URL; setup writes it, and the
	 * connection test swaps it and then puts it back.
	 */
	private static final String URL = "nces.softbox.url";

	@BeforeClass
	public static void standInAndUsers() throws Exception {
		// The URL is built from the port the started server reports, so it matches whatever port
		// the server bound.
		System.setProperty(URL, "http://localhost:" + StandIns.start(0).getAddress().getPort() + "/BTS_ECD_SOFTBOX/SoftBoxService");
		Browser admin = Browser.login("admin", "admin");
		// Create opens a User form. cid() then reads the numeric context id from the last path the
		// browser followed, which is the redirect target, so each SaveUser must come right after
		// its own Create.
		admin.get("engine.do?cmd=Create&typeName=User&cid=csc&op=form");
		// the privilege to see all users' requests: the installation's UNP is not licensed for it
		admin.post("engine.do?cmd=SaveUser&cid=" + admin.cid() + "&op=form", "nick", "decl1", "password", "secret1", "password", "secret1",
				"role", "1", "PR_VIEW_ALL_REQUESTS", "1");
		admin.get("engine.do?cmd=Create&typeName=User&cid=csc&op=form");
		// decl2 gets only a role and no view-all privilege.
		admin.post("engine.do?cmd=SaveUser&cid=" + admin.cid() + "&op=form", "nick", "decl2", "password", "secret2", "password", "secret2", "role", "1");
	}

	/** The journal after loading the user's requests from NCES, filtered by the number, dates given. */
	static String journal(Browser b, String... filter) throws Exception {
		// With no filter, the number and both dates are sent empty. Otherwise the caller must pass
		// all three values, or reading f[1] or f[2] throws ArrayIndexOutOfBoundsException.
		String[] f = filter.length == 0 ? new String[] {"", "", ""} : filter;
		return b.post("engine.do?cmd=ShowRequests&op=requests", "findNum", f[0], "anyDate", f[1], "anyOffDate", f[2], "listSize", "20");
	}

	/** The journal's row of the request, null if it is not listed. */
	static String row(String page, String rqId) {
		// The trailing '<' makes rqId the whole content of the first cell, so 6600002 does not
		// match a row for 66000021.
		int i = page.indexOf("<tr class=\"row\"><td>" + rqId + "<");
		// The row is cut at the next </tr> after its start, so assertions on one request never see
		// cells of the rows after it.
		return i < 0 ? null : page.substring(i, page.indexOf("</tr>", i));
	}

	/**
	 * Page of one notice of a request, chosen by its line id lnId and its notice type lnType.
	 */
	static String notice(Browser b, String rqId, String lnId, String lnType) throws Exception {
		return b.get("engine.do?cmd=GetRequestDocument&requestId=" + rqId + "&lnId=" + lnId + "&lnType=" + lnType + "&op=requestDocument");
	}

	/**
	 * The document the application reports as the request's latest; the tests expect the notice
	 * matching the request's status.
	 */
	static String last(Browser b, String rqId) throws Exception {
		return b.get("engine.do?cmd=GetRequestLastDocument&requestId=" + rqId + "&op=requestDocument");
	}

	/** A new declaration of the type with the file GUID, after FillRegInfoFromRequest of the package. */
	static String fill(Browser b, String type, String pkg, String guid) throws Exception {
		// Create, then Save with uniqueKey, stores the file GUID on the new declaration. The
		// package's FillRegInfoFromRequest then runs on that same context, and its form page is
		// returned so fields can be read from it.
		b.get("engine.do?cmd=Create&typeName=" + type + "&cid=csc&op=form");
		String cid = b.cid();
		b.post("engine.do?cmd=Save&cid=" + cid + "&op=form", "uniqueKey", guid);
		return b.get("engine.do?cmd=" + pkg + ".FillRegInfoFromRequest&cid=" + cid + "&op=form");
	}

	@Test
	public void journalListsTheLoginsOwnRequestsWithStatusesOnce() throws Exception {
		// Loading decl2's journal first stores its requests, so the assertNull on 7000001 shows
		// that decl1's page leaves them out despite decl1's view-all privilege.
		journal(Browser.login("decl2", "secret2"));
		Browser b = Browser.login("decl1", "secret1");
		journal(b);
		// A second listing, made after the load. Equal first and last positions of 6600001's cell
		// show that the request is listed only once.
		String page = b.post("engine.do?cmd=ShowRequests&op=requests", "dateFrom", "01.03.2024");
		assertTrue(row(page, "6600002").contains("Разрешение выдано") && row(page, "6600002").contains("06650/060324/0004411"));
		assertTrue(row(page, "6600003").contains("Отказано в регистрации"));
		assertEquals(page.indexOf("<td>6600001<"), page.lastIndexOf("<td>6600001<"));
		assertNull(row(page, "7000001"));
		// A filter by number 0012377 keeps 6600002 and drops 6600001.
		page = journal(b, "0012377", "", "");
		assertTrue(row(page, "6600002") != null && row(page, "6600001") == null);
		// The range 05.03.2024 to 10.03.2024 keeps 6600004 and 6600002 and excludes 6600001 and
		// 6600005.
		page = journal(b, "", "05.03.2024", "10.03.2024");
		assertTrue(row(page, "6600004") != null && row(page, "6600002") != null && row(page, "6600001") == null && row(page, "6600005") == null);
	}

	@Test
	public void saveRequestStoresARequestOfAKnownUser() throws Exception {
		Browser b = Browser.login("decl1", "secret1");
		journal(b);
		// Name, value pairs: the values sit at odd indexes, so rq[1] is the rqid and rq[3] is the
		// user.
		String[] rq = {"rqid", "6609001", "user", "decl1", "pto", "06650", "dateof", "2024-03-20 10:00:00", "status", "1", "fileguid", "0f1e2d3c",
				"type", "ЭДТТ", "update", "2024-03-20 10:05:00", "remark", "Новый", "g05", "2"};
		// An empty answer means the request was stored.
		assertEquals("", b.post("request.do?cmd=SaveRequest", rq));
		// The same array is reused with a new id and an unknown login. It must return the error
		// text and store nothing, which the null row for 6609002 confirms.
		rq[1] = "6609002";
		rq[3] = "nobody";
		assertEquals("User is undefined!", b.post("request.do?cmd=SaveRequest", rq));
		String page = journal(b);
		assertTrue(row(page, "6609001").contains("Принят к обработке") && row(page, "6609001").contains("Новый"));
		assertNull(row(page, "6609002"));
		// accepted for processing: its last document is the request's own, NCES is not asked
		assertTrue(last(b, "6609001").contains("Электронный документ</h1>\n<p>Запрос <span id=\"rqId\">6609001</span> от 20.03.2024 10:00"));
	}

	@Test
	public void documentsOfARequestShowEachNoticeParsed() throws Exception {
		Browser b = Browser.login("decl1", "secret1");
		journal(b);
		// The list order puts the request's own electronic document before the acceptance notice,
		// and the demand before the permission notice.
		String docs = b.get("engine.do?cmd=GetRequestDocuments&requestId=6600002&op=requestDocuments");
		assertTrue(docs.indexOf("Электронный документ") < docs.indexOf("Уведомление о приеме")
				&& docs.indexOf("Требование") < docs.indexOf("Уведомление о разрешении"));
		assertTrue(notice(b, "6600002", "6600202", "3").contains("06650/050324/A0012377"));
		assertTrue(notice(b, "6600002", "6600203", "6").contains("Представить сертификат происхождения"));
		assertTrue(notice(b, "6600002", "6600205", "8").contains("<td>5000</td>"));
		assertTrue(notice(b, "6600005", "6600503", "29").contains("<td id=\"amount\">42.30</td>"));
		assertTrue(notice(b, "6600005", "6600502", "28").contains("Представить инвойс"));
		// mode=download returns the notice's raw XML instead of its HTML page.
		assertTrue(b.get("request.do?cmd=GetRequestDocument&mode=download&requestId=6600003&lnId=6600302&lnType=2")
				.startsWith("<RejectionNotice><DateRejected>2024-03-07T12:00:00</DateRejected>"));
	}

	@Test
	public void lastDocumentIsTheNoticeOfTheRequestsStatus() throws Exception {
		Browser b = Browser.login("decl1", "secret1");
		journal(b);
		// The last document of 6600003 is its refusal notice, carrying the reason text.
		assertTrue(last(b, "6600003").contains("<td id=\"text\">Не заполнена графа 14 (декларант)</td>"));
		assertTrue(last(b, "6600004").contains("<td>АА, АБ</td>"));
		Browser d2 = Browser.login("decl2", "secret2");
		journal(d2);
		// decl2 reads its own 7000002, whose last notice is a return notice with a code cell and a
		// reason cell.
		String returned = last(d2, "7000002");
		assertTrue(returned.contains("Уведомление о возврате") && returned.contains("<td>K-047</td><td>Графа 47: неверная ставка</td>"));
	}

	@Test
	public void unknownOrOthersRequestsGiveNothingAndTheCodesErrors() throws Exception {
		Browser b = Browser.login("decl1", "secret1");
		journal(b);
		// Browser turns a 400 answer without a body into the text "HTTP 400". Here it is given for
		// an unknown request, and for another user's request with notice type 15.
		assertEquals("HTTP 400", b.get("request.do?cmd=GetRequestDocument&mode=download&requestId=1234567&lnId=1234501&lnType=2"));
		assertEquals("HTTP 400", b.get("request.do?cmd=GetRequestDocument&mode=download&requestId=7000002&lnId=7000202&lnType=15"));
		// For an unknown request, last answers with a page saying no document was received, not
		// with an error status.
		assertTrue(last(b, "1234567").contains("Документ не получен от НЦЭУ"));
		assertTrue(b.get("engine.do?cmd=GetRequestDocuments&requestId=7000001&op=requestDocuments").contains("Документов нет"));
		assertTrue(b.get("request.do?cmd=NoSuch").contains("Неизвестная команда. Команда=NoSuch"));
	}

	@Test
	public void ncesRefusalAndNoConnectionAreShownInTheJournal() throws Exception {
		// admin is not an NCES login, so the journal shows the server's refusal message.
		assertTrue(journal(Browser.login("admin", "admin")).contains("Сервер НЦЭУ сообщил об ошибке: Неверный логин или пароль"));
		String url = System.getProperty(URL);
		// Binding port 0 and closing the socket at once gives a port with nothing listening, so
		// the next journal load cannot connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(URL, "http://localhost:" + closed.getLocalPort() + "/BTS_ECD_SOFTBOX/SoftBoxService");
		try {
			assertTrue(journal(Browser.login("decl2", "secret2")).contains("Нет связи с сервером НЦЭУ"));
		} finally {
			// Restoring the URL in finally lets later tests in the same JVM reach the server even
			// if the assertion fails.
			System.setProperty(URL, url);
		}
	}

	@Test
	public void borderCustomsOfBelarusInForceToday() throws Exception {
		Browser admin = Browser.login("admin", "admin");
		// Each row holds code, name, country code and offDate. Only 06611 has country 112 with no
		// end date; 06649 ended on 01.01.2021 and 10216 has country 643, so the JSON holds just
		// 06611.
		String[][] offices = {{"06611", "Брест", "112", ""}, {"06649", "Гродно", "112", "01.01.2021"}, {"10216", "Смоленск", "643", ""}};
		for (String[] o : offices) {
			admin.get("engine.do?cmd=Create&typeName=CommonBorderCustomsClassifier&cid=csc&op=form");
			admin.post("engine.do?cmd=Save&cid=" + admin.cid() + "&op=form", "code", o[0], "name", o[1], "countryCodeDig", o[2],
					"onDate", "01.01.2020", "offDate", o[3]);
		}
		assertEquals("{\"06611\":\"Брест\"}", admin.get("request.do?cmd=GetBorderCustoms"));
	}

	@Test
	public void registrationDataOfADeclarationComeFromItsRequest() throws Exception {
		Browser b = Browser.login("decl1", "secret1");
		journal(b);
		// This GUID's request has both numbers, and the ST declaration takes regNumA/dateA and
		// regNumB/dateB from it.
		String st = fill(b, "STDeclaration", "st", "c4a2d3b5-6e7f-4081-9ba2-1d3e4f5a6b72");
		assertEquals("06650/050324/0012377 05.03.2024 06650/060324/0004411 06.03.2024",
				field(st, "regNumA") + " " + field(st, "dateA") + " " + field(st, "regNumB") + " " + field(st, "dateB"));
		// a request without a permission number fills nothing in an ST declaration, a TD one takes its number
		String guid = "b3f1c2a4-5d6e-4f70-8a91-0c2d3e4f5a61";
		assertEquals("", field(fill(b, "STDeclaration", "st", guid), "regNumA"));
		assertEquals("06650/040324/0012345", field(fill(b, "TDDeclaration", "td", guid), "regNumA"));
		assertEquals("ПИ-06650/100324/000456", field(fill(b, "EpiAutoDeclaration", "epi", "e6c4f5d7-8091-42a3-bdc4-3f5a6b7c8d94"), "regNumberEpi"));
		// An unknown GUID leaves regNumA empty instead of failing the command.
		assertEquals("", field(fill(b, "TDDeclaration", "td", "no-such-guid"), "regNumA"));
	}
}
