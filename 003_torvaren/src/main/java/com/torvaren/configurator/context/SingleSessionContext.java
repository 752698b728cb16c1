package com.torvaren.configurator.context;

import java.sql.Connection;

import org.hibernate.Interceptor;
import org.hibernate.Session;

import com.torvaren.configurator.hibernate.InstanceInterceptor;

/**
 * A session of its own for work outside a request; it is the current session of the thread
 * until it is closed or {@link #destroy()} is called.
 */
public class SingleSessionContext extends SessionContext {

	private Session session;

	/**
	 * @param connection the connection to work on, null for one of the application's
	 * @param interceptor null for the framework's own
	 */
	public Session createSession(Connection connection, Interceptor interceptor) {
		Interceptor i = interceptor == null ? new InstanceInterceptor() : interceptor;
		session = connection == null ? factory().openSession(i) : factory().openSession(connection, i);
		bind(session);
		return session;
	}

	public void destroy() {
		if (session != null) {
			unbind(session);
			session = null;
		}
	}
}
