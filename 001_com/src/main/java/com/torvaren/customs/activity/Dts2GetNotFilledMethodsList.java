/*
 * Collects the wareIndex numbers of those wares in the form's declaration whose cost method codes
 * fall outside the accepted values, and stores them in the session under
 * "notFilledWareCostNumbers" as a comma-separated string. process first updates the form from the
 * request parameters and removes any earlier result, so the stored value reflects only this run.
 * addNumber builds the list one ware at a time.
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

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Dts2GetNotFilledMethodsList implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception { // NOTRANS NOI18N
        Form form = (Form) ctx.getSessionObject("_form");
        form.update(param);
        ctx.removeSessionObject("notFilledWareCostNumbers");
        Instance dec = form.getInstance();
        Collection <Instance> wares = (Collection<Instance>)Util.get(dec, "wares"); // NOTRANS NOI18N
        String wareNumbers = ""; // NOTRANS NOI18N
        for(Instance ware : wares) {
            String method1 = (String) Util.get(ware, "costMethod.code"); // NOTRANS NOI18N
            String method2 = (String) Util.get(ware, "costBaseMethod.code"); // NOTRANS NOI18N
            // A null or empty code counts as 0, so that ware is flagged below; a non-numeric code
            // makes the Integer constructor throw NumberFormatException.
            Integer iMethod1 = ((method1 == null) || (method1.length() == 0)) ? 0 : new Integer(method1);
            Integer iMethod2 = ((method2 == null) || (method2.length() == 0)) ? 0 : new Integer(method2);
            // The primary code must be 2 to 6, and code 6 also needs a base code from 1 to 5: "6"
            // with an empty base code gives 0 and is flagged.
            if((iMethod1.intValue() < 2) || (iMethod1.intValue() > 6)) {
                wareNumbers = addNumber(ware, wareNumbers);
                continue;
            }
            if(iMethod1.intValue() == 6) {
                if((iMethod2.intValue() < 1) || (iMethod2.intValue() > 5)) {
                    wareNumbers = addNumber(ware, wareNumbers);
                }
            }
        }
        ctx.putSessionObject("notFilledWareCostNumbers", wareNumbers);
    }
    
    /**
     * Appends the ware's wareIndex, with a comma in front unless the list is still empty, so
     * indexes 1 and 4 give "1,4".
     */
    private String addNumber(Instance in, String nums) {
        if(!nums.equals("")) {
            nums += ",";
        }
        Short num = (Short) Util.get(in, "wareIndex");		// NOTRANS NOI18N
        nums += num.toString();
        return nums;
    }
}
