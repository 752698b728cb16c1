/*
 * Nomenclature classifier that reads its columns with the "nom" prefix and adds a code to the base
 * classifier fields.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Nomenclature
        extends AbstractBasicClassifier
{
    private String code = null;
    
    
    public Nomenclature() {
		setPrefix("nom");
	}   

    @Override
	public String getCode() {
        return code;
    }

    @Override
	public void setCode(String code) {
        this.code = code;
    }

	@Override
	public void load(ResultSet set)
		throws SQLException
	{
		super.load(set);
		// Reads column "nom_code" after super.load has filled the base fields.
		setCode(set.getString(getPrefix()+"_"+"code"));
	}
    	
}
