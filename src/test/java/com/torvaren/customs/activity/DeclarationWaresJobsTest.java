/*
 * Drives the running web application through logged-in Browser sessions by building engine.do
 * command URLs, then checks the returned pages and, in some tests, the in-memory Derby tables
 * directly. declaration builds a goods declaration with three wares and their documents and fills
 * the caller's array with the context ids that later commands need. cells, documents, records and
 * select reduce list pages or query results to strings joined by spaces and "|", so a whole state
 * is checked with one assertEquals. Several tests load the same record again in a second Browser
 * session, so the check reads the stored state and not one session's open context.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.DeclarationKindsJobsTest.create;
import static com.torvaren.customs.activity.DeclarationKindsJobsTest.list;
import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.child;
import static com.torvaren.customs.activity.RegisterAndPriceJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * Whole declarations and their wares through the running web application: housekeeping, the copy of a whole declaration, the
 * clipboard, re-indexing, and the wares of a goods declaration with their documents, preceding documents and payments.
 */
public class DeclarationWaresJobsTest {

	/**
	 * A goods declaration with three wares (codes 8517130001-3, invoice costs 101-103), each with a document
	 * (INV-1..3) and a preceding document; returns the ids of the declaration and its wares, their contexts in cid.
	 */
	static String[] declaration(Browser b, String[] cid) throws Exception {
		// The new declaration's context is read right after this request, before the child calls
		// below open contexts of their own, so cid[0] must be taken here and nowhere later.
		b.get("engine.do?cmd=Create,SetDTNew&typeName=DTDeclaration&cid=csc,same&op=form");
		cid[0] = b.cid();
		// The declaration is saved first so it has an iid for id[0]; slots 1 to 3 stay null until
		// the loop fills them with the ware ids.
		String[] id = {span(b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "outNumber", "W-1"), "iid"), null, null, null};
		for (int i = 1; i <= 3; i++) {
			// With i = 2 this builds ware index 2 with code "851713000" + 2 = 8517130002 and
			// invoice cost "10" + 2 = 102, so the codes 8517130001 to 8517130003 and costs 101 to
			// 103 follow the index.
			id[i] = child(b, cid[0], "DTWare", "wares", "wareIndex", "" + i, "nomenclature.code", "851713000" + i, "invoiceCost", "10" + i);
			// Read after child, this is the ware's own context, which the two document calls below
			// attach to. cid needs at least four slots, or this line throws
			// ArrayIndexOutOfBoundsException.
			cid[i] = b.cid();
			child(b, cid[i], "DTPresentedDocument", "DTPresentedDocument", "PrDocumentModeCode.code", "0401" + i, "prDocumentNumber",
					"INV-" + i, "sortIndex", "1");
			child(b, cid[i], "DTPrecedingDocument", "DTPrecedingDocument", "precedingDocumentNumber", "PD-" + i, "sortIndex", "1");
		}
		return id;
	}

	/** The cells of a list page that match the pattern, in their order, separated by spaces. */
	static String cells(String page, String pattern) {
		StringBuilder res = new StringBuilder();
		// The pattern goes inside a group unescaped, so an alternation such as "INV-\\d|PD-\\d"
		// stays inside the cell and only cells whose whole text matches are taken; with no match
		// the result is "".
		for (Matcher m = Pattern.compile("<td>(" + pattern + ")</td>").matcher(page); m.find();) {
			// The space goes only before the second and later matches, so matches a, b, c give "a
			// b c".
			res.append(res.length() == 0 ? "" : " ").append(m.group(1));
		}
		return res.toString();
	}

	/** The documents of each ware of the declaration in context decl, wares separated by "|". */
	static String documents(Browser b, String decl, String collection) throws Exception {
		String wares = list(b, decl, "wares");
		String res = null;
		// Each ware is found by its hidden iid input on the wares list page, in page order. With
		// no wares the loop never runs and null is returned.
		for (Matcher m = Pattern.compile("name=\"iid\" value=\"(\\d+)\"").matcher(wares); m.find();) {
			b.get("engine.do?cmd=Load&typeName=DTWare&iid=" + m.group(1) + "&cid=csc&op=form");
			// A ware without matching documents still adds its segment, so "INV-1||" means wares 2
			// and 3 are empty; b.cid() is the context the Load above opened for this ware.
			res = (res == null ? "" : res + "|") + cells(list(b, b.cid(), collection), "INV-\\d|PD-\\d");
		}
		return res;
	}

	/** The values of the first column the query selects on the in-memory database, separated by spaces. */
	static String select(Statement st, String query) throws Exception {
		StringBuilder res = new StringBuilder();
		// Only the first column is read; with no rows the result is "", which tests use to show a
		// row was deleted.
		for (ResultSet rs = st.executeQuery(query); rs.next();) {
			res.append(res.length() == 0 ? "" : " ").append(rs.getString(1));
		}
		return res.toString();
	}

	@Test
	public void olderDeclarationsAndSubjectsAreDeletedByDateAWrongDateDeletesNothing() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String old = RegisterAndPriceJobsTest.declaration(b, cid, "outNumber", "OLD-9");
		String recent = RegisterAndPriceJobsTest.declaration(b, cid, "outNumber", "NEW-9");
		// This opens a direct JDBC connection to the in-memory database named customs, so the test
		// can backdate rows and check deletions without going through the application.
		Connection con = DriverManager.getConnection("jdbc:derby:memory:customs", "DBO", "dbo");
		Statement st = con.createStatement();
		// Only the old declaration is moved back to 2025, so a cut-off at today's date separates
		// it from the recent one.
		st.execute("update Instance set updated = '2025-01-01 10:00:00' where id = " + old);
		// Negative ids keep these two subjects apart from the application's rows, and the query at
		// the end selects them with id < 0.
		st.execute("insert into Instance(id, class, updated) values (-1201, 5002, current_timestamp), (-1202, 5002, current_timestamp)");
		st.execute("insert into BelarusSubject(id, class, code, updated) values (-1201, 5002, '100', '2006-01-01 00:00:00'), (-1202, 5002, '200', '2020-01-01 00:00:00')");
		String kept = "select id from Instance where id in (" + old + ", " + recent + ") order by id";
		// This date is in yyyy-MM-dd form, unlike the dd.MM.yyyy form below; the page reports an
		// error and both declarations remain.
		assertTrue(b.post("engine.do?cmd=DeleteOldDeclarations&op=main", "dateDel", "2026-12-10").contains("Ошибка"));
		assertEquals(old + " " + recent, select(st, kept));
		// With today's date as the cut-off the backdated declaration goes and the recent one,
		// updated today, stays.
		b.post("engine.do?cmd=DeleteOldDeclarations&op=main", "dateDel", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		assertEquals(recent, select(st, kept));
		// Of the subjects dated 2006 and 2020, only the one with code 200 is left.
		b.get("engine.do?cmd=performance.ClearSubjects&op=main");
		assertEquals("200", select(st, "select code from BelarusSubject where id < 0"));
		con.close();
	}

	@Test
	public void copyTypesMakesASecondDeclarationWithTheWaresAndTheirDocuments() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// declaration fills cid[0..3], so the array needs four slots even where only the id is
		// used.
		String[] cid = new String[4];
		String id = declaration(b, cid)[0];
		// found is the filter's size before any copy, the base for the count checked at the end.
		int found = Integer.parseInt(span(b.get("engine.do?cmd=CreateFilterByExample&clazz=DTDeclaration&typeName=DTDeclaration"
				+ "&cid=csc&op=list"), "size"));
		String filter = b.cid();
		String page = b.get("engine.do?cmd=CopyTypes&iid=" + id + "&typeName=DTDeclaration&cid=" + filter + "&op=converted");
		// This captures the copy's link id (group 1) and the cell after its type (group 2) in a
		// row whose last shown cell is 3; the assertion requires a new id that group 2 ends with.
		Matcher m = Pattern.compile(">(\\d+)</a></td>\\s*<td>DTDeclaration</td>\\s*<td>([^<]+)</td>\\s*<td></td>\\s*<td>3</td>").matcher(page);
		assertTrue(page, m.find() && !m.group(1).equals(id) && m.group(2).endsWith(m.group(1)));
		b.get("engine.do?cmd=Load&typeName=DTDeclaration&iid=" + m.group(1) + "&cid=csc&op=form");
		String copy = b.cid();
		assertEquals("INV-1|INV-2|INV-3", documents(b, copy, "DTPresentedDocument"));
		assertEquals("PD-1|PD-2|PD-3", documents(b, copy, "DTPrecedingDocument"));
		// A second copy of the same original, shown as a list, brings the size to found + 2: the
		// copy above plus this one.
		page = b.get("engine.do?cmd=CopyTypes&iid=" + id + "&typeName=DTDeclaration&cid=" + filter + "&op=list"); // a second copy
		assertEquals(String.valueOf(found + 2), span(page, "size"));
	}

	@Test
	public void twoDeclarationsOnTheClipboardAndWaresPastedIntoAnother() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[4];
		String[] first = declaration(b, cid);
		String[] to = new String[1];
		String second = RegisterAndPriceJobsTest.declaration(b, to, "outNumber", "W-2");
		// Both declarations go onto the clipboard in one request, with their ids joined by a
		// comma.
		assertEquals("{\"state\":true}", b.get("engine.do?cmd=BufferActivity&mode=add&typeName=DTDeclaration&iid=" + first[0] + "," + second + "&op=none"));
		String page = b.get("engine.do?cmd=BufferActivity&mode=show&cid=csc&op=buffer");
		assertTrue(page, "2".equals(span(page, "size")) && page.contains("<td>W-1</td>") && page.contains("<td>W-2</td>"));
		assertEquals("1", span(b.get("engine.do?cmd=BufferActivity&mode=remove&iid=" + second + "&cid=csc&op=buffer"), "size"));
		// The third and first wares are put on the clipboard in that order, yet they are pasted
		// with code 8517130001 first.
		b.get("engine.do?cmd=dt.AddWaresToBuffer&iid=" + first[3] + "," + first[1] + "&cid=" + cid[0] + "&op=form");
		b.get("engine.do?cmd=dt.PasteWaresFromBuffer&cid=" + to[0] + "&op=form");
		assertEquals("8517130001 8517130003", cells(list(b, to[0], "wares"), "\\d{10}"));
		// Each pasted ware keeps its presented document, so INV-2 of the ware left behind is
		// absent.
		assertEquals("INV-1|INV-3", documents(b, to[0], "DTPresentedDocument"));
	}

	@Test
	public void aWareMovedFirstKeepsItsPlaceInANewSessionAndPaymentsAreSorted() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[4];
		String[] id = declaration(b, cid);
		// Moving index 3 to 1 pushes the others down: the row with index 1 then holds cost 103 and
		// index 3 holds 102, as checked below.
		b.get("engine.do?cmd=ChangeWareIndexActivity&from=3&to=1&cid=" + cid[0] + "&op=form");
		String wares = list(b, cid[0], "wares");
		assertEquals("8517130003 8517130001 8517130002", cells(wares, "\\d{10}"));
		assertTrue(wares, wares.contains("<td>1</td><td></td><td>103</td>") && wares.contains("<td>3</td><td></td><td>102</td>"));
		// A fresh session shows the new order was stored and not only kept in the first session's
		// context.
		Browser other = Browser.login("admin", "admin");
		other.get("engine.do?cmd=Load&typeName=DTDeclaration&iid=" + id[0] + "&cid=csc&op=form");
		assertEquals("8517130003 8517130001 8517130002", cells(list(other, other.cid(), "wares"), "\\d{10}"));
		for (String mode : new String[] { "1010", "5010", "2010" }) {
			// groupPayment is the first digit of the mode, so the three payments get groups 1, 5
			// and 2.
			child(b, cid[1], "DTCustomPaymentsCalculation", "payments", "mode.code", mode, "groupPayment", mode.substring(0, 1));
		}
		// This sorts through the context left by the last child call rather than cid[1];
		// descending yields 5010, 2010, 1010.
		b.get("engine.do?cmd=PaymentSortActivity&mode=desc&cid=" + b.cid() + "&op=form");
		assertEquals("5010 2010 1010", cells(list(b, cid[1], "payments"), "\\d010"));
		other.get("engine.do?cmd=Load&typeName=DTWare&iid=" + id[1] + "&cid=csc&op=form"); // the order stored
		assertEquals("5010 2010 1010", cells(list(other, other.cid(), "payments"), "\\d010"));
		// INV-9 with sortIndex 2 joins INV-1, so the re-sort by number has two rows to reorder.
		child(b, cid[1], "DTPresentedDocument", "DTPresentedDocument", "prDocumentNumber", "INV-9", "sortIndex", "2");
		for (String mode : new String[] { "desc", "asc" }) {
			// desc runs before asc, so the second check shows asc reverses what desc produced.
			b.get("engine.do?cmd=IndexesResorter&typeChild=DTPresentedDocument&sortby=prDocumentNumber&mode=" + mode + "&cid=" + cid[1] + "&op=form");
			assertEquals("desc".equals(mode) ? "INV-9 INV-1" : "INV-1 INV-9", cells(list(b, cid[1], "DTPresentedDocument"), "INV-\\d"));
		}
	}

	@Test
	public void aWareAddedCopiedAndGroupedWithTheWareOfItsCodeStaysGroupedInANewSession() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[4];
		String id = declaration(b, cid)[0];
		// The chained commands create, save and add a fourth ware with the code of ware 1 and cost
		// 50; the form shows the next index, 4.
		String page = b.post("engine.do?cmd=Null,Create,Save,Add,TSAddWareCondition&typeName=DTWare&typeChild=wares&cid=" + cid[0] + ",csc&op=form",
				"nomenclature.code", "8517130001", "invoiceCost", "50");
		assertEquals("4", RecordJobsTest.field(page, "wareIndex"));
		// Copying the new ware from its own context gives index 5 and a second ware with cost 50.
		assertEquals("5", RecordJobsTest.field(b.get("engine.do?cmd=CopyWare&typeChild=wares&cid=" + b.cid() + "&op=form"), "wareIndex"));
		Browser other = Browser.login("admin", "admin"); // has read the wares before they are grouped
		other.get("engine.do?cmd=Load&typeName=DTDeclaration&iid=" + id + "&cid=csc&op=form");
		assertEquals(5, rows(list(other, other.cid(), "wares")));
		b.get("engine.do?cmd=GroupWaresByNomenclatureCode&cid=" + cid[0] + "&op=form");
		String wares = list(b, cid[0], "wares");
		// Grouping folds the three wares with code 8517130001 into index 1 with cost 101 + 50 + 50
		// = 201, leaving 3 rows.
		assertTrue(wares, wares.contains("<td>1</td><td></td><td>201</td><td>8517130001</td>") && rows(wares) == 3);
		// The second session loaded the five wares earlier; loading again shows the grouped,
		// stored result.
		other.get("engine.do?cmd=Load&typeName=DTDeclaration&iid=" + id + "&cid=csc&op=form");
		wares = list(other, other.cid(), "wares");
		assertEquals("8517130001 8517130002 8517130003", cells(wares, "\\d{10}"));
		assertTrue(wares, wares.contains("<td>201</td>"));
	}

	@Test
	public void waresWithoutACodeAreNotGroupedAway() throws Exception {
		Browser b = Browser.login("admin", "admin");
		b.get("engine.do?cmd=Create,SetDTNew&typeName=DTDeclaration&cid=csc,same&op=form");
		String decl = b.cid();
		b.post("engine.do?cmd=Save&cid=" + decl + "&op=form", "outNumber", "W-2");
		child(b, decl, "DTWare", "wares", "wareIndex", "1", "invoiceCost", "10");
		child(b, decl, "DTWare", "wares", "wareIndex", "2", "invoiceCost", "20");
		// Both wares lack a nomenclature code, and after grouping two rows remain.
		b.get("engine.do?cmd=GroupWaresByNomenclatureCode&cid=" + decl + "&op=form");
		assertEquals(2, rows(list(b, decl, "wares")));
	}

	@Test
	public void aDocumentCopiedToAllToTheNextAndFromThePreviousWare() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[4];
		declaration(b, cid);
		String copy = "&warePresDoc=DTPresentedDocument&idSelectType=docs&docs=";
		// field takes the first iid on ware 1's document list, INV-1, and copies it to every ware;
		// ware 1 gains no second INV-1.
		b.get("engine.do?cmd=CopyPresentedDocsActivity" + copy + RecordJobsTest.field(list(b, cid[1], "DTPresentedDocument"), "iid")
				+ "&cid=" + cid[1] + "&op=form");
		assertEquals("INV-1|INV-2 INV-1|INV-3 INV-1", documents(b, cid[0], "DTPresentedDocument"));
		// Ware 2's list now holds INV-2 and INV-1, and the first iid is copied only to the
		// following ware, so ware 3 gains INV-2.
		b.get("engine.do?cmd=CopyNextPresDocsActivity" + copy + RecordJobsTest.field(list(b, cid[2], "DTPresentedDocument"), "iid")
				+ "&cid=" + cid[2] + "&op=form");
		assertEquals("INV-1|INV-2 INV-1|INV-3 INV-1 INV-2", documents(b, cid[0], "DTPresentedDocument"));
		// Ware 3 takes the preceding document of ware 2, PD-2; the other wares are unchanged.
		b.get("engine.do?cmd=CopyPreviousPrecedDocsActivity&warePrecedDoc=DTPrecedingDocument&cid=" + cid[3] + "&op=form");
		assertEquals("PD-1|PD-2|PD-3 PD-2", documents(b, cid[0], "DTPrecedingDocument"));
	}

	@Test
	public void documentsClearedFromTheCurrentNextAndOtherWaresAndAllPaymentsDeleted() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[4];
		declaration(b, cid);
		String clear = "&warePresDoc=DTPresentedDocument&cid=";
		// Issued from ware 2, this clears only ware 3's presented documents, leaving
		// "INV-1|INV-2|".
		b.get("engine.do?cmd=ClearNextPresDocs" + clear + cid[2] + "&op=form");
		assertEquals("INV-1|INV-2|", documents(b, cid[0], "DTPresentedDocument"));
		b.get("engine.do?cmd=ClearCurrPresentedDocs" + clear + cid[2] + "&op=form");
		// Clearing the other wares' preceding documents from ware 2 keeps only PD-2, hence
		// "|PD-2|".
		b.get("engine.do?cmd=ClearOtherPrecedDocs&warePrecedDoc=DTPrecedingDocument&cid=" + cid[2] + "&op=form");
		assertEquals("INV-1||", documents(b, cid[0], "DTPresentedDocument"));
		assertEquals("|PD-2|", documents(b, cid[0], "DTPrecedingDocument"));
		for (int i = 1; i <= 3; i++) {
			child(b, cid[i], "DTCustomPaymentsCalculation", "payments", "mode.code", "1010");
		}
		// WareIdToDel=ALL removes the payments of all three wares although the command runs in
		// ware 1's context.
		b.get("engine.do?cmd=DTDeleteAllWarePayments&WareIdToDel=ALL&cid=" + cid[1] + "&op=form");
		for (int i = 1; i <= 3; i++) {
			assertEquals(0, rows(list(b, cid[i], "payments")));
		}
		// The lower-case value is not accepted; the page reports an invalid parameter instead.
		String page = b.get("engine.do?cmd=DTDeleteAllWarePayments&WareIdToDel=all&cid=" + cid[1] + "&op=form");
		assertTrue(page, page.contains("Не валидный параметр deleteSetIdName!"));
	}

	@Test
	public void theWaresDocumentsGatheredOnceAtDeclarationLevelAndOneDeletedFromTheWares() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[4];
		String[] id = declaration(b, cid);
		// INV-1 is copied to every ware first, so the gathering below meets it three times.
		b.get("engine.do?cmd=CopyPresentedDocsActivity&warePresDoc=DTPresentedDocument&idSelectType=docs&docs="
				+ RecordJobsTest.field(list(b, cid[1], "DTPresentedDocument"), "iid") + "&cid=" + cid[1] + "&op=form");
		// Gathering onto the declaration lists INV-1 once although three wares carry it, and the
		// single-digit cells read 1 2 3.
		b.get("engine.do?cmd=DTAddDocsFromWares&clearDocs=1&cid=" + cid[0] + "&op=form");
		String gathered = list(b, cid[0], "documents");
		assertEquals("INV-1 INV-2 INV-3", cells(gathered, "INV-\\d"));
		assertEquals("1 2 3", cells(gathered, "\\d"));
		// The first gathered document, INV-1, is deleted from wares 2 and 3 only; ware 1 keeps it,
		// and the others keep their own documents.
		b.get("engine.do?cmd=DTDeleteSelectedDocuments&idsDocs=docs&docs=" + RecordJobsTest.field(gathered, "iid") + "&idsWares=w&w=" + id[2]
				+ "&w=" + id[3] + "&cid=" + cid[0] + "&op=form");
		assertEquals("INV-1|INV-2|INV-3", documents(b, cid[0], "DTPresentedDocument"));
	}

	/** The cells of the collection of each ware (type, ids) matching the pattern, wares separated by "|", in a new session. */
	static String records(String type, String[] wares, String collection, String pattern) throws Exception {
		Browser b = Browser.login("admin", "admin");
		String res = null;
		for (String ware : wares) {
			b.get("engine.do?cmd=Load&typeName=" + type + "&iid=" + ware + "&cid=csc&op=form");
			// Each ware is loaded in a new session, so the result reflects stored data; an empty
			// wares array gives null.
			res = (res == null ? "" : res + "|") + cells(list(b, b.cid(), collection), pattern);
		}
		return res;
	}

	@Test
	public void theWaresOfAnEpiConsignmentTakeTheCopyAndClearCommandsOfTheirDocumentsAndContainers() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetEpiNew", "EpiAutoDeclaration", cid);
		// The wares of this kind hang under a consignment, whose context is read right after.
		child(b, cid[0], "EpiAutoWareConsignment", "wareConsignment");
		String consignment = b.cid();
		String[] id = new String[3], ware = new String[3], doc = new String[3], container = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each ware is created inside the consignment; ids here run from 0, so AD-0, PD-0 and
			// C-0 belong to the first ware.
			id[i] = span(b.post("engine.do?cmd=Null,Create,Save,Add,AddForeign,EpiAddWareCondition&typeName=EpiAutoWare&typeChild=wares&cid="
					+ consignment + ",csc&op=form", "description", "Груз " + i), "iid");
			ware[i] = b.cid();
			doc[i] = child(b, ware[i], "EpiAdditionalDocuments", "additionalDocuments", "prDocumentNumber", "AD-" + i, "sortIndex", "1");
			child(b, ware[i], "EpiPrecedingDocuments", "precedingDocuments", "precedingDocumentNumber", "PD-" + i, "sortIndex", "1");
			container[i] = child(b, ware[i], "EpiWareContainer", "containers", "containerIdentificaror", "C-" + i, "sortIndex", "1");
		}
		b.get("engine.do?cmd=CopyPresentedDocsActivity&warePresDoc=additionalDocuments&idSelectType=docs&docs=" + doc[0] + "&cid=" + ware[0] + "&op=form");
		// Container C-1 of the second ware is copied to the next ware only, giving "C-0|C-1|C-2
		// C-1".
		b.get("engine.do?cmd=EpiCopyNextContsActivity&ciid=" + container[1] + "&cid=" + ware[1] + "&op=form");
		// Cleared from the second ware, the other wares lose their preceding documents and PD-1
		// alone remains.
		b.get("engine.do?cmd=ClearOtherPrecedDocs&warePrecedDoc=precedingDocuments&cid=" + ware[1] + "&op=form");
		assertEquals("AD-0|AD-1 AD-0|AD-2 AD-0", records("EpiAutoWare", id, "additionalDocuments", "AD-\\d"));
		assertEquals("C-0|C-1|C-2 C-1", records("EpiAutoWare", id, "containers", "C-\\d"));
		assertEquals("|PD-1|", records("EpiAutoWare", id, "precedingDocuments", "PD-\\d"));
	}

	@Test
	public void aDeletedDcc1WareStaysDeletedAndTheTrashOfEachKindIsEmptiedWithTheWaresRecords() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String tc = span(create(b, "SetTCDcc1New", "TCDcc1Declaration", cid), "iid");
		String deleted = child(b, cid[0], "TCDcc1Ware", "wares", "description", "Станок");
		String kept = child(b, cid[0], "TCDcc1Ware", "wares", "description", "Пресс");
		// Only the first ware is deleted; the query below shows the table keeps just the second.
		b.get("engine.do?cmd=Delete&typeName=TCDcc1Ware&iid=" + deleted + "&typeChild=wares&cid=" + cid[0] + "&op=form");
		Connection con = DriverManager.getConnection("jdbc:derby:memory:customs", "DBO", "dbo");
		Statement st = con.createStatement();
		assertEquals(kept, select(st, "select id from Dcc1Wares where declaration = " + tc));
		// the wares of the other kinds in the tables ServerDBHelper names for them
		for (String[] kind : new String[][] { { "KDTDec", "KDTWare", "dtWare" }, { "VDTDeclaration", "VDTWare", "Wares" } }) {
			// kind[0] is the set command (Null for none), kind[1] the ware type and kind[2] the
			// table it is stored in; each ware's row is shown present before Delete and gone
			// after.
			create(b, "Null", kind[0], cid);
			String ware = child(b, cid[0], kind[1], "wares", "description", "Станок");
			assertEquals(ware, select(st, "select id from " + kind[2] + " where id = " + ware));
			b.get("engine.do?cmd=Delete&typeName=" + kind[1] + "&iid=" + ware + "&typeChild=wares&cid=" + cid[0] + "&op=form");
			assertEquals("", select(st, "select id from " + kind[2] + " where id = " + ware));
		}
		String[][] kinds = { { "SetDTNew", "DTDeclaration", "DTWare" }, { "Null", "TDCommonTransit", "TDWare" },
				{ "SetDcc1New", "Dcc1Declaration", "Dcc1Ware" }, { "SetFccpNew", "FccpDeclaration", "FccpWare" } };
		String ids = "";
		for (String[] kind : kinds) {
			create(b, kind[0], kind[1], cid);
			String id = span(b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "outNumber", "TRASH-1"), "iid");
			child(b, cid[0], kind[2], "wares", "description", "В корзину");
			// The trash flag is set by SQL; TDCommonTransit is flagged on the TDDeclaration table,
			// the others on the table of their own name.
			st.execute("update " + (kind[1].startsWith("TD") ? "TDDeclaration" : kind[1]) + " set isTrash = 1 where id = " + id);
			ids += (ids.isEmpty() ? "" : ", ") + id;
		}
		// After emptying the trash none of the four declaration ids is left in Instance.
		b.get("engine.do?cmd=DeleteAllTrash&op=main");
		assertEquals("", select(st, "select id from Instance where id in (" + ids + ")"));
		con.close();
	}

	@Test
	public void theAddWareInitialisersAndSubRecordCommandsOfTheFccpDcc1Dts2AndEcKinds() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		create(b, "SetFccpNew", "FccpDeclaration", cid);
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "cargoCustomCost", "4000");
		// The declaration's cargo cost of 4000 appears on a new ware's form as "4 000".
		assertEquals("4 000", field(b.get("engine.do?cmd=Null,Create,Add,FccpAddWareCondition&typeName=FccpWare&typeChild=wares&cid=" + cid[0]
				+ ",csc&op=form"), "correctCustomCost"));
		create(b, "SetDcc1New", "Dcc1Declaration", cid);
		child(b, cid[0], "Dcc1Ware", "wares", "deliveryPoint", "МИНСК");
		// A second ware's form takes the delivery point already entered on the first ware.
		assertEquals("МИНСК", field(b.get("engine.do?cmd=Null,Create,Add,AddDcc1WareCondition&typeName=Dcc1Ware&typeChild=wares&cid=" + cid[0]
				+ ",csc&op=form"), "deliveryPoint"));
		create(b, "SetDts2New", "Dts2Declaration", cid);
		b.post("engine.do?cmd=Save&cid=" + cid[0] + "&op=form", "costMethod.code", "6", "costBaseMethod.code", "2");
		String page = b.get("engine.do?cmd=Null,Create,Add,Dts2AddWareCondition&typeName=Dts2Ware&typeChild=wares&cid=" + cid[0] + ",csc&op=form");
		// The declaration's method codes 6 and 2 are copied onto a new ware's form.
		assertTrue(page, "6".equals(field(page, "costMethod.code")) && "2".equals(field(page, "costBaseMethod.code")));
		String first = child(b, cid[0], "Dts2InvoiceDocument", "invoiceDocuments2", "sortIndex", "1");
		String second = child(b, cid[0], "Dts2InvoiceDocument", "invoiceDocuments2", "sortIndex", "2");
		// Only the first invoice document's id is given, so exactly the second remains.
		b.get("engine.do?cmd=dts2.DeleteInvoiceDocs&tableName=Dts2InvoiceDocument&deleteSetIdName=ids&ids=" + first
				+ "&typeChild=invoiceDocuments2&cid=" + cid[0] + "&op=form");
		page = list(b, cid[0], "invoiceDocuments2");
		assertTrue(page, rows(page) == 1 && page.contains(">" + second + "<"));

		create(b, "SetECNew", "ECDeclaration", cid);
		// EC wares hang under an individual waybill, whose context the ware commands below use.
		b.get("engine.do?cmd=Null,Create,Save,Add,EcAddIndividualWaybillCondition&typeName=ECIndividualWaybill&typeChild=individualWaybill&cid="
				+ cid[0] + ",csc&op=form");
		String waybill = b.cid();
		String[] ware = new String[2];
		for (int i = 0; i < 2; i++) {
			b.get("engine.do?cmd=Null,Create,Save,Add,AddForeign,EcAddWareCondition&typeName=ECDTWare&typeChild=wares&cid=" + waybill + ",csc&op=form");
			ware[i] = b.cid();
		}
		String doc = child(b, ware[0], "ECPresentedDocument", "ECPresentedDocument");
		// The document of the first ware is copied to the next ware, which then has one row;
		// clearing from the first ware empties it again.
		b.get("engine.do?cmd=CopyNextPresDocsActivity&warePresDoc=ECPresentedDocument&idSelectType=docs&docs=" + doc + "&cid=" + ware[0] + "&op=form");
		assertEquals(1, rows(list(b, ware[1], "ECPresentedDocument")));
		b.get("engine.do?cmd=ClearNextPresDocs&warePresDoc=ECPresentedDocument&cid=" + ware[0] + "&op=form");
		assertEquals(0, rows(list(b, ware[1], "ECPresentedDocument")));
	}
}
