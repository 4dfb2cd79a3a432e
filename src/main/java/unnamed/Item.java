/*
 * Item definitions and their instances. readFields loads a definition, copy makes an instance that
 * shares its arrays, and readItem and writeItem store an instance as its id, an optional count and
 * an optional attachment id. Stats and requirements are packed ints decoded by statCodeOf and
 * statValueOf; canEquip checks them against a Gear, and render, paintStats and getTipHeight lay
 * them out in a tooltip. getSkill looks up the skill lazily, while bindOwner binds it to an owner
 * and executes each gem skill. releaseResources calls applyEffects on each gem, then drops the
 * gems and the skill.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Items refer to all items that can be used and obtained
 */
public class Item extends GridCell 
{
    public byte rarity;
    public static boolean stackable = false;
    public short requiredLevel; //需要等级
    public byte slot;
    public byte count = 1;
    public Item attachment;
    private static Image gemIcon = GameUtils.loadImage("/res/ui/gemstone.png");
    public int[] statCodes; //高8位为属性类型，第23位为符号位，低23位为数值
    public int hitCount = 0;
    public int height;
    public boolean selected;
    public String description;
    public byte maxStack = 3;
    private int price = 0;
    public short[] gemIds;
    private short skillId;
    public short effectFlags;
    /**
     * Packed like statCodes; each entry is a minimum the Gear's matching stat must reach.
     */
    private int[] requirements;
    /**
     * Above zero, draw uses drawCell instead of the normal draw with a count overlay.
     */
    public int requiredCompletion = 0;
    public SkillData skill;
    private SkillData[] gemSlots;

    public final boolean canEquip(app.Scene scene, Gear gear) {
        // The level check runs first and shows its popup on the top scene; the stat checks below
        // use the scene passed in.
        if (gear.getLevel() < this.requiredLevel) {
            app.GameManager.showPopup(app.GameCanvas.sceneManager.getTopScene(), "等级不够！");
            return false;
        } else if (this.requirements == null) {
            return true;
        } else if (this.getType() == 8 && this.count <= 0) {
            return false;
        } else {
            for(int i = 0; i < this.requirements.length; ++i) {
                //得到属性type
                int statType = statCodeOf(this.requirements[i]);
                //得到属性值
                int required = statValueOf(this.requirements[i]);
                int lookupType;
                // The first unmet requirement aborts with a popup naming that stat; the item
                // passes only when every stat reaches its required value.
                if (gear.getStat(ResourceTable.labelOf(lookupType = statType)) < required) {
                    app.GameManager.showPopup(scene, new StringBuffer().append(ResourceTable.codeOf(statType)).append("不够！").toString());
                    return false;
                }
            }

            return true;
        }
    }

    public static final int statCodeOf(int code) {
        // Keeps the top 8 bits as an unsigned type, so 0x0A800005 gives 10.
        code = (code &= -16777216) >>> 24;
        return code;
    }

    /**
     * @param value 高8位为属性类型，第23位为符号位，低23位为数值
     * @return 带符号的低23位的值
     */
    public static final int statValueOf(int value) {
        // Example: 0x0A800005 has bit 23 set and low bits 5, so the result is -5; the mask drops
        // the type byte and the sign bit.
        int sign = value >>> 23 & 1;
        value &= 8388607;
        if (sign == 1) {
            value = -value;
        }

        return value;
    }

    public final int getPrice() {
        return this.price;
    }

    final byte getKind() {
        // Returns 0 until getSkill or bindOwner has set a skill; getCooldown follows the same
        // rule.
        return this.skill != null ? this.skill.getKind() : 0;
    }

    final byte getCooldown() {
        return this.skill != null ? this.skill.getCooldown() : 0;
    }

    public final SkillData getSkill() {
        // Caches the first lookup; an item with no positive skillId falls back to trick 82.
        if (this.skill != null) {
            return this.skill;
        } else if (this.skillId > 0) {
            this.skill = app.GameManager.findTrick(this.skillId);
            return this.skill;
        } else {
            this.skill = app.GameManager.findTrick(82);
            return this.skill;
        }
    }

    public final void bindOwner(Gear owner) {
        // Each call looks the skill up again and copies this item's name and label onto it.
        if (this.skillId > 0) {
            this.skill = app.GameManager.findTrick(this.skillId);
            this.skill.name = this.name;
            this.skill.setOwner(owner);
            this.skill.label = this.label;
        }

        if (this.gemIds != null) {
            // Gem skills get their own array, one per gem id, and each one is executed as soon as
            // its owner is set.
            this.gemSlots = new SkillData[this.gemIds.length];

            for(int i = 0; i < this.gemSlots.length; ++i) {
                this.gemSlots[i] = app.GameManager.findTrick(this.gemIds[i]);
                this.gemSlots[i].setOwner(owner);
                this.gemSlots[i].execute();
            }

        }
    }

    public final void releaseResources() {
        this.skill = null;
        // Only slots that bindOwner filled are touched; each has applyEffects called before it is
        // dropped.
        if (this.gemSlots != null) {
            for(int i = 0; i < this.gemSlots.length; ++i) {
                if (this.gemSlots[i] != null) {
                    this.gemSlots[i].applyEffects();
                    this.gemSlots[i] = null;
                }
            }

        }
    }

    public final Item copy() {
        Item item = new Item();
        // Arrays are assigned, not cloned, so the copy shares statCodes, gemIds and requirements
        // with this definition; count keeps its default of 1, and attachment, skill and gem slots
        // stay empty.
        super.copyTo(item);
        item.slot = this.slot;
        item.statCodes = this.statCodes;
        item.gemIds = this.gemIds;
        item.skillId = this.skillId;
        item.maxStack = this.maxStack;
        item.requiredLevel = this.requiredLevel;
        item.effectFlags = this.effectFlags;
        item.label = this.label;
        item.requirements = this.requirements;
        item.price = this.price;
        item.rarity = this.rarity;
        return item;
    }

    public final void draw(OffsetGraphics g, int x, int y, int width) {
        // Items with a completion requirement draw through drawCell; others show their count at
        // the bottom right when both slot and count are positive.
        if (this.requiredCompletion > 0) {
            super.drawCell(g, x, y, width, true);
        } else {
            super.draw(g, x, y, width);
            if (this.slot > 0 && this.count > 0) {
                Draw.drawNumberSpaced(g, digitsImage, this.count, 11, x + 18, y + 18, Graphics.BOTTOM | Graphics.RIGHT, 0);
            }
        }
    }

    public static final Item readItem(DataInputStream dis) throws IOException {
        Item item;
        (item = ItemRegistry.getItem(dis.readShort()).copy()).count = (byte)(item.type != 4 && item.type != 8 ? 1 : dis.readByte());
        Object attached = ItemRegistry.getItem(dis.readShort());
        // If the registry does not resolve the attachment id, the attachment stays null; a
        // resolved one is copied into a new Item.
        if (attached == null) {
            attached = attached;
        } else {
            attached = ((Item)attached).copy();
        }

        item.attachment = (Item)attached;
        return item;
    }

    public static final void writeItem(Item item, DataOutputStream dos) throws IOException {
        dos.writeShort(item.id);
        if (item.type == 4 || item.type == 8) {
            dos.writeByte(item.count);
        }

        if (item.attachment != null) {
            dos.writeShort(item.attachment.id);
        } else {
            // -1 marks that there is no attachment.
            dos.writeShort(-1);
        }

    }

    public final void readFields(DataInputStream dis) throws IOException {
        //先読data
        this.id = dis.readShort();
        this.name = dis.readUTF();
        this.frame = dis.readShort();
        this.price = dis.readInt();
        this.requiredLevel = dis.readShort();
        byte length;
        // Each array is preceded by a signed length byte; only a positive length allocates and
        // reads the array, otherwise the field keeps its old value.
        if ((length = dis.readByte()) > 0) {
            this.statCodes = new int[length];

            for(int i = 0; i < this.statCodes.length; ++i) {
                this.statCodes[i] = dis.readInt();
            }
        }

        this.skillId = dis.readShort();
        if ((length = dis.readByte()) > 0) {
            this.gemIds = new short[length];

            for(int i = 0; i < this.gemIds.length; ++i) {
                this.gemIds[i] = dis.readShort();
            }
        }

        if ((length = dis.readByte()) > 0) {
            this.requirements = new int[length];

            for(int i = 0; i < this.requirements.length; ++i) {
                this.requirements[i] = dis.readInt();
            }
        }

        this.slot = (byte)dis.readByte();
        this.type = dis.readByte();
        this.effectFlags = dis.readShort();
        this.maxStack = dis.readByte();
        this.label = new ColoredText(dis.readUTF());
        this.rarity = (byte)dis.readByte();
    }

    public final boolean isUsableBy(app.Scene scene) {
        // Items without a skill count as always usable.
        return this.skill != null ? this.skill.isUsableBy(scene) : true;
    }

    public final int render(OffsetGraphics g, int x, int y, int width, int height) {
        // In battle, an item with a skill shows the skill's own tip; otherwise the item lays out
        // its own, and getTipHeight must match every offset change made here.
        if (Config.inBattle && this.skill != null) {
            this.skill.render(g, x, y, width, height);
        } else {
            int top = 0;
            int gap = 3;
            // The name is centered in white; the next row starts after the font height plus a 3
            // pixel gap.
            g.drawTextOutlined(this.name, x + width / 2 - GameUtils.font.stringWidth(this.name) / 2, y + 3, 0, 16777215, true, 0);
            int offset = top + (GameUtils.font.getHeight() + gap);
            int statValue;
            // Type 2 items get a row with the required level, glyph 43 and a glyph chosen from
            // effectFlags; flags outside the listed groups leave the animation at 43.
            if (this.type == 2) {
                short level = this.requiredLevel;
                Draw.drawNumber(g, GridCell.numberImage, (int)level, x + 2 + width / 4, y + offset, 0, 0);
                Screen.fontSprite.setAnimation(43);
                Screen.fontSprite.setPosition(x + 17 + width / 4, y + offset);
                Screen.fontSprite.paint(g);
                switch(this.effectFlags) {
                    case 2:
                    case 4:
                    case 8:
                        Screen.fontSprite.setAnimation(45);
                        break;
                    case 16:
                    case 32:
                    case 64:
                    case 128:
                    case 256:
                    case 512:
                    case 1024:
                    case 2048:
                    case 4096:
                        Screen.fontSprite.setAnimation(52);
                        break;
                    case 8192:
                    case 16384:
                        Screen.fontSprite.setAnimation(44);
                }

                Screen.fontSprite.setPosition(x + 35 + width / 4, y + offset);
                Screen.fontSprite.paint(g);
                offset += 13;
            }

            if (this.statCodes != null) {
                for(int i = 0; i < this.statCodes.length; ++i) {
                    statValue = statValueOf(this.statCodes[i]);
                    int icon;
                    // Stats with an icon go two per row, at x + 2 and x + 64, and the row advances
                    // after an odd index or the last stat; stats without an icon take a full text
                    // line, green when the value is not negative and red otherwise.
                    if ((icon = statIconFor(statCodeOf(this.statCodes[i]))) >= 0) {
                        Screen.fontSprite.setAnimation(icon);
                        Screen.fontSprite.setPosition(x + 2 + i % 2 * 62, y + offset);
                        Screen.fontSprite.paint(g);
                        Draw.drawNumber(g, GridCell.numberImage, statValue, x + 2 + i % 2 * 62 + 25, y + offset, 0, 1);
                        if (i % 2 == 1 || i == this.statCodes.length - 1) {
                            offset += 13;
                        }
                    } else {
                        g.drawTextStyled(new StringBuffer().append(ResourceTable.codeOf(statCodeOf(this.statCodes[i]))).append(":").append(statValue).toString(), x, y + offset, 0, statValue >= 0 ? 65280 : 16711680);
                        offset += GameUtils.font.getHeight();
                    }
                }
            }

            if (this.attachment != null) {
                g.drawImage(gemIcon, x + 30, y + offset + 1, 0);
                // The attachment's stats are drawn beside the gem icon by paintStats, and the
                // offset advances by one 13 pixel row.
                this.attachment.paintStats(g, x + 45, y + offset);
                offset += 13;
            }

            // The clip is saved and restored around the label, so its single line draws only
            // inside its own row.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(x, y + offset, width, GameUtils.font.getHeight());
            g.setColor(this.label.colorAt(10));
            g.drawText(this.label.getText(), x - this.offsetY + width / 2, y + offset, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // offsetY serves as a scroll position. A label wider than the box moves one pixel left
            // per render and restarts from the right edge (offsetY = -width/2) once its end passes
            // x. A narrower label is centered: width 120 and text 80 give offsetY 40, so the text
            // starts at x + 20.
            if (GameUtils.font.stringWidth(this.label.getText()) >= width) {
                ++this.offsetY;
                if (x - this.offsetY + width / 2 + GameUtils.font.stringWidth(this.label.getText()) <= x) {
                    this.offsetY = -(width / 2);
                }
            } else {
                this.offsetY = GameUtils.font.stringWidth(this.label.getText()) / 2;
            }
        }

        return 0;
    }

    public final void paintStats(OffsetGraphics canvas, int x, int y) {
        int offset = 0;
        int lineHeight = 13;
        if (this.statCodes != null) {
            // One stat per row, with the icon at x - 2 and the value at x + 20; stats without an
            // icon fall back to colored text as in render.
            for(int i = 0; i < this.statCodes.length; ++i) {
                int statValue = statValueOf(this.statCodes[i]);
                int icon;
                if ((icon = statIconFor(statCodeOf(this.statCodes[i]))) >= 0) {
                    Screen.fontSprite.setAnimation(icon);
                    Screen.fontSprite.setPosition(x - 2, y + offset);
                    Screen.fontSprite.paint(canvas);
                    Draw.drawNumber(canvas, GridCell.numberImage, statValue, x + 20, y + offset, 0, 1);
                    offset += lineHeight;
                } else {
                    canvas.drawTextStyled(new StringBuffer().append(ResourceTable.codeOf(statCodeOf(this.statCodes[i]))).append(":").append(statValue).toString(), x, y + offset, 0, statValue >= 0 ? 65280 : 16711680);
                    offset += GameUtils.font.getHeight();
                }
            }

        }
    }

    private static int statIconFor(int statType) {
        // Returns the fontSprite animation for a stat type, or -1 when the stat has no icon and
        // must be drawn as text.
        int icon = -1;
        switch(statType) {
            case 1:
                icon = 22;
                break;
            case 2:
                icon = 23;
                break;
            case 8:
                icon = 24;
                break;
            case 9:
                icon = 25;
                break;
            case 10:
                icon = 26;
                break;
            case 11:
                icon = 27;
                break;
            case 13:
                icon = 28;
                break;
            case 17:
                icon = 29;
                break;
            case 19:
                icon = 30;
                break;
            case 20:
                icon = 31;
                break;
            case 21:
                icon = 32;
                break;
            case 22:
                icon = 33;
        }

        return icon;
    }

    public final int getTipHeight() {
        int total = 0;
        int gap = 3;
        // Follows render's layout step by step; in battle with a skill it returns 0, because the
        // skill draws the tip.
        if (!Config.inBattle || this.skill == null) {
            total += GameUtils.font.getHeight() + gap;
            if (this.type == 2) {
                total += 13;
            }

            if (this.statCodes != null) {
                for(int i = 0; i < this.statCodes.length; ++i) {
                    if ((statIconFor(statCodeOf(this.statCodes[i]))) >= 0) {
                        if (i % 2 == 1 || i == this.statCodes.length - 1) {
                            total += 13;
                        }
                    } else {
                        total += GameUtils.font.getHeight();
                    }
                }
            }

            if (this.attachment != null) {
                total += 13;
            }

            // Unlike render, which always draws the label, this adds no height for an empty label.
            if (!this.label.getText().equals("")) {
                total += GameUtils.fontHeight;
            }
        }

        return total;
    }
}
