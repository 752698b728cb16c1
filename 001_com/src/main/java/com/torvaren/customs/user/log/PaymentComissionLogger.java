/*
 * Writes semicolon-separated lines to this class's log4j logger for payment commission records. It
 * covers three cases: changes with old and new sum, copied and residue values; deletions by id;
 * and declaration deletions. The user is the session user form's nick, or an empty string when
 * there is no user form. Every method catches and drops any exception, so logging never interrupts
 * the caller.
 */
package com.torvaren.customs.user.log;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Constants;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.configurator.Instance;

/**
 * Запись в журнал изменений сумм взыскания
 */
public class PaymentComissionLogger implements Constants{

    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Overload for changes that have no debit declaration. It delegates with debit set to null, so
     * the three declaration fields are written from nulls.
     */
    public void saveLog(
            HttpServletRequest request, 
            Instance paymentComission,
            String event,
            Double oldSum,
            Double oldCopied,
            Double oldResidue){
        saveLog(request, paymentComission, null, event, oldSum, oldCopied, oldResidue);
    }
    
    public void saveLog(
            HttpServletRequest request, 
            Instance paymentComission,
            Instance debit,
            String event,
            Double oldSum,
            Double oldCopied,
            Double oldResidue){
        try{
            Form userForm = (Form)request.getSession().getAttribute("_user");
            String user = userForm != null?(String)userForm.getValue("nick"):"";
            // The outgoing number, declaration date and declaration type are read from the debit
            // only when one is given; otherwise they stay null.
            String outNumber = debit != null?(String)Util.get(debit, "outNumber"):null;
            Date declarationDate = debit != null?(Date)Util.get(debit, "declarationDate"):null;
            String declarationType = debit != null?(String)Util.get(debit, "declarationType"):null;
            // Writes fourteen fields in this order: record id, document number, document date,
            // event, user, then old and new pairs for sum, copied and residue, then declaration
            // type, outgoing number and declaration date.
            log.info(
                new StringBuilder()        
                    .append(Format.c(paymentComission.id())).append(";")         //Идентификатор СВ
                    .append(Format.c(Util.get(paymentComission, "numberDoc"))).append(";")           //номер документа в СВ
                    .append(Format.c(Util.get(paymentComission, "docDate"))).append(";")    //дата документа по СВ
                    
                    .append(Format.c(event)).append(";")                     //Тип события
                    .append(Format.c(user)).append(";")                      //Пользователь
                    
                    .append(Format.c(oldSum)).append(";")     //old Суммас
                    .append(Format.c(Util.get(paymentComission, "suma"))).append(";")       //Суммас
                    .append(Format.c(oldCopied)).append(";")  //old Скопировано
                    .append(Format.c(Util.get(paymentComission, "copied"))).append(";")     //Скопировано
                    .append(Format.c(oldResidue)).append(";")  //old Остаток
                    .append(Format.c(Util.get(paymentComission, "residue"))).append(";")    //Остаток
                    
                    .append(Format.c(declarationType)).append(";")                      //Тип декларации
                    .append(Format.c(outNumber)).append(";")                      //Исходящий номер
                    .append(Format.c(declarationDate))                      //Дата декларации
                .toString()
            );
        }catch(Exception e){}
    }

    /**
     * Writes one DELETE line per id. The ";;;" leaves the number and date fields empty, so the
     * event and user land in the fourth and fifth fields, as in saveLog. A null array throws
     * inside the try and is dropped, so nothing is written.
     */
    public void saveLogOnDelete(HttpServletRequest request, String[] iids){
        try{
            Form userForm = (Form)request.getSession().getAttribute("_user");
            String user = userForm != null?(String)userForm.getValue("nick"):"";
            for(String iid : iids){
	            log.info(
	                new StringBuilder()        
	                    .append(Format.c(iid)).append(";;;")         //Идентификатор СВ
	                    .append(Format.c("DELETE")).append(";")                      //Тип события
	                    .append(Format.c(user))                             //Пользователь
	                .toString()
	            );
            }
        }catch(Exception e){}
    }
    
	/**
	 * Keeps the saveLog layout. The three leading fields are empty, the event and user fill fields
	 * four and five, the six amount fields are empty, and fields twelve to fourteen hold the
	 * declaration data. The declaration type here is the declaration's type name.
	 */
	public void logDecDeletion(HttpServletRequest request, Instance declaration, String event) {
	    try{
            Form userForm = (Form)request.getSession().getAttribute("_user");
            String user = userForm != null?(String)userForm.getValue("nick"):"";
            String outNumber = declaration != null?(String)Util.get(declaration, "outNumber"):null;
            Date declarationDate = declaration != null?(Date)Util.get(declaration, "declarationDate"):null;
            String declarationType = declaration != null?declaration.getName():null;
	        log.info(
		            new StringBuilder()        
	                    .append(";;;")         //Идентификатор СВ
	                    .append(Format.c(event)).append(";")                      //Тип события
	                    .append(Format.c(user)).append(";")                 //Пользователь
	                    .append(";;;;;;")
	                    .append(Format.c(declarationType)).append(";")                      //Тип декларации
	                    .append(Format.c(outNumber)).append(";")                      //Исходящий номер
	                    .append(Format.c(declarationDate))                      //Дата декларации
		            .toString()
		        );
	    } catch(Exception e){}
	}
	
}
