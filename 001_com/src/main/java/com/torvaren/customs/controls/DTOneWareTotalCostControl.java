/*
 * Copies the declaration's totalCost into invoiceCost of its ware, but only when the declaration
 * holds exactly one ware. It always returns an empty definition.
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

/**
 * setup invoiceCost from field totalCost
 */
public class DTOneWareTotalCostControl implements Control {

  public JSONDefinition control(Context ctx,ActionMapping mapping,HttpServletRequest request,HttpServletResponse response, Parameters param)
    throws Exception {
    
    Form form = (Form)ctx.getSessionObject("_form");
    // The form is updated from the request first, so the copy uses the total just submitted.
    form.update(param);
    
    Instance dec = form.getInstance();
    Collection<Instance> wares = (Collection<Instance>)Util.get(dec,"wares");
    
    if(wares.size()==1) {
        try {
          // A NumberFormatException raised during the copy is swallowed, so the request still ends
          // with an empty definition.
          Util.set(wares.iterator().next(),Util.get(dec,"totalCost"),"invoiceCost");
        } catch(NumberFormatException e) {}
      }
    
    
    
    return new JSONDefinition();
  }

}
