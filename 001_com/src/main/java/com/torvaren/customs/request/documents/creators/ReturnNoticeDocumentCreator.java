/*
 * Parses a return notice XML string into a ReturnNoticeDocument. It takes the return and control
 * date-times and the return reason text, then passes the parsed DOM to processControlEntries from
 * the base class.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.ReturnNoticeDocument;

import org.w3c.dom.Document;

public class ReturnNoticeDocumentCreator extends AbstractDocumentCreator<ReturnNoticeDocument>{

    public ReturnNoticeDocument create(String data) throws Exception{

        ReturnNoticeDocument notice = new ReturnNoticeDocument();
        Document doc = getXmlDocument(data);

        // Dates are copied only when found, so absent tags leave those fields as the notice was
        // constructed.
        if(getTagDateTime(doc, "DateReturned") != null)
            notice.setReturnDate(getTagDateTime(doc, "DateReturned"));
        notice.setReturnText(getData(doc, "ReturnReason", ""));
        if(getTagDateTime(doc, "ControlDate") != null)
            notice.setControlDate(getTagDateTime(doc, "ControlDate"));
        processControlEntries(doc, notice);

        return notice;

    }
}
