/*
 * Fills a payment row on a ware from a rate classifier once the synchronized rows are built.
 * createJSON delegates to the base class and runs compute on the session form instance only when
 * exactly one instance was synchronized. It always asks the client to reload the working frame.
 * compute picks the rate date, finds or creates the payment, selects classifier rows and chooses a
 * coefficient by age before storing.
 */
package com.torvaren.customs.controls.us;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

/**
 * Расчет платежей
 */
public class ComputePayments extends SynchronizeControl {
	
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		super.createJSON(col, param, name);
		if(col.size() == 1) {
			Form f = (Form)current.getSessionObject("_form");
			compute(current, f.getInstance());
		}
		definition.addRunAfter("getTop().work.workInside.location.reload(true)");
	}
	
	public static void compute(Context ctx, Instance ware) {
		TypeFactory fac = ctx.getTypeFactory();
		// Дата применения ставки Решается так:
		// 1) Если поле declaration.CorrectionKind на ДТ имеет значение «КС», то чтение идёт из поля declaration.applyRateDate - Дата применения ставки с ДТ, к коррекции которой относится текущая коррекция
		// 2) Иначе чтение идёт из поля declaration.declarationDate.
		Instance decl = (Instance) Util.get(ware, "declaration");
		Date rateDate = null;
		if ("КС".equals(Util.get(decl, "CorrectionKind"))) {
			rateDate = (Date) Util.get(decl, "applyRateDate");
		} else {
			rateDate = (Date) Util.get(decl, "declarationDate");
		}
		// 3) Если поля ware.transpCategory.code, ware.UTRate.standard не заполнены то выход
		if(Util.isEmptyOrNull(ware, "transpCategory.code") || Util.isEmptyOrNull(ware, "UTRate.standard")) {
			return;
		}
		// Wares of either FL type use payment code 9120, all others 9130.
		boolean isFL = Util.instanceOf(ware, "DTUSFLWare") || Util.instanceOf(ware, "DTEDUSFLWare");
		Instance payment = null;
		String paymentCode = isFL ? "9120" : "9130";
		Collection<Instance> pays = (Collection<Instance>)Util.get(ware, "payments");
		for(Instance pay: pays) {
			if(paymentCode.equals(Util.get(pay, "mode.code"))) {
				payment = pay;
				break;
			}
		}
		// When no payment with this code exists, a new one is appended to the ware's payments, so
		// repeated runs reuse one row per code.
		if(payment == null) {
			Type paymentType = fac.getType("DTUSCustomPaymentsCalculation");
			payment = paymentType.newInstance();
			Util.set(payment, paymentCode, "mode.code");
			pays.add(payment);
		}
		Util.set(payment, new Short((short) 7), "groupPayment");
		Util.set(payment, CurrencyUtil.getDefaultCurrencyCode(rateDate), "PaymentCurrencyCode.code");
		Util.set(payment, "ИУ", "featureCode.code");
		String category = (String)Util.get(ware, "transpCategory.code");
		String standard = (String)Util.get(ware, "UTRate.standard");
		Type type = fac.getType("USRatesClassifier");
		// The example instance carries category, standard and the rate date as both onDate and
		// offDate, and serves as the filter for the OnOffEquals query.
		Instance ex = type.newInstance();
		Util.set(ex, category, "categoryCode");
		Util.set(ex, standard, "standard");
		Util.set(ex, rateDate, "onDate");
		Util.set(ex, rateDate, "offDate");
		Collection<Instance> rates = ((PredictableType) type).filterByExample("OnOffEquals", ex).getInstances();
		Date issueDate = (Date) Util.get(ware, "utAutoDateIssue");
		Double weight = (Double) Util.get(ware, "exciseQuantity");
		Double paymentSum = null;
		// With one row the sum is set only when both the issue date and the rate date are known;
		// otherwise paymentSum keeps its old value.
		if(rates.size() == 1) {
			Instance utRate = rates.iterator().next();
			// Сумма платежа определяется по возрасту ТС на дату ставки:
			// до 3 лет - coef1, до 7 лет - coef2, иначе - coef3
			if(!Util.isEmptyOrNull(ware, "utAutoDateIssue") && rateDate != null) {
				if(isThreeYearsOrLess(issueDate, rateDate)){
					paymentSum = (Double) Util.get(utRate, "coef1");
				} else if(isSevenYearsOrLess(issueDate, rateDate)){
					paymentSum = (Double) Util.get(utRate, "coef2");
				} else {
					paymentSum = (Double) Util.get(utRate, "coef3");
				}
				Util.set(payment, paymentSum, "paymentSum");
			}
		} else if (rates.size() == 2 && weight != null) {
			// Если в выборке 2 строки то ищем строку по такой логике:
			// Если ware.exciseQuantity>2,5 ищем строку в которой coefficLess3=6534.
			// Если ware.exciseQuantity<=2,5 ищем строку в которой coef1=4083.7.
			// Если строка не найдена, сумма платежа сбрасывается.
			for (Instance utRate : rates) {
				if(weight > 2.5 && Double.valueOf(6534d).equals(Util.get(utRate, "coefficLess3"))) {
					if(Util.isEmptyOrNull(ware, "utAutoDateIssue") || rateDate == null) {
						continue;
					}
					if(isThreeYearsOrLess(issueDate, rateDate)){
						paymentSum = (Double) Util.get(utRate, "coef1");
					} else if(isSevenYearsOrLess(issueDate, rateDate)){
						paymentSum = (Double) Util.get(utRate, "coef2");
					} else {
						paymentSum = (Double) Util.get(utRate, "coef3");
					}
				} else if(weight <= 2.5 && Double.valueOf(4083.7d).equals(Util.get(utRate, "coef1"))) {
					if(Util.isEmptyOrNull(ware, "utAutoDateIssue") || rateDate == null) {
						continue;
					}
					if(isThreeYearsOrLess(issueDate, rateDate)){
						paymentSum = (Double) Util.get(utRate, "coef1");
					} else if(isSevenYearsOrLess(issueDate, rateDate)){
						paymentSum = (Double) Util.get(utRate, "coef2");
					} else {
						paymentSum = (Double) Util.get(utRate, "coef3");
					}
				} else {
					continue;
				}
				// Reached only after a sum was chosen; rows failing the weight test or lacking
				// dates go through continue to the next row.
				break;
			}
			Util.set(payment, paymentSum, "paymentSum");
			
		}
		// The payment is stored even without a sum, so the group, currency and feature code set
		// above are kept.
		payment.store();
		
	}

	// Возвращает True, если Дата2 - Дата1 меньше 3 лет, иначе False
	private static boolean isThreeYearsOrLess(Date date1, Date date2) {
        // Counts whole years, reducing the year difference when date2 has not reached date1's
        // month and day. For example, 2020-05-10 to 2023-05-09 gives 3-1=2, so the result is true.
        Calendar first = getCalendar(date1);
        Calendar second = getCalendar(date2);
        int diff =  second.get(Calendar.YEAR) - first.get(Calendar.YEAR);
        if(first.get(Calendar.MONTH) > second.get(Calendar.MONTH) || 
        (first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && first.get(Calendar.DAY_OF_MONTH) > second.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        if(diff < 3) {
        	return true;
        }
        return false;		
	}

	/**
	 * Uses the same count, except that an exact anniversary also subtracts a year. So 2016-05-10
	 * to 2023-05-10 gives 6 and returns true.
	 */
	private static boolean isSevenYearsOrLess(Date date1, Date date2) {
        Calendar first = getCalendar(date1);
        Calendar second = getCalendar(date2);
        int diff =  second.get(Calendar.YEAR) - first.get(Calendar.YEAR);
        if(first.get(Calendar.MONTH) > second.get(Calendar.MONTH) || 
        (first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && first.get(Calendar.DAY_OF_MONTH) >= second.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        if(diff < 7) {
        	return true;
        }
        return false;
    }	

	/**
	 * Calendar.getInstance uses the default time zone and locale, so the fields compared above
	 * follow the server's settings.
	 */
	private static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
