/*
 * Turns an abort notice's XML into a date-and-text notice: DateAborted gives the date, AbortReason
 * the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о прекращении обработки (тип 17)
 */
public class AbortNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing DateAborted gives a null date; a malformed one throws.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateAborted", "Дата прекращения", "AbortReason", "Причина прекращения");
    }
}
