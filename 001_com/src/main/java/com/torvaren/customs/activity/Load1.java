/*
 * Holds two unrelated parts. process opens an instance by type name and id in a new session form,
 * without the showAll flag or user settings that Load applies. run gathers the type names of
 * several package groups. For each type it prints to standard output set.put and map.put
 * statements that carry the type-instance ids of selected attribute value types, keyed by short
 * codes, and it ends with totals.
 */
package com.torvaren.customs.activity;

import com.torvaren.configurator.DynamicType;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class Load1 implements Activity {

	public void process(Context ctx,
			ActionMapping mapping,
			HttpServletRequest request,
			HttpServletResponse response,
			Parameters param) throws Exception {
				
		String name = param.getParameterValue ("typeName");
		String id = param.getParameterValue ("iid");
		
		Type type = ctx.getTypeFactory().getType (name);
		Instance in = type.getInstance (new Long (id));
		Form form = new Form (type, in);

		ctx.putSessionObject ("_form", form);
	}

	/**
	 * Static and only ever added to, so repeated calls to load or run keep earlier names; the
	 * HashSet drops duplicates.
	 */
	private static Set<String> setTypez = new HashSet<String>();
	
	/**
	 * Collects into setTypez the types of all end points under five groups of the package root,
	 * each found by name.
	 */
	public static void load() {
		
		com.torvaren.customs.util.Package root = com.torvaren.customs.util.Package.getRoot ();
		
		com.torvaren.customs.util.Package group = root.getChildByName("\u0413\u0422\u0414");
		for (com.torvaren.customs.util.Package pkg : group.getEndPoints()) {
			setTypez.add(pkg.getType());
		}
		
		group = root.getChildByName("\u0414\u041a\u0414");
		for (com.torvaren.customs.util.Package pkg : group.getEndPoints()) {
			setTypez.add(pkg.getType());
		}
		
		group = root.getChildByName("\u0414\u0422\u0421-1");
		for (com.torvaren.customs.util.Package pkg : group.getEndPoints()) {
			setTypez.add(pkg.getType());
		}
		
		group = root.getChildByName("\u0414\u0422\u0421-2");
		for (com.torvaren.customs.util.Package pkg : group.getEndPoints()) {
			setTypez.add(pkg.getType());
		}

		group = root.getChildByName("\u041a\u0422\u0421");
		for (com.torvaren.customs.util.Package pkg : group.getEndPoints()) {
			setTypez.add(pkg.getType());
		}
	}

	public static void run (Context ctx) {
		load ();

		TypeFactory fac = ctx.getTypeFactory();
		
		int count = 0;
		Set set = new HashSet<String>();
		for (String typeName : setTypez) {
			Type type = fac.getType(typeName);
			// Every collected type must carry a type meta; otherwise the run stops with an
			// IllegalArgumentException naming the type.
			String typeKey = Util.getFirstValueOfMeta(type, "type");
			if (typeKey == null) {
				throw new IllegalArgumentException("The meta type must be set in Type="+ typeName);
			}
			count++;

			String tir = Util.getFirstValueOfMeta(type, "tir");

			System.out.print ("set.put(\"TYPE ID\", "
					+ ((DynamicType) type).getTypeInstance().id()
					+ ");");

			// namez and gnamez are parallel arrays: the attribute at position i is printed under
			// the code at position i, so conditions appears under G20. Attributes the type lacks
			// print nothing.
			String namez[] = new String[]{"shippingTransport" , 
					                 "conditions" ,
					                 "borderTransport" ,
					                 "calculationDetalis" ,
					                 "wares"};
			String gnamez[] = new String[]{"G18" , "G20" , "G21" , "GB" , "GW"};
			
			for (int i = 0 ; i < namez.length ; ++i) {
				
				Attribute attr = type.getAttribute (namez[i]);

                if (attr != null) {
                    Type valueType = attr.getValueType();
					System.out.print ("set.put(\"" + gnamez[i] + "\", "
                			+ ((DynamicType) valueType).getTypeInstance().id()
                			+ ");");
				}
                // For wares, the ware type's own child attributes are printed the same way through
                // the parallel arrays wareNamez and gwareNamez, so payments appears under G47.
                if (namez[i].equals("wares")) {

                    Type vType = attr.getValueType();

                    String wareNamez[] = new String[]{
                    		                 "markings" ,
                    		                 "containers" ,
                    		                 "addDoc" ,
                    		                 "documents" ,
                    		                 "calculationDetalis" ,
                    		                 "payments" ,
                    		                 "positions"};
                    String gwareNamez[] = new String[]{"G313" , "G316" , "G40" , "G44" , "GB" , "G47" , "GG"};
                			
                    for (int j = 0 ; j < wareNamez.length ; ++j) {
                    	attr = vType.getAttribute (wareNamez[j]);

		                if (attr != null) {
    	                    Type valueType = attr.getValueType();
							System.out.print ("set.put(\"" + gwareNamez[j] + "\", "
                    			+ ((DynamicType) valueType).getTypeInstance().id()
                    			+ ");");
						}
					}
				}
			}

			// A tir meta of true, in any letter case, adds the _TIR suffix, so TIR variants get
			// their own key.
			if (tir != null && tir.equalsIgnoreCase("true")) 
				typeKey = typeKey + "_TIR";

			System.out.println ("map.put(\"" + typeKey + "\", set);");
			
			// set keeps distinct keys only, so a Set size below Actual size means several types
			// shared one key.
			set.add(typeKey);

			System.out.println("set = new HashMap<String,Integer>();");
		}
		
		System.out.println("Actual size : " + count);
		System.out.println("Set size : " + set.size());
	}
}
