/*
 * Keeps one shared Skill per barrier type in ALL and builds a copy of the active one into every
 * party member's last gear slot. Only one skill in ALL stays active, since applyToParty clears the
 * flag on all the others. save and load walk ALL in the same order, and load reapplies any skill
 * saved as active so the party gear is rebuilt.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Skill extends Item {

    /** All skill instances, one per type, created in the static initializer. */
    public static CharacterList ALL = new CharacterList();

    static {
        // ALL starts empty, so the duplicate search never matches and one skill is created for
        // each type 0 to 5, in type order.
        for (int i = 0; i < 6; i++) {
            byte type = (byte) i;
            int index = 0;
            int found;
            while (true) {
                if (index >= Skill.ALL.size()) {
                    found = 0;
                    break;
                }
                if (type == ((Skill) Skill.ALL.get(index)).barrierType) {
                    found = 1;
                    break;
                }
                index++;
            }
            if (found == 0) {
                Skill.ALL.add(new Skill(type));
            }
        }
    }

    private byte barrierType;

    public final int getBarrierType() {
        return this.barrierType;
    }

    public int level = 1;

    private int iconId;

    public ActorSprite icon;

    public boolean active = false;

    private Skill(byte barrierType) {
        this.barrierType = barrierType;
        this.gemIds = new short[1];
        // Base gem ids are 3 apart per type, and levelUp adds one per level, so type 0 covers 59
        // to 61 over levels 1 to 3.
        switch (barrierType) {
            case 0:
                this.gemIds[0] = 59;
                break;
            case 1:
                this.gemIds[0] = 62;
                break;
            case 2:
                this.gemIds[0] = 65;
                break;
            case 3:
                this.gemIds[0] = 68;
                break;
            case 4:
                this.gemIds[0] = 71;
                break;
            case 5:
                this.gemIds[0] = 74;
                break;
            default:
                break;
        }
        this.iconId = 63;
        this.icon   = GameManager.modeConfig.getSprite(this.iconId);
    }

    /**
     * Used for the per-member copies made in applyToParty; instances built here are not added to
     * ALL.
     */
    public Skill() {
    }

    public final void levelUp() {
        // Only levels 1 and 2 can rise; level 3 or any value read outside 1 to 3 shows the popup
        // and changes nothing.
        if (this.level < 3 && this.level > 0) {
            ++this.level;
            ++this.gemIds[0];
            applyToParty();
            return;
        }
        GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "已经为最大等级");
    }

    public static Skill byIndex(int i) {
        return (Skill) ALL.get(i);
    }

    public final void applyToParty() {
        if (!this.active) {
            this.active = true;
        }
        // 同一时间只有一个技能处于激活状态
        for (int i = 0; i < Skill.ALL.size(); i++) {
            Skill other;
            // Runs after this skill is marked active, so it is the single skill left active once
            // the loop ends.
            if (!(other = (Skill) Skill.ALL.get(i)).equals(this) && other.active) {
                other.active = false;
            }
        }
        if (this.active) {
            Gear[] gears = GameManager.party.getMembers();
            for (int i = 0; i < gears.length; i++) {
                // Each member gets its own fresh copy carrying level, gem id, type and icon,
                // placed in the last slot of its gear.
                int last = gears[i].getSlots().length - 1;
                Skill copy = new Skill();
                copy.gemIds = new short[1];
                copy.icon = this.icon;
                copy.gemIds[0] = this.gemIds[0];
                copy.barrierType = this.barrierType;
                copy.level = this.level;
                gears[i].getSlots()[last].apply(copy);
            }
        }
    }

    /**
     * Each skill writes an int level, a short gem id and a boolean active flag; an IOException is
     * printed and the loop moves on to the next skill.
     */
    public static void save(DataOutputStream stream) {
        for (int i = 0; i < Skill.ALL.size(); i++) {
            Skill skill = (Skill) Skill.ALL.get(i);
            try {
                stream.writeInt(skill.level);
                stream.writeShort(skill.gemIds[0]);
                stream.writeBoolean(skill.active);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void load(DataInputStream stream) {
        for (int i = 0; i < Skill.ALL.size(); i++) {
            Skill skill = (Skill) Skill.ALL.get(i);
            try {
                skill.level = stream.readInt();
                skill.gemIds[0] = stream.readShort();
                skill.active = stream.readBoolean();
                // Calling applyToParty here means the party must already be loaded when skills are
                // read back.
                if (skill.active) {
                    skill.applyToParty();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int count() {
        return ALL.size();
    }
}
