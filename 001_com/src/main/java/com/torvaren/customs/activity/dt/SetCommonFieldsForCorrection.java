/*
 * Fills the form's common correction fields, namely currency with rate, assessed quantity and
 * unit, from the lists GetCommonFieldsForCorrection stores in the session. A field is filled only
 * when it is still empty and the wares agree on exactly one value, so user input is never
 * overwritten.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.activity.control.CorrectionCurrency;
import com.torvaren.customs.activity.control.CorrectionUnit;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/*
	коррекция Дт заполняет по единым полям коррекции
 */
public class SetCommonFieldsForCorrection implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception
    {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance in = form.getInstance();

        // All three lists must be present under these keys, as GetCommonFieldsForCorrection leaves
        // them, because their sizes are read below.
        List<CorrectionCurrency> listCurrency = (List<CorrectionCurrency>) ctx.getSessionObject("listCurrency");
		List<Double> listQuantity = (List<Double>) ctx.getSessionObject("listQuantity");
        List<CorrectionUnit> listUnit = (List<CorrectionUnit>) ctx.getSessionObject("listUnit");

        // With zero or several distinct currencies the field stays empty; a single currency sets
        // code, alpha code and exchange rate together.
        if ((Util.get(in, "corCurrency.code") == null || "".equals(Util.get(in, "corCurrency.code"))) && listCurrency.size() == 1) {
            Util.set(in, listCurrency.get(0).getCurrency(), "corCurrency.code");
            Util.set(in, listCurrency.get(0).getAlpha3(), "corCurrency.alpha3");
            Util.set(in, listCurrency.get(0).getExchange(), "corCurrencyExchange.currency");
        }

        // The assessed quantity is copied only when it is unset and exactly one distinct non-zero
        // quantity was found.
        if ((Util.get(in, "corAssessedQuantity") == null || "".equals(Util.get(in, "corAssessedQuantity"))) && listQuantity.size() == 1) {
            Util.set(in, listQuantity.get(0), "corAssessedQuantity");
        }

        // The unit code and its short name are set as a pair from the one collected unit.
        if ((Util.get(in, "corUnit.code") == null || "".equals(Util.get(in, "corUnit.code"))) && listUnit.size() == 1) {
            Util.set(in, listUnit.get(0).getCode(), "corUnit.code");
            Util.set(in, listUnit.get(0).getName(), "corUnit.short");
        }
    }
}
