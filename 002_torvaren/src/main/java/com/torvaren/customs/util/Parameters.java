package com.torvaren.customs.util;

import com.torvaren.ujs.engine.UJSException;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.log4j.Logger;

/**
 * Класс, который предназначен для упрощения процедуры извлечения парамтеров с http запроса.
 * 
 *
 */
public class Parameters extends Hashtable<String, Object>
{
	private static Logger log = org.apache.log4j.Logger.getLogger(Parameters.class.getClass().getName());
	public static final long serialVersionUID = 1L;
	Map <String, List> map = new HashMap<String, List>();
	private boolean revoke = false;
	private String encoding;
	
	public Parameters() {
		super();
	}
	
	/**
	 * Any failure while reading the request is rethrown as UJSException carrying only the original
	 * message. The query string is merged in only after the body succeeds.
	 */
	public Parameters(HttpServletRequest request, String enc) throws UJSException {
		super();
		try {
			String queryString = request.getQueryString();
			if(queryString != null){
				// Only an exact query string of cmd=revokeDocument sets this flag. The flag makes
				// body values keep '+' as a literal plus instead of a space.
				if(queryString.equals("cmd=revokeDocument")){
					revoke = true;
				}
			}
			boolean multi = FileUpload.isMultipartContent(new ServletRequestContext(request));
			if(!multi){
				if(request.getMethod().equals("GET")){
					Enumeration names = request.getParameterNames();
					String name;
					String[] values;
					while(names.hasMoreElements()){
						name = (String) names.nextElement();
						values = request.getParameterValues(name);
						// A single-valued GET name goes only into the hashtable.
						// getParameterValues then falls back to wrapping that one value.
						if(values.length == 1){
							put(name, values[0]);
						}
						else if(values.length > 1){
							for(String v:values){
								// containsKey checks the hashtable, which is filled right after,
								// so the list is created on the first value and reused for the
								// rest. The hashtable ends up holding the last value.
								if(containsKey(name)){
									List list = map.get(name);
									list.add(v);
								}else{
									List list = new Vector();
									list.add(v);
									map.put(name, list);
								}
								put(name, v);
							}
						}
					}						
				}else{
					// The body is read and later percent-decoded with the same charset, enc.
					InputStreamReader reader = new InputStreamReader(request.getInputStream(),
							enc);
					StringBuilder body = new StringBuilder();
					char[] chars = new char[4096];
					int count = 0;
					while ((count = reader.read(chars)) != -1) {
						body.append(chars, 0, count);
					}
					parseParameters(body.toString(), enc);
				}
			}else{
				encoding = enc;
				parseMutliPart(request);
			}
		} catch (Exception e) {
			throw new UJSException(e.getMessage());
		}

		// Query string pairs are decoded with parseName and overwrite same-named hashtable
		// entries, but they are never added to map. Pairs whose '=' is missing or first are
		// skipped.
		String s = request.getQueryString();
		if (s == null)
			return;

		int i;
		while ((i = s.indexOf('&')) > 0) {
			String subs = s.substring(0, i);
			s = s.substring(i + 1);
			int p;
			if ((p = subs.indexOf('=')) > 0)
				put(parseName(subs.substring(0, p), enc), parseName(subs.substring(p + 1), enc));
		}

		int p;
		if ((p = s.indexOf('=')) > 0)
			put(parseName(s.substring(0, p), enc), parseName(s.substring(p + 1), enc));
	}
	
	/**
	 * File fields are stored as FileItem objects, not strings. getParameterValue on such a name
	 * throws ClassCastException, so read them with get().
	 */
	@SuppressWarnings("unchecked")
	private void parseMutliPart(HttpServletRequest req) throws FileUploadException{
		DiskFileItemFactory factory = new DiskFileItemFactory()  ;	    
	    ServletFileUpload upload = new ServletFileUpload(factory) ;		   
	    List<FileItem> items = upload.parseRequest(req);
	    for (FileItem item : items) {   
	         if (item.isFormField()) { 
	             String name = item.getFieldName();   
	             String value;
	             try {
	            	 // With no encoding, the item's own default charset is used. An unknown
	            	 // charset aborts the whole parse.
	            	 value = encoding != null ? item.getString(encoding) : item.getString();
	             } catch (UnsupportedEncodingException e) {
	            	 throw new FileUploadException(e.getMessage());
	             }
	             if(containsKey(name)){
					List list = map.get(name);
					list.add(value);
				}else{
					List list = new Vector();
					list.add(value);
					map.put(name, list);
				}
	             put(name,value);
	         }else{
	        	 String name = item.getFieldName(); 
	        	 if(containsKey(name)){
						List list = map.get(name);
						list.add(item);
					}else{
						List list = new Vector();
						list.add(item);
						map.put(name, list);
					}
	        	 put(name,item);
	         }	         
	    }
	    // Logs the temp directory, the default place DiskFileItemFactory writes large uploads.
	    log.info(System.getProperty("java.io.tmpdir"));
	}
	

	public Enumeration getParametersNames() {
		return keys();
	}
	
	/**
	 * Returns the last value seen for the name, or null if absent.
	 */
	public String getParameterValue(String paramName) {
		return (String) get(paramName);
	}
	
	/**
	 * Returns every collected value in arrival order when available, otherwise the single stored
	 * value, otherwise null.
	 */
	public String[] getParameterValues(String paramName){
		List list = map.get(paramName);
		if(list != null){
			return (String[])list.toArray(new String[0]);
		}else if(get(paramName) != null){
			return new String[]{(String)get(paramName)};
		}
		return null;
	}

	/**
	 * Percent-decodes into bytes, turns '+' into a space, then decodes the bytes with enc.
	 * Example: "a%20b+c" becomes "a b c". Each input char yields at most one byte, so b never
	 * overflows.
	 */
	private String parseName(String s, String enc) {
		String tmp = "";
		try {
			byte[] b = new byte[s.length()];
			int i = 0;
			int k = 0;

			while (i < s.length()) {
				char c = s.charAt(i);
				switch (c) {
				case '+':
					b[k] = new Byte(" ".getBytes()[0]);
					k++;
					break;
				case '%':
					try {
						b[k] = (new Integer(Integer.parseInt(s.substring(
								i + 1, i + 3), 16))).byteValue();
						k++;
						i += 2;
					} catch (NumberFormatException e) {

					} catch (StringIndexOutOfBoundsException e) {
						// A '%' with fewer than two characters after it makes new Byte throw. The
						// outer catch then returns the empty string for the whole value.
						String s1 = s.substring(i);
						b[k] = new Byte(s1);
						k++;

						if (s1.length() == 2)
							i++;
					}
					break;
				default:
					b[k] = new Byte(((new StringBuilder()).append(c)
							.toString()).getBytes()[0]);
					k++;
					break;
				}
				i++;
			}            
			// An unsupported enc also ends in the outer catch and yields "". This method never
			// returns null, which matters because Hashtable rejects null.
			tmp = new String(b, 0, k, enc);

			return tmp;
		} catch (Exception e) {
			return tmp;
		}
	}
	
	/**
	 * Same decoding as parseName, except '+' stays a literal plus. It is used for body values only
	 * when revoke is set.
	 */
	private String parseNameWithoutPlusSymbolReplace(String s, String enc) {
		String tmp = "";
		try {
			byte[] b = new byte[s.length()];
			int i = 0;
			int k = 0;

			while (i < s.length()) {
				char c = s.charAt(i);
				switch (c) {
				case '%':
					try {
						b[k] = (new Integer(Integer.parseInt(s.substring(
								i + 1, i + 3), 16))).byteValue();
						k++;
						i += 2;
					} catch (NumberFormatException e) {

					} catch (StringIndexOutOfBoundsException e) {
						String s1 = s.substring(i);
						b[k] = new Byte(s1);
						k++;

						if (s1.length() == 2)
							i++;
					}
					break;
				default:
					b[k] = new Byte(((new StringBuilder()).append(c)
							.toString()).getBytes()[0]);
					k++;
					break;
				}
				i++;
			}
			tmp = new String(b, 0, k, enc);

			return tmp;
		} catch (Exception e) {
			return tmp;
		}
	}	

	@SuppressWarnings("unchecked")
	private void parseParameters(String str, String enc) throws UJSException {
		try {
			// StringTokenizer skips empty segments, so "a=1&&b=2" gives two pairs. "name=" yields
			// an empty value.
			StringTokenizer tk = new StringTokenizer(str, "&");
			while (tk.hasMoreTokens()) {
				String tmp = tk.nextToken();
				if (tmp.indexOf("=") == -1 || tmp.indexOf("=") + 1 == -1)
					continue;
				String name = parseName(tmp.substring(0, tmp
						.indexOf("=")), enc);
				String value = (revoke ? parseNameWithoutPlusSymbolReplace(tmp
						.substring(tmp.indexOf("=") + 1), enc) : parseName(tmp
						.substring(tmp.indexOf("=") + 1), enc));
				if(containsKey(name)){
					List list = map.get(name);
					list.add(value);
				}else{
					List list = new Vector();
					list.add(value);
					map.put(name, list);					
				}
				
				put(name, value);			
			}
		} catch (Exception ex) {
			throw new UJSException(ex.getMessage());
		}
	}
	
	/**
	 * Возвращает значение параметра как <code>BigDecimal</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает null
	 * @param name - имя параметра
	 * @return значение параметра в виде BigDecmal 
	*/
	public BigDecimal proceedAsBigDecimal(String name) {
		BigDecimal result=null;
		String value=getParameterValue(name);
		try {			
			if(value==null || value.trim().equals("")) {
				return null;
			}
			// The value is not trimmed here, so " 5" fails to parse and yields null.
			result = new BigDecimal(value);
		} catch (NumberFormatException e) {
			result=null;
		}
		return result;
	}
	/**
	 * Возвращает значение параметра как <code>Date</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает null
	 * @param name - имя параметра
	 * @return значение параметра в виде Date
	 */
	public Date proceedAsDate(String name) {
		Date result=null;
		String value=getParameterValue(name);
		try {			
			if(value==null || value.trim().equals("")) {
				return null;
			}
			// Accepts only the yyyy-[m]m-[d]d form.
			result = Date.valueOf(value);
		} catch (IllegalArgumentException e) {
			result=null;
		}
		return result;
	}
	/**
	 * Возвращает значение параметра как <code>Boolean</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает null
	 * @param name - имя параметра
	 * @return значение параметра в виде Boolean
	 */
	public Boolean proceedAsBoolean(String name) {
		Boolean result=null;
		String value=getParameterValue(name);
		try {			
			if(value==null || value.trim().equals("")) {
				return null;
			}
			// Any non-blank text other than "true", ignoring case, gives FALSE, so a non-blank
			// value never yields null here.
			result = new Boolean(value);
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	/**
	 * Возвращает значение параметра как <code>double</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает значение по умолчанию
	 * @param name - имя параметра
	 * @param defValue - значение по умолчанию
	 * @return значение параметра в виде double
	 */
	public double proceedAsDouble(String name,double defValue) {
		double result=defValue;
		String value=getParameterValue(name);
		try {			
			// Only a zero-length value counts as empty.
			if(value==null || value.length()==0) {
				return defValue;
			}
			result = new Double(value).doubleValue();
		} catch (NumberFormatException e) {
			result=defValue;
		}
		return result;
	}
	/**
	 * Возвращает значение параметра как <code>int</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает значение по умолчанию
	 * @param name - имя параметра
	 * @param defValue - значение по умолчанию
	 * @return значение параметра в виде int
	 */
	public int proceedAsInt(String name,int defValue) {
		int result=defValue;
		String value=getParameterValue(name);
		try {			
			if(value==null || value.length()==0) {
				return defValue;
			}
			// Out-of-range input such as "3000000000" fails to parse and returns defValue.
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			result=defValue;
		}
		return result;
	}
	
	/**
	 * Возвращает значение параметра как <code>long</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает значение по умолчанию
	 * @param name - имя параметра
	 * @param defValue - значение по умолчанию
	 * @return значение параметра в виде long
	 */
	public long proceedAsLong(String name,long defValue) {
		long result = defValue;
		String value = getParameterValue(name);
		try{
			if(value == null || value.length()==0){
				return defValue;
			}
			result = Long.parseLong(value);
		}catch(NumberFormatException e){
			result = defValue;
		}
		return result;
	}
	/**
	 * Возвращает значение параметра как <code>String</code> если параметра нет или значение пустое,
	 * значение обрезается на границах до отображения и значение не получается преобразовать,то возвращает null 
	 * @param name - имя параметра 
	 * @return значение параметра в виде строки
	 */
	public String proceedAsString (String name) {
		String result=null;
		String value=getParameterValue(name);
		if(value==null || value.trim().length()==0) {
			return null;
		}
		
		result=value.trim();
		return result;
		
	}
	
	/**
	 * Возвращает значение параметра как <code>Time</code> если параметра нет или значение пустое,
	 * или значение не получается преобразовать,то возвращает null
	 * @param name - имя параметра
	 * @return значение параметра в виде Time
	 */
	public Time proceedAsTime(String name) {
		Time result=null;
		String value=getParameterValue(name);
		try {			
			if(value==null || value.trim().equals("")) {
				return null;
			}
			// Accepts only hh:mm:ss.
			result = Time.valueOf(value);
		} catch (IllegalArgumentException e) {
			result=null;
		}
		return result;
	}
}
