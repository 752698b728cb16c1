/*
 * Copies additional-document records between wares of one declaration, in one of two modes. If
 * addDoc_iid holds selected ids and no ids parameter is sent, each selected record is duplicated
 * into every ware except the one being edited. If ids is present, all records of the declaration's
 * first ware are duplicated into the edited ware. Every copy is a new instance filled by
 * Util.copyWithoutRef, renumbered for its new ware and stored. Each receiving ware is stored after
 * its copies.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * Активити копирует дополнительные документы одного товара декларации в остальные товары
 */
public class CopyDcdAddDocsActivity implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {      
        
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        
        String[] iid = param.getParameterValues("addDocs_iid");
        String ids = param.getParameterValue("ids");
        
        // Only the presence of ids is tested; its value is not read.
        if(iid != null && ids == null){
            Instance decl = (Instance) Util.get(instance, "declaration");
            Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
            for (Instance ware : wares) {
                // The edited ware is recognised by id and skipped.
                if(ObjectUtils.equals(ware.id(), instance.id())){
                    continue;
                }
                Collection<Instance> conts = (Collection<Instance>) Util.get(ware, "addDoc");
                Type type = getType(ware, "addDoc");
                for (int i = 0; i < iid.length; i++) {
                    // A non-numeric id throws out of process, possibly after other wares were
                    // already stored.
                    long id = Long.parseLong(iid[i]);
                    Instance document = type.getInstance(id);

                    Instance in = type.newInstance();
                    Util.copyWithoutRef(document, in);
                    // The copy takes the receiving ware's wareIndex as its wareNumber, so a ware
                    // with index 3 holds documents numbered 3 whatever their source.
                    Util.set(in, Util.get(ware, "wareIndex"), "wareNumber");                      
                    conts.add(in);
                    in.store();
                }               
                ware.store();                
            }
        }else if(ids != null){
            Instance decl = (Instance) Util.get(instance, "declaration");
            Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
            // Only the first ware of the declaration serves as the source; if it is the edited
            // ware, the method returns without copying.
            Instance ware = wares.iterator().next();
            if(ObjectUtils.equals(ware.id(), instance.id())){
                return;
            }            
            Collection<Instance> conts = (Collection<Instance>) Util.get(ware, "addDoc");
            Collection<Instance> cur = (Collection<Instance>) Util.get(instance, "addDoc");
            
            Type type = getType(instance, "addDoc");
            for (Instance document : conts) {
              Instance in = type.newInstance();
              Util.copyWithoutRef(document, in);
              // Here the receiving ware is the form's instance, so its own wareIndex becomes the
              // wareNumber.
              Util.set(in, Util.get(instance, "wareIndex"), "wareNumber");
              cur.add(in);
              in.store();
            }           
            instance.store();
        }
    }

    /**
     * Returns the element type of the named collection attribute, used for loading by id and
     * creating copies.
     */
    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();

        Attribute attr = wareType.getAttribute(name);

        return attr.getValueType();
    }
}
