/*
 * Builds and recomputes surcharge rows for a declaration's payments, splitting each period at
 * refinancing-rate changes and at payment dates. fillSurcharges totals the payments of all source
 * wares, groups calculation details by payment code and date, and then, for each selected ware's
 * "ВВ" payment, creates one row per period plus a final row. computeSurcharge fills in the days,
 * the rate and the sum of each row, using defineRefRate. getPaydSum and getRefRateChanges supply
 * the remaining base and the split dates. applySurchargeDate moves every existing row's start date
 * and recomputes the rows.
 */
package com.torvaren.customs.utils;

import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class SurchargeUtil {

	/**
	 * Заполнить данные о пенях и процентах по таможенным платежам
	 * @param ctx - контекст операции
	 * @param from - таможенная декларация-носитель данных о таможенных платежах,
	 *                   по которой доначисить платежи
	 * @param to - ДТС, в которую переносятся данные
	 * @param selectedWares - выбранные товары
	 */
	public static void fillSurcharges(Context ctx,
			Instance from, Instance to, Set<Short> selectedWares) {
		//Получаем списки товаров и расчетные данные по платежам
		Collection<Instance> waresFrom = Util.get(from, "wares");
		// The attribute name "calculationDetalis" is read exactly as written.
		Collection<Instance> waresTo = Util.get(to, "wares");
		Collection<Instance> calculationDetails = Util.get(from,
				"calculationDetalis");
		Collection<Instance> surchargesTo;

		// When the target has no surcharges collection, new rows go into a local list only; each
		// row is still stored individually.
		if (Util.get(to, "surcharges") == null)
			surchargesTo = new ArrayList<Instance>();
		else
			surchargesTo = Util.get(to, "surcharges");

		Type surchargesType = ctx.getTypeFactory().getType("DTSurcharges");

		Map<String, BigDecimal> basisSumByAllWares = new HashMap<String, BigDecimal>();
		Map<String, BigDecimal> paySumByAllWares = new HashMap<String, BigDecimal>();
		/*
		 * <код платежа, <дата платежа, сумма>>
		 */
		Map<String, Map<Date, BigDecimal>> calcDetails = new LinkedHashMap<String, Map<Date, BigDecimal>>();

		// Without dateC nothing happens, not even surchargeDate is set. After this point the
		// surcharge date is set even if a later check returns early.
		Date dateC = Util.get(from, "dateC");

		if (dateC == null)
			return;

		// The accrual starts the day after dateC.
		Date surchargeDate = Util.addDays(dateC, 1);
		Util.set(to, surchargeDate, "surchargeDate");

		if (waresFrom == null || waresFrom.size() < 1)
			return;
		if (waresTo == null || waresTo.size() < 1)
			return;
		if (calculationDetails == null || calculationDetails.size() < 1)
			return;

		Short index = 1;

		// Заполняем таблицу с суммами, требуемыми для расчета основы начисления
		for (Instance w : waresFrom) {

			Collection<Instance> currPayments = Util.get(w, "payments");
			if (currPayments == null) {
				continue;
			}

			for (Instance currPay : currPayments) {
				// Despite its name, this variable holds the mode code, which keys both totals.
				String paymentCode = (String) Util.get(currPay, "mode.code");
				// "УР" payments add their paymentSum to a per-mode total across all wares, and
				// "ВВ" payments add their basis. One payment can feed both totals.
				if (Util.isEquals(currPay, "featureCode.code", "УР") &&
					Util.get(currPay, "paymentSum") != null) {

					BigDecimal summ = new BigDecimal(Util.get(currPay,
							"paymentSum") + "");

					if (paySumByAllWares.containsKey(paymentCode)) {
						summ = summ.add(paySumByAllWares.get(paymentCode));
					}
					paySumByAllWares.put(paymentCode, summ);
				}
				if (Util.isEquals(currPay, "featureCode.code", "ВВ") &&
					Util.get(currPay, "basis") != null) {

					BigDecimal summ = new BigDecimal(Util.get(currPay, "basis")
							+ "");
					if (basisSumByAllWares.containsKey(paymentCode)) {
						summ = summ.add(basisSumByAllWares.get(paymentCode));
					}
					basisSumByAllWares.put(paymentCode, summ);
				}
			}
		}

		// Заполняем таблицу с суммами и датами платежа, совершенного в по
		// каждой ДТ
		for (Instance in : calculationDetails) {
			// calcDetails maps payment code to date to sum, and sums that fall on the same date
			// are merged.
			String paymentCode = (String) Util.get(in, "payment.code");
			Date paymentDate = (Date) Util.get(in, "docDate");
			BigDecimal summ = new BigDecimal(Util.get(in, "sum") + "");

			if (calcDetails.containsKey(paymentCode)) {
				Map<Date, BigDecimal> payments = calcDetails.get(paymentCode);
				if (payments.containsKey(paymentDate)) {
					summ = summ.add(payments.get(paymentDate));
				}
				payments.put(paymentDate, summ);
			} else {
				Map<Date, BigDecimal> payments = new LinkedHashMap<Date, BigDecimal>();
				payments.put(paymentDate, summ);
				calcDetails.put(paymentCode, payments);
			}
		}

		// The target iterator advances only for selected wares, so the n-th selected source ware
		// pairs with the n-th target ware. The target must have at least as many wares as are
		// selected.
		Iterator<Instance> itWaresTo = waresTo.iterator();

		for (Instance ware : waresFrom) {

			if (selectedWares != null && !selectedWares.contains(Util.get(ware, "wareIndex")))
				continue;

			Instance wareTo = itWaresTo.next();

			Collection<Instance> payments = Util.get(ware, "payments");

			if (payments == null || payments.size() < 1)
				continue;

			for (Instance pay : payments) {

				String mode = Util.get(pay, "mode.code") == null ? "" : (String)Util
						.get(pay, "mode.code");

				// Only "ВВ" payments get surcharges, and mode 1010 is excluded.
				if (!Util.isEquals(pay, "featureCode.code", "ВВ")||"1010".equals(mode))
					continue;
				
				// Payments are matched to calculation details by using this mode code as the
				// payment code.
				Map<Date, BigDecimal> calcPayments = calcDetails.get(mode);
				if (calcPayments == null)
					calcPayments = new HashMap<Date, BigDecimal>();

				// The split dates are the rate-change dates up to tempImportDate plus any payment
				// dates after surchargeDate, sorted ascending. The list is rebuilt for each
				// payment.
				List<Date> dates = getRefRateChanges(ctx.getTypeFactory(), surchargeDate,
						(Date) Util.get(to,	"tempImportDate"));

				for (Date date : calcPayments.keySet()){
					if (date.after(surchargeDate) && !dates.contains(date))
						dates.add(date);
				}

				Collections.sort(dates);

				Date endDate;
				Date startDate = surchargeDate;

				// Each date closes a period, and the next period starts the day after it. Example:
				// surchargeDate 2 Mar with dates [10 Mar, 20 Mar] gives the periods 2–10 Mar and
				// 11–20 Mar; the final row below then covers 21 Mar up to tempImportDate.
				for (Iterator<Date> it =dates.iterator(); it.hasNext(); startDate = Util.addDays(endDate, 1)){
					Instance surcharge = surchargesType.newInstance();
					Util.set(surcharge, wareTo, "ware");
					Util.set(surcharge, index++, "sortIndex");
					Util.set(surcharge, mode, "mode.code");
					Util.set(surcharge,	getSurchargeMode(mode), "resultMode.code");
					Util.set(surcharge, startDate, "startDate");
					endDate = it.next();
					Util.set(surcharge, endDate, "endDate");

					Double payBasis = Util.get(pay, "basis");

					if (payBasis == null)
						payBasis = 0.0;

					// The base is this ware's share of the unpaid remainder. Example: a "УР" total
					// of 1000, less 400 paid before endDate, leaves 600; times a ware basis of 300
					// over a total basis of 1200, that gives 150.
					BigDecimal basis = getPaydSum(paySumByAllWares.get(mode), calcPayments, dateC, endDate);
					basis = basis.multiply(new BigDecimal(payBasis +""));

					BigDecimal sumOfBasis = basisSumByAllWares.get(mode);

					if (sumOfBasis != null && sumOfBasis.compareTo(BigDecimal.ZERO) != 0){
						// Rounding mode 4 is BigDecimal.ROUND_HALF_UP. With a null or zero total
						// basis, no basis is set and computeSurcharge leaves paymentSum unset.
						basis = basis.divide(sumOfBasis, CurrencyUtil.getDefaultCurrencyScale(from), 4);
						Util.set(surcharge, basis.doubleValue(), "basis");
					}

					computeSurcharge(ctx, from, surcharge);
					surchargesTo.add(surcharge);
					surcharge.store();
				}

				// The closing row runs from the last start date to tempImportDate.
				Instance surcharge = surchargesType.newInstance();
				Util.set(surcharge, wareTo, "ware");
				Util.set(surcharge, index++, "sortIndex");
				Util.set(surcharge, mode, "mode.code");
				Util.set(surcharge, getSurchargeMode(mode), "resultMode.code");
				Util.set(surcharge, startDate, "startDate");
				Util.set(surcharge, Util.get(to, "tempImportDate"), "endDate");

				// The closing row's basis is this payment's basis minus its paymentSum. Both must
				// be non-null, since the string "null" cannot be parsed as a BigDecimal.
				Util.set(surcharge, new BigDecimal(Util.get(pay, "basis") + "")
						.subtract(new BigDecimal(Util.get(pay, "paymentSum")+ "")).doubleValue(), "basis");

				computeSurcharge(ctx, from, surcharge);
				surchargesTo.add(surcharge);
				surcharge.store();
			}
		}
	}

	/**
	 * Определяем код режима для пеней
	 *
	 * @param paymentMode
	 *            - режим платежа
	 * @return - режим для пеней
	 */
	private static String getSurchargeMode(String paymentMode) {
		// A four-character code keeps its first three characters and ends in "3", so "2010"
		// becomes "2013". Any other length, including an empty mode, yields null.
		if (paymentMode.length() == 4)
			return paymentMode.substring(0, 3) + "3";
		else
			return null;
	}

	/**
	 * Получить остаток для начисления пеней на дату
	 *
	 * @param basis
	 *            - суммарная сумма уплаченных и заявленных к уплате спецпошлин,
	 *            акциза, ввозных таможенных пошлин по коду платежа
	 * @param calcPayments
	 *            - платежи по кодам платежей
	 * @param outDate
	 *            - дата расчета остатка
	 * @param paymentDate
	 *            - дата окончания периода начисления
	 * @return - сумма остатка на дату
	 */
	private static BigDecimal getPaydSum(BigDecimal basis,
			Map<Date, BigDecimal> calcPayments, Date outDate, Date paymentDate) {
		// A missing basis counts as zero.
		BigDecimal out = basis;

		if (out == null)
			out = new BigDecimal("0.0");

		// With no outDate, no payments are subtracted.
		if (outDate == null)
			return out;

		for (Date calcPaymentDate : calcPayments.keySet()) {
			// A payment is subtracted if it is dated on or before outDate, or before paymentDate.
			// Example: with outDate 1 Mar and paymentDate 10 Mar, payments of 5 Mar and 1 Mar
			// count, but one of 10 Mar does not.
			if (outDate.after(calcPaymentDate)
					|| outDate.equals(calcPaymentDate)
					|| paymentDate.after(calcPaymentDate))
				out = out.subtract(calcPayments.get(calcPaymentDate));
		}

		return out;
	}

	/**
	 * Применить новую дату начислений к пеням
	 *
	 * @param decl- таможенная
	 *            декларация, по которой изменить дату
	 * @param surchargeDate
	 *            - новая дата
	 */
	public static void applySurchargeDate(Context ctx, Instance decl,
			Date surchargeDate) {

		// Every surcharge row gets the same start date, not just the first period.
		Util.set(decl, surchargeDate, "surchargeDate");
		Collection<Instance> surcharges = Util.get(decl, "surcharges");

		if (surcharges == null)
			return;

		for (Instance surcharge : surcharges) {

			Util.set(surcharge, surchargeDate, "startDate");
			// Rows without an end date keep the new start date but are not recomputed.
			if (!Util.isEmptyOrNull(surcharge, "endDate"))
				computeSurcharge(ctx, decl, surcharge);
		}
	}

	/**
	 * Инициализация расчетных данных по пеням по платежам.
	 *
	 * @param ctx
	 *            - контекст операции
	 * @param decl
	 *            - таможенная декларация, по платежам которой доначисляются
	 *            пени
	 * @param surcharge
	 *            - расчетные данные по платежам
	 */
	public static void computeSurcharge(Context ctx, Instance decl,
			Instance surcharge) {

		TypeFactory typeFactory = ctx.getTypeFactory();
		Date startDate = Util.get(surcharge, "startDate");

		Date endDate = Util.get(surcharge, "endDate");

		if (startDate == null || endDate == null)
			return;

		// A negative day count, where the end is before the start, is clamped to zero.
		Integer numberDays = Util.getDaysCountBetweenTwoDates(endDate,
				startDate);

		if (numberDays < 0)
			numberDays = 0;

		Util.set(surcharge, numberDays, "numberDays");

		Float rate;

		// The rate is taken on the start date only, so fillSurcharges splits periods where the
		// rate changes.
		rate = defineRefRate(typeFactory, startDate);

		Util.set(surcharge, rate, "rate");

		Double basis = Util.get(surcharge, "basis");

		// Example: a rate of 10, a basis of 1000 and 36 days give 10×1000×36/36000 = 10. If there
		// is no rate or basis, paymentSum is left as it was.
		if (rate != null && basis != null && numberDays != null) {
			BigDecimal res = new BigDecimal(rate + "")
			.multiply(new BigDecimal(basis + ""))
			.multiply(new BigDecimal(numberDays + ""));

			res = MathUtil.divide(res, new BigDecimal("36000"),
					CurrencyUtil.getDefaultCurrencyScale(decl));
			Util.set(surcharge, res.doubleValue(), "paymentSum");

		}
	}

	/**
	 * Setting onDate and offDate to the same date makes the "OnOff" filter select rate records by
	 * that date. Any result count other than exactly one returns null.
	 */
	public static Float defineRefRate(TypeFactory fac, Date date) {
		PredictableType typeRef = (PredictableType) fac.getType("RefinancingRateClassifier");
		Instance curr = typeRef.newInstance();
		Util.set(curr, date, "onDate");
		Util.set(curr, date, "offDate");
		Collection<Instance> col = typeRef.filterByExample("OnOff", curr).getInstances();
		if (col.size() != 1) {
			return null;
		}
		Instance refRate = col.iterator().next();
		return Util.get(refRate, "rate");
	}

	/*
	 * возвращает все даты в промежутке,где изменялась рефинансировагая ставка
	 */
	public static List<Date> getRefRateChanges(TypeFactory fac, Date startDate, Date endDate) {
		List<Date> result = new ArrayList<Date>();

		if (startDate == null || endDate == null)
			return result;

		PredictableType typeRef = (PredictableType)fac.getType("RefinancingRateClassifier");
		Instance curr = typeRef.newInstance();
		// The example's offDate and onDate are deliberately crossed, startDate into offDate and
		// endDate into onDate, to select records that overlap the period through the "OnOff"
		// filter.
		Util.set(curr, startDate, "offDate");
		Util.set(curr, endDate, "onDate");

		Collection<Instance> col = typeRef.filterByExample("OnOff", curr).getInstances();

		for (Instance refRate : col) {

			Date refRateDate = Util.get(refRate, "offDate");

			// Only offDate values strictly before endDate are kept, and they are not sorted here.
			if (refRateDate.before(endDate)){
				result.add(refRateDate);
			}
		}

		return result;
	}
}
