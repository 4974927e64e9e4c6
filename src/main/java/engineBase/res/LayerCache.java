/*
 * Keeps map objects for up to five draw layers, each with a resource id, a position, an animation
 * and a 3-bit flag. Each object becomes a looping AnimatedSprite once its FrameRes can be fetched
 * from ResManager. load reads the packed entries, and compactItems merges them into items and
 * itemFlags, two parallel vectors sorted by ascending y. rebuildLayers copies that list into the
 * slot for layerId. addItem, drawLayers and tickLayers work on the per-layer vectors, where
 * element i of a layer's items goes with element i of its flags. Entries whose resource isn't
 * available yet stay as raw short arrays.
 */
package engineBase.res;

import engineBase.geometry.Utils;
import engineBase.graphics.Graphics;
import engineBase.sprite.AnimatedSprite;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class LayerCache extends MapLayer {
    public static final int LAYER_COUNT = 5;
    private int layerId;
    /**
     * One byte per layer: 1 hides the layer and any other value draws it, so every layer starts
     * visible.
     */
    private byte[] layerHidden = new byte[5];
    /**
     * Maps an Integer layer index to a Vector of AnimatedSprite or raw short[] entries, kept in
     * ascending y.
     */
    Hashtable itemsByLayer = new Hashtable();
    Hashtable flagsByLayer = new Hashtable();
    Vector items = new Vector();
    Vector itemFlags = new Vector();

    /**
     * Adds one packed entry to the result vectors in sorted position. A sprite in items with the
     * same resource, position, animation and flag is reused and removed from items, so it can't be
     * matched twice. Otherwise a new sprite is built and plays the entry's animation with -1. If
     * the resource isn't loaded yet, the raw entry itself is stored; if it loads but isn't a
     * FrameRes, the entry is dropped.
     */
    private void insertSorted(Vector resultItems, Vector resultFlags, short[] entry) {
        Object item = entry;
        short resId = entry[0];
        short posX = entry[1];
        short posY = entry[2];
        // For example, entry[3] = 21 gives animId 2 and flag 5, which undoes the (animId << 3) +
        // direction packing in load.
        int animId = (entry[3] >>> 3 & 31); // animId in bits 3-7
        byte flag = (byte) (entry[3] & 7); // flag in lower 3 bits
        boolean foundExisting = false;
        for (int i = 0; i < this.items.size(); ++i) {
            Object existing = this.items.elementAt(i);
            byte existingFlag = ((Byte) this.itemFlags.elementAt(i)).byteValue();
            if (existing instanceof AnimatedSprite) {
                AnimatedSprite sprite = (AnimatedSprite) existing;
                if (sprite.getSequence().resId == resId && sprite.posX == posX && sprite.posY == posY && animId == sprite.getSequenceIndex() && existingFlag == flag) {
                    item = sprite;
                    foundExisting = true;
                    this.items.removeElementAt(i);
                    this.itemFlags.removeElementAt(i);
                    break;
                }
            }
        }

        if (!foundExisting) {
            Res res = ResManager.getRes(resId, false);
            if (res != null) {
                if (res instanceof FrameRes) {
                    item = new AnimatedSprite((FrameRes) res, posX, posY);
                    ((AnimatedSprite) item).play(animId, -1);
                } else {
                    item = null;
                }
            }
        }

        if (item != null) {
            boolean inserted = false;
            // The item goes before the first one with a strictly greater y, so equal y values keep
            // insertion order; y values 10, 20, 20 plus a new 20 put it at the end.
            for (int i = 0; i < resultItems.size(); ++i) {
                Object sameLayerExisting = resultItems.elementAt(i);
                int posYSame = sameLayerExisting instanceof AnimatedSprite
                        ? ((AnimatedSprite) sameLayerExisting).posY
                        : ((short[]) sameLayerExisting)[2];
                if (posYSame > posY) {
                    resultItems.insertElementAt(item, i);
                    resultFlags.insertElementAt(new Byte(flag), i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                resultItems.addElement(item);
                resultFlags.addElement(new Byte(flag));
            }
        }
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    /**
     * Accepts only layer indices below 5. The layer's two vectors are created on first use, and
     * the sprite goes before the first item with a greater y.
     */
    public void addItem(int layerIndex, AnimatedSprite sprite, int drawFlag) {
        if (layerIndex < 5) {
            Integer key = new Integer(layerIndex);
            Vector layerItems;
            Vector layerFlags;
            if (this.itemsByLayer.containsKey(key)) {
                layerItems = (Vector) this.itemsByLayer.get(key);
                layerFlags = (Vector) this.flagsByLayer.get(key);
            } else {
                layerItems = new Vector();
                layerFlags = new Vector();
                this.itemsByLayer.put(key, layerItems);
                this.flagsByLayer.put(key, layerFlags);
            }

            boolean inserted = false;
            for (int i = 0; i < layerItems.size(); ++i) {
                Object existing = layerItems.elementAt(i);
                int posY = existing instanceof AnimatedSprite ? ((AnimatedSprite) existing).posY : ((short[]) existing)[2];
                if (posY > sprite.posY) {
                    layerItems.insertElementAt(sprite, i);
                    layerFlags.insertElementAt(new Byte((byte) drawFlag), i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                layerItems.addElement(sprite);
                layerFlags.addElement(new Byte((byte) drawFlag));
            }
        }
    }

    protected final void setLayerVisible(int layerIndex, boolean visible) {
        if (layerIndex < this.layerHidden.length) {
            this.layerHidden[layerIndex] = (byte) (visible ? 0 : 1);
        }
    }

    /**
     * Draws layers 0 to 4 in index order, so higher layers cover lower ones, and each layer in
     * ascending y. A sprite's box starts at its position minus the current frame's offset. The
     * sprite is drawn relative to the region origin only when checkOverlap returns 2 or 4. Raw
     * short[] entries are skipped.
     */
    public void drawLayers(Graphics graphics, int regionX, int regionY, int regionWidth, int regionHeight, boolean includeLowest) {
        int hiddenLen = this.layerHidden.length;
        for (int layerIndex = 0; layerIndex < 5; ++layerIndex) {
            if (layerIndex >= hiddenLen || this.layerHidden[layerIndex] != 1) {
                Integer key = new Integer(layerIndex);
                Vector layerItems = null;
                if (this.itemsByLayer.containsKey(key)) {
                    layerItems = (Vector) this.itemsByLayer.get(key);
                }

                if (layerItems != null) {
                    for (int i = 0; i < layerItems.size(); ++i) {
                        Object item = layerItems.elementAt(i);
                        if (item instanceof AnimatedSprite) {
                            AnimatedSprite sprite = (AnimatedSprite) item;
                            int frame = sprite.getSequenceIndex();
                            FrameRes res = sprite.getSequence();
                            short offsetX = res.getOffsetX(frame);
                            short offsetY = res.getOffsetY(frame);
                            int spriteWidth = res.getWidth3(frame);
                            int spriteHeight = res.getHeight3(frame);
                            int overlap = Utils.checkOverlap(sprite.posX - offsetX, sprite.posY - offsetY, spriteWidth, spriteHeight, regionX, regionY, regionWidth, regionHeight);
                            if (overlap == 2 || overlap == 4) {
                                Vector layerFlags = (Vector) this.flagsByLayer.get(key);
                                byte drawFlag = ((Byte) layerFlags.elementAt(i)).byteValue();
                                sprite.drawOffset(graphics, regionX, regionY, drawFlag);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final void load(DataInputStream dataInputStream) throws IOException {
        dataInputStream.readShort();
        dataInputStream.readShort();
        int count = dataInputStream.readShort();
        this.resources = new Res[count];
        this.entries = new short[count][4];
        this.flags = new byte[count];
        this.animators = new AnimatedSprite[count];

        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i][0] = dataInputStream.readShort();
            this.flags[i] = dataInputStream.readByte();
            this.resources[i] = ResManager.getRes(this.entries[i][0], false);
            int animId = dataInputStream.readByte();
            this.entries[i][1] = (short) dataInputStream.readShort();
            this.entries[i][2] = (short) dataInputStream.readShort();
            int direction = dataInputStream.readByte();
            this.entries[i][3] = (short) ((animId << 3) + direction);
        }

        // This must come last, because compactItems consumes entries and clears the load-time
        // arrays.
        this.compactItems();
    }

    public short[][][][] getCells() {
        return this.tiles;
    }

    /**
     * Replaces all layer vectors with a single one holding every item, stored under the current
     * layerId, so setLayerId must be called first. Raw entries whose FrameRes has since loaded are
     * turned into sprites in place, and the new vector shares those sprite objects with items.
     */
    public void rebuildLayers() {
        this.itemsByLayer.clear();
        this.flagsByLayer.clear();

        Vector layerItems = new Vector();
        Vector layerFlags = new Vector();

        for (int i = 0; i < this.items.size(); ++i) {
            Object item = this.items.elementAt(i);
            if (!(item instanceof AnimatedSprite)) {
                short[] entry = (short[]) item;
                Res res = ResManager.getRes(entry[0], false);
                if (res != null && res instanceof FrameRes) {
                    short posX = entry[1];
                    short posY = entry[2];
                    int animId = (entry[3] >>> 3 & 31);
                    AnimatedSprite sprite = new AnimatedSprite((FrameRes) res, posX, posY);
                    sprite.play(animId, -1);
                    this.items.setElementAt(sprite, i);
                }
            }
            layerItems.addElement(this.items.elementAt(i));
            layerFlags.addElement(this.itemFlags.elementAt(i));
        }

        this.itemsByLayer.put(new Integer(this.layerId), layerItems);
        this.flagsByLayer.put(new Integer(this.layerId), layerFlags);
    }

    /**
     * Builds fresh sorted vectors through insertSorted, from entries or, in tileMode, from every
     * entry of each tile cell. Sprites in items that no entry matches are dropped when items is
     * replaced. Outside tileMode the load-time arrays are set to null, so calling this again there
     * needs another load first.
     */
    public void compactItems() {
        Vector resultItems = new Vector();
        Vector resultFlags = new Vector();
        if (!this.tileMode) {
            for (int i = 0; i < this.entries.length; ++i) {
                this.insertSorted(resultItems, resultFlags, this.entries[i]);
            }
            this.resources = null;
            this.entries = null;
            this.flags = null;
            this.animators = null;
        } else {
            for (int row = 0; row < this.tiles.length; ++row) {
                for (int col = 0; col < this.tiles[row].length; ++col) {
                    short[][] cell = this.tiles[row][col];
                    for (int i = 0; i < cell.length; ++i) {
                        this.insertSorted(resultItems, resultFlags, cell[i]);
                    }
                }
            }
        }
        this.items = null;
        this.itemFlags = null;
        this.items = resultItems;
        this.itemFlags = resultFlags;
    }

    public void tickLayers() {
        int hiddenLen = this.layerHidden.length;
        for (int layerIndex = 0; layerIndex < 5; ++layerIndex) {
            if (layerIndex >= hiddenLen || this.layerHidden[layerIndex] != 1) {
                Integer key = new Integer(layerIndex);
                Vector layerItems = null;
                if (this.itemsByLayer.containsKey(key)) {
                    layerItems = (Vector) this.itemsByLayer.get(key);
                }

                if (layerItems != null) {
                    // Walks backwards so that removing element i doesn't shift the elements still
                    // to be visited.
                    for (int i = layerItems.size() - 1; i >= 0; --i) {
                        Object item = layerItems.elementAt(i);
                        if (item instanceof AnimatedSprite) {
                            ((AnimatedSprite) item).update();
                        } else {
                            short[] entry = (short[]) item;
                            short resId = entry[0];
                            short posX = entry[1];
                            short posY = entry[2];
                            int animId = (entry[3] >>> 3 & 31); // animId in bits 3-7
                            // A null resource leaves the raw entry in place to be retried on the
                            // next tick. A FrameRes turns the entry into a looping sprite, and any
                            // other resource type removes the entry together with its flag.
                            Res res = ResManager.getRes(resId, false);
                            if (res != null) {
                                if (res instanceof FrameRes) {
                                    AnimatedSprite sprite = new AnimatedSprite((FrameRes) res, posX, posY);
                                    sprite.play(animId, -1);
                                    layerItems.setElementAt(sprite, i);
                                } else {
                                    layerItems.removeElementAt(i);
                                    Vector layerFlags = (Vector) this.flagsByLayer.get(key);
                                    layerFlags.removeElementAt(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
