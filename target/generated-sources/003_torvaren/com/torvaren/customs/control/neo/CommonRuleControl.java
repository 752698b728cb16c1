package com.torvaren.customs.control.neo;

import alice.tuprolog.Struct;

import com.torvaren.customs.control.Control;
import com.torvaren.customs.prolog.ProblemRunner;
import com.torvaren.customs.prolog.PrologManager;
import com.torvaren.ujs.engine.error.ControlError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.configurator.Instance;
import org.configurator.Type;

public class CommonRuleControl implements Control {

    private final static Logger LOG = Logger.getLogger(CommonRuleControl.class);

    public List<ControlError> validate(Map<String, Object> map, Type type, Instance in) {
        try {
            ProblemRunner problemRunner = PrologManager.getProblemRunner(
                    new String[]{"controlFill.pro", "controlsDcc2.pro", "controlsDcd.pro", "controls.pro", "kt_controls.pro"},
                    "/controls/");

            synchronized (problemRunner) {
                problemRunner.refresh();
                Struct instance = problemRunner.getNeoLibrary().register(in);
                problemRunner.getNeoLibrary().setMap(map);
                problemRunner.nonSynchroRun(new Struct("main_rules", instance));
                return new ArrayList<ControlError>(problemRunner.getNeoLibrary().errors);
            }
        } catch (Exception ex) {
            LOG.error(ex);
            return null;
        }
    }

    public short getGroup() {
        return Control.GROUP_COMMON;
    }

    public short getControlType() {
        return Control.TYPE_INFO;
    }

    public short getSeverity() {
        return 0;
    }
}
