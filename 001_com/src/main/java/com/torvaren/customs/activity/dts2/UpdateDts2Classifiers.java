/*
 * Applies the request to the session form, then pushes the declaration's recipient, sender,
 * declarant and filler details to their classifiers through SynchronizeClassifier.Synchronize.
 * Each call receives a map from a path in the declaration to the classifier attribute it fills. A
 * single map object is cleared and refilled for each party. Parties are handled in a fixed order,
 * and the sender and declarant can be skipped when their code matches an earlier party's code.
 */
package com.torvaren.customs.activity.dts2;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.SynchronizeClassifier;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.attribute.ComponentAttribute;

public class UpdateDts2Classifiers implements Activity {
	
	
	 public void process(Context ctx, ActionMapping mapping, final HttpServletRequest request, final HttpServletResponse response, 
		      Parameters param) throws Exception {

		 Date globalDate = Util.getGlobalDate(request);	  
		  Form form = (Form) ctx.getSessionObject("_form");  
		  // The form is updated first so the checks below read the values just submitted.
		  form.update(param);
		      
		  Instance in = form.getInstance();
		  Map<String, String> map = new HashMap<String, String>();
		  
		  
		  String name = "recipient"; 
		  ComponentAttribute attr = (ComponentAttribute)in.getType().getAttribute(name);
		  // Whether the recipient attribute is based on NewBelarusSubjectClassifier decides the
		  // rule. For that type the code must pass Util.checkUUID and is included in the map; for
		  // any other type the code is neither checked nor mapped. A null name skips the recipient
		  // in both cases.
		  Boolean isBelarusSubject = "NewBelarusSubjectClassifier".equals(attr.getBasisType().getName());		  
		  String code  = (String) Util.get(in, name + ".code");
		  
		  if ((!isBelarusSubject || Util.checkUUID(code)) && (Util.get(in, name+".name") != null)) {
			  map.clear();
			  if (isBelarusSubject) {
				  map.put(name + ".code", "code"); // Code
			  }
			  map.put(name + ".name", "name"); // value	
			  map.put(name + ".postalCode", "postalCode");
			  map.put(name + ".region", "region");
			  map.put(name + ".city", "city");
			  map.put(name + ".streetHouse", "streetHouse");
			  SynchronizeClassifier.Synchronize(in, globalDate, name, map); 		
		  }
		  
		  name = "sender";
		  attr  = (ComponentAttribute)in.getType().getAttribute(name);
		  isBelarusSubject = "NewBelarusSubjectClassifier".equals(attr.getBasisType().getName());
		  code  = (String) Util.get(in, name + ".code");
		  
		  // && binds tighter than ||, so the test reads: either not a Belarus subject, or a code
		  // that passes checkUUID and differs from the recipient's code. In both cases the
		  // sender's name must be non-null.
		  if ((!isBelarusSubject || Util.checkUUID(code) && (!code.equals(Util.get(in, "recipient.code"))))
					  && (Util.get(in, name+".name") != null)) 
		  {
			  map.clear();
			  if (isBelarusSubject) 
				  map.put(name + ".code", "code"); // Code
			  map.put(name + ".name", "name"); // value
			  map.put(name + ".postalCode", "postalCode");
			  map.put(name + ".region", "region");
			  map.put(name + ".city", "city");
			  map.put(name + ".streetHouse", "streetHouse");
			  SynchronizeClassifier.Synchronize(in, globalDate, name, map); 	}
		  
		  name = "declarant";		  
		  code  = (String) Util.get(in, name + ".code");
		  
		  // The declarant's basis type is not examined: its code is always checked with checkUUID,
		  // always mapped, and compared with both the recipient and sender codes.
		  if (Util.checkUUID(code) && (!code.equals(Util.get(in, "recipient.code"))) && (!code.equals(Util.get(in, "sender.code"))) 
				  && (Util.get(in, name+".name") != null)) 
		  {
			  	map.clear();
				map.put(name + ".code", "code"); // Code
				map.put(name + ".name", "name"); // value	
				map.put(name + ".postalCode", "postalCode");
				map.put(name + ".region", "region");
				map.put(name + ".city", "city");
				map.put(name + ".streetHouse", "streetHouse");		
				SynchronizeClassifier.Synchronize(in, globalDate, name, map); 	}
		  	    
		  name = "filler";
		  String number = (String) Util.get(in, name + ".number");
		  // The filler is synchronized whenever it has a number, together with its personal and
		  // document fields; no code check applies.
		  if (number != null) {
			  
			  
			  map.clear();
			  map.put(name + ".number", "number");
			  map.put(name + ".dateOfGrant", "dateOfGrant");
			  map.put(name + ".surname", "surname");
			  map.put(name + ".name", "name");
			  map.put(name + ".middleName", "middleName");
			  map.put(name + ".position", "position");
			  map.put(name + ".prDocName", "prDocName");
			  map.put(name + ".prDocNumber", "prDocNumber");
			  map.put(name + ".prDocDate", "prDocDate");
			  map.put(name + ".prDocDateOff", "prDocDateOff");	
			  SynchronizeClassifier.Synchronize(in, globalDate, name, map); 
		  }
		  
	 }
}
