/*
 * Each tick blocks 300 ms and, while state is 0, unfocuses, activates the cursor and selects panel
 * row 0; after onChanged sets state 1, ticks suspend GameManager and exit on the fourth.
 */
package unnamed;

import app.GameManager;

final class BattleTicker extends CraftScreen {

	private int state;
	
	BattleTicker(InlayMenu parent, Effect proxy, int len){
		super(proxy, 1);
	}

	private int renderTick = 0;

	@Override
	protected final void tick(){
		try{
			switch(state){
			case 0:
				setFocused(false);
				cursor.setActive(true);
				panel.setSelected(0);
				break;
			}
			
			Thread.sleep(300);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		cursor.update();
		
		if(state > 0){
			GameManager.suspended = true;
			renderTick++;
			if(renderTick > 3)
				exit();
		}
	}

	@Override
	public final void onChanged() {
		state = 1;
	}
}
