package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.activity.control.PaymentComissionControl;
import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Collection;

import org.configurator.Instance;

/**
 * Контроль на отображение ставки утилизационных сборов. <br/>
 * Если в словаре найдена ровно одна запись, то на форме
 * отображаются её наименование и коэффициенты, иначе таблица ставки скрывается.
 *
 */
public class ShowTopUTRateControl extends SynchronizeControl {
	
	/**
	 * Вызов контроля для JSON.
	 * @param col Коллекция данных из словаря.
	 * @param param Параметры.
	 * @param name Поле, для которого нужно сделать данные.
	 * @throws Exception В случае ошибки.
	 * @see {@link com.torvaren.customs.controls.SynchronizeControl#createJSON(Collection, Parameters, String)}
	 */
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		// The parent's data is built first, and the rate display is added after it.
		super.createJSON(col, param, name);
		String [] rateInfo = {"", "", "", ""};// результат
		// Exactly one record shows the rate table. Zero or several hide it with 'none'.
		if (col.size() == 1) { // один tops
			Instance rate = (Instance) col.iterator().next();
			rateInfo[0] = (String) Util.get(rate, "name");
			rateInfo[1] = Format.cc((Double)Util.get(rate, "coef1"));
		    rateInfo[2] = Format.cc((Double)Util.get(rate, "coef2"));
		    rateInfo[3] = Format.cc((Double)Util.get(rate, "coef3"));
		    // The name is passed through jsText because it goes inside a quoted JavaScript
		    // argument. The coefficients are inserted as formatted by Format.cc.
		    definition.addRunAfter("getTop().work.workInside._reloadTopUTRate('"+PaymentComissionControl.jsText(rateInfo[0])+
		    		"','"+rateInfo[1]+"','"+rateInfo[2]+"','"+rateInfo[3]+"','table');");
		}
		else {
			definition.addRunAfter("getTop().work.workInside._reloadTopUTRate('','','','','none');");
		}
		// Always written, with empty strings when no single record was found.
		current.putSessionObject("UTRateInfo", rateInfo);	 
	}

}
