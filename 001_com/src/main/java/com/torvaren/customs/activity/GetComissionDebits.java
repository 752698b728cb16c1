/*
 * Builds a JSON list of the debits recorded for the declaration behind the parent context's form
 * and leaves it in the session under result. An example Debit instance is filled with a
 * declaration type label, the out number and the declaration date. It is then passed to the
 * Declaration filter of the Debit type. Each match becomes an object with document number, date,
 * payment code and formatted sum.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;
import com.sdicons.json.model.JSONArray;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class GetComissionDebits implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		
		// The form is read from the parent context rather than from this one.
		Context parentCtx = ctx.getParent();
		Form formParent = (Form)parentCtx.getSessionObject("_form");
		Instance parentInstance = formParent.getInstance();

		TypeFactory fac = ctx.getTypeFactory();
		Type debitType = fac.getType("Debit");
		Instance debit = debitType.newInstance();
		
		Instance declaration;
		// A ware or calculation-details record is resolved to its declaration, and the label is
		// chosen by that declaration's type; any other instance is treated as the declaration
		// itself and labelled by its own type.
		if (Util.instanceOf(parentInstance, "FccpWare") || Util.instanceOf(parentInstance, "KDTCalculationDetails")) {
			declaration = (Instance) Util.get (parentInstance, "declaration");
			if (Util.instanceOf(declaration, "FccpDeclaration") || Util.instanceOf(declaration, "KDTTs")) {
				Util.set(debit, "\u041a\u0422\u0421", "declarationType");
			} else { 
				Util.set(debit, "\u041a\u0414\u0422", "declarationType");
			}
		} else {
			declaration = parentInstance;
			if (Util.instanceOf(declaration, "DTUtilization") || Util.instanceOf(declaration, "DTUS")) {
				Util.set(debit,"\u0420\u0421", "declarationType");
			} else {
				Util.set(debit,"\u0414\u0422", "declarationType");
			}				
		}
		
		// These two fields, together with the label, are the example values the filter matches on.
		Util.set(debit, Util.get(declaration, "outNumber"), "outNumber");
		Util.set(debit, Util.get(declaration, "declarationDate"), "declarationDate");

        JSONArray debits = new JSONArray();
        
        // The Debit type is cast to PredictableType for example-based filtering; the example
        // instance serves only as the filter template and is not stored here.
        Collection<Instance> col = (Collection<Instance>)((PredictableType)debitType).filterByExample("Declaration", debit).getInstances();
        for (Instance in : col) {
        	JSONObject obj = new JSONObject(); 
        	obj.getValue().put("numberDoc", new JSONString((String)Util.get(in, "paymentComission.numberDoc")));
    		obj.getValue().put("docDate", new JSONString(Format.c(Util.get(in, "paymentComission.docDate"))));
    		obj.getValue().put("paymentCode", new JSONString((String) Util.get(in, "paymentCode")));
    		// The sum is cast to Double and formatted with Format.cc, and the date goes through
    		// Format.c, so the JSON carries display strings only.
    		obj.getValue().put("suma", new JSONString(Format.cc(((Double)Util.get(in, "suma")))));
    		debits.getValue().add(obj);
        }
        JSONObject result = new JSONObject();
        result.getValue().put("debits", debits);
        ctx.putSessionObject("result", result);
	}

}
