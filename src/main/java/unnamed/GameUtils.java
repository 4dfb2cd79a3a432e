/*
 * Helpers for resource loading, record storage, random numbers, integer math, text measurement and
 * rectangle tests. A resource is addressed by a type index and a format index, which pick a path
 * prefix and a file extension. When the loadResData config key is set, loadResourcePack must run
 * first. After that, readResourceBytes serves entries from the in-memory name and data arrays
 * instead of the classpath. Images come through the same byte path and can be wrapped in fixed
 * header and trailer bytes. The static font and its measured widths drive charWidth and countLines
 * for line wrapping.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
    /**
     * Indexed by the type argument when subDirs is false. It has seven entries, so types 0 to 6
     * work here, while subdirPrefixes has six and no entry for type 6.
     */
    private static final String[] resourcePrefixes = new String[]{"/res/", "/res/ui/", "/res/map/resource/", "/res/mode/", "/res/map/data/", "/res/script/", "/res/nopage/"};
    private static final String[] subdirPrefixes = new String[]{"", "ui_", "map_resource_", "mode_", "map_data_", "script_"};
    /**
     * Indexed by the format argument of buildResourcePath, which skips the extension entirely when
     * format is -1.
     */
    private static final String[] fileExtensions = new String[]{"png", "sprite", "bin", "mid"};
    private static final Random random = new Random();
    public static final Font font = Font.getFont(0, 0, 8);
    public static final int fontHeight;
    public static final int wideCharWidth;
    public static final int narrowCharWidth;
    /**
     * Parallel to resourceData: resourceNames[i] is the lookup key for the block in
     * resourceData[i]. Both stay null until loadResourcePack fills them.
     */
    private static String[] resourceNames;
    private static byte[][] resourceData;
    /**
     * Written before the stored image bytes in buildImage when the readPng config key is set;
     * pngTrailer is written after them.
     */
    private static byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static byte[] pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * Takes the pack-style prefix whenever loadResData is set, matching the packed lookup that
     * loadResourceBytes uses under the same key.
     */
    public static final String resourcePath(byte type, String name, byte format) {
        return buildResourcePath(type, name, format, Config.hasKey("loadResData"));
    }

    /**
     * Example: type 1, name "menu", format 0 gives "/res/ui/menu.png" when subDirs is false and
     * "ui_menu.png" when it is true.
     */
    public static final String buildResourcePath(byte type, String name, byte format, boolean subDirs) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(subDirs ? subdirPrefixes[type] : resourcePrefixes[type]);
        buffer.append(name);
        if (format != -1) {
            buffer.append(".");
            buffer.append(fileExtensions[format]);
        }

        return buffer.toString();
    }

    public static final Font getFont() {
        return font;
    }

    /**
     * First rolls r in 1..100, then succeeds when randomRange(0, r*100) is at most r*percent.
     * Example: r = 10 and percent = 30 succeed on 301 of 1001 outcomes, close to 30%.
     */
    public static final boolean rollPercent(int percent) {
        int roll = randomRange(1, 100);
        if (randomRange(0, roll * 100) <= roll * percent) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The upper bound is inclusive, so randomBelow(3) can return 3.
     */
    public static final int randomBelow(int upper) {
        return randomRange(0, upper);
    }

    /**
     * Both bounds are inclusive. Example: lower 1 and upper 6 take the modulus by 6, giving 0..5,
     * then add 1 for 1..6. An empty range, upper equal to lower minus one, divides by zero.
     */
    public static final int randomRange(int lower, int upper) {
        int randomValue = Math.abs(random.nextInt()) % (upper + 1 - lower);
        return randomValue + lower;
    }

    /**
     * Picks any index from 0 to length-1. An empty array makes the modulus zero and throws
     * ArithmeticException.
     */
    public static final int randomElement(int[] array) {
        return array[randomRange(0, array.length - 1)];
    }

    /**
     * Reads the pack from the classpath and keeps every block in memory. Later packed reads only
     * search these arrays, so this must run before them or resourceNames is still null.
     */
    public static final void loadResourcePack(String filename) {
        if (!Config.hasKey("loadResData")) return;
        try {
            // Pack layout: entry count, then (name, size) pairs, then the data blocks
            ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(readResourceBytes(filename, false));
            DataInputStream dataInput;
            // The count is a signed short. All names and sizes come first, so the sizes are known
            // before any data block is allocated.
            int resourceCount = (dataInput = new DataInputStream(byteArrayStream)).readShort();
            resourceNames = new String[resourceCount];
            int[] resourceSizes = new int[resourceCount];
            resourceData = new byte[resourceCount][];

            int i;
            for (i = 0; i < resourceCount; ++i) {
                resourceNames[i] = dataInput.readUTF();
                resourceSizes[i] = dataInput.readInt();
            }

            for (i = 0; i < resourceCount; ++i) {
                resourceData[i] = new byte[resourceSizes[i]];
                dataInput.read(resourceData[i], 0, resourceSizes[i]);
            }

            dataInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final byte[] loadResourceBytes(String filename) {
        return readResourceBytes(filename, Config.hasKey("loadResData"));
    }

    public static final InputStream openResourceStream(String filename) {
        return GameUtils.class.getResourceAsStream(filename);
    }

    /**
     * In packed mode the name must match exactly, and an unknown name returns null. Otherwise the
     * classpath resource is copied in 1 KB chunks. A missing resource raises an IOException naming
     * the file, which is printed and turned into a null return.
     */
    public static final byte[] readResourceBytes(String filename, boolean packed) {
        try {
            if (packed) {

                for (int i = 0; i < resourceNames.length; ++i) {
                    if (resourceNames[i].equals(filename)) {
                        // Returns the array held in resourceData itself, so a caller that writes
                        // into it changes what later reads of the same name return.
                        return resourceData[i];
                    }
                }

                return null;
            } else {
                InputStream stream;
                if ((stream = GameUtils.class.getResourceAsStream(filename)) == null) {
                    throw new IOException(filename + "文件找不到！");
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    stream.close();
                    return bytes.toByteArray();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null buffer gives a null stream, so callers such as ConfigTable must handle null before
     * reading.
     */
    public static final DataInputStream toDataInput(byte[] data) {
        if (data == null) return null;
        ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(data);
        return new DataInputStream(byteArrayStream);
    }

    /**
     * RMS record IDs start at 1. If the store holds fewer records than recordId, each missing
     * earlier record becomes a one-byte placeholder before the new data is added. Otherwise the
     * existing record is overwritten. A failure closes the store if it was opened and prints the
     * trace.
     */
    public static final void saveRecord(byte[] data, String storeName, int recordId) {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() < recordId) {
                // Fill missing records with placeholders so the new one lands at recordId
                for (int i = 1; i < recordId; ++i) {
                    byte[] record = null;

                    try {
                        record = recordStore.getRecord(i);
                    } catch (Exception e) {
                        record = null;
                    }

                    if (record == null) {
                        // A one-byte record is what loadRecord treats as empty, so these
                        // placeholders read back as null.
                        recordStore.addRecord(new byte[]{0}, 0, 1);
                    }
                }

                // addRecord takes the next free ID, which lines up with recordId once the lower
                // slots are filled.
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(recordId, data, 0, data.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }

                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Opens the store, creating it if needed, and returns the record as a data stream. It returns
     * null when the read fails or the record is exactly one byte long. Real save data must
     * therefore be longer than one byte to be readable.
     */
    public static final DataInputStream loadRecord(String storeName, int recordId) {
        try {
            byte[] recordData = null;
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            String[] storeNames = RecordStore.listRecordStores();
            if (storeNames != null || recordStore.getNumRecords() >= recordId) {
                try {
                    recordData = recordStore.getRecord(recordId);
                } catch (Exception e) {
                    recordData = null;
                }

                recordStore.closeRecordStore();
                if (recordData == null) {
                    return null;
                } else {
                    return recordData.length == 1 ? null : toDataInput(recordData);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Builds year-month-day hour:minute from the standard Calendar fields. The month gets 1 added
     * because Calendar counts months from zero. Nothing is zero-padded, so five past nine prints
     * as 9:5.
     */
    public static final String currentDateTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(1));
        buffer.append("-");
        buffer.append(calendar.get(2) + 1);
        buffer.append("-");
        buffer.append(calendar.get(5));
        buffer.append(" ");
        buffer.append(calendar.get(11));
        buffer.append(":");
        buffer.append(calendar.get(12));
        return buffer.toString();
    }

    /**
     * Direction 0 steps back and wraps to size-1, so index 0 with size 6 gives 5. Direction 1
     * steps forward modulo size, so 5 gives 0. Any other direction resets to 0. Direction 1 needs
     * a positive size or the modulus throws.
     */
    public static final int wrapIndex(int index, int size, int direction) {
        switch (direction) {
            case 0:
                index = index - 1 < 0 && size > 0 ? size - 1 : index - 1;
                break;
            case 1:
                index = (index + 1) % size;
                break;
            default:
                index = 0;
        }

        return index;
    }

    /**
     * Multiplies by the base exponent-1 times, so power(3, 4) goes 9, 27, 81. A negative exponent
     * returns the base unchanged, and overflow wraps silently as int arithmetic does.
     */
    public static final int power(int base, int exponent) {
        int origBase = base;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else {
            if (exponent > 1) {
                for (int i = 0; i < exponent - 1; ++i) {
                    base *= origBase;
                }
            }

            return base;
        }
    }

    /**
     * Counts decimal digits of the absolute value. Zero gives 1 and -12345 gives 5.
     */
    public static final int digitCount(int n) {
        int count = 1;

        for (n = Math.abs(n); n > 9; ++count) {
            n /= 10;
        }

        return count;
    }

    /**
     * Only when level is above 0 and below param is value replaced, by 30, level and param
     * combined through FixedMath and converted back to an int. Otherwise value comes back as
     * passed.
     */
    public static final int clampLevel(int value, int level, int param) {
        if (level < param && level != param && level > 0) {
            value = FixedMath.fixedToInt(FixedMath.multiply(FixedMath.divide(FixedMath.intToFixed(30), FixedMath.intToFixed(level)), FixedMath.intToFixed(param)));
        }

        return value;
    }

    /**
     * The returned array is exactly one slot longer than arr, and the new last row is null.
     */
    public static final int[][] growRows(int[][] arr, int extra) {
        int[][] newArr = new int[arr.length + 1][];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }

    /**
     * Example: [1,2,3] with extra 2 gives [1,2,3,0,0]. With extra -1, only length-1 elements are
     * copied, giving [1,2]. A more negative extra makes arraycopy throw.
     */
    public static final int[] growInts(int[] arr, int extra) {
        int[] newArr = new int[arr.length + extra];
        System.arraycopy(arr, 0, newArr, 0, extra == -1 ? arr.length - 1 : arr.length);
        return newArr;
    }

    /**
     * The result is one byte longer, and the added last byte is zero.
     */
    public static final byte[] growBytes(byte[] data, int extra) {
        byte[] newData = new byte[data.length + 1];
        System.arraycopy(data, 0, newData, 0, data.length);
        return newData;
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not overlap. Example:
     * (0,0,10,10) against (10,0,5,5) fails on 10 < 10.
     */
    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 > y1 && y2 < y1 + h1 && x2 + w2 > x1 && x2 < x1 + w1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean rectHitsBox(Rect rect, int x, int y, int w, int h) {
        return rectsOverlap(rect.x, rect.y, rect.width, rect.height, x, y, w, h);
    }

    /**
     * Null or empty input gives 0, "true" gives 1 and "false" gives 0. A 0x or 0X prefix parses
     * hex, so "0x1F" gives 31. Any other text parses as decimal. A parse failure prints the trace
     * and returns 0.
     */
    public static final int parseNumber(String str) {
        if (str != null && !str.equals("")) {
            if (str.equals("true")) {
                return 1;
            } else if (str.equals("false")) {
                return 0;
            } else {
                int value = 0;
                try {
                    if (str.startsWith("0x") || str.startsWith("0X")) {
                        value = Integer.parseInt(str.substring(2), 16);
                    } else {
                        value = Integer.parseInt(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return value;
            }
        } else {
            return 0;
        }
    }

    public static final int textWidth(String str) {
        return font.stringWidth(str);
    }

    /**
     * Wraps before a character would push the line past maxWidth, and each newline also starts a
     * line. Example: with a narrow width of 6 and maxWidth 20, "abcd" reaches 18 after c. Adding d
     * would make 24, so d starts a second line, giving 2.
     */
    public static final int countLines(ColoredText text, int maxWidth) {
        int i = 0;
        int lines = 1;
        int len = text.length();
        int lineWidth = 0;

        while (i < len) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                lineWidth = 0;
                ++lines;
                ++i;
            } else {
                lineWidth += charWidth(ch);
                ++i;
                if (i < len) {
                    ch = text.charAt(i);
                    if (lineWidth > maxWidth || lineWidth + charWidth(ch) > maxWidth) {
                        lineWidth = 0;
                        ++lines;
                    }
                }
            }
        }

        return lines;
    }

    /**
     * Characters 0 to 255 count as narrow and every other character as wide, using the widths
     * measured in the static block.
     */
    public static final int charWidth(char ch) {
        int l = ch >= 0 && ch < 256 ? 0 : 1;
        return l != 0 ? wideCharWidth : narrowCharWidth;
    }

    /**
     * Empty pieces are kept: "a,,b" gives a, empty, b, and "a," gives a and an empty last piece.
     * Without any delimiter, the result is a one-element array holding str itself.
     */
    public static final String[] splitString(String str, char delimiter) {
        char[] chars = str.toCharArray();
        CharacterList splitList = null;
        int startIndex = 0;

        for (int i = 0; i < chars.length; ++i) {
            char current = chars[i];
            if (current == delimiter) {
                if (splitList == null) {
                    splitList = new CharacterList();
                }

                splitList.add(new String(chars, startIndex, i - startIndex));
                startIndex = i + 1;
            }
        }

        if (splitList == null) {
            return new String[]{str};
        } else {
            splitList.add(new String(chars, startIndex, chars.length - startIndex));
            return (String[]) splitList.toArray(new String[splitList.size()]);
        }
    }

    public static final Image loadImage(String filename) {
        return loadPngImage(filename, Config.hasKey("loadResData"));
    }

    /**
     * Whether header and trailer bytes are added depends on the readPng key, independent of
     * loadDirect.
     */
    public static final Image loadPngImage(String filename, boolean loadDirect) {
        return buildImage(filename, Config.hasKey("readPng"), loadDirect);
    }

    /**
     * Fetches the bytes through readResourceBytes, so a missing resource returns null before any
     * image is built.
     */
    private static final Image buildImage(String filename, boolean withHeader, boolean loadDirect) {
        try {
            byte[] imageData;
            if ((imageData = readResourceBytes(filename, loadDirect)) == null) {
                return null;
            } else {
                if (withHeader) {
                    // Wrap the stored data with the PNG signature and the IEND trailer
                    DataInputStream headerStream = new DataInputStream(new ByteArrayInputStream(imageData));
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    DataOutputStream fullPngStream;
                    (fullPngStream = new DataOutputStream(outputStream)).write(pngHeader);
                    fullPngStream.write(imageData);
                    headerStream.close();
                    fullPngStream.write(pngTrailer);
                    imageData = outputStream.toByteArray();
                    outputStream.close();
                }

                Image image = Image.createImage(imageData, 0, imageData.length);
                return image;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Measures the font once: a CJK character gives the wide width and 'a' gives the narrow
        // one.
        fontHeight = font.getHeight();
        wideCharWidth = font.charWidth('啊');
        narrowCharWidth = font.charWidth('a');
    }
}
