/*
 * A Form that walks a collection of Instance objects with one shared cursor: init restarts the
 * cursor and skips to startIndex, hasNext and next move it and store each element as the form's
 * current instance, and remove deletes the element last returned from the collection. size counts
 * the loaded collection, while allSize is a separate total set by callers.
 */
package com.torvaren.ujs.engine.tag;

import java.util.Collection;
import java.util.Iterator;

import org.configurator.Instance;
import org.configurator.Type;

public class CollectionForm extends Form {
    
	protected Iterator<Instance> 		it 			= null;
	
	protected Collection<Instance>	ci 			= null;
    // номер начального элемента на страничке
	protected int 				startIndex 	= 0;
	
    // общий размер
	private int allSize 	= 0;

	/**
	 * Идентификатор коллекции
	 */
	private String collectionID;
	
	public CollectionForm(Collection<Instance> collection, Type type) {
	    super(type);
		this.ci = collection;
		if ( ci != null )
			it = ci.iterator();
	}
	
	/**
	 * Форма коллекции с идентификатором id
	 */
	public CollectionForm(Collection<Instance> collection, Type type, String id) {
	    this(collection, type);
		this.collectionID = id;
	}
	
	/**
	 * With no collection the cursor stays null and the previous instance is returned unchanged.
	 */
	public Instance next() {
	    if ( it != null )
	        instance = it.next();
	    
        return instance;
	}
	
	public boolean hasNext() {
		
	    if ( it != null && it.hasNext())
	        return true;
	    
	    return false;
	}
		
	/**
	 * Restarts the cursor at the first element without the startIndex skip that init applies.
	 */
	public void initIt() {
        if ( ci != null )
            it = ci.iterator();
	}

	public void init() {
        if ( ci != null )
            it = ci.iterator();

		// пропускаем элементы до startIndex
		int i = 0;
		// Skips up to startIndex elements and stops early at the end: startIndex 20 over 25
		// elements leaves 5 for hasNext and next, and over 15 elements leaves none.
		while ( it != null && i++ < startIndex && it.hasNext() )  
			it.next(); 	
	}

	public void setStartIndex (int startIndex) {
		this.startIndex = startIndex;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public int size() {
	    if(ci != null)
	        return ci.size();
	    
	    return 0;
	}
	
	public int getAllSize() {
		return allSize;
	}

	
	/**
	 * Внимание!!!
	 * Текущая коллекция меняется
	 */
	public void remove() {
	    if (it != null) {
	        // Follows the Iterator contract: next must have been called since the last remove, and
	        // the collection must support removal.
	        it.remove();
	    }
	}
	
	public void setAllSize(int size) {
	    allSize = size;
	}

	public void setCollection(Collection<Instance> coll) {
		this.ci = coll;
		if ( ci != null )
			this.it = coll.iterator();
	}
	
	public Iterator<Instance> getIterator(){
		if ( ci != null )
			return ci.iterator();
		else
			return null;
	}
	
	public Collection<Instance> getCollection()
	{
		return ci;
	}
	
	
	/**
	 * Процедура возвращает элемент коллекции, стоящий после "e"
	 * 
	 * @param e
	 * @return инстанс после e
	 */
	public Instance after (Instance e) 
	{
		Instance after = null;
		if ( ci != null ) {
			// Uses its own iterator so the form's cursor is untouched; matches by id, so e must be
			// non-null, and returns null when e is last or not found.
			Iterator<Instance> it = ci.iterator();
			Instance tmp;
			while (it.hasNext()) {
				tmp = it.next();
				if ( tmp.id().equals(e.id()) ) {
					if ( it.hasNext() )
						after = it.next();
					break;
				} 
			}
		}
		return after;
	}
	
	   public String getCollectionID() {
	        return collectionID;
	    }

	    public void setCollectionID(String instance) {
	        this.collectionID = instance;
	    }
}
