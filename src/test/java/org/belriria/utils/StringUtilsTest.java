/*
 * Pins the behaviour of the static StringUtils helpers on small literal inputs. Covered are digit
 * conversion both ways, splitting and replacing, letter normalisation and diacritic-insensitive
 * search, national code, mobile and e-mail validation, HTML stripping, Base64, JSON building,
 * number formatting, URL encoding, and reading streams and assets as UTF-8. Apart from the
 * application's assets, no app state is used, so the class does not extend AppTestBase.
 */
package org.belriria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void digitsBothWays() {
        // Only digits are mapped and other characters pass through. Null gives the empty string in
        // both directions.
        assertEquals("۱۲a۹", StringUtils.getPersianNumber("12a9"));
        assertEquals("123x", StringUtils.getOrgNumber("۱۲۳x"));
        assertEquals("", StringUtils.getOrgNumber(null));
        assertEquals("", StringUtils.getPersianNumber(null));
    }

    @Test
    public void splittingRemovingAndReplacing() {
        // The second argument is a set of delimiter characters, not a sequence. Empty pieces are
        // dropped, so two commas alone yield no elements.
        assertArrayEquals(new String[]{"a", "b"}, StringUtils.Split("a,,b;", ",;"));
        assertArrayEquals(new String[0], StringUtils.Split(",,", ","));
        assertEquals("abc", StringUtils.removeChar("a-b-c", '-'));
        StringBuffer sb = new StringBuffer("aaaa x aa");
        // Replacement runs left to right without overlap, so "aaaa" holds two matches and becomes
        // "bb". A replacement that contains the searched text, a newline here, is not scanned
        // again.
        StringUtils.replaceString(sb, "aa", "b");
        assertEquals("bb x b", sb.toString());
        sb = new StringBuffer("a\nb\n");
        StringUtils.replaceString(sb, "\n", "<br>\n");
        assertEquals("a<br>\nb<br>\n", sb.toString());
    }

    @Test
    public void normalisingAndSearchIgnoreDiacritics() {
        // getNormalString maps the Persian yeh and keheh to their Arabic forms. The search variant
        // also folds the hamza-carrying alefs to plain alef and teh marbuta to heh.
        assertEquals("يكي", StringUtils.getNormalString("یکی"));
        assertEquals("ااه", StringUtils.getNormalStringForSearch("إأة"));
        // Positions are given in the original text. The diacritic inside the first match is
        // skipped, so the second match is reported at 5, not 4.
        assertEquals(Arrays.asList(0, 5), StringUtils.findIndex("كَتب كتب", "كتب"));
        // Matches may overlap, as "aaa" gives 0, 1 and 2. A failed partial match restarts at the
        // next character, as "aab" finds "ab" at 1.
        assertEquals(Arrays.asList(0, 2), StringUtils.findIndex("abab", "ab"));
        assertEquals(Arrays.asList(0, 1, 2), StringUtils.findIndex("aaa", "a"));
        assertEquals(Arrays.asList(1), StringUtils.findIndex("aab", "ab"));
        // indexOf ignores case, diacritics and alef variants. "0912" is found at 1 after a false
        // start at 0, and a null text or a negative start gives -1.
        assertEquals(6, StringUtils.indexOf("Hello World", "WORLD", 0));
        assertEquals(3, StringUtils.indexOf("ab كَتب", "كتب", 0));
        assertEquals(0, StringUtils.indexOf("أحمد", "احمد", 0));
        assertEquals(-1, StringUtils.indexOf("abc", "x", 0));
        assertEquals(1, StringUtils.indexOf("009121234567", "0912", 0));
        assertEquals(-1, StringUtils.indexOf(null, "x", 0));
        assertEquals(-1, StringUtils.indexOf("abc", "a", -1));
    }

    @Test
    public void validations() {
        // The last digit is a check digit over the first nine, so changing it fails. A non-digit
        // or a three-digit code also fails.
        assertTrue(StringUtils.isValidIranianNationalCode("0013542419"));
        assertFalse(StringUtils.isValidIranianNationalCode("0013542418"));
        assertFalse(StringUtils.isValidIranianNationalCode("001354241a"));
        assertFalse(StringUtils.isValidIranianNationalCode("123"));
        // Dashes are ignored, and a number starting 08 fails. An e-mail domain without a dot
        // fails.
        assertTrue(StringUtils.isValidMobileNumber("09123456789"));
        assertTrue(StringUtils.isValidMobileNumber("0912-345-6789"));
        assertFalse(StringUtils.isValidMobileNumber("08123456789"));
        assertTrue(StringUtils.isValidEmail("a.b@example.org"));
        assertFalse(StringUtils.isValidEmail("a@b"));
    }

    @Test
    public void htmlBase64JsonAndNumbers() throws Exception {
        // <br/> becomes a newline and &nbsp; is dropped, so "b&nbsp;c" gives "bc".
        assertEquals("a\nbc", StringUtils.removeHtmlFromString("a<br/>b&nbsp;c"));
        // Tags are removed and the escaped br is unescaped into a line break. substring(1) drops
        // the first character of the result, which is left unchecked.
        assertEquals("x\ny", StringUtils.removeHtmlFromString("<p>x</p>&lt;br&gt;<b>y</b>").substring(1));
        assertEquals("", StringUtils.removeHtmlFromString(null));
        // Base64 round-trips non-ASCII text.
        assertEquals("سلام", StringUtils.base64Decode(StringUtils.base64Encode("سلام")));
        // PostdataItem is an inner class, so an outer StringUtils instance is needed to create
        // items.
        StringUtils utils = new StringUtils();
        Vector<StringUtils.PostdataItem> items = new Vector<>();
        // No items give {}. Each item becomes a string member in insertion order.
        assertEquals("{}", StringUtils.makeJson(items));
        items.add(utils.new PostdataItem("a", "1"));
        items.add(utils.new PostdataItem("b", "2"));
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", StringUtils.makeJson(items));
        items.add(utils.new PostdataItem("c", "say \"hi\" \\o/"));
        // Quotes and backslashes are checked by parsing the output back, not by comparing text.
        assertEquals("say \"hi\" \\o/", new org.json.JSONObject(StringUtils.makeJson(items)).optString("c"));
        assertEquals(2, items.get(1).getId());
        // Digits are grouped in threes with commas.
        assertEquals("1,234,567", StringUtils.toThousandsSeperator(1234567));
        // Form encoding in UTF-8: the space becomes + and the letter becomes its two escaped
        // bytes.
        assertEquals("%D9%8A+a", StringUtils.getEncodeUrl("ی a"));
    }

    @Test
    public void spacesStreamsAndAssets() throws Exception {
        // When no space follows, the text length is returned. getPreSpaceIndex searches backwards
        // from the index given.
        assertEquals(2, StringUtils.getNextSpaceIndex("ab cd", 0));
        assertEquals(5, StringUtils.getNextSpaceIndex("ab cd", 3));
        assertEquals(2, StringUtils.getPreSpaceIndex("ab cd", 4));
        assertEquals("héllo", StringUtils.convertStreamToString(new ByteArrayInputStream("héllo".getBytes(StandardCharsets.UTF_8))));
        // Over 2048 bytes, with multi-byte sequences across the chunk boundaries the asset used to be split at.
        byte[] bytes = RuntimeEnvironment.getApplication().getAssets().open("fonts/Shabnam.ttf").readAllBytes();
        // The whole asset must equal all its bytes decoded at once. A missing asset gives the
        // empty string.
        assertEquals(new String(bytes, StandardCharsets.UTF_8), StringUtils.readAllText("fonts/Shabnam.ttf", RuntimeEnvironment.getApplication().getAssets()));
        assertEquals("", StringUtils.readAllText("fonts/missing.ttf", RuntimeEnvironment.getApplication().getAssets()));
    }
}
