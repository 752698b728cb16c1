/*
 * Holds the fields shared by every notice document: request and message identifiers, their two
 * timestamps, a notice type code and its wording, a postfix string and a list of ControlEntry
 * items. Subclasses supply getView, which returns a view name, and inherit an ordering by
 * lnDateOf, so a list of documents can be sorted by when each message was formed.
 */
package com.torvaren.customs.request.documents;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractDocument implements Comparable<AbstractDocument> {
 
    private Long rqId; // Обозначение поступления в таможенный
    // орган электронного документа/пакета
    // электронных документов представленном
    // декларантом/таможенным представителем
    private Long lnId; // Обозначение формируемого сообщения
    private Date lnDateOf; // Дата и время формирования
    private Date rqDateOf; // Дата и время приема таможенным органом
    // запроса
    private Long lnType; // Тип уведомления (код)
    private String lnName; // Тип уведомления (формулировка)

    private String edPostfix;
    /**
     * Starts as an empty ArrayList, so getControlEntries returns a list ready for adding.
     * setControlEntries replaces it with whatever list is given, null included, and the getter
     * then returns that same list object.
     */
    private List<ControlEntry> controlEntries = new ArrayList<ControlEntry>();


    public Long getLnId() {
        return lnId;
    }

    public void setLnId(Long lnId) {
        this.lnId = lnId;
    }

    public Long getRqId() {
        return rqId;
    }

    public void setRqId(Long rqId) {
        this.rqId = rqId;
    }

    public Date getLnDateOf() {
        return lnDateOf;
    }

    public void setLnDateOf(Date lnDateOf) {
        this.lnDateOf = lnDateOf;
    }

    public Long getLnType() {
        return lnType;
    }

    public void setLnType(Long lnType) {
        this.lnType = lnType;
    }

    public String getLnName() {
        return lnName;
    }

    public void setLnName(String lnName) {
        this.lnName = lnName;
    }

    public String getEdPostfix() {
        return edPostfix;
    }

    public void setEdPostfix(String edPostfix) {
        this.edPostfix = edPostfix;
    }

    public List<ControlEntry> getControlEntries() {
        return controlEntries;
    }

    public void setControlEntries(List<ControlEntry> controlEntries) {
        this.controlEntries = controlEntries;
    }

    /**
     * Each subclass returns a fixed view name, for example "returnNotice"; DefaultDocument returns
     * null.
     */
    public abstract String getView();

    /**
     * Orders by lnDateOf, earliest first. A null date on this document returns -1 before the other
     * date is looked at, so two null-dated documents each compare as smaller than the other. A
     * null only on the other document returns 1. For dates 10:00 and 11:00 the first gives -1, and
     * equal instants give 0.
     */
    public int compareTo(AbstractDocument doc) {
        if (getLnDateOf() == null) return -1;
        if (doc.getLnDateOf() == null) return 1;
        return getLnDateOf().before(doc.getLnDateOf())?-1:(getLnDateOf().equals(doc.getLnDateOf())?0:1);
    }
    
    public Date getRqDateOf() {
        return rqDateOf;
    }

    public void setRqDateOf(Date rqDateOf) {
        this.rqDateOf = rqDateOf;
    }
    
}
