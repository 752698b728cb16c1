/*
 * Fills a warrantor's bank code, name and address fields from the subject classifier when the
 * inherited lookup finds nothing. The three protected getters name the target form fields, so a
 * subclass redirects the output just by overriding them.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.TypeFactory;

public class DefineWarrantorControl1 extends SynchronizeControl {

	protected String getBankName() {
		return "bank501";
	}

	protected String getWarrantName() {
		return "warrantName501";
	}

	protected String getWarrantAddress() {
		return "warrantAddress501";
	}

	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		// Any non-empty result, whether one record or several, goes to the inherited handling.
		// Only an empty result falls back to searching the subject classifier by the filter
		// instance's code and the global date.
		if ((col.size() == 1) || (col.size() > 1)) {
			super.createJSON(col, param, name);
		} else {
			Instance curr = getFilterInstance();
			findSubject(param, curr);
		}
	}

	private void findSubject(Parameters param, Instance curr) {
		TypeFactory fac = current.getTypeFactory();
		Instance sub = fac.getType("BelarusSubjectClassifier").newInstance();
		Util.set(sub, Util.get(curr, "code"), "code");
		Date globalDate = Util.getGlobalDate(request);
		Util.set(sub, globalDate, "onDate");
		Util.set(sub, globalDate, "offDate");
		Collection<Instance> col = getCollection(sub);
		// Only a single match fills the fields; zero or several leave the definition unchanged.
		// The bank getter gets ".code" appended, giving bank501.code, while the name and address
		// getters supply full field names.
		if (col.size() == 1) {
			param.getParameterValue("typeName");
			Instance in = col.iterator().next();
			Choice ch = new Choice();
			ch.add(new StringBuilder(getBankName()).append(".").append("code").toString(),"", Format.c((Object) Util.get(in, "code")), 0);
			ch.add(getWarrantName(),"", Format.c((Object) Util.get(in, "name")), 0);
			ch.add(getWarrantAddress(),"", Format.c((Object) Util.get(in, "address")), 0);
			definition.addChoice(ch);
		}
	}

}
