/*
 * Turns a registration notice's XML into a date-and-text notice: DateRegistered gives the date,
 * RegistrationNumber the text, plus control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

/**
 * Уведомление о регистрации (тип 5)
 */
public class RegistrationNoticeDocumentCreator extends AbstractDocumentCreator<SimpleDateTextNoticeDocument> {

    /**
     * The registration number appears as the text field.
     */
    public SimpleDateTextNoticeDocument create(String data) throws Exception {
        return createDateText(data, "DateRegistered", "Дата регистрации", "RegistrationNumber", "Регистрационный номер");
    }
}
