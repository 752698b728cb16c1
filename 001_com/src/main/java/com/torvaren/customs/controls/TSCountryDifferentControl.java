/*
 * Passes an unmatched country lookup to SynchronizeControl's handling unless the declaration's
 * origin country is "РАЗНЫЕ" (compared after upper-casing); lookups with results produce nothing
 * here.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class TSCountryDifferentControl extends SynchronizeControl
{
  @Override
protected void createJSON(Collection<Instance> col, Parameters param, String name)
    throws Exception
  {
    Form form = (Form)this.current.getSessionObject("_form");
    if (col.size() == 0) {
      Instance dec = form.getInstance();
      String country = (String)Util.get(dec, "originCountry.short");
      // A null origin country also falls through to the parent's handling.
      if ((country == null) || (!country.toUpperCase().equals("РАЗНЫЕ"))) super.createJSON(col, param, name);
    }
  }
}
