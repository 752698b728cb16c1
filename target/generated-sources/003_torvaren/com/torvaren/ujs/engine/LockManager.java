package com.torvaren.ujs.engine;

import com.torvaren.ujs.engine.tag.Form;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Блокировки записей по пользователям.
 * Пользователь с ролью 100 (администратор) имеет доступ всегда.
 */
public class LockManager {
	
	private static Map<Long, String> map = new Hashtable<Long, String>();
	
	public static synchronized boolean access(Long id, HttpServletRequest req) throws UJSException{		
        Form form = (Form)req.getSession().getAttribute("_user");
        boolean isAdmin = ((Float) form.getValue("role")).floatValue() == 100;
        if (isAdmin) return true;
        String user = (String)form.getValue("nick");
		String name = (String)map.get(id);
		if ((name != null) && (! user.equals(name))) return false;		
		else return true;
	}
		
	public static synchronized void lock(Long id, String user){		
		map.put(id, user);
	}
	
	public static synchronized void unlock(Long id){
		map.remove(id);
	}

	public static synchronized String get(Long id){
		return (String)map.get(id);
	}
	
	public static synchronized boolean isLocked(Long id){
		if (map.get(id) != null) return true;
		else return false;
	}
}
