package com.torvaren.ujs.engine;

/**
 * All settings
 */
public interface Settings {

	/** Customer id */
	String CUSTOMER_ID = "CUSTOMER_ID";

	/** User id */
	String USER_ID = "USER_ID";
	
	/** Unique ID */
	String UUID = "UUID";

	/** Whether the user is an agent */
	String IS_AGENT = "IS_AGENT";
	
	/** Agent license number */
	String AGENT_LICENSE_NUMBER = "AGENT_LICENSE_NUMBER";

	/** Agent name */
	String AGENT_NAME = "AGENT_NAME";

	/** User position */
	String USER_POSITION = "USER_POSITION";

	/** User name */
	String USER_NAME = "USER_NAME";

	/** User cert number */
	String USER_CERT_NUMBER = "USER_CERT_NUMBER";

	String ALLOW_NUMBER = "ALLOW_NUMBER";

	String HELP_NUMBER = "HELP_NUMBER";

	String UID_IDENTITY = "UID_IDENTITY";

	String BPO_DECL = "BPO_DECL";

	String BN_DECL = "BN_DECL";

	String ADR_DECL = "ADR_DECL";

	/** Declarant UNP */
	String UNP_DECLARANT = "UNP_DECLARANT";

}
