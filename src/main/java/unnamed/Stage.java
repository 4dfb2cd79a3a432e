/*
 * Shop screen for a numbered stage. The constructor loads the stage's items, filters them for tab
 * 0 and shows them in a 5x5 BagPanel whose bounds come from the background animation's collision
 * box. While the screen has focus, tick either changes tabs or hands input to the grid. A tab
 * change refilters the items and switches the animation to baseScore + offset. When unfocused, the
 * grid updates itself.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import javax.microedition.lcdui.Graphics;

/*
 * 商店界面, 按页签筛选物品
 */
public class Stage extends Screen implements Tickable {
	public BagPanel grid;
	private int stageNo;
	private Sprite2 renderer = new Sprite2();
	private int baseScore;
	private int offset;
	private int tabCount = 2;
	private CharacterList allTiles;
	private CharacterList visibleTiles;
	/**
	 * Tab bitmasks per stage, at row stageNo - 1 and column offset. For example, stage 1 tab 1
	 * uses mask 8, so an item with effectFlags 10 is shown.
	 */
	private int[][] costs = new int[][]{{2, 8, 4}, {4, 8}, {1168, 2336, 4672}, {16384, 8192}};

	public Stage(int stageNo) {
		this.stageNo = stageNo;
		this.allTiles = GameManager.shopList.loadItems(stageNo);
		this.filterTiles();
		this.grid = new BagPanel(this, 5, 5);
		this.grid.setActive(false);
		this.grid.setItems(this.visibleTiles);
		this.grid.refresh();
		this.renderer.copyFrom(uiSprite);
		this.renderer.setPosition(Config.halfWidth, Config.halfHeight);

		// Stages outside 1 to 8 keep baseScore 0 and tabCount 2.
		switch(stageNo) {
		case 1:
			this.baseScore = 29;
			this.tabCount = 3;
			break;
		case 2:
			this.baseScore = 32;
			this.tabCount = 2;
			break;
		case 3:
			this.baseScore = 35;
			this.tabCount = 3;
			break;
		case 4:
			this.baseScore = 38;
			this.tabCount = 2;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			this.baseScore = 50;
			this.tabCount = 1;
		}

		this.renderer.setAnimation(this.baseScore + this.offset);
		this.grid.setRect(this.renderer.getCollisionX(0), this.renderer.getCollisionY(0), this.renderer.getCollisionWidth(0), this.renderer.getCollisionHeight(0));
		this.grid.setCellWidth(3);
		this.grid.setCellHeight(3);
		this.init();
	}

	public void init() {
	}

	// 按当前页签的标志位筛选可显示的物品
	private void filterTiles() {
		CharacterList source = this.allTiles;
		CharacterList filtered = new CharacterList();

		for (int i = 0; i < source.size(); i++) {
			Item item = (Item) source.get(i);
			boolean skip = false;
			// Stages other than 1 to 4 leave skip false, so every item is listed. Stage 2 tests
			// the item type against the mask and also drops any item with an effect flag set.
			switch(this.stageNo) {
			case 1:
			case 3:
			case 4:
				skip = (item.effectFlags & this.costs[this.stageNo - 1][this.offset]) == 0;
				break;
			case 2:
				skip = (item.getType() & this.costs[this.stageNo - 1][this.offset]) == 0 || item.effectFlags != 0;
			}

			if (!skip) {
				filtered.add(item);
			}
		}

		this.visibleTiles = filtered;
	}

	public final void onConfirm() {
	}

	public final void onCancel() {
	}

	protected void tick() {
		if (!this.isFocused()) {
			this.grid.update();
		} else {
			// Only the first matching key in this else-if chain is handled each tick.
			if (GameCanvas.wasPressed(8192)) {
				this.exit();
			} else if (GameCanvas.wasPressed(1280)) {
				this.offset = GameUtils.wrapIndex(this.offset, this.tabCount, 0);
				this.filterTiles();
				this.grid.setItems(this.visibleTiles);
				this.grid.refresh();
				this.renderer.setAnimation(this.baseScore + this.offset);
			} else if (GameCanvas.wasPressed(2560)) {
				this.offset = GameUtils.wrapIndex(this.offset, this.tabCount, 1);
				this.filterTiles();
				this.grid.setItems(this.visibleTiles);
				this.grid.refresh();
				this.renderer.setAnimation(this.baseScore + this.offset);
			} else if (GameCanvas.wasPressed(20480)) {
				this.setFocused(false);
				this.grid.setActive(true);
			}

		}
	}

	protected final void draw(OffsetGraphics g) {
		this.renderer.paint(g);
		Draw.drawNumber(g, Config.getUiImage("shuzi4"), Config.coins, 133, 231, Graphics.HCENTER | Graphics.VCENTER, 0);
		this.grid.draw(g);
	}
}
