/*
 * Holds the game's global state as static fields: screen size read from the config resource,
 * progress values, a keyed list of script values, ids in an opened list, resource caches and two
 * text tables. loadConfig must run first, because getInt, hasKey and putString use the config
 * table it creates. save and load write and read one binary layout, which includes only the script
 * entries flagged to persist. reset brings progress back to defaults and clears the entries and
 * the main resource cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Config {
    /**
     * Script values stored as TaggedValue records under string keys. Lookup is a linear scan that
     * returns the first key match.
     */
    private static final CharacterList entries = new CharacterList();

    /**
     * Shared by images (keys "p_" + path) and byte data (keys "d_" + path), so an image and a data
     * file with the same path do not collide. Emptied by reset.
     */
    private static final Hashtable resourceCache = new Hashtable();
    /**
     * Kept apart from resourceCache, so reset never clears it.
     */
    private static Hashtable uiImageCache = new Hashtable();
    private static ConfigTable config = null;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    /** y of the loading screen's tip text */
    public static int tipY;
    public static int mapId;
    public static int selected;
    public static int coins;
    public static int level;
    public static int loadProgress;
    public static byte leadId;
    public static byte difficulty;
    public static boolean talkEnabled;
    private static String[] texts;
    private static String[] altTexts;
    public static MIDlet midlet;
    public static short tipId = 1;
    public static boolean inBattle;
    private static int[] openedIds;

    private Config() {
    }

    /**
     * Halves are taken by shifting, so an odd width such as 241 gives halfWidth 120. The "sw" and
     * "sh" keys are removed once copied into the fields.
     */
    public static final void loadConfig() {
        config = new ConfigTable(
                GameUtils.readResourceBytes(GameUtils.buildResourcePath((byte) 6, "config", (byte) 2, false), false));
        screenWidth = config.getInt("sw");
        screenHeight = config.getInt("sh");
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        tipY = halfHeight;
        config.remove("sw");
        config.remove("sh");
    }

    /**
     * mapId, openedIds and the text tables are left as they are. tipId becomes 0 here, while the
     * field starts at 1.
     */
    public static final void reset() {
        coins = 0;
        leadId = (byte) 50;
        difficulty = (byte) 0;
        talkEnabled = true;
        tipId = (short) 0;
        loadProgress = 0;
        selected = 0;
        level = 1;
        inBattle = false;
        entries.clear();
        resourceCache.clear();
    }

    /**
     * Field order must match load exactly. tipId is written as one byte and mapId as a short, so
     * larger values are truncated. Two passes are made because the persist count has to be written
     * before the entries.
     */
    public static final void save(DataOutputStream out) throws IOException {
        out.writeShort(mapId);
        out.writeInt(coins);
        out.writeInt(level);
        out.writeByte(leadId);
        out.writeByte(difficulty);
        out.writeBoolean(talkEnabled);
        out.writeByte((byte) tipId);
        int count = 0;

        int i;
        for (i = 0; i < entries.size(); ++i) {
            if (((TaggedValue) entries.get(i)).persist) {
                ++count;
            }
        }

        out.writeShort(count);

        for (i = 0; i < entries.size(); ++i) {
            TaggedValue scriptedKeyValue;
            if ((scriptedKeyValue = (TaggedValue) entries.get(i)).persist) {
                out.writeUTF(scriptedKeyValue.key);
                scriptedKeyValue.value.writeTo(out);
            }
        }

    }

    /**
     * Each loaded entry is appended to the current list without a key check, so entries already
     * present stay. getEntry then returns whichever entry with that key comes first. Loaded
     * entries are flagged persist, so the next save writes them again.
     */
    public static final void load(DataInputStream dis) throws IOException {
        mapId = dis.readShort();
        coins = dis.readInt();
        level = dis.readInt();
        leadId = dis.readByte();
        difficulty = dis.readByte();
        talkEnabled = dis.readBoolean();
        tipId = (short) dis.readByte();
        short count = dis.readShort();

        for (int index = 0; index < count; ++index) {
            TaggedValue scriptedKeyValue;
            (scriptedKeyValue = new TaggedValue()).persist = true;
            scriptedKeyValue.key = dis.readUTF();
            scriptedKeyValue.value = new ScriptValue();
            scriptedKeyValue.value.readFrom(dis);
            entries.add(scriptedKeyValue);
        }

    }

    public static final void setLoadProgress(int progress) {
        loadProgress = progress;
    }

    public static final int getInt(String key) {
        return config.getInt(key);
    }

    public static final boolean hasKey(String key) {
        return config.getBoolean(key);
    }

    public static final void putString(String key, String value) {
        if (key != null && value != null) {
            config.put(key, value);
        }
    }

    /**
     * Scans for id and returns at the first match, so an id is stored at most once. When no match
     * is found, the array is extended with growInts and id goes into the last slot.
     */
    public static final void addOpened(int id) {
        int index = 0;

        while (true) {
            if (index < openedIds.length) {
                if (openedIds[index] != id) {
                    ++index;
                    continue;
                }
            } else {
                openedIds = GameUtils.growInts(openedIds, 1);
                openedIds[openedIds.length - 1] = id;
            }

            return;
        }
    }

    /**
     * found ends as the last index that holds id. Later elements then move left by one before the
     * array is resized with -1. For example, removing 7 from [4,7,9] leaves [4,9,9] before the
     * resize.
     */
    public static final void removeOpened(int id) {
        int found = -1;

        int index;
        for (index = 0; index < openedIds.length; ++index) {
            if (openedIds[index] == id) {
                found = index;
            }
        }

        if (found != -1) {
            for (index = found; index < openedIds.length; ++index) {
                if (index < openedIds.length - 1) {
                    openedIds[index] = openedIds[index + 1];
                }
            }

            openedIds = GameUtils.growInts(openedIds, -1);
        }

    }

    /**
     * Returns the field itself, so callers see later add and remove changes, and writes by callers
     * reach Config.
     */
    public static final int[] getOpened() {
        return openedIds;
    }

    /**
     * Returns the first value whose key matches, or null when none does. A null key throws
     * NullPointerException on the first entry, because key.equals is called on it.
     */
    public static final Object getEntry(String key) {
        for (int index = 0; index < entries.size(); ++index) {
            TaggedValue scriptedKeyValue;
            if (key.equals((scriptedKeyValue = (TaggedValue) entries.get(
                    index)).key)) {
                return scriptedKeyValue.value;
            }
        }

        return null;
    }

    /**
     * If the key exists, its value and persist flag are replaced in place. Otherwise a new entry
     * is appended, so the list holds one entry per key when only this method adds to it.
     */
    public static final void setEntry(String key, ScriptValue scriptValue, boolean persist) {
        int index = 0;

        TaggedValue scriptedKeyValue;
        while (true) {
            if (index < entries.size()) {
                if (!key.equals((scriptedKeyValue = (TaggedValue) entries.get(
                        index)).key)) {
                    ++index;
                    continue;
                }

                scriptedKeyValue.value = scriptValue;
                scriptedKeyValue.persist = persist;
                return;
            }

            (scriptedKeyValue = new TaggedValue()).key = key;
            scriptedKeyValue.value = scriptValue;
            scriptedKeyValue.persist = persist;
            entries.add(scriptedKeyValue);
            return;
        }
    }

    /**
     * A failed load returns null without caching anything, so the same path is tried again on
     * every call.
     */
    public static final Image getImage(String path) {
        String cacheKey;
        Object cached;
        if ((cached = resourceCache.
                get(cacheKey = "p_" + path)) == null) {
            Image image;
            if ((image = GameUtils.loadPngImage(
                    GameUtils.buildResourcePath((byte) 6, path, (byte) 0, false), false)) == null) {
                return null;
            }

            resourceCache.put(cacheKey, image);
            return image;
        } else {
            return (Image) cached;
        }
    }

    /**
     * Builds the path with category 1 instead of 6.
     */
    public static final Image getUiImage(String path) {
        String cacheKey;
        Object cached;
        if ((cached = uiImageCache.
                get(cacheKey = "p_" + path)) == null) {
            Image image;
            if ((image = GameUtils.loadPngImage(
                    GameUtils.buildResourcePath((byte) 1, path, (byte) 0, false), false)) == null) {
                return null;
            }

            uiImageCache.put(cacheKey, image);
            return image;
        } else {
            return (Image) cached;
        }
    }

    /**
     * Stores results under "d_" + path in resourceCache, so they are dropped by reset.
     */
    public static final byte[] getData(String path, byte type) {
        String cacheKey;
        Object cached;
        if ((cached = resourceCache.
                get(cacheKey = "d_" + path)) == null) {
            byte[] data;
            if ((data = GameUtils.readResourceBytes(
                    GameUtils.buildResourcePath((byte) 6, path, (byte) 1, false), false)) == null) {
                return null;
            }

            resourceCache.put(cacheKey, data);
            return data;
        } else {
            return (byte[]) cached;
        }
    }

    /**
     * Layout: a short count, then that many UTF strings. On IOException, texts may already be
     * allocated and only partly filled.
     */
    public static final void loadTextTable(String path) {
        try {
            DataInputStream dis = GameUtils.toDataInput(
                    GameUtils.readResourceBytes(path, false));
            texts = new String[dis.readShort()];

            for (int index = 0; index < texts.length; ++index) {
                texts[index] = dis.readUTF();
            }

            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final String getText(int line) {
        return texts[line - 1];
    }

    /**
     * Same layout as loadTextTable, stored separately in altTexts.
     */
    public static final void loadAltTextTable(String path) {
        try {
            DataInputStream dis = GameUtils.toDataInput(
                    GameUtils.readResourceBytes(path, false));
            altTexts = new String[dis.readShort()];

            for (int index = 0; index < altTexts.length; ++index) {
                altTexts[index] = dis.readUTF();
            }

            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Also 1-based, like getText.
     */
    public static final String getAltText(int line) {
        return altTexts[line - 1];
    }

    static {
        mapId = 1;
        coins = 0;
        level = 1;
        leadId = (byte) 50;
        difficulty = (byte) 0;
        talkEnabled = true;
        midlet = null;
        openedIds = new int[0];
    }
}
