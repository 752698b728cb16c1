/*
 * Builds the JSON reply of a control: value choices, text messages, a filter flag and two lists of
 * strings named RunBefore and RunAfter. Controls fill it through the add and set methods, and
 * toJSONObject renders all of it into one JSONObject, logging the result. Every key is always
 * present, even when its list is empty.
 */
package com.torvaren.customs.controls.json;

import com.sdicons.json.model.JSONArray;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;
import com.sdicons.json.model.JSONValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class JSONDefinition {

    private static Logger log = Logger.getLogger(JSONDefinition.class);
    private List<String> messages = new LinkedList<String>();
    private List<Choice> choices = new LinkedList<Choice>();
    /**
     * Rendered as the string "1" or "0" rather than a JSON boolean.
     */
    private boolean needFilter = false;    
    
    private List<String> runBefore = new LinkedList<String>();
    private List<String> runAfter = new LinkedList<String>();

    public void addMessage(String mess) {
        messages.add(mess);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void addChoice(Choice c) {
        choices.add(c);
    }

    public List<Choice> getChoices() {
        return choices;
    }

	public void addRunAfter(String ra) {
		runAfter.add(ra);
	}

	public List<String> getRunAfter() {
		return runAfter;
	}

	public void setRunAfter(List<String> runAfter) {
		this.runAfter = runAfter;
	}

	public void addRunBefore(String rb) {
		runBefore.add(rb);
	}

	public List<String> getRunBefore() {
		return runBefore;
	}

	public void setRunBefore(List<String> runBefore) {
		this.runBefore = runBefore;
	}

    /**
     * The output has the keys choices, messages, filter, RunBefore and RunAfter. Each choice
     * becomes an object with names, descriptions and values arrays.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        HashMap<String, JSONValue> map = json.getValue();
        JSONArray ch = new JSONArray();
        map.put("choices", ch);
        // Choices keep their insertion order, because they come from a LinkedList.
        for (int i = 0; i < choices.size(); i++) {
            JSONObject obj = new JSONObject();
            ch.getValue().add(obj);
            Choice c = choices.get(i);
            JSONArray names = new JSONArray();
            obj.getValue().put("names", names);
            List<String> n = c.getNames();
            for (int k = 0; k < n.size(); k++) {
                names.getValue().add(new JSONString(n.get(k)));
            }
            JSONArray desc = new JSONArray();
            obj.getValue().put("descriptions", desc);
            List<String> d = c.getDescriptions();
            for (int k = 0; k < d.size(); k++) {
                desc.getValue().add(new JSONString(d.get(k)));
            }
            JSONArray values = new JSONArray();
            obj.getValue().put("values", values);
            List<List<String>> valueLists = c.getValues();
            // Values stay nested: one JSON array per row, each holding that row's strings, so the
            // client pairs a row's entries with names by position.
            for (int ci = 0; ci < valueLists.size(); ci++) {
                List<String> valueList = valueLists.get(ci);
                JSONArray jval = new JSONArray();
                values.getValue().add(jval);
                for (int vi = 0; vi < valueList.size(); vi++) {
                    jval.getValue().add(new JSONString(valueList.get(vi)));
                }
            }

        }
        JSONArray jsonItems = new JSONArray();
        map.put("messages", jsonItems);
        List<JSONValue> list = jsonItems.getValue();
        for (int i = 0; i < messages.size(); i++) {
            list.add(new JSONString(messages.get(i)));
        }
        
        // The flag is emitted as a JSON string, not a boolean, so clients must compare it against
        // "1".
        JSONString filter = new JSONString(needFilter ? "1" : "0");
        map.put("filter", filter);
        
        jsonItems = new JSONArray();
        map.put("RunBefore", jsonItems);
        list = jsonItems.getValue();
        for (int i = 0; i < runBefore.size(); i++) {
            list.add(new JSONString(runBefore.get(i)));
        }
        
        jsonItems = new JSONArray();
        map.put("RunAfter", jsonItems);
        list = jsonItems.getValue();
        for (int i = 0; i < runAfter.size(); i++) {
            list.add(new JSONString(runAfter.get(i)));
        }        
        
        // The full pretty-printed JSON is logged at info level on every call.
        log.info(json.render(true));
        return json;
    }
    
    public boolean isNeedFilter() {
		return needFilter;
	}

	public void setNeedFilter(boolean needFilter) {
		this.needFilter = needFilter;
	}
	
	
	/**
	 * Builds a sample with four messages and one choice holding two names in row 0, then renders
	 * it; the only visible effect is the log output.
	 */
	public static void main(String[] args) {
        JSONDefinition def = new JSONDefinition();
        def.addMessage("mess 1");
        def.addMessage("mess 2");
        def.addMessage("mess 3");
        def.addMessage("mess 4");
        Choice c = new Choice();
        c.add("code", "code_d", "123", 0);
        c.add("date", "date_d", "12-12-1212", 0);
        def.addChoice(c);
        def.toJSONObject();
    }

}
