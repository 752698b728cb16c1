/*
 * Copies the documents picked on the session form's ware into every ware that comes after it in
 * the same parent. The request field named by idSelectType holds the chosen document ids, and
 * warePresDoc names the collection attribute they are read from and written to. In an
 * ECDeclaration, "after" follows waybill order first, and each copy is also added to the target
 * ware's individual waybill collection. Each copy is a new instance with the next 1-based
 * sortIndex in its target and is stored before its ware is stored.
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

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class CopyNextPresDocsActivity implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        String idSelectType = param.getParameterValue("idSelectType");
        String warePresDocType = param.getParameterValue("warePresDoc");
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        String iid[] = param.getParameterValues(idSelectType);
        Short ind = (Short) Util.get(instance, "wareIndex");

        // EpiDefaultedWare instances hang off a ware consignment and any other ware hangs off its
        // declaration; that parent supplies the wares walked below.
        Instance parentInstance = null;
        if (Util.instanceOf(instance, "EpiDefaultedWare")) {
            parentInstance = (Instance) Util.get(instance, "wareConsignment");
        } else {
            parentInstance = (Instance) Util.get(instance, "declaration");
        }


        Instance individualWaybill = null;
        boolean ec = false;
        short waybillIndex = 0;
        // Only an ECDeclaration orders wares by waybill, so ec and waybillIndex stay false and 0
        // for any other parent and are not read.
        if (Util.instanceOf(parentInstance, "ECDeclaration")) {
            ec = true;
            individualWaybill = (Instance) Util.get(instance, "individualWaybill");
            waybillIndex = (Short) Util.get(individualWaybill, "sortIndex");
        }
        Collection<Instance> waybillDocuments = null;

        // When no ids are posted under the idSelectType field, nothing is copied and nothing is
        // stored.
        if (iid != null) {
            Collection<Instance> wares = (Collection<Instance>) Util.get(parentInstance, "wares");
            // Example: the current ware has index 3 in waybill 2. A ware with index 5 in waybill 2
            // and one with index 1 in waybill 3 both get copies, but index 9 in waybill 1 does
            // not.
            for (Instance ware : wares) {
                // wares after the current one: by ware index, or by waybill order and then ware index for EC declarations
                if ((!ec && ((Short) Util.get(ware, "wareIndex")).shortValue() > ind.shortValue())
                        || (ec && (
                        (((Short) Util.get((Instance) Util.get(ware, "individualWaybill"), "sortIndex")).shortValue() > waybillIndex)
                        || (((Short) Util.get((Instance) Util.get(ware, "individualWaybill"), "sortIndex")).shortValue() == waybillIndex && ((Short) Util.get(ware, "wareIndex")).shortValue() > ind.shortValue())))
                ) {
                    Collection<Instance> collection = (Collection) Util.get(instance, warePresDocType);
                    if (Util.instanceOf(parentInstance, "ECDeclaration")) {
                        waybillDocuments = Util.getCollection((Instance) Util.get(ware, "individualWaybill"), warePresDocType);
                    }


                    Collection<Instance> cur = (Collection) Util.get(ware, warePresDocType);
                    Instance in;
                    // The new type comes from the current ware's attribute definition, while the
                    // copies go into the target ware's collection with the same name.
                    Type type = getType(instance, warePresDocType);
                    for (int i = 0; i < iid.length; i++) {
                        long id = Long.parseLong(iid[i]);
                        Instance document = findDocument(collection, id);
                        // An id that is not among the current ware's documents is skipped, not
                        // treated as an error.
                        if (document == null) {
                            continue;
                        }
                        in = type.newInstance();
                        Util.copyWithoutRef(document, in);
                        // The size is read before the add, so a target that holds 2 entries gives
                        // its copy sortIndex 3.
                        Integer sortInt = (cur.size() + 1);
                        Util.set(in, sortInt.shortValue(), "sortIndex");
                        cur.add(in);
                        if (waybillDocuments != null) {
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
     * Compares the string forms of the ids and returns the first match, or null when the
     * collection is null or nothing matches.
     */
    private Instance findDocument(Collection<Instance> documents, long id) {
        if (documents == null) {
            return null;
        }
        for (Instance document : documents) {
            if (ObjectUtils.equals(String.valueOf(document.id()), String.valueOf(id))) {
                return document;
            }
        }
        return null;
    }

    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }
}
