/*
 * Looks up TDNoTariff rows joined with TDNoTariffList for a goods code and a date, and keeps the
 * result on the session object stored under "data". process first checks either the request
 * parameters or the values already held in that object, and returns early with the messages
 * recorded on it. Otherwise it takes the JDBC connection of the Hibernate session kept in the HTTP
 * session and runs defineNoTariff. defineNoTariff assembles one SQL query from the string
 * builders, binds dates and code prefixes in placeholder order, and hands the rows to
 * analyzeEnumeration, which groups restrictions by list and nomenclature code.
 */
package com.torvaren.customs.no.tariff.activity;

import com.torvaren.customs.no.tariff.BasicClassifier;
import com.torvaren.customs.no.tariff.TDNoTariff;
import com.torvaren.customs.no.tariff.TDNoTariffList;
import com.torvaren.customs.no.tariff.TDNoTariffObject;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Обработчик запроса о нетарифных ограничениях.
 */


public class TDRefresh implements Activity{

    /** logger */
    private static Logger log = Logger.getLogger(TDRefresh.class);
    /** слоты формы */
    public final static String NOMENCLATURE = "nomenclature.code";
    public final static String NOMENCLATURE_NAME = "nomenclature.longName";
    public final static String DATE = "date";
    /**
     * Any non-empty value of this parameter skips reading the request and rechecks the values
     * already held in the session object instead.
     */
    public final static String DONT_VERIFY = "dontVerify";

    /**
     *
     * Обработчик TDNOTariff .
     *
     * @param ctx       контекст преобразования
     * @param mapping   struts action mapping
     * @param request   HTTP request we are processing
     * @param response  HTTP response we are creating
     * @param param     дополнительные параметры
     */

    public void process(Context ctx, ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
        // The object is reused across requests, so a request carrying dontVerify relies on the
        // code and date stored by an earlier one.
        TDNoTariffObject no = (TDNoTariffObject)ctx.getSessionObject("data");
        if(no==null){
            no = new TDNoTariffObject();
            ctx.putSessionObject("data", no);
        }
        if(param.getParameterValue(DONT_VERIFY)==null || param.getParameterValue(DONT_VERIFY).length()==0){
            if(isRequestError(no, request, param)){
                // The object is already in the session and carries the error messages; no query
                // runs.
                return;
            }
        }
        else{
            if(isRequestObjectError(no)){
                return;
            }
        }
        // session.connection() hands out the JDBC connection behind that Hibernate Session; it is
        // committed here but never closed.
        Session session = (Session)request.getSession().getAttribute("hibernate_session");
        Connection con = null;
        try{
            con = session.connection();
            defineNoTariff(con,no);

            con.commit();
        }
        catch(SQLException e){
            e.printStackTrace();
            // The failure is printed and rethrown wrapped, and the session object keeps whatever
            // state defineNoTariff had reached.
            throw new UJSException("Невозможно выполнить SQL операцию.",e);
        }
        finally{
            // This commit runs whether or not the query succeeded, as long as the connection is
            // still open; its own SQL errors are only printed.
            try{
                if(con!=null && !con.isClosed()){
                    con.commit();
                }
            }
            catch(SQLException e){
                e.printStackTrace();
            }
        }
        ctx.putSessionObject("data",no);
    }

    /**
     * Проверяет параметры запроса и заполняет ими объект данных,
     * возвращает признак ошибки
     *
     * @param no - текущий объект данных
     * @param request - HTTP запрос
     * @param param - параметры запроса
     * @return признак ошибки
     */

    private boolean isRequestError(TDNoTariffObject no, HttpServletRequest request, Parameters param) {
        // Earlier messages are cleared, so only this request's errors are reported.
        no.getErrors().clear();
        String nom = param.getParameterValue(NOMENCLATURE);
        // An empty parameter counts as missing; the code is stored even when invalid, so the
        // object keeps what was entered.
        if(nom!=null && nom.length()==0){
            nom = null;
        }
        String date = param.getParameterValue(DATE);
        no.setNomenclature(nom);
        if(nom==null || nom.length()<2){
            no.addError("Код товара должен содержать как минимум два знака.");
        }
        // When the conversion yields null, the global request date is used; the error is added
        // only if both give null.
        Date d = (Date)Format.b(Date.class, date);
        if(d==null){
            d = Util.getGlobalDate(request);
        }
        no.setDate(d);
        if(d==null){
            no.addError("Не задана дата.");
        }
        if(no.getErrors().size()>0){
            return true;
        }
        return false;
    }

    /**
     * Проверяет данные, уже сохраненные в объекте,
     * возвращает признак ошибки
     *
     * @param no - текущий объект данных
     * @return признак ошибки
     */

    private boolean isRequestObjectError(TDNoTariffObject no) {
        // Unlike isRequestError, existing errors are not cleared first, so any message already in
        // the object also makes this return true.
        if(no.getNomenclature()==null || no.getNomenclature().length()<2){
            no.addError("Код товара должен содержать как минимум два знака.");
        }
        if(no.getDate()==null){
            no.addError("Не задана дата.");
        }
        if(no.getErrors().size()>0){
            return true;
        }
        return false;
    }

    /**
     * Работает с базой данных
     *
     * @param con - текущее соединение
     * @param no - текущий объект данных
     * @throws SQLException
     */

    private void defineNoTariff(Connection con, TDNoTariffObject no) throws SQLException{
        // Each prefix pairs with the name row at the same index; both rows contain id, onDate,
        // offDate and name, so the aliases built by makeParameters keep them apart in the result
        // set.
        String[] prefix = new String[]{"nt","ntl"};
        String[][] names = new String[][]{
                {"id",//0
                 "onDate",//1
                 "offDate",//2
                 "name",//3
                 "nomenclatureCode",//4
                 "noTariffListCode"//5
                },

                {"id",//0
                 "code",//1
                 "onDate",//2
                 "offDate",//3
                 "shortName",//4
                 "name",//5
                 "requirement",//6
                 "prizn1",//7
                 "prizn2",//8
                 "prizn3",//9
                 "prizn4",//10
                 "prizn5",//11
                 "prizn6",//12
                 "prizn7",//13
                 "doc"//14
                },
        };
        // idx counts the 2-, 4- and 6-character prefixes shorter than the full code: length 2
        // gives 0, 3–4 give 1, 5–6 give 2, 7 or more give 3. Validation requires at least two
        // characters, so every substring taken below fits.
        int idx =  no.getNomenclature().length()>6?3:no.getNomenclature().length()>4?2:no.getNomenclature().length()>2?1:0;
        // The in-list gets idx+1 placeholders, one per prefix plus one for the full code, followed
        // by a single like placeholder; code 8703231 gives 4 date, 4 in-list and 1 like
        // placeholder, 9 in all.
        String tmp = "select "+makeParameters(prefix, names)+" from "+"TDNoTariff AS nt INNER JOIN TDNoTariffList AS ntl ON nt.noTariffListCode = ntl.code"+
                                            " where "+makeCondition(idx+1);

        log.info("Define TD NoTariff");
        log.info(tmp);
        PreparedStatement statement = con.prepareStatement(tmp);
        // Placeholders 1 to 4 are the two date conditions for nt and then for ntl, all bound to
        // the same date.
        for(int i=0;i<4;i++){
            statement.setDate(i+1,new java.sql.Date(no.getDate().getTime()));
        }
        // The cases fall through, so idx 3 binds the 6-, 4- and 2-character prefixes to positions
        // 7, 6 and 5, and idx 1 binds only the 2-character prefix to position 5.
        switch (idx){
            case 3:
                statement.setString(7, no.getNomenclature().substring(0, 6));
            case 2:
                statement.setString(6, no.getNomenclature().substring(0, 4));
            case 1:
                statement.setString(5, no.getNomenclature().substring(0, 2));
        }
        // The full code takes the last in-list slot and the code followed by "%" takes the like
        // slot; for 8703 (idx 1) that is 5="87", 6="8703", 7="8703%".
        statement.setString(5+idx, no.getNomenclature());
        statement.setString(5+idx+1, no.getNomenclature()+"%");

        long start = System.currentTimeMillis();
        ResultSet set = statement.executeQuery();
        // The logged figure is the milliseconds spent in executeQuery alone.
        log.info(new StringBuffer("Define TD NoTariff").append(" : ").append(System.currentTimeMillis()-start));
        analyzeEnumeration(set,no);
        // The statement is closed only after analyzeEnumeration, because closing a statement also
        // closes its ResultSet.
        statement.close();
    }

    /**
     * Each row carries one TDNoTariff together with its TDNoTariffList. A list is collected once
     * per id, and each restriction is added under its nomenclature code in the map of the list
     * whose code equals its noTariffListCode.
     */
    private void analyzeEnumeration(ResultSet set, TDNoTariffObject no) throws SQLException{
        List<TDNoTariffList> noTariffList = new ArrayList<TDNoTariffList>();
        // A new list replaces the previous result before any row is read, so a query with no rows
        // leaves an empty list rather than the old data.
        no.setNoTariffList(noTariffList);
        while(set.next()){
            TDNoTariffList ntl = new TDNoTariffList();
            ntl.load(set);
            // Several rows can carry the same list, so it is added only if no entry with the same
            // id has been collected yet.
            if(!isContains(noTariffList, ntl)){
                noTariffList.add(ntl);
            }
            TDNoTariff nt = new TDNoTariff();
            nt.load(set);
            // The lookup goes by code, not by id: the first collected list whose code equals the
            // restriction's list code receives it.
            ntl = (TDNoTariffList)findBasic(noTariffList, nt.getNoTariffListCode());
            Map<String,List<TDNoTariff>> map = ntl.getNoTariff();
            if(map==null){
                map = new HashMap<String,List<TDNoTariff>>();
                ntl.setNoTariff(map);
            }
            // Rows are ordered by nomenclature code, so each code's list fills in row order.
            List<TDNoTariff> list = map.get(nt.getNomenclatureCode());
            if(list==null){
                list = new ArrayList<TDNoTariff>();
                map.put(nt.getNomenclatureCode(),list);
            }
            list.add(nt);
        }
    }

    /**
     * Создает строку с перечислением полей с указанием их псевдонима
     *
     * @param prefix  массив префиксов
     * @param names  массив списков имен полей
     * @return строка, которая будет добавлена к команде создания
     */

    private String makeParameters(String[] prefix, String[][] names){
        // This gives, for example, "nt.id as nt_id,nt.onDate as nt_onDate,...,ntl.doc as ntl_doc";
        // commas go between columns and between prefix groups but not after the last one.
        StringBuffer sb = new StringBuffer();
        int i=0;
        for(String pr: prefix){
            for(int j=0;j<names[i].length;j++){
                sb.append(new StringBuffer().append(pr).append(".").append(names[i][j]).append(" as ").append(pr).append("_").append(names[i][j]));
                if(j!=names[i].length-1){
                    sb.append(",");
                }
            }
            if(i!=prefix.length-1){
                sb.append(",");
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Here idx is the number of in-list placeholders, already one more than the prefix index; with
     * idx 2 the list reads "(?,?)". The date conditions for both tables come first and the rows
     * are sorted by nomenclature code.
     */
    private String makeCondition(int idx){
        StringBuffer s = new StringBuffer();
        s.append(makeOnOff(new String[]{"nt","ntl"}));
        s.append(" and (nt.nomenclatureCode in (");
        s.append(repeatWithComma("?",idx));
        s.append(") or nt.nomenclatureCode like ?) ");
        s.append("order by nt.nomenclatureCode");
        return s.toString();
    }

    /**
     * Создает условие действия записи на дату для одного префикса
     *
     * @param prefix  префикс таблицы
     * @return строка условия с двумя параметрами даты
     */

    private String makeOnOff(String prefix){
        // A row matches when it started on or before the date and either ends on or after it or
        // has no end date; each call adds two placeholders.
        return new StringBuffer().append(prefix).append(".onDate<=? and (").append(prefix).append(".offDate>=? or ").append(prefix).append(".offDate is null)").toString();
    }

    /**
     * Создает условия действия записей на дату для всех префиксов, соединенные через and
     *
     * @param prefixes  префиксы таблиц
     * @return строка условия
     */

    private String makeOnOff(String[] prefixes){
        // Joined with " and ", two prefixes give four date placeholders in prefix order.
        StringBuffer s = new StringBuffer();
        for(int i=0;i<prefixes.length;i++){
            s.append(makeOnOff(prefixes[i]));
            if(prefixes.length-1!=i){
                s.append(" and ");
            }
        }
        return s.toString();
    }

    /**
     * Создает строку разделенную запятыми
     *
     * @param text  текст для дублирования
     * @param idx  количество вхождений
     * @return строка, которая будет добавлена к команде создания
     */

    private String repeatWithComma(String text, int idx){
        // With text "?" and idx 3 the result is "?,?,?"; with idx 0 it is an empty string.
        StringBuffer b = new StringBuffer(128);
        for(int i=0;i<idx;i++){
            b.append(text);
            if(i+1!=idx){
                b.append(",");
            }
        }
        return b.toString();
    }

    /**
     * Membership is decided by comparing getId with equals across the whole list.
     */
    private boolean isContains(List list, BasicClassifier cl){
        for(int i=0;i<list.size();i++){
            if(((BasicClassifier)list.get(i)).getId().equals(cl.getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose code is equal, or null when none matches.
     */
    private BasicClassifier findBasic(List list, String code){
        for(int i=0;i<list.size();i++){
            if(((BasicClassifier)list.get(i)).getCode().equals(code)){
                return (BasicClassifier)list.get(i);
            }
        }
        return null;
    }

}
