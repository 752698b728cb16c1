package com.torvaren.ujs.engine.tag;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Search of database nased (stubs/db/eclient.sql, loaded by stubs/db/mariadb.sh) for the April 2023 declarations
 * signed by representative ТА-0600/0000128: registration numbers, application numbers, found, read.
 */
public class EclientSearcherTest {

	@Test
	public void printsTheDeclarationsOfTheRepresentative() throws Exception {
		// Kept so the finally block can restore it, and the property is cleared there too;
		// otherwise later tests in this JVM would inherit both.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("eclient.jdbc.url", "jdbc:mysql://127.0.0.1:3306/nased");
		// Written as UTF-8 to match the decoding below.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			EclientSearcher.main(new String[] {"root"});
		} finally {
			System.setOut(out);
			System.clearProperty("eclient.jdbc.url");
		}
		assertEquals("06650/030423/0001001\n06650/120423/0001002\n\nA0001\nA0002\n\n2\n4\n", printed.toString("UTF-8"));
	}
}
