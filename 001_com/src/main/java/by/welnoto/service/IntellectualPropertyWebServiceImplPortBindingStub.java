/*
 * Calls the register's sendOutputData operation over SOAP 1.1 with Axis 1.4, sending goods rows
 * and converting the reply to OutputIntellectualPropertyData rows. The static OperationDesc holds
 * the message shape for all instances, and the constructor fixes the service and the endpoint.
 * Each sendOutputData call gets a fresh Call from createCall, which copies the stub's settings
 * onto it and registers the three bean mappings only for the stub's first Call.
 */
package by.welnoto.service;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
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

/**
 * Axis 1.4 client of the intellectual-property register (document/literal wrapped, as wsdl2java generates it):
 * operation {@code sendOutputData} of namespace {@code http://service.welnoto.by/}.
 */
public class IntellectualPropertyWebServiceImplPortBindingStub extends Stub implements IntellectualPropertyWebService {

    private static final String NS = "http://service.welnoto.by/";

    private static final OperationDesc sendOutputData = new OperationDesc();

    static {
        // goodsList is an unqualified element outside the SOAP header, and it may be left out of
        // the request.
        ParameterDesc param = new ParameterDesc(new QName("", "goodsList"), ParameterDesc.IN,
                new QName(NS, "inputIntellectualPropertyData"), InputIntellectualPropertyData[].class, false, false);
        param.setOmittable(true);
        sendOutputData.setName("sendOutputData");
        sendOutputData.addParameter(param);
        sendOutputData.setReturnType(new QName(NS, "outputIntellectualPropertyData"));
        sendOutputData.setReturnClass(OutputIntellectualPropertyData[].class);
        sendOutputData.setReturnQName(new QName("", "return"));
        sendOutputData.setStyle(Style.WRAPPED);
        sendOutputData.setUse(Use.LITERAL);
    }

    /**
     * BEANS and TYPES are parallel: entry i of one maps to the XML type named by entry i of the
     * other in namespace NS, so a new bean needs an entry at the same index in both.
     */
    private static final Class[] BEANS = {InputIntellectualPropertyData.class, OutputIntellectualPropertyData.class, Reestr.class};

    private static final String[] TYPES = {"inputIntellectualPropertyData", "outputIntellectualPropertyData", "reestr"};

    public IntellectualPropertyWebServiceImplPortBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // A null service gets a new Axis Service; any other service must also be an Axis Service,
        // because of the cast below.
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
    }

    protected Call createCall() throws RemoteException {
        try {
            // The stub's session flag, credentials, endpoint, timeout, port name and custom
            // properties are copied onto every new Call, so settings changed between requests
            // apply to the next one.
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
            // firstCall() is true once per stub, so the mappings are registered with the first
            // Call only; the lock makes the check and the registration one step under concurrent
            // requests.
            synchronized (this) {
                if (firstCall()) {
                    call.setEncodingStyle(null);
                    for (int i = 0; i < BEANS.length; i++) {
                        call.registerTypeMapping(BEANS[i], new QName(NS, TYPES[i]),
                                BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
                    }
                }
            }
            return call;
        } catch (Throwable t) {
            throw new AxisFault("Failure trying to get the Call object", t);
        }
    }

    public OutputIntellectualPropertyData[] sendOutputData(InputIntellectualPropertyData[] goodsList) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call call = createCall();
        call.setOperation(sendOutputData);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI("");
        call.setEncodingStyle(null);
        // Literal use means no xsi:type attributes and no multi-ref elements, so each value is
        // written inline.
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName(NS, "sendOutputData"));
        setRequestHeaders(call);
        setAttachments(call);
        Object resp = call.invoke(new Object[] {goodsList});
        // A RemoteException returned as the reply is thrown instead of being converted.
        if (resp instanceof RemoteException) {
            throw (RemoteException) resp;
        }
        extractAttachments(call);
        return (OutputIntellectualPropertyData[]) JavaUtils.convert(resp, OutputIntellectualPropertyData[].class);
    }
}
