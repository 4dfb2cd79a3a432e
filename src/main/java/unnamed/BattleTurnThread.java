/*
 * Runs one hero's current skill on its own thread: it picks targets, executes the skill on each
 * and attaches cast and status effects. It then sets the cooldown, charges the cost and, after at
 * least 300 ms in total, advances the hero's state machine with state 1. The skill, linked hero
 * and target list are read and written through Hero's static accessors. Early exits with state 4
 * return before cooldown, cost and the state machine step.
 */
package unnamed;

import app.GameManager;

final class BattleTurnThread extends Thread {
 private final Hero hero;

    BattleTurnThread(Hero hero) {
        this.hero = hero;
    }

    public final void run() {
        try {
        long startTime = System.currentTimeMillis();
        // Target type -1 runs the skill on the linked hero, which is also made its own opponent;
        // result 4 ends the turn at once.
        if(Hero.currentSkillOf(this.hero).getTargetType() == -1) {
            Hero.currentSkillOf(this.hero).setListener(Hero.linkedHeroOf(this.hero));
            Hero.linkedHeroOf(this.hero).opponent = Hero.linkedHeroOf(this.hero);
            if(Hero.currentSkillOf(this.hero).execute() == 4) {
                Hero.forceEndState(this.hero, (byte)4);
                return;
            }
        } else {
            // With an extra life the search uses mode 2 and hit 0; targetMode 4 targets only the
            // linked hero; otherwise the skill's mode and the pending hit are used.
            if(this.hero.hasExtraLife()) {
                Hero.setEnemies(this.hero, (Hero[])null);
                Hero.setEnemies(this.hero, BattleScreen.board.findTargets(Hero.linkedHeroOf(this.hero), 2, (byte)0, Hero.currentSkillOf(this.hero).getDuration()));
            } else if(Hero.currentSkillOf(this.hero).targetMode == 4) {
                Hero.setEnemies(this.hero, new Hero[]{Hero.linkedHeroOf(this.hero)});
            } else {
                Hero.setEnemies(this.hero, (Hero[])null);
                Hero.setEnemies(this.hero, BattleScreen.board.findTargets(Hero.linkedHeroOf(this.hero), Hero.currentSkillOf(this.hero).targetMode, Hero.getPendingHit(this.hero), Hero.currentSkillOf(this.hero).getDuration()));
            }

            // No targets ends the turn with state 4.
            if(Hero.enemiesOf(this.hero) == null) {
                Hero.forceEndState(this.hero, (byte)4);
                return;
            }

            // A first target in state 3 is forced to state 4 before the hit.
            if(Hero.enemiesOf(this.hero)[0].getState() == 3) {
                Hero.forceEndState(Hero.enemiesOf(this.hero)[0], (byte)4);
            }

            BattleScreen.hud.currentTarget = Hero.enemiesOf(this.hero)[0];
            if(Hero.currentSkillOf(this.hero).getId() == 1 || Hero.currentSkillOf(this.hero).getId() == 2) {
                this.hero.stats.applyEvent((byte)2, Hero.linkedHeroOf(this.hero));
            }

            // Each target in turn becomes the skill's listener with the caster as opponent, and
            // execute's result is stored as its action type.
            for(int i = 0; i < Hero.enemiesOf(this.hero).length; ++i) {
                Hero target = Hero.enemiesOf(this.hero)[i];
                Hero.currentSkillOf(this.hero).setListener(target);
                target.opponent = Hero.linkedHeroOf(this.hero);
                Hero.setActionType(target, (byte)Hero.currentSkillOf(this.hero).execute());
                // Skills 5, 13, 33, 95 and 96 get no cast effect here, nor does any skill whose
                // effectId is 0 or less.
                if(Hero.currentSkillOf(this.hero).effectId > 0 && Hero.currentSkillOf(this.hero).getId() != 5 && Hero.currentSkillOf(this.hero).getId() != 33 && Hero.currentSkillOf(this.hero).getId() != 13 && Hero.currentSkillOf(this.hero).getId() != 95 && Hero.currentSkillOf(this.hero).getId() != 96) {
                    GameScreenController effect = Hero.createEffect(Hero.currentSkillOf(this.hero).effectId, 1, Hero.linkedHeroOf(this.hero), target);
                    // These skills launch the effect 90 px left of the caster at the target's
                    // centre height; skill 19 with a tracker relaunches at the target's base and
                    // aims the tracker there.
                    if(Hero.currentSkillOf(this.hero).getId() == 14 || Hero.currentSkillOf(this.hero).getId() == 21 || Hero.currentSkillOf(this.hero).getId() == 24 || Hero.currentSkillOf(this.hero).getId() == 25 || Hero.currentSkillOf(this.hero).getId() == 19 || Hero.currentSkillOf(this.hero).getId() == 16) {
                        effect.launchFrom(Hero.linkedHeroOf(this.hero).getX() - 90, target.getCenterY());
                    }

                    if(Hero.currentSkillOf(this.hero).getId() == 19) {
                        PointerTracker tracker;
                        if((tracker = effect.getTracker()) != null) {
                            effect.launchFrom(Hero.linkedHeroOf(this.hero).getX() - 90, target.getBaseY());
                            tracker.setTarget(target.getCenterX(), target.getBaseY());
                        }
                    }

                    // The effect is attached paused rather than started here.
                    effect.setPlaying(false);
                    target.addCastEffect(effect);
                }

                if(Hero.currentSkillOf(this.hero).getCounterId() > 0) {
                    int counterId = Hero.currentSkillOf(this.hero).getCounterId();
                    GameScreenController counter = GameManager.modeConfig.getAnimation(counterId);
                    counter.selectState(1);
                    target.addStatusEffect(counter);
                }
            }

            this.hero.playSkillEffect(Hero.currentSkillOf(this.hero).getId());
        }

        // Cooldown is the skill kind plus one, e.g. kind 2 gives 3.
        Hero.currentSkillOf(this.hero).cooldown = (byte)(Hero.currentSkillOf(this.hero).getKind() + 1);
        if(Hero.currentSkillOf(this.hero).getId() != 1 && Hero.currentSkillOf(this.hero).getId() != 2) {
            // Cost is sp plus half the caster speed by integer division: sp 10 and speed 7 take
            // 13.
            this.hero.stats.addResource(-Hero.currentSkillOf(this.hero).sp - this.hero.stats.getSpeed() / 2, Hero.currentSkillOf(this.hero).getCostType());
        }

        long elapsed = System.currentTimeMillis() - startTime;
        System.out.println("攻击流程运算耗时:" + elapsed + "毫秒");
        // Pads the whole run to at least 300 ms: 120 ms of work sleeps another 180.
        if(elapsed < 300L) {
            Thread.sleep(300L - elapsed);
        }

        this.hero.runStateMachine((byte)1);
        return;
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
    }
}
