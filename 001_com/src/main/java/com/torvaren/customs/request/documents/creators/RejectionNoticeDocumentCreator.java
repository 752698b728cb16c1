/*
 * Turns a registration-refusal notice's XML into a date-and-text notice: DateRejected gives the
 * date, RejectionReason the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление об отказе в регистрации (тип 2)
 */
public class RejectionNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A malformed DateRejected throws.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateRejected", "Дата отказа в регистрации", "RejectionReason", "Причина отказа");
    }
}
