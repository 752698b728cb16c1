package com.torvaren.customs.filter;

import com.torvaren.ujs.engine.Activity;

public interface ClassFilter extends Activity {
    final static String CLASS_FILTER = "classFilter";

}
