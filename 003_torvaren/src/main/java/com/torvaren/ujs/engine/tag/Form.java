/*
 * Renders form controls as HTML strings (plus a XUL textbox variant) for the attributes of a
 * configurator Type, reading current values from an Instance, and writes submitted parameters back
 * into that instance. Most control methods follow the same path: look up the attribute, check that
 * the type makes it available and that every AvalabilityCondition class agrees, build the field
 * name from the shared prefix, add synchronize and keyup handlers, and return the markup, or an
 * empty string when the field is unavailable. The same prefix that names rendered fields is
 * stripped again by getAttribute and update(Parameters), so both sides must use the same prefix.
 * Read-only text helpers, filter buttons, calendar scripts and 1-based index finders for wares in
 * collections complete the class.
 */
package com.torvaren.ujs.engine.tag;

import com.torvaren.customs.condition.AvailabilityCondition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Meta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ValueAttribute;

/**
 * Holds one Type and Instance pair: the type supplies attributes and annotations, and the instance
 * supplies and receives values. Helpers such as c, r, b, bDate, escape and the Class-based isDate
 * and isBoolean come from Format and are used as they are.
 */
public class Form extends Format implements Meta {
	private static Logger log = Logger.getLogger(Form.class);
	/**
	 * Used by almost every method without a null check; only getMainPage and getAnnotation test it
	 * for null first.
	 */
	Type type = null;
	Instance instance = null;
	/**
	 * Only stored and handed back by setSimpleErrors and getSimpleErrors; it stays null until set.
	 */
	List<String> errors = null;
	/**
	 * Either "" or a value ending in "."; the constructors and setPrefix add the dot, so passing
	 * "decl" stores "decl.". makeName puts it in front of every field name, and getAttribute and
	 * update strip it off again.
	 */
	String prefix = "";
	/**
	 * False by default; while true, makeSpecific emits onchange synchronize handlers. Only markup
	 * built after setSysnchronize is affected.
	 */
	boolean isSynchronize = false;
	/**
	 * When true, isAttributeAvailable accepts every document code.
	 */
	boolean showAll = false;
	
	/**
	 * Created lazily by putMapping, so getMapping returns null for every key until the first put.
	 */
	Map<String, Object> paramMapping = null;
	
	public Form(Type theType) {
		type = theType;
	}

	/**
	 * The instance stays null here until setInstance is called.
	 */
	public Form(Type theType, String prefix) {
		this(theType);
		this.prefix = prefix + ".";
	}
	
	public Form(Type theType, Instance ins) {
		type = theType;
		instance = ins;
	}
	
	/**
	 * Leaves prefix as "", so rendered names are the bare attribute ids.
	 */
	public Form(Type theType, Instance ins, boolean showAll) {
		type = theType;
		instance = ins;
		this.showAll = showAll;
	}	
	
	/**
	 * Delegates type and instance to the two-argument constructor, then sets the dotted prefix.
	 */
	public Form(Type theType, Instance ins, String prefix) {
		this(theType, ins);
		this.prefix = prefix + ".";		
	}
	
	public void setSysnchronize(boolean is) {
		isSynchronize = is;
	}
	
	/**
	 * An empty argument still stores ".", which makeName would then put in front of every id.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix + ".";		
	}
	
	public String getPrefix() {
		return prefix;
	}		
	
	/**
	 * Tag-kind codes read by the ternaries that write the input's type attribute: TEXT gives
	 * "text", PASSWORD gives "password", and any other value gives "hidden".
	 */
	private static final int TEXT = 0;
	private static final int PASSWORD = 1;
	private static final int HIDDEN = 2;
	
	public String getText(String id, String specific){
		// Resolves through getText(id, specific, "") to the TEXT variant of the int overload, so
		// it gets the uppercase handling and number grouping of that overload.
		return getText(id,specific,"");
	}
	
	public String getTextNoUpper(String id, String specific){
		// Follows the same steps as getText(id, specific, idPrefix, tagType) with an empty
		// idPrefix and TEXT, but keeps the value's case, adds no toUpperCase keypress, does not
		// group numbers and adds no onblur.
		String idPrefix = "";
		int tagType = TEXT;
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			specific += makeSpecific(id);
			specific+=makeOnKeyPressForComponent(id);
			String name = makeName(id,idPrefix);
			
			// Boolean attributes get maxlength 1 whatever the "length" meta says.
			if (isBoolean(attr.getValueClass())) {
				String tmp = c(Util.get(instance,id));
				buff.append("<input tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+ (tagType==TEXT?"text":(tagType==PASSWORD?"password":"hidden")) +"\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+tmp+"\" maxlength=\"1\"");
			}else{
				// maxlength precedence: the "length" meta of the attribute, else 10 for Date
				// values, else the ValueAttribute length. The cast assumes every non-boolean
				// attribute reaching this branch is a ValueAttribute.
				String length = getFirstValueOfMeta(id,"length");
				String value = null;
				String pat = getFirstValueOfMeta(id,"datePattern");
				// The datePattern meta only changes the conversion for Date attributes; without it
				// the value goes through the one-argument c.
				if (isDate(id) && pat!=null) {
					value = r(c(Util.get(instance,id), pat));
				}else{
					value = r(c(Util.get(instance,id)));
				}	
				buff.append("<input tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+(tagType==TEXT?"text":(tagType==PASSWORD?"password":"hidden"))+"\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+value+"\" maxlength=\""+(length!=null?length:(isDate(id)?"10":((ValueAttribute)attr).getLength()+""))+"\" ");
			}
			buff.append(specific);
			// For Date-valued attributes makeMaskForDate appends a filterDate script right after
			// the closing of the tag, so the script can find the element by the same name.
			buff.append("/>" + makeMaskForDate(attr.getValueClass(), name));
		}else{
			buff.append("");		
		}
		return buff.toString();
	}	

	public String getTxt(String id, String specific){
		// Renders a password input through the int overload, which still adds the toUpperCase
		// keypress and uppercases the stored value.
		return getText(id,specific,"",PASSWORD);
	}		
	
	public String getText(String id, String specific, int link){
	      // The int argument only selects this overload. It adds an onfocus handler passing the
	      // prefixed name (without idPrefix) to getTop().setLast before delegating.
	      return getText(id,specific+" onfocus=\"getTop().setLast('"+makeName(id, "")+"')\"", "");
	}
	
	public String getText(String id, String specific, int link, String mask){
	      // Same onfocus handler as above, with the mask passed on to the dFilter overload.
	      return getText(id,specific+" onfocus=\"getTop().setLast('"+makeName(id, "")+"')\"", "", TEXT, mask);
	}	
	
	public String makeName(String id, String idPrefix) {
		// Builds prefix + idPrefix + "." + id, skipping the dot when idPrefix is empty. Example:
		// prefix "decl.", idPrefix "ware", id "code" gives "decl.ware.code"; a null or empty
		// idPrefix gives "decl.code".
		if (idPrefix == null) idPrefix = ""; else
		if (idPrefix.length() > 0) idPrefix += ".";
		String name = prefix+idPrefix+id;
		return name;
	}
	
	
	private String makeSpecificForComponent(String name) {
		// Only reached from makeSpecific for names containing a dot; the part before the last dot
		// must resolve to an attribute because its isComponent is called without a null check.
		int ind = name.lastIndexOf(".");
		String comp = name.substring(0,ind);
		String add = "";

		Attribute attr = type.getAttribute(comp);
		if (attr.isComponent()) {
			// For a component parent the onchange call gets four extra arguments: the parent
			// attribute's name, a flag, null, and a second flag. Example for "sender.code" with
			// only synchOnlyField true: synchronize(this.name,'sender',true,null,false).
			add = ",'"+ attr.getName() + "'";
			// The full dotted name must also resolve, since its annotations are read without a
			// null check.
			Attribute nameAttr = type.getAttribute(name);
			String[] classControl = nameAttr.getAnnotation("classControl");
			String[] emptyField = nameAttr.getAnnotation("synchEmptyField");
			String[] onlyField = nameAttr.getAnnotation("synchOnlyField");
			//Если просто синхронизация или класс контролирует остальные поля, то проверка сиблирования
			//не проводится
			if (onlyField!=null && onlyField.length>0 && onlyField[0].equalsIgnoreCase("true") 
					|| classControl!=null && classControl.length>0
					|| emptyField!=null && emptyField.length>0 && emptyField[0].equalsIgnoreCase("true")
					) 
				add += ",true";
			else
				add += ",false";				
			//Если нельзя ресетить всё, а только поля контролёра
			if (emptyField!=null && emptyField.length>0 && emptyField[0].equalsIgnoreCase("true")) {
				// The last flag follows synchEmptyField alone, while the earlier flag is true for
				// any of synchOnlyField, classControl or synchEmptyField.
				add += ",null,true";
			}else {
				add += ",null,false";
			}
		}

		// When the parent is not a component, add stays empty and the handler is the bare
		// synchronize(this.name).
		return " onchange=\"synchronize(this.name"+add+")\"";
	}
	
	private String makeOnKeyPressForComponent(String name) {
		// Finds the enclosing component for the keyup handler: comp becomes the part before the
		// last dot only when that part is a component attribute, otherwise ''.
		int ind = name.lastIndexOf(".");
		String comp = "";
		if (ind!=-1) {
			comp = name.substring(0,ind);
			Attribute attr = type.getAttribute(comp);
			if (!attr.isComponent()) {
				comp = "";
			}
		}
		// The attribute for the full name must exist because its value class is printed; every
		// caller checks the attribute for the same id before calling this.
		Attribute attr = type.getAttribute(name);
		// Example: prefix "decl.", name "sender.code" with component sender and a String value
		// class gives checkOnKeyPress(event, 'decl.', 'sender', 'sender.code', 'class
		// java.lang.String'), since Class.toString() prefixes "class ".
		return " onkeyup=\"checkOnKeyPress(event, '"+prefix+"', '"+comp+"', '"+name+"', '"+attr.getValueClass().toString()+"')\"";
	}
	
	public String makeSpecific(String name) {
		// Returns "" for every field unless synchronization was switched on with setSysnchronize.
		if (!isSynchronize) return "";
		
		int ind = name.lastIndexOf(".");
		// Dotted names are treated as fields of a component and handled by
		// makeSpecificForComponent.
		if (ind!=-1) {
			return makeSpecificForComponent(name);
		}
		
		Attribute attr = type.getAttribute(name);
		if (attr!=null && type.isAvailable(attr)){
			String[] controls = attr.getAnnotation("classControl");
			// A top-level field only triggers synchronization when its classControl annotation has
			// at least one value.
			if (controls!=null && controls.length>0) {
				String tmp = " onchange=\"synchronize(this.name";
				String[] emptyField = attr.getAnnotation("synchEmptyField");
				if (emptyField!=null && emptyField.length>0 && emptyField[0].equalsIgnoreCase("true")) {
					// With synchEmptyField true the call becomes
					// synchronize(this.name,null,true,null,true); otherwise it is
					// synchronize(this.name).
					tmp+=",null,true,null,true";
				}
				tmp+=")\"";
				return tmp;
			}
		}
		return "";		
	}
	
	public String makeMaskForDate(Class clazz, String name) {
		// Uses the Class-based isDate from Format, unlike the String-based isDate at the end of
		// this class, which first looks up the attribute.
		if (isDate(clazz))
			return "<script>filterDate(document.getElementById('"+name+"'));</script>";
		return "";
	}

	
	public String getCheckbox(String id, String specific, String idPrefix){
		// Unlike the text inputs, this check skips isAvalableCondition, so a field rejected only
		// by an AvalabilityCondition class is still rendered, with " disabled" added.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		if (attr!=null && type.isAvailable(attr)) {
			// Non-boolean attributes produce an empty string.
			if (isBoolean(attr.getValueClass())) {
				// The stored value must be a Boolean or null, otherwise the cast throws
				// ClassCastException.
				Boolean vv = (Boolean)Util.get(instance, id);
				boolean isYes = vv!=null && vv==true;
				// The hidden input carries the real value under the field name: "1" for true, "0"
				// for false, "" for null. The visible checkbox is named name_tmp_1, so only the
				// hidden input is posted under the attribute name, and the onclick handler
				// receives the real name.
				String name = makeName(id, idPrefix);
				
				//Служит для хранения единственного поля, второе - псевдо-то по которому получаем значение исходного
				buff.append("<input tabindex=\"0\" type=\"Hidden\" name=\""+name+"\" value=\"" + ((isYes && vv!=null)?"1":(vv==null?"":"0")) + "\">"); 

				//Необходимо, чтобы он работал как чекбокс, состояние которого можно менять только через чек, а не через текст
				specific += isYes?" checked ":"";

				buff.append("<table cellpadding=\"1\" cellspacing=\"0\" border=\"0\">"); 
				
				buff.append("<tr>");
				
				buff.append("<td>");
				buff.append("<input tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\"checkbox\" name=\""+name+"_tmp_1"+"\" id=\""+name+"_tmp_1"+"\""); 
				buff.append(specific);
				buff.append(" onfocus=\"getTop().setLast('"+name+"_tmp_1"+"')\""); 
				buff.append(" onclick=\"_check_yes_no('"+name+"',event)\""); 
				buff.append("/>");
				buff.append("</td>"); 
				
				buff.append("</tr></table>");
	
			}else{
				buff.append("");		
			}
		}else{
			buff.append("");		
		}
		return buff.toString();
	}	
	
	public String getYesNo(String id, String specific) {
		// Supplies "X" as defValue.
		return getYesNo(id,specific,"X");
	}
	
	public String getYesNo(String id, String specific, String defValue){
		// Supplies an empty idPrefix.
		return getYesNo(id,specific,"",defValue);
	}
	
	public String getYesNo(String id, String specific, String idPrefix, String defValue){
		// Like getCheckbox, this availability check skips isAvalableCondition, so " disabled" can
		// be set on inputs that are still rendered.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		if (attr!=null && type.isAvailable(attr)) {
			if (isBoolean(attr.getValueClass())) {
				// Same hidden-input scheme as getCheckbox: the real value posts under name, and
				// two one-character text boxes name_tmp_1 (yes) and name_tmp_2 (no) act as the
				// visible controls.
				Boolean vv = (Boolean)Util.get(instance, id);
				boolean isYes = vv!=null && vv==true;
				String name = makeName(id, idPrefix);
				
				//Служит для хранения единственного поля, второе - псевдо-то по которому получаем значение исходного
				buff.append("<input tabindex=\"0\" type=\"Hidden\" name=\""+name+"\" value=\"" + ((isYes && vv!=null)?"1":(vv==null?"":"0")) + "\">"); 

				// True puts "X" in the yes box, false puts "X" in the no box, and null leaves both
				// boxes empty.
				String vyes = isYes?"X":"";
				String vno = isYes?"":(vv==null?"":"X");
				
				buff.append("<table cellpadding=\"1\" cellspacing=\"0\" border=\"0\">"); 
				
				buff.append("<tr>");
				
				buff.append("<td align=\"center\">ДА</td>");
				buff.append("<td align=\"center\">НЕТ</td>");
				buff.append("</tr><tr>");
				buff.append("<td>");
				// The yes box takes the attribute's tab index and the no box the next one.
				// getTabIndex returns a Double, so an annotation "5" prints tabindex="5.0" and
				// "6.0"; only the yes box gets a sortIndex.
				buff.append("<input tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\"text\" name=\""+name+"_tmp_1"+"\" id=\""+name+"_tmp_1"+"\" value=\"" + vyes + "\" maxlength=\"1\""); 
				buff.append(specific);
				buff.append(" onkeypress=\"_yes_no('"+name+"',1,event)\""); 
				buff.append(" onfocus=\"getTop().setLast('"+name+"_tmp_1"+"')\""); 
				// The yes box passes the raw id, without prefix, to _changeCheckboxValue, while
				// the no box calls _reloadEnabled on change.
				buff.append(" onchange=\"_changeCheckboxValue('"+id+"');\""); 
				buff.append("/>");
				buff.append("</td>"); 
				buff.append("<td>");
				buff.append("<input tabindex=\""+(getTabIndex(attr)+1)+"\" type=\"text\" name=\""+name+"_tmp_2"+"\" id=\""+name+"_tmp_2"+"\" value=\"" + vno + "\" maxlength=\"1\""); 
				buff.append(specific);
				buff.append(" onkeypress=\"_yes_no('"+name+"',2,event)\""); 
				buff.append(" onfocus=\"getTop().setLast('"+name+"_tmp_2"+"')\""); 
				buff.append(" onchange=\"_reloadEnabled();\""); 
				buff.append("/>");
				buff.append("</td>"); 
				
				buff.append("</tr></table>");
	
			}else{
				buff.append("");		
			}
		}else{
			buff.append("");		
		}
		return buff.toString();
	}	
		
	/**
	 * @param value  - значение, которое должно быть прописано при выборе радио-кнопки
	 */
	public String getRadio(String id, String specific, String value, int link){
		// The int argument only selects this overload, which adds the onfocus setLast handler and
		// an empty idPrefix.
		return getRadio(id,specific+" onfocus=\"getTop().setLast('"+makeName(id, "")+"')\"", "", value);
	}	
	
	public String getRadio(String id, String specific, String idPrefix, String value){
			// Each radio of a group is rendered by its own call with the same id, so all of them
			// share the name and id from makeName and differ only in value.
			if (specific==null) specific = "";
			StringBuffer buff = new StringBuffer();
			Attribute attr = type.getAttribute(id);
			if (isDisabled(id)) specific += " disabled";
			
			// The full availability check applies here, including isAvalableCondition, before any
			// handlers are added.
			if (attr != null && type.isAvailable(attr) && isAvalableCondition(id)) {
				specific += makeSpecific(id);
				specific+=makeOnKeyPressForComponent(id);
				if (isBoolean(attr.getValueClass())) {
					Boolean vv = (Boolean)Util.get(instance, id);
					if (vv!=null) {
						// Checked when the stored Boolean matches Boolean.parseBoolean(value),
						// which is true only for "true" in any case. Example: stored false and
						// value "no" gives checked, because "no" parses to false; a null stored
						// value leaves every radio unchecked.
						if (vv==true && Boolean.parseBoolean(value)) {
							specific += " checked";						
						}
						else if (vv==false && !Boolean.parseBoolean(value))
							specific += " checked";
					}
					
				}
				String name = makeName(id,idPrefix);
				buff.append("<input tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\"radio\" name=\""+name+"\" id=\""+name+"\" value=\""+ value +"\" ");
				buff.append(specific);
				// Non-boolean attributes still render a radio button, but it is never pre-checked.
				buff.append("/>" + makeMaskForDate(attr.getValueClass(), name));
			}else{
				buff.append("");		
			}
			return buff.toString();
		}
	
	public String getText(String id, String specific, String idPrefix, String value) {
		// Renders the given value instead of the stored one, as a TEXT input.
		return getText(id, specific, idPrefix, value, TEXT);
	}
	
	public String getText(String id, String specific, String idPrefix, String value, int tagType){
		// Uses the caller's value instead of reading the instance, so value must be non-null
		// whenever tagType is not PASSWORD, since it is uppercased.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			specific += makeSpecific(id);
			specific+=makeOnKeyPressForComponent(id);
			String name = makeName(id, idPrefix);
			String length = getFirstValueOfMeta(id,"length");
			String uppercase = "";
			String tmpVal = value;
			// Password fields keep their case and get no toUpperCase keypress; every other tag
			// kind is uppercased both in the value and while typing.
			if (tagType != PASSWORD) {
				uppercase = "onkeypress=\"toUpperCase(event);\"";
				tmpVal = tmpVal.toUpperCase(); 
			}
			// Here the type attribute is "text" only for TEXT; PASSWORD and HIDDEN both produce
			// "password".
			buff.append("<input "+uppercase+" tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+(tagType==TEXT?"text":"password")+"\" name=\""+name+"\" id=\""+name+"\" value=\""+tmpVal+"\" maxlength=\""+(length!=null?length:(isDate(id)?"10":((ValueAttribute)attr).getLength()+""))+"\" ");
			buff.append(specific);
			buff.append("/>" + makeMaskForDate(attr.getValueClass(), name));
		}else{
			buff.append("");		
		}
		return buff.toString();
	}
	
	public String getHidden(String id, String specific) {
		// Delegates with an empty idPrefix.
		return getHidden(id, specific, "");	
	}
	
	public String getHidden(String id, String specific, String idPrefix) {
		// Passes "" as specific to the int overload with HIDDEN, so the hidden input carries the
		// prefixed name, the uppercased stored value and the synchronize and keyup handlers.
		return getText(id, "", idPrefix, HIDDEN);	
	}	
	
	public String getText(String id, String specific, String idPrefix){
		// Fixes the tag kind to TEXT.
		return getText(id, specific, idPrefix, TEXT);
	}	

	public String getText(String id, String specific, String idPrefix, int tagType){
		// Main text-input renderer; the other getText variants and getHidden end here or in the
		// mask overload.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		// All three availability checks must pass; otherwise the result is an empty string.
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			specific += makeSpecific(id);
			specific+=makeOnKeyPressForComponent(id);
			String name = makeName(id, idPrefix);
				
			// Booleans are shown through the one-argument c, uppercased, in a one-character input.
			if (isBoolean(attr.getValueClass())) {
				String tmp = c(Util.get(instance,id));
				buff.append("<input onkeypress=\"toUpperCase(event);\" tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+ (tagType==TEXT?"text":(tagType==PASSWORD?"password":"hidden")) +"\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+tmp.toUpperCase()+"\" maxlength=\"1\"");
			}else{
				String length = getFirstValueOfMeta(id,"length");
				String value = null;
				String pat = getFirstValueOfMeta(id,"datePattern");
				if (isDate(id) && pat!=null) {
					value = r(c(Util.get(instance,id), pat));
				} else if (isDouble(id) || isFloat(id) || isInteger(id)) {
					value = doubleToStrCurrFormat(id);
				}else{
					value = r(c(Util.get(instance,id)));
				}
				buff.append("<input onkeypress=\"toUpperCase(event);\" tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+(tagType==TEXT?"text":(tagType==PASSWORD?"password":"hidden"))+"\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+value.toUpperCase()+"\" maxlength=\""+(length!=null?length:(isDate(id)?"10":((ValueAttribute)attr).getLength()+""))+"\" ");
			}
			buff.append(specific);
			// Numeric fields get an onblur that calls _doubleToStrCurrFormat with the element id;
			// the listed currency-rate ids never get it, while the grouped value above is still
			// rendered for them.
			if ((isDouble(id) || isFloat(id) || isInteger(id)) && !id.equals("currencyExchangeUSD.currency") &&
					!id.equals("currencyExchangeEUR.currency") && !id.equals("currencyExchangeEUROnDeclDate.currency")
							&& !id.equals("corCurrencyExchange.currency") && !id.equals("transportationCostCurrencyRate.currency")
							&& !id.equals("load45CostCurrencyRate.currency") && !id.equals("insuranceCostCurrencyRate.currency")
							&& !id.equals("transportation46CostCurrencyRate.currency") && !id.equals("currencyExchange.currency") 
							&& !id.equals("load46CostCurrencyRate.currency") && !id.equals("insurance46CostCurrencyRate.currency"))
				buff.append(" onblur=\"_doubleToStrCurrFormat(id)\"");
			buff.append("/>" + makeMaskForDate(attr.getValueClass(), name));
		}else{
			buff.append("");		
		}
		return buff.toString();
	}
	
	private String doubleToStrCurrFormat(String id) {
		// Splits the string at the first "." and groups the integer part in threes from the right
		// with spaces, then appends the fraction unchanged. Trace for "1234567.89": ind 7,
		// reversed "7654321", array length 7 + 7/3 = 9, filled from the end as "1 234 567", result
		// "1 234 567.89".
		String amount = r(c(Util.get(instance, id)));
		int ind = amount.indexOf('.');
		String fraction;
		if (ind != -1) {
			fraction = amount.substring(ind);
		} else {
			fraction = "";
			ind = amount.length();
		}
		char[] chars = amount.substring(0, ind).toCharArray();
		char[] reversed = new char[chars.length];
		int f = 0;
		for (int h = chars.length - 1; h >= 0; h--) {
			reversed[f++] = chars[h];
		}
		int col = 0;
		if (ind == 3) {
			col = ind - 1;
		} else {
			col = ind;
		}
		char[] grouped = new char[ind + col / 3];
		int k = grouped.length - 1;
		for (int i = 0; i < reversed.length; i++) {
			if (i != 0 && (i % 3) == 0) {
				grouped[k--] = ' ';
			}
			grouped[k--] = reversed[i];
		}
		String result = new String(grouped).trim();
		if (!fraction.equals(""))
			result += fraction;
		return result;
	}
	
	private String doubleToStrCurrFormat(String id, Instance ins) {
		// Same grouping as the method above, but it reads the value from the given instance
		// instead of the form's own instance; the static-text readers use it for related
		// instances.
		String amount = r(c(Util.get(ins, id)));
		int ind = amount.indexOf('.');
		String fraction;
		if (ind != -1) {
			fraction = amount.substring(ind);
		} else {
			fraction = "";
			ind = amount.length();
		}
		char[] chars = amount.substring(0, ind).toCharArray();
		char[] reversed = new char[chars.length];
		int f = 0;
		for (int h = chars.length - 1; h >= 0; h--) {
			reversed[f++] = chars[h];
		}
		int col = 0;
		if (ind == 3) {
			col = ind - 1;
		} else {
			col = ind;
		}
		char[] grouped = new char[ind + col / 3];
		int k = grouped.length - 1;
		for (int i = 0; i < reversed.length; i++) {
			if (i != 0 && (i % 3) == 0) {
				grouped[k--] = ' ';
			}
			grouped[k--] = reversed[i];
		}
		String result = new String(grouped).trim();
		if (!fraction.equals(""))
			result += fraction;
		return result;
	}	
	
	//mask - маска ввода, передаётся в dFilter
	public String getText(String id, String specific, String idPrefix, int tagType, String mask){
		// The mask is inserted as the third argument of dFilter in an onKeyDown handler, which
		// takes the place of the toUpperCase keypress. The value is still uppercased, but numbers
		// are not grouped and no onblur is added.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			specific += makeSpecific(id);
			specific+=makeOnKeyPressForComponent(id);
			String name = makeName(id, idPrefix);
			
			String onKeyPress = "onKeyDown=\"javascript:return dFilter(event.keyCode, this, '" + mask + "');\"";
				
			if (isBoolean(attr.getValueClass())) {
				String tmp = c(Util.get(instance,id));
				buff.append("<input " + onKeyPress + " tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+ (tagType==TEXT?"text":(tagType==PASSWORD?"password":"hidden")) +"\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+tmp.toUpperCase()+"\" maxlength=\"1\"");
			}else{
				String length = getFirstValueOfMeta(id,"length");
				String value = null;
				String pat = getFirstValueOfMeta(id,"datePattern");
				if (isDate(id) && pat!=null) {
					value = r(c(Util.get(instance,id), pat));
				}else{
					value = r(c(Util.get(instance,id)));
				}
				buff.append("<input " + onKeyPress + " tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\""+(tagType==TEXT?"text":(tagType==PASSWORD?"password":"hidden"))+"\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+value.toUpperCase()+"\" maxlength=\""+(length!=null?length:(isDate(id)?"10":((ValueAttribute)attr).getLength()+""))+"\" ");
			}
			buff.append(specific);
			buff.append("/>" + makeMaskForDate(attr.getValueClass(), name));
		}else{
			buff.append("");		
		}
		return buff.toString();
	}	
	
	public String getXULText(String id, String specific, boolean isShowValue){
		// XUL variant: a textbox element with flex 1, disabled="true" instead of a bare disabled,
		// no keyup or tabindex attributes, and the value passed through escape. With isShowValue
		// false the value attribute is left empty but maxlength is still set.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled=\"true\"";
		
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			specific += makeSpecific(id);
			String name = makeName(id,"");
			
			if (isBoolean(attr.getValueClass())) {
				String tmp = c(Util.get(instance,id));
				buff.append("<textbox flex=\"1\" name=\""+name+"\" id=\""+name+"\" value=\""+(isShowValue?tmp:"")+"\" maxlength=\"1\"");
			}else{
				String length = getFirstValueOfMeta(id,"length");
				String value = null;
				String pat = getFirstValueOfMeta(id,"datePattern");
				if (isDate(id) && pat!=null) {
					value = r(escape(c(Util.get(instance,id), pat)));
				}else{
					value = r(escape(c(Util.get(instance,id))));
				}	
				buff.append("<textbox flex=\"1\" name=\""+name+"\" id=\""+name+"\" value=\""+(isShowValue?value:"")+"\" maxlength=\""+(length!=null?length:(isDate(id)?"10":((ValueAttribute)attr).getLength()+""))+"\" ");
			}
			buff.append(specific);
			buff.append("/>" + makeMaskForDate(attr.getValueClass(), name));
		}else{
			buff.append("");		
		}
		return buff.toString();		
	}	
	
	public String getXULText(String id, String specific){
		// Shows the stored value.
		return getXULText(id, specific, true);		
	}	
	
	public String getCalendar(String id){
		// The id is used as given, without the form prefix; it must equal the id of the input the
		// calendar fills, and the image gets id + "_id". Nothing is emitted for a disabled field.
		StringBuffer buff = new StringBuffer();
		if (!isDisabled(id)) {
			buff.append("<img src=\"img/common/calendar.gif\" id=\""+id+"_id\">");
			buff.append("\n");
			buff.append("<script>\n");
			buff.append("document.getElementById('"+id+"_id').parentNode.setAttribute('nowrap','yes');\n");
			buff.append("Calendar.setup({\n");
			buff.append("inputField     :    \""+id+"\",\n");		// id of the input field
			buff.append("ifFormat       :    \"%d.%m.%Y\",\n");		// format of the input field
			buff.append("showsTime      :    true,\n");				// will display a time selector
			buff.append("button         :    \""+id+"_id\",\n"); 	// trigger for the calendar (button ID)
			buff.append("timeFormat     :    \"24\"\n");			// Время от 00 до 24 а не от 0 до 12  
			buff.append("})\n");
			buff.append("</script>\n");
		}

		return buff.toString();		
	}	
	
	// тоже что и getCalendar, только возможно переопределять паттерн
	public String getCalendar(String id, String pattern){
		// Only ifFormat differs from getCalendar(id); the pattern is inserted into the script as
		// given.
		StringBuffer buff = new StringBuffer();
		if (!isDisabled(id)) {
			buff.append("<img src=\"img/common/calendar.gif\" id=\""+id+"_id\">");
			buff.append("\n");
			buff.append("<script>\n");
			buff.append("document.getElementById('"+id+"_id').parentNode.setAttribute('nowrap','yes');\n");
			buff.append("Calendar.setup({\n");
			buff.append("inputField     :    \""+id+"\",\n");		// id of the input field
			buff.append("ifFormat       :    \""+pattern+"\",\n");	// format of the input field
			buff.append("showsTime      :    true,\n");				// will display a time selector
			buff.append("button         :    \""+id+"_id\",\n"); 	// trigger for the calendar (button ID)
			buff.append("timeFormat     :    \"24\"\n");			// Время от 00 до 24 а не от 0 до 12  
			buff.append("})\n");
			buff.append("</script>\n");
		}

		return buff.toString();		
	}	

	public String getStaticCalendar(String fieldId) {
		// Same script as getCalendar(id) but emitted without any availability check.
		StringBuffer buff = new StringBuffer();
		buff.append("<img src=\"img/common/calendar.gif\" id=\""+fieldId+"_id\">");
		buff.append("\n");
		buff.append("<script>\n");
		buff.append("document.getElementById('"+fieldId+"_id').parentNode.setAttribute('nowrap','yes');\n");
		buff.append("Calendar.setup({\n");
		buff.append("inputField     :    \""+fieldId+"\",\n"); // id of the input field
		buff.append("ifFormat       :    \"%d.%m.%Y\",\n"); // format of the input field
		buff.append("showsTime      :    true,\n"); // will display a time selector
		buff.append("button         :    \""+fieldId+"_id\",\n"); // trigger for the calendar (button ID)
		buff.append("timeFormat     :    \"24\"\n"); // Время от 00 до 24 а не от 0 до 12
		buff.append("})\n");
		buff.append("</script>\n");
		return buff.toString();		
	}

	public String getText(String id){
		// Goes through getText(id, "", "") to the TEXT int overload.
		return getText(id,"");		
	}	
	
	public String getStaticText(String id){
		// Numbers come out grouped with spaces; every other value goes through c and escape. This
		// overload reads the instance without the null check that the two-argument version has.
		if (isDouble(id) || isFloat(id) || isInteger(id))
			return doubleToStrCurrFormat(id);
		else 	
			return escape(c(Util.get(instance, id)));		
	}
	
	public String getStaticTextSlash(String id){
		// Same read as getStaticText but passed through escapeSlash; numbers are not grouped.
		return escapeSlash(c(Util.get(instance, id)));		
	}
	
	public String getStaticText(String id, String defaultValue){
		// Delegates with no date pattern, so dates go through the one-argument c.
		return getStaticText(id,defaultValue, null);		
	}	
	
	public String getStaticTextOneValue(String id, String id1, String defaultValue) {
		// Falls back to the second attribute when the first one shows only the default. Example:
		// defaultValue "-", id empty, id1 "ABC" returns "ABC". getStaticText for id runs twice
		// when id has its own value.
		if (defaultValue.equals(getStaticText(id, defaultValue, null))) {
			return getStaticText(id1, defaultValue, null);
		} else {
			return getStaticText(id, defaultValue, null);
		}
	}

	public String getStaticText(String id, String defaultValue, String pattern){
		// Returns the default for a null instance or an empty result; the default itself first
		// passes through c. Unlike getStaticText(id), the result is not escaped.
		String value = null;
		defaultValue = c(defaultValue);
		if (instance==null) {
			return defaultValue;
		}
		if (isDouble(id) || isFloat(id) || isInteger(id))
			value = doubleToStrCurrFormat(id);
		else if (isDate(id) && pattern != null)
			value = c(Util.get(instance,id), pattern);
		else 
			value = c(Util.get(instance,id));
		if (value==null || value.length()==0) {
			value = defaultValue;
		}		
		return value;
	}
	
	/*
	 * Для декларации: значение берется из первой товарной партии (wareConsignment).
	 */
	public String getStaticTextInner(String id, String defaultValue) {
		// Reads id from a related instance rather than the form's own. Only for the type names
		// EpiAutoDeclaration and EpiRailwayDeclaration is that instance the first element of
		// wareConsignment.
		String value = null;
		defaultValue = c(defaultValue);
		Instance another = null;
		if (instance==null) {
			return defaultValue;
		}
		if (instance.getName().equals("EpiAutoDeclaration") || instance.getName().equals("EpiRailwayDeclaration")) {
			Collection<Instance> wareConsigment = Util.getCollection(instance, "wareConsignment");
			if(wareConsigment != null){
				Iterator iterator = wareConsigment.iterator();
				if(iterator.hasNext()){
					Instance wareCon = (Instance)iterator.next();
					another = wareCon;
				}
			}
		}
			// For any other instance name, or an empty collection, another remains null and is
			// passed to Util.get and doubleToStrCurrFormat as it is.
			if (isDouble(id) || isFloat(id) || isInteger(id))
				value = doubleToStrCurrFormat(id, another);
			else 
				value = c(Util.get(another,id));
		if (value==null || value.length()==0) {
			value = defaultValue;
		}		
		return value;
	}
	
	/*
	 * Значение поля id из первого элемента коллекции collectionName.
	 */
	public String getStaticTextFromCollection(String id, String defaultValue, String collectionName) {
		// Takes only the first element (the loop breaks after one pass), casts its value to String
		// without number grouping, and falls back to the default when the collection is null or
		// empty or the value is empty.
		String value = null;
		defaultValue = c(defaultValue);
		if (instance == null) {
			return defaultValue;
		}
		Collection<Instance> wareDescription = Util.getCollection(instance, collectionName);
		if(wareDescription != null){
			for (Iterator iterator = wareDescription.iterator(); iterator.hasNext();) {
				Instance ins = (Instance) iterator.next();
				value = (String)Util.get(ins, id);
				break;
			}
		}
		if ((value==null || value.length()==0)) {
				value = defaultValue;
		}		
		return value;
	}	
	
	/*
	 * Для товарной партии: значение берется из первой основной партии декларации (wareMainConsignment),
	 * для ж/д партии - из самой партии.
	 */
	public String getStaticTextOuter(String id, String defaultValue){
		// For EpiAutoWareConsignment the declaration is read from the instance and the first
		// element of its wareMainConsignment collection is used.
		String value = null;
		defaultValue = c(defaultValue);
		Instance another = null;
		if (instance==null) {
			return defaultValue;
		}
		if (instance.getName().equals("EpiAutoWareConsignment")){
			Instance dec = (Instance)Util.get(instance, "declaration");
			Collection<Instance> wareMainConsignment = Util.getCollection(dec, "wareMainConsignment");
			if(wareMainConsignment != null){
				Iterator iterator = wareMainConsignment.iterator();
				if(iterator.hasNext()){
					Instance wareMainCon = (Instance)iterator.next();
					another = wareMainCon;
				}
			}
		} else if (instance.getName().equals("EpiRailwayWareConsignment")){
			// For any name other than the two handled here, another remains null and is passed on
			// as it is.
			another = instance;
		}
			if (isDouble(id) || isFloat(id) || isInteger(id))
				value = doubleToStrCurrFormat(id, another);
			else 
				value = c(Util.get(another,id));
		if (value==null || value.length()==0) {
			value = defaultValue;
		}		
		return value;
	}

	
	public String getSimpleDescription(){
		// Type-level description; the first annotation value or "".
		String[] meta = type.getAnnotation("description");
		if (meta!=null && meta.length>0){
			return meta[0];
		}		
		return "";		
	}	
	
	public String getSimpleDescription(int index){
		// Returns "" when the index is past the end of the annotation values; a negative index is
		// not guarded.
		String[] meta = type.getAnnotation("description");
		if (meta!=null && meta.length>index) {
			return meta[index];
		}
		return "";
	}	
	
	public String getSimpleDescription(String id){
		// Attribute-level description; "" for an unknown attribute or missing annotation.
		Attribute attr = type.getAttribute(id);
		if (attr !=null) {
			String[] meta = attr.getAnnotation("description");
			if (meta!=null && meta.length>0){
				return meta[0];
			}
		}
		return "";
	}	
	
	public String getSimpleDescription(String id, int index){
		Attribute attr = type.getAttribute(id);
		if (attr !=null) {
			String[] meta = attr.getAnnotation("description");
			if (meta!=null && meta.length>index){
				return meta[index];
			}
		}
		return "";
	}	
	
	
	public boolean isDisabled(String id) {
		// The exact inverse of the three-part check the text renderers use: true when the
		// attribute is missing, not available in the type, or rejected by an AvalabilityCondition
		// class.
		Attribute attr = type.getAttribute(id);
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			return false;
		}
		return true;
	}
	
	public String getDescription(String id) {
		String value = getSimpleDescription(id);
		// Disabled fields get their description wrapped in a span with class "dis".
		if (isDisabled(id)) value = "<span class=\"dis\">"+value+"</span>";
		return value;
	}	
	
	public String getDescription(String id, int index) {
		String value = getSimpleDescription(id,index);
		if (isDisabled(id)) value = "<span class=\"dis\">"+value+"</span>";
		return value;
	}	
	
	public String getMainPage() {
		// Returns the first value of the type's "main" annotation, or "" when there is no type or
		// no annotation.
		if (type==null) return "";
		String[] meta = type.getAnnotation("main");
		if (meta!=null && meta.length>0){
			return meta[0];
		}
		return "";
	}
	
	public String showFilter(String id) {
		// Delegates with an empty addParam, which adds no extra argument.
		return showFilter(id,"");
	}
	
	public String showTwoFilters(String idVisible, String idInvisible) {
		// Concatenates a visible filter button for one id and an invisible one (class "invisible")
		// for the other.
		return showFilter(idVisible,"") + showFilterInvisible(idInvisible,"");
	}

	public String showFilter(String id, String addParam) {
		// Emits the button only for enabled component attributes. Example: prefix "decl.", id
		// "sender", addParam "full" gives scByName('_showFilter()',['decl.sender','full']). The
		// image id uses the bare id without prefix, and the script marks its parent nowrap.
		String value = "";
		if (addParam!=null && addParam.length()>0) {
			addParam = ",'"+addParam+"'";
		}
		
		if (!isDisabled(id) && isComponent(id)) {
			value = "<img id=\""+id+"_img_up\" class=\"imageFilter\" src=\"img/menu/filtert.gif\" onClick=\"scByName('_showFilter()',['"+prefix+id+"'"+addParam+"])\">";
			value += "<script>document.getElementById('"+id+"_img_up').parentNode.setAttribute('nowrap','yes')</script>";
		}
		return value;
	}
	
	public String showFilterInvisible(String id, String addParam) {
		String value = "";
		if (addParam!=null && addParam.length()>0) {
			addParam = ",'"+addParam+"'";
		}
		
		if (!isDisabled(id) && isComponent(id)) {
			value = "<img id=\""+id+"_img_up\" class=\"invisible\" src=\"img/menu/filtert.gif\" onClick=\"scByName('_showFilter()',['"+prefix+id+"'"+addParam+"])\">";
			value += "<script>document.getElementById('"+id+"_img_up').parentNode.setAttribute('nowrap','yes')</script>";
		}
		return value;
	}	

	public String showNomenclatureTree(String id) {
		// Same button image as showFilter, but the click calls _showNomenclatureTree() with no
		// arguments.
		String value = "";
		if (!isDisabled(id) && isComponent(id)) {
			value = "<img id=\""+id+"_img_up\" class=\"imageFilter\" src=\"img/menu/filtert.gif\" onClick=\"_showNomenclatureTree()\">";
			value += "<script>document.getElementById('"+id+"_img_up').parentNode.setAttribute('nowrap','yes')</script>";
		}
		return value;
	}
	
	public String showComissionFilter(String id) {
		// Checks only isDisabled, not isComponent, before emitting the commission write-off filter
		// button.
		String value = "";
		if (!isDisabled(id)) {
			value = "<img id=\""+id+"_img_up\" class=\"imageFilter\" src=\"img/menu/filtert.gif\" onClick=\"scByName(showComissionWriteOffFilter())\">";
			value += "<script>document.getElementById('"+id+"_img_up').parentNode.setAttribute('nowrap','yes')</script>";
		}
		return value;
	}
	
	public String getComissionText(String id, String specific, int link){
		// The onfocus setLast handler is always added, and the keyup handler passes the full name
		// as both the component and the field argument, unlike makeOnKeyPressForComponent. The
		// link argument is not read.
		if (specific==null)specific = "";
		specific += " onfocus=\"getTop().setLast('"+makeName(id, "")+"')\"";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		if (isDisabled(id)) specific += " disabled";
		
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			String name = makeName(id,"");
			specific += makeSpecific(id);
			specific += " onkeyup=\"checkOnKeyPress(event, '"+prefix+"', '"+name+"', '"+name+"', '"+attr.getValueClass().toString()+"')\"";
			String length = getFirstValueOfMeta(id,"length");
			String value = r(c(Util.get(instance,id)));
			// maxlength falls back to the ValueAttribute length without the Date special case, and
			// no date mask is appended.
			buff.append("<input tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" type=\"text\" name=\""+name+"\" id=\""+name+"\" help=\""+name+"\" value=\""+value.toUpperCase()+"\" maxlength=\""+(length!=null?length:((ValueAttribute)attr).getLength()+"")+"\" ");
			buff.append(specific);
			buff.append("/>");
		}else{
			buff.append("");		
		}
		return buff.toString();
	}	
	
	public String showFilterEval(String id, String fun) {
		// Like showFilter, but the extra argument fun is wrapped in quotes and passed to
		// _showFilterEval().
		String value = "";
		if (fun!=null && fun.length()>0) {
			fun = ",'"+fun+"'";
		}
		if (!isDisabled(id) && isComponent(id)) {
			value = "<img id=\""+id+"_img_up\" class=\"imageFilter\" src=\"img/menu/filtert.gif\" onClick=\"scByName('_showFilterEval()',['"+prefix+id+"'"+fun+"])\">";
			value += "<script>document.getElementById('"+id+"_img_up').parentNode.setAttribute('nowrap','yes')</script>";
		}
		return value;
	}	
	
	public String showFilterByExample(String id){ //кнопка для инкапсулированого фильтра 
		String value = "";
		String pr = "";
		// pr is the prefix without its trailing dot, so prefix "decl." gives ",'decl'"; unlike
		// showFilter, the image id here includes the prefix.
		if (prefix!=null && prefix.length()>0) {
			pr = ",'"+prefix.substring(0, prefix.length()-1)+"'";
		}
		
		if (!isDisabled(id) && isComponent(id)) {
			// The stored value of id must be an Instance, since its type name is read and passed
			// as the last argument.
			String name = ((Instance)Util.get(instance,id)).getType().getName();	
			name = ",'"+name+"'";
			value = "<img id=\""+ prefix + id +"_img_up\" class=\"imageFilter\" src=\"img/menu/filtert.gif\" onClick=\"scByName('_showFilterByExample()',['"+prefix+id+"'"+pr+name+"])\">";
			value += "<script>document.getElementById('"+prefix + id +"_img_up').parentNode.setAttribute('nowrap','yes')</script>";
		}
		return value;
	}	
	
	public String getTextArea(String id, String specific){
		// No " disabled" handling here: an unavailable field simply yields "". The stored value is
		// uppercased as the element body.
		if (specific==null)specific = "";
		StringBuffer buff = new StringBuffer();
		Attribute attr = type.getAttribute(id);
		
		if (attr!=null && type.isAvailable(attr) && isAvalableCondition(id)) {
			specific += makeSpecific(id);
			specific+=makeOnKeyPressForComponent(id);
			String name = makeName(id,"");
			
			buff.append("<textarea onkeypress= \"toUpperCase(event);\" tabindex=\""+getTabIndex(attr)+"\" sortIndex=\""+getTabIndex(attr)+"\" name=\""+name+"\" id=\""+name+"\" " + "\" maxlength=\""+((ValueAttribute)attr).getLength() + "\" ");
			buff.append(specific);
			buff.append(">");
			buff.append(c(Util.get(instance,id)).toUpperCase());
			buff.append("</textarea>");
		}
		return buff.toString();
	}	
	
	public String getTextArea(String id, String specific, int link){
		// The int argument only selects the overload that adds the onfocus setLast handler.
		return getTextArea(id,specific+" onfocus=\"getTop().setLast('"+makeName(id, "")+"')\"");		
	}	
	
	public boolean isBlur(Attribute attr) {
		// Defaults to true when the "blur" annotation is absent or empty; otherwise true only for
		// "true" in any case.
		String[] blur = attr.getAnnotation("blur");
		if (blur!=null && blur.length!=0) {
			return blur[0].toUpperCase().equals("TRUE");
		}
		return true;
	}	
	
	public void update(HttpServletRequest req) {
	}
	
	public Attribute getAttribute(String name) {
		// Maps a submitted name back to an attribute: with a non-empty prefix, names lacking it
		// give null. Example: prefix "decl." and "decl.sender.code" look up "sender.code".
		if (prefix.length()>0) {
			if (!name.startsWith(prefix)) return null;
			name = name.substring(prefix.length());
		}		
		return type.getAttribute(name);
	}
	
	public String getAnnotation(String name) {
		// First value of a type-level annotation, or null when there is no type or no such
		// annotation.
		if (type== null) return null;
		String[] str = type.getAnnotation(name);
		if (str!=null && str.length>0) {
			return str[0];
		}
		return null;
	}
	
	public void update(Parameters param) {
		// Uses the form's own prefix, so the parameter names must match those makeName produced.
		update(param, prefix);
	}
	
	public void update(Parameters param, String inPrefix) {
		// Copies every matching request parameter into the instance; names that do not resolve to
		// an attribute are skipped.
		Enumeration<String> en = param.getParametersNames();
		if (instance != null) {
			log.info("Form.update id="+instance.id()+". Type="+instance.getType().getName());
		}
		while (en.hasMoreElements()) {
		 String name = en.nextElement();
		 String value = param.getParameterValue(name);
		 // Empty strings become null, so an emptied field is stored as null rather than "".
		 if (value!=null && value.length()==0) value = null;
		 // Names without the prefix are skipped; the remainder after the prefix is the attribute
		 // path.
		 if (inPrefix.length()>0) {
			 if (!name.startsWith(inPrefix)) continue;
			name = name.substring(inPrefix.length());
		 }
		 
		 Attribute attr = type.getAttribute(name);
		 if (attr!=null) {
			Object obj = null;
			// Date attributes with a datePattern meta are parsed with bDate and that pattern; all
			// other values, Dates without a pattern included, go through b with the attribute's
			// value class.
			if (attr.getValueClass().getName().equals(Date.class.getName())) {
				String fv = Util.getFirstValueOfMeta(type, name, "datePattern");
				if (fv!=null) {
					obj = bDate(value, fv);
				}else{
					obj = b(attr.getValueClass(), value);
				}
			}else{
				obj = b(attr.getValueClass(), value);
			}
			
			// Strings longer than a positive ValueAttribute length are cut, e.g. length 3 turns
			// "ABCDE" into "ABC"; a length of 0 or less disables the cut.
			if (obj instanceof String && ((ValueAttribute)attr).getLength() >0) {
				if (((String)obj).length()>((ValueAttribute)attr).getLength()) {
					obj = ((String)obj).substring(0,((ValueAttribute)attr).getLength());
				}
			}

			// Doubles are rounded HALF_UP to the attribute's scale via their decimal string, so
			// 1.005 with scale 2 becomes 1.01; a scale of 0 leaves the value unchanged.
			if (obj instanceof Double) {
				int scale = ((ValueAttribute)attr).getScale();
				if (scale>0) {
					BigDecimal res = new BigDecimal(""+obj).setScale(scale,BigDecimal.ROUND_HALF_UP);
					obj = new Double(res.doubleValue());
				}
			} 

			Util.set(instance, obj, name);
		 }
		 
		};
		
		
	}
	
	public void update(String id, String value) {
		// Single-value variant: the id has no prefix, the same empty-to-null and length cut apply,
		// but there is no date pattern and no rounding.
		if (value!=null && value.length()==0) value = null;
		Attribute attr = type.getAttribute(id);
		if (attr!=null) {
			Object obj = b(attr.getValueClass(), value);
			
			if (obj instanceof String && ((ValueAttribute)attr).getLength() >0) {
				if (((String)obj).length()>((ValueAttribute)attr).getLength()) {
					obj = ((String)obj).substring(0,((ValueAttribute)attr).getLength());
				}
			}
			
			Util.set(instance, obj, id);
		}
	}
	
	public void validate() {
	}
	
	public void validate(String id) {
	}

	public Type getType() {
		return type;
	}	
	
	public void setType(Type type) {
		this.type = type;
	}

	public Instance getInstance() {
		return instance;
	}

	public void setInstance(Instance ins) {
		this.instance = ins;
	}
	
	public boolean isComponent(String name) {
		// False for unknown names as well as for non-component attributes.
		Attribute attr = type.getAttribute(name);
		if (attr!=null) {
			return attr.isComponent();
		}
		return false;
	}	
	
	public boolean isAvailable(String name) {
		// Checks only the type's availability, not the AvalabilityCondition classes.
		Attribute attr = type.getAttribute(name);
		if (attr!=null) {
			return type.isAvailable(attr);
		}
		return false;
	}
	
	public void store() {
	}
	
	public CollectionForm getCollection(String id){
		// Returns null when the attribute is unknown or unavailable or the collection is null;
		// otherwise it wraps the collection with its element type and the id.
		Collection<Instance> col = (Collection<Instance>)Util.get(instance, id);
		Attribute<Collection<Instance>> attr = type.getAttribute(id);
		if (attr!=null && !type.isAvailable(attr)) return null;
		if (attr==null) return null;
		if (col!=null) {
			return new CollectionForm(col,Util.getValueType(attr),id);
		}
		return null;
	}
	
	public Collection<Instance> getChildCollection(String id){
		// Reads the raw collection without any availability check.
		return (Collection<Instance>)Util.get(instance, id);		
	}	
	
	public String getChildTypeName(String id){
		// Element type name of a multiple Instance attribute, or null when there is no such
		// attribute.
		Attribute<Collection<Instance>> attr = type.getMultipleAttribute(Instance.class, id);
		return attr==null ? null : Util.getValueType(attr).getName();
	}
	
	public boolean isDate(String id) {
		// Each type test returns false for an unknown id and otherwise checks the attribute's
		// value class.
		Attribute attr = type.getAttribute(id);
		if (attr!=null) return isDate(attr.getValueClass());
		return false;
	}
	
	public boolean isDouble(String id) {
		Attribute attr = type.getAttribute(id);
		if (attr!=null) return isDouble(attr.getValueClass());
		return false;
	}
	
	public boolean isFloat(String id) {
		Attribute attr = type.getAttribute(id);
		if (attr!=null) return isFloat(attr.getValueClass());
		return false;
	}	
	
	public boolean isInteger(String id) {
		Attribute attr = type.getAttribute(id);
		if (attr!=null) return isInteger(attr.getValueClass());
		return false;
	}
	
	public Object getValue(String id) {
		return Util.get(instance, id);
	}
	
	public Boolean getBoolean(String id){
		// The stored value must be a Boolean or null, otherwise the cast throws
		// ClassCastException.
		return (Boolean)getValue(id);
	}
	
	public List<String> getSimpleErrors(){
		return errors;		
	}
	
	public void setSimpleErrors(List<String> list) {
		errors = list;
	}
	
	//Можно задать значение по умолчанию
	public String get(String id, String def) {
		// Returns def when the stored value converts to an empty string.
		String tmp = c(Util.get(instance,id));
		if (tmp.length()==0) {
			tmp = def;
		}
		return tmp;
	}
	
    private Double getTabIndex(Attribute attr){
    	// A null attribute gives -1.0 and a missing annotation 0.0. The first "tabindex" value is
    	// parsed as a Double, so "5" prints as "5.0" in markup and a non-numeric value throws
    	// NumberFormatException.
    	if(attr == null){
     	   return -1d;
     	}
        String[] index = attr.getAnnotation("tabindex");
        if(index != null && index.length>0)
           return new Double(index[0]);
        return 0d;
    }

    public Object getMapping(String key) {
    	return paramMapping==null ? null : paramMapping.get(key);
    }

    public void putMapping(String key, Object obj) {
    	// The map is created on first use and a repeated key replaces the earlier value.
    	if (paramMapping == null) paramMapping = new HashMap<String, Object>();
    	paramMapping.put(key, obj);
    }
    
    public String getFirstValueOfMeta(String name) {
    	// Both lookups go through Util against the form's type.
    	return Util.getFirstValueOfMeta(type, name);
    }
    
    public String getFirstValueOfMeta(String attrName, String metaName) {
    	return Util.getFirstValueOfMeta(type, attrName, metaName);
    }
    
    //Определение wareIndex
    public short defineWareIndex() {
    	// Returns the stored wareIndex if present; otherwise finds the instance's 1-based position
    	// in declaration.wares, stores it as wareIndex and returns it, or -1 when there is no
    	// instance, no collection or no match.
    	if (getInstance()==null) return -1;
    			
    	Short sh = (Short)Util.get(getInstance(), "wareIndex");
    	if (sh != null) return sh;
    	
    	short ind = 1;
    	Collection<Instance> col = getChildCollection("declaration.wares");
    	if (col==null) return -1;
    	
    	// The first pass matches by id, which finds saved wares; the second pass matches by
    	// equals, which also covers wares whose id is still null. Example: a ware third in the
    	// collection gets 3.
    	for(Instance ware: col) {
    		if (ware.id()!=null && ware.id().equals(getInstance().id())) {
    			Util.set(getInstance(), new Short(ind), "wareIndex"); 	    			
    			return ind;
    		}
    		ind++;
    	}
    	
    	ind = 1;
    	for(Instance ware: col) {
    		if (ware !=null && ware.equals(getInstance())) {
    			Util.set(getInstance(), new Short(ind), "wareIndex");
    			return ind;
    		}
    		ind++;
    	}
    	
    	return -1;
    }
    //ecIndex для транзитной декларации
    public short defineThroughWareEcIndex() {
    	// Counts the wares of every waybill before the instance's own waybill and adds the ware's
    	// own wareIndex. Example: preceding waybills with 4 and 3 wares and wareIndex 2 give 4 + 3
    	// + 2 = 9; -1 when there is no instance, no waybill collection or no matching waybill.
    	Short colSize = 0;
    	short index = 0;
    	Instance ware = getInstance();
    	if (ware == null) return -1;
    	
    	Instance declaration = (Instance)Util.get(ware, "declaration");
    	Instance currentWaybill = (Instance)Util.get(ware, "individualWaybill");
    	Collection<Instance> individualWaybill = Util.getCollection(declaration, "individualWaybill");
    	if (individualWaybill != null) {
    		for (Instance waybill : individualWaybill) { //берем транспортные накладные
    			if (currentWaybill.equals(waybill)){ //если нужная накладная, берем из нее необходимые данные
    				// The ware's wareIndex must already be set; a null value here throws
    				// NullPointerException on unboxing.
    				index = (short)((Short)Util.get(ware, "wareIndex") + colSize);
    				return index;
    			}
    			else { //данные у неинтересующей транспортной накладной
    				colSize = (short)(colSize + (short)Util.getCollectionSize(waybill, "wares"));
    			}
    		}
    	} else {
    		return -1;
    	}
    	return -1;
    }    
		
    //Определение wareIndex по товарам товарной партии
    public short defineWareEpiIndex() {
    	// Same two-pass search and caching as defineWareIndex, but over wareConsignment.wares.
    	if (getInstance()==null) return -1;
    			
    	Short sh = (Short)Util.get(getInstance(), "wareIndex");
    	if (sh != null) return sh;
    	
    	short ind = 1;
    	Collection<Instance> col = getChildCollection("wareConsignment.wares");
    	if (col==null) return -1;
    	
    	for(Instance ware: col) {
    		if (ware.id()!=null && ware.id().equals(getInstance().id())) {
    			Util.set(getInstance(), new Short(ind), "wareIndex");
    			return ind;
    		}
    		ind++;
    	}
    	
    	ind = 1;
    	for(Instance ware: col) {
    		if (ware !=null && ware.equals(getInstance())) {
    			Util.set(getInstance(), new Short(ind), "wareIndex");
    			return ind;
    		}
    		ind++;
    	}
    	
    	return -1;
    }	
    
    
    public short defineIndex(String collectionName, String indexName){
    	 // General form of the two index finders above: the cached index attribute and the
    	 // collection path are given by the caller, and the 1-based position found is stored under
    	 // indexName.
    	 if (getInstance()==null) return -1;
    	 Short sh = (Short)Util.get(getInstance(), indexName);
    	 if (sh != null) return sh;
    	 short ind = 1;
    	 Collection<Instance> col = getChildCollection(collectionName);
    	 if (col==null) return -1;
    	 for(Instance ware: col) {
    	  if (ware.id()!=null && ware.id().equals(getInstance().id())) {
    	   Util.set(getInstance(), new Short(ind), indexName);    
    	   return ind;
    	  }
    	  ind++;
    	 }
    	 ind = 1;
    	 for(Instance ware: col) {
    	  if (ware !=null && ware.equals(getInstance())) {
    	   Util.set(getInstance(), new Short(ind), indexName);
    	   return ind;
    	  }
    	  ind++;
    	 }
    	 return -1;
    	}
    
	/**
	 * Проверка условий доступности из аннотации AvalabilityCondition
	 */
	public boolean isAvalableCondition(String id) {
		// Each class named in the type's AvalabilityCondition annotation is loaded and
		// instantiated on every call. The first one that rejects the instance and id makes the
		// result false; with no classes listed the result is true.
		String[] conds = type.getAnnotation("AvalabilityCondition");
		if (conds == null || conds.length<=0) return true;
		for(String className : conds) {
			try {
				AvailabilityCondition ac = (AvailabilityCondition)Class.forName(className).newInstance();
				if (!ac.isAvailable(instance, id)) return false;
			} catch (Exception e) {
				// A class that fails to load, instantiate or run is logged and skipped, so it does
				// not make the field unavailable.
				log.error(e.getMessage(), e);
			} 
		}
		return true;
	}
	
	/**
	 * Проверка, доступно ли поле или оно не empty
	 */
	public boolean isAttributeAvailableOrNoNull(String id, String code) {
		// A field counts as available when its document code allows it or when the instance
		// already holds a value for it.
		if (isAttributeAvailable(id, code) || !Util.isEmptyOrNull(getInstance(), id)) return true;
		return false;
	}
	
	/* Проверяем, подходит ли код вид документа для поля
	 */
	public boolean isAttributeAvailable(String id, String code) {
		// Codes that are null or shorter than 5 characters pass; longer codes are checked against
		// the attribute's ExcDocumentCodes first, then IncDocumentCodes, by substring. Example:
		// code "09023" with IncDocumentCodes "09%" passes through the two-character "09%" form,
		// while an exclusion match returns false even if the include list also matches.
		if (showAll) return true;	
		if (code!=null && code.length()>=5) {
			String incCodes = Util.getFirstValueOfMeta(type, id, "IncDocumentCodes");
			String excCodes = Util.getFirstValueOfMeta(type, id, "ExcDocumentCodes");
			if (excCodes!=null) {
				if (excCodes.contains(code) || excCodes.contains(code.substring(0, 2) + "%")) return false;
			}
			if (incCodes == null) return true;
			if (incCodes.contains(code) || incCodes.contains(code.substring(0, 2) + "%")) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	public boolean isShowingAll() {
		return showAll;
	}
	
	/**
	 * Определение версии декларации
	 * @param instance
	 * @param typesName - массив типов декларации где поля скрыты
	 * @return returns true if old scheme
	 */
	public boolean isOldSchemeForEPI(Instance instance, String[] typesName){
		// True when the instance's type name is one of typesName; false for a null instance.
		if(instance != null){
			String instanceTypeName = instance.getType().getName();
			List<String> typesNameList = new ArrayList<String>(Arrays.asList(typesName));
			if(typesNameList.contains(instanceTypeName))
				return true;
		}
		return false;
	}
	
	public String getString(String str) {
		// Returns its argument unchanged.
		return str;
	}
}
