/*
 * Reads one character's starting item list from a resource pack. The record holds a job byte, then
 * three item ids looked up together, then four groups, each made of a count byte followed by that
 * many item ids. Ids that ItemRegistry does not resolve are skipped.
 */
package unnamed;

import app.GameManager;
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemListLoader extends ResourcePack {

    private static int[][] bonusTable = new int[][] {
            new int[]{2, 3, 3},
            new int[]{2, 3, 3},
            new int[]{2, 3, 3},
            new int[]{2, 4, 4}
    };

    public static final ItemListLoader open(String filename) {
        ItemListLoader loader = new ItemListLoader();
        loader.loadResourceFlagged(filename, false);
        return loader;
    }
    
    public final CharacterList loadItems(int characterId) {
    	try {
    		CharacterList list = new CharacterList();
    		DataInputStream dataInputStream = openStream(characterId);
    		byte job = dataInputStream.readByte();
    		short firstId = dataInputStream.readShort();
    		short secondId = dataInputStream.readShort();
    		short thirdId = dataInputStream.readShort();
    		Item[]  items = ItemRegistry.getByIds(firstId, secondId, thirdId);
    		if (items != null) {
    			for(int i=0; i<items.length; i++) {
    				list.add(items[i]);
    			}
    		}
    		
    		byte count;
    		Item item;
    		for (int k = 0; k < 4; k++) {
    			count = dataInputStream.readByte();
    			if (count > 0) {
    				for (int j = 0; j < count; j++) {
    					item = ItemRegistry.getItem( dataInputStream.readShort() );
    					if (item != null) {
    						
    						if (k > 0 && job > 0) {
    							Item copy = item.copy();
    							// When the job is above 0, items in groups 1–3 are copies whose
    							// requirement comes from bonusTable[job-1][group-1]. For example,
    							// job 4, group 2 gives 4, which is cleared to 0 once
    							// questCompletion[3] reaches 4.
    							copy.requiredCompletion = bonusTable[job - 1][k-1];
    							if (GameManager.questCompletion[job - 1] >= copy.requiredCompletion)
    								copy.requiredCompletion = 0;
    							list.add(copy);
    						} else
    							list.add(item);
						}
					}
    			}
			}
    		dataInputStream.close();
    		return list;
    	} catch(IOException e) {
    		e.printStackTrace();
    		// Any read error yields null instead of a partial list.
    		return null;
    	}
    }

}
