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
        if(Hero.currentSkillOf(this.battle).getCount() == -1) {
            Hero.currentSkillOf(this.battle).addTarget(Hero.linkedHeroOf(this.battle));
            Hero.linkedHeroOf(this.battle).opponent = Hero.linkedHeroOf(this.battle);
            if(Hero.currentSkillOf(this.battle).getKind() == 4) {
                Hero.forceEndState(this.battle, (byte)4);
                return;
            }
        } else {
            if(this.battle.hasExtraLife()) {
                Hero.setEnemies(this.battle, (Hero[])null);
                Hero.setEnemies(this.battle, BattleScreen.map.findTargets(Hero.linkedHeroOf(this.battle), 2, (byte)0, Hero.currentSkillOf(this.battle).getPower()));
            } else if(Hero.currentSkillOf(this.battle).targetType == 4) {
                Hero.setEnemies(this.battle, new Hero[]{Hero.linkedHeroOf(this.battle)});
            } else {
                Hero.setEnemies(this.battle, (Hero[])null);
                Hero.setEnemies(this.battle, BattleScreen.map.findTargets(Hero.linkedHeroOf(this.battle), Hero.currentSkillOf(this.battle).targetType, Hero.getPendingHit(this.battle), Hero.currentSkillOf(this.battle).getPower()));
            }

            if(Hero.enemiesOf(this.battle) == null) {
                Hero.forceEndState(this.battle, (byte)4);
                return;
            }

            if(Hero.enemiesOf(this.battle)[0].getState() == 3) {
                Hero.forceEndState(Hero.enemiesOf(this.battle)[0], (byte)4);
            }

            BattleScreen.hud.target = Hero.enemiesOf(this.battle)[0];
            if(Hero.currentSkillOf(this.battle).getType() == 1 || Hero.currentSkillOf(this.battle).getType() == 2) {
                this.battle.stats.onEvent((byte)2, Hero.linkedHeroOf(this.battle));
            }

            for(int i = 0; i < Hero.enemiesOf(this.battle).length; ++i) {
                Hero target = Hero.enemiesOf(this.battle)[i];
                Hero.currentSkillOf(this.battle).addTarget(target);
                target.opponent = Hero.linkedHeroOf(this.battle);
                Hero.setActionType(target, (byte)Hero.currentSkillOf(this.battle).getKind());
                if(Hero.currentSkillOf(this.battle).effectId > 0 && Hero.currentSkillOf(this.battle).getType() != 5 && Hero.currentSkillOf(this.battle).getType() != 33 && Hero.currentSkillOf(this.battle).getType() != 13 && Hero.currentSkillOf(this.battle).getType() != 95 && Hero.currentSkillOf(this.battle).getType() != 96) {
                    GameScreenController effect = Hero.createEffect(Hero.currentSkillOf(this.battle).effectId, 1, Hero.linkedHeroOf(this.battle), target);
                    if(Hero.currentSkillOf(this.battle).getType() == 14 || Hero.currentSkillOf(this.battle).getType() == 21 || Hero.currentSkillOf(this.battle).getType() == 24 || Hero.currentSkillOf(this.battle).getType() == 25 || Hero.currentSkillOf(this.battle).getType() == 19 || Hero.currentSkillOf(this.battle).getType() == 16) {
                        effect.updatePointer(Hero.linkedHeroOf(this.battle).getX() - 90, target.getCenterY());
                    }

                    if(Hero.currentSkillOf(this.battle).getType() == 19) {
                        PointerTracker tracker;
                        if((tracker = effect.getTimer()) != null) {
                            effect.updatePointer(Hero.linkedHeroOf(this.battle).getX() - 90, target.getBaseY());
                            tracker.setPosition(target.getCenterX(), target.getBaseY());
                        }
                    }

                    effect.setInputEnabled(false);
                    target.addCastEffect(effect);
                }

                if(Hero.currentSkillOf(this.battle).getCounterId() > 0) {
                    int counterId = Hero.currentSkillOf(this.battle).getCounterId();
                    int key = 1;
                    GameScreenController counter;
                    (counter = GameManager.modeConfig.getAnimation(counterId)).handleKey(key);
                    target.addCounterEffect(counter);
                }
            }

            this.battle.useSkill(Hero.currentSkillOf(this.battle).getType());
        }

        Hero.currentSkillOf(this.battle).turn = (byte)(Hero.currentSkillOf(this.battle).getRound() + 1);
        if(Hero.currentSkillOf(this.battle).getType() != 1 && Hero.currentSkillOf(this.battle).getType() != 2) {
            this.battle.stats.showValue(-Hero.currentSkillOf(this.battle).skillId - this.battle.stats.getWidth() / 2, Hero.currentSkillOf(this.battle).getDelay());
        }

        long elapsed = System.currentTimeMillis() - startTime;
        System.out.println("攻击流程运算耗时:" + elapsed + "毫秒");
        if(elapsed < 300L) {
            Thread.sleep(300L - elapsed);
        }

        this.battle.runStateMachine((byte)1);
        return;
    } catch (InterruptedException e) {
        InterruptedException error = e;
        e.printStackTrace();
    }
    }
}
