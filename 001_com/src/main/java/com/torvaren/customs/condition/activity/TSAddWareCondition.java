/*
 * Handles the activity that runs when a ware is added to a declaration, pre-filling the new ware
 * from its declaration and from the wares already in it. process reads the form and Hibernate
 * session, hands the context to TSCompute45Control, calls set, and then logs an event if one is
 * configured. set assigns the ware index and liability date. With two or more wares, it copies the
 * country from the neighbouring ware; otherwise it takes the country, currency, cost and place
 * count from the declaration. Container data is added last.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.TSCompute45Control;
import com.torvaren.customs.user.log.WareMysticismLogging;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class TSAddWareCondition implements Activity, PaymentConstants{

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		Session session = (Session) request.getSession().getAttribute("hibernate_session");

		// The context is stored on TSCompute45Control before set runs, because set may call
		// TSCompute45Control.compute through setInvoiceCost.
		TSCompute45Control.ctx.set(ctx);

		TSAddWareCondition.set(session, ctx.getTypeFactory(), form, Util.getGlobalDate(request));

		// Logging happens only when the logEvent parameter is present and non-empty.
		String event = param.getParameterValue("logEvent");
		if(event != null && event.length() > 0)
			new WareMysticismLogging().saveLog(request, (Instance) Util.get(form.getInstance(), "declaration"), event);
	}

	private static void setLabilityDate(Instance ware, Collection<Instance> col){
		Instance lastWare = null;
		int ind = 0;
		// This branch runs only when the collection holds at least two elements. The loop then
		// stops one short of the end: with 3 elements, ind is 2 and the loop ends on the second
		// one.
		if((ind = col.size() - 1) > 0){
			Iterator<Instance> it = col.iterator();
			Instance in = null;
			for(int i = 0; it.hasNext() && i < ind; i++){
				in = (Instance) it.next();
			}
			lastWare = in;
		}

		String is = Util.getFirstValueOfMeta(ware.getType(), "isRepeatLabilityDate");
		// A meta value of "false" returns here, which also skips the first-ware rule below.
		if((is != null) && (is.equalsIgnoreCase("false"))){
			return;
		}

		// A missing meta value counts the same as "true", so by default the previous ware's
		// liabilityDate is repeated.
		if((lastWare != null) && ((is == null) || (is.equalsIgnoreCase("true")))){
			Util.set(ware, Util.get(lastWare, "liabilityDate"), "liabilityDate");
		}

		is = Util.getFirstValueOfMeta(ware.getType(), "fromFirstWareLabilityDate");

		// This runs after the previous-ware copy, so when fromFirstWareLabilityDate is "true" the
		// first ware's date wins. An empty collection makes next() throw.
		lastWare = (Instance) col.iterator().next();
		if((lastWare != null) && (is != null) && (is.equalsIgnoreCase("true")))
			Util.set(ware, Util.get(lastWare, "liabilityDate"), "liabilityDate");
	}

	public static void set(Session session, TypeFactory fac, Form form, Date globalDate){
		Instance ware = form.getInstance();
		Instance dec = (Instance)Util.get(ware, "declaration");
		Collection<Instance> col = (Collection<Instance>)Util.get(dec, "wares");
		// The index is the collection size cast to short, so 3 wares give 3. Sizes above the short
		// range would wrap.
		Short wareIndex = (short)col.size();
		Util.set(ware, wareIndex, "wareIndex");
		// Первый товар, от него заполняется код упаковки
		Instance firstWare = (Instance)col.iterator().next();
		setLabilityDate(ware, col);
		int ind = 0;
		// The country comes from the element just before the last, found the same way as in
		// setLabilityDate.
		if((ind = col.size() - 1) > 0){ // Случай, когда в декларации более одного товара
			Iterator it = col.iterator();
			Instance in = null;
			for(int i = 0; it.hasNext() && i < ind; i++){
				in = (Instance)it.next();
			}
			String code = (String)Util.get(in, "country.code");
			Util.set(ware, code, "country.code");
			String alpha2 = (String)Util.get(in, "country.alpha2");
			Util.set(ware, alpha2, "country.alpha2");
			if(Util.instanceOf(dec, "TDDeclaration"))
				setPackageCode(firstWare, ware);
		}
		else{
			// For a single ware, the country is looked up by the declaration's origin-country
			// short name, with the global date as both onDate and offDate. The code is set only
			// when exactly one classifier row matches.
			Type type = fac.getType("CountryTSClassifier");
			Instance in = type.newInstance();
			String name = (String)Util.get(dec, "originCountry.short");
			Util.set(in, name, "short");
			Util.set(in, globalDate, "onDate");
			Util.set(in, globalDate, "offDate");
			PredictableType pt = (PredictableType) type;

			pt.setPageSize(10);

			col = pt.filterByExample("OnOff", in).getInstances();
			if(col.size() == 1) {
				Instance tmp = (Instance)col.iterator().next();
				String code = (String)Util.get(tmp, "code");
	
				Util.set(ware, code, "country.code");
			}
			setCurrencyCode(dec, ware);
			setCurrencyCode2(dec, ware);
			// totalCost is copied into invoiceCost before compute runs on the form, whose instance
			// is this ware.
			setInvoiceCost(session, form, dec, ware);
			setPlaceAmount(dec, ware);
		}
		// Every declaration type except EPIImportDcdDeclaration gets the container step, whichever
		// branch ran above.
		if(!Util.instanceOf(dec, "EPIImportDcdDeclaration"))
			addContainer(dec, ware);
	}

	private static void setPackageCode(Instance firstWare, Instance ware) {
		Util.set(ware, Util.get(firstWare, "pakageCode.code"), "pakageCode.code");
	}
	
	private static void setPlaceAmount(Instance dec, Instance ware) {
		Util.set(ware, Util.get(dec, "placeCount"), "pakageQuantity");
	}
	
	private static void setCurrencyCode(Instance dec, Instance ware){
		Util.set(ware, Util.get(dec, "currency.alpha3"), "currencyCode.alpha3");
	}
	
	private static void setCurrencyCode2(Instance dec, Instance ware){
		Util.set(ware, Util.get(dec, "currency.code"), "currencyCode.code");
	}
	
	private static void addContainer(Instance dec, Instance ware){
		Boolean is = (Boolean)Util.get(dec, "isContainer");
		// A null isContainer is treated as false.
		if((is != null) && is){
			Attribute attr = ware.getType().getAttribute("containers");
			// The container row is added only when the ware's type has a containers attribute.
			// containerName is set and the ware stored either way.
			if(attr != null){
				Type conType = attr.getValueType();
				Collection<Instance> col = (Collection<Instance>) Util.get(ware, "containers");
				Instance cont = conType.newInstance();
				Util.set(cont, "в контейнере", "number");
				Util.set(cont, new Short((short)1), "sortIndex");
				col.add(cont);
				cont.store();
			}
			Util.set(ware, "в контейнере", "containerName");
			ware.store();
		}
	}
	
	private static void setInvoiceCost(Session session, Form form, Instance dec, Instance ware){
		Util.set(ware, Util.get(dec, "totalCost"), "invoiceCost");
		TSCompute45Control.compute(session, form);
	}
}
