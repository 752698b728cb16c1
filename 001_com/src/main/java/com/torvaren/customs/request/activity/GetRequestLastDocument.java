/*
 * Finds the newest document of a request and leaves it, parsed, in the session under rq_doc. The
 * request record is read from the configurator's Request type to get its status. Statuses 0 and 1
 * yield a placeholder DefaultDocument. Any other status makes the SoftBox service return the
 * highest document id for the message type mapped to that status; that document's XML is then
 * fetched and parsed by the creator chosen from its type. process sets the type factory field
 * first because getRequest reads it.
 */
package com.torvaren.customs.request.activity;

import by.nces.ecd.service.GetFlDataIn;
import by.nces.ecd.service.GetFlDataOut;
import by.nces.ecd.service.GetMaxLnIdIn;
import by.nces.ecd.service.GetMaxLnIdOut;
import by.nces.softbox.service.SoftBoxServiceProxy;

import com.torvaren.customs.request.DocumentCreatorFactory;
import com.torvaren.customs.request.RequestStatus;
import com.torvaren.customs.request.RequestStatuses;
import com.torvaren.customs.request.documents.AbstractDocument;
import com.torvaren.customs.request.documents.DefaultDocument;
import com.torvaren.customs.request.documents.creators.AbstractDocumentCreator;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Получает последний документ
 *
 */
public class GetRequestLastDocument implements Activity {

    /**
     * Логгер
     */
    private static final Logger log = Logger.getLogger(GetRequestLastDocument.class);
    /**
     * Обеспечивает управление хранилищем типов данных(конфигурационной
     * информации)
     */
    private TypeFactory fac;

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

        // Cleared first, so if no document is found or the service fails, the view sees no rq_doc
        // rather than one left from an earlier request.
        ctx.removeSessionObject("rq_doc");
        this.fac = ctx.getTypeFactory();
        final String username = (String) ctx.getSession().getAttribute("login");
        final String password = (String) ctx.getSession().getAttribute("password");
        final Long requestId = Long.parseLong((String) param.get("requestId"));
        Long lnType;
        Long lnId = 0L;
        // Null when zero or several records match the id.
        final Instance rq = this.getRequest(requestId);
        final Long statusId = (Long) Util.get(rq, "statusId");
        // A null status fails both checks and goes to the service branch, where getMsgType turns
        // it into an empty message type.
        if (new Long(0).equals(statusId) || new Long(1).equals(statusId)) {
            // setting default document
            final DefaultDocument doc = new DefaultDocument();
            doc.setRqId(requestId);
            // Type 0 names the placeholder document; its name comes from the status map entry (2,
            // 0).
            doc.setLnName(this.getFileName(ctx, 0L));
            doc.setRqDateOf((Date) Util.get(rq, "dateOf"));
            ctx.putSessionObject("rq_doc", doc);
        } else {
            // connect to nces and get last document
            final SoftBoxServiceProxy proxy = new SoftBoxServiceProxy();
            final GetMaxLnIdOut list = proxy.getMaxLnId(new GetMaxLnIdIn(username, password, requestId, this.getMsgType(ctx, statusId)));
            // A non-zero error from this call is dropped without logging, and rq_doc stays unset.
            if (list.getErrId() == 0) {
                lnId = list.getLN_ID();
                lnType = list.getLN_TYPE();
                final GetFlDataOut data = proxy.getFlData(new GetFlDataIn(lnId, username, password));
                if (data.getErrId() == 0) {
                    if (data.getFL_DATA() != null) {
                        final AbstractDocumentCreator creator = DocumentCreatorFactory.getCreator(lnType);
                        // Removes whitespace between a closing '>' and the next '<', so '<a>\n
                        // <b>' becomes '<a><b>' and indentation is not read as text content.
                        // Whitespace inside element text is kept.
                        final String fl = data.getFL_DATA().replaceAll("(?:>)(\\s*)<", "><");
                        // The creator is chosen by the document type reported by the service, not
                        // by the request status.
                        final AbstractDocument doc = creator.create(fl);
                        doc.setRqId(requestId);
                        doc.setLnId(lnId);
                        doc.setLnName(this.getFileName(ctx, lnType));
                        ctx.putSessionObject("rq_doc", doc);                        
                    }
                } else {
                    log.error("nces returned error " + data.getErrId() + ": " + data.getErrDescr());
                }
            }
        }
    }

    /**
     * Получает запрос
     * @param rqId - Номер запроса
     * @return - Запрос
     */
    private Instance getRequest(Long rqId) {
        final PredictableType type = (PredictableType) this.fac.getType("Request");
        final Instance ex = type.newInstance();
        Util.set(ex, rqId, "rqId");
        
        final Collection<Instance> col = type.filterByExample("Unique", ex).getInstances();
        
        // Zero or several matches both give null, so a duplicated id is treated like a missing
        // one.
        if (col.size() == 1) {
            return col.iterator().next();
        }

        return null;
    }

    /**
     * Получает тип сообщения
     * @param ctx - Контекст исполнения
     * @param statusId - Номер статус запроса
     * @return - Тип сообщения
     */
    private String getMsgType(Context ctx, Long statusId) {
        // Assumes RequestStatuses was stored in the session beforehand. getStatus looks up the key
        // (0, statusId).
        final RequestStatuses requestStatuses = (RequestStatuses) ctx.getSession().getAttribute("requestStatuses");
        if (statusId != null) {
            final RequestStatus status = requestStatuses.getStatus(statusId);
            if (status != null) {
                return status.getMsgType();
            }
        }
        // Returns an empty string rather than null when the status is null or unmapped, and the
        // service query is still sent with it.
        return "";
    }

    /**
     * Получает имя файла
     * @param ctx - Контекст исполнения
     * @param typeId - Идентификатор типа файла
     * @return - Имя файла
     */
    private String getFileName(Context ctx, Long typeId) {
        final RequestStatuses requestStatuses = (RequestStatuses) ctx.getSession().getAttribute("requestStatuses");
        return requestStatuses.getFileName(typeId);
    }
}
