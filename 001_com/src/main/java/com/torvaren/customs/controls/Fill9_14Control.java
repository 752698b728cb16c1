/*
 * After the subject update, copies the dotted fields of the first returned choice onto the
 * contractor and declarant fields of the declaration. The values go both into the returned choices
 * and into the form instance, which is then stored.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class Fill9_14Control extends SubjectUpdateControl {

	@Override
	public JSONDefinition control(Context ctx,
			ActionMapping mapping,
			HttpServletRequest request,
			HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		String tmp = (String)Util.get(dec, "dealCalculation.code");
		tmp = tmp == null? "": tmp;
		boolean isFill = !tmp.equals("00");

		boolean isC = true;
		boolean isD = true;

		JSONDefinition definition = super.control(ctx, mapping, request, response, param);

		if (definition != null && !definition.getChoices().isEmpty()){

			Choice choice = (Choice) definition.getChoices().get(0);
			boolean b = false;
			Choice fill = new Choice();
			List<String> values = (List<String>) choice.getValues().get(0);

			for (int i = 0; i < choice.getNames().size(); i++){
				String name = (String) choice.getNames().get(i);
				if (name.indexOf(".") > 0){
					String suff = name.substring(name.indexOf("."));
					b = b || suff.endsWith("code");

					if (suff.endsWith("code")){
						Object obj = Util.get(dec, name);
						Object cobj = Util.get(dec, "contractor.code");
						Object dobj = Util.get(dec, "declarant.code");
						// A target is filled when it is empty or already holds the same code as
						// the field being processed. These flags change only on code entries, so
						// entries before the first code entry use true and later ones keep the
						// result of the last code entry.
						isC = obj != null && obj.equals(cobj) || cobj == null;
						isD = obj != null && obj.equals(dobj) || dobj == null;
					}

					if (isFill && isC){
						fill.add("contractor"+suff, "", values.get(i), 0);
						// Also written to the form instance, so the mirrored values are part of
						// the instance stored below.
						Util.set(dec, values.get(i), "contractor"+suff);
					}

					if (isD){
						fill.add("declarant"+suff, "", values.get(i), 0);
						Util.set(dec, values.get(i), "declarant"+suff);
					}
				}
			}
			if (b) definition.addChoice(fill);
		}
		// The instance is stored even when no choices came back.
		dec.store();

		return definition;
	}
}
