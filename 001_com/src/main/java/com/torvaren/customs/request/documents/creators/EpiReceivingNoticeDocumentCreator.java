/*
 * Turns a receiving notice's XML into a date-and-text notice: DateReceived gives the date, UINP
 * the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о поступлении предварительной информации (тип 78)
 */
public class EpiReceivingNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing UINP gives empty text.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateReceived", "Дата поступления", "UINP", "УИНП");
    }
}
