package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Предзаполнение информации об утилизационных сборах на товары.
 *
 */
public class AddWareUTRate implements Activity, PaymentConstants {

	/**
	 * Метод предзаполняет информацию об утилизационных сборах на товары по коду категории транспортного
	 * средства, указанного в полях <tt>transpCategory.code</tt> и <tt>UTRate.standard</tt>. Результат - это массив 
	 * из трех значений типа String, в последствии передаваемый в сессию с именем UTRateInfo. 
	 * @param ctx Тип Context.
	 * @param mapping Каркас струтса.
	 * @param request HttpServletRequest.
	 * @param response HttpServletResponse.
	 * @param param Параметры.
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		// The three slots hold the rate name and the two coefficients. They stay empty strings
		// unless exactly one rate is found.
		String [] rateInfo = {"", "", ""};// результат
		// Used as is only when there is no form. With a form it is replaced by the declaration's
		// applyRateDate when one is present.
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		String category = "";
		String standard = "";
		if (form == null) {
			category = param.getParameterValue("transpCategory.code");
			standard = param.getParameterValue("UTRate.standard");
		}
		else {
			Instance dec = (Instance)request.getSession().getAttribute("global_instance");
			if (dec != null) {
				// This may set globalDate to null; the next check restores the request's global
				// date in that case.
				globalDate = (Date)Util.get(dec, "applyRateDate");	
			}
			if (globalDate == null) {
				globalDate = Util.getGlobalDate(request);	
			}
			category = form.getStaticText("transpCategory.code");
			standard = form.getStaticText("UTRate.standard");
		}
		// An empty or missing category or standard skips the lookup, so UTRateInfo gets three
		// empty strings.
		if (category != null && !"".equals(category) && standard != null && !"".equals(standard)) {
			TypeFactory fac = ctx.getTypeFactory();
			Type type = fac.getType("UTRatesClassifier");
			Instance example = type.newInstance();
			Util.set(example, category, "categoryCode");
			Util.set(example, standard, "standard");
			Util.set(example, globalDate, "onDate");
			Util.set(example, globalDate, "offDate");
			Collection<Instance> rates = ((PredictableType) type).filterByExample("OnOffEquals", example).getInstances();
			// Zero or several matches leave rateInfo empty.
			if (rates.size() == 1) { // один tops
				Instance rate = (Instance) rates.iterator().next();
				rateInfo[0] = (String) Util.get(rate, "name");
				rateInfo[1] = Format.c((Object)Util.get(rate, "coefficLess3"));
				rateInfo[2] = Format.c((Object)Util.get(rate, "coefficMore3"));
			}
		}
		// Always written, so an earlier result in the session is overwritten even when nothing was
		// found.
		ctx.putSessionObject("UTRateInfo", rateInfo); 
	}
}
