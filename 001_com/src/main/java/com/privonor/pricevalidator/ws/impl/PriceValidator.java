/*
 * JAX-RPC service interface that exposes the endpoint address for the price validator port and
 * hands out client proxies for it. The proxy comes either from the configured address or from a
 * URL the caller gives.
 */
package com.privonor.pricevalidator.ws.impl;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface PriceValidator extends Service {

	public String getDeclarantServiceImplPortAddress();

	public com.privonor.pricevalidator.ws.PriceValidator getDeclarantServiceImplPort() throws ServiceException;

	public com.privonor.pricevalidator.ws.PriceValidator getDeclarantServiceImplPort(URL portAddress) throws ServiceException;
}
