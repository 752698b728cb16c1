/*
 * Serves a download of declaration XML built with the report options the user ticked. The ticked
 * checkbox values arrive as the comma-separated wind parameter and are resolved to item names
 * through the session's Element tree. Each name becomes a Properties entry set to "1"; the
 * properties are saved under "dtreport" and passed to DTAllXMLBuilder.build, which is called
 * reflectively as a static method. Depending on isZip, the declarations in the session collection
 * come back as one XML document or as a ZIP with one entry per declaration. The file is named
 * after the declaration's key when there is one declaration and "declarations_xml" otherwise.
 */
package com.torvaren.customs.activity.dt.xmlreport;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.PropertiesUtil;
import com.torvaren.customs.util.UUIDKey;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.CollectionForm;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.utils.ByteArray;
import org.apache.struts.action.ActionMapping;
import org.apache.tools.zip.ZipEntry;
import org.configurator.Instance;
import org.hibernate.Session;

public class Export implements Activity {
	public void process(final Context ctx, final ActionMapping mapping,
		final HttpServletRequest request, final HttpServletResponse response, 
		final Parameters param) throws Exception {
		Properties prop = new Properties();
		Element el = (Element) ctx.getSessionObject("elements");		
		// Each value is an Element index, and duplicates collapse in the set.
		Set <String> wind = new HashSet<String>(Arrays.asList(param.getParameterValue("wind").split(",")));		
		boolean isZip = Boolean.valueOf(param.getParameterValue("isZip"));		
		Set <String> names = new HashSet<String>();		
		el.getElementsNameByIndex(wind, names);		
		Iterator<String> iter = names.iterator();
		while (iter.hasNext())
			prop.put(iter.next(), "1");	
		PropertiesUtil.update(prop, "dtreport");
		String guid = null;
		byte[] zip = null;
		CollectionForm collection = (CollectionForm) ctx.getSessionObject("_types_to_xmlreport_");
		Collection<Instance> col = collection.getCollection();
		try {
			Set<String> guidz = new HashSet<String>();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream outzip = new ZipOutputStream(bo);
			ByteArray outxml = new ByteArray();
			// The Hibernate session is cleared before the build and flushed, then cleared, after
			// it, so entities held from earlier work are loaded afresh and changes made during the
			// build are written.
			Session hibernateSession = (Session) request.getSession().getAttribute("hibernate_session");
			hibernateSession.clear();
			// The first declaration's uniqueKey names the single-declaration file; an empty
			// collection throws here and is reported as the ZIP error. guidz is still empty, so
			// the duplicate test cannot match. A key shorter than 32 characters makes substring
			// throw; a valid key such as 0123456789abcdef0123456789abcdef becomes
			// 01234567-89ab-cdef-0123-456789abcdef.
			guid = (String) Util.get(col.iterator().next(), "uniqueKey");
			if (guid == null || "null".equals(guid) || guidz.contains(guid)) {
				guid = (String) new UUIDKey().generateKey();
			}
			// 32-char key formatted as 8-4-4-4-12
			guid = new StringBuilder(String.valueOf(guid.substring(0, 8))).append("-").append(guid.substring(8, 12)).append("-")
							.append(guid.substring(12, 16)).append("-").append(guid.substring(16, 20)).append("-").append(guid.substring(20, 32)).toString();		
			try {
				ArrayList<Instance> cols = new ArrayList<Instance>(col);
				// Four cases: one declaration zipped, one declaration as raw XML, several zipped
				// with one entry each, or several raw, built together into one document by the
				// List overload.
				if (col.size() == 1) {
					if (isZip) {
						Method invoke = Class.forName("com.torvaren.customs.converter.xml.dt.DTAllXMLBuilder").getMethod("build", new Class[] {Instance.class, Properties.class});
						Instance next = cols.get(0);
						// Invoking with a null target works because build is static; the returned
						// bytes are the XML.
						zip = (byte[]) invoke.invoke(null, new Object[] {next, prop});
						outzip.putNextEntry(new ZipEntry((new StringBuilder(String.valueOf(guid))).append("_DT").append(".xml").toString()));
						outzip.write(zip);
						outzip.closeEntry();
					} else {
						Method invoke = Class.forName("com.torvaren.customs.converter.xml.dt.DTAllXMLBuilder").getMethod("build", new Class[] {Instance.class, Properties.class});
						Instance next = cols.get(0);
						zip = (byte[]) invoke.invoke(null, new Object[] {next, prop});
						outxml.write(zip);
					}	
				} else if (isZip) {				
					Method invoke = Class.forName("com.torvaren.customs.converter.xml.dt.DTAllXMLBuilder").getMethod("build", new Class[] {Instance.class, Properties.class});
					Instance next;
					for (Iterator<Instance> iter1 = col.iterator(); iter1.hasNext(); ) {
						next = iter1.next();
						zip = (byte[]) invoke.invoke(null, new Object[] {next, prop});
						// Each entry is named by its own declaration's key. A missing key, the
						// text "null" or a key already used gets a generated one instead. guidz
						// records the raw key before it is formatted.
						guid = (String) Util.get(next, "uniqueKey");
						if (guid == null || "null".equals(guid) || guidz.contains(guid)) {
							guid = (String) new UUIDKey().generateKey();
						}
						guidz.add(guid);
						guid = new StringBuilder(String.valueOf(guid.substring(0, 8))).append("-").append(guid.substring(8, 12)).append("-").append(guid.substring(12, 16)).append("-").append(guid.substring(16, 20)).append("-")
										.append(guid.substring(20, 32)).toString();
						outzip.putNextEntry(new ZipEntry((new StringBuilder(String.valueOf(guid))).append("_DT").append(".xml").toString()));
						outzip.write(zip);
						outzip.closeEntry();
					}						
				} else {
					Method invoke = Class.forName("com.torvaren.customs.converter.xml.dt.DTAllXMLBuilder").getMethod("build", new Class [] {List.class, Properties.class});					
					zip = (byte[]) invoke.invoke(null, new Object[] { cols, prop });
					outxml.write(zip);
				}
				hibernateSession.flush();
				hibernateSession.clear();
			} catch (Exception e) {				
				throw new UJSException("Невозможно создать XML", e);
			}
			// Closing the ZIP stream writes its trailing directory, so the bytes are read from bo
			// only after close.
			if (isZip) {
				outzip.flush();
				outzip.close();
				zip = bo.toByteArray();
			} else {
				zip = outxml.toByteArray();
			}
		} catch (Exception e) {
			throw new UJSException("Невозможно создать ZIP", e);
		}
		
		String key;
		// With several declarations guid holds only the last entry's key, so a fixed name is used
		// instead.
		if (col.size() == 1)
			key = guid;
		else
			key = "declarations_xml";
		
		String content_type = "application/xml";
		String type_file = ".xml\"";
		if (isZip) {		
			content_type = "application/zip";
			type_file = ".zip\"";		
		}
		// Buffer size and content length are the exact byte count; type_file also carries the
		// closing quote of the filename.
		response.setBufferSize(zip.length);
		response.setContentType(content_type);
		response.setContentLength(zip.length);
		response.setHeader("Content-Disposition", new StringBuilder(
						"inline;filename=\"").append(key).append("_DT").append(type_file).toString());
		response.setHeader("Connection", "keep-alive");
		OutputStream out = response.getOutputStream();
		out.write(zip);
		out.flush();
		response.flushBuffer();
	}
}
