/*
 * Turns menu results on the library grid into item actions. onEvent receives an event code and the
 * index of the chosen entry. It then either acts on the selected cell at once (equip, sell,
 * discard one, give to a party member) or opens a follow-up. A follow-up is an item detail menu, a
 * two-choice confirm menu, a list of item names, or the crafting screen in attach mode. Every
 * follow-up is opened with this widget as its parent.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;

final class ItemActionWidget extends ItemGrid
{

  private final GameScreen gameScreen;

  ItemActionWidget(final GameScreen gameScreen, Screen screen, int cols, int rows, Effect[] slots, FightScreen host)
  {
    // The grid is built 5 by 5 over the given slots.
    super(screen, 5, 5, slots, host);
    this.gameScreen = gameScreen;
  }

  public final void onEvent(byte event, int arg)
  {
    Effect effect;
    Object obj;
    switch (event)
    {
      // The same actions appear under different arg numbers for each event, so arg must match that
      // event's own entry order. For example, crafting is arg 1 here but arg 2 under event 1.
      case -10:
        switch (arg)
        {
          case 0:
            this.gameScreen.equipItem(this.getSelectedSlot());
            return;
          case 1:
            if (GameManager.itemLib.getSlots(8) != null)
            {
              // Crafting opens only when the library has category-8 slots, the same query
              // CraftScreen fills its grid from. Otherwise a popup reports it on the top scene.
              new CraftScreen(this.getSelectedSlot(), 1).open(this);
              return;
            }
            GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "找不到可镶嵌的材料");
            return;
        }
        return;
      case -9:
        // Confirm menus open beside the selected cell. x is one cell past its column and y is its
        // row, and each step is cellSize plus cellWidth or cellHeight. If cellSize were 24, with
        // cellWidth 3, column 2 and posX 10, then x = 3 × 27 + 10 = 91.
        new ItemListMenu(this, new String[]
        {
          "确定", "取消"
        }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
        return;
      case -8:
        effect = this.getSelectedSlot();
        if (effect.item == null)
        {
          return;
        }
        // Opens the detail menu only for an occupied cell; an empty cell does nothing.
        new ItemListMenu(this, effect.item, (byte)-3).open(this);
        return;
      case -7:
        switch (arg)
        {
          case 0:
            effect = this.getSelectedSlot();
            if (effect.item == null)
            {
              return;
            }
            new ItemListMenu(this, effect.item, (byte)-3).open(this);
            return;
          case 1:
            new ItemListMenu(this, new String[]
            {
              "确定", "取消"
            }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
            return;
        }
        return;
      case -6:
        switch (arg)
        {
          case 0:
            // Lists item names in a menu of type 5, placed like the confirm menu.
            new ItemListMenu(this, this.getItemNames(), (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)5).open(this);
            return;
          case 1:
            new ItemListMenu(this, new String[]
            {
              "确定", "取消"
            }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
            return;
        }
        return;
      case -5:
        switch (arg)
        {
          case 0:
            new ItemListMenu(this, this.getItemNames(), (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)5).open(this);
            return;
          case 1:
            effect = this.getSelectedSlot();
            if (effect.item == null)
            {
              return;
            }
            new ItemListMenu(this, effect.item, (byte)-3).open(this);
            return;
        }
        return;
      case -4:
        switch (arg)
        {
          case 0:
            new ItemListMenu(this, this.getItemNames(), (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)5).open(this);
            return;
          case 1:
            effect = this.getSelectedSlot();
            if (effect.item == null)
            {
              return;
            }
            new ItemListMenu(this, effect.item, (byte)-3).open(this);
            return;
          case 2:
            new ItemListMenu(this, new String[]
            {
              "确定", "取消"
            }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
            return;
        }
        return;
      case -3:
        // Sells arg units of the selected item, whose cell must be occupied. The new count is
        // stored as a byte, and only a count of exactly 0 empties the cell. Coins gained are arg
        // times price divided by 10 in integer division: selling 3 at price 25 gives 75 / 10 = 7.
        Item item = this.getSelectedSlot().item;
        int count = item.count - arg;
        item.count = (byte) count;
        if (count == 0)
        {
          this.getSelectedSlot().item = null;
        }
        Config.coins += arg * item.getPrice() / 10;
        // Selling 0 units adds no coins and shows no popup.
        if (arg > 0)
        {
          GameManager.showPopup(this, new StringBuffer().append("出售成功，获得金币").append(arg * item.getPrice() / 10).toString());
        }
        return;
      case -2:
        switch (arg)
        {
          case 0:
            this.gameScreen.equipItem(this.getSelectedSlot());
            return;
          case 1:
            if (GameManager.itemLib.getSlots(8) != null)
            {
              new CraftScreen(this.getSelectedSlot(), 1).open(this);
              return;
            }
            GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "找不到可镶嵌的材料");
            return;
          case 2:
            obj = this.getSelectedSlot();
            if (((Effect)obj).item == null)
            {
              return;
            }
            new ItemListMenu(this, ((Effect)obj).item, (byte)-3).open(this);
            return;
        }
        return;
      case -1:
        switch (arg)
        {
          case 0:
            this.gameScreen.equipItem(this.getSelectedSlot());
            return;
          case 1:
            if (GameManager.itemLib.getSlots(8) != null)
            {
              new CraftScreen(this.getSelectedSlot(), 1).open(this);
              return;
            }
            GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "找不到可镶嵌的材料");
            return;
          case 2:
            new ItemListMenu(this, new String[]
            {
              "确定", "取消"
            }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
            return;
        }
        return;
      case 1:
        switch (arg)
        {
          case 0:
            this.gameScreen.equipItem(this.getSelectedSlot());
            return;
          case 1:
            obj = this.getSelectedSlot();
            if (((Effect)obj).item == null)
            {
              return;
            }
            new ItemListMenu(this, ((Effect)obj).item, (byte)-3).open(this);
            return;
          case 2:
            if (GameManager.itemLib.getSlots(8) != null)
            {
              new CraftScreen(this.getSelectedSlot(), 1).open(this);
              return;
            }
            GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "找不到可镶嵌的材料");
            return;
          case 3:
            new ItemListMenu(this, new String[]
            {
              "确定", "取消"
            }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
            return;
        }
        return;
      case 2:
        switch (arg)
        {
          case 0:
            effect = this.getSelectedSlot();
            if (effect.item == null)
            {
              return;
            }
            // Discards one unit: a stack of 2 becomes 1, and a stack of 1 empties the cell.
            int c = effect.item.count;
            if (c > 1)
            {
              --effect.item.count;
              return;
            }
            effect.item = null;
        }
        return;
      case 3:
        new ItemListMenu(this, new String[]
        {
          "确定", "取消"
        }, (this.col + 1) * (Effect.cellSize + this.cellWidth) + this.getPosX(), this.row * (Effect.cellSize + this.cellHeight) + this.getPosY(), (byte)2).open(this);
        return;
      case 5:
        // arg is an index into the party members. The selected item is handed to that member's
        // gear, then one unit leaves the cell, which must be occupied.
        Gear gear = GameManager.party.getMembers()[arg];
        gear.addItem(this.getSelectedSlot().item);
        int c = this.getSelectedSlot().item.count;
        if (c > 1)
        {
          --this.getSelectedSlot().item.count;
        }
        else
        {
          this.getSelectedSlot().item = null;
        }
        GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "使用成功");
        return;
    }
  }
}
