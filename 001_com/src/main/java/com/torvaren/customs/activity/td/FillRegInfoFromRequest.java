/*
 * Copies a registration number onto the session form's declaration from a Request record matched
 * by file GUID. process reads the declaration's uniqueKey and hands it to getRequestByFileGuid,
 * which filters Request instances by fileGuid. When exactly one Request is found, its regNo is
 * written to regNumA.
 */
package com.torvaren.customs.activity.td;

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
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**Заполнение регистрационного номера из запроса,
 * найденного по GUID файла
 */
public class FillRegInfoFromRequest implements Activity {

	public void process(Context ctx, ActionMapping mapping,	HttpServletRequest request,	HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		
		String num = (String) Util.get(dec, "uniqueKey");
		Instance inRequest = getRequestByFileGuid(ctx.getTypeFactory(),num);
		
		// With no unique match, or a null regNo, regNumA keeps whatever value it already had; it
		// is not cleared.
		if(inRequest != null){
			String regNo = (String) Util.get(inRequest,"regNo");
			
			if(regNo!=null){
				Util.set(dec, regNo, "regNumA");
			}
		}
	}

	/**
	 * An example Request carrying only fileGuid is run through the ByFileGuidTD filter. Zero
	 * results or several results (e.g. two requests sharing one GUID) both give null.
	 */
	private Instance getRequestByFileGuid(TypeFactory typeFac, String num) {
		
		PredictableType type = (PredictableType) typeFac.getType("Request");
		Instance ex = type.newInstance();
		Util.set(ex, num, "fileGuid");
		
		Collection<Instance> col = type.filterByExample("ByFileGuidTD", ex).getInstances();
		
		return col.size()==1 ? col.iterator().next() : null;
	}
}
