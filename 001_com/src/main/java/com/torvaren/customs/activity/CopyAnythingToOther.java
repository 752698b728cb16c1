/*
 * Sets one attribute on several wares of the form's instance. The attribute path comes from the
 * "data" parameter and the raw value from "value". The value is converted according to the class
 * named in "type". The wares come from the instance's declaration if there is one, otherwise from
 * its ware consignment. An optional "selectedWares" parameter limits the change to wares whose
 * wareIndex it lists; without that parameter every ware in the collection is updated.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CopyAnythingToOther implements Activity {
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		// id is the attribute path written on each ware, and code is the raw submitted value.
		String id = param.getParameterValue("data");
		Object code = param.getParameterValue("value");
		// Compared below with Class.toString(), so it must read like "class java.lang.Double"; any
		// other text leaves every ware unchanged.
		String clazz = param.getParameterValue("type");
		List<String> selectedWares = new LinkedList<String>();
		if (param.getParameterValue("selectedWares") != null) {
			// Seeding "0" makes the list non-empty whenever the parameter is sent, so the later
			// isEmpty test lets every ware through only when selectedWares is absent.
			selectedWares.add("0");
			String selectedWaresParam = param.getParameterValue("selectedWares");
			
			// The session receives the text exactly as submitted, spaces included, under
			// selectedWaresStr.
			request.getSession().setAttribute("selectedWaresStr", selectedWaresParam);
			 
			while (selectedWaresParam.contains(" ")) {
				selectedWaresParam = selectedWaresParam.replaceAll(" ", "");
			}
			// Entries are comma-separated indexes or ranges; "1,3-5" adds 1, 3, 4 and 5 after the
			// seeded 0.
			for (String s : selectedWaresParam.split(",")) {
				if (s.contains("-")) {
					String[] range = s.split("-");
					// A range whose bounds are not numbers is dropped by the empty catch, and the
					// other entries are still used.
					try {
					Long i1 = Long.parseLong(range[0]);
					Long i2 = Long.parseLong(range[1]);
					// A reversed range is walked from its low end, so "5-3" also adds 3, 4 and 5.
					if (i1 > i2) {
						for (Long i3 = i2; i3 <= i1; i3++) {
							selectedWares.add(i3.toString());
						}
					} else {
						for (Long i3 = i1; i3 <= i2; i3++) {
							selectedWares.add(i3.toString());
						}
					}
					} catch (Exception e) {
						
					}
				} else {
					selectedWares.add(s);
				}
			}
		}
		
		Form form = (Form) ctx.getSessionObject("_form");
	Instance instance = form.getInstance();

		Instance decl = (Instance) Util.get(instance, "declaration");
		Instance wareConsigment = (Instance) Util.get(instance, "wareConsignment");
		if (decl != null) {
			Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
			if (wares != null) {
				for (Instance in : wares) {
					// Each ware's wareIndex is matched by its string form against the collected
					// entries.
					if (selectedWares.isEmpty() || selectedWares.contains(Util.get(in, "wareIndex").toString())) {
					if (String.class.toString().equals(clazz)) {
						// Strings are stored as submitted, without trimming or conversion.
						Util.set(in, code, id);
					}
					if (Double.class.toString().equals(clazz)) {
						try {
							// Spaces are removed before parsing, so "1 250.5" becomes 1250.5; a
							// failed parse stores null rather than keeping the old value.
							Double value = Double.parseDouble(code.toString().replaceAll(" ", ""));
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					if (Short.class.toString().equals(clazz)) {
						try {
							// Values beyond the short range, such as 40000, fail to parse and
							// store null.
							Short value = Short.parseShort(code.toString().replaceAll(" ", ""));
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					if (Date.class.toString().equals(clazz)) {
						try {
							// Dates must be day.month.year; spaces are not stripped here, and a
							// failed parse stores null.
							SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
							Date value = dateFormat.parse(code.toString());
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					if (Integer.class.toString().equals(clazz)) {
						try {
							Integer value = Integer.parseInt(code.toString().replaceAll(" ", ""));
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					}
				}
			}
		} else if (wareConsigment != null) {
			Collection<Instance> wares = (Collection<Instance>) Util.get(wareConsigment, "wares");
			if (wares != null) {
				for (Instance in : wares) {
					if (selectedWares.isEmpty() || selectedWares.contains(Util.get(in, "wareIndex").toString())) {
					if (String.class.toString().equals(clazz)) {
						Util.set(in, code, id);
					}
					if (Double.class.toString().equals(clazz)) {
						try {
							Double value = Double.parseDouble(code.toString().replaceAll(" ", ""));
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					if (Short.class.toString().equals(clazz)) {
						try {
							Short value = Short.parseShort(code.toString().replaceAll(" ", ""));
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					if (Date.class.toString().equals(clazz)) {
						try {
							SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
							Date value = dateFormat.parse(code.toString());
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
					if (Integer.class.toString().equals(clazz)) {
						try {
							Integer value = Integer.parseInt(code.toString().replaceAll(" ", ""));
							Util.set(in, value, id);
						} catch (Exception e) {
							Util.set(in, null, id);
						}
					}
				}
				}
			}
		}
	
	}
}
