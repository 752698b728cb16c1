/*
 * Copies presented-document entries between wares of one declaration or consignment, in one of two
 * modes. When only ids chosen under the field named by idSelectType are posted, those entries of
 * the current ware's warePresDoc collection are copied to every other ware. When an ids parameter
 * is posted, every entry of the parent's first ware is copied into the current ware instead. Each
 * copy is a fresh instance with the next 1-based sortIndex, is also added to the individual
 * waybill's collection for an ECDeclaration, and is stored before the ware that received it.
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

public class CopyPresentedDocsActivity implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {
        String idSelectType = param.getParameterValue("idSelectType");
        String warePresDocType = param.getParameterValue("warePresDoc");
        String ids=param.getParameterValue("ids");

        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();

        // An EpiDefaultedWare belongs to a ware consignment, and any other ware belongs to its
        // declaration; either way, the parent's wares are the copy targets or the source.
        Instance parentInstance = null;
        if (Util.instanceOf(instance, "EpiDefaultedWare")) {
            parentInstance = (Instance) Util.get(instance, "wareConsignment");
        }else{
            parentInstance = (Instance) Util.get(instance, "declaration");
        }

        String iid[] = param.getParameterValues(idSelectType);

        Collection<Instance> waybillDocuments = null;

        // An ids parameter overrides any selection and switches to copying from the first ware.
        // When neither is posted, the method does nothing.
        if (iid != null && ids==null) {

            Collection<Instance> selected = (Collection<Instance>) Util.get(instance, warePresDocType);
            Collection<Instance> wares = (Collection<Instance>) Util.get(parentInstance, "wares");
            for (Instance ware : wares) {
                // The current ware is the source of the selected entries, so it is left out as a
                // target.
                if (!ObjectUtils.equals(ware.id(), instance.id())) {
                    Collection<Instance> documents = (Collection<Instance>) Util.get(ware, warePresDocType);

                    if (Util.instanceOf(parentInstance, "ECDeclaration")){
                        waybillDocuments=Util.getCollection((Instance)Util.get(ware, "individualWaybill"),warePresDocType);
                    }
                    // The type is taken from the target ware's attribute, so the new instance
                    // matches the collection it is added to.
                    Type type = getType(ware, warePresDocType);
                    for (int i = 0; i < iid.length; i++) {
                        // A non-numeric id makes Long.parseLong throw NumberFormatException, which
                        // ends the whole request.
                        long id = Long.parseLong(iid[i]);
                        Instance document = findDocument(selected, id);
                        // Ids absent from the current ware's collection are skipped silently.
                        if (document == null) {
                            continue;
                        }
                        Instance in = type.newInstance();
                        Util.copyWithoutRef(document, in);
                        // Example: the target holds 2 entries, so this copy gets sortIndex 3. The
                        // count is read before the add so the numbering stays 1-based.
                        Integer sortInt = (documents.size() + 1);
                        Util.set(in, sortInt.shortValue(), "sortIndex");
                        documents.add(in);
                        if (waybillDocuments!=null)
                            waybillDocuments.add(in);
                        in.store();
                    }
                    ware.store();
                }
            }
        } else if (ids!=null) {
            Collection<Instance> wares = (Collection<Instance>) Util.get(parentInstance, "wares");
            // The source is the first ware the collection yields; an empty wares collection makes
            // next() throw NoSuchElementException.
            Instance ware=wares.iterator().next();
            // When the current ware is that first ware, no copy is made.
            if (!ObjectUtils.equals(ware.id(), instance.id())) {
                Collection<Instance> documents = (Collection<Instance>) Util.get(ware, warePresDocType);
                Collection<Instance> cur = (Collection<Instance>) Util.get(instance, warePresDocType);
                if (Util.instanceOf(parentInstance, "ECDeclaration")){
                    waybillDocuments=Util.getCollection((Instance)Util.get(instance, "individualWaybill"),warePresDocType);
                }
                Type type = getType(instance, warePresDocType);
                for (Instance document : documents) {
                    Instance in = type.newInstance();
                    Util.copyWithoutRef(document, in);
                    Integer sortInt = (cur.size() + 1);
                    Util.set(in, sortInt.shortValue(), "sortIndex");
                    cur.add(in);
                    if (waybillDocuments!=null)
                        waybillDocuments.add(in);
                    in.store();
                }
                instance.store();
            }
        }
    }

    /**
     * Matches on the string form of the id and returns the first hit, or null for a null
     * collection or when nothing matches.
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
