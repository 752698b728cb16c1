/*
 * Copies group-information records between wares of one declaration. The request parameter
 * idSelectType names the parameter holding the selected ids, and wareGroup names the collection
 * attribute, so one activity serves any such collection. With selected ids and no ids parameter,
 * each selection is duplicated into every other ware. With ids present, the first ware's records
 * are duplicated into the edited ware. Every copy receives a sortIndex that places it after the
 * existing entries.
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

public class CopyGroupInfoActivity implements Activity {

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

		String idSelectType = param.getParameterValue("idSelectType");
		String wareGroup = param.getParameterValue("wareGroup");
		String ids = param.getParameterValue("ids");

	    ctx.getTypeFactory();
	    Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		// A missing idSelectType or an unknown parameter name yields null here, so only the ids
		// mode can run.
		String[] iid = param.getParameterValues(idSelectType);

		if(iid != null && ids == null){
		    Instance decl = (Instance) Util.get(instance, "declaration");
		    Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
        	for (Instance ware : wares) {
        	    // The edited ware is skipped by id.
        	    if(ObjectUtils.equals(ware.id(), instance.id())){
        	        continue;
        	    }
        	    
        		Collection<Instance> wareGroupInformation = (Collection<Instance>) Util.get(ware, wareGroup);
        		Type type = getType(ware, wareGroup);
        		for (int i = 0; i < iid.length; i++) {
			        long id = Long.parseLong(iid[i]);
				    Instance groupInformation = type.getInstance(id);
				    Instance in = type.newInstance();
				    Util.copyWithoutRef(groupInformation, in);
					// The size is read before the add, so a ware with 2 entries gives this copy 3
					// and the next one 4.
					Integer sortInt = wareGroupInformation.size() + 1;
					// The index is stored as a Short.
					Util.set(in, sortInt.shortValue(), "sortIndex");
				    wareGroupInformation.add(in);
			        in.store();
			    }				
        		ware.store();
        	}
		}else if(ids != null){
		    Instance decl = (Instance) Util.get(instance, "declaration");
            Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
            // The first ware of the declaration is the source; if it is the edited ware, nothing
            // is copied.
            Instance ware = wares.iterator().next();
            if(ObjectUtils.equals(ware.id(), instance.id())){
                return;
            }
            Collection<Instance> wareGroupInformation = (Collection<Instance>) Util.get(ware, wareGroup);
            Collection<Instance> cur = (Collection<Instance>) Util.get(instance, wareGroup);
            Type type = getType(instance, wareGroup);
            for (Instance groupInformation : wareGroupInformation) {
              Instance in = type.newInstance();
              Util.copyWithoutRef(groupInformation, in);
				Integer sortInt = cur.size() + 1;
				Util.set(in, sortInt.shortValue(), "sortIndex");
              cur.add(in);
              in.store();
            }           
            instance.store();
        }
	}

    /**
     * Returns the element type of the named collection attribute, used to load selections by id
     * and create copies.
     */
    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();

        Attribute attr = wareType.getAttribute(name);

        return attr.getValueType();
    }
}
