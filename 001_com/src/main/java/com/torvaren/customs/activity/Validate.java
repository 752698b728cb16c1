/*
 * Runs the document's validation controls and publishes the resulting errors, filtered by the
 * control types and severities chosen in the request. A full run happens when check is "true" or
 * no error container exists yet; otherwise the errors from the earlier run are only refiltered. A
 * full run gathers shared inputs into one map, applies CommonRuleControl unless the instance is
 * one of the listed declaration or ware types, and then instantiates each class named in the
 * type's control annotation. The unfiltered container is kept in the context, and the filtered
 * copy goes into the session under "errors".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.control.Control;
import com.torvaren.customs.control.neo.CommonRuleControl;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.UKey;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.error.ControlError;
import com.torvaren.ujs.engine.error.ErrorContainer;
import com.torvaren.ujs.engine.error.TemplateControlError;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;

public class Validate implements Activity {

    private static final Logger log = Logger.getLogger(Validate.class);

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

        // The Hibernate session is taken from an HTTP session attribute and handed to every
        // control under the SESSION key.
        Session session = (Session)request.getSession().getAttribute("hibernate_session");

		Form form = (Form) ctx.getSessionObject("_form");
        // The template is built on every call, so filter changes take effect even when validation
        // is not rerun.
        TemplateControlError template = getTemplate(param);
        String check = param.getParameterValue("check");
        if ("true".equals(check) || ctx.getErrorContainer() == null) {
    		Type type = form.getType();
            // These per-classifier maps keyed by UKey live in the session across requests; the
            // first run seeds one empty map per listed classifier, and the maps are written back
            // to the session after a successful run.
            Map<String, HashMap<UKey, Boolean>> mapClassifier = (Map<String, HashMap<UKey, Boolean>>) ctx.getSessionObject("mapClassifierJava");
            if (mapClassifier == null){
                mapClassifier = new HashMap<String, HashMap<UKey, Boolean>>();
                
                mapClassifier.put("UnitClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("CountryTSClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("TransportTypeTSClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("Privilege1Classifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("Privilege2Classifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("Privilege3Classifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("Privilege4Classifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("CommonCancellationBaseClassifier", new HashMap<UKey, Boolean>());

                mapClassifier.put("CommonCorrectionBaseClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("BelarusBorderCustomsClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("NomenclatureClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("CurrencyClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("PurposeMovingClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("DocAdditionalInfoClassifier", new HashMap<UKey, Boolean>());

                mapClassifier.put("PaymentTSClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("FeatureTSClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("RegistrationTSClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("SpecialSimplifiedClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("BelarusCustomsClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("CommonBorderCustomsClassifier", new HashMap<UKey, Boolean>());

                mapClassifier.put("CostMethodTSClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("UTRatesClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("USRatesClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("UTCategoriesClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("AgentClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("TrucksClassifier", new HashMap<UKey, Boolean>());
                mapClassifier.put("MarkiTSClassifier", new HashMap<UKey, Boolean>());
            }
            // A second session cache with Object values is seeded for its own list of classifiers
            // and follows the same create-once, write-back pattern.
            Map<String, HashMap<UKey, Object>> mapClassifierInstance = (Map<String, HashMap<UKey, Object>>) ctx.getSessionObject("mapClassifierInstanceJava");
            if (mapClassifierInstance == null){
                mapClassifierInstance = new HashMap<String, HashMap<UKey, Object>>();

                mapClassifierInstance.put("UnitClassifier", new HashMap<UKey, Object>());
                mapClassifierInstance.put("CountryTSClassifier", new HashMap<UKey, Object>());
                mapClassifierInstance.put("CountryTariffClassifier", new HashMap<UKey, Object>());
                mapClassifierInstance.put("NomenclatureClassifier", new HashMap<UKey, Object>());
                mapClassifierInstance.put("SpecialRequirements", new HashMap<UKey, Object>());
                mapClassifierInstance.put("CurrencyClassifier", new HashMap<UKey, Object>());
                mapClassifierInstance.put("CurrencyExchangeClassifier", new HashMap<UKey, Object>());
            }
    		Instance in = form.getInstance();

            // Every control receives this same map, so its keys are the contract between this
            // activity and the controls; skip.errors carries the filter template and iidst carries
            // the request's iid parameter.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("_factory_", ctx.getTypeFactory());
            map.put("_global_date_", Util.getGlobalDate(request));
            map.put("skip.errors", template);
            map.put("mapClassifier", mapClassifier);
            map.put("mapClassifierInstance", mapClassifierInstance);
            map.put("SESSION", session);
            map.put("REQUEST", request);
            map.put("iidst", param.getParameterValue("iid"));

    		// Entries are loaded below with Class.forName and newInstance, so each must be a fully
    		// qualified class name with a public no-argument constructor that implements Control.
    		String[] con = type.getAnnotation("control", true);
            try {
                List<ControlError> er = new ArrayList<ControlError>();
                //Проверка на вид декларации: для перечисленных видов общие правила не применяются
                if(!(Util.instanceOf(in, "DTUtilization")) && !(Util.instanceOf(in, "DTUtilizationWare"))
                 && !(Util.instanceOf(in, "DTUS")) && !(Util.instanceOf(in, "DTUSWare"))
                 && !(Util.instanceOf(in, "TDDeclaration"))&& !(Util.instanceOf(in, "TDWare"))
                 && !(Util.instanceOf(in, "DTDeclaration"))&& !(Util.instanceOf(in, "DTWare"))
                 && !(Util.instanceOf(in, "VDTDeclaration"))&& !(Util.instanceOf(in, "VDTWare"))) {
                    // For the excluded types, er stays an empty list, so only the annotated
                    // controls add errors.
                    er = new CommonRuleControl().validate(map, type, in);
                }
                if (con != null){

                    for(int i = 0; i < con.length; i++){

                        // An annotation entry naming CommonRuleControl is skipped, so that control
                        // runs at most once and does not run at all for the excluded types.
                        if (con[i].contains("CommonRuleControl")) continue;
                        Control c = (Control) Class.forName(con[i]).newInstance();
                        // Errors are appended in annotation order after the common-rule errors.
                        er.addAll(c.validate(map, type, in));
                    }

                }
                ErrorContainer container = new ErrorContainer(er);
                ctx.setErrorContainer(container);

            } catch (Exception e) {
                // On failure, the exception is logged and rethrown before setErrorContainer and
                // the session writes, so the previous container and caches stay as they were.
                log.error("Error while processing validation scripts", e);
                e.printStackTrace();
                throw e;
            }
            ctx.putObject("validate", "true");
            ctx.putSessionObject("mapClassifierJava", mapClassifier);
            ctx.putSessionObject("mapClassifierInstanceJava", mapClassifierInstance);
        }
        // A container is present here, because a missing one forces the full run above to create
        // it.
        List<ControlError> err = ctx.getErrorContainer().getErrors();

        List<ControlError> newList = new LinkedList<ControlError>();
        for (ControlError e : err){
            // An error passes only when both its control type and its severity are in the
            // template; the template's group set plays no part in this filter.
            if (template.getControlType()
                    .contains(e.getControlType()) && template.getSeverity().contains(e.getSeverity())){
                newList.add(e);
            }
        }
        ctx.putSessionObject("errors", new ErrorContainer(newList));
	}


	/**
	 * Builds the filter from request flags, where each flag that is absent or exactly "true" adds
	 * its code. With no flags at all, severities 1–4, groups 0–1 and control types 0–2 are
	 * selected; severity2=false alone leaves severities {1,3,4}.
	 */
	public TemplateControlError getTemplate(Parameters params) {
		Set<Short> severity = new HashSet<Short>();
		String severity1 = params.getParameterValue("severity1");
		if (severity1 == null || "true".equals(severity1)){
			severity.add((short)1);
		}
		String severity2 = params.getParameterValue("severity2");
		if (severity2 == null || "true".equals(severity2)){
			severity.add((short)2);
		}
		String severity3 = params.getParameterValue("severity3");
		if (severity3 == null || "true".equals(severity3)){
			severity.add((short)3);
		}
		String severity4 = params.getParameterValue("severity4");
		if (severity4 == null || "true".equals(severity4)){
			severity.add((short)4);
		}
		Set<Short> group = new HashSet<Short>();
		String common = params.getParameterValue("common");
		if (common == null || "true".equals(common)){
			group.add((short)0);
		}
		String logical = params.getParameterValue("logical");
		if (logical == null || "true".equals(logical)){
			group.add((short)1);
		}
		Set<Short> type = new HashSet<Short>();
		String info = params.getParameterValue("info");
		if (info == null || "true".equals(info)){
			type.add((short)0);
		}
		String warn = params.getParameterValue("warning");
		if (warn == null || "true".equals(warn)){
			type.add((short)1);
		}
		String error = params.getParameterValue("error");
		if (error == null || "true".equals(error)){
			type.add((short)2);
		}

		TemplateControlError t = new TemplateControlError();
		t.setControlType(type);
		t.setSeverity(severity);
		t.setGroup(group);
		return t;
	}
	/**
	 * Parses the index request parameter and returns 0 when it is empty or not an integer; a
	 * missing parameter makes parseInt throw NumberFormatException, which also yields 0.
	 */
	public int getIndex(HttpServletRequest request){
		String index = request.getParameter("index");
		if ("".equals(index)){
			index = "0";
		}
		int idx = 0;
		try{
			idx = Integer.parseInt(index);
		} catch (NumberFormatException e){
			idx = 0;
		}
		return idx;
	}
}
