/*
 * Turns each presented document with mode code "07035" on any ware of the declaration into a
 * guarantee entry under TDGuarantee, one per distinct number and date. A text key built from the
 * document's number and date catches repeats within the run. Each new guarantee gets the next
 * sortIndex and is stored right after being added to the collection.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TDAddDocToGuarantee implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
	     	Form form = (Form)ctx.getSessionObject("_form");
	     	Instance decl   = (Instance) form.getInstance();
	     	
	     	Collection<Instance> wares = (Collection<Instance>)Util.get(decl, "wares");
	     	List<Instance> list = new ArrayList<Instance>();
	     	list.addAll(wares);     			     	

			// Holds the keys already used in this call. It starts empty, so guarantees that
			// existed before the call are not compared against.
			List<String> listGuarantees = new ArrayList<String>();

			Collection<Instance> guarantees = (Collection<Instance>)Util.get(decl, "TDGuarantee");
			
	     	for (Instance ware: wares) {				
				Collection<Instance> documents = (Collection<Instance>)Util.get(ware, "TDPresentedDocument");
				
				for (Instance document: documents) {
					
					if ("07035".equals(Util.get(document, "PrDocumentModeCode.code"))) {
						
						// The guarantee type is resolved from the attribute named by the form's
						// child type name for TDGuarantee; see getType.
						Type guaranteesType = getType(decl, form.getChildTypeName("TDGuarantee"));	
				
						Instance guarantee = guaranteesType.newInstance();						
						
						// The key is " 03 " followed by the number and the formatted date when
						// present. Documents with neither all give just " 03 " and so share one
						// guarantee.
						String indoc = "";		
						indoc += " 03 ";
						
						if (!Util.isEmptyOrNull(document, "prDocumentNumber")) {
							indoc += Util.get(document, "prDocumentNumber");
						}
						
						if (!Util.isEmptyOrNull(document, "prDocumentDate")) {
							indoc += Format.c(Util.get(document, "prDocumentDate"));
						}
						
						if (!listGuarantees.contains(indoc)) {
							listGuarantees.add(indoc);
							Util.set(guarantee, "03", "measure.code");
							Util.set(guarantee, Util.get(document, "prDocumentNumber"), "DocNumber");
							Util.set(guarantee, Util.get(document, "prDocumentDate"), "DocDate");

                                                        // Computed before the add, so with two guarantees
                                                        // present the new one gets 3; the Integer is
                                                        // narrowed to short.
                                                        Integer sortInt = guarantees.size() + 1;
                                                        Util.set(guarantee, sortInt.shortValue(), "sortIndex");

                                                        guarantees.add(guarantee);
							guarantee.store();
						}
					}						
				}
			}
      }
      
      /**
       * Returns the value type of the named attribute on the instance's type.
       */
      private Type getType(Instance in, String name) {
		Type type = in.getType();
		Attribute attr = type.getAttribute(name);
		return attr.getValueType();
	}
}
