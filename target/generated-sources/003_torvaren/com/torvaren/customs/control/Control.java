package com.torvaren.customs.control;

import com.torvaren.ujs.engine.error.ControlError;

import java.util.List;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;

/**
 * Интерфейс проверки правил.
 */
public interface Control extends ControlConstants {
    short GROUP_COMMON = 0;
    short GROUP_LOGICAl = 1;

    short TYPE_INFO = 0;
    short TYPE_WARNING = 1;
    short TYPE_ERROR = 2;

    short SEV_1 = 1;
    short SEV_2 = 2;
    short SEV_3 = 3;
    short SEV_4 = 4;


    public static final String FACTORY = "_factory_";
    public static final String GLOBAL_DATE = "_global_date_";

    /**
     * Проверка объекта на соответствие
     *
     * @param data взаимодействие с клиентом/данными
     * @param type тип объекта
     * @param in   сам объект
     * @return результ проверки
     */
    List<ControlError> validate(Map<String, Object> data, Type type, Instance in);

    /**
     * Возвращает уровень контроля (базовый/логич и т.п.)
     */
    short getGroup();

    /**
     * Возвращает тип контроля (warning/info)
     */
    short getControlType();

    /**
     * Возвращает уровень критичности (severity)
     */
    short getSeverity();
}
