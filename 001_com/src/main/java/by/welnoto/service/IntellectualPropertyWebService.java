/*
 * Remote interface that takes an array of goods inputs and returns an array of output records.
 */
package by.welnoto.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IntellectualPropertyWebService extends Remote {
    public OutputIntellectualPropertyData[] sendOutputData(InputIntellectualPropertyData[] goodsList) throws RemoteException;
}
