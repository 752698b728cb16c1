/*
 * Extends the synchronize control for country lookups. After the parent builds its JSON, a single
 * matched country record is copied into the session form's instance under the given field name.
 * The dependent party's identifier and address fields are then blanked, both in the instance and
 * in the client response, and a page reload and a focus target are scheduled. Nothing beyond the
 * parent's work happens unless exactly one record matched. The prefix of name decides both which
 * party group is cleared and which field gets focus.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class CountryReloadControl extends SynchronizeControl {

  @Override
  protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
    super.createJSON(col, param, name);
    // Zero or several matches leave the form untouched, since there is no single country to copy.
    if (col.size()!=1) return;
    Instance in = col.iterator().next();
    // The form instance lives in the session under "_form"; the country values are written into it
    // as nested paths name.code, name.alpha2 and name.short.
    Instance dec = ((Form)current.getSessionObject("_form")).getInstance();
    Util.set(dec, Util.get(in, "code"), name+".code");
    Util.set(dec, Util.get(in, "alpha2"), name+".alpha2");
    Util.set(dec, Util.get(in, "short"), name+".short");
    clearFields(dec, name);
    definition.addRunAfter("getTop().work.workInside.location.reload(true)");
    // The focus target depends on the newly copied country code; see defineField.
    current.putSessionObject("fieldForFocus",defineField(name, (String)Util.get(in, "code")));
  }
  
  private String defineField(String name, String code) {
    // A null or empty code counts the same as "112" and selects the party's code field; any other
    // code selects its foreign uniqueNumber field. For example, name "senderOrgBranch.x" with code
    // "999" gives "senderBranchForeign.uniqueNumber".
    boolean isRB = code==null || "".equals(code) || "112".equals(code);
    if (name.startsWith("recipientOrgReg")) {return isRB?"recipient.code":"recipientForeign.uniqueNumber";}
    if (name.startsWith("recipientOrgBranch")) {return isRB?"recipientBranch.code":"recipientBranchForeign.uniqueNumber";}
    if (name.startsWith("declarantOrgReg")) {return isRB?"declarant.code":"declarantForeign.uniqueNumber";}
    if (name.startsWith("declarantOrgBranch")) {return isRB?"declarantBranch.code":"declarantBranchForeign.uniqueNumber";}
    if (name.startsWith("carrierOrgReg")) {return isRB?"carrier.code":"carrierForeign.uniqueNumber";}
    if (name.startsWith("senderOrgReg")) {return isRB?"sender.code":"senderForeign.uniqueNumber";}
    if (name.startsWith("senderOrgBranch")) {return isRB?"senderBranch.code":"senderBranchForeign.uniqueNumber";}
    // Prefixes are checked in order, and a name matching none of them falls back to name +
    // ".code".
    return name+".code"; 
  }
  
  private void clearFields(Instance dec, String name) {
    // Unlike defineField, this method also maps the prefixes declarantCountry, carrierCountry and
    // operatorCountry to a component; any other name returns without clearing anything.
    String component = "";
    if (name.startsWith("recipientOrgReg")) {component = "recipient";}
    else if (name.startsWith("recipientOrgBranch")) {component = "recipientBranch";}
    else if (name.startsWith("declarantOrgReg")||name.startsWith("declarantCountry")) {component = "declarant";}
    else if (name.startsWith("declarantOrgBranch")) {component = "declarantBranch";}
    else if (name.startsWith("carrierOrgReg")||name.startsWith("carrierCountry")) {component = "carrier";}
    else if (name.startsWith("senderOrgReg")) {component = "sender";}
    else if (name.startsWith("senderOrgBranch")) {component = "senderBranch";}
    else if (name.startsWith("operatorCountry")) {component = "operator";}
    else return;
    
    // Each of the nine fields is blanked in the instance and then sent as an empty choice with the
    // same path, so the client form shows the same empty values.
    Util.set(dec, "", component+"Foreign.uniqueNumber");
    Util.set(dec, "", component+".code");
    Util.set(dec, "", component+".name");
    Util.set(dec, "", component+".postalCode");
    Util.set(dec, "", component+".region");
    Util.set(dec, "", component+".city");
    Util.set(dec, "", component+".streetHouse");
    Util.set(dec, "", component+".house");
    Util.set(dec, "", component+".room");
    Choice ch = new Choice();
    ch.add(component+"Foreign.uniqueNumber", "", "", 0);
    ch.add(component+".code", "", "", 0);
    ch.add(component+".name", "", "", 0);
    ch.add(component+".postalCode", "", "", 0);
    ch.add(component+".region", "", "", 0);
    ch.add(component+".city", "", "", 0);
    ch.add(component+".streetHouse", "", "", 0);
    ch.add(component+".house", "", "", 0);
    ch.add(component+".room", "", "", 0);
    definition.addChoice(ch);
  }
}
