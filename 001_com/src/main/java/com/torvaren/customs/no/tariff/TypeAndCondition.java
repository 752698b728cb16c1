/*
 * Classifier row with the "tac" prefix that ties a kind code, a subtype code, a declaration type
 * code and a condition code together.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TypeAndCondition
        extends AbstractBasicClassifier
{
	private String kindCode      = null;

	private String subTypeCode = null;
	
	/**
	 * Exposed as the declaration type code and filled from column "tac_typeCode".
	 */
	private String typeCode        = null;
	
	private String conditionCode = null;
	
	public TypeAndCondition() {
        setPrefix("tac");
    }    

	public String getConditionCode() {
        return conditionCode;
    }
    
	public void setConditionCode(String conditionCode) {
        this.conditionCode = conditionCode;
    }    

	public String getDeclarationTypeCode()
	{
		return typeCode;
	}

	public void setDeclarationTypeCode(String declarationTypeCode)
	{
		typeCode = declarationTypeCode;
	}

    public String getKindCode() {
        return kindCode;
    }

    public void setKindCode(String kindCode) {
        this.kindCode = kindCode;
    }

	public String getSubTypeCode() {
		return subTypeCode;
	}

	public void setSubTypeCode(String subTypeCode) {
		this.subTypeCode = subTypeCode;
	}

	@Override
	public void load(ResultSet set)
		throws SQLException
	{
		// Base fields load first; then the four codes are read from prefixed columns, and any of
		// them may be null if the column is null.
		super.load(set);
		setKindCode(set.getString(getPrefix()+"_"+"kindCode"));
		setSubTypeCode(set.getString(getPrefix() + "_" + "subTypeCode"));
		setDeclarationTypeCode(set.getString(getPrefix()+"_"+"typeCode"));
		setConditionCode(set.getString(getPrefix()+"_"+"conditionCode"));
	}    
}
