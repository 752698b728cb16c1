/*
 * Reconciles one currency rate on the session form with the stored rate records for a date, by
 * default the request's global date. The component named by "typeName" is copied onto a new
 * instance of its basis type. The copy is stamped with an empty name, the date as onDate and
 * offDate, and getCode(), and it serves as the example for the "OnOff" filter. The number of
 * matches picks the outcome: none stores the form rate, one fills or checks the field, and more
 * than one warns. Subclasses for EUR swap the field and code through getCurrName and getCode.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class CheckUSDControl extends SynchronizeControl {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		JSONDefinition def = new JSONDefinition();

		Date date=Util.getGlobalDate(request);

		current = ctx;

		Enumeration<String> en = param.getParametersNames();
		while (en.hasMoreElements()) {
			String el = en.nextElement();
			log.debug(el + "=" + param.getParameterValue(el));
		}

		Form form=(Form)ctx.getSessionObject("_form");
		form.update(param);
		Instance in=form.getInstance();

		Type type=in.getType();
		String name=param.getParameterValue("typeName");
		// The "typeName" parameter must be present: it selects the attribute and the form
		// component, and name.equals is called on it below.
		ComponentAttribute attr=(ComponentAttribute)type.getAttribute(name);

		//в ДТ курс USD и EUR берётся на дату applyRateDate, если она задана
		if( Util.instanceOf(in, "DTDeclaration") && 
				(name.equals("currencyExchangeUSD") || name.equals("currencyExchangeEUR"))
				&& !Util.isEmptyOrNull(in, "applyRateDate")){
			// From here on, both the filter example and the Currency.find lookup use applyRateDate
			// instead of the global date.
			date=(Date)Util.get(in, "applyRateDate");
		}

		Instance curr=(Instance)Util.get(in, name);
		curr=Util.copy(curr, attr.getBasisType().newInstance());

		Util.set(curr, "", "name");

		//
		// на дню
		//
		Util.set(curr, date, "onDate");
		Util.set(curr, date, "offDate");
		Util.set(curr, getCode(), "code");

		PredictableType ct=(PredictableType)curr.getType();
		ct.setPageSize(10);
		PageableCollection<Instance> col=(PageableCollection<Instance>)ct.filterByExample("OnOff", curr).getInstances();

		if(col.size()==0){
			Double currency=(Double)Util.get(in, getCurrName());

			// Without a non-zero rate on the form, nothing is created and the definition is
			// returned empty.
			if(currency==null || currency==0d){
				return def;
			}

			//
			// создаю объект с введенным значением курса валют
			//
			Util.set(curr, false, "isSystem");
			Util.set(curr, currency, "currency");

			Instance currencyCode=Currency.find(ctx, getCode(), date);
			if(currencyCode==null){
				return def;
			}
			Util.set(curr, Util.get(currencyCode, "name"), "name");

			try {
				curr.store();
			} catch (Exception e) {
				// Every exception from store is turned into the same message about a rate already
				// set for the period, and the call still returns normally.
				def.addMessage("Значение курса валюты уже установлено на данный период.");
			}
		}else if (col.size()==1){
			//
			// проверяю
			//
			Choice choice=new Choice();
			Instance instance=col.iterator().next();
			Double c=(Double)Util.get(instance, "currency");		
			Double cOld=(Double)Util.get(in, getCurrName());
			// A null form rate or one equal to the stored rate fills the field from the stored
			// record. For example, a stored 78.2 with an empty field sets "78.2" as formatted by
			// Format.c, while a form value of 80.0 produces the mismatch message and no value.
			if(!c.equals(cOld) && cOld!=null){
				if(!c.equals(cOld)){
					def.addMessage("Введенный курс валюты не совпадает с сегодняшним.\nДля редактирования вызовите фильтр.");
				}
			}else{
				choice.add(getCurrName(), "", Format.c(c), 0);
			}		
			// Added in both cases, so after a mismatch the Choice carries no values.
			def.addChoice(choice);
		}else{
			//
			// несколько курсов валют на дату
			//
			def.addMessage("Невозможно выбрать курс валюты. Существует несколько курсов на сегодняшний день.\nВызовите фильтр и выберите один из вариантов.");
			return def;
		}

		return def;	
	}

	protected String getCurrName(){
		return "currencyExchangeUSD.currency";
	}

	protected String getCode(){
		return "840";
	}

}
