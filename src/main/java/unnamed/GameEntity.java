/*
 * Models a map actor that keeps two copies of its data: an initial record in the saved fields,
 * filled once by readEntity, and a live position, map, facing, visibility and animation state that
 * reset copies the record back into. moveMode decides where the data comes from: modes 0 and 2 own
 * a Gear made by heroLib, while modes 1 and 3 use posIndex directly as the sprite id. The sprite
 * comes from the shared modeConfig through refreshSprite and placeSprite, and currentX and
 * currentY hold the position whenever no sprite is present. draw advances a move begun by
 * startMove by one step per call, fires the arrival callback, and then paints. save and load
 * stream only the live state.
 */
package unnamed;

import app.GameManager;
import app.GameCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

public class GameEntity implements Indexed, Handler {

	/**
	 * Written by save, restored by load, cleared by reset.
	 */
	public boolean needsSave;
	/**
	 * The saved fields hold the values read by readEntity, and reset copies them back into the
	 * live fields.
	 */
	private int savedX;
	private int savedY;
	private boolean savedVisible;
	private short savedMapId;
	public short savedType;
	/**
	 * A -1 in the data is stored as 9; facing 9 is the only facing under which changeState applies
	 * a non-forced change.
	 */
	private byte savedDirection;
	private short id;
	private short nameId;
	private int currentX;
	private int currentY;
	public short mapId;
	/**
	 * Passed to the sprite together with subState as its state key; moveStep sets subState to 1.
	 */
	private byte state;
	private byte speed;
	private byte level;
	private byte subState;
	/**
	 * Modes 0 and 2 carry a Gear that save and load stream; the other modes do not.
	 */
	private byte moveMode;
	private byte facing;
	public ActorSprite sprite;
	private Gear stats;
	private boolean visible;
	private boolean onScreen;
	private byte effectId;
	/**
	 * Static; while set, checkInView treats every visible entity as on screen without testing the
	 * camera.
	 */
	public static boolean paused;
	public short posIndex;
	public byte overlayIndex;
	private boolean moving;
	private boolean notifyOnArrive;
	private byte moveType;
	private short targetPos;
	private Callback arriveCallback;
	
	/**
	 * Static, so every entity shares one effect sprite, and setEffect changes its animation for
	 * all of them.
	 */
	private static final Sprite2 effectSprite = new Sprite2(Config.getData("fh",
			(byte) 1), Config.getImage("fh"));

	/**
	 * Static and set by reset; while it is set, release returns after clearing modeConfig.
	 */
	public static boolean resetFlag;

	/**
	 * Uses the same defaults as the no-argument constructor, but speed and level end at 2.
	 */
	public GameEntity(byte b) {
		savedDirection = 9;
		savedMapId = 0;
		mapId = 0;
		speed = 1;
		level = 1;
		visible = true;
		onScreen = true;
		effectId = -1;
		overlayIndex = -1;
		moveMode = 0;
		facing = savedDirection;
		speed = 2;
		level = 2;
	}

	public GameEntity() {
		savedDirection = 9;
		savedMapId = 0;
		mapId = 0;
		speed = 1;
		level = 1;
		visible = true;
		onScreen = true;
		effectId = -1;
		overlayIndex = -1;
		moveMode = 0;
		facing = savedDirection;
	}

	/**
	 * state and subState are zeroed before refreshState runs, so the non-forced change finds
	 * nothing new and does not touch the sprite; the sprite is then dropped so that refreshSprite
	 * fetches a fresh one.
	 */
	public void reset() {
		needsSave = false;
		savedDirection = 9;
		resetFlag = true;
		currentX = savedX;
		currentY = savedY;
		mapId = savedMapId;
		paused = false;
		visible = savedVisible;
		overlayIndex = -1;
		effectId = -1;
		posIndex = savedType;
		facing = savedDirection;
		subState = 0;
		state = 0;
		stats = null;
		initFrom(posIndex, moveMode);
		refreshState();
		sprite = null;
	}

	/**
	 * Needs stats to be non-null, because the template is applied to the existing Gear.
	 */
	public final void placeAt(int pos) {
		posIndex = (short) pos;
		GameManager.heroLib.applyTemplate(stats, pos, true);
		refreshSprite();
	}

	/**
	 * Modes 0 and 2 get a new Gear stamped with id and nameId; other modes keep whatever stats
	 * they already had.
	 */
	private void initFrom(int pos, byte mode) {
		posIndex = (short) pos;
		moveMode = mode;
		switch (moveMode) {
		case 0:
		case 2:
			stats = GameManager.heroLib.createGear(pos);
			stats.templateId = id;
			stats.nameId = nameId;
			break;
		}
	}

	public final Gear getStats() {
		return stats;
	}

	public final byte getState() {
		return state;
	}

	public final void setDefaultState(byte state) {
		facing = 3;
		savedDirection = 3;
	}

	public final void refreshState() {
		changeState(state, (byte) 0, false);
	}

	public final void setState(byte state) {
		changeState(state, (byte) 0, false);
	}

	public final void setStateForced(byte state, boolean force) {
		changeState(state, (byte) 0, true);
	}

	/**
	 * && binds tighter than ||, so a change applies when force is set, or when state or subState
	 * differs and facing is 9. Any applied change needs a sprite.
	 */
	private final void changeState(byte state, byte subState, boolean force) {
		if (force || (this.state != state || this.subState != subState)
				&& facing == 9) {
			this.state = state;
			this.subState = subState;
			sprite.setStateKey(this.state, this.subState);
		}
	}

	public final void setId(int id) {
		this.id = (short) id;
	}

	/**
	 * modeConfig is cleared even when resetFlag causes an early return; the main player keeps its
	 * sprite.
	 */
	public final void release() {
		GameManager.modeConfig.clear();
		if (resetFlag)
			return;
		refreshState();
		if (GameManager.mainPlayer != null && !GameManager.mainPlayer.equals(this))
			sprite = null;
	}

	public final String getSpriteName() {
		return Config.getText(nameId);
	}

	public final void setEffect(byte id) {
		effectId = id;
		// -1 maps to animation 0, and draw skips the effect while effectId is negative.
		if (effectId == -1) {
			effectSprite.setAnimation(0);
			return;
		} else {
			effectSprite.setAnimation(effectId);
			return;
		}
	}

	/**
	 * Moves the sprite by its own speed and copies the new position into the cache; the result is
	 * always false.
	 */
	public final boolean moveStep(byte direction) {
		changeState(direction, (byte) 1, false);
		moveSprite(sprite, direction, sprite.speed);
		currentX = sprite.getX();
		currentY = sprite.getY();
		return false;
	}

	public final boolean moveBack() {
		// Steps backwards along the direction held in state.
		moveSprite(sprite, state, -sprite.speed);
		currentX = sprite.getX();
		currentY = sprite.getY();
		return false;
	}

	/**
	 * The clamp to 2..40 keeps the division positive: speed 8 gives a delay of 40, speed 2 gives
	 * 160 and speed 40 gives 8.
	 */
	public final void setSpeed(int speed) {
		if (speed > 40) {
			speed = 40;
		}
		if (speed < 2) {
			speed = 2;
		}
		sprite.speed = (byte) speed;
		sprite.setFrameDelay((short) (320 / speed));
	}

	public final void setFacing(int direction) {
		facing = (byte) direction;
		if (sprite != null)
			sprite.setDirection(facing);
	}

	/**
	 * Direction 0 is +y, 1 is -y, 2 is -x and 3 is +x; any other value does not move the sprite.
	 */
	private static final void moveSprite(ActorSprite sprite, byte direction, int distance) {
		switch (direction) {
		case 0:
			sprite.move(0, distance);
			break;

		case 1:
			sprite.move(0, -distance);
			break;

		case 2:
			sprite.move(-distance, 0);
			break;

		case 3:
			sprite.move(distance, 0);
			break;
		}
	}

	public final void setPosition(int x, int y) {
		// Shifting by 4 multiplies by 16, so 3 becomes 48.
		x <<= 4;
		y <<= 4;
		sprite.setPosition(x, y);
		// This overwrites the sprite position with 2x - anchorX; for x 48 and anchor 50 that gives
		// 46.
		setPositionCache(x - (sprite.getAnchorX(0) - x), y
				- (sprite.getAnchorY(0) - y));
	}

	/**
	 * moveType 2 or 3 makes target an x coordinate; any other value makes it a y coordinate.
	 */
	public final void startMove(byte direction, int target, boolean flag,
			Callback callback) {
		moving = true;
		moveType = direction;
		targetPos = (short) target;
		notifyOnArrive = flag;
		arriveCallback = null;
		arriveCallback = callback;
	}

	/**
	 * Each call moves one step, or snaps to the target once it is within speed: x 100, target 106,
	 * speed 4 steps to 104 and then snaps to 106.
	 */
	public final void draw(OffsetGraphics g) {
		if (moving) {
			byte speed = sprite.speed;
			if (moveType == 2 || moveType == 3) {
				if (getX() > targetPos) {
					if (getX() - targetPos <= speed)
						setPositionCache(targetPos, getY());
					else
						moveStep(moveType);
				} else if (getX() < targetPos) {
					if (targetPos - getX() <= speed)
						setPositionCache(targetPos, getY());
					else
						moveStep(moveType);
				}
				if (getX() == targetPos) {
					refreshState();
					moving = false;
					if (arriveCallback != null) {
						// The callback fires once and is then cleared.
						arriveCallback.onComplete();
						arriveCallback = null;
					}
				}
			} else {
				if (getY() > targetPos) {
					if (getY() - targetPos <= speed)
						setPositionCache(getX(), targetPos);
					else
						moveStep(moveType);
				} else if (getY() < targetPos) {
					if (targetPos - getY() <= speed)
						setPositionCache(getX(), targetPos);
					else
						moveStep(moveType);
				}
				if (getY() == targetPos) {
					refreshState();
					moving = false;
					if (arriveCallback != null) {
						arriveCallback.onComplete();
						arriveCallback = null;
					}
				}
			}
			// While flag is set, the camera follows the entity during the move.
			if (notifyOnArrive)
				GameManager.camera.centerOn(this);
		}
		// Movement still advances while the entity is hidden or off screen.
		if (!visible || !onScreen)
			return;
		sprite.paint(g);
		if (!GameCanvas.sceneManager.scriptScreen.active) {
			// The icon sheet is cut into five columns, and overlayIndex picks the column.
			if (overlayIndex >= 0)
				g.drawTile(MenuItem.ACTION_ICON, sprite.getX(), sprite
						.getFrameOffset(sprite.getFrame(0)), MenuItem.ACTION_ICON
						.getWidth() / 5, MenuItem.ACTION_ICON.getHeight(), 0,
						overlayIndex, Graphics.BOTTOM | Graphics.HCENTER);
			if (effectId >= 0) {
				int y = sprite.getFrameOffset(sprite.getFrame(0));
				effectSprite.setPosition(sprite.getX(), y);
				effectSprite.paint(g);
			}
		}
	}

	/**
	 * Modes 0 and 2 lazily build their Gear from id, unlike initFrom, which uses the position
	 * index.
	 */
	public final void refreshSprite() {
		switch (moveMode) {
		case 0:
		case 2:
			if (stats == null) {
				stats = GameManager.heroLib.createGear(id);
				stats.templateId = id;
				stats.nameId = nameId;
			}
			break;
		}
		placeSprite(moveMode == 1 || moveMode == 3 ? posIndex : stats.spriteId);
		sprite.setStateKey(state, subState);
	}

	public final void placeSprite(int spriteId) {
		// Replaces the sprite and reapplies the cached facing and position.
		sprite = GameManager.modeConfig.getSprite(spriteId);
		sprite.setDirection(facing);
		if (facing == 9)
			sprite.setFrameDelay((short) (320 / sprite.speed));
		sprite.setPosition(currentX, currentY);
	}

	public final void setPositionCache(int x, int y) {
		// The cache is updated even when there is no sprite, so getX and getY still return the
		// last position.
		if (sprite != null)
			sprite.setPosition(x, y);
		currentX = x;
		currentY = y;
	}

	public final int getId() {
		return id;
	}

	public final int getSpeedValue() {
		return speed;
	}

	public final void setSpeedValue(byte speedVal) {
		speed = speedVal;
	}

	public final byte getLevelByte() {
		return level;
	}

	public final int getX() {
		if (sprite != null)
			return sprite.getX();
		else
			return currentX;
	}

	public final int getY() {
		if (sprite != null)
			return sprite.getY();
		else
			return currentY;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final Sprite2 getSprite() {
		return sprite;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setMapId(int mapId) {
		// Registers with the scene only when the map actually changes.
		if (this.mapId == mapId)
			return;
		this.mapId = (short) mapId;
		GameCanvas.sceneManager.addToMap(this);
	}

	public final void checkInView(Camera camera) {
		if (paused) {
			if (visible)
				onScreen = true;
			else
				onScreen = false;
		} else if (!visible) {
			onScreen = false;
		} else {
			// Otherwise on screen means the sprite's box, offset from its position, overlaps the
			// camera view.
			int offsetX = getX() + sprite.getOffsetX();
			int offsetY = getY() + sprite.getOffsetY();
			int width = sprite.getWidth();
			int height = sprite.getHeight();
			onScreen = GameUtils.rectHitsBox(camera.getView(), offsetX,
					offsetY, width, height);
		}
	}

	public void save(DataOutputStream out) throws IOException {
		// load reads these fields in the same order; coordinates are written as shorts.
		out.writeShort(currentX);
		out.writeShort(currentY);
		out.writeShort(mapId);
		out.writeByte(facing);
		out.writeBoolean(visible);
		out.writeShort(posIndex);
		out.writeByte(state);
		switch (moveMode) {
		case 0:
		case 2:
			stats.save(out);
			break;
		}
		out.writeBoolean(needsSave);
	}

	/**
	 * moveMode is not in the stream, so the entity must already be built with the right mode;
	 * initFrom replaces the Gear before its data is read.
	 */
	public void load(DataInputStream in) throws IOException {
		currentX = in.readShort();
		currentY = in.readShort();
		mapId = in.readShort();
		facing = in.readByte();
		visible = in.readBoolean();
		posIndex = in.readShort();
		state = in.readByte();
		initFrom(posIndex, moveMode);
		switch (moveMode) {
		case 0:
		case 2:
			stats.load(in);
			break;
		}
		needsSave = in.readBoolean();
	}

	public static final GameEntity readEntity(DataInputStream in) throws IOException {
		byte moveMode;
		GameEntity go;
		// Mode byte 0 builds a plain entity; any other value builds an Inventory.
		if ((moveMode = in.readByte()) == 0)
			go = new GameEntity();
		else
			go = new Inventory();
		go.id = (short) in.readShort();
		go.nameId = in.readShort();
		go.savedX = in.readShort();
		go.currentX = go.savedX;
		go.savedY = in.readShort();
		go.currentY = go.savedY;
		go.savedVisible = in.readBoolean();
		go.visible = go.savedVisible;
		go.savedMapId = in.readShort();
		go.mapId = go.savedMapId;
		go.savedType = in.readShort();
		go.initFrom(go.savedType, moveMode);
		go.savedDirection = in.readByte();
		go.savedDirection = go.savedDirection == -1 ? 9 : go.savedDirection;
		go.facing = go.savedDirection;
		// This runs before any sprite exists, so state is still 0 and the non-forced change leaves
		// the sprite untouched.
		go.refreshState();
		switch (moveMode) {
		case 0:
			break;

		case 1:
		case 2:
			Inventory npc = (Inventory) go;
			npc.owner = new ColoredText(in.readUTF());
			int bagSize = 0;
			if ((bagSize = in.readByte()) > 0) {
				for (int i = 0; i < bagSize; i++) {
					MenuItem action = null;
					// Action codes 1, 2, 7 and 8 are handled; any other code leaves action null.
					switch (in.readByte()) {
					case 1:
						String faction = in.readUTF();
						short postId = in.readShort();
						String giveText = in.readUTF();
						action = new GiveItemAction(3, faction,
								postId, giveText);
						break;

					case 2:
						String title = in.readUTF();
						short nextScreen = in.readShort();
						action = new OpenScreenAction(title, nextScreen);
						break;

					case 7:
						Item items[] = new Item[in.readInt()];
						for (int k = 0; k < items.length; k++) {
							Item item;
							// An id with no registry item stays null in the array; found items are
							// copied.
							if ((item = ItemRegistry.getItem(in.readShort())) != null)
								items[k] = item.copy();
							else
								items[k] = item;
						}
						int price = in.readInt();
						action = new ConfirmAction(3, "\u5B9D\u7BB1",
								npc, items, price);
						break;

					case 8:
						action = new UseItemAction(3, "\u8f6c\u804c",
								npc);
						break;
					}
					action.flags = 0;
					npc.addItem(action);
				}

			}
			break;
		}
		return go;
	}
	
	public final boolean isShown() {
		return visible && onScreen;
	}

	/** 角色都在第 1 层。 */
	public final int getLayer() {
		return 1;
	}

	/** 离开当前地图：停止脚本控制的行走。 */
	public final void clearMap() {
		moving = false;
		arriveCallback = null;
	}

	/**
	 * Frame offset measured relative to the camera's y position.
	 */
	public final int getScreenTop() {
		return sprite.getFrameOffset(sprite.getFrame(0))
				- GameManager.camera.getY();
	}

}
