/*
 * Base for activities that delete one kind of per-ware record with direct SQL. Subclasses give the
 * table and the name of the ware property holding those records. process chooses by the
 * WareIdToDel parameter: "ALL" clears the records of every ware of the declaration on the parent
 * context's form, and "CURRENT" deletes the selected record ids on the current form. Both paths
 * then update the in-memory collections so the form matches the database. A static helper deletes
 * the records of given ware ids from any table.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

public abstract class DeleteAllRecordsInAllWares implements Activity {
    /**
     * Named after the concrete subclass, so its log lines show which record kind was deleted.
     */
    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Table of the records; the SQL here filters it by its "ware" and "id" columns.
     */
    protected abstract String getTableName();

    /**
     * Ware property holding the records in memory, also used in log and error messages.
     */
    protected abstract String getSetName();

    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param)
            throws Exception {

        Session hs = (Session) request.getSession().getAttribute("hibernate_session");
        // A missing parameter becomes an empty string, which reaches the error branch.
        String paramType = (param.getParameterValue("WareIdToDel") == null) ? "" : param.getParameterValue("WareIdToDel");

        if ("ALL".equals(paramType)) {
            // "ALL" takes the form from the parent context; "CURRENT" takes it from this context.
            this.delFromAllWares(hs, (Form) ctx.getParent().getSessionObject("_form"));
        } else if ("CURRENT".equals(paramType)) {
            this.deleteInCurrentWareIIDs(hs, (Form) ctx.getSessionObject("_form"), param);
        } else {
            log.info("ERROR!!! Не валидный параметр deleteSetIdName!!!");
            throw new Exception("Не валидный параметр deleteSetIdName!");
        }
    }

    protected void delFromAllWares(Session hs, Form form) throws UJSException {
        Instance dec = form.getInstance();
        // For an ECIndividualWaybill form, the wares come from its "declaration" property.
        if (Util.instanceOf(dec, "ECIndividualWaybill")) {
            dec = (Instance) Util.get(dec, "declaration");
        }
        Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");
        // Ware ids are joined with ", ". Example: wares 3 and 8 give "ware in (3, 8)".
        StringBuffer ids = new StringBuffer();
        int i = 0;
        for (Instance ware : wares) {
            if (i != 0) {
                ids.append(", ");
            }
            ids.append(ware.id());
            i++;
        }
        String sql = "delete from " + getTableName() + " where ware in (" + ids.toString() + ")";

        Statement st = null;
        try {
            log.info("[Delete " + getSetName() + " in all wares] " + sql);
            st = hs.connection().createStatement();
            st.execute(sql);
            // The in-memory collections are cleared only after the SQL succeeds, so a failed
            // delete leaves the form unchanged.
            for (Instance ware : wares) {
                Collection<Instance> col = (Collection<Instance>) Util.get(ware, getSetName());
                col.clear();
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw new UJSException("Невозможно удалить информацию о " + getSetName(), e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Ids come from the parameter named by deleteSetIdName, or "iid" by default. Long.parseLong
     * rejects a non-numeric id before any SQL runs.
     */
    protected void deleteInCurrentWareIIDs(Session hs, Form form, Parameters param) throws UJSException {
        String idName = param.getParameterValue("deleteSetIdName");
        String[] iid = param.getParameterValues(idName != null ? idName : "iid");

        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < iid.length; i++) {
            if (i != 0) {
                ids.append(", ");
            }
            ids.append(Long.parseLong(iid[i]));
        }

        String sql = "delete from " + getTableName() + " where id in (" + ids.toString() + ")";
        Statement st = null;
        try {
            log.info("[Delete " + getSetName() + "] " + sql);
            st = hs.connection().createStatement();
            st.execute(sql);
            // Each deleted id is also removed from the form collection named by the "typeChild"
            // parameter.
            for (int i = 0; i < iid.length; i++) {
                Delete.removeFromTypeChild(param, form, new Long(iid[i]));
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw new UJSException("Невозможно удалить информацию о " + getSetName(), e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Static and independent of the subclass table, so it takes the table name from the caller. It
     * neither logs nor reports errors on closing the statement.
     */
    public static void deleteInSelectedWaresAllRecords(HttpServletRequest request, String[] wareIIDs, String tableName) throws UJSException {
        Session hs = (Session) request.getSession().getAttribute("hibernate_session");
        StringBuffer ids = new StringBuffer();
        int i = 0;
        for (String id : wareIIDs) {
            if (i != 0) {
                ids.append(", ");
            }
            ids.append(Long.parseLong(id));
            i++;
        }
        String sql = "delete from " + tableName + " where ware in (" + ids.toString() + ")";

        Statement st = null;
        try {
            st = hs.connection().createStatement();
            st.execute(sql);
        } catch (SQLException e) {
            throw new UJSException("Невозможно удалить информацию", e);
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
