/*
 * Stores a new Request record built from the request parameters, unless one with the same rqId
 * already exists. The parameters are parsed and copied field by field onto a fresh instance. The
 * owning user's id is resolved from the login by a "Unique" lookup on User. Any failure, from
 * number parsing to an unknown user, is caught and its message becomes the response body; a stored
 * or already present request leaves the body empty.
 */
package com.torvaren.customs.request.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Format;

import java.io.OutputStreamWriter;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

@SuppressWarnings("unchecked")
public class SaveRequest implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest req, HttpServletResponse resp, Parameters param)
			throws Exception 
	{
		// Stays empty on success, so the caller gets an empty body unless an exception was caught.
		String respMess = "";
    	try {
    		// входные параметры
    		String rqidStr = param.getParameterValue("rqid");			// ID запроса
    		String user = param.getParameterValue("user");				// логин пользователя
    		String pto = param.getParameterValue("pto");				// код ПОГС
    		String dateof = param.getParameterValue("dateof");			// дата регистрации запроса
    		String status = param.getParameterValue("status");			// статус
    		String fileguid = param.getParameterValue("fileguid");		// file guid
    		String docType = param.getParameterValue("type");			// тип сообщения
    		String dateUpd = param.getParameterValue("update");			// дата обработки запроса
    		String remark = param.getParameterValue("remark");			// особые отметки
    		String g05 = param.getParameterValue("g05");				// G05

    		TypeFactory fac = ctx.getTypeFactory();
    		ctx.init();
    		ctx.putSessionObject("_type_factory", fac);
    		
    		Type type = fac.getType("Request");

    		// A missing or non-numeric rqid throws NumberFormatException here, before any lookup,
    		// and its message is what gets written back.
    		Long rqId = Long.parseLong(rqidStr);
    		// An existing rqId is left as it is: nothing is updated, and the reply is still empty.
    		if(!requestExists(fac, rqId))
    		{
	    		Instance in = type.newInstance();
	    		Util.set(in, Long.parseLong(rqidStr), "rqId");
				// Throws when the login matches no user or several users, which aborts the store.
				Util.set(in, getUserID(fac, user), "userId");				// ПОЛЬЗОВАТЕЛЬ!
				Util.set(in, pto, "ptoCode");
				Util.set(in, Format.bDateTime(dateof), "dateOf");
				Util.set(in, Long.parseLong(status), "statusId");
				Util.set(in, fileguid, "fileGuid");
				Util.set(in, docType, "type");
				Util.set(in, Format.bDateTime(dateUpd), "dateUpdate");
				Util.set(in, remark, "remark");
				Util.set(in, Integer.parseInt(g05), "g05");

				in.store();
    		}
    	} catch(Exception ex){
    		respMess = ex.getMessage();
    		ex.printStackTrace();
    	}
    	finally {
    		// Runs on every path, so the client always receives a UTF-8 body, either empty or the
    		// exception text.
    		resp.setCharacterEncoding("UTF-8");
    		OutputStreamWriter wr = new OutputStreamWriter(resp.getOutputStream(), "UTF-8");
    		try {
    			wr.write(respMess);
    			wr.flush();
    		} finally {
    			if(wr != null)
    				wr.close();
    		}
    	}
	}

	private Long getUserID(TypeFactory fac, String login) throws Exception
	{
		PredictableType type =  (PredictableType) fac.getType("User");
		Instance in = type.newInstance();
		Util.set(in, login, "nick");
		Collection<Instance> col = type.filterByExample("Unique", in).getInstances();
		// The id is returned only when exactly one User matches the nick; otherwise the thrown
		// message becomes the action's response.
		if(col.size() == 1)
		{
			Instance user = col.iterator().next();
			return (Long)Util.get(user, "id");
		}
		else
		{
			throw new Exception("User is undefined!");
		}
	}
	
	private boolean requestExists(TypeFactory fac, Long rqId)
	{
		PredictableType type =  (PredictableType) fac.getType("Request");
		Instance ex = type.newInstance();
		Util.set(ex, rqId, "rqId");
		Collection<Instance> col = type.filterByExample("Unique", ex).getInstances();
		// True if the "Unique" filter finds at least one Request with this rqId.
		return col.size() >= 1;
	}
}
