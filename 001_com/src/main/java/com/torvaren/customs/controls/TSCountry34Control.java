/*
 * Handles the classifier lookup for a ware's country field. No match adds a not-found message,
 * several matches ask for filtering, and exactly one is copied onto the ware and may update the
 * declaration's origin country. The ware form comes from the current context and the declaration
 * form from its parent. The ware with wareIndex 1 sets the origin country; with more than one ware
 * the origin becomes the chosen country, or the fixed "РАЗНЫЕ"/"99"/"999" values when ware codes
 * disagree. Every request parameter prefixed with the field name is then answered with the
 * matching attribute of the found country.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

public class TSCountry34Control extends SynchronizeControl
{
  @Override
protected void createJSON(Collection<Instance> col, Parameters param, String name)
    throws Exception
  {
    Context parent = this.current.getParent();
    Form dec = (Form)parent.getSessionObject("_form");
    Form ware = (Form)this.current.getSessionObject("_form");

    if (col.size() == 0)
    {
      this.definition.addMessage("Такого значения в классификаторе не найдено.");
      return;
    }if (col.size() == 1)
    {
      Instance in = (Instance)col.iterator().next();

      Type type = in.getType();

      Short sh = (Short)Util.get(ware.getInstance(), "wareIndex");

      Util.set(ware.getInstance(), Util.get(in, "code"), "country.code");
      Util.set(ware.getInstance(), Util.get(in, "alpha2"), "country.alpha2");

      Collection<Instance> wares = (Collection)Util.get(dec.getInstance(), "wares");

      String shName = (String)Util.get(in, "short");
      String countryCode = (String)Util.get(in, "code");
      String alpha2 = (String)Util.get(in, "alpha2");

      // Only the ware with index 1 writes the origin country unconditionally; other wares affect
      // it only through the multi-ware check below.
      if (sh.shortValue() == 1) {
        Util.set(dec.getInstance(), shName, "originCountry.short");
        Util.set(dec.getInstance(), countryCode, "originCountry.code");
        Util.set(dec.getInstance(), alpha2, "originCountry.alpha2");
      }

      // When the wares have different countries, the declaration's origin country becomes "different"
      if (wares.size() > 1) {
        // code takes the first non-null ware country; later null codes are skipped, and the first
        // differing code sets the marker values and stops. So 112, null, 112 counts as the same
        // and 112, null, 643 as different.
        String code = null;
        boolean isDiffer = false;
        for (Instance w : wares)
        {
          String c = (String)Util.get(w, "country.code");
          if (code == null) {
            code = c;
          }
          else {
            if (c == null)
              continue;
            if (!code.equals(c))
            {
              Util.set(dec.getInstance(), "РАЗНЫЕ", "originCountry.short");
              Util.set(dec.getInstance(), "99", "originCountry.alpha2");
              Util.set(dec.getInstance(), "999", "originCountry.code");
              isDiffer = true;
              break;
            }
          }
        }if (!isDiffer) {
          // All non-null codes match, so the origin is set to the selected country even if some
          // wares have no country yet.
          Util.set(dec.getInstance(), shName, "originCountry.short");
          Util.set(dec.getInstance(), countryCode, "originCountry.code");
          Util.set(dec.getInstance(), alpha2, "originCountry.alpha2");
        }
      }

      Enumeration<String> en = param.getParametersNames();

      Choice ch = new Choice();
      while (en.hasMoreElements())
      {
        String el = en.nextElement();

        // For parameter "country.short" with name "country", attrName is "short" and is read from
        // the found instance; null values produce no choice entry.
        if ((el == null) || 
          (!el.startsWith(name + "."))) continue; String attrName = el.substring(el.indexOf(name + ".") + (name + ".").length());
        Object obj = Util.get(in, attrName);
        Attribute attr = type.getAttribute(attrName);

        if (obj == null) continue;
        String d = "";
        String[] desc = attr.getAnnotation("description");
        if ((desc != null) && (desc.length > 0)) {
          d = desc[0];
        }
        // Numeric values go into the choice unchanged; everything else is turned to text through
        // Format.c.
        if (((obj instanceof Double)) || ((obj instanceof Float)) || ((obj instanceof Integer)) || ((obj instanceof BigDecimal)))
        {
          ch.add(el, d, obj, 0);
        }
        else {
          ch.add(el, d, Format.c(obj), 0);
        }
      }
      this.definition.addChoice(ch);
    } else { this.definition.setNeedFilter(true);
    }
  }
}
