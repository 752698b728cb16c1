package com.torvaren.ujs.engine.tag;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.collection.PageableCollection;
import org.configurator.collection.PageableIterator;

public class PageableCollectionForm extends CollectionForm {

    public PageableCollectionForm(PageableCollection<Instance> col, Type type) {
        super(col, type);
    }

    @SuppressWarnings("unchecked")
    private PageableIterator<Instance> getPageableIterator() {
        return (PageableIterator<Instance>)it;
    }
    
    @SuppressWarnings("unchecked")
    private PageableCollection<Instance> getPageableCollection() {
        return (PageableCollection<Instance>)ci;
    }

    @Override
    public Instance next() {
        if (it != null) {
            instance = it.next();
        }
        return instance;
    }

    @Override
    public boolean hasNext() {
        if (it != null && it.hasNext()) {
            return true;
        }
        return false;
    }

    @Override
    public int getStartIndex() {
        if (it != null) {
            return getPageableIterator().cursor();
        }
        return 0;
    }

    public void setCollection(PageableCollection<Instance> col) {
        super.ci = col;
        if (col != null) {
            it = col.iterator();
        }
    }

    @Override
    public void init() {
        if (it != null) {
            getPageableIterator().move(0);
        }
    }

    public boolean hasNextPage() {
        if (it != null && (getPageableIterator().page() + 1 < getPageableCollection().getPageSize())) {
            return true;
        }
        return false;
    }

    public boolean hasPrevPage() {
        if (it != null && getPageableIterator().page() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setStartIndex(int index) {
        if (it != null) {
            getPageableIterator().moveToPage(index);
        }
    }
    
    public int getPage() {
        if (it != null) {
            return getPageableIterator().page();
        }
        return 0;
    }
    
    public boolean hasNextOnPage() {
        if (it != null) {
            return getPageableIterator().hasNextOnPage();
        }
        return false;
    }
    
    public void nextOnPage() {
        if (it != null) {
            instance = (Instance) getPageableIterator().nextOnPage();
        }
    }

    public void reloadPage() {
        if (it!= null) {
            getPageableIterator().reloadPage();
        }
    }
}
