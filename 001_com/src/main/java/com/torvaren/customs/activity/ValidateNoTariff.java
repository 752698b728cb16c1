/*
 * Runs the non-tariff refresh once for each ware of the parent form's declaration that has a
 * nomenclature code. First, init resolves the declaration date, the presented-document set name
 * and the matching DeclarationTypeClassifier codes, using the declaration and its type annotation,
 * and holds them in fields. For each ware, processNotarif copies these into a NoTariffObject, puts
 * it in the parent session as "data", sets dontVerify to "true" and calls Refresh.process on the
 * parent context.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.no.tariff.NoTariffObject;
import com.torvaren.customs.no.tariff.activity.Refresh;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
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

/**
 * Орпеделяет некоторые параметры которые должатсоответствовать параметрам
 * верхостояшей формы(декларации)
 *
 */
public class ValidateNoTariff implements Activity {

    /**
     * Request parameter that processNotarif sets to "true" before each refresh call.
     */
    public static final String DONT_VERIFY = "dontVerify";

	private String currentTypeCode = null;
    private String currentKindCode = null;
    private Collection<Instance> currentTypes = null;
    private String g44SetName = null;
    private Date declarationDate = null;
    private Refresh refreshNoTarif = new Refresh();
    
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
        Context parentCtx = ctx.getParent();
        // Both the declaration and the refresh use the parent context, not this activity's own
        // context.
        Form form = (Form) parentCtx.getSessionObject("_form");
        Instance declaration = form.getInstance();
        // init must run before the ware loop, because processNotarif reads the fields it sets.
        init(form, parentCtx, declaration);
        Collection<Instance> wares = (Collection)Util.get(declaration, "wares");
        if (wares == null || wares.size() == 0) {
            return;
        }
        Iterator<Instance> itwares = wares.iterator();
        while (itwares.hasNext()) {
            Instance ware  = (Instance)itwares.next();
            String nomenclatureCode = (String) Util.get(ware, "nomenclature.code");
            // Wares whose nomenclature code is null or empty get no refresh.
            if (StringUtil.isNullOrEmpty(nomenclatureCode)) continue;
            processNotarif(parentCtx, mapping, request, response, param, nomenclatureCode);
            // g44SetName is set only for DTDeclaration and TDDeclaration instances.
            Collection<Instance> documents = (Collection)Util.get(ware, g44SetName);
            if (documents == null || documents.size() == 0) continue;
            Iterator<Instance> itdoc = documents.iterator();
            while (itdoc.hasNext()) {
                Instance document = (Instance)itdoc.next();
                String s = (String) Util.get(document, "PrDocumentModeCode.code");
            }
        }
    }

    private NoTariffObject processNotarif(Context parentCtx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param, String nomenclatureCode) throws Exception {
        NoTariffObject no = new NoTariffObject();
        no.setDate(declarationDate);
        no.setCurrentKindCode(currentKindCode);
        no.setCurrentTypeCode(currentTypeCode);
        no.setTypes(currentTypes);
        no.setNomenclature(nomenclatureCode);
        parentCtx.putSessionObject("data", no);
        // The flag is written into the caller's Parameters object, which is then passed to
        // Refresh.
        param.put(DONT_VERIFY, "true");
        refreshNoTarif.process(parentCtx, mapping, request, response, param);
        return no;
    }

    private void init(Form form, Context parentCtx, Instance declaration) throws UJSException {
        if (Util.instanceOf(declaration, "DTDeclaration")){
            g44SetName = "DTPresentedDocument";
        }
        else if (Util.instanceOf(declaration, "TDDeclaration")){
            g44SetName = "TDPresentedDocument";
        }
        declarationDate = (Date) Util.get(declaration, "declarationDate");
		Type type = form.getType();
        // The first value of the form type's "type" annotation is the declaration type code
        // matched below; a missing or empty annotation throws UJSException.
        String[] str = type.getAnnotation("type");
        if (str == null || str.length == 0){
            throw new UJSException("В модели отсутствует тип декларации.");
        }
        Type dtType = parentCtx.getTypeFactory().getType("DeclarationTypeClassifier");
        Collection<Instance> col = dtType.getInstances();
        Iterator<Instance> it = col.iterator();
        while(it.hasNext()){
            Instance in = it.next();
            String code = (String) Util.get(in, "code");
            // Only the first classifier entry whose code matches is used; its kindCode then
            // selects currentTypes through Util.findByCodeOnOffFK at the declaration date.
            if (str[0].equals(code)){
                currentTypeCode = code;
                code = (String)Util.get(in, "kindCode");
                currentKindCode = code;
                Instance dt = dtType.newInstance();
                currentTypes = Util.findByCodeOnOffFK(dt, declarationDate, "kindCode", code);
                break;
            }
        }
    }
}
