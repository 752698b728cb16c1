package com.torvaren.customs.control.common;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.util.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.configurator.Instance;
import org.hibernate.Session;

/**
 * Нужна ли товару таможенная стоимость (графа 45).
 * <p>При ввозе - всегда. При вывозе - только если на дату декларации для кода
 * ТН ВЭД товара есть вывозные платежи со ставкой не только специфической
 * (адвалорной или комбинированной): PaymentsType.paymentType не 2
 * (специфическая) и не 3 (акциз).
 */
public final class CheckSpecificPayments {

	private static final Logger LOG = Logger.getLogger(CheckSpecificPayments.class);

	private static final String SQL = "select count(*) from PaymentsType AS pt "
			+ "INNER JOIN SubNomenclature AS sub ON sub.paymentTypeCode = pt.code "
			+ "where pt.onDate<=? and (pt.offDate>=? or pt.offDate is null) "
			+ "and sub.onDate<=? and (sub.offDate>=? or sub.offDate is null) "
			+ "and sub.nomenclatureCode=? and (pt.direction=? or pt.direction is null) "
			+ "and pt.paymentType not in (2, 3)";

	private CheckSpecificPayments() {
	}

	/**
	 * @param session сессия Hibernate (запрос по ее соединению)
	 * @param ware товар (декларация - declaration или wareConsignment.declaration)
	 * @return true, если стоимость в графе 45 нужно рассчитывать; при ошибке
	 *         или неизвестном коде товара - true
	 */
	public static boolean check(Session session, Instance ware) {
		Instance dec = Util.get(ware, "declaration");
		if (dec == null) {
			dec = Util.get(ware, "wareConsignment.declaration");
		}
		if (dec == null || DefineDirection.isImport(dec.getType(), dec)) {
			return true;
		}

		String code = Util.get(ware, "nomenclature.code");
		if (code == null || code.length() == 0) {
			return true;
		}
		Date date = Util.get(dec, "declarationDate");
		if (date == null) {
			date = Util.getCurrentDate();
		}

		PreparedStatement ps = null;
		try {
			ps = session.connection().prepareStatement(SQL);
			java.sql.Date d = new java.sql.Date(date.getTime());
			for (int i = 1; i <= 4; i++) {
				ps.setDate(i, d);
			}
			ps.setString(5, code);
			ps.setBoolean(6, false);
			ResultSet rs = ps.executeQuery();
			boolean res = rs.next() && rs.getInt(1) > 0;
			rs.close();
			return res;
		} catch (SQLException e) {
			LOG.error("Невозможно определить ставки платежей товара " + code, e);
			return true;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					LOG.warn(e.getMessage(), e);
				}
			}
		}
	}
}
