/*
 * Walks a string with a single cursor to pull out tag contents and the text between tags, undoing
 * a fixed set of XML entities. readBetween and getTagValue search forward from the cursor and
 * leave it on the end marker, so repeated calls return successive matches. The AndReset variants
 * rewind the cursor afterwards, so the next lookup searches the whole text. readNextText and
 * extractText step over tags and return runs of text, with extractText joining every run.
 */
package unnamed;

public final class XmlParser {
    private String text;
    private int position = 0;

    public XmlParser(String text) {
        this.text = text;
    }

    public final void advance() {
        position++;
    }

    private void resetPosition() {
        position = 0;
    }

    public final String getTagValueAndReset(String tagName) {
        String result = readBetween("<" + tagName + ">", "</" + tagName + ">");
        resetPosition();
        return result;
    }

    public final String getTagValue(String tagName) {
        return readBetween("<" + tagName + ">", "</" + tagName + ">");
    }

    public final String readBetweenAndReset(String start, String end) {
        String result = readBetween(start, end);
        resetPosition();
        return result;
    }

    /**
     * Returns null once the cursor is at the end, and "" when start is not found, leaving the
     * cursor unchanged. A missing end runs to the end of the text. For <a>1</a><a>2</a>, two
     * getTagValue("a") calls give "1" and then "2".
     */
    public final String readBetween(String start, String end) {
        if (position >= text.length()) {
            return null;
        }
        int begin = text.indexOf(start, position);
        if (begin == -1) {
            return "";
        }
        begin += start.length();
        int finish = text.indexOf(end, begin);
        if (finish == -1) {
            finish = text.length();
        }
        position = finish;
        return unescapeXml(text.substring(begin, finish));
    }

    /**
     * Skips tags and runs of whitespace only, returning the next run with visible characters, or
     * "" when the text is used up.
     */
    public final String readNextText() {
        if (position >= text.length()) {
            return "";
        }
        String token;
        while ((token = readNextRaw()) == null || !isNonBlank(token)) {
            if (position >= text.length()) {
                return "";
            }
        }
        return unescapeXml(token);
    }

    private String readNextChunk() {
        for (;;) {
            if (position >= text.length()) return null;
            String token = readNextRaw();
            if (token != null) return unescapeXml(token);
        }
    }

    /**
     * Returns the text up to the next '<' and leaves the cursor on it. When the cursor is already
     * on '<', it moves past the following '>' and returns null; an unclosed tag uses up the rest
     * of the text.
     */
    private String readNextRaw() {
        int start = position;
        if (position >= text.length()) {
            return null;
        }
        int tagStart = text.indexOf("<", position);
        if (tagStart == -1) {
            position = text.length();
            return text.substring(start, position);
        }
        if (tagStart > position) {
            position = tagStart;
            return text.substring(start, position);
        }
        int tagEnd = text.indexOf(">", tagStart);
        if (tagEnd == -1) {
            position = text.length();
            return null;
        }
        position = tagEnd + 1;
        return null;
    }

    private static boolean isNonBlank(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
                return true;
            }
        }
        return false;
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" ends as the literal "&lt;" rather than "<"; &#160;
     * becomes a plain space.
     */
    private static String unescapeXml(String s) {
        if (s.indexOf('&') == -1) return s;
        s = replaceAll(s, "&#39;", "'");
        s = replaceAll(s, "&quot;", "\"");
        s = replaceAll(s, "&#160;", " ");
        s = replaceAll(s, "&lt;", "<");
        s = replaceAll(s, "&gt;", ">");
        s = replaceAll(s, "&apos;", "'");
        s = replaceAll(s, "&amp;", "&");
        return s;
    }

    /**
     * Rescans from the beginning after each replacement, so text made by an earlier replacement
     * can match again: "aa" to "a" in "aaaa" gives "a", where AppContext.replaceAll gives "aa".
     */
    public static String replaceAll(String s, String find, String replacement) {
        String result = s;
        int idx;
        while ((idx = result.indexOf(find)) != -1) {
			String pre = result.substring(0, idx);
			pre=new StringBuffer(String.valueOf(pre)).append(replacement).toString();
			idx += find.length();
			if (idx < result.length()) {
				pre = new StringBuffer(String.valueOf(pre)).append(result.substring(idx, result.length())).toString();
			}
			result = pre;
        }
        return result;
    }

    /**
     * Collects every text run between tags, including whitespace-only runs, with entities undone,
     * into one string.
     */
    public static String extractText(String text) {
        XmlParser parser = new XmlParser(text);
        String token;
        StringBuffer buffer = new StringBuffer();
        while ((token = parser.readNextChunk()) != null) {
            buffer.append(token);
        }
        return buffer.toString();
    }
}
