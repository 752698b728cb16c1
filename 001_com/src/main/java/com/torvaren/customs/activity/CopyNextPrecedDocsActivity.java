/*
 * Copies the selected records of the current ware's collection named by "warePrecedDoc" to the
 * wares that come after it. The wares are walked from the "wareConsignment" for EpiDefaultedWare
 * instances and from the "declaration" otherwise. When that parent is an ECDeclaration, order is
 * decided first by the sortIndex of each ware's individual waybill and then by wareIndex. In that
 * case every clone is also added to the same-named collection of the receiving ware's waybill.
 * Clones are built with getType and Util.copyWithoutRef, numbered after the receiving ware's
 * records and stored, and then the ware is stored.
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
 * Активити, которая копирует выбранные в форме документы (атрибут из параметра "warePrecedDoc")
 * текущего ware во все последующие ware; для ECDeclaration порядок определяется
 * сначала индексом индивидуальной накладной, затем индексом ware, а копии
 * добавляются и в документы накладной.
 */

public class CopyNextPrecedDocsActivity implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {

        //---------------------Получение Instance-------------------------------------------
        String idSelectType = param.getParameterValue("idSelectType");
        String warePrecedDoc = param.getParameterValue("warePrecedDoc");
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        Instance parentInstance = null;
        // The type of the current ware decides which parent's wares are walked.
        if(Util.instanceOf(instance, "EpiDefaultedWare")){
            parentInstance = (Instance)Util.get(instance, "wareConsignment");
        } else {
            parentInstance = (Instance)Util.get(instance, "declaration");
        }
        Instance individualWaybill = null;
        boolean ec = false;
        short waybillIndex = 0;
        // The current ware's waybill is read only for ECDeclaration. Its sortIndex is unboxed, so
        // it must be set.
        if(Util.instanceOf(parentInstance, "ECDeclaration")) {
            ec = true;
            individualWaybill = (Instance)Util.get(instance, "individualWaybill");
            waybillIndex = ((Short)Util.get(individualWaybill, "sortIndex")).shortValue();
        }
        Collection<Instance> waybillDocuments = null;
        // Null when nothing was selected, and then the method does nothing. Each value must parse
        // as a long.
        String[] iid = param.getParameterValues(idSelectType);
        Short ind = (Short)Util.get(instance, "wareIndex");
        //----------------------------------------------------------------------------------

        if(iid != null){
            Collection<Instance> wares = (Collection<Instance>) Util.get(parentInstance, "wares");
            for (Instance ware : wares){
                // Since && binds tighter than ||, a non-ec parent compares only wareIndex. For ec,
                // a ware qualifies if its waybill sorts after the current one, or if the waybill
                // is the same and its wareIndex is larger. Example with current waybill 2 and ware
                // 3: waybill 2 ware 5 and waybill 3 ware 1 qualify, while waybill 1 ware 9 and
                // waybill 2 ware 3 do not.
                if(!ec && ((Short)Util.get(ware, "wareIndex")).shortValue() > ind.shortValue() ||
                        ec && ( ((Short)Util.get((Instance)Util.get(ware,"individualWaybill"), "sortIndex")).shortValue() > waybillIndex ||
                                ( ((Short)Util.get((Instance)Util.get(ware,"individualWaybill"), "sortIndex")).shortValue() == waybillIndex &&
                                  ((Short)Util.get(ware, "wareIndex")).shortValue() > ind.shortValue()     ) ) ) {
                    Collection collection = (Collection) Util.get(instance, warePrecedDoc);
                    Collection<Instance> cur = (Collection<Instance>) Util.get(ware, warePrecedDoc);
                    if(Util.instanceOf(parentInstance, "ECDeclaration")) {
                        // This is read again for each qualifying ware, so clones reach that ware's
                        // own waybill. Outside ECDeclaration it stays null, and only the ware's
                        // collection receives clones.
                        waybillDocuments = Util.getCollection((Instance)Util.get(ware, "individualWaybill"), warePrecedDoc);
                    }
                    Type type = getType(instance, warePrecedDoc);
                    for (int i = 0; i < iid.length; i++) {
                            long id = Long.parseLong(iid[i]);
                            Instance document = findById(collection, id);
                            // Ids that match no record of the current ware are skipped.
                            if (document == null) {
                                continue;
                            }
                            Instance in = type.newInstance();
                            Util.copyWithoutRef(document, in);
                            // The number comes from the ware's collection, not the waybill's: with
                            // 2 ware records the clone gets 3, whatever the waybill holds.
                            Integer sortInt = cur.size() + 1;
                            Util.set(in, sortInt.shortValue(), "sortIndex");
                            cur.add(in);
                            // The same clone object goes into both the ware's and the waybill's
                            // collection.
                            if(waybillDocuments != null) {
                                waybillDocuments.add(in);
                            }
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
