/*
 * Copies the selected records of the current ware's collection named by the "wareGroup" parameter
 * into the same collection of every declaration ware with a higher wareIndex. The selected ids
 * come from the parameter named by "idSelectType". findById matches them against the current
 * ware's records, and getType gives the type for the clones, which Util.copyWithoutRef fills. Each
 * clone is numbered after the target's records, appended and stored, and then the target ware is
 * stored.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * Активити, которая копирует выбранные в форме записи (атрибут из параметра "wareGroup")
 * текущего ware во все последующие ware декларации.
 */

public class CopyNextGroupInfoActivity implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {

        //---------------------Получение Instance-------------------------------------------
        String wareGroup = param.getParameterValue("wareGroup");
        String idSelectType = param.getParameterValue("idSelectType");
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        // Null when nothing was selected, and then the method does nothing. Each value must parse
        // as a long.
        String[] iid = param.getParameterValues(idSelectType);
        // This value is auto-unboxed below, so the current ware and every declaration ware need a
        // wareIndex.
        Short ind = (Short)Util.get(instance, "wareIndex");
        //----------------------------------------------------------------------------------

        if(iid != null){
            Instance decl = (Instance) Util.get(instance, "declaration");
            Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
            for (Instance ware : wares){
                Short wareIndex = (Short)Util.get(ware, "wareIndex");
                // The test is strictly greater, so only later wares receive copies: with ind 3 and
                // wares 1 to 5, wares 4 and 5 do.
                if (wareIndex > ind){
                    Collection collection = (Collection) Util.get(instance, wareGroup);
                    Collection<Instance> cur = (Collection<Instance>) Util.get(ware, wareGroup);
                    // The type comes from the current ware's attribute, so every target gets
                    // clones of that one type.
                    Type type = getType(instance, wareGroup);
                    for (int i = 0; i < iid.length; i++) {
                            long id = Long.parseLong(iid[i]);
                            Instance document = findById(collection, id);
                            // Ids that match no record of the current ware are skipped.
                            if (document == null) {
                                continue;
                            }
                            Instance in = type.newInstance();
                            Util.copyWithoutRef(document, in);
                            // With 3 records in the target, clones get sortIndex 4, then 5,
                            // because each is added before the next is numbered.
                            Integer sortInt = cur.size() + 1;
                            Util.set(in, sortInt.shortValue(), "sortIndex");
                            cur.add(in);
                            in.store();
                    }
                    ware.store();
                }
            }
        }
    }

    /**
     * Returns the first record whose id has the same string form as id, or null when items is null
     * or nothing matches.
     */
    private Instance findById(Collection<?> items, long id) {
        if (items != null) {
            for (Object item : items) {
                Instance candidate = (Instance) item;
                if (String.valueOf(candidate.id()).equals(String.valueOf(id))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Returns the value type declared for the named attribute of the ware's type.
     */
    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }
}
