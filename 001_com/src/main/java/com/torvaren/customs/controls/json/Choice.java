/*
 * Collects named values for a JSON response. It holds field names and their descriptions as
 * parallel lists, plus one list of string values per row index. Numbers are turned into
 * currency-style text with the integer digits grouped in threes by spaces, strings pass through
 * unchanged, and JSONDefinition later reads the three lists to build the output.
 */
package com.torvaren.customs.controls.json;

import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class Choice {

    private List<String> names = new LinkedList<String>();
    private List<String> descriptions = new LinkedList<String>();
    /**
     * Each inner list is one row, filled in the order add() is called for that index.
     */
    private List<List<String>> values = new LinkedList<List<String>>();

    /**
     * BigDecimal is converted to Double before formatting. Any other type, including null, is
     * stored as an empty string.
     */
    public void add(String name, String desc, Object value, int index) {
        String valueStr = "";
        if (value instanceof Double || value instanceof Float || value instanceof Integer
                || value instanceof Short || value instanceof BigDecimal)
        {
            if (value instanceof BigDecimal) {
                value = new Double(((BigDecimal)value).doubleValue());
            }
                valueStr = doubleToStrCurrFormat(value);
        } else if (value instanceof String) {
            valueStr = value.toString();
        }

        // A repeated name adds neither the name nor its description again, but its value is still
        // appended to the row.
        if (!names.contains(name)) {
            names.add(name);
            descriptions.add(desc);
        }
        List<String> list = null;
        // When index is at or past the current row count, one new row is appended at the end;
        // otherwise the value goes into the existing row.
        if (values.size() <= index) {
            list = new LinkedList<String>();
            values.add(list);
        } else {
            list = values.get(index);
        }
        list.add(valueStr);
    }

    private String doubleToStrCurrFormat(Object value) {
    	
    	// The fraction (from '.' onward) is split off and kept unchanged, and only the integer
    	// part is regrouped.
    	String formatted = Format.r(Format.c(value));
		
		int dotIndex; String fraction;
		if ((dotIndex = formatted.indexOf('.')) != -1) { 
			fraction = formatted.substring(dotIndex);
		} else {
			fraction = "";
			dotIndex = formatted.length();
		}
    	
		char[] intChars = formatted.substring(0, dotIndex).toCharArray();
		char[] reversed = new char[intChars.length];
		for (int h = intChars.length - 1, r = 0; h >= 0; h--) {
			reversed[r++] = intChars[h];
		}
		
		int digits = 0;
		// Three digits need no separator, so their count is reduced to stop an extra slot being
		// allocated.
		if (dotIndex == 3) {
			digits = dotIndex - 1;
		} else {
			digits = dotIndex;
		}
		
		// group the integer part by three digits, separated by spaces
		char[] grouped = new char [dotIndex + digits / 3];
		for (int i = grouped.length - 1, j = 0; j < reversed.length ; j++) {
			if  (j != 0 && j % 3 == 0) {
				grouped[i--] = ' ';
			}
			grouped[i--] = reversed[j];
		}
		
		// With 6 digits the array has one unused leading slot holding '\0', and trim() removes it
		// because trim drops characters up to and including space.
		String intPart = new String(grouped).trim();
		
		if (!fraction.equals("")) {
			intPart += fraction;
		}
		
        return intPart;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<List<String>> getValues() {
        return values;
    }

    public void setValues(List<List<String>> values) {
        this.values = values;
    }

	public List<String> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(List<String> descriptions) {
		this.descriptions = descriptions;
	}


}
