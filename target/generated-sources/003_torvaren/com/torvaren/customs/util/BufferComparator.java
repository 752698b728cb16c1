package com.torvaren.customs.util;

import java.util.Comparator;
import java.util.Date;

import org.configurator.Instance;

/**
 * Класс для сравнения экземпляров по дате декларации.
 */
public final class BufferComparator implements Comparator<Instance> {

    private static final Object LOCK = new Object();
    private static volatile BufferComparator buff;

    private BufferComparator() {
    }

    public static BufferComparator getInstance() {
        if (buff == null) {
            synchronized (LOCK) {
                if (buff == null) {
                    buff = new BufferComparator();
                }
            }
        }
        return buff;
    }

    /**
     * Метод сравнения экземпляров по дате декларации.
     *
     * @param in1 - экземпляр
     * @param in2 - экземпляр
     * @return 1, если первый экземпляр не позже второго, иначе -1
     */
    public synchronized int compare(Instance in1, Instance in2) {
        if (in1 == null && in2 == null) return 1;
        if (in1 == null) return -1;
        if (in2 == null) return 1;

        Date date1 = (Date) Util.get(in1, "declarationDate");
        Date date2 = (Date) Util.get(in2, "declarationDate");

        if (date1 == null && date2 == null) return 1;
        if (date1 == null) return -1;
        if (date2 == null) return 1;

        if (date1.equals(date2)) return 1;
        if (date1.before(date2)) return 1;
        return -1;
    }
}
