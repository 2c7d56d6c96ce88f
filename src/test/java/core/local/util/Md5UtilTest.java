/*
 * Checks Md5Util.md5 against the known digest of the empty string, written as 32 lowercase hex
 * digits.
 */
package core.local.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {
	@Test
	public void md5IsLowercaseHexWithSingleDigitsPadded() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""));
	}
}
