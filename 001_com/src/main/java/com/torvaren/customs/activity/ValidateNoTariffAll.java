/*
 * For every ware of the declaration open in the parent context's form, builds a NoTariffObject
 * from the declaration's date, type codes and classifier types plus the ware's nomenclature code,
 * and has Refresh process it. It then checks the codes of the documents presented for that ware
 * against each no-tariff list of the object's type. The finished objects go into this context's
 * session as a list under "data". init fills the shared instance fields that processNotarif copies
 * into every object, so it runs first on each call, and those fields stay on the instance between
 * requests.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.no.tariff.AdditionalDocReg;
import com.torvaren.customs.no.tariff.DeclarationType;
import com.torvaren.customs.no.tariff.Group;
import com.torvaren.customs.no.tariff.NoTariffList;
import com.torvaren.customs.no.tariff.NoTariffObject;
import com.torvaren.customs.no.tariff.RegistrationDoc;
import com.torvaren.customs.no.tariff.activity.Refresh;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ValidateNoTariffAll implements Activity {

    /**
     * Parameter key set to "true" before each Refresh call.
     */
    public static final String DONT_VERIFY = "dontVerify";

    /**
     * The declaration-type code and its kind code found by init from the model's "type"
     * annotation, both copied into every NoTariffObject.
     */
    private String currentTypeCode = null;
    private String currentKindCode = null;
    /**
     * Classifier instances that share currentKindCode, looked up as of declarationDate.
     */
    private Collection<Instance> currentTypes = null;
    /**
     * Name of the ware's presented-document collection; init sets it from the declaration's type.
     */
    private String g44SetName = null;
    private Date declarationDate = null;

    /**
     * One Refresh instance is reused for every ware of every call.
     */
    private Refresh refreshNoTarif = new Refresh();

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Context parentCtx = ctx.getParent();
        Form form = (Form) parentCtx.getSessionObject("_form");
        Instance declaration = form.getInstance();

        // Must precede the ware loop, since processNotarif reads the fields this sets.
        init(form, parentCtx, declaration);

        Collection<Instance> wares = (Collection<Instance>) Util.get(declaration, "wares");
        if (wares == null || wares.size() == 0)
            return;
        List<NoTariffObject> listNoTariff = new ArrayList<NoTariffObject>();
        Iterator<Instance> itwares = wares.iterator();
        while (itwares.hasNext()) {
            Instance ware = itwares.next();
            String nomenclatureCode = (String) Util.get(ware, "nomenclature.code");
            String s = (String) Util.get(ware, "description");
            // Wares without a nomenclature code get no entry in the result list, so the list can
            // be shorter than wares.
            if (StringUtil.isNullOrEmpty(nomenclatureCode)) {
                continue;
            }

            // Refresh has run on the object by the time it returns, so filterNotarif below sees
            // whatever Refresh put on it.
            NoTariffObject noTariff = processNotarif(parentCtx, mapping, request, response, param, nomenclatureCode);

            Collection<Instance> documents = (Collection<Instance>) Util.get(ware, g44SetName);

            // With no presented documents filterNotarif is skipped, so the lists'
            // documentsPresented flags stay as Refresh left them.
            if (documents != null && documents.size() > 0) {
                List<String> docCodes = new LinkedList<String>();
                Iterator<Instance> itdoc = documents.iterator();
                while (itdoc.hasNext()) {
                    Instance document = itdoc.next();
                    // Duplicate codes are harmless here, because filterNotarif only asks whether a
                    // code is in the list.
                    String docCode = (String) Util.get(document, "PrDocumentModeCode.code");
                    docCodes.add(docCode);
                }
                filterNotarif(noTariff, docCodes);
            }
            listNoTariff.add(noTariff);
        }
        // The result goes into this context's session, while each single object was put into the
        // parent's session under the same key.
        ctx.putSessionObject("data", listNoTariff);
    }

    /**
     * Sets documentsPresented on every no-tariff list of the object's type. A list counts as
     * satisfied when at least one of its groups has all its required documents among docCodes. For
     * example, a group with two registration docs "A" and "B" and one additional reg whose doc is
     * "C" has a total of 3. With docCodes [A, B, C] all three match, 3 == 3, and the flag becomes
     * true. With [A, C] only 2 match, so that group fails.
     */
    private void filterNotarif(NoTariffObject noTariff, List<String> docCodes) {

        DeclarationType type = noTariff.getType();
        if (type == null) {
            return;
        }
        List<NoTariffList> list = type.getNoTariffList();
        if (list == null || list.size() == 0) {
            return;
        }

        for (NoTariffList ntl : list) {
            // A list with null or no groups keeps false.
            boolean documentsPresented = false; // false on the start

            List<Group> groups = ntl.getGroups();
            if (groups != null && groups.size() > 0) {
                for (Group group : groups) {
                    int numRegistrationDocs = 0;
                    int numPresentedDocs = 0;

                    List<RegistrationDoc> lrd = group.getRegistrationDocs();
                    if (lrd != null && lrd.size() > 0) {
                        numRegistrationDocs += lrd.size();
                        for (RegistrationDoc rd : lrd) {
                            String docCode = rd.getCode();
                            if (docCode != null && docCode.length() != 0) {
                                if (docCodes.contains(docCode)) {
                                    numPresentedDocs++;
                                }
                            }
                        }
                    }

                    List<AdditionalDocReg> ladr = group.getAdditionalDocRegs();
                    if (ladr != null && ladr.size() > 0) {
                        // An additional reg with a null doc still adds to this total but can never
                        // match, so a group holding one cannot be satisfied.
                        numRegistrationDocs += ladr.size();
                        for (AdditionalDocReg adr : ladr) {
                            RegistrationDoc doc = adr.getRegistrationDocs();
                            if (doc == null) {
                                continue;
                            }
                            String docCode = doc.getCode();
                            // Null and empty codes never count as presented.
                            if (docCode != null && docCode.length() != 0) {
                                if (docCodes.contains(docCode)) {
                                    numPresentedDocs++;
                                }
                            }
                        }
                    }
                    // The > 0 test stops a group with no documents from passing as 0 == 0. The
                    // break stops at the first satisfied group, since one is enough.
                    if (numRegistrationDocs > 0 && numRegistrationDocs == numPresentedDocs) {
                        documentsPresented = true;
                        break;
                    }
                }
            }
            ntl.setDocumentsPresented(documentsPresented);
        }

    }

    /**
     * Fills a new NoTariffObject from the fields init set, publishes it in the parent session
     * under "data", and hands the parent context to Refresh with the dontVerify parameter set.
     */
    private NoTariffObject processNotarif(Context parentCtx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param, String nomenclatureCode)
            throws Exception {
        NoTariffObject no = new NoTariffObject();
        no.setDate(declarationDate);
        no.setCurrentKindCode(currentKindCode);
        no.setCurrentTypeCode(currentTypeCode);
        no.setTypes(currentTypes);
        no.setNomenclature(nomenclatureCode);

        parentCtx.putSessionObject("data", no);
        // This puts the key into the shared param object, so it stays set for the later wares and
        // for the caller after return.
        param.put(DONT_VERIFY, "true");

        refreshNoTarif.process(parentCtx, mapping, request, response, param);
        return no;
    }

    private void init(Form form, Context parentCtx, Instance declaration) throws UJSException {

        // Only these two declaration kinds set g44SetName, to the DT or TD presented-document set.
        if (Util.instanceOf(declaration, "DTDeclaration")) {
            g44SetName = "DTPresentedDocument";
        } else if (Util.instanceOf(declaration, "TDDeclaration")) {
            g44SetName = "TDPresentedDocument";
        }

        declarationDate = (Date) Util.get(declaration, "declarationDate");

        Type type = form.getType();
        String[] annotationValues = type.getAnnotation("type");
        // The first value of the form type's "type" annotation selects the declaration-type
        // classifier entry, so a form type without it stops the whole activity with a
        // UJSException.
        if (annotationValues == null || annotationValues.length == 0)
            throw new UJSException("В модели отсутствует тип декларации.");

        Type dtType = parentCtx.getTypeFactory().getType("DeclarationTypeClassifier");
        Collection<Instance> col = dtType.getInstances();
        Iterator<Instance> it = col.iterator();
        while (it.hasNext()) {
            Instance in = it.next();
            String code = (String) Util.get(in, "code");
            // Only the first classifier instance whose code equals that annotation value is used,
            // and the loop ends there.
            if (!annotationValues[0].equals(code))
                continue;

            currentTypeCode = code;

            code = (String) Util.get(in, "kindCode");
            currentKindCode = code;

            Instance dt = dtType.newInstance();
            // The blank instance serves only as the starting point for the lookup of all
            // classifier entries sharing this kindCode, valid on declarationDate.
            currentTypes = Util.findByCodeOnOffFK(dt, declarationDate, "kindCode", code);
            break;
        }
    }

}
