/*
 * Fills defaults for a goods item being added to a declaration form. It sets the item's index and
 * liability date first. It then either copies the country code from the second-to-last goods item
 * or, when there are fewer than two goods, looks the country up from the declaration's origin
 * country and copies the invoice cost and place amount. Container data is added last, unless the
 * declaration is an EPIImportDcdDeclaration.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Compute45Control;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.CustomsUnionHelper;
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

public class AddWareCondition implements Activity, PaymentConstants {
    
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
            Parameters param) throws Exception {
        Form form = (Form)ctx.getSessionObject("_form");
        set(ctx.getTypeFactory(), form, Util.getGlobalDate(request));
    }
    
    /**
     * lastWare becomes the second-to-last element when there are two or more goods, and stays null
     * otherwise. Metadata "isRepeatLabilityDate" equal to "false" (in any case) skips both copies.
     * If it is missing or "true", the date is copied from lastWare. "fromFirstWareLabilityDate"
     * equal to "true" then overwrites that date with the first element's, so the collection must
     * be non-empty here, because next() on an empty iterator throws.
     */
    private static void setLabilityDate(Instance ware, Collection<Instance> col) {
    	
    	Instance lastWare = null;
		int ind = 0;
		if ((ind = col.size() - 1) > 0) {
			Iterator<Instance> it = col.iterator();
			Instance in = null; 
			int i = 0;
			while (it.hasNext() && i < ind) {
				in = it.next(); ++i;
			}
			lastWare = in;
		}
    	
		String is = Util.getFirstValueOfMeta(ware.getType(), "isRepeatLabilityDate");
		if (is != null && is.equalsIgnoreCase("false")) {
			return;
		}
    	// A metadata value other than "true" or "false" skips this copy, but the first-item rule
    	// below still applies.
    	if (lastWare != null && (is == null || is.equalsIgnoreCase("true"))) {
			Util.set(ware, Util.get(lastWare, "liabilityDate"), "liabilityDate");
		}
    	
    	is = Util.getFirstValueOfMeta(ware.getType(), "fromFirstWareLabilityDate");
    	lastWare = col.iterator().next();
    	if (lastWare != null && is != null && is.equalsIgnoreCase("true")) {
    		Util.set(ware, Util.get(lastWare, "liabilityDate"), "liabilityDate");
    	}
    }
    
    public static void set(TypeFactory fac, Form form, Date globalDate) {
    	Instance ware = form.getInstance();
		Instance dec = (Instance)Util.get(ware, "declaration");
		Collection<Instance> col = (Collection<Instance>)Util.get(dec, "wares");
		Util.set(ware, new Short((short)col.size()), "wareIndex");
		setLabilityDate(ware, col);
		int ind = 0;
		if ((ind = col.size() - 1) > 0) {
			Iterator<Instance> it = col.iterator();
			Instance in = null; 
			int i = 0;
			while (it.hasNext() && i < ind) {
				in = it.next(); ++i;
			}
			String code = (String)Util.get(in, "country.code");
			Util.set(ware, code, "country.code");
		} else {
            String CountryClassifier = "CountryClassifier";
            if (CustomsUnionHelper.isCustomsUnion(dec)) {
                CountryClassifier = "CountryTSClassifier";
            }
			// The example instance carries the origin country's short name and globalDate as both
			// the on and off date, and is filtered with "OnOff" at page size 10. The code is
			// copied only when exactly one country matches, so zero or several matches leave
			// country.code unset.
			Type type = fac.getType(CountryClassifier);
			Instance in = type.newInstance();
			String name = (String)Util.get(dec, "originCountry.short");
			Util.set(in, name, "short");
			Util.set(in, globalDate, "onDate");
			Util.set(in, globalDate, "offDate");
			PredictableType pt = (PredictableType)type;
			pt.setPageSize(10);
			col = pt.filterByExample("OnOff", in).getInstances();
			if (col.size() == 1) {
				Instance tmp = col.iterator().next();
				String code = (String)Util.get(tmp, "code");
				Util.set(ware, code, "country.code");
			}
			setInvoiceCost(form, dec, ware);
			setPlaceAmount(dec, ware);
		}
		if (!Util.instanceOf(dec, "EPIImportDcdDeclaration")) {
			addContainer(dec, ware);
		}
	}

	private static void setPlaceAmount(Instance dec, Instance ware) {
		String tmp = (String)Util.get(dec, "placeAmount");
		// A padded "0" such as " 0 " also matches and sets the fixed literal. Null and any other
		// value are copied untrimmed from the declaration.
		if ("0".equals(tmp == null ? null : tmp.trim())) {
			Util.set(ware, "\u041d\u0410\u0412\u0410\u041b", "placeAmount");
		} else {
			Util.set(ware, Util.get(dec, "placeAmount"), "placeAmount");
		}
	}

	private static void addContainer(Instance dec, Instance ware) {
		// Acts only when isContainer is Boolean true. The container row is created only if the
		// ware type defines a "containers" attribute, but containerName is set and the ware is
		// stored either way.
		Boolean is = (Boolean)Util.get(dec, "isContainer");
		if (is != null && is.booleanValue()) {
			Attribute attr = ware.getType().getAttribute("containers");
			if (attr != null) {
				Type conType = attr.getValueType();
				Collection<Instance> col = (Collection<Instance>)Util.get(ware, "containers");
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

    private static void setInvoiceCost(Form form, Instance dec, Instance ware) {
    	Util.set(ware, Util.get(dec, "totalCost"), "invoiceCost");
		// invoiceCost is set before the call so that Compute45Control.compute sees the copied
		// total.
		Compute45Control.compute(form);
    }

}
