package com.torvaren.ujs.engine.error;

import com.torvaren.customs.util.ErrorUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.configurator.Instance;

public class ErrorContainer {

    private Logger  log       = Logger.getLogger(getClass());
	
	private List<ControlError> errors;

	private Instance instance;
	
	public ErrorContainer(List<ControlError> list) {
		this.errors = list;
		for (ControlError error : errors) {
		    error.setContainer(this);
        }
	}
	
	public List<ControlError> getErrors() {
	    if(errors == null) {
	        errors = new LinkedList<ControlError>();
	    }
	    return errors;
    }


	/**
	 * Получить ошибки текущего элемента.
	 * 
	 * @param instance
	 *            текущий элемент
	 * @return
	 */
	public List<ControlError> getErrors(Instance instance) {
		List<ControlError> errors = getErrors();
		
		if (instance == null) {
			return errors;
		} else {
			List<ControlError> list = new LinkedList<ControlError>();

			for (ControlError error : errors) {
				List<Instance> sequence = ErrorUtil.getInstanceSequence(this.instance, error.getName());
				if (sequence.size() > 0) {
					Instance in = sequence.get(sequence.size() - 1);
					if (instance.equals(in))
						list.add(error);
				} 
			}
			return list;
		}

	}

    public void setInstance(Instance instance) {
        this.instance = instance;
    }
	
	public ControlError getErrorById(String id) {
	    Iterator<ControlError> iterator = errors.iterator();
	    while (iterator.hasNext()) {
	        ControlError error = iterator.next();
            if(error.getRule().equals(id)) {
                return error;
            }
        }
	    return null;
	}

}
