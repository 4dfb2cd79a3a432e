/*
 * Keeps a growable array of Creature effect records attached to one Hero, registering each with
 * the hero's stats when stored and unregistering it on removal. add either merges a new record
 * into a stored one with the same ID (buffStats[5]) or appends it, and may attach a visual
 * controller through Hero.createEffect. tickAll, decayAll and the remove methods shrink the list
 * through removeAt. Records whose controllers share a state form a group in which stackGroup
 * pauses all but one controller, so each removal of a record with positive duration re-runs that
 * grouping. Here speed is the remaining turn count, and -1 means it never counts down.
 */
package unnamed;

/**
 * 效果列表，管理角色当前身上附着的所有状态效果（Buff/Debuff）。
 * 负责效果的添加、刷新、衰减、移除、特效绑定等全部生命周期管理。
 */
public final class EffectList
{
    /** 所属角色实例 */
    private Hero           host;

    /** 效果数组，动态扩容，初始容量5 */
    private Creature[]     effects;

    /** 效果数量 */
    private int            count;

    public EffectList(final Hero host)
    {
        this.effects = new Creature[5];
        this.host = host;
    }

    /**
     * 按效果ID批量移除。
     *
     * @param effectId 效果ID
     */
    public final void removeById(final int effectId)
    {
        Creature creature;
        for (int i = 0; i < this.count; ++i)
        {
            creature = this.effects[i];
            if (creature.buffStats[5] == effectId)
            {
                this.removeAt(i);
                // removeAt shifts the next record into slot i, so the index steps back; without
                // this the record after a removed one would be skipped.
                --i;
            }
        }
    }

    /**
     * 按效果类型掩码批量移除。
     *
     * @param typeMask 类型掩码（与效果的 power 字段按位匹配）
     */
    public final void removeByMask(final int typeMask)
    {
        // A zero mask matches nothing, so returning early only skips the scan.
        if (typeMask == 0)
        {
            return;
        }
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            // Matches when any bit is shared: mask 0b0110 removes records whose power is 0b0010 or
            // 0b0100.
            if ((creature.power & typeMask) != 0x0)
            {
                this.removeAt(i);
                --i;
            }
        }
    }

    /**
     * 同步绑定了同类特效（controller.state 相同）的效果：先全部停用输入，
     * 若该效果为永久效果则启用其自身特效，否则启用排序后首个效果的特效。
     * 剩余时间为0的效果会先释放自身特效。
     *
     * @param creature 触发刷新的效果对象
     */
    private final void stackGroup(final Creature creature)
    {
        // Records without a controller take no part in grouping.
        final GameScreenController controller = creature.home;
        if (controller == null)
        {
            return;
        }
        // A record at zero turns is being removed, so its controller is ended and detached first.
        // That keeps it out of the group collected below, while the local controller still
        // supplies the state to match.
        if (controller != null && creature.speed == 0)
        {
            controller.onActionEnd();
            creature.home = null;
        }

        // Pauses every record whose controller has the same state and collects it, so at most one
        // is resumed at the end.
        final Creature[] array = new Creature[this.count];
        int activeCount = 0;
        for (int i = 0; i < this.count; ++i)
        {
            final GameScreenController other = this.effects[i].home;
            if (other != null && other.state == controller.state)
            {
                other.setPlaying(false);
                array[activeCount] = this.effects[i];
                ++activeCount;
            }
        }
        if (activeCount == 0)
        {
            return;
        }
        // A never-expiring record keeps its own controller playing over the rest of the group.
        if (creature.speed == -1)
        {
            controller.setPlaying(true);
            return;
        }
        // For each position holding a finite record, any later finite record with equal or greater
        // speed is swapped in. When the first collected record is finite, position 0 ends with the
        // longest remaining time: speeds 3, 5, 2 become 5, 3, 2, and the 5-turn record's
        // controller plays.
        for (int i = 0; i < activeCount; ++i)
        {
            if (array[i].speed != -1)
            {
                int count = activeCount - 1;
                for (; count > i; --count)
                {
                    if (array[count].speed != -1 && array[count].speed >= array[i].speed)
                    {
                        final Creature swap = array[count];
                        array[count] = array[i];
                        array[i] = swap;
                    }
                }
            }
        }
        array[0].home.setPlaying(true);
    }

    /**
     * 对 buffStats[4] > 0 的效果逐回合衰减层数，层数为1时直接移除。
     */
    public final void decayAll()
    {
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            // Only records with positive buffStats[4] decay, and kind serves as the layer count
            // here. A record at 3 layers drops to 2, while one at 1 or below is removed through
            // removeAt, which also regroups its visual.
            final boolean b = (creature.buffStats[4] > 0x0);
            if (b)
            {
                if (creature.kind > 1)
                {
                    --creature.kind;
                }
                else
                {
                    this.removeAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * True on the first record whose buffStats[5] equals effectId; an empty list gives false.
     */
    public final boolean hasId(final int effectId)
    {
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            if (creature.buffStats[5] == effectId)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any record's power shares a bit with typeMask, so a zero mask always gives false.
     */
    public final boolean hasMask(final int typeMask)
    {
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            if ((creature.power & typeMask) != 0x0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加效果到列表：
     * <ul>
     * <li>剩余时间为0，或宿主已有匹配的 Buff 时，直接视为成功</li>
     * <li>列表中已有激活效果时，新的激活效果仅在同ID时被接受，并延长该效果的持续时间</li>
     * <li>buffStats[1] &gt;= 0 时与同ID效果合并：buffStats[1] &gt; 0 可叠层，数值乘以当前层数，
     * 否则取较大值；持续时间取较大值</li>
     * <li>type=8 时移除宿主匹配到的效果</li>
     * </ul>
     * 未合并时加入列表；若类型 ∈ {1,7,8,5,9,10} 且有特效ID，会创建对应的视觉特效。
     *
     * @param creature 待添加的效果对象
     * @return false-与已有激活效果冲突而被拒绝
     */
    public final boolean add(final Creature creature)
    {
        // A zero-turn record is reported as accepted but is not stored.
        if (creature.speed == 0)
        {
            return true;
        }
        // The same applies when the host already reports a matching buff.
        if (this.host.hasMatchingBuff(creature))
        {
            return true;
        }
        // 查找列表中第一个处于激活状态的效果
        Creature active = null;
        for (int i = 0; i < this.count; ++i)
        {
            if (this.effects[i].isActive())
            {
                active = this.effects[i];
                break;
            }
        }
        // Only one active record is kept. A new active record with the same ID extends the stored
        // one to the larger turn count, or to -1 if either never expires. One with another ID is
        // rejected with false, and an inactive new record skips this check.
        if (active != null && creature.isActive())
        {
            if (active.buffStats[5] == creature.buffStats[5])
            {
                if (creature.speed != -1 && active.speed != -1)
                {
                    active.speed = (short) Math.max(active.speed, creature.speed);
                    return true;
                }
                active.speed = -1;
                return true;
            }
            return false;
        }
        // Each record that gets past these checks is bound to the host before it is merged or
        // stored.
        creature.setTarget(this.host);
        int merged = 0;
        // The signed byte in buffStats[1] is the stack cap. A negative cap disables merging, so a
        // record whose ID is already present is then stored as a separate entry.
        if ((byte) creature.buffStats[1] >= 0)
        {
            for (int n = 0; n < this.count; ++n)
            {
                final Creature existing = this.effects[n];
                if (existing.buffStats[5] != creature.buffStats[5])
                {
                    continue;
                }
                // Only the first record with the same ID is merged, because the loop breaks after
                // it. Its bonus is reverted before amount changes, and applyEvent runs once the
                // new values are set.
                creature.home = existing.home;
                existing.revertBonus();
                if ((byte) creature.buffStats[1] > 0)
                {
                    // With a cap of 3, a stored record at 2 layers and a new amount of 10, the
                    // result is 3 layers and amount 30. At the cap, amount only takes the larger
                    // value.
                    if (existing.kind < (byte) existing.buffStats[1])
                    {
                        ++existing.kind;
                        existing.amount = creature.amount * existing.kind;
                    }
                    else
                    {
                        existing.amount = Math.max(existing.amount, creature.amount);
                    }
                }
                else
                {
                    existing.amount = Math.max(existing.amount, creature.amount);
                }
                ++merged;
                // Turns take the larger value, but a never-expiring new record makes the merged
                // one never expire. The result is copied back to the incoming record, which is not
                // stored.
                existing.speed = (short) Math.max(existing.speed, creature.speed);
                if (creature.speed < 0)
                {
                    existing.speed = -1;
                }
                creature.speed = existing.speed;
                existing.applyEvent((byte) 1);
                break;
            }
            // A type 8 record then removes every stored record that the host reports as matching.
            if (creature.type == 8)
            {
                for (int n = 0; n < this.count; ++n)
                {
                    if (this.host.hasMatchingBuff(this.effects[n]))
                    {
                        this.removeAt(n);
                        --n;
                    }
                }
            }
        }
        if (merged == 0)
        {
            // When the array is full it grows by exactly one slot.
            if (this.count == this.effects.length)
            {
                final Creature[] effects = new Creature[this.count + 1];
                System.arraycopy(this.effects, 0, effects, 0, this.count);
                this.effects = effects;
            }
            this.host.stats.addModifier(creature);
            this.effects[this.count] = creature;
            ++this.count;
            // Only these types get a new visual, and only with a positive duration and no
            // controller taken over from a merge; merged records never reach this point.
            if ((creature.type == 1 || creature.type == 7 || creature.type == 8 || creature.type == 5
                    || creature.type == 9 || creature.type == 10) && creature.home == null && creature.duration > 0)
            {
                final GameScreenController controller = Hero.createEffect(creature.duration, creature.buffStats[2], this.host, this.host);
                // The controller starts paused unless the host equals its own opponent; stackGroup
                // decides which controller in a group plays when it runs.
                if (!this.host.equals(this.host.opponent))
                {
                    controller.setPlaying(false);
                }
                controller.disable(false);
                this.host.addHitEffect(controller);
                creature.home = controller;
            }
        }
        return true;
    }

    /**
     * 刷新所有有特效绑定的效果，对它们的绑定动画进行同步管理。
     */
    public final void refreshAll()
    {
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            // stackGroup runs once for each record with positive duration, so a permanent record
            // in a group replays its own controller when it is the one processed.
            if (creature.duration > 0)
            {
                this.stackGroup(creature);
            }
        }
    }

    /**
     * 逐回合递减所有效果的剩余时间，降至0时移除。
     * speed==-1 的效果为永久效果，不递减。
     */
    public final void tickAll()
    {
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            // Each finite record loses one turn and is removed at zero or below, so a record at 1
            // leaves during this tick.
            if (creature.speed != -1)
            {
                --creature.speed;
                if (creature.speed <= 0)
                {
                    this.removeAt(i);
                    --i;
                }
            }
        }
    }

    public final int size()
    {
        return this.count;
    }

    /**
     * The index is checked against the array length, not count, so slots from count up to the
     * capacity return null.
     */
    public final Creature get(final int index)
    {
        return this.effects[index];
    }

    public final void clear()
    {
        for (int i = 0; i < this.count; ++i)
        {
            final Creature creature = this.effects[i];
            // Controllers are ended without regrouping, since every record leaves together.
            if (creature.duration > 0 && creature.home != null)
            {
                creature.home.onActionEnd();
                creature.home = null;
            }
            this.host.stats.removeModifier(creature);
            this.effects[i] = null;
        }
        this.count = 0;
    }

    /**
     * 移除指定位置的效果，后续元素前移一位，
     * 遍历中调用时需将循环下标回退一位。
     *
     * @param index 移除位置
     * @return true-移除成功
     */
    private boolean removeAt(final int index)
    {
        // Callers pass a non-negative index; an index at or past count returns false and changes
        // nothing.
        if (this.count <= 0 || index >= this.count)
        {
            return false;
        }
        final Creature[] array = this.effects;
        final Creature creature = array[index];
        // Speed is zeroed before stackGroup so that this record's controller is ended and
        // detached, and one of the remaining group is resumed.
        creature.speed = 0;
        if (creature.duration > 0)
        {
            this.stackGroup(creature);
        }
        this.host.stats.removeModifier(creature);
        if (this.count > 1)
        {
            // Shifts later records left by one; the freed last slot is nulled once count drops.
            for (int i = index; i < this.count; ++i)
            {
                if (i < this.count - 1)
                {
                    array[i] = array[i + 1];
                }
            }
        }
        --this.count;
        array[this.count] = null;
        return true;
    }

}
