/*
 * Writes dates onto form instances. The activity entry point takes the instance held under the
 * session's "_form" object, stamps the current date (or date and time) onto one attribute, and
 * publishes the instance to the HTTP session as "global_instance". Static helpers do the same
 * stamping for callers that already hold an instance. They also copy a rate-application date, or a
 * temporary-import date, from one instance to another, reading them from the first ware's
 * documents.
 */
package com.torvaren.customs.condition.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * 
 * Устанавливает/Изменяет текущую дату в форме из сессии 
 *
 */
public class SetCurrentDate implements Activity {

	/**
	 * Activity entry point: stamps the date without a time part on "declarationDate" by delegating
	 * to the seven-argument overload.
	 */
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		process(ctx, mapping, request, response, param, "declarationDate", false);
    }

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param, String attrName, boolean withTime) throws Exception {
		// Requires a Form stored under "_form" in the context's session objects; the instance it
		// holds is both changed here and published below.
		Form form = (Form) ctx.getSessionObject("_form");
		Instance in = form.getInstance();
		Type type = in.getType();
		Attribute attr = type.getAttribute(attrName);
		// Nothing is written when the type has no attribute of that name, or the type reports the
		// attribute as not available.
		if (attr != null) {
			if (type.isAvailable(attr)) {
				Date date = withTime ? Util.getCurrentDateTime() : Util.getCurrentDate();
				Util.set(in, date, attrName);
			}
		}
		// Runs whether or not a date was written, so "global_instance" always points at the form's
		// instance after this call.
		request.getSession().setAttribute("global_instance",in);
    }
	
	public static void set(Instance in) {
		set(in, "declarationDate");
	}
	
	/**
	 * Same availability rule as process, but always date-only; setDateTime below is the variant
	 * that includes the time.
	 */
	public static void set(Instance in, String attrName) {
		Type type = in.getType();
		Attribute attr = type.getAttribute(attrName);
        if (type.isAvailable(attr)) {
            Util.set(in, Util.getCurrentDate(), attrName);
        }
	}

	public static void setDateTime(Instance in, String attrName) {
		Type type = in.getType();
		Attribute attr = type.getAttribute(attrName);
        if (type.isAvailable(attr)) {
            Util.set(in, Util.getCurrentDateTime(), attrName);
        }
	}
	
	/**
	 * Takes the date from the first document of the first ware when it can, otherwise falls back
	 * to the source's "declarationDate"; the result always goes to "applyRateDate" on the target.
	 */
	public static void setApplyRateDate(Instance from, Instance to) {
		Date date = null;
		
		Collection<Instance> waresFrom = (Collection<Instance>) Util.get(from, "wares");
		if (waresFrom != null && waresFrom.size() > 0) {
			Collection<Instance> docs = (Collection<Instance>) Util.get(waresFrom.iterator().next(), "DTPrecedingDocument");
			if (docs != null && docs.size() > 0) {
				String number = (String) Util.get(docs.iterator().next(), "precedingDocumentName");
				// Only a name of exactly 20 characters is parsed: characters at indexes 6 to 11
				// are read as day, month and two-digit year. A ParseException leaves date null,
				// which selects the fallback below.
				if (number != null && number.length() == 20) {
					String dateStr = number.substring(6, 12);
					SimpleDateFormat sd = new SimpleDateFormat("ddMMyy");
					try {
						date = sd.parse(dateStr);
					} catch (ParseException e) {
					}
				}
			}
		}
		
		if (date != null) {
			Util.set(to, date, "applyRateDate");
		} else {
			// The fallback copies whatever "declarationDate" holds, so a missing declaration date
			// is written as is.
			Util.set(to, Util.get(from, "declarationDate"), "applyRateDate");
		}
	}

	/**
	 * Only the first ware's presented documents are scanned.
	 */
	public static void setTempImportDate(Instance from, Instance to) {
		Collection<Instance> waresFrom = (Collection<Instance>) Util.get(from, "wares");
		if (waresFrom != null && waresFrom.size() > 0) {
			Collection<Instance> docs = (Collection<Instance>) Util.get(waresFrom.iterator().next(), "DTPresentedDocument");
			if (docs != null) {
				for (Instance doc : docs) {
					// Every document whose mode code equals "10011" writes its date, so when
					// several match, the last one in iteration order wins.
					if (Util.isEquals(doc, "PrDocumentModeCode.code", "10011")) {
						Util.set(to, Util.get(doc, "temporaryImportDate"), "tempImportDate");
					}
				}
			}
		}
	}
}
