package com.torvaren.ujs.engine.js.creator;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class MenuHandler implements ContentHandler
{
	StringBuffer		curBuf 		= new StringBuffer();

    Node				currNode 	= null;

    List				list		= null;

    public MenuHandler (List list)
    {
    	this.list = list;
    }

    public void endDocument () throws SAXException
    {
    }

    public void startDocument () throws SAXException
    {
    }

    public void ignorableWhitespace (char buf [], int start, int len) throws SAXException
    {
    }

    public void endPrefixMapping (String prefix) throws SAXException
    {
    }

    public void skippedEntity (String name) throws SAXException
    {
    }

    public void setDocumentLocator (Locator locator)
    {
    }

    public void processingInstruction (String target, String data) throws SAXException
    {
    }

    public void startPrefixMapping (String prefix, String uri) throws SAXException
    {
    }

    public void endElement (String namespaceURI,
                            String localName,
                            String qualifiedName)
            throws SAXException
    {
		if(qualifiedName.equals("name"))
			currNode.setName(curBuf.toString());

		else if(qualifiedName.equals("url"))
			currNode.setUrl(curBuf.toString());

		else if(qualifiedName.equals("title"))
			currNode.setTitle(curBuf.toString());

		else if(qualifiedName.equals("target"))
			currNode.setTarget(curBuf.toString());

		else if(qualifiedName.equals("open"))
			currNode.setOpen(curBuf.toString());

		curBuf = null;
    }

    public void startElement (String namespaceURI,
                              String localName,
                              String qualifiedName,
                              Attributes atts)
            throws SAXException
    {
    	if(qualifiedName.equals("Menu"))
		{
			currNode = new Node();
			list.add(currNode);

			if(atts.getIndex("id") != -1)
				currNode.setId(atts.getValue("id"));

			if(atts.getIndex("pid") != -1)
				currNode.setPid(atts.getValue("pid"));
		}
		else if(qualifiedName.equals("Node"))
		{
			currNode = new Node();
			list.add(currNode);

			if(atts.getIndex("id") != -1)
				currNode.setId(atts.getValue("id"));

			if(atts.getIndex("pid") != -1)
				currNode.setPid(atts.getValue("pid"));
		}
		else if(qualifiedName.equals("name"))
		{
			curBuf = new StringBuffer();
		}
		else if(qualifiedName.equals("url"))
		{
			curBuf = new StringBuffer();
		}
		else if(qualifiedName.equals("title"))
		{
			curBuf = new StringBuffer();
		}
		else if(qualifiedName.equals("target"))
		{
			curBuf = new StringBuffer();
		}
		else if(qualifiedName.equals("open"))
		{
			curBuf = new StringBuffer();
		}
    }

    public void characters(char text[], int start, int length) throws SAXException
    {
		if(curBuf == null)
			return;

		curBuf.append(text, start, length);
    }
}
