/*
 * Classifier row with the "nt" prefix that links a name to a nomenclature code and a list code.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TDNoTariff
        extends AbstractBasicClassifier
{

	private String  name = null;
	
	private String  nomenclatureCode = null;
	
	private String  noTariffListCode = null;

	public TDNoTariff() {
		setPrefix("nt");
	}

	public String getNomenclatureCode() {
		return nomenclatureCode;
	}

	public void setNomenclatureCode(String nomenclatureCode) {
		this.nomenclatureCode = nomenclatureCode;
	}

	public String getNoTariffListCode() {
        return noTariffListCode;
    }

    public void setNoTariffListCode(String noTariffListCode) {
        this.noTariffListCode = noTariffListCode;
    }

    public String getName() 
    { 
        return name; 
    }
    
    public void setName(String name) { this.name = name; }
	
	@Override
	public void load(ResultSet set)
		throws SQLException
	{
		// super.load is not called; id, onDate and offDate are read here directly, so fields the
		// base class might load are left alone.
		setId(set.getLong(getPrefix()+"_"+"id"));
	    setOnDate(set.getDate(getPrefix()+"_"+"onDate"));
	    setOffDate(set.getDate(getPrefix()+"_"+"offDate"));
	    
	    setName(set.getString(getPrefix()+"_"+"name"));

	    setNomenclatureCode(set.getString(getPrefix()+"_"+"nomenclatureCode"));
	    // The column name here is lowercase, unlike the others; JDBC matches column labels
	    // case-insensitively in getString(String).
	    setNoTariffListCode(set.getString(getPrefix()+"_"+"notarifflistcode"));
	}

}
