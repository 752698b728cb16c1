/*
 * Looks up the record for one component of the session form, named by the typeName parameter, that
 * is valid on the request's global date, then either syncs with it or creates it. The form is
 * updated from the request first, but the component's number from before that update is kept, so
 * the code can tell a number edit from an edit of other fields. A single match pushes its number
 * into the form and, if the number was not changed, saves the form's non-empty fields onto that
 * record. No match stores a new record built from the form. The resulting collection goes to the
 * inherited createJSON, which fills the inherited definition.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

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

/**
 * Контрол для SynchronizeControl 
 * 
 *
 */
public class IdCardNumberControl extends SynchronizeControl
{
    @SuppressWarnings("unchecked")
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response, Parameters param)
        throws Exception
    {
        Date globalDate = Util.getGlobalDate(request);
        String name = param.getParameterValue("typeName");        
        Form form = (Form)ctx.getSessionObject("_form");
        // Read before form.update so it holds the number as it was before this request; the later
        // comparison with the post-update value shows whether this request edited the number.
        String formOldCode = (String)Util.get(form.getInstance(), name + ".number");
        form.update(param);
        // When the inherited createByInstance reports it handled the request, its definition is
        // returned as it is and no lookup runs.
        if (createByInstance(ctx, response, param)) {
            return definition;
        }
        
        Instance in = form.getInstance();
        Type type = in.getType();

        ComponentAttribute attr = (ComponentAttribute)type.getAttribute(name);
        Instance curr = (Instance)Util.get(in, name);
        // The form's component values are carried into a fresh instance of the attribute's basis
        // type, which serves as the filter example; setting both dates to globalDate limits the
        // search to records valid on that day.
        curr = Util.copy(curr, attr.getBasisType().newInstance());
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        PredictableType ct = (PredictableType)curr.getType();
        // At most ten records come back per page. Only counts of zero and one get their own
        // handling here; anything larger goes straight to createJSON.
        ct.setPageSize(10);

        Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
        if (col.size() == 1) {
            Instance sub = col.iterator().next();
            // Если isSystem = true, то ничего менять не надо
            Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
            if (!isSystem) {
                String newCode = (String)Util.get(form.getInstance(), name + ".number");
                // The form's number is replaced by the stored record's number. newCode was read
                // just before, so it still holds the value the request supplied.
                Util.set(form.getInstance(), Util.get(sub, "number"), name + ".number");
                // Field edits reach the stored record only when the number stayed the same. For
                // example, old "AB1" and new "AB1" with a changed FIO copies FIO and stores. A
                // newly typed number only pulls the found record into the form.
                if (newCode != null && newCode.equals(formOldCode)) {
                    String newNumberRB = (String)Util.get(form.getInstance(), name + ".numberRB");
                    if (newNumberRB != null && newNumberRB.length()>0) Util.set(sub, newNumberRB, "numberRB");
                    Date newDateOfGrant = (Date)Util.get(form.getInstance(), name + ".dateOfGrant");
                    if (newDateOfGrant != null) Util.set(sub, newDateOfGrant, "dateOfGrant");
                    String newFIO = (String)Util.get(form.getInstance(), name + ".FIO");
                    if (newFIO != null && newFIO.length()>0) Util.set(sub, newFIO, "FIO");
                    String newPostalCode = (String)Util.get(form.getInstance(), name + ".postalCode");
                    if (newPostalCode != null && newPostalCode.length()>0) Util.set(sub, newPostalCode, "postalCode");
                    String newRegion = (String)Util.get(form.getInstance(), name + ".region");
                    if (newRegion != null && newRegion.length()>0) Util.set(sub, newRegion, "region");
                    String newCity = (String)Util.get(form.getInstance(), name + ".city");
                    if (newCity != null && newCity.length()>0) Util.set(sub, newCity, "city");
                    String newStreetHouse = (String)Util.get(form.getInstance(), name + ".streetHouse");
                    if (newStreetHouse != null && newStreetHouse.length()>0) Util.set(sub, newStreetHouse, "streetHouse");
                    sub.store();
                }
            }
        } else if (col.size() == 0) {
            // isCode is true when the field just edited is the number itself. Then the new record
            // keeps only that number and every other field is blanked rather than taken from the
            // form. For example, currentName "card.number" gives empty strings and a null
            // dateOfGrant.
            String currName = param.getParameterValue("currentName");         
            if (currName == null) currName = "";
            boolean isCode = currName.endsWith(".number");
            String code = (String)Util.get(form.getInstance(), name + ".number");
            Instance sub = ct.newInstance();
            Util.set(sub, code, "number");
            String newNumberRB = isCode ? null : (String)Util.get(form.getInstance(), name + ".numberRB");
            if (newNumberRB != null && newNumberRB.length()!=0) Util.set(sub, newNumberRB, "numberRB");
            else Util.set(sub, "", "numberRB");
            Date newDateOfGrant = isCode ? null : (Date)Util.get(form.getInstance(), name + ".dateOfGrant");
            if (newDateOfGrant == null) Util.set(sub, null, "dateOfGrant");
            else Util.set(sub, newDateOfGrant, "dateOfGrant");
            String newFIO = isCode ? null : (String)Util.get(form.getInstance(), name + ".FIO");
            if (newFIO != null && newFIO.length()!=0) Util.set(sub, newFIO, "FIO");
            else Util.set(sub, "", "FIO");
            String newPostalCode = isCode ? null : (String)Util.get(form.getInstance(), name + ".postalCode");
            if (newPostalCode != null && newPostalCode.length()!=0) Util.set(sub, newPostalCode, "postalCode");
            else Util.set(sub, "", "postalCode");
            String newRegion = isCode ? null : (String)Util.get(form.getInstance(), name + ".region");
            if (newRegion != null && newRegion.length()!=0) Util.set(sub, newRegion, "region");
            else Util.set(sub, "", "region");
            String newCity = isCode ? null : (String)Util.get(form.getInstance(), name + ".city");
            if (newCity != null && newCity.length()!=0) Util.set(sub, newCity, "city");
            else Util.set(sub, "", "city");
            String newStreetHouse = isCode ? null : (String)Util.get(form.getInstance(), name + ".streetHouse");
            if (newStreetHouse != null && newStreetHouse.length()!=0) Util.set(sub, newStreetHouse, "streetHouse");
            else Util.set(sub, "", "streetHouse");
            // Only onDate is set. isSystem is FALSE, so a later single match on this record passes
            // the isSystem check and can be updated.
            Util.set(sub, globalDate, "onDate");
            Util.set(sub, Boolean.FALSE, "isSystem");
            sub.store();
            // Wrapped in a list so createJSON sees a one-element collection, just as in the
            // single-match case.
            col = new ArrayList<Instance>();
            col.add(sub);
        }
        createJSON(col, param, name);        
        return definition;
    }
}
