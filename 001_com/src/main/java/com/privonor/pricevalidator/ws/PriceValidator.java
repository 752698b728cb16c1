/*
 * Remote SOAP endpoint interface that sends an array of goods and a rate-application date and
 * returns an array of results.
 */
package com.privonor.pricevalidator.ws;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

public interface PriceValidator extends Remote {

	public SvhGoods[] getInfo(GoodsDto[] cars, Calendar applyRateDate) throws java.rmi.RemoteException; 
}
