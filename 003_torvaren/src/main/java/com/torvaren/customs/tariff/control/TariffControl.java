package com.torvaren.customs.tariff.control;

import com.torvaren.customs.dbserver.ServerDB;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

/**
 * Единицы измерения товара по тарифу на дату для направления перемещения.
 * <p>Специфические и акцизные единицы берутся из ставок платежей
 * SubNomenclature (sub) по коду ТН ВЭД, с видом платежа PaymentsType (pt):
 * pt.paymentType = 3 - акциз, иначе - пошлины и прочие платежи;
 * pt.direction - ввоз (true) / вывоз (false), пусто - оба направления.
 * Сами единицы - экземпляры UnitClassifier, действующие на дату (предикат Current).
 */
public class TariffControl {

	private static final Logger LOG = Logger.getLogger(TariffControl.class);

	/** Вид платежа "акциз" (PaymentsType.paymentType) */
	private static final int EXCISE = 3;

	private final Session session;

	private final TypeFactory factory;

	/** Код ТН ВЭД: полный (10 знаков) или начало кода (6..9 знаков) */
	private final String nomenclatureCode;

	private final Date date;

	private final boolean isImport;

	private UnitsObject unitObject = new UnitsObject();

	/** Найденные в классификаторе единицы по коду (null - нет на дату) */
	private final Map<String, Instance> units = new HashMap<String, Instance>();

	public TariffControl(Session session, TypeFactory factory, String nomenclatureCode, Date date, boolean isImport) {
		this.session = session;
		this.factory = factory;
		this.nomenclatureCode = nomenclatureCode;
		this.date = date == null ? Util.getCurrentDate() : date;
		this.isImport = isImport;
	}

	/**
	 * Единицы для кода товара: дополнительные единицы unitCodes (коды
	 * из классификатора ТН ВЭД), единицы специфических и акцизных ставок.
	 */
	public void init(List<String> unitCodes) throws UJSException {
		define(unitCodes, false);
	}

	/**
	 * То же для неполного кода (6..9 знаков): ставки всех 10-значных кодов,
	 * начинающихся с него. В списке всех единиц сначала специфические, затем
	 * акцизные (ТД берет их по порядку).
	 */
	public void initTDShort(List<String> unitCodes) throws UJSException {
		define(unitCodes, true);
	}

	public UnitsObject getUnitObject() {
		return unitObject;
	}

	private void define(List<String> unitCodes, boolean isShort) throws UJSException {
		UnitsObject uo = new UnitsObject();
		if (unitCodes != null) {
			for (String code : unitCodes) {
				addUnit(uo.getAllUnit(), code);
			}
		}

		if (nomenclatureCode != null && nomenclatureCode.length() > 0) {
			Set<String> duty = new LinkedHashSet<String>();
			Set<String> excise = new LinkedHashSet<String>();
			loadUnitCodes(isShort, duty, excise);
			for (String code : duty) {
				addUnit(uo.getDutyUnit(), code);
				addUnit(uo.getAllUnit(), code);
			}
			for (String code : excise) {
				addUnit(uo.getExciseUnit(), code);
				addUnit(uo.getAllUnit(), code);
			}
		}
		unitObject = uo;
	}

	/** Коды единиц ставок, действующих на дату, по виду платежа */
	private void loadUnitCodes(boolean isShort, Set<String> duty, Set<String> excise) throws UJSException {
		StringBuilder sql = new StringBuilder()
				.append("select distinct pt.paymentType, sub.unitCode from PaymentsType AS pt ")
				.append("INNER JOIN SubNomenclature AS sub ON sub.paymentTypeCode = pt.code ")
				.append("INNER JOIN Nomenclature AS nom ON nom.code = sub.nomenclatureCode where ")
				.append(makeOnOff("pt")).append(" and ").append(makeOnOff("sub")).append(" and ")
				.append(makeOnOff("nom")).append(" and ");
		if (isShort) {
			sql.append(ServerDB.getLength("sub.nomenclatureCode")).append("=10 and ")
					.append(ServerDB.getSubstring("sub.nomenclatureCode", "1", nomenclatureCode.length() + ""))
					.append("=?");
		} else {
			sql.append("sub.nomenclatureCode=?");
		}
		sql.append(" and (pt.direction=? or pt.direction is null)")
				.append(" and sub.unitCode is not null and sub.unitCode <> ''")
				.append(" order by pt.paymentType, sub.unitCode");

		PreparedStatement ps = null;
		try {
			Connection con = session.connection();
			ps = con.prepareStatement(sql.toString());
			java.sql.Date d = new java.sql.Date(date.getTime());
			int i = 1;
			// onDate/offDate для pt, sub и nom
			for (; i <= 6; i++) {
				ps.setDate(i, d);
			}
			ps.setString(i++, nomenclatureCode);
			ps.setBoolean(i, isImport);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String unit = rs.getString(2).trim();
				if (rs.getInt(1) == EXCISE) {
					excise.add(unit);
				} else {
					duty.add(unit);
				}
			}
			rs.close();
		} catch (SQLException e) {
			LOG.error(sql, e);
			throw new UJSException("Невозможно выполнить SQL операцию.", e);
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

	/** Добавляет единицу классификатора по коду, если она есть и еще не добавлена */
	private void addUnit(List<Instance> list, String code) {
		if (code == null || code.length() == 0) {
			return;
		}
		Instance unit = findUnit(code);
		if (unit != null && !list.contains(unit)) {
			list.add(unit);
		}
	}

	private Instance findUnit(String code) {
		if (units.containsKey(code)) {
			return units.get(code);
		}
		PredictableType type = (PredictableType) factory.getType("UnitClassifier");
		Instance ex = type.newInstance();
		Util.set(ex, code, "code");
		Util.set(ex, date, "onDate");
		Util.set(ex, date, "offDate");
		Collection<Instance> col = type.filterByExample("Current", ex).getInstances();
		Iterator<Instance> it = col.iterator();
		Instance unit = it.hasNext() ? it.next() : null;
		if (unit == null) {
			LOG.warn("Единица измерения " + code + " не найдена в классификаторе на " + date);
		}
		units.put(code, unit);
		return unit;
	}

	private static String makeOnOff(String prefix) {
		return prefix + ".onDate<=? and (" + prefix + ".offDate>=? or " + prefix + ".offDate is null)";
	}
}
