/*
 * Resets the search form by removing from the session each criterion key that
 * IntellectPropertySearch writes, together with a date key. The cached register results in
 * outputDataArray, the map intelPropMap and the last filtered array all stay in the session.
 */
package by.welnoto.service.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

//Metadata.type = Activity
public class IntellectPropertySearchClear implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        ctx.removeSessionObject("regNumber");
        ctx.removeSessionObject("wareDescription");
        ctx.removeSessionObject("holder");
        ctx.removeSessionObject("representativeHolder");
        ctx.removeSessionObject("date");
        ctx.removeSessionObject("document");
        ctx.removeSessionObject("nomenclatureCode");
        ctx.removeSessionObject("tradeMark");
    }
}
