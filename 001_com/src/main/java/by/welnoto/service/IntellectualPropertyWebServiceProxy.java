/*
 * Wraps the remote service behind a stub created lazily from a fresh locator, and keeps the
 * endpoint address in step between proxy and stub. An endpoint given to the constructor or to
 * setEndpoint overrides the stub's address property. Without one, the proxy adopts the stub's own
 * address once initialised. sendOutputData and the getter retry initialisation while no stub
 * exists.
 */
package by.welnoto.service;

public class IntellectualPropertyWebServiceProxy implements IntellectualPropertyWebService {

    private String _endpoint = null;
    private IntellectualPropertyWebService intellectualPropertyWebService = null;

    public IntellectualPropertyWebServiceProxy() {
        _initIntellectualPropertyWebServiceProxy();
    }

    public IntellectualPropertyWebServiceProxy(String endpoint) {
        _endpoint = endpoint;
        _initIntellectualPropertyWebServiceProxy();
    }

    /**
     * A ServiceException from the locator is swallowed and leaves the stub null, so the next
     * getter or sendOutputData call tries again.
     */
    private void _initIntellectualPropertyWebServiceProxy() {
        try {
            intellectualPropertyWebService = (new IntellectualPropertyWebServiceImplServiceLocator()).getIntellectualPropertyWebServiceImplPort();
            if (intellectualPropertyWebService != null) {
                if (_endpoint != null)
                    ((javax.xml.rpc.Stub) intellectualPropertyWebService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((javax.xml.rpc.Stub) intellectualPropertyWebService)._getProperty("javax.xml.rpc.service.endpoint.address");
            }

        }
        catch (javax.xml.rpc.ServiceException serviceException) {
        }
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * If the stub does not exist yet, only the field is set; initialisation later pushes this
     * non-null value into the stub.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        if (intellectualPropertyWebService != null)
            ((javax.xml.rpc.Stub) intellectualPropertyWebService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);

    }

    public IntellectualPropertyWebService getIntellectualPropertyWebService() {
        if (intellectualPropertyWebService == null)
            _initIntellectualPropertyWebServiceProxy();
        return intellectualPropertyWebService;
    }

    public OutputIntellectualPropertyData[] sendOutputData(InputIntellectualPropertyData[] goodsList) throws java.rmi.RemoteException {
        if (intellectualPropertyWebService == null)
            _initIntellectualPropertyWebServiceProxy();
        return intellectualPropertyWebService.sendOutputData(goodsList);
    }


}
