/*
 * Looks up entries of one component field's reference list for the session form and reports them
 * as JSON. control applies the request to the form and first tries a direct lookup by "iid"
 * through createByInstance. Otherwise it builds an example instance from the form component, sets
 * its dates and passes it to getCollection. createJSON turns zero, one or several results into a
 * message, a Choice of field values, or a need-filter flag, all in the shared definition. The
 * fields current, request, ins, createdByInstance and the nomenclature flag carry state between
 * these calls, so control must set current before getCollection reads it.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/**
 * Универсальный контрел для синхронизации
 */
public class SynchronizeControl implements Control, PaymentConstants {
   private Logger log = Logger.getLogger(getClass());
   /**
    * This is set by control; getCollection reads the session form through it.
    */
   protected Context current = null;
   /**
    * The response under construction, which createJSON and subclasses add to and control returns.
    */
   protected JSONDefinition definition = new JSONDefinition();
   /**
    * Holds the single match chosen by createJSON, or a value given through setInstance.
    */
   protected Instance ins = null;
   protected HttpServletRequest request = null;
   /** Экземпляр-образец, по которому фильтруется справочник */
   private Instance filterInstance = null;
   /**
    * Элемент справочника, найденный по переданному идентификатору
    */
   protected Instance createdByInstance = null;
   /**
    * Признак того, что заполняем поля справочника номенклатура
    */
   private boolean isNomenclatureField = false;
   
   
   @Override
   public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
      Date globalDate = Util.getGlobalDate(request);
      current = ctx;
      this.request = request;
      Form form = (Form) ctx.getSessionObject("_form");
      // The form is updated first so that the component copied below reflects the submitted
      // values.
      form.update(param);
      if (createByInstance(ctx, response, param)) {
         return definition;
      }
      // The parameters are only written to the debug log.
      Enumeration<String> en = param.getParametersNames();
      while (en.hasMoreElements()) {
         String el = (String) en.nextElement();
         log.debug(el + "=" + param.getParameterValue(el));
      }
      Instance in = form.getInstance();
      Type type = in.getType();
      String name = param.getParameterValue("typeName");
      // getCollection reads this flag to date nomenclature lookups by the form's liability date.
      if (name.equals("nomenclature")){ // признак того что заполняем поля справочника номенклатура
          isNomenclatureField=true;
      }
      ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
      Instance curr = (Instance) Util.get(in, name);
      String field = param.getParameterValue("currentName");
      // field has the form "<typeName>.<attribute>", so with name "nomenclature" and field
      // "nomenclature.code" this gives "code".
      String fieldName = field.substring(name.length() + 1);
      Attribute fieldAttr=form.getAttribute(field);
      String[] key = fieldAttr.getAnnotation("synchOnlyField");
      // With synchOnlyField set to true, the example carries only the edited field's value, so the
      // filter matches on that alone; otherwise every copied value takes part.
      if (key!=null && key.length>0 && key[0].equalsIgnoreCase("true")){
           curr=(Instance) attr.getBasisType().newInstance();    
           Util.set(curr,Util.get(in, field), fieldName);
      }else{
           curr = Util.copy(curr, attr.getBasisType().newInstance());
      }    
	  setFilterInstance(curr);
	  // при соответствующей аннотации фильтруем по дате применения курса из глобальной декларации
	  Date filterDate = null;
	  String[] filterOnDateField = attr.getAnnotation("filterOnApplyRateDate");
	  // The attribute annotation and the metadata check below both read applyRateDate from the
	  // session's global declaration.
	  if (filterOnDateField!=null && filterOnDateField.length>0 && filterOnDateField[0].equalsIgnoreCase("true")){
		  Instance dec =  (Instance) request.getSession().getAttribute("global_instance");
		  if (dec != null) {
  	        filterDate = (Date) Util.get(dec, "applyRateDate");
		  }	  
	  }
	  // тот же фильтр, заданный через метаданные
	  String filterOnVdtOrDeclarationDate = Util.getFirstValueOfMeta(attr.getBasisType(), attr.getName(), "filterOnVdtOrDeclarationDate");
	  if ("true".equalsIgnoreCase(filterOnVdtOrDeclarationDate)){
    	  Instance dec =  (Instance) request.getSession().getAttribute("global_instance");
    	  if (dec != null) {
    	     filterDate = (Date) Util.get(dec, "applyRateDate");
    	  }	  
	  }
	  // A date found here replaces the global date for both bounds of the example.
	  if (filterDate!=null){
		  globalDate=filterDate;
	  }  
      Util.set(curr, globalDate, "onDate");
      Util.set(curr, globalDate, "offDate");
      PageableCollection<Instance> col = (PageableCollection) getCollection(curr);  
      createJSON(col, param, name);
      return definition;
   }

   protected Collection<Instance> getCollection(Instance curr) {
	   Instance in=((Form) current.getSessionObject("_form")).getInstance();
	   // For an "STWare" form with the nomenclature flag set and a liability date present, that
	   // date overrides the bounds set by control.
	   if (Util.instanceOf(in,"STWare") && isNomenclatureField && !Util.isEmptyOrNull(in, "liabilityDate")){
		   Date liabilityDate=(Date)Util.get(in, "liabilityDate");
		   Util.set(curr, liabilityDate, "onDate");
		   Util.set(curr, liabilityDate, "offDate");
	   }	   
	   PredictableType ct = (PredictableType) curr.getType();
	   // At most ten entries come back per page; createJSON only tells apart zero, one and more.
	   ct.setPageSize(10);
	   return ct.filterByExample("OnOff", curr).getInstances();
   }
   
   /**
    * "iid" is parsed as a Long. A non-numeric value prints a stack trace and returns false, and an
    * unknown id also returns false. A found entry is written as JSON, remembered in
    * createdByInstance, and true is returned.
    */
   protected boolean createByInstance(Context ctx, HttpServletResponse response, Parameters param) throws Exception {
      String id = param.getParameterValue("iid");
      Form form = (Form) ctx.getSessionObject("_form");
      Type type = form.getType();
      String name = param.getParameterValue("typeName");
      if (id != null) {
         try {
            ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
            type = attr.getBasisType();
            Instance in = type.getInstance(new Long(id));
            if (in == null) {
               return false;
            }
            Collection<Instance> col = new ArrayList<Instance>();
            col.add(in);
            createJSON(col, param, name);
            createdByInstance = in;
            return true;
         } catch (NumberFormatException e) {
            e.printStackTrace();
         }
      }
      return false;
   }
   
   /**
    * This works like the form-based version, but the type is looked up by typeName through the
    * context's type factory instead of the form attribute's basis type.
    */
   protected boolean createByInstance(Context ctx, HttpServletResponse response, Parameters param, String typeName) throws Exception {
      String id = param.getParameterValue("iid");
      Type type = ctx.getTypeFactory().getType(typeName);
      String name = param.getParameterValue("typeName");
      if (id != null) {
         try {
            Instance in = type.getInstance(new Long(id));
            if (in == null) {
               return false;
            }
            Collection<Instance> col = new ArrayList<Instance>();
            col.add(in);
            createJSON(col, param, name);
            createdByInstance = in;
            return true;
         } catch (NumberFormatException e) {
            e.printStackTrace();
         }
      }
      return false;
   }

   protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
	   // Zero results add a not-found message, one result builds a Choice, and more than one sets
	   // needFilter.
	   if (col.size() == 0) {
		   definition.addMessage("Такого значения в классификаторе не найдено.");
	   } else if (col.size() == 1) {
         Instance in = col.iterator().next();
         ins = in;
         Type type = in.getType();
         Enumeration<?> en = param.getParametersNames();
         Choice ch = new Choice();
         while (en.hasMoreElements()) {
            String el = (String) en.nextElement();
            if (el != null && el.startsWith(name + ".")) {
               // For example, name "subject" and parameter "subject.code" give attrName "code";
               // the prefix is at index 0, so indexOf adds nothing.
               String attrName = el.substring(el.indexOf(name + ".") + (name + ".").length());
               Object obj = Util.get(in, attrName);
               Attribute attr = type.getAttribute(attrName);
               // Parameters naming attributes the entry's type lacks are skipped.
               if (attr == null)
                  continue;
               String d = "";
               String[] desc = attr.getAnnotation("description");
               // The first value of the "description" annotation becomes the label, or an empty
               // string if there is none.
               if (desc != null && desc.length > 0) {
                  d = desc[0];
               }
               if (obj != null) {
			 // Numbers are passed as they are, while other values and null go through Format.c.
			 if (obj instanceof Double || obj instanceof Float || obj instanceof Integer || obj instanceof BigDecimal) {
					ch.add(el, d, obj, 0);
               } else {
                  ch.add(el, d, Format.c(obj), 0);
                  }
               } else {
                  ch.add(el, d, Format.c(""), 0);
               }
            }
         }
         definition.addChoice(ch);
		} else {
		   definition.setNeedFilter(true);
	   }
	}
	
    /**
	 * Экземпляр-образец, по которому фильтруется справочник
	 */
    public Instance getFilterInstance() {
        // This is the example last passed to setFilterInstance; control sets it before dating.
        return filterInstance;
    }
    public void setFilterInstance(Instance filterInstance) {
        this.filterInstance = filterInstance;
    }
    
    public Instance getInstance() {
        return ins;
    }
    public void setInstance(Instance nom) {
        this.ins = nom;
    }
}
