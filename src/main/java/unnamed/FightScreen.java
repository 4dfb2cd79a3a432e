/*
 * Runs the command phase of a battle round: it steps through the board's type-1 units in order
 * and, for each unit able to act, lets the player choose attack, skill, item, a StateMachine
 * hand-off or a 2000-coin board reset, then a target. tick reads key codes and moves the numeric
 * state among the menu, list, target and countdown phases. draw paints the active unit's portrait
 * panel, the UI for the current state and a status strip for the unit in focus. Each choice pushes
 * a 4-byte record onto undoStack, and undoLastAction uses it to restore the earlier unit, state
 * and cursor. selectNextActor fills units, so it must run before tick or draw touch them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameCanvas;
import app.GameManager;
import app.Scene;

public final class FightScreen extends Scene {

	/**
	 * Phase code read by tick and draw: 1 command menu, 2 skill list, 3 StateMachine hand-off, 4
	 * target choice, 5 start delay, 6 end-of-round countdown, -1 slide after the round.
	 */
	public byte state;
	/**
	 * Unit whose command is being chosen; setShield(true) marks it, and every change of unit
	 * clears the old mark first.
	 */
	public Hero activeUnit;
	/** 当前涉及的可选的目标 */
	private Hero[] targets;
	/** 按顺序行动的单位 */
	private Hero[] units;

	BattleScreen game;
	private EquipSlots board;

	/**
	 * Status strip subject outside state 1; castOnTarget keeps the old value if no target matches
	 * the heroId.
	 */
	Hero currentTarget;

	/**
	 * 记录上一步行动
	 */
	private final Vector undoStack = new Vector(5,1);

	/**
	 * commandMenu wraps this grid; in state 2 it holds the active unit's skills, and picks arrive
	 * through onEvent(GridCell,int).
	 */
	private ItemGridView listGrid;
	private Cursor commandMenu;

	/* 指令或目标选择 */
	private int selectedAction;
	private int targetIndex;
	/**
	 * Kept at -1 between rounds so the pre-increment in nextUnit lands on index 0.
	 */
	private int unitIndex;

	//图像组件
	private Image playerPortrait;
	private Image headIcon;
	private Image angerIcon;
	private Image hpBar, exBar;
	private Image hpStateImage;
	private Image flyImage;
	private Image defaultIcon;

	private Sprite2 fightSprite;
	private Sprite2 effectSprite;

	private SkillData pendingSkill;

	/**
	 * Byte tick counter. From -1, state 5 takes five ticks (0..4) before nextUnit runs; state 6
	 * then counts 4 down to 0 in four ticks.
	 */
	private byte counter;

	/**
	 * draw and the target logic dereference these, so call this only once the screen is no longer
	 * drawn or ticked.
	 */
	public final void releaseImages() {

		hpStateImage = flyImage = defaultIcon = null;
		headIcon = angerIcon = playerPortrait = hpBar = exBar = null;

		fightSprite = null;
		units = targets = null;
	}

	/**
	 * effectSprite copies fightSprite's data, so its collision boxes 0 and 1 supply the status
	 * strip and flag icon positions, placed at bottom centre.
	 */
	public FightScreen(BattleScreen screen) {

		counter = -1;
		game = screen;
		board = BattleScreen.board;

		listGrid = new ItemGridView(this,2,5);
		commandMenu = new Cursor(listGrid);

		defaultIcon = GridCell.numberImage;
		playerPortrait = GameUtils.loadImage("/res/ui/playerUI.png");
		flyImage = GameUtils.loadImage("/res/ui/fly.png");
		hpStateImage = GameUtils.loadImage("/res/ui/hpstate.png");

		headIcon = GameUtils.loadImage(GameUtils.resourcePath((byte)1, "head", (byte)0));
		angerIcon = GameUtils.loadImage(GameUtils.resourcePath((byte)1, "anger", (byte)0));
		hpBar = GameUtils.loadImage(GameUtils.resourcePath((byte)1, "fighthp", (byte)0));
		exBar = GameUtils.loadImage(GameUtils.resourcePath((byte)1, "fightex", (byte)0));

		fightSprite = new Sprite2("/res/ui/fightUI.sprite","/res/ui/fightUI.png");
		fightSprite.setPosition(Config.halfWidth, Config.halfHeight + 30);

		effectSprite = new Sprite2();
		effectSprite.copyFrom(fightSprite);
		effectSprite.setAnimation(5);
		effectSprite.setPosition(Config.halfWidth, Config.screenHeight);

		hpBarX = effectSprite.getCollisionX(0);
		hpBarY = effectSprite.getCollisionY(0);
		flyX = effectSprite.getCollisionX(1);
		flyY = effectSprite.getCollisionY(1);
	}

	/**
	 * Flags every unit before the first able one as defeated so nextUnit skips it too. Able means:
	 * state not 3, counter not ready, not defeated, actionBonus not above zero.
	 */
	final void selectNextActor(byte type) {

		units = board.getSlotsOfType(1);

		state = 5;
		unitIndex = -1;

		while(unitIndex < units.length - 1) {

			activeUnit = units[++unitIndex];

			if(activeUnit.getState() != 3 && !activeUnit.isCounterReady() && !activeUnit.defeated && activeUnit.stats.actionBonus <= 0) {
				activeUnit.setShield(true);
				break;
			}
			//标记为无法行动
			activeUnit.defeated = true;
		}
		// Reset so the first nextUnit, run from state 5, scans again from 0 and reaches the same
		// unit.
		unitIndex = -1;
	}

	/* 血条显示位置 */
	private int hpBarX, hpBarY;
	/* 标志图标位置 */
	private int flyX, flyY;
	/* 滑动偏移量 */
	private int slideOffset;
	private int slidePhase;

	private int portraitTimer;

	protected final void draw(OffsetGraphics g) {

		Hero target;
		Gear obj;

		if(game.isEnabled()) {

			// The portrait panel appears 20 frames after the game is enabled; the clamp keeps it
			// shown without overflow.
			portraitTimer++;
			if(portraitTimer >= 20) {
				portraitTimer = 20;
				g.drawImage(playerPortrait, 0, 0, 0);

				// The head sheet holds three frames side by side; tier 1..3 selects column tier-1.
				g.drawTile(headIcon, 0, 0, headIcon.getWidth() / 3, headIcon.getHeight(), 0, activeUnit.stats.tier - 1, 0);

				Draw.drawNumber(g, Config.getImage("num3"), activeUnit.stats.getStat("level"), 17, 39, Graphics.HCENTER | Graphics.VCENTER, 0);

				int rage = activeUnit.stats.getRage();
				int maxRage = activeUnit.stats.getStat("benneng");
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				//怒气图从底部按比例裁剪显示
				g.setClip(42, 8 + angerIcon.getHeight() - angerIcon.getHeight() * rage / maxRage, angerIcon.getWidth(), angerIcon.getHeight() * rage / maxRage);
				g.drawImage(angerIcon, 42, 8, 0);
				g.setClip(clipX, clipY, clipWidth, clipHeight);

				EquipPanel.drawScaledImage(g, hpBar, 61, 13, activeUnit.stats.getCurrentHp(), activeUnit.stats.getMaxHp(), 0);
				EquipPanel.drawScaledImage(g, exBar, 52, 28, activeUnit.stats.getExp(), activeUnit.stats.getMaxExp(), 0);
			}
		}
		switch(state) {

		case 1:
			fightSprite.paint(g);
			break;
		case 2:
			commandMenu.paint(g);
			break;
		case -1:
			updateSlide();
			break;
		case 4:
			// Re-marking the selected target each frame keeps it highlighted while the index
			// changes.
			target = targets[targetIndex];
			currentTarget = targets[targetIndex];
			target.setShield(true);
			break;
		case 6:
			updateSlide();
			break;
		}

		effectSprite.paint(g);

		// The strip shows the active unit in state 1 and currentTarget otherwise. A null subject
		// returns early, skipping strip, name and buffs.
		switch(state) {
		case 1:
			if((target = activeUnit)== null)
				return;
			obj = target.stats;
			break;
		default:
			if((target = currentTarget) == null)
				return;
			obj = target.stats;
			break;
		}

		int hp = obj.getCurrentHp();
		int maxHp = obj.getMaxHp();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		//血条按比例横向裁剪显示
		g.setClip(hpBarX, hpBarY, hpStateImage.getWidth() * hp / maxHp, hpStateImage.getHeight());
		g.drawImage(hpStateImage, hpBarX, hpBarY, 0);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.drawImage(this.flyImage, flyX, flyY, Graphics.HCENTER | Graphics.VCENTER);

		// Stays -1 for any nameId not listed. Listed ids draw a fontSprite frame at fixed
		// (102,278); other ids draw their Config text in yellow.
		int icon = -1;

		switch(obj.nameId) {
		case 1:
			icon = 53;
			break;
		case 2:
			icon = 55;
			break;
		case 3:
			icon = 54;
			break;
		case 68:
			icon = 18;
			break;
		case 69:
			icon = 17;
			break;
		case 70:
			icon = 0;
			break;
		case 71:
			icon = 1;
			break;
		case 72:
			icon = 2;
			break;
		case 73:
			icon = 3;
			break;
		case 74:
			icon = 4;
			break;
		case 75:
			icon = 5;
			break;
		case 76:
			icon = 6;
			break;
		case 77:
			icon = 7;
			break;
		case 78:
			icon = 8;
			break;
		case 79:
			icon = 9;
			break;
		case 7:
			icon = 12;
			break;
		case 8:
			icon = 13;
			break;
		case 9:
			icon = 14;
			break;
		case 80:
			icon = 10;
			break;
		case 81:
			icon = 11;
			break;
		case 25:
			 icon = 15;
			 break;
		}

		if(icon >= 0) {
			Screen.fontSprite.setAnimation(icon);
			Screen.fontSprite.setPosition(102, 278);
			Screen.fontSprite.paint(g);
		}
		else {
			g.setColor(0xF9F282);
			g.drawText(Config.getText(obj.nameId), hpBarX + 48, hpBarY - 17, 0);
		}

		Draw.drawNumber(g, defaultIcon, obj.getStat("level"), hpBarX + hpStateImage.getWidth() - 60, hpBarY - 15, 0, 0);

		int len = target.buffs.size();
		int span = 0;
		Creature pet;

		// Only buffs with buffStats[0] > 0 are drawn, and span counts just those. The third shown
		// buff therefore sits at hpBarX+8+56 with no gaps.
		for(int i = 0; i < len; i++) {

			if((pet = target.buffs.get(i)).buffStats[0] > 0) {

				pet.draw(g, hpBarX + 8 + span * 28, hpBarY + 9, Graphics.TOP);
				span++;
			}
		}
	}

	/**
	 * Phase 0 adds 5 per call until the offset passes 70 (75 on call 15). Phase 1 then subtracts 5
	 * and holds at 0; tick state 6 resets the phase.
	 */
	private final void updateSlide() {

		switch(slidePhase) {

		case 0:
			slideOffset += 5;
			if(slideOffset > 70) {
				slidePhase = 1;
				return;
			}
			break;
		case 1:
			slideOffset -= 5;
			if(slideOffset <= 0) {
				slideOffset = 0;
			}
			break;
		}
	}

	/** 当前菜单的列索引 */
	private int menuColumn = 1;
	/** 当前菜单的行索引 */
	private int menuRow = 0;

	public final void tick() {

		switch(state) {

		// Returns at once, so the back-key check at the end never runs in this state.
		case 3:
			new StateMachine(1, this);
			return;
		//----------------------------指令选择窗---
		case 1:
			//选择指令列表
			if(GameCanvas.wasPressed(512)) {
				// The menu is a cross: only row 0 moves sideways through columns 0..2 with wrap,
				// and only column 1 moves through rows -1..1. Example: column 0 plus code 512
				// wraps to 2, which is action 4.
				if(menuRow == 0) {
					menuColumn--;
					if(menuColumn < 0)
						menuColumn = 2;
					selectedAction = chooseMenuAction(menuColumn, menuRow);
				}
			}
			else if(GameCanvas.wasPressed(256)) {
				if(menuRow == 0) {
					menuColumn++;
					if(menuColumn > 2)
						menuColumn = 0;
					selectedAction = chooseMenuAction(menuColumn, menuRow);
				}
			}
			else if(GameCanvas.wasPressed(1024)) {
				if(menuColumn == 1) {
					menuRow--;
					if(menuRow < -1)
						menuRow = 1;
					selectedAction = chooseMenuAction(menuColumn, menuRow);
				}
			}
			else if(GameCanvas.wasPressed(2048)) {
				if(menuColumn == 1) {
					menuRow++;
					if(menuRow > 1)
						menuRow = -1;
					selectedAction = chooseMenuAction(menuColumn, menuRow);
				}
			}
			if(GameCanvas.wasPressed(20480)) {
				switch(selectedAction) {
				case 0:
					//普通攻击
					pendingSkill = activeUnit.getDefaultSkill();
					// No undo record here; confirmTarget pushes one once a target set exists.
					confirmTarget(selectedAction);
					break;
				case 1:
					//技能
					if(activeUnit.skillList.size() > 0) {
						// The record saves state 1 and this action, so backing out of the list
						// returns to the menu with the skill highlighted.
						pushUndo(state,selectedAction, unitIndex, activeUnit.heroId);
						pushActionState((byte)2, 1);
					}
					break;
				case 2:
					//道具
					pushUndo(state, selectedAction, unitIndex, activeUnit.heroId);
					pushActionState((byte)3, 1);
					break;
				case 3:
					new StateMachine(0, this);
					break;
				case 4:
					//灭
					if((game.flags & 4) != 0) {
						// The 2000 coins named in the prompt are checked and deducted in
						// onEvent(byte,int), type 6 option 0.
						MenuPanel panel = new MenuPanel(this, "使用灭？将花费2000金币",new String[]{"确定","取消"});
						panel.open(this);
					}
					else {
						GameManager.showPopup(this,"不能使用灭");
					}
					break;
				}
			}

			break;
		//--------------------------------
		case 2: commandMenu.update(); break;
			//--------------------------------
		case 4:
			// The shield moves from the old target to the new one, so only one stays marked;
			// wrapIndex gets direction 0 or 1.
			if(GameCanvas.wasPressed(1280)) {
				targets[targetIndex].setShield(false);
				targetIndex = GameUtils.wrapIndex(targetIndex, targets.length, 0);
				targets[targetIndex].setShield(true);
			}
			if(GameCanvas.wasPressed(2560)) {
				targets[targetIndex].setShield(false);
				targetIndex = GameUtils.wrapIndex(targetIndex, targets.length, 1);
				targets[targetIndex].setShield(true);
			}
			//确定
			if(GameCanvas.wasPressed(20480)) {
				targets[targetIndex].setShield(false);
				if(!castOnTarget( targets[targetIndex].heroId)) {
					// castOnTarget returns false for a banned skill or a self-target, and this
					// steps back to the screen before.
					undoLastAction();
				}
			}
			//上一条指令
			if(GameCanvas.wasPressed(8192)) {
				targets[targetIndex].setShield(false);
				undoLastAction();
				// Returning skips the general back-key check below, which would otherwise undo a
				// second record.
				return;
			}
			break;
			//----------------------------
		case 5:
			counter++;
			if(counter >= 4) {
				nextUnit();
			}
			break;
			//----------------------------
		case 6:
			counter--;
			if(counter <= 0) {
				// Returns control to the BattleScreen and restarts the slide for state -1.
				this.game.state = 2;
				this.slidePhase = 0;
				this.state = -1;
			}
			break;
		}

		// Back works here in every state except 3 and 4, which return first.
		if(GameCanvas.wasPressed(8192)) {
			undoLastAction();
		}
	}

	/**
	 * Inverse of setMenuCursor. Action ids double as fightSprite animation ids, so an unmapped
	 * position sets animation -1.
	 */
	private int chooseMenuAction(int column, int row) {

		int action = -1;

		if(column == 0 && row == 0) {
			action = 3;
		}
		else if(column == 1 && row == -1) {//道具
			action = 2;
		}
		else if(column == 2 && row == 0) {//灭
			action = 4;
		}
		else if(column == 1 && row == 1) {//技能
			action = 1;
		}
		else if(column == 1 && row == 0) {//攻击
			action = 0;
		}

		this.fightSprite.setAnimation(action);

		return action;
	}

	/**
	 * States outside 1, 2 and 4 only store the state. State 2 refills the grid from the active
	 * unit's skills before selecting.
	 */
	private void setActionState(byte state, int index) {

		this.state = state;

		switch(state) {

		case 1:
			selectedAction = index;
			fightSprite.setAnimation(index);
			setMenuCursor(index);
			return;
		//-----
		case 2:
			this.listGrid.setItems(activeUnit.skillList);
			this.listGrid.setSelected(index);
			break;
		case 4: this.targetIndex = index;
		return;
		}
	}

	private void setMenuCursor(int cursor) {

		switch(cursor) {

		case 0:
			menuColumn = 1;
			menuRow = 0;
			break;
		case 1:
			menuColumn = 1;
			menuRow = 1;
			break;
		case 2:
			menuColumn = 1;
			menuRow = -1;
			break;
		case 3:
			menuColumn = 0;
			menuRow = 0;
			break;
		case 4:
			menuColumn = 2;
			menuRow = 0;
			break;
		}
	}

	/**
	 * Grid index reaches confirmTarget and is stored in the undo record. An item's skill is bound
	 * to the active unit's stats before targeting.
	 */
	public final void onEvent(GridCell item, int index) {

		switch(state) {
		case 2:
			pendingSkill = (SkillData)item;
			break;
		case 3:
			pendingSkill = ((Item)item).getSkill();
			pendingSkill.setOwner(this.activeUnit.stats);
			break;
		}

		this.targetIndex = 0;
		confirmTarget(index);
	}

	/**
	 * Each early return happens before pushUndo, so a refused choice leaves the stack as it was.
	 * Target type -1 needs at most two same-faction slots and casts without a target. Duration
	 * above 2 picks a random target, mode 4 targets self, and all other skills enter state 4 at
	 * index 0.
	 */
	private final void confirmTarget(int index) {

		if(activeUnit.hasCounterBonus()) {
			GameManager.showPopup(this.game, "已被禁止使用魔法技能");
			return;
		}

		if(pendingSkill.getTargetType() == -1) {
			targets = this.board.getSlotsOfType(activeUnit.faction);
			if(targets.length > 2) {
				GameManager.showPopup(this.game, "没有可召唤的位置");
				return;
			}
			pushUndo(this.state, index, unitIndex, activeUnit.heroId);
			this.castOnTarget(-1);
			return;
		}
		short mode = pendingSkill.targetMode;
		Hero[] objs;
		if((objs = board.getTargets(mode, activeUnit)) == null) {
			GameManager.showPopup(this.game, "没有可选目标");
			return;
		}
		else {
			targets = objs;
		}

		pushUndo(this.state, index, unitIndex, activeUnit.heroId);

		if(pendingSkill.getDuration() > 2) {
			//随机选择一个目标
			this.castOnTarget(objs[GameUtils.randomRange(0, objs.length - 1)].heroId);
			return;
		}

		if(mode == 4) {
			this.castOnTarget(this.activeUnit.heroId);
			return;
		}
		setActionState((byte)4, 0);
	}

	/**
	 * Only type 6, option 0 is handled: with at least 2000 coins it deducts them and resets the
	 * board, otherwise it shows a message.
	 */
	public final void onEvent(byte type, int param) {

		switch(type) {
		case 6: switch(param) {
		case 0:
			if(Config.coins < 2000) {
				new MenuPanel(this, "金币不足").open(this);
				return;
			}
			else {
				Config.coins -= 2000;
				game.resetBoard(true);
				return;
			}
		}
		}
	}

	/**
	 * index is a heroId, not an array position; -1 means no target and passes id 0. The newest
	 * undo record stays only if it came from the command menu, so back returns to that unit's
	 * menu, never to a list or target screen.
	 */
	private final boolean castOnTarget(int index) {

		if(index != -1) {

			//验证是否可以使用这个指令
			if(activeUnit.matchesSkillType(pendingSkill.getTarget())) {
				GameManager.showPopup(game, "已被禁止使用近程技能！");
				return false;
			}

			for(int i = 0; i < targets.length; i++) {

				if(targets[i].heroId == index) {
					currentTarget = targets[i];
					break;
				}
			}
			short mode;
			if(((mode=pendingSkill.targetMode) & 4) == 0) {

				if(currentTarget.equals(activeUnit)) {
					GameManager.showPopup(game, "不能对自己使用！");
					return false;
				}
			}
			activeUnit.setPendingSkill(currentTarget.heroId,pendingSkill);
		}
		else {
			activeUnit.setPendingSkill(0, pendingSkill);
		}

		activeUnit.loadFrames(undoStack);

		activeUnit.setShield(false);

		byte[] action=(byte[])undoStack.elementAt(undoStack.size()-1);
		if(action[0]!=1) {
			undoStack.removeElement(action);
		}
		nextUnit();

		return true;
	}

	/**
	 * Each unit examined sets the shared bonusDamage to half its speed in integer division, e.g.
	 * speed 15 gives 7. Passing the last unit ends the round in state 6 and empties undoStack, so
	 * undo cannot reach an earlier round.
	 */
	private final void nextUnit() {

		while(true) {
			pendingSkill = null;

			if(++unitIndex >= units.length) {
				unitIndex = 0;
				state = 6;
				undoStack.removeAllElements();
				return;
			}
			activeUnit = units[unitIndex];
			SkillData.bonusDamage = activeUnit.stats.getSpeed() / 2;

			if(activeUnit.getState() != 3 && !activeUnit.isCounterReady() && !activeUnit.defeated && activeUnit.stats.actionBonus <= 0) {

				activeUnit.setShield(true);

				this.pushActionState((byte)1, 0);
				return;
			}
			//标记为无法行动
			activeUnit.defeated = true;
		}
	}

	/**
	 * Merges the item into an existing type-4 stack matched by equals, adding to its count. With
	 * no match, or no slots, it is added as a new entry.
	 */
	public static void addToInventory(Item itemA) {

		Effect[] objs = GameManager.itemLib.getSlots(4);

		if(objs == null)
			GameManager.itemLib.add(itemA);
		else {
			for(int i = 0; i < objs.length; i++) {

				if(objs[i].item.equals(itemA)) {
					objs[i].item.count++;
					return;
				}
			}
			GameManager.itemLib.add(itemA);
		}
	}

	/**
	 * Both the current and the restored unit return any equipped item to the inventory before the
	 * saved state and cursor come back. removeElement matches byte arrays by identity, so exactly
	 * this record is dropped.
	 */
	final void undoLastAction() {

		if(undoStack == null || undoStack.size() <= 0) {
			return;
		}

		final byte[] params = (byte[])undoStack.elementAt(undoStack.size() - 1);

		this.unitIndex = params[3];
		activeUnit.setShield(false);
		//把已选用的道具放回道具栏
		if(activeUnit.equippedItem != null) {
			addToInventory(activeUnit.equippedItem);
			activeUnit.equippedItem = null;
		}

		activeUnit = units[unitIndex];
		activeUnit.setShield(true);
		if(activeUnit.equippedItem != null) {
			addToInventory(activeUnit.equippedItem);
			activeUnit.equippedItem = null;
		}

		activeUnit.hit = false;
		setActionState(params[0], params[1]);
		if(params[0] == 1) {
			fightSprite.setAnimation(params[1]);
			setMenuCursor(params[1]);
		}
		undoStack.removeElement(params);
	}

	/**
	 * Each value is cast to byte, so state, index, heroId and unit index must fit in -128..127.
	 */
	private final void pushUndo(int state, int index, int unit, int hid) {
		//记录格式: 状态, 索引, 英雄id, 单位索引
		undoStack.addElement(new byte[]{(byte)state,(byte)index,(byte)hid,(byte)unit});
	}

	/**
	 * Reads the unit's saved entry at index; when its first byte equals the wanted state, the
	 * second byte restores the selection. Example: entry {2,3} opens the skill list at 3.
	 */
	private final void pushActionState(byte state, int index) {

		final Vector actions = activeUnit.rawBlocks;
		byte[] bb;

		if(actions == null || actions.size() <= index) {
			setActionState(state, 0);
			return;
		}
		if((bb = (byte[])actions.elementAt(index))[0] == state)
			setActionState(state, bb[1]);
		else
			setActionState(state, 0);
	}
}
