/*
 * Checks IdcardValidator.isValidatedAllIdcard on 18- and 15-digit ID numbers. It also checks
 * IdcardInfoExtractor.getGender, which reads gender from the sequence digit and gives null for an
 * invalid number.
 */
package com.mylib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdcardValidatorTest {

	private final IdcardValidator v = new IdcardValidator();

	@Test
	public void acceptsAnEighteenDigitNumberWithItsCheckDigit() {
		assertTrue(v.isValidatedAllIdcard("11010519491231002X"));
		// A lowercase x is accepted as the check character.
		assertTrue(v.isValidatedAllIdcard("11010519491231002x"));
		assertTrue(v.isValidatedAllIdcard("440524188001010014"));
	}

	@Test
	public void refusesAWrongCheckDigitDateOrLength() {
		assertFalse(v.isValidatedAllIdcard("110105194912310021"));
		// February 30 is refused, so the birth date is checked as a real calendar day and not only
		// as digits.
		assertFalse(v.isValidatedAllIdcard("110105194902300021"));
		assertFalse(v.isValidatedAllIdcard("110105299912310021"));
		assertFalse(v.isValidatedAllIdcard("1101051949123100"));
		assertFalse(v.isValidatedAllIdcard("11010519491231A02X"));
		assertFalse(v.isValidatedAllIdcard(""));
	}

	@Test
	public void checksTheFifteenDigitFormByItsBirthDate() {
		assertTrue(v.isValidatedAllIdcard("110105491231002"));
		assertFalse(v.isValidatedAllIdcard("110105491331002"));
	}

	@Test
	public void genderComesFromTheSequenceDigit() {
		// Here the 17th digit is 2, which is even, so 女. In 440524188001010014 it is 1, which is
		// odd, so 男. The 15-digit number uses its last digit, 3.
		assertEquals("女", new IdcardInfoExtractor("11010519491231002X").getGender());
		assertEquals("男", new IdcardInfoExtractor("440524188001010014").getGender());
		assertEquals("男", new IdcardInfoExtractor("110105491231003").getGender());
		assertNull(new IdcardInfoExtractor("110105194912310021").getGender());
	}
}
