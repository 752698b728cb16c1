/*
 * Reads a permission notice's XML into a PermissionNoticeDocument: permission, registration,
 * delivery and correction details, each taken from the first tag of its name anywhere in the
 * document.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.PermissionNoticeDocument;

import org.w3c.dom.Document;

/**
 * Уведомление о разрешении (тип 8)
 */
public class PermissionNoticeDocumentCreator extends AbstractDocumentCreator<PermissionNoticeDocument> {

    public PermissionNoticeDocument create(String data) throws Exception {

        PermissionNoticeDocument notice = new PermissionNoticeDocument();
        Document doc = getXmlDocument(data);

        // Text fields default to an empty string when their tag is absent; stamp number and count
        // stay as text.
        notice.setPermNumber(getData(doc, "PermissionNumber", ""));
        // Each of the four dates is null when its tag is missing or empty; a malformed date
        // throws, so no document is returned.
        notice.setPermDate(getTagDateTime(doc, "PermissionDate"));
        notice.setPermLnp(getData(doc, "PermissionLnp", ""));
        notice.setRegNumber(getData(doc, "RegistrationNumber", ""));
        notice.setRegDate(getTagDateTime(doc, "DateRegistered"));
        notice.setRegLnp(getData(doc, "RegistrationLnp", ""));
        notice.setDeliveryDateLimit(getTagDateTime(doc, "DeliveryDateLimit"));
        notice.setDeliveryCustomsCode(getData(doc, "DeliveryCustomsCode", ""));
        // Read from the tag StampNumber, not from a delivery-prefixed name.
        notice.setDeliveryStampNumber(getData(doc, "StampNumber", ""));
        notice.setDeliveryStampCount(getData(doc, "StampCount", ""));
        notice.setCorrDate(getTagDateTime(doc, "CorrectionDate"));
        notice.setCorrText(getData(doc, "CorrectionText", ""));

        return notice;
    }
}
