/*
 * Gives scripts a name-keyed front end to the engine's sprites, tile maps, image resources and
 * audio. Sprites and tile maps sit in two static Hashtables keyed by names the script chooses.
 * loadSprite, createMap, loadMap and replaceMap add entries. Most other name-based methods look
 * the name up and do nothing, or return 0, -1 or null, when it is unknown. Rendering calls pass
 * the static canvas, which stays null until setCanvas supplies a Graphics. Resource, buffer and
 * image lifetime calls go to ResManager, and sound calls go to the SoundManager instance taken
 * when the class loads.
 */
package scriptAPI.api;

import engineBase.graphics.Graphics;
import engineBase.io.audio.SoundManager;
import engineBase.res.FrameRes;
import engineBase.res.Res;
import engineBase.res.ResDownloader;
import engineBase.res.ResManager;
import engineBase.res.RmsResChannel;
import engineBase.res.SpriteRes;
import engineBase.res.TileLayer;
import engineBase.sprite.AnimatedSprite;
import engineBase.sprite.TileMap;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScriptResourceApi {
    /**
     * Drawing target handed to every rendering call; only drawResText checks it for null before
     * use.
     */
    static Graphics canvas;
    /**
     * Maps script names to AnimatedSprite; loadSprite is the only method that adds entries, which
     * is why the casts elsewhere hold.
     */
    static Hashtable sprites;
    /**
     * Maps script names to the sprite-package TileMap; the static view settings live on the
     * separate engineBase.res.TileMap class.
     */
    static Hashtable maps;
    static SoundManager audio;

    static {
        canvas = null;
        sprites = new Hashtable();
        maps = new Hashtable();
        audio = SoundManager.getInstance();
    }

    public ScriptResourceApi() {
        super();
    }

    /**
     * Draws the sprite's current frame shifted by an amount picked by anchor. Anchor 2 or 3 shifts
     * x by width - 2*offsetX, and anchor 1 or 3 shifts y by height - 2*offsetY. Any other anchor
     * draws with no shift. For example, width 40, offsetX 12 and anchor 2 give x = 40 - 24 = 16
     * and y = 0. All four measures come from the FrameRes at the sprite's current sequence index.
     */
    public static void alignSprite(String spriteName, int anchor) {
        int y = 0;
        Object found = sprites.get(spriteName);
        if(found != null) {
            AnimatedSprite sprite = (AnimatedSprite)found;
            int index = sprite.getSequenceIndex();
            FrameRes res = sprite.getSequence();
            int width = res.getWidth3(index);
            int height = res.getHeight3(index);
            short offsetX = res.getOffsetX(index);
            short offsetY = res.getOffsetY(index);
            int x = 0;
            if(anchor == 2 || anchor == 3) {
                x = width - offsetX * 2;
            }

            if(anchor == 1 || anchor == 3) {
                y = height - offsetY * 2;
            }

            sprite.drawOffset(ScriptResourceApi.canvas, x, y, anchor);
        }
    }

    public static void showMap(String mapName) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            ((TileMap)ScriptResourceApi.maps.get(mapName)).map.startAll();
        }
    }

    public static void hideMap(String mapName) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            ((TileMap)ScriptResourceApi.maps.get(mapName)).map.stopAll();
        }
    }

    public static void resetSprite(String spriteName) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).update();
        }
    }

    /**
     * Advances every registered sprite's animation by one frame.
     */
    public static void tickAnimations() {
        // Casting each value to AnimatedSprite is sound because loadSprite only ever stores that
        // type.
        Enumeration keys = sprites.keys();
        while(keys.hasMoreElements()) {
            ((AnimatedSprite)sprites.get(keys.nextElement())).update();
        }
    }

    /**
     * Returns -1 for an unknown name, so callers can tell it apart from index 0.
     */
    public static int getSpriteFrame(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).getSequenceIndex() : -1;
    }

    /**
     * Releases each sprite, passing clearRes through, before the table is emptied. Afterwards the
     * field refers to a brand new empty table.
     */
    public static void clearSprites(boolean clearRes) {
        Object sprite;
        Enumeration keys = sprites.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            sprite = sprites.get(key);
            ((AnimatedSprite)sprite).release(clearRes);
        }

        sprites.clear();
        sprites = new Hashtable();
    }

    public static boolean isRmsSpaceFull() {
        return RmsResChannel.isSpaceFull;
    }

    /**
     * An unknown map and a known map at offset 0 both give 0.
     */
    public static int getMapOffsetX(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : ((TileMap)ScriptResourceApi.maps.get(mapName)).viewX;
    }

    public static void setMapOffsetX(String mapName, int viewX) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            ((TileMap)ScriptResourceApi.maps.get(mapName)).viewX = viewX;
        }
    }

    public static int getSpriteHeight(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).getSequence().getHeight3(((AnimatedSprite)found).getSequenceIndex()) : 0;
    }

    public static int getMapOffsetY(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : ((TileMap)ScriptResourceApi.maps.get(mapName)).viewY;
    }

    public static void setMapOffsetY(String mapName, int viewY) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            ((TileMap)ScriptResourceApi.maps.get(mapName)).viewY = viewY;
        }
    }

    public static void clearImages() {
        ResManager.clearAllImg(false);
    }

    /**
     * The release flag only decides whether tileMap.release runs; the entry is removed either way,
     * and an unknown name does nothing.
     */
    public static void removeMap(String mapName, boolean release) {
        TileMap tileMap = (TileMap)ScriptResourceApi.maps.get(mapName);
        if(tileMap != null) {
            if(release) {
                tileMap.release();
            }

            ScriptResourceApi.maps.remove(mapName);
        }
    }

    /**
     * Differs from clearAllBuffers only in the flag given to ResManager.clearAllBuffer: false
     * here, true there.
     */
    public static void clearUnusedBuffers() {
        ResManager.clearAllBuffer(false);
    }

    public static int getImageWidth(int id, int frame) {
        Res res = Res.getRes(id);
        return Res.getWidth(res, frame);
    }

    /**
     * Draws through the TileMap's own draw; drawMap instead paints layers over a caller-sized
     * area.
     */
    public static void renderMap(String mapName) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            Object found = ScriptResourceApi.maps.get(mapName);
            if(found != null) {
                ((TileMap)found).draw(ScriptResourceApi.canvas);
            }
        }
    }

    public static byte[] readData(String name, String path, String key, boolean cache) {
        return ResManager.getData(name, path, key, cache);
    }

    public static int getMapRows(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : ((TileMap)ScriptResourceApi.maps.get(mapName)).getMapHeight();
    }

    public static void stopMusic() {
        audio.stopMusic();
    }

    public static void clearAllBuffers() {
        ResManager.clearAllBuffer(true);
    }

    /**
     * The channel has to be set up with name, path and size before ResManager gets it.
     */
    public static void addResChannel(String name, String path, int size) {
        ResDownloader channel = new ResDownloader();
        channel.setup(name, path, size);
        ResManager.addResChannel(channel);
    }

    public static void clearPngData() {
        ResManager.clearAllPngData();
    }

    public static void setSpriteSize(String spriteName, int width, int height) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).setPosition(width, height);
        }
    }

    public static void setCanvas(Graphics g) {
        canvas = g;
    }

    public static void setAudioParam(int volume) {
        audio.setMusicVolume(volume);
    }

    public static void playMusic(String musicName) {
        audio.playMusic(musicName, 0);
    }

    /**
     * viewCols and viewRows are narrowed to byte, so 200 turns into -56. These are static fields
     * of engineBase.res.TileMap, shared by every instance of that class.
     */
    public static void setDrawStyle(int viewCols, int viewRows, int maxStep) {
        engineBase.res.TileMap.viewCols = ((byte)viewCols);
        engineBase.res.TileMap.viewRows = ((byte)viewRows);
        engineBase.res.TileMap.maxStep = maxStep;
    }

    public static void setSpriteFrame(String spriteName, int sequence, int frame, boolean loop) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).setFrame(sequence, frame, loop);
        }
    }

    /**
     * Paints from the map's stored viewX/viewY, which setMapOffsetX/Y or loadMap set, across the
     * given width and height.
     */
    public static void drawMap(String mapName, int width, int height) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            Object found = ScriptResourceApi.maps.get(mapName);
            TileMap tileMap = (TileMap)found;
            tileMap.map.paintLayers(ScriptResourceApi.canvas, tileMap.viewX, tileMap.viewY, width, height);
        }
    }

    public static void drawImage(int id, int x, int y, int anchor) {
        Res.draw(ScriptResourceApi.canvas, id, x, y, anchor);
    }

    /**
     * Returns true when the name already exists, leaving that map untouched, and false when a new
     * map was built from data.
     */
    public static boolean createMap(String mapName, int width, int height, byte[] data) {
        boolean exists = true;
        if(!ScriptResourceApi.maps.containsKey(mapName)) {
            exists = false;
            TileMap tileMap = new TileMap();
            tileMap.loadMap(width, height, data);
            ScriptResourceApi.maps.put(mapName, tileMap);
        }

        return exists;
    }

    /**
     * An existing name is left as it is, with no result. The view offsets are narrowed to short.
     */
    public static void loadMap(String mapName, int mapId, int viewX, int viewY) {
        if(!ScriptResourceApi.maps.containsKey(mapName)) {
            TileMap tileMap = new TileMap(Res.getMapInfo(mapId));
            tileMap.viewX = (short)viewX;
            tileMap.viewY = (short)viewY;
            ScriptResourceApi.maps.put(mapName, tileMap);
        }
    }

    /**
     * Returns -1 for an unknown map, or otherwise the value of getTileBit at x, y.
     */
    public static int getMapTile(String mapName, int layer, int x, int y) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? -1 : ((TileMap)ScriptResourceApi.maps.get(mapName)).getTileBit(x, y);
    }

    public static int getMapWidth(String mapName) {
        // Returns the size in pixels from map.pixelWidth; getMapColumns returns
        // TileMap.getMapWidth instead.
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : (int)(((TileMap)ScriptResourceApi.maps.get(mapName)).map.pixelWidth);
    }

    public static int getMapColumns(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : ((TileMap)ScriptResourceApi.maps.get(mapName)).getMapWidth();
    }

    public static void setSpritePosition(String spriteName, int x, int y) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).setPosition(x, y);
        }
    }

    public static void clearImage(int id) {
        ResManager.clearImg(id);
    }

    // 0 or 1 depending on the sprite's state, 2 when no sprite has that name
    public static int getLoadState(String spriteName) {
        Object found = sprites.get(spriteName);
        // A sprite with animating set gives 0 and one without gives 1.
        return found != null ? (((AnimatedSprite)found).animating ? 0 : 1) : 2;
    }

    public static void handleMapEvent(String mapName, int event) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            Object found = ScriptResourceApi.maps.get(mapName);
            TileMap tileMap = (TileMap)found;
            tileMap.map.handleEvent(event);
        }
    }

    /**
     * Acts only when both the map and the sprite exist; if either is missing, nothing happens.
     */
    public static void setMapLayer(String mapName, int layer, String spriteName, int depth) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            Object found = sprites.get(spriteName);
            if(found != null) {
                AnimatedSprite sprite = (AnimatedSprite)found;
                ((TileMap)ScriptResourceApi.maps.get(mapName)).map.placeSprite(layer, sprite, depth);
            }
        }
    }

    public static void setMapLayerEnabled(String mapName, int layer, boolean enabled) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            Object found = ScriptResourceApi.maps.get(mapName);
            TileMap tileMap = (TileMap)found;
            tileMap.map.setLayerEnabled(layer, enabled);
        }
    }

    public static void init() {
        ResManager.init();
    }

    public static void setResBufSize(int size) {
        ResManager.setResBufSize(size);
    }

    public static void setRmsMaxSize(int size) {
        ResManager.setRmsResChannelMaxSize(size);
    }

    /**
     * Draws only once the image is present, always using anchor 0.
     */
    public static void drawPngRegion(int id, int x, int y, int srcX, int srcY, int width, int height, int transform, boolean checkFlip) {
        SpriteRes png = ResManager.getPng(id, checkFlip);
        // a picture that a battle's clearAllImages released is reloaded in the background: drawn once it is back
        if(png != null && png.getImage(checkFlip) != null) {
            Res.drawRegion(ScriptResourceApi.canvas, png.getImage(checkFlip), srcX, srcY, width, height, transform, x, y, 0);
        }
    }

    public static int getImageHeight(int id, int frame) {
        Res res = Res.getRes(id);
        return Res.getHeight(res, frame);
    }

    /**
     * Returns the static originX shared by the res TileMap class, the same for every registered
     * map, or 0 for an unknown name.
     */
    public static int getMapTileWidth(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : engineBase.res.TileMap.originX;
    }

    /**
     * Releases the sprite before removing its entry, so the script name can then be loaded again.
     */
    public static void removeSprite(String spriteName, boolean clearRes) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).release(clearRes);
            sprites.remove(spriteName);
        }
    }

    /**
     * Reads posX, which setSpriteLayer writes; priority and group both use posY.
     */
    public static int getSpriteLayer(String spriteName) {
        return sprites.get(spriteName) != null ? ((AnimatedSprite)sprites.get(spriteName)).posX : 0;
    }

    public static int getMapTileHeight(String mapName) {
        return ScriptResourceApi.maps.containsKey(mapName) ? engineBase.res.TileMap.originY : 0;
    }

    public static boolean hasRes(int id) {
        return ResManager.getRes(id, false) != null;
    }

    /**
     * Insertion sort by ascending posY. Null and unknown names are dropped, and a repeated name
     * appears once per occurrence. A new name goes before the first stored name with a strictly
     * greater priority, so equal priorities keep their input order. For example, A(5), B(2), C(5)
     * gives [A], then [B, A], then C is appended, giving [B, A, C]. Each comparison looks the
     * stored name up again, so n names cost up to n squared lookups.
     */
    public static String[] sortByPriority(String[] names) {
        Vector sorted = new Vector();
        for(int i = 0; i < names.length; ++i) {
            if(names[i] != null) {
                Object found = sprites.get(names[i]);
                if(found != null) {
                    AnimatedSprite sprite = (AnimatedSprite)found;
                    boolean inserted = false;
                    for(int pos = 0; pos < sorted.size(); ++pos) {
                        // insert before the first sprite with a higher priority
                        if(getSpritePriority((String)sorted.elementAt(pos)) > sprite.posY) {
                            sorted.insertElementAt(names[i], pos);
                            inserted = true;
                            break;
                        }
                    }

                    if(!inserted) {
                        sorted.addElement(names[i]);
                    }
                }
            }
        }

        String[] result = new String[sorted.size()];
        int index = 0;
        while(index < sorted.size()) {
            result[index] = ((String)sorted.elementAt(index));
            ++index;
        }

        return result;
    }

    /**
     * Returns the frame count of the sprite's current sequence, or 0 for an unknown name.
     */
    public static int getSpriteValue(String spriteName) {
        int frameCount = 0;
        Object found = sprites.get(spriteName);
        if(found != null) {
            AnimatedSprite sprite = (AnimatedSprite)found;
            frameCount = sprite.getSequence().getFrameCount(sprite.getSequenceIndex());
        }

        return frameCount;
    }

    public static void setSpriteGroup(String spriteName, int value) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).posY = value;
        }
    }

    public static void closeLoadingList() {
        ResManager.closeLoadingList();
    }

    /**
     * Ignored unless the map reports isLoaded.
     */
    public static void setMapData(String mapName, byte[] data) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            TileMap tileMap = (TileMap)ScriptResourceApi.maps.get(mapName);
            if(tileMap.isLoaded()) {
                tileMap.setData(data);
            }
        }
    }

    public static int getMapHeight(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? 0 : (int)(((TileMap)ScriptResourceApi.maps.get(mapName)).map.pixelHeight);
    }

    /**
     * Returns what the map's takePending yields, or null for an unknown name.
     */
    public static short[][] getMapData(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? ((short[][])null) : ((TileMap)ScriptResourceApi.maps.get(mapName)).takePending();
    }

    /**
     * Returns the sprite's getFrameIndex, or -1 for an unknown name.
     */
    public static int getSpriteCount(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).getFrameIndex() : -1;
    }

    /**
     * Unlike createMap, this drops any map already under the name without calling its release,
     * then stores a new one.
     */
    public static void replaceMap(String mapName, int width, int height, byte[] data) {
        ScriptResourceApi.maps.remove(mapName);
        TileMap tileMap = new TileMap();
        tileMap.loadMap(width, height, data);
        ScriptResourceApi.maps.put(mapName, tileMap);
    }

    public static int getSpriteX(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).getSequence().getOffsetX(((AnimatedSprite)found).getSequenceIndex()) : 0;
    }

    public static void stopSound(String soundName) {
        audio.stopSound(soundName);
    }

    public static short[][] getMapTiles(String mapName) {
        return !ScriptResourceApi.maps.containsKey(mapName) ? ((short[][])null) : ((TileMap)ScriptResourceApi.maps.get(mapName)).map.buildCellList();
    }

    /**
     * Acts only on a SpriteRes and uses no canvas; any other resource type is ignored.
     */
    public static void drawPngText(String text, int id, int x, int y, int width, int height) {
        Res res = Res.getRes(id);
        if(res != null && res instanceof SpriteRes) {
            ((SpriteRes)res).putSubImage(text, x, y, width, height);
        }
    }

    public static void setEffectVolume(int volume) {
        audio.setEffectVolume(volume);
    }

    public static void setTileIds(short[] table) {
        TileLayer.setTileIds(table);
    }

    /**
     * Looks the resource up with checkFlip false. The sprite keeps its sequence unless the
     * resource is loaded and is a FrameRes.
     */
    public static void setSpriteResource(String spriteName, int resId) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            Res res = ResManager.getRes(resId, false);
            if(res != null && res instanceof FrameRes) {
                ((AnimatedSprite)found).setSequence(((FrameRes)res));
            }
        }
    }

    public static void clearRes(int id) {
        ResManager.clearRes(id);
    }

    public static int getMusicStatus() {
        return audio.getMusicStatus();
    }

    public static void stopAllSounds() {
        audio.stopAll();
    }

    public static void drawResource(int id, int x, int y, int anchor, boolean checkFlip) {
        Res res = ResManager.getRes(id, checkFlip);
        Res.draw(ScriptResourceApi.canvas, res, x, y, anchor);
    }

    public static int getSpriteY(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).getSequence().getOffsetY(((AnimatedSprite)found).getSequenceIndex()) : 0;
    }

    public static void drawResText(int id, String text, int x, int y, int anchor, boolean checkFlip) {
        Res res = ResManager.getRes(id, checkFlip);
        if(ScriptResourceApi.canvas != null && res != null && res instanceof SpriteRes) {
            ((SpriteRes)res).drawNamed(text, ScriptResourceApi.canvas, x, y, anchor);
        }
    }

    public static int getSpritePriority(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).posY : 0;
    }

    public static void resetMap(String mapName) {
        if(ScriptResourceApi.maps.containsKey(mapName)) {
            Object found = ScriptResourceApi.maps.get(mapName);
            TileMap tileMap = (TileMap)found;
            tileMap.invalidateCache();
        }
    }

    /**
     * Loads with checkFlip set to true.
     */
    public static int loadSprite(String spriteName, int resId, int sequence, int frame) {
        return ScriptResourceApi.loadSprite(spriteName, resId, sequence, frame, true);
    }

    public static int getSpriteWidth(String spriteName) {
        Object found = sprites.get(spriteName);
        return found != null ? ((AnimatedSprite)found).getSequence().getWidth3(((AnimatedSprite)found).getSequenceIndex()) : 0;
    }

    public static void clearAllImages() {
        ResManager.clearAllImg(true);
    }

    public static int getEffectVolume() {
        return audio.getEffectVolume();
    }

    public static void pauseMusic() {
        audio.pauseMusic();
    }

    public static void resumeMusic() {
        audio.resumeMusic();
    }

    public static void setSpriteLayer(String spriteName, int value) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).posX = value;
        }
    }

    // 0 when loaded, 1 when the resource is missing, 2 when the name is already taken
    public static int loadSprite(String spriteName, int resId, int sequence, int frame, boolean checkFlip) {
        int result;
        if(sprites.containsKey(spriteName)) {
            result = 2;
        } else {
            // Checking the name first means an existing sprite is never replaced. The cast assumes
            // any resource found here is a FrameRes.
            Res res = ResManager.getRes(resId, checkFlip);
            if(res != null) {
                AnimatedSprite newSprite = new AnimatedSprite(((FrameRes)res), sequence, frame);
                sprites.put(spriteName, newSprite);
                result = 0;
            } else {
                result = 1;
            }
        }
        return result;
    }

    public static int getMusicVolume() {
        return audio.getMusicVolume();
    }

    public static void playSound(String soundName, int loops) {
        audio.playSound(soundName, loops);
    }

    /**
     * Plays a sequence of the sprite; loops below 0 repeat it for ever.
     */
    public static void playSprite(String spriteName, int sequence, int loops) {
        Object found = sprites.get(spriteName);
        if(found != null) {
            ((AnimatedSprite)found).play(sequence, loops);
        }
    }

    /**
     * The single-argument playMusic passes 0 for loops.
     */
    public static void playMusic(String musicName, int loops) {
        audio.playMusic(musicName, loops);
    }
}
