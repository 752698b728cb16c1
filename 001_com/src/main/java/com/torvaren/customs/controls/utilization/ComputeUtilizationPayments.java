package com.torvaren.customs.controls.utilization;

import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Контроль автоматического расчета для утилизационных платежей.<br/>
 * Код 9120 - утилизационный сбор по транспортным средствам с Физ. лиц.<br/>
 * Код 9130 - утилизационный сбор по транспортным средствам НЕ с Физ. лиц. <br/> <br/>
 * Определяющие поля: <br/>
 * transpCategory.code -- Категория транспортного средства. <br/>
 * UTRate.standard -- Габарит. <br/>
 * UTRate.basis -- Базис, умножаемый на курс валюты. <br/>
 * <b>Устанавливаются:</b> <br/>
 * rate -- ставка. <br/>
 * basis -- Базис платежа. Если задан курс валюты, базис вычисляется как basis * exchange
 * с округлением до целого значения; <br/> 
 * (<i>Например: базис = 1000, а exchange = 1.5, то базис=1500</i>) <br/>  
 * paymentSum -- сумма платежа. <br/>
 *
 */
public class ComputeUtilizationPayments implements Control {

	/**
	 * Получение актуальных данных с формы и вызов метода {@link #compute(Context, Instance)}.
	 * @param ctx Тип Context.
	 * @param mapping Каркас струтса.
	 * @param request HttpServletRequest.
	 * @param response HttpServletResponse.
	 * @param param Параметры.
	 */
	public JSONDefinition control(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
		// Request values are applied to the form first, so compute sees what the user has just
		// entered.
		form.update(param);
		Instance ware = form.getInstance();
		JSONDefinition def = compute(ctx, ware);
		// The page is reloaded after compute, so the stored payment row becomes visible.
		def.addRunAfter("getTop().work.workInside.location.reload(true)");
		return def;
	}

	/**
	 * Проверки, вычисление данных. <br/>
	 * Если существуют платежи на товаре, то используем тот, который нужен
	 * (код 9120 или 9130, в зависимости от того вычисляем для "физика" или "не физика"). <br/>
	 * @param ctx Тип Context.
	 * @param ware Инстенс.
	 * @return JSON definition.
	 */
	public static JSONDefinition compute(Context ctx, Instance ware) {
		JSONDefinition def = new JSONDefinition();
		TypeFactory fac = ctx.getTypeFactory();
		Instance decl = (Instance)Util.get(ware, "declaration");
		Date rateDate = null; // дата вступления в силу ставки
		// For a correction of kind "КС" the rate is taken at applyRateDate; otherwise it is taken
		// at the declaration date. Either may be null, and then no rate is set.
		if ("КС".equals(Util.get(decl, "CorrectionKind"))) {
			rateDate = (Date)Util.get(decl, "applyRateDate");
		}
		else {
			rateDate = (Date)Util.get(decl, "declarationDate");
		}
		// All three fields are required. If any is empty, nothing is created or stored and an
		// empty definition is returned.
		if (!Util.isEmptyOrNull(ware, "transpCategory.code") &&
			!Util.isEmptyOrNull(ware, "UTRate.standard") &&
			!Util.isEmptyOrNull(ware, "UTRate.basis")) {
				boolean isFL = Util.instanceOf(ware, "DTUtilizationFLWare") || 
			               Util.instanceOf(ware, "DTEDUtilizationFLWare");
				Instance payment = null;
				// если на товаре существуют платежи, то используем тот,
				// который нужен ("физика" или "не физика")
				String paymentCode = (isFL ? "9120" : "9130");
				Collection<Instance> pays = (Collection<Instance>)Util.get(ware, "payments");
				// Only the first payment with the matching code is updated; the others stay as
				// they are.
				for (Instance pay : pays) {
					if (paymentCode.equals(Util.get(pay, "mode.code"))) {
						payment = pay;
						break;
					}
				}
				// When the ware has no payment with this code, a new one is created and added to
				// the ware's payments.
				if (payment == null) {
					Type paymentType = fac.getType("DTUtilizationCustomPaymentsCalculation"); 
					payment = paymentType.newInstance();
					Util.set(payment, paymentCode, "mode.code");
					pays.add(payment);
				}
				// если задан курс валюты, базис вычисляется как basis * exchange
				// (округление математ. до цел. значения)
				Double paymentBasis = null;
				// Without an exchange rate the basis is not set and paymentBasis stays null, so
				// paymentSum is not computed either.
				if (!Util.isEmptyOrNull(decl, "currencyExchange.currency")) {
					Double basis = (Double)Util.get(ware, "UTRate.basis");
					Double exchange = (Double)Util.get(decl, "currencyExchange.currency");
					// The values go through their string forms, so BigDecimal gets the decimal
					// text rather than the binary expansion of the double. Both factors are
					// rounded to 2 places before multiplying. Example: 1234.567 becomes 1234.57,
					// 0.333 becomes 0.33, and the product 407.4081 becomes 407.
					BigDecimal res = new BigDecimal(basis+"").setScale(2, BigDecimal.ROUND_HALF_UP);
					res = res.multiply(new BigDecimal(exchange+"").setScale(2, BigDecimal.ROUND_HALF_UP));
					res = res.setScale(0, BigDecimal.ROUND_HALF_UP);
					paymentBasis = new Double(res.doubleValue());
					Util.set(payment, paymentBasis, "basis");	
				}
				// остальное
				Util.set(payment, new Short((short)7), "groupPayment");
				Util.set(payment, "974", "PaymentCurrencyCode.code");
				Util.set(payment, "ИУ", "featureCode.code");
				// ставка 
				String category = (String)Util.get(ware, "transpCategory.code");
				String standard = (String)Util.get(ware, "UTRate.standard");
				Type type = fac.getType("UTRatesClassifier");
				Instance example = type.newInstance();
				Util.set(example, category, "categoryCode");
				Util.set(example, standard, "standard");
				// сравнение по дате вступления в силу ставки
				Util.set(example, rateDate, "onDate");
				Util.set(example, rateDate, "offDate");
				Collection<Instance> rates = ((PredictableType) type).filterByExample("OnOffEquals", example).getInstances();
				// Exactly one rate is required. Otherwise rate and paymentSum are left untouched,
				// but the payment is still stored with its basis and fixed fields.
				if (rates.size() == 1) { // один tops
					Instance utRate = (Instance) rates.iterator().next();
					Double paymentRate = null;
					// The rate needs both the vehicle issue date and a rate date. Without either,
					// neither rate nor sum is set.
					if (!Util.isEmptyOrNull(ware, "utAutoDateIssue") && rateDate != null) {
						Date issueDate = (Date)Util.get(ware, "utAutoDateIssue"); // дата выпуска ТС
						// Срок эксплуатации = Дата вступления в силу ставки – Дата выпуска ТС.
						// Если Срок эксплуатации > 3 лет, то "свыше три года"
						if (isThreeYearsOrLess(issueDate, rateDate)) {
							paymentRate = (Double)Util.get(utRate, "coefficLess3");
						}
						else {
							paymentRate = (Double)Util.get(utRate, "coefficMore3");							
						}
						// The stored rate is rounded half-up to 2 places.
						BigDecimal res = new BigDecimal(paymentRate+"").setScale(2, BigDecimal.ROUND_HALF_UP);
						Util.set(payment, new Double(res.doubleValue()), "rate");
					}
					// сумма платежа = базис * ставка (округление математ. до цел. значения)
					if (paymentBasis != null && paymentRate != null) {
						// Example: rate 2.5 and basis 1500 give 3750. A product of 3750.5 would
						// round up to 3751.
						BigDecimal res = new BigDecimal(paymentRate+"");
						res = res.multiply(new BigDecimal(paymentBasis+"").setScale(2, BigDecimal.ROUND_HALF_UP));
						res = res.setScale(0, BigDecimal.ROUND_HALF_UP);
						Double paymentSum = new Double(res.doubleValue());
						Util.set(payment, paymentSum, "paymentSum");							
					}
				} // rates
				// Reached whenever the three input fields are filled, even if no rate was found.
				payment.store();
		}
		return def;
	}
	
	/**
	 * Проверяет, что между датой выпуска и датой date2 прошло менее трех полных лет.
	 * Cрок эксплуатации = date2 – Дата выпуска ТС.
	 * Если Срок эксплуатации > 3 лет, то "свыше три года".<br/>
	 * Пример - дата выпуска 01.01.2001, дата декларации - 01.01.2005
	 * Срок эксплуатации > 3 лет, результат false.
	 * @param date1 Дата выпуска.
	 * @param date2 Дата вступления в силу ставки.
	 * @return Правило выполнилось (true).
	 */
	private static boolean isThreeYearsOrLess(Date date1, Date date2) {
		// Counts full years. On the anniversary day itself the year is not counted yet. Example:
		// 15.06.2020 to 10.06.2023 gives 3 - 1 = 2, so true. 01.01.2001 to 01.01.2005 gives 4 - 1
		// = 3, so false.
		Calendar first = getCalendar(date1);
		Calendar second = getCalendar(date2);
		int diff = second.get(Calendar.YEAR) - first.get(Calendar.YEAR);
		if (first.get(Calendar.MONTH) > second.get(Calendar.MONTH) ||
			(first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && 
			 first.get(Calendar.DATE) >= second.get(Calendar.DATE))) {
			diff--;
		}
		if (diff < 3) {
			return true;
		}
		return false;
	}

	/**
	 * Получение календаря по параметру date.
	 * @param date Дата.
	 * @return Календарь.
	 */
	private static Calendar getCalendar(Date date) {
		// Uses the default time zone and locale, which decide the year, month and day read from
		// the date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
}
