/*
 * Sets the declaration's placeAmount to the total of its wares' place amounts. The request is
 * first applied to the form in the given context, and the declaration is then taken from the
 * parent context's form.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class PlaceAmountControl implements Control {

    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Context parent = ctx.getParent();
        form = (Form) parent.getSessionObject("_form");
        Instance dec = form.getInstance();
        Collection<Instance> wares = (Collection<Instance>) Util.get(dec,"wares");
        Iterator<Instance> it = wares.iterator();
        int amount = 0;
        try{
            // Wares with no place amount are skipped. A value that does not parse as an integer,
            // such as "НАВАЛ" or "", ends the loop and sets the total to 0. For example, "3", null
            // and "5" give "8", while "3" and "НАВАЛ" give "0".
            while(it.hasNext()){
                Instance ware = it.next();
                String tmp = (String) Util.get(ware,"placeAmount");
                if(tmp == null){
                    continue;
                }
                amount += Integer.parseInt(tmp);
            }
        }catch(NumberFormatException e){
            amount = 0;
        }
        // The total is stored as text, and the reply is an empty definition.
        Util.set(dec,amount+"","placeAmount");
        return new JSONDefinition();
    }

}
