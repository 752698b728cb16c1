/*
 * Synchronises a subject component of the session form, named by the typeName parameter, with
 * stored subject records for the request's global date. It first applies the request parameters to
 * the form and lets createByInstance end the request early. Otherwise it builds a search example
 * from the component, chooses a filter by what is filled in, and searches by example. A single
 * non-system match may be renamed or get its address merged from the form, no match creates a new
 * record, and the result goes to createJSON before the inherited definition is returned.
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

public class TSForeignSubjectUpdateControl extends SynchronizeControl {

    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Date globalDate = Util.getGlobalDate(request);

        Form form = (Form) ctx.getSessionObject("_form");
        String name = param.getParameterValue("typeName");
        // The name is read before form.update so later code can tell whether the request changed
        // it; a missing name is kept as "" so its length can be tested.
        String formOldName = Util.get( form.getInstance(), name + ".name" ) == null? "": (String)Util.get( form.getInstance(), name + ".name" );
        form.update(param);

        // When createByInstance returns true, the inherited definition is returned as is and no
        // search runs.
        if (createByInstance(ctx, response, param))
            return definition;

        Instance in = form.getInstance();
        Type type = in.getType();
        ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
        Instance curr = (Instance) Util.get(in, name);
        // curr becomes the result of Util.copy with a new instance of the component attribute's
        // basis type; its type must be a PredictableType for the cast below.
        curr = Util.copy(curr, attr.getBasisType().newInstance());

        // A non-empty uniqueNumber selects "OnOffInsertByNumber"; otherwise a name present before
        // the update selects "OnOffEquals"; otherwise "OnOffInsert". Example: empty uniqueNumber
        // and an old name "Alpha" give "OnOffEquals".
        String prefix = "OnOffInsert";
        if (!Util.isEmptyOrNull(curr, "uniqueNumber"))
            prefix = "OnOffInsertByNumber";
        else if (formOldName.length() > 0)
            prefix = "OnOffEquals";

        // Both validity bounds of the example are set to the request's global date before the
        // search.
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");

        PredictableType ct = (PredictableType) curr.getType();
        // The page size is set on the type before searching; the branches below tell apart zero,
        // one and more results.
        ct.setPageSize(10);

        Collection<Instance> col = ct.filterByExample(prefix, curr).getInstances();
        if (col.size() == 1) {
            Instance sub = col.iterator().next();

            Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
            // A record flagged isSystem is not written to, but it still goes to createJSON.
            if( !isSystem ){
                String newName = (String) Util.get( form.getInstance(), name + ".name" );
                String oldName = (String) Util.get( sub, "name" );
                // A non-empty changed form name is written into the record and stored at once.
                // Otherwise the record's name is copied back into the form, so an empty form name
                // takes the stored one.
                if( newName != null && newName.length() > 0 && !newName.equals(oldName) ) {
                    Util.set( sub, newName, "name" );
                    sub.store();
                }
                else
                    Util.set( form.getInstance(), Util.get( sub, "name" ), name + ".name");

                // Address fields are merged only when the submitted name equals the name held
                // before the update. Each field replaces the stored value only if it is non-empty
                // and different, so blanks in the form never erase stored data.
                if( newName != null && newName.equals(formOldName) ){

                    String newregion = (String) Util.get( form.getInstance(), name + ".region" );
                    String oldregion = (String) Util.get( sub, "region" );
                    if( newregion != null && newregion.length() > 0 && !newregion.equals(oldregion) )
                        Util.set( sub, newregion, "region" );

                    String newpostalcode = (String) Util.get( form.getInstance(), name + ".postalCode" );
                    String oldpostalcode = (String) Util.get( sub, "postalCode" );
                    if( newpostalcode != null && newpostalcode.length() > 0 && !newpostalcode.equals(oldpostalcode) )
                        Util.set( sub, newpostalcode, "postalCode" );

                    String newDistrict = (String) Util.get( form.getInstance(), name + ".district" );
                    String oldDistrict = (String) Util.get( sub, "district" );
                    if( newDistrict != null && newDistrict.length() > 0 && !newDistrict.equals(oldDistrict) )
                        Util.set( sub, newDistrict, "district" );

                    String newcity = (String) Util.get( form.getInstance(), name + ".city" );
                    String oldcity = (String) Util.get( sub, "city" );
                    if( newcity != null && newcity.length() > 0 && !newcity.equals(oldcity) )
                        Util.set( sub, newcity, "city" );

                    String newSettlement = (String) Util.get( form.getInstance(), name + ".settlement" );
                    String oldSettlement = (String) Util.get( sub, "settlement" );
                    if( newSettlement != null && newSettlement.length() > 0 && !newSettlement.equals(oldSettlement) )
                        Util.set( sub, newSettlement, "settlement" );

                    String newstreetHouse = (String) Util.get( form.getInstance(), name + ".streetHouse" );
                    String oldstreetHouse = (String) Util.get( sub, "streetHouse" );
                    if( newstreetHouse != null && newstreetHouse.length() > 0 && !newstreetHouse.equals(oldstreetHouse) )
                        Util.set( sub, newstreetHouse, "streetHouse" );

                    String newHouse = (String) Util.get( form.getInstance(), name + ".house" );
                    String oldHouse = (String) Util.get( sub, "house" );
                    if( newHouse != null && newHouse.length() > 0 && !newHouse.equals(oldHouse) )
                        Util.set( sub, newHouse, "house" );

                    String newRoom = (String) Util.get( form.getInstance(), name + ".room" );
                    String oldRoom = (String) Util.get( sub, "room" );
                    if( newRoom != null && newRoom.length() > 0 && !newRoom.equals(oldRoom) )
                        Util.set( sub, newRoom, "room" );

                    // Stores the merged address; a rename above was already stored on its own.
                    sub.store();
                }
            }

            createJSON(col, param, name);

        } else if (col.size() == 0) {

            // currentName names the field behind the request. When it ends in ".name", only the
            // name and unique number come from the form and the address fields of the new record
            // are set to "".
            String currName = param.getParameterValue("currentName");
            if (currName == null) {
                currName = "";
            }
            boolean isName = currName.endsWith(".name");

            // The new record is of the searched type, and empty form values are stored as ""
            // rather than null.
            Instance sub = ct.newInstance();

            String newName = (String)Util.get( form.getInstance(), name +".name");
            Util.set( sub, newName, "name" );

            String newUniqueNumber = (String)Util.get( form.getInstance(), name + ".uniqueNumber" );
            if( newUniqueNumber != null && newUniqueNumber.length() != 0 )
                Util.set( sub, newUniqueNumber, "uniqueNumber" );
            else
                Util.set( sub, "", "uniqueNumber" );

            String newpostalCode = isName ? null : (String)Util.get( form.getInstance(), name + ".postalCode" );
            if( newpostalCode != null && newpostalCode.length() != 0 )
                Util.set( sub, newpostalCode, "postalCode" );
            else
                Util.set( sub, "", "postalCode" );

            String newregion = isName ? null : (String)Util.get( form.getInstance(), name + ".region" );
            if( newregion != null && newregion.length() != 0 )
                Util.set( sub, newregion, "region" );
            else
                Util.set( sub, "", "region" );

            String newcity = isName ? null : (String)Util.get( form.getInstance(), name + ".city" );
            if( newcity != null && newcity.length() != 0 )
                Util.set( sub, newcity, "city" );
            else
                Util.set( sub, "", "city" );

            String newstreetHouse = isName ? null : (String)Util.get( form.getInstance(), name + ".streetHouse" );
            if( newstreetHouse != null && newstreetHouse.length() != 0 )
                Util.set( sub, newstreetHouse, "streetHouse" );
            else
                Util.set( sub, "", "streetHouse" );

            String newHouse = isName ? null : (String)Util.get( form.getInstance(), name + ".house" );
            if( newHouse != null && newHouse.length() != 0 )
                Util.set( sub, newHouse, "house" );
            else
                Util.set( sub, "", "house" );

            String newRoom = isName ? null : (String)Util.get( form.getInstance(), name + ".room" );
            if( newRoom != null && newRoom.length() != 0 )
                Util.set( sub, newRoom, "room" );
            else
                Util.set( sub, "", "room" );

            Util.set( sub, globalDate, "onDate" );
            // A new record starts valid from the global date and with isSystem false, so a later
            // single match on it can be edited by the branch above.
            Util.set( sub, Boolean.FALSE, "isSystem" );
            sub.store();

            // The new record is wrapped in a one-element list so createJSON gets the same shape as
            // a search result.
            col = new ArrayList<Instance>();
            col.add(sub);
            createJSON(col, param, name);
        }
        else {
            // With two or more matches nothing is written; all of them go to createJSON.
            createJSON(col, param, name);
        }
        return definition;
    }

}
