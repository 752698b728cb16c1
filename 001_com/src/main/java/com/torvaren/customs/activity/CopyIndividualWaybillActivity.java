/*
 * For each selected id, clones the matching individual waybill of the session declaration with
 * TypeConverter and appends the clone to the declaration's "individualWaybill" collection. The
 * clone's wares are also appended to the declaration's wares. Each ware's descriptions are added
 * both to the clone and to the declaration. Its preceding and presented documents, and for
 * ECDTWare wares its packaging and payment records, are gathered on the clone. findById resolves
 * each id against the declaration's waybills, and each clone is stored after it is added.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * This activity copies the selected Individual Waybills of the declaration to new ones.
 */
public class CopyIndividualWaybillActivity implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        String idSelectType = param.getParameterValue("idSelectType");
        // The request must carry the parameter named by "idSelectType", since its values are
        // iterated directly. Each value must parse as a long.
        String[] iid = param.getParameterValues(idSelectType);
        Form form = (Form) ctx.getSessionObject("_form");
        Instance declaration = form.getInstance();
        Collection<Instance> individualWaybill = Util.getCollection(declaration, "individualWaybill");
        // The clone type is the declared value type of the "individualWaybill" attribute, not the
        // runtime type of the source waybill.
        Type waybillType = declaration.getType().getAttribute("individualWaybill").getValueType();
        for(int i = 0; i < iid.length; i++) {
            long id = Long.parseLong(iid[i]);
            Instance newWaybill = waybillType.newInstance();
            Instance currentWaybill = findById(individualWaybill, id);
            // Ids that match no waybill of the declaration are skipped.
            if (currentWaybill == null) {
                continue;
            }
            TypeConverter converter = new TypeConverter(currentWaybill, newWaybill);
            // The instance returned by the converter replaces the freshly created one.
            newWaybill = converter.convertTypes(request, currentWaybill, newWaybill);
            // Numbered before it is added: copying two waybills into a declaration with 3 gives
            // sortIndex 4, then 5, since each clone is added before the next is numbered.
            Util.set(newWaybill, new Short((short)(individualWaybill.size()+1)), "sortIndex");
            Collection<Instance> waresFromDecl = Util.getCollection(declaration, "wares");
            Collection<Instance> newWares = Util.getCollection(newWaybill, "wares");
            Collection<Instance> currentWareDescrFromDecl = Util.getCollection(declaration, "ECWareDescription");
            Collection<Instance> newWareDescrFromWaybill = Util.getCollection(newWaybill, "ECWareDescription");
            Collection<Instance> newPrecedingDocs = Util.getCollection(newWaybill, "ECPrecedingDocument");
            Collection<Instance> newPresentedDocs = Util.getCollection(newWaybill, "ECPresentedDocument");
            Collection<Instance> newWareIpo = Util.getCollection(newWaybill, "ECWareIPO");
            Collection<Instance> newPayments = Util.getCollection(newWaybill, "payments");
            for(Instance ware: newWares) {
                Collection<Instance> wareDescription = Util.getCollection(ware, "ECWareDescription");
                newWareDescrFromWaybill.addAll(wareDescription);
                // The same descriptions go into two collections, the clone's and the
                // declaration's.
                currentWareDescrFromDecl.addAll(wareDescription);

                Collection<Instance> precedingDocs = Util.getCollection(ware, "ECPrecedingDocument");
                newPrecedingDocs.addAll(precedingDocs);
                Collection<Instance> presentedDocs = Util.getCollection(ware, "ECPresentedDocument");
                newPresentedDocs.addAll(presentedDocs);

                // Only wares of type ECDTWare contribute packaging and payment records to the
                // clone.
                if(Util.instanceOf(ware, "ECDTWare")) {
                    Collection<Instance> wareIpo = Util.getCollection(ware, "ECWareIPO");
                    newWareIpo.addAll(wareIpo);
                    Collection<Instance> payments = Util.getCollection(ware, "payments");
                    newPayments.addAll(payments);
                }
                waresFromDecl.add(ware);
            }
            individualWaybill.add(newWaybill);
            newWaybill.store();
        }
    }

    /**
     * Returns the first waybill whose id has the same string form as id, or null when items is
     * null or nothing matches.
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
}
