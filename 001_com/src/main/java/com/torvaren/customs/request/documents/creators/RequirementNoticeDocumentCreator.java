/*
 * Parses a requirement notice XML string into a RequirementNoticeDocument, taking the issue and
 * expiration date-times and the requirement text.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.RequirementNoticeDocument;

import org.w3c.dom.Document;

public class RequirementNoticeDocumentCreator extends AbstractDocumentCreator<RequirementNoticeDocument>{

    public RequirementNoticeDocument create(String data) throws Exception{

        RequirementNoticeDocument notice = new RequirementNoticeDocument();
        Document doc = getXmlDocument(data);
        // Each date is set only when getTagDateTime returns non-null, so a missing tag leaves that
        // field of the notice as constructed.
        if(getTagDateTime(doc, "DateIssued") != null)
            notice.setRequirementDate(getTagDateTime(doc, "DateIssued"));
        if(getTagDateTime(doc, "ExpirationDate") != null)
            notice.setRequirementDateLimit(getTagDateTime(doc, "ExpirationDate"));
        notice.setRequirementText(getData(doc, "RequirementText", ""));

        return notice;

    }

}
