/*
 * Keeps one character's level, experience, current life, mana and instinct values, and a list of
 * BaseStats records that every stat query scans by id or by label. Changing the level recomputes
 * each record's base value from the growth table, using level - 1 + jobLevels, so a promotion can
 * lower the level while keeping the stats. Equipping items and adding modifiers push values into
 * the records, and modifiers also receive combat events. save and load use one shared field order,
 * and load must set jobLevels before setLevel so the restored base values match.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 角色或怪物的属性：等级与经验、生命/法力/本能、各项属性记录、装备槽、技能、状态修正。
 * 由 EquipSlots 按 hero.bin 的模板创建，随存档保存。
 */
public final class Gear {
    /** 模板编号 */
    public short id;
    /** 所属角色编号 */
    public short templateId;
    /** 名字的文字编号 */
    public short nameId;
    /** 动作编号（mode.bin） */
    public short spriteId;
    /** 职业：决定默认攻击与名牌 */
    public byte kind;
    /** 头像编号 */
    public byte tier;
    /** 站位朝向 */
    public byte direction;
    /** 击败后的奖励：每项 {类型, 参数…} */
    public short[][] actionList;
    public byte level = 1;
    /**
     * Set by addExp when at least one level is gained; nothing in this class clears it.
     */
    public boolean leveledUp;
    /** 当前生命 */
    private int hp;
    private int mp;
    private int rage;
    private int exp;
    /** 转职时留下的等级，属性按 等级 - 1 + jobLevels 成长 */
    private int jobLevels;

    /** 状态修正计数（Modifier 写入） */
    public int extraLives;
    public int hitBonus;
    public int dodgeBonus;
    public int critBonus;
    public int critDamageBonus;
    public int evadeBonus;
    public int blockBonus;
    public int regenBonus;
    /** 不受指挥（自动行动）的修正数 */
    public int actionBonus;
    public int rangeCount;
    public int range;
    public int specialCount;
    public int specialValue;

    /** 属性记录（BaseStats），由 attrib.bin 的模板复制 */
    private final CharacterList records = new CharacterList();
    /** 每项属性每级成长：{编号, 1 级值, 每级增加} */
    short[][] growth = new short[0][];
    private final CharacterList skills = new CharacterList();
    /** 带技能的装备物品 */
    private final CharacterList items = new CharacterList();
    private final CharacterList modifiers = new CharacterList();
    /** 各装备槽接受的物品标记；最后一个放技能物品 */
    short[] slotFlags = new short[0];
    private Effect[] slots;

    /**
     * Fills records through ResourceTable.copyTo. Every lookup below searches this list, so a stat
     * missing from it reads as 0 and writes to it are ignored.
     */
    public Gear() {
        ResourceTable.copyTo(this.records);
    }

    /** 按编号找到属性记录。 */
    public final BaseStats getSlot(int statId) {
        // Linear scan that returns the first record whose slot or kind equals statId, so one
        // number can match either field; returns null when none matches.
        for (int i = 0; i < this.records.size(); ++i) {
            BaseStats record = (BaseStats) this.records.get(i);
            if (record.slot == statId || record.kind == statId) {
                return record;
            }
        }
        return null;
    }

    /** 属性值，name 为 attrib.bin 的标签（"level" 为等级）。 */
    public final int getStat(String name) {
        // Level lives in a byte field, not a record, so it is answered before the label lookup. An
        // unknown label gives 0, so getMaxHp returns 0 when there is no "hp" record.
        if ("level".equals(name)) {
            return this.level;
        }
        BaseStats record = getSlot(ResourceTable.idByLabel(name));
        return record == null ? 0 : record.getTotal();
    }

    /** 设定属性值。 */
    public final void setValue(String name, int value) {
        // Routes "level" to setLevel so every base value is recomputed; names without a record are
        // ignored.
        if ("level".equals(name)) {
            setLevel(value);
            return;
        }
        BaseStats record = getSlot(ResourceTable.idByLabel(name));
        if (record != null) {
            record.setTotal(value);
        }
    }

    /** 属性的附加值增加 amount。 */
    public final void addStat(int statId, byte amount) {
        // amount is a byte, so one call changes a value by -128 to 127.
        BaseStats record = getSlot(statId);
        if (record != null) {
            record.addValue(amount);
        }
    }

    /** 按成长表设定等级并重算基础值。 */
    public final void setLevel(int level) {
        // The cast keeps only the low byte, so levels above 127 wrap to negative values.
        this.level = (byte) level;
        for (int i = 0; i < this.growth.length; ++i) {
            BaseStats record = getSlot(this.growth[i][0]);
            if (record != null) {
                // Base = level-1 value + per-level gain × (effective level - 1). Example: growth
                // row {id, 50, 10} at level 5 with jobLevels 0 gives 50 + 10×4 = 90.
                record.setBase(this.growth[i][1] + this.growth[i][2] * (level - 1 + this.jobLevels));
            }
        }
    }

    /** 转职：等级回到 level，属性不变。 */
    public final void promote(int level) {
        // Must read this.level before setLevel overwrites it. Promoting a level-35 character to 30
        // adds 5 to jobLevels, so the row above gives 50 + 10×(30 - 1 + 5) = 390, the same base as
        // at level 35.
        this.jobLevels += this.level - level;
        setLevel(level);
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getExp() {
        return this.exp;
    }

    /** 升到下一级所需经验。 */
    public final int getMaxExp() {
        // Experience restarts at each level, so level 3 needs 300 more points.
        return this.level * 100;
    }

    /** 增加经验，满了就升级并回满。 */
    public final void addExp(int amount) {
        this.exp += amount;
        while (this.exp >= getMaxExp()) {
            this.exp -= getMaxExp();
            setLevel(this.level + 1);
            this.leveledUp = true;
            // Refilled after setLevel, so the new maxima apply.
            this.hp = getMaxHp();
            this.mp = getMaxMp();
        }
    }

    public final int getMaxHp() {
        return getStat("hp");
    }

    public final int getMaxMp() {
        return getStat("mp");
    }

    public final int getCurrentHp() {
        return this.hp;
    }

    public final void setCurrentHp(int hp) {
        this.hp = hp;
    }

    /** 生命增加 delta（伤害为负），限于 0 到上限。 */
    public final void applyDamage(int delta) {
        // Clamped both ways: with max 100 and hp 30, a delta of -50 gives 0 and a delta of +90
        // gives 100.
        this.hp = Math.max(0, Math.min(getMaxHp(), this.hp + delta));
    }

    public final int getCurrentMp() {
        return this.mp;
    }

    public final int getRage() {
        return this.rage;
    }

    /** 资源当前值：0 法力，1 本能。 */
    public final int getResource(int type) {
        // Any type other than 0 reads instinct, matching setResource.
        return type == 0 ? this.mp : this.rage;
    }

    /** 设定资源：0 法力，1 本能。 */
    public final void setResource(int value, byte type) {
        if (type == 0) {
            this.mp = Math.max(0, Math.min(getMaxMp(), value));
        } else {
            // Instinct is capped by the "benneng" stat rather than by a separate maximum.
            this.rage = Math.max(0, Math.min(getStat("benneng"), value));
        }
    }

    /** 资源增加 delta（施法为负）。 */
    public final void addResource(int delta, byte type) {
        // setResource clamps out-of-range results, so draining below 0 leaves 0.
        setResource(getResource(type) + delta, type);
    }

    /** 普通攻击力。 */
    public final int getAttack() {
        return getStat("act");
    }

    /** 法术强度。 */
    public final int getSpellPower() {
        return getStat("zhili");
    }

    public final int getSpeed() {
        // Speed is the level itself.
        return this.level;
    }

    public final CharacterList getSkills() {
        return this.skills;
    }

    public final CharacterList getItems() {
        return this.items;
    }

    /** 装备槽（InventorySlot），最后一个放技能物品。 */
    public final Effect[] getSlots() {
        // Built once, on the first call, from slotFlags. slotFlags must be set before then,
        // because later changes do not resize the array.
        if (this.slots == null) {
            this.slots = new Effect[this.slotFlags.length];
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i] = new InventorySlot(this, this.slotFlags[i], 0);
            }
        }
        return this.slots;
    }

    /** 装上物品：技能与镶嵌归此角色，属性加到记录上。 */
    public final void addItem(Item item) {
        // Only items with a skill are kept in items; stat-only items change the records but leave
        // no entry here.
        item.bindOwner(this);
        applyStats(item, 1);
        if (item.skill != null) {
            this.items.add(item);
        }
    }

    public static final void removeItem(Gear gear, Item item) {
        // Mirrors addItem with sign -1, so a removed item takes back exactly what it added.
        applyStats(gear, item, -1);
        gear.items.remove(item);
        item.releaseResources();
    }

    private void applyStats(Item item, int sign) {
        applyStats(this, item, sign);
    }

    private static void applyStats(Gear gear, Item item, int sign) {
        // Items without stat codes change nothing.
        if (item.statCodes == null) {
            return;
        }
        for (int i = 0; i < item.statCodes.length; ++i) {
            // Each code packs a stat id and a value, unpacked by Item.statCodeOf and
            // Item.statValueOf; codes that name an absent stat are skipped.
            BaseStats record = gear.getSlot(Item.statCodeOf(item.statCodes[i]));
            if (record != null) {
                record.addValue(sign * Item.statValueOf(item.statCodes[i]));
            }
        }
    }

    public final void addModifier(Modifier modifier) {
        // The modifier is listed and bound to this character before event 1 fires, so its handler
        // can reach both.
        this.modifiers.add(modifier);
        modifier.setStats(this);
        modifier.applyEvent((byte) 1);
    }

    public final void removeModifier(Modifier modifier) {
        // revertBonus runs only if the modifier was in the list, so a second removal reverts
        // nothing.
        if (this.modifiers.remove(modifier)) {
            modifier.revertBonus();
        }
    }

    public final CharacterList getModifiers() {
        return this.modifiers;
    }

    /** 某类型的修正。 */
    public final CharacterList getEffects(byte type) {
        // Returns a new list, so changing it does not touch modifiers.
        CharacterList found = new CharacterList();
        for (int i = 0; i < this.modifiers.size(); ++i) {
            Modifier modifier = (Modifier) this.modifiers.get(i);
            if (modifier.type == type) {
                found.add(modifier);
            }
        }
        return found;
    }

    /** 战斗事件（2 出手，3 受击）交给各修正。 */
    public final void applyEvent(byte event, Hero hero) {
        // Modifiers handle the event in the order they were added.
        for (int i = 0; i < this.modifiers.size(); ++i) {
            ((Modifier) this.modifiers.get(i)).applyEvent(event);
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        // The write order here must match the read order in load.
        out.writeByte(this.level);
        out.writeShort(this.jobLevels);
        out.writeInt(this.exp);
        out.writeInt(this.hp);
        out.writeInt(this.mp);
        out.writeInt(this.rage);
        Effect[] equipped = getSlots();
        // 附加值只存自己加上的（战斗、果实）：装备与结界读档时各自再加上
        for (int i = 0; i < equipped.length; ++i) {
            equipped[i].removeStack(equipped[i].item);
        }
        for (int i = 0; i < this.records.size(); ++i) {
            // One int per record, in list order, so a save reloads only into a record list of the
            // same size and order.
            out.writeInt(((BaseStats) this.records.get(i)).getBonus());
        }
        // Puts the equipment stacks back, so saving leaves the live values unchanged.
        for (int i = 0; i < equipped.length; ++i) {
            equipped[i].addStack(equipped[i].item);
        }
        for (int i = 0; i < equipped.length; ++i) {
            // 结界（Skill）不存：读档时 Skill.load 重新放上
            Item item = equipped[i].item instanceof Skill ? null : equipped[i].item;
            out.writeBoolean(item != null);
            if (item != null) {
                Item.writeItem(item, out);
            }
        }
    }

    public final void load(DataInputStream in) throws IOException {
        byte savedLevel = in.readByte();
        // jobLevels is read before setLevel so the recomputed base values use it.
        this.jobLevels = in.readShort();
        setLevel(savedLevel);
        this.exp = in.readInt();
        this.hp = in.readInt();
        this.mp = in.readInt();
        this.rage = in.readInt();
        for (int i = 0; i < this.records.size(); ++i) {
            BaseStats record = (BaseStats) this.records.get(i);
            // Adds the difference so the bonus ends equal to the saved value: a current bonus of 3
            // and a saved 10 add 7.
            record.addValue(in.readInt() - record.getBonus());
        }
        Effect[] equipped = getSlots();
        for (int i = 0; i < equipped.length; ++i) {
            if (in.readBoolean()) {
                // Items are placed only after the bonuses are restored, matching save, which wrote
                // the bonuses with equipment stacks removed.
                equipped[i].placeItem(Item.readItem(in));
            }
        }
    }
}
