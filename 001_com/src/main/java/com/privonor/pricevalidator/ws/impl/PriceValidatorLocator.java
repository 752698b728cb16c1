/*
 * Axis client service locator that builds SOAP binding stubs for the single price validator port.
 * The endpoint address is read from the "pricevalidator.url" system property when the locator is
 * created, with a built-in default. It can then be replaced through
 * setDeclarantServiceImplPortEndpointAddress or either setEndpointAddress overload. Every way of
 * getting a proxy, whether by address, by endpoint interface or by port QName, ends in a new
 * PriceValidatorSoapBindingStub. Each stub is bound to this locator and tagged with the current
 * WSDD service name. Address and port-name changes affect only stubs created after the change,
 * since each stub receives them at construction.
 */
package com.privonor.pricevalidator.ws.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class PriceValidatorLocator extends Service implements PriceValidator {

	public PriceValidatorLocator() {
	}

	public PriceValidatorLocator(EngineConfiguration config) {
		super(config);
	}

	public PriceValidatorLocator(String wsdlLoc, QName sName) throws ServiceException {
		super(wsdlLoc, sName);
	}

	// Use to get a proxy class for DeclarantServiceImplPort
	private String DeclarantServiceImplPort_address = System.getProperty("pricevalidator.url", "http://203.0.113.10:8080/priceValidator/ws/getInfo");

	/**
	 * Returns the address string as currently held, which is not checked as a URL until a stub is
	 * requested.
	 */
	public String getDeclarantServiceImplPortAddress() {
		return DeclarantServiceImplPort_address;
	}

	// The WSDD service name defaults to the port name.
	private String DeclarantServiceImplPortWSDDServiceName = "DeclarantServiceImplPort";

	/**
	 * Defaults to the port's local name, and is applied to each stub as its port name.
	 */
	public String getDeclarantServiceImplPortWSDDServiceName() {
		return DeclarantServiceImplPortWSDDServiceName;
	}

	public void setDeclarantServiceImplPortWSDDServiceName(String name) {
		DeclarantServiceImplPortWSDDServiceName = name;
	}

	/**
	 * Parses the stored address first, so a malformed value surfaces as a ServiceException
	 * wrapping the MalformedURLException before any stub is built.
	 */
	public com.privonor.pricevalidator.ws.PriceValidator getDeclarantServiceImplPort() throws ServiceException {
		URL endpoint;
		try {
			endpoint = new URL(DeclarantServiceImplPort_address);
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		return getDeclarantServiceImplPort(endpoint);
	}

	/**
	 * Each call builds a new stub, and nothing is cached or shared between callers.
	 */
	public com.privonor.pricevalidator.ws.PriceValidator getDeclarantServiceImplPort(URL portAddress) throws ServiceException {
		try {
			PriceValidatorSoapBindingStub _stub = new PriceValidatorSoapBindingStub(portAddress, this);
			_stub.setPortName(getDeclarantServiceImplPortWSDDServiceName());
			return _stub;
		}
		catch (AxisFault e) {
		}
		// Reached only when stub construction throws AxisFault, so callers of either
		// getDeclarantServiceImplPort overload must handle a null result.
		return null;
	}

	public void setDeclarantServiceImplPortEndpointAddress(String address) {
		DeclarantServiceImplPort_address = address;
	}

	/**
	 * For the given interface, get the stub implementation.
	 * If this service has no port for the given interface,
	 * then ServiceException is thrown.
	 */
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			// Accepts the PriceValidator endpoint interface or any subtype of it, and every other
			// class falls through to the ServiceException below.
			if (com.privonor.pricevalidator.ws.PriceValidator.class.isAssignableFrom(serviceEndpointInterface)) {
				// Any failure here, including a malformed stored address, is caught by the
				// Throwable handler and rethrown as a ServiceException.
				PriceValidatorSoapBindingStub _stub = new PriceValidatorSoapBindingStub(new URL(DeclarantServiceImplPort_address), this);
				_stub.setPortName(getDeclarantServiceImplPortWSDDServiceName());
				return _stub;
			}
		}
		catch (Throwable t) {
			throw new ServiceException(t);
		}
		throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	/**
	 * For the given interface, get the stub implementation.
	 * If this service has no port for the given interface,
	 * then ServiceException is thrown.
	 */
	public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
		// A null port name falls back to lookup by interface alone.
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		String inputPortName = portName.getLocalPart();
		// Only the local part is compared, so any namespace on the QName is ignored. This path can
		// return null on AxisFault, unlike the interface-based path, which throws instead.
		if ("DeclarantServiceImplPort".equals(inputPortName)) {
			return getDeclarantServiceImplPort();
		}
		else {
			// For any other port name, the stub is still built from the interface lookup. Its port
			// name is then overridden with the full QName supplied by the caller.
			Remote _stub = getPort(serviceEndpointInterface);
			((Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	public QName getServiceName() {
		// Fixed service QName, and its namespace matches the one used for the port in getPorts.
		return new QName("http://impl.ws.pricevalidator.privonor.com/", "priceValidator");
	}

	/**
	 * Created lazily on the first getPorts call and never cleared.
	 */
	private HashSet ports = null;

	/**
	 * The iterator always yields exactly one QName, the price validator port.
	 */
	public Iterator getPorts() {
		if (ports == null) {
			ports = new HashSet();
			ports.add(new QName("http://impl.ws.pricevalidator.privonor.com/", "DeclarantServiceImplPort"));
		}
		return ports.iterator();
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(String portName, String address) throws ServiceException {

		// The match is exact and case-sensitive, so any other name, including null, is rejected
		// with a ServiceException.
		if ("DeclarantServiceImplPort".equals(portName)) {
			setDeclarantServiceImplPortEndpointAddress(address);
		}
		else
		{
			throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
		}
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(QName portName, String address) throws ServiceException {
		// Only the local part is used, so a null QName fails with NullPointerException before any
		// name check.
		setEndpointAddress(portName.getLocalPart(), address);
	}

}
