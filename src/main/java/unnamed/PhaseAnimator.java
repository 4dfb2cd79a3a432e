/*
 * Ignores input: successive ticks set selected to 0, 1 and 2, sleeping 300 ms each, then exit and
 * report selection 2 via callback.onEvent(mode, selected).
 */
package unnamed;

import app.Scene;

final class PhaseAnimator extends ItemListMenu {

	private int phase = 0; 
	
	PhaseAnimator(InlayMenu parent, Scene callback, String[] items, int x, int y, byte style){
		super(callback, items, x, y, (byte) 1);
	}
	
	@Override
	protected final void tick() {
		if(phase > 3)
			exit();
		try{
			switch(phase){
			case 0:
				selected = 0;
				break;
			case 1:
				selected = 1;
				break;
			case 2:
				selected = 2;
				break;
			case 3:
				exit();
				callback.onEvent(mode, this.selected);
				break;
			}
			phase++;

			Thread.sleep(300);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
}
