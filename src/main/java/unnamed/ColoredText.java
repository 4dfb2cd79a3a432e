/*
 * Strips colour tags from a string on construction and keeps a table of half-open character ranges
 * with their RGB colours. A renderer can then walk the plain text with charAt and ask colorAt for
 * each character's colour. Untagged characters use the default colour, which is white unless
 * another is given.
 */
package unnamed;

public final class ColoredText {
    private String text;
    private int color;
    /**
     * Rows of {start, end, rgb} in plain-text indices, with end exclusive, in tag order; null when
     * the string has no tags.
     */
    private int[][] colorRanges;

    public ColoredText(String str) {
        this(str, 0xFFFFFF);
    }

    public ColoredText(String str, int color) {
        text = parseColorTags(str);
        this.color = color;
    }

    public final String getText() {
        return text;
    }

    public final int length() {
        return text.length();
    }

    public final char charAt(int index) {
        return text.charAt(index);
    }

    public final int colorAt(int charIndex) {
        // Indices before the first range skip the scan; otherwise the first range that contains
        // the index wins.
        if (colorRanges == null || charIndex < colorRanges[0][0])
            return this.color;

        for (int i = 0; i < colorRanges.length; i++) {
            if (colorRanges[i][0] <= charIndex && charIndex < colorRanges[i][1])
                return colorRanges[i][2];
        }
        return this.color;
    }

    public final int getWidth() {
        return GameUtils.textWidth(text);
    }

    // 去掉 <cRRGGBB>...> 标记, 记录每段文字在结果中的位置和颜色
    private final String parseColorTags(String str) {
        final byte CS_LEN = (byte) "<c".length();
        final byte CE_LEN = (byte) ">".length();
        // A tag is "<c" plus six hex digits, then the coloured text, then ">". For example,
        // "ab<cFF0000xy>cd" yields "abxycd" with the range {2,4,0xFF0000}.
        final int tagLen = CS_LEN + 6;
        int removed = 0;
        int currentPos = 0;
        int openTag = 0;
        StringBuffer textBuffer = new StringBuffer();

        while (openTag != -1) {
            if ((openTag = str.indexOf("<c", currentPos)) >= 0) {
                textBuffer.append(str.substring(currentPos, openTag));
                currentPos = openTag + CS_LEN;
                int colorCode = Integer.parseInt(str.substring(currentPos, currentPos + 6), 16);
                currentPos += 6;
                int closePos = str.indexOf(">", currentPos);

                if (this.colorRanges == null) {
                    // Only the 8-character opener comes before the first coloured text. Each later
                    // range must also discount the earlier ">", hence tagLen + CE_LEN: a following
                    // "<c00FF00zz>" maps to {6,8}.
                    removed = tagLen;
                    this.colorRanges = new int[][]{{currentPos - tagLen, closePos - tagLen, colorCode}};
                } else {
                    this.colorRanges = GameUtils.growRows(this.colorRanges, 1);
                    removed += tagLen + CE_LEN;
                    this.colorRanges[this.colorRanges.length - 1] = new int[]{currentPos - removed, closePos - removed, colorCode};
                }

                if (closePos != -1) {
                    textBuffer.append(str.substring(currentPos, closePos));
                    currentPos = closePos + CE_LEN;
                }
                continue;
            }
            if (currentPos < str.length()) {
                textBuffer.append(str.substring(currentPos));
            }
        }

        return textBuffer.toString();
    }
}
