/*
 * After-convert step that, when Util.instanceOf reports the top-level target as a
 * CalculationBlank, moves the source's paymentSum into the target's basis and leaves the target's
 * paymentSum empty.
 */
package com.torvaren.customs.convert;

import com.torvaren.customs.util.Util;

import javax.servlet.http.HttpServletRequest;

import org.configurator.Instance;

public class Blank47Compute implements AfterConvert {

	@Override
	public void convert(
			HttpServletRequest request, 
			Instance topFrom, 
			Instance topTo, 
			Instance from, 
			Instance to) {
		
		
		if (Util.instanceOf(topTo, "CalculationBlank")) {
			
			Util.set(to, Util.get(from, "paymentSum"), "basis");
			Util.set(to, null, "paymentSum");
		}

	}

}
