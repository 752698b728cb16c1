/*
 * Appends copies of the previous ware's preceding-document entries, from the collection named by
 * warePrecedDoc, to the ware on the session form. The previous ware is looked up by position among
 * the parent's wares, where the parent is a ware consignment for EpiDefaultedWare and the
 * declaration otherwise. Each copy gets the next 1-based sortIndex and is stored before the ware
 * itself.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class CopyPreviousPrecedDocsActivity implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {
        String warePrecedDoc = param.getParameterValue("warePrecedDoc");
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();

        Instance parentInstance = null;
        // The parent is chosen first so that the positional lookup runs over the list that
        // actually contains this ware.
        if (Util.instanceOf(instance, "EpiDefaultedWare")) {
            parentInstance = (Instance) Util.get(instance, "wareConsignment");
        }else{
            parentInstance = (Instance) Util.get(instance, "declaration");
        }


        Collection<Instance> wares = (Collection<Instance>) Util.get(parentInstance, "wares");
        List<Instance> list = new ArrayList<Instance>();
        list.addAll(wares);
        Short ind = (Short) Util.get(instance, "wareIndex");
        // A ware with no index, or the first ware, has no predecessor, and the method returns
        // without changes.
        if (ind == null || ind < 2) {
            return;
        }
        // wareIndex is 1-based, so index 2 selects list position 0; this is the previous ware only
        // when the wares iterate in index order.
        Instance ware = list.get(ind - 2);
        // This prevents copying the ware's entries into itself.
        if (!ObjectUtils.equals(ware.id(), instance.id())) {
            Collection<Instance> documents = (Collection<Instance>) Util.get(ware, warePrecedDoc);
            Collection<Instance> cur = (Collection<Instance>) Util.get(instance, warePrecedDoc);

            Type type = getType(instance, warePrecedDoc);
            for (Instance document : documents) {
                Instance in = type.newInstance();
                Util.copyWithoutRef(document, in);
                // The count is taken before the add, so with 0 entries the first copy gets
                // sortIndex 1 and the next gets 2.
                Integer sortInt = (cur.size() + 1);
                Util.set(in, sortInt.shortValue(), "sortIndex");
                cur.add(in);
                in.store();
            }
            instance.store();
        }
    }

    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }
}
