/*
 * Looks up a classifier record matching a form party's unique number and address, and sends the
 * found values back as a Choice on the inherited definition. control first reads the old number
 * and name from the session form and then applies the request parameters. Unless createByInstance
 * ends the request, it builds an example record, filters for matches, and either copies a single
 * match into the form, clears the fields, or stores a new record. createJSON turns a given result
 * collection into the same kind of Choice, a not-found message, or a request for filtering.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class TSUniqueNumberControl extends SynchronizeControl {

    /**
     * The typeName parameter names the unique-number component, and its address fields sit under
     * the same name with the Foreign suffix cut off. For example, consigneeForeign gives keys
     * consigneeForeign.uniqueNumber and consignee.name.
     */
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form) ctx.getSessionObject("_form");
        String nameUnique = param.getParameterValue("typeName");
        String name = nameUnique;
        // indexOf finds the first occurrence, so only the text before the first Foreign is kept.
        if (name.endsWith("Foreign")) {
            name = name.substring(0, name.indexOf("Foreign"));
        }
        // The old number and name are read before form.update so that they hold the values from
        // before this request's changes, which decide the no-match branch below.
        String oldNumber = (String) Util.get(form.getInstance(), nameUnique + ".uniqueNumber");
        String oldName = (String) Util.get(form.getInstance(), name + ".name");

        form.update(param);
        // When createByInstance returns true, the definition is returned as it stands and no
        // lookup is done.
        if (createByInstance(ctx, response, param)) {
            return definition;
        }

        Instance in = form.getInstance();
        Type type = in.getType();
        ComponentAttribute attr = (ComponentAttribute) type.getAttribute(nameUnique);
        Instance curr = (Instance) Util.get(in, nameUnique);
        // The example is built on a fresh instance of the component's basis type, and the current
        // address values plus the global date as both onDate and offDate are set on it as filter
        // criteria.
        curr = Util.copy(curr, attr.getBasisType().newInstance());
        Util.set(curr, Util.get(in, name + ".name"), "name");
        Util.set(curr, Util.get(in, name + ".postalCode"), "postalCode");
        Util.set(curr, Util.get(in, name + ".region"), "region");
        Util.set(curr, Util.get(in, name + ".city"), "city");
        Util.set(curr, Util.get(in, name + ".streetHouse"), "streetHouse");
        Util.set(curr, Util.get(in, name + ".house"), "house");
        Util.set(curr, Util.get(in, name + ".room"), "room");
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        PredictableType ct = (PredictableType) curr.getType();
        // The page size caps the filter result at ten records.
        ct.setPageSize(10);

        Collection<Instance> col = ct.filterByExample("OnOffInsertByNumber", curr).getInstances();
        // Only an exact single match fills the form. With two or more matches neither branch runs
        // and the definition goes back without a new choice.
        if (col.size() == 1) {
            Instance sub = (Instance) col.iterator().next();
            // The matched values overwrite both the form instance and, through the Choice, the
            // fields shown to the client, so the two stay the same.
            Util.set(in, Util.get(sub, "uniqueNumber"), nameUnique + ".uniqueNumber");
            Util.set(in, Util.get(sub, "name"), name + ".name");
            Util.set(in, Util.get(sub, "postalCode"), name + ".postalCode");
            Util.set(in, Util.get(sub, "region"), name + ".region");
            Util.set(in, Util.get(sub, "city"), name + ".city");
            Util.set(in, Util.get(sub, "streetHouse"), name + ".streetHouse");
            Util.set(in, Util.get(sub, "house"), name + ".house");
            Util.set(in, Util.get(sub, "room"), name + ".room");

            Choice ch = new Choice();
            ch.add(nameUnique + ".uniqueNumber", "", Format.c((Object) Util.get(sub, "uniqueNumber")), 0);
            ch.add(name + ".name", "", Format.c((Object) Util.get(sub, "name")), 0);
            ch.add(name + ".postalCode", "", Format.c((Object) Util.get(sub, "postalCode")), 0);
            ch.add(name + ".region", "", Format.c((Object) Util.get(sub, "region")), 0);
            ch.add(name + ".city", "", Format.c((Object) Util.get(sub, "city")), 0);
            ch.add(name + ".streetHouse", "", Format.c((Object) Util.get(sub, "streetHouse")), 0);
            ch.add(name + ".house", "", Format.c((Object) Util.get(sub, "house")), 0);
            ch.add(name + ".room", "", Format.c((Object) Util.get(sub, "room")), 0);
            definition.addChoice(ch);
        } else if (col.size() == 0) {
            // The condition reads as: old number non-empty, or old name null or empty. For
            // example, an old number of "" and an old name of "X" fails every part and goes to the
            // else branch.
            if (oldNumber != null && !"".equals(oldNumber) || oldName == null || "".equals(oldName)) { // Это ветка когда был заполнен идентификационный номер или не было заполнено ФИО

                // The address fields are blanked in the form and in a Choice of empty strings, so
                // the client shows the same cleared values.
                Util.set(in, "", name + ".name");
                Util.set(in, "", name + ".postalCode");
                Util.set(in, "", name + ".region");
                Util.set(in, "", name + ".city");
                Util.set(in, "", name + ".streetHouse");
                Util.set(in, "", name + ".house");
                Util.set(in, "", name + ".room");

                Choice ch = new Choice();
                ch.add(name + ".name", "", "", 0);
                ch.add(name + ".postalCode", "", "", 0);
                ch.add(name + ".region", "", "", 0);
                ch.add(name + ".city", "", "", 0);
                ch.add(name + ".streetHouse", "", "", 0);
                ch.add(name + ".house", "", "", 0);
                ch.add(name + ".room", "", "", 0);
                definition.addChoice(ch);
            } else {// это ветка когда было заполнено ФИО, но не был заполнен идентификационный номер
                // A new classifier record is built from the form's current values, dated from the
                // global date and marked with isSystem false, then stored.
                Instance sub = ct.newInstance();
                Util.set(sub, Util.get(in, nameUnique + ".uniqueNumber"), "uniqueNumber");
                Util.set(sub, Util.get(in, name + ".name"), "name");
                Util.set(sub, Util.get(in, name + ".postalCode"), "postalCode");
                Util.set(sub, Util.get(in, name + ".region"), "region");
                Util.set(sub, Util.get(in, name + ".city"), "city");
                Util.set(sub, Util.get(in, name + ".streetHouse"), "streetHouse");
                Util.set(sub, Util.get(in, name + ".house"), "house");
                Util.set(sub, Util.get(in, name + ".room"), "room");
                Util.set(sub, globalDate, "onDate");
                Util.set(sub, Boolean.FALSE, "isSystem");
                sub.store();
                col = new ArrayList<Instance>();
                col.add(sub);
            }
        }
        return definition;
    }

    /**
     * Unlike control, the full name keeps its Foreign suffix for the uniqueNumber key, and only
     * the other fields use the shortened name.
     */
    @Override
    protected void createJSON(Collection<Instance> col,
            Parameters param, String name) throws Exception {
        String nameUnique = name;
        String nameOther = name;
        if (name.endsWith("Foreign")) {
            nameOther = name.substring(0, name.indexOf("Foreign"));
        }
        // An empty collection adds a not-found message, one record becomes the current instance
        // and a Choice, and more than one asks the client to filter.
        if (col.size() == 0) {
            definition.addMessage("Такого значения в классификаторе не найдено.");
        } else if (col.size() == 1) {
            Instance sub = (Instance) col.iterator().next();
            setInstance(sub);
            Choice ch = new Choice();

            ch.add(nameUnique + ".uniqueNumber", "", Format.c((Object) Util.get(sub, "uniqueNumber")), 0);
            ch.add(nameOther + ".name", "", Format.c((Object) Util.get(sub, "name")), 0);
            ch.add(nameOther + ".postalCode", "", Format.c((Object) Util.get(sub, "postalCode")), 0);
            ch.add(nameOther + ".region", "", Format.c((Object) Util.get(sub, "region")), 0);
            ch.add(nameOther + ".city", "", Format.c((Object) Util.get(sub, "city")), 0);
            ch.add(nameOther + ".streetHouse", "", Format.c((Object) Util.get(sub, "streetHouse")), 0);
            ch.add(nameOther + ".house", "", Format.c((Object) Util.get(sub, "house")), 0);
            ch.add(nameOther + ".room", "", Format.c((Object) Util.get(sub, "room")), 0);
            definition.addChoice(ch);
        } else {
            definition.setNeedFilter(true);
        }
    }

}
