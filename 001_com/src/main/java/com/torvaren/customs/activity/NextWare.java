/*
 * Moves the ware form to the ware idx positions away from the current one, rejecting a missing,
 * non-numeric or zero index with a UJSException. For an ECWare, positions run across the wares of
 * every individual waybill of its declaration in waybill order, and the parent form is switched to
 * the waybill of the chosen ware. For other wares, positions run over the parent form's "wares"
 * collection.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class NextWare implements Activity {
    private static org.apache.log4j.Logger log = Logger
            .getLogger(Load.class);

    /* (non-Javadoc)
     * @see com.torvaren.ujs.engine.Activity#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
     */
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        
        String index = param.getParameterValue("index");
           int idx = 0;
        try {
            idx = Integer.parseInt(index);
        }
        catch(NumberFormatException e) {
            
        }
           
           if(idx == 0) {
              throw new UJSException("Невозможно перейти на товар. Index==0");
            }
        
        Form form = (Form)ctx.getSessionObject("_form");

        Instance ware = form.getInstance();
           // wareIndex must hold a Short, and it is only logged.
           short wi = (Short)Util.get(ware, "wareIndex");
           log.info("Index="+index);
           log.info("Current Ware id="+ware.id()+". Type="+ware.getType()+". wareIndex="+wi);
           
           Form f = (Form)ctx.getParent().getSessionObject("_form");
           Collection<Instance> col = (Collection<Instance>) Util.get(f.getInstance(), "wares");
        int currentIndex = 0;
        Collection<Instance> colIndividualWaybill = null;
        Form parentForm = null;
        if(Util.instanceOf(ware, "ECWare")){
            //для ECWare переход идёт по товарам всех индивидуальных накладных декларации
            Context parentCtx = ctx.getParent();
            parentForm = (Form)parentCtx.getSessionObject("_form"); 
            Instance declaration = (Instance)Util.get(ware, "declaration");
            // The parent form's instance is stored before parentForm.setInstance below can replace
            // it with another waybill.
            parentForm.getInstance().store();//сохраняем объект родительской формы
            // If this yields null, the branch over the parent's "wares" collection is used
            // instead.
            colIndividualWaybill = Util.getCollection(declaration, "individualWaybill");
        }
        int i=0;
        // First pass: currentIndex counts the wares before the current one across waybills,
        // skipping waybills whose wares collection is null. For example, waybills holding 3 and 2
        // wares, with the current ware second in the second waybill, give currentIndex 4.
        if(colIndividualWaybill!=null){
            boolean breakOuter = false;
            for(Instance waybill : colIndividualWaybill){
                if(breakOuter)
                    break;
                Collection<Instance> waresFromWaybill = Util.getCollection(waybill, "wares");
                if(waresFromWaybill == null)
                    continue;
                for(Instance in:waresFromWaybill) {
                    if(in.id().equals(ware.id())) {
                        breakOuter = true;
                        break;
                    }
                    currentIndex++;
                }
            }
            //ищем товар со смещением idx по всем накладным и делаем его накладную текущей
            breakOuter = false;
            // Second pass: i counts wares in the same flattened order. When i reaches
            // currentIndex+idx, that ware's waybill becomes the parent form's instance and the
            // ware becomes the form's instance. Continuing the example, idx -2 selects i=2, the
            // third ware of the first waybill. The loop then returns at the next waybill with a
            // non-null wares collection, or ends when none remains.
            for(Instance waybill : colIndividualWaybill){
                Collection<Instance> waresFromWaybill = Util.getCollection(waybill, "wares");
                if(waresFromWaybill == null)
                    continue;
                if(breakOuter)
                    return;
                for(Instance in:waresFromWaybill) {
                    if(currentIndex+idx == i ) {
                        parentForm.setInstance((Instance)Util.get(in, "individualWaybill"));
                        form.setInstance(in);
                        log.info("Next Ware id="+in.id()+". Type="+in.getType()+". wareIndex="+Util.get(in, "wareIndex"));
                        breakOuter = true;
                        break;
                    }
                    i++;
                }
            }
        }else{
            // The same two passes run over the parent's "wares" collection; a target out of range
            // leaves the form unchanged.
            for(Instance in:col) {
               if(in.id().equals(ware.id())) {
                  break;
               }
               currentIndex++;
            }
            for(Instance in:col) {
                if(currentIndex+idx == i ) {
                    form.setInstance(in);
                    log.info("Next Ware id="+in.id()+". Type="+in.getType()+". wareIndex="+Util.get(in, "wareIndex"));
                    break;
                }
                i++;
            }
        }
    }
}
