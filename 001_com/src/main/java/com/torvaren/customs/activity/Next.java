/*
 * Moves the paging start of the session's collection form to the requested index, and records the
 * page number in the session when one is supplied.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Next implements Activity {

	/* (non-Javadoc)
	 * @see com.torvaren.ujs.engine.Activity#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
	 */
	public void process(
            Context ctx, 
            ActionMapping mapping, 
            HttpServletRequest request, 
            HttpServletResponse response, 
            Parameters param) throws Exception {
        
        CollectionForm form = (CollectionForm)ctx.getSessionObject("_form");
        
        String index = param.getParameterValue("index");

		// A null or non-numeric index resets the start to 0; for example, index=abc gives start 0.
		try {
            form.setStartIndex(new Integer(index));
		}
		catch (NumberFormatException e) {
            form.setStartIndex(0);
		}
        
        String pageIndex = param.getParameterValue("pageIndex");
        // pageIndex is stored as the raw string and only when present, so an absent parameter
        // keeps the previous session value.
        if(pageIndex!=null) {
           ctx.getSession().setAttribute("pageIndex", pageIndex);  
        }
	}
}
