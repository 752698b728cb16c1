/*
 * Re-runs a special-requirements lookup on the object stored as "data" by New or Current. Earlier
 * results are cleared first, then the inputs are validated. By default they are re-read from
 * request parameters, but when dontVerify is present the stored values are checked as they are.
 * Any validation error ends the call and leaves the messages on the object. Otherwise
 * TSSpecialRequirementObject.refresh runs with the Hibernate session kept in the HTTP session.
 */
package com.torvaren.customs.requirements.activity;

import com.torvaren.customs.requirements.TSSpecialRequirementObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class Refresh implements Activity {
	
	/**
	 * These are request parameter names, and the nomenclature and customs mode names match the
	 * paths Current reads from a ware.
	 */
	public static final String NOMENCLATURE = "nomenclature.code";
	public static final String DATE = "date";
	public static final String CUSTOMS_MODE = "MainCustomsModeCode.code";
	public static final String DONT_VERIFY = "dontVerify";

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		TSSpecialRequirementObject ro = (TSSpecialRequirementObject) ctx.getSessionObject("data"); 
		ro.setRequirements(null);
		if (param.getParameterValue(DONT_VERIFY) == null) {
			if (isRequestError(ro, ctx, param)) return;
		}
		else {
			if (isRequestObjectError(ro)) return;
		}
		
		Session hs = (Session)request.getSession().getAttribute("hibernate_session");
		// A UJSException from refresh is printed and swallowed, so the request goes on, while
		// other exceptions propagate.
		try {
			TSSpecialRequirementObject.refresh(hs, ro);
		} catch (UJSException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike isRequestError, this method does not clear the error list first, so errors already on
	 * the object also make it return true.
	 */
	private boolean isRequestObjectError(TSSpecialRequirementObject ro) {
		if (ro.getNomenclature() == null || ro.getNomenclature().length() < 2) {
			ro.addError("Код товара должен содержать как минимум два знака.");
		}
		if (ro.getDate() == null) {
			ro.addError("Не задана дата.");
		}
		if (ro.getCustomsModeCode() == null) {
			ro.addError("Не задана таможенная процедура.");
		}
		if (ro.getErrors().size() > 0) return true;
		else return false;
	}
	
	private boolean isRequestError(TSSpecialRequirementObject ro, Context ctx, Parameters param) {
		ro.getErrors().clear();
		String nom = param.getParameterValue(NOMENCLATURE);
		// Empty parameters become null, so a blank field fails the same checks as a missing one. A
		// one-character code such as 8 fails the two-character minimum.
		if ("".equals(nom)) nom = null;
		ro.setNomenclature(nom);
		if (nom == null || nom.length() < 2) {
			ro.addError("Код товара должен содержать как минимум два знака.");
		}
		String date = param.getParameterValue(DATE);
		// The date is stored even when parsing gives null, and it is then flagged as missing.
		Date d = (Date) Format.b(Date.class, date);
		ro.setDate(d);
		if (d == null) {
			ro.addError("Не задана дата.");
		}
		String mode = param.getParameterValue(CUSTOMS_MODE);
		if ("".equals(mode)) mode = null;
		ro.setCustomsModeCode(mode);
		if (mode == null) {
			ro.addError("Не задана таможенная процедура.");
		}
		if (ro.getErrors().size() > 0) return true;
		else return false;
	}

}
