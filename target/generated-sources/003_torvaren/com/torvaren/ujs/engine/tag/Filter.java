package com.torvaren.ujs.engine.tag;

import com.torvaren.customs.util.Parameters;

import java.util.HashMap;
import java.util.Map;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.collection.PageableCollection;
import org.configurator.type.Predicate;
import org.configurator.type.PredictableType;

public class Filter extends PageableCollectionForm {

	private static final String DESCRIPTION = "description";
	private String name = null;
	private String description = "";
	private boolean isSystem = true;
	
	private String filterPrefix = "";
	
    private Map<String, Object> mapping = new HashMap<String, Object>();

	public Filter(String nameClassifier, Instance instance,
			PageableCollection<Instance> col, Type type, String description, String prefix) {
		super(col, type);
		this.name = nameClassifier;

		this.description = description;

		this.form = new Form(instance.getType(), instance);
        this.filterPrefix = prefix;

	}

	Form form = null;

	public Form getFilter() {
		return form;
	}

	public  String getDescription() {
		return description;
	}

	/**
	 * Считывает фильтр из запроса
	 * @param params
	 */
	@Override
	public void update(Parameters params) {
		form.update(params);
	}
	
	@Override
	public void store() {
	    // empty placeholder
	}
	
	public Attribute[] getFilterable() {
		return getFilterable("");
	}
	
	public Attribute[] getFilterable(String prefix) {
		PredictableType ct = (PredictableType) form.getInstance().getType();
		
		Predicate p = ct.filterByExample(prefix, this.form.getInstance());
		
		if(p != null) {
		
		return p.getParameters();
		}
		else {
		    return new Attribute [] {};
		}
	}

	/**
	 * Получает description атрибута
	 * @param  t - атрибут
	 * @return значение description полученного атрибута
	 */
	public static String getDescription(Attribute t) {
		
		if (t != null) {
		    
			String [] meta = t.getAnnotation(DESCRIPTION);
			if(meta != null && meta.length != 0) {
	            return meta[0];
			}
	    }

	    return "";
	}
	
	
	/**
	 * Получает "nosearch" атрибута
	 * @param  t - атрибут
	 * @return значение nosearch полученного атрибута
	 */
	public static Boolean getNoSearch(Attribute t) {
		
		if (t != null) {
		    
			String [] meta = t.getAnnotation("nosearch");
			if(meta != null && meta.length != 0) {
	            return meta[0].equals("true");
			}
	    }

	    return false;
	}
	
	public static String getWidth(Attribute t) {
		
		if (t != null) {
		    
			String [] meta = t.getAnnotation("width");
			if(meta != null && meta.length != 0) {
	            return meta[0];
			}
	    }

	    return null;
	}
	

	public String getName() {
		return name;
	}

	public boolean isSystem() {
		return isSystem;
	}

	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public String getFilterPrefix() {
		return filterPrefix;
	}

	public void setFilterPrefix(String filterPrefix) {
		this.filterPrefix = filterPrefix;
	}

	/**
	 * Get the mapping
	 * @return the mapping
	 */
	public Map<String, Object> getMapping() {
		return mapping;
	}

	/**
	 * Set the mapping
	 * @param mapping the mapping to set
	 */
	public void setMapping(Map<String, Object> mapping) {
		this.mapping = mapping;
	}
	
	public int getPageSize() {
	    return ((PredictableType)this.type).getPageSize();
	}

}
