package unnamed;

import app.GameManager;

final class FinishTurnThread extends Thread {
private final Hero battle;

    FinishTurnThread(Hero battle) {
        this.battle = battle;
    }

    public final void run() {
        try{
            while(true) {
            Thread.sleep(200L);
            if(BattleScreen.isBoardClear()) {
                GameManager.modeConfig.clear();
                if(Hero.isComboOf(this.battle)) {
                    Hero.cellOf(this.battle).flip();
                    Hero.clearCombo(this.battle, false);
                }

                if(Hero.enemiesOf(this.battle) != null) {
                    Hero.battlefieldOf(this.battle).reset();
                    Hero.cellOf(this.battle).moveWithin(Hero.linkedHeroOf(this.battle), Hero.linkedHeroOf(this.battle), 0);
                }

                Hero.hitEffectsOf(this.battle).setEnabled(true);
                Hero.damageEffectsOf(this.battle).setEnabled(true);
                this.battle.finishTurn(true);
                return;
            }
        }
        } catch (Exception e) {
        e.printStackTrace();
    }
    }
}
