/*
 * Models one battle unit: it keeps its position, its Gear stats, skill and item cooldowns, buffs
 * and sprite, and draws itself with health and mana bars and several effect lists. Actions run
 * through runStateMachine, which stores the next state in pendingAction; the sprite's
 * onAnimationEnd, onActionEnd and onEffectEnd callbacks replay that state, so a windup, hit
 * reaction or death chains frame by frame. At the attacker's hit frame, onHitFrame makes each
 * enemy run executeAction, which reads the attacker's one-shot fields (comboCount, counterDamage,
 * counterEffectId) and its own actionType and actionValue, applies them and clears them.
 * updateState steps a per-turn phase counter and returns true once phase 4 wraps back to 0.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import java.util.Vector;

/** 英雄角色 */
public final class Hero implements Controllable, Indexed, Lifecycle, Target {

    /**
     * Logical position; initialize and setPosition narrow the ints to short, and setPosition moves
     * the sprite onto it.
     */
    public short posX, posY;
    /** 英雄编号 */
    public byte heroId;
    public byte side;
    /**
     * Shared stats object; it also supplies the skill and item lists and the bonus fields that
     * updateState, tickBuffs and draw test.
     */
    public Gear stats;
    /**
     * When positive on a type 0 hit, executeAction shakes the canvas with it; executeAction clears
     * it after every hit.
     */
    public short soundId;
    /** 是否绘制 */
    private boolean active = true;
    /**
     * Faction 2 selects facing code 2 in attachCell, skips the modifier animations in draw and
     * lets a killing blow in finishTurn call setResource on the opponent; faction 1 is passed as a
     * flag to BattleScreen.addEffect and allows the extra-life revival in updateState.
     */
    public byte faction;
    /**
     * State that runStateMachine replays when the sprite reports the end of an animation, action
     * or effect; 0 returns to idle.
     */
    private byte pendingAction;
    /**
     * Current state. 4 is rewritten to 3 at once, and 7 ends in finishTurn, which sets 0 or 3; 6
     * is kept only when fighting was already set.
     */
    private byte state;
    /**
     * Set in state 1 when the first enemy shares this unit's faction, right after the sprite was
     * flipped to face it; read and reset through isComboOf and clearCombo.
     */
    private boolean combo;
    /**
     * Target index from setPendingSkill; 0 after resetTurn and -1 after the turn closes, and any
     * negative value makes isCounterReady true.
     */
    private byte pendingHit;
    /** 是否有待替换的角色动画 */
    private boolean hasPendingSprite;
    /** 激活状态(渲染护盾) */
    private boolean shield;
    public boolean hit;
    /** 死亡/被击败 */
    public boolean defeated;
    /** 标识技能行动进行中 */
    private boolean fighting;

    /**
     * Targets of the current action, set through setEnemies; state 1 and playSkillEffect use only
     * element 0, while onHitFrame visits all of them.
     */
    private Hero[] enemies;

    /**
     * Created in initialize; ticked each turn, refreshed on every hit, decayed after a type 0 hit
     * and cleared on defeat.
     */
    public EffectList buffs;
    /** 角色动画 */
    private ActorSprite cell;
    /** 待替换的角色动画 */
    private ActorSprite pendingCell;
    /** 默认角色动画 */
    private ActorSprite homeCell;
    /** 关联英雄 */
    private Hero linkedHero;
    /** 基础技能 */
    private SkillData defaultSkill = GameManager.findTrick(1);
    /** 当前动作使用的技能 */
    private SkillData currentSkill;
    /** 携带的物品 */
    public Item equippedItem = null;
    /**
     * Frame records whose byte at index 2 equals heroId, rebuilt by loadFrames.
     */
    Vector rawBlocks;
    /** 技能列表 */
    CharacterList skillList;
    /**
     * Items whose skills share the cooldown ticking and clearing with skillList.
     */
    private CharacterList itemList;
    /**
     * Board taken from BattleScreen.board at construction; state 1 stashes this unit in it before
     * moving toward a target.
     */
    private EquipSlots battlefield;
    /**
     * Modifier animations created once on the first draw and painted behind the sprite.
     */
    private LayerManager floatingTexts = new LayerManager();
    /** 回合阶段 */
    private byte stepIndex;
    /**
     * Hit count of this unit's attack; above 1 it makes the target show mode 2 numbers, and the
     * target resets it to 1 after each hit.
     */
    public byte comboCount = 1;
    /** 目标攻击的对象 */
    public Hero opponent;
    /** 伤害反弹数值伤害 */
    public int counterDamage;
    /** 伤害反弹特效图片ID */
    public int counterEffectId;
    /** 受击处理类型(-1 表示无) */
    private byte actionType = -1;
    /** 攻击参数 */
    public int actionValue;
    /**
     * Effects drawn at two depths: hitEffects and castEffects are painted over the sprite,
     * damageEffects and statusEffects under it; placeEffect picks the front or back list of a pair
     * by the effect's state.
     */
    private final LayerManager hitEffects = new LayerManager();
    private final LayerManager damageEffects = new LayerManager();
    private final LayerManager castEffects = new LayerManager();
    private final LayerManager statusEffects = new LayerManager();
    /** 绘制次数 */
    private int initDrawCount;
    /**
     * Aura animation shown while blockBonus is positive, picked by tier on first need and dropped
     * when the bonus ends.
     */
    private GameScreenController loopEffect = null;
    /** 光环特效计数 */
    private int loopFrame = 0;

    /**
     * Starts with the shared board and the default skill as current; initialize may later replace
     * both skill fields.
     */
    public Hero() {
        battlefield = BattleScreen.board;
        currentSkill = defaultSkill;
    }

    /**
     * Returns the default chosen by gear kind in initialize, or trick 1 before that.
     */
    public final SkillData getDefaultSkill() {
        return defaultSkill;
    }

    /**
     * 初始化英雄参数
     *
     * @param sprite 角色动画
     * @param gear 角色属性
     */
    public final void initialize(ActorSprite sprite, Gear gear, int x, int y) {
        posX = (short) x;
        posY = (short) y;
        stats = gear;
        skillList = gear.getSkills();
        itemList = gear.getItems();
        // attachCell runs with init true, so the unit starts idle or, at zero health, in the
        // defeated state 3; homeCell is kept so resetCell can return to it.
        attachCell(sprite, true);
        homeCell = sprite;
        buffs = new EffectList(this);
        // The linked hero starts as the unit itself; hasMatchingBuff and counter animations read
        // it.
        linkedHero = this;
        // Kind 1 selects trick 2 and kind 0 trick 1; any other kind keeps the trick 1 set by the
        // field initializer.
        switch (gear.kind) {
            case 1:
                defaultSkill = GameManager.findTrick(2);
                break;
            case 0:
                defaultSkill = GameManager.findTrick(1);
                break;
        }
        currentSkill = defaultSkill;
    }

    public final ActorSprite getCell() {
        return cell;
    }

    /**
     * Binds a sprite as the current cell: registers this unit for its callbacks, flips it when its
     * facing flag differs from the faction code (2 for faction 2, else 1), shows frame 0 and moves
     * it onto the unit. With init the state comes from health; otherwise pendingAction is replayed
     * only when the unit is its own opponent, so opponent must be set then. updateEffects finally
     * re-anchors attached effects to the new sprite.
     */
    private void attachCell(ActorSprite sprite, boolean init) {
        sprite.setListener(this);
        int code = faction == 2 ? 2 : 1;
        if (sprite.flags != code) {
            sprite.flip();
        }
        sprite.setFrame((byte) 0);
        sprite.moveWithin(this, this, 0);
        this.cell = sprite;
        if (init) {
            runStateMachine(checkDefeat(false));
        } else if (opponent.equals(this)) {
            runStateMachine(pendingAction);
        }
        updateEffects();
    }

    /**
     * Loads the sprite now but defers the swap to executeAction, which attaches it at the moment
     * of impact and clears both pending fields.
     */
    public final void queueSprite(int spriteId) {
        pendingCell = GameManager.modeConfig.getSprite(spriteId);
        // 等到受击时再替换角色动画
        hasPendingSprite = true;
    }

    /**
     * Swaps to a queued sprite or back to the home sprite without attachCell, so no listener, flip
     * or move is applied here; the state is then rederived from health.
     */
    public final void resetCell() {
        if (pendingCell != null) {
            cell = pendingCell;
            pendingCell = null;
        } else {
            cell = homeCell;
        }
        // 按生命值刷新状态
        runStateMachine(checkDefeat(false));
        updateEffects();
    }

    public final boolean addBuff(Creature buff) {
        return buffs.add(buff);
    }

    public final void removeBuffById(int id) {
        buffs.removeById(id);
    }

    public final void removeBuffsByMask(int id) {
        buffs.removeByMask(id);
    }

    public final void setPosition(int x, int y) {
        posX = (short) x;
        posY = (short) y;
        cell.moveWithin(this, this, 0);
    }

    /**
     * 遍历冷却列表并递减
     */
    public final void tickBuffs() {
        // Cooldowns drop by one and stop at zero, so 1 and 0 both end at 0.
        for (int i = 0; i < skillList.size(); i++) {
            SkillData skillData = (SkillData) skillList.get(i);
            skillData.cooldown--;
            if (skillData.cooldown <= 0) {
                skillData.cooldown = 0;
            }
        }
        for (int i = 0; i < itemList.size(); i++) {
            Item itemData = (Item) itemList.get(i);
            SkillData skillData = itemData.skill;
            skillData.cooldown--;
            if (skillData.cooldown <= 0) {
                skillData.cooldown = 0;
            }
        }
        buffs.tickAll();
        // A unit at zero health or below gets no regeneration or poison this tick, though its
        // cooldowns and buffs still ticked.
        if (checkDefeat(false) == 3) {
            return;
        }
        // 回复更新
        if (stats.rangeCount > 0) {
            // Regeneration is a percentage of the hp stat: hp 200 with range 10 gives 200*10/100 =
            // 20, shown as a mode 0 number.
            int hp = stats.getStat("hp") * stats.range / 100;
            applyDamage(hp, false);
        }
        // 中毒更新
        if (stats.specialCount > 0) {
            // Poison passes the negated value, so applyDamage shows it as a mode 1 number.
            int damage = - stats.specialValue;
            applyDamage(damage, false);
        }
    }

    /**
     * 清零所有冷却
     */
    public final void clearCooldowns() {
        for (int i = 0; i < skillList.size(); i++) {
            SkillData skillData = (SkillData) skillList.get(i);
            skillData.cooldown = 0;
        }
        for (int i = 0; i < itemList.size(); i++) {
            Item item = (Item) itemList.get(i);
            SkillData skillData = item.skill;
            skillData.cooldown = 0;
        }
    }

    /**
     * Places the shared figure sprite 8 pixels above the getCellY anchor; draw paints it while
     * shield is true.
     */
    public final void setShield(boolean is) {
        shield = is;
        if (is) {
            BattleScreen.figureSprite.setPosition(getBaseX(), getCellY() - 8);
        }
    }

    /**
     * A null skill falls back to the default skill; the target index is stored either way.
     */
    public final void setPendingSkill(int target, SkillData skill) {
        pendingHit = (byte) target;
        if (skill == null) {
            currentSkill = defaultSkill;
            return;
        }
        currentSkill = skill;
    }

    /**
     * Clears target, phase, hit type and flags and restores the default skill before a new turn.
     */
    public final void resetTurn() {
        pendingHit = 0;
        stepIndex = 0;
        actionType = -1;
        currentSkill = defaultSkill;
        hit = false;
        defeated = false;
    }


    /**
     * Reuses the vector by emptying it; each entry must be a byte array of at least three bytes.
     */
    final void loadFrames(Vector frames) {
        if (rawBlocks == null) {
            rawBlocks = new Vector(2, 1);
        } else {
            rawBlocks.removeAllElements();
        }
        for (int i = 0; i < frames.size(); i++) {
            byte[] frame = (byte[]) frames.elementAt(i);
            if (frame[2] == heroId) {
                rawBlocks.addElement(frame);
            }
        }
    }

    /**
     * 控制是否绘制血条与特效
     */
    public final void setActive(boolean is) {
        active = is;
    }

    /** 战斗回合的阶段状态更新 */
    public final boolean updateState() {
        // A defeated unit hands any carried item to the inventory and jumps straight to the
        // closing phase.
        if (state == 3) {
            if (equippedItem != null) {
                FightScreen.addToInventory(equippedItem);
                equippedItem = null;
            }
            stepIndex = 4;
        }
        switch (stepIndex) {
            // Phases 0 and 1 only advance, so the act-or-skip decision comes on the third call.
            case 0:
                stepIndex += 1;
                break;
            case 1:
                stepIndex += 1;
                break;
            case 2:
                stepIndex += 1;
                // A faction 1 unit with an extra life is revived for this check and goes back to
                // the default skill.
                if (hasExtraLife() && faction == 1) {
                    defeated = false;
                    currentSkill = defaultSkill;
                }
                // Any of these skips the action and closes the turn on the next call: defeated,
                // not yet fighting with isCounterReady true, a positive dodgeBonus, or a positive
                // evadeBonus while the current skill targets 1.
                if (defeated) {
                    stepIndex = 4;
                } else if (!fighting && isCounterReady()) {
                    stepIndex = 4;
                } else if (hasCounterBonus()) {
                    stepIndex = 4;
                } else if (matchesSkillType(currentSkill.getTarget())) {
                    stepIndex = 4;
                } else {
                    // Otherwise the carried item is dropped and a BattleTurnThread runs the turn;
                    // stepIndex stays 3, which no case handles, until finishTurn(true) or
                    // forceEndState sets 4.
                    if (equippedItem != null) {
                        equippedItem = null;
                    }
                    new BattleTurnThread(this).start();
                }
                break;
            // The closing phase resets fighting and pendingHit, wraps to phase 0 and reports the
            // end by returning true.
            case 4:
                fighting = false;
                pendingHit = -1;
                stepIndex = 0;
                System.out.println("(英雄" + heroId + "):结束战斗！");
                return true;
        }
        return false;
    }

    /** 恢复满生命并刷新状态 */
    public final void recover(boolean is) {
        // 恢复生命
        stats.setCurrentHp(stats.getMaxHp());
        // With health at maximum, checkDefeat yields 0 whenever the maximum is positive, so the
        // unit returns to idle.
        stats.setResource(stats.getCurrentMp(), (byte) 0);
        runStateMachine(checkDefeat(false));
    }

    /**
     * Shows a mode 4 number and adds the amount through addResource with code 0.
     */
    private void applyHealing(int amount) {
        playEffect(amount, 4);
        stats.addResource(amount, (byte) 0);
    }

    /**
     * canSpawn forces mode 2 for combo hits; otherwise a negative amount shows mode 1 and zero or
     * more mode 0; the amount reaches Gear.applyDamage unchanged.
     */
    private void applyDamage(int damage, boolean canSpawn) {
        if (canSpawn) {
            playEffect(damage, 2);
        } else if (damage < 0) {
            playEffect(damage, 1);
        } else {
            playEffect(damage, 0);
        }
        stats.applyDamage(damage);
    }

    private int getCellX() {
        return cell.getX();
    }

    /**
     * Sprite Y plus anchor point 1; the bars, the shield and effects of state 1 hang from it.
     */
    private int getCellY() {
        return cell.getY() + cell.getPointY(1);
    }

    public final int getScreenTop() {
        return getCellY();
    }


    /**
     * Returns 3 at health 0 or below and 0 otherwise, so the result can go straight into
     * runStateMachine. With is true, the defeat of a faction 2 unit also calls setResource(2, 1)
     * on the opponent's stats, so opponent must be set.
     */
    private byte checkDefeat(boolean is) {
        int health = stats.getCurrentHp();
        if (health <= 0) {
            if (is && faction == 2) {
                opponent.stats.setResource(2, (byte) 1);
            }
            return 3;
        }
        return 0;
    }

    /**
     * Any faction other than 1 or 2 maps to 0.
     */
    public final byte getType() {
        if (faction == 1) {
            return 1;
        } else if (faction == 2) {
            return 2;
        }
        return 0;
    }

    public final boolean hasExtraLife() {
        if (stats.extraLives > 0) {
            return true;
        }
        return false;
    }

    public final int getSpeed() {
        return stats.getStat("sudu");
    }

    /**
     * Each case sets pendingAction so the sprite callback chains onward: 1 leads to 6, 3 to 4, 5
     * to 7, and 0 and 6 wait at 0.
     */
    public final void runStateMachine(byte action) {
        state = action;
        switch (state) {
            // 待机
            case 0:
                cell.setFrame((byte) 0);
                pendingAction = 0;
                break;
            // 准备施放攻击
            case 1:
                // For skills targeting 1, the unit's own hit and damage effects, and with them the
                // bars, are hidden; it is stashed on the board, flipped if the first enemy shares
                // its faction, and moved toward that enemy.
                if (currentSkill.getTarget() == 1) {
                    // 隐藏特效渲染
                    hitEffects.setEnabled(false);
                    damageEffects.setEnabled(false);
                    battlefield.stash(this);
                    if (enemies[0].faction == faction) {
                        cell.flip();
                        combo = true;
                    }
                    cell.moveWithin(enemies[0], this, 1);
                } else if (currentSkill.getId() == 14 || currentSkill.getId() == 21
                    || currentSkill.getId() == 24 || currentSkill.getId() == 25 || currentSkill.getId() == 19 || currentSkill.getId() == 16) {
                    // These skill ids also approach the first enemy, through moveTo and without
                    // stashing.
                    hitEffects.setEnabled(false);
                    damageEffects.setEnabled(false);
                    cell.moveTo(enemies[0], this);
                }
                // A positive damage value names an animation added paused at frame 4 to the shared
                // layers, offset (-43, 0) for skill 3 and (-8, -10) otherwise; onHitFrame starts
                // it.
                int power = currentSkill.getDamage();
                if (power > 0) {
                    GameScreenController effect = GameManager.modeConfig.getAnimation(power);
                    effect.setPlaying(false);
                    effect.getView().setFrame((byte) 4);
                    switch (currentSkill.getId()) {
                        case 3:
                            addEffectAtOffset(effect, -43, 0);
                            break;
                        default:
                            addEffectAtOffset(effect, -8, -10);
                    }
                }
                // When the windup animation ends, state 6 runs.
                pendingAction = 6;
                // The skill's range picks the attack frame; if the sprite answers -1, frame 4 is
                // used, or 5 for skills targeting 2.
                byte frameState = currentSkill.getRange();
                frameState = cell.setFrame(frameState);
                if (frameState == -1) {
                    byte frameIndex = 4;
                    if (currentSkill.getTarget() == 2) {
                        frameIndex = 5;
                    }
                    cell.setFrame((byte) frameIndex);
                }
                break;
            case 3:
                // Death forces health to 0 and plays frame state (2, 3); its end runs state 4,
                // which settles in 3 and clears the buffs.
                stats.setCurrentHp(0);
                pendingAction = 4;
                cell.setFrameState((byte) 2, (byte) 3);
                break;
            case 4:
                state = 3;
                buffs.clear();
                break;
            case 5:
                // The hit reaction shows again the lists addStatusEffect hid; after frame 1, state
                // 7 resolves counters and health.
                castEffects.setEnabled(true);
                statusEffects.setEnabled(true);
                pendingAction = 7;
                cell.setFrame((byte) 1);
                break;
            case 6:
                // Only an arrival while not fighting marks fighting, starts FinishTurnThread and
                // returns to idle; a later arrival leaves state 6 with nothing pending.
                pendingAction = 0;
                if (fighting) {
                    break;
                } else {
                    fighting = true;
                    new FinishTurnThread(this).start();
                }
                state = 0;
                runStateMachine(state);
                break;
            case 7:
                pendingAction = 0;
                // 执行反击伤害
                if (opponent.currentSkill.getTarget() == 1 && BattleScreen.hud.currentTarget.equals(this)) {
                    stats.applyEvent((byte) 3, this);
                    if (counterDamage > 0) {
                        opponent.applyDamage(-counterDamage, false);
                        if (counterEffectId > 0) {
                            GameScreenController effect = createEffect(counterEffectId, 1, linkedHero, opponent);
                            effect.disable(false);
                            opponent.addCastEffect(effect);
                            opponent.cell.setFrame((byte) 1);
                        }
                        counterDamage = 0;
                    }
                }
                // Either way health then decides between idle and the defeated state.
                finishTurn(false);
                break;
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * 按生命值刷新状态
     * @param force 为真时结束本回合
     */
    final void finishTurn(boolean force) {
        // checkDefeat gets true here, so a faction 2 unit dying at this point also grants its
        // opponent the resource.
        runStateMachine(checkDefeat(true));
        if (force) {
            stepIndex = 4;
        }
    }

    /**
     * Only when the linked hero's level is above 0: true if any kind 8 modifier shares a bit of
     * its slot mask with the creature's power, so slot 6 and power 4 match while slot 6 and power
     * 1 do not.
     */
    public final boolean hasMatchingBuff(Creature cre) {
        byte lvl = linkedHero.stats.level;
        if (lvl > 0) {
            CharacterList list = stats.getEffects((byte) 8);
            for (int i = 0; i < list.size(); i++) {
                Modifier b = (Modifier) list.get(i);
                if ((b.slot & cre.power) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for a negative target index, or when hit and dodge bonuses are both positive, crit and
     * evade both positive, or evade positive at tier 1; updateState treats true as a reason not to
     * act.
     */
    public final boolean isCounterReady() {
        if (pendingHit < 0) {
            return true;
        }
        int hitBonus = stats.hitBonus;
        int dodgeBonus = stats.dodgeBonus;
        int critBonus = stats.critBonus;
        int evadeBonus = stats.evadeBonus;
        if ((hitBonus > 0 && dodgeBonus > 0) || (critBonus > 0 && evadeBonus > 0) || (evadeBonus > 0 && stats.tier == 1)) {
            return true;
        }
        return false;
    }

    /**
     * True only for target 1 while evadeBonus is positive.
     */
    public final boolean matchesSkillType(int target) {
        int out = stats.evadeBonus;
        if (out > 0 && target == 1) {
            return true;
        }
        return false;
    }

    public final boolean hasCounterBonus() {
        int dodgeBonus = stats.dodgeBonus;
        if (dodgeBonus > 0) {
            return true;
        }
        return false;
    }

    /**
     * Skills without an effect id resolve at once on every enemy while in state 1, so enemies must
     * be set. Skills with an effect or a damage animation instead unpause every animation in both
     * shared battle layers, including those added paused by state 1 and playSkillEffect.
     */
    public final void onHitFrame() {
        System.out.println("触发施法或攻击行为！当前技能特效ID为：" + currentSkill.effectId);
        if (state == 1 && currentSkill.effectId <= 0) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].executeAction();
            }
        }
        if (currentSkill.effectId > 0 || currentSkill.getDamage() > 0) {
            for (int i = 0; i < BattleScreen.effectLayer.getLayerCount(); i++) {
                GameScreenController effect = (GameScreenController) BattleScreen.effectLayer.getLayer(i);
                effect.setPlaying(true);
            }
            for (int i = 0; i < BattleScreen.spriteLayer.getLayerCount(); i++) {
                GameScreenController effect = (GameScreenController) BattleScreen.spriteLayer.getLayer(i);
                effect.setPlaying(true);
            }
        }
    }

    /**
     * Runs on the unit being hit, with opponent as the attacker; actionType and actionValue must
     * be set on this unit beforehand.
     */
    private final void executeAction() {
        // 重新显示特效
        castEffects.setEnabled(true);
        statusEffects.setEnabled(true);
        SkillData skill = opponent.currentSkill;
        System.out.println("(英雄" + opponent.heroId + ")使用技能ID：" + skill.getId() + " 攻击(英雄" + heroId + ")" + "\n");
        // A sprite queued by queueSprite is swapped in now, at the moment of impact.
        if (hasPendingSprite) {
            attachCell(pendingCell, false);
            pendingCell = null;
            hasPendingSprite = false;
        }
        buffs.refreshAll();
        switch (actionType) {
            // A plain hit: the amount is shown in combo style when the attacker's comboCount is
            // above 1, any counter damage held by the attacker is dealt back to it with its
            // animation launched from the attacker, and state 5 plays the hit reaction.
            case 0: // 攻击
                applyDamage(actionValue, opponent.comboCount > 1);
                if (soundId > 0) {
                    GameCanvas.shake(true, soundId);
                }
                if (opponent.counterDamage > 0) {
                    opponent.applyDamage(opponent.counterDamage, false);
                    if (opponent.counterEffectId > 0) {
                        GameScreenController effect = createEffect(opponent.counterEffectId, 1, opponent, linkedHero);
                        effect.disable(false);
                        addCastEffect(effect);
                    }
                }
                buffs.decayAll();
                runStateMachine((byte) 5);
                break;
            // Types 1 and 2 only show a mode 3 number with value 1 or 0.
            case 1:
                playEffect(1, 3);
                break;
            case 2:
                playEffect(0, 3);
                break;
            case 3:
                // A self-targeted action does not settle the unit's state here.
                applyDamage(actionValue, false);
                if (!opponent.equals(this)) {
                    finishTurn(false);
                }
                break;
            case 5:
                applyHealing(actionValue);
                break;
            case 6:
                playEffect(actionValue, 4);
                stats.addResource(actionValue, (byte) 0);
                break;
            case 7:
                // With useFixedValue the value is a percentage: an hp stat of 300 and value 10
                // give an amount of 30, and an mp stat of 100 gives 10 healing.
                if (BattleActionHandler.useFixedValue) {
                    applyDamage(stats.getStat("hp") * actionValue / 100, false);
                    applyHealing(stats.getStat("mp") * actionValue / 100);
                } else {
                    applyDamage(actionValue, false);
                    applyHealing(actionValue);
                }
                break;
        }
        // 重置本次受击数据
        soundId = 0;
        // All one-shot hit data on both sides is cleared so the next hit starts from defaults.
        actionType = -1;
        opponent.actionType = -1;
        opponent.comboCount = 1;
        opponent.counterDamage = 0;
        opponent.counterEffectId = 0;
    }

    /**
     * All three sprite callbacks advance the same chain by replaying pendingAction.
     */
    public final void onAnimationEnd() {
        runStateMachine(pendingAction);
    }

    public final void onActionEnd() {
        runStateMachine(pendingAction);
    }

    public final void onEffectEnd() {
        runStateMachine(pendingAction);
    }

    /**
     * 受击时触发
     */
    public final void onHit() {
        executeAction();
    }

    /**
     * Builds a launched effect: animation pow in the given state, starting at the hero's visual
     * center and aimed at ctrl.
     */
    public static final GameScreenController createEffect(int pow, int state, Hero hero, Controllable ctrl) {
        GameScreenController effect = GameManager.modeConfig.getAnimation(pow);
        effect.selectState(state);
        effect.launchFrom(hero.getCenterX(), hero.getCenterY());
        effect.setCurrent(ctrl);
        return effect;
    }

    /**
     * Re-anchors the unit's own hit and damage effects after a sprite change, with the anchors
     * placeEffect uses; nothing moves once defeated.
     */
    private void updateEffects() {
        if (state == 3) {
            return;
        }
        for (int i = 0; i < hitEffects.getLayerCount(); i++) {
            GameScreenController o = (GameScreenController) hitEffects.getLayer(i);
            switch (o.state) {
                case 1: // 底部特效
                    o.placeAt(getBaseX(), getCellY());
                    break;
                case 2: // 视觉中心
                    o.placeAt(getCenterX(), getCenterY());
                    break;
                case 4: // 底部特效
                    o.placeAt(getCenterX(), getBaseY());
                    break;
            }
        }
        for (int ix = 0; ix < damageEffects.getLayerCount(); ix++) {
            GameScreenController pow = (GameScreenController) damageEffects.getLayer(ix);
            switch (pow.state) {
                case 3: // 视觉中心
                    pow.placeAt(getCenterX(), getCenterY());
                    break;
                case 5: // 视觉底部
                    pow.placeAt(getCenterX(), getBaseY());
                    break;
            }
        }
    }

    /** 在角色位置播放数值特效 */
    private void playEffect(int power, int mode) {
        BattleScreen.addEffect(power, getCellX(), getCellY(), faction == 1, mode);
    }

    /**
     * Uses the unit's own list pair, so updateEffects keeps the effect on the sprite.
     */
    public final void addHitEffect(GameScreenController effect) {
        placeEffect(hitEffects, damageEffects, effect, 0, 0);
    }

    /**
     * Uses the shared battle layers, the ones onHitFrame unpauses.
     */
    public final void addCastEffect(GameScreenController effect) {
        placeEffect(BattleScreen.effectLayer, BattleScreen.spriteLayer, effect, 0, 0);
    }

    /**
     * Hides both own status lists while the effect is added; executeAction or state 5 shows them
     * again.
     */
    public final void addStatusEffect(GameScreenController effect) {
        castEffects.setEnabled(false);
        statusEffects.setEnabled(false);
        placeEffect(castEffects, statusEffects, effect, 0, 0);
    }

    /**
     * The effect's state picks both anchor and list: 1 uses base X at the getCellY anchor, 2 and 3
     * the visual center, 4, 5 and any other value center X at base Y; 3 and 5 go to the behind
     * list, the rest to the front. Offsets x and y are added to the anchor.
     */
    private final void placeEffect(LayerManager front, LayerManager behind, GameScreenController ctrl, int x, int y) {
        switch (ctrl.state) {
            case 1: // 绑定底部中点
                ctrl.placeAt(getBaseX() + x, getCellY() + y);
                front.addLayer(ctrl);
                break;
            case 2: // 视觉中心
                ctrl.placeAt(getCenterX() + x, getCenterY() + y);
                front.addLayer(ctrl);
                break;
            case 3: // 视觉中心
                ctrl.placeAt(getCenterX() + x, getCenterY() + y);
                behind.addLayer(ctrl);
                break;
            case 4: // 视觉底部
                ctrl.placeAt(getCenterX() + x, getBaseY() + y);
                front.addLayer(ctrl);
                break;
            case 5: // 视觉底部
                ctrl.placeAt(getCenterX() + x, getBaseY() + y);
                behind.addLayer(ctrl);
                break;
            default: // 视觉底部
                ctrl.placeAt(getCenterX() + x, getBaseY() + y);
                front.addLayer(ctrl);
        }
    }

    /**
     * Sprite X plus anchor point 1.
     */
    private int getBaseX() {
        return cell.getX() + cell.getPointX(1);
    }

    /**
     * 获取当前X坐标
     */
    public final int getX() {
        return getCenterX();
    }

    /**
     * Half the distance between anchor points 0 and 1 above anchor 0: with point 0 Y at 0 and
     * point 1 Y at -40, the result is sprite Y - 20.
     */
    public final int getCenterY() {
        int top = cell.getPointY(0);
        int bottom = cell.getPointY(1);
        int height = Math.abs(bottom - top);
        return cell.getY() + cell.getPointY(0) - height / 2;
    }

    public final int getCenterX() {
        return cell.getX() + cell.getPointX(0);
    }

    public final int getBaseY() {
        return cell.getY() + cell.getPointY(0);
    }

    private void addEffectAtOffset(GameScreenController ctrl, int x, int y) {
        placeEffect(BattleScreen.effectLayer, BattleScreen.spriteLayer, ctrl, x, y);
    }

    /** 为指定技能播放当前技能的特效 */
    public final void playSkillEffect(int skillId) {
        // Only skills 5, 13, 33, 95 and 96 get an effect, using the current skill's effectId,
        // added paused so onHitFrame starts it. Skill 5 raises splashPending and places like 13,
        // at (7, 20) from this unit; 33 and 95/96 use fixed screen positions.
        if (skillId != 5 && skillId != 33 && skillId != 13 && skillId != 95 && skillId != 96) {
            return;
        }
        GameScreenController effect = GameManager.modeConfig.getAnimation(currentSkill.effectId);
        switch (skillId) {
            case 5:
                GameScreenController.splashPending = true;
                // 继续按 13 的方式放置
            case 13:
                effect.setPlaying(false);
                effect.selectState(1);
                addEffectAtOffset(effect, 7, 20);
                break;
            case 33:
                effect.setPlaying(false);
                effect.selectState(1);
                effect.placeAt(150, Config.halfHeight);
                BattleScreen.effectLayer.addLayer(effect);
                GameScreenController.splashPending = true;
                break;
            case 95:
            case 96:
                effect.setPlaying(false);
                effect.selectState(1);
                effect.placeAt(200, Config.halfHeight + 10);
                BattleScreen.effectLayer.addLayer(effect);
                GameScreenController.splashPending = true;
                break;
            default:
                break;
        }
        // The effect is aimed at the first enemy when targets are set.
        if (enemies != null) {
            effect.setCurrent(enemies[0]);
        }
    }

    /**
     * The box is centered on base X with half-width |point 0 X - point 2 X|: point 0 X 10 and
     * point 2 X -5 give a 30 wide box starting 15 left of base X; its height is |point 0 Y - point
     * 1 Y| from getCellY.
     */
    public final int getBoundsX() {
        int dx = cell.getPointX(0) - cell.getPointX(2);
        return getBaseX() - Math.abs(dx);
    }

    public final int getBoundsY() {
        return getCellY();
    }

    public final int getBoundsWidth() {
        int dx = cell.getPointX(0) - cell.getPointX(2);
        return Math.abs(dx << 1);
    }

    public final int getBoundsHeight() {
        int dy = cell.getPointY(0) - cell.getPointY(1);
        return Math.abs(dy);
    }

    public final void draw(OffsetGraphics g) {
        // One-time setup on the first draw: for units not of faction 2, each modifier with a
        // positive duration adds that animation at center X, base Y.
        if (initDrawCount <= 0) {
            if (faction != 2) {
                final CharacterList modifiers = stats.getModifiers();
                for (int i = 0; i < modifiers.size(); i++) {
                    Modifier modifier = (Modifier) modifiers.get(i);
                    if (modifier.duration > 0) {
                        GameScreenController effect = GameManager.modeConfig.getAnimation(modifier.duration);
                        effect.placeAt(getCenterX(), getBaseY());
                        floatingTexts.addLayer(effect);
                    }
                }
            }
            initDrawCount++;
        }
        // An inactive unit still runs that setup but draws nothing else.
        if (!active) {
            return;
        }
        // Bars appear only while damageEffects is enabled, which state 1 turns off, and never for
        // a defeated unit; each is a 30 pixel track, a fill width from GameUtils.clampLevel and a
        // 3 pixel outline, health above mana.
        if (damageEffects.isEnabled()) {
            if (state != 3) {
                int full = GameUtils.clampLevel(30, stats.getStat("hp"), stats.getCurrentHp());
                g.setColor(5309187);
                g.drawRect(getCellX() - 15, getCellY() - 7, 30, 1);
                g.setColor(16711680);
                g.drawRect(getCellX() - 15, getCellY() - 7, full, 1);
                g.setColor(0);
                g.drawRect(getCellX() - 15, getCellY() - 8, 30, 3);
                full = GameUtils.clampLevel(30, stats.getCurrentMp(), stats.getMaxMp());
                g.setColor(5309187);
                g.drawRect(getCellX() - 15, getCellY() - 5, 30, 1);
                g.setColor(255);
                g.drawRect(getCellX() - 15, getCellY() - 5, full, 1);
                g.setColor(0);
                g.drawRect(getCellX() - 15, getCellY() - 6, 30, 3);
            }
            damageEffects.paint(g);
        }
        // Lists painted before the sprite appear behind it.
        statusEffects.paint(g);
        floatingTexts.paint(g);
        // With a positive blockBonus the aura waits a number of draws (10 at tier 1, else 15),
        // then paints every frame; pinning loopFrame at limit+1 stops it growing.
        if (stats.blockBonus > 0) {
            loopFrame++;
            int limit;
            if (stats.tier == 1) {
                limit = 10;
            } else {
                limit = 15;
            }
            // Tiers 1 and 4 each pick their own aura animation.
            if (loopEffect == null) {
                if (loopEffect == null) {
                    switch (stats.tier) {
                        case 1:
                            loopEffect = GameManager.modeConfig.getAnimation(53);
                            break;
                        case 4:
                            loopEffect = GameManager.modeConfig.getAnimation(54);
                            break;
                    }
                }
            }
            loopEffect.placeAt(cell.getAnchorX(3), cell.getAnchorY(3));
            if (loopFrame > limit) {
                loopEffect.paint(g);
                loopFrame = limit + 1;
            }
        } else {
            // Losing the bonus resets the aura, so the delay starts again next time.
            loopEffect = null;
            loopFrame = 0;
        }
        // 渲染主体
        cell.paint(g);
        if (shield) {
            BattleScreen.figureSprite.paint(g);
        }
        hitEffects.paint(g);
        castEffects.paint(g);
    }

    /**
     * Package accessors for the turn logic; each setter returns the value it assigned.
     */
    static SkillData currentSkillOf(Hero hero) {
        return hero.currentSkill;
    }

    static Hero linkedHeroOf(Hero hero) {
        return hero.linkedHero;
    }

    static Hero[] enemiesOf(Hero hero) {
        return hero.enemies;
    }

    static Hero[] setEnemies(Hero hero, Hero[] enemies) {
        return hero.enemies = enemies;
    }

    static byte getPendingHit(Hero hero) {
        return hero.pendingHit;
    }

    static byte setActionType(Hero hero, byte type) {
        return hero.actionType = type;
    }

    /** 设置回合阶段（4 结束本单位的回合）。 */
    static byte forceEndState(Hero hero, byte step) {
        return hero.stepIndex = step;
    }

    static boolean isComboOf(Hero hero) {
        return hero.combo;
    }

    static boolean clearCombo(Hero hero, boolean combo) {
        return hero.combo = combo;
    }

    static ActorSprite cellOf(Hero hero) {
        return hero.cell;
    }

    static EquipSlots battlefieldOf(Hero hero) {
        return hero.battlefield;
    }

    static LayerManager hitEffectsOf(Hero hero) {
        return hero.hitEffects;
    }

    static LayerManager damageEffectsOf(Hero hero) {
        return hero.damageEffects;
    }
}
