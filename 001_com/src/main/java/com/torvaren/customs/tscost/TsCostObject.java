/*
 * Describes one declared ware: its number, nomenclature, country, names, date, computed customs
 * cost and errors. It also holds per-code lists of classifier entries (TsCostData) and user
 * entries (UserTsCostData), looked up by the codes in nomCodes. calcIsEmpty and calcUserIsEmpty
 * derive emptiness from the errors and those maps. The empty and emptyUserTsCost flags are set
 * separately through setters and are not touched by the calc methods. nomCodes and the matching
 * map must be set before either calc method is called.
 */
package com.torvaren.customs.tscost;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/*
 *
 * НОМЕНКЛАТУРА ДЕКЛАРАЦИИ, ДАННЫЕ ПО СТОИМОСТИ ТПО, РАССЧИТАННАЯ ТС, ОШИБКИ.
 */
public class TsCostObject {
    /**
     * Defaults to true and changes only through setEmpty, independent of calcIsEmpty.
     */
    private boolean empty=true;
    private boolean emptyUserTsCost=true;
    
    private int wareNumber;
    /**
     * Keyed by nomenclature code; calcIsEmpty consults only the keys listed in nomCodes.
     */
    private HashMap <String, List<TsCostData>> tsMap=null;
    private HashMap <String, List<UserTsCostData>> userTsMap=null;    
    private HashSet<String> nomCodes=null;
    private String nomenclature=null;
    private String country=null;
    private String nomenclatureName=null;
    private String description=null;
    private String exactCode=null;
    private String exactName=null;
    private Date date=null;
    private Double currCustCost; 
    private List<String> errors=new ArrayList<String>();

    /**
     * Returns false on any error, or when some code in nomCodes maps to a non-empty list. E.g.
     * nomCodes {"A","B"} with tsMap holding one entry under "B" gives false, while an empty
     * nomCodes with no errors gives true.
     */
    public boolean calcIsEmpty(){
        boolean result = true;
        
        if(errors.size()>0)
            return false;
           
        for (String nomCode : nomCodes) {
            if(tsMap.get(nomCode)!=null&&tsMap.get(nomCode).size()>0) {
                return false;
            }
        }
        
        return result;
    }

    /**
     * Applies the calcIsEmpty rule to userTsMap instead; any error makes both methods return
     * false.
     */
    public boolean calcUserIsEmpty(){
          boolean result = true;
          
          if(errors.size()>0)
              return false;
            
          for (String nomCode : nomCodes) {
              if(userTsMap.get(nomCode)!=null&&userTsMap.get(nomCode).size()>0) {
                  return false;
              }
          }
          
          return result; 
    }
    
    public Double getCurrCustCost() {
        return currCustCost;
    }

    public void setCurrCustCost(Double currCustCost) {
        this.currCustCost = currCustCost;
    }


    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getWareNumber() {
        return wareNumber;
    }

    public void setWareNumber(int wareNumber) {
        this.wareNumber = wareNumber;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
        
    public void setEmptyUserTsCost(boolean emptyUserTsCost) {
        this.emptyUserTsCost = emptyUserTsCost;
    }

    public boolean isEmptyUserTsCost() {
        return emptyUserTsCost;
    }


    public HashSet<String> getNomCodes() {
        return nomCodes;
    }

    public void setNomCodes(HashSet<String> nomCodes) {
        this.nomCodes = nomCodes;
    }

    public HashMap<String, List<TsCostData>> getTsMap() {
        return tsMap;
    }

    public void setTsMap(HashMap<String, List<TsCostData>> tsMap) {
        this.tsMap = tsMap;
    }

    public String getNomenclature() {
        return nomenclature;
    }

    public void setNomenclature(String nomenclature) {
        this.nomenclature = nomenclature;
    }

    public String getNomenclatureName() {
        return nomenclatureName;
    }

    public void setNomenclatureName(String nomenclatureName) {
        this.nomenclatureName = nomenclatureName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExactCode() {
        return exactCode;
    }

    public void setExactCode(String exactCode) {
        // Null becomes an empty string, so getExactCode returns null only before this setter is
        // first called.
        this.exactCode = exactCode==null?"":exactCode;
    }

    public String getExactName() {
        return exactName;
    }

    public void setExactName(String exactName) {
        this.exactName = exactName==null?"":exactName;
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    public List<String> getErrors() {
        return errors;
    }

    /**
     * Replaces the list that addError appends to and getErrors returns.
     */
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }   

    public void addError(String er){
      errors.add(er);
    }

    public void setUserTsMap(HashMap<String, List<UserTsCostData>> userTsMap) {
        this.userTsMap = userTsMap;
    }

    public HashMap<String, List<UserTsCostData>> getUserTsMap() {
        return userTsMap;
    }


}
