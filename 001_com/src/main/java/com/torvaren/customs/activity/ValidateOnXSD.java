/*
 * Validates one stored instance against its schema by reflectively calling a static
 * isValidDocument(Instance) on an XML builder class. The class name comes from the request's
 * declType and typeName parameters. The outcome goes into the session as "isValid", and on a
 * validator exception its cause text goes under "errorsXSD".
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

/**
 * Класс запуска валидации на  xsd
 */
public class ValidateOnXSD implements Activity {

	 private static final Logger log = Logger.getLogger(ValidateOnXSD.class);

	@Override
	@SuppressWarnings("unchecked")
	public void process( Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param )
			throws SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException {

		TypeFactory fac = ctx.getTypeFactory();
		String iid = param.getParameterValue("iid"); 
		String typeName = param.getParameterValue("typeName");
		String declType = param.getParameterValue("declType");
		
		// The last character of declType is dropped to get the package name, so declType must be
		// at least one character long. For example, "td1" gives "td".
		String packageFromType = declType.substring(0, declType.length() - 1);
		if("kts".equals(packageFromType)){
			packageFromType = "kdt";
		}else if( typeName.startsWith("DTUS") || typeName.startsWith("DTEDUS") ){
			packageFromType = "us";
		}
		String typeBuilder = packageFromType.toUpperCase();
		String newOrOld = "";
		if("kdt".equals(packageFromType) || "dt".equals(packageFromType) || "us".equals(packageFromType) ){
			newOrOld = "New";
		}
		
		// For example, "td" gives com.torvaren.customs.converter.xml.td.TDXMLBuilder, while "dt"
		// gives ...dt.DTXMLBuilderNew, because only kdt, dt and us get the "New" suffix.
		String classForName = new StringBuilder("com.torvaren.customs.converter.xml.").append(packageFromType).append(".").append(typeBuilder).append("XMLBuilder").append(newOrOld).toString();
		Type clazz = fac.getType(typeName);
		// iid must parse as a long, or a NumberFormatException leaves the method before anything
		// is stored.
		Long lid = new Long(iid);
		Instance instance = clazz.getInstance(lid);
		Method method; 
		boolean isValid = false;
		InvocationTargetException errors = null;		
		try {
			method = Class.forName(classForName).getMethod("isValidDocument", Instance.class);
			// The null target means the method must be static. Only an exception thrown inside it
			// is caught here, while a missing class or method propagates through the throws
			// clause.
			Boolean valid = (Boolean) method.invoke(null, instance);
			isValid = valid.booleanValue();
		} catch (InvocationTargetException e) {
			errors = e;
			log.error(e.getMessage(), e);
		} 
		ctx.putSessionObject("isValid", isValid);
		if(!isValid && errors != null){
			// Stores the underlying cause's toString, not the reflection wrapper's message.
			ctx.putSessionObject("errorsXSD", errors.getCause().toString() );
		}

	}
}
