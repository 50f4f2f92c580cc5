/*
 * Holds the state of one on-screen actor (position, anchor, two counters, two capped levels and
 * flags) and paints it on each frame. Each draw() call runs three steps in order: it advances
 * countA and countB on timers read from Engine.now(), it moves a five-frame animation clock, and
 * it paints the images for the current kind and variant. While painting it also resizes the four
 * TouchTracker areas. The hit methods test touches against whatever areas the latest draw() left,
 * so draw() must run before them on each frame for the areas to match what is on screen.
 */
package com.bf.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.plugin.TouchTracker;
import com.bf.ui.CostTable;

import java.util.TreeMap;

public final class ActorSprite
{
    /**
     * Step periods, in Engine.now() units, picked from a CostTable row indexed by
     * leftCount (x) or rightCount (y).
     */
    private int xInterval, yInterval;
    // times of the last counter steps, forward (kind 0) and reverse (kind 2)
    private long lastStepX, lastStepY, lastReverseStepX, lastReverseStepY;

    private int intervalLimit = 2000;

    /**
     * Touch area for the actor's body. Most kind and variant branches of draw() set it to the body
     * image bounds. hitCenter() reads it.
     */
    private TouchTracker centerBox = new TouchTracker();
    /**
     * The left and right areas get a non-zero size only in kind 0 with variant 0 or 1 while the
     * matching flag is set. Several other branches set them to zero size. Branches that do neither
     * leave the area from the previous draw().
     */
    private TouchTracker leftBox = new TouchTracker();
    private TouchTracker rightBox = new TouchTracker();
    /**
     * Gets a non-zero size only in kind 0 variant 3 while centerActive is set. Kind 2 variant 3
     * and kind 0 variant 3 with the flag cleared set it to zero size.
     */
    private TouchTracker bottomBox = new TouchTracker();

    /**
     * Public and mutable, unlike posX, which is only readable through getPosX(). Code outside this
     * class can move the actor vertically between draws.
     */
    public int posY;
    /**
     * leftCount and rightCount serve two purposes: they are the row index into the CostTable
     * interval arrays, and they are shown on screen as level+1. frameIndex cycles through 0..4.
     * targetValue, maxCount and upgradeHint start at 0 until their setters run.
     */
    private int step, posX, anchorX, anchorY, iconX, iconY, variant, displayMode, kind, countA, countB, targetValue, leftCount, rightCount, maxCount, upgradeHint, scaleX, scaleY, frameIndex;
    /**
     * Time of the last animation frame change. Because it starts at 0, the first draw() advances
     * frameIndex as soon as Engine.now() reaches 150.
     */
    private long lastFrameTime;
    private boolean leftActive, rightActive, centerActive;
    /**
     * The step timestamps all start at 0. So on the first draw() in kind 0 or 2, a counter steps
     * as soon as Engine.now() is at least the looked-up interval. leftCount and rightCount start
     * at 0, which selects the first row of each CostTable array.
     */
    public ActorSprite(int posX, int posY, int anchorX, int anchorY, int iconX, int iconY, int variant, int displayMode, int kind, int countA, int countB)

    {
        // amount the counters advance per interval; stopStep() sets it to 0
        step = 1;
        this.posX = posX;
        this.posY = posY;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.iconX = iconX;
        this.iconY = iconY;
        this.variant = variant;
        this.displayMode = displayMode;
        this.kind = kind;
        this.countA = countA;
        this.countB = countB;
        scaleX = 1;
        scaleY = 1;
        leftCount = 0;
        rightCount = 0;

    }

    public final void setUpgradeHint(int value)
    {
        upgradeHint = value;
    }

    /**
     * After this call draw() still refreshes the step timestamps on schedule, but countA and
     * countB stop changing. No method in this class sets step back to 1.
     */
    public final void stopStep()
    {
        step = 0;
    }

    public final int getPosX()
    {
        return posX;
    }

    public final void setKind(int value)
    {
        kind = value;
    }

    public final void setDisplayMode(int value)
    {
        displayMode = value;
    }

    /**
     * Caps the value at 4, so the CostTable row index cannot exceed 4. Example: 7 is stored as 4
     * and drawn as level 5. Values below 4, including negatives, are stored unchanged, so callers
     * must pass 0 or more to keep the row index valid.
     */
    public final void setLeftCount(int value)
    {
        leftCount = value > 4 ? 4 : value;
    }

    /**
     * Same cap as setLeftCount(). This value chooses the CostTable row for yInterval.
     */
    public final void setRightCount(int value)
    {
        rightCount = value > 4 ? 4 : value;
    }

    /**
     * Stored as targetValue. It is drawn as a number above the body only in variant 2 of kinds 0
     * and 2.
     */
    public final void setCountdown(int value)
    {
        targetValue = value;
    }

    /**
     * Capped at 4 like the two level setters. The value is only stored and returned by
     * getMaxCount().
     */
    public final void setMaxCount(int value)
    {
        maxCount = value > 4 ? 4 : value;
    }

    /**
     * Read only by kind 0 variant 3, where it decides whether the extra frame and bottomBox
     * appear.
     */
    public final void setCenterActive(boolean active)
    {
        centerActive = active;
    }

    /**
     * Read by kind 0 variants 0 and 1. Clearing it makes the next draw() give leftBox zero size,
     * so hitLeft() stops matching the old area.
     */
    public final void setLeftActive(boolean active)
    {
        leftActive = active;
    }

    public final void setRightActive(boolean active)
    {
        rightActive = active;
    }

    /**
     * Overwrites the counter that draw() advances. The next timed step continues from this value.
     */
    public final void setCountA(int value)
    {
        countA = value;
    }

    public final void setCountB(int value)
    {
        countB = value;
    }

    public final int getDisplayMode()
    {
        return displayMode;
    }

    public final int getKind()
    {
        return kind;
    }

    public final int getRightCount()
    {
        return rightCount;
    }

    public final int getLeftCount()
    {
        return leftCount;
    }

    public final boolean isLeftActive()
    {
        return leftActive;
    }

    public final boolean isRightActive()
    {
        return rightActive;
    }

    public final int getVariant()
    {
        return variant;
    }

    public final int getMaxCount()
    {
        return maxCount;
    }

    public final int getUpgradeHint()
    {
        return upgradeHint;
    }

    public final int getCountA()
    {
        return countA;
    }

    public final int getCountB()
    {
        return countB;
    }

    /**
     * draw() both changes state and paints. Even when paint or canvas output is discarded, each
     * call may step countA and countB, advance frameIndex and resize the touch areas. Callers that
     * skip draw() on a frame also pause the counters and leave the touch areas stale.
     */
    public final void draw(Paint paint, Canvas canvas)
    {
        // Only kinds 0 and 2 advance counters. Kind 1 and any other value skip straight to the
        // animation clock.
        switch (kind)
        {
            default:
                break;

            case 0:
                // Variant 0 reads primaryIntervals with column 0 for x and column 1 for y. Variant
                // 1 reads secondaryIntervals with the columns swapped. Other variants leave
                // xInterval and yInterval as they were.
                switch (variant)
                {
                    case 0:
                        xInterval = CostTable.primaryIntervals[leftCount][0];
                        yInterval = CostTable.primaryIntervals[rightCount][1];
                        break;
                    case 1:
                        xInterval = CostTable.secondaryIntervals[leftCount][1];
                        yInterval = CostTable.secondaryIntervals[rightCount][0];
                        break;
                }
                // Variants 2 and 3 never step. That matches the switch above, which gives them no
                // interval of their own.
                if (variant != 2 && variant != 3)
                {
                    // Each counter fires at most once per draw(), however much time has passed.
                    // The timestamp is set to now, not to lastStepX plus xInterval, so a late
                    // frame delays the next step. Example: xInterval 500 and lastStepX 1000. At
                    // now 1400 nothing happens (400 < 500). At now 1700 countA rises by step and
                    // lastStepX becomes 1700, so the next step needs now of at least 2200.
                    if (Engine.now() - lastStepX >= xInterval)
                    {
                        lastStepX = Engine.now();
                        countA += step;
                    }
                    // Runs on its own clock and interval. countA and countB can therefore step on
                    // different frames.
                    if (Engine.now() - lastStepY >= yInterval)
                    {
                        lastStepY = Engine.now();
                        countB += step;
                    }
                }
                break;

            // Kind 2 keeps separate timestamps, so time spent in kind 0 does not shorten its first
            // interval. Here countA decreases while countB still increases. The painting below
            // shows -countA, so a falling countA appears as a rising positive number. Example:
            // countA of -3 is displayed as 3.
            case 2:
                switch (variant)
                {
                    case 0:
                        xInterval = CostTable.primaryIntervals[leftCount][0];
                        yInterval = CostTable.primaryIntervals[rightCount][1];
                        break;
                    case 1:
                        xInterval = CostTable.secondaryIntervals[leftCount][1];
                        yInterval = CostTable.secondaryIntervals[rightCount][0];
                        break;
                }
                if (variant != 2 && variant != 3)
                {
                    if (Engine.now() - lastReverseStepX >= xInterval)
                    {
                        lastReverseStepX = Engine.now();
                        countA -= step;
                    }
                    if (Engine.now() - lastReverseStepY >= yInterval)
                    {
                        lastReverseStepY = Engine.now();
                        countB += step;
                    }
                }
                break;
        }
        // Runs for every kind. The frame index moves once per 150 units and wraps after 4.
        // Example: 0,1,2,3,4,0 means a full cycle takes 750 units. The value matches the 5 passed
        // to drawFrame() for the icon strip.
        if (Engine.now() - lastFrameTime >= 150L)
        {
            lastFrameTime = Engine.now();
            frameIndex++;
            if (frameIndex > 4)
            {
                frameIndex = 0;
            }
        }
        // Painting uses the state as it stands after the steps above, so numbers on screen already
        // include any step taken in this call.
        switch (kind)
        {
            default:
                break;

            case 1:
            {
                // Kind 1 has no counter stepping and sets only centerBox. Variant 0 and unknown
                // variants draw nothing and leave every area as the previous draw() set it.
                switch (variant)
                {
                    default:
                        break;

                    case 1:
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(35), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), countA, anchorX, anchorY-5, 0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(35).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        break;

                    case 2:
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(41), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), countA, anchorX, anchorY-15, 1);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(41).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        break;

                    case 3:
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(38), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), countA, anchorX, anchorY-5, 0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(38).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        break;
                }
                break;
            }

            case 2:
                switch (variant)
                {
                    default:
                        break;

                    case 0:
                        // Chooses one of three body images by level. Example: leftCount 1 and
                        // rightCount 2 sum to 3. The first test fails (1 < 4, 3 < 4) and the
                        // second passes (3 >= 2), giving image 69. When both counts are 0 the
                        // fallback is image 32.
                        if (leftCount >= 4 || leftCount + rightCount >= 4)
                        {
                            ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(65), posX, posY, 0);
                        } else
                        if (leftCount >= 2 || leftCount + rightCount >= 2)
                        {
                            ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(69), posX, posY, 0);
                        } else
                        {
                            ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(32), posX, posY, 0);
                        }
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY-5, 0);
                        // Negated because kind 2 counts countA downward. Image 53 supplies the
                        // digits here, while kind 0 uses 52.
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -countA, anchorX, anchorY-10, 0);
                        // Levels are stored as 0..4 and displayed as 1..5. The left level sits 60
                        // units left of the anchor and the right level 50 units right of it.
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), leftCount+1, anchorX-60, anchorY-10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), rightCount+1, anchorX+50, anchorY-10, 0);
                        // Clears the side areas that kind 0 may have set. A touch there will not
                        // report a hit while the actor is in this kind.
                        leftBox.setArea(0,0,0,0);
                        rightBox.setArea(0,0,0,0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(32).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        break;

                    case 1:
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(34), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY-5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -countA, anchorX, anchorY-10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), leftCount+1, anchorX-60, anchorY-10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), rightCount+1, anchorX+50, anchorY-10, 0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(34).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        leftBox.setArea(0,0,0,0);
                        rightBox.setArea(0,0,0,0);
                        break;

                    case 2:
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(40), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY-5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -countA, anchorX, anchorY-10, 0);
                        // Kind 2 variant 2 shows targetValue above the body, offset by half the
                        // body image height. It leaves the side areas unchanged.
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), targetValue, posX, posY-BitmapCache.getBitmap(40).getHeight()/2, 0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(40).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        break;

                    case 3:
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(37), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY-5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -countA, anchorX, anchorY-10, 0);
                        leftBox.setArea(0,0,0,0);
                        rightBox.setArea(0,0,0,0);
                        // Variant 3 also clears bottomBox. An actor switched here from kind 0
                        // variant 3 then stops answering hitBottom().
                        bottomBox.setArea(0,0,0,0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(37).getWidth(), BitmapCache.getBitmap(32).getHeight());
                        break;
                }
                break;

            case 0:
                switch (variant)
                {
                    case 0:
                    {
                        // The animated icon appears only in display mode 0. It uses frameIndex
                        // from the clock above as the frame out of 5.
                        if (displayMode == 0)
                        {
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(66), iconX, iconY, frameIndex, 5, 0);
                        }
                        // Uses wider thresholds than kind 2 because the sum can reach 8 when both
                        // levels are 4. Example: leftCount 2 and rightCount 1 give 3, so image 73.
                        // A sum of 6 or more gives 70, and a sum below 3 gives 31.
                        if (leftCount + rightCount >= 6)
                        {
                            ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(70), posX, posY, 0);
                        } else
                        if (leftCount + rightCount >= 3)
                        {
                            ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(73), posX, posY, 0);
                        } else
                        {
                            ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(31), posX, posY, 0);
                        }
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY - 5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), countA, anchorX, anchorY - 10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), leftCount + 1, anchorX - 60, anchorY - 10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), rightCount + 1, anchorX + 50, anchorY - 10, 0);
                        // The left control is frame 0 of a three-frame strip in image 67, one
                        // third of its width, placed 20 units in from posX. leftBox uses the same
                        // x and y as the drawn frame but is 20 units taller. A touch just below
                        // the frame still counts.
                        if (leftActive)
                        {
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(67), posX - BitmapCache.getBitmap(67).getWidth() / 3 + 20, (posY - BitmapCache.getBitmap(31).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2 + 20, 0, 3, 0);
                            leftBox.setArea(posX - BitmapCache.getBitmap(67).getWidth() / 3 + 20, (posY + 20 - BitmapCache.getBitmap(31).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, BitmapCache.getBitmap(67).getWidth() / 3, BitmapCache.getBitmap(67).getHeight() + 20);
                        } else
                        {
                            leftBox.setArea(0, 0, 0, 0);
                        }
                        // Frame 2 of the same strip, mirrored to the right by the same third-width
                        // offset. rightBox again starts at the drawn frame's top and is 20 units
                        // taller.
                        if (rightActive)
                        {
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(67), (posX - 20) + BitmapCache.getBitmap(67).getWidth() / 3, (posY + 20 - BitmapCache.getBitmap(31).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, 2, 3, 0);
                            rightBox.setArea(posX + BitmapCache.getBitmap(67).getWidth() / 3 - 20, (posY + 20 - BitmapCache.getBitmap(31).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, BitmapCache.getBitmap(67).getWidth() / 3, BitmapCache.getBitmap(67).getHeight() + 20);
                        } else
                        {
                            rightBox.setArea(0, 0, 0, 0);
                        }
                        // The centre area starts 30 units below posY and is 30 units shorter than
                        // image 31. The top 30 units of the body do not report through
                        // hitCenter().
                        centerBox.setArea(posX, posY + 30, BitmapCache.getBitmap(31).getWidth(), BitmapCache.getBitmap(31).getHeight() - 30);
                        break;
                    }

                    // Variant 1 draws a single body image and drops the 20-unit vertical shift.
                    // Its side areas are exactly as tall as image 67.
                    case 1:
                    {
                        if (displayMode == 0)
                        {
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(66), iconX, iconY, frameIndex, 5, 0);
                        }
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(33), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY - 5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), countA, anchorX, anchorY - 10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), leftCount + 1, anchorX - 60, anchorY - 10, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(54), rightCount + 1, anchorX + 50, anchorY - 10, 0);
                        if (leftActive)
                        {
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(67), (posX + 20) - BitmapCache.getBitmap(67).getWidth() / 3, (posY - BitmapCache.getBitmap(33).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, 0, 3, 0);
                            leftBox.setArea(posX - BitmapCache.getBitmap(67).getWidth() / 3 + 20, (posY - BitmapCache.getBitmap(33).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, BitmapCache.getBitmap(67).getWidth() / 3, BitmapCache.getBitmap(67).getHeight());
                        } else
                        {
                            leftBox.setArea(0, 0, 0, 0);
                        }
                        if (rightActive)
                        {
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(67), (posX - 20) + BitmapCache.getBitmap(67).getWidth() / 3, (posY - BitmapCache.getBitmap(33).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, 2, 3, 0);
                            rightBox.setArea((posX + BitmapCache.getBitmap(67).getWidth() / 3) - 20, (posY - BitmapCache.getBitmap(33).getHeight() / 2) - BitmapCache.getBitmap(67).getHeight() / 2, BitmapCache.getBitmap(67).getWidth() / 3, BitmapCache.getBitmap(67).getHeight());
                        } else
                        {
                            rightBox.setArea(0, 0, 0, 0);
                        }
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(33).getWidth(), BitmapCache.getBitmap(33).getHeight());
                        break;
                    }

                    // Variant 2 has no side controls and leaves leftBox, rightBox and bottomBox as
                    // the previous draw() set them.
                    case 2:
                    {
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(39), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), countA, anchorX, anchorY - 5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), targetValue, posX, posY - BitmapCache.getBitmap(39).getHeight() / 2, 0);
                        centerBox.setArea(posX, posY, BitmapCache.getBitmap(39).getWidth(), BitmapCache.getBitmap(39).getHeight());
                        break;
                    }

                    // centerBox gets zero size here, so hitCenter() does not match this variant's
                    // body. Only bottomBox can take a touch, and only while centerActive is set.
                    case 3:
                    {
                        centerBox.setArea(0, 0, 0, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(36), posX, posY, 0);
                        ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(50), anchorX, anchorY - 5, 0);
                        ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), countA, anchorX, anchorY - 10, 0);
                        if (centerActive)
                        {
                            // Draws frame 1 of the image 67 strip, centred on posX and raised by
                            // half the body height. bottomBox uses the same x and y.
                            ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(67), posX, posY - BitmapCache.getBitmap(36).getHeight() / 2, 1, 3, 0);
                            bottomBox.setArea(posX, posY - BitmapCache.getBitmap(36).getHeight() / 2, BitmapCache.getBitmap(67).getWidth() / 2, BitmapCache.getBitmap(67).getHeight());
                        } else
                        {
                            bottomBox.setArea(0, 0, 0, 0);
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Passes the raw touch map to the tracker and returns what consumeLost() reports afterwards.
     * The area tested is the one set by the most recent draw(), so calling this before the first
     * draw() tests the tracker's initial area.
     */
    public final boolean hitCenter(TreeMap touches)
    {
        centerBox.track(touches);
        return centerBox.consumeLost();
    }

    /**
     * Same pattern as hitCenter() against leftBox. A zero-size area set by draw() covers no point.
     */
    public final boolean hitLeft(TreeMap touches)
    {
        leftBox.track(touches);
        return leftBox.consumeLost();
    }

    /**
     * Same pattern against rightBox. That area is sized only in kind 0 variants 0 and 1 while
     * rightActive is set.
     */
    public final boolean hitRight(TreeMap touches)
    {
        rightBox.track(touches);
        return rightBox.consumeLost();
    }

    /**
     * Same pattern against bottomBox. That area is sized only in kind 0 variant 3 while
     * centerActive is set.
     */
    public final boolean hitBottom(TreeMap touches)
    {
        bottomBox.track(touches);
        return bottomBox.consumeLost();
    }

}
