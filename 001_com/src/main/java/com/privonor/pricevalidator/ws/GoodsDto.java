package com.privonor.pricevalidator.ws;

import java.io.Serializable;

/**
 * A car to look up in the price list: its commodity code and the alpha-2 code of its country of origin.
 */
public class GoodsDto implements Serializable {

	private String nomenclatureCode;
	private String countryAlpha2;

	public GoodsDto(String nomenclatureCode, String countryAlpha2) {
		this.nomenclatureCode = nomenclatureCode;
		this.countryAlpha2 = countryAlpha2;
	}

	public String getNomenclatureCode() {
		return nomenclatureCode;
	}

	public String getCountryAlpha2() {
		return countryAlpha2;
	}
}
