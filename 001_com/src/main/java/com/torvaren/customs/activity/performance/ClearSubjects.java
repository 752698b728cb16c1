/*
 * Deletes BelarusSubject rows whose updated timestamp is before a fixed cutoff, then compresses
 * that table, using a JDBC connection taken from a Hibernate session. process only captures the
 * servlet context. clear uses that context to publish a "block_flag" attribute for as long as the
 * work runs. It also raises the Dispatcher updating flag, and the final finally block clears both
 * markers whether the delete succeeds or fails.
 */
package com.torvaren.customs.activity.performance;

import com.torvaren.configurator.context.SessionContext;
import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.Dispatcher;
import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ClearSubjects implements Activity {
    /**
     * Assigned in process before clear is called, because clear reads it in its very first
     * statement.
     */
    private ServletContext srvCtx = null;

    private Logger log = Logger.getLogger(this.getClass());

    public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request, HttpServletResponse response,
                        Parameters param) throws Exception {
        srvCtx = request.getSession().getServletContext();

        clear();
    }

    private void clear() throws UJSException {
        // Raised before any database work starts. The first finally removes it only if the session
        // or transaction could not be started; otherwise the second finally removes it.
        srvCtx.setAttribute("block_flag", "true");

        SingleSessionContext ctx = new SingleSessionContext();
        Session session;
        Transaction tran;
        boolean started = false;
        try {
            session = ctx.createSession(null, null);
            // These calls change the settings of the factory returned by SessionContext, not of
            // the session just opened.
            SessionContext.getSessionFactory().getSettings().setJdbcBatchSize(100);
            SessionContext.getSessionFactory().getSettings().setSecondLevelCacheEnabled(false);
            tran = session.beginTransaction();
            // Once this is true, the later finally takes over responsibility for removing
            // block_flag.
            started = true;
        } finally {
            if (!started)
                srvCtx.removeAttribute("block_flag");
        }

        Statement st = null;
        try {
            Dispatcher.setUpdating(true);
            Connection con = session.connection();
            st=con.createStatement();
            log.info("delete from BelarusSubject where updated<'2007-03-22 00:00:00'");
            // The cutoff is a literal in the SQL, so every run targets the same rows.
            st.execute("delete from BelarusSubject where updated<'2007-03-22 00:00:00'");
            // Derby's SYSCS_COMPRESS_TABLE rebuilds DBO.BELARUSSUBJECT to return the space freed
            // by the delete; the final argument 1 selects sequential mode.
            st.execute("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE('DBO', 'BELARUSSUBJECT', 1)");
            log.info("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE('DBO', 'BELARUSSUBJECT', 1)");
            if(tran.isActive())
                tran.commit();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (tran != null && tran.isActive()) tran.rollback();
            // The exception is rolled back and rethrown as a UJSException whose message says the
            // database could not be cleared.
            throw new UJSException("Невозможно очистить базу данных.", e);
        } catch (Error e) {
            log.error(e.getMessage(), e);
            if (tran != null && tran.isActive()) tran.rollback();
        }finally {
            // Failures while closing the statement are ignored so that the session, the context
            // and both flags below are still released.
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
            session.close();
            ctx.destroy();

            Dispatcher.setUpdating(false);
            srvCtx.removeAttribute("block_flag");
        }
    }
}
