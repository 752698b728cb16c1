/*
 * Stores goods declarations with their wares through TypeFactory and Util.set/get, then reads them
 * back in a fresh session so the values come from the database. newSession commits and closes the
 * session left open before starting another, and close, also run after each test, commits the last
 * one.
 */
package com.torvaren.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Test;

import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.util.Util;

/**
 * The framework as the code uses it through Util.get/set: storing, reading back, deleting.
 */
public class FrameworkTest {

	private final TypeFactory fac = TypeFactory.newInstance();

	private SingleSessionContext ctx;

	private Session session;

	/** A new session bound to the thread, in a transaction; the previous one committed and closed. */
	private Session newSession() {
		// Committing here makes the values written in the previous session visible to the reads in
		// the new one.
		close();
		ctx = new SingleSessionContext();
		session = ctx.createSession(null, null);
		session.beginTransaction();
		return session;
	}

	@After
	public void close() {
		if (session != null) {
			session.getTransaction().commit();
			session.close();
			ctx.destroy();
			session = null;
		}
	}

	/**
	 * Needs an open session: fills the nick, today's date and the currency code through the
	 * component path, adds wares numbered 1 to wares, and stores everything with one store call.
	 */
	private Instance declaration(String nick, String currency, int wares) {
		Instance d = fac.getType("DTDeclaration").newInstance();
		Util.set(d, nick, "nick");
		Util.set(d, new Date(), "declarationDate");
		Util.set(d, currency, "currency.code");
		// The collection is changed in place, so the wares added to it are stored along with the
		// declaration.
		Collection<Instance> col = Util.get(d, "wares");
		for (int i = 1; i <= wares; i++) {
			Instance w = fac.getType("DTWare").newInstance();
			Util.set(w, i, "wareIndex");
			col.add(w);
		}
		d.store();
		return d;
	}

	@Test
	public void storedInstanceIsReadBackWithItsChildrenAndComponent() throws Exception {
		newSession();
		Long id = declaration("framework", "840", 2).id();
		newSession();
		Instance d = fac.getType("DTDeclaration").getInstance(id);
		assertEquals("840", Util.get(d, "currency.code"));
		// The list keeps the order of adding, so index 1 is the second ware, the one with
		// wareIndex 2.
		Instance second = ((java.util.List<Instance>) Util.get(d, "wares")).get(1);
		// wareIndex was set from an int but comes back as a Short, so the expected value must be a
		// Short for equals to hold.
		assertEquals(Short.valueOf((short) 2), Util.get(second, "wareIndex"));
		// The back reference gives the very object loaded in this session.
		assertSame(d, Util.get(second, "declaration"));
		Util.set(second, "978", "declaration.currency.code");
		newSession();
		// The base type Instance finds the declaration by its id, while a type it does not belong
		// to gives null for the same id.
		assertEquals("978", Util.get(fac.getType("Instance").getInstance(id), "currency.code"));
		assertNull(fac.getType("CurrencyClassifier").getInstance(id));
	}

	@Test
	public void deletingTheInstanceRowDeletesTheInstance() throws Exception {
		newSession();
		Instance d = declaration("deleted", "643", 1);
		Long id = d.id();
		Long ware = ((Instance) ((Collection<Instance>) Util.get(d, "wares")).iterator().next()).id();
		newSession();
		// Plain SQL removes both ids from the Instance table only; the asserts below expect the
		// DTWare row to be gone as well.
		session.connection().createStatement().executeUpdate("delete from Instance where id in (" + id + "," + ware + ")");
		newSession();
		assertNull(fac.getType("DTDeclaration").getInstance(id));
		ResultSet rs = session.connection().createStatement().executeQuery("select count(*) from DTWare where id = " + ware);
		rs.next();
		assertEquals(0, rs.getInt(1));
	}
}
