package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.DefaultDocument;

/**
 * Документ без своего представления: сам электронный документ (тип 0) и уведомления
 * прочих типов; текст лишь проверяется на правильность XML
 */
public class DefaultDocumentCreator extends AbstractDocumentCreator<DefaultDocument> {

    public DefaultDocument create(String data) throws Exception {
        getXmlDocument(data);
        return new DefaultDocument();
    }
}
