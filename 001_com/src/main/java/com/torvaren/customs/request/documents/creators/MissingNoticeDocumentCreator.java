/*
 * Turns a missing-information notice's XML into a date-and-text notice: DateIssued gives the date,
 * MissingText the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление об отсутствии сведений (тип 10)
 */
public class MissingNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing MissingText gives empty text.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateIssued", "Дата формирования", "MissingText", "Отсутствующие сведения");
    }
}
