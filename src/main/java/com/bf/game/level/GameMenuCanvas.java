/*
 * Runs the title menu scene. startMenu loads the menu bitmaps, resets the intro animation and
 * builds a LevelMap. onDraw paints two stacked layers chosen by the shared SlotIndices.menuPanel
 * and SlotIndices.menuScreen values, and onUpdate reads touches for one of those layers and
 * changes them only through setMenuPanel and setMenuScreen. Each button is a PluginRegistry
 * widget: it is given a screen area and fed touchPoints, a true consumeLost adds a Scene flag bit,
 * and isTriggered on that bit picks the action. startMenu must run before menuScreen reaches 5,
 * since that is where levelSelector is first built, and releaseItems hands the same id lists back
 * to BitmapCache.
 */
package com.bf.game.level;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.display.Scene;
import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.entity.map.LevelMap;
import com.bf.entity.map.Unit;
import com.bf.player.data.PlayerData;
import com.bf.sound.SoundEffect;
import com.bf.sound.SoundManager;
import com.bf.resource.ResourceIndex;
import com.bf.resource.SlotIndices;
import com.bf.ui.PluginRegistry;
import com.bf.ui.ShareController;
import com.bf.ui.TextStrings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Scene whose intro animation lives in instance fields, while the layer choice and cursor live in
 * static SlotIndices fields that other classes can also read.
 */
public final class GameMenuCanvas extends Scene {
    /**
     * Null until startMenu runs. It is rebuilt with progress 0 when a new game is chosen on
     * menuScreen 0, and it is read by both onDraw and onUpdate while menuScreen is 5.
     */
    private LevelMap levelSelector;
    private String tag = "GameMenuCanvas";
    /**
     * Ids boxed into itemIds by startMenu for BitmapCache.loadBitmaps. Every bitmap id drawn in
     * onDraw comes from this group or from extraListIds, so a new image drawn here needs its id
     * added to one of them.
     */
    private int[] listIds;
    private int[] extraListIds;
    private int logoX;
    private int logoY;
    /**
     * Indexed by offsetIndex during intro phase 1. Its 32 entries set the shake length, 32 steps
     * of 25 ms, about 800 ms.
     */
    private int[] offsetX;
    private int[] offsetY;
    /**
     * One 18-step cycle that sums to zero, so a bobbing image returns to its resting position at
     * the end of each cycle. Both bob indices read from this same table.
     */
    private int[] bobOffsets;
    private ArrayList itemIds;
    private ArrayList extraItemIds;
    /**
     * Runs from 0 to 31 in phase 1 and is clamped to 31 when phase 2 starts, so it never indexes
     * past the offset tables.
     */
    private int offsetIndex;
    private int backgroundBobIndex;
    private int logoBobIndex;
    /**
     * 0 means the logo is dropping, 1 means shaking, and 2 means idle bobbing. Any other value
     * draws nothing on this layer.
     */
    private int introPhase;
    /**
     * Counts the drop steps. Step n moves the logo down by 5·n², so the fall speeds up.
     */
    private int introTick;
    /**
     * Frame index 0 to 5 for the menuPanel 6 animation, stepped every 100 ms.
     */
    private int animFrame;
    /**
     * One timestamp is shared by the drop, the shake, the background bob and the panel 6
     * animation. Only one of these runs in a given frame, but switching between them reuses the
     * old time.
     */
    private long lastFrameTime;
    /**
     * Kept apart from lastFrameTime because the logo bob steps every 25 ms while the background
     * bob in the same frame steps every 50 ms.
     */
    private long lastLogoBobTime;
    /**
     * Set just before BFFAActivity.startGame or sendMessage(0) is called. From a unit tap it holds
     * the unit's index, and from the continue button it holds saved progress.
     */
    public static int menuChoice;

    public GameMenuCanvas() {
        this.listIds = new int[]{
                2, 4, 5, 6, 7, 8, 9, 18, 19, 20, 21, 22, 23, 24, 25, 26,
                48, 51, 71, 79, 80, 81, 82, 89, 90, 93, 94};
        this.extraListIds = new int[]{1, 3, 72};
        // The logo starts off-screen above and to the left. startMenu repeats these two values, so
        // a change has to be made in both places.
        this.logoX = -209;
        this.logoY = -262;
        // horizontal shake applied after the logo has landed
        this.offsetX = new int[]{
                5, 10, 25, 45, 25, 10, 5, 0,
                -5, -10, -25, -45, -25, -10, -5, 0,
                -5, -10, -25, -45, -25, -10, -5, 0,
                5, 10, 25, 45, 25, 10, 5, 0
        };
        // All zeros, so the shake has no vertical part. offsetY is still indexed with offsetIndex
        // and must keep at least as many entries as offsetX.
        this.offsetY = new int[32];
        this.bobOffsets = new int[]{1, 2, 3, 4, 5, 4, 3, 2, 1, -1, -2, -3, -4, -5, -4, -3, -2, -1};
        this.itemIds = new ArrayList();
        this.extraItemIds = new ArrayList();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onDraw(Canvas canvas, Paint paint) {

        // Two layers are drawn each frame. menuPanel picks the menu layer, and menuScreen draws its
        // screen on top. With menuPanel at -1, the default branch draws the intro and idle menu.
        switch (SlotIndices.menuPanel) {
            // Draw no panel layer, so only the menuScreen layer shows. menuPanel 0 lasts a single
            // update before onUpdate clears it.
            case 0:
            case 2:
                break;
            case 1:
            default:
                // intro: logo drops in, then the screen shakes, then it idles with a bobbing motion
                switch (introPhase) {
                    case 0:
                        // At most one 20 ms step is taken per frame, however long the frame took,
                        // so slow frames slow the drop. Worked case: logoY goes -257, -237, -192,
                        // -112, 13, 193, then clamps to 240 at step 7. logoX, moving 32 per step
                        // from -209, reaches 207 and clamps to 190 only at step 13.
                        if (Engine.now() - lastFrameTime >= 20) {
                            lastFrameTime = Engine.now();
                            ++introTick;
                            logoX += 32;
                            logoY += 5 * introTick * introTick;
                            if (logoX >= 190) {
                                logoX = 190;
                            }
                            if (logoY >= 240) {
                                logoY = 240;
                            }
                        }
                        // Checked every frame, whether or not a step was taken. Phase 1 starts
                        // only once both coordinates are clamped, which is after step 13 in the
                        // trace above, so at least 260 ms.
                        if (logoY == 240 && logoX == 190) {
                            introPhase = 1;
                        }

                        // Later draws land on top. The menuCursor frame of bitmap 2, 0 to 5 from
                        // cycleSelection, sits at the same point as bitmap 90, so it shows the
                        // current main menu entry.
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(1), 400, 240, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(21), 536, 119, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(89), logoX, logoY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(51), 60, 440, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(90), 558, 357, 0);
                        ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(2), 558, 357, SlotIndices.menuCursor, 6, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(48), 410, 357, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(48), 713, 357, 0);
                        break;
                    case 1:
                        // The index is clamped before the draw below reads it, so the last frame
                        // of the shake reuses entry 31, whose value is 0, and the idle phase then
                        // draws the images at their resting positions.
                        if (Engine.now() - lastFrameTime >= 25) {
                            lastFrameTime = Engine.now();
                            ++offsetIndex;
                            if (offsetIndex >= offsetX.length) {
                                offsetIndex = offsetX.length - 1;
                                introPhase = 2;
                            }
                        }

                        // Every image gets the same offset, so the whole menu shakes as one block,
                        // logo included.
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(1), 400 + offsetX[offsetIndex], 240 + offsetY[offsetIndex], 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(21), 536 + offsetX[offsetIndex], 119 + offsetY[offsetIndex], 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(89), logoX + offsetX[offsetIndex], logoY + offsetY[offsetIndex], 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(51), 60 + offsetX[offsetIndex], 440 + offsetY[offsetIndex], 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(90), 558 + offsetX[offsetIndex], 357 + offsetY[offsetIndex], 0);
                        ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(2), 558 + offsetX[offsetIndex], 357 + offsetY[offsetIndex], SlotIndices.menuCursor, 6, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(48), 410 + offsetX[offsetIndex], 357 + offsetY[offsetIndex], 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(48), 713 + offsetX[offsetIndex], 357 + offsetY[offsetIndex], 0);
                        break;
                    case 2:
                        // Each bob counter wraps to 0 so the idle loop runs for as long as phase 2
                        // lasts. Each counter advances by at most one step per frame.
                        if (Engine.now() - lastFrameTime >= 50) {
                            lastFrameTime = Engine.now();
                            ++backgroundBobIndex;
                            if (backgroundBobIndex >= bobOffsets.length) {
                                backgroundBobIndex = 0;
                            }
                        }

                        if (Engine.now() - lastLogoBobTime >= 25) {
                            lastLogoBobTime = Engine.now();
                            ++logoBobIndex;
                            if (logoBobIndex >= bobOffsets.length) {
                                logoBobIndex = 0;
                            }
                        }

                        // The bob value is subtracted, so positive entries lift the background by
                        // up to 5 px and negative entries lower it.
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(1), 400, 240 - bobOffsets[backgroundBobIndex], 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(21), 536, 119, 0);
                        // The logo's vertical bob moves twice
                        // as far and twice as fast as the background: ±10 px over an 18-step, 450
                        // ms cycle, against ±5 px over 900 ms.
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(89), logoX, logoY - bobOffsets[logoBobIndex] * 2, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(51), 60, 440, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(90), 558, 357, 0);
                        ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(2), 558, 357, SlotIndices.menuCursor, 6, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(48), 410, 357, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(48), 713, 357, 0);
                    // Phase 2 falls into default, which only breaks.
                    default:
                        break;
                }

                break;
            // Help, result and panel 6 screens come from ShareController. The input for each panel
            // is handled in onUpdate's menuPanel switch, not here.
            case 3:
                ShareController.drawHelpScreen(paint, canvas);
                break;
            case 4:
                ShareController.drawResultScreen(paint, canvas, 0);
                break;
            case 5:
                ShareController.drawResultScreen(paint, canvas, 1);
                break;
            case 6:
                // Loops through six frames, 0 to 5, in 600 ms, and reuses the intro's
                // lastFrameTime.
                if (Engine.now() - lastFrameTime >= 100L) {
                    lastFrameTime = Engine.now();
                    ++animFrame;
                    if (animFrame > 5) {
                        animFrame = 0;
                    }
                }

                ShareController.drawTitle(paint, canvas);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(4), 400, 200, 0);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(7), 400, 200, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(82), 570, 240, animFrame, 6, 7, 4);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(82), 70, 240, animFrame, 6, 7);
                // These two frames of bitmap 9 sit at 120,405 and 690,405, the same points given
                // to pluginA and pluginB when onUpdate handles menuPanel 6.
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 120, 405, 0, 2, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 690, 405, 1, 2, 0);
        }

        // Drawn after the panel layer, so it covers it. When menuScreen is -1 or has no case,
        // nothing is added.
        switch (SlotIndices.menuScreen) {
            case 0:
                ShareController.drawTitle(paint, canvas);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(4), 400, 190, 0);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(6), 400, 190, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 30, 450, 0, 2, 7);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 770, 450, 1, 2, 8);
                break;
            // The button frames at 120,405 and 690,405 match the pluginA and pluginB areas that
            // onUpdate sets for menuScreen 4.
            case 4:
                ShareController.drawTitle(paint, canvas);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(4), 400, 200, 0);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(8), 400, 200, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 120, 405, 0, 2, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 690, 405, 1, 2, 0);
                break;
            case 5:
                // Relies on startMenu, or the new game path in onUpdate, having built
                // levelSelector.
                this.levelSelector.draw(paint, canvas);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 780, 460, 1, 2, 8);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 20, 460, 0, 2, 7);
                break;
            // onUpdate handles no input while menuScreen is 6, and this layer is drawn over the
            // title and the ShareController overlay.
            case 6:
                ShareController.drawTitle(paint, canvas);
                ShareController.drawOverlay(canvas, paint);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(4), 400, 200, 0);
                ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(20), 400, 200, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 120, 405, 0, 2, 0);
                ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 690, 405, 1, 2, 0);
        }

    }

    /**
     * Every button follows the same steps: setArea, track(touchPoints), consumeLost to addFlag,
     * then isTriggered. Bits such as 4096 and 8192 are reused by different screens, which works
     * because only one branch runs per update. A button placed in an else is tracked only when the
     * earlier button did not fire in the same update.
     */
    @Override
    public final void onUpdate() {

        Iterator iterator;
        // Only one layer takes input per update. menuScreen -1, or any value without a case, hands
        // input to the menuPanel menus. While menuScreen is 0, 4 or 5, they take no input, and 2, 3
        // and 6 handle nothing at all.
        switch (SlotIndices.menuScreen) {
            case 0:
                PluginRegistry.instance.pluginA.setArea(100, 405, 150, 100);
                PluginRegistry.instance.pluginA.track(touchPoints);
                if (PluginRegistry.instance.pluginA.consumeLost()) {
                    addFlag(4096);
                }

                // Progress is reset and saved before the LevelMap is rebuilt, so the new map is
                // made from progress 0. Opening menuScreen 5 then refreshes the share bitmap
                // through setMenuScreen.
                if (isTriggered(4096)) {
                    SoundManager.instance.playSound(SoundEffect.click);
                    PlayerData.setProgress(0);
                    PlayerData.save();
                    levelSelector = new LevelMap(PlayerData.getProgress());
                    setMenuScreen(5);
                } else {
                    PluginRegistry.instance.pluginB.setArea(710, 405, 165, 111);
                    PluginRegistry.instance.pluginB.track(touchPoints);
                    if (PluginRegistry.instance.pluginB.consumeLost()) {
                        addFlag(8192);
                    }

                    if (isTriggered(8192)) {
                        SoundManager.instance.playSound(SoundEffect.click);
                        // Clearing both layers to -1 returns to the main menu. The intro state is
                        // not reset, so the idle phase keeps running.
                        setMenuScreen(-1);
                        setMenuPanel(-1);
                    }
                }
                break;
            case 2:
            case 3:
            case 6:
                break;
            // The left button returns to the main menu. The right button goes back to the map
            // without rebuilding levelSelector, so its state is kept.
            case 4:
                PluginRegistry.instance.pluginA.setArea(120, 405, 100, 100);
                PluginRegistry.instance.pluginA.track(touchPoints);
                if (PluginRegistry.instance.pluginA.consumeLost()) {
                    addFlag(4096);
                }

                if (isTriggered(4096)) {
                    SoundManager.instance.playSound(SoundEffect.click);
                    setMenuScreen(-1);
                    setMenuPanel(-1);
                } else {
                    PluginRegistry.instance.pluginB.setArea(690, 405, 165, 111);
                    PluginRegistry.instance.pluginB.track(touchPoints);
                    if (PluginRegistry.instance.pluginB.consumeLost()) {
                        addFlag(8192);
                    }

                    if (isTriggered(8192)) {
                        SoundManager.instance.playSound(SoundEffect.click);
                        setMenuScreen(5);
                    }
                }
                break;
            case 5:
                // The map is updated on every call, but units are checked for taps only while
                // getState() returns 0.
                levelSelector.update();
                boolean touched = false;
                Unit unit = null;
                if (levelSelector.getState() == 0) {
                    iterator = levelSelector.units.iterator();

                    // The loop stops at the first touched unit, so where units overlap, the one
                    // earlier in units wins. unit is read only when touched is true.
                    while (iterator.hasNext()) {
                        unit = (Unit) iterator.next();
                        if (unit.isTouched(touchPoints)) {
                            touched = true;
                            break;
                        }
                    }

                    if (touched) {
                        SoundManager.instance.playSound(SoundEffect.click);
                        menuChoice = unit.getIndex();
                        // Entry 3 starts the game only when the unlock state is 5. Otherwise
                        // BFFAActivity gets message 0 and no game starts.
                        if (menuChoice == 3 && PlayerData.getUnlockState() != 5) {
                            BFFAActivity.instance.sendMessage(0);
                        } else {
                            BFFAActivity.instance.startGame();
                        }
                        // This break leaves the whole menuScreen switch, so the corner buttons
                        // below are skipped in the update where a unit was tapped.
                        break;
                    }
                }

                // pluginF opens menuScreen 4. pluginE, the continue button, is tracked only when
                // pluginF did not fire.
                PluginRegistry.instance.pluginF.setArea(725, 425, 150, 100);
                PluginRegistry.instance.pluginF.track(touchPoints);
                if (PluginRegistry.instance.pluginF.consumeLost()) {
                    addFlag(32768);
                }

                if (isTriggered(32768)) {
                    SoundManager.instance.playSound(SoundEffect.click);
                    setMenuScreen(4);
                } else {
                    PluginRegistry.instance.pluginE.setArea(75, 425, 150, 100);
                    PluginRegistry.instance.pluginE.track(touchPoints);
                    if (PluginRegistry.instance.pluginE.consumeLost()) {
                        addFlag(65536);
                    }

                    if (isTriggered(65536)) {
                        SoundManager.instance.playSound(SoundEffect.click);
                        // This path starts from saved progress, and unlike a unit tap it also sets
                        // menuScreen to -1 before startGame.
                        menuChoice = PlayerData.getProgress();
                        if (menuChoice == 3 && PlayerData.getUnlockState() != 5) {
                            BFFAActivity.instance.sendMessage(0);
                        } else {
                            setMenuScreen(-1);
                            BFFAActivity.instance.startGame();
                        }
                    }
                }
                break;
            default:
                // menuPanel 0 and 1 last for a single update: they are set by the middle button and
                // cleared to -1 here as menuScreen opens. Entry 0 opens the map directly when there
                // is no progress and menuScreen 0 otherwise. Entry 1 always opens the map.
                switch (SlotIndices.menuPanel) {
                    case 0:
                        setMenuPanel(-1);
                        if (PlayerData.getProgress() == 0) {
                            setMenuScreen(5);
                        } else {
                            setMenuScreen(0);
                        }
                        break;
                    case 1:
                        setMenuPanel(-1);
                        setMenuScreen(5);
                        break;
                    case 2:
                        break;
                    default:
                        // main menu: left/right arrows cycle the entries, the middle button opens one
                        PluginRegistry.instance.pluginE.setArea(366, 357, 130, 80);
                        PluginRegistry.instance.pluginE.track(touchPoints);
                        PluginRegistry.instance.pluginF.setArea(735, 357, 130, 80);
                        PluginRegistry.instance.pluginF.track(touchPoints);
                        PluginRegistry.instance.pluginC.setArea(552, 357, 222, 80);
                        PluginRegistry.instance.pluginC.track(touchPoints);
                        // All three buttons are tracked before any is tested, so each can set its
                        // flag in the same update. The order of the tests then gives left priority
                        // over right, and right over middle.
                        if (PluginRegistry.instance.pluginE.consumeLost()) {
                            addFlag(4096);
                        }

                        if (PluginRegistry.instance.pluginF.consumeLost()) {
                            addFlag(8192);
                        }

                        if (PluginRegistry.instance.pluginC.consumeLost()) {
                            addFlag(2048);
                        }

                        if (isTriggered(4096)) {
                            SoundManager.instance.playSound(SoundEffect.click);
                            cycleSelection(-1);
                        } else if (isTriggered(8192)) {
                            SoundManager.instance.playSound(SoundEffect.click);
                            cycleSelection(1);
                        } else if (isTriggered(2048)) {
                            SoundManager.instance.playSound(SoundEffect.click);
                            // The cursor value becomes menuPanel directly, so menu entries 0 to 5
                            // double as menuPanel values. cycleSelection never yields 2.
                            setMenuPanel(SlotIndices.menuCursor);
                        } else {
                            // Tracked only when none of the three main buttons fired. Its area
                            // matches bitmap 51, drawn at 60,440, and it opens panel 6, whose left
                            // button finishes the activity.
                            PluginRegistry.instance.pluginK.setArea(60, 440, 125, 80);
                            PluginRegistry.instance.pluginK.track(touchPoints);
                            if (PluginRegistry.instance.pluginK.consumeLost()) {
                                addFlag(268435456);
                            }

                            if (isTriggered(268435456)) {
                                SoundManager.instance.playSound(SoundEffect.click);
                                setMenuPanel(6);
                            }
                        }
                        break;
                    // Both areas are set and tracked before either is tested, so pluginA wins if
                    // both fire. Its branch sets both ResourceIndex flags and calls initialize and
                    // startMusic before the click is played. pluginB's branch clears the flags and
                    // stops music and sounds before calling release and then the click.
                    case 3:
                        PluginRegistry.instance.pluginA.setArea(130, 390, 157, 95);
                        PluginRegistry.instance.pluginB.setArea(672, 390, 165, 111);
                        PluginRegistry.instance.pluginA.track(touchPoints);
                        PluginRegistry.instance.pluginB.track(touchPoints);
                        if (PluginRegistry.instance.pluginA.consumeLost()) {
                            addFlag(32768);
                        }

                        if (PluginRegistry.instance.pluginB.consumeLost()) {
                            addFlag(65536);
                        }

                        if (isTriggered(32768)) {
                            ResourceIndex.firstFlag = true;
                            ResourceIndex.secondFlag = true;
                            SoundManager.instance.initialize();
                            SoundManager.instance.startMusic();
                            SoundManager.instance.playSound(SoundEffect.click);
                            setMenuPanel(-1);
                        } else if (isTriggered(65536)) {
                            ResourceIndex.firstFlag = false;
                            ResourceIndex.secondFlag = false;
                            SoundManager.instance.stopMusic();
                            SoundManager.instance.stopAllSounds();
                            SoundManager.instance.release();
                            SoundManager.instance.playSound(SoundEffect.click);
                            setMenuPanel(-1);
                        }
                        break;
                    // Panels 4 and 5 share one button area at 718,425 and the same flag bit. Each
                    // returns to the main menu.
                    case 4:
                        PluginRegistry.instance.pluginF.setArea(718, 425, 115, 70);
                        PluginRegistry.instance.pluginF.track(touchPoints);
                        if (PluginRegistry.instance.pluginF.consumeLost()) {
                            addFlag(1048576);
                        }

                        if (isTriggered(1048576)) {
                            SoundManager.instance.playSound(SoundEffect.click);
                            setMenuPanel(-1);
                        }
                        break;
                    case 5:
                        PluginRegistry.instance.pluginF.setArea(718, 425, 115, 70);
                        PluginRegistry.instance.pluginF.track(touchPoints);
                        if (PluginRegistry.instance.pluginF.consumeLost()) {
                            addFlag(1048576);
                        }

                        if (isTriggered(1048576)) {
                            SoundManager.instance.playSound(SoundEffect.click);
                            setMenuPanel(-1);
                        }
                        break;
                    // The left button ends the activity through BFFAActivity.finish. The right
                    // button, tracked only when the left one did not fire, returns to the main
                    // menu.
                    case 6:
                        PluginRegistry.instance.pluginA.setArea(120, 405, 100, 100);
                        PluginRegistry.instance.pluginA.track(touchPoints);
                        if (PluginRegistry.instance.pluginA.consumeLost()) {
                            addFlag(4096);
                        }

                        if (isTriggered(4096)) {
                            SoundManager.instance.playSound(SoundEffect.click);
                            BFFAActivity.instance.finish();
                        } else {
                            PluginRegistry.instance.pluginB.setArea(690, 405, 165, 111);
                            PluginRegistry.instance.pluginB.track(touchPoints);
                            if (PluginRegistry.instance.pluginB.consumeLost()) {
                                addFlag(8192);
                            }

                            if (isTriggered(8192)) {
                                SoundManager.instance.playSound(SoundEffect.click);
                                setMenuPanel(-1);
                            }
                        }
                }
        }

    }

    // moves the menu cursor, skipping entry 2 and, without progress, entry 1
    private static void cycleSelection(int dir) {
        // The do-while always moves at least once and repeats while the cursor rests on a skipped
        // entry. Worked case with progress 0: from 0 with dir 1 it goes 1, skipped, then 2,
        // skipped, then stops at 3. From 0 with dir -1 it wraps to 5. The wrap sets 0 or 5
        // outright, so it keeps the 0 to 5 range only for steps of ±1, the only values passed
        // here.
        do {
            SlotIndices.menuCursor += dir;
            if (SlotIndices.menuCursor > 5) {
                SlotIndices.menuCursor = 0;
            }

            if (SlotIndices.menuCursor < 0) {
                SlotIndices.menuCursor = 5;
            }
        } while (SlotIndices.menuCursor == 2 || SlotIndices.menuCursor == 1 && PlayerData.getProgress() == 0);

    }

    /**
     * Stores newVal in menuPanel. Each value from 0 to 6 but 1 refreshes the share bitmap first. 2
     * is rewritten to -1 after its refresh, so menuPanel is never left at 2.
     */
    private static void setMenuPanel(int newVal) {
        switch (newVal) {
            case -1:
                break;
            case 0:
                ShareController.instance.refreshShareBitmap();
                break;
            // 1 is stored without a refresh. On the next update onUpdate clears it and calls
            // setMenuScreen(5), which refreshes there.
            case 1:
            default:
                break;
            case 2:
                ShareController.instance.refreshShareBitmap();
                newVal = -1;
                break;
            case 3:
                ShareController.instance.refreshShareBitmap();
                break;
            case 4:
                ShareController.instance.refreshShareBitmap();
                break;
            case 5:
                ShareController.instance.refreshShareBitmap();
                break;
            case 6:
                ShareController.instance.refreshShareBitmap();
        }

        SlotIndices.menuPanel = newVal;
    }

    /**
     * Stores newVal in menuScreen. 0 to 5 refresh the share bitmap first; -1 and any other value
     * do not.
     */
    private static void setMenuScreen(int newVal) {
        switch (newVal) {
            case 0:
                ShareController.instance.refreshShareBitmap();
                break;
            case 1:
                ShareController.instance.refreshShareBitmap();
                break;
            default:
                break;
            case 2:
                ShareController.instance.refreshShareBitmap();
                break;
            case 3:
                ShareController.instance.refreshShareBitmap();
                break;
            case 4:
                ShareController.instance.refreshShareBitmap();
                break;
            case 5:
                ShareController.instance.refreshShareBitmap();
        }

        SlotIndices.menuScreen = newVal;
    }

    /**
     * Clearing both lists first keeps repeated calls from adding duplicate ids before loadBitmaps
     * runs.
     */
    public final void startMenu() {
        this.itemIds.clear();
        this.extraItemIds.clear();

        int i;
        for (i = 0; i < this.listIds.length; ++i) {
            this.itemIds.add(new Integer(this.listIds[i]));
        }

        for (i = 0; i < this.extraListIds.length; ++i) {
            this.extraItemIds.add(new Integer(this.extraListIds[i]));
        }

        BitmapCache.loadBitmaps(this.itemIds, this.extraItemIds);
        // Written directly, bypassing the setters, so no share bitmap refresh happens here. Both
        // layers start at -1, which shows the intro and main menu.
        SlotIndices.menuScreen = -1;
        SlotIndices.menuPanel = -1;
        this.introPhase = 0;
        this.introTick = 0;
        // Restarts the intro from the drop phase. lastFrameTime, lastLogoBobTime and animFrame
        // keep their old values.
        this.logoX = -209;
        this.logoY = -262;
        this.offsetIndex = 0;
        this.logoBobIndex = this.backgroundBobIndex = 0;
        // With saved progress the cursor starts on entry 1. Otherwise menuCursor keeps its current
        // value.
        if (PlayerData.getProgress() > 0) {
            SlotIndices.menuCursor = 1;
        }

        // Built here so menuScreen 5 always has a map to draw and update.
        this.levelSelector = new LevelMap(PlayerData.getProgress());
        // Loaded once per process. If reading fails, the stack trace is printed and productInfo
        // stays null, so the next startMenu tries again. The buffer is sized from available() and
        // filled by a single read, then decoded as GBK.
        if (TextStrings.productInfo == null) {
            try {
                InputStream inputStream = BFFAActivity.instance.getAssets().open("about.txt");
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                TextStrings.productInfo = new String(buffer, "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes the same two lists that startMenu filled. Before any startMenu call they are empty.
     */
    public final void releaseItems() {
        BitmapCache.releaseUnused(this.itemIds, this.extraItemIds);
    }
}
