/*
 * Performs the same user lookup as LoginActivity but writes no response. Request parameters fill a
 * User example, its password is replaced by its MD5 digest, and a single matching record becomes
 * the "_user" session form. Only on success are the ACDBuild form and the application settings
 * loaded, and the outcome reaches later steps only through the session.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.MD5;
import com.torvaren.customs.util.Parameters;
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
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class Logon implements Activity {
    
    public Logon() {
        super();
    }

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		TypeFactory fac = ctx.getTypeFactory();
		ctx.init();
		ctx.putSessionObject("_type_factory", fac);
		Type user = fac.getType("User");
		Instance curr = user.newInstance();
		Form form = new Form(user, curr);
        form.update(param);
        String inPass = (String)Util.get(curr, "password"); 
		inPass = MD5.digest(inPass);
		Util.set(curr, inPass, "password");
		Instance registerUser = null;
		Collection<Instance> users = ((PredictableType)fac.getType("User")).filterByExample(curr).getInstances();
		// Exactly one match is required; none or several leave registerUser null.
		if (users.size() == 1) {
			registerUser = users.iterator().next();
		}
		if (registerUser != null) {
			// The form switches from the search example to the stored record before it is saved as
			// "_user".
			form.setInstance(registerUser);
            request.getSession().setAttribute("_user", form);
            
    		setBuild(ctx, request);
    		setAppSettings(ctx, registerUser, request);
		}
		else {
			// On failure an entry with an empty key and value goes into the session context, and
			// no exception is raised.
			ctx.putSessionObject("","");
		}
    }

    private void setBuild(Context ctx, HttpServletRequest request) {
        TypeFactory fac = ctx.getTypeFactory();
		Type type = fac.getType("ACDBuild");
		Instance in = type.newInstance();
		PredictableType pt = (PredictableType)type;
		// Page size 1 limits the fetch to one ACDBuild record, which becomes the "_build_" form
		// when present.
		pt.setPageSize(1);
		Collection<Instance> col = pt.filterByExample("One", in).getInstances();
         if(col.size()>0) {
            Instance build = col.iterator().next();
            Form bf = new Form(type,build);
            request.getSession().setAttribute("_build_",bf);
         }
    }
    
	private void setAppSettings(Context ctx, Instance user, HttpServletRequest request) {
        
        SetSettings.set(ctx.getTypeFactory(), user, request);
    }

}
