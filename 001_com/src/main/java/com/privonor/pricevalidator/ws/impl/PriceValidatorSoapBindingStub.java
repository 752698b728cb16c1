/*
 * Calls the price validator's getInfo operation over SOAP 1.1 with Axis 1.4: a list of cars and a
 * rate date go out, and reference prices come back as SvhGoods rows. The static OperationDesc
 * holds the wrapped literal message shape, and the constructor fixes the service and the endpoint.
 * Each getInfo call builds a fresh Call in createCall, which copies the stub's cached settings and
 * registers the GoodsDto and SvhGoods bean mappings only for the stub's first call.
 */
package com.privonor.pricevalidator.ws.impl;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

import com.privonor.pricevalidator.ws.GoodsDto;
import com.privonor.pricevalidator.ws.SvhGoods;

/**
 * Axis 1.4 client of the price validator (document/literal wrapped, as wsdl2java generates it):
 * operation {@code getInfo} of namespace {@code http://ws.pricevalidator.privonor.com/}.
 */
public class PriceValidatorSoapBindingStub extends Stub implements com.privonor.pricevalidator.ws.PriceValidator {

	private static final String NS = "http://ws.pricevalidator.privonor.com/";

	private static final OperationDesc getInfo = new OperationDesc();

	static {
		// Both parameters are unqualified elements outside the header, and either may be left out
		// of the request.
		ParameterDesc cars = new ParameterDesc(new QName("", "cars"), ParameterDesc.IN,
				new QName(NS, "goodsDto"), GoodsDto[].class, false, false);
		cars.setOmittable(true);
		// applyRateDate is sent as xsd:dateTime from a Calendar.
		ParameterDesc date = new ParameterDesc(new QName("", "applyRateDate"), ParameterDesc.IN,
				Constants.XSD_DATETIME, Calendar.class, false, false);
		date.setOmittable(true);
		getInfo.setName("getInfo");
		// Parameters are added in the order cars, applyRateDate; invoke in getInfo passes its
		// arguments in that same order, and the two must match.
		getInfo.addParameter(cars);
		getInfo.addParameter(date);
		getInfo.setReturnType(new QName(NS, "svhGoods"));
		getInfo.setReturnClass(SvhGoods[].class);
		getInfo.setReturnQName(new QName("", "return"));
		getInfo.setStyle(Style.WRAPPED);
		getInfo.setUse(Use.LITERAL);
	}

	public PriceValidatorSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		// A null service gets a new Axis Service; any other service must also be an Axis Service,
		// because of the cast below.
		super.service = service == null ? new org.apache.axis.client.Service() : service;
		((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
		super.cachedEndpoint = endpointURL;
	}

	protected Call createCall() throws RemoteException {
		try {
			// Every request gets a new Call carrying the stub's current settings, so changes made
			// on the stub between calls apply to the next one.
			Call call = super._createCall();
			if (super.maintainSessionSet) {
				call.setMaintainSession(super.maintainSession);
			}
			if (super.cachedUsername != null) {
				call.setUsername(super.cachedUsername);
			}
			if (super.cachedPassword != null) {
				call.setPassword(super.cachedPassword);
			}
			call.setTargetEndpointAddress(super.cachedEndpoint);
			if (super.cachedTimeout != null) {
				call.setTimeout(super.cachedTimeout);
			}
			if (super.cachedPortName != null) {
				call.setPortName(super.cachedPortName);
			}
			Enumeration keys = super.cachedProperties.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				call.setProperty(key, super.cachedProperties.get(key));
			}
			// firstCall() is true once per stub, so both beans are registered with the first Call
			// only; the lock makes the check and the registration one step under concurrent calls.
			synchronized (this) {
				if (firstCall()) {
					call.setEncodingStyle(null);
					call.registerTypeMapping(GoodsDto.class, new QName(NS, "goodsDto"),
							BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
					call.registerTypeMapping(SvhGoods.class, new QName(NS, "svhGoods"),
							BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
				}
			}
			return call;
		}
		catch (Throwable t) {
			throw new AxisFault("Failure trying to get the Call object", t);
		}
	}

	public SvhGoods[] getInfo(GoodsDto[] cars, Calendar applyRateDate) throws RemoteException {
		// Without an endpoint URL the method fails before any Call is made.
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call call = createCall();
		call.setOperation(getInfo);
		call.setUseSOAPAction(true);
		call.setSOAPActionURI("");
		call.setEncodingStyle(null);
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		call.setOperationName(new QName(NS, "getInfo"));
		setRequestHeaders(call);
		setAttachments(call);
		Object resp = call.invoke(new Object[] {cars, applyRateDate});
		// A RemoteException returned as the reply is thrown instead of being converted.
		if (resp instanceof RemoteException) {
			throw (RemoteException) resp;
		}
		extractAttachments(call);
		return (SvhGoods[]) JavaUtils.convert(resp, SvhGoods[].class);
	}
}
