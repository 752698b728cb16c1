/*
 * Sends the goods of an instance to the remote register and caches the answer in the session. It
 * loads the instance named by typeName and iid and collects its wares: a declaration contributes
 * all of them, a ware only itself. It then builds one input record per ware from its index and
 * goods code. It also maps each ware index to the ware's existing intellectual property
 * collection. On success, outputDataArray and intelPropMap go into the session for
 * IntellectPropertySearch; on RemoteException the exception is stored instead.
 */
package by.welnoto.service.activity;

import by.welnoto.service.InputIntellectualPropertyData;
import by.welnoto.service.IntellectualPropertyWebService;
import by.welnoto.service.IntellectualPropertyWebServiceImplServiceLocator;
import by.welnoto.service.OutputIntellectualPropertyData;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

//Metadata.type = Activity

public class IntellectualPropertyVerifier implements Activity {

    private static final Logger log = Logger.getLogger(IntellectualPropertyVerifier.class);

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) {
        Collection<Instance> goods;
        Instance good;
        Map<Integer, Collection<Instance>> wareIntelPropMap;


        TypeFactory fac = ctx.getTypeFactory();
        String iid = param.getParameterValue("iid");
        String typeName = param.getParameterValue("typeName");
        Type clazz = fac.getType(typeName);
        // iid must be a decimal number, otherwise new Long throws NumberFormatException.
        Long lid = new Long(iid);
        Instance ins = clazz.getInstance(lid);
        wareIntelPropMap = new HashMap<Integer, Collection<Instance>>();
        goods = null;
        // DTWare and DTDeclaration instances keep their objects in DTWareIPO; every other type
        // uses VDTIntellectualProperty.
        String collectionName = Util.instanceOf(ins, "DTWare") || Util.instanceOf(ins, "DTDeclaration") ? "DTWareIPO" : "VDTIntellectualProperty";
        // a single ware is checked on its own, a declaration with all its wares
        if (!Util.instanceOf(ins, "DTWare") && !Util.instanceOf(ins, "VDTWare"))
            goods = Util.getCollection(ins, "wares");
        else {
            // A single ware is wrapped in a list so it goes through the same loop as declaration
            // wares.
            goods = new ArrayList<Instance>();
            goods.add(ins);
        }

        Iterator<Instance> iter = goods.iterator();
        // Sized to the goods count, so i fills each slot in iteration order.
        InputIntellectualPropertyData result[] = new InputIntellectualPropertyData[goods.size()];
        int i = 0;
        while (iter.hasNext()) {
            InputIntellectualPropertyData data = new InputIntellectualPropertyData();
            good = iter.next();
            // wareIndex is stored as a Short and serves as both the goods number sent and the map
            // key.
            data.setGoodsNumber(((Short) Util.get(good, "wareIndex")).intValue());
            data.setCodeTnved((String) Util.get(good, "nomenclature.code"));
            result[i] = data;
            i++;
            // If two wares share an index, the later ware's collection replaces the earlier one in
            // the map.
            wareIntelPropMap.put(((Short) Util.get(good, "wareIndex")).intValue(), Util.getCollection(good, collectionName));
        }



        IntellectualPropertyWebServiceImplServiceLocator service = new IntellectualPropertyWebServiceImplServiceLocator();
        IntellectualPropertyWebService serviceInterface = null;
        OutputIntellectualPropertyData[] outputDataArray = null;

        try {
            // Username and password are set as stub properties before the call.
            serviceInterface = service.getIntellectualPropertyWebServiceImplPort();
            ((org.apache.axis.client.Stub) serviceInterface)._setProperty("javax.xml.rpc.security.auth.username", "objIntellectualProp");
            ((org.apache.axis.client.Stub) serviceInterface)._setProperty("javax.xml.rpc.security.auth.password", "<password>");
        } catch (ServiceException se) {
            se.printStackTrace();
        }

        try {

            // Both session objects are written only when the call returns normally, so after a
            // RemoteException any earlier values of outputDataArray and intelPropMap remain.
            outputDataArray = serviceInterface.sendOutputData(result);
            ctx.putSessionObject("outputDataArray", outputDataArray);
            ctx.putSessionObject("intelPropMap", wareIntelPropMap);
        } catch (RemoteException e) {
            log.error("ObjectsIntellectualProperty: no connection with server");
            ctx.putSessionObject("exception", e);
            e.printStackTrace();
        }
    }
}
