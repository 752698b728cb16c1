/*
 * Turns a release-refusal notice's XML into a date-and-text notice: DateRefused gives the date,
 * RefusalReason the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление об отказе в выпуске (тип 7)
 */
public class RefusalNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing reason gives empty text.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateRefused", "Дата отказа в выпуске", "RefusalReason", "Причина отказа в выпуске");
    }
}
