/*
 * Converts between a flat string map and a JSON object holding two parallel arrays, "names" and
 * "values". toMap parses the text with the ANTLR-based JSON parser and pairs the entries by
 * position, and toString does the reverse. Every value becomes a string, so a round trip turns
 * non-string map values into their toString() text.
 */
package com.torvaren.customs.controls.json;

import antlr.TokenBuffer;

import com.torvaren.ujs.engine.UJSException;
import com.sdicons.json.model.JSONArray;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.impl.JSONLexer;
import com.sdicons.json.parser.impl.JSONParserAntlr;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JSONUtil {
	

	private final static Logger log = Logger.getLogger(JSONUtil.class);
	
	public final static String NAMES = "names";
	public final static String VALUES = "values";
	
	private static JSONObject toObject(String str) throws UJSException {
		
		// getBytes() uses the platform's default charset, so non-ASCII text may lex differently
		// between hosts.
		JSONParserAntlr parser = new JSONParserAntlr(new TokenBuffer(new JSONLexer(new ByteArrayInputStream(str.getBytes()))));
		try {
			return parser.object(str);
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any parse failure is logged and then rethrown as UJSException with the same message
			// and cause.
			throw new UJSException(e.getMessage(), e);
		} 
	}
	
	public static Map<String, Object> toMap(String str) throws UJSException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = toObject(str);
		if (obj != null) {
			JSONArray names = (JSONArray)(Object)obj.get(NAMES);
			JSONArray values = (JSONArray)(Object)obj.get(VALUES);
			List<JSONValue> vn = names.getValue();
			List<JSONValue> vv = values.getValue();
			// The loop runs over the values array and takes the name at the same position. Each
			// element must be a JSONString or the cast fails, and a repeated name keeps its last
			// value.
			for (int i = 0; i < vv.size(); i++) {
				JSONString value = (JSONString)vv.get(i);
				JSONString name = (JSONString)vn.get(i);
				map.put(name.getValue(), value.getValue());
			}
			return map;
		}
		return map;
	}
	
	public static String toString(Map<String, Object> map) {
		JSONObject obj = new JSONObject();
		JSONArray names = new JSONArray();
		JSONArray values = new JSONArray();
		obj.getValue().put(NAMES, names);
		obj.getValue().put(VALUES, values);
		// The order of names and values follows HashMap-style iteration of the map passed in, but
		// both arrays use that same order, so positions still match.
		for (Map.Entry<String, Object> e : map.entrySet()) {
			names.getValue().add(new JSONString(e.getKey().toString()));
			values.getValue().add(new JSONString(e.getValue().toString()));
		}
		// render(false) produces compact output without indentation.
		return obj.render(false);
	}
	
}
