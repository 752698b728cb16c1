/*
 * Classifier of the "ntl" prefix that loads names, requirement and document text, and builds
 * readable ban and control texts from numeric flag columns. The noTariff map is not filled by load
 * and must be set through setNoTariff.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class TDNoTariffList
        extends AbstractBasicClassifier
{
	private String shortName = null;

    private String	        name = null;
	
	private String	requirement = null;

	private String	ban = null;

	private String  control = null;

	private String	doc = null;
    
    private Map<String, List<TDNoTariff>>  noTariff = null;
    
    public TDNoTariffList() {
        setPrefix("ntl");
    }
       
    public String getDoc() 
    { 
    	return doc; 
    }

    public void setDoc(String doc) 
    { 
        this.doc = doc; 
    }

    public String getShortName() 
    {
		return shortName;
	}

	public void setShortName(String shortName) 
	{
		this.shortName = shortName;
	}

    public Map<String, List<TDNoTariff>> getNoTariff() {
        return noTariff;
    }

    public void setNoTariff(Map<String, List<TDNoTariff>> noTariff) {
        this.noTariff = noTariff;
    }

    public void setName(String name) 
	{
		this.name = name;
	}

	public String getName() 
	{
		return name;
	}

	public void setRequirement(String requirement)
	{
		this.requirement = requirement;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setBan(String ban)
	{
		this.ban = ban;
	}

	public String getBan() {
		return ban;
	}

	public void setControl(String control) { this.control = control; }

	public String getControl() {
		return control;
	}

	@Override
	public void load(ResultSet set)
		throws SQLException
	{
		super.load(set);

		setShortName(set.getString(getPrefix()+"_"+"shortName"));

		setName(set.getString(getPrefix()+"_"+"name"));

		setRequirement(set.getString(getPrefix()+"_"+"requirement"));

		setDoc(set.getString(getPrefix()+"_"+"doc"));

		// Flag columns prizn1 to prizn6 each add one phrase to the ban text; any value other than
		// the ones tested, including null, adds nothing.
		String ban = set.getString(getPrefix() + "_prizn1");
		String ban2 = set.getString(getPrefix() + "_prizn2");
		String ban3 = set.getString(getPrefix() + "_prizn3");
		String ban4 = set.getString(getPrefix() + "_prizn4");
		String ban5 = set.getString(getPrefix() + "_prizn5");
		String ban6 = set.getString(getPrefix() + "_prizn6");

		StringBuffer b = new StringBuffer();

		// prizn1 and prizn2 each accept "1" and "2" with different phrases; the other flags only
		// accept "1".
		if ("1".equals(ban)) {
			b.append(", ОГРАНИЧЕНИЕ НА ВЫВОЗ ТОВАРОВ");
		}

		if("2".equals(ban)) {
			b.append(", ОГРАНИЧЕНИЕ НА ЭКСПОРТ ТОВАРОВ");
		}

		if("1".equals(ban2)) {
			b.append(", ОГРАНИЧЕНИЕ НА ВВОЗ ТОВАРОВ");
		}

		if("2".equals(ban2)) {
			b.append(", ОГРАНИЧЕНИЕ НА ИМПОРТ ТОВАРОВ");
		}

		if("1".equals(ban3)) {
			b.append(", ОГРАНИЧЕНИЕ НА ТРАНЗИТ ТОВАРОВ");
		}

		if("1".equals(ban4)) {
			b.append(", ЗАПРЕТ ЭКСПОРТ ТОВАРОВ");
		}

		if("1".equals(ban5)) {
			b.append(", ЗАПРЕТ ИМПОРТ ТОВАРОВ");
		}

		if("1".equals(ban6)) {
			b.append(", ЗАПРЕТ ТРАНЗИТ ТОВАРОВ");
		}

		// Drops the leading ", ". For example, prizn1 "1" and prizn4 "1" give "ОГРАНИЧЕНИЕ НА
		// ВЫВОЗ ТОВАРОВ, ЗАПРЕТ ЭКСПОРТ ТОВАРОВ". With no flags set, ban is an empty string, not
		// null.
		setBan(b.length() > 2 ? b.substring(2) : b.toString());
		String del = set.getString(getPrefix() + "_prizn7");
		// prizn7 "0" means control by the inspector's decision and "1" means mandatory control.
		// Any other value leaves control unchanged: null on a new object, or the earlier value if
		// the object is loaded again.
		if ("0".equals(del))
		{
			setControl("По решению таможенного инспектора");
		}
		else if ("1".equals(del))
		{
			setControl("Обязательный таможенный контроль");
		}
	}

}
