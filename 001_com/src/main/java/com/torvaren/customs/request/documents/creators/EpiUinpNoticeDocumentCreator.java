/*
 * Turns a UINP assignment notice's XML into a date-and-text notice: DateIssued gives the date,
 * UINP the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о присвоении УИНП предварительной информации (тип 73)
 */
public class EpiUinpNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A malformed DateIssued throws.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateIssued", "Дата присвоения", "UINP", "УИНП");
    }
}
