/*
 * Works out the input mask for the current session form's instance and stores it in the session
 * under mask. When reg.code is "51", the mask is one of the four fixed MASKS, chosen by where a
 * marker sits in the instance's number. Otherwise, or when no variant is recognized, the code's
 * RegistrationClassifier record for the global date supplies a mask that MaskUtil adapts to the
 * instance.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.MaskUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

public class LoadMaskActivity implements Activity {

    /**
     * Indexed by the result of defineTypeOf51, so the order here must match the values 0 to 3
     * returned there.
     */
    private static String MASKS[] = {"XX/XXX/\u04211X/XXXXXX/XXXX",
                                     "XX/\u04212X/XXXXXX/XXXXXXXXXX/XXXX",
                                     "XX/\u04213X/XXXXXX/XXXXXXXXXX/XXXX",
                                     "XX/\u04214X/XXXXXX/XXXX"};

    public void process (Context ctx,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        Date globalDate = Util.getGlobalDate (request);
        Form f = (Form) ctx.getSessionObject ("_form");
        Instance instance = f.getInstance ();

        // определение одного из четырех вариантов маски для кода 51
        int type51 = -1;
        String code = (String) Util.get (instance, "reg.code");
        if ("51".equals (code)) {
            String num = (String) Util.get (instance, "number");
            type51 = defineTypeOf51 (num);
        }

        String mask = null;

        // A code of 51 with an unrecognized number also lands here and is looked up like any other
        // code.
        if (type51 == -1) {
            PredictableType type = (PredictableType)
                    ctx.getTypeFactory ().getType ("RegistrationClassifier");

            Instance in = type.newInstance ();
            Util.set (in, Util.get (instance, "reg.code"), "code");
            // Both onDate and offDate carry the global date for the OnOff filter, and page size 1
            // means only the first match is used.
            Util.set (in, globalDate, "onDate");
            Util.set (in, globalDate, "offDate");
            type.setPageSize (1);

            Collection<Instance> instances = type.filterByExample ("OnOff", in).getInstances ();
            if (instances.size () > 0) {
                mask = (String) Util.get ((Instance) instances.iterator ().next (), "mask");
                if (mask != null) {
                    mask = MaskUtil.getMask (instance, mask);
                }
            }
        }
        else {
            mask = MASKS[type51];
        }
        // An empty string, never null, is stored when no mask is found, so readers of mask always
        // get a String.
        ctx.putSessionObject ("mask", mask == null ? "" : mask);
    }


    /**
     * This method defines the variant of the number by the position
     * of the 'С' character followed by its digit.
     *
     * @param num declaration number
     *
     * @return 0 - 3, or -1 if the variant is not recognized
     */
    private int defineTypeOf51 (final String num) {

        if (num == null)
            return -1;

        // Only the first occurrence of each marker counts, and the tests run in order, so a number
        // matching several of them gets the lowest variant.
        if (num.indexOf ("\u04211") == 7)
            return 0;

        if (num.indexOf ("\u04212") == 3)
            return 1;

        if (num.indexOf ("\u04213") == 3)
            return 2;

        if (num.indexOf ("\u04214") == 3)
            return 3;

        return -1;
    }
}
