/*
 * Builds a tuProlog engine with the Basic, ISO and IO libraries plus a NeoLibrary. It then loads
 * one theory made by joining the given files in order. The line count of each file is recorded so
 * that a parse error's global line can be mapped back to a file and a line within it. Goals are
 * solved either under this runner's lock through run, or without it through nonSynchroRun. refresh
 * resets the library's error state between uses.
 */
package com.torvaren.customs.prolog;

import alice.tuprolog.InvalidLibraryException;
import alice.tuprolog.InvalidTheoryException;
import alice.tuprolog.MalformedGoalException;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Term;
import alice.tuprolog.Theory;

import com.torvaren.customs.control.neo.engine.NeoLibrary;
import com.torvaren.customs.util.CacheManager;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.log4j.Logger;

public class ProblemRunner {
    Logger log = Logger.getLogger(this.getClass());
	public NeoLibrary getNeoLibrary(){
		return library;
	}
	private NeoLibrary library;
	// number of lines in each theory file, used to map an error line back to its file
	public int[] lineFiles;
	protected Prolog engine;
	private final String prefixFileTheory;
	private final String files[];

	/**
	 * create must run before reload, because reload loads the library and the theory into the
	 * engine that create builds.
	 */
	public ProblemRunner(String[] files,String prefixFileTheory)throws PrologFileException{
		this.files = files;
		this.prefixFileTheory = prefixFileTheory;
		create();
		reload();
	}

	/**
	 * A failure to load one of the three standard libraries is reported as a "system"
	 * PrologFileException with the library name, line and position.
	 */
	private void create() throws PrologFileException {
		try {
			engine = new Prolog(new String[] {
					"alice.tuprolog.lib.BasicLibrary",
					"alice.tuprolog.lib.ISOLibrary",
					"alice.tuprolog.lib.IOLibrary" });
		} catch (InvalidLibraryException e) {
			throw new PrologFileException("system",  e.getLibraryName(),  e.getLine(),  e.getPos());
		}
		library = new NeoLibrary();
	}

	private void reload() throws PrologFileException{
		try{
		final Theory theory = new Theory(getTheory());

		engine.loadLibrary(library);
		engine.addSpyListener(library);
		engine.addTheory(theory);
		}catch(InvalidTheoryException e){

			int line= e.line;
			int j = 0;
			for(; j < lineFiles.length; j++){
				if(line-lineFiles[j]<=0){
					break;
				}
				line-=lineFiles[j];
			}
			if(j < getTheoryFiles().length)	{
				throw new PrologFileException("theory", getTheoryFiles()[j], line, e.pos);
			}
		}catch(InvalidLibraryException e){
			// Errors from any library other than the NeoLibrary are rethrown as "system"; for the
			// NeoLibrary, the same line walk runs over its own file lengths.
			if(!e.getLibraryName().equals(library.getName())){
				throw new PrologFileException("system",  e.getLibraryName(),  e.getLine(),  e.getPos());
			}
			int line = e.getLine();
			int j = 0;
			for(; j < library.lineFiles.length; j++){
				if(line - library.lineFiles[j]<=0)break;
				line-=library.lineFiles[j];
			}
			if ( j < library.getLibraryFiles().length)
				throw new PrologFileException("neolibrary",
						library.getLibraryFiles()[j], line, e.getPos());

		}
	}

	public String[] getTheoryFiles() {
		return files;
	}

	/**
	 * Reads the file at the WEB_INF cache value (empty when unset) plus the prefix plus the name.
	 * It stores the file's line count in lineFiles[indexFile], so lineFiles must already be sized.
	 * Any failure is logged and rethrown as IllegalStateException.
	 */
	public StringBuffer loadTheoryFile(String fileName,int indexFile) {
			try {
				BufferedReader reader = new BufferedReader( new FileReader(
						(CacheManager.getValue(CacheManager.KEYS.WEB_INF) == null ? ""
								: CacheManager.getValue(CacheManager.KEYS.WEB_INF))
								+ prefixFileTheory + fileName));
			StringBuffer buff = new StringBuffer();
			String s; int line = 0;
			while ((s = reader.readLine()) != null) {
				buff.append(s + "\n");
				line++;
			}
			lineFiles[indexFile] = line;
			reader.close();
			return buff;
		}catch(Exception e){
			log.error("Cannot load theory file " + fileName, e);
			throw new IllegalStateException("Cannot load theory file " + fileName, e);
		}
	}

	/**
	 * Reallocates lineFiles on every call and joins the files in order, each line ending in a
	 * newline, so offsets in the joined text match the recorded counts.
	 */
	public String getTheory() {
			lineFiles = new int[getTheoryFiles().length];
			int fileIndex = 0;
			StringBuffer sb = new StringBuffer();
			for (String s : getTheoryFiles()) {

				sb.append(loadTheoryFile(s,fileIndex++));
			}

			return sb.toString();
	}
	/**
	 * Clears both of the library's error collections, sets its code back to 1 and calls
	 * dismissAll, so the next solve starts from that state.
	 */
	public void refresh(){
		library.errors.clear();
		library.errs.clear();
		library.code=1;
		library.dismissAll();
	}
	/**
	 * Solves and then ends the solve without taking the lock that run holds, and returns the
	 * SolveInfo to the caller.
	 */
	public SolveInfo nonSynchroRun(Term goal){
			SolveInfo info= engine.solve(goal);
			engine.solveEnd();
			return info;
	}
	public SolveInfo nonSynchroRun(String goal)throws MalformedGoalException{
		SolveInfo info= engine.solve(goal);
		engine.solveEnd();
		return info;

	}


	/**
	 * Holds this runner's monitor around solve and solveEnd so calls to run on one runner do not
	 * overlap; the result is discarded.
	 */
	public void run (Term goal){

		synchronized (this) {	engine.solve(goal);engine.solveEnd();}
	
	}




}
