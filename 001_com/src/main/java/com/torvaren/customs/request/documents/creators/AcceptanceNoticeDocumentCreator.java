/*
 * Reads an acceptance notice's XML into an AcceptanceNoticeDocument: acceptance number, acceptance
 * and control dates, and its control entries.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.AcceptanceNoticeDocument;

import org.w3c.dom.Document;

/**
 * Уведомление о приеме (тип 3)
 */
public class AcceptanceNoticeDocumentCreator extends AbstractDocumentCreator<AcceptanceNoticeDocument> {

    public AcceptanceNoticeDocument create(String data) throws Exception {

        AcceptanceNoticeDocument notice = new AcceptanceNoticeDocument();
        Document doc = getXmlDocument(data);

        // A missing AcceptanceNumber becomes an empty string; missing or empty date tags leave the
        // dates null, while a malformed date throws.
        notice.setAcceptanceNumber(getData(doc, "AcceptanceNumber", ""));
        notice.setAcceptanceDate(getTagDateTime(doc, "DateAccepted"));
        notice.setControlDate(getTagDateTime(doc, "ControlDate"));
        processControlEntries(doc, notice);

        return notice;
    }
}
