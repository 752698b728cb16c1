package com.torvaren.customs.activity.dt;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/*
	Акт. связанная с выбором "код товара" в сопр. документах ДТ
 */
public class SurchargesChangeWareId implements Activity {

    /**
     * Links this surcharge to the parent form's ware whose wareIndex equals the request parameter.
     */
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        Form form = (Form) ctx.getSessionObject("_form");
        Instance surcharge = form.getInstance();

        String wareIndex = param.getParameterValue("wareIndex");

        // An empty parameter leaves the current link untouched.
        if (wareIndex == null || wareIndex.length() == 0) {
            return;
        }
        // Получаем родительскую форму
        Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
        // Из нее получаем экземпляры товаров
        Collection<Instance> wares = parentForm.getChildCollection("wares");

        // Узнаём, есть ли такой товар, и находим его в дочерних формах
        for (Instance ware : wares) {
            // The first match wins; with no match the link is not changed.
            if (Util.isEquals(ware, "wareIndex", wareIndex)) {
                Util.set(surcharge, ware, "ware");
                break;
            }
        }
    }
}
