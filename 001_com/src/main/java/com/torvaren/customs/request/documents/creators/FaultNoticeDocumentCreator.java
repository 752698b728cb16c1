/*
 * Turns a fault notice's XML into a date-and-text notice: DateIssued gives the date, FaultText the
 * text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о сбое при обработке (тип 9)
 */
public class FaultNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing FaultText gives empty text.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateIssued", "Дата формирования", "FaultText", "Описание сбоя");
    }
}
