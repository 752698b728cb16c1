/*
 * Copies presented documents between the wares of the current ware's declaration, in one of two
 * modes picked by the parameters. When "iid" is given without "ids", the listed documents are
 * loaded by id and a copy of each is added to every other ware of the declaration. When "ids" is
 * given, every document of the declaration's first ware is copied into the current ware. Each copy
 * gets the next sortIndex in its target list and is stored, and then its owner is stored. If
 * neither parameter is given, nothing happens.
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

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class STCopyDocsActivity implements Activity {
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        ctx.getTypeFactory();
        Form form = (Form)ctx.getSessionObject("_form");
        Instance instance = form.getInstance();


        //Получаем список идентификаторов
        String[] iid = param.getParameterValues("iid");
        //Идентификатор "все"
        String ids=param.getParameterValue("ids");
        // When "ids" is present, the "iid" values are ignored and the copy-all branch runs
        // instead.
        if ((iid != null)&&(ids==null)) {
              Instance decl = (Instance) Util.get(instance, "declaration");
              Collection<Instance> wares = (Collection) Util.get(decl, "wares");
              for (Iterator<Instance> it = wares.iterator(); it.hasNext();) {
                  Instance ware = it.next();
                  // ObjectUtils.equals compares the ids even when either one is null. The current
                  // ware is skipped so it does not receive copies of the documents.
                  if (ObjectUtils.equals(ware.id(), instance.id())) continue;
                  Collection<Instance> documents = (Collection)Util.get(ware, "STPresentedDocument");
                  Type type = getType(ware, "STPresentedDocument");
                  for (int i=0; i<iid.length; i++) {
                      long id = Long.parseLong(iid[i]);
                      // Each source document is loaded through the target ware's document type, by
                      // its numeric id.
                      Instance document = type.getInstance(id);
                      Instance in = type.newInstance();
                      Util.copyWithoutRef(document, in);
                      // The sort index is taken from the size after each add, so two copies added
                      // to a list of 5 get 6 and 7.
                      Integer sortInt = documents.size()+1;
                      Util.set(in, sortInt.shortValue(), "sortIndex");
                      documents.add(in);
                      in.store();
                  }
                  ware.store();
              }
        } else if ((ids!=null)){
          Instance decl = (Instance) Util.get(instance, "declaration");
          Collection<Instance> wares = (Collection) Util.get(decl, "wares");
          // The source is the first ware returned by the collection's iterator.
          Instance ware=wares.iterator().next();
          // When the current ware is itself that first ware, nothing is copied.
          if (!ObjectUtils.equals(ware.id(), instance.id())) {
              Collection<Instance> documents = (Collection)Util.get(ware, "STPresentedDocument");
              Collection<Instance> cur = (Collection)Util.get(instance, "STPresentedDocument");
              Type type = getType(instance, "STPresentedDocument");
              for (Iterator<Instance> id=documents.iterator(); id.hasNext();) {
                  Instance document = id.next();
                  Instance in = type.newInstance();
                  Util.copyWithoutRef(document, in);
                  Integer sortInt = cur.size() + 1;
                  Util.set(in, sortInt.shortValue(), "sortIndex");
                  cur.add(in);
                  in.store();
              }
              instance.store();
          }
        }
    }

    /**
     * Returns the type that the named attribute of the given instance's type holds, which is used
     * to create the copies.
     */
    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }


}
