/*
 * Document with only the shared fields, whose getView returns null.
 */
package com.torvaren.customs.request.documents;

public class DefaultDocument extends AbstractDocument {

    public String getView() {
        return null;
    }

}
