package com.torvaren.ujs.engine.js.creator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class JSCreator
{
	static List parse(String webappHome)
	{
	    try
	    {
	        Vector<Node> vect = new Vector<Node>();

	        XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
	        // внешние сущности не загружаются
	        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        reader.setContentHandler(new MenuHandler(vect));

	        reader.parse(new InputSource(new FileInputStream(webappHome + "/web-inf/xml/menu.xml")));
	        return vect;
	    }
	    catch(Throwable e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	}

	public static void makeScript(String webappHome)
	{
		List list = parse(webappHome);
		if(list == null)
				return;

		StringBuffer buff = new StringBuffer(1024);
		buff.append("d = new dTree('d');\n");
		for(int i = 0; i < list.size(); i++)
		{
			Node node = (Node)list.get(i);
			buff.append("d.add("+node.getId() 			+","+
							   	  node.getPid()			+","+
								  "'"+node.getName()	+"',"+
								  "'"+node.getUrl()		+"',"+
								  "'"+node.getTitle()	+"',"+
								  "'"+node.getTarget()	+"',"+
								  "'','',"				+
								  "'"+node.getOpen()	+"');\n");
		}
		buff.append("document.write(d);");
		try
		{
			FileOutputStream out = new FileOutputStream(webappHome + "/js/menu.js");
			out.write(buff.toString().getBytes());
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
