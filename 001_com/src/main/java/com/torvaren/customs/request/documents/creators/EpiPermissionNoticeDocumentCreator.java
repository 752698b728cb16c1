/*
 * Reads a permission notice for preliminary information into an EpiPermissionNoticeDocument:
 * registration number and date, stamps, date limit and customs code.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.EpiPermissionNoticeDocument;

import org.w3c.dom.Document;

/**
 * Уведомление о разрешении по предварительной информации (тип 80)
 */
public class EpiPermissionNoticeDocumentCreator extends AbstractDocumentCreator<EpiPermissionNoticeDocument> {

    public EpiPermissionNoticeDocument create(String data) throws Exception {

        EpiPermissionNoticeDocument notice = new EpiPermissionNoticeDocument();
        Document doc = getXmlDocument(data);

        // Text fields default to an empty string when their tag is missing; StampsCount is kept as
        // text, not parsed.
        notice.setRegNumber(getData(doc, "RegistrationNumber", ""));
        // Both dates are null when missing or empty and throw when malformed.
        notice.setRegDate(getTagDateTime(doc, "DateRegistered"));
        notice.setStampsCount(getData(doc, "StampsCount", ""));
        notice.setStamps(getData(doc, "Stamps", ""));
        notice.setDateLimit(getTagDateTime(doc, "DateLimit"));
        notice.setCustomCode(getData(doc, "CustomsCode", ""));

        return notice;
    }
}
