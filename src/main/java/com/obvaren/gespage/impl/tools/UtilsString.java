package com.obvaren.gespage.impl.tools;

import com.obvaren.gespage.Logs.Logs;

import java.util.StringTokenizer;

public class UtilsString {
    /**
     * Truncates the input if it is over limit and keeps the keep value. e.g.
     * limit is 10 and keep is 2. "ABCDEFGHIJKL" -> "ABC[...]KL"
     * 
     * Not tested with null text
     * 
     * @param text
     * @param limit
     * @param keep
     * @return A new string that is either text unchanged (if less than limit)
     *         or truncated and keeping keep number of characters
     */
    public static String truncateWithEllipsis(String text, int limit, int keep) {
        String ellipsis = "[...]";
        try {
            // Text of exactly limit characters stays unchanged. A truncated result is always
            // exactly limit characters long: 3 + 5 + 2 = 10 in the documented example.
            if (text.length() > limit && limit > ellipsis.length() + keep) {

                String result = "";
                result += text.substring(0, limit - keep - ellipsis.length());
                result += ellipsis;
                result += text.substring((text.length() - keep), text.length());
                return result;
            }
        } catch (IndexOutOfBoundsException e) {
            return text;
        }
        return text;
    }
    public static String getEndOfChar(String text, int limit) {
        try {
            // Returns the last limit characters. A limit above the length or below zero is logged,
            // and text is returned unchanged.
            return text.substring((text.length() - limit));
        } catch (IndexOutOfBoundsException e) {
            Logs.error("UtilsString", "getEoC", "Index out of bounds, make sure that limit and keep is correct. The string :" + text
                    + " hasn't been truncate");
            return text;
        }
    }

    /**
     * Null input is returned as it is, and only the first match is replaced.
     */
    public static String replaceFirstOccurence(String sOriginalSentence, String sReplaceThis, String sWithThis) {
        if (sOriginalSentence != null) {
            StringBuffer oStringBuffer = new StringBuffer(sOriginalSentence);
            int offset = oStringBuffer.toString().indexOf(sReplaceThis);
            if (offset != -1) {
                oStringBuffer.replace(offset, offset + sReplaceThis.length(), sWithThis);
                return oStringBuffer.toString();
            }
            else {
                return sOriginalSentence;
            }
        }
        else {
            return sOriginalSentence;
        }

    }
    public static String replaceLastOccurence(String sOriginalSentence, String sReplaceThis, String sWithThis) {
        if (sOriginalSentence != null) {
            StringBuffer oStringBuffer = new StringBuffer(sOriginalSentence);
            int offset = oStringBuffer.toString().lastIndexOf(sReplaceThis);
            if (offset != -1) {
                oStringBuffer.replace(offset, offset + sReplaceThis.length(), sWithThis);
                return oStringBuffer.toString();
            }
            else {
                return sOriginalSentence;
            }
        }
        else {
            return sOriginalSentence;
        }

    }
    /**
     * Replace all occurrence of the @see sReplaceThis;
     * 
     * @param sOriginalSentence
     * @param sReplaceThis
     * @param sWithThis
     * @return A new instance with the string replace by sWithThis.
     */
    public static String replace(String sOriginalSentence, String sReplaceThis, String sWithThis) {
        // Searching resumes after the inserted text, so a replacement that contains the search
        // text is not rescanned. Replacing "a" with "aa" in "aa" gives "aaaa" and stops.
        int offset;
        if (sOriginalSentence != null) {
            StringBuffer oStringBuffer = new StringBuffer(sOriginalSentence);
            offset = oStringBuffer.toString().indexOf(sReplaceThis, 0);
            while (offset != -1) {
                oStringBuffer.replace(offset, offset + sReplaceThis.length(), sWithThis);
                offset = oStringBuffer.toString().indexOf(sReplaceThis, offset + sWithThis.length());
            }
            return oStringBuffer.toString();
        }
        else {
            return sOriginalSentence;
        }
    }
    /*
     * Removes all illegal char from the name: \ / : * ? " < >
     * and |
     */
    public static String removeIllegalStringInName(String origin) {
        // Each listed character is removed wherever it occurs, so "a/b:c" becomes "abc". Null is
        // returned as null.
        if (origin != null) {
            String backSlash = "\\";
            origin = UtilsString.replace(origin, backSlash, "");
            String frontSlash = "/";
            origin = UtilsString.replace(origin, frontSlash, "");
            String colon = ":";
            origin = UtilsString.replace(origin, colon, "");
            String star = "*";
            origin = UtilsString.replace(origin, star, "");
            String questionMark = "?";
            origin = UtilsString.replace(origin, questionMark, "");
            String doubleQuot = "\"";
            origin = UtilsString.replace(origin, doubleQuot, "");
            String lessThan = "<";
            origin = UtilsString.replace(origin, lessThan, "");
            String moreThan = ">";
            origin = UtilsString.replace(origin, moreThan, "");
            String pipe = "|";
            origin = UtilsString.replace(origin, pipe, "");
        }

        return origin;
    }
    /**
     * Returns a new instance of the character between chara1 and chara2.
     * 
     * @param originString
     * @param chara1
     * @param chara2
     */
    public static String subString(String originString, char chara1, char chara2) {
        // Uses the first occurrence of each character, so chara2 must not come before chara1.
        // "[abc]" with '[' and ']' gives "abc". Without chara2 the rest after chara1 is returned,
        // and without chara1 the whole string is returned.
        int chara1position = originString.indexOf(chara1);
        int chara2position = originString.indexOf(chara2);
        if (chara1position != -1) {
            if (chara2position != -1) {
                return originString.substring(chara1position + 1, chara2position);
            }
            else {
                return originString.substring(chara1position + 1);
            }
        }
        else {
            return originString;
        }
    }

    /**
     * Split the originString in to an array of String.
     * 
     * @param originString
     *            The string to split
     * @param delimiter
     *            the delimiter to split the string
     * @return an array of string.
     */
    public static String[] split(String originString, String delimiter) {
        // StringTokenizer treats each delimiter character separately and skips empty tokens, so
        // "a,,b" split on "," gives {"a", "b"}. A null delimiter yields null.
        StringTokenizer st = new StringTokenizer(originString, delimiter);
        String[] array = null;
        if (delimiter != null) {
            array = new String[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                array[i] = st.nextToken();
                i++;
            }
        }
        return array;
    }

    /**
     * Transforms the string of a joblist to a proper json formatted string
     * 
     * @param text
     *            : the json unformatted string.
     * @return A string that JSONObject(...) can use.
     */
    public static String getJSONFormatFromJoblist(String text) {
        // Quotes every key and value by wrapping each brace, colon and comma, so {a:1,b:2} becomes
        // {"a":"1","b":"2"}. Every value comes out as a JSON string, and a value that holds a
        // colon or a comma gets split.
        String formatedJson = "";
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '{') {
                formatedJson = formatedJson + "{\"";
            }
            else if (text.charAt(i) == ':') {
                formatedJson = formatedJson + "\":\"";
            }
            else if (text.charAt(i) == ',') {
                formatedJson = formatedJson + "\",\"";
            }
            else if (text.charAt(i) == '}') {
                formatedJson = formatedJson + "\"}";
            }
            else {
                formatedJson = formatedJson + text.charAt(i);
            }
        }
        return formatedJson;
    }

    /**
     * For all values taken from the server and that is either "true" or "1"
     * return true.
     * 
     * @param value
     */
    public static boolean isTrue(String value) {
        return "true".equals(value) || "1".equals(value);
    }

    /**
     * For all values taken from the server and that is "INACTIVE" return false.
     * 
     * @param value
     */
    public static boolean isActive(String value) {
        // A null value counts as active.
        return !"INACTIVE".equals(value);
    }

    /**
     * Returns true if the string is null or empty. False otherwise.
     * @param text
     */
    public static boolean isNullOrEmpty(String text){
        // This order is null-safe, since "".equals(null) is false.
        return "".equals(text) || text == null;
    }
}
