/*
 * Runs a story script as a scene on top of the game. runScriptFile loads one block from a resource
 * pack into an Interpreter, registers this screen as the handler for commands 200–262, and pushes
 * it onto the owner's scene stack. Each tick runs statements in order until a command sets the
 * wait flag; the wait ends when a tick counter runs out, a camera move arrives, paged text is
 * turned through, a key is pressed, or callback objects built with this screen clear it. draw
 * renders fades, slide images, scrolling text and effect layers. When the statement index passes
 * the end of the list, clearState tears the state down and re-enables the scene that was active
 * before.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameCanvas;
import app.GameManager;
import app.Scene;

/**
 * Implements Builtin so the interpreter can hand commands to execute; isValidCommand tells it
 * which command numbers belong here.
 */
public final class ScriptScreen extends Scene implements Builtin {
	/**
	 * True from runScriptFile until clearState; tick, draw and clearState all return at once while
	 * it is false.
	 */
	public boolean active;
	private Interpreter interpreter;
	/**
	 * The interpreter's statement list, indexed by commandIndex; null before loading and after
	 * clearState, and tick does nothing while it is null.
	 */
	private Vector statements;
	/**
	 * Static, so every ScriptScreen shares it; it is passed to every runStatement call and emptied
	 * when a script ends.
	 */
	private static final CharacterList locals = new CharacterList();
	// 上一个场景
	private Scene previousScene;
	// 当前指令索引
	private int commandIndex = 0;
	// 延迟等待计数
	private int waitCounter = 0;
	// 延迟等待阈值
	private int waitLimit = 0;
	/**
	 * While true, tick runs no statements; the wait ends when waitCounter passes waitLimit, unless
	 * the limit is Integer.MAX_VALUE, in which case something else must clear it.
	 */
	private boolean waiting;
	/**
	 * Set by the timed camera move of command 202; tick steps the camera each frame until it
	 * reports arrival, then clears the wait.
	 */
	private boolean pendingAction;
	/**
	 * Set by command 236; while it is true, tick only watches the key mask 8192, and draw shows
	 * the skip label.
	 */
	private boolean skipping;// 是否跳过剧情
	/**
	 * clearState re-enables previousScene only while this is true, and sets it back to true
	 * afterwards.
	 */
	private boolean restorePrevious = true;
	/**
	 * Created by command 216 and drawn at cursorX/cursorY; set back to null when the text finishes
	 * or all of its pages have been turned.
	 */
	private PageScroller pageScroller;
	// 滚动文本的绘制位置
	private int cursorX;
	private int cursorY;
	/**
	 * Pages turned so far in held text; tick ends the hold when it reaches totalSteps.
	 */
	private int stepIndex;
	private int totalSteps;
	/**
	 * True while scrolling text from command 216 is shown; it also clips slide mode 3 to the top
	 * 240 rows and blocks slide dismissal.
	 */
	private boolean animActive;
	/**
	 * Held text waits for page turns, either automatically after two seconds or by key, and keeps
	 * the script waiting until the last page.
	 */
	private boolean holdFlag;
	/**
	 * timerStarted and startTime form the two-second page timer, which starts only once the
	 * current page is fully shown.
	 */
	private boolean timerStarted;
	private long startTime;
	/**
	 * The slide image; modes 1 and 2 draw it at imageX/imageY, while mode 3 always draws it at x 0
	 * and computes its own y.
	 */
	private Image slideImage;
	private int imageX;
	private int imageY;
	/**
	 * True while introFader from setDialog is running.
	 */
	private boolean introPlaying;
	private boolean slideActive;
	private boolean fadeActive;
	/**
	 * Chooses when introFader is drawn: before the slide when false, or after it when true, so
	 * that the fade covers the slide image.
	 */
	private boolean fadeKeepFlag;
	/**
	 * Static alias taken from GameManager.camera when the class initialises.
	 */
	private static final Camera camera = GameManager.camera;
	// 特效图层管理器
	private static final LayerManager effectList = new LayerManager();
	/**
	 * Static list of entities gathered by command 222; it stays filled after a hide so that the
	 * next show reaches the same entities.
	 */
	private static final Vector sceneEntities = new Vector(5, 2);
	/**
	 * introFader is created by setDialog and outroFader by command 219; draw drops each one when
	 * it reports finished.
	 */
	private Fader introFader;
	private Fader outroFader;
	// 解析参数的临时变量
	private Object lastArg;
	// 幻灯片是否播放完毕
	private boolean slideDone = false;
	// 幻灯片模式，1=从中间纵向展开 2=从中间横向展开 3=逐渐下移
	private int slideMode = 0;
	// 幻灯片已播放的偏移量
	private int slideOffset = 0;
	/**
	 * In slide mode 3 the image starts with its bottom edge this many pixels above the screen
	 * bottom. It moves down until its top reaches y 0.
	 */
	private int slideMargin = 80;

	/**
	 * Disables the parent while the script runs and remembers it for clearState. Then it enables
	 * this screen and resets any wait.
	 */
	public final void open(Scene parent) {
		if (parent != null) {
			parent.setEnabled(false);
		}
		this.previousScene = parent;
		this.setEnabled(true);
		this.setEnabled(true);
		this.setWait(false, 0);
	}

	/** 剧情结束时交回输入的场景。 */
	public final void setParent(Scene parent) {
		this.previousScene = parent;
	}

	/**
	 * Also resets waitCounter, so every wait counts from zero.
	 */
	private final void setWait(boolean flag, int limit) {
		this.waiting = flag;
		this.waitLimit = limit;
		this.waitCounter = 0;
	}

	/**
	 * Loads block blockId of the named script pack and starts running it. The interpreter must be
	 * built and loaded before active is set and the screen is pushed, because tick runs only when
	 * statements is not null and active is true.
	 */
	public final void runScriptFile(Scene parent, int blockId, String name) {
		// For every block id outside this list, a script starts by cancelling flying mode. It then
		// refreshes the main player's sprite on the map so that the normal sprite shows again.
		if (blockId != 1001 && blockId != 1002 && blockId != 1003
				&& blockId != 1004 && blockId != 1005 && blockId != 1010
				&& blockId != 1011 && blockId != 1020 && blockId != 1021
				&& blockId != 1030 && blockId != 1031 && blockId != 1040
				&& blockId != 1041 && blockId != 1050 && blockId != 1051
				&& blockId != 1060 && blockId != 1061 && blockId != 1070
				&& blockId != 1071 && blockId != 1080 && blockId != 1081
				&& blockId != 1090 && blockId != 1091 && blockId != 2000
				&& blockId != 2001) {
			if (Game.flying) {
				Game.flying = false;
				if (GameManager.mainPlayer != null) {
					GameManager.mainPlayer.refreshSprite();
					GameCanvas.sceneManager.mapScene
							.refresh(GameManager.mainPlayer);
				}
			}
		}
		ResourcePack pack = new ResourcePack();
		pack.loadResource(GameUtils.resourcePath((byte) 5, name, (byte) 2));
		DataInputStream stream = pack.openStream(blockId);
		this.open(parent);
		// Pauses entities for the whole script; clearState lifts the pause.
		GameEntity.paused = true;
		this.interpreter = new Interpreter();
		// Routes the command numbers that isValidCommand accepts to execute on this screen.
		this.interpreter.addBuiltin(this);
		this.commandIndex = 0;
		this.interpreter.load(stream);
		this.statements = this.interpreter.statements;
		this.active = true;
		this.owner.pushScene(this);
		// The pack is released only after interpreter.load has read the stream taken from it.
		pack.release();
	}

	/**
	 * Does nothing unless a script is active, so a second call has no effect. Otherwise it
	 * unpauses entities, empties the shared locals, removes script-added entities, re-centres the
	 * camera on the main player, and drops all display state. Finally it hands control back to the
	 * previous scene and removes this screen from the owner.
	 */
	public final void clearState() {
		if (!this.active) {
			return;
		}
		GameEntity.paused = false;
		locals.clear();
		this.owner.clearScriptEntities();
		camera.centerOn(GameManager.mainPlayer);
		this.statements = null;
		this.interpreter = null;
		this.pageScroller = null;
		this.lastArg = null;
		// Only the list is emptied; entities that command 222 hid and never showed again keep
		// whatever visibility they had.
		sceneEntities.removeAllElements();
		this.timerStarted = false;
		this.fadeActive = false;
		this.pendingAction = false;
		this.holdFlag = false;
		this.animActive = false;
		this.skipping = false;
		this.slideActive = false;
		this.introPlaying = false;
		this.waiting = false;
		this.fadeKeepFlag = false;
		this.totalSteps = 0;
		this.stepIndex = 0;
		this.cursorY = 0;
		this.cursorX = 0;
		this.commandIndex = 0;
		this.pageScroller = null;
		this.slideImage = null;
		this.active = false;
		GameEntity.paused = false;
		this.setEnabled(false);
		// Commands 212 and 213 set previousScene to null before switching scenes, so the old scene
		// is not re-enabled here.
		if (this.restorePrevious && this.previousScene != null) {
			this.previousScene.setEnabled(true);
		}
		this.previousScene = null;
		this.restorePrevious = true;
		this.owner.removeScene(this);
		System.gc();
	}

	/**
	 * The order of the checks matters. Battle and skip mode stop everything, held-text paging runs
	 * next, a pending camera move or a wait blocks statements, and only then does the end-of-list
	 * check run. After it, statements execute.
	 */
	protected final void tick() {
		if (Config.inBattle) {
			return;
		}
		if (!this.active) {
			return;
		}
		// 命令列表为空则直接返回
		if (this.statements == null) {
			return;
		}
		// Stays true on every tick of a running script and is cleared only when the end of the
		// list is reached.
		GameManager.storyRunning = true;
		if (this.skipping) {
			// 剧情跳过
			if (GameCanvas.wasPressed(8192)) {
				this.skipping = false;
			}
			return;
		}
		// Paging of held text: the two-second timer starts only after the current page has
		// finished revealing; stepIndex counts only the turns where nextPage succeeded.
		if (this.animActive && this.holdFlag) {
			if (!this.timerStarted && this.pageScroller.isPageDone()) {
				this.timerStarted = true;
				this.startTime = System.currentTimeMillis();
			}
			if (this.timerStarted && System.currentTimeMillis() - this.startTime >= 2000L) {
				this.timerStarted = false;
				// 翻页成功则计数
				if (this.pageScroller.nextPage()) {
					this.stepIndex++;
				}
			} else if (GameCanvas.wasPressed(20480)) {
				this.timerStarted = false;
				// 翻页成功则计数
				if (this.pageScroller.nextPage()) {
					this.stepIndex++;
				}
			}
			// After the last page, the text and its hold are dropped and the indefinite wait set
			// by command 216 is released.
			if (this.stepIndex >= this.totalSteps) {
				this.pageScroller = null;
				this.setWait(false, 0);
				this.totalSteps = 0;
				this.stepIndex = 0;
				this.holdFlag = false;
				this.animActive = false;
				this.timerStarted = false;
			}
		}
		// 等待镜头移动结束
		if (this.pendingAction) {
			if (camera.stepTowardTarget()) {
				this.pendingAction = false;
				this.setWait(false, 0);
			}
			return;
		}
		if (this.waiting) {
			// 记录等待时间
			if (this.waitLimit != Integer.MAX_VALUE) {
				this.waitCounter++;
				if (this.waitCounter > this.waitLimit) {
					this.waitCounter = 0;
					this.waiting = false;
					this.waitLimit = 0;
				}
			}
			return;
		}
		int count;
		// Running past the last statement ends the story and tears the screen down.
		if ((count = this.statements.size()) <= this.commandIndex) {
			GameManager.storyRunning = false;
			this.clearState();
			return;
		}
		ScriptNode node = null;
		try {
			// runStatement returns the next index, which may be a jump. Statements keep running
			// within the same tick until one sets waiting or the index leaves the list; the end
			// check then runs on the next tick.
			do {
				if (this.commandIndex >= count) {
					return;
				}
				node = (ScriptNode) this.statements
						.elementAt(this.commandIndex);
				this.commandIndex = this.interpreter.runStatement(locals, node,
						this.commandIndex);
			} while (!this.waiting);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("行号:")
					.append(node.id).append(",").append(e.getMessage())
					.toString());
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Layers are painted in this order: intro fade under the slide, outro fade, slide, intro fade
	 * over the slide, scrolling text, effect layers, and the skip label. Later layers cover
	 * earlier ones.
	 */
	protected final void draw(OffsetGraphics g) {
		if (!this.active) {
			return;
		}

		// 入场渐现效果
		if (this.introPlaying && !this.fadeKeepFlag) {
			this.introFader.draw(g);
			if (this.introFader.isFinished()) {
				this.introFader = null;
				this.introPlaying = false;
			}
		}

		// 出场渐出效果
		if (this.fadeActive) {
			this.outroFader.draw(g);
			if (this.outroFader.isFinished()) {
				this.outroFader = null;
				this.fadeActive = false;
			}
		}

		// 处理滑图（幻灯片等）效果
		if (this.slideActive) {
			// 保存原来的裁剪区域
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			// 在屏幕上填充黑色背景
			g.setColor(0);
			g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
			switch (this.slideMode) {
				case 1:
					// 模式1：显示区域从中间纵向逐渐展开
					g.setClip(0, Config.halfHeight - this.slideOffset / 2,
							Config.screenWidth, this.slideOffset);
					g.drawImage(this.slideImage, this.imageX,
							this.imageY, 0);
					g.setClip(clipX, clipY, clipW, clipH);
					this.slideOffset += 3;
					if (this.slideOffset >= Config.screenHeight) {
						this.slideOffset = Config.screenHeight;
						this.slideDone = true;
					}
					break;
				case 2:
					// 模式2：显示区域从中间横向逐渐展开
					g.setClip(Config.halfWidth - this.slideOffset / 2, 0,
							this.slideOffset, Config.screenHeight);
					g.drawImage(this.slideImage, this.imageX,
							this.imageY, 0);
					g.setClip(clipX, clipY, clipW, clipH);
					this.slideOffset += 3;
					if (this.slideOffset >= Config.screenWidth) {
						this.slideOffset = Config.screenWidth;
						this.slideDone = true;
					}
					break;
				case 3:
					// 模式3：图片逐渐向下移动
					if (this.animActive) {
						g.setClip(0, 0, Config.screenWidth, 240);
					}
					g.drawImage(
							this.slideImage,
							0,
							Config.screenHeight - this.slideImage.getHeight() + this.slideOffset
									- this.slideMargin, 0);
					g.setClip(clipX, clipY, clipW, clipH);
					this.slideOffset += 3;
					if (Config.screenHeight - this.slideImage.getHeight()
							+ this.slideOffset - this.slideMargin >= 0) {
						this.slideOffset = this.slideMargin
								+ this.slideImage.getHeight()
								- Config.screenHeight;
						this.slideDone = true;
					}
					break;
				default:
					break;
			}
			// A slide can be dismissed only after its reveal is done, while no scrolling text is
			// showing and the screen is enabled. Mask 8192 closes it and releases the script's
			// wait; until then the back label is drawn in the bottom-right corner.
			if (this.slideDone && !this.animActive && this.isEnabled()) {
				if (GameCanvas.wasPressed(8192)) {
					this.slideActive = false;
					this.slideImage = null;
					this.slideOffset = 0;
					this.setWait(false, 0);
					this.slideDone = false;

				}

				// 显示“返回”提示
				String backLabel = "返回";
				Draw.drawBox(g, Config.screenWidth - GameUtils.font.stringWidth(backLabel),
						Config.screenHeight - GameUtils.font.getHeight(),
						(GameUtils.font.stringWidth(backLabel)), GameUtils.font.getHeight());
				g.setColor(0xffffff);
				g.drawText(backLabel,
						Config.screenWidth - GameUtils.font.stringWidth(backLabel),
						Config.screenHeight - GameUtils.font.getHeight(), 0);
			}
		}

		// 在幻灯片之上绘制入场渐变效果
		if (this.introPlaying && this.fadeKeepFlag) {
			this.introFader.draw(g);
			if (this.introFader.isFinished()) {
				this.introFader = null;
				this.fadeKeepFlag = false;
				this.introPlaying = false;
			}
		}
		// 滚动文本
		if (this.animActive) {
			// Text that is not held is dropped by draw once it finishes; held text is dropped by
			// tick after its last page.
			if (!this.holdFlag && this.pageScroller.isFinished()) {
				this.pageScroller = null;
				this.animActive = false;
			}
			if (this.pageScroller != null) {
				this.pageScroller.draw(g, this.cursorX, this.cursorY);
			}
		}
		// Effect layers get the camera position as their offset each frame, so effects placed by
		// commands stay fixed relative to the camera view.
		effectList.setOffset(GameManager.camera.getX(),
				GameManager.camera.getY());
		effectList.paint(g);
		if (this.skipping) {
			g.drawTextOutlined("跳过", Config.screenWidth,
					Config.screenHeight, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, true, 0);
		}
	}

	// 判断命令类型
	public final boolean isValidCommand(int language) {
		if (language >= 200 && language <= 262) {
			return true;
		}

		return false;
	}

	// 执行一条脚本命令，部分命令有返回值
	public final Object execute(Vector args, int language) {
		this.lastArg = null;
		switch (language) {
			// 在屏幕上显示文本命令
			case 200: {
				this.lastArg = Interpreter.removeLast(args);
				String text = this.lastArg.toString();
				this.lastArg = Interpreter.removeLast(args);
				int duration = 50;
				int align = 1;
				int mode = 1;
				if (this.lastArg != null) {
					duration = ((ScriptValue) this.lastArg).getNumber();
				}
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					mode = ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					align = ((ScriptValue) this.lastArg).getNumber();
				}
				GameManager.showText(this, text, duration, align, mode);
				this.setWait(true, 0);
			}
				break;
			// Waits the given number of ticks; with no argument it waits a single tick.
			case 201:// 等待一段时间命令
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					this.waitLimit = ((ScriptValue) this.lastArg)
							.getNumber();
					this.setWait(true, this.waitLimit);
				} else {
					this.waitLimit = 0;
					this.setWait(true, this.waitLimit);
				}
				break;
			// Without a third argument the camera view jumps straight to the point. With one, the
			// value goes to setTarget and the script waits until tick sees the camera arrive.
			case 202: {// 场景摄像机移动命令
				this.lastArg = Interpreter.removeLast(args);
				int targetX = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int targetY = ((ScriptValue) this.lastArg).getNumber();

				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg == null) {
					camera.getView().setPosition(targetX, targetY);
				} else {
					camera.setTarget(targetX, targetY,
							((ScriptValue) this.lastArg).getNumber());
					this.pendingAction = true;
					this.setWait(true, 0);
				}
			}
				break;
			// 添加玩家
			case 203: {
				ScriptValue value = (ScriptValue) Interpreter
						.removeLast(args);
				short id = (short) value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				int spriteIndex = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				int x = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				int y = value.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int startState = this.lastArg == null ? 0
						: ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				GameEntity entity;
				if (this.lastArg != null && ((ScriptValue) this.lastArg).getFlag()) {
					entity = new GameEntity((byte) 2);
				} else {
					entity = new GameEntity();
				}
				entity.setId(id);
				entity.placeSprite(spriteIndex);
				entity.setPosition(x, y);
				if (startState != 0) {
					if (entity.sprite.weaponSlot > 0
							&& entity.sprite.weaponSlot < 3) {
						if (startState == 1) {
							entity.sprite.nextFrame();
						}
					} else {
						entity.setState((byte) (startState - 1));
					}
				}
				this.owner.addScriptEntity(entity);
			}
				break;
			// The direction argument is 1-based and becomes 0–3. With the relative flag, distance
			// is turned into a target coordinate. For example, an entity at y 100 with direction
			// argument 1 and distance 20 gets 120. With the wait flag, the script waits
			// indefinitely and the ActionTrigger passed to startMove is the object that can end
			// the wait.
			case 204: {// 移动玩家命令
				ScriptValue value = (ScriptValue) Interpreter
						.removeLast(args);
				int id = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				byte direction = (byte) (value.getNumber() - 1);
				value = (ScriptValue) Interpreter.removeLast(args);
				int distance = value.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				GameEntity entity = this.owner
						.findEntity(id);
				boolean wait = this.lastArg == null ? false
						: ((ScriptValue) this.lastArg).getFlag();
				this.lastArg = Interpreter.removeLast(args);
				boolean follow = this.lastArg == null ? false
						: ((ScriptValue) this.lastArg).getFlag();
				this.lastArg = Interpreter.removeLast(args);
				boolean relative = this.lastArg == null ? false
						: ((ScriptValue) this.lastArg).getFlag();
				if (relative) {
					switch (direction) {
						case 0:
							distance = entity.getY() + distance;
							break;
						case 1:
							distance = entity.getY() - distance;
							break;
						case 2:
							distance = entity.getX() - distance;
							break;
						case 3:
							distance = entity.getX() + distance;
							break;
						default:
							break;
					}
				}
				ActionTrigger trigger = null;
				this.waiting = wait;
				if (wait) {
					this.setWait(wait, Integer.MAX_VALUE);
					trigger = new ActionTrigger(this);
				}
				if (follow) {
					camera.centerOn(entity);
				}
				entity.startMove(direction, distance, follow,
						trigger);
			}
				break;
			// Places effect effectId at x, y. The optional pointer pair is followed by a wait flag
			// and then a frame, read only if the flag is present; the reset flag is read only when
			// a pointer was given. Effects that are homing or waited on are launched from the
			// pointer with a CallbackTask at x, y. Every effect is added to effectList.
			case 205: {
				ScriptValue value = (ScriptValue) Interpreter
						.removeLast(args);
				int effectId = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				int x = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				int y = value.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int pointerX = 0;
				int pointerY = 0;
				int frame = 0;
				boolean wait = false;
				boolean reset = false;
				if (this.lastArg != null) {
					pointerX = ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					pointerY = ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					if (this.lastArg != null) {
						wait = ((ScriptValue) this.lastArg).getFlag();
						this.lastArg = Interpreter.removeLast(args);
						if (this.lastArg != null) {
							frame = ((ScriptValue) this.lastArg)
									.getNumber();
						}
					}
					this.lastArg = Interpreter.removeLast(args);
					if (this.lastArg != null) {
						reset = ((ScriptValue) this.lastArg).getFlag();
					}
				}
				GameScreenController effect;
				(effect = GameManager.modeConfig.getAnimation(effectId))
						.placeAt(x, y);
				effect.selectState(frame);
				if (frame > 0) {
					effect.getView().setAnimation(frame);
				}
				if (reset) {
					effect.resetView();
				}
				if (effect.homing || wait) {
					if (wait) {
						this.setWait(true, Integer.MAX_VALUE);
					}
					ActionTrigger handler = !wait
							? null
							: new ActionTrigger(this);
					effect.launchFrom(pointerX, pointerY);
					effect.setCurrent(new CallbackTask(this,
							x, y, handler));
				}
				effectList.addLayer(effect);
			}
				break;
			// Sets a sprite's frame state. nextState defaults to −1 and a value of 99 also becomes
			// −1; the wait flag is read only when nextState was given. When waiting, the listener
			// is cleared before the change and a MenuCloseListener for this screen and entity is
			// attached after it.
			case 206: {// 改变玩家状态命令
				ScriptValue value = (ScriptValue) Interpreter
						.removeLast(args);
				int id = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				byte frameState = (byte) value.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				byte nextState = this.lastArg == null
						? (byte) -1
						: (byte) ((ScriptValue) this.lastArg)
						.getNumber();
				boolean wait = false;
				if (this.lastArg != null) {
					this.lastArg = Interpreter.removeLast(args);
					if (this.lastArg != null) {
						wait = ((ScriptValue) this.lastArg)
								.getFlag();
					}
				}
				if (nextState == 99) {
					nextState = -1;
				}
				GameEntity entity = this.owner
						.findEntity(id);
				if (wait) {
					this.setWait(wait, Integer.MAX_VALUE);
					entity.sprite.setListener(
							(Lifecycle) null);
					entity.sprite.setFrameState(
							frameState, nextState);
					entity.sprite
							.setListener(new MenuCloseListener(
									this, entity));
				} else {
					entity.sprite.setFrameState(frameState, nextState);
				}
			}
				break;
			// With a second argument it opens a MenuPanel over this screen with both strings;
			// otherwise it shows a popup. Either way the script holds a zero-limit wait.
			case 207: {// 显示消息盒子命令
				this.lastArg = Interpreter.removeLast(args);
				String text = this.lastArg.toString();
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					new MenuPanel(text, this.lastArg.toString()).open(this);
				} else {
					GameManager.showPopup(this, text);
				}
				this.setWait(true, 0);
			}
				break;
			// Commands 208 and 239 both start the intro fade; 208 uses setDialog's short argument
			// form.
			case 208:
				this.setDialog(args, true);
				break;
			case 209:// 摇晃屏幕命令
				GameCanvas.shake(true,
						((ScriptValue) Interpreter.removeLast(args))
								.getNumber());
				break;
			// Visibility 0 leaves the entity unchanged, 1 shows it, and any other value hides it.
			// A sprite index (negative keeps the current one) and a facing are read only after an
			// optional state. The state is applied as in 203, but only weaponSlot 2 is treated
			// specially, and setStateForced is used.
			case 210: {// 改变玩家命令
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int visibility = ((ScriptValue) this.lastArg)
						.getNumber();
				GameEntity entity = this.owner
						.findEntity(id);
				int state = 0;
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					state = ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					int spriteIndex;
					if (this.lastArg != null
							&& (spriteIndex = ((ScriptValue) this.lastArg).getNumber()) >= 0) {
						entity.placeSprite(spriteIndex);
					}
					this.lastArg = Interpreter.removeLast(args);
					if (this.lastArg != null) {
						entity.setFacing(((ScriptValue) this.lastArg).getNumber());
					}
				}
				if (visibility != 0) {
					entity.setVisible(visibility == 1);
				}
				if (state != 0) {
					if (entity.sprite.weaponSlot == 2) {
						if (state == 1) {
							entity.sprite.nextFrame();
						}
					} else {
						entity.setStateForced((byte) (state - 1),
								true);
					}
				}
			}
				break;
			// 移动特效命令
			case 211: {
				ScriptValue value = (ScriptValue) Interpreter
						.removeLast(args);
				int id = value.getNumber();
				GameEntity entity = this.owner
						.findEntity(id);
				value = (ScriptValue) Interpreter.removeLast(args);
				int x = value.getNumber();
				value = (ScriptValue) Interpreter.removeLast(args);
				int y = value.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					int effectId = ((ScriptValue) this.lastArg)
							.getNumber();
					this.lastArg = Interpreter.removeLast(args);
					boolean wait = false;
					if (this.lastArg != null
							&& (wait = ((ScriptValue) this.lastArg).getFlag())) {
						this.setWait(true, Integer.MAX_VALUE);
					}
					ActionTrigger handler = !wait
							? null
							: new ActionTrigger(this);
					GameScreenController arrival = GameManager.modeConfig
							.getAnimation(effectId);
					GameScreenController mover = GameManager.modeConfig
							.getAnimation(effectId);
					arrival.placeAt(x, y);
					arrival.selectState(0);
					mover.placeAt(
							entity.getX(), entity.getY());
					mover.selectState(0);
					mover.setCurrent(new MoveAction(this,
							entity, x, y, arrival));
					arrival.setCurrent(new CloseMenuAction(
							this, entity, handler));
					effectList.addLayer(mover);
				} else {
					entity.setPosition(x, y);
				}
			}
				break;
			// 跳转场景命令
			case 212: {
				this.lastArg = Interpreter.removeLast(args);
				Config.mapId = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					int x = ((ScriptValue) this.lastArg)
							.getNumber();
					this.lastArg = Interpreter.removeLast(args);
					int y = ((ScriptValue) this.lastArg).getNumber();
					camera.setPosition(x, y);
				}
				this.previousScene = null;
				this.owner.clearScriptEntities();
				this.owner.switchScene(new Game(), true);
				this.setEnabled(false);
				this.setWait(true, 0);
				System.gc();
			}
				break;
			// Starts a boss battle. The second argument is read and discarded, and waiting is set
			// directly without resetting the counter or the limit.
			case 213:
				BattleScreen.setBossId(((ScriptValue) Interpreter
						.removeLast(args)).getNumber());
				Interpreter.removeLast(args);
				this.owner.clearScriptEntities();
				this.previousScene = null;
				this.owner.switchScene(new BattleScreen(),
						true);
				this.setEnabled(false);
				this.setEnabled(false);
				this.waiting = true;
				System.gc();
				break;
			// Argument order here is scriptId, kind, mapId, then the bounds; command 229 takes the
			// bounds first.
			case 214: {
				this.lastArg = Interpreter.removeLast(args);
				Collectible collectible;
				(collectible = new Collectible()).scriptId =
						(short) ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				collectible.kind =
						(byte) ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				collectible.mapId =
						(short) ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int left = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int top = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int width = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int height = ((ScriptValue) this.lastArg).getNumber();
				collectible.getArea()
						.setBounds(left, top, width, height);
				GameCanvas.sceneManager.addEvent(collectible);
			}
				break;
			// With no arguments, all actors are cleared. Kind 1 edits actors and kind 2 edits
			// followers; a missing or false flag removes the entity instead of adding it.
			case 215: {
				if ((this.lastArg = Interpreter.removeLast(args)) == null) {
					GameManager.party.clearActors();
				} else {
					int kind = ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					GameEntity entity = this.owner
							.findEntity(((ScriptValue) this.lastArg)
									.getNumber());
					this.lastArg = Interpreter.removeLast(args);
					boolean add = this.lastArg != null && ((ScriptValue) this.lastArg).getFlag();
					switch (kind) {
						case 1:
							if (add) {
								GameManager.party.addActor(entity);
							} else {
								GameManager.party.removeActor(entity);
							}
							break;
						case 2:
							if (add) {
								GameManager.party.addFollower(entity);
							} else {
								GameManager.party.removeFollower(entity);
							}
							break;
						default:
							break;
					}
				}
			}
				break;
			// Starts scrolling text at cursorX/cursorY, with speed defaulting to 200. Without the
			// hold flag, waiting becomes false and the script continues while the text scrolls.
			case 216: {
				this.lastArg = Interpreter.removeLast(args);
				this.cursorX = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				this.cursorY = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int width = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				ColoredText text = new ColoredText(
						this.lastArg.toString());
				this.lastArg = Interpreter.removeLast(args);
				int linesPerPage = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int speed = 200;
				if (this.lastArg != null) {
					speed = ((ScriptValue) this.lastArg).getNumber();
				}
				this.lastArg = Interpreter.removeLast(args);
				boolean hold = this.lastArg == null ? false : ((ScriptValue) this.lastArg).getFlag();

				this.waiting = hold;
				if (hold) {
					this.holdFlag = true;
					this.timerStarted = false;
					this.setWait(hold, Integer.MAX_VALUE);
				}

				this.pageScroller = new PageScroller(text, width, 1, linesPerPage, speed, true, this.holdFlag);
				if (this.holdFlag) {
					// The page count rounds up. For example, 7 lines at 3 per page gives 7/3 = 2
					// plus one extra page, so 3. linesPerPage is a divisor here, so it must be
					// non-zero for held text.
					int lineCount = GameUtils.countLines(text, width);
					if (lineCount % linesPerPage == 0) {
						this.totalSteps = lineCount / linesPerPage;
					} else {
						this.totalSteps = lineCount / linesPerPage + 1;
					}
					this.stepIndex = 0;
				}
				this.animActive = true;
			}
				break;
			// 播放幻灯片命令
			case 217: {
				ScriptValue value = (ScriptValue) Interpreter
						.removeLast(args);
				this.imageX = value.getNumber();
				value = (ScriptValue) Interpreter
						.removeLast(args);
				this.imageY = value.getNumber();
				String imageName = Interpreter.removeLast(args).toString();
				value = (ScriptValue) Interpreter
						.removeLast(args);
				this.slideMode = value.getNumber();
				this.slideImage = GameUtils.loadImage(imageName);
				this.slideActive = true;
			}
				break;
			// Closes the slide at once and releases the wait.
			case 218:
				this.slideActive = false;
				this.slideImage = null;
				this.slideOffset = 0;
				this.setWait(false, 0);
				break;
			// 淡出命令
			case 219: {
				this.lastArg = Interpreter.removeLast(args);
				this.fadeActive = true;
				boolean forward = true;
				boolean shortStyle = false;
				if (this.lastArg != null) {
					forward = ((ScriptValue) this.lastArg).getFlag();
					this.lastArg = Interpreter.removeLast(args);
					if (this.lastArg != null) {
						shortStyle = ((ScriptValue) this.lastArg)
								.getFlag();
					}
				}
				this.outroFader = new Fader(forward, !shortStyle ? 4 : 3, 1356367129);
			}
				break;
			// Visibility defaults to true. Entities are collected only when the list is empty, so
			// repeated hides reuse the same set; a show empties it, so the next hide collects the
			// entities again.
			case 222: {// 显示或隐藏场景中的角色
				this.lastArg = Interpreter.removeLast(args);
				boolean visible = this.lastArg != null ? ((ScriptValue) this.lastArg).getFlag() : true;
				if (sceneEntities.size() == 0) {
					GameCanvas.sceneManager.collectEntities(sceneEntities, true);
				}

				for (int i = 0; i < sceneEntities.size(); i++) {
					((GameEntity) sceneEntities.elementAt(i))
							.setVisible(visible);
				}
				if (visible) {
					sceneEntities.removeAllElements();
				}
			}
				break;
			// Moves an entity to another map id, with an optional new position.
			case 223: {
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int mapId = ((ScriptValue) this.lastArg)
						.getNumber();
				GameEntity entity;
				(entity = this.owner.findEntity(id))
						.setMapId(mapId);
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					int x = ((ScriptValue) this.lastArg)
							.getNumber();
					this.lastArg = Interpreter.removeLast(args);
					entity.setPosition(x, ((ScriptValue) this.lastArg).getNumber());
				}
			}
				break;
			// 查询数据命令
			case 224:
				return GameManager.lookupData(Interpreter.removeLast(args).toString());
			// Options are split on '|'. waiting is set directly with no limit change, so the
			// menu's result handling has to release it.
			case 226: {// 弹出确认框命令
				new MenuPanel(this,
						GameUtils.splitString(Interpreter.removeLast(args).toString(), '|'))
						.dismiss(this, false);
				this.waiting = true;
			}
				break;
			case 228:
				this.owner.findEntity(Config.leadId).placeAt(((ScriptValue) Interpreter
						.removeLast(args)).getNumber());
				break;
			// 添加可收集物命令
			case 229: {
				Collectible collectible = new Collectible();
				this.lastArg = Interpreter.removeLast(args);
				int left = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int top = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int width = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int height = ((ScriptValue) this.lastArg).getNumber();
				collectible.getArea().setBounds(left, top, width, height);
				this.lastArg = Interpreter.removeLast(args);
				collectible.mapId = (short) ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				collectible.scriptId = (short) ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					collectible.kind = ((ScriptValue) this.lastArg)
							.getFlag() ? (byte) 2 : (byte) 1;
				}
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					collectible.id =
							(short) ((ScriptValue) this.lastArg).getNumber();
				}
				GameCanvas.sceneManager.addEvent(collectible);
			}
				break;
			// 设置当前关卡命令
			case 230:
				Config.tipId = (short) ((ScriptValue) Interpreter
						.removeLast(args)).getNumber();
				break;
			// The action defaults to 0. 0 starts the quest, 1 submits it, 2 finishes it and 3
			// abandons it; other values do nothing.
			case 231: {
				this.lastArg = Interpreter.removeLast(args);
				int questId = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int action = this.lastArg != null
						? ((ScriptValue) this.lastArg).getNumber()
						: 0;

				Quest quest = GameManager.
						questLog.findEntry(questId, true);

				switch (action) {
					case 0:
						quest.start();
						break;
					case 1:
						quest.submit();
						break;
					case 2:
						quest.finish();
						break;
					case 3:
						quest.abandon();
						break;
					default:
						break;
				}
			}
				break;
			// 移除可收集物命令
			case 232:
				GameCanvas.sceneManager.removeEventById(((ScriptValue) Interpreter
						.removeLast(args)).getNumber());
				break;
			// Type 0 reports quest progress, 1 adds coins and 2 gives experience. Type 3 adds to
			// the 1-based questCompletion slot and caps it at 3000, so 2950 plus 100 is stored as
			// 3000.
			case 234: {
				this.lastArg = Interpreter.removeLast(args);
				int type = ((ScriptValue) this.lastArg).getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int value = ((ScriptValue) this.lastArg)
						.getNumber();
				switch (type) {
					case 0: {
						this.lastArg =
								Interpreter.removeLast(args);
						int progress =
								((ScriptValue) this.lastArg)
										.getNumber();
						GameManager.questLog.notifyEvent(value,
								progress);
					}
						break;
					case 1:
						Config.coins += value;
						break;
					case 2:
						GameManager.party.giveExp(value, false);
						break;
					case 3: {
						this.lastArg =
								Interpreter.removeLast(args);
						int amount =
								((ScriptValue) this.lastArg)
										.getNumber();
						GameManager.questCompletion[value - 1] += (short) amount;
						if (GameManager.questCompletion[value - 1] >= 3000) {
							GameManager.questCompletion[value - 1] = 3000;
						}
					}
						break;
					default:
						break;
				}

			}
				break;
			// Enters skip mode; tick leaves it only on key mask 8192.
			case 236:// 设置跳过命令
				this.waiting = true;
				this.skipping = true;
				break;
			// 设置当前玩家命令
			case 237: {
				this.lastArg = Interpreter.removeLast(args);
				int playerId = ((ScriptValue) this.lastArg).getNumber();
				if (playerId != Config.leadId) {
					Config.leadId = (byte) playerId;
					this.owner.mapScene
							.removeEntity(GameManager.mainPlayer);
					GameEntity entity;
					(entity = this.owner
							.findEntity(playerId)).refreshSprite();
					entity.setVisible(true);
					entity.setPositionCache(GameManager.mainPlayer
							.getX(), GameManager.mainPlayer
							.getY());
					entity.setState(GameManager.mainPlayer.getState());
					this.owner.mapScene.addEntity(entity);
					GameManager.mainPlayer = entity;
				}
				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					Config.difficulty = (byte) ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					if (this.lastArg != null) {
						Config.talkEnabled = ((ScriptValue) this.lastArg).getFlag();
					}
				}
			}
				break;
			case 239:
				this.setDialog(args, false);
				break;
			// Writes GameManager.difficulty, which is a different field from the Config.difficulty
			// set by command 237.
			case 240:// 设置剧情难度命令
				GameManager.difficulty = (byte) ((ScriptValue) Interpreter
						.removeLast(args)).getNumber();
				break;
			// Stores an unlock flag by index and saves the config at once.
			case 241: {
				int index = ((ScriptValue) Interpreter
						.removeLast(args)).getNumber();
				GameManager.unlockFlags[index] = ((ScriptValue) Interpreter
						.removeLast(args)).getFlag();
				GameManager.saveConfig();
			}
				break;
			// Returns the unlock flag at the given index to the script.
			case 242:
				return new ScriptValue(GameManager.unlockFlags[((ScriptValue) Interpreter
						.removeLast(args)).getNumber()]);
			case 243: {// 观看邮件命令
				this.lastArg = Interpreter.removeLast(args);
				new MailScreen(((ScriptValue) this.lastArg).getNumber()).open(this);
				this.waiting = true;
			}
				break;
			// Resets the game and leaves the script waiting.
			case 244:// 重新启动命令
				this.owner.resetGame();
				this.waiting = true;
				break;
			// 设置指定玩家等级命令
			case 245: {
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg)
						.getNumber();
				this.lastArg = Interpreter.removeLast(args);
				int level = ((ScriptValue) this.lastArg)
						.getNumber();
				this.owner.findEntity(id).getStats()
						.setLevel(level);
			}
				break;
			// 获取指定玩家等级命令
			case 246: {
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg)
						.getNumber();
				return new ScriptValue(this.owner
						.findEntity(id).getStats()
						.getLevel());
			}
			// A speed of −1 stands for the default of 40.
			case 247: {// 设置指定玩家速度命令
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg)
						.getNumber();
				GameEntity entity = this.owner
						.findEntity(id);
				this.lastArg = Interpreter.removeLast(args);
				int speed = ((ScriptValue) this.lastArg)
						.getNumber();
				speed = speed == -1 ? 40 : speed;
				entity.setSpeed(speed);
			}
				break;
			// 设置指定玩家朝向/速度命令
			case 248: {
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg)
						.getNumber();
				GameEntity entity = this.owner
						.findEntity(id);
				this.lastArg = Interpreter.removeLast(args);
				boolean useDefault = this.lastArg == null ? true
						: ((ScriptValue) this.lastArg).getFlag();
				if (useDefault) {
					entity.setSpeedValue((byte) 2);
				} else {
					entity.setFacing(entity.getLevelByte());
				}
			}
				break;
			// Finds the first effect layer whose view id matches. A negative frame leaves its
			// animation unchanged, and the optional flag removes the layer. If no layer matches,
			// the rest of the arguments are not read.
			case 249: {// 层命令
				this.lastArg = Interpreter.removeLast(args);
				short layerId = (short) ((ScriptValue) this.lastArg)
						.getNumber();
				GameScreenController found = null;

				for (int i = 0; i < effectList
						.getLayerCount(); i++) {
					GameScreenController controller = (GameScreenController) effectList
							.getLayer(i);
					if (controller.getView().id == layerId) {
						found = controller;
						break;
					}
				}

				if (found != null) {
					this.lastArg = Interpreter.removeLast(args);
					int frame;
					if ((frame = ((ScriptValue) this.lastArg).getNumber()) >= 0) {
						found.getView().setAnimation(frame);
					}

					this.lastArg = Interpreter.removeLast(args);
					boolean remove = this.lastArg == null ? false
							: ((ScriptValue) this.lastArg).getFlag();

					if (remove) {
						effectList.removeLayer(found);
					}
				}
			}
				break;
			// 移除指定玩家等待列表命令
			case 250: {
				this.lastArg = Interpreter.removeLast(args);
				int id = ((ScriptValue) this.lastArg)
						.getNumber();
				this.owner.removeScriptEntity(id);
			}
				break;
			// 移动层命令
			case 251: {
				this.lastArg = Interpreter.removeLast(args);
				short layerId = (short) ((ScriptValue) this.lastArg)
						.getNumber();
				GameScreenController found = null;

				for (int i = 0; i < effectList
						.getLayerCount(); i++) {
					GameScreenController controller = (GameScreenController) effectList
							.getLayer(i);
					if (controller.getView().id == layerId) {
						found = controller;
						break;
					}
				}

				if (found != null) {
					this.lastArg = Interpreter.removeLast(args);
					int direction = ((ScriptValue) this.lastArg)
							.getNumber();
					this.lastArg = Interpreter.removeLast(args);
					int amount = ((ScriptValue) this.lastArg)
							.getNumber();
					this.lastArg = Interpreter.removeLast(args);
					boolean absolute = ((ScriptValue) this.lastArg).getFlag();
					ActorSprite view = found.getView();
					if (!absolute) {
						switch (direction) {
							case 1:
								view.setPosition(view.getX(), view.getY() + amount);
								break;
							case 2:
								view.setPosition(view.getX(), view.getY() - amount);
								break;
							case 3:
								view.setPosition(view.getX() - amount, view.getY());
								break;
							case 4:
								view.setPosition(view.getX() + amount, view.getY());
								break;
							default:
								break;
						}
					} else {
						view.setPosition(direction, amount);
					}
				}
			}
				break;
			// 设置等待命令
			case 252: {
				boolean wait = ((ScriptValue) Interpreter
						.removeLast(args)).getFlag();
				this.setWait(wait, wait ? Integer.MAX_VALUE : 0);
			}
				break;
			// Switches entity 50 between sprite 137 and its normal sprite and keeps Game.flying in
			// step, which runScriptFile checks for most block ids.
			case 253: {// 设置主角替换贴图命令
				boolean swap = ((ScriptValue) Interpreter
						.removeLast(args)).getFlag();
				GameEntity entity = this.owner
						.findEntity(50);
				if (swap) {
					Game.flying = true;
					entity.placeSprite(137);
				} else {
					Game.flying = false;
					entity.refreshSprite();
				}

				GameCanvas.sceneManager.mapScene
						.refresh(entity);
			}
				break;
			// 允许使用升级面板
			case 254:
				Interpreter.removeLast(args);
				UpgradePanel.activated = true;
				break;
			// Only the names "jiejie", "bag" and "equip" open a panel, each over the current top
			// scene; any other name does nothing.
			case 255: {// 弹出功能界面
				String panelName;
				if ((panelName = ((ScriptValue) Interpreter
						.removeLast(args)).getText())
						.equals("jiejie")) {
					new UpgradePanel().open(GameCanvas.sceneManager.getTopScene());
				} else {
					if (panelName.equals("bag")) {
						new BattleScene(this, null).open(GameCanvas.sceneManager.getTopScene());
					} else {
						if (panelName.equals("equip")) {
							new EquipScene(this).open(GameCanvas.sceneManager.getTopScene());
						}
					}
				}
			}
				break;
			case 256: {// 弹出物品背包
				int questId = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				Quest quest = GameManager.questLog.findEntry(questId, false);
				new InventoryPanel(quest).open(GameCanvas.sceneManager.getTopScene());
			}
				break;

			// The same as command 200, but the text is shown over the top scene instead of this
			// screen.
			case 257: {
				this.lastArg = Interpreter.removeLast(args);
				String text = this.lastArg.toString();
				this.lastArg = Interpreter.removeLast(args);
				int duration = 50;
				int mode = 1;
				int align = 1;
				if (this.lastArg != null) {
					duration = ((ScriptValue) this.lastArg).getNumber();
				}

				this.lastArg = Interpreter.removeLast(args);
				if (this.lastArg != null) {
					mode = ((ScriptValue) this.lastArg).getNumber();
					this.lastArg = Interpreter.removeLast(args);
					align = ((ScriptValue) this.lastArg).getNumber();
				}

				GameManager.showText(GameCanvas.sceneManager.getTopScene(), text, duration, align, mode);
				this.setWait(true, 0);
			}
				break;
			// The wait is set before the menu opens, so the script is already held when the menu
			// appears.
			case 258: {
				int selected = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				SlidingMenu menu;
				(menu = new DelayedMenu(this, selected)).selected = selected;
				this.setWait(true, 0);
				menu.open(GameCanvas.sceneManager.getTopScene());
			}
				break;
			case 259: {// 显示当前关卡对话命令
				if (Config.tipId > 0) {
					new MenuPanel(Config.getAltText(Config.tipId)).open(this);
					this.setWait(true, 0);
				}
			}
				break;
			// entryIndex is 1-based into Game.entryLocks, where 0 means unlocked and 1 means
			// locked. The search stops at the first StoryEntry with that index.
			case 260: {// 开启或关闭图鉴命令
				int entryIndex = ((ScriptValue) Interpreter
						.removeLast(args)).getNumber();
				boolean unlocked = ((ScriptValue) Interpreter
						.removeLast(args)).getFlag();

				Vector areas = GameCanvas.sceneManager.mapScene
						.getAreas();
				for (int i = 0; i < areas.size();
				     i++) {
					Interactable item;
					if ((item = (Interactable) areas.elementAt(i)) instanceof StoryEntry) {
						StoryEntry entry;
						if ((entry = (StoryEntry) item).index == entryIndex) {
							entry.unlocked = unlocked;
							if (unlocked) {
								Game.entryLocks[entryIndex - 1] = 0;
							} else {
								Game.entryLocks[entryIndex - 1] = 1;
							}
							break;
						}
					}
				}
			}
				break;
			case 261:// 开启飞行模式
				Config.putString("openfly", "true");
				break;
			case 262:
				GameManager.modeConfig.clear();
				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Builds introFader, starting it even with no arguments; the defaults are forward, style 0 and
	 * colour 0. The first argument is the direction flag. The short form (simple) reads one more
	 * flag that selects style 1 or 0. The full form reads a style number, a hex colour and
	 * fadeKeepFlag.
	 */
	private final void setDialog(Vector params, boolean simple) {
		this.lastArg = Interpreter.removeLast(params);
		boolean forward = true;
		int style = 0;
		int color = 0;
		this.introPlaying = true;
		if (this.lastArg != null) {
			forward = ((ScriptValue) this.lastArg).getFlag();
			this.lastArg = Interpreter.removeLast(params);
			if (!simple) {
				if (this.lastArg != null) {
					style = ((ScriptValue) this.lastArg).getNumber();
				}

				this.lastArg = Interpreter.removeLast(params);
				if (this.lastArg != null) {
					// 参数为十六进制颜色值
					color = GameUtils.parseNumber(new StringBuffer().append("0x")
							.append(this.lastArg.toString()).toString());
				}

				this.lastArg = Interpreter.removeLast(params);
				if (this.lastArg != null) {
					this.fadeKeepFlag = ((ScriptValue) this.lastArg).getFlag();
				}
			} else if (this.lastArg != null) {
				style = ((ScriptValue) this.lastArg).getFlag() ? 1 : 0;
			}
		}

		this.introFader = new Fader(forward, style, color);
	}

	/**
	 * Gives callback classes a way to release this screen's wait so that tick resumes running
	 * statements.
	 */
	static void resetWait(ScriptScreen screen, boolean flag, int limit) {
		screen.setWait(false, 0);
	}

	// 获取效果列表
	static LayerManager getEffects() {
		return effectList;
	}
}
