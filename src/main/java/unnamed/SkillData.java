/*
 * A skill record loaded from a binary stream by read, holding a cost sp, a cooldown, a script of
 * ScriptNode entries and a byte array of small attributes exposed through the getters. execute
 * runs the script through one BattleActionHandler shared by all skills, feeding it the caster's
 * HP, MP and stats (except for ids 1 and 2), and hands the result to a bound Hero once. addEffect
 * records modifiers on both the skill and its caster Gear so applyEffects can remove them later.
 * drawDetailed and render draw the same stat rows, the first with vertical scrolling and a clipped
 * marquee label.
 */
package unnamed;

import app.GameManager;
import app.Scene;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SkillData extends GridCell {
	/**
	 * Added to the displayed cost whenever the cost type is 0, in both drawDetailed and render.
	 */
	public static int bonusDamage = 0;
	/**
	 * One static handler for every skill; execute reads its value and state right after bind, so
	 * results belong to the call, not to the skill.
	 */
	private static final BattleActionHandler calculator = new BattleActionHandler();
	    /**
	     * Modifiers recorded by addEffect, created on first use.
	     */
	    private CharacterList effects;
	    /**
	     * ScriptNode entries parsed by read; null when the stream gave no script, which makes
	     * execute return -1.
	     */
	    Vector script;
	/**
	 * Rounds left before use; isUsableBy refuses while it is above 0.
	 */
	public byte cooldown;
	public short effectId;
	    /**
	     * Resource cost that isUsableBy compares with caster.getResource for the cost type.
	     */
	    public short sp;
	    /**
	     * Default 4, overwritten by read from the stream.
	     */
	    public short targetMode = 4;
	    /**
	     * Indexed by the getters: 0 enabled, 1 getCounterId/getDamage, 2 kind, 3 duration, 4
	     * range, 5 target, 6 getTargetType/getMaxCount, 7 cost type; null until the first
	     * setAttribute.
	     */
	    private byte[] attributes = null;
    private byte cursor = 0;
    Gear caster;
	/**
	 * Receives calculator.value from the next execute, which then clears it.
	 */
	Hero character;
		    /**
		     * Set true after a successful execute; nothing here resets it.
		     */
		    boolean finished;

	/**
	 * The first call creates the defaults, so any index not written later keeps its default;
	 * values are cut to a byte, e.g. 300 becomes 44.
	 */
	private void setAttribute(byte attr, short value){
		if(attributes == null){
			attributes = new byte[]{1, 0, 0, 1, -1, 1, 1, 0};
		}
		attributes[attr] = (byte) value;
	}

	public final boolean isEnabled() {
		// Any nonzero value counts as enabled; the draw methods show the passive text when it is
		// 0.
		return attributes[0] != 0;
	}

	public final byte getKind() {
		return attributes[2];
	}

	final byte getCooldown() {
		return cooldown;
	}

	public final byte getDuration() {
		return attributes[3];
	}

	public final byte getRange() {
		return attributes[4];
	}

	public final byte getTarget() {
		return attributes[5];
	}

	public final byte getRank() {
		// Returns the inherited type field read from the stream, not an attribute.
		return type;
	}

	public final void setListener(Hero hero) {
		this.character = hero;
	}

	/** 施放时在每个目标上播放的动画（attributes[1]）。 */
	public final byte getCounterId() {
		return attributes[1];
	}

	/** 可召唤数，-1 为召唤技能（attributes[6]）。 */
	public final byte getTargetType() {
		return attributes[6];
	}

	public final byte getCostType() {
		return attributes[7];
	}

	public final void setOwner(Gear caster){
		this.caster = caster;
	}

	    /**
	     * The modifier goes to the caster at once and the skill keeps a reference so applyEffects
	     * can take it back; caster must be set through setOwner first.
	     */
	    final void addEffect(Modifier effect) {
	        if (effects == null) {
	            effects = new CharacterList(2, 1);
	        }
	        effects.add(effect);
	        caster.addModifier(effect);
	    }

	/**
	 * Returns -1 with no script or on any exception, otherwise the calculator's state.
	 */
	public final int execute() {
    	try{
			if(!(script != null && script.size() > 0)){
				// 无脚本时不执行
				return -1;
			}
			CharacterList parameters = new CharacterList();
			// Ids 1 and 2 get an empty parameter list; every other skill passes HP, MP and nine
			// named stats in this fixed order.
			if(!(getId() == 1 || getId() == 2)){
				parameters.add(new ScriptValue(caster.getCurrentHp()));
				parameters.add(new ScriptValue(caster.getCurrentMp()));

				parameters.add(new ScriptValue(caster.getStat("liliang")));
				parameters.add(new ScriptValue(caster.getStat("zhili")));
				parameters.add(new ScriptValue(caster.getStat("tizhi")));
				parameters.add(new ScriptValue(caster.getStat("minjie")));

				parameters.add(new ScriptValue(caster.getStat("act")));
				parameters.add(new ScriptValue(caster.getStat("mingzhong")));
				parameters.add(new ScriptValue(caster.getStat("baoji")));
				parameters.add(new ScriptValue(caster.getStat("miss")));
				parameters.add(new ScriptValue(caster.getStat("dikang")));
			}
			calculator.bind(this, parameters);
    		// The value goes to the bound Hero, if any, and the binding is cleared so it is
    		// delivered only once per setListener.
    		if(character != null) {
    			character.actionValue = calculator.value;
			}
    		character = null;
    		finished = true;
    	}catch(Exception e){
    		e.printStackTrace();
    		return -1;
    	}
        return calculator.state;
    }

	public final void applyEffects() {
        // Removes each recorded modifier from the caster; the list itself is kept, so a second
        // call removes the same modifiers again.
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                caster.removeModifier((Modifier)effects.get(i));
            }
        }
    }

	public final boolean isUsableBy(Scene scene)
	{
		// 反馈CD
		if (cooldown > 0) {
			GameManager.showPopup(scene, "冷却回合未到！还需要" + cooldown + "回合");
			return false;
		}
	        // The resource checked depends on the cost type; types 0 and 1 show their own message,
	        // any other type fails without one.
	        if (caster.getResource(attributes[7]) < sp) {
	        	switch(attributes[7]){
	        	case 0:
	        		GameManager.showPopup(scene, "魔法不足！");
	        		break;
	        	case 1:
	        		GameManager.showPopup(scene, "本能不足！");
	        }
	return false;
		}
		return true;
	}

	    public final void draw(OffsetGraphics g, int x, int y, int w) {
	        super.draw(g, x, y, w);
	    }

    public final int drawDetailed(OffsetGraphics g, int posX, int y, int w, int h)
    {
        // The caller's clip is saved so it can be restored after the clipped stat area.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        // Clips the stat area above the bottom label line; the inherited offsetX scrolls this area
        // upward.
        g.setClip(posX, y, w, h - GameUtils.font.getHeight() - 5);
        g.drawTextOutlined(this.name, posX + (w / 2 - GameUtils.font.stringWidth(this.name) / 2), (y + 1) - offsetX, 0, 0x00FFFFFF, true, 0);
        // Rows start one font line below the name; each stat row is 13 px.
        int tmpY = 1 + GameUtils.font.getHeight();
        int markX = 0;
        if (isEnabled())
        {
            Screen.fontSprite.setAnimation(37);
            Screen.fontSprite.setPosition(posX + 2, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);
            Draw.drawNumber(g, SkillData.numberImage, this.getKind(), posX + 77, y + tmpY - offsetX, markX, 0);

            tmpY += 13;
            Screen.fontSprite.setAnimation(38);
            Screen.fontSprite.setPosition(posX + 2, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);
            // The shown cost includes bonusDamage only for cost type 0: sp 10 with bonusDamage 5
            // shows 15.
            Draw.drawNumber(g, SkillData.numberImage,
                           (attributes[7] == 0 ? (int)(sp + bonusDamage) : (int)sp), posX + 74,
                           y + tmpY - offsetX, markX, 0);
            switch (this.getCostType()) {
                case 0:
                    Screen.fontSprite.setAnimation(23);
                    break;
                case 1:
                    Screen.fontSprite.setAnimation(51);
                    break;
            }
            Screen.fontSprite.setPosition(posX + 97, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);

            tmpY += 13;
            Screen.fontSprite.setAnimation(39);
            Screen.fontSprite.setPosition(posX + 2, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);
            Screen.fontSprite.setAnimation(
                this.getTarget() == 1 ? 47 : 48);
            Screen.fontSprite.setPosition(posX + 77, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);

            tmpY += 13;
            Screen.fontSprite.setAnimation(40);
            Screen.fontSprite.setPosition(posX + 2, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);
            Screen.fontSprite.setAnimation(this.getDuration() > 1 ? 50 : 49);
            Screen.fontSprite.setPosition(posX + 77, y + tmpY - offsetX);
            Screen.fontSprite.paint(g);
            tmpY += 13;
        }
        // 非主动技
        else
        {
            g.setColor(0x0000FF00);
            g.drawText("被动使用", posX, y + tmpY - offsetX, 0);
            tmpY += GameUtils.font.getHeight();
        }
        // Scrolls 3 px per call while the content is taller than the area, and once it has
        // scrolled past the top, offsetX = -h restarts it from below; with h 60, tmpY 53 and a 12
        // px font, 53 > 48 so it scrolls, resetting to -60 at offsetX 54.
        if( y + tmpY > y + h - GameUtils.font.getHeight()) {
            offsetX += 3;
            if (y + tmpY - offsetX <= y) {
                offsetX = -h;
            }
        }
        //恢复
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);

        int currentClipX = g.getClipX();
        int currentClipY = g.getClipY();
        int currentClipW = g.getClipWidth();
        int currentClipH = g.getClipHeight();

        // The bottom line shows the label as a marquee driven by offsetY, clipped to one font
        // line.
        g.setClip(posX, y + h - GameUtils.font.getHeight() + 3, w, GameUtils.font.getHeight());
        g.setColor(label.colorAt(10));
        g.drawText(label.getText(), posX - offsetY + (w / 2), y + h - GameUtils.font.getHeight(), 0);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        // A label at least as wide as the area moves 1 px left per call and, once its right end
        // passes posX, restarts at posX + w (offsetY = -w/2, e.g. -50 for w 100); a shorter label
        // sits at posX (offsetY = w/2).
        if(GameUtils.font.stringWidth(label.getText()) >= w) {
            offsetY++;
            if (posX - offsetY + (w / 2) + GameUtils.font.stringWidth(label.getText()) <= posX) {
                offsetY = -w/2;
            }
        } else {
            offsetY = w/2;
        }
        return 0;
    }

    /**
     * Same rows as drawDetailed without the clip or vertical scroll; the label follows directly
     * under the content.
     */
    public final int render(OffsetGraphics g, int posX, int y, int w, int h) {
        g.drawTextOutlined(this.name, posX + (w / 2 - GameUtils.font.stringWidth(this.name) / 2), y + 1, 0, 0x00FFFFFF, true, 0);
        int tmpY = 1 + GameUtils.font.getHeight();
        int markX = 0;
        if (isEnabled()) {
        Screen.fontSprite.setAnimation(37);
        Screen.fontSprite.setPosition(posX + 2, y + tmpY);
        Screen.fontSprite.paint(g);
			Draw.drawNumber(g, SkillData.numberImage, this.getKind(), posX + 77, y + tmpY, markX, 0);
        tmpY += 13;
        Screen.fontSprite.setAnimation(38);
        Screen.fontSprite.setPosition(posX + 2, y + tmpY);
        Screen.fontSprite.paint(g);
			Draw.drawNumber(g, SkillData.numberImage,
					(attributes[7] == 0 ? (int) (sp + bonusDamage) : (int) sp), posX + 74,
					y + tmpY, markX, 0);
        switch (this.getCostType()) {
            case 0:
                Screen.fontSprite.setAnimation(23);
                break;
            case 1:
                Screen.fontSprite.setAnimation(51);
                break;
        }

        Screen.fontSprite.setPosition(posX + 97, y + tmpY);
        Screen.fontSprite.paint(g);
        tmpY += 13;
        Screen.fontSprite.setAnimation(39);
        Screen.fontSprite.setPosition(posX + 2, y + tmpY);
        Screen.fontSprite.paint(g);
        Screen.fontSprite.setAnimation(
                this.getTarget() == 1 ? 47 : 48);
        Screen.fontSprite.setPosition(posX + 77, y + tmpY);
        Screen.fontSprite.paint(g);
        tmpY += 13;
        Screen.fontSprite.setAnimation(40);
        Screen.fontSprite.setPosition(posX + 2, y + tmpY);
        Screen.fontSprite.paint(g);
        Screen.fontSprite.setAnimation(this.getDuration() > 1 ? 50 : 49);
        Screen.fontSprite.setPosition(posX + 77, y + tmpY);
        Screen.fontSprite.paint(g);
        tmpY += 13;
        // 非主动技
        }else {
            g.setColor(0x0000FF00);
            g.drawText("被动使用", posX, y + tmpY, 0);
            tmpY += GameUtils.font.getHeight();
    }
        int currentClipX = g.getClipX();
        int currentClipY = g.getClipY();
        int currentClipW = g.getClipWidth();
        int currentClipH = g.getClipHeight();

      g.setClip(posX, y + tmpY, w, GameUtils.font.getHeight());
        g.setColor(label.colorAt(10));
        g.drawText(label.getText(), posX - offsetY + (w / 2), y + tmpY, 0);
            g.setClip(currentClipX, currentClipY, currentClipW, currentClipH);
        if(GameUtils.font.stringWidth(label.getText()) >= w) {
            offsetY++;
            if (posX - offsetY + (w / 2) + GameUtils.font.stringWidth(label.getText()) <= posX) {
                offsetY = -w/2;
            }
        } else {
            // A short label is centered: width 40 in w 100 gives offsetY 20 and x = posX + 30.
            offsetY = GameUtils.font.stringWidth(label.getText()) / 2;
        }
        return 0;
    }

	/**
	 * Reads must follow the stream's field order exactly; attributes 6 and 1, the label and
	 * attribute 7 come after the script block.
	 */
	public static final SkillData read(DataInputStream in) throws IOException {
		SkillData skill = new SkillData();
		skill.id = in.readShort();
		skill.name = in.readUTF();
		skill.frame = in.readShort();
		skill.type = in.readByte();
		// This first setAttribute creates the defaults array, which the later calls then overwrite
		// index by index.
		skill.setAttribute((byte)0, (short)in.readByte());//enabled
		skill.targetMode = (short)in.readByte();
		skill.setAttribute((byte)2, (short)in.readByte());//kind
		skill.effectId = in.readShort();
		skill.sp = in.readShort();
		skill.setAttribute((byte)3, (short)in.readByte());//duration
		skill.setAttribute((byte)4, (short)in.readByte());//range
		skill.setAttribute((byte)5, (short)in.readByte());//target
		short len;
		// A length of 0 or less reads no bytes and leaves script null.
		if((len = in.readShort()) > 0){
			skill.script = new Vector();
			byte[] buffer = new byte[len];
			in.readFully(buffer);
			DataInputStream bin = GameUtils.toDataInput(buffer);
			// One leading byte is read and discarded, then a short node count, then that many
			// nodes.
			bin.readByte();
			short size;
			size = bin.readShort();
			// 脚本数量
			for(int j = 0; j < size; j++){
				ScriptNode node = new ScriptNode();
				node.load(bin);
				skill.script.addElement(node);
			}
		}
		skill.setAttribute((byte)6, (short)in.readByte());//maxCount
		skill.setAttribute((byte)1, (short)in.readByte());//damage
		skill.label = new ColoredText(in.readUTF());
		skill.setAttribute((byte)7, (short)in.readByte());//costType

		return skill;
	}

    /**
     * The copy shares the attributes array, script Vector and label with this skill rather than
     * cloning them, so setAttribute on either changes both.
     */
    public final SkillData copy() {
        SkillData skill = new SkillData();
        super.copyTo(skill);
		skill.attributes = this.attributes;
		skill.script = this.script;
		skill.sp = this.sp;
		skill.targetMode = this.targetMode;
		skill.effectId = this.effectId;
		skill.label = this.label;
        return skill;
    }

	public final int getDamage() {
		// Same slot as getCounterId.
		return attributes[1];
	}

	public final int getMaxCount() {
		// Same slot as getTargetType.
		return attributes[6];
	}

	/**
	 * Height matching render's layout: name row, then four 13 px rows or one passive line, plus a
	 * label row; with 12 px font lines, enabled and with a label, 1 + 12 + 52 + 12 = 77.
	 */
	public final int getTipHeight() {
		//所有内容高度
		int h = 1 + GameUtils.font.getHeight();
		if(isEnabled()) {
			h += 13;
			h += 13;
			h += 13;
			h += 13;
		}else{
			h += GameUtils.font.getHeight();
		}
		if(!label.equals(""))
			h += GameUtils.fontHeight;
		return h;
	}
}
