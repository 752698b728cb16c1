/*
 * Writes one log4j line per call describing a declaration and its wares. The line holds the id,
 * event, type name, outgoing number, declaration date and user, followed by a comma-separated list
 * of ware index and ware id pairs. Any exception, such as a missing wares collection, is caught
 * and dropped, so nothing is logged for that call.
 */
package com.torvaren.customs.user.log;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Constants;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.configurator.Instance;

/**
 * Лог закрученности товаров...
 */
public class WareMysticismLogging implements Constants{

	private Logger log = Logger.getLogger(this.getClass());
	
	
    public void saveLog(
            HttpServletRequest request, 
            Instance declaration,
            String event
            ){
        try{
            Form userForm = (Form)request.getSession().getAttribute("_user");
            String user = userForm != null?(String)userForm.getValue("nick"):"";
            // декларация;событие;тип декларации;исходящий номер;дата декларации;пользователь;
            // позиция-id товара,позиция-id товара
            StringBuffer sb = new StringBuffer();
            // The event, type name and user are appended as they are, without Format.c, unlike the
            // other fields.
            sb.append(Format.c(declaration.id())).append(";");
            sb.append(event).append(";");
            sb.append(declaration.getName()).append(";");
            sb.append(Format.c(Util.get(declaration, "outNumber"))).append(";");
            sb.append(Format.c(Util.get(declaration, "declarationDate"))).append(";");
            sb.append(user).append(";");
            
            Collection<Instance> wares = (Collection<Instance>)Util.get(declaration, "wares");
            // isFirst puts commas only between pairs. Wares with index 1 and 2 and ids 7 and 9
            // give "1-7,2-9".
            boolean isFirst = true;
            for(Instance ware : wares){
            	if(isFirst){
            		isFirst = false;
            	}else{
            		sb.append(",");
            	}
            	sb.append(Format.c(Util.get(ware, "wareIndex"))).append("-").append(Format.c(ware.id()));
            }
            log.info(sb.toString());
        }catch(Exception e){}
    }

}
