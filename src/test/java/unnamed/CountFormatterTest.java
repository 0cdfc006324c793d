/*
 * Checks that CountFormatter keeps small counts as they are, shortens large ones to one decimal
 * with 万, 千万 or 亿, and gives an empty string for non-numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountFormatterTest {
	@Test
	public void countsShortenWithOneDecimal() {
		assertEquals("999", CountFormatter.formatCount("999"));
		assertEquals("12.3万", CountFormatter.formatCount("123456"));
		assertEquals("2.5千万", CountFormatter.formatCount("25000000"));
		assertEquals("1.2亿", CountFormatter.formatCount("123456789"));
		assertEquals("", CountFormatter.formatCount("many"));
	}
}
