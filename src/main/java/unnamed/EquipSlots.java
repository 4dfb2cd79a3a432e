/*
 * Loads character templates from a binary resource, builds Gear from them, and manages six battle
 * positions holding Hero units. fromResource reads the templates once. createGear and
 * applyTemplate copy a template's fields and, on a full apply, its skills, level and full HP and
 * MP. loadAll places party members, and addItemById fills free positions on either side. The
 * target queries, turn ordering and painting all scan the same slots array, where state 3 marks a
 * unit as not alive.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import app.GameManager;

/**
 * 角色模板表（/res/nopage/hero.bin）与战场站位（BattleScreen.board）。
 * <p>hero.bin：short 模板数，每个模板 short 编号, short 名字文字号, short 动作号, byte 职业, byte 头像,
 * byte 朝向, byte 等级；byte 成长数，每项 byte 属性号, short 1 级值, short 每级增加；
 * byte 技能数，每个 short 技能号；byte 装备槽数，每个 short 接受标记；
 * byte 奖励数，每项 byte 长度与若干 short（类型, 参数…）。</p>
 * <p>战场有 6 个站位：0-2 为我方（阵营 1，在左），3-5 为敌方（阵营 2，在右），站位号即 Hero.heroId。</p>
 */
public final class EquipSlots {
    private static final int SIDE = 3;
    private Gear[] templates;
    /**
     * Parallel to templates: entry i lists the skill ids for template i.
     */
    private short[][] templateSkills;
    private final Hero[] slots = new Hero[SIDE * 2];
    /** 按速度排好的出手顺序 */
    public Hero[] sortedSlots = new Hero[0];
    /** 最后画的单位（出手者） */
    private Hero stashed;

    public static final EquipSlots fromResource(String path) {
        EquipSlots lib = new EquipSlots();
        try {
            // A read failure prints the stack trace and returns the library as far as it was
            // filled.
            DataInputStream in = GameUtils.toDataInput(GameUtils.readResourceBytes(path, false));
            int count = in.readShort();
            lib.templates = new Gear[count];
            lib.templateSkills = new short[count][];
            for (int i = 0; i < count; ++i) {
                Gear gear = new Gear();
                gear.id = in.readShort();
                gear.nameId = in.readShort();
                gear.spriteId = in.readShort();
                gear.kind = in.readByte();
                gear.tier = in.readByte();
                gear.direction = in.readByte();
                gear.level = in.readByte();
                gear.growth = new short[in.readByte()][];
                for (int j = 0; j < gear.growth.length; ++j) {
                    // Each growth row is {stat id, level 1 value, per-level increase}, widened to
                    // short.
                    gear.growth[j] = new short[]{in.readByte(), in.readShort(), in.readShort()};
                }
                lib.templateSkills[i] = new short[in.readByte()];
                for (int j = 0; j < lib.templateSkills[i].length; ++j) {
                    lib.templateSkills[i][j] = in.readShort();
                }
                gear.slotFlags = new short[in.readByte()];
                for (int j = 0; j < gear.slotFlags.length; ++j) {
                    gear.slotFlags[j] = in.readShort();
                }
                gear.actionList = new short[in.readByte()][];
                for (int j = 0; j < gear.actionList.length; ++j) {
                    // Each reward entry starts with its own length byte, so entries can differ in
                    // size.
                    gear.actionList[j] = new short[in.readByte()];
                    for (int k = 0; k < gear.actionList[j].length; ++k) {
                        gear.actionList[j][k] = in.readShort();
                    }
                }
                lib.templates[i] = gear;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lib;
    }

    private int indexOf(int templateId) {
        // A linear search by template id, returning -1 when no template matches.
        for (int i = 0; i < this.templates.length; ++i) {
            if (this.templates[i].id == templateId) {
                return i;
            }
        }
        return -1;
    }

    public final Gear createGear(int templateId) {
        Gear gear = new Gear();
        // A full apply, so a new Gear starts with the template's skills and level, and with full
        // HP and MP.
        applyTemplate(gear, templateId, true);
        return gear;
    }

    /** 按模板设定属性；full 时也设定等级、技能并回满生命与法力。 */
    public final void applyTemplate(Gear gear, int templateId, boolean full) {
        int index = indexOf(templateId);
        // An unknown id leaves gear unchanged.
        if (index < 0) {
            return;
        }
        Gear template = this.templates[index];
        gear.id = template.id;
        gear.nameId = template.nameId;
        gear.spriteId = template.spriteId;
        gear.kind = template.kind;
        gear.tier = template.tier;
        gear.direction = template.direction;
        // The growth, slot flag and reward arrays are shared with the template rather than copied.
        // Changing them in one Gear changes the template and every other Gear built from it.
        gear.growth = template.growth;
        gear.slotFlags = template.slotFlags;
        gear.actionList = template.actionList;
        if (full) {
            // Existing skills are cleared first, so reapplying does not duplicate them. Skill ids
            // that findTrick cannot resolve are skipped.
            gear.getSkills().clear();
            for (int i = 0; i < this.templateSkills[index].length; ++i) {
                SkillData skill = GameManager.findTrick(this.templateSkills[index][i]);
                if (skill != null) {
                    skill.setOwner(gear);
                    gear.getSkills().add(skill);
                }
            }
            // HP and MP are filled after setLevel, to the maxima that getMaxHp and getMaxMp report
            // at that point.
            gear.setLevel(template.level);
            gear.setCurrentHp(gear.getMaxHp());
            gear.setResource(gear.getMaxMp(), (byte) 0);
        }
    }

    public final String getName(int templateId) {
        int index = indexOf(templateId);
        // An unknown id yields an empty name.
        return index < 0 ? "" : Config.getText(this.templates[index].nameId);
    }

    /** 清空战场，让队员站到我方位置。 */
    public final void loadAll() {
        // Empties all six positions and the stashed unit before placing the party.
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = null;
        }
        this.stashed = null;
        Gear[] members = GameManager.party.getMembers();
        // Only the first three party members take positions, 0 to 2 on side 1.
        for (int i = 0; i < members.length && i < SIDE; ++i) {
            place((byte) 1, i, members[i]);
        }
    }

    private Hero place(byte faction, int slot, Gear gear) {
        Hero hero = new Hero();
        hero.faction = faction;
        hero.heroId = (byte) slot;
        // x is a quarter of the screen width for faction 1 and three quarters otherwise. y steps
        // down 50 pixels per row from halfHeight - 40. For example, position 4 on a 240-wide
        // screen is in row 1, so x is 180 and y is halfHeight + 10.
        hero.initialize(GameManager.modeConfig.getSprite(gear.spriteId), gear,
                faction == 1 ? Config.screenWidth / 4 : Config.screenWidth * 3 / 4,
                Config.halfHeight - 40 + (slot % SIDE) * 50);
        this.slots[slot] = hero;
        return hero;
    }

    /** 按模板在阵营 faction 的空位上放一个等级 level 的单位；没有空位时为 null。 */
    public final Hero addItemById(byte faction, int templateId, int level, boolean flip) {
        // Faction 1 searches positions 0 to 2, and every other faction searches 3 to 5. The first
        // empty position is used.
        int first = faction == 1 ? 0 : SIDE;
        for (int slot = first; slot < first + SIDE; ++slot) {
            if (this.slots[slot] == null) {
                Gear gear = createGear(templateId);
                // A level of 0 or less keeps the template's level and the full HP and MP that
                // createGear already set.
                if (level > 0) {
                    gear.setLevel(level);
                    gear.setCurrentHp(gear.getMaxHp());
                    gear.setResource(gear.getMaxMp(), (byte) 0);
                }
                return place(faction, slot, gear);
            }
        }
        return null;
    }

    /** 召唤。 */
    public final Hero findTrick(int faction, int templateId, int level, boolean flip) {
        // The same as addItemById, with faction narrowed to a byte.
        return addItemById((byte) faction, templateId, level, flip);
    }

    public final Hero findByPosition(int slot) {
        // An out-of-range position yields null, just as an empty one does.
        return slot >= 0 && slot < this.slots.length ? this.slots[slot] : null;
    }

    private static Hero[] toArray(CharacterList list) {
        // Copies the elements into an exactly sized Hero array.
        return (Hero[]) list.toArray(new Hero[list.size()]);
    }

    /** 阵营 faction 的全部单位。 */
    public final Hero[] getSlotsOfType(int faction) {
        CharacterList found = new CharacterList();
        // Includes units in state 3, unlike the target queries.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].faction == faction) {
                found.add(this.slots[i]);
            }
        }
        return toArray(found);
    }

    /** 阵营 faction 没有活着的单位。 */
    public final boolean isEmptyFor(byte faction) {
        Hero[] units = getSlotsOfType(faction);
        for (int i = 0; i < units.length; ++i) {
            // Also returns true when the faction has no units at all.
            if (units[i].getState() != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * 可选的目标：mode 含 1 或 8 为对方，含 2 为己方，含 4 为自己；只含活着的单位，没有时为 null。
     */
    public final Hero[] getTargets(int mode, Hero attacker) {
        CharacterList found = new CharacterList();
        for (int i = 0; i < this.slots.length; ++i) {
            Hero unit = this.slots[i];
            if (unit == null || unit.getState() == 3) {
                continue;
            }
            boolean ally = unit.faction == attacker.faction;
            // Mode bits combine. Mode 3 picks every living opponent plus the living allies other
            // than the attacker. Mode 6 picks the attacker's whole living side.
            if (((mode & 9) != 0 && !ally) || ((mode & 2) != 0 && ally && unit != attacker)
                    || ((mode & 4) != 0 && unit == attacker)) {
                found.add(unit);
            }
        }
        // Returns null rather than an empty array when nothing qualifies; findUnitsAround turns
        // that into an empty array.
        return found.size() == 0 ? null : toArray(found);
    }

    public final Hero[] findUnitsAround(int mode, Hero attacker) {
        Hero[] units = getTargets(mode, attacker);
        return units == null ? new Hero[0] : units;
    }

    /** 实际的目标：scope 不大于 1 时是站位 target 上的单位（不可选时是第一个可选的），否则全部可选单位。 */
    public final Hero[] findTargets(Hero attacker, int mode, byte target, int scope) {
        Hero[] units = getTargets(mode, attacker);
        // A scope above 1 returns every candidate; otherwise a single unit is returned.
        if (units == null || scope > 1) {
            return units;
        }
        for (int i = 0; i < units.length; ++i) {
            if (units[i].heroId == target) {
                return new Hero[]{units[i]};
            }
        }
        // If the chosen position is empty, not alive or excluded by mode, the first candidate in
        // position order is used instead.
        return new Hero[]{units[0]};
    }

    /** 活着的单位按速度排成出手顺序。 */
    public final void sortByRank() {
        CharacterList living = new CharacterList();
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].getState() != 3) {
                living.add(this.slots[i]);
            }
        }
        Hero[] order = toArray(living);
        for (int i = 1; i < order.length; ++i) {
            // An insertion sort with strict greater-than, so equal speeds keep position order.
            // Speeds 5, 7 and 5 at positions 0, 1 and 3 give the order 1, 0, 3.
            for (int j = i; j > 0 && order[j].getSpeed() > order[j - 1].getSpeed(); --j) {
                Hero swap = order[j];
                order[j] = order[j - 1];
                order[j - 1] = swap;
            }
        }
        // The array is replaced rather than updated in place, so a caller holding the old array
        // keeps the old order.
        this.sortedSlots = order;
    }

    /** 回合结束：冷却、状态与回复。 */
    public final void tickAll() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].getState() != 3) {
                this.slots[i].tickBuffs();
            }
        }
    }

    /** 新回合：清除各单位的回合状态。 */
    public final void updateAll() {
        for (int i = 0; i < this.slots.length; ++i) {
            // Reaches units in state 3 as well, unlike tickAll and sortByRank.
            if (this.slots[i] != null) {
                this.slots[i].resetTurn();
            }
        }
    }

    public final void refreshAll() {
        updateAll();
        sortByRank();
    }

    /** 出手者最后画。 */
    public final void stash(Hero hero) {
        this.stashed = hero;
    }

    public final void reset() {
        this.stashed = null;
    }

    /** 由上到下画出各单位，出手者在最上层。 */
    public final void paint(OffsetGraphics g) {
        // Draws row by row across both sides, so units in lower rows, which sit lower on screen,
        // overlap those above them. The stashed unit is skipped here and drawn last, on top.
        for (int y = 0; y < SIDE; ++y) {
            for (int i = 0; i < this.slots.length; ++i) {
                if (i % SIDE == y && this.slots[i] != null && this.slots[i] != this.stashed) {
                    this.slots[i].draw(g);
                }
            }
        }
        if (this.stashed != null) {
            this.stashed.draw(g);
        }
    }
}
