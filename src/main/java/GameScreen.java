/*
 * Runs the whole game on a full-screen canvas with its own thread. Each tick reads the latest key
 * event, advances a state machine in updateState, repaints synchronously and then sleeps out the
 * rest of an 80 ms frame. The integer state field picks both the update and the paint branch, and
 * the key handlers move it between splash, menus, loading, two playfields, text screens, pause and
 * the ending. loadResources builds two tile layers with their own cameras, world updaters and
 * enemy pools around one shared player, projectile list and effect set. Stage layouts come from
 * resource files, and progress plus both tile maps are saved to and restored from the record store
 * "pm".
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The canvas is its own Runnable. The constructor starts the thread, and the loop in run ends only
 * when running becomes false, which main menu item 7 does.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    /**
     * Only gates the star key in handleGameKey, which then skips to the next level, and only while
     * state is 5.
     */
    public static boolean debugMode = false;
    /**
     * Cleared when control passes to the scoreboard or the result screen. While it is false,
     * playSound stays silent and hideNotify does not switch to the pause state. resetInputState
     * sets it again.
     */
    public static boolean active = true;
    private Thread gameThread;
    private boolean running = false;
    /**
     * Target frame length. run sleeps only for what is left of it, so a frame that already took 80
     * ms or more gets no sleep at all.
     */
    private long frameDelayMs = 80L;
    /**
     * Stage number. Values 1 to 6 load a regular stage pair and 7 loads the boss stage.
     * advanceLevel wraps 8 back to 1.
     */
    public int level = 1;
    /**
     * Screen code read by updateState, paint and handleKeyPress. Codes handled here: 0 splash, 1
     * title, 2 main menu, 3 and 4 loading, 5 and 6 the main and alternate playfield, 7 help menu,
     * 12 text box, 16 in-game menu, 18 timed message, 20 and 21 sound option, 23 loading a save,
     * 24 saving, 25 and 26 ending, 28 paused, 29 result.
     */
    public int state;
    /**
     * Playfield state, 5 or 6, drawn behind state 18 and restored by the in-game menu's back key.
     */
    public int previousState;
    /**
     * Set by the menu's continue item. State 3 then goes to 23, which loads the save, instead of 4
     * once its assets are ready. It is cleared on that switch.
     */
    public boolean continueGame;
    /**
     * State that was running when hideNotify switched to 28. Pressing 5 in state 28 uses it to
     * pick where play resumes.
     */
    public int pausedState;
    /**
     * Makes loadResources run once per canvas. State 3 gives it a whole frame of its own the first
     * time.
     */
    private boolean assetsLoaded;
    private boolean soundInitialized;
    /**
     * Paragraph shown by drawTextBox. Paint sets it to 19 while saving and drawEnding sets it to
     * 20 for the ending caption.
     */
    public int textIndex;
    /**
     * One tick counter shared by the splash timer, the title blink, the loading delays, state 18
     * and the save screen. Each of these states resets it to 0 when it hands over, so it must
     * start at 0 on entry.
     */
    public int frameCounter;
    /**
     * Ending script clock. updateEndingStart counts it to the takeoff and resets it to 0, then
     * updateEnding counts it again while the player stands on the final line.
     */
    public int stageTimer;
    /**
     * Set when the main menu starts a load. Key events are then ignored by both handlers until
     * state 4 or 23 reaches play and clears it.
     */
    private boolean inputLocked;
    /**
     * Main menu item, 0 to 7. drawMenu shifts the menu strip up 15 pixels per item so that its
     * clip shows one row.
     */
    private int menuCursor;
    /**
     * Row cursor shared by the help menu (0 to 4) and the in-game menu (0 to 2). Its arrow is
     * drawn lineHeight + 3 pixels lower per row.
     */
    private int subCursor;
    /**
     * The three splash images are loaded by drawSplash and set to null after it. The menu and
     * arrow images are dropped again before each load so that their memory can be collected.
     */
    private Image splashImage1;
    private Image splashImage2;
    private Image splashImage3;
    private Image menuImage;
    private Image arrowImage;
    private Image mapImage;
    private Image spriteSheet;
    private Image fireBackground;
    private Image skyBackground;
    /**
     * Main map. loadResources also publishes it as TileMap.instance, so code that reads that
     * static field sees this layer and not tileLayerAlt.
     */
    private TileMap tileLayerMain;
    public Animation enemySpriteR;
    public Animation enemySpriteG;
    public Animation flyKickSprite;
    public Animation hitFxSprite;
    /**
     * Two copies made from hitFxSprite. bossClaw uses the original, and bossSpit and bossBlast
     * each get one copy.
     */
    public Animation hitFxCopyA;
    public Animation hitFxCopyB;
    public Animation waterFxSprite;
    public Animation bombSprite;
    public Animation bombFxSprite;
    public Animation fireFxSprite;
    public Animation transformSprite;
    public Animation heroWaterSprite;
    /**
     * Enemy pools for the main map, filled up to their Vector capacity by createActors: 7 in pool
     * 1, 9 in pool 2 and 5 in pool 3. loadSpriteData places them from 'G', 'R' and 'Y' records and
     * hides the rest.
     */
    private Vector poolType1;
    private Vector poolType2;
    private Vector poolType3;
    /**
     * First of the three Chaser projectiles in bulletList. It is the only one created active, and
     * it is the one attached to the player.
     */
    private Chaser bullet;
    private Player bomb;
    private Sprite waterEffect;
    private Sprite fireEffect;
    private Sprite bombBlast;
    /**
     * Shared by both world updaters and handed to every type-2 Hopper as its items list.
     */
    private Vector bulletList;
    /**
     * Draw list for cameraMain, in insertion order: enemy pools, boss with its three effects, then
     * the player, projectiles, bomb and effect sprites.
     */
    private Vector allActors;
    private Player2 player;
    private Sprite bossClaw;
    private Sprite bossSpit;
    private Sprite bossBlast;
    private BossSprite boss;
    /**
     * Last playfield state whose update ran. The in-game menu's resume item and the key that
     * closes a text box return to it.
     */
    private int savedState;
    /**
     * Eight bytes reset to -1 for each stage and filled by 'U', 'V', 'W' and 'X' records as four
     * x,y pairs. Both tile layers receive them through setMap.
     */
    private byte[] spriteFlags = new byte[8];
    // Tone data played through the Nokia Sound API
    private final byte[] soundBytes = {
        2, 74, 58, 64, 4, 1, -77, 28, 69, -123,
        88, -125, 12, 73, 86, 17, 97, 86, 32, -61,
        18, 85, -124, 88, 85, -120, 48, -60, -107, 97,
        24, 16, -126, 12, 64, -124, 13, 64, -124, 14,
        64, -124, 18, 69, -123, 88, -125, 12, 73, 86,
        17, 97, 86, 32, -61, 18, 85, -124, 88, 85,
        -120, 48, -60, -107, 97, 24, 16, -126, 12, 64,
        -124, 13, 64, -124, 14, 64, -124, 18, 77, -123,
        -104, -125, 76, 73, 102, 21, 97, 102, 32, -45,
        18, 89, -124, -40, 89, -120, 52, -60, -106, 97,
        56, 16, -126, 13, 64, -124, 14, 64, -124, 18,
        74, 4, 32, 77, -123, -104, -125, 76, 73, 102,
        21, 97, 102, 32, -45, 18, 89, -124, -40, 89,
        -120, 52, -60, -106, 97, 56, 16, -126, 13, 64,
        -124, 14, 64, -124, 18, 74, 4, 32, -125, -116,
        73, -122, 22, 97, 54, 32, -61, 11, 48, -61,
        14, 49, 36, -40, 97, -123, -104, 77, -120, 57,
        2, 16, 49, 2, 16, 45, 2, 16, 49, 2,
        16, 56, -60, -104, 97, 102, 19, 98, 12, 48,
        -77, 12, 48, -29, 18, 77, -122, 24, 89, -124,
        -40, -125, -112, 33, 3, 16, 33, 2, -48, 33,
        2, 112, 33, 4, -111, 97, 86, 32, -61, 18,
        85, -124, 88, 85, -120, 48, -60, -107, 97, 22,
        21, 98, 12, 49, 37, 88, 70, 4, 32, -125,
        16, 33, 3, 80, 33, 3, -112, 33, 4, -111,
        97, 86, 32, -61, 18, 85, -124, 88, 85, -120,
        48, -60, -107, 97, 22, 21, 98, 12, 49, 37,
        88, 70, 4, 32, -125, 16, 33, 3, 80, 33,
        3, -112, 0
    };
    /**
     * 240×320 viewport over tileLayerMain that follows the player and draws allActors.
     */
    private ScrollView cameraMain;
    private WorldUpdater stageMain;
    /**
     * Second map of the same stage, read from the resource with a "y" suffix. States 6 updates and
     * draws it through cameraAlt and stageAlt.
     */
    private TileMap tileLayerAlt;
    private ScrollView cameraAlt;
    private WorldUpdater stageAlt;
    /**
     * Draw list for cameraAlt. It holds smaller pools (4, 3 and 3) and the shared player set, but
     * not the boss.
     */
    private Vector allActorsAlt;
    private Vector poolType1Alt;
    private Vector poolType2Alt;
    private Vector poolType3Alt;
    /**
     * Image names loaded in this order by loadResources. .sfb files refer to images by a hash of
     * these names, so a name used there must be listed here or indexOfSprite throws.
     */
    public static String[] spriteNames = {
        "zhujue", "zhujue-2", "zhadan", "huo", "tianshi", "bing", "R", "R-2", "G", "G-2",
        "hanbing", "xiaoguo", "xiaoguo-2", "BOSS", "BOSS-2", "zhujue-water"
    };
    /**
     * Indexed like spriteNames, so entry i is the PNG named spriteNames[i].
     */
    public static Image[] spriteImages;
    /**
     * hashName of spriteNames[i] at index i, searched by indexOfSprite.
     */
    private static int[] spriteIndices;
    /**
     * Four title and menu background images, loaded on first use by drawBackground and then kept.
     */
    public static Image[] backgroundImages;
    /**
     * Single static Sound shared by every caller. It stays null until the first main menu frame,
     * and it stays null if building it fails.
     */
    public static Sound sound;
    /**
     * Toggled on the sound option screens. playSound checks it before starting.
     */
    private boolean soundOn;
    /**
     * Scoreboard and result screen, shown by menu item 6, by state 29 and at the end of the
     * ending.
     */
    private HighScoreCanvas menu;
    /**
     * Turned on by updateEnding once the player stands on the final line. drawEnding then shows
     * paragraph 20.
     */
    private boolean captionVisible;
    /**
     * Width of the loading caption in the small system font. drawLoading centres the caption with
     * it and puts the player to its right.
     */
    private final int loadingTextWidth;
    private final int fontHeight;
    private int arrowLeftOffset;
    private int arrowRightOffset;
    private int arrowFrame;
    /**
     * Most rows are {sourceX, sourceY, width, height} on spriteSheet. Rows 10, 12, 14, 16, 18 and
     * 20 instead hold a source origin followed by a destination offset from the panel origin.
     * Their sizes then come from rows 9, 11, 13, 15, 17 and 19.
     */
    private int[][] frameRects;
    private TextRenderer textRenderer;
    /**
     * Height of the small system font, set by initText. It spaces the menu arrows and places the
     * state 18 text.
     */
    public int lineHeight;
    /**
     * Top of a four-line block centred in 320 pixels. A lineHeight of 15 gives (320 - 60) / 2 =
     * 130.
     */
    private int menuTop;
    private static Font menuFont;
    /**
     * Top-left corner of the box drawn by drawTextBox.
     */
    public int textX;
    public int textY;
    /**
     * These key flags are shared between the UI thread, which sets them in keyPressed and
     * keyReleased, and the game thread, which consumes them in dispatchKeys. At most one press and
     * one release are buffered at a time.
     */
    public static boolean keyHeld = false;
    public static boolean keyPressedFlag = false;
    public static boolean keyReleasedFlag = false;
    /**
     * Key of the press being tracked. keyReleased ignores releases of any other key.
     */
    private int lastKey;
    /**
     * y of the first arrow row, half a line below menuTop. With lineHeight 15 that is 130 + 7 =
     * 137.
     */
    public int textBaseY;

    /**
     * The HighScoreCanvas is built from PatternManMIDlet.instance, so the MIDlet must be set up
     * first. The thread starts last, after initText has created textRenderer, which paint needs on
     * the first frame.
     */
    public GameScreen() {
        this.savedState = 0;
        this.soundOn = true;
        this.menu = new HighScoreCanvas(PatternManMIDlet.instance.display, this);
        this.captionVisible = false;
        this.loadingTextWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("加载中...");
        this.fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        this.arrowLeftOffset = 0;
        this.arrowRightOffset = 0;
        this.arrowFrame = 0;
        this.frameRects = new int[][]{{74, 34, 8, 7}, {84, 34, 4, 7}, {74, 44, 5, 5}, {80, 43, 8, 6}, {28, 61, 13, 9}, {41, 61, 11, 9}, {55, 61, 11, 7}, {68, 60, 3, 9}, {73, 60, 9, 3}, {0, 60, 13, 11}, {14, 60, 19, 29}, {0, 37, 10, 11}, {11, 37, 72, 29}, {72, 17, 16, 16}, {72, 0, 188, 5}, {56, 17, 16, 16}, {56, 0, 208, 16}, {38, 14, 16, 16}, {38, -1, 188, 26}, {19, 17, 16, 16}, {19, 0, 169, 16}, {0, 18, 19, 19}};
        this.textX = 55;
        this.textY = 85;
        this.lastKey = 0;
        // Must run before startThread, since the splash branch of paint calls
        // textRenderer.loadText.
        initText();
        startThread();
    }

    /**
     * Sets active again and clears the held and released flags, so keyPressed accepts the next
     * press. keyPressedFlag is left unchanged.
     */
    public static void resetInputState() {
        active = true;
        keyHeld = false;
        keyReleasedFlag = false;
    }

    /**
     * Builds the Sound from soundBytes in format 1 and raises its gain. If this fails, the error
     * is printed and sound stays null, which makes playSound and stopSound return at once.
     */
    private void initSound() {
        try {
            sound = new Sound(this.soundBytes, 1);
            sound.setGain(150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 2 calls this on every frame. Checking getState() against 0 before play keeps a tune
     * that is already going from being restarted on each tick. Sound switched off or an inactive
     * canvas suppresses it.
     */
    private void playSound() {
        if (sound == null) {
            return;
        }
        if (sound.getState() != 0 && this.soundOn && active) {
            sound.play(0);
        }
    }

    /**
     * Static so that run can call it on exit. It does nothing while sound is null and skips stop
     * when getState() is 1.
     */
    private static void stopSound() {
        if (sound == null) {
            return;
        }
        if (sound.getState() != 1) {
            sound.stop();
        }
    }

    /**
     * Builds the actors once per canvas: the player (kept if it already exists), all animations,
     * three projectiles, the enemy pools for both maps, and the boss with its three effect
     * sprites. allActors and allActorsAlt must already exist, since the pools are added to them
     * here. loadResources creates both just before calling this.
     */
    private void createActors() {
        if (this.player == null) {
            // The player takes the animations for spriteNames entries 0, 2, 3, 4 and 5.
            this.player = new Player2(loadSprite(spriteNames[0]), loadSprite(spriteNames[2]), loadSprite(spriteNames[3]), loadSprite(spriteNames[4]), loadSprite(spriteNames[5]));
        }
        this.enemySpriteR = loadSprite("R");
        this.enemySpriteG = loadSprite("G");
        this.flyKickSprite = loadSprite("feijiao_gongji");
        this.hitFxSprite = loadSprite("xiaoguo");
        this.hitFxCopyA = this.hitFxSprite.copy();
        this.hitFxCopyB = this.hitFxSprite.copy();
        this.waterFxSprite = loadSprite("shuixiaoguo");
        this.fireFxSprite = loadSprite("huoxiaoguo");
        this.bombSprite = loadSprite("zhadan_gongji");
        this.bombFxSprite = loadSprite("zhadanxiaoguo");
        this.transformSprite = loadSprite("huanzhuang");
        this.heroWaterSprite = loadSprite("zhujue-water");
        this.bulletList = new Vector(3);
        // The first Chaser uses flyKickSprite itself and the other two use copies, so each
        // projectile animates on its own.
        this.bullet = new Chaser(this.flyKickSprite);
        this.bullet.active = true;
        this.bulletList.addElement(this.bullet);
        this.bulletList.addElement(new Chaser(this.flyKickSprite.copy()));
        this.bulletList.addElement(new Chaser(this.flyKickSprite.copy()));
        this.player.attachProjectile(this.bullet);
        this.player.altSprite = this.heroWaterSprite;
        this.player.playStanding();
        // The Vectors start empty, so their initial capacity (7, 9 and 5) sets how many Hoppers
        // each pool gets.
        this.poolType1 = new Vector(7);
        this.poolType3 = new Vector(5);
        Hopper basic = null;
        this.poolType2 = new Vector(9);
        for (int i = 0; i < this.poolType2.capacity(); i++) {
            basic = new Hopper((byte) 2, this.enemySpriteR.copy());
            // Only type-2 Hoppers receive bulletList.
            basic.items = this.bulletList;
            this.poolType2.addElement(basic);
            this.allActors.addElement(basic);
        }
        for (int i = 0; i < this.poolType1.capacity(); i++) {
            basic = new Hopper((byte) 1, this.enemySpriteR.copy());
            this.poolType1.addElement(basic);
            this.allActors.addElement(basic);
        }
        for (int i = 0; i < this.poolType3.capacity(); i++) {
            basic = new Hopper((byte) 3, this.enemySpriteG.copy());
            this.poolType3.addElement(basic);
            this.allActors.addElement(basic);
        }
        // The bomb and its blast are linked both ways with the player. The fire and water effects
        // hang off the player, so they move with it rather than living in a pool.
        this.bomb = new Player(this.bombSprite);
        this.bomb.animation = this.bombSprite;
        // Each effect Sprite takes two byte arguments and is flagged drawCentred, except
        // waterEffect, which is not.
        this.bombBlast = new Sprite((byte) 36, (byte) 36);
        this.bombBlast.animation = this.bombFxSprite;
        this.bombBlast.drawCentred = true;
        this.bomb.blast = this.bombBlast;
        this.fireEffect = new Sprite((byte) 48, (byte) 30);
        this.fireEffect.animation = this.fireFxSprite;
        this.fireEffect.drawCentred = true;
        this.waterEffect = new Sprite((byte) 20, (byte) 50);
        this.waterEffect.animation = this.waterFxSprite;
        this.player.bomb = this.bomb;
        this.bomb.owner = this.player;
        this.player.fireEffect = this.fireEffect;
        this.player.waterEffect = this.waterEffect;
        // The transform effect starts hidden until the player shows it.
        this.transformSprite.visible = false;
        this.player.effect = this.transformSprite;
        this.bossClaw = new Sprite((byte) 40, (byte) 40);
        this.bossClaw.drawCentred = true;
        this.bossClaw.animation = this.hitFxSprite;
        this.bossSpit = new Sprite((byte) 14, (byte) 14);
        this.bossSpit.drawCentred = true;
        this.bossSpit.animation = this.hitFxCopyA;
        this.bossBlast = new Sprite((byte) 30, (byte) 30);
        this.bossBlast.drawCentred = true;
        this.bossBlast.animation = this.hitFxCopyB;
        // The boss targets the player and stays hidden and not animating until loadStage(7) calls
        // boss.reset(). Its hit effect is a copy of the bomb effect animation.
        this.boss = new BossSprite(loadSprite("boss"), this.bossClaw, this.bossSpit, this.bossBlast);
        this.boss.target = this.player;
        this.boss.visible = false;
        this.boss.animating = false;
        this.boss.hitEffect = this.bombFxSprite.copy();
        // The boss and its three effect sprites are added only to allActors, so the alternate map
        // never draws them.
        this.allActors.addElement(this.boss);
        this.allActors.addElement(this.bossClaw);
        this.allActors.addElement(this.bossSpit);
        this.allActors.addElement(this.bossBlast);
        // The alternate pools are smaller, 3, 4 and 3, and are drawn only by cameraAlt.
        this.poolType2Alt = new Vector(3);
        this.poolType1Alt = new Vector(4);
        this.poolType3Alt = new Vector(3);
        for (int i = 0; i < this.poolType2Alt.capacity(); i++) {
            basic = new Hopper((byte) 2, this.enemySpriteR.copy());
            basic.items = this.bulletList;
            this.poolType2Alt.addElement(basic);
            this.allActorsAlt.addElement(basic);
        }
        for (int i = 0; i < this.poolType1Alt.capacity(); i++) {
            basic = new Hopper((byte) 1, this.enemySpriteR.copy());
            this.poolType1Alt.addElement(basic);
            this.allActorsAlt.addElement(basic);
        }
        for (int i = 0; i < this.poolType3Alt.capacity(); i++) {
            basic = new Hopper((byte) 3, this.enemySpriteG.copy());
            this.poolType3Alt.addElement(basic);
            this.allActorsAlt.addElement(basic);
        }
    }

    /**
     * Order matters here. Every sprite image and its name hash must be registered before any
     * loadSprite call, because loadSprite turns image references into indexes through
     * indexOfSprite. The two actor lists must exist before createActors fills them. The player,
     * projectiles, bomb and effects are appended after the enemy pools, so they come later in both
     * draw lists.
     */
    private void loadResources() {
        spriteImages = new Image[spriteNames.length];
        spriteIndices = new int[spriteNames.length];
        for (int i = 0; i < spriteNames.length; i++) {
            spriteImages[i] = loadImage(spriteNames[i]);
            setSpriteIndex(hashName(spriteNames[i]), i);
        }
        this.mapImage = loadImage("map");
        this.spriteSheet = loadImage("youxi_jiemian");
        this.fireBackground = loadImage("beijing_huoyan");
        this.skyBackground = loadImage("beijing_tiankong");
        // Both layers share the same map image and tile sheet with 24×24 tiles. They differ only
        // in the map data that loadStage or loadGame gives them.
        this.tileLayerMain = new TileMap(this.mapImage, this.spriteSheet, (byte) 24, (byte) 24);
        this.tileLayerMain.loaded = true;
        TileMap.instance = this.tileLayerMain;
        this.allActors = new Vector(20);
        this.tileLayerAlt = new TileMap(this.mapImage, this.spriteSheet, (byte) 24, (byte) 24);
        this.tileLayerAlt.loaded = true;
        this.allActorsAlt = new Vector(20);
        createActors();
        // The same player, projectile, bomb and effect objects go into both lists, so switching
        // between states 5 and 6 keeps all their fields.
        this.allActors.addElement(this.player);
        this.allActors.addElement(this.bullet);
        this.allActors.addElement(this.bulletList.elementAt(1));
        this.allActors.addElement(this.bulletList.elementAt(2));
        this.allActors.addElement(this.bomb);
        this.allActors.addElement(this.waterEffect);
        this.allActors.addElement(this.fireEffect);
        this.allActors.addElement(this.bombBlast);
        this.allActorsAlt.addElement(this.player);
        this.allActorsAlt.addElement(this.bullet);
        this.allActorsAlt.addElement(this.bulletList.elementAt(1));
        this.allActorsAlt.addElement(this.bulletList.elementAt(2));
        this.allActorsAlt.addElement(this.bomb);
        this.allActorsAlt.addElement(this.waterEffect);
        this.allActorsAlt.addElement(this.fireEffect);
        this.allActorsAlt.addElement(this.bombBlast);
        // Both cameras cover the full 240×320 screen and follow the player.
        this.cameraMain = new ScrollView(0, 0, 240, 320);
        this.cameraMain.content = this.tileLayerMain;
        this.cameraMain.target = this.player;
        this.cameraMain.children = this.allActors;
        // Only stageMain gets the boss and its effects through setSprites. The alternate updater
        // shares everything else except its own pools and map.
        this.stageMain = new WorldUpdater(this, this.tileLayerMain, this.player, this.poolType1, this.poolType2, this.poolType3, this.bulletList);
        this.stageMain.fireEffect = this.fireEffect;
        this.stageMain.waterEffect = this.waterEffect;
        this.stageMain.bombBlast = this.bombBlast;
        this.stageMain.bomb = this.bomb;
        this.stageMain.setSprites(this.boss, this.bossClaw, this.bossSpit, this.bossBlast);
        this.cameraAlt = new ScrollView(0, 0, 240, 320);
        this.cameraAlt.content = this.tileLayerAlt;
        this.cameraAlt.target = this.player;
        this.cameraAlt.children = this.allActorsAlt;
        this.stageAlt = new WorldUpdater(this, this.tileLayerAlt, this.player, this.poolType1Alt, this.poolType2Alt, this.poolType3Alt, this.bulletList);
        this.stageAlt.fireEffect = this.fireEffect;
        this.stageAlt.waterEffect = this.waterEffect;
        this.stageAlt.bombBlast = this.bombBlast;
        this.stageAlt.bomb = this.bomb;
    }

    /**
     * Resets the player's readiness, animation, vertical speed and projectile, then moves to the
     * next level. It wraps to 1 after 7, so level 7 becomes 8 and then 1. Switching to state 4
     * makes updateState call loadStage(level) on its next frame.
     */
    public final void advanceLevel() {
        this.player.ready = true;
        this.player.playStanding();
        this.player.velocityY = 0;
        this.player.projectile.reset();
        this.level++;
        if (this.level >= 8) {
            this.level = 1;
        }
        this.state = 4;
    }

    /**
     * Levels 1 to 6 load both a main and an alternate layout. Level 7 loads only the main boss
     * layout. Indexes of 8 or more are first wrapped to 1, and 0 or negative indexes load nothing.
     */
    private void loadStage(int index) {
        if (index >= 8) {
            index = 1;
        }
        if (index > 0 && index < 7) {
            // loadSpriteData runs before setMap because it refills spriteFlags and, through a 'P'
            // record, sets player.x and player.y. setSpawn then turns that position into the
            // respawn point.
            loadSpriteData("s" + index, this.poolType1, this.poolType2, this.poolType3, this.spriteFlags, this.player);
            // The alternate file gets null flags and a null spawn. It must therefore hold only
            // 'G', 'R' and 'Y' records, since a 'U' to 'X' or 'P' record would write through null.
            loadSpriteData("s" + index + "y", this.poolType1Alt, this.poolType2Alt, this.poolType3Alt, null, null);
            this.tileLayerMain.setMap(readByteTable(String.valueOf(index)), this.spriteFlags);
            this.tileLayerAlt.setMap(readByteTable(String.valueOf(index) + "y"), this.spriteFlags);
            this.player.setSpawn(this.player.x, this.player.y);
            // Levels 1, 4 and 5 use the fire backdrop, and 2, 3 and 6 use the sky backdrop, on
            // both layers.
            if (index == 1 || index == 4 || index == 5) {
                this.tileLayerMain.setBackground(this.fireBackground, 240);
                this.tileLayerAlt.setBackground(this.fireBackground, 240);
            } else if (index == 2 || index == 3 || index == 6) {
                this.tileLayerMain.setBackground(this.skyBackground, 240);
                this.tileLayerAlt.setBackground(this.skyBackground, 240);
            }
            this.boss.visible = false;
            this.boss.animating = false;
            return;
        }
        // The boss stage refills only the main layer and main pools. The alternate layer and its
        // pools keep the previous stage's contents.
        if (index == 7) {
            loadSpriteData("sboss", this.poolType1, this.poolType2, this.poolType3, this.spriteFlags, this.player);
            this.tileLayerMain.setMap(readByteTable("boss"), this.spriteFlags);
            this.tileLayerMain.setBackground(this.skyBackground, 240);
            this.player.setSpawn(this.player.x, this.player.y);
            this.boss.reset();
        }
    }

    /**
     * The null check means a second call does not start a second loop.
     */
    private void startThread() {
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * Fixed-rate loop. For example, a frame that takes 30 ms sleeps for 50 ms, and one that takes
     * 95 ms does not sleep. When running goes false, the sound is stopped and the MIDlet is
     * destroyed from this thread.
     */
    public final void run() {
        this.running = true;
        long startTime = 0;
        long endTime = 0;
        while (this.running) {
            startTime = System.currentTimeMillis();
            // Input comes first, then the update, then a synchronous paint through
            // serviceRepaints. That keeps paint, which also changes state in some branches, from
            // overlapping the next update.
            dispatchKeys();
            updateState();
            repaint();
            serviceRepaints();
            endTime = System.currentTimeMillis();
            if (endTime - startTime < this.frameDelayMs) {
                try {
                    Thread.sleep(this.frameDelayMs - (endTime - startTime));
                } catch (Exception e) {
                }
            }
        }
        stopSound();
        PatternManMIDlet.instance.destroyApp(true);
    }

    /**
     * Handles the per-frame logic for the current state. Several branches spread heavy work over
     * separate frames, so the loading screen is drawn before each slow step.
     */
    private void updateState() {
        switch (this.state) {
            case 2:
                // The Sound is built on the first main menu frame, not in the constructor.
                if (!this.soundInitialized) {
                    this.soundInitialized = true;
                    initSound();
                }
                playSound();
                return;
            case 3:
                // Loading is spread over frames. The first frame loads text so the loading screen
                // can draw. The next frame frees the menu images and, the first time only, runs
                // loadResources. The frame after that resets progress and picks a new game (state
                // 4) or a continue (state 23).
                if (this.frameCounter == 0) {
                    this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
                    this.frameCounter++;
                    return;
                }
                this.splashImage1 = null;
                this.splashImage2 = null;
                this.splashImage3 = null;
                this.arrowImage = null;
                this.menuImage = null;
                System.gc();
                if (!this.assetsLoaded) {
                    loadResources();
                    this.assetsLoaded = true;
                    return;
                }
                this.player.resetProgress();
                this.level = 1;
                this.frameCounter = 0;
                if (!this.continueGame) {
                    this.state = 4;
                    return;
                } else {
                    this.continueGame = false;
                    this.state = 23;
                    return;
                }
            // On its first frame this state frees the menu images, reloads text and loads the
            // stage for level. It then holds the loading screen until frameCounter passes 30,
            // which is 31 frames, about 2.5 s at 80 ms, before entering play.
            case 4:
                // Keeps the player's sequence 1 looping so that the player drawn on the loading
                // screen animates.
                this.player.animation.playSequence(1, true);
                if (this.frameCounter == 0) {
                    this.splashImage1 = null;
                    this.splashImage2 = null;
                    this.splashImage3 = null;
                    this.menuImage = null;
                    this.arrowImage = null;
                    System.gc();
                    this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
                    loadStage(this.level);
                }
                this.frameCounter++;
                if (this.frameCounter > 30) {
                    TextRenderer.reset();
                    System.gc();
                    this.player.resetState();
                    this.frameCounter = 0;
                    this.state = 5;
                    this.previousState = this.state;
                    // Play begins in state 5 with input unlocked again, and state 5 is recorded in
                    // previousState.
                    this.inputLocked = false;
                }
                return;
            case 5:
                // Recording savedState here lets the in-game menu and text boxes return to
                // whichever playfield was last updated.
                this.savedState = this.state;
                this.stageMain.update(1);
                return;
            case 6:
                this.savedState = this.state;
                this.stageAlt.update(1);
                return;
            // Counts frames and switches to the result state 29 once frameCounter passes 30.
            case 18:
                this.frameCounter++;
                if (this.frameCounter > 30) {
                    this.state = 29;
                }
                return;
            // Same frame pattern as state 4, but it restores the save with loadGame and places the
            // player with returnToSpawn instead of resetState.
            case 23:
                this.player.animation.playSequence(1, true);
                if (this.frameCounter == 0) {
                    this.splashImage1 = null;
                    this.splashImage2 = null;
                    this.splashImage3 = null;
                    this.menuImage = null;
                    this.arrowImage = null;
                    System.gc();
                    this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
                    loadGame();
                }
                this.frameCounter++;
                if (this.frameCounter > 30) {
                    TextRenderer.reset();
                    System.gc();
                    this.player.returnToSpawn();
                    this.frameCounter = 0;
                    this.state = 5;
                    this.previousState = this.state;
                    this.inputLocked = false;
                }
                return;
            // The main world keeps updating while the scripted takeoff in updateEndingStart runs.
            case 25:
                updateEndingStart();
                this.stageMain.update(1);
                return;
            case 26:
                updateEnding();
                return;
            case 29:
                // Leaves the game for the result screen. Level goes back to 1, the canvas is
                // marked inactive and the sound is stopped before the result with the player's
                // score is shown.
                this.state = 2;
                this.level = 1;
                active = false;
                stopSound();
                this.menu.showResult(120, this.player.score);
                return;
            default:
                return;
        }
    }

    /**
     * Runs the ending takeoff on stageTimer. At tick 10 a held bomb is thrown and every weapon is
     * unlocked. At 20 the weapon is switched, and at 30 the player is healed and launched upward
     * with velocityY -4. After that the player moves each tick until y reaches 0, is healed again,
     * placed at (120, 330) below the screen and handed to state 26.
     */
    private void updateEndingStart() {
        this.stageTimer++;
        if (this.stageTimer == 10) {
            if (this.player.holdingBomb) {
                this.player.throwBomb();
            }
            for (int i = 0; i < this.player.unlocked.length; i++) {
                this.player.unlocked[i] = true;
            }
        } else if (this.stageTimer == 20) {
            this.player.selectedWeapon = 1;
            this.player.activeWeapon = 1;
            this.player.selectNextWeapon();
            this.player.activateWeapon();
        } else if (this.stageTimer == 30) {
            this.player.addHealth((byte) 5);
            this.player.useWeapon();
            this.player.velocityY = -4;
            this.player.armed = true;
        } else if (this.stageTimer > 30) {
            this.player.y += this.player.getClampedVelocityY();
            if (this.player.y <= 0) {
                this.stageTimer = 0;
                this.player.addHealth((byte) 5);
                this.player.x = 120;
                this.player.y = 330;
                this.captionVisible = false;
                this.state = 26;
            }
        }
    }

    private void updateEnding() {
        this.player.advance(1);
        this.player.y += this.player.getClampedVelocityY();
        if (this.player.y < 300 - this.player.height) {
            this.player.velocityY = 0;
            this.player.y = (short) (300 - this.player.height);
            this.player.facingLeft = false;
            this.player.activateWeapon();
            this.captionVisible = true;
        } else if (this.player.y == 300 - this.player.height) {
            this.player.setFrame(1, 0, -1);
            // The expression groups as (stageTimer % 15) * 2 == 0 and tests the value before the
            // increment. The weapon is therefore activated at ticks 0, 15, 30, 45, 60 and 75.
            if (this.stageTimer++ % 15 * 2 == 0) {
                this.player.activateWeapon();
            }
        }
        if (this.stageTimer >= 90) {
            this.state = 2;
            this.level = 1;
            active = false;
            stopSound();
            this.menu.showResult(120, this.player.score);
        }
    }

    /**
     * Draws the screen for the current state, resetting the font and text layout mode at the start
     * of each frame. Some branches also advance timers or change state here. States 18 and 24 do
     * work in paint that updateState does not do.
     */
    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        TextRenderer.setLayoutMode(0);
        switch (this.state) {
            case 0:
                drawSplash(g);
                break;
            case 1:
                drawTitle(g);
                break;
            case 2:
                drawMenu(g);
                break;
            case 3:
                drawLoading(g, false);
                break;
            case 4:
                drawLoading(g, true);
                break;
            case 5:
                drawStage(g);
                break;
            case 6:
                drawStageAlt(g);
                break;
            case 7:
                drawHelpMenu(g);
                break;
            case 8:
                drawFullScreenText(g);
                break;
            case 9:
                drawBlank(g);
                break;
            case 12:
                drawTextBox(g);
                break;
            case 13:
            case 14:
            case 15:
                drawPlainText(g);
                break;
            case 16:
                drawGameMenu(g);
                break;
            case 18:
                // The state 18 message is drawn on top of whichever playfield was active.
                if (this.previousState == 5) {
                    drawStage(g);
                } else if (this.previousState == 6) {
                    drawStageAlt(g);
                }
                if (TextRenderer.getText() == null) {
                    this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(255, 255, 255);
                TextRenderer.draw(g, 11, 0, 160 - this.lineHeight);
                break;
            case 19:
                drawPlainText(g);
                break;
            case 20:
            case 21:
                drawSoundOption(g);
                break;
            case 23:
                drawLoading(g, true);
                break;
            // Saving runs from paint. The first frame draws the "saving" box and then calls
            // saveGame, and the sixth frame clears the text and returns to play in state 5.
            case 24:
                this.frameCounter++;
                this.textIndex = 19;
                drawTextBox(g);
                if (this.frameCounter == 1) {
                    saveGame();
                } else if (this.frameCounter == 6) {
                    this.frameCounter = 0;
                    TextRenderer.reset();
                    this.state = 5;
                    this.previousState = this.state;
                    break;
                }
                break;
            case 25:
                drawStage(g);
                break;
            case 26:
                drawEnding(g);
                break;
            case 28:
                // Pause screen shown after hideNotify. Only 5 or select leaves it, through
                // handleKeyPress.
                g.setColor(0, 0, 0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                g.setColor(255, 255, 255);
                g.drawString("按5键返回", 120, 160, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Called when the canvas is hidden. It stops the sound and, unless already paused or inactive,
     * remembers the running state and switches to 28. The key flags are cleared so that a key held
     * while hidden is not replayed. Repainting at once puts the pause screen in place.
     */
    public final void hideNotify() {
        stopSound();
        if (this.state != 28 && active) {
            keyHeld = false;
            keyReleasedFlag = false;
            this.inputLocked = false;
            this.pausedState = this.state;
            this.state = 28;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Does nothing, so play resumes only when the 5 key is pressed in state 28.
     */
    public final void showNotify() {
    }

    /**
     * Shows three images loaded on demand, for 25 frames each, about 2 s apiece at 80 ms. After 75
     * frames it frees them, loads the title text with layout mode 1 and moves to the title state.
     * Its timer advances inside paint, not updateState.
     */
    private void drawSplash(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        if (this.splashImage1 == null) {
            this.splashImage1 = loadImage("a");
        }
        if (this.splashImage2 == null) {
            this.splashImage2 = loadImage("b");
        }
        if (this.splashImage3 == null) {
            this.splashImage3 = loadImage("d");
        }
        this.frameCounter++;
        if (this.frameCounter < 25) {
            // Each image is centred. A 100×60 image lands at ((240 - 100) / 2, (320 - 60) / 2) =
            // (70, 130).
            g.drawImage(this.splashImage1, (240 - this.splashImage1.getWidth()) / 2, (320 - this.splashImage1.getHeight()) / 2, 0);
        } else if (this.frameCounter < 50) {
            g.drawImage(this.splashImage2, (240 - this.splashImage2.getWidth()) / 2, (320 - this.splashImage2.getHeight()) / 2, 0);
        } else if (this.frameCounter < 75) {
            g.drawImage(this.splashImage3, (240 - this.splashImage3.getWidth()) / 2, (320 - this.splashImage3.getHeight()) / 2, 0);
        } else {
            this.frameCounter = 0;
            this.splashImage1 = null;
            this.splashImage2 = null;
            this.splashImage3 = null;
            TextRenderer.setLayoutMode(1);
            this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
            this.state = 1;
        }
    }

    /**
     * Sky gradient of 40 bands, 8 px each, filling 320. The top band is (143, 192, 250) and the
     * bottom (65, 75, 250). The images load once and stay in a static field.
     */
    private static void drawBackground(Graphics g) {
        int offset;
        if (backgroundImages == null) {
            backgroundImages = new Image[4];
            backgroundImages[0] = loadImage("1");
            backgroundImages[1] = loadImage("2");
            backgroundImages[2] = loadImage("3");
            backgroundImages[3] = loadImage("4");
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 40; i++) {
            g.setColor(145 - ((i + 1) * 2), 195 - ((i + 1) * 3), 250);
            g.fillRect(0, 8 * i, 240, 8);
        }
        // Ten copies of image 3, 24 pixels apart, cover the 240-pixel width along the top. Two
        // more are placed lower at the right.
        for (int i2 = 0; i2 < 10; i2++) {
            g.drawImage(backgroundImages[2], 24 * i2, 5, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(backgroundImages[2], 180, 30, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backgroundImages[2], 220, 30, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backgroundImages[0], (240 - backgroundImages[0].getWidth()) / 2, 30, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backgroundImages[1], (240 - backgroundImages[1].getWidth()) / 2, 305, Graphics.TOP | Graphics.LEFT);
        // The row of image 4 dips in the middle. Offsets run 0, -15, -30, then -45 for items 3 to
        // 6, then -30, -15, 0, putting the images at y 230, 215, 200, 185 ×4, 200, 215, 230.
        for (int i3 = 0; i3 < 10; i3++) {
            if (i3 < 3) {
                offset = (-15) * i3;
            } else if (i3 >= 3 && i3 <= 6) {
                offset = -45;
            } else {
                offset = (-15) * (9 - i3);
            }
            g.drawImage(backgroundImages[3], 24 * i3, 230 + offset, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The title text blinks. Paragraph 1 is skipped on the frame where the counter, before its
     * increment, is divisible by 4, so it shows for three frames out of four.
     */
    private void drawTitle(Graphics g) {
        drawBackground(g);
        if (TextRenderer.getText() == null) {
            this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
        }
        int i = this.frameCounter;
        this.frameCounter = i + 1;
        if (i % 4 != 0) {
            g.setColor(255, 255, 255);
            TextRenderer.draw(g, 1, 0, 280);
        }
    }

    /**
     * Paragraph 2 is centred on x 120 just above the bottom edge. For a state 4 or 23 load, the
     * player is drawn to the right of it. With a text width of 60, the player goes at x = 240 - 60
     * - 24 = 156.
     */
    private void drawLoading(Graphics g, boolean gameplay) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        if (TextRenderer.getText() == null) {
            this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
        }
        TextRenderer.draw(g, 2, 120 - (this.loadingTextWidth / 2), 320 - this.fontHeight - 10);
        if (gameplay && this.player != null) {
            this.player.x = (short) (240 - this.loadingTextWidth - 24);
            this.player.y = (short) (320 - this.player.height - 10);
            this.player.draw(g, 0, 0);
        }
    }

    private void drawMenu(Graphics g) {
        // The menu strip is a column of 15-pixel rows, one per item. A 15-pixel clip at y 277,
        // with the strip shifted up by menuCursor × 15, shows just the current row. For item 3 the
        // strip is drawn at y 232.
        if (this.menuImage == null) {
            this.menuImage = loadImage("menu");
        }
        if (this.arrowImage == null) {
            this.arrowImage = loadImage("jiantou");
        }
        drawBackground(g);
        g.setClip((240 - this.menuImage.getWidth()) / 2, 277, this.menuImage.getWidth(), 15);
        g.drawImage(this.menuImage, (240 - this.menuImage.getWidth()) / 2, 277 - (this.menuCursor * 15), 0);
        // arrowFrame runs a four-frame cycle. On frame 1 both arrows sit 3 pixels from the strip,
        // on frames 2 and 3 they sit 6 pixels away, and on frame 4 nothing is drawn and the
        // counter resets.
        this.arrowFrame++;
        // The arrow image holds the right arrow in its first 10 columns and the left one 11 pixels further
        if (this.arrowFrame < 2) {
            g.setClip(((240 - this.menuImage.getWidth()) / 2) - 10 - 3, 282, 10, 5);
            // With offset 0 the image is drawn 5 pixels above the 5-pixel clip, which shows its
            // lower rows. A nonzero offset shows the upper rows and counts down by one on each
            // frame that draws, giving a short pressed look after a move.
            if (this.arrowLeftOffset == 0) {
                g.drawImage(this.arrowImage, (((240 - this.menuImage.getWidth()) / 2) - 10) - 3 - 11, 277, 0);
            } else {
                this.arrowLeftOffset--;
                g.drawImage(this.arrowImage, (((240 - this.menuImage.getWidth()) / 2) - 10) - 3 - 11, 282, 0);
            }
            g.setClip(((240 - this.menuImage.getWidth()) / 2) + this.menuImage.getWidth() + 3, 282, 10, 5);
            if (this.arrowRightOffset == 0) {
                g.drawImage(this.arrowImage, ((240 - this.menuImage.getWidth()) / 2) + this.menuImage.getWidth() + 3, 277, 0);
                return;
            } else {
                this.arrowRightOffset--;
                g.drawImage(this.arrowImage, ((240 - this.menuImage.getWidth()) / 2) + this.menuImage.getWidth() + 3, 282, 0);
                return;
            }
        }
        if (this.arrowFrame < 4) {
            g.setClip(((240 - this.menuImage.getWidth()) / 2) - 10 - 3 - 3, 282, 10, 5);
            if (this.arrowLeftOffset == 0) {
                g.drawImage(this.arrowImage, ((((240 - this.menuImage.getWidth()) / 2) - 10) - 3) - 3 - 11, 277, 0);
            } else {
                this.arrowLeftOffset--;
                g.drawImage(this.arrowImage, ((((240 - this.menuImage.getWidth()) / 2) - 10) - 3) - 3 - 11, 282, 0);
            }
            g.setClip(((240 - this.menuImage.getWidth()) / 2) + this.menuImage.getWidth() + 3 + 3, 282, 10, 5);
            if (this.arrowRightOffset == 0) {
                g.drawImage(this.arrowImage, ((240 - this.menuImage.getWidth()) / 2) + this.menuImage.getWidth() + 3 + 3, 277, 0);
                return;
            } else {
                this.arrowRightOffset--;
                g.drawImage(this.arrowImage, ((240 - this.menuImage.getWidth()) / 2) + this.menuImage.getWidth() + 3 + 3, 282, 0);
                return;
            }
        }
        this.arrowFrame = 0;
    }

    /**
     * Clears to black, draws the main map and its actors, then the top HUD and the bottom panel
     * with its top edge at y 274.
     */
    private void drawStage(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        this.cameraMain.render(g);
        drawHud(g);
        drawPanel(g, 0, 274);
    }

    private void drawStageAlt(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        this.cameraAlt.render(g);
        drawHud(g);
        drawPanel(g, 0, 274);
    }

    /**
     * Each digit is an 8×10 clip into a row of digit glyphs 8 pixels apart on spriteSheet, drawn
     * at clipX - digit × 8. For experience 37 the tens glyph is drawn at 30 - 24 = 6 and the units
     * at 38 - 56 = -18. Values must stay between 0 and 99 to map onto two glyphs.
     */
    private void drawHud(Graphics g) {
        g.setClip(10, 8, 12, 14);
        g.drawImage(this.spriteSheet, -30, -26, Graphics.TOP | Graphics.LEFT);
        g.setClip(22, 8, 8, 10);
        g.drawImage(this.spriteSheet, -58, -42, Graphics.TOP | Graphics.LEFT);
        g.setClip(30, 8, 8, 10);
        g.drawImage(this.spriteSheet, 30 - ((this.player.experience / 10) * 8), -42, Graphics.TOP | Graphics.LEFT);
        g.setClip(38, 8, 8, 10);
        g.drawImage(this.spriteSheet, 38 - ((this.player.experience % 10) * 8), -42, Graphics.TOP | Graphics.LEFT);
        g.setClip(134, 6, 18, 18);
        g.drawImage(this.spriteSheet, 134, 6, Graphics.TOP | Graphics.LEFT);
        g.setClip(152, 8, 8, 10);
        g.drawImage(this.spriteSheet, 72, -42, Graphics.TOP | Graphics.LEFT);
        g.setClip(160, 8, 8, 10);
        g.drawImage(this.spriteSheet, 160 - ((this.player.tries / 10) * 8), -42, Graphics.TOP | Graphics.LEFT);
        g.setClip(168, 8, 8, 10);
        g.drawImage(this.spriteSheet, 168 - ((this.player.tries % 10) * 8), -42, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Assembles the bottom panel from frameRects pieces. Each piece sets a clip the size of the
     * piece at its destination, then draws the whole spriteSheet shifted by the piece's source
     * origin, so only that piece shows. It then adds life slots, health slots, a highlight ring
     * and four weapon icons from the player's fields.
     */
    private void drawPanel(Graphics g, int baseX, int baseY) {
        g.setClip(baseX, baseY + 22, 240, 25);
        g.setColor(0, 0, 0);
        g.fillRect(baseX + 5, baseY + 25, 240, 19);
        g.setClip(baseX + 153, baseY + 10, 85, 16);
        g.fillRect(baseX + 153, baseY + 10, 85, 16);
        g.setClip(baseX + 157, baseY + 3, 80, 7);
        g.fillRect(baseX + 157, baseY + 3, 80, 7);
        g.setClip(baseX, baseY + 23, this.frameRects[3][2], this.frameRects[3][3]);
        g.drawImage(this.spriteSheet, baseX - this.frameRects[3][0], (baseY + 23) - this.frameRects[3][1], 0);
        int i = 0;
        // xCursor here steps down in y: two pieces of row 2, each 5 pixels high, starting at baseY
        // + 29.
        int xCursor = 0 + (baseY + 23 + 6);
        for (int i2 = 0; i2 < 2; i2++) {
            g.setClip(baseX, xCursor, this.frameRects[2][2], this.frameRects[2][3]);
            g.drawImage(this.spriteSheet, baseX - this.frameRects[2][0], xCursor - this.frameRects[2][1], 0);
            xCursor += this.frameRects[2][3];
        }
        g.setClip(baseX, (baseY + 23) + 16, this.frameRects[0][2], this.frameRects[0][3]);
        g.drawImage(this.spriteSheet, baseX - this.frameRects[0][0], ((baseY + 23) + 16) - this.frameRects[0][1], 0);
        int xCursor2 = baseX + this.frameRects[3][2];
        // Top edge: 16 pieces of row 8, 9 pixels wide, run from x 8 to 152, where the corner
        // pieces are placed.
        for (int i3 = 0; i3 < 16; i3++) {
            g.setClip(xCursor2, baseY + 23, this.frameRects[8][2], this.frameRects[8][3]);
            g.drawImage(this.spriteSheet, xCursor2 - this.frameRects[8][0], (baseY + 23) - this.frameRects[8][1], 0);
            xCursor2 += this.frameRects[8][2];
        }
        g.setClip(xCursor2 + 1, baseY, this.frameRects[5][2], this.frameRects[5][3]);
        g.drawImage(this.spriteSheet, (xCursor2 + 1) - this.frameRects[5][0], baseY - this.frameRects[5][1], 0);
        g.setClip(xCursor2 + 1, baseY + this.frameRects[5][3], this.frameRects[7][2], this.frameRects[7][3]);
        g.drawImage(this.spriteSheet, (xCursor2 + 1) - this.frameRects[7][0], (baseY + this.frameRects[5][3]) - this.frameRects[7][1], 0);
        g.setClip(xCursor2, baseY + this.frameRects[5][3] + this.frameRects[7][3], this.frameRects[1][2], this.frameRects[1][3]);
        g.drawImage(this.spriteSheet, xCursor2 - this.frameRects[1][0], ((baseY + this.frameRects[5][3]) + this.frameRects[7][3]) - this.frameRects[1][1], 0);
        // Second edge segment: starting at 152 + 11 = 163, eight pieces reach 235. Stepping back 7
        // to 228 places the right corner, and the vertical edge runs at 228 + (11 - 5) = 234 in
        // six 5-pixel pieces.
        int xCursor3 = xCursor2 + this.frameRects[5][2];
        for (int i4 = 0; i4 < 8; i4++) {
            g.setClip(xCursor3, baseY, this.frameRects[8][2], this.frameRects[8][3]);
            g.drawImage(this.spriteSheet, xCursor3 - this.frameRects[8][0], baseY - this.frameRects[8][1], 0);
            xCursor3 += this.frameRects[8][2];
        }
        int xCursor4 = xCursor3 - 7;
        g.setClip(xCursor4, baseY, this.frameRects[6][2], this.frameRects[6][3]);
        g.drawImage(this.spriteSheet, xCursor4 - this.frameRects[6][0], baseY - this.frameRects[6][1], 0);
        int xCursor5 = xCursor4 + (this.frameRects[6][2] - this.frameRects[2][2]);
        for (int i5 = 0; i5 < 6; i5++) {
            g.setClip(xCursor5, baseY + this.frameRects[6][3] + (this.frameRects[2][3] * i5), this.frameRects[2][2], this.frameRects[2][3]);
            g.drawImage(this.spriteSheet, xCursor5 - this.frameRects[2][0], (baseY + this.frameRects[6][3]) + (this.frameRects[2][3] * i5) - this.frameRects[2][1], 0);
        }
        // Bottom edge: 27 pieces of 9 pixels each from x 8, 243 pixels in all, with the clip
        // trimming the overflow past 240.
        int xCursor6 = baseX + this.frameRects[0][2];
        for (int i6 = 0; i6 < 27; i6++) {
            g.setClip(xCursor6, baseY + 43, this.frameRects[8][2], this.frameRects[8][3]);
            g.drawImage(this.spriteSheet, xCursor6 - this.frameRects[8][0], (baseY + 43) - this.frameRects[8][1], 0);
            xCursor6 += this.frameRects[8][2];
        }
        int xCursor7 = 240 - this.frameRects[4][2];
        g.setClip(xCursor7, baseY + 37, this.frameRects[4][2], this.frameRects[4][3]);
        g.drawImage(this.spriteSheet, xCursor7 - this.frameRects[4][0], (baseY + 37) - this.frameRects[4][1], 0);
        // Life slots start at the destination offset of row 10 (19, baseY + 61) and are 13 pixels
        // apart. The first player.life slots use the filled source from row 10, and the rest, up
        // to 3, use the empty source from row 9.
        int xCursor8 = baseX + this.frameRects[10][2];
        int lifeSlot;
        for (lifeSlot = 0; lifeSlot < this.player.life; lifeSlot++) {
            g.setClip(xCursor8, baseY + this.frameRects[10][3], this.frameRects[9][2], this.frameRects[9][3]);
            g.drawImage(this.spriteSheet, xCursor8 - this.frameRects[10][0], (baseY + this.frameRects[10][3]) - this.frameRects[10][1], Graphics.TOP | Graphics.LEFT);
            xCursor8 += this.frameRects[9][2];
        }
        for (; lifeSlot < 3; lifeSlot++) {
            g.setClip(xCursor8, baseY + this.frameRects[10][3], this.frameRects[9][2], this.frameRects[9][3]);
            g.drawImage(this.spriteSheet, xCursor8 - this.frameRects[9][0], (baseY + this.frameRects[10][3]) - this.frameRects[9][1], Graphics.TOP | Graphics.LEFT);
            xCursor8 += this.frameRects[9][2];
        }
        // Health slots use row 12's offset (72, baseY + 29) and are 10 pixels apart. player.health
        // filled slots are followed by empty ones up to 5.
        int xCursor9 = baseX + this.frameRects[12][2];
        int healthSlot;
        for (healthSlot = 0; healthSlot < this.player.health; healthSlot++) {
            g.setClip(xCursor9, baseY + this.frameRects[12][3], this.frameRects[11][2], this.frameRects[11][3]);
            g.drawImage(this.spriteSheet, xCursor9 - this.frameRects[12][0], (baseY + this.frameRects[12][3]) - this.frameRects[12][1], Graphics.TOP | Graphics.LEFT);
            xCursor9 += this.frameRects[11][2];
        }
        for (; healthSlot < 5; healthSlot++) {
            g.setClip(xCursor9, baseY + this.frameRects[12][3], this.frameRects[11][2], this.frameRects[11][3]);
            g.drawImage(this.spriteSheet, xCursor9 - this.frameRects[11][0], (baseY + this.frameRects[12][3]) - this.frameRects[11][1], Graphics.TOP | Graphics.LEFT);
            xCursor9 += this.frameRects[11][2];
        }
        // The ring from row 21 is placed 1 pixel up and left of the icon for selectedWeapon w,
        // taken from row 12 + 2w. Only w from 1 to 4 maps onto rows 14 to 20.
        if (this.player.selectedWeapon != 0) {
            g.setClip((baseX + this.frameRects[12 + (this.player.selectedWeapon * 2)][2]) - 1, (baseY + this.frameRects[12 + (this.player.selectedWeapon * 2)][3]) - 1, this.frameRects[21][2], this.frameRects[21][3]);
            g.drawImage(this.spriteSheet, ((baseX + this.frameRects[12 + (this.player.selectedWeapon * 2)][2]) - 1) - this.frameRects[21][0], ((baseY + this.frameRects[12 + (this.player.selectedWeapon * 2)][3]) - 1) - this.frameRects[21][1], Graphics.TOP | Graphics.LEFT);
        }
        // i11 takes the values 13, 15, 17 and 19 for weapons 0 to 3. Row i11 + 1 gives the
        // unlocked icon's source and its destination offset, and row i11 gives the locked icon's
        // source and the clip size.
        for (int i11 = 13; i11 < 13 + 7; i11 += 2) {
            g.setClip(baseX + this.frameRects[i11 + 1][2], baseY + this.frameRects[i11 + 1][3], this.frameRects[i11][2], this.frameRects[i11][3]);
            if (this.player.unlocked[(i11 - 13) / 2]) {
                g.drawImage(this.spriteSheet, (baseX + this.frameRects[i11 + 1][2]) - this.frameRects[i11 + 1][0], (baseY + this.frameRects[i11 + 1][3]) - this.frameRects[i11 + 1][1], 0);
            } else {
                g.drawImage(this.spriteSheet, (baseX + this.frameRects[i11 + 1][2]) - this.frameRects[i11][0], (baseY + this.frameRects[i11 + 1][3]) - this.frameRects[i11][1], 0);
            }
        }
    }

    /**
     * Shows paragraph 1 of text block 3 when the sound is on and paragraph 2 when it is off. Block
     * 3 is also what handleMenuKey and handleGameMenuKey load before entering states 20 and 21.
     */
    private void drawSoundOption(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        if (TextRenderer.getText() == null) {
            this.textRenderer.loadText("/words.txt", 3, Font.getDefaultFont(), 3, 240, 320);
        }
        TextRenderer.draw(g, this.soundOn ? 1 : 2, 0, 90);
    }

    /**
     * Black screen with the player and, once captionVisible is set, the ending caption in the text
     * box.
     */
    private void drawEnding(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        if (this.player != null) {
            this.player.draw(g, 0, 0);
        }
        if (this.captionVisible) {
            this.textIndex = 20;
            drawTextBox(g);
        }
    }

    /**
     * With a 15-pixel font, menuTop is (320 - 60) / 2 = 130 and textBaseY is 7 + 130 = 137.
     */
    private void initText() {
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = menuFont.getHeight();
        this.textRenderer = new TextRenderer(this.lineHeight);
        this.menuTop = (320 - (this.lineHeight * 4)) / 2;
        this.textBaseY = (this.lineHeight / 2) + this.menuTop;
    }

    /**
     * Paragraph 1 of text block 0 lists five rows. The arrow goes at x 30 beside row subCursor,
     * with rows lineHeight + 3 apart, and the 10×5 clip shows the first arrow in arrowImage.
     */
    private void drawHelpMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        if (TextRenderer.getText() == null) {
            this.textRenderer.loadText("/words.txt", 0, Font.getDefaultFont(), 3, 240, 320);
        }
        TextRenderer.draw(g, 1, 0, this.menuTop);
        g.setClip(30, ((this.lineHeight + 3) * this.subCursor) + this.textBaseY, 10, 5);
        g.drawImage(this.arrowImage, 30, ((this.lineHeight + 3) * this.subCursor) + this.textBaseY, 0);
    }

    /**
     * States 8, 9 and the help pages draw paragraph 1 of whatever text block was loaded before
     * entering them.
     */
    private void drawFullScreenText(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        TextRenderer.draw(g, 1, 0, 0);
    }

    private void drawBlank(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        TextRenderer.draw(g, 1, 0, 0);
    }

    private void drawPlainText(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        TextRenderer.draw(g, 1, 0, 0);
    }

    /**
     * Draws paragraph textIndex inside a 130-pixel-wide black box at (textX, textY), sized to the
     * paragraph's height, with a second frame 5 pixels outside it. Text loaded here wraps at 130
     * pixels so that it fits the box.
     */
    private void drawTextBox(Graphics g) {
        if (TextRenderer.getText() == null) {
            this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 130, 320);
        }
        g.setColor(0, 205, 255);
        int height = TextRenderer.getParagraphHeight(this.textIndex);
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(this.textX, this.textY, 130, height);
        g.setColor(0, 205, 255);
        g.drawRect(this.textX, this.textY, 130, height);
        g.drawRect(this.textX - 5, this.textY - 5, 140, height + 10);
        g.setColor(240, 215, 200);
        TextRenderer.draw(g, this.textIndex, this.textX, this.textY + 3);
    }

    private void drawGameMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        if (TextRenderer.getText() == null) {
            this.textRenderer.loadText("/words.txt", 9, Font.getDefaultFont(), 3, 240, 320);
        }
        if (this.arrowImage == null) {
            this.arrowImage = loadImage("jiantou");
        }
        g.setColor(255, 255, 255);
        TextRenderer.draw(g, 10, 0, this.menuTop);
        g.setClip(30, ((this.lineHeight + 3) * this.subCursor) + this.textBaseY, 10, 5);
        g.drawImage(this.arrowImage, 30, ((this.lineHeight + 3) * this.subCursor) + this.textBaseY, 0);
    }

    /**
     * UI thread. A press is accepted only when no key is held and the last release has been
     * consumed. Keys pressed while another is down are dropped, so at most one press and release
     * pair is pending.
     */
    public final void keyPressed(int key) {
        if (!keyHeld && !keyReleasedFlag) {
            keyHeld = true;
            this.lastKey = key;
            keyPressedFlag = true;
        }
    }

    /**
     * Only the release of the tracked key counts. The release is left for dispatchKeys, which
     * handles it on a later frame.
     */
    public final void keyReleased(int key) {
        if (!keyHeld || this.lastKey != key) {
            return;
        }
        keyHeld = false;
        keyReleasedFlag = true;
    }

    /**
     * Game thread, once per frame. A pending press wins over a pending release. If a key is
     * pressed and released within one frame, the press is handled on this frame and the release on
     * the next.
     */
    private void dispatchKeys() {
        if (keyPressedFlag) {
            keyPressedFlag = false;
            handleKeyPress(this.lastKey);
        } else if (keyReleasedFlag) {
            keyReleasedFlag = false;
            handleKeyRelease(this.lastKey);
        }
    }

    /**
     * Handles a press according to the current state. Many states ignore input, any key leaves the
     * title and the text screens, and states 5 and 6 pass the key to gameplay. Nothing is done
     * while inputLocked is set.
     */
    private void handleKeyPress(int key) {
        if (this.inputLocked) {
            return;
        }
        switch (this.state) {
            case 0:
            case 3:
            case 4:
            case 17:
            case 22:
            case 25:
            case 27:
            default:
                return;
            case 1:
            case 8:
            case 9:
                this.state = 2;
                return;
            case 2:
                handleMenuKey(key);
                return;
            case 5:
            case 6:
                handleGameKey(key);
                return;
            case 7:
                handleHelpMenuKey(key);
                return;
            // Closing a text box returns to the alternate playfield if that is where it was
            // opened, and otherwise to the last updated playfield.
            case 12:
                TextRenderer.reset();
                if (this.player != null) {
                    this.player.playStanding();
                }
                if (this.previousState == 6) {
                    this.state = 6;
                    return;
                }
                this.state = this.savedState;
                return;
            case 10:
            case 11:
                return;
            // Any key on a help page reloads the help menu text and goes back to it with the
            // cursor on the first row.
            case 13:
                this.textRenderer.loadText("/words.txt", 0, Font.getDefaultFont(), 3, 240, 320);
                TextRenderer.resetScroll();
                this.subCursor = 0;
                this.state = 7;
                return;
            case 14:
                this.textRenderer.loadText("/words.txt", 0, Font.getDefaultFont(), 3, 240, 320);
                TextRenderer.resetScroll();
                this.subCursor = 0;
                this.state = 7;
                return;
            case 15:
            case 19:
                this.textRenderer.loadText("/words.txt", 0, Font.getDefaultFont(), 3, 240, 320);
                TextRenderer.resetScroll();
                this.subCursor = 0;
                this.state = 7;
                return;
            case 16:
                handleGameMenuKey(key);
                return;
            case 18:
            case 26:
                return;
            case 20:
                handleSoundKey(key, true);
                return;
            case 21:
                handleSoundKey(key, false);
                return;
            case 23:
            case 24:
                return;
            case 28:
                // -5 is the select key. Resuming from a stage or text box goes
                // through the in-game menu rather than straight back into play.
                if (key == KEY_NUM5 || key == -5) {
                    if (this.soundOn) {
                        playSound();
                    }
                    if (this.pausedState == 5 || this.pausedState == 6) {
                        this.state = 16;
                        this.subCursor = 0;
                        return;
                    } else if (this.pausedState == 12) {
                        TextRenderer.reset();
                        if (this.player != null) {
                            this.player.playStanding();
                        }
                        this.state = 16;
                        this.subCursor = 0;
                        return;
                    } else {
                        this.state = this.pausedState;
                        return;
                    }
                }
                return;
            case 29:
                return;
        }
    }

    /**
     * Only the playfields react to releases, and nothing is done while input is locked.
     */
    private void handleKeyRelease(int key) {
        if (this.inputLocked) {
            return;
        }
        switch (this.state) {
            case 5:
            case 6:
                handleGameKeyRelease(key);
                return;
            default:
                return;
        }
    }

    /**
     * 6/-4 (right) and 4/-3 (left) cycle through eight items, 0 to 7, with wraparound. The arrow
     * on the side moved toward gets offset 5, so drawMenu shows its other image row for five
     * frames.
     */
    private void handleMenuKey(int key) {
        if (key == KEY_NUM6 || key == -4) {
            this.menuCursor++;
            if (this.menuCursor > 7) {
                this.menuCursor = 0;
            }
            this.arrowRightOffset = 5;
            this.arrowLeftOffset = 0;
        } else if (key == KEY_NUM4 || key == -3) {
            this.menuCursor--;
            if (this.menuCursor < 0) {
                this.menuCursor = 7;
            }
            this.arrowLeftOffset = 5;
            this.arrowRightOffset = 0;
        } else if (key == KEY_NUM5 || key == -5 || key == -6) {
            this.frameCounter = 0;
            // Item 0 starts a new game and item 1 continues, the latter only when hasSaveData says
            // a save exists. Items 2 to 5 open the sound, help and two text screens. Item 6 shows
            // the scoreboard and item 7 stops the main loop.
            if (this.menuCursor == 0) {
                this.frameCounter = 0;
                System.gc();
                TextRenderer.reset();
                this.state = 3;
                // Input stays locked until the loading state reaches play and clears this flag.
                this.inputLocked = true;
            } else if (this.menuCursor == 1) {
                if (hasSaveData()) {
                    this.frameCounter = 0;
                    System.gc();
                    this.continueGame = true;
                    TextRenderer.reset();
                    this.state = 3;
                    this.inputLocked = true;
                }
            } else if (this.menuCursor == 2) {
                this.textRenderer.loadText("/words.txt", 3, Font.getDefaultFont(), 3, 240, 320);
                TextRenderer.resetScroll();
                this.state = 20;
            } else if (this.menuCursor == 3) {
                this.textRenderer.loadText("/words.txt", 0, Font.getDefaultFont(), 3, 240, 320);
                TextRenderer.resetScroll();
                this.subCursor = 0;
                this.state = 7;
            } else if (this.menuCursor == 4) {
                this.textRenderer.loadText("/words.txt", 1, Font.getDefaultFont(), 4, 240, 320);
                TextRenderer.resetScroll();
                this.state = 8;
            } else if (this.menuCursor == 5) {
                this.textRenderer.loadText("/words.txt", 2, Font.getDefaultFont(), 4, 240, 320);
                TextRenderer.resetScroll();
                this.state = 9;
            } else if (this.menuCursor == 6) {
                stopSound();
                active = false;
                this.menu.showScoreboard(120);
            } else if (this.menuCursor == 7) {
                this.running = false;
            }
        }
    }

    /**
     * Five rows wrap at both ends. Rows 0 to 3 load text paragraphs 6, 8, 7 and 10 into states 13,
     * 14, 15 and 19. Row 4 or the right soft key (-7) returns to the main menu.
     */
    private void handleHelpMenuKey(int key) {
        if (key == KEY_NUM8 || key == -2) {
            this.subCursor++;
            if (this.subCursor > 4) {
                this.subCursor = 0;
            }
        } else if (key == KEY_NUM2 || key == -1) {
            this.subCursor--;
            if (this.subCursor < 0) {
                this.subCursor = 4;
            }
        } else if (key == KEY_NUM5 || key == -5 || key == -6) {
            this.frameCounter = 0;
            if (this.subCursor == 0) {
                this.textRenderer.loadText("/words.txt", 6, Font.getDefaultFont(), 4, 240, 320);
                TextRenderer.resetScroll();
                this.state = 13;
            } else if (this.subCursor == 1) {
                this.textRenderer.loadText("/words.txt", 8, Font.getDefaultFont(), 4, 240, 320);
                TextRenderer.resetScroll();
                this.state = 14;
            } else if (this.subCursor == 2) {
                this.textRenderer.loadText("/words.txt", 7, Font.getDefaultFont(), 4, 240, 320);
                TextRenderer.resetScroll();
                this.state = 15;
            } else if (this.subCursor == 3) {
                this.textRenderer.loadText("/words.txt", 10, Font.getDefaultFont(), 4, 240, 320);
                TextRenderer.resetScroll();
                this.state = 19;
            } else if (this.subCursor == 4) {
                this.state = 2;
            }
        } else if (key == -7) {
            this.state = 2;
        }
    }

    /**
     * Three rows: resume to savedState, sound option (state 21) and main menu. The right soft key
     * returns to previousState, the playfield that opened the menu.
     */
    private void handleGameMenuKey(int key) {
        if (key == KEY_NUM8 || key == -2) {
            this.subCursor++;
            if (this.subCursor > 2) {
                this.subCursor = 0;
            }
        } else if (key == KEY_NUM2 || key == -1) {
            this.subCursor--;
            if (this.subCursor < 0) {
                this.subCursor = 2;
            }
        } else if (key == KEY_NUM5 || key == -5 || key == -6) {
            this.frameCounter = 0;
            if (this.subCursor == 0) {
                TextRenderer.reset();
                this.state = this.savedState;
            } else if (this.subCursor == 1) {
                this.textRenderer.loadText("/words.txt", 3, Font.getDefaultFont(), 3, 240, 320);
                this.state = 21;
            } else if (this.subCursor == 2) {
                this.state = 2;
            }
        } else if (key == -7) {
            TextRenderer.reset();
            this.state = this.previousState;
        }
    }

    /**
     * Negative codes are the arrows (-1 to -4), select (-5) and soft keys (-6, -7). Here 4/6 move,
     * 2/8 go up and down, 1 and 3 jump diagonally, 5 attacks, 7 and 9 use weapons, and # or the
     * left soft key opens the in-game menu.
     */
    private void handleGameKey(int key) {
        if (key == KEY_NUM6 || key == -4) {
            this.player.moveRight();
        } else if (key == KEY_NUM4 || key == -3) {
            this.player.moveLeft();
        } else if (key == KEY_NUM8 || key == -2) {
            // Down only sets a vertical speed in altMode (3) or while flying (4). On the ground it
            // does nothing.
            if (this.player.altMode) {
                this.player.velocityY = 3;
            } else if (this.player.flying) {
                this.player.velocityY = 4;
            }
        } else if (key == KEY_NUM2 || key == -1) {
            // Up rises at -6 in altMode, -4 while flying, and otherwise jumps. In altMode, extra
            // records which key started the rise: 0 for 2, 1 for 1 and 2 for 3.
            if (this.player.altMode) {
                this.player.velocityY = -6;
                this.player.extra = 0;
            } else if (this.player.flying) {
                this.player.velocityY = -4;
            } else {
                this.player.jump();
            }
        } else if (key == KEY_NUM1) {
            if (this.player.altMode) {
                this.player.moveLeft();
                this.player.velocityY = -6;
                this.player.extra = 1;
            } else if (!this.player.flying) {
                this.player.jumpLeft();
            } else {
                this.player.moveLeft();
                this.player.velocityY = -4;
            }
        } else if (key == KEY_NUM3) {
            if (this.player.altMode) {
                this.player.moveRight();
                this.player.velocityY = -6;
                this.player.extra = 2;
            } else if (!this.player.flying) {
                this.player.jumpRight();
            } else {
                this.player.moveRight();
                this.player.velocityY = -4;
            }
        } else if (key == KEY_NUM5 || key == -5) {
            // ready is cleared only when the attack actually started, that is when attackTimer is
            // above 0. Further 5 presses are then ignored until something sets ready again.
            // advanceLevel and loadGame are the places shown here that do.
            if (this.player.ready) {
                this.player.attack();
                if (this.player.attackTimer > 0) {
                    this.player.ready = false;
                }
            }
        } else if (key == KEY_NUM7) {
            this.player.useWeapon();
        } else if (key == KEY_NUM9) {
            this.player.activateWeapon();
        } else if (key == KEY_POUND || key == -6) {
            this.subCursor = 0;
            this.previousState = this.state;
            this.state = 16;
        } else if (key == KEY_STAR && this.state == 5 && debugMode) {
            advanceLevel();
        }
    }

    /**
     * Releasing a horizontal key in altMode or on the ground returns to the standing animation. In
     * the air only the horizontal speed stops, so the vertical motion of a jump continues.
     * Releasing a vertical key stops vertical motion only in altMode or while flying.
     */
    private void handleGameKeyRelease(int key) {
        if (key == KEY_NUM6 || key == -4) {
            if (this.player.altMode) {
                this.player.playStanding();
            } else if (this.player.onGround) {
                this.player.playStanding();
            } else {
                this.player.velocityX = 0;
            }
        } else if (key == KEY_NUM4 || key == -3) {
            if (this.player.altMode) {
                this.player.playStanding();
            } else if (this.player.onGround) {
                this.player.playStanding();
            } else {
                this.player.velocityX = 0;
            }
        } else if (key == KEY_NUM8 || key == -2) {
            if (this.player.altMode) {
                this.player.velocityY = 0;
            } else if (this.player.flying) {
                this.player.velocityY = 0;
            }
        } else if (key == KEY_NUM2 || key == -1) {
            if (this.player.altMode) {
                this.player.velocityY = 0;
            } else if (this.player.flying) {
                this.player.velocityY = 0;
            }
        } else if (key == KEY_NUM1) {
            if (this.player.altMode) {
                this.player.playStanding();
                this.player.velocityY = 0;
            } else if (this.player.flying) {
                this.player.velocityX = 0;
                this.player.velocityY = 0;
            } else {
                this.player.velocityX = 0;
            }
        } else if (key == KEY_NUM3) {
            if (this.player.altMode) {
                this.player.playStanding();
                this.player.velocityY = 0;
            } else if (this.player.flying) {
                this.player.velocityX = 0;
                this.player.velocityY = 0;
            } else {
                this.player.velocityX = 0;
            }
        }
    }

    /**
     * Confirming toggles the sound and starts or stops the tune at once as a preview. The right
     * soft key leaves to the main menu when opened from it (state 20), and otherwise clears the
     * text and returns to the in-game menu.
     */
    private void handleSoundKey(int key, boolean fromMainMenu) {
        if (key == KEY_NUM5 || key == -5 || key == -6) {
            this.soundOn = !this.soundOn;
            if (this.soundOn) {
                playSound();
            } else {
                stopSound();
            }
        } else if (key == -7) {
            if (fromMainMenu) {
                this.state = 2;
            } else {
                TextRenderer.reset();
                this.state = 16;
            }
        }
    }

    /**
     * Reads a table laid out as a rows byte, a columns byte, then rows × columns bytes row by row.
     * A 2×3 table is 8 bytes: 2, 3, then two rows of 3. Dimensions are signed bytes, so each must
     * be 0 to 127. A read error is printed and the table is returned as far as it was filled.
     */
    private byte[][] readByteTable(String resource) {
        byte[][] table = null;
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/" + resource));
        try {
            // Java evaluates array dimension expressions left to right, so the first byte read
            // gives the rows.
            table = new byte[stream.readByte()][stream.readByte()];
            for (int row = 0; row < table.length; row++) {
                stream.readFully(table[row]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return table;
    }

    /**
     * Hides every pooled Hopper and resets flags to -1, then applies 9-byte records. Hoppers are
     * taken from each pool in order, and a pool must hold at least as many Hoppers as its tag has
     * records. A missing resource returns after the hiding, which leaves the map with no enemies.
     */
    private void loadSpriteData(String resource, Vector type1, Vector type2, Vector type3, byte[] flags, Sprite spawn) {
        for (int i = 0; i < type1.size(); i++) {
            ((Hopper) type1.elementAt(i)).visible = false;
            ((Hopper) type1.elementAt(i)).animating = false;
            ((Hopper) type1.elementAt(i)).collidable = true;
        }
        for (int i = 0; i < type2.size(); i++) {
            ((Hopper) type2.elementAt(i)).visible = false;
            ((Hopper) type2.elementAt(i)).animating = false;
            ((Hopper) type2.elementAt(i)).collidable = true;
        }
        for (int i = 0; i < type3.size(); i++) {
            ((Hopper) type3.elementAt(i)).visible = false;
            ((Hopper) type3.elementAt(i)).animating = false;
            ((Hopper) type3.elementAt(i)).collidable = true;
        }
        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                flags[i] = -1;
            }
        }
        InputStream stream = getClass().getResourceAsStream("/" + resource);
        if (stream == null) {
            return;
        }
        DataInputStream input = new DataInputStream(stream);
        int type1Index = 0;
        int type2Index = 0;
        int type3Index = 0;
        // Each record: a tag byte followed by four big-endian shorts
        byte[] buffer = new byte[9];
        try {
            // Reading stops at the end of the data, and a trailing partial record is not used.
            while (input.read(buffer, 0, 1) == 1) {
                input.readFully(buffer, 1, 8);
                // Each short is big-endian, so bytes 0x01, 0x2C give 300.
                short x = (short) (((buffer[0 + 1] & 255) << 8) + (buffer[0 + 2] & 255));
                short y = (short) (((buffer[0 + 3] & 255) << 8) + (buffer[0 + 4] & 255));
                short part1 = (short) (((buffer[0 + 5] & 255) << 8) + (buffer[0 + 6] & 255));
                short part2 = (short) (((buffer[0 + 7] & 255) << 8) + (buffer[0 + 8] & 255));
                // 'G' places the next pool-1 Hopper with glide(), 'R' the next pool-2 Hopper with
                // flap(), and 'Y' the next pool-3 Hopper with dive(). part1 and part2 become its
                // left and right bounds. Tags not listed here are skipped.
                if (((char) buffer[0 + 0]) == 'G') {
                    Hopper hopper = (Hopper) type1.elementAt(type1Index);
                    type1Index++;
                    hopper.x = x;
                    hopper.y = y;
                    hopper.leftBound = part1;
                    hopper.rightBound = part2;
                    hopper.glide();
                    hopper.animating = true;
                    hopper.visible = true;
                    hopper.collidable = false;
                } else if (((char) buffer[0 + 0]) == 'R') {
                    Hopper hopper = (Hopper) type2.elementAt(type2Index);
                    type2Index++;
                    hopper.x = x;
                    hopper.y = y;
                    hopper.leftBound = part1;
                    hopper.rightBound = part2;
                    hopper.flap();
                    hopper.animating = true;
                    hopper.visible = true;
                    hopper.collidable = false;
                } else if (((char) buffer[0 + 0]) == 'Y') {
                    Hopper hopper = (Hopper) type3.elementAt(type3Index);
                    type3Index++;
                    hopper.x = x;
                    hopper.y = y;
                    hopper.leftBound = part1;
                    hopper.rightBound = part2;
                    hopper.dive();
                    hopper.animating = true;
                    hopper.visible = true;
                    hopper.collidable = false;
                } else if (((char) buffer[0 + 0]) == 'U') {
                    // Only the low byte of each coordinate is kept. A 300 in the file becomes
                    // (byte) 300 = 44.
                    flags[0] = (byte) x;
                    flags[1] = (byte) y;
                } else if (((char) buffer[0 + 0]) == 'V') {
                    flags[2] = (byte) x;
                    flags[3] = (byte) y;
                } else if (((char) buffer[0 + 0]) == 'W') {
                    flags[4] = (byte) x;
                    flags[5] = (byte) y;
                } else if (((char) buffer[0 + 0]) == 'X') {
                    flags[6] = (byte) x;
                    flags[7] = (byte) y;
                } else if (((char) buffer[0 + 0]) == 'P') {
                    // Sets the spawn Sprite's position. Callers follow with setSpawn, and loadGame
                    // then overwrites x and y with the saved ones.
                    spawn.x = x;
                    spawn.y = y;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Opens, or creates, the store "pm". The first time, it adds three 2-byte placeholder records
     * so that ids 1, 2 and 3 exist, because MIDP numbers records from 1 and writeSaveData only
     * replaces records. Each failure is printed and the store is closed.
     */
    private void saveGame() {
        RecordStore store = null;
        try {
            try {
                store = RecordStore.openRecordStore("pm", true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(new byte[2], 0, 2);
                    store.addRecord(new byte[2], 0, 2);
                    store.addRecord(new byte[2], 0, 2);
                }
                writeSaveData(store, 1);
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e2) {
                    e2.printStackTrace();
                }
            } catch (RecordStoreFullException e3) {
                e3.printStackTrace();
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (RecordStoreNotOpenException e4) {
                    e4.printStackTrace();
                } catch (RecordStoreException e5) {
                    e5.printStackTrace();
                }
            } catch (RecordStoreNotFoundException e6) {
                e6.printStackTrace();
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (RecordStoreNotOpenException e7) {
                    e7.printStackTrace();
                } catch (RecordStoreException e8) {
                    e8.printStackTrace();
                }
            } catch (RecordStoreException e9) {
                e9.printStackTrace();
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (RecordStoreNotOpenException e10) {
                    e10.printStackTrace();
                } catch (RecordStoreException e11) {
                    e11.printStackTrace();
                }
            }
        } catch (Throwable th) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e12) {
                e12.printStackTrace();
            } catch (RecordStoreException e13) {
                e13.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Writes the save. Record recordId holds progress, and the next two records hold the main and
     * alternate tile maps in the layout readByteTable reads. All three records must already exist,
     * which saveGame makes sure of first.
     */
    private void writeSaveData(RecordStore store, int recordId) {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream output = null;
        try {
            byteStream = new ByteArrayOutputStream();
            output = new DataOutputStream(byteStream);
            // Progress record layout, 18 bytes: level, tries, experience and life as one
            // byte each, score as 4 bytes, four unlock flags, x and y as 2 bytes each, then the
            // active and selected weapon. loadGame reads the same fields in this order, so both
            // must change together. Byte fields read back signed, so 200 written comes back as
            // -56. They must stay within -128..127.
            output.writeByte(this.level);
            output.writeByte(this.player.tries);
            output.writeByte(this.player.experience);
            output.writeByte(this.player.life);
            output.writeInt(this.player.score);
            for (int i = 0; i < 4; i++) {
                output.writeBoolean(this.player.unlocked[i]);
            }
            output.writeShort(this.player.x);
            output.writeShort(this.player.y);
            output.writeByte(this.player.activeWeapon);
            output.writeByte(this.player.selectedWeapon);
            // Replaces record 1, the placeholder or the previous save, with the new progress
            // bytes.
            byte[] payload = byteStream.toByteArray();
            store.setRecord(recordId, payload, 0, payload.length);
            // The save point also becomes the respawn point for the current session.
            this.player.setSpawn(this.player.x, this.player.y);
            output.close();
            byteStream.close();
            ByteArrayOutputStream mainStream = new ByteArrayOutputStream();
            DataOutputStream mainOutput = new DataOutputStream(mainStream);
            // Map dimensions are written as single bytes and read back signed, so each must stay
            // within 127. A 20 × 100 map takes 2 + 2000 bytes.
            byte rows = this.tileLayerMain.getRows();
            byte columns = this.tileLayerMain.getColumns();
            mainOutput.writeByte(rows);
            mainOutput.writeByte(columns);
            for (int i4 = 0; i4 < rows; i4++) {
                mainOutput.write(this.tileLayerMain.map[i4], 0, columns);
            }
            byte[] mainArray = mainStream.toByteArray();
            store.setRecord(recordId + 1, mainArray, 0, mainArray.length);
            mainOutput.close();
            mainStream.close();
            ByteArrayOutputStream altStream = new ByteArrayOutputStream();
            DataOutputStream altOutput = new DataOutputStream(altStream);
            byte altRows = this.tileLayerAlt.getRows();
            byte altColumns = this.tileLayerAlt.getColumns();
            altOutput.writeByte(altRows);
            altOutput.writeByte(altColumns);
            for (int i5 = 0; i5 < altRows; i5++) {
                altOutput.write(this.tileLayerAlt.map[i5], 0, altColumns);
            }
            byte[] altArray = altStream.toByteArray();
            store.setRecord(recordId + 2, altArray, 0, altArray.length);
            altOutput.close();
            altStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e2) {
            e2.printStackTrace();
        } catch (InvalidRecordIDException e3) {
            e3.printStackTrace();
        } catch (RecordStoreFullException e4) {
            e4.printStackTrace();
        } catch (RecordStoreException e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Opens the store, creating it when absent, and reports false only when it has no records. A
     * store that already has saveGame's three records counts as a save. An exception during the
     * check is printed and the method returns true.
     */
    private static boolean hasSaveData() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("pm", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return false;
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e2) {
            e2.printStackTrace();
        } catch (RecordStoreException e3) {
            e3.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e4) {
                e4.printStackTrace();
            } catch (RecordStoreException e5) {
                e5.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Same layout as readByteTable, but read from a record of the open store rather than from a
     * resource.
     */
    private static byte[][] readRecordTable(RecordStore store, int recordId) {
        InputStream byteStream = null;
        byte[][] table = null;
        DataInputStream input = null;
        try {
            byteStream = new ByteArrayInputStream(store.getRecord(recordId));
            input = new DataInputStream(byteStream);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e2) {
            e2.printStackTrace();
        } catch (RecordStoreException e3) {
            e3.printStackTrace();
        }
        try {
            table = new byte[input.readByte()][input.readByte()];
            for (int row = 0; row < table.length; row++) {
                input.read(table[row]);
            }
        } catch (IOException e4) {
            e4.printStackTrace();
        } finally {
            try {
                input.close();
                byteStream.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
        }
        return table;
    }

    /**
     * Restores a save. Enemy placements for the saved level are loaded first, because their 'P'
     * record moves the player, and the saved x and y are read after so they win. life is read
     * early but assigned only after resetState, so the saved value replaces what resetState sets.
     * The tile maps then come from records 2 and 3.
     */
    private void loadGame() {
        RecordStore store = null;
        InputStream byteStream = null;
        DataInputStream input = null;
        try {
            store = RecordStore.openRecordStore("pm", true);
            byteStream = new ByteArrayInputStream(store.getRecord(1));
            input = new DataInputStream(byteStream);
            this.level = input.readByte();
            loadSpriteData("s" + this.level, this.poolType1, this.poolType2, this.poolType3, this.spriteFlags, this.player);
            loadSpriteData("s" + this.level + "y", this.poolType1Alt, this.poolType2Alt, this.poolType3Alt, null, null);
            this.player.tries = input.readByte();
            this.player.experience = input.readByte();
            byte lifeValue = input.readByte();
            this.player.score = input.readInt();
            for (int i = 0; i < 4; i++) {
                this.player.unlocked[i] = input.readBoolean();
            }
            this.player.x = input.readShort();
            this.player.y = input.readShort();
            this.player.setSpawn(this.player.x, this.player.y);
            this.player.resetState();
            this.player.life = lifeValue;
            this.player.activeWeapon = input.readByte();
            this.player.selectedWeapon = input.readByte();
            this.player.animation.resetPlayback();
            this.player.clearFrame();
            // Weapons 1 to 4 pick the matching slot animation and weaponLevel and end flying. Any
            // other value keeps the current animation.
            switch (this.player.selectedWeapon) {
                case 1:
                    this.player.animation = this.player.slot1Sprite;
                    this.player.weaponLevel = 1;
                    this.player.flying = false;
                    break;
                case 2:
                    this.player.weaponLevel = 2;
                    this.player.animation = this.player.slot2Sprite;
                    this.player.flying = false;
                    break;
                case 3:
                    this.player.weaponLevel = 3;
                    this.player.animation = this.player.slot3Sprite;
                    this.player.flying = false;
                    break;
                case 4:
                    this.player.weaponLevel = 4;
                    this.player.animation = this.player.slot4Sprite;
                    this.player.drift2 = 0;
                    this.player.flying = false;
                    break;
            }
            this.player.playStanding();
            this.player.activeWeapon = this.player.selectedWeapon;
            this.player.ready = true;
            this.player.flipped = true;
            input.close();
            byteStream.close();
            // The maps stored at save time replace the ones from the stage files, so map changes
            // made before the save come back.
            this.tileLayerMain.setMap(readRecordTable(store, 2), this.spriteFlags);
            this.tileLayerAlt.setMap(readRecordTable(store, 3), this.spriteFlags);
            if (this.level == 1 || this.level == 4 || this.level == 5) {
                this.tileLayerMain.setBackground(this.fireBackground, 240);
                this.tileLayerAlt.setBackground(this.fireBackground, 240);
            } else if (this.level == 2 || this.level == 3 || this.level == 6) {
                this.tileLayerMain.setBackground(this.skyBackground, 240);
                this.tileLayerAlt.setBackground(this.skyBackground, 240);
            }
            this.boss.visible = false;
            this.boss.animating = false;
        } catch (RecordStoreFullException e4) {
            e4.printStackTrace();
        } catch (RecordStoreNotFoundException e7) {
            e7.printStackTrace();
        } catch (RecordStoreException e10) {
            e10.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e13) {
                e13.printStackTrace();
            } catch (RecordStoreException e14) {
                e14.printStackTrace();
            }
        }
    }

    /**
     * Copies a width × height region at (x, y) of image to (destX, destY). For the Nokia
     * DirectGraphics values 180 (rotate), 8192 (horizontal flip) and 16384 (vertical flip), the
     * source origin is mirrored first so that the same region lands in the clip. For a
     * 100-pixel-wide image, a horizontal flip of x 10, width 20 uses x 70.
     */
    public static final void drawTransformedImage(Graphics g, Image image, int x, int y, int width, int height, int destX, int destY, int transform) {
        switch (transform) {
            case 180:
                x = (image.getWidth() - x) - width;
                y = (image.getHeight() - y) - height;
                break;
            case 8192:
                x = (image.getWidth() - x) - width;
                break;
            case 16384:
                y = (image.getHeight() - y) - height;
                break;
        }
        g.setClip(destX, destY, width, height);
        if (transform != 0) {
            DirectUtils.getDirectGraphics(g).drawImage(image, destX - x, destY - y, Graphics.TOP | Graphics.LEFT, transform);
        } else {
            g.drawImage(image, destX - x, destY - y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Stores the name hash for image index; indexOfSprite searches these.
     */
    private static void setSpriteIndex(int nameHash, int index) {
        spriteIndices[index] = nameHash;
    }

    /**
     * Linear search that returns the first index with this hash. An unknown hash throws, which
     * loadSprite catches.
     */
    private static final int indexOfSprite(int nameHash) {
        for (int i = 0; i < spriteIndices.length; i++) {
            if (spriteIndices[i] == nameHash) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Multiplies by 33 and adds each character, wrapping on int overflow. "R" gives 82, and "R-2"
     * gives (82 × 33 + 45) × 33 + 50 = 90833. Two names with the same hash resolve to the earlier
     * index.
     */
    private static int hashName(String name) {
        int hash = 0;
        for (int i = 0; i < name.length(); i++) {
            hash = (hash << 5) + hash + (name.charAt(i) & 65535);
        }
        return hash;
    }

    /**
     * Parses a little-endian .sfb resource into an Animation. After a 9-byte header come an
     * anchor, two skipped shorts, then four counted tables: image references, 4-value entries,
     * item lists and sequences. Image references become spriteImages indexes through their name
     * hashes. Any exception is printed and the Animation is returned without setData.
     */
    private static Animation loadSprite(String id) {
        Animation sprite = new Animation();
        try {
            // The path starts with "/", so it resolves from the root of the JAR. A class of the game
            // is used, since a system class does not see the game's resources on a Java host.
            DataInputStream data = new DataInputStream(GameScreen.class.getResourceAsStream("/" + id + ".sfb"));
            data.skip(9L);
            short anchorX = readUShort(data);
            short anchorY = readUShort(data);
            readUShort(data);
            readUShort(data);
            short spriteCount;
            // Maps each image id used in the file to the hash of its image name.
            int[][] spriteIndex = new int[spriteCount = readUShort(data)][2];
            for (int i = 0; i < spriteCount; i++) {
                spriteIndex[i][0] = data.readByte();
                spriteIndex[i][1] = readIntLE(data);
            }
            short frameCount;
            byte[][] frameData = new byte[frameCount = readUShort(data)][4];
            for (int i = 0; i < frameCount; i++) {
                for (int j = 0; j < 4; j++) {
                    // These values are cut to one byte each, so they must lie within -128 to 127.
                    frameData[i][j] = (byte) readUShort(data);
                }
            }
            short spriteCount2;
            byte[][] spriteDefs = new byte[spriteCount2 = readUShort(data)][];
            short[][] rectDefs = new short[spriteCount2][3];
            for (int i = 0; i < spriteCount2; i++) {
                short itemCount = readUShort(data);
                short t = readUShort(data);
                short t2 = readUShort(data);
                byte[] items = new byte[itemCount * 6];
                for (int j = 0; j < itemCount; j++) {
                    items[(j * 6) + 0] = data.readByte();
                    byte index = data.readByte();
                    // Turns the file's image id into a global spriteImages index. An id with no
                    // match leaves slot 1 at 0, the first image.
                    for (int k = 0; k < spriteCount; k++) {
                        if (spriteIndex[k][0] == index) {
                            items[(j * 6) + 1] = (byte) indexOfSprite(spriteIndex[k][1]);
                        }
                    }
                    items[(j * 6) + 2] = (byte) readUShort(data);
                    // Only the two low bits are kept.
                    items[(j * 6) + 3] = (byte) (readUShort(data) & 3);
                    items[(j * 6) + 4] = (byte) readUShort(data);
                    items[(j * 6) + 5] = (byte) readUShort(data);
                }
                spriteDefs[i] = items;
                rectDefs[i][0] = itemCount;
                rectDefs[i][1] = t;
                rectDefs[i][2] = t2;
            }
            short seqCount;
            short[][] frameRecords = new short[seqCount = readUShort(data)][];
            short[][] seqInfo = new short[seqCount][2];
            for (int i = 0; i < seqCount; i++) {
                short seqFrameCount = readUShort(data);
                short seqFlags = (short) (readUShort(data) & 3);
                short[] seqFrames = new short[seqFrameCount * 5];
                for (int j = 0; j < seqFrameCount; j++) {
                    // Frame positions are stored relative to the anchor. An anchor x of 16 and a
                    // frame x of 20 give 4.
                    seqFrames[(j * 5) + 0] = (short) (readUShort(data) - anchorX);
                    seqFrames[(j * 5) + 1] = (short) (readUShort(data) - anchorY);
                    seqFrames[(j * 5) + 2] = readUShort(data);
                    seqFrames[(j * 5) + 3] = (short) (readUShort(data) & 3);
                    seqFrames[(j * 5) + 4] = readUShort(data);
                }
                frameRecords[i] = seqFrames;
                seqInfo[i][0] = seqFrameCount;
                seqInfo[i][1] = seqFlags;
            }
            data.close();
            sprite.setData(frameRecords, seqInfo, spriteDefs, rectDefs, frameData);
            System.gc();
            return sprite;
        } catch (Exception e) {
            System.out.println("create sprite " + id + " error.");
            e.printStackTrace();
        }
        return sprite;
    }

    /**
     * Low byte first, and the result is returned as a short. Bytes 0x34, 0x12 give 0x1234 = 4660,
     * and values above 32767 come back negative. Reaching the end of the stream throws
     * EOFException.
     */
    private static short readUShort(DataInputStream stream) throws IOException {
        int low = stream.read();
        int high = stream.read();
        if ((low | high) < 0) {
            throw new EOFException();
        }
        return (short) ((high << 8) + (low << 0));
    }

    /**
     * Least significant byte first. Bytes 1, 0, 0, 0 give 1, and bytes 0, 0, 0, 1 give 16777216.
     */
    private static int readIntLE(DataInputStream stream) throws IOException {
        int b0 = stream.read();
        int b1 = stream.read();
        int b2 = stream.read();
        int b3 = stream.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        return (b3 << 24) + (b2 << 16) + (b1 << 8) + (b0 << 0);
    }

    /**
     * Loads "/name.png" from the JAR root. Any failure, a missing file included, returns null.
     */
    private static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }
}
