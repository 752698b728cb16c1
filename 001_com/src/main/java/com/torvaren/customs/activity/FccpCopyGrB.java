/*
 * Copies payment document numbers and dates from chosen calculation-detail records onto matching
 * records of other wares in the same declaration. The selectedWares parameter is first expanded
 * into a list of ware index strings. Then, for each selected ware other than the form's own, every
 * source record that has both a number and a date is matched by payment code against that ware's
 * records. Only targets lacking a number or a date are filled, and optional extra fields are
 * copied when present.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class FccpCopyGrB implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		List<String> selectedWares	= new LinkedList<String>();
		if (param.getParameterValue("selectedWares") != null) {
			String sWares				= param.getParameterValue("selectedWares");
			while (sWares.contains(" ")) {
				sWares				= sWares.replaceAll(" ", "");
			}
			// Spaces are stripped and the list is split on commas; a part with a dash is a range
			// expanded inclusively in either direction, so "3-5" and "5-3" both add 3, 4 and 5.
			String []parts		= sWares.split(",");
			for (String s: parts) {
				if (s.contains("-")) {
					String []range		= s.split("-");
					// A range part whose ends fail to parse adds nothing, because the exception is
					// swallowed.
					try {
						Long rangeStart = Long.parseLong(range[0]);
						Long rangeEnd	= Long.parseLong(range[1]);
						
						if (rangeStart > rangeEnd) {
							for (Long number = rangeEnd; number <= rangeStart; number++) {
								selectedWares.add(number.toString());
							}
						} else {
							for (Long number = rangeStart; number <= rangeEnd; number++) {
								selectedWares.add(number.toString());
							}
						}
					} catch (Exception e) {}
				} else {
					// Plain parts are kept as typed, without parsing, so they must match the
					// string form of wareIndex exactly.
					selectedWares.add(s);
				}
			}
		}
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();
		
		// iid_copy is a comma-separated list of source record ids; each one is parsed as a long
		// below.
		String iid = param.getParameterValue("iid_copy");
		String [] iidVal = iid.split(",");
		if (iidVal != null && iidVal.length > 0) {
			Instance decl = (Instance) Util.get(instance, "declaration");
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			
			for (Instance ware:wares) {
				// The form's own ware is skipped, and other wares are selected by comparing the
				// string of their wareIndex with the expanded list.
				if (!ObjectUtils.equals(ware.id(), instance.id()) && selectedWares.contains(Util.get(ware, "wareIndex").toString())) {
					Collection<Instance> documentsTo = (Collection<Instance>) Util.get(ware, "calculationDetalis");
					// The record type used to look up each source id is read from the form
					// instance's own calculationDetalis attribute.
					Type type = getType(instance, "calculationDetalis");
					
					for (int i = 0; i < iidVal.length; i++) {
						long id = Long.parseLong(iidVal[i]);
						Instance docFrom = type.getInstance(id);
						// A source record counts only when numberDoc and docDate are both neither
						// null nor empty.
						if (Util.get(docFrom, "numberDoc") != null && !"".equals(Util.get(docFrom, "numberDoc"))	&& Util.get(docFrom, "docDate") != null && !"".equals(Util.get(docFrom, "docDate"))) {
							for (Instance docTo:documentsTo) {
								if (Util.get(docFrom, "payment.code").equals(Util.get(docTo, "payment.code"))) {
									// Targets that already have both a number and a date keep
									// them; only incomplete ones are overwritten.
									if (Util.get(docTo, "numberDoc") == null || "".equals(Util.get(docTo, "numberDoc"))	|| Util.get(docTo, "docDate") == null || "".equals(Util.get(docTo, "docDate"))) {
										Util.set(docTo, Util.get(docFrom, "numberDoc"), "numberDoc");
										Util.set(docTo, Util.get(docFrom, "docDate"), "docDate");
										// если указанны дополнительные параметры
										String UNP = (String)Util.get(docFrom, "unp.code");
										String idNumber = (String)Util.get(docFrom, "idNumberFL");
										String sp = (String)Util.get(docFrom, "mode.code");
										if (UNP != null && !"".equals(UNP)) {
											Util.set(docTo, UNP, "unp.code");
										}
										if (idNumber != null && !"".equals(idNumber)) {
											Util.set(docTo, idNumber, "idNumberFL");
										}
										if (sp != null && !"".equals(sp)) {
											Util.set(docTo, sp, "mode.code");
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private Type getType(Instance ware, String name) {
		Type wareType = ware.getType();
		Attribute attr = wareType.getAttribute(name);
		return attr.getValueType();
	}
}
