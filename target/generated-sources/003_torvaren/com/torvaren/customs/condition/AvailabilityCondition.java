package com.torvaren.customs.condition;

import org.configurator.Instance;

/**
 * УСЛОВИЯ ДОСТУПНОСТИ БЛОКА
 */
public interface AvailabilityCondition {

    /**
     * Доступен ли блок
     *
     * @param instance инстанс
     * @param block    суффикс поля. одним инстансом пользователь должен иметь
     *                 возможность редактировать только один блок
     * @return доступен ли блок
     */
    boolean isAvailable(Instance instance, String block);
}
