/*
 * Applies a user-supplied order to the items of one collection in the parent context's session
 * form. A comma-separated id list becomes an id-to-rank map. Each item whose stored sort attribute
 * differs from its rank gets the new rank and is stored. The collection is re-sorted by that
 * attribute only when some item changed. The attribute name comes from the collection type's
 * sortIndex meta, or is sortIndex itself when that meta is absent.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class Indexes implements Activity {

    private static Logger log = Logger.getLogger (Indexes.class);

    private String typeName;

    private Form form;

    private Context context;

    /**
     * Reads form and typeName, which process sets, so it only gives a result during or after a
     * call to process.
     */
    protected CollectionForm getCollectionForm () {
        return form.getCollection (typeName);
    }


    protected Context getContext () {
        return this.context;
    }

    @Override
    @SuppressWarnings ("unchecked")
    public void process (Context ctx,
                         ActionMapping mapping,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         Parameters param) throws Exception {

        this.context = ctx;

        // Ranks start at 1 in list order: "17,5,9" gives 17→1, 5→2, 9→3. A repeated id keeps its
        // last rank, so "5,5" gives 5→2, and ranks past 32767 wrap in the short cast.
        Map<Long, Short> map = new HashMap<Long, Short> ();
        String listIdz = param.getParameterValue ("_list_idz_");
        log.info ("List idz : " + listIdz);

        if (listIdz == null || listIdz.length () == 0) {
            return;
        }

        String[] idz = listIdz.split (",");

        int rank = 1;
        for (String id : idz) {
            try {
                map.put (new Long (id), (short) rank++);
            }
            catch (NumberFormatException e) {
                // A single non-numeric id ends the activity before anything is stored, so a list
                // is applied whole or not at all.
                log.error (e.getMessage (), e);
                return;
            }
        }

        typeName = param.getParameterValue ("_list_type_");

        form = (Form) ctx.getParent ().getSessionObject ("_form");
        CollectionForm cf = getCollectionForm ();

        String index = defineIndexName (cf.getType ());
        boolean isNeedSort = false;

        for (Iterator it = cf.getCollection ().iterator (); it.hasNext ();) {

            Instance in = (Instance) it.next ();
            // Items whose id is not in the list get a null rank, and a null stored value always
            // counts as a change, so such items are written and stored on every call.
            Short newIndex = map.get (in.id ());
            Short oldIndex = (Short) Util.get (in, index);

            if (oldIndex == null || !oldIndex.equals (newIndex)) {
                Util.set (in, newIndex, index);
                in.store ();
                isNeedSort = true;
            }
        }

        // упорядочивание производится не всегда
        if (isNeedSort)
            Format.sort (cf.getCollection (), index);
    }

    /**
     * This method returns a name of sort-attribute.
     * Looks for a value of a meta <samp>sortIndex</samp>.
     *
     * @param type for this type find the value
     *
     * @return name of this attribute or the default value "sortIndex"
     */
    private String defineIndexName (Type type) {

        String index = Util.getFirstValueOfMeta (type, "sortIndex");

        if (index == null) {
            return "sortIndex";
        }
        return index;
    }
}
