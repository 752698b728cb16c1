/*
 * Copies wares, given by id, of the type named in "typeName" into the "wares" of the declaration
 * form, which is taken from this context when "_copyTwo" is sent and from the parent otherwise.
 * Each copy is made by TypeConverter. For EPI and EC wares the copy is also linked into the source
 * ware's declaration, and EC wares have their descriptions and documents appended to the form's
 * declaration. Each copy then gets the next wareIndex, is stored and flushed. When exactly one id
 * is copied, its index and instance are put into the session.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.WareMysticismLogging;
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
import org.configurator.TypeFactory;
import org.hibernate.Session;

public class CopyWares implements Activity
{
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
        throws Exception
    {
        TypeFactory fac = ctx.getTypeFactory();
        
        String iid[] = param.getParameterValues("iid");
        String typeDecl = param.getParameterValue("typeName");
        Type type = fac.getType(typeDecl);
        boolean copyTwo = param.getParameterValue("_copyTwo") != null;
        
        Form form = null;
        if(copyTwo)
            form = (Form)ctx.getSessionObject("_form");
        else
            form = (Form)ctx.getParent().getSessionObject("_form");
        
        Instance declaration = form.getInstance();
       
        // col belongs to the form's declaration, while the EPI and EC links below use the source
        // ware's own "declaration" attribute.
        Collection col = (Collection)Util.get(form.getInstance(), "wares");
        Session session = (Session)request.getSession().getAttribute("hibernate_session");
        
        // to1 is replaced by each copy, and is read only when a single id was copied.
        Instance to1 = type.newInstance();
        
        boolean isFullCopy = param.getParameterValue("_makeFullCopy") != null;

        for(int i = 0; i < iid.length; i++)
        {
            long id = Long.parseLong(iid[i]);
            // The same type both loads the source ware and creates the copy.
            Instance ware = type.getInstance(id);
            Instance to = type.newInstance();
            
            TypeConverter converter = new TypeConverter(ware, to, false, isFullCopy);
            to = converter.convertTypes(request, ware, to);
            
            if (Util.instanceOf(to, "EpiDefaultedWare") || Util.instanceOf(to, "ECWare"))
            {
        		Collection<Instance> colFromDecl = (Collection<Instance>) Util.get(
							(Instance) Util.get(ware, "declaration"),
								"wares");

				colFromDecl.add(to);
				
				if (Util.instanceOf(to, "ECWare"))
	    		{
					Collection<Instance> wareDescriptionFromDecl = Util
							.getCollection(
									(Instance) Util.get(ware, "declaration"),
									"ECWareDescription");

					Collection<Instance> wareDescriptionFromWaybill = Util
							.getCollection(declaration, "ECWareDescription");
					wareDescriptionFromDecl.addAll(Util.getCollection(to,
							"ECWareDescription"));
					wareDescriptionFromWaybill.addAll(Util.getCollection(to,
							"ECWareDescription"));

					Collection<Instance> precedingDocs = Util.getCollection(
							declaration, "ECPrecedingDocument");
					precedingDocs.addAll(Util.getCollection(to,
							"ECPrecedingDocument"));

					Collection<Instance> presentedDocs = Util.getCollection(
							declaration, "ECPresentedDocument");
					presentedDocs.addAll(Util.getCollection(to,
							"ECPresentedDocument"));

					if (Util.instanceOf(to, "ECDTWare")) {
						Collection<Instance> wareIpo = Util.getCollection(
								declaration, "ECWareIPO");
						wareIpo.addAll(Util.getCollection(to, "ECWareIPO"));

						Collection<Instance> payments = Util.getCollection(
								declaration, "payments");
						payments.addAll(Util.getCollection(to, "payments"));
					}
	    		}
            }
            
            // With 5 wares the first copy gets index 6 and the next one 7, since col grows on each
            // pass.
            Util.set(to, new Short((short)(col.size() + 1)), "wareIndex");
            col.add(to);
            
            to.store();
            to1=to;
            // Flushing after each store writes pending changes to the database before the next
            // copy is made.
            session.flush();
        }
        if(iid.length == 1)
        {
            // Only a single copy records its wareIndex as a string, together with the instance,
            // for the next step.
            String indexWare = Util.get(to1, "wareIndex").toString();
            ctx.putSessionObject("wareIndexForCopy", indexWare);
            ctx.putSessionObject("instWare", to1);
        }
            

        String event = param.getParameterValue("logEvent");
        if(event != null && event.length() > 0)
            new WareMysticismLogging().saveLog(request, form.getInstance(), event);
    }
}
