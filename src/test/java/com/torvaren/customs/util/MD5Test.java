package com.torvaren.customs.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Passwords are kept and compared as the upper-case hex MD5 digest (LoginActivity, SaveUser).
 */
public class MD5Test {

	@Test
	public void digestIsUpperCaseHexWithLeadingZeros() throws Exception {
		assertEquals("698D51A19D8A121CE581499D7B701668", MD5.digest("111"));
		assertEquals("", MD5.digest(null));
	}
}
