/*
 * Extends the synchronize step with one dependent field. After the superclass runs, the code of
 * the current instance decides the value pushed to the form's measure.code.
 */
package com.torvaren.customs.controls.dcd;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;

import java.util.Collection;

import org.configurator.Instance;

public class CheckTransportKindControl extends SynchronizeControl {

    @Override
    protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
        super.createJSON(col, param, name);
        
        Instance in = getInstance();
        Choice ch = new Choice();
        
        String code = (String) Util.get(in, "code");
        
        // Code 20 maps to measure.code 09 and code 30 maps to 00. Any other code, including null,
        // adds no choice.
        if("20".equals(code)) {
            ch.add("measure.code", "", "09", 1);
            definition.addChoice(ch);
        } else if("30".equals(code)) {
            ch.add("measure.code", "", "00", 1);
            definition.addChoice(ch);
        }
    }

}
