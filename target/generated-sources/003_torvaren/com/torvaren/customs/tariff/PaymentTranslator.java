package com.torvaren.customs.tariff;

import org.configurator.Instance;

public interface PaymentTranslator {

	public Instance findUnit(String code);
	public Instance findCurrency(String code);
}
