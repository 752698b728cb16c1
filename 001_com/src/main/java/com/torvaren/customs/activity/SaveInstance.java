/*
 * Saves the session form's instance only if no stored instance of its type matches it by example.
 * When a match is found, two duplicate-record messages are set on the form and "op" is set to
 * "classifier" instead.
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

public class SaveInstance implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form curr = (Form) ctx.getSessionObject("_form");

        // The form is updated before the check, so its instance holds the submitted values even
        // when the store is refused.
        curr.update(param);

        PredictableType ct = (PredictableType) curr.getInstance().getType();

        PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample(curr.getInstance()).getInstances();

        // Any match at all blocks the store. Unlike the classifier save, there is no exception for
        // the record itself.
        boolean isExists = col.size() > 0;

        if (!isExists) {
            curr.getInstance().store();
        } else {
            List<String> list = new ArrayList<String>();
            list.add("Такая запись уже существует.");
            list.add("Совпадают нименование, адрес");
            curr.setSimpleErrors(list);
            ctx.putObject("op","classifier");
        }
    }

}
