/*
 * Service contract for the remote interface: callers read the default port address, or get a port
 * bound either to that address or to a URL they supply.
 */
package by.welnoto.service;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface IntellectualPropertyWebServiceImplService extends Service {
    public String getIntellectualPropertyWebServiceImplPortAddress();

    public IntellectualPropertyWebService getIntellectualPropertyWebServiceImplPort() throws ServiceException;

    public IntellectualPropertyWebService getIntellectualPropertyWebServiceImplPort(URL portAddress) throws ServiceException;
}
