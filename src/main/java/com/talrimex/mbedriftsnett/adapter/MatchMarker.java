/*
 * Bolds the parts of a TextView's text that match a search query. The constructor lowercases the
 * query and compiles one regex from it. For phone numbers, each query character may be followed by
 * spaces. For names, the pattern starts with a space, and each character is taken literally or, in
 * keypad mode, as the set of letters on that digit key. boldMatchingCharacters pads the lowercased
 * text with a leading space, so name matches only start at the beginning of a word. It then bolds
 * every occurrence of the first matched text.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.text.TextUtils;

import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchMarker {

    /**
     * When true, digits in a name query stand for keypad letter groups instead of literal
     * characters.
     */
    private final boolean takesT9Query;
    private final boolean isPhoneNumber;

    private final String query;
    private final Pattern pattern;
    /**
     * Matches a single regex metacharacter. Non-keypad name queries replace any such character
     * with '.', which matches any character.
     */
    private Pattern SPECIAL_REGEX_CHARS = Pattern.compile("[{}()\\[\\].+*?^$\\\\|]");

    public MatchMarker(String query, boolean isPhoneNumber, boolean takesT9Query) {
        // The query is lowercased once here and compared against lowercased text later, so
        // matching ignores case.
        this.query = query != null ? query.toLowerCase() : null;
        this.isPhoneNumber = isPhoneNumber;
        this.takesT9Query = takesT9Query;
        this.pattern = getCompiledPatternFromQuery(this.query);
    }

    private Pattern getCompiledPatternFromQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            if (isPhoneNumber) {
                return getPhoneNumberPattern(query);
            } else {
                return getNamePattern(query);
            }
        } else {
            // A null or empty query compiles the empty pattern; boldMatchingCharacters then only
            // removes spans.
            return Pattern.compile("");
        }
    }

    private Pattern getPhoneNumberPattern(String query) {
        StringBuilder builder = new StringBuilder();
        for (char c : query.toCharArray()) {
            builder.append("[");
            builder.append(c);
            builder.append("]");
            // Each query character becomes a one-character class followed by optional spaces, so
            // spaces in the displayed number are skipped. For example, query "123" gives [1][
            // ]*[2][ ]*[3][ ]*, which matches "12 3".
            builder.append("[ ]");
            builder.append("*");
        }
        return Pattern.compile(builder.toString());
    }

    private Pattern getNamePattern(String query) {
        StringBuilder builder = new StringBuilder();
        // The leading space class only matches the space before a word, including the space
        // getMatchAreas puts in front of the text, so a name query matches at word starts only.
        builder.append("[ ]");
        for (char c : query.toCharArray()) {
            if (takesT9Query) {
                // In keypad mode, "56" becomes [5jkl][6mnoøòóöõô], which matches "jo" in "jones".
                builder.append(getNamePatternPart(c));
            } else {
                if (isSpecialCharacter(c)) {
                    builder.append('.');
                } else {
                    builder.append("[");
                    builder.append(c);
                    builder.append("]");
                }
            }
        }
        return Pattern.compile(builder.toString());
    }

    private boolean isSpecialCharacter(char c) {
        return SPECIAL_REGEX_CHARS.matcher(String.valueOf(c)).find();
    }

    private String getNamePatternPart(char t9Char) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Each case lists the digit itself plus the letters on that key, including accented forms,
        // so a typed digit matches either.
        switch (t9Char) {
            case '0':
                builder.append(" 0");
                break;
            case '1':
                builder.append("1");
                break;
            case '2':
                builder.append("2abcæåàáäã");
                break;
            case '3':
                builder.append("3deféèë");
                break;
            case '4':
                builder.append("4ghiìíîï");
                break;
            case '5':
                builder.append("5jkl");
                break;
            case '6':
                builder.append("6mnoøòóöõô");
                break;
            case '7':
                builder.append("7pqrs");
                break;
            case '8':
                builder.append("8tuvúùüü");
                break;
            case '9':
                builder.append("9wxyzýÿ");
                break;
            case '*':
                builder.append("*");
                break;
            case '#':
                builder.append("#");
                break;
        }
        builder.append("]");
        return builder.toString();
    }

    public void boldMatchingCharacters(TelenorFontTextView textView) {

        if (TextUtils.isEmpty(query)) {
            textView.removeSpans();
        } else {
            // Empty text is left untouched, including any spans it already has.
            if (!TextUtils.isEmpty(textView.getText())) {
                final ArrayList<MatchArea> matchIndexes = getMatchAreas(textView.getText().toString());

                if (!matchIndexes.isEmpty()) {
                    for (MatchArea matchArea : matchIndexes) {
                        textView.boldRange(matchArea.start, matchArea.end);
                    }
                } else {
                    // When nothing matches, bolding left over from an earlier query is cleared.
                    textView.removeSpans();
                }
            }
        }
    }

    private ArrayList<MatchArea> getMatchAreas(String str) {
        String inputString = str.toLowerCase();
        final String paddedString = " " + inputString;
        final Matcher matcher = pattern.matcher(paddedString);
        final ArrayList<MatchArea> result = new ArrayList<>();

        // Only the first regex match is taken. Its exact text is then searched for with indexOf,
        // so later occurrences are bolded only when they have the same characters.
        if (matcher.find()) {
            String match = matcher.group();
            // The offset and length turn padded positions back into text positions. Name example:
            // text "Ann Jones" with query "jo" is padded to " ann jones", the match " jo" is at 4,
            // and its length 3-1=2 gives range 4..6, which is "Jo". Phone example: text "12 34"
            // with query "12" matches "12 " at 1, and offset -1 with trimmed length 2 gives 0..2.
            int offset = isPhoneNumber ? -1 : 0;
            int length = isPhoneNumber ? match.trim().length() : match.length() - 1;
            int index = matcher.start();
            while (index >= 0) {
                result.add(new MatchArea(index + offset, index + offset + length));
                // Searching from index + 1 also finds overlapping repeats. The loop ends when
                // indexOf returns -1.
                index = paddedString.indexOf(match, index + 1);
            }
        }
        return result;
    }

    /**
     * Holds start and end offsets into the unpadded text, which are passed unchanged to boldRange.
     */
    private class MatchArea {
        private final int start;
        private final int end;

        public MatchArea(int start, int end) {

            this.start = start;
            this.end = end;
        }
    }
}
