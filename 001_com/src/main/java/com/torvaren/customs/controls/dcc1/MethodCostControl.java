/*
 * Extends the inherited synchronisation by filling or clearing the declaration's proof-reason
 * fields according to the code of the instance returned by getInstance().
 */
package com.torvaren.customs.controls.dcc1;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class MethodCostControl extends SynchronizeControl {
	protected void createJSON(Collection<Instance> col, Parameters param, String prefix) throws Exception {
		// The inherited JSON is built first. The steps below only write to the declaration.
		super.createJSON(col, param, prefix);
		Form form = (Form) current.getSessionObject("_form");
		Instance dec = form.getInstance();

		Instance ins = getInstance();
		// When getInstance() returns null, the proof reasons are left as they were.
		if (ins != null) {
			// Code "6" fills proofReason1 to proofReason5 with one fixed text for each method 1 to
			// 5. Any other code clears all five. addProofReason is cleared in both branches.
			if ("6".equals(Util.get(ins, "code"))) {
				Util.set(dec, "МЕТОД 1 - неприемлем,т.к. нет сделки купли-продажи", "proofReason1");
				Util.set(dec, "МЕТОД 2 - неприемлем,т.к. отсутствуют данные о продаже в РБ идентичных товаров", "proofReason2");
				Util.set(dec, "МЕТОД 3 - неприемлем,т.к. отсутствуют данные о продаже в РБ однородных товаров", "proofReason3");
				Util.set(dec, "МЕТОД 4 - неприемлем,т.к. данные товары не перепродаются на таможенной территории РБ", "proofReason4");
				Util.set(dec, "МЕТОД 5 - неприемлем,т.к. таможенному органу не предоставлены все необходимые для расчета стоимости данные", "proofReason5");
				Util.set(dec, null, "addProofReason");
			}
			else {
				Util.set(dec, null, "proofReason1");
				Util.set(dec, null, "proofReason2");
				Util.set(dec, null, "proofReason3");
				Util.set(dec, null, "proofReason4");
				Util.set(dec, null, "proofReason5");
				Util.set(dec, null, "addProofReason");
			}
		}
	}
}
