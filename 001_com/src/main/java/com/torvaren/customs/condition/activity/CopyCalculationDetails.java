/*
 * Copies the payer code, account code and bank code of the calculation detail being edited to
 * every other entry of its declaration's "calculationDetalis" collection. The edited entry is
 * recognised by id and skipped. A null collection leaves everything unchanged.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CopyCalculationDetails implements Activity {
    
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Form form = (Form)ctx.getSessionObject("_form");
        Instance in = form.getInstance();
        Instance dec = (Instance)Util.get(in, "declaration");
        String pcode = (String)Util.get(in, "payer.code");
        String accountCode = (String)Util.get(in, "accountCode");
        String bcode = (String)Util.get(in, "bank.code");
        
        Collection<Instance> col = (Collection<Instance>)Util.get(dec, "calculationDetalis");
        if (col == null) return;
        for (Iterator<Instance> it = col.iterator(); it.hasNext();) {
            Instance c = it.next();
            // The comparison uses id() rather than reference, so the edited entry is skipped even
            // if the collection holds another object with the same id.
            if (c.id().equals(in.id())) {
                continue;
            }
            Util.set(c, pcode, "payer.code");
            Util.set(c, accountCode, "accountCode");
            Util.set(c, bcode, "bank.code");
        }
    }

}
