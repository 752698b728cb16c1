/*
 * Carries one classifier cost entry for a nomenclature code: class, cost and currency, validity
 * dates, country, unit and a PR_KNTR flag. Quantity and calculated customs cost are filled in
 * later through setters, and errors collect in a list. The constructor replaces a null cost with
 * 0, and null currency, country, unit and unitName strings with empty strings. equals and hashCode
 * treat two entries as equal on their descriptive fields, but they compare cost and unitDig only
 * when PR_KNTR is "T".
 */
package com.torvaren.customs.tscost;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//данные по одной номенклатуре ТПО с датой и страной
public class TsCostData {
    private int clazz;
    private String nomenclatureCode;    
    private String name;
    private Double cost;
    private Date on_Date;
    private Date offDate;
    private String currencyDig;
    private String countryLet;
    private String country;
    private String unitDig;  // unit
    private String unit;
    private String PR_KNTR;    
    private String unitName;    
    private Double calcCustCost; //курсовая таможенная стоимость товара
        
    /**
     * The getter returns this same list, so callers can add to it directly as well as through
     * addError.
     */
    private List<String> dataErrors=new ArrayList<String>();
    
    /**
     * Not set by the constructor, so it stays null until setQuantity is called; it takes no part
     * in equality.
     */
    private Double quantity;
    
    public List<String> getDataErrors() {
        return dataErrors;
    }

    public void addError(String er){
          dataErrors.add(er);
    }
            
    
    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    
    public Double getCalcCustCost() {
        return calcCustCost;
    }

    public void setCalcCustCost(Double calcCustCost) {
        this.calcCustCost = calcCustCost;
    }


    public String getCountry() {
        return country;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitName() {
        return unitName;
    }
    
    public int getClazz() {
        return clazz;
    }

    public String getNomenclatureCode() {
        return nomenclatureCode;
    }


    public String getName() {
        return name;
    }

    public Double getCost() {
        return cost;
    }


    public Date getOn_Date() {
        return on_Date;
    }

    public Date getOffDate() {
        return offDate;
    }

    public String getCurrencyDig() {
        return currencyDig;
    }

    public String getCountryLet() {
        return countryLet;
    }

    public String getUnitDig() {
        return unitDig;
    }

    public TsCostData(int clazz, String nomenclatureCode, String name, Double cost, Date onDate,
                      Date offDate, String currencyDig, String countryLet, String unitDig, String pRKNTR, String unitName, 
                      String country, String unit) {
        this.clazz = clazz;
        this.nomenclatureCode = nomenclatureCode;
        this.name = name;
        // With cost null the literal 0 is boxed as Double 0.0, so cost is never null after
        // construction.
        this.cost = cost==null?0:cost;
        this.on_Date = onDate;
        this.offDate = offDate;
        this.currencyDig = currencyDig==null?"":currencyDig;
        this.countryLet = countryLet==null?"":countryLet;
        this.unitDig = unitDig==null?"":unitDig;
        // PR_KNTR, like name, nomenclatureCode and both dates, is stored as passed and may be
        // null.
        this.PR_KNTR=pRKNTR;
        this.unitName = unitName==null?"":unitName;
        this.unit = unit==null?"":unit;        
        this.country = country==null?"":country;
    }

    public String getPR_KNTR() {
        return PR_KNTR;
    }


    /**
     * Mixes the same fields that equals compares, with cost and unitDig contributing 0 unless
     * PR_KNTR is "T", so entries that equals accepts hash alike. country, unit, quantity,
     * calcCustCost and dataErrors are left out of both methods.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((PR_KNTR == null) ? 0 : PR_KNTR.hashCode());
        result = prime * result + clazz;
        result = prime * result + ((cost == null || !"T".equals(PR_KNTR)) ? 0 : cost.hashCode());
        result = prime * result + ((countryLet == null) ? 0 : countryLet.hashCode());
        result = prime * result + ((currencyDig == null) ? 0 : currencyDig.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((nomenclatureCode == null) ? 0 : nomenclatureCode.hashCode());
        result = prime * result + ((offDate == null) ? 0 : offDate.hashCode());
        result = prime * result + ((on_Date == null) ? 0 : on_Date.hashCode());
        result = prime * result + ((unitDig == null || !"T".equals(PR_KNTR)) ? 0 : unitDig.hashCode());
        result = prime * result + ((unitName == null) ? 0 : unitName.hashCode());
        return result;
    }


    /**
     * PR_KNTR must match first, so both sides agree on whether cost and unitDig count. E.g. two
     * entries alike except for costs 10.0 and 12.0 are equal when PR_KNTR is "N" and unequal when
     * it is "T".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final TsCostData other = (TsCostData)obj;
        if (PR_KNTR == null) {
            if (other.PR_KNTR != null)
                return false;
        } else if (!PR_KNTR.equals(other.PR_KNTR))
            return false;
        if (clazz != other.clazz)
            return false;
        // cost is never null after construction, so the outcome rests on the flagged comparison in
        // the else branch.
        if (cost == null) {
            if (other.cost != null)
                return false;
        } else if (!cost.equals(other.cost) && "T".equals(PR_KNTR))
            return false;
        if (countryLet == null) {
            if (other.countryLet != null)
                return false;
        } else if (!countryLet.equals(other.countryLet))
            return false;      
        if (currencyDig == null) {
            if (other.currencyDig != null)
                return false;
        } else if (!currencyDig.equals(other.currencyDig))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nomenclatureCode == null) {
            if (other.nomenclatureCode != null)
                return false;
        } else if (!nomenclatureCode.equals(other.nomenclatureCode))
            return false;
        if (offDate == null) {
            if (other.offDate != null)
                return false;
        } else if (!offDate.equals(other.offDate))
            return false;
        if (on_Date == null) {
            if (other.on_Date != null)
                return false;
        } else if (!on_Date.equals(other.on_Date))
            return false;
        // unitDig is never null after construction; a different unitDig makes entries unequal only
        // when PR_KNTR is "T".
        if (unitDig == null) {
            if (other.unitDig != null)
                return false;
        } else if (!unitDig.equals(other.unitDig) && "T".equals(PR_KNTR))
            return false;
        if (unitName == null) {
            if (other.unitName != null)
                return false;
        } else if (!unitName.equals(other.unitName))
            return false;
        return true;
    }
  
   

    


}
