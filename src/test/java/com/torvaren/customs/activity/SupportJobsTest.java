/*
 * Tests the package-tree menus, users' page sizes and privileges, and the non-tariff refreshes
 * through HTTP, and reads server-side state by adding this class as the last command of a request.
 * process stores the Context in the static field seen. run clears seen, posts, checks the page for
 * error text and returns what process left, so null means the command never ran. seen is visible
 * to the test because WebApp runs the application in the same JVM with parent-loader priority.
 * store writes classifier rows directly through a Hibernate session, without the web layer.
 */
package com.torvaren.customs.activity;

import static com.torvaren.customs.activity.RecordJobsTest.field;
import static com.torvaren.customs.activity.RecordJobsTest.newCurrency;
import static com.torvaren.customs.activity.RecordJobsTest.span;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.hibernate.Session;
import org.junit.Test;

import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.no.tariff.AdditionalCondition;
import com.torvaren.customs.no.tariff.NoTariffList;
import com.torvaren.customs.no.tariff.NoTariffObject;
import com.torvaren.customs.no.tariff.TDNoTariffObject;
import com.torvaren.customs.util.Package;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * The jobs of the package tree, the users' settings and the non-tariff measures through the running web
 * application. Run as the last command of a request (cmd=...,SupportJobsTest), this class keeps the context
 * it ran in, so that a test sees what the commands before it left there.
 */
public class SupportJobsTest implements Activity {

	/**
	 * volatile because process writes it on a Jetty request thread, and the test thread reads it
	 * after the post returns.
	 */
	static volatile Context seen;

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) {
		// Only records the context; it changes no data.
		seen = ctx;
	}

	/** Posts a request whose last command is this class: the page is no error; returns the context it ran in. */
	static Context run(Browser b, String path, String... params) throws Exception {
		// Cleared first, so a request that never reaches this command yields null instead of an
		// earlier test's context.
		seen = null;
		String page = b.post(path, params);
		// The page itself is the assertion message, so a failure shows what the server answered.
		assertFalse(page, page.contains("Ошибка"));
		return seen;
	}

	/** Stores classifier rows valid from 2000: each is {type, attribute, value, ...}. */
	static void store(Object[]... rows) {
		// A session context separate from the web requests; it is committed before returning so
		// that later requests see the rows.
		SingleSessionContext context = new SingleSessionContext();
		Session session = context.createSession(null, null);
		try {
			session.beginTransaction();
			TypeFactory types = TypeFactory.newInstance();
			for (Object[] row : rows) {
				Instance in = types.getType((String) row[0]).newInstance();
				// onDate is set before the row's own pairs, so a row that names onDate overrides
				// 01.01.2000.
				Util.set(in, Util.getDate("01.01.2000"), "onDate");
				// Pairs start at index 1, with row[i] as the attribute name and row[i + 1] as its
				// value. A row of 7 items sets i = 1, 3, 5; an even-length row would read past its
				// end.
				for (int i = 1; i < row.length; i += 2) {
					Util.set(in, row[i + 1], (String) row[i]);
				}
				in.store();
			}
			session.getTransaction().commit();
		} finally {
			// Closing in finally means a failed store leaves no open session or context behind.
			session.close();
			context.destroy();
		}
	}

	/** Creates a user through SaveUser (password p) with the privileges given; returns its id. */
	static String newUser(Browser admin, String nick, String... privileges) throws Exception {
		admin.get("engine.do?cmd=Create&typeName=User&cid=csc&op=form");
		// The fixed password p is given twice as the form's confirmation. Extra privileges are
		// appended as name, value pairs.
		List<String> params = new ArrayList<String>(Arrays.asList("nick", nick, "password", "p", "password", "p", "role", "1"));
		params.addAll(Arrays.asList(privileges));
		// The new user's id is read from the iid span of the saved page.
		return span(admin.post("engine.do?cmd=SaveUser&cid=" + admin.cid() + "&op=form", params.toArray(new String[0])), "iid");
	}

	/** The page of the user's settings as the administrator lists them. */
	static String settingsPage(Browser admin, String user) throws Exception {
		admin.get("engine.do?cmd=Load&typeName=User&iid=" + user + "&cid=csc&op=form");
		// Null keeps the loaded user's context, and CreateList then lists its values attribute
		// under the two context ids.
		return admin.get("engine.do?cmd=Null,CreateList&attrName=values&cid=" + admin.cid() + ",csc&op=list");
	}

	/** The user's page size and privileges (not the other settings copied from the administrator): "name value kind" each. */
	static String settings(Browser admin, String user) throws Exception {
		List<String> res = new ArrayList<String>();
		// Each match of three cells becomes "name value kind". For example, cells
		// FILTER_PAGE_SIZE, 10, 2 give "FILTER_PAGE_SIZE 10 2". Order follows the page, and other
		// settings are skipped.
		Matcher m = Pattern.compile("<td>(FILTER_PAGE_SIZE|PR_[A-Z_]+|XML_[A-Z_]+)</td><td>([^<]*)</td><td>([^<]*)</td>").matcher(settingsPage(admin, user));
		while (m.find()) {
			res.add(m.group(1) + " " + m.group(2) + " " + m.group(3));
		}
		// List.toString joins the entries as [a, b, c], the form the tests compare against.
		return res.toString();
	}

	/** The number of currencies on the first page of the user's currency filter. */
	static int currencies(Browser b) throws Exception {
		// A declaration form is opened before the currency filter. Rows are counted by splitting
		// on class="row", so n rows give n + 1 pieces.
		b.get("engine.do?cmd=Create&typeName=DTDeclaration&op=form");
		return b.get("engine.do?cmd=CreateFilter&typeName=currency&cid=csc&op=list").split("class=\"row\"").length - 1;
	}

	@Test
	public void convertTypesMenusAreCopiesThatLeaveTheSharedPackageTreeAlone() throws Exception {
		Browser b = Browser.login("admin", "admin");
		b.get("engine.do?cmd=Create&typeName=DTDeclaration&op=form");
		b.get("engine.do?cmd=CreateFilter&typeName=currency&cid=csc&op=list");
		// Each choose runs ConvertTypes and then this class on the declaration's context and csc.
		String choose = "engine.do?cmd=ConvertTypes,SupportJobsTest&action=choose&iid=0&cid=" + b.cid() + ",csc&op=main&code=";
		// Ten calls; code 1 is run twice, once with is4053 and once without.
		for (String code : new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "1&is4053=1", "1" }) {
			run(b, choose + code);
		}
		// The menu is the parent context's data object left by the last call: eleven children,
		// with the export declaration menu at index 6.
		Package menu = (Package) seen.getParent().getObject("data");
		assertEquals(11, menu.getChild().size());
		assertEquals("ГТД Экспорт", menu.getChild().get(6).getName());
		// The shared root still has five children under its declaration group, and its export menu
		// still has electronic declaring as its parent, so the menus were built on copies.
		Package root = Package.getRoot();
		assertEquals(5, root.getChildByName("ГТД").getChild().size());
		Package electronic = root.getChildByName("Электронное декларирование");
		assertEquals(electronic, electronic.getChildByName("ГТД Экспорт").getParent());
	}

	@Test
	public void theGlobalDeclarationIsDescribedByItsGroupAndKindInThePackageTree() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// Create, SetGlobalInstance and this class share one context through cid csc,same,same.
		Context ctx = run(b, "engine.do?cmd=Create,SetGlobalInstance,SupportJobsTest&typeName=DTDeclaration&cid=csc,same,same&op=form");
		// The description is the group and the kind joined by " - ".
		assertEquals("Декларация на товары - Декларация на товары", ctx.getSession().getAttribute("global_instance_desc"));
	}

	@Test
	public void privilegesAnAdministratorGivesAreKeptForEachUserAndChangedInPlace() throws Exception {
		Browser admin = Browser.login("admin", "admin");
		// One user is given PR_VIEW_ALL_REQUESTS 1 and the other none; both list the privilege
		// with 3 in the third column.
		String first = newUser(admin, "ivanov", "PR_VIEW_ALL_REQUESTS", "1");
		String second = newUser(admin, "kozlov");
		assertTrue(settings(admin, first).contains("PR_VIEW_ALL_REQUESTS 1 3"));
		assertTrue(settings(admin, second).contains("PR_VIEW_ALL_REQUESTS 0 3"));
		admin.get("engine.do?cmd=Load&typeName=User&iid=" + first + "&cid=csc&op=form");
		// The starred password is posted back unchanged. Saving without PR_VIEW_ALL_REQUESTS sets
		// it to 0 and XML_REPORT_CLIENT to 1, while the page size stays 10.
		admin.post("engine.do?cmd=SaveUser&cid=" + admin.cid() + "&op=form", "password", "*********", "password", "*********",
				"XML_REPORT_CLIENT", "1");
		assertEquals("[FILTER_PAGE_SIZE 10 2, PR_VIEW_ALL_REQUESTS 0 3, XML_REPORT_CLIENT 1 3]", settings(admin, first));
	}

	@Test
	public void eachUserListsClassifiersWithTheirOwnPageSize() throws Exception {
		Browser admin = Browser.login("admin", "admin");
		// Three currencies ensure that a page size of 2 must cut the list.
		for (String code : new String[] { "961", "962", "963" }) {
			newCurrency(admin, code, "Валюта " + code, new String[1]);
		}
		newUser(admin, "orlov");
		Browser orlov = Browser.login("orlov", "p");
		String iid = field(orlov.get("engine.do?cmd=ShowSettings&op=settings"), "iid");
		// The setting's value field is named value plus its iid; posting 2 sets the new user's
		// page size.
		orlov.post("engine.do?cmd=SaveSettings&cid=0&op=settings", "iid", iid, "value" + iid, "2");
		assertEquals(2, currencies(orlov));
		// a user without a page size gets one stored on the first list
		String belov = newUser(admin, "belov");
		// The first value input on the settings page gives the iid of a setting that is deleted
		// next. The final assertion shows FILTER_PAGE_SIZE restored at the end of the list.
		Matcher row = Pattern.compile("value=\"(\\d+)\"").matcher(settingsPage(admin, belov));
		row.find();
		admin.post("engine.do?cmd=DeleteDirectly&cid=" + admin.cid() + "&op=list", "iid", row.group(1));
		Browser b = Browser.login("belov", "p");
		// Without a stored size, more than two currencies are shown.
		assertTrue(currencies(b) > 2);
		// A second listing; afterwards the settings hold FILTER_PAGE_SIZE 10 after the privileges.
		currencies(b);
		assertEquals("[PR_VIEW_ALL_REQUESTS 0 3, XML_REPORT_CLIENT 0 3, FILTER_PAGE_SIZE 10 2]", settings(Browser.login("admin", "admin"), belov));
	}

	@Test
	public void noTariffRefreshGivesEachVisibleConditionItsOwnDocuments() throws Exception {
		// Type Z1 has two conditions, ZC1 visible and ZC2 hidden. Both sub-types have a type list
		// in list 0, but only S1 has document ZD1, which points to registration ZR1.
		store(new Object[] { "DeclarationTypeClassifier", "code", "Z1", "kindCode", "3", "name", "Тип Z1" },
				new Object[] { "TypeAndConditionClassifier", "code", "Z11", "typeCode", "Z1", "kindCode", "ZK", "subTypeCode", "S1", "conditionCode", "ZC1" },
				new Object[] { "TypeAndConditionClassifier", "code", "Z12", "typeCode", "Z1", "kindCode", "ZK", "subTypeCode", "S2", "conditionCode", "ZC2" },
				new Object[] { "NoTariffTypeListClassifier", "code", "ZL1", "noTariffListCode", "0", "kindCode", "ZK", "subTypeCode", "S1" },
				new Object[] { "NoTariffTypeListClassifier", "code", "ZL2", "noTariffListCode", "0", "kindCode", "ZK", "subTypeCode", "S2" },
				new Object[] { "NoTariffListClassifier", "code", "0", "name", "Документы" },
				new Object[] { "AdditionalConditionClassifier", "code", "ZC1", "name", "Ввоз физическим лицом", "visible", true },
				new Object[] { "AdditionalConditionClassifier", "code", "ZC2", "name", "Скрытое условие", "visible", false },
				new Object[] { "DocNoTariffClassifier", "code", "ZD1", "noTariffListCode", "0", "kindCode", "ZK", "subTypeCode", "S1",
						"registrationDocCode", "ZR1", "groups", "1" },
				new Object[] { "RegistrationClassifier", "code", "ZR1", "name", "Лицензия" },
				new Object[] { "SpecialRequirementClassifier", "code", "ZS", "nomenclatureCode", "010121", "requirement", "Порода" });
		Browser b = Browser.login("admin", "admin");
		b.get("engine.do?cmd=tariff.New&cid=csc&op=main");
		// Refresh for kind 3, type Z1, code 0101210000 and a date after 2000; the non-tariff
		// object is read from the session.
		NoTariffObject no = (NoTariffObject) run(b, "engine.do?cmd=tariff.Refresh,SupportJobsTest&cid=" + b.cid() + ",same&op=main",
				"kind", "3", "type", "Z1", "nomenclature.code", "0101210000", "date", "01.02.2020").getSessionObject("data");
		List<NoTariffList> lists = no.getType().getNoTariffList();
		// A single list, whose first condition is the visible one with sub-type S1 and whose first
		// group's document is ZR1; one special requirement is listed.
		assertEquals(1, lists.size());
		AdditionalCondition condition = lists.get(0).getConditions().get(0);
		assertEquals("Ввоз физическим лицом S1", condition.getName() + " " + condition.getSubTypeCode());
		assertEquals("ZR1", lists.get(0).getGroups().get(0).getRegistrationDocs().get(0).getCode());
		assertEquals(1, no.getRequirements().size());
	}

	@Test
	public void tdRefreshAsksForTwoSignsOfTheCodeAndADate() throws Exception {
		store(new Object[] { "TDNoTariffListClassifier", "code", "ZT", "name", "Лицензирование", "prizn1", "1" },
				new Object[] { "TDNoTariffClassifier", "code", "ZT1", "nomenclatureCode", "0302", "noTariffListCode", "ZT" });
		Browser b = Browser.login("admin", "admin");
		// dontVerify with neither a code nor a date produces both errors.
		Context ctx = run(b, "engine.do?cmd=TDRefresh,SupportJobsTest&cid=csc,same&op=main", "dontVerify", "1");
		TDNoTariffObject no = (TDNoTariffObject) ctx.getSessionObject("data");
		assertEquals("[Код товара должен содержать как минимум два знака., Не задана дата.]", no.getErrors().toString());
		// Later refreshes reuse the first run's context id, so they act on the same
		// TDNoTariffObject, whose errors change with each refresh.
		String refresh = "engine.do?cmd=TDRefresh,SupportJobsTest&cid=" + ctx.getId() + ",same&op=main";
		// A one-digit code still fails the two-digit check, but the date is now today's.
		run(b, refresh, "nomenclature.code", "0");
		assertEquals("[Код товара должен содержать как минимум два знака.]", no.getErrors().toString());
		assertEquals(Util.getCurrentDate(), no.getDate());
		// A full code and a date clear the errors and are stored as given.
		run(b, refresh, "nomenclature.code", "0302110000", "date", "01.02.2020");
		assertEquals("[] 0302110000 " + Util.getDate("01.02.2020"), no.getErrors() + " " + no.getNomenclature() + " " + no.getDate());
	}
}
