/*
 * Holds one declaration's TsCostObject entries, its declaration-level errors and a USD rate.
 */
package com.torvaren.customs.tscost;

import java.util.ArrayList;
import java.util.List;

//Декларация ТПО
public class DeclTsCost {
    
    ArrayList<TsCostObject> tsCosts= new ArrayList <TsCostObject>();
    private List<String> declErrors=new ArrayList<String>();
    private Double currencyUSD;
    
    public Double getCurrencyUSD() {
        return currencyUSD;
    }

    public void setCurrencyUSD(Double currencyUSD) {
        this.currencyUSD = currencyUSD;
    }

    
    public ArrayList<TsCostObject> getTsCosts() {
        return tsCosts;
    }
  
    public List<String> getDeclErrors() {
        return declErrors;
    }

    /**
     * Returns false if any declaration error exists, or if any entry reports errors or data in
     * either its classifier or user map; an empty tsCosts list with no errors gives true.
     */
    public boolean calcIsEmpty()
    {
    boolean result=true;
    if(declErrors.size()>0)
     return false; 
    
    for (TsCostObject tsCost : tsCosts) {
        if(!(tsCost.calcIsEmpty()&&tsCost.calcUserIsEmpty()))
         return false;
    }
    return result;
    }
 
    
}
