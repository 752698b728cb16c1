/*
 * Duplicates the ware open in the session into the collection of the parent declaration named by
 * "typeChild". For EPI and EC wares, the copy is also added to the wares of the inner
 * "declaration" instance. EC wares additionally append their descriptions and preceding and
 * presented documents to the source ware's individual waybill, and ECDT wares also append IPO and
 * payments. The copy gets the next wareIndex, becomes the session "_form" and, when "logEvent" is
 * given, is logged against the declaration.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.user.log.WareMysticismLogging;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class CopyWare implements Activity {
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form ware = (Form) ctx.getSessionObject("_form");
		Instance wareIns = ware.getInstance();
		String typeChild = param.getParameterValue("typeChild");

		// The ware comes from this context, while the declaration comes from the parent context's
		// form.
		Form dec = (Form) ctx.getParent().getSessionObject("_form");
		Instance declaration = dec.getInstance();

		Collection<Instance> col = (Collection<Instance>) Util.get(declaration,
				typeChild);

		Instance to = ware.getType().newInstance();

		TypeConverter converter = new TypeConverter(ware.getInstance(), to);
		to = converter.convertTypes(request, ware.getInstance(), to);

		// For ST wares, liabilityDate is copied explicitly from the source ware.
		if (Util.instanceOf(to, "STExWare") || Util.instanceOf(to, "STImWare"))
			Util.set(to, Util.get(ware.getInstance(), "liabilityDate"),
					"liabilityDate");

		if (Util.instanceOf(to, "EpiDefaultedWare")
				|| Util.instanceOf(to, "ECWare")) {
			// This is the collection of the instance held in the declaration's "declaration"
			// attribute, not of the declaration itself.
			Collection<Instance> colFromDecl = (Collection<Instance>) Util.get(
					(Instance) Util.get(declaration, "declaration"), "wares");

			colFromDecl.add(to);

			if (Util.instanceOf(to, "ECWare")) {
				Instance individualWaybill = (Instance) Util.get(wareIns,
						"individualWaybill");

				Collection<Instance> wareDescriptionFromDecl = Util
						.getCollection(
								(Instance) Util.get(declaration, "declaration"),
								"ECWareDescription");

				Collection<Instance> wareDescriptionFromWaybill = Util
						.getCollection(individualWaybill, "ECWareDescription");
				wareDescriptionFromDecl.addAll(Util.getCollection(to,
						"ECWareDescription"));
				wareDescriptionFromWaybill.addAll(Util.getCollection(to,
						"ECWareDescription"));

				Collection<Instance> precedingDocs = Util.getCollection(
						individualWaybill, "ECPrecedingDocument");
				precedingDocs.addAll(Util.getCollection(to,
						"ECPrecedingDocument"));

				Collection<Instance> presentedDocs = Util.getCollection(
						individualWaybill, "ECPresentedDocument");
				presentedDocs.addAll(Util.getCollection(to,
						"ECPresentedDocument"));

				if (Util.instanceOf(to, "ECDTWare")) {
					Collection<Instance> wareIpo = Util.getCollection(
							individualWaybill, "ECWareIPO");
					wareIpo.addAll(Util.getCollection(to, "ECWareIPO"));

					Collection<Instance> payments = Util.getCollection(
							individualWaybill, "payments");
					payments.addAll(Util.getCollection(to, "payments"));
				}
			}
		}

		// The index is the collection size before adding, plus one; with 3 wares the copy gets 4.
		Util.set(to, new Short((short) (col.size() + 1)), "wareIndex");
		col.add(to);

        converter.store();

		// Replacing "_form" means later steps work on the copy instead of the source ware.
		ware = new Form(to.getType(), to);
		ctx.putSessionObject("_form", ware);

		String event = param.getParameterValue("logEvent");
		if (event != null && event.length() > 0)
			new WareMysticismLogging().saveLog(request, declaration, event);
	}
}
