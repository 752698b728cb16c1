/*
 * Value holder for a currency, its alpha3 code and an exchange rate, with equality over all three
 * fields. The no-argument constructor starts with empty strings and 0.0 instead of nulls.
 */
package com.torvaren.customs.activity.control;

public class CorrectionCurrency {
	private String currency;
	private String alpha3;
	private Double exchange;
	
	public CorrectionCurrency(){
		currency = "";
		alpha3 = "";
		exchange = 0.0;
	}
	
	public CorrectionCurrency(String curr, String alpha, Double exch){
		this.currency = curr;
		this.alpha3 = alpha;
		this.exchange = exch;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getAlpha3() {
		return alpha3;
	}
	public void setAlpha3(String alpha3) {
		this.alpha3 = alpha3;
	}
	public Double getExchange() {
		return exchange;
	}
	public void setExchange(Double exchange) {
		this.exchange = exchange;
	}
	
    /**
     * Combines the three fields with the usual multiply-by-31 scheme, and a null field contributes
     * 0.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alpha3 == null) ? 0 : alpha3.hashCode());
		result = prime * result
				+ ((currency == null) ? 0 : currency.hashCode());
		result = prime * result
				+ ((exchange == null) ? 0 : exchange.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object x){
		if (!(x instanceof CorrectionCurrency)) return false;
    	// Equality is false as soon as any of the six fields on either side is null. Otherwise all
    	// three must match, with the rate compared by Double.equals.
    	if ((this.currency == null) || (this.alpha3 == null) || (this.exchange == null) || (((CorrectionCurrency)x).currency == null) || (((CorrectionCurrency)x).alpha3 == null) || (((CorrectionCurrency)x).exchange == null)) return false;
    	if ((this.currency.equals(((CorrectionCurrency)x).currency)) && (this.alpha3.equals(((CorrectionCurrency)x).alpha3)) && (this.exchange.equals(((CorrectionCurrency)x).exchange))) return true;
    	else return false;
    }

	
}
