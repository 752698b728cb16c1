/*
 * Deletes every container of every ware in the form's declaration except the form's own ware. It
 * calls delete on each container instance and then removes that instance from the ware's
 * containers collection through the iterator. It issues no SQL itself and works only through the
 * Instance objects.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 *
 * Класс ClearOtherContainers
 *
 */
public class ClearOtherContainers implements Activity {
    
    public void process(Context ctx,
                        ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        Parameters param) throws Exception {
        Form ware = (Form) ctx.getSessionObject("_form");
        // удалить контейнеры
        
        // получить декларацию
        Instance dec = (Instance) Util.get(ware.getInstance(), "declaration");
        
                
        Collection<Instance> wares = (Collection) Util.get(dec, "wares");
        for (Instance w : wares) {
            // Wares are matched by id, so only the form's own ware keeps its containers, whatever
            // its position.
            if (ware.getInstance().id().equals(w.id())) {
                continue;
            }
            Collection<Instance> docs = (Collection) Util.get(w, "containers");
            Iterator<Instance> it = docs.iterator();
            while (it.hasNext()) {
                Instance d = it.next();
                // Removal through the iterator is what lets the loop empty the collection while
                // walking it.
                d.delete();
                it.remove();
            }
        }
    }
    
    
}
