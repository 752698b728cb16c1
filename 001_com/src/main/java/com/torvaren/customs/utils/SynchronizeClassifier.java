/*
 * Keeps a date-versioned classifier record in step with a component attribute of a parent
 * instance. It looks up the record valid on a global date by example. If exactly one non-system
 * record matches, the changed mapped values are copied into it; if none matches, a new record is
 * created. If several match, nothing changes.
 */
package com.torvaren.customs.utils;

import com.torvaren.customs.util.Util;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class SynchronizeClassifier {
	/**
	 * The map goes from a parent attribute path to a classifier attribute path. Null parent values
	 * are never written.
	 */
	public static void Synchronize(Instance parentInstance,Date globalDate,String name,Map<String,String>map){
		Instance in = (Instance)Util.get(parentInstance,name);
		Type type=parentInstance.getType();
		ComponentAttribute attr=(ComponentAttribute)type.getAttribute(name);
		// The example is a copy of the current component placed in a fresh instance of the
		// attribute's basis type, dated on globalDate.
		Instance curr=Util.copy(in,attr.getBasisType().newInstance());
		Util.set(curr,globalDate,"onDate");
		Util.set(curr,globalDate,"offDate");
		PredictableType ct=(PredictableType)curr.getType();
		ct.setPageSize(10);
		Collection<Instance> col=ct.filterByExample("OnOffInsert",curr).getInstances();
		if(col.size()==1){
			Instance sub=col.iterator().next();
			// isSystem must be non-null, because it is unboxed. System records are left untouched.
			Boolean isSystem=(Boolean)Util.get(sub,"isSystem");
			if(!isSystem){
				for(String tmp:map.keySet()){
					Object newAttr=Util.get(parentInstance,tmp);
					Object oldAttr=Util.get(sub,map.get(tmp));
					if(newAttr!=null&&!newAttr.equals(oldAttr)){
						Util.set(sub,newAttr,map.get(tmp));
					}
				}
				sub.store();
			}
		}else if(col.size()==0){
			Instance sub=ct.newInstance();
			for(String tmp:map.keySet()){
				Object newValue=Util.get(parentInstance,tmp);
				if(newValue!=null){
					Util.set(sub,newValue,map.get(tmp));
				}
			}
			// A new record starts on globalDate and is marked as non-system.
			Util.set(sub,globalDate,"onDate");
			Util.set(sub,false,"isSystem");
			sub.store();
		}
	}
}
