/*
 * Saves a classifier entry only when no other stored entry matches it. A throwaway form of the
 * same type is filled from the parameters and used as the example for filterByExample with
 * "Insert". No match, or a single match that is the current instance itself, lets the current form
 * be updated and stored. Otherwise duplicate-record errors are set on the form, and "op" is chosen
 * from whether "nsi" is present.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class SaveClassifier implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form curr = (Form) ctx.getSessionObject("_form");
        // Searching with a separate new instance leaves the current form unchanged when the save
        // is refused.
        Form form = new Form(curr.getType(), curr.getType().newInstance());
        form.update(param);

        boolean isNsi = param.getParameterValue("nsi") != null;

        PredictableType ct = (PredictableType) curr.getType();
        // This sets the page size of the type before it is searched.
        ct.setPageSize(10);

        PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample("Insert", form.getInstance()).getInstances();

        if (col.size() == 0) {
            curr.update(param);
            curr.getInstance().store();
        } else if (col.size() == 1 && col.iterator().next().id().equals(curr.getInstance().id())) {
            curr.update(param);
            curr.getInstance().store();
        } else {
            List<String> list = new ArrayList<String>();
            list.add("Такая запись уже существует.");
            list.add("Совпадают код и начало действия.");
            curr.setSimpleErrors(list);
            // Only the presence of "nsi" matters. It sends the response to "classifier_nsi"
            // instead of "classifier".
            if (isNsi)
                ctx.putObject("op", "classifier_nsi");
            else
                ctx.putObject("op", "classifier");
        }
    }

}
