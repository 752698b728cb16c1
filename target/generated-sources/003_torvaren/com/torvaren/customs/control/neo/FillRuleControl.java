package com.torvaren.customs.control.neo;

import alice.tuprolog.Struct;

import com.torvaren.customs.control.Control;
import com.torvaren.customs.prolog.ProblemRunner;
import com.torvaren.customs.prolog.PrologManager;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.error.ControlError;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.configurator.Instance;
import org.configurator.Type;

public class FillRuleControl implements Control {

    private final static Logger LOG = Logger.getLogger(FillRuleControl.class);

    private static FillRuleControl checkRule = new FillRuleControl();

    public static FillRuleControl getCheckRuleControl(String field) {
        checkRule.setField(field);
        checkRule.setRule("checkField");
        return checkRule;
    }

    private String field = "";
    private String rule = "fill";

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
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

    public String[] getTheoryFiles() {
        return new String[]{"controlFill.pro", "controlsDcc2.pro", "controlsDcd.pro", "controls.pro"};
    }

    public List<ControlError> validate(Map<String, Object> map, Type type, Instance in) {
        try {

            ProblemRunner problemRunner = PrologManager.getProblemRunner(getTheoryFiles(), "/controls/");
            synchronized (problemRunner) {
                problemRunner.refresh();
                problemRunner.getNeoLibrary().setMap(map);
                Struct instance = problemRunner.getNeoLibrary().register(in);

                LOG.info(MessageFormat.format("{0} (графа {1}) - правило {2}.",
                        new Object[]{Util.getNameAttribute(in, field),
                                Util.getGraphAttribute(in, field), Util.getRuleAttribute(in, field)}));

                String rule = Util.getRuleAttribute(in, field);
                problemRunner.nonSynchroRun(new Struct(this.rule, instance, new Struct(field), new Struct(rule)));
                return problemRunner.getNeoLibrary().errors;
            }
        } catch (Exception ex) {
            LOG.error(ex);
            return null;
        }
    }
}
