/*
 * Runs the standard synchronize step, then queues a full reload of the inner work page so it is
 * rebuilt from the updated form.
 */
package com.torvaren.customs.controls.dts2;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.util.Parameters;

import java.util.Collection;

import org.configurator.Instance;

public class CostMethodChangeControl extends SynchronizeControl {

    @Override
    protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
        super.createJSON(col, param, name);
        definition.addRunAfter("getTop().work.workInside.location.reload(true);");
    }
}
