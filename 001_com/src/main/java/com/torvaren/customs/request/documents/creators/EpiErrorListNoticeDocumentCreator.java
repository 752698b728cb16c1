/*
 * Turns an error-list notice's XML into a date-and-text notice: DateIssued gives the date,
 * Description the summary text.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Протокол ошибок предварительной информации (тип 74), ошибки - записи контроля
 */
public class EpiErrorListNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * The individual errors arrive as ControlEntry records collected by createDateText.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateIssued", "Дата формирования", "Description", "Описание ошибок");
    }
}
