/*
 * Deletes the selected instances found on the current page of the session's filter form, removes
 * them from the form, lowers the pageable collection's total size, then flushes the Hibernate
 * session and reloads the page. The "iid" request parameter carries the selected ids as strings,
 * and isExists matches each page row against them.
 */
package com.torvaren.customs.activity;

import com.torvaren.configurator.collection.PageableInstanceCollection;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.hibernate.Session;

public class DeleteAsParent implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
        Filter form = (Filter)ctx.getSessionObject("_form");
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
        String[] iid = param.getParameterValues("iid");
        // init resets the filter's cursor so that hasNextOnPage and nextOnPage walk the current
        // page from its first row.
        form.init();
        while(form.hasNextOnPage()){
        	form.nextOnPage();
        	Instance in = form.getInstance();
        	if(isExists(iid, in.id())){
                in.delete();
                form.remove();
                PageableInstanceCollection colin = (PageableInstanceCollection)form.getCollection();
                // The total is reset from the collection's current size minus one, once for each
                // matched row.
                colin.setTotalSize(colin.size() - 1);
        	}
        }
        // The flush sends the deletes to the database before reloadPage refills the page.
        session.flush();
        form.reloadPage();
	}
	/**
	 * Linear search that is true when any iid entry parses to id. For iid {"5","12"} and id 12 it
	 * returns true on the second entry. A null iid gives false, and a non-numeric entry throws
	 * NumberFormatException from new Long.
	 */
	private boolean isExists(String[] iid, Long id) {
		for (int i = 0; iid != null && i < iid.length; i++) {
			if (id.equals(new Long(iid[i]))) {
				return true;
			}
		}
		return false;
	}
}
