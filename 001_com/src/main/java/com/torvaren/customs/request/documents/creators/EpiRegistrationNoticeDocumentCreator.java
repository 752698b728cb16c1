/*
 * Reads a registration notice for preliminary information into an EpiRegistrationNoticeDocument
 * holding only the registration number and date.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.EpiRegistrationNoticeDocument;

import org.w3c.dom.Document;

/**
 * Уведомление о регистрации предварительной информации (тип 79)
 */
public class EpiRegistrationNoticeDocumentCreator extends AbstractDocumentCreator<EpiRegistrationNoticeDocument> {

    public EpiRegistrationNoticeDocument create(String data) throws Exception {

        EpiRegistrationNoticeDocument notice = new EpiRegistrationNoticeDocument();
        Document doc = getXmlDocument(data);

        // The number is an empty string when missing; the date is null when missing or empty and
        // throws when malformed.
        notice.setRegNumber(getData(doc, "RegistrationNumber", ""));
        notice.setRegDate(getTagDateTime(doc, "DateRegistered"));

        return notice;
    }
}
