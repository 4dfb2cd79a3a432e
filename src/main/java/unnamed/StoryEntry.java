/*
 * A map area that moves the player to another map. On map 0x45, trigger() first asks for
 * confirmation, and the answer arrives in onEvent. Answer 0 moves the player only when the entry
 * is unlocked, otherwise it shows a notice. A locked entry or answer 1 steps the player off the
 * area.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import app.Scene;

public final class StoryEntry extends Scene implements Interactable {

	public final Rect bounds;
	public int index;
	public byte targetX;
	public byte targetY;
	public short targetMapId;
	public boolean unlocked;

	public StoryEntry() {
		bounds = new Rect();
		unlocked = true;
	}

	protected final void tick() {
		
	}

	protected final void draw(OffsetGraphics g) {
		
	}

	public final void trigger() {
		// Only this map asks for confirmation. Every other map moves the player at once.
		if (Config.mapId == 0x45) {
			MenuPanel confirm = new MenuPanel(this, "\u662f\u5426\u8fdb\u5165", new String[] { "\u662f", "\u5426" });
			Scene currentScene = GameCanvas.sceneManager.getTopScene();
			confirm.dismiss(currentScene, false);
			return;
		}
		GameManager.mainPlayer.clearMap();
		Config.mapId = targetMapId;
		GameManager.mainPlayer.setPosition(targetX, targetY);
		GameCanvas.sceneManager.switchScene(new Game(), true);
	}

	public final void onEvent(byte eventCode, int itemIndex) {
		switch (itemIndex) {
			case 0:
				if (unlocked) {
					GameManager.mainPlayer.clearMap();
					Config.mapId = targetMapId;
					GameManager.mainPlayer.setPosition(targetX, targetY);
					GameCanvas.sceneManager.switchScene(new Game(), true);
					return;
				}
                // A locked entry falls through, so the player is also stepped off the area.
                GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "\u5267\u60c5\u5c1a\u672a\u5f00\u901a\uff0c\u65e0\u6cd5\u8fdb\u5165");
				// falls through
			case 1:
				sendDirections();
				return;
		}
	}

	/**
	 * Compares the player's position with the area's centre. Each call makes exactly one
	 * horizontal step and one vertical step; a position on the centre line counts as the first
	 * side.
	 */
	private void sendDirections() {
		int screenMidX = GameManager.mainPlayer.getX();
		int screenMidY = GameManager.mainPlayer.getY();

		int directionMask;
		if (screenMidX <= bounds.x + bounds.width / 2) directionMask = 1;
		else directionMask = 2;

		if (screenMidY <= bounds.y + bounds.height / 2) directionMask |= 4;
		else directionMask |= 8;

		if ((directionMask & 0x1) != 0) Game.stepPlayer((byte) 2);
		if ((directionMask & 0x2) != 0) Game.stepPlayer((byte) 3);
		if ((directionMask & 0x4) != 0) Game.stepPlayer((byte) 1);
		if ((directionMask & 0x8) != 0) Game.stepPlayer((byte) 0);
	}

	public final Rect getArea() {
		return bounds;
	}
}
