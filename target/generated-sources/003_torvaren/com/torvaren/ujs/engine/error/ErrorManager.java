package com.torvaren.ujs.engine.error;

import java.util.HashMap;
import java.util.Map;

public class ErrorManager {
	
	private Map<Integer, ErrorContainer> errors = new HashMap<Integer, ErrorContainer>();
	public ErrorManager() {
	}
	
	static public  ErrorManager newInstance() {
		
		return new ErrorManager();
	}
	
	
	public ErrorContainer getErrorContainer(Integer id) {
		
		return errors.get(id);
	}
	
	public void removeErrorContainer(Integer id) {
		errors.remove(id);
	}
	
	public void addErrorContainer(ErrorContainer container,Integer id) {
	    errors.put(id, container);	
	}

}
