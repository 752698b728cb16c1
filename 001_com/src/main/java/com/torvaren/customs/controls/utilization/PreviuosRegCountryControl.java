package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;

import java.util.Collection;

import org.configurator.Instance;

/**
 * Контроль поля "Код страны регистрации/Альфа-2": при значении 000 оба поля заполняются значением 000.
 *
 */
public class PreviuosRegCountryControl extends SynchronizeControl {

	/**
	 * Вызов контроля для JSON
	 * @param col Коллекция данных из словаря.
	 * @param param Параметры.
	 * @param name Поле, для которого нужно сделать данные.
	 * @throws Exception В случае ошибки.
	 * @see {@link com.torvaren.customs.controls.SynchronizeControl#createJSON(Collection, Parameters, String)}
	 */
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		// Two cases force "000": this field has code 000, or alpha2 is 000 while the code is
		// empty. In both cases the dictionary lookup of the parent is skipped.
		if ((name.equals("RegistrationCountry") && param.getParameterValue("RegistrationCountry.code").equals("000"))
				|| (param.getParameterValue("RegistrationCountry.alpha2").equals("000") && param.getParameterValue("RegistrationCountry.code").equals(""))) {
			Choice ch = new Choice();
			ch.add("RegistrationCountry.code", "", "000", 0);
			ch.add("RegistrationCountry.alpha2", "", "000", 0);
			definition.addChoice(ch);
		} else {
			// Any other value goes through the normal dictionary synchronisation.
			super.createJSON(col, param, name);
		}
	}

}
