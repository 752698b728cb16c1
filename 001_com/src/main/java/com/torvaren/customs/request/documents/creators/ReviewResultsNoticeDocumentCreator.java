/*
 * Parses a review results XML string into a ReviewResultsNotice holding the acceptance number and
 * the acceptance and control date-times. It then passes the same parsed document and notice to
 * processControlAcceptenceDocument from the base class.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.ReviewResultsNotice;

import org.w3c.dom.Document;

public class ReviewResultsNoticeDocumentCreator extends AbstractDocumentCreator<ReviewResultsNotice> {

    public ReviewResultsNotice create(String data) throws Exception{

        ReviewResultsNotice notice = new ReviewResultsNotice();
        Document doc = getXmlDocument(data);

        notice.setAcceptanceNumber(getData(doc, "AcceptanceNumber", ""));
        // Both dates are set only when getTagDateTime finds a value, so missing tags leave the
        // notice's fields untouched.
        if(getTagDateTime(doc, "DateAccepted") != null)
            notice.setAcceptanceDate(getTagDateTime(doc, "DateAccepted"));
        if(getTagDateTime(doc, "ControlDate") != null)
            notice.setControlDate(getTagDateTime(doc, "ControlDate"));
        processControlAcceptenceDocument(doc, notice);

        return notice;
    }

}
