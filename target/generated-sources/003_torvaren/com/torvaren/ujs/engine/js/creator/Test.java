package com.torvaren.ujs.engine.js.creator;

import java.util.List;

public class Test
{	
	public static void main(String[] args)
	{
	    try
	    {
	        parse(null);
	    }
	    catch(Throwable e)
	    {
	        e.printStackTrace();
	    }
	}
	
	static List parse(String webappHome)
	{
		return null;
	}
}
