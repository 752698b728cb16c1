/*
 * Turns a non-entry notice's XML into a date-and-text notice: DateIssued gives the date,
 * NonEntryText the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о непоступлении (тип 11)
 */
public class NonEntryNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing NonEntryText gives empty text.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateIssued", "Дата формирования", "NonEntryText", "Текст уведомления");
    }
}
