/*
 * Runs the same per-ware no-tariff refresh as the DT variant, but for TD objects, which carry only
 * the declaration date and a nomenclature code. For each ware it publishes a TDNoTariffObject in
 * the parent session under "data", lets TDRefresh process it with dontVerify set, and collects the
 * results into this context's session under "data". The date is kept in an instance field shared
 * by the calls.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.no.tariff.TDNoTariffObject;
import com.torvaren.customs.no.tariff.activity.TDRefresh;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class ValidateTDNoTariffAll implements Activity {

    public static final String DONT_VERIFY = "dontVerify";

    private Date declarationDate = null;

    private TDRefresh refreshNoTarif = new TDRefresh();

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Context parentCtx = ctx.getParent();
        Form form = (Form) parentCtx.getSessionObject("_form");
        Instance declaration = form.getInstance();

        // Auto and railway ware consignments hold the date on their parent "declaration" instance,
        // while other forms hold it directly.
        if (Util.instanceOf(declaration, "EpiAutoWareConsignment") || Util.instanceOf(declaration, "EpiRailwayWareConsignment")) {
            declarationDate = (Date) Util.get((Instance) Util.get(declaration, "declaration"), "declarationDate");

        } else {
            declarationDate = (Date) Util.get(declaration, "declarationDate");
        }

        Collection<Instance> wares = (Collection<Instance>) Util.get(declaration, "wares");
        if (wares == null || wares.size() == 0)
            return;
        List<TDNoTariffObject> listNoTariff = new ArrayList<TDNoTariffObject>();
        Iterator<Instance> itwares = wares.iterator();
        while (itwares.hasNext()) {
            Instance ware = itwares.next();
            String nomenclatureCode = (String) Util.get(ware, "nomenclature.code");

            // Unlike the DT variant, no ware is skipped, so a ware without a nomenclature code
            // still gets an object carrying a null code.
            TDNoTariffObject noTariff = processNotarif(parentCtx, mapping, request, response, param, nomenclatureCode);
            listNoTariff.add(noTariff);
        }
        ctx.putSessionObject("data", listNoTariff);
    }

    private TDNoTariffObject processNotarif(Context parentCtx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param, String nomenclatureCode)
            throws Exception {
        TDNoTariffObject no = new TDNoTariffObject();
        no.setDate(declarationDate);
        no.setNomenclature(nomenclatureCode);

        parentCtx.putSessionObject("data", no);
        // Leaves dontVerify set in the caller's param object after each call.
        param.put(DONT_VERIFY, "true");

        refreshNoTarif.process(parentCtx, mapping, request, response, param);
        return no;
    }

}
