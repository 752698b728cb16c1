/*
 * Keeps the calculation form's account and bank fields in step with the chosen payer. Whenever the
 * parent's lookup yields exactly one subject, or the parent creates one in createByInstance, set
 * copies that subject's account and bank codes into the form's instance. It then stores the
 * instance and adds the codes as a Choice to the parent's definition. isRub chooses between the
 * plain source fields and the "Currency"-suffixed ones.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.configurator.Instance;

/**
 * Выбор плательщика синхронизируется с выбором счета
 * */
public class CalculationDetailsUUIDControl extends SynchronizeControl implements PaymentConstants{

	@Override
	protected Collection<Instance> getCollection(Instance curr) {
		Collection<Instance> col = super.getCollection(curr);
		
		if(col.size()==1){
			Instance sub = col.iterator().next();
			set(sub);
		}
		
		return col;
	}

	private void set(Instance from){
		// For example, a non-default currency reads accountCodeCurrency and bankCodeCurrency,
		// while the form fields written stay accountCode and bank.code.
		String prefix = (!isRub())?"Currency":"";
		Choice ch = new Choice();
		String accountCode = (String)Util.get(from, "accountCode"+prefix);
		String bankCode = (String)Util.get(from, "bankCode"+prefix);
		
		Form form = (Form)current.getSessionObject("_form");
		Instance cal = form.getInstance();
		
		// A null or empty code is skipped, so the value already on the form is kept and no Choice
		// entry is sent for it.
		if(accountCode!=null && accountCode.length()>0){
			Util.set(cal, accountCode, "accountCode");
			ch.add("accountCode", "", Format.c(accountCode), 0);
		}
		
		if(bankCode!=null && bankCode.length()>0){
			Util.set(cal, bankCode, "bank.code");
			ch.add("bank.code", "", Format.c(bankCode), 0);
		}
		cal.store();
		definition.addChoice(ch);
	}
	
	private boolean isRub(){
		Form form = (Form)current.getSessionObject("_form");
		String code = (String)form.getValue("currency.code");
		// A missing code, or one shorter than three characters, counts as the default currency, so
		// a half-filled currency field still uses the plain fields.
		if(code==null || code.length()<3 || CurrencyUtil.isDefaultCurrency(code)){
			return true;
		}
		return false;
	}

	@Override
	protected boolean createByInstance(Context ctx, HttpServletResponse response,
			Parameters param) throws Exception {
		boolean is = super.createByInstance(ctx, response, param);
		set(createdByInstance);
		return is;
	}

	
}
