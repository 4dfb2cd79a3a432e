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
    		byte char_job = dataInputStream.readByte();
    		short short1 = dataInputStream.readShort();
    		short short2 = dataInputStream.readShort();
    		short short3 = dataInputStream.readShort();
    		Item[]  tmps = ItemRegistry.getByIds(short1, short2, short3);
    		if (tmps != null) {
    			for(int i=0; i<tmps.length; i++) {
    				list.add(tmps[i]);
    			}
    		}
    		
    		byte count;
    		Item tmp1;
    		for (int k = 0; k < 4; k++) {
    			count = dataInputStream.readByte();
    			if (count > 0) {
    				for (int j = 0; j < count; j++) {
    					tmp1 = ItemRegistry.getById( dataInputStream.readShort() );
    					if (tmp1 != null) {
    						
    						if (k > 0 && char_job > 0) {
    							Item tmp2 = tmp1.copy();
    							tmp2.scrollOffset = bonusTable[char_job - 1][k-1];
    							if (GameManager.skillCooldowns[char_job - 1] >= tmp2.scrollOffset)
    								tmp2.scrollOffset = 0;
    							list.add(tmp2);
    						} else
    							list.add(tmp1);
						}
					}
    			}
			}
    		dataInputStream.close();
    		return list;
    	} catch(IOException e) {
    		e.printStackTrace();
    		return null;
    	}
    }

}
