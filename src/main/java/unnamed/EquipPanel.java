/*
 * Shows one party member's equipment slots, face, stats, experience bar and name tabs, and lets
 * the player change gear. In mode 0, Left/Right switch the member and refreshItems reloads that
 * member's slots and background frame. Enter starts mode 1, where Left/Right move between slots
 * and Enter opens an option list that reports back through onEvent. Choosing equip fills the
 * embedded ItemGrid with matching bag items and moves focus to it; onConfirm or onCancel move
 * focus back. While the panel is unfocused, tick only updates the cursor and draw paints the
 * cursor instead of the tooltip.
 */
package unnamed;

import java.util.Timer;

import app.GameCanvas;
import app.GameManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 装备面板类(画面) */
public class EquipPanel extends Screen implements Tickable {
	/** MainRole引用 */
	private Gear[] roles;
	/** 当前角色索引 */
	private int classIndex = 0;
	/** 装备项图片 */
	private Sprite2 slotGrid = new Sprite2();

	private Sprite2 highlightGrid = new Sprite2();
	/**
	 * Cells are spaced slotSize+20 across and slotSize-18 down, which is 68 and 30 for 48. The
	 * frame, option list and tooltip use literal 68 and 30, so changing this value alone misaligns
	 * them.
	 */
	private int slotSize = 48;
	
	/**
	 * These stat fields are overwritten from the current role on every draw and are read nowhere
	 * else.
	 */
	private int attack; //攻击力
	private int defense; //防御力
	private int miss;		 //躲闪
	private int hitRate;	 //命中率
	private int critRate;	 //暴击率
	private int resist;	//抗性
	
	private int level;	//等级
	private int hp;		//HP
	private int mp;		//MP
	private int evade;	//本能
	
	private int rating;     //经验
	
	private Image numberImage = Config.getImage("shuzi4");
	
	/** 当前装备项 */
	public Effect[] items;

	/** 装备项位置 x */
	public int slotX;

	/** 装备项位置 y */
	public int slotY;
	
	/** Tab选项起始ID */
	private int tabBase;

	/** 模式：0 = 浏览 | 1 = 装备选择 */
	public int mode;

	/** 装备菜单引用 */
	private ItemGrid itemMenu;

	/** 菜单指针 */
	public Cursor menuCursor;
	
	private Image exitIcon = GameUtils.loadImage("/res/ui/ex.png");  //经验条图片
	private Image nameIcon = GameUtils.loadImage("/res/ui/playername.png");  //角色名字图标
	private int nameX = 70;     //起始坐标
	private int nameY = 83;
	private int nameSpacing    = 50;    //间隔
	private int pendingSlot; //待装备进的 装备栏 ID
	public ItemSlot tooltip; //装备tip
	/**
	 * Index into items. refreshItems and entering mode 1 both reset it to 0, so a slot chosen for
	 * one role is not carried over to another.
	 */
	public int slotIndex = 0; //当前装备栏ID
	
	/** 构造函数 */
	public EquipPanel() {
		slotGrid.copyFrom(uiSprite);
		slotGrid.setPosition(Config.halfWidth, Config.halfHeight);
		slotGrid.setAnimation(22);
		
		//创建并设置物品菜单
		itemMenu = new ItemGrid(this, 2, 5, new Effect[] { new Effect((byte)0) }, null);
		itemMenu.setCallback(this);
		itemMenu.setRect(slotGrid.getCollisionX(0), slotGrid.getCollisionY(0), slotGrid.getCollisionWidth(0), slotGrid.getCollisionHeight(0));
		itemMenu.setCellWidth(1);
		itemMenu.setCellHeight(1);

		//创建指针
		menuCursor = new Cursor(itemMenu);
		// Moving the menu 10 px down and shortening it by 10 keeps its bottom edge at the bottom
		// of the background's first collision box.
		itemMenu.setPosY(itemMenu.getPosY() + 10);
		itemMenu.setSize(itemMenu.getRectWidth(), itemMenu.getRectHeight() - 10);  //光标调整
		menuCursor.setVisible(false);
		menuCursor.setBlinking(true);
		menuCursor.setOffsetX(7);
		menuCursor.setOffsetY(4);
		menuCursor.setArrowShown(true);
		Cursor.setOrigin(177, 212, 0);
		
		roles = GameManager.party.getMembers();  //获取mainRole

		int count = roles.length;
		// Background frames are classIndex + tabBase: one member gives 22, two give 23–24, three
		// give 25–27.
		tabBase = ((count == 3) ? 22 + count : count + 22 - 1);
		widget = new Timer();
		
		// This needs roles to be set first, because it reads roles[classIndex]. slotX and slotY
		// below are read only after it has chosen the background frame.
		refreshItems();                    //设置 items 与 slotGrid 的帧
	
		slotX = slotGrid.getCollisionX(0) - 4;
		slotY = slotGrid.getCollisionY(0);
		
		highlightGrid.copyFrom(runUiSprite);
		highlightGrid.setAnimation(0);
		// Slot i sits at column i % 2 and row i / 2. For example, slotIndex 3 puts the frame 68 px
		// right of and 30 px below the first slot.
		highlightGrid.setPosition(slotX + Effect.cellSize / 2 + (slotIndex % 2) * 68, 
				slotY + Effect.cellSize / 2  + (slotIndex / 2) * 30);
		
		tooltip = new ItemSlot();
		tooltip.setSprite((GridCell)null);
	}

	/** 刷新菜单分类 */
	final void refreshItems() {
		slotIndex = 0;
		
		items = roles[classIndex].getSlots();
		slotGrid.setAnimation(classIndex + tabBase);
	}
	
	/**
	 * setVisible
	 */
	public final void setActive(boolean active) {
		super.setActive(active);
	}
	
	/** 更新 */
	protected void tick() {
		// While the item menu has focus, the panel's own keys are ignored and only the cursor is
		// advanced.
		if (!isFocused()) {
			menuCursor.update();
			return;
		}
		
		switch (mode) {
		case 0:
			if (GameCanvas.wasPressed(1280)) {    //Left
				classIndex = GameUtils.wrapIndex(classIndex, roles.length, 0);
				if (roles.length > 1) {
					refreshItems();
					return;
				}
			} else if (GameCanvas.wasPressed(2560)) { //Right
				classIndex = GameUtils.wrapIndex(classIndex, roles.length, 1);
				if (roles.length > 1) {
					refreshItems();
					return;
				}
			}
			else if (GameCanvas.wasPressed(8192)) {   //KEY-Clear
				exit();
				// Leaving the panel clears the suspended flag that onConfirm sets after an
				// equipment change.
				if (GameManager.suspended)
					GameManager.suspended = false;
			} else if (GameCanvas.wasPressed(20480)) { //KEY-Enter
				// items[0] is read directly, so the current role must have at least one slot.
				tooltip.setSprite(items[0].item);
				mode = 1;
				slotIndex = 0;
			}
			break;
		case 1:
			if (GameCanvas.wasPressed(8192)) {      //Esc. Backspace
				mode = 0;
			}
			else if (GameCanvas.wasPressed(2560)) { //Right    //KEY-Right
				slotIndex = GameUtils.wrapIndex(slotIndex, items.length - 1, 1);
				tooltip.setSprite(items[slotIndex].item);			
			}
			else if (GameCanvas.wasPressed(1280)) { //Left
				slotIndex = GameUtils.wrapIndex(slotIndex, items.length - 1, 0);
				tooltip.setSprite(items[slotIndex].item);
			}
			else if (GameCanvas.wasPressed(20480)) {      //KEY-Enter
				String[] strs;
				// An empty slot offers only equip. An occupied slot also offers inlay and unequip,
				// in the order that onEvent's cases expect.
				if (items[slotIndex].item == null ) {
					strs = new String[]{"装备"};
				} else {
					strs = new String[]{"装备",
							"镶嵌", "卸载" };
				}
				// The option list opens to the right of the selected cell. For example, slotIndex
				// 2 gives x = slotX + cellSize and y = slotY + 30.
				ItemListMenu itemmenu = new ItemListMenu(this,strs, slotX + slotIndex%2*68  + Effect.cellSize, slotY + slotIndex/2*30 , (byte)1);
                itemmenu.open(this);
                
			}
			break;
		default:
			break;
		}

	}

	/** 菜单回调 */
	public final void onEvent(byte value, int index) {
		// index is the option chosen from the list built in tick: 0 is equip, 1 is inlay and 2 is
		// unequip.
		Effect item;
		Effect[] items;
		
		switch (index) 
		{
			case 0:
				//find item
				if ( (item = this.items[slotIndex]).acceptFlag == 0) {
					GameManager.showPopup(this, "禁止使用装备！");
					break;
				}
				
				if ((items = GameManager.itemLib.findItems(item.acceptFlag, false)).length == 0) {
					GameManager.showPopup(this, "没有找到对应的物品！");
					break;
				}
					
				// Focus moves to the item menu, so tick only updates the cursor until onConfirm or
				// onCancel give focus back.
				setFocused(false);
				menuCursor.setVisible(true);
				itemMenu.setSelected(0);
				itemMenu.setSlots(items, 2, 5);	
				
				pendingSlot = 0;
				return;
			
			case 1:
				//镶嵌
				item = this.getCurrentItem();
				if (item.item != null)
				{
					Effect[] gems = GameManager.itemLib.getSlots(8);
					if (gems == null){
						GameManager.showPopup(this, "没有找到可镶嵌的材料！");
						break;
					}
					(new CraftScreen(this.getCurrentItem(), 0)).open(this);  
				}
				break;
			case 2:
				//卸载
				if (this.items[slotIndex].item != null)
				{
					int result = GameManager.itemLib.findFreeSlot(this.items[slotIndex].item.getType());   //查找背包中的空位
					// A non-positive result from findFreeSlot is treated as a full bag, and the
					// slot is left as it is.
					if (result <= 0)  {
						GameManager.showPopup(this, "背包已满，不能卸载，请清洗背包");
						return;
					}
					this.items[slotIndex].swap(GameManager.itemLib.takeItem( GameManager.itemLib.getLastIndex() ) ); //数据交换
					Sound.onEquipped(roles[classIndex], this);
				}
				break;
			default:
				break;
		}
	}
	
	private Effect getCurrentItem() {
		return this.items[this.slotIndex];
	}

	/** 绘制 */
	protected final void draw(OffsetGraphics g) {		
		//背景
		slotGrid.paint(g);
		
		//画脸
		g.drawTile(Config.getImage("uihead"), 94,138,
				Config.getImage("uihead").getWidth()/3,
				Config.getImage("uihead").getHeight(),
				0,roles[classIndex].tier - 1 , Graphics.HCENTER | Graphics.VCENTER);
		
		//装备项
		for (int i = 0; i < items.length - 1; i++) {
			// Cell i is drawn at column i % 2 and row i / 2, with cells 68 px apart across and 30
			// px apart down.
			items[i].draw(g, slotX + (i % 2) * (slotSize + 20) ,
					slotY + (i / 2) * (slotSize -18) );
		}

		//画数字
		attack = roles[classIndex].getStat("act");   //攻击力
		defense = roles[classIndex].getStat("def");  //防御力
        miss = roles[classIndex].getStat("miss");        //躲闪
        hitRate = roles[classIndex].getStat("mingzhong");  //命中
        critRate = roles[classIndex].getStat("baoji");     //暴击
        resist = roles[classIndex].getStat("dikang");   //抗性
        
		level = roles[classIndex].getStat("level");    	//等级
		hp = roles[classIndex].getStat("hp");				//HP
		mp = roles[classIndex].getStat("mp");				//MP 
		evade = roles[classIndex].getStat("benneng");		//本能
		
		rating = roles[classIndex].getExp();          //经验
		
		Draw.drawNumber(g, numberImage, level, 170, 101, Graphics.HCENTER | Graphics.VCENTER, 0);
        // The last argument is 1 for a negative value and 0 otherwise; level, HP, MP and instinct
        // always pass 0.
        Draw.drawNumber(g, numberImage, attack, 170, 116, Graphics.HCENTER | Graphics.VCENTER, attack < 0 ? 1 : 0);
        Draw.drawNumber(g, numberImage, defense, 170, 128, Graphics.HCENTER | Graphics.VCENTER, defense < 0 ? 1 : 0);
        Draw.drawNumber(g, numberImage, miss, 170, 142, Graphics.HCENTER | Graphics.VCENTER, miss < 0 ? 1 : 0);
        Draw.drawNumber(g, numberImage, hitRate, 170, 155, Graphics.HCENTER | Graphics.VCENTER, hitRate < 0 ? 1 : 0);
        Draw.drawNumber(g, numberImage, critRate, 170, 167, Graphics.HCENTER | Graphics.VCENTER, critRate < 0 ? 1 : 0);
        Draw.drawNumber(g, numberImage, resist, 170, 181, Graphics.HCENTER | Graphics.VCENTER, resist < 0 ? 1 : 0);
        
        Draw.drawNumber(g, numberImage, hp, 92, 205, Graphics.HCENTER | Graphics.VCENTER, 0);		//HP
        Draw.drawNumber(g, numberImage, mp, 164, 205, Graphics.HCENTER | Graphics.VCENTER, 0);		//MP 
        Draw.drawNumber(g, numberImage, evade, 89, 221, Graphics.HCENTER | Graphics.VCENTER, 0);	//本能
        
        //画经验条
        drawScaledImage(g,exitIcon,83,238, rating, roles[classIndex].getMaxExp(), 0);
        //画名字
        for (int i = 0; i < roles.length; i++) {
        	// The name sheet has six rows. Kind 1 uses row 0, kind 3 uses row 2 and any other kind
        	// uses row 1, and the selected member adds 3, so a selected kind 3 member uses row 5.
        	int index = ( roles[i].kind == 1) ? 0 : (roles[i].kind == 3 ? 2 : 1);
        	if (classIndex == i)
        		index += 3;
        	g.drawTile(nameIcon, nameX + nameSpacing *i, nameY, nameIcon.getWidth(), 
        			nameIcon.getHeight()/6, 0, index, Graphics.HCENTER | Graphics.VCENTER);
        }
        
		//选中框
		if (mode == 1) {
			highlightGrid.setPosition(slotX + Effect.cellSize / 2 + (slotIndex % 2) * 68, 
					slotY + Effect.cellSize / 2 + (slotIndex / 2) * 30);
			highlightGrid.paint(g);
		}
		
		//指针
		if (!isFocused())
		{
			// Returning here skips the tooltip while the item menu has focus.
			menuCursor.paint(g); 
			return;
		}
		else
		{
			//ToolTip
			if (mode == 1)
			{
				tooltip.setPosY(slotY + Effect.cellSize / 2 + (slotIndex / 2) * 30);    //tooltip 位置调整
				tooltip.draw(g);
			}
		}

	}
	
	/*
	 * 按比例裁剪后绘制图片，最后恢复剪切区
	 */
	public static void drawScaledImage(OffsetGraphics g, Image m, int x, int y, int numerator, 
			int denominator, int anchor)
	{
		//把剪切区存起来
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		// The clip width is the image width scaled by numerator/denominator, multiplying first so
		// that small ratios are not truncated to zero. For example, width 100 with 30 of 120 shows
		// 25 px. A zero denominator throws ArithmeticException.
		g.setClip(x, y, numerator * m.getWidth() / denominator, 
				m.getHeight());
		
		g.drawImage(m, x, y, 0);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		
	}

	/** 执行操作 */
	public final void onConfirm() {
		Effect menuspec = itemMenu.getSelectedSlot();
		// For an entry of kind 3, the slot is swapped with the entry and the entry's item is then
		// added to the bag, with no canEquip check.
		if (menuspec.kind == 3)
		{
			items[slotIndex].swap(menuspec);
			GameManager.itemLib.add(menuspec.item);
		} else {
			// If canEquip refuses, the method returns with the item menu still focused and the
			// cursor still shown.
			if (!menuspec.item.canEquip(this, roles[classIndex]))
				return;

			menuspec.swap(items[slotIndex]);
			Sound.onEquipped(roles[classIndex], this);
			tooltip.setSprite(items[slotIndex].item);
		}
		setFocused(true);
		menuCursor.setVisible(false);
		// Within this panel, suspended is cleared again only when the player leaves from mode 0.
		GameManager.suspended = true;
	}

	/** 取消操作 */
	public final void onCancel() {
		setFocused(true);
		menuCursor.setVisible(false);
	}
}
