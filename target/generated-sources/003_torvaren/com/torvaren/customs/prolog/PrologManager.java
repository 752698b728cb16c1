package com.torvaren.customs.prolog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrologManager {
	public boolean isCaching(){
		return true;
	}
	private Map<Set, ProblemRunner> map = new HashMap<Set, ProblemRunner>();
	private static PrologManager manager = new PrologManager();

	public static ProblemRunner getProblemRunner(String[] files, String prefix) throws PrologFileException {
		if (!manager.isCaching())
			return new ProblemRunner(files, prefix);
		return manager.load(files, prefix);
	}

	private ProblemRunner load(String[] files, String prefix) throws PrologFileException {
		HashSet<String> set = new HashSet<String>();
		set.add(prefix);
		for (int i = 0; i < files.length; i++) {
			set.add(files[i]);
		}
		if (map.containsKey(set)) return map.get(set);
		ProblemRunner runner = new ProblemRunner(files, prefix);
		map.put(set, runner);
		return runner;
	}
}
