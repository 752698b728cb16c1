/*
 * Pastes wares whose ids were put in the session buffer into the current declaration's "wares"
 * collection. Each source ware is loaded by the type named in the session, converted into the
 * target ware type with TypeConverter, and numbered after the existing wares. The buffer is
 * cleared afterwards and an optional log event is saved.
 */
package com.torvaren.customs.activity.dt;

import com.torvaren.customs.user.log.WareMysticismLogging;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class PasteWaresFromBuffer implements Activity{
	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		
		HttpSession session = request.getSession();
	
		// Разбираем, какие товары нужно вставить и откуда
		String ids = (String)session.getAttribute("session.warebuffer");
		
		// The source type name is resolved through the type factory, so buffered ids may belong to
		// a different ware type than the target.
		String fromType = (String)session.getAttribute("session.waretype");
		
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		// Коллекция, куда вставляются товары
		Collection<Instance> wares = (Collection<Instance>)Util.get(dec, "wares");


		Type typeFrom = ctx.getTypeFactory().getType(fromType);
		Type typeTo = dec.getType().getAttribute("wares").getValueType();
	
		// Only the presence of "_makeFullCopy" matters, not its value; it is passed on to
		// TypeConverter.
		boolean isFullCopy = param.getParameterValue("_makeFullCopy") != null;

		if(ids!=null){
			// ID товаров, которые нужно скопировать
			Set<Long> set = collect(ids.split(","));
			
			// Sorted by INDEX list of Wares (put ALL wares to the list)
			TreeMap<Short, Instance> map = new TreeMap<Short, Instance>();
			// The TreeMap sorts the source wares by their wareIndex, so they are pasted in their
			// original order whatever the order of the set; two sources with the same index leave
			// only one in the map.
			for(Long id : set){
				Instance from = typeFrom.getInstance(id);
				Short index = (Short) Util.get(from, "wareIndex");
				map.put(index, from);
			}
		
			Collection<Instance> newWares = map.values();
			for(Instance from : newWares){
				Instance to = typeTo.newInstance();
			
				TypeConverter converter = new TypeConverter(from, to, false, isFullCopy);
				Instance instance = converter.convertTypes(request, from, to);
	
				// Set correct wareIndex to this Ware
				Util.set(instance, Short.valueOf((short)(wares.size()+1)), "wareIndex");
	
				wares.add(instance);
			}
		}
		// The id buffer is cleared even when nothing was pasted; "session.waretype" is left in
		// place.
		session.removeAttribute("session.warebuffer");
		String event = param.getParameterValue("logEvent");  
		// A log entry is written only for a non-empty "logEvent" parameter.
		if (event!=null && event.length()>0) {
			new WareMysticismLogging().saveLog(request, dec, event);
		}
		
	} 

	/**
	 * Non-numeric tokens are skipped and repeats collapse: "5,x,5,7" gives {5, 7}.
	 */
	private Set<Long> collect(String[] iid) {
		Set<Long> set = new HashSet<Long>();
		if (iid == null) return set;
		for (String id : iid) {
			try {
				set.add(Long.parseLong(id));
			} catch (NumberFormatException e) {}
		}
		return set;
	}
}
