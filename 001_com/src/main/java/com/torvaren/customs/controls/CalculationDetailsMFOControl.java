/*
 * Extends the synchronize control so that, once a lookup settles on exactly one item, the bank
 * code now on the form is written to the payer's subject classifier record. makeControl repeats
 * the account search: payer code plus the request's global date on both ends of the OnOffInsert
 * filter, acting only on a single match. The default currency writes bankCode and any other
 * currency writes bankCodeCurrency.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.type.PredictableType;

/**
 * После синхронизации записывает bank.code в bankCode плательщика*/
public class CalculationDetailsMFOControl extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param,
			String name) throws Exception {
		super.createJSON(col, param, name);
		// The parent's JSON is built first. Only a single-item result triggers the copy, so an
		// empty or ambiguous lookup leaves the classifier untouched.
		if(col.size()==1){
			makeControl();
		}
	}
		
	public void makeControl() throws Exception
	{
		// request and current are inherited from the parent control.
		Date globalDate = Util.getGlobalDate(request);
		
		Form form = (Form)current.getSessionObject("_form");
		Instance in = form.getInstance();
		
		String code = (String) Util.get(in, "payer.code");
		
		Instance curr = current.getTypeFactory().getType("BelarusSubjectClassifier").newInstance();
		Util.set(curr, code, "code");
		Util.set(curr, globalDate, "onDate");
		Util.set(curr, globalDate, "offDate");
		
		PredictableType ct = (PredictableType)curr.getType();
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		
		//если найдено 0 или >1 элемента, то ничего не меняем
		if(col.size()==1){
			Instance bs = col.iterator().next(); 
				
			String ac = (String)Util.get(in, "bank.code");
			if (CurrencyUtil.isDefaultCurrency((String)Util.get(in, "currency.code"))){
				Util.set(bs, ac, "bankCode");
			}else{
				Util.set(bs, ac, "bankCodeCurrency");
			}
		}
	}

	
}
