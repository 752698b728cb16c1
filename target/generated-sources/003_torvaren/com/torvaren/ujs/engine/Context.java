package com.torvaren.ujs.engine;

import com.torvaren.customs.common.help.HelpContext;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.error.ErrorContainer;
import com.torvaren.ujs.engine.error.ErrorManager;
import com.torvaren.ujs.engine.tag.Form;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.configurator.TypeFactory;

public class Context {
	private static final Logger LOG = Logger.getLogger(Context.class);

	private Integer id = 0;
	/**
	 * Хранилеще для различных объектов в ctx. аналог. Request
	 */
	private Map<String, Object> mapCurrent = new HashMap<String, Object>();
	/**
	 * Хранилеще для различных объектов в ctx. аналог. Session Удаляется, когда
	 * удаляется вся сессия
	 */
	private Map<String, Object> mapSession = new HashMap<String, Object>();
	/**
	 * список подконтекстов
	 */
	private Map<Integer, Context> mapSubContext = new HashMap<Integer, Context>();
	/**
	 * список подконтекстов, идентифицируемых по имени
	 */
	private Map<String, Context> mapSubNameContext = new HashMap<String, Context>();
	/**
	 * parent контекст
	 */
	private Context parent = null;
	/**
	 * идентефикатор следующего подконтекста
	 */
	private int index = 0;

	private String page = null;
	private HttpSession session = null;
	
	public Context(HttpSession session) {
		this.session = session;
	}

	public void activate() {
	}

	public void destroy() {
		removeErrorContainer();
	}

	public void init() {
		updateCurrentState();// очищает mapCurrent
		mapSession = new HashMap<String, Object>();
		mapSubContext = new HashMap<Integer, Context>();
		mapSubNameContext = new HashMap<String, Context>();
		parent = null;
		index = 0;
	}

	protected void updateCurrentState() {
		mapCurrent = new HashMap<String, Object>();
	}

	public void putObject(String key, Object object) {
		if (object != null)
			mapCurrent.put(key, object);
	}

	public void putSessionObject(String key, Object object) {
		if (object != null)
			mapSession.put(key, object);
	}

	public void removeSessionObject(String key) {
		if (key != null)
			mapSession.remove(key);
	}

	public Object getObject(Object key) {
		return mapCurrent.get(key);
	}

	public Object getSessionObject(Object key) {
		return mapSession.get(key);
	}

	/**
	 * создает новый суб контекст доступный только в рамках одного запроса
	 * 
	 * @return новый контекст
	 */
	public Context createSubContext() {
		if (parent != null) {
			Context tmp = parent.createSubContext();
			tmp.parent = this;
			return tmp;
		} else {
			Context ctx = new Context(session);
			ctx.id = ++index;
			mapSubContext.put(ctx.id, ctx);
			ctx.parent = this;
			return ctx;
		}
	}

	/**
	 * создает новый суб контекст, доступный только в рамках одного запроса
	 * 
	 * @param name
	 *            - имя контекста
	 */
	public Context createSubContext(String name) {
		Context ctx = createSubContext();
		mapSubNameContext.put(name, ctx);
		return ctx;
	}

	/**
	 * возвращает суб контекст по имени
	 * 
	 * @param name
	 *            - имя контекста
	 * @return - контекст
	 */
	public Context getContextByName(String name) {
		return mapSubNameContext.get(name);
	}

	public Context getContext(Integer id) {
		if (id == null || id == 0)
			return this;
		if (parent != null)
			return parent.getContext(id);
		return mapSubContext.get(id);
	}

	public Context getContext(String id) {
		if (id == null || id.length() == 0)
			return this;

		try {
			return getContext(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			// нечисловой идентификатор: контекст не найден
		}
		return null;
	}

	/**
	 * Удаляет контекст. Для суб контекста может удалить только самого себя
	 * 
	 * @param id
	 */
	public void removeContext(Integer id) {

		if (id == null)
			return;
		if (parent != null) {
			parent.removeContext(id);
			return;
		}
		Context context = mapSubContext.get(id);
		context.destroy();
		LOG.info("Context " + id + " destroyed");
		mapSubContext.remove(id);
	}

	public Integer getId() {
		return id;
	}

	public TypeFactory getTypeFactory() {
		if (parent != null)
			return parent.getTypeFactory();

		return (TypeFactory) mapSession.get(Constants.TYPE_FACTORY);
	}

	public ErrorManager getErrorManager() {

		if (parent == null) {
			if (getSessionObject(Constants.ERROR_MANAGER) == null) {
				putSessionObject(Constants.ERROR_MANAGER, ErrorManager.newInstance());
			}
		}

		if (parent != null)
			return parent.getErrorManager();

		return (ErrorManager) getSessionObject(Constants.ERROR_MANAGER);
	}

	public ErrorContainer getErrorContainer() {
		ErrorManager manager = getErrorManager();
		if (manager == null)
			return null;

		Form form = (Form) getSessionObject(Constants.FORM);

		if (form == null || form.getInstance() == null || form.getInstance().id() == null)
			return null;

		ErrorContainer container = manager.getErrorContainer(form.getInstance().id().intValue());

		if (container == null && parent != null)
			return parent.getErrorContainer();

		return container;
	}

	public void setErrorContainer(ErrorContainer container) {
		try {
			ErrorManager manager = getErrorManager();
			if (manager == null)
				return;

			Form form = (Form) getSessionObject(Constants.FORM);

			if (form == null || form.getInstance() == null || form.getInstance().id() == null)
				return;

			container.setInstance(form.getInstance());
			manager.addErrorContainer(container, form.getInstance().id().intValue());
		} catch (ClassCastException ex) {
			LOG.error("Error context is not valid.", ex);
		}
	}

	void removeErrorContainer() {
		ErrorManager manager = getErrorManager();
		manager.removeErrorContainer(getId());
	}

	public Context getParent() {
		return parent;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "Context id=" + id;
	}

	public HelpContext createHelpContext(Parameters param) {
		String helpContextName = param.getParameterValue("help_context");

		if (helpContextName != null) {
			HelpContext helpContext = new HelpContext(helpContextName);
			helpContext.setCtx(this);
			return helpContext;
		}
		
		return null;
	}

	public HttpSession getSession() {
		return session;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}
	
}
