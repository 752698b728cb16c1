package com.torvaren.customs.sql;

import alice.tuprolog.event.QueryEvent;
import alice.tuprolog.event.QueryListener;
import alice.tuprolog.event.SpyEvent;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class JavaPrologTest extends alice.tuprolog.Library implements alice.tuprolog.event.SpyListener,QueryListener {

	static alice.tuprolog.Prolog engine;

	public static StringBuffer  loadLibraryFile(final String fileName)
	{
	    try
	    {
	    	BufferedReader reader = new BufferedReader(new FileReader(fileName));
	    	StringBuffer buff = new StringBuffer();
			String s;

			while ( (s=reader.readLine())!=null )
				buff.append(s + "\n");

			reader.close();
			return buff;
	    }
	    catch(Exception e)
	    {
	     	e.printStackTrace();
	     	return new StringBuffer();
	    }

	}

	public static void main(String[] args) throws alice.tuprolog.InvalidLibraryException {
		try {
			JavaPrologTest jtest = new JavaPrologTest();
			engine = new alice.tuprolog.Prolog(
					new String[] {
							"alice.tuprolog.lib.BasicLibrary",
							"alice.tuprolog.lib.ISOLibrary",
							"alice.tuprolog.lib.IOLibrary",
							"alice.tuprolog.lib.JavaLibrary",
							"alice.tuprolog.lib.DCGLibrary"
					});

			engine.loadLibrary(jtest);

			long t = System.currentTimeMillis();
			engine.addTheory(new alice.tuprolog.Theory(loadLibraryFile("src/convert_map.pro").toString()));
			engine.solve(new alice.tuprolog.Struct("main"));
			System.out.println(System.currentTimeMillis()-t);

			} catch(alice.tuprolog.InvalidTheoryException ex) {
				System.err.println(MessageFormat.format("{0}:line {1}:pos", ex.line, ex.pos));
			    ex.printStackTrace();
			}
	}
	public void onSpy(SpyEvent e) {
		System.out.println(e.getMsg());
		if ( e.getMsg().startsWith("spy: 30") ){
		    throw new IllegalStateException("Stack overflow");
		}
	}

	public boolean split_2(Term t1, Term res) {
		if ( t1.isAtom() ){
			String s = ((Struct)t1).getName();
			int k = s.indexOf('.');
			if ( k > 0 && k < s.length()) {
				return unify(res, new Struct(s.substring(0, k)));
			}
		}
		return false;
	}

	public boolean formatString_3(Struct pattern, Struct arguments, Term what) {
		List<String> l = new ArrayList<String>();
		parseList(arguments, l);

		String res = MessageFormat.format(pattern.getName(), l.toArray());
		return unify(new Struct(res), what);
	}

	public void parseList(Struct l, List<String> list) {
		if (l.isEmptyList()) {
			return;
		}
		if (l.getTerm(0).isStruct()) {
			if (l.getTerm(0).isList())
				list.add(l.getTerm(0).toString());
			else
				list.add(((Struct)l.getTerm(0)).getName());
		} else
			list.add(l.getTerm(0).toString());

		parseList((Struct)l.getTerm(1), list);
	}

	public boolean toLowerCase_2(Term a, Term b) {
			if (!a.isStruct()) return false;
			return unify(new Struct(((Struct)a).getName().toLowerCase()), b);
	}

	@Override
	public void newQueryResultAvailable(QueryEvent e) {
		System.out.println();
	}
}
