/*
 * After-convert step that swaps sender and recipient data between the top-level source and target
 * when their directions differ. CheckDirection decides whether to act; switchComponent then copies
 * each sub-attribute of a sender component from the source into the matching recipient component
 * of the target, and the reverse.
 */
package com.torvaren.customs.convert;

import com.torvaren.customs.util.Util;

import javax.servlet.http.HttpServletRequest;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.attribute.ComponentAttribute;

public class SwitchSenderRecipient implements AfterConvert {

	@Override
	public void convert(HttpServletRequest request, Instance topFrom, Instance topTo, Instance from, Instance to) {
		
		// CheckDirection returns true when the directions match or are not declared, so the swap
		// runs only for opposite directions, e.g. annotations "1" and "2".
		if (new CheckDirection().convert(topFrom, topTo)) {
			return;
		}
		switchComponent(topFrom, topTo, "sender", "recipient");
		switchComponent(topFrom, topTo, "senderBranch", "recipientBranch");
		switchComponent(topFrom, topTo, "senderOrgRegCountryCode", "recipientOrgRegCountryCode");
		// Идентификационная карта
		switchComponent(topFrom, topTo, "senderIdentityCard", "recipientIdentityCard");
		switchComponent(topFrom, topTo, "senderIdCard", "recipientIdCard");
		switchComponent(topFrom, topTo, "senderBranch", "recipientBranch");
		switchComponent(topFrom, topTo, "senderOrgBranchCountry", "recipientOrgBranchCountry");
	}
	
	/**
	 * Reads only from inFrom, so the second half never sees values the first half wrote into inTo.
	 * The attribute list comes from the source type, and a component absent there is skipped on
	 * that side.
	 */
	private void switchComponent(Instance inFrom, Instance inTo, String attrNameFrom, String attrNameTo) {
		ComponentAttribute comp = (ComponentAttribute)inFrom.getType().getAttribute(attrNameFrom);
		if (comp != null) {
			for (Attribute attr : comp.getAttributes()) {
				Util.set(inTo,Util.get(inFrom, attrNameFrom + "." + attr.getName()), attrNameTo + "." + attr.getName());
			}
		}
		ComponentAttribute comp2 = (ComponentAttribute)inFrom.getType().getAttribute(attrNameTo);
		if (comp2 != null) {
			for (Attribute attr : comp2.getAttributes()) {
				Util.set(inTo,Util.get(inFrom, attrNameTo + "." + attr.getName()), attrNameFrom + "." + attr.getName());
			}
		}
	}

}
