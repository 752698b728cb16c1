/*
 * Deletes objects chosen on a form and keeps the form's in-memory child collections in step with
 * the database. process reads the request parameters and the Hibernate session, then calls the
 * static delete. delete resolves the object type and checks whether every id belongs to one ware
 * type from WareTypesForDel. If so, it removes rows with direct SQL DELETE statements over the
 * tables that ServerDBHelper lists; otherwise it deletes each instance through the object model.
 * After the "calculationDetalis" children are deleted, process logs the deletion against the
 * declaration the form belongs to.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.dbserver.ServerDBHelper;
import com.torvaren.customs.dbserver.WareTypesForDel;
import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.ObjectDeletedException;
import org.hibernate.Session;

public class Delete implements Activity {
    /**
     * One logger shared by all calls, because the deletion helpers are static.
     */
    private static Logger log = Logger.getLogger(Delete.class);

    public Delete() {
    }

    public void process(
            Context ctx,
            ActionMapping mapping,
            HttpServletRequest request,
            HttpServletResponse response,
            Parameters param
    )
            throws Exception {
        // The Hibernate session is kept in the HTTP session under "hibernate_session" and serves
        // both instance deletion and raw JDBC statements.
        Session hs = (Session) request.getSession().getAttribute("hibernate_session");
        // The name of the parameter that carries the ids is itself a parameter; without it the ids
        // come from "iid". Example: deleteSetIdName=wareId reads every wareId value.
        String idName = param.getParameterValue("deleteSetIdName");
        String[] iid = param.getParameterValues(idName != null ? idName : "iid");
        String typeChild = param.getParameterValue("typeChild");
        String name = param.getParameterValue("typeName");

        delete(ctx, hs, name, typeChild, iid);

        // The form may show the declaration itself, or an FccpWare whose "declaration" property
        // supplies the declaration to log against.
        if ("calculationDetalis".equals(typeChild)) {
            Form form = (Form) ctx.getSessionObject("_form");
            if (Util.instanceOf(form.getInstance(), "DTDeclaration")) {
                new PaymentComissionLogger().logDecDeletion(request, form.getInstance(), "DELETE_B_from_decl");
            } else if (Util.instanceOf(form.getInstance(), "FccpWare")) {
                new PaymentComissionLogger().logDecDeletion(request, (Instance) Util.get(form.getInstance(), "declaration"), "DELETE_B_from_decl");
            }
        }
    }

    /**
     * Does nothing when no type name is given; typeChild names the form collection to trim and may
     * be null.
     */
    public static void delete(Context ctx, Session hs, String name, String typeChild, String[] iid) throws Exception {
        if (name == null) {
            // Если не задано имя типа объекта, который следует удалить ничего не делаем
            return;
        }

        Type type = null;

        // A failed type lookup logs a block with the type, every id and the child name, then
        // rethrows the original exception to the caller.
        try {
            type = ctx.getTypeFactory().getType(name);
        } catch (Exception e) {
            // Если не удалось получить тип объекта, то пишем в лог
            log.error("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            log.error(e.getMessage());
            log.error("type=\"" + name + "\"");
            for (String id : iid) {
                log.error("IID=\"" + id + "\"");
            }
            log.error("type_child=\"" + typeChild + "\"");
            log.error("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            throw e;
        }

        // The current form is taken from the session so that deleted ids can also be dropped from
        // its child collections.
        Form form = (Form) ctx.getSessionObject("_form");
        WareTypesForDel typeForDel = null;

        // The instance of the first id picks the ware type; the first matching enum constant in
        // declaration order wins and the loop stops.
        WareTypesForDel[] wareTypes = WareTypesForDel.values();
        for (int i = 0; i < wareTypes.length; i++) {
            if (Util.instanceOf(type.getInstance(new Long(iid[0])), wareTypes[i].getWareType())) {
                typeForDel = wareTypes[i];
                break;
            }
        }

        // The bulk SQL path is used only if every id is an instance of that type. Example: ids {5,
        // 7} where 5 is a matching ware and 7 is not sets create to false and falls back to
        // deleting one instance at a time.
        if (typeForDel != null) {
            boolean create = true;
            for (int i = 0; i < iid.length; i++) {
                if (!Util.instanceOf(type.getInstance(new Long(iid[i])), typeForDel.getWareType())) {
                    create = false;
                    break;
                }
            }
            if (create) {
                String[][] tables = ServerDBHelper.getTablesWithWareIds(typeForDel);
                String[][] childTypesOnParentForm = ServerDBHelper.getChildTypesOnParentForm(typeForDel);
                execQueryForDelete(tables, childTypesOnParentForm, iid, hs, typeChild, form);
                // The bulk path already updated the form, so the per-instance loop must not run as
                // well.
                return;
            }
        }

        // Если был передан массив идентификтаров
        for (int i = 0; i < iid.length; i++) {
            // A non-numeric id only prints a stack trace, and the loop goes on with the next id.
            try {
                // Преобразуем идентификатор в число
                Long id = new Long(iid[i]);
                Instance in = null;
                try {
                    // Получаем экземпляр объекта с заданным идентификатором
                    in = type.getInstance(id);
                } catch (ObjectDeletedException e) {
                    log.error("The object already was deleted! Wrapped error ....");
                    log.error(e.getMessage());
                    log.error("The object already was deleted! Wrapped error ....", e);
                    continue;
                }
                if (in != null) {
                    // Удаляем экземпляр
                    in.delete();
                }

                // Удаляем элемент массива children с заданным идентификатором
                removeFromTypeChild(typeChild, form, id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overload that reads the collection name from the "typeChild" parameter.
     */
    public static void removeFromTypeChild(Parameters param, Form form, Long id) {
        String child = param.getParameterValue("typeChild");
        Delete.removeFromTypeChild(child, form, id);
    }

    /**
     * Removes only the first element with a matching id and then stops; without a collection name
     * or form it does nothing.
     */
    public static void removeFromTypeChild(String typeChild, Form form, Long id) {
        // Проверяем задано ли имя коллекции и форма
        if (typeChild == null || form == null) return;

        // Получаем коллекцию
        Collection<Instance> col = form.getChildCollection(typeChild);
        // Проходимся по всем элементам коллекции
        for (Iterator<Instance> it = col.iterator(); it.hasNext(); ) {
            Instance in = it.next();
            // Если найден нужный элемент, то удаляем его из коллекции
            if (in.id().equals(id)) {
                it.remove();
                // Выходим из цикла
                return;
            }
        }
    }

    /**
     * Builds a comma-separated id list; Long.parseLong normalises each id and throws on a
     * non-numeric one before any SQL runs. Example: {"12", "034"} gives "12, 34".
     */
    private static void execQueryForDelete(String[][] tables, String[][] childTypesOnParentForm, String[] iid, Session hs, String typeChild, Form form) throws Exception {
        String idsToDel = "";
        boolean isPast = false;
        for (int i = 0; i < iid.length; i++) {
            if (isPast) {
                idsToDel += ", ";
            }
            isPast = true;
            idsToDel += Long.parseLong(iid[i]);
        }
        // Each entry of tables is a pair [table, column], and each pair gets one DELETE with the
        // same id list. A failure is logged and rethrown, so the later tables are not touched.
        for (int i = 0; i < tables.length; i++) {
            Connection hc = null;
            Statement stmt = null;
            try {
                hc = hs.connection();
                String query = "delete from " + tables[i][0] + " where " + tables[i][1] + " in (" + idsToDel + ")";
                log.info(query);
                stmt = hc.createStatement();
                stmt.execute(query);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw e;
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        // After the SQL succeeds, each deleted id is dropped from the form's own child collection.
        for (int i = 0; i < iid.length; i++) {
            Long currentId = new Long(iid[i]);
            removeFromTypeChild(typeChild, form, currentId);
        }
        // Each pair is [collection name, property name]. It removes elements on the form whose
        // property refers to a deleted id.
        if (childTypesOnParentForm != null) {
            for (String[] pair : childTypesOnParentForm) {
                for (int i = 0; i < iid.length; i++) {
                    Long currentId = new Long(iid[i]);
                    Delete.removeFromTypeChildOnParentForm(pair[0], pair[1], form, currentId);
                }
            }
        }
        return;
    }

    /**
     * Unlike removeFromTypeChild, it removes every matching element, and it skips a collection
     * that is null.
     */
    private static void removeFromTypeChildOnParentForm(String typeChild, String parentTypeChidl, Form form, Long id) {
        // Проверяем задана ли форма
        if (form == null) return;

        // Получаем коллекцию
        Collection<Instance> col = form.getChildCollection(typeChild);
        if (col != null) {
            // Проходимся по всем элементам коллекции
            for (Iterator<Instance> it = col.iterator(); it.hasNext(); ) {
                Instance in = it.next();
                // Reads the referenced parent entity through the property named by
                // parentTypeChidl; elements without one are left alone.
                Instance currentLookupedParentEntity = (Instance) Util.get(in, parentTypeChidl);
                // Если найден нужный элемент, то удаляем его из коллекции
                if (currentLookupedParentEntity != null && currentLookupedParentEntity.id().equals(id)) {
                    it.remove();
                }
            }
        }
    }
}
