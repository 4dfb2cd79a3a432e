package unnamed;

import app.GameCanvas;
import app.GameManager;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Skill extends Item {

    /// <summary>
    /// All skill instances, one per type, created in the static initializer.
    /// </summary>
    public static CharacterList ALL = new CharacterList();

    static {
        for (int i = 0; i < 6; i++) {
            byte type;
            byte type1 = type = (byte) i;
            int index = 0;
            int found;
            while (true) {
                if (index >= Skill.ALL.size()) {
                    found = 0;
                    break;
                }
                if (type1 == ((Skill) Skill.ALL.get(index)).type2) {
                    found = 1;
                    break;
                }
                index++;
            }
            if (found == 0) {
                Skill skill;
                Skill skill2 = skill = new Skill(type);
                Skill.ALL.add(skill2);
            }
        }
    }

    private byte type2;

    public final int getType2() {
        return this.type2;
    }

    public int level = 1;

    private int iconId;

    public ActorSprite icon;

    public boolean active = false;

    private Skill(byte type2) {
        this.type2    = type2;
        byte t         = type2;
        Skill self     = this;
        self.gemIds = new short[1];
        switch (t) {
            case 0:
                self.gemIds[0] = 59;
                break;
            case 1:
                self.gemIds[0] = 62;
                break;
            case 2:
                self.gemIds[0] = 65;
                break;
            case 3:
                self.gemIds[0] = 68;
                break;
            case 4:
                self.gemIds[0] = 71;
                break;
            case 5:
                self.gemIds[0] = 74;
                break;
            default:
                break;
        }
        self.iconId = 63;
        self.icon   = GameManager.modeConfig.getSprite(self.iconId);
    }

    public Skill() {
    }

    public final void levelUp() {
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
            if (!(other = (Skill) Skill.ALL.get(i)).equals(this) && other.active) {
                other.active = false;
            }
        }
        if (this.active) {
            Skill self = this;
            Gear[] gears = GameManager.questManager.getQuests();
            for (int i = 0; i < gears.length; i++) {
                int last = gears[i].getSlots().length - 1;
                Effect effect;
                Skill skill2;
                Skill skill3;
                (skill3 = new Skill()).gemIds     = new short[1];
                skill3.icon           = (skill2 = self).icon;
                skill3.gemIds[0]      = skill2.gemIds[0];
                skill3.type2    = skill2.type2;
                skill3.level          = skill2.level;
                (effect = gears[i].getSlots()[last]).apply(skill3);
            }
        }
    }

    public static void save(DataOutputStream stream) {
        for (int i = 0; i < Skill.ALL.size(); i++) {
            Skill skill;
            Skill skill2 = skill = (Skill) Skill.ALL.get(i);
            DataOutputStream out = stream;
            Skill skill3 = skill2;
            try {
                out.writeInt(skill3.level);
                out.writeShort(skill3.gemIds[0]);
                out.writeBoolean(skill3.active);
            } catch (IOException e) {
                IOException ex = e;
                e.printStackTrace();
            }
        }
    }

    public static void load(DataInputStream stream) {
        for (int i = 0; i < Skill.ALL.size(); i++) {
            Skill skill;
            Skill skill2 = skill = (Skill) Skill.ALL.get(i);
            DataInputStream in = stream;
            Skill skill3 = skill2;
            try {
                skill3.level = in.readInt();
                skill3.gemIds[0] = in.readShort();
                skill3.active = in.readBoolean();
                if (skill3.active) {
                    skill3.applyToParty();
                }
            } catch (IOException e) {
                IOException ex = e;
                e.printStackTrace();
            }
        }
    }

    public static int count() {
        return ALL.size();
    }
}
