/*
 * An equipment slot that keeps its gear's item list in step with what it holds. Each item that is
 * placed, stacked, replaced or unlinked is added to or removed from the gear together with its
 * attachment.
 */
package unnamed;

/**
 * Slot that adds and removes the items it holds, and their attachments, to and from its gear.
 */
final class InventorySlot extends Effect
{

  private Gear inventory;

  private InventorySlot(Gear gear, int inventoryIndex, int state, byte type)
  {
    super((byte)1, state);
    this.inventory = gear;
    // The index becomes the accept flag that equipItem compares against an item's effect flags.
    this.acceptFlag = (short)inventoryIndex;
  }

  InventorySlot(Gear gear, int owner, int state)
  {
    this(gear, owner, state, (byte)0);
  }

  /**
   * A null item leaves the slot unchanged and returns false.
   */
  public final boolean placeItem(Item item)
  {
    if (item != null)
    {
      this.item = item;
      this.inventory.addItem(this.item);
      if (this.item.attachment != null)
      {
        this.inventory.addItem(this.item.attachment);
      }
      return true;
    }
    return false;
  }

  public final void addStack(Item item)
  {
    if (item == null)
    {
      return;
    }
    this.inventory.addItem(item);
    if (item.attachment != null)
    {
      this.inventory.addItem(item.attachment);
    }
  }

  /**
   * Drops the current item's gear entries before adding the new ones, then lets Effect store the
   * item; newItem must not be null.
   */
  protected final void replaceStack(Item newItem)
  {
    if (this.item != null)
    {
      Gear.removeItem(this.inventory, this.item);
      if (this.item.attachment != null)
      {
        Gear.removeItem(this.inventory, this.item.attachment);
      }
    }
    this.inventory.addItem(newItem);
    if (newItem.attachment != null)
    {
      this.inventory.addItem(newItem.attachment);
    }
    super.replaceStack(newItem);
  }

  public final void removeStack(Item item)
  {
    if (item == null)
    {
      return;
    }
    Gear.removeItem(this.inventory, item);
    if (item.attachment != null)
    {
      Gear.removeItem(this.inventory, item.attachment);
    }
  }

  /**
   * Gear entries are removed while this.item still holds the old item, before Effect.unlink runs.
   */
  protected final void unlink(Effect slot)
  {
    if (this.item != null)
    {
      Gear.removeItem(this.inventory, this.item);
      if (this.item.attachment != null)
      {
        Gear.removeItem(this.inventory, this.item.attachment);
      }
    }
    super.unlink(slot);
  }
}
