/*
 * Runs a tile-based platform game on a FullCanvas. A thread calls repaint, waits for the paint to
 * finish and sleeps 10 ms, in a loop. paint dispatches on gameState: load a stage (0), play it
 * (1), tally a cleared stage (2), game over (3) or the ending (4). It then calls renderScreen for
 * menus, info pages and overlays. Each play frame reads the tile under the player, moves the
 * player or runs the hit sequence, paints the TileScroller, player and enemies, then resolves
 * collisions against boxes unpacked by loadMapData. The player's world position is the screen
 * centre plus cameraX/cameraY minus mapOffsetX/mapOffsetY. tileMap2 is shared with the scroller,
 * so pickups and hazards edit the drawn map in place.
 */
package poyo;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * The three high-score rows drawn by states 12 and 14; setHighScores replaces both arrays.
     */
    String[] scoreNames = new String[3];
    int[] scores = new int[3];
    /**
     * Toggles between 0 and 1 every frame in stages 4 and 9 to pick the bullet animation frame.
     */
    byte animFrame;
    TileScroller tileMap;
    /**
     * Frame counter for the info pages of states 9, 11 and 12. keyPressed resets it to 0 on every
     * key, which restarts or redraws the current page.
     */
    byte stateTimer;
    /**
     * Added to every x at which spritesImage is drawn, with a constant subtracted per sprite to
     * select its sheet column; for example walkers are drawn at x - 132 + 78, that is x - 54.
     */
    byte spriteBaseX = 78;
    /**
     * A total at or above this sends the player to the high-score form (state 13). finalScore
     * keeps that total because totalScore is cleared right after.
     */
    int lowestHighScore;
    int finalScore;
    byte endingMusicStarted = 0;
    /**
     * Counts play frames since the stage loaded; paint derives timeTicks from it as frameCounter
     * >> 4.
     */
    long frameCounter;
    long spareTime;
    int exitColumn;
    int exitRow;
    /**
     * When 1 the player sprite is skipped for that frame; toggled during the post-hit blink and
     * during a teleport.
     */
    byte blinkPhase;
    /**
     * 0 while no teleport runs, otherwise counts 1 to 30 through one teleport; teleportPad is the
     * touched pad.
     */
    byte teleportPhase;
    int teleportPad;
    byte teleportBlocked;
    /**
     * The game area is 128 × 128; mapWidth and mapHeight are the current map size in pixels (8 per
     * tile).
     */
    public int screenWidth = 128;
    public int screenHeight = 128;
    public int mapWidth;
    public int mapHeight;
    /**
     * Tiles per row of tileMap2, used in every index of the form x + y * mapStride.
     */
    int mapStride;
    int mapRows;
    /**
     * Number of walkers checked by checkWalkerHit, 4 shorts each; it stays 1 in this class.
     */
    int enemyCount = 1;
    int spriteSize = 8;
    int wallMargin = 40;
    /**
     * Map scroll in pixels, clamped to 0 and then to -mapWidth + screenWidth after each move. A
     * 200-px map allows -72 to 0. A map narrower than the screen (112 px, limit 16) is pinned at
     * 16 because the second clamp wins.
     */
    int mapOffsetX = -10;
    int mapOffsetY = -10;
    /**
     * Position of the key dropped by the saucer in stage 9.
     */
    int keyDropX;
    int keyDropY;
    /**
     * Tile bank used by the TileScroller; replaced on stages 0, 4, 5 and 9.
     */
    public Image bankTile;
    public Image spareImage;
    public Image barImage;
    public Image digitImage;
    /**
     * Mutable 96 × 9 HUD image that bufferGraphics draws into; renderScreen copies it to the
     * screen.
     */
    public Image hudBar;
    public Image hudBarAlt;
    public Image tilesImage;
    public Image spritesImage;
    public Image bulletImage;
    public Image shieldImage;
    public Image keyImage;
    /**
     * The Graphics handed to the current paint call; every draw helper uses it, so they must run
     * inside paint.
     */
    public Graphics screenGraphics;
    /**
     * Draws into hudBar; drawDigitSlot sets its clip before each digit.
     */
    public Graphics bufferGraphics;
    public Graphics spareGraphics;
    public Thread gameThread;
    public Random random;
    /**
     * Bullets. Stage 4 uses four records of 4 shorts: x and y in tenths of a pixel, x speed, y
     * speed. Stage 9 uses two records of 6 shorts, adding the launch x and y.
     */
    short[] particles = new short[24];
    /**
     * Simple walkers: x, y, direction (0 left, 1 right) and frame counter. moveWalkerB stores x
     * doubled.
     */
    short[][] walkers = new short[3][4];
    /**
     * Growing column state: length, mode (0 grow, 1 retract), timer and wait. Shared by stage 4's
     * hazard column and stage 9's saucer beam.
     */
    short[] spawnerState = {0, 0, 10, 0};
    /**
     * Teleporter records for updateTeleporters: x, y, an animation frame from 0 to 13, then the
     * mapOffsetX, mapOffsetY, cameraX and cameraY applied on arrival.
     */
    short[][] teleporters = new short[4][7];
    /**
     * Rows of column, row, stage, extend timer, retract timer, period for animateSpawners. The
     * ending reuses rows 0 to 5 as speed, x, frame, y.
     */
    short[][] spawners = new short[10][6];
    /**
     * Saucer state for stage 9: [0] x, [2] velocity, [4] patrol timer. A negative timer means the
     * beam and shield phase.
     */
    short[] saucerState = new short[6];
    /**
     * Menu cursor 0 to 5. soundIndex and vibraIndex index onOffLabels, so 0 means ON and 1 OFF.
     */
    byte menuIndex;
    byte soundIndex;
    byte vibraIndex;
    String[] onOffLabels = {"ON", "OFF"};
    /**
     * Added to every HUD slot x; it stays 0 here.
     */
    byte hudOffset = 0;
    /**
     * Tally counters shown on the tally screen: count1x from remaining time, count20x from lives,
     * count10x from keys. pickupPoints grows by 10 per converted score unit.
     */
    short count1x;
    short count10x;
    short count20x;
    short pickupPoints;
    /**
     * Set to 1 when a stage loads. The menu then offers CONTINUE and BEGIN, and item 0 resumes
     * play without reloading.
     */
    byte continueFlag;
    int spareValue;
    /**
     * Direction flags set by keyPressed and cleared by keyReleased; only one is 1 at a time.
     */
    int moveRight;
    int moveLeft;
    int moveUp;
    int moveDown;
    /**
     * Player offset from the screen centre; it moves only while the map is at an edge and cannot
     * scroll further.
     */
    int cameraX;
    int cameraY;
    /**
     * Per-frame speeds reloaded while a key is held and decremented before use; see
     * handleInputMovement.
     */
    int rightSpeed;
    int leftSpeed;
    int riseSpeed;
    int fallSpeed;
    /**
     * Camera and scroll before this frame's move, saved so collideMapSprite can tell from which
     * side a box was entered.
     */
    int prevCameraX;
    int prevCameraY;
    int spareX;
    int spareY;
    int spareWidth;
    int spareHeight;
    /**
     * Row in tilesImage, 15 px per row. Values 0 to 12 are in the first 16-px column and 13 and up
     * in the second (value - 13).
     */
    int playerFrame;
    int animTicks;
    byte facingLeft;
    byte walkerPhase;
    byte spareFlag;
    byte jumpTicks;
    /**
     * 1 after landing on a box, 2 after hitting one from below; reset to 0 only when up is
     * pressed.
     */
    byte onEdgeState;
    /**
     * 1 when any collision box overlapped the player in the last collideMapSprites call;
     * handleInputMovement reads it on the next frame.
     */
    byte collidingFlag;
    /**
     * Current stage 0 to 9; the tally advances it and the ending starts after stage 9.
     */
    byte stageIndex;
    /**
     * While 1 the player blinks, and each hit check resets hitState, so hits do not start the hit
     * sequence.
     */
    byte hitFlashFlag;
    int prevOffsetX;
    int prevOffsetY;
    /**
     * -1 in normal play. It becomes 0 on the exit tile once every key is held, and then picks the
     * door animation row. In state 2 paint keeps raising it to 30 to time the PERFECT message.
     */
    byte exitPhase;
    /**
     * -1 before setup, 0 load stage, 1 play, 2 tally, 3 game over, 4 ending, 9 objective, 10 menu,
     * 11 controls, 12 credits, 13 high-score form, 14 scores.
     */
    byte gameState = 0;
    /**
     * 1 while the hit sequence runs; movement input is ignored then.
     */
    byte hitState = 0;
    /**
     * One countdown shared by every timed phase: exit delay 10, hit sequence 20, post-hit blink
     * 30, pickup blink 120, tally end and game over 40, ending 60. Each phase sets it before use.
     */
    byte stateCountdown = 0;
    byte keysCollected = 0;
    byte keysNeeded;
    /**
     * savedLives keeps the lives held at the exit, because the tally spends livesLeft for points
     * and the next stage restores it.
     */
    byte livesLeft;
    byte savedLives;
    /**
     * Pickup points this stage (1, 2 or 5 each), shown as two HUD digits and worth 10 each in the
     * tally. totalScore accumulates across stages.
     */
    int scoreCounter = 0;
    int onesDigit = 0;
    int tensDigit = 0;
    int hundredsDigit = 0;
    int pointsX;
    int pointsY;
    int pointsFrame;
    int pointsTicks;
    byte pointsActive = 0;
    /**
     * Set to 99 on load and to 0 when the timer runs out; state 3 uses it to choose TIME OUT or
     * GAME OVER.
     */
    byte timeLeft;
    byte shieldFrame;
    /**
     * Extra saucer steps left after the player touches its top.
     */
    byte saucerBounce;
    byte keyDropping;
    int totalScore = 0;
    /**
     * Elapsed timer units, one per 16 play frames.
     */
    long timeTicks;
    /**
     * 961 = 31 × 31 bytes. That covers the largest layouts written: stage 1's 25 × 27 = 675 and
     * stage 9's 62 + 434 = 496.
     */
    byte[] tileMap2 = new byte[961];
    /**
     * Raw tiles of stage 4 or 9 before they are copied into tileMap2 with extra tiles.
     */
    byte[] stageData;
    byte[] collisionData = new byte[768];
    /**
     * Collision boxes per 100-px cell, indexed by x cell, then y cell, then 1 + 4 × box. 73 ints
     * hold a count plus up to 18 boxes of x, y, width, height.
     */
    int[][][] mapSprites = new int[3][3][73];
    byte[] collisionMap = new byte[250];
    // Walker paths: step count, current step, (direction, target) pairs,
    // then successor count, successor cursor and the successor path indices.
    short[] stage2Pos = {8, 112, 0, 0};
    short[][] stage2Walkers = {{6, 0, 1, 176, 2, 8, 4, 48, 1, 176, 3, 112, 2, 8, 1, 0, 0}};
    short[] stage3Pos = {96, 16, 0, 0};
    short[][] stage3Walkers = {{4, 0, 1, 152, 3, 128, 2, 96, 4, 16, 1, 0, 0}};
    short[] stage0Pos = {8, 40, 0, 0};
    short[][] stage0Walkers = {{2, 0, 4, 16, 1, 48, 3, 0, 1, 2, 3}, {2, 0, 2, 8, 3, 40, 2, 0, 4, 0}, {1, 0, 1, 112, 3, 0, 5, 6, 7},
            {1, 0, 3, 40, 3, 0, 8, 9, 10}, {1, 0, 1, 48, 3, 0, 8, 9, 10}, {2, 0, 1, 176, 3, 40, 2, 0, 11, 12},
            {1, 0, 3, 40, 4, 0, 13, 14, 15, 16}, {1, 0, 2, 48, 3, 0, 1, 2, 3}, {1, 0, 1, 112, 4, 0, 13, 14, 15, 16},
            {1, 0, 4, 16, 3, 0, 1, 2, 3}, {1, 0, 2, 8, 2, 0, 4, 0}, {2, 0, 4, 16, 2, 112, 3, 0, 5, 6, 7},
            {1, 0, 2, 112, 4, 0, 13, 14, 15, 16}, {1, 0, 4, 16, 3, 0, 5, 6, 7}, {1, 0, 1, 176, 2, 0, 11, 12},
            {1, 0, 2, 48, 3, 0, 8, 9, 10}, {1, 0, 3, 72, 4, 0, 17, 18, 19, 20}, {1, 0, 4, 40, 4, 0, 13, 14, 15, 16},
            {2, 0, 1, 176, 2, 112, 3, 0, 17, 19, 20}, {2, 0, 2, 8, 1, 112, 3, 0, 20, 17, 18},
            {2, 0, 2, 88, 3, 104, 4, 0, 22, 23, 24, 21}, {2, 0, 4, 72, 1, 112, 4, 0, 18, 19, 17, 21},
            {2, 0, 2, 8, 1, 88, 4, 0, 23, 24, 21, 22}, {1, 0, 1, 128, 2, 0, 25, 26},
            {1, 0, 3, 136, 4, 0, 32, 29, 31, 36}, {2, 0, 1, 144, 3, 136, 4, 0, 27, 33, 30, 28},
            {1, 0, 2, 88, 4, 0, 22, 24, 23, 21},
            {6, 0, 1, 168, 3, 176, 1, 176, 2, 168, 4, 136, 2, 144, 4, 0, 33, 30, 28, 27},
            {2, 0, 4, 104, 2, 128, 2, 0, 26, 25}, {1, 0, 1, 144, 4, 0, 27, 28, 33, 30},
            {1, 0, 2, 88, 4, 0, 31, 32, 36, 29}, {1, 0, 3, 176, 2, 0, 35, 34},
            {10, 0, 2, 8, 1, 32, 3, 160, 2, 8, 3, 176, 1, 56, 4, 160, 2, 48, 4, 136, 1, 88, 4, 0, 31, 29, 36, 32},
            {5, 0, 2, 128, 3, 160, 1, 144, 3, 176, 2, 80, 2, 0, 34, 35}, {1, 0, 4, 136, 4, 0, 29, 32, 36, 31},
            {5, 0, 1, 144, 4, 160, 2, 128, 4, 136, 1, 144, 4, 0, 27, 28, 30, 33}, {1, 0, 4, 104, 4, 0, 22, 23, 21, 24}};
    byte musicFlag = 0;
    /**
     * Tiles overwritten by the stage 9 beam, indexed by beam length, so retracting can put them
     * back.
     */
    byte[] spawnerBuffer = new byte[30];
    /**
     * Index of the clip started last; playSound stops it before starting another.
     */
    int currentSound;
    
    public void idle() {}
    
    /**
     * The loop ends when gameThread is set to null. serviceRepaints makes each paint finish before
     * the 10 ms sleep, so a frame lasts paint time plus 10 ms.
     */
    public void run() {
        while (gameThread != null) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {}
        }
    }
    
    /**
     * Runs at the end of every paint, after the stage work. It draws the overlay for the current
     * state and advances the states that are not play: tally, game over and info pages.
     */
    public void renderScreen() {
        switch (gameState) {
            case 1:
                // Copying hudBar last keeps the HUD above the map and sprites.
                screenGraphics.drawImage(hudBar, 16, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                clearScreen();
                screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // exitPhase enters state 2 at 2 and paint adds 1 per frame, so PERFECT shows for
                // about 18 frames before the tally starts.
                if (exitPhase < 20) {
                    screenGraphics.drawString("PERFECT!", 35, 50, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    // Each frame converts one unit, in order: a score unit is worth 10, a
                    // remaining timer unit 1, a life 20, a key 10. Example: score 7, 39 time left,
                    // 3 lives and 4 keys give 70 + 39 + 60 + 40 = 209 points over 53 frames.
                    // stateCountdown then runs out.
                    int addedPoints = 0;
                    if (scoreCounter != 0) {
                        --scoreCounter;
                        addedPoints = 10;
                        pickupPoints += 10;
                        drawScoreDigits();
                    }
                    else if (timeTicks != 99L) {
                        ++timeTicks;
                        addedPoints = 1;
                        ++count1x;
                        drawTimer((byte) timeTicks);
                    }
                    else if (livesLeft != 0) {
                        // Lives are spent only for points and display; livesLeft is restored from
                        // savedLives when the next stage starts.
                        --livesLeft;
                        addedPoints = 20;
                        count20x += 20;
                        drawDigitSlot(51 + hudOffset);
                        bufferGraphics.drawImage(digitImage, 51 + hudOffset, 2 - 6 * livesLeft, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (keysCollected != 0) {
                        // Keys count down to 0 here; loadStage resets keysCollected anyway.
                        --keysCollected;
                        addedPoints = 10;
                        count10x += 10;
                        drawDigitSlot(19 + hudOffset);
                        bufferGraphics.drawImage(digitImage, 19 + hudOffset, 2 - 6 * keysCollected, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (--stateCountdown <= 0) {
                        addedPoints = 0;
                        ++stageIndex;
                        // After the tenth stage (index 9) the ending, state 4, starts instead of
                        // loading.
                        if (stageIndex < 10) {
                            gameState = 0;
                            livesLeft = savedLives;
                        }
                        else {
                            gameState = 4;
                            stateCountdown = 60;
                            // Rows 0 to 5 become ending sprites as speed, x, frame, y; rows 0 to 2
                            // and 3 to 5 get speeds 1, 2 and 3.
                            spawners[0][0] = 1;
                            spawners[1][0] = 2;
                            spawners[2][0] = 3;
                            spawners[0][1] = 30;
                            spawners[1][1] = 30;
                            spawners[2][1] = 30;
                            spawners[0][2] = 0;
                            spawners[1][2] = 2;
                            spawners[2][2] = 3;
                            spawners[0][3] = 12;
                            spawners[1][3] = 12;
                            spawners[2][3] = 12;
                            spawners[3][0] = 1;
                            spawners[4][0] = 2;
                            spawners[5][0] = 3;
                            spawners[3][1] = 30;
                            spawners[4][1] = 30;
                            spawners[5][1] = 30;
                            spawners[3][2] = 0;
                            spawners[4][2] = 2;
                            spawners[5][2] = 3;
                            spawners[3][3] = 12;
                            spawners[4][3] = 12;
                            spawners[5][3] = 12;
                            playSound(0, 1);
                        }
                        pickupPoints = 0;
                        count1x = 0;
                        count20x = 0;
                        count10x = 0;
                    }
                    totalScore += addedPoints;
                    screenGraphics.drawString("x 1 = " + count1x,
                        40, 27, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawString("x 20 = " + count20x,
                        40, 47, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawString("x 10 = " + count10x,
                        40, 67, Graphics.TOP | Graphics.LEFT);
                    // Each clip cuts one icon out of barImage for the three tally lines; the image
                    // is drawn at an offset so the wanted part falls inside the clip.
                    screenGraphics.setClip(28, 28, 10, 9);
                    screenGraphics.drawImage(barImage, -29, 28, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.setClip(30, 49, 8, 9);
                    screenGraphics.drawImage(barImage, -6, 49, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.setClip(22, 69, 16, 9);
                    screenGraphics.drawImage(barImage, 21, 69, Graphics.TOP | Graphics.LEFT);
                    // Restores the full clip before the score text; otherwise later drawing would
                    // be cut to the last icon.
                    screenGraphics.setClip(0, 0, screenWidth, screenHeight);
                    screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    screenGraphics.drawString("SCORE: " + totalScore,
                        10, 100, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(hudBar, 16, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                clearScreen();
                screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // timeLeft is 0 only after drawTimer ran out, which picks TIME OUT over GAME OVER.
                if (timeLeft != 0) {
                    screenGraphics.drawString("GAME OVER", 30, 50, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    screenGraphics.drawString("TIME OUT", 33, 50, Graphics.TOP | Graphics.LEFT);
                }
                continueFlag = 0;
                // The caller set stateCountdown to 40, so the message stays 41 frames. Then all
                // progress is reset so the menu starts a fresh game.
                if (--stateCountdown < 0) {
                    if (totalScore >= lowestHighScore) {
                        finalScore = totalScore;
                        gameState = 13;
                        PoyoMidlet.instance.display.setCurrent(PoyoMidlet.instance.congratsForm);
                    }
                    else {
                        gameState = 10;
                    }
                    stageIndex = 0;
                    livesLeft = 3;
                    continueFlag = 0;
                    totalScore = 0;
                    scoreCounter = 0;
                    menuIndex = 0;
                    count1x = 0;
                    count20x = 0;
                    count10x = 0;
                    hitState = 0;
                    hitFlashFlag = 0;
                }
                break;
            case 9:
                // stateTimer makes the objective page draw once; a key that leaves the state
                // unchanged resets stateTimer and redraws it.
                if (stateTimer == 0) {
                    stateTimer = 1;
                    screenGraphics.setColor(0, 0, 0);
                    // Fills the whole canvas, shifted by half the difference between the canvas
                    // size and the 128-px game area.
                    screenGraphics.fillRect(-(getWidth() - screenWidth) / 2, -(getHeight() - screenHeight) / 2,
                        getWidth(), getHeight());
                    drawFrame();
                    new InfoScreens(screenGraphics).showObjective();
                    System.gc();
                }
                break;
            case 10:
                drawFrame();
                screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // Items are 12 px apart from y 30, so item k sits at 30 + 12k and the cursor uses
                // the same formula with menuIndex.
                int menuTop = 30;
                int menuSpacing = 12;
                if (continueFlag == 0) {
                    screenGraphics.drawString("PLAY", 25, menuTop, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawString("CREDITS", 25, menuTop + menuSpacing * 4, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    screenGraphics.drawString("CONTINUE", 25, menuTop, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawString("BEGIN", 25, menuTop + menuSpacing * 4, Graphics.TOP | Graphics.LEFT);
                }
                screenGraphics.drawString("SOUND IS " + onOffLabels[soundIndex], 25,
                    menuTop + menuSpacing, Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawString("VIBRA IS " + onOffLabels[vibraIndex], 25,
                    menuTop + menuSpacing * 2, Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawString("CONTROLS", 25, menuTop + menuSpacing * 3, Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawString("EXIT", 25, menuTop + menuSpacing * 5, Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawString(">", 15, menuTop + menuSpacing * menuIndex, Graphics.TOP | Graphics.LEFT);
                System.gc();
                break;
            case 11:
                // Pages appear at stateTimer 0 (controls), 85 (objective) and 127 (menu controls).
                // stateTimer is a byte, so after 127 it wraps to -128 and reaches 0 again 256
                // frames after the start, repeating the pages.
                if (stateTimer == 0) {
                    drawFrame();
                    new InfoScreens(screenGraphics).showControls();
                    System.gc();
                } else if (stateTimer == 85) {
                    drawFrame();
                    new InfoScreens(screenGraphics).showObjectiveRepeat();
                    System.gc();
                } else if (stateTimer == 127) {
                    drawFrame();
                    new InfoScreens(screenGraphics).showMenuControls();
                    System.gc();
                }
                ++stateTimer;
                break;
            case 12:
                // Credits at stateTimer 0 and scores at 127; the byte wrap repeats the pair every
                // 256 frames.
                if (stateTimer == 0) {
                    drawFrame();
                    new InfoScreens(screenGraphics).showCredits();
                    System.gc();
                } else if (stateTimer == 127) {
                    drawFrame();
                    screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    screenGraphics.drawString("SCORES", 37, 30, Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < 3; i++) {
                        screenGraphics.drawString(scoreNames[i], 25, 50 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawString("" + scores[i], 65,
                            50 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                }
                ++stateTimer;
                break;
            case 14:
                drawFrame();
                screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                screenGraphics.drawString("SCORES", 37, 30, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 3; i++) {
                    screenGraphics.drawString(scoreNames[i], 25, 50 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawString("" + scores[i], 65, 50 + 15 * i,
                        Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Leaves the colour white so the text drawn next shows on the black background.
     */
    public void clearScreen() {
        screenGraphics.setColor(0, 0, 0);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        screenGraphics.setColor(255, 255, 255);
    }
    
    /**
     * Black panel with a one-pixel white border inside the 128-px area, used behind menus and info
     * pages.
     */
    public void drawFrame() {
        screenGraphics.setColor(0, 0, 0);
        screenGraphics.fillRect(5, 5, 116, 116);
        screenGraphics.setColor(255, 255, 255);
        screenGraphics.drawRect(4, 4, 117, 117);
    }
    
    /**
     * Order matters: the menu and credits keys switch state first, and the switch below tests the
     * new state. A key that opened the menu is then looked up in the menu switch, where it matches
     * nothing.
     */
    public void keyPressed(int keyCode) {
        // Any key leaves the score page.
        if (gameState == 14) {
            gameState = 10;
            return;
        }
        stateTimer = 0;
        // Menu (soft key -7 or *) and credits (#) are ignored during tally, game over and ending,
        // so those sequences run to their end.
        if (gameState != 3 && gameState != 2 && gameState != 4) {
            switch (keyCode) {
                case -7:
                case KEY_STAR:
                    gameState = 10;
                    break;
                case KEY_POUND:
                    gameState = 12;
                    break;
                default:
                    break;
            }
        }
        // Each direction key clears the other three, so one direction is held at a time.
        if (gameState == 1) {
            switch (keyCode) {
                case -4:
                // Key '6' (or -4) sets moveRight, which handleInputMovement turns into movement
                // toward larger world x.
                case KEY_NUM6:
                    moveRight = 1;
                    moveLeft = 0;
                    moveUp = 0;
                    moveDown = 0;
                    break;
                
                case -3:
                case KEY_NUM4:
                    moveLeft = 1;
                    moveRight = 0;
                    moveUp = 0;
                    moveDown = 0;
                    break;
                
                case -1:
                case KEY_NUM2:
                    moveUp = 1;
                    moveDown = 0;
                    moveRight = 0;
                    moveLeft = 0;
                    break;
                
                case KEY_NUM8:
                    moveDown = 1;
                    moveUp = 0;
                    moveRight = 0;
                    moveLeft = 0;
                    break;
                
                default:
                    break;
            }
        }
        else if (gameState == 10) {
            switch (keyCode) {
                case -5:
                case KEY_NUM5:
                    // menuIndex rows: 0 play or continue, 1 sound, 2 vibra, 3 controls, 4 credits
                    // or begin, 5 exit.
                    switch (menuIndex) {
                        case 0:
                            // With continueFlag 1 play resumes as it was left (state 1, no
                            // reload); otherwise state 0 loads stageIndex.
                            if (continueFlag == 1) {
                                gameState = 1;
                                break;
                            }
                            gameState = 0;
                            break;
                        
                        case 1:
                            // Toggles between 0 (ON) and 1 (OFF), the two indices of onOffLabels.
                            ++soundIndex;
                            if (soundIndex == 2) {
                                soundIndex = 0;
                            }
                            break;
                        
                        case 2:
                            ++vibraIndex;
                            if (vibraIndex == 2) {
                                vibraIndex = 0;
                            }
                            break;
                        
                        case 3:
                            gameState = 11;
                            break;
                        
                        case 4:
                            // BEGIN resets all progress but stays in the menu; the next PLAY then
                            // loads stage 0.
                            if (continueFlag == 1) {
                                gameState = 10;
                                stageIndex = 0;
                                livesLeft = 3;
                                continueFlag = 0;
                                totalScore = 0;
                                menuIndex = 0;
                                count1x = 0;
                                count20x = 0;
                                count10x = 0;
                                hitState = 0;
                                hitFlashFlag = 0;
                                break;
                            }
                            gameState = 12;
                            break;
                        
                        case 5:
                            PoyoMidlet.instance.destroyApp(false);
                            break;
                        
                        default:
                            break;
                    }
                    break;
                
                case -2:
                case KEY_NUM8:
                    // The cursor wraps: down from 5 goes to 0, up from 0 goes to 5.
                    ++menuIndex;
                    if (menuIndex > 5) {
                        menuIndex = 0;
                    }
                    break;
                
                case -1:
                case KEY_NUM2:
                    --menuIndex;
                    if (menuIndex < 0) {
                        menuIndex = 5;
                    }
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Releasing any key stops all movement, even if another direction key is still down.
     */
    public void keyReleased(int keyCode) {
        moveUp = 0;
        moveDown = 0;
        moveRight = 0;
        moveLeft = 0;
    }
    
    /**
     * Images load first, then initHud builds the HUD and switches from -1 to the objective page
     * (state 9); only then does the game thread start. A missing image leaves its field null
     * because the IOException is ignored.
     */
    public GameCanvas() {
        tileMap = new TileScroller();
        try {
            tilesImage = Image.createImage("/gfx/tiles1.png");
            spritesImage = Image.createImage("/gfx/tiles2.png");
        }
        catch (IOException ex) {}
        gameState = -1;
        continueFlag = 0;
        initHud();
        gameThread = new Thread(this);
        gameThread.start();
        System.gc();
    }
    
    /**
     * screenGraphics is replaced on every call, so all drawing goes to the Graphics of the current
     * paint.
     */
    public void paint(Graphics graphics) {
        screenGraphics = graphics;
        if (gameState == 0) {
            // loadStage ends by setting gameState to 1, so each stage loads once and play starts
            // on the next frame.
            loadStage(stageIndex);
        }
        else if (gameState == 1) {
            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
            switch (stageIndex) {
                case 0:
                    renderStage0();
                    break;
                
                case 1:
                    renderStage1();
                    break;
                
                case 2:
                    renderStage2();
                    break;
                
                case 3:
                    renderStage3();
                    break;
                
                case 4:
                    renderStage4();
                    break;
                
                case 5:
                    renderStage5();
                    break;
                
                case 6:
                    renderStage6();
                    break;
                
                case 7:
                    renderStage7();
                    break;
                
                case 8:
                    renderStage8();
                    break;
                
                case 9:
                    renderStage9();
                    break;
                
                default:
                    break;
            }
            // musicFlag is set only when playSound starts clip 7, so this retries every frame
            // until it does.
            if (musicFlag == 0 && keysCollected == keysNeeded) {
                playSound(7, 1);
            }
            // The timer stops once the exit animation starts. For example, frameCounter 160 gives
            // timeTicks 10 and 89 on the HUD.
            if (exitPhase == -1) {
                timeTicks = frameCounter++ >> 4;
                drawTimer((byte) timeTicks);
            }
        }
        else if (gameState == 2) {
            // Advances the PERFECT timer during the tally, capped at 30.
            ++exitPhase;
            if (exitPhase > 30) {
                exitPhase = 30;
            }
        }
        else if (gameState == 4) {
            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
            // endingMusicStarted is only ever set here, so clip 1 is started at most once.
            if (soundIndex == 0 && getSoundState(0) == 1 && endingMusicStarted == 0) {
                endingMusicStarted = 1;
                playSound(1, 0);
            }
            // stateCountdown starts at 60. That gives 59 frames of animation, then THE END while
            // it runs from 0 to -49, then the reset at -50.
            if (--stateCountdown > 0) {
                tileMap.setOffset(120, 0);
                tileMap.paint(screenGraphics);
                screenGraphics.setClip(0, 0, screenWidth, screenHeight);
                screenGraphics.setClip(98, 87, 20, 24);
                screenGraphics.drawImage(spritesImage, 18 + spriteBaseX + 2, -32, Graphics.TOP | Graphics.LEFT);
                // Rows 0 to 2 move left by their speed, wrap from below -130 back to 30, and cycle
                // five 15-px frames from the second column of tilesImage.
                for (int i = 0; i < 3; i++) {
                    spawners[i][1] -= spawners[i][0];
                    if (spawners[i][1] < -130) {
                        spawners[i][1] = 30;
                    }
                    spawners[i][2]++;
                    if (spawners[i][2] > 4) {
                        spawners[i][2] = 0;
                    }
                    screenGraphics.setClip(
                        screenWidth / 2 - 8 + 8 + 4 + spawners[i][1],
                        screenHeight / 2 - 8 + 50 - 8, 16, 15);
                    screenGraphics.drawImage(tilesImage,
                        screenWidth / 2 - 8 + 8 + 4 - 15 + spawners[i][1],
                        screenHeight / 2 - 8 + 50 - 15 * spawners[i][2] - 8,
                        Graphics.TOP | Graphics.LEFT);
                }
                // Rows 3 to 5 take their x speed from rows 2, 1 and 0 (5 - i) and their y speed
                // from themselves, so they move diagonally. When y passes -130 both x and y
                // restart.
                for (int i = 3; i < 6; i++) {
                    spawners[i][1] -= spawners[5 - i][0];
                    spawners[i][2]++;
                    if (spawners[i][2] > 3) {
                        spawners[i][2] = 0;
                    }
                    spawners[i][3] -= spawners[i][0];
                    if (spawners[i][3] < -130) {
                        spawners[i][3] = 12;
                        spawners[i][1] = 30;
                    }
                    screenGraphics.setClip(
                        screenWidth / 2 - 8 + 8 + 4 + spawners[i][1],
                        screenHeight / 2 - 8 + 38 + spawners[i][3] - 8,
                        16, 15);
                    screenGraphics.drawImage(tilesImage,
                        screenWidth / 2 - 8 + 8 + 4 - 15 + spawners[i][1],
                        screenHeight / 2 - 8 + 38 + spawners[i][3]
                        - 15 * (4 + spawners[i][2]) - 8,
                        Graphics.TOP | Graphics.LEFT);
                }
                screenGraphics.setClip(0, 0, screenWidth, screenHeight);
            }
            else if (stateCountdown > -50) {
                clearScreen();
                screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                screenGraphics.drawString("THE END", 30, 50, Graphics.TOP | Graphics.LEFT);
                continueFlag = 0;
            }
            else if (stateCountdown < -30) {
                // Reached at stateCountdown -50, since the branch above covers 0 to -49.
                if (totalScore >= lowestHighScore) {
                    finalScore = totalScore;
                    gameState = 13;
                    PoyoMidlet.instance.display.setCurrent(PoyoMidlet.instance.congratsForm);
                }
                else {
                    gameState = 10;
                    stopSound(0);
                    stopSound(1);
                }
                stageIndex = 0;
                livesLeft = 3;
                continueFlag = 0;
                totalScore = 0;
                scoreCounter = 0;
                menuIndex = 0;
                count1x = 0;
                count20x = 0;
                count10x = 0;
                hitState = 0;
                hitFlashFlag = 0;
            }
        }
        renderScreen();
    }
    
    /**
     * Reads the tile under the player's centre, at world 64 + cameraX - mapOffsetX. Because >>
     * binds after + and -, the whole sum is shifted. At the stage 0 start, (64 + 39 + 72) >> 3 =
     * 21 and (64 - 14 - 0) >> 3 = 6, index 21 + 6 × 25 = 171.
     */
    public void checkTileActions() {
        int mapCenterX = screenWidth / 2;
        int mapCenterY = screenHeight / 2;
        int tileX = mapCenterX + cameraX - mapOffsetX >> 3;
        int tileY = mapCenterY + cameraY - mapOffsetY >> 3;
        byte tileId = tileMap2[tileX + tileY * mapStride];
        // Pickups are 2 × 2 tile blocks whose four ids share a base; id minus base tells
        // placeBlock which corner was touched.
        switch (tileId) {
            case 11:
            case 12:
            case 13:
            case 14:
                placeBlock(tileId - 11, tileX, tileY);
                // Extra life; the lives digit is redrawn into hudBar.
                livesLeft++;
                drawDigitSlot(51 + hudOffset);
                bufferGraphics.drawImage(digitImage, 51 + hudOffset, 2 - 6 * livesLeft, Graphics.TOP | Graphics.LEFT);
                playSound(5, 1);
                break;
                
            // Point pickups. showPoints adds 1, 2 or 5 to scoreCounter and picks the matching
            // rising label frames (0, 3 or 6).
            case 15:
            case 16:
            case 17:
            case 18:
                placeBlock(tileId - 15, tileX, tileY);
                showPoints(1, 0, tileX, tileY - 1);
                playSound(6, 1);
                break;
                
            case 19:
            case 20:
            case 21:
            case 22:
                placeBlock(tileId - 19, tileX, tileY);
                showPoints(1, 0, tileX, tileY - 1);
                playSound(6, 1);
                break;
                
            case 23:
            case 24:
            case 25:
            case 26:
                placeBlock(tileId - 23, tileX, tileY);
                // A key adds to the HUD count; vibration happens only when sound is OFF (1) and
                // vibra ON (0).
                keysCollected++;
                drawDigitSlot(19 + hudOffset);
                bufferGraphics.drawImage(digitImage, 19 + hudOffset, 2 - 6 * keysCollected, Graphics.TOP | Graphics.LEFT);
                playSound(3, 1);
                if (soundIndex == 1 && vibraIndex == 0) {
                    vibrate(30, 20);
                }
                break;
                
            case 27:
            case 28:
            case 29:
            case 30:
                placeBlock(tileId - 27, tileX, tileY);
                showPoints(2, 3, tileX, tileY - 1);
                playSound(6, 1);
                break;
                
            case 31:
            case 32:
            case 33:
            case 34:
                placeBlock(tileId - 31, tileX, tileY);
                showPoints(5, 6, tileX, tileY - 1);
                playSound(6, 1);
                break;
                
            case 35:
            case 36:
            case 37:
            case 38:
                placeBlock(tileId - 35, tileX, tileY);
                // Starts a 120-frame blink. While hitFlashFlag is 1 every hit check clears
                // hitState, and drawPlayer counts the frames down.
                stateCountdown = 120;
                hitFlashFlag = 1;
                break;
                
            case 46:
                // The exit works only with every key. exitPhase leaving -1 freezes input in
                // stepGame, so the player stays on this tile. Each frame adds 1 more to drive the
                // door animation.
                if (keysCollected == keysNeeded) {
                    ++exitPhase;
                    exitColumn = tileX;
                    exitRow = tileY;
                }
                break;
                
            case 75:
            case 76:
            case 77:
                // During the blink the hazard is ignored; otherwise the hit sequence starts with a
                // 20-frame countdown.
                if (hitFlashFlag == 1) {
                    hitState = 0;
                    return;
                }
                if (hitState == 0) {
                    hitState = 1;
                    stateCountdown = 20;
                    animTicks = 0;
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Tile effects for stage 4: exit 60, keys two tiles tall (62 and 63), extra lives 64 to 67,
     * and the hazard column ids 74 and 75.
     */
    public void checkTileActionsAlt() {
        int mapCenterX = screenWidth / 2;
        int mapCenterY = screenHeight / 2;
        int tileX = mapCenterX + cameraX - mapOffsetX >> 3;
        int tileY = mapCenterY + cameraY - mapOffsetY >> 3;
        byte tileId = tileMap2[tileX + tileY * mapStride];
        switch (tileId) {
            case 60:
                if (keysCollected == keysNeeded) {
                    ++exitPhase;
                    exitColumn = tileX;
                    exitRow = tileY;
                }
                break;
                
            case 62:
                // 62 is the upper tile of a key, so it and the tile below are cleared; 63 clears
                // itself and the tile above.
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY + 1) * mapStride] = 4;
                keysCollected++;
                drawDigitSlot(19 + hudOffset);
                bufferGraphics.drawImage(digitImage, 19 + hudOffset, 2 - 6 * keysCollected, Graphics.TOP | Graphics.LEFT);
                playSound(3, 1);
                if (soundIndex == 1 && vibraIndex == 0) {
                    vibrate(30, 20);
                }
                break;
                
            case 63:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY - 1) * mapStride] = 4;
                keysCollected++;
                drawDigitSlot(19 + hudOffset);
                bufferGraphics.drawImage(digitImage, 19 + hudOffset, 2 - 6 * keysCollected, Graphics.TOP | Graphics.LEFT);
                playSound(3, 1);
                if (soundIndex == 1 && vibraIndex == 0) {
                    vibrate(30, 20);
                }
                break;
                
            case 64:
            case 65:
            case 66:
            case 67:
                placeBlockAlt(tileId - 64, tileX, tileY);
                livesLeft++;
                drawDigitSlot(51 + hudOffset);
                bufferGraphics.drawImage(digitImage, 51 + hudOffset, 2 - 6 * livesLeft, Graphics.TOP | Graphics.LEFT);
                playSound(5, 1);
                break;
                
            case 74:
            case 75:
                if (hitState == 0) {
                    hitState = 1;
                    stateCountdown = 20;
                    animTicks = 0;
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Clears a 2 × 2 pickup block to tile 4, starting at the touched tile: 0 extends right and
     * down, 1 left and down, 2 right and up, 3 left and up. Example: tile 17 gives 2 and clears
     * (x, y), (x + 1, y), (x, y - 1) and (x + 1, y - 1).
     */
    public void placeBlock(int dirIndex, int tileX, int tileY) {
        switch (dirIndex) {
            case 0:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX + 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY + 1) * mapStride] = 4;
                tileMap2[tileX + 1 + (tileY + 1) * mapStride] = 4;
                break;
            
            case 1:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX - 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY + 1) * mapStride] = 4;
                tileMap2[tileX - 1 + (tileY + 1) * mapStride] = 4;
                break;
            
            case 2:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX + 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY - 1) * mapStride] = 4;
                tileMap2[tileX + 1 + (tileY - 1) * mapStride] = 4;
                break;
            
            case 3:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX - 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY - 1) * mapStride] = 4;
                tileMap2[tileX - 1 + (tileY - 1) * mapStride] = 4;
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Same clearing as placeBlock, called for stage 4's extra-life ids.
     */
    public void placeBlockAlt(int dirIndex, int tileX, int tileY) {
        switch (dirIndex) {
            case 0:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX + 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY + 1) * mapStride] = 4;
                tileMap2[tileX + 1 + (tileY + 1) * mapStride] = 4;
                break;
            
            case 1:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX - 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY + 1) * mapStride] = 4;
                tileMap2[tileX - 1 + (tileY + 1) * mapStride] = 4;
                break;
            
            case 2:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX + 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY - 1) * mapStride] = 4;
                tileMap2[tileX + 1 + (tileY - 1) * mapStride] = 4;
                break;
            
            case 3:
                tileMap2[tileX + tileY * mapStride] = 4;
                tileMap2[tileX - 1 + tileY * mapStride] = 4;
                tileMap2[tileX + (tileY - 1) * mapStride] = 4;
                tileMap2[tileX - 1 + (tileY - 1) * mapStride] = 4;
                break;
            
            default:
                break;
        }
    }
    
    // Adds points and starts the rising points sprite above the given tile.
    public void showPoints(int points, int frame, int tileX, int tileY) {
        scoreCounter += points;
        pointsFrame = frame;
        pointsTicks = 0;
        // Tile coordinates become pixels (× 8); drawPoints adds the map offset when drawing.
        pointsX = tileX << 3;
        pointsY = tileY << 3;
        pointsActive = 1;
        drawScoreDigits();
    }
    
    /**
     * The label rises 2 px per frame for three frames, stepping through rows pointsFrame to
     * pointsFrame + 2 of the 7-px strip, and then switches off.
     */
    public void drawPoints() {
        // The 14 × 6 clip shows one label row; rows are 7 px apart in spritesImage.
        screenGraphics.setClip(pointsX + mapOffsetX - 5, pointsY + mapOffsetY, 14, 6);
        screenGraphics.drawImage(spritesImage, pointsX + mapOffsetX - 81 - 5 + spriteBaseX,
            pointsY + mapOffsetY - 7 * (pointsFrame + pointsTicks), Graphics.TOP | Graphics.LEFT);
        pointsY -= 2;
        ++pointsTicks;
        if (pointsTicks >= 3) {
            pointsActive = 0;
            pointsTicks = 0;
        }
    }
    
    /**
     * Hit sequence. animTicks runs 0-9 once, showing frames 8-12 (21-25 when facing left). It
     * then alternates between 8 and 9, so frame 12 holds and stateCountdown drops every second
     * frame. Starting from the usual 20, that is 10 + 2 * 19 = 48 frames before a life is lost.
     */
    public void updateCharacter() {
        // During the blink the hit is cancelled and the player is not moved here.
        if (hitFlashFlag == 1) {
            hitState = 0;
        }
        else {
            // Vibrates once, on the first frame of the sequence, when vibra is ON.
            if (animTicks == 0 && vibraIndex == 0) {
                vibrate(40, 30);
            }
            if (facingLeft == 0) {
                playerFrame = 8 + animTicks / 2;
            }
            else {
                playerFrame = 21 + animTicks / 2;
            }
            ++animTicks;
            if (animTicks >= 10) {
                animTicks = 8;
                if (--stateCountdown <= 0) {
                    // With lives left, one is spent, and stateCountdown 30 with hitFlashFlag gives
                    // 30 blinking frames of ignored hits. With none left, state 3 shows GAME OVER
                    // for 41 frames.
                    if (livesLeft != 0) {
                        --livesLeft;
                        hitState = 0;
                        stateCountdown = 30;
                        hitFlashFlag = 1;
                        animTicks = 0;
                        playerFrame = 0;
                        drawDigitSlot(51 + hudOffset);
                        bufferGraphics.drawImage(digitImage, 51 + hudOffset, 2 - 6 * livesLeft, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        gameState = 3;
                        stateCountdown = 40;
                        playSound(4, 1);
                    }
                }
            }
            // Same vertical scroll rules as handleInputMovement, run with no horizontal speed so
            // the player only sinks.
            prevCameraX = cameraX;
            prevCameraY = cameraY;
            prevOffsetX = mapOffsetX;
            prevOffsetY = mapOffsetY;
            rightSpeed = 0;
            leftSpeed = 0;
            // Forces a pure fall. fallSpeed becomes 1 and riseSpeed 0, so verticalStep is -1
            // and the player sinks 1 px per frame while hit.
            fallSpeed = 2;
            riseSpeed = 0;
            if (--fallSpeed <= 0) {
                fallSpeed = 0;
            }
            int verticalStep = riseSpeed - fallSpeed;
            if (cameraY == 0 && mapOffsetY < 0) {
                mapOffsetY += verticalStep;
            }
            if (cameraY <= 0 && mapOffsetY >= 0) {
                cameraY -= verticalStep;
                if (cameraY >= 0) {
                    mapOffsetY += verticalStep + cameraY;
                    cameraY = 0;
                }
            }
            if (cameraY >= 0 && mapOffsetY <= -mapHeight + screenHeight) {
                cameraY -= verticalStep;
                if (cameraY <= 0) {
                    mapOffsetY += verticalStep + cameraY;
                    cameraY = 0;
                }
            }
            if (mapOffsetY >= 0) {
                mapOffsetY = 0;
            }
            if (mapOffsetY <= -mapHeight + screenHeight) {
                mapOffsetY = -mapHeight + screenHeight;
            }
        }
    }
    
    /**
     * Turns the move flags into speeds and animation frames, then splits each step between
     * scrolling the map and moving the player away from the centre. Speeds are reloaded each frame
     * a key is held and decay after release. The prev fields are saved first for collideMapSprite.
     */
    public void handleInputMovement() {
        prevCameraX = cameraX;
        prevCameraY = cameraY;
        prevOffsetX = mapOffsetX;
        prevOffsetY = mapOffsetY;
        if (moveRight != 0) {
            rightSpeed = 4;
            facingLeft = 0;
        }
        if (moveLeft != 0) {
            leftSpeed = 4;
            facingLeft = 1;
        }
        // Gravity is applied every frame: fallSpeed 2 becomes 1 after the decrement below, unless
        // a jump frame leaves it at 0.
        fallSpeed = 0;
        // A jump can start whenever riseSpeed has run down to 0 and the head is not against a box
        // (onEdgeState 2). Holding up therefore starts a new jump each time the previous rise has
        // decayed.
        if (moveUp != 0 && onEdgeState != 2) {
            onEdgeState = 0;
            if (riseSpeed == 0) {
                jumpTicks = 6;
            }
        }
        if (jumpTicks > 0 && onEdgeState != 2) {
            riseSpeed = 4;
            --jumpTicks;
        }
        else {
            fallSpeed = 2;
        }
        // While falling, the frame is the on-box frame (0 or 13) or the airborne frame (5 or 18).
        // No box contact on the last frame forces the airborne one.
        if (--fallSpeed <= 0) {
            fallSpeed = 0;
        }
        else {
            if (onEdgeState == 1) {
                if (facingLeft == 1) {
                    playerFrame = 13;
                }
                if (facingLeft == 0) {
                    playerFrame = 0;
                }
            }
            else {
                if (facingLeft == 1) {
                    playerFrame = 18;
                }
                if (facingLeft == 0) {
                    playerFrame = 5;
                }
            }
            if (collidingFlag == 0) {
                if (facingLeft == 1) {
                    playerFrame = 18;
                }
                if (facingLeft == 0) {
                    playerFrame = 5;
                }
            }
        }
        // Walking cycles animTicks 0 to 3: frames 17 to 20 (left) or 4 to 7 (right) off a box, 13
        // to 16 or 0 to 3 on one.
        if (--leftSpeed <= 0) {
            leftSpeed = 0;
        }
        else {
            if (onEdgeState != 1) {
                playerFrame = 17 + animTicks;
            }
            else {
                playerFrame = 13 + animTicks;
            }
            if (collidingFlag == 0) {
                playerFrame = 17 + animTicks;
            }
            ++animTicks;
            if (animTicks >= 4) {
                animTicks = 0;
            }
        }
        if (--rightSpeed <= 0) {
            rightSpeed = 0;
        }
        else {
            if (onEdgeState != 1) {
                playerFrame = 4 + animTicks;
            }
            else {
                playerFrame = 0 + animTicks;
            }
            if (collidingFlag == 0) {
                playerFrame = 4 + animTicks;
            }
            ++animTicks;
            if (animTicks >= 4) {
                animTicks = 0;
            }
        }
        if (--riseSpeed <= 0) {
            riseSpeed = 0;
        }
        else {
            if (facingLeft == 1) {
                playerFrame = 17 + animTicks;
                ++animTicks;
                if (animTicks >= 4) {
                    animTicks = 0;
                }
            }
            if (facingLeft == 0) {
                playerFrame = 4 + animTicks;
                ++animTicks;
                if (animTicks >= 4) {
                    animTicks = 0;
                }
            }
        }
        // verticalStep is the rise minus gravity. Holding up sets jumpTicks to 6. On each of those
        // frames riseSpeed is reloaded to 4 and used as 3, and fallSpeed is 0, so the player
        // rises 3 px per frame for 6 frames (18 px). After that, riseSpeed decays to 2, 1, 0
        // against a gravity of 1, giving steps of 1, 0 and then -1 px per frame of fall.
        int verticalStep = riseSpeed - fallSpeed;
        // rightSpeed and leftSpeed are reloaded to 4 on every frame a move flag is set, and they are
        // decremented once before use, so a held key moves 3 px per frame. After release they
        // decay to 2, 1, 0, a three-frame glide. A step from rightSpeed (moveRight) lowers this
        // value, which moves the player toward larger world x.
        int horizontalStep = leftSpeed - rightSpeed;
        // While the player is centred (camera 0) the map offset takes the step. Once the offset
        // hits a map edge, the camera moves the player off-centre instead. When the camera comes
        // back past 0, the excess goes to the offset and the camera is reset to 0.
        if (cameraX == 0 && mapOffsetX < 0) {
            mapOffsetX += horizontalStep;
        }
        if (cameraY == 0 && mapOffsetY < 0) {
            mapOffsetY += verticalStep;
        }
        if (cameraX <= 0 && mapOffsetX >= 0) {
            cameraX -= horizontalStep;
            if (cameraX >= 0) {
                mapOffsetX += horizontalStep + cameraX;
                cameraX = 0;
            }
        }
        if (cameraX >= 0 && mapOffsetX <= -mapWidth + screenWidth) {
            cameraX -= horizontalStep;
            if (cameraX <= 0) {
                mapOffsetX += horizontalStep + cameraX;
                cameraX = 0;
            }
        }
        if (cameraY <= 0 && mapOffsetY >= 0) {
            cameraY -= verticalStep;
            if (cameraY >= 0) {
                mapOffsetY += verticalStep + cameraY;
                cameraY = 0;
            }
        }
        if (cameraY >= 0 && mapOffsetY <= -mapHeight + screenHeight) {
            cameraY -= verticalStep;
            if (cameraY <= 0) {
                mapOffsetY += verticalStep + cameraY;
                cameraY = 0;
            }
        }
        // Final clamps keep the offset inside the map, for example -72 to 0 on a 200-px map.
        if (mapOffsetX >= 0) {
            mapOffsetX = 0;
        }
        if (mapOffsetX <= -mapWidth + screenWidth) {
            mapOffsetX = -mapWidth + screenWidth;
        }
        if (mapOffsetY >= 0) {
            mapOffsetY = 0;
        }
        if (mapOffsetY <= -mapHeight + screenHeight) {
            mapOffsetY = -mapHeight + screenHeight;
        }
    }
    
    /**
     * Tests the player against the collision boxes of the 100x100 map cell it stands in.
     */
    public void collideMapSprites(int[][][] mapData) {
        // The cell is found from the player's left and top edges in world coordinates. The first
        // index of mapData selects the 100-px column by x and the second the row by y, the order
        // loadMapData fills.
        int col = (screenWidth / 2 - 8 + cameraX - mapOffsetX) / 100;
        int row = (screenHeight / 2 - 7 + cameraY - mapOffsetY) / 100;
        int spriteCount = mapData[col][row][0];
        // Player box: 8 × 8 at screen (60, 61) before the camera offset, inside the 16 × 15
        // sprite.
        int spriteTop = screenHeight / 2 - 7 + 4;
        int spriteLeft = screenWidth / 2 - 8 + 4;
        int spriteBottom = spriteTop + 8;
        int spriteRight = spriteLeft + 8;
        
        // Cleared first so it ends at 1 only if some box overlapped this frame.
        collidingFlag = 0;
        for (int i = 0; i < spriteCount; ++i) {
            collideMapSprite(i, spriteTop, spriteLeft, spriteBottom, spriteRight,
                mapData[col][row][1 + i * 4], mapData[col][row][2 + i * 4],
                mapData[col][row][3 + i * 4], mapData[col][row][4 + i * 4]);
        }
    }
    
    /**
     * Tests the player box, shifted by the camera, against one box drawn at world plus map offset.
     * On overlap, the previous frame's positions tell which side was crossed, and the player is
     * placed one pixel outside it. Each placement has three forms: camera negative (map at its top
     * or left edge), camera 0 (map scrolling) and camera positive (map at its far edge).
     */
    public void collideMapSprite(int collIdx, int spriteTop, int spriteLeft, int spriteBottom, int spriteRight, int obstacleX, int obstacleY, int obstacleWidth, int obstacleHeight) {
        int worldX = obstacleX;
        int worldY = obstacleY;
        int screenX = obstacleX + mapOffsetX;
        int screenY = obstacleY + mapOffsetY;
        if (spriteTop + cameraY <= screenY + obstacleHeight && spriteBottom + cameraY >= screenY
            && spriteLeft + cameraX <= screenX + obstacleWidth && spriteRight + cameraX >= screenX) {
            collidingFlag = 1;
            // landed on top of the box
            if (spriteBottom + prevCameraY < worldY + prevOffsetY) {
                onEdgeState = 1;
                // With the map at its top (offset 0), cameraY = worldY - 70 puts the player's
                // bottom (69 + camera) at worldY - 1.
                if (cameraY < 0) {
                    cameraY = worldY - 38 - 32;
                }
                // Example with camera 0: mapOffsetY = 70 - worldY puts the box top at screen y 70
                // and the player's bottom at 69, one pixel above.
                if (cameraY == 0) {
                    mapOffsetY = -worldY + 38 + 32;
                }
                if (cameraY > 0) {
                    cameraY = worldY - (mapHeight - 26 - 1 - 31);
                }
            }
            // bumped the underside of the box
            if (spriteTop + prevCameraY > worldY + prevOffsetY + obstacleHeight) {
                // Hitting a box from below ends the jump at once. onEdgeState 2 also stops a new
                // jump from starting until up is pressed again.
                onEdgeState = 2;
                if (cameraY < 0) {
                    // Example with offset 0: cameraY = worldY + h - 60 puts the player's top (61 +
                    // camera) at worldY + h + 1, just below the box.
                    cameraY = worldY + obstacleHeight - 30 - 30;
                }
                if (cameraY == 0) {
                    mapOffsetY = -worldY - obstacleHeight + 30 + 30;
                }
                if (cameraY > 0) {
                    cameraY = worldY + obstacleHeight - (mapHeight - 38 - 30);
                }
                riseSpeed = 0;
                jumpTicks = 0;
            }
            // Entered from the left: the player's right edge (68 + camera) goes one pixel left of
            // the box. With camera 0, mapOffsetX = 69 - worldX draws the box at screen x 69.
            if (spriteRight + prevCameraX < worldX + prevOffsetX) {
                if (cameraX == 0) {
                    mapOffsetX = -worldX + 36 + 8 + 8 + 3 + 14;
                }
                if (cameraX > 0) {
                    cameraX = worldX - (mapWidth - 46 + 4 - 17);
                }
                if (cameraX < 0) {
                    cameraX = worldX - 36 - 8 - 8 - 3 - 14;
                }
            }
            // Entered from the right: the player's left edge (60 + camera) goes one pixel right of
            // the box. With camera 0, mapOffsetX = 59 - worldX - width ends the box at screen x
            // 59.
            if (spriteLeft + prevCameraX > worldX + prevOffsetX + obstacleWidth) {
                if (cameraX == 0) {
                    mapOffsetX = -worldX - obstacleWidth + 36 + 8 - 1 + 16;
                }
                if (cameraX > 0) {
                    cameraX = worldX + obstacleWidth - (mapWidth - 56 + 1 - 14);
                }
                if (cameraX < 0) {
                    // Stage 4 uses a value 16 larger than the other stages. If the result is 0 or
                    // more it is moved into mapOffsetX and the camera reset to 0.
                    if (stageIndex == 4) {
                        cameraX = worldX + obstacleWidth - 36 - 8 + 1;
                    } else {
                        cameraX = worldX + obstacleWidth - 36 - 8 + 1 - 16;
                    }
                    if (cameraX >= 0) {
                        mapOffsetX = -cameraX;
                        cameraX = 0;
                    }
                }
            }
        }
    }

    /**
     * Moves a path walker one pixel along the current step of its path row, then draws it. pos
     * holds x, y and the path index. The step index and successor cursor are stored inside the
     * path rows, so progress stays in those arrays between calls.
     */
    public void animateWalker(short[][] paths, short[] pos) {
        short pathIndex = pos[2];
        int frame = 0;
        // Direction codes: 1 right, 2 left, 3 down, 4 up. The value after the code is the x or y
        // where the step ends.
        if (paths[pathIndex][paths[pathIndex][1] * 2 + 2] == 1) {
            pos[0]++;
            if (pos[0] >= paths[pathIndex][paths[pathIndex][1] * 2 + 3]) {
                pos[0] = paths[pathIndex][paths[pathIndex][1] * 2 + 3];
                advanceWalkerPath(paths, pos, pathIndex);
            }
            // mapWidth / 8 is the tile stride (25 on 200-px maps). The frame group depends on
            // whether the tile two rows below the walker's top-left is 3.
            if (tileMap2[pos[0] / 8 + mapWidth / 8 * (2 + pos[1] / 8)] == 3) {
                frame = 6 + walkerPhase;
            }
            else {
                frame = 8 + walkerPhase;
            }
        }
        else if (paths[pathIndex][paths[pathIndex][1] * 2 + 2] == 2) {
            pos[0]--;
            if (pos[0] <= paths[pathIndex][paths[pathIndex][1] * 2 + 3]) {
                advanceWalkerPath(paths, pos, pathIndex);
            }
            if (tileMap2[pos[0] / 8 + mapWidth / 8 * (2 + pos[1] / 8)] == 3) {
                frame = 0 + walkerPhase;
            }
            else {
                frame = 2 + walkerPhase;
            }
        }
        else if (paths[pathIndex][paths[pathIndex][1] * 2 + 2] == 3) {
            pos[1]++;
            if (pos[1] >= paths[pathIndex][paths[pathIndex][1] * 2 + 3]) {
                pos[1] = paths[pathIndex][paths[pathIndex][1] * 2 + 3];
                advanceWalkerPath(paths, pos, pathIndex);
            }
            frame = 2 + walkerPhase;
        }
        else if (paths[pathIndex][paths[pathIndex][1] * 2 + 2] == 4) {
            pos[1]--;
            // Up steps end only when y drops below the target, and y is then set back to it, so
            // from 40 to 16 takes 25 frames.
            if (pos[1] < paths[pathIndex][paths[pathIndex][1] * 2 + 3]) {
                pos[1] = paths[pathIndex][paths[pathIndex][1] * 2 + 3];
                advanceWalkerPath(paths, pos, pathIndex);
            }
            frame = 8 + walkerPhase;
        }
        // walkerPhase cycles 0 to 3 and picks the frame within the group chosen above.
        walkerPhase++;
        if (walkerPhase >= 4) {
            walkerPhase = 0;
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        // The 16 × 16 clip shows one frame; the sheet is drawn frame × 16 px higher.
        screenGraphics.clipRect(pos[0] + mapOffsetX, pos[1] + mapOffsetY, 16, 16);
        screenGraphics.drawImage(spritesImage, pos[0] + mapOffsetX - 132 + spriteBaseX,
            pos[1] + mapOffsetY - frame * 16, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Moves to the next step. After the last step it resets the step to 0 and picks the next path:
     * the cursor is incremented before it is read and wraps at the count. Example {2, 0, 4, 16, 1,
     * 48, 3, 0, 1, 2, 3}: count 3 at index 6, cursor at 7, successors at 8 to 10. The first finish
     * selects path 2, then 3, then 1.
     */
    private void advanceWalkerPath(short[][] paths, short[] pos, int pathIndex) {
        paths[pathIndex][1]++;
        if (paths[pathIndex][1] == paths[pathIndex][0]) {
            paths[pathIndex][1] = 0;
            paths[pathIndex][paths[pathIndex][0] * 2 + 3]++;
            if (paths[pathIndex][paths[pathIndex][0] * 2 + 2] == paths[pathIndex][paths[pathIndex][0] * 2 + 3]) {
                paths[pathIndex][paths[pathIndex][0] * 2 + 3] = 0;
            }
            short successor = paths[pathIndex][paths[pathIndex][0] * 2 + 3];
            pos[2] = paths[pathIndex][paths[pathIndex][0] * 2 + 4 + successor];
        }
    }

    /**
     * Box test between the player's 8 × 8 box (screen 60 + camera on both axes) and each 16 × 16
     * walker in array, 4 shorts per walker. During the blink no hit can start.
     */
    public void checkWalkerHit(short[] array) {
        if (hitFlashFlag == 1) {
            hitState = 0;
        }
        else {
            for (int i = 0; i < enemyCount; i++) {
                if (screenHeight / 2 - 8 + cameraY + 4 <= array[1 + i * 4] + mapOffsetY + 16 && screenHeight / 2 - 8 + cameraY + 8 + 4 >= array[1 + i * 4] + mapOffsetY && screenWidth / 2 - 8 + cameraX + 4 <= array[0 + i * 4] + mapOffsetX + 16 && screenWidth / 2 - 8 + cameraX + 8 + 4 >= array[0 + i * 4] + mapOffsetX && hitState == 0) {
                    hitState = 1;
                    stateCountdown = 20;
                    animTicks = 0;
                }
            }
        }
    }
    
    /**
     * Redraws the two score digits in HUD slots 84 (tens) and 88 (ones); 37 gives 3 and 7. Both
     * branches draw the same slots, and the first skips the division.
     */
    public void drawScoreDigits() {
        if (scoreCounter <= 9) {
            onesDigit = scoreCounter;
            tensDigit = 0;
            drawDigitSlot(84 + hudOffset);
            bufferGraphics.drawImage(digitImage, 84 + hudOffset, 2 - 6 * tensDigit, Graphics.TOP | Graphics.LEFT);
            drawDigitSlot(88 + hudOffset);
            bufferGraphics.drawImage(digitImage, 88 + hudOffset, 2 - 6 * onesDigit, Graphics.TOP | Graphics.LEFT);
        }
        else if (scoreCounter >= 10) {
            tensDigit = scoreCounter / 10;
            onesDigit = scoreCounter - tensDigit * 10;
            drawDigitSlot(84 + hudOffset);
            bufferGraphics.drawImage(digitImage, 84 + hudOffset, 2 - 6 * tensDigit, Graphics.TOP | Graphics.LEFT);
            drawDigitSlot(88 + hudOffset);
            bufferGraphics.drawImage(digitImage, 88 + hudOffset, 2 - 6 * onesDigit, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Unpacks collisionMap. Byte 0 is the number of 100-px columns and byte 1 the number of rows.
     * Then each cell has a box count followed by x, y, width and height per box, relative to the
     * cell. The outer loop adds 100 per step to x, the inner to y, and a width or height of 0
     * becomes 140. A cell with 2 boxes takes 1 + 2 × 4 = 9 bytes.
     */
    public void loadMapData() {
        byte sprite = collisionMap[2];
        int offset = 0;
        for (int row = 0; row < collisionMap[0]; row++) {
            for (int col = 0; col < collisionMap[1]; col++) {
                mapSprites[row][col][0] = collisionMap[2 + offset];
                for (int sp = 0; sp < collisionMap[2 + offset]; sp++) {
                    mapSprites[row][col][1 + sp * 4] = collisionMap[3 + sp * 4 + offset] + row * 100;
                    mapSprites[row][col][2 + sp * 4] = collisionMap[4 + sp * 4 + offset] + col * 100;
                    mapSprites[row][col][3 + sp * 4] = collisionMap[5 + sp * 4 + offset];
                    mapSprites[row][col][4 + sp * 4] = collisionMap[6 + sp * 4 + offset];
                    if (mapSprites[row][col][3 + sp * 4] == 0) {
                        mapSprites[row][col][3 + sp * 4] = 140;
                    }
                    if (mapSprites[row][col][4 + sp * 4] == 0) {
                        mapSprites[row][col][4 + sp * 4] = 140;
                    }
                }
                offset += 1 + sprite * 4;
                sprite = collisionMap[2 + offset];
            }
        }
    }
    
    /**
     * Same unpacking as loadMapData, with every box shifted by (itOffsetX, itOffsetY); stage 4
     * passes 16 and 0.
     */
    public void loadMapDataOffset(int itOffsetX, int itOffsetY) {
        byte sprite = collisionMap[2];
        int offset = 0;
        for (int row = 0; row < collisionMap[0]; row++) {
            for (int col = 0; col < collisionMap[1]; col++) {
                mapSprites[row][col][0] = collisionMap[2 + offset];
                for (int sp = 0; sp < collisionMap[2 + offset]; sp++) {
                    mapSprites[row][col][1 + sp * 4] = collisionMap[3 + sp * 4 + offset] + row * 100 + itOffsetX;
                    mapSprites[row][col][2 + sp * 4] = collisionMap[4 + sp * 4 + offset] + col * 100 + itOffsetY;
                    mapSprites[row][col][3 + sp * 4] = collisionMap[5 + sp * 4 + offset];
                    mapSprites[row][col][4 + sp * 4] = collisionMap[6 + sp * 4 + offset];
                    if (mapSprites[row][col][3 + sp * 4] == 0) {
                        mapSprites[row][col][3 + sp * 4] = 140;
                    }
                    if (mapSprites[row][col][4 + sp * 4] == 0) {
                        mapSprites[row][col][4 + sp * 4] = 140;
                    }
                }
                offset += 1 + sprite * 4;
                sprite = collisionMap[2 + offset];
            }
        }
    }

    /**
     * Walker moving 1 px per frame that turns on tile 3. Going left it checks the tile at x / 8;
     * going right it checks the tile two columns further, both in the row at y / 8. The sheet row
     * is direction × 4 + frame. Moving right at x 40 checks column 2 + 5 = 7.
     */
    public void moveWalkerA(int act) {
        if (walkers[act][2] == 0) {
            walkers[act][0]--;
            if (tileMap2[walkers[act][0] / 8 + walkers[act][1] / 8 * mapStride] == 3) {
                walkers[act][2] = 1;
            }
        }
        else {
            walkers[act][0]++;
            if (tileMap2[2 + walkers[act][0] / 8 + walkers[act][1] / 8 * mapStride] == 3) {
                walkers[act][2] = 0;
            }
        }
        walkers[act][3]++;
        if (walkers[act][3] == 4) {
            walkers[act][3] = 0;
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.clipRect(walkers[act][0] + mapOffsetX, walkers[act][1] + mapOffsetY, 16, 16);
        screenGraphics.drawImage(spritesImage, walkers[act][0] + mapOffsetX - 100 + 1 + spriteBaseX,
                walkers[act][1] + mapOffsetY - (walkers[act][2] * 4 + walkers[act][3]) * 16, Graphics.TOP | Graphics.LEFT);
        if (hitFlashFlag == 1) {
            hitState = 0;
        }
        else {
            // The walker's hit box is its full 16 px width but only 6 px high, from y + 5 to y +
            // 11.
            if (screenHeight / 2 - 8 + cameraY + 4 <= walkers[act][1] + mapOffsetY + 6 + 5 && screenHeight / 2 - 8 + cameraY + 8 + 4 >= walkers[act][1] + mapOffsetY + 5 && screenWidth / 2 - 8 + cameraX + 4 <= walkers[act][0] + mapOffsetX + 16 && screenWidth / 2 - 8 + cameraX + 8 + 4 >= walkers[act][0] + mapOffsetX && hitState == 0) {
                hitState = 1;
                stateCountdown = 20;
                animTicks = 0;
            }
        }
    }

    // Walker moving at half speed that also turns back at ledges.
    public void moveWalkerB(int act) {
        // x is stored doubled and halved on every use, so a step of 1 moves half a pixel. It also
        // turns when the tile two rows below the checked column is not 3.
        if (walkers[act][2] == 0) {
            walkers[act][0]--;
            if (tileMap2[walkers[act][0] / 2 / 8 + walkers[act][1] / 8 * mapStride] == 3 || tileMap2[walkers[act][0] / 2 / 8 + (2 + walkers[act][1] / 8) * mapStride] != 3) {
                walkers[act][2] = 1;
            }
        }
        else {
            walkers[act][0]++;
            if (tileMap2[2 + walkers[act][0] / 2 / 8 + walkers[act][1] / 8 * mapStride] == 3 || tileMap2[2 + walkers[act][0] / 2 / 8 + (2 + walkers[act][1] / 8) * mapStride] != 3) {
                walkers[act][2] = 0;
            }
        }
        walkers[act][3]++;
        // The counter runs 0 to 7 and is halved when drawn, so each of the four frames shows
        // twice.
        if (walkers[act][3] == 8) {
            walkers[act][3] = 0;
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.clipRect(walkers[act][0] / 2 + mapOffsetX, walkers[act][1] + mapOffsetY, 16, 16);
        screenGraphics.drawImage(spritesImage, walkers[act][0] / 2 + mapOffsetX - 116 + spriteBaseX,
                walkers[act][1] + mapOffsetY - (walkers[act][2] * 4 + walkers[act][3] / 2) * 16, Graphics.TOP | Graphics.LEFT);
        if (hitFlashFlag == 1) {
            hitState = 0;
        }
        else {
            // Hit box: x + 1 to x + 14 and y + 9 to y + 15, in halved-x screen coordinates.
            if (screenHeight / 2 - 8 + cameraY + 4 <= walkers[act][1] + mapOffsetY + 6 + 9 && screenHeight / 2 - 8 + cameraY + 8 + 4 >= walkers[act][1] + mapOffsetY + 9 && screenWidth / 2 - 8 + cameraX + 4 <= walkers[act][0] / 2 + mapOffsetX + 14 && screenWidth / 2 - 8 + cameraX + 8 + 4 >= walkers[act][0] / 2 + mapOffsetX + 1 && hitState == 0) {
                hitState = 1;
                stateCountdown = 20;
                animTicks = 0;
            }
        }
    }
    
    /**
     * Shared play step for stages 1 and 5 to 8: tile effects, then movement or the hit sequence,
     * then map and player. The callers add enemies and collision after it.
     */
    public void stepGame() {
        checkTileActions();
        if (hitState == 0 && exitPhase == -1) {
            handleInputMovement();
        }
        else if (hitState == 1) {
            updateCharacter();
        }
        drawPlayer();
    }
    
    /**
     * Runs last in a stage frame: the points label is drawn on top, then collision corrects the
     * camera and offsets, which the next frame draws.
     */
    public void drawWorld() {
        if (pointsActive == 1) {
            drawPoints();
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        collideMapSprites(mapSprites);
    }
    
    /**
     * Paints the map, the exit door, then the player. tileMap.setOffset takes the negated map
     * offset as its scroll position.
     */
    public void drawPlayer() {
        tileMap.setOffset(-mapOffsetX, -mapOffsetY);
        tileMap.paint(screenGraphics);
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        if (exitPhase > -1) {
            // At the exit the player shows the standing frame (0 or 13) and the door steps through
            // rows 0 to 2, 24 px each. exitPhase is held at 2 while stateCountdown (usually 10
            // from loadStage) runs out; then the tally starts.
            playerFrame = 0 + facingLeft * 13;
            if (exitPhase >= 3) {
                exitPhase = 2;
                if (--stateCountdown <= 0) {
                    gameState = 2;
                    savedLives = livesLeft;
                    stateCountdown = 40;
                    playSound(8, 1);
                }
            }
            screenGraphics.setClip((exitColumn - 1) * 8 + mapOffsetX + 2,
                (exitRow - 2) * 8 + mapOffsetY, 20, 24);
            screenGraphics.drawImage(spritesImage, (exitColumn - 1) * 8 + mapOffsetX - 80 + 2 + 2 + spriteBaseX,
                (exitRow - 2) * 8 + mapOffsetY - 63 - 9 - 24 * exitPhase, Graphics.TOP | Graphics.LEFT);
        }
        // During the blink the sprite shows every other frame, and stateCountdown ends the blink
        // at 0.
        if (hitFlashFlag == 1) {
            if (blinkPhase == 0) {
                ++blinkPhase;
            }
            else {
                blinkPhase = 0;
            }
            if (--stateCountdown <= 0) {
                hitFlashFlag = 0;
                blinkPhase = 0;
            }
        }
        if (blinkPhase == 0) {
            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
            screenGraphics.clipRect(screenWidth / 2 - 8 + cameraX,
                screenHeight / 2 - 8 + cameraY, 16, 15);
            // playerFrame is reduced by 13 in place, so the next frame's movement or hit code must
            // set it again.
            if (playerFrame < 13) {
                screenGraphics.drawImage(tilesImage, screenWidth / 2 - 8 + cameraX,
                    screenHeight / 2 - 8 + cameraY - 15 * playerFrame, Graphics.TOP | Graphics.LEFT);
            }
            else {
                playerFrame -= 13;
                screenGraphics.drawImage(tilesImage, screenWidth / 2 - 8 + cameraX - 16,
                    screenHeight / 2 - 8 + cameraY - 15 * playerFrame, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Stage 0 runs the steps inline, so the path walker's hit check happens only while the player
     * moves freely; the walker is drawn over the player.
     */
    public void renderStage0() {
        checkTileActions();
        if (hitState == 0 && exitPhase == -1) {
            handleInputMovement();
            checkWalkerHit(stage0Pos);
        }
        else if (hitState == 1) {
            updateCharacter();
        }
        drawPlayer();
        animateWalker(stage0Walkers, stage0Pos);
        drawWorld();
    }
    
    public void renderStage1() {
        stepGame();
        moveWalkerA(0);
        moveWalkerB(1);
        updateTeleporters(2);
        drawWorld();
    }
    
    public void renderStage2() {
        checkTileActions();
        if (hitState == 0 && exitPhase == -1) {
            handleInputMovement();
            checkWalkerHit(stage2Pos);
        }
        else if (hitState == 1) {
            updateCharacter();
        }
        drawPlayer();
        animateWalker(stage2Walkers, stage2Pos);
        moveWalkerB(0);
        updateTeleporters(2);
        animateSpawners(9);
        drawWorld();
    }
    
    public void renderStage3() {
        checkTileActions();
        if (hitState == 0 && exitPhase == -1) {
            handleInputMovement();
            checkWalkerHit(stage3Pos);
        }
        else if (hitState == 1) {
            updateCharacter();
        }
        drawPlayer();
        animateWalker(stage3Walkers, stage3Pos);
        updateTeleporters(4);
        animateSpawners(9);
        drawWorld();
    }
    
    /**
     * Vertical stage with its own tile checks, a hazard column in map columns 7 and 8, and its own
     * drawing. Horizontal scroll is ignored and the player is drawn 16 px left. Four bullets
     * follow, then collision.
     */
    public void renderStage4() {
        int columnOffset = 2;
        checkTileActionsAlt();
        if (hitState == 0 && exitPhase == -1) {
            handleInputMovement();
        }
        else if (hitState == 1) {
            updateCharacter();
        }
        // grow or retract the hazard column in the map
        if (spawnerState[1] == 0) {
            // Growing writes 74 and 75 at row 6 + length, filling rows 6 to 22. Retracting writes
            // tile 4 from row 22 - length, which clears from row 6 downward.
            tileMap2[5 + columnOffset + mapStride * (6 + spawnerState[0])] = 74;
            tileMap2[5 + columnOffset + 1 + mapStride * (6 + spawnerState[0])] = 75;
            spawnerState[0]++;
            if (spawnerState[0] >= 16) {
                spawnerState[0] = 16;
            }
        }
        else {
            tileMap2[5 + columnOffset + mapStride * (22 - spawnerState[0])] = 4;
            tileMap2[5 + columnOffset + 1 + mapStride * (22 - spawnerState[0])] = 4;
            spawnerState[0]--;
            if (spawnerState[0] <= 0) {
                spawnerState[0] = 0;
            }
        }
        // At full length the timer counts down; below 0 retraction starts with a wait drawn from
        // the clock. Masking with 0x19 leaves 0, 1, 8, 9, 16, 17, 24 or 25, so the wait is 10 to
        // 35. At length 0 the timer counts back up past the wait before growing again.
        if (spawnerState[0] == 16) {
            spawnerState[2]--;
            if (spawnerState[2] < 0) {
                spawnerState[1] = 1;
                spawnerState[3] = (short) ((System.currentTimeMillis() & 0x19L) + 10L);
            }
        }
        if (spawnerState[0] == 0) {
            spawnerState[2]++;
            if (spawnerState[2] > spawnerState[3]) {
                spawnerState[1] = 0;
            }
        }
        // Horizontal scroll is fixed at 0; only the vertical offset moves the map.
        tileMap.setOffset(0, -mapOffsetY);
        tileMap.paint(screenGraphics);
        if (exitPhase > -1) {
            playerFrame = 0 + facingLeft * 13;
            if (exitPhase >= 3) {
                exitPhase = 2;
                if (--stateCountdown <= 0) {
                    gameState = 2;
                    savedLives = livesLeft;
                    stateCountdown = 40;
                    playSound(8, 1);
                }
            }
            // The stage 4 door is at a fixed map position, x 82 and y 160.
            screenGraphics.setClip(82, 160 + mapOffsetY, 20, 24);
            screenGraphics.drawImage(spritesImage, 82, 160 + mapOffsetY - 63 - 9 - 24 * exitPhase, Graphics.TOP | Graphics.LEFT);
        }
        if (hitFlashFlag == 1) {
            if (blinkPhase == 0) {
                ++blinkPhase;
            }
            else {
                blinkPhase = 0;
            }
            if (--stateCountdown <= 0) {
                hitFlashFlag = 0;
                blinkPhase = 0;
            }
        }
        if (blinkPhase == 0) {
            // The player is drawn 16 px left of the usual spot (columnOffset × 8), and the bullet
            // hit tests below shift the player's box by the same amount.
            screenGraphics.setClip(screenWidth / 2 - 8 + cameraX - columnOffset * 8,
                screenHeight / 2 - 8 + cameraY, 16, 15);
            if (playerFrame < 13) {
                screenGraphics.drawImage(tilesImage, screenWidth / 2 - 8 + cameraX - columnOffset * 8,
                    screenHeight / 2 - 8 + cameraY - 15 * playerFrame, Graphics.TOP | Graphics.LEFT);
            }
            else {
                playerFrame -= 13;
                screenGraphics.drawImage(tilesImage, screenWidth / 2 - 8 + cameraX - 16 - columnOffset * 8,
                    screenHeight / 2 - 8 + cameraY - 15 * playerFrame, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (++animFrame >= 2) {
            animFrame = 0;
        }
        int frame = animFrame;
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 2; i++) {
            // Positions are tenths of a pixel: each frame adds the speed, and / 10 gives the pixel
            // offset from the launch point (25, 31).
            particles[i * 4 + 0] += particles[i * 4 + 2];
            particles[i * 4 + 1] += particles[i * 4 + 3];
            screenGraphics.setClip(25 + columnOffset * 0 + particles[i * 4 + 0] / 10 + mapOffsetX,
                31 + particles[i * 4 + 1] / 10 + mapOffsetY, 9, 7);
            screenGraphics.drawImage(bulletImage, 25 + columnOffset * 0 + particles[i * 4 + 0] / 10 +
                mapOffsetX - 9 * frame, 31 + particles[i * 4 + 1] / 10 + mapOffsetY, Graphics.TOP | Graphics.LEFT);
            if (++frame == 2) {
                frame = 0;
            }
            // A bullet leaving x -8 to 96, or passing y 192, restarts at the launch point with new
            // speeds. The x speed is random & 0x1F (0 to 31 tenths). The y speed is (10 + random)
            // & 0x1F, also 0 to 31, since + binds before &.
            if (particles[i * 4 + 0] / 10 > 96 || particles[i * 4 + 0] / 10 < -8 || particles[i * 4
                + 1] / 10 > 192) {
                particles[i * 4 + 2] = (short)(random.nextInt() & 0x1F);
                particles[i * 4 + 3] = (short)(10 + random.nextInt() & 0x1F);
                particles[i * 4 + 0] = 0;
                particles[i * 4 + 1] = 0;
            }
            if (screenHeight / 2 - 8 + cameraY + 4 <= 31 + particles[i * 4 + 1] / 10 + mapOffsetY + 1 + 4
                && screenHeight / 2 - 8 + cameraY + 8 + 4 >= 31 + particles[i * 4 + 1] / 10 + mapOffsetY + 1 && screenWidth / 2 - 8 + cameraX + 4 - columnOffset * 8 <= 25 + columnOffset * 0 + particles[i * 4 + 0]
                / 10 + mapOffsetX + 2 + 5 && screenWidth / 2 - 8 + cameraX + 8 + 4 - columnOffset * 8 >= 25 + columnOffset * 0 + particles[i * 4
                + 0] / 10 + mapOffsetX + 2 && hitState == 0) {
                hitState = 1;
                stateCountdown = 20;
                animTicks = 0;
            }
        }
        // Bullets 2 and 3 launch from x 62 (25 + 37) and move left because their x offset is
        // subtracted. Their x speed random & 0xA is 0, 2, 8 or 10 tenths.
        for (int i = 2; i < 4; i++) {
            particles[i * 4 + 0] += particles[i * 4 + 2];
            particles[i * 4 + 1] += particles[i * 4 + 3];
            screenGraphics.setClip(25 + columnOffset * 0 + 37 - particles[i * 4 + 0] / 10 + mapOffsetX,
                31 + particles[i * 4 + 1] / 10 + mapOffsetY, 9, 7);
            screenGraphics.drawImage(bulletImage, 25 + columnOffset * 0 + 37 - particles[i * 4 + 0]
                / 10 + mapOffsetX - 9 * frame, 31 + particles[i * 4 + 1] / 10 + mapOffsetY, Graphics.TOP | Graphics.LEFT);
            if (++frame == 2) {
                frame = 0;
            }
            if (particles[i * 4 + 0] / 10 > 96 || particles[i * 4 + 0] / 10 < -8 || particles[i * 4
                + 1] / 10 > 192) {
                particles[i * 4 + 2] = (short)(random.nextInt() & 0xA);
                particles[i * 4 + 3] = (short)(10 + random.nextInt() & 0x1F);
                particles[i * 4 + 0] = 0;
                particles[i * 4 + 1] = 0;
            }
            if (screenHeight / 2 - 8 + cameraY + 4 <= 31 + particles[i * 4 + 1] / 10 + mapOffsetY + 1 + 4
                && screenHeight / 2 - 8 + cameraY + 8 + 4 >= 31 + particles[i * 4 + 1] / 10 + mapOffsetY + 1 && screenWidth / 2 - 8 + cameraX + 4 - columnOffset * 8 <= 25 + columnOffset * 0 + 37 - particles[i
                * 4 + 0] / 10 + mapOffsetX + 2 + 5 && screenWidth / 2 - 8 + cameraX + 8 + 4 - columnOffset * 8 >= 25 + columnOffset * 0 + 37 - particles[i * 4
                + 0] / 10 + mapOffsetX + 2 && hitState == 0) {
                hitState = 1;
                stateCountdown = 20;
                animTicks = 0;
            }
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        collideMapSprites(mapSprites);
    }
    
    public void renderStage5() {
        stepGame();
        updateTeleporters(2);
        moveWalkerA(0);
        moveWalkerB(1);
        animateSpawners(7);
        drawWorld();
    }
    
    public void renderStage6() {
        stepGame();
        moveWalkerA(0);
        moveWalkerA(1);
        updateTeleporters(4);
        animateSpawners(4);
        drawWorld();
    }
    
    public void renderStage7() {
        stepGame();
        moveWalkerA(0);
        moveWalkerA(2);
        moveWalkerB(1);
        animateSpawners(5);
        drawWorld();
    }
    
    public void renderStage8() {
        stepGame();
        moveWalkerA(0);
        updateTeleporters(2);
        animateSpawners(7);
        drawWorld();
    }
    
    /**
     * Saucer stage: tile checks, movement with cameraY kept at -55 or more, the saucer's patrol or
     * beam phase, drawing, two bullets from the saucer, saucer contact, and a key that falls from
     * it.
     */
    public void renderStage9() {
        int mapCenterX = screenWidth / 2;
        int mapCenterY = screenHeight / 2;
        int tileX = mapCenterX + cameraX - mapOffsetX >> 3;
        int tileY = mapCenterY + cameraY - mapOffsetY >> 3;
        // The tested tile is two rows (16 px) below the player's centre.
        tileY = tileY + 2;
        byte tileId = tileMap2[tileX + tileY * mapStride];
        switch (tileId) {
            case 60:
                if (keysCollected == keysNeeded) {
                    ++exitPhase;
                    exitColumn = tileX;
                    exitRow = tileY;
                }
                break;
            case 74:
            case 75:
                if (hitState == 0) {
                    hitState = 1;
                    stateCountdown = 20;
                    animTicks = 0;
                }
                break;
            default:
                break;
        }
        if (hitState == 0 && exitPhase == -1) {
            handleInputMovement();
            if (cameraY < -55) {
                cameraY = -55;
            }
        }
        else if (hitState == 1) {
            updateCharacter();
        }
        // while the shield is up the saucer's beam column grows and shrinks; otherwise it patrols
        if (saucerState[4] < 0) {
            // In the beam phase x is snapped to a multiple of 8 plus 2, and n is the beam's left
            // tile column. Example: x 45 gives 42, and n = 2 + 5 = 7.
            saucerState[0] = (short)(2 + saucerState[0] / 8 * 8);
            int n = 2 + saucerState[0] / 8;
            // Growing saves the tile at row 6 + length in spawnerBuffer and replaces the pair with
            // 74 and 75. The tile two columns right is saved when that one is above 75. When the
            // next row holds an id below 76, the length steps back and the timer counts down each
            // frame. Below 0 the beam switches to retracting with a new wait of 10 to 35.
            if (spawnerState[1] == 0) {
                if (tileMap2[n + 2 + mapStride * (6 + spawnerState[0])] > 75) {
                    spawnerBuffer[spawnerState[0]] = tileMap2[n + 2 + mapStride * (6 + spawnerState[0])];
                }
                else {
                    spawnerBuffer[spawnerState[0]] = tileMap2[n + 0 + mapStride * (6 + spawnerState[0])];
                }
                tileMap2[n + mapStride * (6 + spawnerState[0])] = 74;
                tileMap2[n + 1 + mapStride * (6 + spawnerState[0])] = 75;
                spawnerState[0]++;
                if (tileMap2[n + mapStride * (6 + spawnerState[0])] < 76 || tileMap2[n + 1 + mapStride
                    * (6 + spawnerState[0])] < 76) {
                    spawnerBuffer[spawnerState[0]] = tileMap2[n + 2 + mapStride * (6 + spawnerState[0])];
                    spawnerState[0]--;
                    spawnerState[2]--;
                    if (spawnerState[2] < 0) {
                        spawnerState[1] = 1;
                        spawnerState[0] = 0;
                        spawnerState[3] = (short)((System.currentTimeMillis() & 0x19L) + 10L);
                    }
                }
            }
            else {
                // Retracting restarts at length 0 and restores saved tiles row by row into both
                // columns. At a tile below 74 the timer counts up. Past the wait the saucer
                // patrols again for 129 frames (128 down to -1).
                tileMap2[n + mapStride * (6 + spawnerState[0])] = spawnerBuffer[spawnerState[0]];
                tileMap2[n + 1 + mapStride * (6 + spawnerState[0])] = spawnerBuffer[spawnerState[0]];
                spawnerState[0]++;
                if (tileMap2[n + mapStride * (6 + spawnerState[0])] < 74 || tileMap2[n + 1 + mapStride
                    * (6 + spawnerState[0])] < 74) {
                    spawnerState[0]--;
                    spawnerState[2]++;
                    if (spawnerState[2] > spawnerState[3]) {
                        spawnerState[1] = 0;
                        spawnerState[0] = 0;
                        spawnerState[3] = (short)((System.currentTimeMillis() & 0x19L) + 10L);
                        saucerState[4] = 128;
                    }
                }
            }
        }
        else {
            // Patrol bounces between x 0 and 160 at 2 px per frame. After a top touch,
            // saucerBounce adds extra half-velocity steps: 10 on the first frame, then 9, and so
            // on, 55 px in all at speed 2.
            saucerState[4]--;
            if (saucerState[0] <= 0) {
                saucerState[2] = 2;
            }
            else if (saucerState[0] >= 160) {
                saucerState[2] = -2;
            }
            saucerState[0] += saucerState[2];
            if (saucerBounce != 0) {
                for (int i = 0; i < saucerBounce; i++) {
                    saucerState[0] += saucerState[2] / 2;
                }
                saucerBounce--;
            }
        }
        // Vertical scroll is fixed at 0; only the horizontal offset moves the map.
        tileMap.setOffset(-mapOffsetX, 0);
        tileMap.paint(screenGraphics);
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        if (exitPhase > -1) {
            playerFrame = 0 + facingLeft * 13;
            // Here the exit delay starts at exitPhase 2 rather than 3, and the door is drawn 16 px
            // higher than in drawPlayer.
            if (exitPhase >= 2) {
                exitPhase = 2;
                if (--stateCountdown <= 0) {
                    gameState = 2;
                    savedLives = livesLeft;
                    stateCountdown = 40;
                    playSound(8, 1);
                }
            }
            screenGraphics.setClip((exitColumn - 1) * 8 + mapOffsetX + 2,
                (exitRow - 2) * 8 + mapOffsetY - 16, 20, 24);
            screenGraphics.drawImage(spritesImage, (exitColumn - 1) * 8 + mapOffsetX - 80 + 2 + 2 + spriteBaseX,
                -16 + (exitRow - 2) * 8 + mapOffsetY - 63 - 9 - 24 * exitPhase, Graphics.TOP | Graphics.LEFT);
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        // The saucer is cut from spritesImage with a 47 × 30 clip at map y 20.
        screenGraphics.clipRect(saucerState[0] + mapOffsetX, 20 + mapOffsetY, 47, 30);
        screenGraphics.drawImage(spritesImage, saucerState[0] - 86 + mapOffsetX + spriteBaseX,
            -125 + mapOffsetY, Graphics.TOP | Graphics.LEFT);
        if (saucerState[4] < 0) {
            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
            screenGraphics.clipRect(saucerState[0] + 9 + mapOffsetX, 17 + mapOffsetY, 27, 22);
            // shieldFrame runs 0 to 4. Frames 0 and 2 draw the two shield images and 1 and 3 draw
            // nothing. At 4 the default case sets -1, so the next increment gives 0: a five-frame
            // flicker.
            shieldFrame++;
            switch (shieldFrame) {
                case 0:
                    screenGraphics.drawImage(shieldImage, saucerState[0] + 9 + mapOffsetX,
                        17 + mapOffsetY, Graphics.TOP | Graphics.LEFT);
                    break;
                
                case 1:
                case 3:
                    break;
                
                case 2:
                    screenGraphics.drawImage(shieldImage, saucerState[0] + 9 + mapOffsetX -
                        29, 17 + mapOffsetY, Graphics.TOP | Graphics.LEFT);
                    break;
                
                default:
                    shieldFrame = -1;
                    break;
            }
        }
        if (hitFlashFlag == 1) {
            if (blinkPhase == 0) {
                ++blinkPhase;
            }
            else {
                blinkPhase = 0;
            }
            if (--stateCountdown <= 0) {
                hitFlashFlag = 0;
                blinkPhase = 0;
            }
        }
        if (blinkPhase == 0) {
            screenGraphics.setClip(screenWidth / 2 - 8 + cameraX,
                screenHeight / 2 - 8 + cameraY, 16, 15);
            if (playerFrame < 13) {
                screenGraphics.drawImage(tilesImage, screenWidth / 2 - 8 + cameraX,
                    screenHeight / 2 - 8 + cameraY - 15 * playerFrame, Graphics.TOP | Graphics.LEFT);
            }
            else {
                playerFrame -= 13;
                screenGraphics.drawImage(tilesImage, screenWidth / 2 - 8 + cameraX - 16,
                    screenHeight / 2 - 8 + cameraY - 15 * playerFrame, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (++animFrame >= 2) {
            animFrame = 0;
        }
        int frame = animFrame;
        int i = 0;
        // Each reset sets the launch point from the saucer's current x, so bullets leave from
        // wherever the saucer is: bullet 0 from x + 37 moving right, bullet 1 from x moving left,
        // both at y 41.
        particles[i * 6 + 0] += particles[i * 6 + 2];
        particles[i * 6 + 1] += particles[i * 6 + 3];
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.clipRect(particles[i * 6 + 4] + particles[i * 6 + 0] / 10 + mapOffsetX,
            particles[i * 6 + 5] + particles[i * 6 + 1] / 10 + mapOffsetY, 9, 7);
        screenGraphics.drawImage(bulletImage, particles[i * 6 + 4] + particles[i * 6 + 0] / 10
            + mapOffsetX - 9 * frame, particles[i * 6 + 5] + particles[i * 6 + 1] / 10 +
            mapOffsetY, Graphics.TOP | Graphics.LEFT);
        if (++frame == 2) {
            frame = 0;
        }
        if (particles[i * 6 + 4] + particles[i * 6 + 0] / 10 > 250 || particles[i * 6 + 4]
            + particles[i * 6 + 0] / 10 < -8 || particles[i * 6 + 5] + particles[i * 6 + 1]
            / 10 > 112) {
            // The new y speed is ((20 + random) & 0x1F) + 1, so 1 to 32 tenths and never 0.
            particles[i * 6 + 2] = (short)(random.nextInt() & 0x1F);
            particles[i * 6 + 3] = (short)(20 + random.nextInt() & 0x1F);
            particles[i * 6 + 3]++;
            particles[i * 6 + 0] = 0;
            particles[i * 6 + 1] = 0;
            particles[i * 6 + 4] = (short)(saucerState[0] + 37);
            particles[i * 6 + 5] = 41;
        }
        if (screenHeight / 2 - 8 + cameraY + 4 <= particles[i * 6 + 5] +
            particles[i * 6 + 1] / 10 + mapOffsetY + 1 + 4 &&
            screenHeight / 2 - 8 + cameraY + 8 + 4 >= particles[i * 6 + 5] +
            particles[i * 6 + 1] / 10 + mapOffsetY + 1 && screenWidth / 2 - 8 + cameraX + 4 <= particles[i * 6 + 4] + particles[i * 6 + 0] / 10 + mapOffsetX + 2 + 5 && screenWidth / 2 - 8 + cameraX + 8 + 4 >= particles[i * 6 + 4] + particles[i * 6 + 0] / 10 + mapOffsetX + 2 && hitState == 0) {
            hitState = 1;
            stateCountdown = 20;
            animTicks = 0;
        }
        int j = 1;
        particles[j * 6 + 0] += particles[j * 6 + 2];
        particles[j * 6 + 1] += particles[j * 6 + 3];
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.clipRect(particles[j * 6 + 4] - particles[j * 6 + 0] / 10 + mapOffsetX,
            particles[j * 6 + 5] + particles[j * 6 + 1] / 10 + mapOffsetY, 9, 7);
        screenGraphics.drawImage(bulletImage, particles[j * 6 + 4] - particles[j * 6 + 0] / 10
            + mapOffsetX - 9 * frame, particles[j * 6 + 5] + particles[j * 6 + 1] / 10 +
            mapOffsetY, Graphics.TOP | Graphics.LEFT);
        if (++frame == 2) {
            frame = 0;
        }
        if (particles[j * 6 + 4] - particles[j * 6 + 0] / 10 > 250 || particles[j * 6 + 4]
            - particles[j * 6 + 0] / 10 < -8 || particles[j * 6 + 5] + particles[j * 6 + 1]
            / 10 > 112) {
            particles[j * 6 + 2] = (short)(random.nextInt() & 0x1F);
            particles[j * 6 + 3] = (short)(20 + random.nextInt() & 0x1F);
            particles[j * 6 + 3]++;
            particles[j * 6 + 0] = 0;
            particles[j * 6 + 1] = 0;
            particles[j * 6 + 4] = saucerState[0];
            particles[j * 6 + 5] = 41;
        }
        if (screenHeight / 2 - 8 + cameraY + 4 <= particles[j * 6 + 5] +
            particles[j * 6 + 1] / 10 + mapOffsetY + 1 + 4 &&
            screenHeight / 2 - 8 + cameraY + 8 + 4 >= particles[j * 6 + 5] +
            particles[j * 6 + 1] / 10 + mapOffsetY + 1 && screenWidth / 2 - 8 + cameraX + 4 <= particles[j * 6 + 4] - particles[j * 6 + 0] / 10 + mapOffsetX + 2 + 5 && screenWidth / 2 - 8 + cameraX + 8 + 4 >= particles[j * 6 + 4] - particles[j * 6 + 0] / 10 + mapOffsetX + 2 && hitState == 0) {
            hitState = 1;
            stateCountdown = 20;
            animTicks = 0;
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        // While shielded, touching the saucer body (x + 12 to x + 33, y 20 to 40) is a hit.
        if (saucerState[4] < 0) {
            if (screenHeight / 2 - 8 + cameraY + 4 <= 20 + mapOffsetY + 20 &&
                screenHeight / 2 - 8 + cameraY + 8 + 4 >= 20 + mapOffsetY &&
                screenWidth / 2 - 8 + cameraX + 4 <= saucerState[0] + mapOffsetX + 12
                + 21 && screenWidth / 2 - 8 + cameraX + 8 + 4 >= saucerState[0]
                + mapOffsetX + 12 && hitState == 0) {
                hitState = 1;
                stateCountdown = 20;
                animTicks = 0;
            }
        }
        else if (screenWidth / 2 - 8 + cameraX + 4 <= saucerState[0] + mapOffsetX + 18 + 10
            && screenWidth / 2 - 8 + cameraX + 8 + 4 >= saucerState[0] + mapOffsetX + 18) {
            if (screenHeight / 2 - 8 + cameraY + 4 <= 25 + mapOffsetY + 15 && screenHeight
                / 2 - 8 + cameraY + 8 + 4 >= 25 + mapOffsetY) {
                if (keyDropping == 0) {
                    saucerBounce = 10;
                    if (keysCollected != keysNeeded) {
                        keyDropX = saucerState[0] + 20;
                        keyDropY = 25;
                        keyDropping = 1;
                    }
                }
            }
            else if (screenHeight / 2 - 8 + cameraY + 4 <= 25 + mapOffsetY + 15 + 10
                && screenHeight / 2 - 8 + cameraY + 8 + 4 >= 25 + mapOffsetY + 10 && hitState == 0) {
                hitState = 1;
                stateCountdown = 20;
                animTicks = 0;
            }
        }
        // The key falls 2 px per frame from y 25 and stops at 80 after 28 frames. Only then can it
        // be picked up, which clears keyDropping and allows another drop.
        if (keyDropping == 1) {
            keyDropY += 2;
            if (keyDropY >= 80) {
                keyDropY = 80;
                if (screenHeight / 2 - 8 + cameraY + 4 <= keyDropY + mapOffsetY + 16 &&
                    screenHeight / 2 - 8 + cameraY + 8 + 4 >= keyDropY + mapOffsetY && screenWidth / 2 - 8 + cameraX + 4 <= keyDropX + mapOffsetX + 8
                    && screenWidth / 2 - 8 + cameraX + 8 + 4 >= keyDropX + mapOffsetX) {
                    keyDropping = 0;
                    keysCollected++;
                    drawDigitSlot(19 + hudOffset);
                    bufferGraphics.drawImage(digitImage, 19 + hudOffset, 2 - 6 * keysCollected, Graphics.TOP | Graphics.LEFT);
                    playSound(3, 1);
                    if (soundIndex == 1 && vibraIndex == 0) {
                        vibrate(30, 20);
                    }
                }
            }
            screenGraphics.drawImage(keyImage, keyDropX + mapOffsetX, keyDropY + mapOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        collideMapSprites(mapSprites);
    }
    
    /**
     * Builds the HUD once: a mutable 96 × 9 image with barImage as background, and bufferGraphics
     * stays attached to it for all later digit updates. Also puts the game on the objective page
     * with stage 0 and 3 lives.
     */
    public void initHud() {
        try {
            barImage = Image.createImage("/gfx/barra.png");
        }
        catch (IOException ex) {}
        hudBar = Image.createImage(96, 9);
        bufferGraphics = hudBar.getGraphics();
        bufferGraphics.drawImage(barImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        try {
            digitImage = Image.createImage("/gfx/numeros.png");
        }
        catch (IOException ex2) {}
        gameState = 9;
        stageIndex = 0;
        livesLeft = 3;
    }
    
    /**
     * Loads a stage into the shared tile and collision arrays and sets its map size, start scroll,
     * camera and key target. Stages 0, 4, 5 and 9 release the TileScroller and load a new tile
     * bank. Stages 3 and 6 to 8 skip attach and use the 25 × 25 tileMap2 attached by the stage
     * before, so stages must load in order.
     */
    public void loadStage(int level) {
        LevelData lvldata = new LevelData();
        switch (level) {
            case 0:
                bankTile = null;
                tileMap.release();
                System.gc();
                try {
                    bankTile = Image.createImage("/gfx/banktile.png");
                }
                catch (IOException ex) {}
                // Fills tileMap2 with 25 × 25 = 625 tiles; the collision file follows and
                // loadMapData unpacks it.
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage0.dat"), tileMap2, 625);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage0col.dat"), collisionMap, 118);
                loadMapData();
                System.gc();
                // allocate follows release and the new bank; attach binds tileMap2 as a 25 × 25
                // map drawn from bankTile.
                tileMap.allocate(screenWidth, screenHeight);
                tileMap.attach(tileMap2, 25, 25, bankTile, 32);
                keysNeeded = 3;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                mapOffsetX = -72;
                mapOffsetY = 0;
                cameraX = 39;
                cameraY = -14;
                // Puts the stage 0 path walker back at its start on path 0.
                stage0Pos[0] = 8;
                stage0Pos[1] = 40;
                stage0Pos[2] = 0;
                stage0Pos[3] = 0;
                break;
            
            case 1:
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage1.dat"), tileMap2, 675);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage1col.dat"), collisionMap, 228);
                loadMapData();
                tileMap.attach(tileMap2, 25, 27, bankTile, 32);
                keysNeeded = 4;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 216;
                mapStride = 25;
                mapRows = 27;
                teleportPhase = 0;
                // LevelData fills the teleporter, spawner and walker tables for this stage.
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                mapOffsetX = -68;
                mapOffsetY = 0;
                cameraX = 0;
                cameraY = -14;
                break;
            
            case 2:
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage2.dat"), tileMap2, 625);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage2col.dat"), collisionMap, 130);
                loadMapData();
                // Edits two cells by hand. Box 1 of cell [1][0] loses 32 from its width (slot 7).
                // A box at slots 25 to 28 (160, 40, 32 × 8) is counted in. Cell [1][1] gets a copy
                // of cell [1][0]'s box at slots 21 to 24.
                mapSprites[1][0][7] -= 32;
                mapSprites[1][0][0]++;
                mapSprites[1][0][25] = 160;
                mapSprites[1][0][26] = 40;
                mapSprites[1][0][27] = 32;
                mapSprites[1][0][28] = 8;
                mapSprites[1][1][0]++;
                mapSprites[1][1][25] = mapSprites[1][0][21];
                mapSprites[1][1][26] = mapSprites[1][0][22];
                mapSprites[1][1][27] = mapSprites[1][0][23];
                mapSprites[1][1][28] = mapSprites[1][0][24];
                tileMap.attach(tileMap2, 25, 25, bankTile, 32);
                keysNeeded = 5;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                teleportPhase = 0;
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                mapOffsetX = -72;
                mapOffsetY = 0;
                cameraX = 45;
                cameraY = -30;
                break;
            
            case 3:
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage3.dat"), tileMap2, 625);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage3col.dat"), collisionMap, 126);
                loadMapData();
                keysNeeded = 5;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                teleportPhase = 0;
                mapOffsetX = 0;
                mapOffsetY = 0;
                cameraX = -45;
                cameraY = -30;
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                break;
            
            case 4:
                bankTile = null;
                tileMap.release();
                System.gc();
                try {
                    bankTile = Image.createImage("/gfx/banktile2.png");
                    bulletImage = Image.createImage("/gfx/bala.png");
                }
                catch (IOException ex2) {}
                // random is created here; stage 9 uses it without creating its own.
                random = new Random();
                stageData = new byte[288];
                // Stage 4 data is 24 rows of 12 tiles (288 bytes), copied into a 14-wide layout
                // below.
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage4.dat"), stageData, 288);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage4col.dat"), collisionMap, 74);
                loadMapDataOffset(16, 0);
                // pad each 12-tile row with two wall tiles on both sides
                for (int i = 0; i < 24; i++) {
                    tileMap2[0 + i * 14] = 68;
                    tileMap2[1 + i * 14] = 68;
                    for (int j = 0; j < 12; j++) {
                        tileMap2[2 + j + i * 14] = stageData[j + i * 12];
                    }
                    tileMap2[14 + i * 14] = 68;
                    tileMap2[15 + i * 14] = 68;
                }
                System.gc();
                tileMap.allocate(screenWidth, screenHeight);
                tileMap.attach(tileMap2, 14, 24, bankTile, 32);
                keysNeeded = 3;
                keysCollected = 0;
                mapWidth = 112;
                mapHeight = 192;
                mapStride = 14;
                mapRows = 24;
                teleportPhase = 0;
                mapOffsetX = 16;
                mapOffsetY = -64;
                cameraX = 45;
                cameraY = 50;
                // Starting speeds use the same formulas as the bullet resets in renderStage4.
                particles[2] = (short)(random.nextInt() & 0x1F);
                particles[3] = (short)(10 + random.nextInt() & 0x1F);
                particles[0] = 0;
                particles[1] = 0;
                particles[6] = (short)(random.nextInt() & 0x1F);
                particles[7] = (short)(10 + random.nextInt() & 0x1F);
                particles[4] = 0;
                particles[5] = 0;
                particles[10] = (short)(random.nextInt() & 0xA);
                particles[11] = (short)(10 + random.nextInt() & 0x1F);
                particles[8] = 0;
                particles[9] = 0;
                particles[14] = (short)(random.nextInt() & 0xA);
                particles[15] = (short)(10 + random.nextInt() & 0x1F);
                particles[12] = 0;
                particles[13] = 0;
                spawnerState[0] = 0;
                spawnerState[1] = 0;
                spawnerState[2] = 10;
                spawnerState[3] = 0;
                break;
            
            case 5:
                bankTile = null;
                tileMap.release();
                System.gc();
                try {
                    bankTile = Image.createImage("/gfx/banktile.png");
                }
                catch (IOException ex3) {}
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage5.dat"), tileMap2, 625);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage5col.dat"), collisionMap, 146);
                loadMapData();
                System.gc();
                tileMap.allocate(screenWidth, screenHeight);
                tileMap.attach(tileMap2, 25, 25, bankTile, 32);
                keysNeeded = 4;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                teleportPhase = 0;
                mapOffsetX = 0;
                mapOffsetY = 0;
                cameraX = -44;
                cameraY = -30;
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                break;
            
            case 6:
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage6.dat"), tileMap2, 625);
                // Overrides index 595, column 20 of row 23 (23 × 25 + 20), after loading.
                tileMap2[595] = 4;
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage6col.dat"), collisionMap, 170);
                loadMapData();
                keysNeeded = 5;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                teleportPhase = 0;
                mapOffsetX = 0;
                mapOffsetY = 0;
                cameraX = -44;
                cameraY = -30;
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                break;
            
            case 7:
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage7.dat"), tileMap2, 625);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage7col.dat"), collisionMap, 150);
                loadMapData();
                keysNeeded = 5;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                teleportPhase = 0;
                mapOffsetX = -26;
                mapOffsetY = -66;
                cameraX = 0;
                cameraY = 0;
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                break;
            
            case 8:
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage8.dat"), tileMap2, 625);
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage8col.dat"), collisionMap, 202);
                loadMapData();
                keysNeeded = 4;
                keysCollected = 0;
                mapWidth = 200;
                mapHeight = 200;
                mapStride = 25;
                mapRows = 25;
                teleportPhase = 0;
                mapOffsetX = -72;
                mapOffsetY = -72;
                cameraX = 36;
                cameraY = 50;
                lvldata.loadLevel(teleporters, spawners, walkers, level);
                break;
            
            case 9:
                bankTile = null;
                tileMap.release();
                System.gc();
                try {
                    bankTile = Image.createImage("/gfx/banktile2.png");
                }
                catch (IOException ex4) {}
                try {
                    shieldImage = Image.createImage("/gfx/ovnishield.png");
                }
                catch (IOException ex5) {}
                try {
                    keyImage = Image.createImage("/gfx/llave.png");
                }
                catch (IOException ex6) {}
                stageData = new byte[434];
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage9.dat"), stageData, 434);
                // Two rows of 31 tiles of id 76 go before the 434 data bytes (14 rows of 31), 496
                // bytes in all.
                for (int row = 0; row < 2; ++row) {
                    for (int i = 0; i < 31; ++i) {
                        tileMap2[i + row * 31] = 76;
                    }
                }
                for (int i = 0; i < 434; ++i) {
                    tileMap2[i + 62] = stageData[i];
                }
                StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage9col.dat"), collisionMap, 73);
                loadMapData();
                // Raises three boxes by 24 px. The y slot of box b is 2 + 4b, so this is box 1 in
                // cell [2][0], box 2 in [1][0] and box 6 in [0][0].
                mapSprites[2][0][6] -= 24;
                mapSprites[1][0][10] -= 24;
                mapSprites[0][0][26] -= 24;
                System.gc();
                tileMap.allocate(screenWidth, screenHeight);
                tileMap.attach(tileMap2, 31, 16, bankTile, 32);
                keysNeeded = 6;
                keysCollected = 0;
                mapWidth = 248;
                mapHeight = 112;
                mapStride = 31;
                mapRows = 14;
                teleportPhase = 0;
                mapOffsetX = -120;
                mapOffsetY = 16;
                cameraX = 43;
                cameraY = 42;
                // Only speeds and offsets are set here; the launch points in slots 4 and 5, and 10
                // and 11, are set from the saucer when each bullet resets.
                particles[2] = (short)(random.nextInt() & 0x1F);
                particles[3] = (short)(10 + random.nextInt() & 0x1F);
                particles[0] = 0;
                particles[1] = 0;
                particles[8] = (short)(random.nextInt() & 0x1F);
                particles[9] = (short)(10 + random.nextInt() & 0x1F);
                particles[6] = 0;
                particles[7] = 0;
                // The saucer patrols for 209 frames before its first beam phase.
                saucerState[4] = 208;
                spawnerState[0] = 0;
                spawnerState[1] = 0;
                spawnerState[2] = 10;
                spawnerState[3] = 0;
                break;
            
            default:
                break;
        }
        // Redraws every HUD slot. Keys needed go to slot 29, keys collected to 19, lives to 51.
        // The timer shows 99 in slots 67 and 71, drawn at -52 = 2 - 6 × 9. Four zero digits go at
        // 80 to 92.
        timeLeft = 99;
        scoreCounter = 0;
        drawDigitSlot(29 + hudOffset);
        bufferGraphics.drawImage(digitImage, 29 + hudOffset, 2 - 6 * keysNeeded, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(19 + hudOffset);
        bufferGraphics.drawImage(digitImage, 19 + hudOffset, 2 - 6 * keysCollected, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(51 + hudOffset);
        bufferGraphics.drawImage(digitImage, 51 + hudOffset, 2 - 6 * livesLeft, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(67 + hudOffset);
        bufferGraphics.drawImage(digitImage, 67 + hudOffset, -52, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(71 + hudOffset);
        bufferGraphics.drawImage(digitImage, 71 + hudOffset, -52, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(80 + hudOffset);
        bufferGraphics.drawImage(digitImage, 80 + hudOffset, 2, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(84 + hudOffset);
        bufferGraphics.drawImage(digitImage, 84 + hudOffset, 2, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(88 + hudOffset);
        bufferGraphics.drawImage(digitImage, 88 + hudOffset, 2, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(92 + hudOffset);
        bufferGraphics.drawImage(digitImage, 92 + hudOffset, 2, Graphics.TOP | Graphics.LEFT);
        // frameCounter restarts the timer. continueFlag 1 makes the menu offer CONTINUE. exitPhase
        // -1 enables input. stateCountdown 10 is the delay after the exit door opens.
        frameCounter = 0L;
        gameState = 1;
        continueFlag = 1;
        exitPhase = -1;
        stateCountdown = 10;
        blinkPhase = 0;
        System.gc();
        musicFlag = 0;
        playSound(2, 1);
    }
    
    /**
     * Limits hudBar drawing to one 4 × 6 digit cell at x = slot, y 1. The digit strip is then
     * drawn at y = 2 - 6 × d so digit d's row lands in the cell; 3 is drawn at y -16.
     */
    public void drawDigitSlot(int slot) {
        bufferGraphics.setClip(slot, 1, 4, 6);
    }
    
    /**
     * Keeps the caller's arrays, so later changes to them show on the score pages.
     */
    public void setHighScores(String[] names, int[] values) {
        scoreNames = names;
        scores = values;
    }

    // Shows the remaining time (99 minus the elapsed seconds) and ends the game at zero.
    public void drawTimer(byte elapsed) {
        // Example: elapsed 23 gives tens 7 and ones 6, shown as 76.
        int tens = (99 - elapsed) / 10;
        int ones = 99 - elapsed - tens * 10;
        drawDigitSlot(67 + hudOffset);
        bufferGraphics.drawImage(digitImage, 67 + hudOffset, 2 - 6 * tens, Graphics.TOP | Graphics.LEFT);
        drawDigitSlot(71 + hudOffset);
        bufferGraphics.drawImage(digitImage, 71 + hudOffset, 2 - 6 * ones, Graphics.TOP | Graphics.LEFT);
        // Skipped in state 2 because the tally itself counts timeTicks up to 99.
        if (tens == 0 && ones == 0 && gameState != 2) {
            gameState = 3;
            timeLeft = 0;
            stateCountdown = 40;
            playSound(4, 1);
        }
    }

    // Draws the teleporters and moves the player to a teleporter's target when touched.
    public void updateTeleporters(int count) {
        for (int i = 0; i < count; ++i) {
            screenGraphics.setClip(0, 0, screenWidth, screenHeight);
            screenGraphics.clipRect(teleporters[i][0] + mapOffsetX, teleporters[i][1] + mapOffsetY, 24, 24);
            // Animation cycles 0 to 13: frames 0 to 7 come from one 24-px column of tilesImage and
            // 8 to 13 from the next.
            teleporters[i][2]++;
            if (teleporters[i][2] == 14) {
                teleporters[i][2] = 0;
            }
            if (teleporters[i][2] < 8) {
                screenGraphics.drawImage(tilesImage, teleporters[i][0] + mapOffsetX - 32,
                    teleporters[i][1] + mapOffsetY - 24 * teleporters[i][2], Graphics.TOP | Graphics.LEFT);
            }
            else {
                screenGraphics.drawImage(tilesImage, teleporters[i][0] + mapOffsetX - 32 - 24,
                    teleporters[i][1] + mapOffsetY - 24 * (teleporters[i][2] - 8), Graphics.TOP | Graphics.LEFT);
            }
        }
        // teleportBlocked stops the arrival pad from firing straight away. It stays 1 until a frame
        // where the player touches no pad.
        if (teleportPhase == 0) {
            int touching = 0;
            for (int j = 0; j < count; ++j) {
                // The touch area is the player's 8 × 8 box against an 8 × 8 square at teleporter +
                // (8, 4). If several pads are touched, the last one in the loop becomes
                // teleportPad.
                if (screenHeight / 2 - 8 + cameraY + 4 <= teleporters[j][1] + mapOffsetY + 4 + 8 && screenHeight / 2 - 8 + cameraY + 8 + 4 >= teleporters[j][1] + mapOffsetY + 4 && screenWidth / 2 - 8 + cameraX + 4 <= teleporters[j][0] + mapOffsetX + 8 + 8
                    && screenWidth / 2 - 8 + cameraX + 8 + 4 >= teleporters[j][0] + mapOffsetX + 8) {
                    if (teleportBlocked == 0) {
                        teleportPhase = 1;
                        teleportPad = j;
                    }
                    ++touching;
                }
            }
            if (touching == 0) {
                teleportBlocked = 0;
            }
        }
        else {
            // During a teleport the player blinks every frame. At 15 the scroll and camera jump to
            // the pad's stored values, and at 30 the teleport ends.
            ++teleportPhase;
            if (blinkPhase == 0) {
                ++blinkPhase;
            }
            else {
                blinkPhase = 0;
            }
            if (teleportPhase == 15) {
                mapOffsetX = teleporters[teleportPad][3];
                mapOffsetY = teleporters[teleportPad][4];
                cameraX = teleporters[teleportPad][5];
                cameraY = teleporters[teleportPad][6];
            }
            else if (teleportPhase == 30) {
                teleportBlocked = 1;
                teleportPhase = 0;
                blinkPhase = 0;
            }
        }
    }
    
    /**
     * Extends and retracts a three-tile spawner for each row of spawners. Stage s writes ids 66 +
     * 3s, 67 + 3s and 68 + 3s, so the fully extended stage 3 writes 75-77, the hazard ids in
     * checkTileActions. Example with period 20: four frames to extend and sixteen held, then four
     * frames to retract and sixteen held, before the timers reload.
     */
    public void animateSpawners(int count) {
        for (int i = 0; i < count; ++i) {
            // When both timers reach 0 they reload from the period in slot 5, and the cycle starts
            // again.
            if (spawners[i][3] != 0) {
                spawners[i][3]--;
                if (spawners[i][2] < 4) {
                    tileMap2[0 + spawners[i][0] + spawners[i][1] * mapStride] = (byte)(66 + 3 * spawners[i][2]);
                    tileMap2[1 + spawners[i][0] + spawners[i][1] * mapStride] = (byte)(67 + 3 * spawners[i][2]);
                    tileMap2[2 + spawners[i][0] + spawners[i][1] * mapStride] = (byte)(68 + 3 * spawners[i][2]);
                    spawners[i][2]++;
                }
            }
            else if (spawners[i][4] != 0) {
                spawners[i][4]--;
                if (spawners[i][2] > 0) {
                    spawners[i][2]--;
                    tileMap2[0 + spawners[i][0] + spawners[i][1] * mapStride] = (byte)(66 + 3 * spawners[i][2]);
                    tileMap2[1 + spawners[i][0] + spawners[i][1] * mapStride] = (byte)(67 + 3 * spawners[i][2]);
                    tileMap2[2 + spawners[i][0] + spawners[i][1] * mapStride] = (byte)(68 + 3 * spawners[i][2]);
                }
            }
            else {
                spawners[i][3] = spawners[i][5];
                spawners[i][4] = spawners[i][5];
            }
        }
    }
    
    /**
     * Plays only when sound is ON (soundIndex 0), and stops the clip started last first, so one
     * clip plays at a time. Clip 7 checks only clip 3's state. Other clips are dropped, not
     * queued, while any of clips 3, 2, 7 or 5 reports state 0.
     */
    public void playSound(int nsound, int loops) {
        if (soundIndex == 0) {
            switch (nsound) {
                case 7:
                    if (getSoundState(3) == 0) {
                        return;
                    }
                    PoyoMidlet.instance.sounds[currentSound]
                        .stop();
                    PoyoMidlet.instance.sounds[nsound]
                        .play(loops);
                    musicFlag = 1;
                    currentSound = nsound;
                    break;
                
                default:
                    if (getSoundState(3) == 0 || getSoundState(2) == 0 || getSoundState(7) == 0 || getSoundState(5) == 0) {
                        return;
                    }
                    PoyoMidlet.instance.sounds[currentSound]
                        .stop();
                    PoyoMidlet.instance.sounds[nsound]
                        .play(loops);
                    currentSound = nsound;
                    break;
            }
        }
    }
    
    public int getSoundState(int nsound) {
        return PoyoMidlet.instance.sounds[nsound]
            .getState();
    }
    
    public void stopSound(int nsound) {
        PoyoMidlet.instance.sounds[nsound]
            .stop();
    }
    
    /**
     * Any exception from the vibra call is caught and ignored, so a failed call does not affect
     * the game.
     */
    public void vibrate(int frequency, int duration) {
        try {
            DeviceControl.startVibra(frequency, duration);
        }
        catch (Exception ex) {}
    }
}
