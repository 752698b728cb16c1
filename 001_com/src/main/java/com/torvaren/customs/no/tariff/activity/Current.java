/*
 * Builds a NoTariffObject for the declaration being edited and stores it in the context session
 * under "data". The declaration type code comes from the "type" annotation on the form type two
 * context levels up. Matching DeclarationTypeClassifier entries supply the kind code and the list
 * of types, every DeclarationKindClassifier instance becomes a kind, and the goods form one level
 * up supplies the nomenclature code. The global request date is set first because both the types
 * lookup and the nomenclature-name lookup are made for that date.
 */
package com.torvaren.customs.no.tariff.activity;

import com.torvaren.customs.no.tariff.NoTariffObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class Current implements Activity{

    /**
     * Возвращает текущие данные о декларации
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
        // The declaration form sits two context levels up, while the goods form read further down
        // sits one level up.
        Context parent = ctx.getParent().getParent();
        Form form = (Form)parent.getSessionObject("_form");
        Type type = form.getType();
        String[] s = type.getAnnotation("type");
        // Only the first annotation value is used; a missing or empty annotation aborts before
        // anything is stored in the session.
        if(s==null || s.length==0){
            throw new UJSException("В модели отсутствует тип декларации.");
        }
        Date date = Util.getGlobalDate(request);
        no.setDate(date);
        Type dtType = ctx.getTypeFactory().getType("DeclarationTypeClassifier");
        Collection<Instance> col = dtType.getInstances();
        Iterator<Instance> it = col.iterator();
        Instance in;
        String code;
        // The loop does not stop at a match, so if several classifier entries share the code, the
        // last one's values remain.
        while(it.hasNext()){
             in = it.next();
             code = (String)Util.get(in,"code");
             if(s[0].equals(code)){
                 no.setCurrentTypeCode(code);
                 // code is reused here to hold the kind code, which then keys the types lookup.
                 code = (String)Util.get(in,"kindCode");
                 no.setCurrentKindCode(code);
                 Instance dt = dtType.newInstance();
                 no.setTypes(Util.findByCodeOnOffFK(dt, no.getDate(), "kindCode" , code));
            }
        }
        Type dkType = ctx.getTypeFactory().getType("DeclarationKindClassifier");
        col = dkType.getInstances();
        no.setKinds(col);

        Instance ware = ((Form)ctx.getParent().getSessionObject("_form")).getInstance();
        no.setNomenclature((String)Util.get(ware, "nomenclature.code"));
        Type nomType = ctx.getTypeFactory().getType("NomenclatureClassifier");
        Instance inst = nomType.newInstance();
        // The example pairs the nomenclature code with the chosen date in both date slots for the
        // "OnOff" filter below.
        Util.set(inst, no.getNomenclature(), "code");
        Util.set(inst, no.getDate(), "onDate");
        Util.set(inst, no.getDate(), "offDate");
        PredictableType pt = (PredictableType)nomType;
        Collection<Instance> coll = pt.filterByExample("OnOff", inst).getInstances();
        // The long name is set only when exactly one entry matches; zero or several matches leave
        // it unset.
        if(coll.size()==1){
            Instance tmp = coll.iterator().next();
            String longName = (String)Util.get(tmp,"longName");
            no.setNomenclatureName(longName);
        }

        ctx.putSessionObject("data",no);

    }
}
