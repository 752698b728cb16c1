package com.torvaren.customs.condition;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.util.Util;

import org.configurator.Instance;

/**
 * Fields listed in DECL_NAMES or WARE_NAMES are available unless the declaration
 * is an import with deal operation 205; otherwise they are cleared and disabled.
 */
public class DealOperationCondition implements AvailabilityCondition {
    private static final String[] DECL_NAMES = new String[]{"originCountry"};
    private static final String[] WARE_NAMES = new String[]{"country", "costMethod", "customCost", "statisticCost"};

    public boolean isAvailable(Instance ins, String id) {
        // A null id is never available.
        if (id == null)
            return false;

        Instance dec = null;
        if (Util.instanceOf(ins,"Declaration")) {
            dec = ins;
            // Only ids starting with a listed name are governed, e.g. both "country.code" and
            // "countryCode" match "country".
            if (isNotSimilar(DECL_NAMES, id))
                return true;
        }
        else if (Util.instanceOf(ins, "Ware")) {
            dec = (Instance)Util.get(ins, "declaration");
            if (isNotSimilar(WARE_NAMES, id))
                return true;
        }
        // Neither a declaration nor a ware, or a ware without a declaration: available.
        if (dec == null)
            return true;

        boolean isIm = DefineDirection.isImport(dec.getType(), dec);
        // Only an import with deal operation 205 disables the field.
        if ((isIm && !"205".equals(Util.get(dec, "dealOperation.code"))) || (!isIm))
            return true;

        // Checking availability clears and stores the value as a side effect.
        if (!ins.getType().getAttribute(id).isComponent()) {
            // Clear value if set, component will hide value on undisabling
            Util.set(ins, null, id);
            ins.store();
        }

        return false;
    }

    private boolean isNotSimilar(String[] names, String id) {
        boolean notSimilar = true;
        for (String name : names)
            notSimilar = notSimilar && !id.startsWith(name) && !id.equals(name);

        return notSimilar;
    }
}
