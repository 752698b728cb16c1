/*
 * Fills identity-card country fields on the form's instance with code 112, alpha-2 BY and a short
 * name, then stores it. The filler group is set for every instance, and further groups are set
 * only for the instance kinds checked below.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Активити для расстановки сведений по стране удостоверения лица, уполномоченного составлять декларацию/ДТ
 * 
 */
public class SetFillerIdentityCardCountry implements Activity {

	/**
	 * Процессинг
	 * 
	 * @param ctx
	 * @param request
	 * @param param
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Instance instance = form.getInstance();

		Util.set(instance, "112", "fillerIdentityCardCountry.code");
		Util.set(instance, "BY", "fillerIdentityCardCountry.alpha2");
		Util.set(instance, "БЕЛАРУСЬ", "fillerIdentityCardCountry.short");

		// KDTDeclaration instances also get the same three values in their DT filler group.
		if (Util.instanceOf(instance, "KDTDeclaration")) {
			Util.set(instance, "112", "DTfillerIdentityCardCountry.code");
			Util.set(instance, "BY", "DTfillerIdentityCardCountry.alpha2");
			Util.set(instance, "БЕЛАРУСЬ", "DTfillerIdentityCardCountry.short");
		}

		// DTUSFL or DTEDUSFL instances also get the declarant's card country. The two checks are
		// independent, so an instance that matches both gets both groups.
		if (Util.instanceOf(instance, "DTUSFL") || Util.instanceOf(instance, "DTEDUSFL")) {
			Util.set(instance, "112", "declarantIdentityCardCountry.code");
			Util.set(instance, "BY", "declarantIdentityCardCountry.alpha2");
			Util.set(instance, "БЕЛАРУСЬ", "declarantIdentityCardCountry.short");
		}

		// A single store after all the sets saves every group together.
		instance.store();
	}

}
