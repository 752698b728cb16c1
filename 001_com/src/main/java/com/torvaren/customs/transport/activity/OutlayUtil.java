/*
 * Provides the BigDecimal arithmetic shared by the outlay activities. defineSum totals a numeric
 * field over a collection of charges. The partition methods then give each charge its weight share
 * of a common outlay and write the results back. The defineCommonOutlay overloads read the outlay
 * with or without the exchange rate applied.
 */
package com.torvaren.customs.transport.activity;

import com.torvaren.customs.activity.cargo.payments.Message;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.UJSException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.configurator.Instance;

public class OutlayUtil extends Util {
	public OutlayUtil() {

	}

	/**
	 * Charges are numbered from 1 in the messages, and a null value adds a message and is left out
	 * of the total. An empty collection returns 0.000000.
	 */
	public static BigDecimal defineSum(List<Message> errors, Collection<Instance> col, String name) {
		int ind = 1;
		BigDecimal sum = new BigDecimal(0);
		for (Iterator<Instance> i = col.iterator(); i.hasNext(); ind++) {
			Instance ch = i.next();
			Double d = (Double) OutlayUtil.get(ch, name);
			if (d == null) {
				Message mess = new Message(
						"Для товара № "
								+ ind
								+ " невозможно рассчитать транспортные расходы. В Гр. 35 не введен вес товара."
						, 1);
				errors.add(mess);
			}
			else {
				sum = sum.add(new BigDecimal(d.doubleValue()));
			}
		}
		// Six decimal places match the precision that the partition methods use for the outlay
		// share.
		return sum.setScale(6, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Callers must ensure that sum is non-zero, and charges with a null weight are left untouched.
	 * Example: weight 250 of a 1000 total, a common outlay of 400 and a rate of 30 give 0.25 × 400
	 * = 100.000000, times 30 = 3000, which goes to costName. Then "to" receives 3000 plus the
	 * additional field plus the "to"+"Old" base.
	 */
	public static List<BigDecimal> definePartition(Collection<Instance> col,
									   String name,
									   String costName,
									   String additional,
									   String to,
									   BigDecimal sum,
									   BigDecimal common,
									   BigDecimal rate) {
		List<BigDecimal> par = new LinkedList<>();
		Iterator<Instance> i = col.iterator();
		int index = 0;
		while (i.hasNext()) {
			Instance ch = i.next();
			index++;
			Double d = (Double) OutlayUtil.get(ch, name);
			if (d == null) {
			}
			else {
				BigDecimal div = MathUtil.divide(new BigDecimal(
						d.doubleValue()), sum, 10);
				div = div.multiply(common).setScale(6,
						BigDecimal.ROUND_HALF_UP).multiply(rate).setScale(0,
						BigDecimal.ROUND_HALF_UP);
				set(ch, new Double(div.doubleValue()), costName);
				d = (Double) get(ch, additional);
				if (d != null) {
					div = div.add(new BigDecimal(d.doubleValue()));
				}
				d = (Double) get(ch, to + "Old");
				if (d != null) {
					div = div.add(new BigDecimal(d.doubleValue()));
				}
				set(ch, new Double(div.doubleValue()), to);
			}
		}
		return par;
	}

	/**
	 * Differs from definePartition in that the value written to "to" uses the unrounded share. It
	 * is divided by the contract rate, added to invoiceCost at 2 decimals, multiplied back and
	 * then divided by curUSD. Example: a share of 3000 at contract rate 60 gives 50, plus an
	 * invoice of 1000 gives 1050.00, times 60 gives 63000, and at a USD rate of 90 the result is
	 * 700.00.
	 */
	public static List<BigDecimal> definePartition46(Collection<Instance> col,
						   String name, String costName, String additional,
						   String to, BigDecimal sum, BigDecimal common,
						   BigDecimal rate, BigDecimal curUSD)
					throws UJSException {
		List<BigDecimal> par = new LinkedList<>();
		Iterator<Instance> i = col.iterator();
		int index = 0;
		while (i.hasNext()) {
			Instance ch = i.next();
			index++;
			Double d = (Double) get(ch, name);
			if (d == null) {
			}
			else {
				BigDecimal div = MathUtil.divide(new BigDecimal(d.
						doubleValue()), sum, 10);
				// Kept unrounded so that rounding to whole units for costName does not carry into
				// the statistical value.
				BigDecimal divNoRound = div.multiply(common).multiply(
						rate);
				div = div.multiply(common).setScale(6,
						BigDecimal.ROUND_HALF_UP).multiply(rate).setScale(0,
						BigDecimal.ROUND_HALF_UP);

				set(ch, new Double(div.doubleValue()), costName);
				div = divNoRound;
				d = (Double) get(ch, additional);
				if (d != null) {
					div = div.add(new BigDecimal(d.doubleValue()));
				}
				// вычислим в ФВ
				Instance dec = (Instance)get(ch, "declaration");
				Double currContract = (Double)Util.get(dec, "currencyExchange.currency");
				// A charge reached after an earlier one has already been written throws here, and
				// the earlier charges keep their new values.
				if (currContract == null)
					throw new UJSException("Не определен курс валюты контракта. Гр. 23.");
				div = MathUtil.divide(div, new BigDecimal(currContract.
						doubleValue()), 2);
				Double invoiceCost = (Double)Util.get(ch, "invoiceCost");
				if (invoiceCost == null)
					throw new UJSException("Не определена Гр. 42.");
				div = div.add(new BigDecimal(invoiceCost.
						doubleValue())).setScale(2, BigDecimal.ROUND_HALF_UP);
				// переведен в валюту контракта
				d = (Double) get(ch, to + "Old");
				// теперь в рублях
				div = div.multiply(new BigDecimal(currContract.
						doubleValue()));
				// и теперь в USD
				div = MathUtil.divide(div, curUSD, 2).setScale(2, BigDecimal.ROUND_HALF_UP);

				set(ch, new Double(div.doubleValue()), to);
			}

		}
		return par;
	}

	/**
	 * Returns null unless both fields are set, otherwise outlay × rate rounded half up to whole
	 * units, for example 12.5 × 3 = 37.5, which gives 38.
	 */
	public static BigDecimal defineCommonOutlay(Instance charge, String name,
												String rate) {
		Double c = (Double) get(charge, name);
		Double r = (Double) get(charge, rate);
		BigDecimal res = null;
		if (c != null && r != null) {
			res = new BigDecimal(c.doubleValue()).multiply(new BigDecimal(r.
					doubleValue())).setScale(0, BigDecimal.ROUND_HALF_UP);
		}
		return res;
	}

	/**
	 * Returns the raw outlay, or null when the field is unset.
	 */
	public static BigDecimal defineCommonOutlay(Instance charge, String name) {
		Double c = (Double) get(charge, name);
		BigDecimal res = null;
		if (c != null)
			res = new BigDecimal(c.doubleValue());

		return res;
	}

	/**
	 * Converts to the local amount by multiplying and rounding half up to whole units.
	 */
	public static BigDecimal defineRub(BigDecimal sum, BigDecimal rate) {
		return sum.multiply(rate).setScale(0, BigDecimal.ROUND_HALF_UP);
	}
}
