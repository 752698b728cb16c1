/*
 * Turns a cancellation notice's XML into a date-and-text notice: DateCancelled gives the date,
 * CancellationReason the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление об отзыве (тип 20)
 */
public class CancellationNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing reason gives empty text, not null.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateCancelled", "Дата отзыва", "CancellationReason", "Причина отзыва");
    }
}
