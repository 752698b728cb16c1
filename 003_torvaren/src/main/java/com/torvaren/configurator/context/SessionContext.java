package com.torvaren.configurator.context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;
import org.configurator.Type;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Settings;
import org.hibernate.engine.SessionFactoryImplementor;

import com.torvaren.configurator.DynamicTypeFactory;
import com.torvaren.configurator.hibernate.InstanceInterceptor;
import com.torvaren.configurator.hibernate.MappingBuilder;

/**
 * The one Hibernate SessionFactory of the application, built from {@code hibernate.properties} and the
 * schema, and the Hibernate session bound to the current thread, in which the framework works.
 * <p>The database is created from the schema on first start; then the type definitions are written to
 * {@code Instance} (class 0) and the statements of {@code /database.sql} are run once.
 */
public class SessionContext {

	private static final Logger LOG = Logger.getLogger(SessionContext.class);

	/** Statements run once, when the database is created. */
	public static final String DATABASE_SQL = "/database.sql";

	private static SessionFactory factory;

	private static final ThreadLocal<LinkedList<Session>> CURRENT = new ThreadLocal<LinkedList<Session>>();

	public static synchronized SessionFactory factory() {
		if (factory == null) {
			DynamicTypeFactory types = DynamicTypeFactory.getInstance();
			Configuration cfg = new Configuration();
			cfg.addXML(MappingBuilder.build(types));
			cfg.setInterceptor(new InstanceInterceptor());
			SessionFactory built = cfg.buildSessionFactory();
			try {
				createData(built, types);
			} catch (Exception e) {
				built.close();
				throw new IllegalStateException("The database cannot be initialised", e);
			}
			factory = built;
		}
		return factory;
	}

	/** Writes the type definitions that are missing; on a new database, runs {@link #DATABASE_SQL}. */
	private static void createData(SessionFactory built, DynamicTypeFactory types) throws Exception {
		Session session = built.openSession();
		Transaction tx = session.beginTransaction();
		try {
			Connection con = session.connection();
			Set<Long> known = new HashSet<Long>();
			ResultSet rs = con.createStatement().executeQuery("select id from Instance where class = 0");
			while (rs.next()) {
				known.add(rs.getLong(1));
			}
			rs.close();
			PreparedStatement ps = con.prepareStatement("insert into Instance(id, class, updated) values (?, 0, current_timestamp)");
			for (Type t : types.getTypes()) {
				if (t.id() > 0 && !known.contains(t.id())) {
					ps.setLong(1, t.id());
					ps.executeUpdate();
				}
			}
			ps.close();
			InputStream in = SessionContext.class.getResourceAsStream(DATABASE_SQL);
			if (known.isEmpty() && in != null) {
				LOG.info("New database: running " + DATABASE_SQL);
				Statement st = con.createStatement();
				for (String sql : readStatements(in)) {
					st.execute(sql);
				}
				st.close();
			}
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/** Statements of a script: each ends with ';' at the end of a line; lines starting with '--' are comments. */
	private static LinkedList<String> readStatements(InputStream in) throws Exception {
		LinkedList<String> res = new LinkedList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().startsWith("--")) {
				continue;
			}
			sb.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				res.add(sb.substring(0, sb.lastIndexOf(";")).trim());
				sb.setLength(0);
			}
		}
		reader.close();
		return res;
	}

	/** A new session of the application's factory. */
	public static Session openSession() {
		return factory().openSession();
	}

	/** Makes the session the current one of this thread until {@link #unbind(Session)}. */
	public static void bind(Session session) {
		LinkedList<Session> sessions = CURRENT.get();
		if (sessions == null) {
			sessions = new LinkedList<Session>();
			CURRENT.set(sessions);
		}
		sessions.addFirst(session);
	}

	public static void unbind(Session session) {
		LinkedList<Session> sessions = CURRENT.get();
		if (sessions != null) {
			sessions.remove(session);
		}
	}

	/** The session last bound to this thread that is still open. */
	public static Session currentSession() {
		LinkedList<Session> sessions = CURRENT.get();
		while (sessions != null && !sessions.isEmpty()) {
			if (sessions.getFirst().isOpen()) {
				return sessions.getFirst();
			}
			sessions.removeFirst();
		}
		throw new IllegalStateException("No Hibernate session is bound to this thread");
	}

	/** The open session of this thread that holds the instance (a session of its own opened since does not), else the current one. */
	public static Session sessionOf(Object instance) {
		LinkedList<Session> sessions = CURRENT.get();
		if (sessions != null) {
			for (Session session : sessions) {
				if (session.isOpen() && session.contains(instance)) {
					return session;
				}
			}
		}
		return currentSession();
	}

	public static FactoryHandle getSessionFactory() {
		return new FactoryHandle(factory());
	}

	/** The application's SessionFactory, whose settings may be tuned at run time. */
	public static class FactoryHandle {

		private final SessionFactory factory;

		FactoryHandle(SessionFactory factory) {
			this.factory = factory;
		}

		public SettingsHandle getSettings() {
			return new SettingsHandle(((SessionFactoryImplementor) factory).getSettings());
		}
	}

	/** Hibernate's settings, whose setters Hibernate 3.6 keeps to its own package. */
	public static class SettingsHandle {

		private final Settings settings;

		SettingsHandle(Settings settings) {
			this.settings = settings;
		}

		public void setJdbcBatchSize(int size) {
			invoke("setJdbcBatchSize", int.class, size);
		}

		public void setSecondLevelCacheEnabled(boolean enabled) {
			invoke("setSecondLevelCacheEnabled", boolean.class, enabled);
		}

		private void invoke(String name, Class type, Object value) {
			try {
				Method m = Settings.class.getDeclaredMethod(name, type);
				m.setAccessible(true);
				m.invoke(settings, value);
			} catch (Exception e) {
				throw new IllegalStateException("Hibernate setting " + name, e);
			}
		}
	}
}
