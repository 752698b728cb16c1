package com.torvaren.customs.prolog;

import java.text.MessageFormat;

public class PrologFileException extends Exception {
	private  final  String place;
	private  final String file;
	private final int line;
	private final int pos;

	public PrologFileException(String place,  String file,  int line, int pos) {
		
		this.place = place;
		this.file = file;
		this.line = line;
		this.pos = pos;
	}

	/**
	 * Returns the detail message string of this throwable.
	 *
	 * @return <code>place + file + line + pos</code>.
	 */
	@Override
	public String getMessage() {
		return MessageFormat.format("Invalid {0} : in {1} at {2} line in {3} position.",place,file, line,pos) ;
	}
	
}
