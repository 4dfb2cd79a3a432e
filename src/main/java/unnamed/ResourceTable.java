/*
 * Loads a resource into two static stores: an array of id/code/label rows searched by the three
 * lookups, and a vector of ObserverList and StatBonus templates. copyTo then gives a CharacterList
 * fresh copies of those templates, so the stored templates are never handed out. load must run
 * before any lookup, since table stays null until then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 从资源文件加载的注册表：维护"编号 → 编码/标签"映射，
 * 以及一组 ObserverList / StatBonus 模板。
 */
public final class ResourceTable
{
    /**
     * 解析资源文件时填充的模板，由 copyTo 复制到目标列表。
     */
    private static final Vector entries = new Vector(6, 1);
    /**
     * Each load replaces this array, while entries keeps growing, so a second load duplicates the
     * templates.
     */
    private static ResourceTable[] table;
    /** 编号 */
    private byte id;
    /** 编码 */
    private String code;
    /** 显示标签 */
    private String label;

    private ResourceTable() {}

    public static final void load(final String resourcePath) 
    {
        try {
            final byte[] data = GameUtils.readResourceBytes(resourcePath, false);
            final DataInputStream input = GameUtils.toDataInput(data);
            // Layout: a byte row count, then rows of byte id and two UTF strings, then a byte
            // record count. The counts are signed bytes, so each is at most 127.
            table = new ResourceTable[input.readByte()];
            for (int i = 0; i < table.length; ++i) {
                final ResourceTable entry = new ResourceTable();
                entry.id = input.readByte();
                entry.code = input.readUTF();
                entry.label = input.readUTF();
                table[i] = entry;
            }
            final byte recordCount = input.readByte();
            for (int j = 0; j < recordCount; ++j) 
            {
                // A true flag introduces an ObserverList with a slot and bonuses built on it, each
                // with kind and multiplier. A false flag gives a lone StatBonus with kind only.
                if (input.readBoolean()) 
                {
                    final ObserverList observerList = new ObserverList();
                    observerList.slot = input.readByte();
                    final byte bonusCount = input.readByte();
                    if (bonusCount > 0) {
                        for (int k = 0; k < bonusCount; ++k) {
                            final StatBonus bonus;
                            (bonus = new StatBonus(observerList)).kind = input.readByte();
                            bonus.multiplier = input.readShort();
                        }
                    }
                    entries.addElement(observerList);
                }
                else {
                    final StatBonus bonus = new StatBonus();
                    bonus.kind = input.readByte();
                    entries.addElement(bonus);
                }
            }
        }catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first row with a matching id wins; null when none matches.
     */
    public static final String labelOf(final int n) {
        for (int i = 0; i < table.length; ++i) {
            if (table[i].id == n) {
                return table[i].label;
            }
        }
        return null;
    }
    
    /**
     * Returns 0 when no label matches, which cannot be told apart from a row whose id is 0.
     */
    public static final int idByLabel(final String s) {
        for (int i = 0; i < table.length; ++i) {
            if (table[i].label.equals(s)) {
                return table[i].id;
            }
        }
        return 0;
    }
    
    public static final String codeOf(final int n) {
        for (int i = 0; i < table.length; ++i) {
            if (table[i].id == n) {
                return table[i].code;
            }
        }
        return null;
    }
    
    /**
     * Each ObserverList template is copied with its slot and added before its listeners, which are
     * rebuilt on the new list with kind and multiplier. Plain StatBonus templates copy only kind,
     * matching what load reads for them.
     */
    public static final void copyTo(final CharacterList characterList) {
        for (int i = 0; i < entries.size(); ++i) {
            final BaseStats record = (BaseStats)entries.elementAt(i);
            if (record instanceof ObserverList) {
                final ObserverList list = (ObserverList)record;
                final ObserverList observerList = new ObserverList();
                observerList.slot = list.slot;
                characterList.add(observerList);
                final Vector listeners = list.getListeners();
                for (int j = 0; j < listeners.size(); ++j) {
                    final StatBonus listener = (StatBonus)listeners.elementAt(j);
                    final StatBonus copy = new StatBonus(observerList);
                    copy.kind = listener.kind;
                    copy.multiplier = listener.multiplier;
                    characterList.add(copy);
                }
            }
            else {
                final StatBonus source = (StatBonus)record;
                final StatBonus copy = new StatBonus();
                copy.kind = source.kind;
                characterList.add(copy);
            }
        }
    }
}
