/*
 * Acquires an edit lock on the document held by the session's "_form" for the logged-in user, and
 * refuses with a UJSException when LockManager.access denies the request. The check and the lock
 * both run inside one block synchronized on LockManager.class, so two calls of this activity
 * cannot interleave between the check and the lock.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.LockManager;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class Lock implements Activity{
	/* (non-Javadoc)
	 * @see com.torvaren.ujs.engine.Activity#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
	 */
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {
		synchronized (LockManager.class) {
			final Form f = (Form)ctx.getSessionObject("_form");
			Form user=(Form)request.getSession().getAttribute("_user");
			final Long id = f.getInstance().id();
			// The current holder's name is read before the check and is used only in the exception
			// message.
			String name=LockManager.get(id);
			if(!LockManager.access(id,request))
				throw new UJSException("Вы не можете редактировать документ с id="+id+". Документ был закрыт для редактирования пользователем "+name+". Для того чтобы получить доступ вам необходимы права администратора или дождитесть когда пользователь "+name+" откроет доступ.");
			// The lock is recorded under the nick of the "_user" session form, which the login
			// activities store; a session without that form fails here with a
			// NullPointerException.
			LockManager.lock(id,((String)user.getValue("nick")));
		}
	}
}
