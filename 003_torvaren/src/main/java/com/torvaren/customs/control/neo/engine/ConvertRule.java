/*
 * Converts one instance into another by running main_convert on a shared runner. The runner loads
 * convertLib.pro, convertUtil.pro and the theory files named in an annotation on the target. Both
 * instances, and optionally a list of wares instances, are registered before the goal runs.
 * Failures are logged and rethrown as RuntimeException.
 */
package com.torvaren.customs.control.neo.engine;

import alice.tuprolog.Struct;

import com.torvaren.customs.prolog.ProblemRunner;
import com.torvaren.customs.prolog.PrologManager;
import com.torvaren.customs.util.Util;

import org.apache.log4j.Logger;
import org.configurator.Instance;

public class ConvertRule {

    Logger log = Logger.getLogger(getClass());

    private static final String prefixFileTheory = "/convert/";

    private static final String CONVERT_ANNOTATION = "convertKind";
    private static final String CONVERT_ANNOTATION_OLD = "convertKindOld";

    public void convert(Instance from, Instance to, Instance[] waresSpecific) {
        try {

            ProblemRunner problemRunner = PrologManager.getProblemRunner(getTheoryFiles(from, to), prefixFileTheory);
            synchronized (problemRunner) {
                problemRunner.refresh();
                Struct sto = problemRunner.getNeoLibrary().register(to);
                Struct sfrom = problemRunner.getNeoLibrary().register(from);
                Struct parameters = new Struct();

                if (waresSpecific != null) {
                    Struct wares = new Struct();
                    // Conses from the last element backwards so the order is kept: for wares a and
                    // b this builds '.'(a,'.'(b,[])), that is [a,b].
                    for (int c = waresSpecific.length - 1; c >= 0; c--) {
                        wares = new Struct(".", problemRunner.getNeoLibrary().register(waresSpecific[c]), wares);
                    }
                    // The wares list is wrapped as wares:waresToConvert in a one-element parameter
                    // list; with no wares the parameter list stays empty.
                    parameters = new Struct(".", new Struct(":", wares, new Struct("waresToConvert")), parameters);
                }

                problemRunner.nonSynchroRun(new Struct("main_convert", sfrom, sto, (parameters == null ? Struct.FALSE : parameters)));
            }
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    public String[] getTheoryFiles(Instance from, Instance to) {
        String[] cp;

        // The annotation that is read depends on whether the source is a Declaration. With two
        // files found, res holds four entries, the two fixed libraries first.
        if (Util.instanceOf(from, "Declaration")) {
            cp = to.getAnnotation(CONVERT_ANNOTATION_OLD, true);
        } else {
            cp = to.getAnnotation(CONVERT_ANNOTATION, true);
        }
        String[] res = new String[cp.length + 2];
        res[0] = "convertLib.pro";
        res[1] = "convertUtil.pro";
        for (int i = 0; i < cp.length; i++) {
            res[i + 2] = cp[i];
        }
        return res;
    }
}
