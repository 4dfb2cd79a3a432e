/*
 * Runs a turn-based battle scene as a state machine driven by tick(). State 0 hands input to the
 * hud and moves to 1, where only the hud is updated. State 2 either runs a loaded boss script or
 * lets enemies pick actions at random. State 3 steps each unit in rank order, and state 4 closes
 * the turn and returns to 0. The board, the layers and the sprite list are static and shared:
 * onShow loads resources and enemies, onHide clears them all, and the constructor must reassign
 * board before the scene is shown again. Script callbacks reach the scene through execute(), and
 * dialog answers arrive through onEvent().
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.GameCanvas;
import app.GameManager;
import app.Scene;

public final class BattleScreen extends Scene implements Builtin {

	/**
	 * Shared battle board. It is reassigned from GameManager.heroLib in the constructor and set to
	 * null in onHide.
	 */
	public static EquipSlots board;
	static final LayerManager effectLayer;
	static final LayerManager spriteLayer;
	/**
	 * Starts at 1, is increased once per pass through state 4, and is returned to scripts by
	 * command 106.
	 */
	private int turnCount = 1;

	static FightScreen hud;
	private static final CharacterList tempList;
	/**
	 * Set by commands 102 and 207, which open a dialog. The script loop in tick() stops on it, so
	 * the remaining statements run only after the dialog closes.
	 */
	private boolean pendingCommand;
	/**
	 * Position of the next statement in eventList. runStatement may return any index, so scripts
	 * can jump.
	 */
	private int eventIndex = 0;
	private boolean playerWon;
	/**
	 * Any value above 0 freezes tick(). In onEvent, 1 means the result dialog is open, 2 the
	 * revive choice and 3 the low-balance notice.
	 */
	private byte dialogState;
	private Interpreter eventRunner;
	private Vector eventList;
	/**
	 * One {x, y} row per addSpawn call. These rows are used by onShow only when no boss id is set,
	 * and are cleared in onHide.
	 */
	private static int[][] spawns;
	/**
	 * Reward entries whose element 0 is the type: 0 item, 1 gold, 2 experience, 4 random item
	 * choice. onEvent pays them out after a victory.
	 */
	private final CharacterList actions = new CharacterList();
	/**
	 * Bit 8 makes onEvent leave for the Game scene. The default is 6, boss battles set 4, and
	 * command 105 may set any value.
	 */
	int flags = 6;
	byte state = 0;
	/**
	 * Phase that state -2 returns to once every effect has finished. Only state 2 writes it.
	 */
	private byte savedState;
	private static final Vector sprites;
	private static Image selectImage;
	static Sprite2 figureSprite;
	private static Sprite2 numberSprite;
	private Image background;
	private static int bossId;
	private int unitIndex = 0;
	private static Image[] images;

	/**
	 * The first call creates a one-row array. Later calls add one row and fill the last one, so
	 * two calls give {{x1, y1}, {x2, y2}}.
	 */
	public static final void addSpawn(int x, int y) {
		if (spawns == null) spawns = new int[][] { {x, y} };
		else {
			spawns = GameUtils.growRows(spawns, 1);
			spawns[spawns.length - 1] = new int[] { x, y };
		}
	}

	public static final void setBossId(int id) {
		BattleScreen.bossId = id;
	}

	public final void tick() {
		// A positive dialogState means a dialog is open, so the battle does not advance until
		// onEvent clears it.
		if (dialogState > 0) return;

		switch (state) {
			case 0:
				state = 1;
				// Leaving state 1 is not done here; it depends on some other caller changing
				// state.
				hud.selectNextActor((byte) 5);
				System.out.println("等待玩家输入指令");
				break;
			case 1:
				hud.update();
				break;
			// Script phase. When the whole list has run, the index is reset and the ranked unit
			// phase begins.
			case 2:
				savedState = 2;
				if (eventRunner != null) {
					int scriptLength = eventList.size();
					if (eventIndex >= scriptLength) {
						eventIndex = 0;
						state = 3;
						board.sortByRank();
						break;
					}

					// run script statements until one of them hands control to a dialog
					ScriptNode statement = null;
                    try {
                         // Runs statements back to back until the list ends or a command opens a
                         // dialog. The next tick resumes at eventIndex.
                         while (true) {
                             if (eventIndex >= scriptLength) {
                                 break;
                             }

                             statement = (ScriptNode) eventList.elementAt(this.eventIndex);
                             eventIndex = this.eventRunner.runStatement(tempList, statement, this.eventIndex);
                             if (pendingCommand) {
                                 pendingCommand = false;
                                 break;
                             }
                         }
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("行号:").append(statement.id).append(",").append(ex.getMessage()).toString());
                        ex.printStackTrace();
                        // Skips past the failing statement so that the next tick does not run it
                        // again.
                        ++eventIndex;
                    }
                    break;
				}
				// Without a script, enemies choose their own skills and targets.
				state = 3;
				autoAttack();
				board.sortByRank();
				break;
			case 3:
				// At most one unit is processed per tick. The index moves on only when that unit
				// reports it has finished, and the end check runs after each finished unit.
				if (board.sortedSlots[unitIndex].updateState()) {
					checkBattleEnd();
					unitIndex++;
				}
				// After the last ranked unit, the turn-end phase starts from the first unit again.
				if (unitIndex >= board.sortedSlots.length) {
					System.gc();
					state = 4;
					unitIndex = 0;
				}
				break;
			case 4:
				++turnCount;
				board.tickAll();
				board.updateAll();
				checkBattleEnd();
				// When script function 1001 returns true, the reset to 0 is skipped and state
				// stays as the script left it; command 100 can set it.
				if (eventRunner != null && this.eventRunner.runFunction(1001)) break;
				state = 0;
				break;
			// Waits until floating sprites and both layers are empty, then returns to the phase
			// saved in savedState.
			case -2:
				if (isBoardClear()) {
					state = savedState;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Drives every enemy (type 2) into state 3, then checks whether the battle has ended.
	 */
	public final void resetBoard(boolean cleanEvents) {
		Hero[] enemies = board.getSlotsOfType(2);
		for (int i = 0; i < enemies.length; ++i) {
			enemies[i].runStateMachine((byte) 3);
		}
		checkBattleEnd();
	}

	private static int averageLevel() {
		Gear[] members = GameManager.party.getMembers();
		int total = 0;
		for (int i = 0; i < members.length; ++i) {
			total += members[i].getLevel();
		}
		// Integer division truncates, so levels 5 and 6 give 5.
		return total / members.length;
	}

	/**
	 * Stores the outcome and opens the result menu. dialogState 1 makes onEvent's case 1 handle
	 * its close. Only a victory clears Config.inBattle.
	 */
	private final void showResult(boolean playerVictory) {
		this.playerWon = playerVictory;
		MenuPanel resultMenu;
		if (playerWon) {
			Config.inBattle = false;
			resultMenu = new MenuPanel(this, "\u6218\u6597\u80dc\u5229");
		} else {
			resultMenu = new MenuPanel(this, "\u6218\u6597\u5931\u8d25");
		}

		dialogState = 1;
		resultMenu.open(this);
	}

	private final void checkBattleEnd() {	
		// Enemies are checked first, so if both sides are empty the battle counts as a win.
		if (board.isEmptyFor((byte) 2)) {
			showResult(true);
			return;
		}
		if (board.isEmptyFor((byte) 1)) {
			showResult(false);
			return;
		}
	}

	public final void onEvent(byte eventCode, int data) {
		// With flag bit 8 set, any event ends the battle and returns to the Game scene,
		// re-enabling the script screen if it is active.
		if (eventCode == -10) return;
		if ((flags & 8) != 0) {
			if (owner.scriptScreen.active) owner.scriptScreen.setEnabled(true);
			owner.switchScene(new Game(), true);
			return;
		}
		Hero[] allies = board.getSlotsOfType(1);
		// Despite its name, this holds the highest ally level, starting from 1. For allies at
		// levels 3 and 7 with reliveGold at 20, the revive cost is 7 × 20 = 140.
		int avgLevel = 1;
		for (int i = 0; i < allies.length; ++i) {
			avgLevel = (avgLevel > allies[i].stats.getLevel()) ? avgLevel : allies[i].stats.getLevel();
		}
		int reviveCost = avgLevel * Config.getInt("reliveGold");
		switch (dialogState) {
			case 1:
				// On a win, quests are told which enemy ids were present, the shared reward totals
				// are reset, and each stored action is added to them.
				if (playerWon) {
					Hero[] enemies = board.getSlotsOfType(2);
					int[] enemyIds = new int[enemies.length];
					for (int i = 0; i < enemies.length; ++i) {
						enemyIds[i] = enemies[i].stats.id;
					}
					GameManager.questLog.notifyEvents(enemyIds);
					GameManager.rewardItems.clear();
					GameManager.scratchInts[0] = -1;
					GameManager.rewardGold = 0;
					GameManager.rewardExp = 0;
					for (int i = 0; i < actions.size(); ++i) {
						int[] action = (int[]) actions.get(i);
						switch (action[0]) {
							case 0:
								Item item = ItemRegistry.getItem(action[1]).copy();
								item.count = (byte) action[2];
								GameManager.rewardItems.add(item);
								break;
							case 1:
								GameManager.rewardGold += action[1];
								break;
							case 2:
								GameManager.rewardExp += action[1] * Config.getInt("exptime");
								break;
							// Type 4 keeps only ids the registry resolves and copies one item
							// picked with randomBelow(size - 1).
							case 4:
								int[] choiceIds = new int[action.length - 1];
								System.arraycopy(action, 1, choiceIds, 0, choiceIds.length);
								CharacterList validItems = new CharacterList();
								for (int j = 0; j < choiceIds.length; ++j) {
									Item candidate = ItemRegistry.getItem(choiceIds[j]);
									if (candidate != null) {
										validItems.add(candidate);
									}
								}
								if (validItems.size() > 0) {
									GameManager.rewardItems.add(((Item) validItems.get(GameUtils.randomBelow(validItems.size() - 1))).copy());
								}
								break;
						}
					}
					// Every party member gets the whole experience total, not a share, and
					// addStat(10, 1).
					Gear[] players = GameManager.party.getMembers();
					for (int i = 0; i < players.length; ++i) {
						players[i].addExp(GameManager.rewardExp);
						players[i].addStat(10, (byte) 1);
					}
					// The reward screen gets a null item array when no item dropped.
					if (GameManager.rewardItems.size() > 0) {
						Item[] rewardArray = new Item[GameManager.rewardItems.size()];
						for (int i = 0; i < rewardArray.length; ++i) {
							rewardArray[i] = (Item) GameManager.rewardItems.get(i);
						}
						new RewardScreen(rewardArray, GameManager.rewardGold, GameManager.rewardExp, true).open(this);
					} else {
						new RewardScreen(null, GameManager.rewardGold, GameManager.rewardExp, true).open(this);
					}
				} else {
					// On a loss, the player is asked whether to pay reviveCost. dialogState 2
					// routes the answer to case 2 below.
					MenuPanel deathMenu = new MenuPanel(this, "\u662f\u5426\u4e70\u6d3b?" + "\u9700\u8981" + reviveCost + "\u91d1\u5e01!", new String[] { "\u4e70\u6d3b", "\u4e0d\u4e70" });
					deathMenu.dismiss(this, false);
					dialogState = 2;
				}
				break;
			case 2:
				switch (data) {
					case 0:
						// Too few coins opens a notice and sets dialogState 3, so closing that
						// notice resets the game.
						if (Config.coins < reviveCost) {
							MenuPanel lowBalance = new MenuPanel(this, "\u4f59\u989d\u4e0d\u8db3\uff01");
							lowBalance.open(this);
							dialogState = 3;
							break;
						}
						// Paying revives every ally with cooldowns cleared and restarts the turn
						// at state 0 from the first unit.
						dialogState = 0;
						Config.coins -= reviveCost;
						for (int i = 0; i < allies.length; ++i) {
							allies[i].clearCooldowns();
							allies[i].recover(true);
						}
						board.updateAll();
						unitIndex = 0;
						state = 0;
						break;
					case 1:
						owner.resetGame();
						break;
				}
				break;
			case 3:
				owner.resetGame();
				break;
		}
	}

	/**
	 * Releases every static battle resource. Because board is set to null, a new BattleScreen must
	 * be built before onShow runs again.
	 */
	protected final void onHide() {
		Config.inBattle = false;
		if (hud != null) hud.releaseImages();
		hud = null;
		selectImage = null;
		bossId = 0;
		images = null;
		figureSprite = null;

		sprites.removeAllElements();

		background = null;
		board.reset();

		effectLayer.clearLayers();
		spriteLayer.clearLayers();

		spawns = null;
		board = null;
		GameCanvas.stopSound();
	}

	/**
	 * Loads sound, images and sprites while reporting load progress. It then sets up either the
	 * boss script or the listed spawns, and creates the hud last.
	 */
	protected final void onShow() {
		String soundPath = GameUtils.resourcePath((byte) 0, "fight", (byte) 3);
		GameCanvas.playSound(soundPath);

		String selectPath = GameUtils.resourcePath((byte) 1, "selectlv", (byte) 0);
		selectImage = GameUtils.loadImage(selectPath);
		String spritePath = GameUtils.resourcePath((byte) 1, "figSelect", (byte) 1);
		figureSprite = new Sprite2(GameUtils.loadResourceBytes(spritePath), selectImage);
		Config.setLoadProgress(10);

		String bgPath = GameUtils.resourcePath((byte) 0, "fight", (byte) 0);
		background = GameUtils.loadImage(bgPath);

		Image img1 = GameUtils.loadImage(GameUtils.resourcePath((byte) 1, "fignum2", (byte) 0));
		Image img2 = GameUtils.loadImage(GameUtils.resourcePath((byte) 1, "fignum3", (byte) 0));
		Image violent = GameUtils.loadImage(GameUtils.resourcePath((byte) 1, "wrod", (byte) 0));
		// Slots 0, 1 and 4 share the same image. Other classes read this array through
		// getImages().
		images = new Image[] { img1, img1, img2, violent, img1 };
		Config.setLoadProgress(50);

		board.loadAll();
		Config.setLoadProgress(70);

		// A boss id takes precedence: when it is set, spawns are not placed. Script function 1000
		// runs once at load.
		if (bossId > 0) {
			flags = 4;
			String bossPath = GameUtils.resourcePath((byte) 5, "boss", (byte) 2);
			eventRunner = new Interpreter();
			eventRunner.addBuiltin(this);
			eventIndex = 0;

			ResourcePack bossRes = new ResourcePack();
			bossRes.loadResource(bossPath);
			eventRunner.load(bossRes.openStream(bossId));
			eventList = eventRunner.statements;

			eventRunner.runFunction(1000);
		} else if (spawns != null) {
			for (int i = 0; i < spawns.length; ++i) {
				board.addItemById((byte) 2, spawns[i][0], spawns[i][1], true);
			}

			// Reward actions come from each enemy's actionList, scaled by that enemy's level.
			Hero[] enemies = board.getSlotsOfType(2);
			for (int i = 0; i < enemies.length; ++i) {
				short[][] equipData = enemies[i].stats.actionList;
				if (equipData != null) {
					for (int j = 0; j < equipData.length; ++j) {
						addAction(equipData[j], enemies[i].stats.getLevel());
					}
				}
			}
		}

		Config.setLoadProgress(95);
		board.refreshAll();

		hud = new FightScreen(this);
		Config.setLoadProgress(100);
	}

	/**
	 * Wraps the shared number sprite with the given frame data and queues it in sprites. draw()
	 * paints it every frame, and isBoardClear stays false until it is removed.
	 */
	public static final void addEffect(int spriteIndex, int x, int y, boolean animate, int imageIndex) {
		Sprite2 sprite = new LayoutIcon(numberSprite, imageIndex, spriteIndex);
		sprite.setPosition(x, y);
		if (animate) sprite.flip();
		sprites.addElement(sprite);
	}

	protected final void draw(OffsetGraphics g) {

		if (background != null) {
			// Tiles the background across the screen in whole tiles only. With a screen width of
			// 240 and a tile width of 100, two tiles cover 0 to 199.
			for (int i = 0; i < Config.screenWidth / background.getWidth(); ++i) {
				g.drawImage(background, i * background.getWidth(), 0, 0);
			}
		}

		// Paint order sets the stacking: sprite layer, board, effect layer, floating sprites, and
		// the hud on top.
		spriteLayer.paint(g);
		board.paint(g);
		effectLayer.paint(g);

		if (sprites.size() != 0) {
			for (int i = 0; i < sprites.size(); ++i) {
				Sprite2 sprite = (Sprite2) sprites.elementAt(i);
				sprite.paint(g);
			}
		}

		hud.paint(g);
	}

	/**
	 * param[0] selects the reward type. Type 0 stores item param[1] with count param[2] on a
	 * param[3] percent roll.
	 */
	private final void addAction(short[] param, int level) {
		switch (param[0]) {
			case 0:
				if (GameUtils.rollPercent(param[3])) {
					actions.add(new int[] { param[0], param[1], param[2] });
					break;
				}
				break;
			case 1:
				// Gold is param1 + level×3 + (roll 1–5 << 3)×param2. For example, 10 + 4×3 + 16×1
				// = 38 with a roll of 2.
				actions.add(new int[] { param[0], param[1] + level * 3 + (GameUtils.randomRange(1, 5) << 3) * param[2] });
				break;
			case 2:
				// Experience is param1 + 41×param2 + 16×(level − 1). For example, 5 + 41 + 32 = 78
				// at level 3 with param2 = 1.
				actions.add(new int[] { param[0], param[1] + 0x29 * param[2] + 0x10 * (level - 1) });
				break;
			case 4:
				// The last element is the percent chance. All other elements, including the type
				// at index 0, are kept, so onEvent reads ids from index 1.
				if (GameUtils.rollPercent(param[param.length - 1])) {
					int[] choices = new int[param.length - 1];
					for (int i = 0; i < choices.length; ++i) {
						choices[i] = param[i];
					}
					actions.add(choices);
				}
				break;
		}
	}

	/**
	 * Gives each enemy that can act a pending action. There is a 60 percent chance of a random
	 * skill, rerolled while it is on cooldown for fewer than size − 1 tries. The skill is dropped
	 * if its cost resource is at or below 0. Without a skill, the enemy gets a plain action on a
	 * random unit of the opposite faction.
	 */
	private final void autoAttack() {
		Hero[] enemies = board.getSlotsOfType(2);
		for (int i = 0; i < enemies.length; ++i) {
			Hero attacker = enemies[i];
			int retryCount = 0;

			if (attacker.getState() != 3 && !attacker.isCounterReady() && !attacker.defeated) {
				CharacterList skillList = attacker.skillList;
				SkillData chosenSkill = null;
				Hero[] validTargets = null;
				if (GameUtils.rollPercent(60) && skillList.size() > 0) {
					chosenSkill = (SkillData) skillList.get(GameUtils.randomBelow(skillList.size() - 1));
					while (chosenSkill.cooldown > 0) {
						++retryCount;
						if (retryCount >= skillList.size() - 1) {
							chosenSkill = null;
							break;
						}
						chosenSkill = (SkillData) skillList.get(GameUtils.randomBelow(skillList.size() - 1));
					}
				}

				if (chosenSkill != null && attacker.stats.getResource(chosenSkill.getCostType()) <= 0) {
					chosenSkill = null;
				}

				byte targetGroup = 0;
				if (chosenSkill != null) {
					validTargets = board.getTargets(chosenSkill.targetMode, attacker);
					int targetIndex = GameUtils.randomRange(0, validTargets.length - 1);
					targetGroup = validTargets[targetIndex].heroId;
				}

				if (validTargets == null) {
					// Faction 1 targets group 2, and every other faction targets group 1.
					int allyGroup = attacker.faction == 1 ? 2 : 1;
					Hero[] allies = board.getSlotsOfType(allyGroup);
					Hero randomTarget = allies[GameUtils.randomRange(0, allies.length - 1)];
					attacker.setPendingSkill(randomTarget.heroId, null);
				} else {
					attacker.setPendingSkill(targetGroup, chosenSkill);
				}
			} else {
				// Enemies that are in state 3, counter-ready or already flagged are marked
				// defeated instead of acting.
				attacker.defeated = true;
			}
		}
	}

	public static final boolean isBoardClear() {
		if (sprites.size() == 0 && effectLayer.getLayerCount() == 0 && spriteLayer.getLayerCount() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts 501, 207 and the range 100–149, but execute only handles 100–116 of that range.
	 */
	public final boolean isValidCommand(int cmdId) {
		return (cmdId == 501 || cmdId == 207 || (cmdId >= 100 && cmdId < 150));
	}

	/**
	 * Pops its arguments from the end of args. It returns a ScriptValue for query commands and
	 * null otherwise.
	 */
	public final Object execute(Vector args, int cmdId) {
		switch (cmdId) {
			case 100: {
				ScriptValue argState = (ScriptValue) Interpreter.removeLast(args);
				state = (byte) argState.getNumber();
				setEnabled(true);
			} break;

			case 101: {
				ScriptValue argType = (ScriptValue) Interpreter.removeLast(args);
				byte spriteType = (byte) argType.getNumber();
				ScriptValue argFrame = (ScriptValue) Interpreter.removeLast(args);
				int dataIndex = argFrame.getNumber();
				ScriptValue argSpeed = (ScriptValue) Interpreter.removeLast(args);
				// Missing optional arguments default to a speed of 0 and a flip of true.
				int speed = argSpeed == null ? 0 : argSpeed.getNumber();
				ScriptValue argFlip = (ScriptValue) Interpreter.removeLast(args);
				boolean flip = argFlip == null ? true : argFlip.getFlag();
				return board.addItemById(spriteType, dataIndex, speed, flip);
			}

			case 102: {
				Object argText = Interpreter.removeLast(args);
				String text = argText.toString();
				ScriptValue argSpeaker = (ScriptValue) Interpreter.removeLast(args);
				int nameId = 1;
				int speakerId = 1;
				int portrait = 1;
				if (argSpeaker != null) {
					speakerId = argSpeaker.getNumber();
					ScriptValue argPortrait = (ScriptValue) Interpreter.removeLast(args);
					// The name id is read only when a portrait value at or below 0 is given.
					if (argPortrait != null && (portrait = argPortrait.getNumber()) <= 0) {
						ScriptValue argName = (ScriptValue) Interpreter.removeLast(args);
						nameId = argName.getNumber();
					}
				}
				GameManager.showTextBubble(this, text, speakerId, nameId, portrait, true);
				pendingCommand = true;
			} break;

			case 103: {
				ScriptValue argSlot = (ScriptValue) Interpreter.removeLast(args);
				// Script slots are 1-based, so slot 1 maps to board position 0.
				Hero hero = board.findByPosition(argSlot.getNumber() - 1);
				Object argAttr = Interpreter.removeLast(args);
				String attrName = argAttr.toString();
				return new ScriptValue(hero.stats.getStat(attrName));
			}

			case 104: {
				ScriptValue argSlot = (ScriptValue) Interpreter.removeLast(args);
				Hero hero = board.findByPosition(argSlot.getNumber() - 1);
				Object argAttr = Interpreter.removeLast(args);
				String attrName = argAttr.toString();
				ScriptValue argValue = (ScriptValue) Interpreter.removeLast(args);
				hero.stats.setValue(attrName, argValue.getNumber());
			} break;

			case 105:
				ScriptValue argState = (ScriptValue) Interpreter.removeLast(args);
				flags = argState.getNumber();
				break;

			case 106:
				return new ScriptValue(turnCount);

			case 107: {
				ScriptValue argType = (ScriptValue) Interpreter.removeLast(args);
				int actionType = argType.getNumber();
				ScriptValue argParam1 = (ScriptValue) Interpreter.removeLast(args);
				int param1 = argParam1.getNumber();
				switch (actionType) {
					case 0: {
						ScriptValue argParam2 = (ScriptValue) Interpreter.removeLast(args);
						int param2 = argParam2.getNumber();
						// Script rewards always hit: type 0 gets a 100 percent chance, type 1 uses
						// level 0, and type 2 uses level 1, so the level term is zero for both.
						addAction(new short[] { (short) actionType, (short) param1, (short) param2, (short) 100 }, 0);
					} break;

					case 1:
						addAction(new short[] { (short) actionType, (short) param1, (short) 0 }, 0);
						break;

					case 2:
						addAction(new short[] { (short) actionType, (short) param1, (short) 0 }, 1);
						break;
				}
			} break;

			case 108: {
				ScriptValue argSlot = (ScriptValue) Interpreter.removeLast(args);
				Hero hero = board.findByPosition(argSlot.getNumber() - 1);
				if (hero != null) {
					ScriptValue argTarget = (ScriptValue) Interpreter.removeLast(args);
					int target = argTarget.getNumber();
					SkillData chosenSkill = null;
					// A target of 0 marks the hero defeated. A positive target is 1-based, and a
					// negative one picks randomBelow(2). The skill stays null when no id matches.
					if (target == 0) {
						hero.defeated = true;
					} else {
						ScriptValue argSkillId = (ScriptValue) Interpreter.removeLast(args);
						if (argSkillId != null) {
							int skillId = argSkillId.getNumber();
							if (hero.skillList != null) {
								for (int i = 0; i < hero.skillList.size(); i++) {
									SkillData candidate = (SkillData) hero.skillList.get(i);
									if (candidate.getId() == skillId) {
										chosenSkill = candidate;
										break;
									}
								}
							}
						}

						if (target > 0)
							hero.setPendingSkill(target - 1, chosenSkill);
						else
							hero.setPendingSkill(GameUtils.randomBelow(2), chosenSkill);
					}
				}
			} break;

			case 109:
				autoAttack();
				break;

			case 110:
				return new ScriptValue(GameManager.difficulty);

			case 111: {
				ScriptValue argSlot = (ScriptValue) Interpreter.removeLast(args);
				int slot = argSlot.getNumber() - 1;
				Hero hero = board.findByPosition(slot);
				if (hero != null) {
					ScriptValue argBuffType = (ScriptValue) Interpreter.removeLast(args);
					int buffType = argBuffType.getNumber();
					ScriptValue argCount = (ScriptValue) Interpreter.removeLast(args);
					int count = argCount.getNumber();
					ScriptValue argMul = (ScriptValue) Interpreter.removeLast(args);
					boolean isMul = argMul.getFlag();
					ScriptValue argRange = (ScriptValue) Interpreter.removeLast(args);
					int range = argRange.getNumber();
					ScriptValue argSpeed = (ScriptValue) Interpreter.removeLast(args);
					int speed = argSpeed.getNumber();
					hero.addBuff(GameManager.findBuffByType(buffType, range, speed, count, isMul));
				}
			} break;

			case 112: {
				ScriptValue argVictory = (ScriptValue) Interpreter.removeLast(args);
				// With no argument, the battle is shown as won.
				boolean isVictory = (argVictory == null) ? true : argVictory.getFlag();
				showResult(isVictory);
			} break;

			case 113:
				unitItemAccess(args, true);
				break;

			case 114:
				return unitItemAccess(args, false);

			case 115: {
				Gear[] playerGears = GameManager.party.getMembers();
				int maxLevel = 0;
				for (int i = 0; i < playerGears.length; ++i) {
					if (maxLevel < playerGears[i].getLevel()) {
						maxLevel = playerGears[i].getLevel();
					}
				}
				return new ScriptValue(maxLevel);
			}

			case 116:
				return new ScriptValue(averageLevel());

			case 207: {
				Object argTitle = Interpreter.removeLast(args);
				String title = argTitle.toString();
				Object argMessage = Interpreter.removeLast(args);
				if (argMessage != null) {
					MenuPanel menu = new MenuPanel(title, argMessage.toString());
					menu.open(this);
				} else {
					GameManager.showPopup(this, title);
				}
				pendingCommand = true;
			} break;

			case 501:
				resetBoard(true);
				break;
		}
		return null;
	}

	/**
	 * Uses a 1-based slot. When the third argument is true, buffs are matched by mask, otherwise
	 * by id. setMode removes matching buffs and returns null; otherwise it returns whether one is
	 * present. It also returns null when no hero is in the slot.
	 */
	private static Object unitItemAccess(Vector args, boolean setMode) {
		ScriptValue argSlot = (ScriptValue) Interpreter.removeLast(args);
		int slot = argSlot.getNumber() - 1;
		Hero hero = board.findByPosition(slot);
		if (hero == null) {
			return null;
		} else {
			ScriptValue argKey = (ScriptValue) Interpreter.removeLast(args);
			int key = argKey.getNumber();
			ScriptValue counterFlag = (ScriptValue) Interpreter.removeLast(args);
			if (counterFlag != null && counterFlag.getFlag()) {
				if (!setMode) {
					return new ScriptValue(hero.buffs.hasMask(key));
				} else {
					hero.removeBuffsByMask(key);
					return null;
				}
			} else {
				if (!setMode) {
					return new ScriptValue(hero.buffs.hasId(key));
				} else {
					hero.removeBuffById(key);
					return null;
				}
			}
		}
	}

	static Image[] getImages() {
		return images;
	}

	static Vector getSprites() {
		return sprites;
	}

    static {
        effectLayer = new LayerManager();
        spriteLayer = new LayerManager();
        // The number sprite is loaded once, when the class is loaded, and shared by every
        // addEffect call.
        numberSprite = new Sprite2(GameUtils.loadResourceBytes(GameUtils.resourcePath((byte)1, "numberSpeci", (byte)1)), null);
        sprites = new Vector(1, 1);
        tempList = new CharacterList();
    }

    /**
     * Reassigns the shared board, which onHide sets to null, and marks the game as in battle.
     */
    public BattleScreen() {
		setSize(Config.screenWidth, Config.screenHeight);
		board = GameManager.heroLib;
		turnCount = 1;
		Config.inBattle = true;
	}
}
