/*
 * After the form is updated from the request, copies the declaration's place amount to its only
 * ware. With zero or several wares nothing changes, and the reply is always an empty definition.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class OneWarePlaceAmountControl implements Control {

    public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        Instance dec = form.getInstance();
        Collection<Instance> wares = (Collection<Instance>) Util.get(dec,"wares");
        // A declaration value of "0" is stored on the ware as the text "НАВАЛ"; any other value is
        // copied unchanged. A NumberFormatException raised inside the try is ignored.
        if(wares.size() == 1){
            try {
                String str = (String) Util.get(dec,"placeAmount");
                if("0".equals(str)){
                    Util.set(wares.iterator().next(),"НАВАЛ","placeAmount");
                }else {
                    Util.set(wares.iterator().next(),Util.get(dec,"placeAmount"),"placeAmount");
                }
            }catch(NumberFormatException e){

            }
        }

        return new JSONDefinition();
    }

}
