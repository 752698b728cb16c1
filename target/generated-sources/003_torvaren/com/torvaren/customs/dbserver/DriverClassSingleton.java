package com.torvaren.customs.dbserver;

import org.hibernate.cfg.Configuration;

/**
 * Singleton, который инкапсулирует в себе driver_class для hibernate
 */
public class DriverClassSingleton {
    private String driverClass;

    private DriverClassSingleton() {
        driverClass = new Configuration().getProperty("hibernate.connection.driver_class");
    }

    private static class DriverClassSingletonHolder {
        private static final DriverClassSingleton instance =
                new DriverClassSingleton();
    }

    public static String getDriverClass() {
        return DriverClassSingletonHolder.instance.driverClass;
    }
}
