/*
 * Exercises export, validation and logging through the running web application and two
 * command-line tools run in-process. declaration creates a goods declaration whose creation is
 * logged and gives it one ware, and write puts UTF-8 text into a file for the download tests.
 * Tests read back XSD verdicts, the XML report as plain XML and as a zip, the .acd export as a
 * deserialized Export object, user log rows and their purge by date, and byte ranges of a
 * download. The last test builds the menu script in a temporary copy of the web folder and
 * captures what MD5.main prints by swapping System.out.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.configurator.Instance;
import org.junit.Test;

import com.torvaren.customs.export.Export;
import com.torvaren.customs.util.MD5;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.WebApp.Browser;
import com.torvaren.ujs.engine.js.creator.JSCreator;

/**
 * Export and logs through the running web application: the XSD check, the XML report, the .acd export, the
 * user log, the bulletins and downloads; the menu script and the command-line tools.
 */
public class ExportAndLogJobsTest {

	/** A new goods declaration (unique key, CREATE in the user log) with one ware of that commodity code; returns its id. */
	static String declaration(Browser b, String outNumber, String code) throws Exception {
		b.get("engine.do?cmd=Create,SetUniqueKey&typeName=DTDeclaration&cid=csc,same&op=form");
		String cid = b.cid();
		// Save and CreateDecLogger run in the same request, which puts the CREATE entry in the
		// user log; the date is in dd.MM.yyyy form and shows as 2026-12-10 in the XML report.
		String id = span(b.post("engine.do?cmd=Save,CreateDecLogger&cid=" + cid + ",same&op=form", "outNumber", outNumber,
				"declarationDate", "10.12.2026"), "iid");
		// customCost is set but is not among the exported fields, so the report test can show
		// unmarked fields are left out.
		child(b, cid, "DTWare", "wares", "wareIndex", "1", "nomenclature.code", code, "customCost", "1500.5");
		return id;
	}

	static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void validateOnXsdAnswersValidOrTheXsdsMessage() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String id = RegisterAndPriceJobsTest.declaration(b, cid, "outNumber", "XSD-1", "declarationDate", "10.12.2026");
		child(b, cid[0], "DTWare", "wares", "wareIndex", "1", "nomenclature.code", "8517130000");
		String check = "engine.do?cmd=ValidateOnXSD&typeName=DTDeclaration&iid=" + id + "&declType=dts&cid=csc&op=validateXSD";
		// With one ten-digit code the declaration conforms to the schema.
		assertEquals("соответствует", span(b.get(check), "isValid"));
		// A four-digit code breaks the schema's pattern, and the page carries the validator's own
		// message.
		child(b, cid[0], "DTWare", "wares", "wareIndex", "2", "nomenclature.code", "8517");
		String page = b.get(check);
		assertEquals("не соответствует", span(page, "isValid"));
		assertTrue(page, span(page, "errorsXSD").contains("cvc-pattern-valid: Value '8517' is not facet-valid"));
		// a kind without a builder
		page = b.get("engine.do?cmd=ValidateOnXSD&typeName=TDDeclaration&iid=" + id + "&declType=tds&cid=csc&op=validateXSD");
		assertTrue(page, page.contains("com.torvaren.customs.converter.xml.td.TDXMLBuilder"));
	}

	/** declType ktss takes the KDT builder; the EPI's XSD is its kind's (railway station); the DTS XSD's message. */
	@Test
	public void buildersOfTheOtherKindsCheckTheirOwnXsd() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] d = new String[1];
		String check = "engine.do?cmd=ValidateOnXSD&cid=csc&op=validateXSD&typeName=";
		DeclarationKindsJobsTest.create(b, "SetDTNew", "KDTTs", d);
		String id = span(b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "outNumber", "KTS-1", "kdtNumber", "1"), "iid");
		child(b, d[0], "KDTTsWare", "wares", "wareIndex", "1", "customCost", "100");
		assertEquals("соответствует", span(b.get(check + "KDTTs&declType=ktss&iid=" + id), "isValid"));
		DeclarationKindsJobsTest.create(b, "SetEpiNew", "EpiRailwayDeclaration", d);
		id = span(b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "outNumber", "EPI-1", "railwayStation.code", "140007"), "iid");
		assertEquals("соответствует", span(b.get(check + "EpiRailwayDeclaration&declType=epis&iid=" + id), "isValid"));
		DeclarationKindsJobsTest.create(b, "SetDts2New", "Dts2Declaration", d);
		id = span(b.post("engine.do?cmd=Save&cid=" + d[0] + "&op=form", "outNumber", "DTS-1"), "iid");
		child(b, d[0], "Dts2Ware", "wares", "wareIndex", "1", "costMethod.code", "7");
		String page = b.get(check + "Dts2Declaration&declType=dtss&iid=" + id);
		// Cost method 7 falls outside the schema pattern [1-6].
		assertTrue(page, span(page, "errorsXSD").contains("Value '7' is not facet-valid with respect to pattern '[1-6]'"));
	}

	@Test
	public void xmlReportOfTheMarkedFieldsAsXmlOrZipButNotOfferedOnThisLicence() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String first = declaration(b, "REP-1", "8517130000");
		String second = declaration(b, "REP-2", "6403999300");
		// The menu page does not offer the marked-field report, and the report page says it is
		// outside the licence and gives no export link.
		assertFalse(b.get("engine.do?cmd=simple&op=checks").contains("XML-отчет по отмеченным"));
		String page = b.get("engine.do?cmd=dt.xmlreport.ExportXmlReport&typeName=DTDeclaration&iid=" + first + "&iid=" + second + "&cid=csc&op=xmlReport");
		assertTrue(page.contains("не входит в вашу лицензию") && !page.contains("dt.xmlreport.Export&"));
		// the page's indexes of outNumber, declarationDate and ware.nomenclature.code
		String export = "engine.do?cmd=dt.xmlreport.Export&wind=3,4,202&cid=" + b.cid() + "&op=none&isZip=";
		// With isZip=false the two declarations come back as one XML text, declarationDate ahead
		// of outNumber and the ware's code nested in Ware.
		String xml = new String(b.download(export + "false", null), "UTF-8");
		assertTrue(xml, xml.contains("<DT>\n<declarationDate>2026-12-10</declarationDate>\n<outNumber>REP-1</outNumber>\n<Ware>\n<nomenclature.code>8517130000</nomenclature.code>\n</Ware>"));
		assertTrue(xml.contains("<outNumber>REP-2</outNumber>") && !xml.contains("customCost"));
		// With isZip=true each declaration becomes its own entry, named by an upper-case UUID
		// followed by _DT.xml.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(b.download(export + "true", null)));
		List<String> names = new ArrayList<String>();
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			names.add(e.getName());
		}
		assertEquals(2, names.size());
		assertTrue(names.get(0), names.get(0).matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}_DT\\.xml"));
	}

	@Test
	public void twoDeclarationsExportedToAnAcdFile() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String ids = declaration(b, "ACD-1", "8517130000") + "," + declaration(b, "ACD-2", "8517130000");
		// The .acd download is read back as a Java-serialized Export object.
		Export export = (Export) new ObjectInputStream(new ByteArrayInputStream(b.download("engine.do?cmd=ExportActivity&iid=" + ids + "&op=none", null))).readObject();
		assertEquals(2, export.getInstances().size());
		Set<Object> numbers = new HashSet<Object>(); // the ids are a set: in any order
		for (Instance in : export.getInstances()) {
			numbers.add(Util.get(in, "outNumber"));
		}
		assertEquals(new HashSet<Object>(Arrays.asList("ACD-1", "ACD-2")), numbers);
	}

	@Test
	public void withoutIdsTheClipboardIsExported() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// No iid is passed to the export, so the declaration put on the clipboard here is the one
		// exported.
		b.get("engine.do?cmd=BufferActivity&mode=add&typeName=DTDeclaration&iid=" + declaration(b, "BUF-1", "8517130000") + "&op=none");
		Export export = (Export) new ObjectInputStream(new ByteArrayInputStream(b.download("engine.do?cmd=ExportActivity&op=none", null))).readObject();
		List<Instance> instances = export.getInstances();
		assertTrue(instances.size() == 1 && "BUF-1".equals(Util.get(instances.get(0), "outNumber")));
	}

	@Test
	public void createCopyAndDeleteAreLoggedAndTheLogIsPurgedByDate() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String id = declaration(b, "LOG-65", "8517130000");
		b.get("engine.do?cmd=CreateFilterByExample&clazz=DTDeclaration&typeName=DTDeclaration&cid=csc&op=list");
		String filter = b.cid();
		b.get("engine.do?cmd=CopyTypes&iid=" + id + "&typeName=DTDeclaration&cid=" + filter + "&op=list");
		// The original is deleted directly, after its logged copy, so the log gains a DELETE
		// entry.
		b.post("engine.do?cmd=DeleteDecLogger,DeleteDirectly&cid=" + filter + ",same&op=list", "iid", id);
		String log = b.get("engine.do?cmd=simple&op=userLog");
		for (String event : new String[] { "CREATE", "COPY", "DELETE" }) {
			// (?s) lets .* cross line breaks, so each event's row can be found anywhere on the
			// page.
			assertTrue(event, log.matches("(?s).*<td>" + event + "</td><td>admin</td><td>DTDeclaration</td><td>ИМ</td><td>\\d+</td><td>LOG-65</td>.*"));
		}
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		long now = System.currentTimeMillis();
		assertTrue(b.post("engine.do?cmd=DeleteUserLog&op=userLog", "dateLogDel", format.format(new Date(now))).contains("LOG-65"));
		// Purging with today's date keeps today's LOG-65 entries; a date one day later (86,400,000
		// ms) removes them.
		assertFalse(b.post("engine.do?cmd=DeleteUserLog&op=userLog", "dateLogDel", format.format(new Date(now + 86400000L))).contains("LOG-65"));
	}

	@Test
	public void bulletinAndDownloadOfItsByteRange() throws Exception {
		Browser b = Browser.login("admin", "admin");
		File bulletin = new File("src/main/webapp", "journal\\TV_08_2022_rassilka.pdf");
		File file = new File("C:\\Install\\Eclipse\\eclipse-SDK-3.1.2-win32.zip");
		// Before the file is written the download answers HTTP 404.
		assertEquals("HTTP 404", new String(b.download("engine.do?cmd=Download&op=none", null), "UTF-8"));
		try {
			write(bulletin, "%PDF-1.4 08/2022");
			write(file, "0123456789");
			assertEquals("%PDF-1.4 08/2022", new String(b.download("engine.do?cmd=SaveJournal&number=1&op=none", null), "UTF-8"));
			// The range is inclusive at both ends: bytes 2 to 5 of "0123456789" are "2345".
			assertEquals("2345", new String(b.download("engine.do?cmd=Download&op=none", "bytes=2-5"), "UTF-8"));
			// a range past the end of the file ends at its last byte
			assertEquals("789", new String(b.download("engine.do?cmd=Download&op=none", "bytes=7-100"), "UTF-8"));
		} finally {
			// Both files are deleted even on failure, so a later run again starts from the 404
			// case.
			bulletin.delete();
			file.delete();
		}
	}

	@Test
	public void menuScriptHasALinePerMenuEntryAndMd5PrintsItsDigests() throws Exception {
		File home = Files.createTempDirectory("webapp").toFile();
		new File(home, "web-inf/xml").mkdirs();
		new File(home, "js").mkdir();
		Files.copy(new File("src/main/webapp/web-inf/xml/menu.xml").toPath(), new File(home, "web-inf/xml/menu.xml").toPath());
		// makeScript reads web-inf/xml/menu.xml under the given folder and writes js/menu.js,
		// which is why both folders are created first.
		JSCreator.makeScript(home.getPath());
		List<String> lines = Files.readAllLines(new File(home, "js/menu.js").toPath(), StandardCharsets.UTF_8);
		assertEquals(9, lines.size());
		assertEquals("d.add(6,0,'Журнал учета работы специалистов','engine.do?cmd=simple&op=userLog','','','','','');", lines.get(7));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream flushes on each write and prints UTF-8, and the finally block puts the real
		// System.out back even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MD5.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Printed output is trimmed and split on whitespace into two digests, compared in order.
		assertArrayEquals(new String[] { "698D51A19D8A121CE581499D7B701668", "A16CEDA6E9D595667054AC0CFEDF0C5B" }, printed.toString("UTF-8").trim().split("\\s+"));
	}
}
