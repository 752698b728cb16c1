/*
 * Turns a release notice's XML into a date-and-text notice: DateReleased gives the date,
 * ReleaseDecision the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о выпуске (тип 30)
 */
public class ReleaseCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * A missing decision gives empty text.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateReleased", "Дата выпуска", "ReleaseDecision", "Решение");
    }
}
