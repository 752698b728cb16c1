package com.torvaren.customs.convert;

import org.configurator.Instance;

public interface ConvertCondition {

    boolean convert(Instance sourceDeclaration, Instance targetDeclaration);
}
