/*
 * Builds Axis client stubs for the remote intellectual property service and tracks the one
 * endpoint address they use. The address starts from the system property intellectualproperty.url,
 * with a built-in default. It can be replaced through setEndpointAddress before a port is
 * requested. Each port getter creates a new binding stub aimed at the current address and stamped
 * with the configured port name. The generic getPort variants hand out stubs only for interfaces
 * assignable to IntellectualPropertyWebService, and route by the local part of the port QName.
 */
package by.welnoto.service;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class IntellectualPropertyWebServiceImplServiceLocator extends Service implements IntellectualPropertyWebServiceImplService {

    public IntellectualPropertyWebServiceImplServiceLocator() {
    }


    public IntellectualPropertyWebServiceImplServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public IntellectualPropertyWebServiceImplServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * Read when the locator is constructed, so a later change to the system property does not
     * reach an existing locator; setIntellectualPropertyWebServiceImplPortEndpointAddress does.
     */
    private String IntellectualPropertyWebServiceImplPort_address = System.getProperty("intellectualproperty.url", "http://203.0.113.4:8080/rois/intellectualproperty");

    public String getIntellectualPropertyWebServiceImplPortAddress() {
        return IntellectualPropertyWebServiceImplPort_address;
    }

    /**
     * Applied to each stub through setPortName, so a change affects only stubs built afterwards.
     */
    private String IntellectualPropertyWebServiceImplPortWSDDServiceName = "IntellectualPropertyWebServiceImplPort";

    public String getIntellectualPropertyWebServiceImplPortWSDDServiceName() {
        return IntellectualPropertyWebServiceImplPortWSDDServiceName;
    }

    public void setIntellectualPropertyWebServiceImplPortWSDDServiceName(String name) {
        IntellectualPropertyWebServiceImplPortWSDDServiceName = name;
    }

    /**
     * A malformed address is wrapped in ServiceException instead of escaping as
     * MalformedURLException; a valid one is passed to the URL overload.
     */
    public IntellectualPropertyWebService getIntellectualPropertyWebServiceImplPort() throws ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(IntellectualPropertyWebServiceImplPort_address);
        } catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getIntellectualPropertyWebServiceImplPort(endpoint);
    }

    public IntellectualPropertyWebService getIntellectualPropertyWebServiceImplPort(URL portAddress) throws ServiceException {
        try {
            // The stub is given this locator as its service and the caller's URL as its endpoint.
            IntellectualPropertyWebServiceImplPortBindingStub _stub = new IntellectualPropertyWebServiceImplPortBindingStub(portAddress, this);
            _stub.setPortName(getIntellectualPropertyWebServiceImplPortWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            // Stub construction failure yields null rather than an exception, so callers must
            // check the result, as the proxy does.
            return null;
        }
    }

    public void setIntellectualPropertyWebServiceImplPortEndpointAddress(String address) {
        IntellectualPropertyWebServiceImplPort_address = address;
    }


    /**
     * Any failure while building the stub, including a malformed address, is rethrown as
     * ServiceException; an interface not assignable to IntellectualPropertyWebService falls
     * through to the final exception.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (IntellectualPropertyWebService.class.isAssignableFrom(serviceEndpointInterface)) {
                IntellectualPropertyWebServiceImplPortBindingStub _stub = new IntellectualPropertyWebServiceImplPortBindingStub(new java.net.URL(IntellectualPropertyWebServiceImplPort_address), this);
                _stub.setPortName(getIntellectualPropertyWebServiceImplPortWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared, so the namespace of the given QName does not affect
        // routing.
        String inputPortName = portName.getLocalPart();
        if ("IntellectualPropertyWebServiceImplPort".equals(inputPortName)) {
            return getIntellectualPropertyWebServiceImplPort();
        } else {
            // An unrecognised port name still gets a class-based stub, relabelled with the
            // caller's QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://service.welnoto.by/", "objIntellectualProp");
    }

    private java.util.HashSet ports = null;

    /**
     * The set is built on the first call, holds the single known port QName, and is reused on
     * later calls.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://service.welnoto.by/", "IntellectualPropertyWebServiceImplPort"));
        }
        return ports.iterator();
    }


    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // Only the one known port name is accepted; any other name raises ServiceException and
        // leaves the address unchanged.
        if ("IntellectualPropertyWebServiceImplPort".equals(portName)) {
            setIntellectualPropertyWebServiceImplPortEndpointAddress(address);
        } else
        { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws ServiceException {
        // Delegates by local part, so a QName with any namespace but the known local part is
        // accepted.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
