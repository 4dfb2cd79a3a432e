package unnamed;

import app.GameManager;
import app.Scene;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SkillData extends GridCell {
	public static int bonusDamage = 0;
	private static final BattleActionHandler calculator = new BattleActionHandler();
	    private CharacterList effects;
	    Vector others;
	public byte level;
	public short power;
	    public short sp;
	    public short maxLevel = 4;
	    private byte[] mpArr = null;
    private byte cursor = 0;
    Gear player;
	Hero character;
		    boolean finished;

	private void setAttribute(byte attr, short value){
		if(mpArr == null){
			mpArr = new byte[]{1, 0, 0, 1, -1, 1, 1, 0};
		}
		mpArr[attr] = (byte) value;
	}

	public final boolean isEnabled() {
		return mpArr[0] != 0;
	}

	public final byte getKind() {
		return mpArr[2];
	}

	final byte getLevel() {
		return level;
	}

	public final byte getDuration() {
		return mpArr[3];
	}

	public final byte getRange() {
		return mpArr[4];
	}

	public final byte getTarget() {
		return mpArr[5];
	}

	public final byte getRank() {
		return type;
	}

	public final void setListener(Hero hookc) {
		this.character = hookc;
	}

	/** 施放时在每个目标上播放的动画（mpArr[1]）。 */
	public final byte getCounterId() {
		return mpArr[1];
	}

	/** 可召唤数，-1 为召唤技能（mpArr[6]）。 */
	public final byte getTargetType() {
		return mpArr[6];
	}

	public final byte getSpeed() {
		return mpArr[7];
	}

	public final void setOwner(Gear wisp){
		this.player = wisp;
	}

	    final void addEffect(Modifier effect) {
	        if (effects == null) {
	            effects = new CharacterList(2, 1);
	        }
	        effects.add(effect);
	        player.addModifier(effect);
	    }

	public final int execute() {
    	try{
			if(!(others != null && others.size() > 0)){
				// 无脚本时不执行
				return -1;
			}
			CharacterList parameters = new CharacterList();
			if(!(getId() == 1 || getId() == 2)){
				parameters.add(new ScriptValue(player.getHp()));
				parameters.add(new ScriptValue(player.getMp()));

				parameters.add(new ScriptValue(player.getStat("liliang")));
				parameters.add(new ScriptValue(player.getStat("zhili")));
				parameters.add(new ScriptValue(player.getStat("tizhi")));
				parameters.add(new ScriptValue(player.getStat("minjie")));

				parameters.add(new ScriptValue(player.getStat("act")));
				parameters.add(new ScriptValue(player.getStat("mingzhong")));
				parameters.add(new ScriptValue(player.getStat("baoji")));
				parameters.add(new ScriptValue(player.getStat("miss")));
				parameters.add(new ScriptValue(player.getStat("dikang")));
			}
			calculator.bind(this, parameters);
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
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                player.removeModifier((Modifier)effects.get(i));
            }
        }
    }

	public final boolean isUsableBy(Scene cll)
	{
		// 反馈CD
		if (level > 0) {
			GameManager.showPopup(cll, "冷却回合未到！还需要" + level + "回合");
			return false;
		}
	        if (player.getResource(mpArr[7]) < sp) {
	        	switch(mpArr[7]){
	        	case 0:
	        		GameManager.showPopup(cll, "魔法不足！");
	        		break;
	        	case 1:
	        		GameManager.showPopup(cll, "本能不足！");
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
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        g.setClip(posX, y, w, h - GameUtils.font.getHeight() - 5);
        g.drawTextOutlined(this.name, posX + (w / 2 - GameUtils.font.stringWidth(this.name) / 2), (y + 1) - offsetX, 0, 0x00FFFFFF, true, 0);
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
            Draw.drawNumber(g, SkillData.numberImage,
                           (mpArr[7] == 0 ? (int)(sp + bonusDamage) : (int)sp), posX + 74,
                           y + tmpY - offsetX, markX, 0);
            switch (this.getSpeed()) {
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

        g.setClip(posX, y + h - GameUtils.font.getHeight() + 3, w, GameUtils.font.getHeight());
        g.setColor(label.colorAt(10));
        g.drawText(label.getText(), posX - offsetY + (w / 2), y + h - GameUtils.font.getHeight(), 0);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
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
					(mpArr[7] == 0 ? (int) (sp + bonusDamage) : (int) sp), posX + 74,
					y + tmpY, markX, 0);
        switch (this.getSpeed()) {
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
            offsetY = GameUtils.font.stringWidth(label.getText()) / 2;
        }
        return 0;
    }

	public static final SkillData read(DataInputStream in) throws IOException {
		SkillData wisp = new SkillData();
		wisp.id = in.readShort();
		wisp.name = in.readUTF();
		wisp.frame = in.readShort();
		wisp.type = in.readByte();
		wisp.setAttribute((byte)0, (short)in.readByte());//enabled
		wisp.maxLevel = (short)in.readByte();
		wisp.setAttribute((byte)2, (short)in.readByte());//kind
		wisp.power = in.readShort();
		wisp.sp = in.readShort();
		wisp.setAttribute((byte)3, (short)in.readByte());//duration
		wisp.setAttribute((byte)4, (short)in.readByte());//range
		wisp.setAttribute((byte)5, (short)in.readByte());//target
		short len;
		if((len = in.readShort()) > 0){
			wisp.others = new Vector();
			byte[] buffer = new byte[len];
			in.readFully(buffer);
			DataInputStream bin = GameUtils.toDataInput(buffer);
			bin.readByte();
			short size;
			size = bin.readShort();
			// 脚本数量
			for(int j = 0; j < size; j++){
				ScriptNode node = new ScriptNode();
				node.load(bin);
				wisp.others.addElement(node);
			}
		}
		wisp.setAttribute((byte)6, (short)in.readByte());//maxCount
		wisp.setAttribute((byte)1, (short)in.readByte());//damage
		wisp.label = new ColoredText(in.readUTF());
		wisp.setAttribute((byte)7, (short)in.readByte());//speed

		return wisp;
	}

    public final SkillData copy() {
        SkillData skill = new SkillData();
        super.copyTo(skill);
		skill.mpArr = this.mpArr;
		skill.others = this.others;
		skill.sp = this.sp;
		skill.maxLevel = this.maxLevel;
		skill.power = this.power;
		skill.label = this.label;
        return skill;
    }

	public final int getDamage() {
		return mpArr[1];
	}

	public final int getMaxCount() {
		return mpArr[6];
	}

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
