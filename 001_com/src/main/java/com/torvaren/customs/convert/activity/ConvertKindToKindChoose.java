/*
 * Prepares a kind-to-kind conversion screen: it reads the "prefix" request parameter and stores it
 * with the package that prefix maps to. When record ids are given in "iid", it also loads those
 * records and keeps them in the session under "_types_to_convert_". That session key is where
 * ConvertNextKts later reads the selection to convert.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Package;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ConvertKindToKindChoose implements Activity {

	/**
	 * Prefix values accepted in the "prefix" parameter; getPackage has a branch for every one
	 * except DCC2 and FCCP, so those two yield a null package.
	 */
	public final static String DCD = "dcd";
	public final static String DCC1 = "dcc1";
	public final static String DCC2 = "dcc2";
	public final static String FCCP = "fccp";
	public final static String DT = "dt";
	public final static String DTFROMEPI = "dtFromEPI";
	public final static String DTFROMVDT = "dtFromVDT";
	public final static String TD = "td";
	public final static String TDTS = "tdts";
	public final static String TDTSFROMEPI = "tdtsFromEPI";
	public final static String SD = "sd";
	public final static String DTS2 = "dts2";
	public final static String US = "us";
	public final static String KDT = "kdt";
	public final static String KTS = "kts";
	public final static String SOFROMTD = "soFromTD";
	public final static String VDTFROMDT = "vdtFromDT";
	public final static String SOFROMEPI = "soFromEPI";
	public final static String EPIFROMTD = "epiFromTd";
	public final static String EPIRWFROMTD = "epiRwFromTd";


	/**
	 * Stores the raw prefix and the resolved package, which may be null, as "prefix" and "data".
	 * makeCollection then writes the selection to the session only when "iid" is present.
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,	Parameters param) throws Exception {
		String prefix = param.getParameterValue("prefix");
		ctx.putObject("prefix", prefix);

		Package pack = getPackage(prefix);
		ctx.putObject("data", pack);		
		makeCollection(ctx, param);
	}

	private Package getPackage(String prefix) {
		Package root = Package.getRoot();
		Package pack = null;
		// Matching uses equals on the constant, so a null or unknown prefix falls through every
		// branch and the method returns null. Several prefixes share one child: DT, DTFROMEPI and
		// DTFROMVDT all resolve to the same package name, as do TDTS and TDTSFROMEPI.
		if(DCD.equals(prefix)) pack = root.getChildByName("ДТТ");
		else if(DCC1.equals(prefix)) pack = root.getChildByName("ДТС-1");
		else if(DT.equals(prefix)) pack = root.getChildByName("Декларация на товары");
		else if(DTFROMEPI.equals(prefix)) pack = root.getChildByName("Декларация на товары");
		else if(DTFROMVDT.equals(prefix)) pack = root.getChildByName("Декларация на товары");
		else if(TD.equals(prefix)) pack = root.getChildByName("ЭПИ / ТД");
		else if(TDTS.equals(prefix)) pack = root.getChildByName("Транспортное средство");
		else if(TDTSFROMEPI.equals(prefix)) pack = root.getChildByName("Транспортное средство");
		else if(SD.equals(prefix)) pack = root.getChildByName("Статистическая декларация");
		else if(DTS2.equals(prefix))  pack = root.getChildByName("ДТС-2");
		else if(US.equals(prefix)) pack = root.getChildByName("Утилизационный сбор");
		else if(KDT.equals(prefix)) pack = root.getChildByName("КДТ");
		else if(KTS.equals(prefix)) pack = root.getChildByName("КДТ КТС");
		else if(SOFROMTD.equals(prefix)) pack = root.getChildByName("Сертификат");
		else if(VDTFROMDT.equals(prefix)) pack = root.getChildByName("Выпуск до подачи");
		else if(SOFROMEPI.equals(prefix)) pack = root.getChildByName("Сертификат");
		else if(EPIFROMTD.equals(prefix)) pack = root.getChildByName("ЭПИ (с 01.07.2019)");
		else if(EPIRWFROMTD.equals(prefix)) pack = root.getChildByName("ЭПИ (с 01.07.2019)");
		return pack;
	}

	/**
	 * Turns the "iid" id list into a CollectionForm of the "typeName" type. Without "iid", nothing
	 * is written to the session.
	 */
	protected void makeCollection(Context ctx, Parameters param) {
		String[] iid = param.getParameterValues("iid");
		String typeName = param.getParameterValue("typeName");
		if (iid == null)
			return;
		List<Instance> selected = new ArrayList<Instance>();
		// typeName is expected to name a type the factory knows, since getInstance is called on
		// the result for every id.
		Type type = ctx.getTypeFactory().getType(typeName);
		for (String id : iid) {
			// Each id must parse as a long, or NumberFormatException ends the request. Ids with no
			// matching record are skipped, so ids "5" and "9" with only record 5 existing give a
			// one-item form.
			Instance instance = type.getInstance(Long.parseLong(id));
			if (instance != null)
				selected.add(instance);
		}
		CollectionForm form = new CollectionForm(selected, type);
		ctx.putSessionObject("_types_to_convert_", form);
	}

}
