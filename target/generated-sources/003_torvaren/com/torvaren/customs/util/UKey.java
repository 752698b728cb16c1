package com.torvaren.customs.util;

public class UKey {
    private final Object[] values;

    public UKey(Object... vals) {
        this.values = vals;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof UKey)) return false;
        UKey other = (UKey)obj;
        if(this.values.length != other.values.length) return false;
        Object[] otherValues = other.values;
        for(int i = 0; i < this.values.length; ++i) {
            if(this.values[i] == null && otherValues[i] != null) return false;
            if(this.values[i] != null && otherValues[i] == null) return false;
            if(this.values[i] == null && otherValues[i] == null) continue;
            if(!this.values[i].getClass().equals(otherValues[i].getClass())) return false;
            if(!this.values[i].equals(otherValues[i])) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for(Object o : values) {
            if(o != null) result += o.hashCode();
        }
        return result;
    }    
}
