/*
 * Pins StringUtil's rules for blank text, mobile numbers and two-decimal prices, with one case per
 * boundary.
 */
package com.renlera.yinwan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void blankCoversNullEmptyWhitespaceAndConcatenatedNull() {
		assertTrue(StringUtil.isBlank(null));
		assertTrue(StringUtil.isBlank(" \t"));
		// "" + null yields the text "null", and isBlank is expected to treat that text as blank.
		assertTrue(StringUtil.isBlank("" + null));
		assertFalse(StringUtil.isBlank(" 0 "));
	}

	@Test
	public void mobileNumbersAreElevenDigitsStartingOneThreeToNine() {
		// Inner spaces are allowed; the cases below fail on a second digit of 2, on ten digits and
		// on a letter.
		assertTrue(StringUtil.isMobile("138 0013 8000"));
		assertFalse(StringUtil.isMobile("12800138000"));
		assertFalse(StringUtil.isMobile("1380013800"));
		assertFalse(StringUtil.isMobile("1380013800a"));
	}

	@Test
	public void pricesShowTwoDecimals() {
		assertEquals("12.50", StringUtil.getDoubleTwo("12.5"));
		// A half is expected to round up (1.005 to 1.01), and empty input is expected to give
		// 0.00.
		assertEquals("1.01", StringUtil.getDoubleTwo("1.005"));
		assertEquals("0.00", StringUtil.getDoubleTwo(""));
		assertEquals("07", StringUtil.addzero(7));
	}
}
