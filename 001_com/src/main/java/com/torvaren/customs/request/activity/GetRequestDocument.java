package com.torvaren.customs.request.activity;

import by.nces.ecd.service.GetFlDataIn;
import by.nces.ecd.service.GetFlDataOut;
import by.nces.softbox.service.SoftBoxServiceProxy;

import com.torvaren.customs.request.DocumentCreatorFactory;
import com.torvaren.customs.request.RequestStatuses;
import com.torvaren.customs.request.documents.AbstractDocument;
import com.torvaren.customs.request.documents.DefaultDocument;
import com.torvaren.customs.request.documents.creators.AbstractDocumentCreator;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Format;

import java.io.IOException;
import java.io.OutputStream;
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
 * Получение документа запроса
 *
 */
public class GetRequestDocument implements Activity {

    /**
     * Логгер
     */
    private static final Logger log = Logger.getLogger(GetRequestDocument.class);
    /**
     * Тип для документа скачиваемого из ЭП
     */
    private static final String CONTENT_TYPE = "application/zip";
    /**
     * Обеспечивает управление хранилищем типов данных(конфигурационной
     * информации)
     */
    private TypeFactory fac;

    /**
     * Вызывается контроллером для каждого действия, которое требуется
     * обработать.
     *
     * @param ctx - Контесктс исполнения
     * @param mapping - Informs struts's controller about action mapping
     * @param request - Current http request
     * @param response - Текущий http ответ
     * @param param - Параметры переданные с запросом
     * @throws Exception
     */
    @Override
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        // Cleared first so that, when the document cannot be fetched, the view finds no document
        // left over from an earlier call.
        ctx.removeSessionObject("rq_doc");
        this.fac = ctx.getTypeFactory();
        final String username = (String) ctx.getSession().getAttribute("login");
        final String password = (String) ctx.getSession().getAttribute("password");
        // Each ID must be a decimal long. A missing or non-numeric parameter throws
        // NumberFormatException before anything is fetched.
        final Long requestId = Long.parseLong((String) param.get("requestId"));
        final Long lnId = Long.parseLong((String) param.get("lnId"));
        final Long lnType = Long.parseLong((String) param.get("lnType"));
        final String mode = (String) param.get("mode");
        // for downloading file from nces
        final SoftBoxServiceProxy proxy = new SoftBoxServiceProxy();
        String xml = null;
        // Type 0 outside download mode gets a placeholder built from local data, without calling
        // the remote service. In download mode type 0 is fetched like any other document.
        if ((new Long(0).equals(lnType))
                && (!"download".equals(mode))) {
            // set 'dummy' default document
            final DefaultDocument doc = new DefaultDocument();
            doc.setRqId(requestId);
            doc.setLnId(lnId);
            doc.setLnName(this.getFileName(ctx, lnType));
            doc.setRqDateOf(this.getRqDateOf(requestId));
            ctx.putSessionObject("rq_doc", doc);
        } else {
            // xml is set only when the service reports error 0 and returns data. Otherwise it
            // stays null, and a download then answers 400.
            final GetFlDataOut data = proxy.getFlData(new GetFlDataIn(lnId, username, password));
            if (data.getErrId() == 0) {
                if (data.getFL_DATA() != null) {
                    xml = data.getFL_DATA();
                    final AbstractDocumentCreator creator = DocumentCreatorFactory.getCreator(lnType);
                    // Whitespace between a '>' and the next '<' is dropped before parsing; for
                    // example "<a>\n  <b>" becomes "<a><b>". The raw xml kept for download keeps
                    // its whitespace.
                    final String fl = data.getFL_DATA().replaceAll("(?:>)(\\s*)<", "><");
                    final AbstractDocument doc = creator.create(fl);
                    doc.setRqId(requestId);
                    doc.setLnId(lnId);
                    doc.setLnName(this.getFileName(ctx, lnType));
                    ctx.putSessionObject("rq_doc", doc);                    
                }
            } else {
                // On error rq_doc stays absent, while requestId is still stored below.
                log.error("nces returned error " + data.getErrId() + ": " + data.getErrDescr());
            }
        }
        ctx.putObject("requestId", requestId);
        if ("download".equals(mode)) {
            final String edPostfix = (String) param.get("edPostfix");
            this.makeXmlResponse(xml, lnId, requestId, edPostfix, response);
        }
    }

    /**
     * Поключение интерфейса и получение имени файла из статуса
     *
     * @param ctx -
     * @param typeId - Тип статуса
     * @return - Имя файла
     */
    private String getFileName(Context ctx, Long typeId) {
        final RequestStatuses requestStatuses = (RequestStatuses) ctx.getSession().getAttribute("requestStatuses");
        return requestStatuses.getFileName(typeId);
    }

    /**
     * Cоздаём ответ в случае скачивания файла из ЭП
     *
     * @param xml - Параметры документа
     * @param lnId - Идентификатор документа
     * @param requestId - Идентификатор запроса
     * @param edPostfix - Номер детали документа
     * @param response - Текущий http ответ
     * @throws IOException
     */
    private void makeXmlResponse(String xml, Long lnId, Long requestId, String edPostfix, HttpServletResponse response) throws IOException {
        // Null xml means nothing was fetched, and the client gets status 400 with an empty body.
        if (xml == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } else {
            final byte[] bytes = xml.getBytes("UTF-8");
            // Buffer size and length count bytes of the UTF-8 encoding, not characters. A Cyrillic
            // letter takes two bytes, so "Акт" gives 6. The buffer holds the whole body.
            response.setBufferSize(bytes.length);
            response.setContentType(CONTENT_TYPE);
            response.setContentLength(bytes.length);
            // The file name is "<fileGuid>_<lnId>_<edPostfix>.xml". A null edPostfix appears as
            // the text "null".
            response.setHeader("Content-Disposition", "inline;filename=\"" + this.getRqFileGuid(requestId) + "_" + lnId + "_" + filenamePart(edPostfix) + ".xml\"");
            response.setHeader("Connection", "keep-alive");
            final OutputStream out = response.getOutputStream();
            out.write(bytes);
            out.flush();
            response.flushBuffer();
        }
    }

    /**
     * Оставляет в части имени файла только символы, допустимые внутри
     * кавычек заголовка Content-Disposition
     *
     * @param value - Часть имени файла
     * @return - Часть имени файла без управляющих символов, кавычек и обратной косой черты
     */
    private static String filenamePart(String value) {
        // Null passes through unchanged. Otherwise the method drops control characters below 0x20,
        // DEL, double quotes and backslashes and keeps everything else, including non-ASCII
        // letters; for example a"b\c becomes abc.
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c >= 0x20 && c != 0x7f && c != '"' && c != '\\') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Получает запрос
     *
     * @param rqId - Идентификатор запроса
     * @return - Запрос
     */
    private Instance getRequest(Long rqId) {
        final PredictableType type = (PredictableType) this.fac.getType("Request");
        final Instance ex = type.newInstance();
        Util.set(ex, rqId, "rqId");

        Collection<Instance> col = type.filterByExample("Unique", ex).getInstances();

        // Returns null when no request, or more than one request, matches the ID.
        if (col.size() == 1) {
            return col.iterator().next();
        }

        return null;
    }

    /**
     * Получает GUID файла запроса
     *
     * @param rqId - Идентификатор запроса
     * @return - GUID файла запроса
     */
    private String getRqFileGuid(Long rqId) {
        return Format.c(Util.get(this.getRequest(rqId), "fileGuid"));
    }

    /**
     * Получает дату запроса
     *
     * @param rqId - Идентификатор запроса
     * @return - Дата запроса
     */
    private Date getRqDateOf(Long rqId) {
        return (Date) Util.get(this.getRequest(rqId), "dateOf");
    }
}
