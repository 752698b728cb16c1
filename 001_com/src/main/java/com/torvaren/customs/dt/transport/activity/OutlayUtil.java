package com.torvaren.customs.dt.transport.activity;

import com.torvaren.customs.util.MathUtil;

import java.math.BigDecimal;

/**
 * 
 * Некоторые утилиты для расчета грузовых платежей
 * 
 */
public final class OutlayUtil {
	
	private OutlayUtil() {}
	
	/**
	 * Расчитывает сумму платежа перевода таможенную стоимость товара. все расчеты здесь
	 * должны производится в круглых машпах и в одном и том же округлении, иначе возможны
	 * ошибки в контроле
	 * @param valueWare стоимость товара
	 * @param totalValue общая стоимость
	 * @param rate курс к единице валюты
	 * @param outlay размер общего перевода
	 * @param multiplyRate кратность курса
	 * @param inter внутреннее округление при домножении на вес, на объем
	 * @param desire итоговое округление 
	 * @return значение платежа
	 */
	public static BigDecimal getInterimCost(
			BigDecimal valueWare, 
			BigDecimal totalValue, 
			BigDecimal rate, 
			BigDecimal outlay, 
			BigDecimal multiplyRate, 
			int inter,
			int desire) {
		
		
		// The ware's share of the outlay is rounded half-up to inter before the rate is applied.
		// The result is then rounded to desire. Example: 30/120*1000 = 250, and 250*45.5/100 =
		// 113.75. A zero totalValue or multiplyRate throws ArithmeticException.
		return valueWare.divide(totalValue,MathUtil.MATH_CONTEXT).multiply(outlay).setScale(inter,BigDecimal.ROUND_HALF_UP)
				.multiply(rate).divide(multiplyRate,MathUtil.MATH_CONTEXT).setScale(desire,BigDecimal.ROUND_HALF_UP);
		
	} 
	
	
	/**
	 * Расчитывает сумму платежа перевода таможенную стоимость товара. 
	 * В данном случае округление не производится, результат возвращается без округления
	 * 
	 * Дополнительно -  должна использоваться высокая точность вычислений, 
	 * потому что такие значения как 5.2, 7.15 при делении или умножении дают бесконечную дробь, 
	 * что в дальнейшем мешает делению
	 * 
	 * @param valueWare стоимость товара
	 * @param totalValue общая стоимость
	 * @param rate курс к единице валюты
	 * @param outlay размер общего перевода
	 * @param multiplyRate кратность курса
	 * @return значение платежа
	 */
	public static BigDecimal getInterimCostWithoutRounding(
			BigDecimal valueWare, 
			BigDecimal totalValue, 
			BigDecimal rate, 
			BigDecimal outlay, 
			BigDecimal multiplyRate) {
		
		// This is the same formula with no setScale, so precision is limited only by
		// MathUtil.MATH_CONTEXT. A zero totalValue or multiplyRate throws ArithmeticException.
		return valueWare.divide(totalValue,MathUtil.MATH_CONTEXT).multiply(outlay)
				.multiply(rate).divide(multiplyRate,MathUtil.MATH_CONTEXT);
		
	} 

}
