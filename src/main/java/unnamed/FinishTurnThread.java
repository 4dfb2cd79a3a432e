/*
 * Checks every 200 ms until the board is clear, then clears the mode config and flips the cell of
 * a comboing hero, dropping its combo. If there were targets, it resets the battlefield and moves
 * the cell. Finally it re-enables hit and damage effects and finishes the turn; any exception ends
 * the polling without finishing it.
 */
package unnamed;

import app.GameManager;

final class FinishTurnThread extends Thread {
private final Hero hero;

    FinishTurnThread(Hero hero) {
        this.hero = hero;
    }

    public final void run() {
        try{
            while(true) {
            Thread.sleep(200L);
            if(BattleScreen.isBoardClear()) {
                GameManager.modeConfig.clear();
                if(Hero.isComboOf(this.hero)) {
                    Hero.cellOf(this.hero).flip();
                    Hero.clearCombo(this.hero, false);
                }

                if(Hero.enemiesOf(this.hero) != null) {
                    Hero.battlefieldOf(this.hero).reset();
                    Hero.cellOf(this.hero).moveWithin(Hero.linkedHeroOf(this.hero), Hero.linkedHeroOf(this.hero), 0);
                }

                Hero.hitEffectsOf(this.hero).setEnabled(true);
                Hero.damageEffectsOf(this.hero).setEnabled(true);
                this.hero.finishTurn(true);
                return;
            }
        }
        } catch (Exception e) {
        e.printStackTrace();
    }
    }
}
