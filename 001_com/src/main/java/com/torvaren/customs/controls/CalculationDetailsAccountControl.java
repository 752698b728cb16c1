/*
 * Copies the account code entered on the calculation form onto the payer's record in the subject
 * classifier. The payer code from the form becomes a search example, with the request's global
 * date as both onDate and offDate. The record is updated only when exactly one match comes back.
 * The default currency writes accountCode and any other currency writes accountCodeCurrency. The
 * returned definition carries nothing for the client.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

/**
 * Записывает введённый accountCode в запись плательщика (payer.code)
 * из классификатора субъектов.
 * */
public class CalculationDetailsAccountControl implements Control, PaymentConstants{

	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		JSONDefinition def = new JSONDefinition();
		Date globalDate = Util.getGlobalDate(request);
		
		Form form = (Form)ctx.getSessionObject("_form");
		
		form.update(param);
		Instance in = form.getInstance();
		
		// The example asks, through the "OnOffInsert" filter, for the record with this code that
		// is in force on the global date.
		String code = (String) Util.get(in, "payer.code");
		//запросить офф. данные из классификатора
		Instance curr = ctx.getTypeFactory().getType("BelarusSubjectClassifier").newInstance();
		Util.set(curr, code, "code");
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		
		PredictableType ct = (PredictableType)curr.getType();
		// The page size caps the fetched result at ten records, which is enough to tell one match
		// from several.
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		
		//если найдено 0 или >1 элемента, то ничего не меняем
		if(col.size()==1){
			Instance bs = col.iterator().next(); 
				
			String ac = (String)Util.get(in, "accountCode");
			
			// The target field follows the form's currency code, so an account for a foreign
			// currency does not overwrite the default-currency account.
			if (CurrencyUtil.isDefaultCurrency((String)Util.get(in, "currency.code"))){
				Util.set(bs, ac, "accountCode");
			}else{
				Util.set(bs, ac, "accountCodeCurrency");
			}
		}
	return def;
	}

	
}
