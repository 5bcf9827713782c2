/*
 * Checks how Utils.replaceString prepares quote text for HTML display.
 */
package lt.zalvanor.statusquotes.other;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    private static String spaces(int count) {
        return " ".repeat(count);
    }

    @Test
    public void quotesAreDecodedAndEndsTrimmed() {
        assertEquals("He said \"no\".", Utils.replaceString("  He said &quot;no&quot;. "));
    }

    @Test
    public void spaceRunsBecomeLineOrParagraphBreaks() {
        // Two spaces give one <br>; three, four and 100 give two; 103 give four; a single space is
        // kept.
        assertEquals("a<br>b", Utils.replaceString("a" + spaces(2) + "b"));
        assertEquals("a<br><br>b", Utils.replaceString("a" + spaces(3) + "b"));
        assertEquals("a<br><br>b", Utils.replaceString("a" + spaces(4) + "b"));
        assertEquals("a<br><br>b", Utils.replaceString("a" + spaces(100) + "b"));
        assertEquals("a<br><br><br><br>b", Utils.replaceString("a" + spaces(103) + "b"));
        assertEquals("a b", Utils.replaceString("a b"));
    }
}
