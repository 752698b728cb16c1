/*
 * Purges declarations marked isTrash=1 for six kinds of declaration, which process handles in the
 * order of prefixes. For each kind that has a ware type, the child rows linked to its wares are
 * deleted first from the tables ServerDBHelper lists. After that, the ids of the trash
 * declarations are gathered and deleted from the Instance table. All ids go into IN lists of at
 * most BATCH_SIZE entries. Three lookup methods map each prefix to its ware type, declaration
 * table and ware table.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.dbserver.ServerDBHelper;
import com.torvaren.customs.dbserver.WareTypesForDel;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DeleteAllTrash implements Activity {
    private static Logger log = Logger.getLogger(DeleteAllTrash.class);

    /**
     * Largest number of ids in one IN list. Example: 2500 ids give statements of 1000, 1000 and
     * 500; the last one is sent after the loop.
     */
    private static final int BATCH_SIZE = 1000;
    private String[] prefixes = new String[]{"dt", "td", "dcc1", "fccp", "tdts", "gc"};

    public DeleteAllTrash() {
    }

    public void process(
            Context ctx,
            ActionMapping mapping,
            HttpServletRequest request,
            HttpServletResponse response,
            Parameters param) throws Exception {

        Session hs = (Session) request.getSession().getAttribute("hibernate_session");
        for (String prefix : prefixes) {
            // "tdts" and "gc" have no ware type, so their child rows are not deleted;
            // deleteChildren would return early for them anyway.
            if (!("tdts".equals(prefix) || "gc".equals(prefix))) {
                deleteChildren(hs.connection(), prefix);
            }
            // Declaration ids are read only after the child rows are gone, so children are always
            // deleted before their declarations.
            List<Long> declIds = defineDeclIds(hs.connection(), prefix);

            StringBuffer sb = new StringBuffer(1024);
            boolean first = true;
            int i = 0;
            for (Long j : declIds) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(j);
                i++;

                // i counts the ids added so far. Every thousandth id sends the batch and resets
                // the buffer and the first flag.
                if (i % BATCH_SIZE == 0) {
                    delete(hs.connection(), new StringBuilder("delete from Instance where id in (").append(sb.toString()).append(")").toString());
                    sb.setLength(0);
                    first = true;
                }
            }

            // Sends the remainder; an empty id list sends no statement at all.
            if (sb.length() != 0) {
                delete(hs.connection(), new StringBuilder("delete from Instance where id in (").append(sb.toString()).append(")").toString());
            }
        }
    }

    private void deleteChildren(Connection con, String prefix) throws SQLException, UJSException {
        WareTypesForDel typeForDel = getTypeForDel(prefix);
        if (typeForDel == null) {
            return;
        }

        // Returns the ids of the wares that belong to trash declarations of this kind.
        List<Long> wareIds = defineWareIds(con, prefix);
        if (wareIds.isEmpty()) {
            return;
        }

        String[][] tables = ServerDBHelper.getTablesWithWareIds(typeForDel);
        StringBuffer sb = new StringBuffer(1024);
        boolean first = true;
        int i = 0;
        for (Long j : wareIds) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            sb.append(j);
            i++;

            if (i % BATCH_SIZE == 0) {
                // Each batch of ware ids is deleted from every listed table, one statement per
                // [table, column] pair.
                for (int k = 0; k < tables.length; k++) {
                    delete(con,
                            new StringBuilder("delete from ").append(tables[k][0])
                                    .append(" where ").append(tables[k][1]).append(" in (")
                                    .append(sb.toString()).append(")")
                                    .toString());
                }
                sb.setLength(0);
                first = true;
            }
        }

        if (sb.length() != 0) {
            for (int k = 0; k < tables.length; k++) {
                delete(con,
                        new StringBuilder("delete from ").append(tables[k][0])
                                .append(" where ").append(tables[k][1]).append(" in (")
                                .append(sb.toString()).append(")")
                                .toString());
            }
        }
    }

    private void delete(Connection con, String sql) throws UJSException {
        Statement st = null;
        try {
            // Logs the SQL only up to the first '(' followed by "(?)", so the id list is left out;
            // every caller builds its SQL with "in (".
            log.info(new StringBuilder("[Delete] ").append(sql.substring(0, sql.indexOf('('))).append("(?)").toString());
            st = con.createStatement();
            st.execute(sql);
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            // Wrapping the error stops process, so later batches and prefixes are not deleted.
            throw new UJSException("Невозможно удалить декларации", e);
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

    private List<Long> defineWareIds(Connection con, String prefix) throws SQLException {
        List<Long> wareIds = new ArrayList<Long>(1024);
        // A prefix without both a declaration table and a ware table yields an empty list.
        if (getDeclTable(prefix) == null || getWareTable(prefix) == null) {
            return wareIds;
        }

        // Example for "dt": SELECT w.id FROM DTDeclaration AS d INNER JOIN DTWare AS w ON
        // w.declaration=d.id WHERE d.isTrash=1.
        String tmp = new StringBuilder("SELECT w.id FROM ").append(getDeclTable(prefix))
                .append(" AS d INNER JOIN ").append(getWareTable(prefix))
                .append(" AS w ON w.declaration=d.id WHERE d.isTrash=1").toString();

        log.info(tmp);
        PreparedStatement ps = con.prepareStatement(tmp);
        ResultSet rs = ps.executeQuery();
        try {
            while (rs.next()) {
                wareIds.add(rs.getLong(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

        return wareIds;
    }

    private List<Long> defineDeclIds(Connection con, String prefix) throws SQLException {
        List<Long> declIds = new ArrayList<Long>(1024);
        if (getDeclTable(prefix) == null) {
            return declIds;
        }

        // Example for "gc": SELECT id FROM GuaranteeCertificate WHERE isTrash=1.
        String tmp = new StringBuilder("SELECT id FROM ").append(getDeclTable(prefix)).append(" WHERE isTrash=1").toString();
        log.info(tmp);
        PreparedStatement ps = con.prepareStatement(tmp);
        ResultSet rs = ps.executeQuery();
        try {
            while (rs.next()) {
                declIds.add(rs.getLong(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

        return declIds;
    }

    /**
     * Only four of the six prefixes map to a ware type; any other prefix gives null.
     */
    private WareTypesForDel getTypeForDel(String prefix) {
        if ("dt".equals(prefix)) {
            return WareTypesForDel.DT;
        } else if ("td".equals(prefix)) {
            return WareTypesForDel.TD;
        } else if ("dcc1".equals(prefix)) {
            return WareTypesForDel.DCC1;
        } else if ("fccp".equals(prefix)) {
            return WareTypesForDel.FCCP;
        }
        return null;
    }

    /**
     * Maps each of the six prefixes to its declaration table, and any other prefix to null.
     */
    private String getDeclTable(String prefix) {
        if ("dt".equals(prefix)) {
            return "DTDeclaration";
        } else if ("td".equals(prefix)) {
            return "TDDeclaration";
        } else if ("dcc1".equals(prefix)) {
            return "Dcc1Declaration";
        } else if ("fccp".equals(prefix)) {
            return "FccpDeclaration";
        } else if ("tdts".equals(prefix)) {
            return "TDTSDeclaration";
        } else if ("gc".equals(prefix)) {
            return "GuaranteeCertificate";
        }

        return null;
    }

    /**
     * Only the four prefixes with wares have a ware table.
     */
    private String getWareTable(String prefix) {
        if ("dt".equals(prefix)) {
            return "DTWare";
        } else if ("td".equals(prefix)) {
            return "TDWare";
        } else if ("dcc1".equals(prefix)) {
            return "Dcc1Wares";
        } else if ("fccp".equals(prefix)) {
            return "FccpWares";
        }
        return null;
    }
}
