/*
 * Text helpers for Persian and Arabic input. They convert between ASCII and Extended Arabic-Indic
 * digits, fold letter variants, and search while skipping diacritics. There are two search paths:
 * findIndex lists every start offset and skips the marks U+064B to U+0652 in the text. indexOf
 * finds one match from a position, skipping whatever leaveChar rejects and comparing through
 * areEqual, which folds Latin case and a few Arabic letter forms. The other methods are
 * independent, stateless conversions and checks.
 */
package org.belriria.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils {

    /**
     * Anchored at both ends, so find() must cover the whole address; the final label must be 2 to
     * 6 letters, in either case.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Parallel to _hindiNumber: entry i of both arrays is digit value i, which getOrgNumber and
     * getPersianNumber depend on when indexing one by the other.
     */
    private static char[] _orgNumber = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private static char[] _hindiNumber = new char[]{'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    /**
     * Used by areEqual: teh marbuta compares as heh, and alef with hamza below or above compares
     * as bare alef.
     */
    private static final char TTH = 'ة';
    private static final char EE = 'إ';
    private static final char AA = 'أ';

    /**
     * Only the Extended Arabic-Indic digits U+06F0 to U+06F9 are converted; Arabic-Indic U+0660 to
     * U+0669 stay as they are. "۱۲a" gives "12a", and null gives "".
     */
    public static String getOrgNumber(String str) {
        if (str == null)
            return "";
        String temp = str;

        for (int i = 0; i < _hindiNumber.length; i++) {
            temp = temp.replace(_hindiNumber[i], _orgNumber[i]);
        }
        return temp;
    }

    /**
     * Splits on any single character in patterns, not on patterns as a whole string, and drops
     * empty tokens: Split("a,,b;", ",;") gives {"a","b"}, and a source made only of separators
     * gives an empty array.
     */
    public static String[] Split(String ppSource, String patterns) {
        StringBuffer stringBuffer = new StringBuffer();
        Vector vector = new Vector();

        char[] sourceArray = ppSource.toCharArray();
        for (int i = 0; i < sourceArray.length; i++) {
            if (patterns.indexOf(sourceArray[i]) != -1) {
                if (stringBuffer.length() > 0) {
                    vector.addElement(stringBuffer.toString());
                    stringBuffer.setLength(0);
                }
            } else {
                stringBuffer.append(sourceArray[i]);
            }
        }
        if (stringBuffer.length() > 0) {
            vector.addElement(stringBuffer.toString());
        }
        String[] destArray = new String[vector.size()];
        for (int i = 0; i < destArray.length; i++) {
            destArray[i] = (String) vector.elementAt(i);
        }
        return destArray;
    }

    public static String removeChar(String s, char c) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char article_char = s.charAt(i);
            if (article_char != c)
                buf.append(article_char);
        }
        return buf.toString();
    }

    /**
     * Edits sb in place. delete and insert return the same buffer, so the reassignments only
     * rebind the local variable. The first search starts at -1, which indexOf treats as 0. Each
     * later search resumes right after the inserted replacement.
     */
    public static void replaceString(StringBuffer sb, String toReplace, String replacement) {
        for (int index = -2; (index = sb.toString().indexOf(toReplace, index + 1)) >= 0; ) {
            sb = sb.delete(index, index + toReplace.length());
            sb = sb.insert(index, replacement);
            // Replacing "a" by "aa" in "aa": the match at 0 sets index to 1, the next search
            // starts at 2 and finds the original second 'a', so the result is "aaaa" and inserted
            // text is never rescanned.
            index += replacement.length() - 1;
        }
    }

    /**
     * Returns the start offsets of kalameStr in matnStr, skipping marks U+064B to U+0652 in the
     * text only, both where a match would start and between its letters. After a match k jumps to
     * its last letter, so matches never overlap. Text "كَتب" with pattern "كتب" skips the fatha at
     * offset 1 and gives [0]; an empty pattern gives an empty list.
     */
    public static LinkedList<Integer> findIndex(String matnStr, String kalameStr) {

        LinkedList<Integer> indexList = new LinkedList<Integer>();
        int matnStrLen = matnStr.length();
        char[] matnChar = new char[matnStrLen];
        int kalameStrLen = kalameStr.length();
        char[] kalameChar = new char[kalameStrLen];
        matnStr.getChars(0, matnStr.length(), matnChar, 0);
        kalameStr.getChars(0, kalameStr.length(), kalameChar, 0);
        int k = 0;
        for (int i = 0; i < kalameStrLen; i++) {
            for (; k < matnStrLen; k++) {

                if (!(matnChar[k] == '\u064e' || matnChar[k] == '\u064f'
                        || matnChar[k] == '\u0650' || matnChar[k] == '\u064b'
                        || matnChar[k] == '\u064c' || matnChar[k] == '\u064d'
                        || matnChar[k] == '\u0651' || matnChar[k] == '\u0652'
                        || matnChar[k] == '\u064b')) {

                    if (matnChar[k] == kalameChar[i]) {
                        boolean found = true;
                        int n = k;
                        for (int j = 1; j < kalameStrLen; j++) {
                            n++;
                            if (n >= matnStrLen) {
                                found = false;
                                break;
                            }

                            // A mark advances n but j-- cancels the loop's j++, so the same
                            // pattern letter is tried against the next text character.
                            if ((matnChar[n] == '\u064e'
                                    || matnChar[n] == '\u064f'
                                    || matnChar[n] == '\u0650'
                                    || matnChar[n] == '\u064b'
                                    || matnChar[n] == '\u064c'
                                    || matnChar[n] == '\u064d'
                                    || matnChar[n] == '\u0651'
                                    || matnChar[n] == '\u0652' || matnChar[n] == '\u064b'))
                                j--;
                            else if (matnChar[n] != kalameChar[j]) {
                                found = false;
                                break;
                            }
                        }

                        if (found) {
                            indexList.add(k);
                            k = n;
                        }
                        i = 0;
                    }
                }
            }

        }
        return indexList;
    }

    /**
     * The delimiter \A matches only at the start of input, so one next() returns the whole stream,
     * decoded with the default charset; an empty stream gives "".
     */
    public static String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the offset of the first space, CR or LF at or after index, or str.length() when none
     * follows, usable directly as a substring end.
     */
    public static int getNextSpaceIndex(String str, int index) {
        int strLen = str.length();
        for (int i = index; i < strLen; i++) {
            char tmpChar = str.charAt(i);
            if (tmpChar == ' ' || tmpChar == 0x0d
                    || tmpChar == 0x0a)
                return i;
        }
        return strLen;
    }

    /**
     * Searches backward from index inclusive, which must be below str.length(); finding no space,
     * CR or LF also returns 0, the same value as a separator at offset 0.
     */
    public static int getPreSpaceIndex(String str, int index) {
        for (int i = index; i >= 0; i--) {
            char tmpChar = str.charAt(i);
            if (tmpChar == ' ' || tmpChar == 0x0d
                    || tmpChar == 0x0a)
                return i;
        }
        return 0;
    }

    /**
     * Maps Farsi yeh U+06CC and alef maksura U+0649 to Arabic yeh U+064A, and keheh U+06A9 to
     * Arabic kaf U+0643.
     */
    public static String getNormalString(String str) {

        return str.replace('ی', 'ي').replace('ى', 'ي').replace('ک', 'ك');
    }

    /**
     * Adds the folds areEqual also uses, hamza alefs to bare alef and teh marbuta to heh, before
     * the yeh and kaf folds of getNormalString.
     */
    public static String getNormalStringForSearch(String str) {

        String s = str.replace('إ', 'ا').replace('ة', 'ه').replace('أ', 'ا');

        return getNormalString(s);
    }

    /**
     * Decodes the asset as UTF-8. On IOException it prints the
     * trace and returns whatever text was collected, possibly "".
     */
    public static String readAllText(String sFileName, AssetManager manager) {
        StringBuilder builder = new StringBuilder();

        try {

            InputStream stream = manager.open(sFileName);
            Reader reader = new InputStreamReader(stream, "UTF-8");
            int tmpRead;
            while ((tmpRead = reader.read()) >= 0)
                builder.append((char) tmpRead);
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline; null comes
     * back only if UTF-8 is unsupported.
     */
    public static String base64Encode(String text) {
        String bytesStringEncoded = null;
        try {
            bytesStringEncoded = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytesStringEncoded;
    }

    /**
     * Malformed input makes Base64.decode throw IllegalArgumentException rather than reach the
     * null return.
     */
    public static String base64Decode(String encodedStr) {
        byte[] decodedStr = Base64.decode(encodedStr, Base64.DEFAULT);
        try {
            return new String(decodedStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each item is prefixed with a comma, and the first comma is then dropped. Items (a,1),(b,2)
     * give {"a":"1","b":"2"}, and an empty vector gives "{}". Names and values are quoted and
     * escaped as JSON strings.
     */
    public static String makeJson(Vector<PostdataItem> postDatas) {
        StringBuffer jsonData = new StringBuffer();
        for (PostdataItem item : postDatas) {
            jsonData.append("," + item.toString());
        }

        String data = jsonData.toString();

        if (jsonData.length() > 0)
            return "{" + data.substring(1) + "}";

        return "{" + data + "}";
    }

    /**
     * Uses US grouping whatever the device locale: 1234567 gives "1,234,567" with ASCII digits.
     */
    public static String toThousandsSeperator(long num) {
        return java.text.NumberFormat.getNumberInstance(Locale.US).format(num);
    }

    /**
     * The first ten characters must be ASCII digits; the tenth is a mod-11 check digit over the
     * first nine weighted 10 down to 2, and later characters are ignored. For "1234567891" the sum
     * is 210 and 210 % 11 is 1, below 2, so the check digit must be 1 and it passes; a remainder
     * of 2 or more requires 11 minus it.
     */
    public static boolean isValidIranianNationalCode(String input) {
        if (input.length() < 10) {
            return false;
        }
        char[] chArr = input.toCharArray();
        for (int i = 0; i < 10; i++) {
            if (chArr[i] < 48 || chArr[i] > 57)
                return false;
        }

        int s = 0, c = chArr[9] - 48;

        for (int i = 0; i < 9; i++) {
            s += (chArr[i] - 48) * (10 - i);
        }

        s = s % 11;

        return (s < 2 && c == s) || (s >= 2 && c == (11 - s));
    }

    /**
     * matches() needs the whole string to fit: 09, an operator pair 01-02, 10-19, 20-21 or 30-39,
     * then 3 and 4 digits, each group optionally preceded by a hyphen, so "0912-345-6789" passes
     * and "+989123456789" does not.
     */
    public static boolean isValidMobileNumber(String number) {
        String re = "09(0[1-2]|1[0-9]|3[0-9]|2[0-1])-?[0-9]{3}-?[0-9]{4}";
        return number.matches(re);
    }

    public static boolean isValidEmail(String emailAddress) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailAddress);
        return matcher.find();
    }

    /**
     * Returns the offset of the first matched character, or -1 for null text, negative pos or no
     * match. Characters leaveChar rejects are skipped before each pattern character, so diacritics
     * may sit between matched letters. For text "Abc", findText "bc", pos 0: 'A' fails and pos
     * moves to 1, then 'b' and 'c' match and 1 is returned.
     */
    public static int indexOf(String text, String findText, int pos) {
        if (text == null) {
            return -1;
        }
        int textLen = text.length();
        int findTextLen = findText.length();
        if (pos < 0) {
            return -1;
        }
        char[] findTextChars = findText.toCharArray();
        while (pos < textLen) {
            boolean found = true;
            int initialPos = -1;
            for (int i = 0; i < findTextLen; i++) {
                char currentTextChar = text.charAt(pos);
                while (pos < textLen && leaveChar(currentTextChar)) {
                    pos++;
                    if (pos >= textLen) {
                        continue;
                    }
                    currentTextChar = text.charAt(pos);
                }
                if (pos < textLen && areEqual(currentTextChar, findTextChars[i])) {
                    if (initialPos == -1) {
                        initialPos = pos;
                    }
                    pos++;
                    if (pos >= textLen) {
                        if (i >= findTextLen - 1) {
                            break;
                        }
                        found = false;
                        break;
                    }
                } else {
                    found = false;
                    // Restarts one past this attempt's start, so a partial match cannot hide a
                    // match that begins inside it.
                    pos = initialPos == -1 ? pos + 1 : initialPos + 1;
                    break;
                }
            }
            if (found)
                return initialPos;
        }
        return -1;
    }

    /**
     * True means skip. Kept are characters 1 to 0xFF, U+0621 to U+063A, U+0640 to U+064A, U+0660
     * to U+066A, U+06F0 to U+06F9 and five Persian letters; everything else, including the marks
     * U+064B to U+0652, is skipped.
     */
    private static boolean leaveChar(char c) {
        if (c > 0 && c <= 0xff)
            return false;
        if (c >= 0x621 && c <= 0x63a)
            return false;
        if (c >= 0x640 && c <= 0x64a)
            return false;
        if (c >= 0x660 && c <= 0x66a)
            return false;
        if (c >= 0x6f0 && c <= 0x6f9)
            return false;
        if (c == 'چ' || c == 'گ' || c == 'ک' || c == 'ژ' || c == 'پ')
            return false;
        return true;
    }

    private static char lower(char c) {
        if (c <= 'Z')
            c += ('a' - 'A');
        return c;
    }

    /**
     * Two ASCII letters compare case-insensitively; any other pair compares after the alef and teh
     * marbuta folds, so "مدرسة" matches "مدرسه".
     */
    private static boolean areEqual(char c1, char c2) {
        if ((c1 >= 'a' && c1 <= 'z' || c1 >= 'A' && c1 <= 'Z')
                && (c2 >= 'a' && c2 <= 'z' || c2 >= 'A' && c2 <= 'Z')) {
            return lower(c1) == lower(c2);
        } else {
            if (c1 == EE) {
                c1 = 'ا';
            }
            if (c2 == EE) {
                c2 = 'ا';
            }
            if (c1 == AA) {
                c1 = 'ا';
            }
            if (c2 == AA) {
                c2 = 'ا';
            }
            if (c1 == TTH) {
                c1 = 'ه';
            }
            if (c2 == TTH) {
                c2 = 'ه';
            }
            return c1 == c2;
        }
    }

    /**
     * Order matters. Paragraph and line-break tags, literal or entity-escaped, become newlines
     * before the generic tag regex removes the remaining tags. The final replace deletes every
     * ';', even in plain text, which is why entities are matched without it. "a<br/>b&nbsp;c"
     * gives "a\nbc".
     */
    public static String removeHtmlFromString(String str) {

        if (str == null)
            return "";

        return str.replace("&lt;p&gt;", "\n").replace("<p>", "\n").replace("<br>", "\n").replace("&bull", "").replace("<br />", "\n").replace("<br/>", "\n").replace("&lt;/p&gt;", "")
                .replace("&lt;br /&gt;", "\n").replace("&lt;br&gt;", "\n").replace("&lt;br/&gt;", "\n").replace("&amp;", "").replace("&nbsp;", "").replaceAll("\\<.*?>", "")
                .replace("&zwnj", "").replace("&raquo", "").replace("&laquo", "").replace("&quot", "").replace("&rlm", "").replace(";", "");

    }

    public static String getPersianNumber(String str) {
        if (str == null)
            return "";

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            int tmp = str.charAt(i);
            if (tmp > '9' || tmp < '0')
                sb.append((char) tmp);
            else
                sb.append(_hindiNumber[tmp - '0']);
        }
        return sb.toString();
    }

    /**
     * Returns the width of getTextBounds, the tight box around the glyphs drawn with the view's
     * Paint; the view's text must be a plain String.
     */
    public static int getStringWidth(TextView view) {
        Rect bounds = new Rect();
        Paint textPaint = view.getPaint();
        String text = (String) view.getText();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }


    /**
     * Normalizes with getNormalString, then form-encodes as UTF-8, where a space becomes '+'; if
     * encoding fails the normalized text is returned unencoded.
     */
    public static String getEncodeUrl(String s) {

        try {
            return URLEncoder.encode(getNormalString(s), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return getNormalString(s);
        }
    }

    /**
     * Not static, so construction needs an enclosing instance, as in new StringUtils().new
     * PostdataItem(n, v).
     */
    public class PostdataItem {
        public String _name, _value;

        public PostdataItem(String name, String value) {
            _name = name;
            _value = value;
        }

        @Override
        public String toString() {
            // quoted and escaped, so a quote or a backslash in a name or value keeps the JSON valid
            return JSONObject.quote(_name) + ":" + JSONObject.quote(_value);
        }

        public int getId() {
            return Convertor.toInt32(_value);
        }
    }
}
