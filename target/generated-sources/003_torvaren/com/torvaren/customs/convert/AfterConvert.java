package com.torvaren.customs.convert;

import javax.servlet.http.HttpServletRequest;

import org.configurator.Instance;

/**
 * КОНВЕРТАЦИЯ ДЕКЛАРАЦИЙ
 */
public interface AfterConvert {

    void convert(HttpServletRequest request, Instance declaration, Instance tDecl,
                 Instance waresTo, Instance waresFrom);
}
