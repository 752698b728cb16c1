package com.torvaren.ujs.engine;

public interface Meta extends Constants {
	
	String META_DESCRIPTION = "description"; //$NON-NLS-1$
	
	String META_TYPE = "type"; //$NON-NLS-1$
	
	String META_MAIN = "main"; //$NON-NLS-1$
	
	String TYPE_DISABLED = "disabled"; //$NON-NLS-1$
	
	String CLASS_NAME_DISABLE = "dis"; //$NON-NLS-1$
	
	String CLASS_NAME_PRIOR = "prior"; //$NON-NLS-1$
	
	String PRIOR_INFO = "priorInformation"; //$NON-NLS-1$
	
	String PRIOR_PATH = "priorPath"; //$NON-NLS-1$
	
	String PRIOR_FLAG = "priorFlag"; //$NON-NLS-1$
	
	String PRIOR_MAX_LENGTH = "priorMaxLength"; //$NON-NLS-1$
    
    String PRIOR_PATTERN = "priorPattern"; //$NON-NLS-1$
}
