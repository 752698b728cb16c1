/*
 * Resolves numeric class ids for a declaration type code and a field code, and looks up row ids by
 * declaration number and additional number, for Java code called from SQL inside a Derby database.
 * Class ids come either from a fixed table built once in the static initializer (CLASS_TYPEDCL1,
 * MAP_TO_CLASS) or from the configurator's type registry (CLASS_TYPEDCL). That registry lookup
 * finds the declaration type whose meta flags match the code's suffix and then walks its
 * attributes. MAP_TO_CLASS, MAP_TO_ID and MAP_TO_WARE_ID take Derby's nested default connection,
 * splice a checked table name into a parameterized query, read only the first row and close result
 * set, statement and connection in a finally block. Class lookups answer -1 for anything unknown,
 * the id lookups throw SQLException when no nonzero id is found, and NUMBER and CONVERT_TO_DOUBLE
 * parse text with and without a fallback to 0.
 */
package com.torvaren.customs.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.derby.impl.jdbc.Util;
import org.apache.derby.jdbc.InternalDriver;
import org.configurator.Attribute;
import org.configurator.Type;
import org.configurator.TypeFactory;

/**
 * All members are static; the only shared state is the class id table filled by the static
 * initializer, which the methods here only read.
 */
public class SystemImports {

	// Class ids by declaration type code, then by field code
	private static Map<String, Map<String, Integer>> map = new HashMap<String, Map<String, Integer>>();
	static {
		// Every inner map has a "TYPE ID" entry, the class id of the declaration itself, next to
		// its field codes; HashMap matches both keys case-sensitively, so "type id" or "g18" find
		// nothing in CLASS_TYPEDCL1 or MAP_TO_CLASS.
		Map<String, Integer> d = new HashMap<String, Integer>();
		d.put("TYPE ID", 261);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 192);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		// Codes with the _TIR suffix carry the same field ids as their plain code and differ only
		// in TYPE ID; 5A_TIR has GW 192 like 5A below, but TYPE ID 261 against 191.
		map.put("5A_TIR", d);

		// A new map is needed for each code because the outer map keeps a reference to d;
		// refilling the previous map would overwrite the entries already registered under 5A_TIR.
		d = new HashMap<String, Integer>();
		// Most two-character codes share this shape: G18 67, G20 41, G21 68, GB 84, G313 42, G316
		// 120, G40 40, G44 39 and G47 82, with TYPE ID and GW set per code.
		d.put("TYPE ID", 63);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 280);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("28", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 217);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 218);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("1N", d);

		// Codes starting with 5, plain or _TIR, use a second shape with no G20, G313 or G316: G18
		// 290, G21 286, GB 205, G40 157, G44 287 and G47 82.
		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 196);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 197);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("54", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 69);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 247);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("39", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 73);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 248);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("36", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 53);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 273);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("12", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 203);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 204);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("59", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 56);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 276);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("16", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 219);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 220);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("2N", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 264);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 200);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5D_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 262);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 202);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5B_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 223);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 224);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("47", d);

		// k1 and k2 have no G18 or G21 and use GB 168 and G47 169, so CLASS_TYPEDCL1("k2", "G18")
		// returns -1.
		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 266);
		d.put("G20", 41);
		d.put("GW", 268);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("GB", 168);
		d.put("G47", 169);
		map.put("k2", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 231);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 232);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("R2", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 64);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 244);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("29", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 187);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 188);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("51", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 193);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 194);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("52", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 59);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 244);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("22", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 185);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 186);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("55", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 79);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 283);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("45", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 227);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 228);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("64", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 44);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 270);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("CP", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 263);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 190);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5C_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 199);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 200);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5D", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 94);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 240);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("91", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 57);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 275);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("15", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 78);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 282);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("43", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 233);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 234);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("R3", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 259);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 182);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("56_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 65);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 245);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("2A", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 46);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 50);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("61", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 181);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 182);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("56", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 54);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 241);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("17", d);

		// t1, t2, d1 and d2 hold only TYPE ID, G20, GW and GG; GG appears in no other entry, and
		// d1 and d2 share GW 160.
		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 178);
		d.put("G20", 41);
		d.put("GW", 179);
		d.put("GG", 161);
		map.put("t1", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 51);
		d.put("G18", 67);
		// 11, 14, CL and CE map G20 to 255; every other entry that has G20 maps it to 41.
		d.put("G20", 255);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 272);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("11", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 61);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 278);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("25", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 91);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 93);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("ZE", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 58);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 245);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("21", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 66);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 245);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("2B", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 110);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 111);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("X1", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 191);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 192);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5A", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 70);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 71);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("3A", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 45);
		d.put("G18", 67);
		d.put("G20", 255);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 269);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("CL", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 260);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 151);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("58_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 201);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 202);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5B", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 225);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 226);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("63", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 38);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 49);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("CI", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 180);
		d.put("G20", 41);
		d.put("GW", 164);
		d.put("GG", 161);
		map.put("t2", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 52);
		d.put("G18", 67);
		d.put("G20", 255);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 274);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("14", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 265);
		d.put("G20", 41);
		d.put("GW", 267);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("GB", 168);
		d.put("G47", 169);
		map.put("k1", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 229);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 230);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("R1", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 47);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 50);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("62", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 55);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 243);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("18", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 95);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 96);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("92", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 257);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 188);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("51_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 89);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 90);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("R4", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 108);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 109);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("R5", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 176);
		d.put("G20", 41);
		d.put("GW", 160);
		d.put("GG", 161);
		map.put("d1", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 221);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 222);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("33", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 85);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 86);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("71", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 198);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 151);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("58", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 183);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 184);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("57", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 72);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 281);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("32", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 43);
		d.put("G18", 67);
		d.put("G20", 255);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 246);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("CE", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 177);
		d.put("G20", 41);
		d.put("GW", 160);
		d.put("GG", 161);
		map.put("d2", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 258);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 188);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("53_TIR", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 62);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 279);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("27", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 195);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 188);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("53", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 189);
		d.put("G18", 290);
		d.put("G21", 286);
		d.put("GB", 205);
		d.put("GW", 190);
		d.put("G40", 157);
		d.put("G44", 287);
		d.put("G47", 82);
		map.put("5C", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 60);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 277);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("24", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 92);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 93);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("ZI", d);

		d = new HashMap<String, Integer>();
		d.put("TYPE ID", 235);
		d.put("G18", 67);
		d.put("G20", 41);
		d.put("G21", 68);
		d.put("GB", 84);
		d.put("GW", 236);
		d.put("G313", 42);
		d.put("G316", 120);
		d.put("G40", 40);
		d.put("G44", 39);
		d.put("G47", 82);
		map.put("M1", d);
	}

	
	/**
	 * Asks Derby's active embedded driver for the jdbc:default:connection URL, which yields the
	 * connection of the SQL statement currently calling into this Java code, so the query methods
	 * below run inside the caller's connection.
	 */
	private static Connection getDefaultConn() throws SQLException {
	     InternalDriver id = InternalDriver.activeDriver();
	     if(id != null) {
	       Connection conn = id.connect("jdbc:default:connection", null);
	       if(conn != null)
	         return conn;
	     }
	     // Reached both when no embedded driver is active and when the driver returns no
	     // connection for the default URL.
	     throw Util.noCurrentConnection();
	}
	
	/**
	 * Accepts a name only if its first character is a letter and the rest are letters, digits or
	 * underscores, and returns it unchanged; callers concatenate it after the schema name, where a
	 * bind parameter cannot stand. "DCL_1" passes, while "1DCL", "" and "A B" throw SQLException,
	 * and Character.isLetter also admits non-ASCII letters.
	 */
	private static String tableIdentifier(String name) throws SQLException {
		if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0)))
			throw new SQLException("Invalid table name: " + name);
		for (int i = 1; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (!Character.isLetterOrDigit(ch) && ch != '_')
				throw new SQLException("Invalid table name: " + name);
		}
		return name;
	}
	
	/**
	 * Pure table lookup with no database access: ("28", "G18") gives 67, ("t1", "G18") gives -1
	 * because t1 has no G18, and an unknown or null code gives -1 because HashMap.get returns
	 * null.
	 */
	public static int CLASS_TYPEDCL1(String typeCode, String fieldName) {
		Map<String, Integer> m = map.get(typeCode);
		if (m != null && m.get(fieldName) != null)
			return m.get(fieldName).intValue();
		else
			return -1;
	}
	
	/**
	 * Answers the same question as CLASS_TYPEDCL1 from the configurator's loaded types instead of
	 * the fixed table; typeCode must not be null, since endsWith is called on it directly.
	 */
	public static int CLASS_TYPEDCL(String typeCode, String fieldName) {
		TypeFactory tf = TypeFactory.newInstance();
		Type[] types = tf.getTypes();
		Type t = null;
		// A recognised suffix sets its flag and cuts the code to its first two characters, so
		// "5A_TIR" becomes "5A" with tir set; once cut, the code is too short to end with any
		// later suffix, so at most one flag is set.
		boolean tir = typeCode.endsWith("TIR");
		if (tir)
			typeCode = typeCode.substring(0, 2);
		boolean sp_ttn = typeCode.endsWith("ТТН");
		if (sp_ttn)
			typeCode = typeCode.substring(0, 2);
		boolean sp_edcd = typeCode.endsWith("ЭДТТ");
		if (sp_edcd)
			typeCode = typeCode.substring(0, 2);
		boolean sp_ecargo = typeCode.endsWith("ЭГТД");
		if (sp_ecargo)
			typeCode = typeCode.substring(0, 2);
		boolean sp_esd = typeCode.endsWith("ЭСД");
		if (sp_esd)
			typeCode = typeCode.substring(0, 2);
		
		// The first type, in the order getTypes returns them, that the helper reports as one of
		// the five declaration kinds and that passes the check below is taken; the break stops at
		// it.
		for (Type _t: types) {
			if (com.torvaren.customs.util.Util.instanceOfImpl(_t, "Declaration")
					|| com.torvaren.customs.util.Util.instanceOfImpl(_t, "DcdDeclaration")
					|| com.torvaren.customs.util.Util.instanceOfImpl(_t, "Dcc1Declaration")
					|| com.torvaren.customs.util.Util.instanceOfImpl(_t, "Dcc2Declaration")
					|| com.torvaren.customs.util.Util.instanceOfImpl(_t, "FccpDeclaration")) {
				// Any of these meta values may be absent; the check below treats null the same as
				// any value other than "true".
				String d = com.torvaren.customs.util.Util.getFirstValueOfMeta(_t, "type");				
				String _tir = com.torvaren.customs.util.Util.getFirstValueOfMeta(_t, "tir");
				String _ttn = com.torvaren.customs.util.Util.getFirstValueOfMeta(_t, "ttn");
				String _edcd = com.torvaren.customs.util.Util.getFirstValueOfMeta(_t, "edcd");
				String _ecargo = com.torvaren.customs.util.Util.getFirstValueOfMeta(_t, "ecargo");
				String _esd = com.torvaren.customs.util.Util.getFirstValueOfMeta(_t, "esd");
				
				// Each flag of the requested code must match the type's meta flag exactly
				if (
						(tir?(_tir!=null && _tir.equalsIgnoreCase("true")):!("true".equalsIgnoreCase(_tir))) &&
						(sp_ttn?(_ttn!=null && _ttn.equalsIgnoreCase("true")):!("true".equalsIgnoreCase(_ttn))) &&
						(sp_edcd?(_edcd!=null && _edcd.equalsIgnoreCase("true")):!("true".equalsIgnoreCase(_edcd))) &&
						(sp_ecargo?(_ecargo!=null && _ecargo.equalsIgnoreCase("true")):!("true".equalsIgnoreCase(_ecargo))) &&
						(sp_esd?(_esd!=null && _esd.equalsIgnoreCase("true")):!("true".equalsIgnoreCase(_esd))) &&
						d!=null && typeCode.equalsIgnoreCase(d)) {
					// For "5A" a type with type meta 5A and tir absent or "false" matches, and one
					// with tir "TRUE" is rejected; for "5A_TIR" only the latter matches, as
					// equalsIgnoreCase is used throughout.
					t = _t;
					break;
				}
			}
		}
		// -1 means no declaration type matched, the same value returned for a field code that
		// resolves to nothing.
		if (t == null)
			return -1;
		else {
			// Unlike the static table, the field code is compared ignoring case here, so "type id"
			// also returns the type's own id.
			if (fieldName.equalsIgnoreCase("TYPE ID")) {
				return t.id().intValue();
			} else {
				// attrNames and gFieldNames are parallel arrays: the field code at index c is
				// answered by the declaration attribute at the same index, so G21 at index 2
				// resolves through borderTransport.
				String attrNames[] = {
						"shippingTransport", 
						"conditions", 
						"borderTransport", 
						"calculationDetalis",
						"wares"
				};
				String gFieldNames[] = {
						"G18",
						"G20",
						"G21",
						"GB", 
						"GW"						
				};
				// attrWNames and gAttrNames form the second parallel pair, resolved on the wares
				// type: G313 to markings, G316 to containers, G40 to addDoc, G44 to documents, GB
				// to calculationDetalis, G47 to payments and GG to positions.
				String attrWNames[] = {
						"markings",
						"containers",
						"addDoc",
						"documents",
						"calculationDetalis",
						"payments",						
						"positions"						
				};
				String gAttrNames[] = {
						"G313",
						"G316",
						"G40",
						"G44",
						"GB",
						"G47",
						"GG"						
				};				
				int c = 0;
				for (c = 0; c < gFieldNames.length; c++) {
					// A matching code whose attribute is missing does not return; the loop runs on
					// and control falls to the wares lookup, so GB first tries calculationDetalis
					// on the declaration and then the one on the wares type.
					if (fieldName.equalsIgnoreCase(gFieldNames[c])) {
						Attribute a = t.getAttribute(attrNames[c]);
						if (a != null) {
							// The result is the id of the attribute's value type, not of the
							// attribute, such as the type of the borderTransport value for G21.
							return a.getValueType().id().intValue();
							
						}
					}
				}
				// Every field code not answered above reaches this point, so the matched type
				// needs a wares attribute; t is then replaced by that attribute's value type and
				// no longer refers to the declaration.
				Attribute attrW = t.getAttribute("wares");
				t = attrW.getValueType();
				for (c = 0; c < gAttrNames.length; c++) {
					if (fieldName.equalsIgnoreCase(gAttrNames[c])) {
						Attribute a = t.getAttribute(attrWNames[c]);
						if (a != null) {
							return a.getValueType().id().intValue();						
						}
					}
				}				
				// Reached for a field code in neither list, or when the attribute it names is
				// absent from the wares type.
				return -1;
			}
		}
	}
	
	/**
	 * Returns 0 for any parse failure, so null, "" and "abc" all give 0 while "12.5" gives 12.5; a
	 * caller cannot tell an unparsable value from a real zero.
	 */
	public static double NUMBER(String value) throws SQLException {
		try {
		return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Same lookup as CLASS_TYPEDCL1, with the declaration type code read from the TYPE_DCL column
	 * of SDO.<prefix> for the row with the given NOMER_GTD and DOP_NOMER; only the first row is
	 * used.
	 */
	public static int MAP_TO_CLASS(String prefix, String fieldName, String NOMER_GTD, String DOP_NOMER) throws SQLException {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = getDefaultConn();
			// The table name is checked and concatenated while the two key values are bound; if
			// the check throws, the finally block still closes the connection opened just before.
			st = con.prepareStatement("select TYPE_DCL from SDO."+tableIdentifier(prefix)+" where NOMER_GTD=? and DOP_NOMER=?");
			st.setString(1, NOMER_GTD);
			st.setString(2, DOP_NOMER);
			rs = st.executeQuery();
			String TYPE_DCL = null;
			if (rs.next()) {
				TYPE_DCL = rs.getString(1);
			}
			
			// With no row TYPE_DCL stays null, map.get(null) returns null and the result is -1;
			// the stored code is used as is, so any difference in case or padding also gives -1.
			Map<String, Integer> m = map.get(TYPE_DCL);
			if (m == null || m.get(fieldName) == null)
				return -1;
			else {
				return m.get(fieldName).intValue();			
			}
		} finally {
			// Closed in reverse order of opening; each reference is still null if the step
			// creating it was not reached.
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
			if (con != null && !con.isClosed())
				con.close();

		}
	}

	/**
	 * Returns the id of the first SDO.<tableName> row matching NOMER_GTD and DOP_NOMER; getLong
	 * returns 0 for SQL NULL, so a missing row, a NULL id and an id of 0 all end in the
	 * SQLException below.
	 */
	public static long MAP_TO_ID(String tableName, String NOMER_GTD, String DOP_NOMER) throws SQLException {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = getDefaultConn();
			st = con.prepareStatement("select id from SDO."+tableIdentifier(tableName)+" where NOMER_GTD=? and DOP_NOMER=?");
			st.setString(1, NOMER_GTD);
			st.setString(2, DOP_NOMER);
			rs = st.executeQuery();
			long res = 0;
			if (rs.next()) {
				res = rs.getLong(1);
			}
			if (res == 0) {
				throw new SQLException("There is no id in XDO schema for $NOMER_GTD="+NOMER_GTD+" and $DOP_NOMER="+DOP_NOMER+". Table name is "+tableName);
			} else {
				return res;		
			}
		} finally {
			// The not-found SQLException is thrown inside the try, so these closes run for it as
			// well as for a normal return.
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
			if (con != null && !con.isClosed())
				con.close();

		}
	}
	
	/**
	 * Same first-row id lookup as MAP_TO_ID, but in the XDO schema and narrowed to one ware by
	 * wareIndex, which is bound as an int.
	 */
	public static long MAP_TO_WARE_ID(String tableName, String NOMER_GTD, String DOP_NOMER, int wareIndex) throws SQLException {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = getDefaultConn();
			// Quoting makes Derby match these two column names exactly, leading $ and case
			// included, while the unquoted id and wareIndex are upper-cased before matching.
			st = con.prepareStatement("select id from XDO."+tableIdentifier(tableName)+" where \"$NOMER_GTD\"=? and \"$DOP_NOMER\"=? and wareIndex=?");
			st.setString(1, NOMER_GTD);
			st.setString(2, DOP_NOMER);
			st.setInt(3, wareIndex);
			rs = st.executeQuery();
			long res = 0;
			if (rs.next()) {
				res = rs.getLong(1);
			}
			// As in MAP_TO_ID, a missing row and an id of 0 both throw; the message gives the two
			// key values and the table but not wareIndex.
			if (res == 0) {
				throw new SQLException("There is no id in XDO schema for $NOMER_GTD="+NOMER_GTD+" and $DOP_NOMER="+DOP_NOMER+". Table name is "+tableName);
			} else {
				return res;		
			}
		} finally {
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
			if (con != null && !con.isClosed())
				con.close();

		}
	}	
	
	/**
	 * Unlike NUMBER, parse failures are not caught: "abc" throws NumberFormatException and null
	 * throws NullPointerException, both unchecked, so they escape despite the SQLException clause.
	 */
	public static double CONVERT_TO_DOUBLE(String value) throws SQLException {
		return new Double(value).doubleValue();
	}
}
