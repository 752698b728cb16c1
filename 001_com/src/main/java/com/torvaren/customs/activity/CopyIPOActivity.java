/*
 * Copies packaging records (the collection attribute named by the "wareIPO" parameter) between
 * wares of one declaration. process takes the current ware from the session form "_form" and runs
 * one of two modes. With selected ids and no "ids" parameter, it clones the selected records of
 * the current ware into every other ware. With "ids" present, it clones all records of the
 * declaration's first ware into the current ware. findById finds a selected record by id, and
 * getType gives the element type of the collection attribute; each clone gets the next sortIndex
 * of its target, is added and stored, and then the owning ware is stored.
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
 * Активити, которая копирует информацию об упаковке (ECWareIPO *): выбранные в форме записи
 * копируются во все остальные товары декларации, а при заданном параметре "ids"
 * записи первого товара копируются в текущий товар.
 */

public class CopyIPOActivity implements Activity {

    /**
     * Does nothing when neither selected ids nor "ids" is present. When both are present, the
     * second branch runs, because the first one needs ids to be null.
     */
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {

        //---------------------Получение Instance-------------------------------------------
        String idSelectType = param.getParameterValue("idSelectType");
        String wareIPO = param.getParameterValue("wareIPO");
        // Only whether "ids" is present matters; its value is never read.
        String ids = param.getParameterValue("ids");
        ctx.getTypeFactory();
        Form form = (Form) ctx.getSessionObject("_form");
        Instance instance = form.getInstance();
        // The selected ids come from the request parameter whose name is passed as "idSelectType".
        // Each one must parse as a long, or Long.parseLong throws NumberFormatException.
        String[] iid = param.getParameterValues(idSelectType);
        //----------------------------------------------------------------------------------

        if(iid != null && ids == null){
            //Копирование ко всем товарам, кроме текущего
            Instance decl = (Instance) Util.get(instance, "declaration");
            Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
            Collection<Instance> selected = (Collection<Instance>) Util.get(instance, wareIPO);
            // The current ware is skipped by comparing ids with ObjectUtils.equals, which also
            // treats two null ids as equal.
            for (Instance ware : wares){
                //Копирование производится КО ВСЕМУ, так что дополнительные условия не нужны.
                if (!ObjectUtils.equals(ware.id(), instance.id())) {
                    Collection<Instance> containers = (Collection<Instance>) Util.get(ware, wareIPO);
                    // The element type is read from each target ware's attribute, so every clone
                    // has the type that ware's collection declares.
                    Type type = getType(ware, wareIPO);
                    for (int i = 0; i < iid.length; i++) {
                            long id = Long.parseLong(iid[i]);
                            Instance container = findById(selected, id);
                            // Ids that match no record of the current ware are skipped silently.
                            if (container == null) {
                                continue;
                            }
                            Instance in = type.newInstance();
                            Util.copyWithoutRef(container, in);
                            // Numbering continues after the target's existing records. With 3
                            // records the first clone gets 4, and since it is added before the
                            // next clone is numbered, the second gets 5.
                            Integer sortInt = containers.size() + 1;
                            Util.set(in, sortInt.shortValue(), "sortIndex");
                            containers.add(in);
                            in.store();
                    }
                    ware.store();
                }
            }
        } else if (ids != null) {
            //Иначе копирование записей первого товара в текущий.
            Instance decl = (Instance) Util.get(instance, "declaration");
            Collection<Instance> wares = (Collection<Instance>) Util.get(decl, "wares");
            // Only the first ware in the collection's iteration order is the source. An empty
            // wares collection makes next() throw NoSuchElementException.
            Instance ware = (Instance) wares.iterator().next();
            // Nothing is copied when the current ware is itself that first ware.
            if (!ObjectUtils.equals(ware.id(), instance.id())) {
                Collection<Instance> containers = (Collection<Instance>) Util.get(ware, wareIPO);
                Collection<Instance> cur = (Collection<Instance>) Util.get(instance, wareIPO);
                // Here the type is taken from the current ware, because it is the one receiving
                // the clones.
                Type type = getType(instance, wareIPO);
                for (Instance container : containers) {
                    Instance in = type.newInstance();
                    Util.copyWithoutRef(container, in);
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
     * Returns the first item whose id has the same string form as id, or null when items is null
     * or nothing matches. Going through String.valueOf lets an Integer or Long id match the parsed
     * long.
     */
    private Instance findById(Collection<?> items, long id) {
        if (items != null) {
            for (Object item : items) {
                Instance candidate = (Instance) item;
                if (String.valueOf(candidate.id()).equals(String.valueOf(id))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Returns the value type declared for the named attribute of the ware's type. That type is
     * used to create clones for the collection.
     */
    private Type getType(Instance ware, String name) {
        Type wareType = ware.getType();
        Attribute attr = wareType.getAttribute(name);
        return attr.getValueType();
    }
}
