/*
 * Steps the current form to a neighbouring item of a collection held by the parent context's form.
 * The relative index idx is added to the position of the current instance in the collection named
 * by typeName, and the instance at the resulting position replaces the form's instance.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class NextByCollection implements Activity {
    private static org.apache.log4j.Logger log = Logger
            .getLogger(Load.class);

    /* (non-Javadoc)
     * @see com.torvaren.ujs.engine.Activity#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
     */
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        
        String typeName = param.getParameterValue("typeName");
        String itemIndex = param.getParameterValue("itemIndex");
        
        String index = param.getParameterValue("index");
           int idx = 0;
        try {
            // A missing or non-numeric index leaves idx at 0, which is rejected below just like an
            // explicit 0.
            idx = Integer.parseInt(index);
        }
        catch(NumberFormatException e) {
            
        }
           
           if(idx == 0) {
               throw new UJSException("Index==0. Невозможно перейти");
            }
        
        Form form = (Form)ctx.getSessionObject("_form");

        Instance ins = form.getInstance();
           // The itemIndex field must hold a Short, and its value is only logged, not used for
           // positioning.
           short wi = (Short)Util.get(ins, itemIndex);
           log.info("Index="+index);
           log.info("Current Instance id="+ins.id()+". Type="+ins.getType()+". itemIndex="+wi);
           
           Form f = (Form)ctx.getParent().getSessionObject("_form");
        Collection<Instance> col = (Collection<Instance>) Util.get(f.getInstance(), typeName);
        // The position is found by comparing ids in iteration order; if the current instance is
        // absent, currentIndex ends equal to the collection size.
        int currentIndex = 0;
        for(Instance in:col) {
           if(in.id().equals(ins.id())) {
              break;
           }
           currentIndex++;
        }
        // The target position is currentIndex+idx; for example, current at 2 with idx -1 selects
        // the item at 1. A target outside the collection matches nothing, and the form is left
        // unchanged.
        int i=0;
        for(Instance in:col) {
           if(currentIndex+idx == i ) {
            form.setInstance(in);
              log.info("Next Instance id="+in.id()+". Type="+in.getType()+". itemIndex="+Util.get(in, itemIndex));
            break;
           }
              i++;
        }
        
    }
}
