package com.torvaren.customs.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

/**
 * Класс для проверки доступности типа для конфигурации
 */
public final class AvailableType {

    private static final Object LOCK = new Object();
    private static volatile Set<String> set = null;

    private AvailableType() {
    }

    public static void init(TypeFactory fac) {
        if (set == null) {
            synchronized (LOCK) {
                if (set == null) {
                    set = constructTypesSet(fac);
                }
            }
        }
    }

    private static Set<String> constructTypesSet(TypeFactory fac) {
        Set<String> result = new HashSet<String>();
        Type[] types = fac.getTypes();
        Collection<Instance> col = fac.getType("AvailableType").getInstances();
        Map<Long, Type> map = new HashMap<Long, Type>();
        for (Type type : types) {
            map.put(type.id(), type);
        }
        for (Instance in : col) {
            result.add(map.get(in.id()).getName());
        }
        return result;
    }

    /**
     * Метод проверки доступности типа
     *
     * @param name - Имя типа
     * @return true - Доступно для использования, false - Недоступно для использования
     */
    public static boolean isAvailable(String name) {
        if (set.contains(name) || set.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
