/*
 * Filters regions as the synchronizing parent does, except that no JSON is produced when nothing
 * was found and the filter instance's code is "000".
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;

import java.util.Collection;

import org.configurator.Instance;

/**
 * Контрол для фильтраци регионов
 */
public class RegionControl extends SynchronizeControl implements Control {

    @Override
    protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
        param.getParameterValue("typeName");
        // Пустой результат по коду "000" не отображаем
        String code = (String) Util.get(getFilterInstance(), "code");
        if (col.size() == 0 && (code != null && code.equals("000"))) {
            return;
        }
        super.createJSON(col, param, name);
    }
}
