package com.torvaren.ujs.engine.tag;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Total customs value of the registered ЭДТТ requests in the id range, read from the NCES store ecd
 * (stubs/db/nces.sql, loaded by stubs/db/mariadb.sh): 15000.50 + 2400.00 + 1000.00; the unregistered,
 * returned and out-of-range requests are left out.
 */
public class NcesSearcherTest {

	@Test
	public void printsTheTotalCustomsValueOfTheRegisteredRequests() throws Exception {
		// Saved so the finally block can put it back; clearing the property there keeps both from
		// leaking into later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("nces.jdbc.url", "jdbc:mysql://127.0.0.1:3306/ecd");
		// UTF-8 here matches the decoding below.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			NcesSearcher.main(new String[] {"ecd"});
		} finally {
			System.setOut(out);
			System.clearProperty("nces.jdbc.url");
		}
		assertEquals("18400.50\n\n\n", printed.toString("UTF-8"));
	}
}
