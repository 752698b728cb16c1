/*
 * Struts entry point for request actions. It builds the engine context and parsed parameters from
 * the HTTP request, then resolves the first command to a forward whose path names the Activity to
 * run. The activity runs while the context's monitor is held. Afterwards the parameters and
 * context are exposed on the request, and the Hibernate transaction kept in the HTTP session is
 * committed. Returning null tells Struts that no forward follows.
 */
package com.torvaren.customs.request.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.Dispatcher;
import com.torvaren.ujs.engine.EngineInfo;
import com.torvaren.ujs.engine.UJSException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Диспетчер запросов
 *
 */
public class RequestDispatcher extends Dispatcher {

    private static final Logger LOG = Logger.getLogger(RequestDispatcher.class);

    /**
     * Выполняет активность, соответствующую команде запроса, и подтверждает
     * транзакцию
     *
     * @param mapping -
     * @param form -
     * @param request -
     * @param response -
     * @return
     * @throws Exception
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        final EngineInfo info = new EngineInfo();
        final Context ctx = this.initialize(request, info);
        LOG.info(request.getSession().getId());
        final List<String> commands = info.getCommands();
        final Parameters parameters = info.getParameters();
        Context currentCtx = null;
        // Requests that get the same Context object from initialize pass through this block one at
        // a time.
        synchronized (ctx) {
            try {
                // Only the first command is used. An empty command list throws
                // IndexOutOfBoundsException here, which the catch below logs and rethrows.
                final ActionForward forward = mapping.findForward(commands.get(0));
                if (forward == null) {
                    throw new UJSException("Неизвестная команда. Команда=" + commands.get(0));
                }
                final Activity activity = this.getInstance(forward.getPath());
                currentCtx = ctx;
                LOG.info("Context id=" + currentCtx.getId());
                LOG.info(activity.getClass().getName());
                activity.process(currentCtx, mapping, request, response, parameters);
            } catch (Exception ex) {
                LOG.error("", ex);
                throw ex;
            } finally {
                // currentCtx is still null if the forward lookup or activity creation failed, so
                // the original context is used to publish the parameters.
                if (currentCtx == null) {
                    currentCtx = ctx;
                }
                currentCtx.putObject("param", parameters);
                request.setAttribute("_current_ctx", currentCtx);
            }
            // Runs only when no exception escaped, because the catch rethrows. After a failure the
            // transaction is left uncommitted.
            this.commit(request.getSession());
            LOG.info("End of request dispatcher call");
            LOG.info("---------------------------------------------------");
        }
        return null;
    }

    /**
     * Осуществляет подтверждение результатов транзакции
     *
     * @param httpSession - Сессия
     * @throws Exception
     */
    private void commit(HttpSession httpSession) throws Exception {
        // A missing hibernate_session attribute makes the toString call below throw
        // NullPointerException.
        final Session hibernateSession = (Session) httpSession.getAttribute("hibernate_session");
        LOG.info("Hibernate session " + hibernateSession.toString());
        final Transaction transaction = hibernateSession.getTransaction();
        // Commits only an active transaction; an inactive one is left as it is.
        if (transaction.isActive()) {
            transaction.commit();
            LOG.info("Commit transaction " + transaction);
        }
    }
}
