package com.torvaren.customs.no.tariff.activity;

import com.torvaren.customs.no.tariff.NoTariffObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * Создание нового документа с параметрами по умолчанию.
 */
public class New implements Activity{

    /**
     * Создание нового документа с параметрами по умолчанию.
     *
     * @param ctx       контекст преобразования
     * @param mapping   the ActionMapping used to select this instance
     * @param request   the HTTP request we are processing
     * @param response  the HTTP response we are creating
     * @param param     дополнительные параметры
     */

    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        NoTariffObject no = new NoTariffObject();

        Type dtType = ctx.getTypeFactory().getType("DeclarationTypeClassifier");
        Type type = ctx.getTypeFactory().getType("DeclarationKindClassifier");
        Collection<Instance> col = type.getInstances();
        no.setKinds(col);
        col.iterator();
        // Uses the current date, not the global date from the request.
        no.setDate(Util.getCurrentDate());
        //задание жесткое
        no.setCurrentKindCode("3");
        no.setCurrentTypeCode("G1");
        Instance dt = dtType.newInstance();
        no.setTypes(Util.findByCodeOnOffFK(dt, no.getDate(), "kindCode" , "3"));
        // Stored as "data" in this context, replacing any earlier object.
        ctx.putSessionObject("data",no);

    }

}
