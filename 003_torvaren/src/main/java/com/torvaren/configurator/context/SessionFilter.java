package com.torvaren.configurator.context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;

import com.torvaren.configurator.DynamicInstance;

/**
 * Keeps one Hibernate session for each HTTP session, in the attribute {@code hibernate_session}: binds
 * it to the thread for the request and begins its transaction. The Dispatcher commits it; whatever the
 * request left open is committed here, and a failed request is rolled back, its instances read again. The requests
 * are numbered ({@link #request()}): what an earlier request read is read again where the framework reads.
 */
public class SessionFilter implements Filter {

	public static final String ATTRIBUTE = "hibernate_session";

	private static final Logger LOG = Logger.getLogger(SessionFilter.class);

	private static final AtomicLong REQUESTS = new AtomicLong();

	private static final ThreadLocal<Long> REQUEST = new ThreadLocal<Long>();

	/** The number of the request this thread serves (they are numbered in their order), 0 out of a request. */
	public static long request() {
		Long n = REQUEST.get();
		return n == null ? 0 : n;
	}

	public void init(FilterConfig config) throws ServletException {
		SessionContext.factory();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		HttpSession httpSession = ((HttpServletRequest) request).getSession();
		Session session;
		synchronized (httpSession) {
			session = (Session) httpSession.getAttribute(ATTRIBUTE);
			if (session == null || !session.isOpen()) {
				session = SessionContext.openSession();
				httpSession.setAttribute(ATTRIBUTE, session);
			}
		}
		synchronized (session) {
			SessionContext.bind(session);
			REQUEST.set(REQUESTS.incrementAndGet());
			Throwable failure = null;
			try {
				if (!session.getTransaction().isActive()) {
					session.beginTransaction();
				}
				chain.doFilter(request, response);
			} catch (IOException e) {
				failure = e;
				throw e;
			} catch (ServletException e) {
				failure = e;
				throw e;
			} catch (RuntimeException e) {
				failure = e;
				throw e;
			} finally {
				try {
					end(session, failure, httpSession);
				} finally {
					SessionContext.unbind(session);
					REQUEST.remove();
				}
			}
		}
	}

	/**
	 * Commits what is left. After a failure, rolls back; when the failure came from Hibernate or the database,
	 * the session is closed and the HTTP session gets a new one, else its instances are read again, so that a later
	 * request does not write what the failed one changed.
	 */
	private void end(Session session, Throwable failure, HttpSession httpSession) {
		if (failure == null) {
			try {
				if (session.getTransaction().isActive()) {
					session.getTransaction().commit();
				} else if (session.isConnected()) {
					session.beginTransaction().commit();
				}
				return;
			} catch (RuntimeException e) {
				LOG.error("Commit failed", e);
				failure = e;
			}
		}
		if (session.getTransaction().isActive()) {
			session.getTransaction().rollback();
		}
		for (Throwable t = failure; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (t instanceof HibernateException || t instanceof SQLException) {
				session.close();
				try {
					httpSession.removeAttribute(ATTRIBUTE);
				} catch (IllegalStateException e) {
					LOG.debug("Session already invalidated", e);
				}
				return;
			}
		}
		for (Object in : new ArrayList<Object>(((SessionImplementor) session).getPersistenceContext().getEntitiesByKey().values())) {
			if (in instanceof DynamicInstance) {
				((DynamicInstance) in).readAgain();
			}
		}
	}

	public void destroy() {
	}
}
