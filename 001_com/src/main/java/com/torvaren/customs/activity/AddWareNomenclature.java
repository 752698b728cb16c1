/*
 * Looks up the classifier long names for a 10-character nomenclature code. It stores three of
 * them, for the 4-, 6- and 10-character levels, in the context session together with the code. The
 * code comes from the "nomenclature.code" parameter when there is no form, and otherwise from the
 * form's static text. The lookup date defaults to the request's global date. For STWare it is the
 * ware's non-empty "liabilityDate". For other forms it is the "applyRateDate" of the HTTP
 * session's "global_instance", if that is present. It falls back to the global date if the result
 * is null.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * fills array of longNames in record "nomenclature"
 */
public class AddWareNomenclature implements Activity, PaymentConstants {

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		String nomCode = "";
		// Without a form, the global date is used unchanged.
		if (form == null) {
			nomCode = param.getParameterValue("nomenclature.code");
		} else {
			Instance in = form.getInstance();

			if (Util.instanceOf(in, "STWare")) {
				if (!Util.isEmptyOrNull(in, "liabilityDate"))
					globalDate = (Date) Util.get(in, "liabilityDate");
			} else {
				Instance dec = (Instance) request.getSession().getAttribute("global_instance");
				if (dec != null)
					globalDate = (Date) Util.get(dec, "applyRateDate");
			}
			if (globalDate == null)
				globalDate = Util.getGlobalDate(request);
			nomCode = form.getStaticText("nomenclature.code");
		}
		TypeFactory fac = ctx.getTypeFactory();
		Instance ex = fac.getType("NomenclatureClassifier").newInstance();
		Type type = ex.getType();
		String[] longNames = { "", "", "" };
		// Codes that are null or not exactly 10 characters skip the query, and all three names
		// stay empty strings.
		if (nomCode != null && nomCode.length() == 10) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("code", nomCode);
			// Every prefix of the code is passed. For example, code "1234567890" gives code2 "12",
			// code4 "1234" and code9 "123456789", so the classifier can match parent entries of
			// any length.
			map.put("code2", nomCode.substring(0, 2));
			map.put("code3", nomCode.substring(0, 3));
			map.put("code4", nomCode.substring(0, 4));
			map.put("code5", nomCode.substring(0, 5));
			map.put("code6", nomCode.substring(0, 6));
			map.put("code7", nomCode.substring(0, 7));
			map.put("code8", nomCode.substring(0, 8));
			map.put("code9", nomCode.substring(0, 9));
			// The same date is passed as both onDate and offDate, so the "OnOffTop" filter is
			// given a single point in time.
			map.put("onDate", globalDate);
			map.put("offDate", globalDate);
			Collection<Instance> colNoms = ((PredictableType) type).filterByExample("OnOffTop", ex, map)
					.getInstances();
			for (Instance i : colNoms) {
				String tmpCode = (String) Util.get(i, "code");
				String tmpLongName = (String) Util.get(i, "longName");
				// Matches of other lengths are ignored, and a later match of the same length
				// overwrites an earlier one.
				switch (tmpCode.length()) {
				case 4:
					longNames[0] = tmpLongName;
					break;
				case 6:
					longNames[1] = tmpLongName;
					break;
				case 10:
					longNames[2] = tmpLongName;
					break;
				default:
					break;
				}
			}
		}
		// names of nomenclature of length 4, 6, 10 accordingly
		ctx.putSessionObject("ArrayOfNomenclatureLongNames", longNames);
		// The code is stored even when the lookup was skipped, so it may be null or of the wrong
		// length.
		ctx.putSessionObject("nomenclature", nomCode);
	}
}
