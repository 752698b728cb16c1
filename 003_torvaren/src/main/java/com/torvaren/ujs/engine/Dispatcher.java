/*
 * Struts action that handles each engine request in order. It reuses or creates a per-session
 * Context, then parses the cmd, cid and op parameters into an EngineInfo. It may run a login or
 * logon activity, and it rejects the request while no "_user" is in the session or a restart or
 * update flag is set. It then runs each command's Activity in the context picked by the matching
 * cid and chooses the next page. Finally it commits the session's Hibernate transaction and
 * forwards. All of this runs inside a lock on the session Context, so requests of one session take
 * turns.
 */
package com.torvaren.ujs.engine;

import com.torvaren.customs.util.AvailableType;
import com.torvaren.customs.util.CacheManager;
import com.torvaren.customs.util.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.configurator.TypeFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

@SuppressWarnings("unchecked")
public class Dispatcher extends Action implements Constants {

	/**
	 * Package prefixed to a command name when no forward is mapped for it; "Foo" loads
	 * com.torvaren.customs.activity.Foo.
	 */
	private static final String DEFAULT_PACKAGE = "com.torvaren.customs.activity"; //$NON-NLS-1$

	private static final String CMD_LOGIN = "login"; //$NON-NLS-1$

	private static final String CMD_LOGON = "logon"; //$NON-NLS-1$

	private static final Logger LOG = Logger.getLogger(Dispatcher.class);

	/**
	 * Static flags shared by every session; execute checks restarting before updating and rejects
	 * logged-in requests while either is set.
	 */
	private static boolean updating = false;

	private static boolean restarting = false;

	/**
	 * Used to read parameters when the request carries no "Charset" header.
	 */
	private static final String DEFAULT_ENCODING = "Cp1251";

	/**
	* @return Returns the updating.
	*/
	public static boolean isUpdating() {
		return updating;
	}

	/**
	* @param updating The updating to set.
	*/
	public static void setUpdating(boolean updating) {
		Dispatcher.updating = updating;
	}

	public static boolean isRestarting() {
		return restarting;
	}

	public static void setRestarting(boolean restarting) {
		Dispatcher.restarting = restarting;
	}

	/**
	 * Получает текущий контекст из сессии или создаёт новый
	 * @param request <code>HttpServletRequest</code>
	 * @param info <code>EngineInfo</code>
	 * @return <code>Context</code>
	 * @throws Exception
	 */
	protected Context initialize(HttpServletRequest request, EngineInfo info) throws Exception {
		// The Context is created once per session and kept under "_current_ctx"; later requests
		// reuse it, together with the TypeFactory stored in it on creation.
		Context ctx = (Context) request.getSession().getAttribute("_current_ctx"); //$NON-NLS-1$
		if (ctx == null) {
			ctx = new Context(request.getSession());
			TypeFactory siteFactory = TypeFactory.newInstance();
			ctx.putSessionObject("_type_factory", siteFactory);
			request.getSession().setAttribute("_current_ctx", ctx); //$NON-NLS-1$
		}
		// Parameters are parsed on every request, so info is filled even when the context already
		// existed.
		load(request, info);
		CacheManager.init(getServlet().getServletContext());
		Object user = request.getSession().getAttribute("_user");
		// AvailableType is set up only after login, once "_user" is in the session.
		if (user != null)
			AvailableType.init(ctx.getTypeFactory());
		return ctx;
	}

	/**
	 * Заполняет <code>EngineInfo</code>
	 * @param request <code>HttpServletRequest</code>
	 * @param info <code>EngineInfo</code>
	 * @throws UJSException
	 */
	protected void load(HttpServletRequest request, EngineInfo info) throws UJSException {
		String charset = request.getHeader("Charset");
		if (charset == null)
			info.setParameters(new Parameters(request, DEFAULT_ENCODING));
		else
			info.setParameters(new Parameters(request, charset));
		// A missing "op" leaves the operation null, which execute rejects for logged-in users.
		info.setOperation(info.getParameters().getParameterValue("op")); //$NON-NLS-1$
		loadCorrespondance(info);

	}

	/**
	 * Заполнение списков команд и контекстов.
	 * <p>Параметр <b><code>cmd</code></b> содержит (через запятую) одну или несколько
	 * команд активностей.
	 * <p>Параметр <b><code>cid</code></b> содержит (через запятую) идентификаторы контекстов,
	 * соответствующих командам. Пустой идентификатор повторяет предыдущий.
	 * @param info <code>EngineInfo</code>
	 */
	protected void loadCorrespondance(EngineInfo info) {
		info.setCommands(new ArrayList<String>());
		info.setContexts(new ArrayList<String>());
		String cmd = info.getParameters().getParameterValue("cmd"); //$NON-NLS-1$
		if (cmd != null && cmd.length() != 0) {
			// StringTokenizer drops empty tokens, so "a,,b" yields [a, b], and an empty command
			// takes no index in the pairing with contexts.
			StringTokenizer st = new StringTokenizer(cmd, ",", false); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String value = st.nextToken();
				info.getCommands().add(value);
			}
		}
		String ctx = info.getParameters().getParameterValue("cid"); //$NON-NLS-1$
		if (ctx == null || ctx.length() == 0)
			return;
		// Limit -1 keeps trailing empty strings: "x,,y," gives [x, x, y, y]. A leading empty
		// string has nothing to repeat, so ",y" gives ["", y].
		for (String value : ctx.split(",", -1)) { //$NON-NLS-1$
			if (value.length() == 0 && info.getContexts().size() > 0) {
				info.getContexts().add(info.getContexts().get(info.getContexts().size() - 1));
			} else {
				info.getContexts().add(value);
			}
		}
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		EngineInfo info = new EngineInfo();
		Context ctx = initialize(request, info);
		LOG.info(request.getSession().getId());
		// Извлекаем объекты
		List<String> commands = info.getCommands();
		List<String> contexts = info.getContexts();
		Parameters parameters = info.getParameters();
		// Синхронизация активностей по контекстам пользователей (сессиям).
		synchronized (ctx) {
			ActionForward af;
			String page = null;
			Context currentCtx = ctx;
			try {
				// Если попали на страничку ввода пароля, то соответственно
				// создаем активность для установки контекста
				boolean isLogin = commands.contains(CMD_LOGIN);
				boolean forNoLogon = commands.contains(CMD_LOGON);
				if (isLogin || forNoLogon) {
					commands.remove(CMD_LOGIN);
					commands.remove(CMD_LOGON);
					af = mapping.findForward(forNoLogon ? CMD_LOGON : CMD_LOGIN);
					if (af == null) {
						throw new UJSException("Неизвестная команда. Команда=" //$NON-NLS-1$
								+ (forNoLogon ? CMD_LOGON : CMD_LOGIN));
					}
					// The forward's path is used as a fully qualified Activity class name, not as
					// a page.
					Activity a = getInstance(af.getPath());

					LOG.info("Context id=" + currentCtx.getId()); //$NON-NLS-1$
					LOG.info(a.getClass().getName());

					a.process(currentCtx, mapping, request, response, parameters);
				}
				// A login that did not put "_user" into the session ends the request with no
				// forward from here.
				if (isLogin && request.getSession().getAttribute("_user") == null) { //$NON-NLS-1$
					return null;
				}
				if (request.getSession().getAttribute("_user") == null) { //$NON-NLS-1$
					forward("top", mapping, request, response); //$NON-NLS-1$
					return null;
				}

				if (isRestarting()) {
					throw new UJSException("Необходимо перезагрузить серверное приложение."); //$NON-NLS-1$
				} else if (isUpdating()) {
					throw new UJSException("Подождите несколько минут. Идет обновление приложения."); //$NON-NLS-1$
				} else if (info.getOperation() == null) {
					throw new UJSException("Неизвестная команда."); //$NON-NLS-1$
				}
				String command = null;
				String operation = info.getOperation();
				if (!commands.isEmpty()) {
					for (int i = 0; i < commands.size(); i++) {
						command = commands.get(i);
						// Commands pair with contexts by index. If there are fewer cid values than
						// commands, later commands keep the previous context. "csc" makes a new
						// sub-context of the current one. "same" keeps the current one. Any other
						// id is looked up from the root session context, or is created by name
						// when it starts with "s_". Otherwise it fails.
						if (contexts.size() > i) {
							String ctxId = contexts.get(i);
							if ("csc".equals(ctxId)) { //$NON-NLS-1$
								currentCtx = currentCtx.createSubContext();
							} else {
								Context tmp = ctx.getContext(ctxId);
								if (!"same".equals(ctxId)) { //$NON-NLS-1$
									if (tmp == null) {
										currentCtx = createSubContextByName(currentCtx, ctxId);
									} else {
										currentCtx = tmp;
									}
								}
								if (currentCtx == null)
									throw new UJSException(new StringBuilder("Заданный контекст недоступен. Ctx=").append(ctxId).toString());
							}
						}

						// "simple" stops the loop before any activity runs; the page is then the
						// op itself.
						if ("simple".equals(command)) //$NON-NLS-1$
							break;
						af = mapping.findForward(command);

						Activity a = null;
						// Lookup order: a mapped forward first, then a class in DEFAULT_PACKAGE;
						// if neither resolves, the request fails.
						if (af == null) {
							a = defineCommand(command);
							if (a == null)
								throw new UJSException("Неизвестная команда. Команда=" + command); //$NON-NLS-1$
						}
						if (a == null)
							a = getInstance(af.getPath());

						LOG.info(new StringBuilder("Context id=").append(currentCtx.getId()).toString()); //$NON-NLS-1$
						LOG.info(a.getClass().getName());
						currentCtx.updateCurrentState();
						currentCtx.putSessionObject("_context_parameters_", parameters);
						a.process(currentCtx, mapping, request, response, parameters);
						// An activity can redirect the flow by putting "op" into its context; this
						// replaces the operation and skips the remaining commands.
						if (currentCtx.getObject("op") != null) { //$NON-NLS-1$
							operation = (String) currentCtx.getObject("op"); //$NON-NLS-1$
							break;
						}
					}
				} else if (contexts.isEmpty()) { // Обновление страницы
					currentCtx = ctx;
				} else { // Установка контекста (без вызова активности)
					String ctxId = contexts.get(0);
					currentCtx = ctx.getContext(ctxId);
					if (currentCtx == null) {
						throw new UJSException("Заданный контекст недоступен."); //$NON-NLS-1$
					}
				}
				if ("simple".equals(command)) { //$NON-NLS-1$
					page = operation;
				} else {
					// Other requests go through the "fake" forward with a path for a second,
					// simple request. For context id 7 and op "list", the path is
					// fake.do?cmd=simple&cid=7&op=list.
					StringBuilder sb = new StringBuilder("fake.do?cmd=simple&cid="); //$NON-NLS-1$
					sb.append(currentCtx.getId()).append("&").append("op").append("=").append(operation); //$NON-NLS-1$
					request.setAttribute("path", sb.toString()); //$NON-NLS-1$
					page = "fake"; //$NON-NLS-1$
				}
				// The page is remembered on the context unless it is null or "none".
				if (operation != null && !"none".equals(operation)) //$NON-NLS-1$
					currentCtx.setPage(operation);
			} catch (Exception ex) {
				throw ex;
			} finally {
				// This runs on success and on failure alike, so the request always gets a context
				// and the parameters.
				Context send = currentCtx == null ? ctx : currentCtx;
				send.putObject("param", parameters); //$NON-NLS-1$
				request.setAttribute("_current_ctx", send); //$NON-NLS-1$
			}
			// commit изменений, в рамках одного запроса.
			this.commit(request.getSession());
			// Forward управляется 'устанавливаемым' атрибутом page.
			if ("fake".equals(page)) //$NON-NLS-1$
				return mapping.findForward("fake"); //$NON-NLS-1$
			// forward writes the response through the request dispatcher, so null is returned and
			// Struts does not forward again.
			forward(page, mapping, request, response);
			LOG.info("End of dispatcher call"); //$NON-NLS-1$
			LOG.info("---------------------------------------------------"); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Reads the Hibernate Session stored as "hibernate_session" and commits its transaction only
	 * when one is active. It is reached only when execute finished without an exception.
	 */
	private void commit(HttpSession httpSession) throws Exception {
		Session hSession = (Session) httpSession.getAttribute("hibernate_session");
		LOG.info("Hibernate session " + hSession.toString());
		Transaction transaction = hSession.getTransaction();
		if (transaction.isActive()) {
			transaction.commit();
			LOG.info("Commit transaction " + transaction);
		}
	}

	/**
	 * Returns null instead of throwing when the class is missing or cannot be created; execute
	 * turns that into an UJSException.
	 */
	private Activity defineCommand(String cmd) {
		try {
			return (Activity) Class.forName(new StringBuilder(DEFAULT_PACKAGE).append(".").append(cmd).toString()).newInstance();
		} catch (InstantiationException ex) {
			LOG.warn(ex.getMessage());
		} catch (IllegalAccessException ex) {
			LOG.warn(ex.getMessage());
		} catch (ClassNotFoundException ex) {
			LOG.warn(ex.getMessage());
		}
		return null;
	}

	/**
	 * Обеспечивает перед исполнением активности наличие нужного контекста.
	 * Контекст ищется по имени (префикс <code>s_</code>) и создаётся при отсутствии.
	 * @param current <code>Context</code>
	 * @param ctxId <code>String</code>
	 * @return <code>Context</code> или null, если имя не начинается с <code>s_</code>
	 */
	protected Context createSubContextByName(Context current, String ctxId) {
		Context esc = null;
		if (ctxId != null && ctxId.startsWith("s_")) {
			esc = current.getContextByName(ctxId);
			if (esc == null)
				esc = current.createSubContext(ctxId);
		}
		return esc;
	}

	/**
	 * Метод создания активности по полному имени класса.
	 * @param className <code>String</code>
	 * @return <code>Activity</code>
	 * @throws Exception
	 */
	protected Activity getInstance(String className) throws Exception {
		return (Activity) Class.forName(className).newInstance();
	}

	/**
	 * Выполняет forward на страницу page.
	 * @param page <code>String</code>
	 * @param mapping <code>ActionMapping</code>
	 * @param request <code>HttpServletRequest</code>
	 * @param response <code>HttpServletResponse</code>
	 * @throws Exception
	 */
	private void forward(String page, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// A page named "<page>_blank" takes precedence over "<page>". No-cache headers are
			// added before forwarding, and a null or "none" page sends nothing.
			if (page != null && !"none".equals(page)) { //$NON-NLS-1$
				ActionForward af = mapping.findForward(page + "_blank");

				if (af == null) {
					af = mapping.findForward(page);
				}
				LOG.info(af.getPath());
				response.addHeader("pragma", "no-store,no-cache");
				response.addHeader("cache-control", "no-cache, no-store,must-revalidate, max-age=-1");
				response.addHeader("expires", "-1");
				request.getRequestDispatcher(af.getPath()).forward(request, response);
			}
		} catch (Exception ex) {
			LOG.error("", ex); //$NON-NLS-1$
			throw ex;
		}
	}
}
