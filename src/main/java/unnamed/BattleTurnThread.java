package unnamed;

import app.GameManager;

final class BattleTurnThread extends Thread {
 private final Hero battle;

    BattleTurnThread(Hero battle) {
        this.battle = battle;
    }

    public final void run() {
        try {
        long startTime = System.currentTimeMillis();
        Hero.currentSkillOf(this.battle).equals(Hero.defaultSkillOf(this.battle));
        if(Hero.currentSkillOf(this.battle).getTargetType() == -1) {
            Hero.currentSkillOf(this.battle).setListener(Hero.linkedHeroOf(this.battle));
            Hero.linkedHeroOf(this.battle).opponent = Hero.linkedHeroOf(this.battle);
            if(Hero.currentSkillOf(this.battle).execute() == 4) {
                Hero.forceEndState(this.battle, (byte)4);
                return;
            }
        } else {
            if(this.battle.hasExtraLife()) {
                Hero.setEnemies(this.battle, (Hero[])null);
                Hero.setEnemies(this.battle, BattleScreen.board.findTargets(Hero.linkedHeroOf(this.battle), 2, (byte)0, Hero.currentSkillOf(this.battle).getDuration()));
            } else if(Hero.currentSkillOf(this.battle).targetMode == 4) {
                Hero.setEnemies(this.battle, new Hero[]{Hero.linkedHeroOf(this.battle)});
            } else {
                Hero.setEnemies(this.battle, (Hero[])null);
                Hero.setEnemies(this.battle, BattleScreen.board.findTargets(Hero.linkedHeroOf(this.battle), Hero.currentSkillOf(this.battle).targetMode, Hero.getPendingHit(this.battle), Hero.currentSkillOf(this.battle).getDuration()));
            }

            if(Hero.enemiesOf(this.battle) == null) {
                Hero.forceEndState(this.battle, (byte)4);
                return;
            }

            if(Hero.enemiesOf(this.battle)[0].getState() == 3) {
                Hero.forceEndState(Hero.enemiesOf(this.battle)[0], (byte)4);
            }

            BattleScreen.hud.currentTarget = Hero.enemiesOf(this.battle)[0];
            if(Hero.currentSkillOf(this.battle).getId() == 1 || Hero.currentSkillOf(this.battle).getId() == 2) {
                this.battle.stats.linkTo((byte)2, Hero.linkedHeroOf(this.battle));
            }

            for(int i = 0; i < Hero.enemiesOf(this.battle).length; ++i) {
                Hero target = Hero.enemiesOf(this.battle)[i];
                Hero.currentSkillOf(this.battle).setListener(target);
                target.opponent = Hero.linkedHeroOf(this.battle);
                Hero.setActionType(target, (byte)Hero.currentSkillOf(this.battle).execute());
                if(Hero.currentSkillOf(this.battle).effectId > 0 && Hero.currentSkillOf(this.battle).getId() != 5 && Hero.currentSkillOf(this.battle).getId() != 33 && Hero.currentSkillOf(this.battle).getId() != 13 && Hero.currentSkillOf(this.battle).getId() != 95 && Hero.currentSkillOf(this.battle).getId() != 96) {
                    GameScreenController effect = Hero.createEffect(Hero.currentSkillOf(this.battle).effectId, 1, Hero.linkedHeroOf(this.battle), target);
                    if(Hero.currentSkillOf(this.battle).getId() == 14 || Hero.currentSkillOf(this.battle).getId() == 21 || Hero.currentSkillOf(this.battle).getId() == 24 || Hero.currentSkillOf(this.battle).getId() == 25 || Hero.currentSkillOf(this.battle).getId() == 19 || Hero.currentSkillOf(this.battle).getId() == 16) {
                        effect.launchFrom(Hero.linkedHeroOf(this.battle).getX() - 90, target.getCenterY());
                    }

                    if(Hero.currentSkillOf(this.battle).getId() == 19) {
                        PointerTracker tracker;
                        if((tracker = effect.getTracker()) != null) {
                            effect.launchFrom(Hero.linkedHeroOf(this.battle).getX() - 90, target.getBaseY());
                            tracker.setTarget(target.getCenterX(), target.getBaseY());
                        }
                    }

                    effect.setPlaying(false);
                    target.addCastEffect(effect);
                }

                if(Hero.currentSkillOf(this.battle).getCounterId() > 0) {
                    int counterId = Hero.currentSkillOf(this.battle).getCounterId();
                    int key = 1;
                    GameScreenController counter;
                    (counter = GameManager.modeConfig.getAnimation(counterId)).selectState(key);
                    target.addStatusEffect(counter);
                }
            }

            this.battle.playSkillEffect(Hero.currentSkillOf(this.battle).getId());
        }

        Hero.currentSkillOf(this.battle).cooldown = (byte)(Hero.currentSkillOf(this.battle).getKind() + 1);
        if(Hero.currentSkillOf(this.battle).getId() != 1 && Hero.currentSkillOf(this.battle).getId() != 2) {
            this.battle.stats.showValue(-Hero.currentSkillOf(this.battle).sp - this.battle.stats.getSpeed() / 2, Hero.currentSkillOf(this.battle).getCostType());
        }

        long elapsed = System.currentTimeMillis() - startTime;
        System.out.println("攻击流程运算耗时:" + elapsed + "毫秒");
        if(elapsed < 300L) {
            Thread.sleep(300L - elapsed);
        }

        this.battle.runStateMachine((byte)1);
        return;
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
    }
}
