package com.torvaren.customs.xml;

import org.xml.sax.ContentHandler;

public interface XMLHandler<T> extends ContentHandler {
	T getResult();
}
