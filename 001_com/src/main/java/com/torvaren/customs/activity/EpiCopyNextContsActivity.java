/*
 * Copies selected containers of the form's current ware into every ware of its consignment that
 * has a higher wareIndex. The "ciid" request values name container ids, and each id is resolved
 * through the containers' value type and kept only if it belongs to the current ware. Each kept
 * container is copied into a new instance, numbered after the target's last container and stored,
 * and the target ware is stored after its copies. Without "ciid" nothing is done.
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

public class EpiCopyNextContsActivity implements Activity{
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
    {
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        String[] iid = param.getParameterValues("ciid");
        Short ind = (Short) Util.get(instance, "wareIndex");
        if ( iid != null )
        {
            Instance wareConsignment = (Instance) Util.get(instance, "wareConsignment");
            Collection<Instance> wares = (Collection<Instance>)Util.get(wareConsignment, "wares");
            for(Instance ware : wares)
            {
                // The comparison is strictly greater, so neither the current ware nor any earlier
                // ware receives copies.
                if ( ((Short) Util.get(ware, "wareIndex")).shortValue() > ind.shortValue() ) {
                    Collection<Instance> collection =  (Collection<Instance>)Util.get(instance, "containers");
                    Collection<Instance> cur = (Collection<Instance>)Util.get(ware, "containers");
                    Type type = getType(instance, "containers");
                    for (int i=0;i<iid.length;i++) 
                    {
                        long id = Long.parseLong(iid[i]);
                        Instance document = type.getInstance(id);
                        if (!containsInstance(collection, document))
                        {
                            continue;
                        }
                        Instance in  = type.newInstance();
                        Util.copyWithoutRef(document, in);
                        // sortIndex is the target's size plus one at each step, so copies into a
                        // ware that holds 2 containers get 3, 4 and so on.
                        Integer sortInt = cur.size()+1 ;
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
     * Returns true when any element has the same id as item, compared null-safely; null arguments
     * give false.
     */
    private boolean containsInstance(Collection<Instance> items, Instance item)
    {
        if (items == null || item == null)
        {
            return false;
        }
        for (Instance each : items)
        {
            if (ObjectUtils.equals(each.id(), item.id()))
            {
                return true;
            }
        }
        return false;
    }
    private Type getType(Instance ware, String name) 
    {   
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }
}
