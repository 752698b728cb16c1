/*
 * Loads the list of documents attached to a request from the SoftBox service, using the login and
 * password kept in the session. The list is stored in the session under ln_list for the view. Each
 * returned element becomes a DefaultDocument whose display name comes from the RequestStatuses map
 * in the session. The list is sorted by DefaultDocument's natural order. After a service error or
 * an empty reply, an empty list is stored instead of a stale one.
 */
package com.torvaren.customs.request.activity;

import by.nces.ecd.service.FlListElement;
import by.nces.ecd.service.GetFlListIn;
import by.nces.ecd.service.GetFlListOut;
import by.nces.softbox.service.SoftBoxServiceProxy;

import com.torvaren.customs.request.RequestStatuses;
import com.torvaren.customs.request.documents.DefaultDocument;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;

/**
 * Получение списка документов запроса.
 *
 */
public class GetRequestDocuments implements Activity {

    private static final Logger log = Logger.getLogger(GetRequestDocuments.class);

    /**
     * Вызывается контроллером для каждого действия, которое требуется обработать.
     * @param ctx - Контекст исполнения
     * @param mapping - Informs struts's controller about action mapping
     * @param request - Текущий http запрос
     * @param response - Текущий http ответ
     * @param param - Параметры переданные с запросом
     * @throws Exception
     */
    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        // Removed first, so a failure later in this method, such as a bad requestId, does not
        // leave the previous request's list in the session.
        ctx.removeSessionObject("ln_list");

        final String username = (String) ctx.getSession().getAttribute("login");
        final String password = (String) ctx.getSession().getAttribute("password");
        // Throws NumberFormatException if requestId is missing or not a number, before the service
        // is called.
        final Long requestId = Long.parseLong((String) param.get("requestId"));
        final SoftBoxServiceProxy proxy = new SoftBoxServiceProxy();
        final GetFlListOut list = proxy.getFlList(new GetFlListIn(username, password, requestId));
        // Must already be in the session. If it is absent, the loop below fails on its first
        // element with a NullPointerException.
        final RequestStatuses statuses = (RequestStatuses) ctx.getSession().getAttribute("requestStatuses");
        final List<DefaultDocument> lnList = new ArrayList<DefaultDocument>();
        if (list.getErrId() == 0) {
            if (list.getFlList() != null) {
                for (FlListElement object : list.getFlList()) {
                    final DefaultDocument doc = new DefaultDocument();
                    doc.setRqId(requestId);
                    doc.setEdPostfix(object.getED_POSTFIX());
                    doc.setLnId(object.getLN_ID());
                    doc.setLnType(object.getLN_TYPE());
                    Date lnDate = Format.bDateTime(object.getLN_DATEOF());
                    doc.setLnDateOf(lnDate);
                    // getFileName looks the type up under the key (2, type). An unknown type gives
                    // a null name, not an error.
                    doc.setLnName(statuses.getFileName(object.getLN_TYPE()));
                    lnList.add(doc);
                }
                // Collections.sort requires DefaultDocument to be Comparable; the resulting order
                // is defined by its compareTo.
                Collections.sort(lnList);
            } else {
                log.info("Documents not found for current request");       
            }
        } else {
            // Logged at info level, while the single-document activities log the same case as an
            // error.
            log.info("nces returned error " + list.getErrId() + ": " + list.getErrDescr());            
        }
        ctx.putSessionObject("ln_list", lnList);
    }
}
