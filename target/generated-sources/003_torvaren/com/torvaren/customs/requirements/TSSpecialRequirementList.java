package com.torvaren.customs.requirements;

/**
 * ТС СТИ - сопроводительная информация
 * 
 */
public class TSSpecialRequirementList {
}
