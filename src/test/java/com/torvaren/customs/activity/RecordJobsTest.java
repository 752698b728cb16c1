/*
 * Exercises the engine's basic record handling over HTTP: login answers, command dispatch with a
 * context per command, users and their settings, locks, loading and cloning, saving, paged lists
 * and the trash. Data is built with newCurrency, which goes through a currency classifier filter.
 * Pages are read with field and span, which the other test classes import as well.
 */
package com.torvaren.customs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.torvaren.ujs.engine.WebApp.Browser;

/**
 * Records through the running web application: log in, dispatch, users and settings, locks,
 * forms, saving, navigation, trash.
 */
public class RecordJobsTest {

	/** Value of the input of that name on the page. */
	static String field(String page, String name) {
		// Matches the name attribute and then, later in the same tag, a value attribute; an input
		// with no value after its name yields null. The name is quoted, so dots as in
		// currency.code match literally.
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^>]*value=\"([^\"]*)\"").matcher(page);
		return m.find() ? m.group(1) : null;
	}

	static String span(String page, String id) {
		// Takes the text after the element with that id up to the first '<', trimmed, or null when
		// there is no such element. For example, <span id="iid"> 42 </span> gives 42.
		Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(page);
		return m.find() ? m.group(1).trim() : null;
	}

	/** Stores a currency through a declaration's classifier filter; returns its id, the filter's context in cid[0]. */
	static String newCurrency(Browser b, String code, String name, String[] cid) throws Exception {
		b.get("engine.do?cmd=Create&typeName=DTDeclaration&op=form");
		b.get("engine.do?cmd=CreateFilter&typeName=currency&cid=csc&op=list");
		cid[0] = b.cid();
		// Null runs in the filter's context and CreateClassifier runs in csc, the two comma lists
		// pairing up by position.
		b.get("engine.do?cmd=Null,CreateClassifier&cid=" + cid[0] + ",csc&op=form");
		// The save runs in the new classifier's context, and the page's iid span is the returned
		// id.
		return span(b.post("engine.do?cmd=SaveClassifier&cid=" + b.cid() + "&op=form", "code", code, "name", name), "iid");
	}

	@Test
	public void loginAnswersStateAndRefusesBadPasswordOrVersion() throws Exception {
		Browser b = new Browser();
		// A good login gives state 0. A wrong password and an older client version both give state
		// 3, and the latter names the required version.
		assertTrue(b.post("engine.do?cmd=login&op=none", "nick", "admin", "password", "admin", "version", "2.20").contains("\"state\":0"));
		String bad = new Browser().post("engine.do?cmd=login&op=none", "nick", "admin", "password", "x", "version", "2.20");
		assertTrue(bad, bad.contains("\"state\":3") && bad.contains("Неверный пользователь"));
		String old = new Browser().post("engine.do?cmd=login&op=none", "nick", "admin", "password", "admin", "version", "2.10");
		assertTrue(old, old.contains("\"state\":3") && old.contains("2.20"));
		// Without a login, the users list answers with the login form.
		assertTrue(new Browser().get("engine.do?cmd=ShowUsers&op=list").contains("name=\"password\""));
	}

	@Test
	public void dispatchRunsCommandsInContextsAndRefusesUnknownOnes() throws Exception {
		Browser b = Browser.login("admin", "admin");
		assertTrue(b.get("engine.do?cmd=NoSuchCommand&op=form").contains("Неизвестная команда. Команда=NoSuchCommand"));
		// s_named is a named context: Back in that name returns to the context that Create left
		// current.
		b.get("engine.do?cmd=Create&typeName=CurrencyClassifier&cid=s_named&op=form");
		String named = b.cid();
		b.get("engine.do?cmd=Back&cid=s_named&op=form");
		assertEquals(named, b.cid());
		// Create runs in csc and Back in same, ending on the new user's form.
		assertTrue(b.get("engine.do?cmd=Create,Back&typeName=User&cid=csc,same&op=form").contains("name=\"nick\""));
	}

	@Test
	public void administratorMakesUsersWhoKeepTheirOwnSettings() throws Exception {
		Browser admin = Browser.login("admin", "admin");
		admin.get("engine.do?cmd=Create&typeName=User&cid=csc&op=form");
		// The password is sent twice, once for each of the form's two password inputs.
		admin.post("engine.do?cmd=SaveUser&cid=" + admin.cid() + "&op=form", "nick", "petrov", "password", "p1", "password", "p1", "role", "1");
		assertTrue(admin.get("engine.do?cmd=ShowUsers&cid=csc&op=list").contains("petrov"));
		Browser user = Browser.login("petrov", "p1");
		assertTrue(user.get("engine.do?cmd=IsAdmin&op=main").contains("недостаточно прав"));
		String page = user.get("engine.do?cmd=ShowSettings&op=settings");
		String iid = field(page, "iid");
		// A setting's input is named value followed by its iid, and it shows 10 before any change.
		assertEquals("10", field(page, "value" + iid));
		user.post("engine.do?cmd=SaveSettings&cid=0&op=settings", "iid", iid, "value" + iid, "30");
		assertEquals("30", field(user.get("engine.do?cmd=ShowSettings&op=settings"), "value" + iid));
		// The user's 30 leaves the administrator's value102 at 10.
		assertEquals("10", field(admin.get("engine.do?cmd=ShowSettings&op=settings"), "value102"));
	}

	@Test
	public void onlyTheLockingUserOrAnAdministratorEditsALockedRecord() throws Exception {
		Browser admin = Browser.login("admin", "admin");
		String id = newCurrency(admin, "051", "Драм", new String[1]);
		admin.get("engine.do?cmd=Load&typeName=CurrencyClassifier&iid=" + id + "&cid=csc&op=form");
		String cid = admin.cid();
		assertEquals("admin", span(admin.get("engine.do?cmd=Lock&cid=" + cid + "&op=form"), "lock"));
		admin.get("engine.do?cmd=Create&typeName=User&cid=csc&op=form");
		admin.post("engine.do?cmd=SaveUser&cid=" + admin.cid() + "&op=form", "nick", "sidorov", "password", "s1", "password", "s1", "role", "1");
		Browser user = Browser.login("sidorov", "s1");
		user.get("engine.do?cmd=Load&typeName=CurrencyClassifier&iid=" + id + "&cid=csc&op=form");
		// While the administrator holds the lock, the other user's Lock is refused. The
		// administrator's Unlock by unlockid clears it, and then the other user takes the lock.
		assertTrue(user.get("engine.do?cmd=Lock&cid=" + user.cid() + "&op=form").contains("Вы не можете редактировать документ"));
		assertEquals("нет", span(admin.get("engine.do?cmd=Unlock&unlockid=" + id + "&cid=" + cid + "&op=form"), "lock"));
		assertEquals("sidorov", span(user.get("engine.do?cmd=Lock&cid=" + user.cid() + "&op=form"), "lock"));
	}

	@Test
	public void recordsOpenInFormsWithTheirValues() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String id = newCurrency(b, "933", "Белорусский рубль", new String[1]);
		String page = b.get("engine.do?cmd=Load&typeName=CurrencyClassifier&iid=" + id + "&cid=csc&op=form");
		assertEquals(id, span(page, "iid"));
		assertEquals("933", field(page, "code"));
		// Clone opens a copy as a new record, and the name comes back upper-cased.
		page = b.get("engine.do?cmd=Clone&cid=" + b.cid() + "&op=form");
		assertEquals("(новая)", span(page, "iid"));
		assertEquals("БЕЛОРУССКИЙ РУБЛЬ", field(page, "name"));
	}

	@Test
	public void savingGoesToTheOpenRecordOnly() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String id = newCurrency(b, "643", "Российский рубль", new String[1]);
		b.get("engine.do?cmd=Load&typeName=CurrencyClassifier&iid=" + id + "&cid=csc&op=form");
		String cid = b.cid();
		// wid names the record the post is meant for. With 1, which is not this record, alpha3
		// stays empty, while AutoSave with the record's own id stores RUB.
		b.post("engine.do?cmd=Save&cid=" + cid + "&op=form", "wid", "1", "alpha3", "XXX");
		assertEquals("", field(b.get("engine.do?cmd=simple&cid=" + cid + "&op=form"), "alpha3"));
		assertEquals("RUB", field(b.post("engine.do?cmd=AutoSave&cid=" + cid + "&op=form", "wid", id, "alpha3", "RUB"), "alpha3"));
		b.get("engine.do?cmd=Create&typeName=DTDeclaration&cid=csc&op=form");
		String decl = b.cid();
		assertEquals("840", field(b.post("engine.do?cmd=Save&cid=" + decl + "&op=form", "currency.code", "840"), "currency.code"));
		// Setting currencyDeclarantEqualFlag clears the declaration's currency.code.
		String page = b.post("engine.do?cmd=ChangeCheckboxValue&cid=" + decl + "&op=form", "element", "currencyDeclarantEqualFlag", "currency.code", "840");
		assertEquals("", field(page, "currency.code"));
	}

	@Test
	public void listsArePagedAndChildCollectionsListed() throws Exception {
		Browser b = Browser.login("admin", "admin");
		// i = 0 gives "9" + 10 = 910, so the codes run from 910 to 920, and 921 comes last, twelve
		// in all.
		for (int i = 0; i < 11; i++) {
			newCurrency(b, "9" + (10 + i), "Валюта " + i, new String[1]);
		}
		String[] cid = new String[1];
		newCurrency(b, "921", "Валюта 11", cid);
		b.get("engine.do?cmd=CreateFilter&typeName=currency&cid=" + cid[0] + "&op=list");
		String page = b.post("engine.do?cmd=Search&cid=" + cid[0] + "&op=list", "code", "9"); // not the other tests' currencies
		// 921 is not on the first page, which offers a forward link; Next with index 1 shows it
		// along with a back link.
		assertTrue(page.contains(">910<") && !page.contains(">921<") && page.contains("вперёд"));
		page = b.get("engine.do?cmd=Next&index=1&cid=" + cid[0] + "&op=list");
		assertTrue(page.contains("921") && !page.contains(">910<") && page.contains("назад"));
		b.get("engine.do?cmd=Create&typeName=DTDeclaration&cid=csc&op=form");
		String decl = b.cid();
		b.post("engine.do?cmd=Save&cid=" + decl + "&op=form", "nick", "admin");
		// The declaration's wares, listed in csc, are still empty.
		assertEquals("0", span(b.get("engine.do?cmd=Null,CreateList&attrName=wares&cid=" + decl + ",csc&op=list"), "size"));
		b.get("engine.do?cmd=Close&cid=" + decl + "&op=main");
		// After Close, the declaration's context can no longer be used.
		assertTrue(b.get("engine.do?cmd=simple&cid=" + decl + "&op=form").contains("Заданный контекст недоступен"));
	}

	@Test
	public void recordsGoToTheTrashComeBackAndAreDeleted() throws Exception {
		Browser b = Browser.login("admin", "admin");
		String[] cid = new String[1];
		String id = newCurrency(b, "392", "Иена", cid);
		String list = "engine.do?cmd=CreateFilter&typeName=currency&cid=" + cid[0] + "&op=list";
		assertTrue(b.get(list).contains(">" + id + "<"));
		// toTrash=1 keeps the row in the list with 1 in a column. Restore puts 0 back there, and a
		// DeleteDirectly without toTrash removes the row.
		b.post("engine.do?cmd=DeleteDirectly&cid=" + cid[0] + "&op=list", "iid", id, "toTrash", "1");
		assertTrue(b.get(list).matches("(?s).*392 *</td><td>Иена</td>.*<td>1</td>.*"));
		b.post("engine.do?cmd=Restore&cid=" + cid[0] + "&op=list", "iid", id);
		assertTrue(b.get(list).matches("(?s).*392 *</td><td>Иена</td>.*<td>0</td>.*"));
		b.post("engine.do?cmd=DeleteDirectly&cid=" + cid[0] + "&op=list", "iid", id);
		assertFalse(b.get(list).contains(">" + id + "<"));
	}
}
