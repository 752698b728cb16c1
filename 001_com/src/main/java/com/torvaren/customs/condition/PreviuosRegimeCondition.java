package com.torvaren.customs.condition;

import com.torvaren.customs.util.Util;

import org.configurator.Instance;

/**
 * Recipient country and region are available only for Import21Declaration or
 * ElecImport21Declaration with previous regime 75; otherwise they are cleared and disabled.
 */
public class PreviuosRegimeCondition implements AvailabilityCondition {
    public boolean isAvailable(Instance ins, String id) {
        if (id == null)
            return false;


        // The dot in the prefixes keeps ids like "recipientCountryX" out.
        if (!id.startsWith("recipientCountry.") && !id.startsWith("recipientRegion.") && !"recipientCountry".equals(id) &&
                !"recipientRegion".equals(id))//not our field, return true
            return true;

        // A missing previous regime code disables the fields as well.
        if ((Util.instanceOf(ins, "Import21Declaration") || Util.instanceOf(ins,
                "ElecImport21Declaration")) && "75".equals(Util.get(ins, "prevRegime.code"))) {
            return true;
        } else {
            if (!ins.getType().getAttribute(id).isComponent()) { // Clear value if set, component will hide value on undisabling
                Util.set(ins, null, id);
                ins.store();
            }
            return false;
        }
    }
}
