/*
 * Holds a pack of binary sprite records and, on request, turns one into an ActorSprite or a
 * GameScreenController wrapping it. fromBytes reads the index and the payloads. readEntry loads
 * images by index and sprite templates by sprite id on first use, and keeps both until clear drops
 * them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheet extends ResourcePack {
    private Image[] images;
    private final Hashtable textureCache = new Hashtable();
    
    /**
     * Layout: entry count, image count, then an id and a length for each entry, then each entry's
     * bytes in the same order. Null data gives a sheet with no arrays; a read error leaves them
     * partly filled.
     */
    public static final SpriteSheet fromBytes(byte[] data) {
        SpriteSheet sheet = new SpriteSheet();
        if(data != null) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(byteStream);
                short count = in.readShort();
                sheet.images = new Image[in.readShort()];
                sheet.ids = new int[count];
                int[] lengths = new int[count];
                sheet.data = new byte[count][];
                
                int index;
                for(index = 0; index < count; ++index) {
                    sheet.ids[index] = in.readShort();
                    lengths[index] = in.readShort();
                }

                for(index = 0; index < count; ++index) {
                    sheet.data[index] = new byte[lengths[index]];
                    in.read(sheet.data[index], 0, lengths[index]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sheet;
    }

    public final ActorSprite getSprite(int sheetId) {
        return (ActorSprite)this.readEntry(sheetId, false);
    }

    public final GameScreenController getAnimation(int id) {
        return (GameScreenController)this.readEntry(id, true);
    }

    /**
     * Record layout: weapon slot byte, sprite id, image index, flags, nine frame entries, a flag
     * for eight optional frame indices, speed, and for animations a state byte and a homing flag;
     * the reads must follow this order.
     */
    private final Object readEntry(int sheetId, boolean asAnimation) {
        try {
            ActorSprite sprite = new ActorSprite();
            DataInputStream in = this.openStream(sheetId);
            sprite.id = (short)sheetId;
            sprite.weaponSlot = in.readByte();
            short spriteId = in.readShort();
            short imageIndex = in.readShort();
            // An empty image slot is loaded from its resource path once and then reused.
            if(this.images[imageIndex] == null) {
                String imagePath = GameUtils.resourcePath((byte)3, imageIndex + "", (byte)0);
                this.images[imageIndex] = GameUtils.loadImage(imagePath);
            }

            Image image = this.images[imageIndex];
            String key = spriteId + "";
            // Templates are keyed by the sprite id as a string, so records with the same sprite id
            // share one template.
            if(this.textureCache.get(key) == null) {
                String spritePath = GameUtils.resourcePath((byte)3, spriteId + "", (byte)2);
                this.textureCache.put(key, new Sprite2(spritePath, image));
            }

            // Each call builds a new ActorSprite, fills it from the template via copyFrom, then
            // gives it the sheet image.
            sprite.copyFrom((Sprite2)this.textureCache.get(key));
            sprite.setImage(image);
            sprite.flags = in.readByte();
            sprite.setFrameEntry((byte)0, in.readByte());
            sprite.setFrameEntry((byte)1, in.readByte());
            sprite.setFrameEntry((byte)2, in.readByte());
            sprite.setFrameEntry((byte)3, in.readByte());
            sprite.setFrameEntry((byte)4, in.readByte());
            sprite.setFrameEntry((byte)5, in.readByte());
            sprite.setFrameEntry((byte)6, in.readByte());
            sprite.setFrameEntry((byte)7, in.readByte());
            sprite.setFrameEntry((byte)8, in.readByte());
            if(in.readBoolean()) {
                byte[] frameIndices = new byte[8];
                frameIndices[0] = in.readByte();
                frameIndices[1] = in.readByte();
                frameIndices[2] = in.readByte();
                frameIndices[3] = in.readByte();
                frameIndices[4] = in.readByte();
                frameIndices[5] = in.readByte();
                frameIndices[6] = in.readByte();
                frameIndices[7] = in.readByte();
                sprite.setFrameIndices(frameIndices);
            }

            sprite.speed = in.readByte();
            sprite.setFrame((byte)0);
            if(!asAnimation) {
                return sprite;
            } else {
                GameScreenController animation;
                (animation = new GameScreenController()).state = (byte)in.readByte();
                animation.setHoming(in.readBoolean());
                animation.setView(sprite);
                return animation;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops the templates and images; later reads load them again.
     */
    public final void clear() {
        this.textureCache.clear();

        for(int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }

    }
}
