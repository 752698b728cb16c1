/*
 * Gathers the correction currency, assessed quantity and unit set on each ware of the parent form
 * and stores the distinct values as three lists in this context's session. Each ware yields one
 * candidate per list, and a candidate is kept only when it is non-empty and not already present.
 * The lists are saved under "listCurrency", "listQuantity" and "listUnit", which
 * SetCommonFieldsForCorrection reads to fill the common correction fields.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.activity.control.CorrectionCurrency;
import com.torvaren.customs.activity.control.CorrectionUnit;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/*
	коррекция Дт получает единые поля коррекции
 */
public class GetCommonFieldsForCorrection implements Activity {
    private static final Logger log = Logger.getLogger(GetCommonFieldsForCorrection.class);
    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {
        // The wares come from the parent context's form, while the resulting lists go into this
        // context's session.
        Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
        CollectionForm cfWares = parentForm.getCollection("wares");

        List<CorrectionCurrency> listCurrency = new ArrayList<CorrectionCurrency>();
		List<Double> listQuantity = new ArrayList<Double>();
        List<CorrectionUnit> listUnit = new ArrayList<CorrectionUnit>();
        String strCurrency = "";
		String strCurrencyAlpha = "";
        Double dCurrencyExchange = 0.0;
        Double dQuantity = 0.0;
        String strUnit = "";
        String strUnitName = "";

        Instance in = null;

        // When the form has no "wares" collection the loop is skipped, and the three lists are
        // still stored, just empty.
        if(cfWares != null) {
            cfWares.init();
            while(cfWares.hasNext()){
                in = cfWares.next();

                // Code, alpha code and exchange rate are read together, so one CorrectionCurrency
                // holds the full currency of a ware; it is built even for an empty code and is
                // filtered out below.
                strCurrency = (String) Util.get(in, "corCurrency.code");
                strCurrencyAlpha = (String) Util.get(in, "corCurrency.alpha3");
				dCurrencyExchange = (Double) Util.get(in, "corCurrencyExchange.currency");
                // Формируем объект CorrectionCurrency и заполняем его
				CorrectionCurrency cc = new CorrectionCurrency(strCurrency, strCurrencyAlpha, dCurrencyExchange);

                dQuantity = (Double) Util.get(in, "corAssessedQuantity");

                strUnit = (String) Util.get(in, "corUnit.code");
                strUnitName = (String) Util.get(in, "corUnit.short");
                // Формируем объект CorrectionUnit и заполняем его
                CorrectionUnit cu = new CorrectionUnit(strUnit, strUnitName);

                // Wares with a null or empty currency code are ignored; List.contains relies on
                // CorrectionCurrency's equals, so duplicates are dropped only as far as that
                // equals treats them as equal.
                if (strCurrency != null && !"".equals(strCurrency) && !listCurrency.contains(cc)) {
                    listCurrency.add(cc);
                }
				
				// Null and zero quantities are skipped, and duplicates are compared by Double
				// value: quantities 5.0, 5.0, 3.0 give [5.0, 3.0].
				if (dQuantity != null && dQuantity != 0.0 && !listQuantity.contains(dQuantity)) {
                    listQuantity.add(dQuantity);
                }

                if (strUnit != null && !"".equals(strUnit) && !listUnit.contains(cu)) {
                    listUnit.add(cu);
                }
            }
        }
        // A list of size one means every ware that set that field agrees on a single value.
        ctx.putSessionObject("listCurrency", listCurrency);
		ctx.putSessionObject("listQuantity", listQuantity);
        ctx.putSessionObject("listUnit", listUnit);
    }
}
