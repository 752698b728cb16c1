package com.torvaren.customs.activity;

import com.torvaren.customs.control.utils.IsEmptyProcedures;
import com.torvaren.customs.controls.CurrencyExchange;
import com.torvaren.customs.controls.TSCompute45EPIControl;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

/**
 * имплементация пересчета в доминирующую валюту
 */

public class EpiDominantCurrency implements Activity {

	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		Form form = (Form) ctx.getSessionObject("_form");
		String typeName = param.getParameterValue("typeName");
		Session session = (Session) request.getSession().getAttribute(
				"hibernate_session");
		Instance in = form.getInstance();

		Instance decl = "wares".equals(typeName) ? (Instance) Util.get(in,
				"wareConsignment") : in;

		Date date = (Date) Util.get((Instance) Util.get(decl,
				"declaration"),
				"declarationDate"); // дата декларации

		/* набор товаров */
		Collection<Instance> wares = (Collection<Instance>) Util.get(decl,
				"wares");

		if (recalcToDominantCurrency(session, ctx, wares, date)) {
			System.out.println("Recalc completed successfully");
		} else {
			System.out.println("Error during recalc currencies operation");
		}
	}

	public static boolean recalcToDominantCurrency(Session session,
			Context ctx, Collection<Instance> wares, Date date)
			throws Exception {

		/*
		 * 1. находим доминирующую валюту и ее курс 2. проставляем в товарную
		 * партию код, алфавитный код, курс и скэйл доминвалюты 3. цены товаров
		 * в другой валюте пересчитываем в доминвалюту 4. при этом считаем общую
		 * сумму товаров
		 */

		/* определение доминирующей валюты */
		Instance dominant = getDominantCurrencyExchange(ctx, wares, date);
		if (dominant == null) {
			return false;
		}

		try {

			/* записываем в товарную партию инфу по валюте */
			String dominantCode = (String) Util.get(dominant, "code"); // цифровой
																		// код
																		// доминвалюты
			String dominantAlpha3 = getCurrencyAlpha3(ctx, dominantCode, date); // буквенный
																				// код
			// доминвалюты
			Double dominantCurrency = (Double) Util.get(dominant, "currency"); // курс
																				// доминвалюты
			Integer dominantScale = (Integer) Util.get(dominant, "scale"); // скэйл
																			// доминвалюты

			Instance dec = null; // товарная партия
			Double totalCost = 0.0; // сумма товарной стоимости
			Double totalCustomCost = 0.0; // сумма таможенной стоимости

			/* анализ и пересчет цен на товары */
			for (Instance ware : wares) {
				/* запись в товарную партию */
				if (dec == null) // для первого товара
				{
					dec = (Instance) Util.get(ware, "wareConsignment");
					Util.set(dec, dominantCode, "currency.code");
					Util.set(dec, dominantAlpha3, "currency.alpha3");

					Util.set(dec, dominantCurrency, "currencyExchange.currency");
					Util.set(dec, dominantScale, "currencyRatio");

					dec.store();

				}

				/*
				 * если сумма или валюта контракта не заполнены, берем их из
				 * цены товара
				 */
				String code = (String) Util.get(ware, "currencyCode.code");
				if ((IsEmptyProcedures.isEmptyOrNull(ware, "contractSum"))
						|| (IsEmptyProcedures.isEmptyOrNull(ware,
								"contractCurrency.alpha3"))) {
					Util.set(ware, Util.get(ware, "currencyCode.alpha3"),
							"contractCurrency.alpha3");
					Util.set(ware, Util.get(ware, "invoiceCost"),
							"contractSum");
				}

				if (code.equals(dominantCode)) {
					TSCompute45EPIControl.compute(ctx, session, new Form(ware
							.getType(), ware));
					totalCost = doubleSum(totalCost, (Util.get(ware,
							"invoiceCost") != null) ? ((Double) Util.get(ware,
							"invoiceCost")).doubleValue() : 0.0);
					totalCustomCost = doubleSum(totalCustomCost, (Util.get(ware,
							"customCost") != null) ? ((Double) Util.get(ware,
							"customCost")).doubleValue() : 0.0);
					continue;
				}

				Instance exchangeCurr = CurrencyExchange.find(ctx, code, date); // данные
																				// по
																				// курсу
																				// валюты
																				// товара

				recalc(ware, exchangeCurr, dominant, dominantCode); // пересчет
																	// валюты

				Util.set(ware, dominantAlpha3, "currencyCode.alpha3");
				ware.store();

				/* рассчитываем сумму по товару */
				TSCompute45EPIControl
						.compute(ctx, session, new Form(ware.getType(), ware));

				totalCost = doubleSum(totalCost, (Util.get(ware, "invoiceCost") != null) ? ((Double) Util
						.get(ware, "invoiceCost")).doubleValue()
						: 0.0);
				totalCustomCost = doubleSum(totalCustomCost, (Util.get(ware,
						"customCost") != null) ? ((Double) Util.get(ware,
						"customCost")).doubleValue() : 0.0);
			}
			/* запись итогов в товарную партию */
			totalCost = setScale(totalCost, 2);
			totalCustomCost = setScale(totalCustomCost, 2);

			Util.set(dec, totalCost, "totalCost");
			Util.set(dec, totalCustomCost, "customCost");
			dec.store();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * определение доминирующей валюты 1. пересчитываем стоимость каждого
	 * товара в н.в. 2. суммируем пересчитанные стоимости по кодам валют 3.
	 * доминирующая валюта - с наибольшей суммой
	 * 
	 * @param ctx
	 * @param wares
	 * @param date
	 * @return курс доминирующей валюты или null, если товаров нет
	 */
	public static Instance getDominantCurrencyExchange(Context ctx,
			Collection<Instance> wares, Date date) {
		Instance result = null;
		if (wares.isEmpty()) {
			return result;
		}

		Map<String, Double> map = new HashMap<String, Double>(); // сумма в н.в.
																	// по каждому
																	// коду валюты
		Double rbCost = 0.0;

		for (Instance ware : wares) {
			String code = ""; // цифровой код валюты товара
			Boolean isContractSumNotEmpty = false;

			if ((IsEmptyProcedures.isEmptyOrNull(ware, "contractSum"))
					|| (IsEmptyProcedures.isEmptyOrNull(ware,
							"contractCurrency.alpha3"))) {
				code = (String) Util.get(ware, "currencyCode.code");
			} else {
				code = getCurrencyCode(ctx, (String) Util.get(ware,
						"contractCurrency.alpha3"), date);
				isContractSumNotEmpty = true;
			}

			rbCost = getSumToRB(ctx, ware, code, date, isContractSumNotEmpty); // рассчитываем
																				// товарную
																				// стоимость
																				// в
																				// р.б.

			if (map.containsKey(code)) {
				BigDecimal sum = new BigDecimal(map.get(code).doubleValue());
				sum = sum.add(new BigDecimal(rbCost.doubleValue()));
				map.put(code, sum.doubleValue());
			} else {
				map.put(code, rbCost);
			}
		}

		String code = (String) map.keySet().iterator().next();
		for (String s : map.keySet()) {
			if (map.get(s).doubleValue() > map.get(code).doubleValue()) {
				code = new String(s);
			}
		}
		result = CurrencyExchange.find(ctx, code, date); /* доминвалюта */

		return result;
	}

	/**
	 * пересчет цены товара в н.в.
	 * 
	 * @param ctx
	 * @param ware
	 * @param code
	 * @param date
	 * @param isContractSum
	 * @return
	 */
	private static Double getSumToRB(Context ctx, Instance ware, String code,
			Date date, Boolean isContractSum) {
		Instance curr = CurrencyExchange.find(ctx, code, date);
		Integer scale = (Integer) Util.get(curr, "scale");

		if ((scale == null) || (scale.intValue() == 0)) {
			scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(
					(String) Util.get(curr, "code"), (Date) Util.get(curr,
							"ondate"));
		}

		BigDecimal a = new BigDecimal(
				((Double) Util.get(curr, "currency")).doubleValue());

		BigDecimal b = null;
		if (!isContractSum) {
			b = new BigDecimal((Util.get(ware, "invoiceCost") != null) ? ((Double) Util
					.get(ware, "invoiceCost")).doubleValue() : 0.0);
		} else {
			b = new BigDecimal((Util.get(ware, "contractSum") != null) ? ((Double) Util
					.get(ware, "contractSum")).doubleValue() : 0.0);
		}
		BigDecimal c = a.multiply(b);

		c = MathUtil.divideAsIs(c, new BigDecimal(scale + ""));

		return c.doubleValue();
	}

	/**
	 * пересчет товара в доминирующую валюту
	 * 
	 * @param ware
	 * @param exchangeCurr
	 * @param domCurrency
	 * @param domCode
	 */
	private static void recalc(Instance ware, Instance exchangeCurr,
			Instance domCurrency, String domCode) {

		BigDecimal dominantCurrency = new BigDecimal(((Double) Util.get(
				domCurrency, "currency")).doubleValue());
		BigDecimal currency = new BigDecimal(((Double) Util.get(exchangeCurr,
				"currency")).doubleValue());

		Integer dominantScale = (Integer) Util.get(domCurrency, "scale");
		if ((dominantScale == null) || (dominantScale.intValue() == 0)) {
			dominantScale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(
					(String) Util.get(domCurrency, "code"), (Date) Util.get(
							domCurrency, "ondate"));
		}

		Integer scale = (Integer) Util.get(exchangeCurr, "scale");
		if ((scale == null) || (scale.intValue() == 0)) {
			scale = CurrencyUtil.getCurrencyExchangeQuantityByDigitCode(
					(String) Util.get(exchangeCurr, "code"), (Date) Util.get(
							exchangeCurr, "ondate"));
		}

		BigDecimal cost = new BigDecimal((Util.get(ware, "invoiceCost") != null) ? ((Double) Util
				.get(ware, "invoiceCost")).doubleValue() : 0.0);
		cost = cost.multiply(currency);
		cost = MathUtil.divideAsIs(cost, new BigDecimal(scale + ""));

		// стоимость в доминирующей валюте рассчитывается с точностью до 2-x
		// знаков после запятой
		cost = cost.multiply(new BigDecimal(dominantScale + ""));
		cost = MathUtil.divide(cost, dominantCurrency, 2);

		Util.set(ware, cost.doubleValue(), "invoiceCost");

		Util.set(ware, domCode, "currencyCode.code");
		ware.store();
	}

	/**
	 * 
	 * @param ctx
	 * @param digitCode
	 * @param date
	 * @return symbolic-alphabetical currency code
	 */
	public static String getCurrencyAlpha3(Context ctx, String digitCode,
			Date date) {
		Type type = ctx.getTypeFactory().getType("CurrencyClassifier");
		Instance ex = type.newInstance();

		Util.set(ex, digitCode, "code");
		Util.set(ex, date, "onDate");
		Util.set(ex, date, "offDate");

		String result = "";

		Collection<Instance> col = ((PredictableType) type).filterByExample(
				"OnOff2", ex).getInstances();

		if (col.size() != 0) {
			Instance curr = col.iterator().next();
			if (Util.get(curr, "alpha3") != null) {
				result = (String) Util.get(curr, "alpha3");
			}
		}

		return result;
	}

	/**
	 * 
	 * @param ctx
	 * @param symbolicCode
	 * @param date
	 * @return digit currency code
	 */
	public static String getCurrencyCode(Context ctx, String symbolicCode,
			Date date) {
		Type type = ctx.getTypeFactory().getType("CurrencyClassifier");
		Instance ex = type.newInstance();

		Util.set(ex, symbolicCode, "alpha3");

		Util.set(ex, date, "onDate");
		Util.set(ex, date, "offDate");
		String result = "";

		Collection<Instance> col = ((PredictableType) type).filterByExample(
				"OnOff", ex).getInstances();

		if (col.size() != 0) {
			Instance curr = col.iterator().next();
			if (Util.get(curr, "code") != null) {
				result = (String) Util.get(curr, "code");
			}
		}

		return result;
	}

	/**
	 * сложение двух double-чисел
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private static Double doubleSum(Double a, Double b) {
		BigDecimal val1 = new BigDecimal(a.doubleValue());
		val1 = val1.add(new BigDecimal(b.doubleValue()));
		return val1.doubleValue();

	}

	private static Double setScale(Double a, int scale) {
		return new BigDecimal(a.doubleValue()).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
