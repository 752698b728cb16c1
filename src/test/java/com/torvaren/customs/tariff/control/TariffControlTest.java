package com.torvaren.customs.tariff.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.util.Util;

/**
 * The units of a commodity code that the nomenclature controls take from TariffControl: the additional units of
 * the code, the units of its specific and excise rates valid on the date for the direction, from the classifier
 * tables.
 */
public class TariffControlTest {

	private static final SingleSessionContext CONTEXT = new SingleSessionContext();

	private static Session session;

	private static TypeFactory types;

	/** Stores an instance of the type with the given attribute, value pairs; every row valid from 2000. */
	static Instance row(String type, Object... values) {
		Instance in = types.getType(type).newInstance();
		Util.set(in, Util.getDate("01.01.2000"), "onDate");
		for (int i = 0; i < values.length; i += 2) {
			Util.set(in, values[i + 1], (String) values[i]);
		}
		in.store();
		return in;
	}

	@BeforeClass
	public static void seed() {
		session = CONTEXT.createSession(null, null);
		types = TypeFactory.newInstance();
		session.beginTransaction();
		row("UnitClassifier", "code", "T41", "short", "доп");
		row("UnitClassifier", "code", "T42", "short", "кг");
		row("UnitClassifier", "code", "T43", "short", "л");
		row("UnitClassifier", "code", "T44", "short", "шт");
		row("UnitClassifier", "code", "T45", "short", "пар", "offDate", Util.getDate("31.12.2009"));
		row("NomenclatureClassifier", "code", "2203990001");
		row("NomenclatureClassifier", "code", "2203990002");
		row("PaymentsTypeClassifier", "code", "T2IM", "paymentType", (short) 2, "direction", true);
		row("PaymentsTypeClassifier", "code", "T2EX", "paymentType", (short) 2, "direction", false);
		row("PaymentsTypeClassifier", "code", "T3", "paymentType", (short) 3);
		row("SubNomenclatureClassifier", "nomenclatureCode", "2203990001", "paymentTypeCode", "T2IM", "unitCode", "T42");
		row("SubNomenclatureClassifier", "nomenclatureCode", "2203990001", "paymentTypeCode", "T2EX", "unitCode", "T44");
		row("SubNomenclatureClassifier", "nomenclatureCode", "2203990001", "paymentTypeCode", "T3", "unitCode", "T43");
		row("SubNomenclatureClassifier", "nomenclatureCode", "2203990002", "paymentTypeCode", "T2IM", "unitCode", "T45");
		session.getTransaction().commit();
		session.beginTransaction();
	}

	@AfterClass
	public static void close() {
		session.getTransaction().rollback();
		session.close();
		CONTEXT.destroy();
	}

	static String codes(List<Instance> units) {
		List<String> res = new ArrayList<String>();
		for (Instance u : units) {
			res.add(Util.get(u, "code") + " " + Util.get(u, "short"));
		}
		return res.toString();
	}

	static UnitsObject units(String code, String date, boolean isImport, boolean isShort) throws Exception {
		TariffControl con = new TariffControl(session, types, code, Util.getDate(date), isImport);
		if (isShort) {
			con.initTDShort(new ArrayList<String>());
		} else {
			con.init(Arrays.asList("T41"));
		}
		return con.getUnitObject();
	}

	@Test
	public void importGetsTheSpecificUnitsOfImportRatesAndExciseUnitsApart() throws Exception {
		UnitsObject uo = units("2203990001", "01.02.2020", true, false);
		assertEquals("[T42 кг]", codes(uo.getDutyUnit()));
		assertEquals("[T43 л]", codes(uo.getExciseUnit()));
		assertEquals("[T41 доп, T42 кг, T43 л]", codes(uo.getAllUnit()));
	}

	@Test
	public void exportGetsTheUnitsOfExportRates() throws Exception {
		UnitsObject uo = units("2203990001", "01.02.2020", false, false);
		assertEquals("[T44 шт]", codes(uo.getDutyUnit()));
		assertEquals("[T43 л]", codes(uo.getExciseUnit()));
	}

	@Test
	public void unitsNoLongerInTheClassifierOnTheDateAreLeftOut() throws Exception {
		assertEquals("[]", codes(units("2203990002", "01.02.2020", true, false).getDutyUnit()));
		assertEquals("[T45 пар]", codes(units("2203990002", "01.02.2009", true, false).getDutyUnit()));
		assertEquals("[]", codes(units("2203990001", "01.02.1999", true, false).getAllUnit()));
	}

	@Test
	public void aShortCodeTakesTheRatesOfEveryCodeItBegins() throws Exception {
		UnitsObject uo = units("22039900", "01.02.2009", true, true);
		assertEquals("[T42 кг, T45 пар]", codes(uo.getDutyUnit()));
		assertEquals("[T42 кг, T45 пар, T43 л]", codes(uo.getAllUnit()));
	}
}
