/*
 * Converts each selected record into a new "KDTTs" instance and replaces the session selection
 * with the results. For each source, TypeConverter copies the data, then a registration number,
 * unique key, user id and current date are set and "kdtNumber" is advanced by one. Each ware's
 * payments are then rebuilt as "KDTCustomPaymentsCalculation" records. The "wind" parameter limits
 * which wares are passed to the converter, but only when exactly one record is selected. The
 * converted list is logged and written back under "_types_to_convert_", so a selection step must
 * have stored that key first.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.user.log.ConvertDecLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class ConvertNextKts implements Activity {

  public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
      Parameters param) throws Exception {
    CollectionForm types = (CollectionForm)ctx.getSessionObject("_types_to_convert_");
    if(types != null){

      List<String> selectedWares = parseRange(param.getParameterValue("wind"));
      // With a single source, "wind" such as "1,3-5" becomes the set {1,3,4,5}. With several
      // sources the set is null and is passed to TypeConverter as null.
      Set<Short> set = types.getCollection().size() == 1 ? collect(selectedWares) : null;

      Type toType = ctx.getTypeFactory().getType("KDTTs");
      // If the "KDTTs" type is missing, nothing is converted and the session keeps the original
      // selection.
      if(toType != null){
        List<Instance> list = new LinkedList<Instance>();
        Type t = null;
        for (Instance type : types.getCollection()) {
          Instance to = toType.newInstance();
          TypeConverter  converter = new TypeConverter(type, to, true, true, set);
          Instance instance = converter.convertTypes(request, type, to);
          converter.store();
          
          Form user = (Form)request.getSession().getAttribute("_user");
          // SetSettings runs once per source record before the "_settings_value_" map is read from
          // the session for the registration number.
          SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
          Map<String, String> map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");
          SetRegistrationNumber.set(instance, map);
          SetUniqueKey.set(instance);
          SetUserID.set(instance, user.getInstance());
          SetCurrentDate.set(instance);
          // A source kdtNumber, when present, is incremented for the copy; for example, 2 on the
          // source becomes 3. The cast requires the attribute to hold a Short.
          if(Util.get(type, "kdtNumber") != null){
            Short num = (Short)Util.get(type, "kdtNumber");
            Util.set(instance, ++num, "kdtNumber");
          }
          // The source's customCost is carried over as the copy's dtCustomCost.
          Util.set(instance, Util.get(type, "customCost"), "dtCustomCost");
          Collection<Instance> waresTo = (Collection<Instance>)Util.get(instance, "wares");
         
          // Each converted ware has its cost method code cleared and takes its own customCost as
          // correctCustomCost before its payments are rebuilt.
          for (Instance wareTo : waresTo) {
				Util.set(wareTo, null, "costMethod.code");
				Util.set(wareTo, Util.get(wareTo, "customCost"), "correctCustomCost");
				fillPayments(ctx, wareTo);
          }
          list.add(instance);
          // t ends as the type of the last converted instance and types the new collection form.
          t = instance.getType();
        }
        // The converted list replaces the original selection under the same key, so later steps
        // see the converted records rather than the sources.
        ctx.putSessionObject("_types_to_convert_", new CollectionForm(list, t));
        Form userForm = (Form)request.getSession().getAttribute("_user");
        ConvertDecLogger.log(list, userForm);
        
      }
    }
  }

// expands a comma-separated list of indices and ranges like "3-7"
private List<String> parseRange(String idxList){
  // A null list gives an empty result.
  String[] temp = idxList != null ? idxList.split(",") : null;
  List<String> selectedWares = new LinkedList<String>();
  if (temp != null){
    for (String s : temp) {
      if(s.contains("-")){
        // Bounds in either order are accepted, so "7-3" and "3-7" both add 3 through 7. An entry
        // that fails to parse, such as "a-4", or lacks a second bound, such as "5-", is dropped
        // silently.
        String[] range = s.split("-");
        try{
          Long from = Long.parseLong(range[0]);
          Long to = Long.parseLong(range[1]);
          if(from > to){
            for(Long n = to; n <= from; ++n) selectedWares.add(n.toString());
          }else{
            for(Long n = from; n <= to; ++n) selectedWares.add(n.toString());
          }
        }catch(Exception ex){
          
        }     
      }else{
    	
        // Single entries are kept as raw text; " 4" is added untrimmed and later dropped by
        // collect.
        selectedWares.add(s);
      }
    }
  }
  return selectedWares;
}

/**
 * Keeps only entries that parse as a short. Duplicates collapse, and text that is non-numeric or
 * outside -32768..32767 is skipped.
 */
private Set<Short> collect(List<String> iid) {
  Set<Short> set = new HashSet<Short>();
  if (iid == null) return set;
  for (String id : iid) {
    try {
      Short s = Short.parseShort(id);
      set.add(s);
    }catch (NumberFormatException e){}
  }
  return set;
}
  
/**
 * Replaces each payment of a ware with a new stored calculation record linked to the ware and its
 * declaration. Mode and feature codes are copied, and paymentSum is moved into beforeSum.
 */
private void fillPayments(Context ctx, Instance ware) {
	Collection<Instance> payments = (Collection<Instance>) Util.get(ware, "payments");
	List<Instance> list = new ArrayList<Instance>();
	for (Instance c : payments) {
		Instance in = ctx.getTypeFactory().getType("KDTCustomPaymentsCalculation").newInstance();
		Util.set(in, ware,"ware");
		Util.set(in, Util.get(ware,"declaration"),"declaration");
		Util.set(in, Util.get(c,"mode.code"),"mode.code");
		Util.set(in, Util.get(c,"featureCode.code"),"featureCode.code");
		Util.set(in, Util.get(c,"paymentSum"),"beforeSum");
		list.add(in);
		in.store();
	}
	// Old payments are deleted only after the loop above has read every value from them; the
	// rebuilt list is then set on the ware.
	for (Instance c : payments) c.delete();
	payments.clear();
	Util.set(ware, list, "payments");
}

}
