/*
 * Checks the customs cost of each ware on the declaration held in the session form against
 * reference cost rows, in a set order of steps. First the declaration as a whole is checked for
 * wares and a US dollar rate; any failure stores only those errors and stops. Then, for each ware,
 * initTsCost validates the ware, builds a TsCostObject and runs Refresh on it. Both row maps,
 * official (tsMap) and user (userTsMap), then go through the same three steps: filter by country,
 * compute cost per unit, filter by that cost. The DeclTsCost with every ware's result ends up
 * under the session key "data".
 */
package com.torvaren.customs.tscost.activity;

import com.torvaren.customs.tscost.DeclTsCost;
import com.torvaren.customs.tscost.TsCostData;
import com.torvaren.customs.tscost.TsCostObject;
import com.torvaren.customs.tscost.UserTsCostData;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Keeps the current declaration in a field, so one instance must finish one process call before
 * the next begins.
 */
public class ValidateTsCost implements Activity{

    /**
     * Request parameter key that initTsCost sets to "true" before calling Refresh.
     */
    public static final String DONT_VERIFY = "dontVerify";

    /**
     * One Refresh instance is reused for every ware of every call.
     */
    private Refresh refreshTsCost = new Refresh();
    /**
     * Set at the start of process and read by checkDecl and both per-unit cost methods to get the
     * dollar rate.
     */
    private Instance declaration;

    public void process( Context ctx, ActionMapping mapping, HttpServletRequest request,
            HttpServletResponse response, Parameters param ) throws Exception {

        Form form = (Form)ctx.getParent().getSessionObject("_form");
        declaration = form.getInstance();

        // The cast is unchecked: each element is used as an Instance holding ware fields such as
        // "customCost" and "nomenclature.code".
        Collection<Instance> wares = (Collection)Util.get(declaration,"wares");

        DeclTsCost declTsCost = new DeclTsCost();

        /* declaration checking */
        checkDecl( wares, declTsCost, ctx );

        // Declaration errors stop processing before any ware is handled, so the later steps can
        // count on a non-null dollar rate.
        if( declTsCost.getDeclErrors().size() > 0 ){
            ctx.putSessionObject("data", declTsCost);
            return;
        }

        TsCostObject tsCost = null;
        Iterator<Instance> itwares = wares.iterator();
        while(itwares.hasNext()){

            Instance ware = itwares.next();
            // Receives the parent context, so the per-ware "data" written inside initTsCost goes
            // to the parent, while the final result is written to ctx below.
            tsCost = initTsCost( ctx.getParent(),  mapping, request, param, response, ware );
            declTsCost.getTsCosts().add(tsCost);

            // A ware with validation errors keeps its TsCostObject in the result but skips every
            // filter and calculation.
            if(tsCost.getErrors()!=null && tsCost.getErrors().size()>0){
                continue;
            }
            //17
            filterTsCostByCountry(tsCost);
            //18
            calcTsCostInCurrentUnit(tsCost, ware);
            //19
            filterTsCostByCalcCost(tsCost);

            //17
            filterUserTsCostByCountry(tsCost);
            //18
            calcUserTsCostInCurrentUnit(tsCost, ware);
            //19
            filterUserTsCostByCalcCost(tsCost);
        }
        // Overwrites the per-ware objects that initTsCost placed under the same key.
        ctx.putSessionObject("data", declTsCost);
    }


    /************************************ DECL CHECKING SECTION *****************************************************/

    private void checkDecl(Collection<Instance> wares, DeclTsCost declTsCost, Context ctx){
        //8
        if( wares == null || wares.size() == 0 ){
            declTsCost.getDeclErrors().add("В декларации нет ни одного товара");
        }
        //7
        Double currencyUSD = (Double)Util.get(declaration, "currencyExchangeUSD.currency");
        if( currencyUSD == null ){
            declTsCost.getDeclErrors().add("Не заполнен курс доллара США для декларации");
        }
        else{
            declTsCost.setCurrencyUSD(currencyUSD);
        }
    }


    /************************************** END SECTION *************************************************************/

    /************************************ TABLES SECTION *****************************************************/

    /**
    *9: Пересчет таможенной стоимости товара в единицу измерения из таможенных данных
    */
    private void calcTsCostInCurrentUnit(TsCostObject tsCost, Instance ware){

        // The outer loop walks the nomenclature codes; codes with no rows in tsMap are skipped.
        if(tsCost.getNomCodes()==null || tsCost.getNomCodes().size()<=0){
            return;
        }

        for(String nc: tsCost.getNomCodes()){
            if(tsCost.getTsMap().get(nc)==null || tsCost.getTsMap().get(nc).size()<=0){
                continue;
            }
            for(TsCostData tsData: tsCost.getTsMap().get(nc)){
                //Расчитываем стоимость в единицах измерения
                Double quantity = null;
                // Если еденица измерения в ТС '166(кг)', а в графе были выбрана единица Дополнет.То тогда сравниваем с графой Вес нетто
                if("166".equals(tsData.getUnitDig())){
                    if("166".equals(Util.get(ware, "unitDue.code"))){
                        quantity = (Double)Util.get(ware,"dueQuantity");
                    }else{
                        if(Util.get(ware,"netWeight") != null)
                            quantity = (Double)Util.get(ware,"netWeight");
                        else
                            tsData.addError("Введите количество товара для контроля таможенной стоимости в единице измерения ");
                    }
                }
                else if(tsData.getUnitDig().equals(Util.get(ware, "unitDue.code"))){
                    quantity = (Double)Util.get(ware,"dueQuantity");
                }
                else if(tsData.getUnitDig().equals(Util.get(ware, "unitAdd.code"))){
                    quantity = (Double)Util.get(ware,"unitAmount");
                }
                else if(tsData.getUnitDig().equals(Util.get(ware, "unit.code"))){
                    quantity = (Double)Util.get(ware,"quantity");
                }
                else if(tsData.getUnitDig().equals(Util.get(ware, "unitExcise.code"))){
                    quantity = (Double)Util.get(ware,"exciseQuantity");
                }
                else{
                    tsData.addError("Введите количество товара для контроля таможенной стоимости в единице измерения ");
                }
    
                //Рассчитываем таможенную стоимость в единицах измерения из таможенных данных
                Double currencyUSD = (Double)Util.get(declaration, "currencyExchangeUSD.currency");
                BigDecimal calcCustCost = null;
                // Cost per unit in dollars is customCost / quantity / rate, rounded half-up to two
                // places. Example: 1000 / 50 / 2 = 10.00. When the quantity is null or zero,
                // calcCustCost is not set, but the quantity is still stored.
                if(quantity != null && quantity.doubleValue() != 0)
                    calcCustCost = new BigDecimal(((Double)Util.get(ware, "customCost"))/quantity/currencyUSD).setScale(2,BigDecimal.ROUND_HALF_UP);
    
                //Сохраняем данные
                tsData.setQuantity(quantity);
                if(calcCustCost!=null)
                    tsData.setCalcCustCost(calcCustCost.doubleValue());
            }
        }
    }

    /**
     *18: Пересчет таможенной стоимости товара в единицу измерения
    */
    private void calcUserTsCostInCurrentUnit(TsCostObject tsCost, Instance ware){

        if(tsCost.getNomCodes()==null || tsCost.getNomCodes().size()<=0){
            return;
        }

        for(String nc: tsCost.getNomCodes()){
            if(tsCost.getUserTsMap().get(nc)==null || tsCost.getUserTsMap().get(nc).size()<=0){
                continue;
            }
            for(UserTsCostData tsData: tsCost.getUserTsMap().get(nc)){
                //Расчитываем стоимость в единицах измерения
                Double quantity = null;
                // Если еденица измерения в ТС '166(кг)', а в графе были выбрана единица Дополнет.То тогда сравниваем с графой Вес нетто
                if("166".equals(tsData.getUnitCode())){
                    if("166".equals(Util.get(ware, "unitDue.code"))){
                        quantity = (Double)Util.get(ware,"dueQuantity");
                    }
                    else{
                        if(Util.get(ware,"netWeight") != null)
                        quantity = (Double)Util.get(ware,"netWeight");
                        else{
                            tsData.addError("Введите количество товара для контроля таможенной стоимости в единице измерения ");
                        }
                    }
                }
                else if(tsData.getUnitCode().equals(Util.get(ware, "unitDue.code"))){
                    quantity = (Double)Util.get(ware,"dueQuantity");
                }
                else if(tsData.getUnitCode().equals(Util.get(ware, "unitAdd.code"))){
                    quantity = (Double)Util.get(ware,"unitAmount");
                }
                else if(tsData.getUnitCode().equals(Util.get(ware, "unit.code"))){
                    quantity = (Double)Util.get(ware,"quantity");
                }
                else if(tsData.getUnitCode().equals(Util.get(ware, "unitExcise.code"))){
                    quantity = (Double)Util.get(ware,"exciseQuantity");
                }
                else{
                    tsData.addError("Введите количество товара для контроля таможенной стоимости в единице измерения ");
                }

                //Рассчитываем таможенную стоимость в единицах измерения из таможенных данных
                Double currencyUSD = (Double)Util.get(declaration, "currencyExchangeUSD.currency");
                BigDecimal calcCustCost = null;
                // Same formula and rounding as for official rows: 1500 / 30 / 2.5 = 20.00.
                if(quantity != null && quantity.doubleValue() != 0)
                    calcCustCost = new BigDecimal(((Double)Util.get(ware, "customCost"))/quantity/currencyUSD).setScale(2,BigDecimal.ROUND_HALF_UP);

                //Сохраняем данные
                tsData.setQuantity(quantity);
                if(calcCustCost!=null)
                    tsData.setCalcCustCost(calcCustCost.doubleValue());
            }
        }
    }

    /**
    *17: Выборка данных по стране происхождения
    */
    private void filterTsCostByCountry(TsCostObject tsCost){
        // Builds a new map that replaces tsMap. Every nomenclature code gets a key, possibly with
        // a null list, because of the put before the skip.
        HashMap<String, List<TsCostData>> temp = new HashMap<String, List<TsCostData>>();

        if(tsCost.getNomCodes()==null || tsCost.getNomCodes().size()<=0){
            tsCost.setTsMap(temp);
            return;
        }

        for(String nc: tsCost.getNomCodes()){
            List<TsCostData> ts = null;
            List<TsCostData> ts1 = null;
            List<TsCostData> ts2 = null;
            temp.put(nc, null);
            if(tsCost.getTsMap().get(nc)==null || tsCost.getTsMap().get(nc).size()<=0){
                continue;
            }
            // Rows for the ware's country go into ts2 when PR_KNTR is "F" and into ts when it is
            // "T". Rows with no country and "T" go into ts1. All other rows are dropped.
            for(TsCostData tsData: tsCost.getTsMap().get(nc)){
                if(tsCost.getCountry().equals(tsData.getCountryLet())){
                    if("F".equals(tsData.getPR_KNTR())) {
                        if(ts2==null){
                            ts2 = new ArrayList<TsCostData>();
                        }
                        ts2.add(tsData);
                    }
                    if("T".equals(tsData.getPR_KNTR())) {
                        if(ts==null){
                            ts = new ArrayList<TsCostData>();
                        }
                        ts.add(tsData);
                    }
                }
                else if(StringUtil.isNullOrEmpty(tsData.getCountryLet()) && "T".equals(tsData.getPR_KNTR())){
                    if(ts1==null){
                        ts1 = new ArrayList<TsCostData>();
                    }
                    ts1.add(tsData);
                }
            };
            //17.1
            boolean isTSNoKnown = true;
            // Any "F" row for the country sets the code's list to null. Otherwise the country's
            // "T" rows win, and the country-less "T" rows (possibly null) are the fallback.
            // Example: rows {country T, blank T} give the country row only; {country F, country T}
            // give null.
            if(ts2!=null && ts2.size()>0){
                temp.put(nc, null);
                isTSNoKnown =  false;
            }
            if(isTSNoKnown){
                //17.2
                if(ts!=null && ts.size()>0){
                    temp.put(nc, ts);
                }
                //17.3
                else{
                    temp.put(nc, ts1);
                }
            }
        }
        tsCost.setTsMap(temp);
    }

    /**
     *17: Выборка данных по стране происхождения
     */
    private void filterUserTsCostByCountry(TsCostObject tsCost){
        // Works like filterTsCostByCountry, but for user rows. A null or zero cost takes the place
        // of PR_KNTR "F", and a non-zero cost takes the place of "T".
        HashMap<String, List<UserTsCostData>> temp = new HashMap<String, List<UserTsCostData>>();

        if(tsCost.getNomCodes()==null || tsCost.getNomCodes().size()<=0){
            tsCost.setUserTsMap(temp);
            return;
        }

        for(String nc: tsCost.getNomCodes()){
            List<UserTsCostData> ts = null;
            List<UserTsCostData> ts1 = null;
            List<UserTsCostData> ts2 = null;
            temp.put(nc, null);
            if(tsCost.getUserTsMap().get(nc)==null || tsCost.getUserTsMap().get(nc).size()<=0){
                continue;
            }
            for(UserTsCostData tsData: tsCost.getUserTsMap().get(nc)){
                if(tsCost.getCountry().equals(tsData.getCountryAlpha2())){
                    // new Double(0.0).equals matches only positive zero, so -0.0 counts as a
                    // non-zero cost here.
                    if(tsData.getCost() == null || new Double(0.0).equals(tsData.getCost())) {
                        if(ts2==null){
                            ts2 = new ArrayList<UserTsCostData>();
                        }
                        ts2.add(tsData);
                    }
                    if(tsData.getCost() != null && !new Double(0.0).equals(tsData.getCost())) {
                        if(ts==null){
                            ts = new ArrayList<UserTsCostData>();
                        }
                        ts.add(tsData);
                    }
                }
                else if((tsData.getCountryAlpha2()==null || "".equals(tsData.getCountryAlpha2())) && tsData.getCost() != null && !new Double(0.0).equals(tsData.getCost())){
                    if(ts1==null){
                        ts1 = new ArrayList<UserTsCostData>();
                    }
                    ts1.add(tsData);
                }
            };
            //17.1
            boolean isTSNoKnown = true;
            // The same 17.1–17.3 choice: null when any zero-cost country row exists, then the
            // country's priced rows, then the country-less priced rows.
            if(ts2!=null && ts2.size()>0){
                temp.put(nc, null);
                isTSNoKnown =  false;
            }
            if(isTSNoKnown){
                //17.2
                if(ts!=null && ts.size()>0){
                    temp.put(nc, ts);
                }
                //17.3
                else{
                    temp.put(nc, ts1);
                }
            }
        }
        tsCost.setUserTsMap(temp);
    }

    /**
    *19: Выборка данных по таможенной стоимости в единицах измерения из таможенных данных
    */
    private void filterTsCostByCalcCost(TsCostObject tsCost){
        // Replaces tsMap again. Each code maps to the kept rows, or to null when none are kept or
        // the code had no rows.
        HashMap<String, List<TsCostData>> temp = new HashMap<String, List<TsCostData>>();

        if(tsCost.getNomCodes()==null || tsCost.getNomCodes().size()<=0){
            tsCost.setTsMap(temp);
            return;
        }

        for(String nc: tsCost.getNomCodes()){
            List<TsCostData> ts = null;
            temp.put(nc, null);
            if(tsCost.getTsMap().get(nc)==null || tsCost.getTsMap().get(nc).size()<=0){
                continue;
            }
            for(TsCostData tsData: tsCost.getTsMap().get(nc)){
                // A row is dropped in either of two cases. The first is when it has no computed
                // cost and no data errors. The second is when the ware has a non-empty exact code
                // and name, the row's code shares its first two characters, and the row's code or
                // name differs from them. Every other row is kept, including rows that carry
                // errors.
                if(!(tsData.getCalcCustCost()==null && (tsData.getDataErrors()==null || tsData.getDataErrors().size()<=0)
                        ||(tsCost.getExactCode()!=null && tsCost.getExactName()!=null
                        && !"".equals(tsCost.getExactCode()) && !"".equals(tsCost.getExactName())
                        && tsCost.getExactCode().substring(0,2).equals(tsData.getNomenclatureCode().substring(0,2))
                        && (!tsCost.getExactCode().equals(tsData.getNomenclatureCode())
                        || !tsCost.getExactName().equals(tsData.getName()))))){
                    if(ts==null){
                        ts = new ArrayList<TsCostData>();
                    }
                    ts.add(tsData);
                }
            }
            temp.put(nc, ts);
        }
        tsCost.setTsMap(temp);
    }

    /**
     *19: Выборка данных по таможенной стоимости в единицах измерения из таможенных данных
     */
    private void filterUserTsCostByCalcCost(TsCostObject tsCost){
        // Same cost and exact-data filter as filterTsCostByCalcCost, applied to userTsMap.
        HashMap<String, List<UserTsCostData>> temp = new HashMap<String, List<UserTsCostData>>();

        if(tsCost.getNomCodes()==null || tsCost.getNomCodes().size()<=0){
            tsCost.setUserTsMap(temp);
            return;
        }

        for(String nc: tsCost.getNomCodes()){
            List<UserTsCostData> ts = null;
            temp.put(nc, null);
            if(tsCost.getUserTsMap().get(nc)==null || tsCost.getUserTsMap().get(nc).size()<=0){
                continue;
            }
            for(UserTsCostData tsData: tsCost.getUserTsMap().get(nc)){
                // Example: with exact code "8471300000" and name "A", a user row with code
                // "8471410000" is dropped as long as it has a cost or errors to report.
                if(!(tsData.getCalcCustCost()==null && (tsData.getDataErrors()==null || tsData.getDataErrors().size()<=0)
                        ||(tsCost.getExactCode()!=null && tsCost.getExactName()!=null
                        && !"".equals(tsCost.getExactCode()) && !"".equals(tsCost.getExactName())
                        && tsCost.getExactCode().substring(0,2).equals(tsData.getNomenclatureCode().substring(0,2))
                        && (!tsCost.getExactCode().equals(tsData.getNomenclatureCode())
                        || !tsCost.getExactName().equals(tsData.getName()))))){
                    if(ts==null){
                        ts = new ArrayList<UserTsCostData>();
                    }
                    ts.add(tsData);
                }
            }
            temp.put(nc, ts);
        }
        tsCost.setUserTsMap(temp);
    }

    /************************************** END SECTION *************************************************************/

    /************************************* INIT TS COST SECTION ***************************************************/

    private void setNomenclatureName(TsCostObject tsCost, Context ctx){
        Type nomType = ctx.getTypeFactory().getType("NomenclatureClassifier");
        Instance inst = nomType.newInstance();
        Util.set(inst,tsCost.getNomenclature(),"code");
        Util.set(inst,tsCost.getDate(),"onDate");
        Util.set(inst,tsCost.getDate(),"offDate");

        PredictableType pt = (PredictableType)nomType;
        Collection<Instance> coll = pt.filterByExample("OnOff", inst).getInstances();
        if(coll.size()==1){
            Instance tmp = coll.iterator().next();
            String longName = (String)Util.get(tmp,"longName");
            tsCost.setNomenclatureName(longName);
        }
    }

    /**
     * Performs three checks (country, a code of at least two characters, a custom cost) and
     * records every failure before returning early, so a ware can carry several errors. A valid
     * ware is then filled in and passed to Refresh.
     */
    private TsCostObject initTsCost( Context ctx,  ActionMapping mapping, HttpServletRequest request, Parameters param,
            HttpServletResponse response, Instance ware) throws Exception {
        TsCostObject tsCost = new TsCostObject();

        // wareIndex is read as a Short and widened to int.
        tsCost.setWareNumber(((Short)Util.get(ware,"wareIndex")).intValue());

        // The request's global date is used for the classifier lookup.
        tsCost.setDate(Util.getGlobalDate(request));

        String country = (String)Util.get(ware,"country.alpha2");
        if(country==null){
            tsCost.addError("Не указана страна происхождения товара");
        }

        String nomenclatureCode = (String)Util.get(ware,"nomenclature.code");
        if(nomenclatureCode==null || nomenclatureCode.length()<2){
            tsCost.addError("Код товара должен содержать как минимум два знака.");
        }

        Double currCustCost = (Double)Util.get(ware,"customCost");
        if(currCustCost==null){
            tsCost.addError("Не задана таможенная стоимость");
        }

        // Stop if the ware lacks required data
        if(tsCost.getErrors()!=null && tsCost.getErrors().size()>0){
            return tsCost;
        }

        tsCost.setNomenclature(nomenclatureCode);
        // Needs the nomenclature code that was set just above.
        setNomenclatureName(tsCost, ctx);
        tsCost.setCountry(country);
        tsCost.setCurrCustCost(currCustCost);
        if((String)Util.get(ware,"description")!=null){
            tsCost.setDescription((String)Util.get(ware,"description"));
        }

        //20 Если для декларации определена позиция предыдущего раздела, для которой совпадают 2 первые цифры кода ТН и 5-6 симолы кодов, которые не совпадают с теме из спецификации, для контроля принимаются данные по коду из предыдущего раздела ДТ
        if((String)Util.get(ware,"exactData.code")!=null && (String)Util.get(ware,"exactData.name")!=null){
            tsCost.setExactCode((String)Util.get(ware,"exactData.code"));
            tsCost.setExactName((String)Util.get(ware,"exactData.name"));
        }
        // The object is placed under "data" just before Refresh.process runs with the same context
        // and parameters.
        ctx.putSessionObject("data", tsCost);
        // The flag is put into the shared param and never removed here, so it is still set for
        // later wares.
        param.put(DONT_VERIFY,"true");
        refreshTsCost.process(ctx,mapping, request, response, param);
        return tsCost;
    }
}
