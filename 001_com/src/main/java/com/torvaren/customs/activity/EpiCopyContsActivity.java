/*
 * Copies containers between the wares of the current ware's consignment, in one of two modes
 * chosen by request parameters. With "ciid" ids and no "ids", each selected container that belongs
 * to the current ware is copied into every other ware. With "ids" present, all containers of the
 * consignment's first ware are copied into the current ware. Each copy is a new instance of the
 * containers' value type, filled by Util.copyWithoutRef, numbered after the target's last entry
 * and stored, and the target ware is stored afterwards.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class EpiCopyContsActivity implements Activity{
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
    {
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        String[] iid = param.getParameterValues("ciid");
        String ids = param.getParameterValue("ids");
        // Only whether "ids" is present matters, not its value; with neither parameter nothing
        // happens.
        if ( iid != null && ids == null )
        {
            Instance wareConsignment = (Instance) Util.get(instance, "wareConsignment");
            Collection<Instance> wares = (Collection<Instance>)Util.get(wareConsignment, "wares");
            Collection<Instance> sources = (Collection<Instance>)Util.get(instance, "containers");
            for(Instance ware : wares)
            {
                if(!ObjectUtils.equals(ware.id(), instance.id()) )
                {
                    Collection<Instance> containers = (Collection<Instance>)Util.get(ware, "containers");
                    Type type = getType(ware, "containers");
                    for (int i=0;i<iid.length;i++)
                    {
                        // A non-numeric id makes Long.parseLong throw. Ids not found among the
                        // current ware's containers are skipped, so only the current ware's own
                        // containers get copied.
                        long id = Long.parseLong(iid[i]);
                        Instance container = type.getInstance(id) ;
                        if (!containsInstance(sources, container))
                        {
                            continue;
                        }
                        Instance in  = type.newInstance();
                        Util.copyWithoutRef(container, in);
                        // The copy's sortIndex follows the target's size at that moment: a ware
                        // with 3 containers gets copies numbered 4, 5 and so on, because each add
                        // grows the collection.
                        Integer sortInt = containers.size()+1 ;
                        Util.set(in, sortInt.shortValue(), "sortIndex");
                        containers.add(in);
                        in.store();
                    }
                    ware.store();
                }
            }
        } else if ( ids != null )
        {
            Instance wareConsignment = (Instance) Util.get(instance, "wareConsignment");
            Collection<Instance> wares = (Collection<Instance>)Util.get(wareConsignment, "wares");
            // Only the first ware in iteration order is the source, and if that ware is the
            // current one nothing is copied.
            Instance ware = wares.iterator().next();
            if(!ObjectUtils.equals(ware.id(), instance.id()) )
            {
                Collection<Instance> containers = (Collection<Instance>)Util.get(ware, "containers");
                Collection<Instance> cur = (Collection<Instance>)Util.get(instance, "containers");
                Type type = getType(instance, "containers");
                for (Iterator<Instance> it = containers.iterator(); it.hasNext();)
                {
                    Instance container = it.next();
                    Instance in  = type.newInstance();
                    Util.copyWithoutRef(container, in);
                    Integer sortInt = cur.size()+1 ;
                    Util.set(in, sortInt.shortValue(), "sortIndex");
                    cur.add(in);
                    in.store();
                }
                instance.store();
            }
        }
    }
    /**
     * Matches by id using ObjectUtils.equals, which also counts two null ids as equal; a null
     * collection or a null item gives false.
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
    /**
     * Resolves the container type as the value type of the named attribute on the ware's type.
     */
    private Type getType(Instance ware, String name)
    {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }

}
