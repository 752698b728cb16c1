/*
 * Copies summary fields from a declaration's nested collections onto top-level fields of the same
 * declaration, and clears them when the source collection is empty. Sender, recipient, declarant
 * and driver values come from the first ware consignment. The transport identifier is copied for
 * every declaration except EpiAirDeclaration instances. The kind, procedure and goods-feature
 * codes come from the first ware consignment for air declarations and from the first main
 * consignment for EpiAutoDeclaration instances. The private set helper copies those three codes,
 * or clears them when given null.
 */
package com.torvaren.customs.activity.epi;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class EPISetValuesForFilters implements Activity {
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		Form form = (Form)ctx.getSessionObject("_form");
		Instance declaration = form.getInstance();
		
		boolean isAir = Util.instanceOf(declaration, "EpiAirDeclaration");
		
		Collection<Instance> wareConsignment = Util.getCollection(declaration, "wareConsignment");
		// Only the first element the collection's iterator returns is used; any further
		// consignments are ignored.
		if (!wareConsignment.isEmpty()) {
			Instance wareCon = wareConsignment.iterator().next();
			Util.set(declaration, Util.get(wareCon, "representative.surname"), "driverSurname");
			Util.set(declaration, Util.get(wareCon, "sender.name"), "senderName");
			Util.set(declaration, Util.get(wareCon, "sender.uniqueNumber"), "senderCode");
			Util.set(declaration, Util.get(wareCon, "recipient.name"), "recipientName");
			Util.set(declaration, Util.get(wareCon, "recipient.code"), "recipientCode");
			Util.set(declaration, Util.get(wareCon, "declarant.code"), "declarantCode2");
			Util.set(declaration, Util.get(wareCon, "declarant.name"), "declarantName2");
			if (isAir) {
				set(declaration, wareCon);
			}
		} else {
			// With no ware consignment, all seven copied fields are set to null so they hold no
			// values from earlier contents.
			Util.set(declaration, null, "driverSurname");
			Util.set(declaration, null, "senderName");
			Util.set(declaration, null, "senderCode");
			Util.set(declaration, null, "recipientName");
			Util.set(declaration, null, "recipientCode");
			Util.set(declaration, null, "declarantName2");
			Util.set(declaration, null, "declarantCode2");
		}

		if (!isAir) {
			Collection<Instance> transportDetails = Util.getCollection(declaration, "transportDetails");
			if (!transportDetails.isEmpty()) {
				Instance transport = transportDetails.iterator().next();
				// The identifier is read through a nested transportDetails path inside the first
				// transport element.
				Util.set(declaration, Util.get(transport, "transportDetails.transportIdentifier"), "daTransportIdentifier");
			} else {
				Util.set(declaration, null, "daTransportIdentifier");
			}
		}
		
		// Auto declarations take the three codes from the main consignment; calling set with null
		// clears them when that collection is empty.
		if (Util.instanceOf(declaration, "EpiAutoDeclaration")) {
			Collection<Instance> wareMainConsignment = Util.getCollection(declaration, "wareMainConsignment"); 
			if (!wareMainConsignment.isEmpty()) {
				Instance wareMainCon = wareMainConsignment.iterator().next();
				set(declaration, wareMainCon);
			} else {
				set(declaration, null);
			}
		}
		
	}
	
	private void set(Instance to, Instance from) {
		if (from == null) {
			Util.set(to, null, "declarationKindCode");
			Util.set(to, null, "procedureCode");
			Util.set(to, null, "goodsFeatureCode");
		} else {
			Util.set(to, Util.get(from, "declarationKindCode"), "declarationKindCode");
			Util.set(to, Util.get(from, "procedureCode"), "procedureCode");
			Util.set(to, Util.get(from, "goodsFeatureCode"), "goodsFeatureCode");
		}
	}
	
}
