/*
 * Gives the Prolog control rules, run by tuProlog, a library of Java-backed predicates. As with
 * tuProlog's JavaLibrary, each public method named name_N becomes the predicate name/N, and
 * getTheory supplies the Prolog source read from the .pro files. Objects cross into Prolog as
 * registered ids, and register, getRegisteredObject, unifyObject and convertToObject move values
 * between configurator Instances and terms. Classifier predicates build an example instance and
 * query it through filterByExample, keeping hits in per-type code caches that live as long as the
 * library. Rules collect ControlError lists through setErrors_1 and the named registry errs, and
 * the remaining predicates are string, date, long and bigDec helpers. setMap must supply
 * "_global_date_" and "_factory_" before the classifier predicates and createObject_2 run, or
 * those predicates fail after logging.
 */
package com.torvaren.customs.control.neo.engine;

import alice.tuprolog.Int;
import alice.tuprolog.Long;
import alice.tuprolog.Number;
import alice.tuprolog.event.SpyEvent;
import alice.tuprolog.event.SpyListener;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.lib.InvalidObjectIdException;
import alice.tuprolog.lib.JavaLibrary;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.customs.util.CacheManager;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.error.ClassifierFill;
import com.torvaren.ujs.engine.error.ControlError;
import com.torvaren.ujs.engine.tag.Format;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

public class NeoLibrary extends JavaLibrary implements SpyListener {
	/**
	 * Caches registered result ids for one classifier type. Without a shortName the key is the
	 * instance's "code" value alone. With a shortName it is code followed by that attribute's
	 * value, kept in map2. Every check and save does nothing unless the given name equals the
	 * instance's type name, so a Classifier only serves the type it is registered under.
	 */
	private class Classifier {
		String shortName;
		Map<String, Struct> map1;
		Map<String, Struct> map2;

		public Classifier(String shortName, Map<String, Struct> map1,
				Map<String, Struct> map2) {
			super();
			this.shortName = shortName;
			this.map1 = map1;
			this.map2 = map2;
		}

		public Classifier(Map<String, Struct> map1) {
			super();
			this.shortName = null;
			this.map1 = map1;
			this.map2 = null;
		}

		/**
		 * Returns found unchanged when an earlier lookup already hit or the type name differs;
		 * otherwise it reads the cache. In the two-map form, code "A1" and short value "x" give
		 * the key "A1x".
		 */
		public Struct checkClassifier(Instance curr, String name, Struct found) {
			if (found == null && name.equals(curr.getType().getName())) {
				if (shortName == null) {
					return map1.get(Util.get(curr, "code"));
				} else {
					return map2.get((String) Util.get(curr, "code")
							+ Util.get(curr, shortName));
				}
			} else {
				return found;
			}
		}
		/**
		 * Variant for a code supplied by the caller instead of read from the instance; it reads
		 * map1 only, even for a type built with a shortName.
		 */
		public Struct checkClassifier(Instance curr, String name,String code, Struct found) {
			if (found == null && name.equals(curr.getType().getName())) {					
					return map1.get(code);	
			} else {
				return found;
			}
		}

		/**
		 * Stores found under the key checkClassifier builds; when the instance has no short value,
		 * the entry goes to map1 instead.
		 */
		public void saveClassifier(Instance curr, String name, Struct found) {
			if (name.equals(curr.getType().getName())) {
				if (shortName == null || Util.get(curr, shortName) == null) {
					map1.put((String) Util.get(curr, "code"), found);
				} else {
					map2.put((String) Util.get(curr, "code")
							+ Util.get(curr, shortName), found);
				}
			}
		}
		/**
		 * Stores under the caller's code in map1; a null code stores nothing, so a later lookup
		 * for that instance misses and queries again.
		 */
		public void saveClassifier(Instance curr, String name,String code, Struct found) {
			if (name.equals(curr.getType().getName()) && code!=null) {					
					map1.put(code, found);				
			}
		}
	}

	/**
	 * Milliseconds summed by the classifier, metadata and get predicates across every NeoLibrary
	 * instance, since the field is static. Paths that return early skip the addition, and nothing
	 * in this class resets it.
	 */
	public static long timeCheckPerfomance=0;
	Logger log = Logger.getLogger(getClass());
	/**
	 * Shared context set through setMap; this class reads a Date under "_global_date_" and a
	 * TypeFactory under "_factory_". It stays null until setMap is called.
	 */
	Map<String, Object> map;

	/**
	 * Type name to cache, filled once by the constructor; only the types named there get cached
	 * lookups in classifier_4 and classifierSetObject_4.
	 */
	private final Map<String, Classifier> mapClassifier = new HashMap<String, Classifier>();

	/**
	 * Each listed type keys its cache by code alone except "UnitClassifier", which also uses the
	 * instance's "short" attribute, so two units with the same code but different short values get
	 * separate entries.
	 */
	public NeoLibrary() {
		super();
		mapClassifier.put("RegistrationTSClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("FeatureTSClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("PaymentTSClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("CostMethodTSClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("RegimeTSClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("TransferClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("BelarusBorderCustomsClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("BelarusCustomsClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("PaymentModeClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("Privilege1Classifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("Privilege2Classifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("Privilege3Classifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("Privilege4Classifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("UnitClassifier", new Classifier("short",
				new HashMap<String, Struct>(), new HashMap<String, Struct>()));
		mapClassifier.put("CountryTSClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("CurrencyClassifier", new Classifier(
				new HashMap<String, Struct>()));
		mapClassifier.put("RegionClassifier", new Classifier(
				new HashMap<String, Struct>()));
	}

	/**
	 * Файлы данной интеллектуальной библиотеки
	 * 
	 * @return массив имён файлов библиотеки
	 */
	public String[] getLibraryFiles() {
		// The files are concatenated in this order into one theory, and lineFiles uses the same
		// positions, so reordering this array changes which count belongs to which file.
		return new String[] { "java.pro", "basis.pro", "metaControls.pro",
				"object.pro", "utilCustoms.pro", "dt_utilCustoms.pro",
				"dt_metaControls.pro"
		};
	}

	/**
	 * Appended to the WEB_INF directory held by CacheManager, so "basis.pro" is read from that
	 * directory followed by "/controls/neolib/basis.pro".
	 */
	private static final String prefixFileLibrary = "/controls/neolib/";

	/**
	 * Line count of each library file, at that file's index in getLibraryFiles; getTheory
	 * allocates a fresh array on each call.
	 */
	public int[] lineFiles;

	/**
	 * Загрузка файла библиотеки
	 * 
	 * @param fileName
	 *            имя файла
	 * @param indexFile
	 *            его индекс
	 * @return содержимое файла
	 */
	public StringBuffer loadLibraryFile(String fileName, int indexFile) {
		try {

			BufferedReader reader = new BufferedReader(new FileReader(CacheManager.getValue(CacheManager.KEYS.WEB_INF) + prefixFileLibrary + fileName));
			int line = 0;
			StringBuffer buff = new StringBuffer();
			String s;
			while ((s = reader.readLine()) != null) {
				// Each line is re-terminated with "\n" whatever separator the file used, so
				// consecutive clauses stay apart and the count matches the lines appended.
				buff.append(s + "\n");
				line++;
			}
			// Needs lineFiles allocated with room for indexFile, which getTheory does before
			// calling this method.
			lineFiles[indexFile] = line;
			reader.close();
			return buff;
		} catch (final Exception e) {
			log.error("Cannot load library file " + fileName, e);
			throw new IllegalStateException("Cannot load library file " + fileName, e);
		}

	}

	/**
	 * Тело библиотеки
	 * 
	 * @return тело библиотеки
	 */
	public String getTheory() {
		// Allocated before the loop because loadLibraryFile writes each count into it; i advances
		// with the loop, so file k gets index k.
		lineFiles = new int[getLibraryFiles().length];
		int i = 0;
		final StringBuffer sb = new StringBuffer();
		for (final String s : getLibraryFiles())
			sb.append(loadLibraryFile(s, i++));
		return sb.toString();
	}

	/**
	 * The value goes through convertToObject, so an atom becomes a String, date(N) a Date, a list
	 * an ArrayList and a registered id the object it stands for. Util.set takes the attribute name
	 * last. Any failure, including an id whose object is not an Instance, makes the predicate fail
	 * instead of throwing.
	 */
	public boolean utilSet_3(Struct objId, Struct attributeName, Term value) {
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			Util.set((Instance) registeredDynamicObject,
					convertToObject(value), attributeName.getName());
			return true;
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	// Store объекта
	public boolean utilStore_1(Struct objId) {
		try {
			// Unlike most predicates here, only an unknown id is turned into failure; an exception
			// from the cast or from store propagates to the engine.
			final Object registeredDynamicObject = getRegisteredObject(objId);
			((Instance) registeredDynamicObject).store();
			return true;
		} catch (final InvalidObjectIdException e) {
			log.error("", e);
			return false;
		}
	}

	// добавить в коллекцию объект
	@SuppressWarnings("unchecked")
	public boolean utilAddToCollection_3(Struct objId, Struct attributeName,
			Struct addedObj) {
		try {
			final Object registeredObject = getRegisteredObject(objId);
			final Object add = getRegisteredObject(addedObj);
			// Fails instead of throwing when the id names a non-Instance or when the attribute
			// yields no collection.
			if (!(registeredObject instanceof Instance))
				return false;
			final Instance obj = (Instance) registeredObject;
			Collection<Instance> col = (Collection<Instance>) Util.get(obj,
					attributeName.getName());
			if (col == null)
				return false;
			// The added object is cast to Instance without a check and goes into whatever
			// collection Util.get returned; this predicate does not call store.
			col.add((Instance) add);
			return true;
		} catch (final InvalidObjectIdException e) {
			log.error("", e);
			return false;
		}
	}

	/**
	 * новый объект, возвращает id нового экземпляра
	 */
	public boolean utilNewInstance_3(Struct objId, Struct attributeName,
			Term res) {
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			final Instance instance = (Instance) registeredDynamicObject;
			// The new object has the attribute's value type and is only registered, not attached
			// to the parent, so a rule must set or add it itself. The cast to DynamicInstance
			// means a type whose instances are of another class makes the predicate fail.
			final Instance create = instance.getType()
					.getAttribute(attributeName.getName()).getValueType()
					.newInstance();
			((DynamicInstance) create).setUpdated(false);
			return unify(res, register(create));
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	/*
	 * Тип объекта без кеша
	 */
	public boolean utilInstanceOf_2(Struct objId, Term typeName) {
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (registeredDynamicObject == null)
				return false;
			// A type name given as a number or variable fails here instead of being converted.
			if (!typeName.isStruct())
				return false;
			final Instance instance = (Instance) registeredDynamicObject;
			return Util.instanceOf(instance, ((Struct) typeName).getName());
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	/*
	 * Проверка атрибута на пусто
	 */
	public boolean utilEmpty_2(Struct objId, Struct attributeName) {
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			// Treats both null and the empty string as empty; a string of spaces counts as filled.
			// Util.get is called up to three times for the same attribute.
			if (Util.get((Instance) registeredDynamicObject,
					attributeName.getName()) == null) {
				return true;
			} else if (Util.get((Instance) registeredDynamicObject,
					attributeName.getName()) instanceof String
					&& ((String) Util.get((Instance) registeredDynamicObject,
							attributeName.getName())).equals("")) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	/**
	 * Prefers the first "name" annotation. Only when there is none and description is true does it
	 * fall back to the first "description" annotation, and in every other case it returns "".
	 */
	private String getAnnotation(Attribute attr, boolean description) {
		final String[] annotation = attr.getAnnotation("name", true);
		if (annotation == null || annotation.length == 0) {
			if (description) {
				final String[] ann = attr.getAnnotation("description", true);
				if (ann != null && ann.length > 0)
					return ann[0];
				return "";
			}
		} else
			return annotation[0];
		return "";
	}

	/**
	 * взять аннотацию graph
	 */
	private String getGraph(Attribute attr) {
		// Returns the first "graph" annotation, or "" when the attribute has none.
		final String[] annotation = attr.getAnnotation("graph");
		if (annotation != null && annotation.length > 0)
			return annotation[0];
		return "";
	}

	/*
	 * Аннотация, в случае компоненты возвращает составную аннотацию
	 */

	public boolean utilAttributeMeta_3(Struct objId, Struct attribute, Term what) {
		try {
			long t=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance instance = (Instance) registeredDynamicObject;
			// Unifies the text built by Util.getFullNameAttribute as an atom; the attribute is not
			// looked up on the type first.
			final String result = Util.getFullNameAttribute(instance,
					attribute.getName());
			timeCheckPerfomance+=(System.currentTimeMillis()-t);
			return unify(new Struct(result), what);
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}
	public boolean utilComponentMeta_3(Struct objId, Struct attribute, Term what) {
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance instance = (Instance) registeredDynamicObject;
			Type type=instance.getType();
			Attribute attr=type.getAttribute(attribute.getName());
			// Same as utilAttributeMeta_3, except that an unknown or non-component attribute fails
			// and no time is recorded.
			if(attr==null || !attr.isComponent()){
				return false;				
			}
			final String result = Util.getFullNameAttribute(instance,
					attribute.getName());
			return unify(new Struct(result), what);
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}


	/**
	 * Replaced as a whole on each setErrors_1 call.
	 */
	public List<ControlError> errors = new ArrayList<ControlError>();

	public boolean setErrors_1(Struct list) {
		// Cleared first, so each call replaces the previous result instead of adding to it.
		errors.clear();
		parseListErrors(list, errors);
		return true;
	}

	/**
	 * Suffix for the next registry key; it only grows, so keys stay unique for the life of this
	 * library.
	 */
	public int code = 1;

	/**
	 * Named error lists that rules build and combine; parseListErrors, addRegErrors_2 and
	 * formJObjectError_5 read lists back from here by name.
	 */
	public Map<String, List<ControlError>> errs = new HashMap<String, List<ControlError>>();

	/**
	 * Functor of the bigDec(Text) term that carries a decimal as its text; the bigDec predicates
	 * below also match it by the literal string.
	 */
	public static final String bigDecimalStr = "bigDec";

	public boolean registerErrors_2(Struct list, Term name) {
		List<ControlError> alist = new ArrayList<ControlError>();
		parseListErrors(list, alist);
		// The first call registers under "code1" and leaves code at 2; the next call uses "code2".
		final String key = "code" + (code++);
		errs.put(key, alist);
		return unify(name, new Struct(key));
	}

	// name pravilo.xx.xx, list new Errors
	public boolean addRegErrors_2(Struct name, Struct list) {
		// The named list must already exist; parsed errors go at its end, and skip entries at its
		// front.
		parseListErrors(list, errs.get(name.getName()));
		return true;
	}

	// nameErr - имя правила, которое надо модифицировать
	// formMes - шаблончик для сообщения
	// formRes - шаблончик для кода результата
	// addErr - куда складывать новый список ошибок модифицированный
	public boolean formJObjectError_5(Struct nameErr, Number ind,
			Struct formMes, Struct formRes, Struct addErr) {
		// The name "empty" stands for no list at all, so the predicate succeeds without change.
		if ("empty".equals(nameErr.getName())) {
			return true;
		}
		List<ControlError> list = errs.get(nameErr.getName());
		// Each error of nameErr is changed in place. The message becomes formMes with {0} as the
		// old message and {1} as ind, and the name becomes formRes with {0} as the old name and
		// {1} as ind - 1. For example, formMes "{0} in item {1}", message "bad" and ind 3 give
		// "bad in item 3", and formRes "{0}.{1}" with name "x" gives "x.2".
		for (ControlError e : list) {
			e.setMessage(MessageFormat.format(formMes.getName(),
					e.getMessage(), ind.intValue()));
			e.setName(MessageFormat.format(formRes.getName(), e.getName(), ind
					.intValue() - 1));
		}
		// The changed objects are inserted at the front of addErr's list while nameErr's list
		// still holds them, so later edits through either name show in both.
		errs.get(addErr.getName()).addAll(0, list);
		return true;
	}

	public boolean emptyErrors_1(Struct name) {
		String key = name.getName();
		// Unknown names count as empty, the same as a name whose list has no errors.
		if (errs.containsKey(key))
			return errs.get(key).isEmpty();
		return true;
	}

	// разбор списка ошибок - List<ControlError>
	public void parseListErrors(Struct terms, List<ControlError> list) {
		// Walks a Prolog list head by head and recurses on the tail, so stack depth grows with the
		// list's length.
		if (terms.isEmptyList())
			return;
		Struct errTerm = (Struct) terms.getTerm(0);
		// skip(Name) copies the errors already registered under Name to the front of list;
		// skip(empty) adds nothing.
		if ("skip".equals(errTerm.getName())) {
			String skipName = ((Struct) errTerm.getTerm(0)).getName();
			if (!"empty".equals(skipName))
				list.addAll(0, errs.get(skipName));
		} else {
			// Otherwise the head is an error term whose arguments, in order, are message, name,
			// rule, control type, severity, extension, fix and group. Message and name must be
			// atoms, the rule is kept as its Prolog text, and the three numbers are parsed from
			// their printed text into Short values.
			ControlError error = new ControlError();
			error.setMessage(((Struct) errTerm.getTerm(0)).getName());
			if (errTerm.getArity() > 0)
				error.setName(((Struct) errTerm.getTerm(1)).getName());
			if (errTerm.getArity() > 1)
				error.setRule(((Struct) errTerm.getTerm(2)).toString());
			if (errTerm.getArity() > 2) {
				Short controlType = Short.valueOf(errTerm.getTerm(3)
						.toString());
				error.setControlType(controlType);
			}
			if (errTerm.getArity() > 3) {
				Short severity = Short.valueOf(errTerm.getTerm(4)
						.toString());
				error.setSeverity(severity);
			}
			if (errTerm.getArity() > 4) {
				// An extension is taken only from a non-empty atom; any other term leaves it
				// unset.
				if (errTerm.getTerm(5).isAtom() && !((Struct)errTerm.getTerm(5)).getName().equals(""))
					error.setExtension(((Struct) errTerm.getTerm(5)).getName());
			}
			if (errTerm.getArity() > 5){
				if (errTerm.getTerm(6).isStruct()) {
					Struct struct = (Struct) errTerm.getTerm(6);
					// The fix term empty leaves the fix unset. help(X) becomes "help" followed by
					// X's printed form, list(L) becomes the converted list, classifierComponent(C)
					// becomes a ClassifierFill naming the component, and any other term becomes
					// its converted object.
					if (!"empty".equals(struct.getName())) {
						if (struct.getArity() == 0)
							error.setFix(struct.getName());
						if ("help".equals(struct.getName()))
							error.setFix("help" + struct.getTerm(0));
						else if ("list".equals(struct.getName()))
							error.setFix(convertToObject(struct.getTerm(0)));
						else if ("classifierComponent".equals(struct.getName())){
							ClassifierFill fill=new ClassifierFill();
							fill.setComponent(termToString(struct.getTerm(0)));							
							error.setFix(fill);
						}
						else if ("classifier".equals(struct.getName())&&struct.getArity()>4) {							
							ClassifierFill fill=new ClassifierFill();
							fill.setTypeClassifier(termToString(struct.getTerm(0)));
							List objs = (List) convertToObject(struct.getTerm(1));
							List oparams = (List) convertToObject(struct.getTerm(2));							
							for (int i = 0; i < (objs).size(); i++) {
								fill.setParam((String)oparams.get(i), objs.get(i));
							}
							objs = (List) convertToObject(struct.getTerm(3));
							oparams = (List) convertToObject(struct.getTerm(4));							
							for (int i = 0; i < (objs).size(); i++) {
								fill.addResource((String)oparams.get(i), (String) objs.get(i));
							}
							error.setFix(fill);
						} else
							error.setFix(convertToObject(struct));
					}
				} else {
					error.setFix(convertToObject(errTerm.getTerm(6)));
				}
			}
			if (errTerm.getArity() > 6){
				Short group = Short.valueOf(errTerm.getTerm(7)
				.toString());
				error.setGroup(group);
			}
			// Errors are appended, so their order follows the Prolog list.
			list.add(error);
		}
		parseListErrors((Struct) terms.getTerm(1), list);
	}

	// пустые строки - List<String>
	public void parseList(Struct terms, List<String> list) {
		if (terms.isEmptyList())
			return;
		// Nested lists are kept as Prolog text, atoms and compound terms by functor name only, and
		// numbers through termToString. For example, [a, f(b), [1,2], 7] gives "a", "f", "[1,2]"
		// and "7".
		if (terms.getTerm(0).isStruct()) {
			if (terms.getTerm(0).isList())
				list.add(terms.getTerm(0).toString());
			else
				list.add(((Struct) terms.getTerm(0)).getName());
		} else
			list.add(termToString(terms.getTerm(0)));
		parseList((Struct) terms.getTerm(1), list);
	}

	// элементы списка - List<Term>
	public void parseListTerm(Struct terms, List<Term> list) {
		if (terms.isEmptyList())
			return;
		// Keeps the elements unconverted, so classifierSetObject_4 can inspect the Value:Name
		// pairs.
		list.add(terms.getTerm(0));
		parseListTerm((Struct) terms.getTerm(1), list);
	}

	// Implements some assumption f. e. get it if it's classifier
	@SuppressWarnings("unchecked")
	public boolean classifier_2(Struct objId, Struct attributeName) {
		try {
			long t=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance in = (Instance) registeredDynamicObject;

			Attribute attr = in.getType().getAttribute(attributeName.getName());
			// Fails unless the attribute exists, is a component and holds a value.
			if (attr == null || !attr.isComponent()){			
				return false;
			}
			Instance curr = (Instance) Util.get(in, attributeName.getName());
			if (curr == null){				
				return false;
			}
			// The value is copied into a fresh instance of the attribute's basis type, and the
			// copy returned by Util.copy gets both dates and serves as the query example.
			curr = Util.copy(curr, ((ComponentAttribute) attr).getBasisType()
					.newInstance());
			Date date = (Date) map.get("_global_date_");
			// onDate and offDate are both set to the same global date from map.
			Util.set(curr, date, "onDate");
			Util.set(curr, date, "offDate");
			PredictableType ct = (PredictableType) curr.getType();
			// The page size is set on the example's type before querying; only whether at least
			// one row came back matters here.
			ct.setPageSize(10);
			PageableCollection<Instance> col = (PageableCollection<Instance>) ct
					.filterByExample("Equals", curr).getInstances();
			timeCheckPerfomance+=(System.currentTimeMillis()-t);
			if (col.size() > 0)
				return true;
			return false;
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	// Implements some assumption f. e. get it if it's classifier
	@SuppressWarnings("unchecked")
	public boolean classifier_3(Struct objId, Struct attributeName, Term res) {
		// Same lookup as classifier_2, but instead of only succeeding, it registers the first
		// match and unifies its id with res; there is no cache.
		try {
			long ts=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance in = (Instance) registeredDynamicObject;

			Attribute attr = in.getType().getAttribute(attributeName.getName());
			if (attr == null || !attr.isComponent()){				
				return false;
			}
			Instance curr = (Instance) Util.get(in, attributeName.getName());
			if (curr == null){				
				return false;
			}
			curr = Util.copy(curr, ((ComponentAttribute) attr).getBasisType()
					.newInstance());
			Date date = (Date) map.get("_global_date_");
			Util.set(curr, date, "onDate");
			Util.set(curr, date, "offDate");
			PredictableType ct = (PredictableType) curr.getType();
			ct.setPageSize(10);
			PageableCollection<Instance> col = (PageableCollection<Instance>) ct
					.filterByExample("Equals", curr).getInstances();
			timeCheckPerfomance+=(System.currentTimeMillis()-ts);
			if (col.size() > 0) {
				// Only the first instance of the returned collection is used, even when several
				// match.
				final Instance inst = col.iterator().next();
				return unify(register(inst), res);
			}
			return false;
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	// Implements - make copy for filter
	public boolean classifierCopyObject_3(Struct objId, Struct attributeName,
			Term res) {
		// Performs only the copy step of classifier_2: no dates are set and no query runs, so the
		// caller receives the registered copy to adjust.
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			long t=System.currentTimeMillis();
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance in = (Instance) registeredDynamicObject;

			Attribute attr = in.getType().getAttribute(attributeName.getName());
			if (attr == null || !attr.isComponent()){
				return false;
			}
			Instance curr = (Instance) Util.get(in, attributeName.getName());
			if (curr == null){				
				return false;
			}
			curr = Util.copy(curr, ((ComponentAttribute) attr).getBasisType()
					.newInstance());
			timeCheckPerfomance+=(System.currentTimeMillis()-t);
			return unify(register(curr), res);
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	// Implements - some assumption
	@SuppressWarnings("unchecked")
	public boolean classifierSetObject_4(Struct objId, Struct nameFilter,
			Struct arguments, Term res) {
		try {
			long ts=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			// objId is the example itself. Its dates are filled from the global date only where
			// still null, so dates the rule already set are kept.
			if (registeredDynamicObject instanceof Instance) {
				Struct found = null;
				// pairs Value:Name
				ArrayList<Term> list = new ArrayList<Term>();
				parseListTerm(arguments, list);
				final Instance curr = (Instance) registeredDynamicObject;
				PredictableType ct = (PredictableType) curr.getType();
				ct.setPageSize(10);
				Date date = (Date) (this.map.get("_global_date_"));
				if (Util.get(curr, "onDate") == null)
					Util.set(curr, date, "onDate");
				if (Util.get(curr, "offDate") == null)
					Util.set(curr, date, "offDate");
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Only ':'(Value, Name) elements are read; the converted Value is stored under
				// Name's text, and other elements are skipped. For example, ['A1':code, 5:count]
				// gives params code="A1" and count=5.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isStruct()) {
						Struct t = (Struct) list.get(i);
						if (t.getName().equals(":")) {
							params.put(termToString(t.getTerm(1)),convertToObject(t.getTerm(0)));
						}
					}
				}
				// A cache hit depends on the type name and params' code alone; the filter name,
				// the other pairs and the dates take no part. The code must be a String, since it
				// is cast.
				if (mapClassifier.containsKey(curr.getType().getName())
						&& params.get("code")!=null) {					
						Classifier it = mapClassifier.get(curr.getType()
								.getName());
						found = it.checkClassifier(curr, curr.getType()
								.getName(),(String) params.get("code"),found);				
				}

				// On a miss, the named filter runs with the example and params, and the first
				// match is registered and cached under the same code.
				if (found == null) {
					PageableCollection<Instance> col = (PageableCollection<Instance>) ct
							.filterByExample(nameFilter.getName(), curr, params)
							.getInstances();
					if (col.size() > 0) {
						final Instance inst = col.iterator().next();
						found = register(inst);						
						if (mapClassifier.containsKey(curr.getType().getName())
								&& params.get("code")!=null) {					
								Classifier it = mapClassifier.get(curr.getType()
										.getName());
								it.saveClassifier(curr, curr.getType()
										.getName(),
										(String) params.get("code"),
										found);
						}
					}
				}
				timeCheckPerfomance+=(System.currentTimeMillis()-ts);
				// Fails when nothing matched, so a rule can test for the entry's absence by
				// failure.
				if (found != null) {
					return unify(found, res);
				} else
					return false;
			}
			return false;
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	// Implements - новый экземпляр типа по имени
	public boolean createObject_2(Struct nameClass, Term res) {
		try {
			// The type is looked up by name in the TypeFactory from map; an unknown name or a
			// missing factory makes the predicate fail after logging.
			final TypeFactory factory = (TypeFactory) map.get("_factory_");
			final Instance instance = factory.getType(nameClass.getName())
					.newInstance();
			return unify(register(instance), res);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	// Implements - новый пустой экземпляр того же типа
	public boolean util_copyObject_2(Struct objId, Term res) {
		try {
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance in = (Instance) registeredDynamicObject;
			// Only the type is taken from the source object; no attribute values are copied.
			final Instance instance = in.getType().newInstance();
			return unify(register(instance), res);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Like classifier_3, but with a named filter, a check that the type reports the attribute as
	 * available, and the code cache. A component value with a code is first looked up in its
	 * type's cache, and only a miss leads to copying, dating and querying.
	 */
	@SuppressWarnings("unchecked")
	public boolean classifier_4(Struct objId, Struct attributeName,
			Struct name, Term t) {
		try {
			long ts=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final Instance in = (Instance) registeredDynamicObject;

			Attribute attr = in.getType().getAttribute(attributeName.getName());
			if (attr == null || !attr.isComponent() || !in.getType().isAvailable(attr)){				
				return false;
			}
			Struct found = null;
			Instance curr = (Instance) Util.get(in, attributeName.getName());
			if (curr == null){				
				return false;
			}
			// The cache is consulted with the original component value, before it is copied into
			// the basis type.
			if (mapClassifier.containsKey(curr.getType().getName()) && Util.get(curr, "code")!=null) {					
					Classifier it = mapClassifier.get(curr.getType()
							.getName());
					found = it.checkClassifier(curr, curr.getType()
							.getName(),found);				
			}
			if (found == null) {
				curr = Util.copy(curr,
						((ComponentAttribute) attr).getBasisType()
								.newInstance());
				Date date = (Date) map.get("_global_date_");
				Util.set(curr, date, "onDate");
				Util.set(curr, date, "offDate");
				PredictableType ct = (PredictableType) curr.getType();
				ct.setPageSize(10);
				PageableCollection<Instance> col = (PageableCollection<Instance>) ct
						.filterByExample(name.getName(), curr).getInstances();
				if (col.size() > 0) {
					final Instance inst = col.iterator().next();
					found = register(inst);
					// After a query hit, the result is cached using the copy, whose type name and
					// code decide the key.
					if (mapClassifier.containsKey(curr.getType().getName()) && Util.get(curr, "code")!=null) {					
							Classifier it = mapClassifier.get(curr.getType()
									.getName());
							it.saveClassifier(curr, curr.getType().getName(),
									found);
						}
				}
			}
			timeCheckPerfomance+=(System.currentTimeMillis()-ts);
			if (found == null)
				return false;
			else
				return unify(found, t);
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	/**
	 * Maps a Java value to a term and unifies it. Short, Integer and Byte become integers, Long a
	 * long, Float and Double floats, Boolean bool(true) or bool(false), String an atom and Date
	 * date(Millis). BigDecimal and null fail, and any other object becomes a registered id.
	 */
	@SuppressWarnings("unchecked")
	public boolean unifyObject(Object object, Term what) {
		if (object instanceof Short)
			return unify(what, new Int(((Short) object).shortValue()));
		else if (object instanceof Integer)
			return unify(what, new Int(((Integer) object)));
		else if (object instanceof Byte)
			return unify(what, new Int(((Byte) object).intValue()));
		else if (object instanceof java.lang.Long)
			return unify(what, new Long(((java.lang.Long) object).longValue()));
		else if (object instanceof Float)
			return unify(what, new alice.tuprolog.Float(((Float) object)));
		else if (object instanceof Double)
			return unify(what, new alice.tuprolog.Double(((Double) object)));
		else if (object instanceof Boolean)
			return unify(what, new Struct("bool", new Struct(object.toString())));
		else if (object instanceof String)
			return unify(what, new Struct((String) object));
		else if (object instanceof Date)
			return unify(what, new Struct("date", new Long(
					((Date) object).getTime())));
		else if (object instanceof BigDecimal)
			return false;
		else if (object == null)
			return false;
		else if (object instanceof Collection<?>) {
			// Every collection element is registered as an object, strings and numbers included,
			// so the list holds ids.
			Iterator iterator = ((Collection<?>) object).iterator();
			// new Struct() is tuProlog's empty list, the tail of the list built below.
			Struct struct = new Struct();
			List<Struct> list = new LinkedList<Struct>();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				// Inserting at index 0 reverses the order, and the loop below builds the list from
				// its last cell, which restores it. For [a,b,c] the linked list is c,b,a, and the
				// result is '.'(a,'.'(b,'.'(c,[]))), that is [a,b,c].
				list.add(0, register(obj));
			}
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				final Struct str = (Struct) iter.next();
				struct = new Struct(".", str, struct);
			}
			return unify(what, struct);
		} else {
			Struct struct = register(object);
			return unify(what, struct);
		}
	}

	/*
	 * Получить аннотацию(ые)
	 */
	public boolean utilGetMeta_3(Struct objId, Struct attributeName, Term what) {
		try {
			long t=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			final String[] annotation = ((Instance) registeredDynamicObject)
					.getAnnotation(attributeName.getName());
			// Fails when the attribute has no annotation; only the first one is returned, as an
			// atom.
			if (annotation.length <= 0)
				return false;
			timeCheckPerfomance+=(System.currentTimeMillis()-t);
			return unifyObject(annotation[0], what);
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	/*
	 * проверка доступности
	 */
	public boolean utilAvalaible_2(Term objId, Struct attributeName) {
		// A variable or number given as the id fails instead of raising an error.
		if (objId.isStruct()) {
			try {
				final Object registeredDynamicObject = getRegisteredObject((Struct) objId);
				if (!(registeredDynamicObject instanceof Instance))
					return false;
				if (!Util.avalaible((Instance) registeredDynamicObject,
						attributeName.getName()))
					return false;
				return true;
			} catch (Exception e) {
				log.error("", e);
				return false;
			}
		}
		return false;
	}

	// значение атрибута
	public boolean utilGet_3(Struct objId, Struct attributeName, Term what) {
		try {
			long t=System.currentTimeMillis();
			final Object registeredDynamicObject = getRegisteredObject(objId);
			if (!(registeredDynamicObject instanceof Instance))
				return false;
			Object object = null;
			object = Util.get((Instance) registeredDynamicObject,
					attributeName.getName());

			timeCheckPerfomance+=(System.currentTimeMillis()-t);
			// A null value fails when the attribute is not available; otherwise it unifies with
			// the empty atom, so rules can read unset but available attributes without failing. A
			// BigDecimal value fails, since unifyObject does not convert it.
			if (object != null)
				return unifyObject(object, what);
			else if (!Util.avalaible((Instance) registeredDynamicObject,
					attributeName.getName()))
				return false;
			else
				return unifyObject("", what);
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public void convertListToObject(Struct terms, List list) {
		if (terms.isEmptyList())
			return;
		list.add(convertToObject(terms.getTerm(0)));
		convertListToObject((Struct) terms.getTerm(1), list);
	}

	/**
	 * Turns a term into the Java value the configurator side takes, mostly the reverse of
	 * unifyObject; [] and unbound variables give null.
	 */
	public Object convertToObject(Term term) {
		if (term.isEmptyList() || term.isVar())
			return null;
		else if (term.isNumber()) {
			Number number = ((Number) term);
			// The number's tuProlog type decides the boxed class: Integer, Float, Double or Long.
			if (number.isTypeInt())
				return number.intValue();
			else if (number.isTypeFloat())
				return number.floatValue();
			else if (number.isTypeDouble())
				return number.doubleValue();
			else if (number.isTypeLong())
				return number.longValue();
			return null;
		} else if (term.isStruct()) {
			Struct s = (Struct) term;
			// A struct that is a registered id returns its object before any other reading, so
			// such an atom is never taken as plain text; lookup errors for other structs are
			// ignored.
			try {
				if (getRegisteredObject(s) != null) {
					return getRegisteredObject(s);
				}
			} catch (Exception e) {

			}
			// Lists become an ArrayList of converted elements.
			if (term.isList()) {
				List list = new ArrayList();
				convertListToObject((Struct) term, list);
				return list;
			} else if ("double".equals(s.getName())) {
				return ((Number) s.getTerm(0)).doubleValue();
			} else if ("bigDec".equals(s.getName())) {
				// bigDec(Text) becomes a Double parsed from the text, so bigDec('12.50') gives
				// 12.5.
				return Double.valueOf(((Struct) s.getTerm(0)).getName());
			} else if (s.getName().equals("date")
					&& s.getTerm(0) instanceof Long) {
				// Gives a Date only when the argument is a Long term, as unifyObject and
				// parseDate_2 build it.
				return new Date(((Long) s.getTerm(0)).longValue());
			} else if (s.getName().equals("short")
					&& s.getTerm(0) instanceof Number) {
				return new Short((short) ((Number) s.getTerm(0)).intValue());
			} else if (s.getName().equals("bool")) {
				return Boolean.parseBoolean(((Struct) s.getTerm(0)).getName());
			} else if (s.getName().equals("true") || s.getName().equals("false")) {
				return Boolean.parseBoolean(s.getName());
			} else
				return s.getName();
		} else
			return term.toString();
	}

	/**
	 * convert Atom to lowercase lowercase(Sours,Result)
	 */
	public boolean toLowerCase_2(Term source, Term result) {
		// For a compound term, only the functor name is lowercased and returned as an atom.
		if (!source.isStruct())
			return false;
		return unify(new Struct(((Struct) source).getName().toLowerCase()),
				result);
	}

	// use MessageFormat asString (Format, LArg, What)
	public boolean formatString_3(Struct pattern, Struct arguments, Term what) {
		// Each argument is first turned into a string by parseList, so MessageFormat sees only
		// strings; pattern '{0}-{1}' with [a, 7] gives 'a-7'.
		List<String> l = new ArrayList<String>();
		parseList(arguments, l);
		String res = MessageFormat.format(pattern.getName(), l.toArray());
		return unify(new Struct(res), what);
	}

	public String termToString(Term t) {
		// Integers are printed through intValue, other numbers through Format.c, and anything
		// else, such as compound terms, as Prolog text.
		if (t.isAtom())
			return ((Struct) t).getName();
		else if (t.isNumber()) {
			Number n = (Number) t;
			if (n.isInteger())
				return new StringBuilder().append(n.intValue()).toString();
			else
				return Format.c(n.doubleValue());

		} else
			return t.toString();
	}

	// trim whitespace
	public boolean str_trim_2(Term source, Term result) {
		if (source.isStruct()) {
			return unify(result, new Struct(((Struct) source).getName().trim()));
		}
		return false;
	}

	/*
	 * чек, начинается с префикса или нет
	 */
	public boolean starts_with_2(Term t, Term prefix) {
		// Compares printed forms, so numbers work as text: starts_with(12345, 12) succeeds.
		return termToString(t).startsWith(termToString(prefix));
	}

	/*
	 * Чек на одну строку в другой
	 */
	public boolean contains_2(Term t, Term part) {
		// Fails for compound terms and variables, even where their printed text would contain the
		// part.
		if (t.isAtomic() && part.isAtomic())
			return termToString(t).contains(termToString(part));
		else
			return false;
	}

	/*
	 * Конкатенация
	 */
	public boolean string_concat_3(Term t, Term t2, Term t3) {
		// Operands of any kind are printed with termToString, so abc and 12 give 'abc12'. The
		// result is unified, so a bound t3 is checked.
		final String s = termToString(t) + termToString(t2);
		return unify(new Struct(s), t3);
	}

	/*
	 * Сабстринг
	 */
	public boolean substring_4(Struct s, Number from, Number to, Term res) {
		// A bound at or past the text length is not applied. For 'abcdef' (length 6) with from 2
		// and to 10, begin is 2 and end stays 6, giving 'cdef'.
		int begin = 0;
		int end = s.getName().length();
		if (from.intValue() < end)
			begin = from.intValue();
		if (to.intValue() < end)
			end = to.intValue();
		return unify(new Struct(s.getName().substring(begin, end)), res);
	}

	public boolean index_of_3(Term t, Term part, Term res) {
		// Unifies -1 when the part is absent, so this predicate succeeds either way;
		// index_of_wo_case_3 fails instead.
		int k = termToString(t).indexOf(termToString(part));
		return unify(new Int(k), res);
	}

	/*
	 * Сабстринг
	 */
	public boolean substring_3(Struct s, Number from, Term res) {

		return unify(new Struct(s.getName().substring(from.intValue())), res);
	}

	public boolean log_debug_1(Struct s) {
		// The log predicates always succeed, so they can sit anywhere in a rule body.
		log.debug(s.getName());
		return true;
	}

	public boolean log_info_1(Struct s) {
		log.info(s.getName());
		return true;
	}

	public boolean log_warn_1(Struct s) {
		log.warn(s.getName());
		return true;
	}

	public boolean log_error_1(Struct s) {
		log.error(s.getName());
		return true;
	}

	public boolean log_fatal_1(Struct s) {
		log.fatal(s.getName());
		return true;
	}

	/*
	 * Форматировать дату
	 */
	public boolean formatDate_2(Struct date, Term res) {
		// Accepts date(N) with the functor in any letter case and any numeric argument; the text
		// comes from Format.c.
		if (date.getName().equalsIgnoreCase("date")
				&& date.getTerm(0).isNumber()) {
			String c = Format.c(new Date(((Number) date.getTerm(0)).longValue()));
			return unify(new Struct(c), res);
		}
		return false;
	}

	/*
	 * Парсинг даты
	 */
	public boolean parseDate_2(Struct date, Term res) {
		if (date.getName() != null) {
			try {
				// Expects day.month.year with a four-digit year and returns date(Millis), the form
				// convertToObject turns into a Date; text that does not parse makes the predicate
				// fail.
				SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
				Date date2 = f.parse(date.getName());
				return unify(new Struct("date", new Long(date2.getTime())), res);
			} catch (ParseException e) {
				return false;
			}
		}
		return false;
	}

	public boolean long_plus_3(Term r1, Term r2, Term r3) {
		// Solves for whichever argument is unknown: long_plus(2, X, 7) binds X to 5. With all
		// three bound, the first branch checks the sum against the third by unification.
		if (r1.isNumber() && r2.isNumber()) {
			Number n1 = (Number) r1;
			Number n2 = (Number) r2;
			return unify(r3, new Long(n1.longValue() + n2.longValue()));
		} else if (r1.isNumber() && r3.isNumber()) {
			Number n1 = (Number) r1;
			Number n3 = (Number) r3;
			return unify(r2, new Long(n3.longValue() - n1.longValue()));
		} else if (r2.isNumber() && r3.isNumber()) {
			Number n2 = (Number) r2;
			Number n3 = (Number) r3;
			return unify(r1, new Long(n3.longValue() - n2.longValue()));
		} else
			return false;
	}

	public boolean long_mult_3(Term r1, Term r2, Term r3) {
		// Same scheme with multiplication, where the inverse uses long division and drops the
		// remainder: long_mult(3, X, 10) binds X to 3.
		if (r1.isNumber() && r2.isNumber()) {
			Number n1 = (Number) r1;
			Number n2 = (Number) r2;
			return unify(r3, new Long(n1.longValue() * n2.longValue()));
		} else if (r1.isNumber() && r3.isNumber()) {
			Number n1 = (Number) r1;
			Number n3 = (Number) r3;
			return unify(r2, new Long(n3.longValue() / n1.longValue()));
		} else if (r2.isNumber() && r3.isNumber()) {
			Number n2 = (Number) r2;
			Number n3 = (Number) r3;
			return unify(r1, new Long(n3.longValue() / n2.longValue()));
		} else
			return false;
	}

	// one day in milliseconds
	public boolean one_day_1(Term r1) {
		// 86400000 is 24 × 60 × 60 × 1000 milliseconds, wrapped as date(N) like the values from
		// parseDate_2.
		return unify(r1, new Struct("date", new Long(86400000L)));
	}

	public boolean util_great_2(Term r1, Term r2) {
		if (r1.isNumber() && r2.isNumber()) {
			Number n1 = (Number) r1;
			Number n2 = (Number) r2;
			// The first argument's type decides the comparison. Integer types compare as longs and
			// also succeed on equal values; floating types compare as doubles and need a strictly
			// larger value.
			if (n1.isTypeLong() || n1.isTypeInt()) {
				if (n1.longValue() >= n2.longValue())
					return true;
				else
					return false;
			} else if (n1.isTypeDouble() || n1.isTypeFloat())
				if (n1.doubleValue() > n2.doubleValue())
					return true;
				else
					return false;
		}
		if (r1.isStruct() && r2.isStruct()) {
			Struct s1 = (Struct) r1;
			Struct s2 = (Struct) r2;
			// Two date(N) terms compare by milliseconds and succeed when the first is the same or
			// later; other struct pairs fail.
			if (s1.getName().equals("date") && s2.getName().equals("date")) {
				if (((Number) s1.getTerm(0)).longValue() >= ((Number) s2
						.getTerm(0)).longValue())
					return true;
				else
					return false;
			}
		}
		return false;
	}

	public boolean util_equal_2(Term r1, Term r2) {
		if (r1.isNumber() && r2.isNumber()) {
			Number n1 = (Number) r1;
			Number n2 = (Number) r2;
			// Two integer types compare as longs and any other pair as doubles, so 2 and 2.0 are
			// equal.
			if ((n1.isTypeLong() || n1.isTypeInt())
					&& (n2.isTypeLong() || n2.isTypeInt()))
				if (n1.longValue() == n2.longValue())
					return true;
				else
					return false;
			else if (n1.doubleValue() == n2.doubleValue())
				return true;
			else
				return false;
		}
		if (r1.isStruct() && r2.isStruct()) {
			Struct s1 = (Struct) r1;
			Struct s2 = (Struct) r2;
			// Two bigDec terms compare by numeric value, so bigDec('1.0') equals bigDec('1.00').
			// Two atoms compare trimmed and ignoring case, so 'ABC ' equals abc.
			if (!(s1.getName().equals("bigDec") && s2.getName().equals(
					"bigDec"))) {
				if (r1.isAtomic() && r2.isAtomic()) {
					return s1.getName().trim().equalsIgnoreCase(s2.getName().trim());
				}
			} else {
				final BigDecimal b1 = new BigDecimal(((Struct) s1.getTerm(0))
						.getName());
				final BigDecimal b2 = new BigDecimal(((Struct) s2.getTerm(0))
						.getName());
				if (b1.compareTo(b2) == 0)
					return true;
				else
					return false;
			}
		}
		// Anything else, such as variables or other compound terms, falls back to unification,
		// which can bind a variable.
		return unify(r1, r2);
	}

	// BigDecimal логика
	public boolean num_bigDec_2(Term r1, Term r2) {
		// Works in both directions. bigDec(Text) in the second argument gives a float in the
		// first; otherwise, a number in the first gives bigDec of its plain text, so 2.5 gives
		// bigDec('2.5'). A bound second argument is checked first, so it wins even when the first
		// is a number.
		if (r2.isStruct() && ((Struct) r2).getName().equals("bigDec")
				&& ((Struct) r2).getTerm(0).isStruct()) {
			final Term s = ((Struct) r2).getTerm(0);
			final BigDecimal d = new BigDecimal(((Struct) s).getName());
			return unify(r1, new alice.tuprolog.Double(d.doubleValue()));
		} else if (r1.isNumber()) {
			final Number s = (Number) r1;
			final BigDecimal d = new BigDecimal(s.toString());
			return unify(r2, new Struct("bigDec", new Struct(d.toPlainString())));
		} else
			return false;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * Must be called before any predicate that reads the global date or the factory.
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public boolean plus_bigDec_3(Term r1, Term r2, Term r3) {
		if (r1.isStruct() && r2.isStruct()) {
			if (((Struct) r1).getName().equals("bigDec")
					&& ((Struct) r1).getTerm(0).isStruct()) {
				if (((Struct) r2).getName().equals("bigDec")
						&& ((Struct) r2).getTerm(0).isStruct()) {
					final Term s2 = ((Struct) r2).getTerm(0);
					final BigDecimal d2 = new BigDecimal(
							((Struct) s2).getName());
					final Term s1 = ((Struct) r1).getTerm(0);
					final BigDecimal d1 = new BigDecimal(
							((Struct) s1).getName());
					// BigDecimal addition keeps the larger scale, so bigDec('1.20') plus
					// bigDec('0.3') gives bigDec('1.50'). The text comes from toString, which,
					// unlike toPlainString, can use exponent notation.
					return unify(r3, new Struct("bigDec", new Struct(d1
							.add(d2).toString())));
				}
			}
		}
		return false;
	}

	public boolean neg_bigDec_2(Term r1, Term r2) {
		if (r1.isStruct()) {
			if (((Struct) r1).getName().equals("bigDec")) {
				final Term s1 = ((Struct) r1).getTerm(0);
				final BigDecimal d1 = new BigDecimal(((Struct) s1).getName());
				// Negation keeps the scale, so bigDec('2.50') gives bigDec('-2.50').
				return unify(r2, new Struct("bigDec", new Struct(d1.negate()
						.toString())));
			}
		}
		return false;
	}

	public boolean mult_bigDec_3(Term r1, Term r2, Term r3) {
		if (r1.isStruct() && r2.isStruct()) {
			if (((Struct) r1).getName().equals("bigDec")
					&& ((Struct) r1).getTerm(0).isStruct()) {
				if (((Struct) r2).getName().equals("bigDec")
						&& ((Struct) r2).getTerm(0).isStruct()) {
					final Term s2 = ((Struct) r2).getTerm(0);
					final BigDecimal d2 = new BigDecimal(
							((Struct) s2).getName());
					final Term s1 = ((Struct) r1).getTerm(0);
					final BigDecimal d1 = new BigDecimal(
							((Struct) s1).getName());
					// The product's scale is the sum of both scales, so '1.5' times '2.00' gives
					// '3.000'.
					return unify(r3, new Struct("bigDec", new Struct(d1
							.multiply(d2).toString())));
				}
			}
		}
		return false;
	}

	public boolean divide_bigDec_3(Term r1, Term r2, Term r3) {
		if (r1.isStruct() && r2.isStruct()) {
			if (((Struct) r1).getName().equals("bigDec")
					&& ((Struct) r1).getTerm(0).isStruct()) {
				if (((Struct) r2).getName().equals("bigDec")
						&& ((Struct) r2).getTerm(0).isStruct()) {
					final Term s2 = ((Struct) r2).getTerm(0);
					final BigDecimal d2 = new BigDecimal(
							((Struct) s2).getName());
					final Term s1 = ((Struct) r1).getTerm(0);
					final BigDecimal d1 = new BigDecimal(
							((Struct) s1).getName());
					// The quotient comes from MathUtil.divideAsIs; the predicate fails unless both
					// arguments are bigDec with an atom inside.
					return unify(r3, new Struct("bigDec", new Struct(
							MathUtil.divideAsIs(d1, d2).toString())));
				}
			}
		}
		return false;
	}

	public boolean to_double_2(Term r1, Term r2) {
		if (r1.isNumber()) {
			// Any number, integers included, becomes a float term, so 3 gives 3.0.
			return unify(r2, new alice.tuprolog.Double(((Number) r1).doubleValue()));
		} else
			return false;
	}

	public boolean divide_bigDec_scale_4(Term r1, Term r2, Term scale, Term r3) {
		if (r1.isStruct() && r2.isStruct() && scale.isNumber()) {
			if (((Struct) r1).getName().equals("bigDec")
					&& ((Struct) r1).getTerm(0).isStruct()) {
				if (((Struct) r2).getName().equals("bigDec")
						&& ((Struct) r2).getTerm(0).isStruct()) {
					final Term s2 = ((Struct) r2).getTerm(0);
					final BigDecimal d2 = new BigDecimal(
							((Struct) s2).getName());
					final Term s1 = ((Struct) r1).getTerm(0);
					final BigDecimal d1 = new BigDecimal(
							((Struct) s1).getName());
					// The scale term's int value is passed to MathUtil.divide along with both
					// decimals.
					return unify(r3, new Struct("bigDec", new Struct(MathUtil
							.divide(d1, d2, ((Number) scale).intValue())
							.toString())));
				}
			}
		}
		return false;
	}

	public boolean bigDec_scale_3(Term r1, Term r2, Term r3) {
		if (r1.isStruct() && r2.isNumber()) {
			if (((Struct) r1).getName().equals("bigDec")) {
				final Term s1 = ((Struct) r1).getTerm(0);
				final BigDecimal d1 = new BigDecimal(((Struct) s1).getName());
				// HALF_UP rounds halves away from zero, so bigDec('2.345') with scale 2 gives
				// '2.35' and '-2.345' gives '-2.35'. A larger scale pads zeros, so '1.5' with
				// scale 3 gives '1.500'.
				final String string = d1.setScale(((Number) r2).intValue(),
						RoundingMode.HALF_UP).toPlainString();
				return unify(r3, new Struct("bigDec", new Struct(string)));
			}
		}
		return false;
	}

	public boolean index_of_wo_case_3(Term r1, Term r2, Term r3) {
		if (r1.isStruct() && r2.isStruct()) {
			// Both texts are lowercased before the search; unlike index_of_3, a missing part makes
			// the predicate fail.
			int i = ((Struct) r1).getName().toLowerCase()
					.indexOf(((Struct) r2).getName().toLowerCase());
			if (i >= 0)
				return unify(r3, new Int(i));
		}
		return false;
	}

	/**
	 * Logs each received spy event's message at info level.
	 */
	public void onSpy(SpyEvent e) {
		log.info(e.getMsg());
	}
}
