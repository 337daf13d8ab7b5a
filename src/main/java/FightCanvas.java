/*
 * Runs a complete two-fighter game on one full-screen MIDP canvas. The constructor starts a
 * background thread; on each tick it turns latched key presses into screen changes (handleInput),
 * advances the world (update) and asks for a repaint, and paint then draws whichever screen
 * screenState names. screenState is the hub: splash, main menu, settings, help, character select,
 * the loading screens, the fight and the in-fight menu each have a number, and setState, used for
 * most screen changes, resets menuIndex, progress and frameDelay. In a fight, index 0 of every
 * paired array is the key-controlled fighter and index 1 the computer. Each tick, each fighter's
 * actionState chooses its velocity and animation frame window, and contact is judged from the body
 * and projectile size tables. Images are loaded and nulled per screen to keep the heap small, and
 * paint itself advances the countdown, the clock and the end-of-match flow.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The canvas and its own game thread share every field. keyPressed and keyReleased write latches
 * and bitmasks on the UI thread, and handleInput, update and paint read them on later frames. A
 * menu press therefore takes effect on the next tick, while fight moves started directly in
 * keyPressed begin before it.
 */
public final class FightCanvas extends Canvas
    implements Runnable, CommandListener {

    /**
     * Width read once during field initialisation, which runs before the constructor's
     * setFullScreenMode call. paint centres most art on screenWidth / 2, and drawMirrored restores
     * its clip to this width.
     */
    public final int screenWidth = getWidth();
    /**
     * Line height of the default font. Text rows are spaced fontHeight + 2 apart, so with a
     * 16-pixel font the in-fight menu puts row i at 50 + 18 * i.
     */
    public final int fontHeight = Font.getDefaultFont().getHeight();
    /**
     * Half of screenWidth, set by the constructor and used to centre text and loading bars. The
     * bars start at centerX - 50, so their 101-pixel frame straddles the centre.
     */
    public static int centerX;
    /**
     * Vertical anchor for the end-of-match banner; the pause caption is drawn 50 pixels above it.
     */
    public static int textY;
    /**
     * Selects the current screen for update, handleInput, paint and keyPressed: 0 splash load, 1
     * splash display, 2 main menu, 4 settings, 5 help, 6 character select, 7 first fight load, 8
     * fight, 9 in-fight menu, 10 next-stage load and 11 select-screen load.
     */
    public static int screenState = 0;
    /**
     * Minimum milliseconds between ticks. run starts a tick only once at least this long has
     * passed since the last one, so 100 gives at most ten updates a second. Screens and moves
     * rewrite it; for example, a type 0 fighter's super runs at 200.
     */
    public static int frameDelay = 60;
    /**
     * Step counter for the loading screens 7, 10 and 11. update advances it once per tick, paint
     * turns it into the bar's width, and setState and resetState zero it.
     */
    public static int progress = 0;
    /**
     * Bitmask of keys currently held, set in keyPressed and cleared in keyReleased. handleInput
     * reads bits 17 and 19 for diagonal jumps, 20 and 22 for left and right, and 23 and 25 to hold
     * back walking. Opposing keys clear each other's bit; for example, NUM4 sets 20 and clears 22.
     */
    public static int keyFlags = 0;
    /**
     * One-shot latches raised by keyPressed and cleared by handleInput after it acts on them;
     * selectPressed also lifts a pause in run. During a fight leftPressed and rightPressed stay
     * set until keyReleased, so the contact code can test whether the player holds the direction
     * away from the opponent.
     */
    public static boolean selectPressed = false;
    public static boolean pausePressed = false;
    public static boolean centerPressed = false;
    public static boolean upPressed = false;
    public static boolean downPressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;
    /**
     * General frame counter. It times the 40-tick splash in state 1, serves as the right-hand
     * preview index on the select screen, and its parity picks the end banner colour in the fight.
     */
    public static int tick = 0;
    /**
     * Cursor in whichever menu is showing: 0 to 3 on the main menu and the select screen, 0 to 4
     * on the in-fight menu. setState zeroes it on every screen change.
     */
    public static int menuIndex = 0;
    /**
     * Label array rebuilt by paint each time the settings screen or the in-fight menu is drawn.
     */
    public static String[] menuItems = null;
    /**
     * On/off flags shown on the settings screen. Only index 0 is ever flipped, and it gates
     * background music in run.
     */
    public static boolean[] musicOn = new boolean[3];
    /**
     * Help page shown in state 5, kept within 0 to 3 by the key handlers.
     */
    public static int pageIndex = 0;
    /**
     * First and last animation frame of the current action, indexed by fighterType. update
     * replaces both arrays for each fighter in turn and then clamps animFrame into the window. The
     * fourth entry is not read, since fighterType only takes the values 0 to 2.
     */
    public static int[] frameEnds = null;
    public static int[] frameStarts = null;
    /**
     * Round wins for the player. Index 0 is set by the first round won and index 1 by the second,
     * which decides the match. This array is static, unlike p2Won.
     */
    public static boolean[] p1Won = { false, false };
    /**
     * Round wins for the computer, with the same two-slot meaning as p1Won.
     */
    public boolean[] p2Won = { false, false };
    /**
     * Set by the pause key during a fight and by hideNotify. While it is set, run skips
     * handleInput and update but still repaints, so the frozen scene stays on screen.
     */
    public boolean paused = false;
    /**
     * Records that settings or help were opened from the in-fight menu, so leaving them returns to
     * state 9 instead of the main menu; setState(2) clears it.
     */
    public boolean fromInFightMenu = false;
    /**
     * Row images for the four main-menu entries, drawn at y 132, 152, 172 and 192.
     */
    public Image[] cursorImages = new Image[4];
    /**
     * Select-screen art. Each option array holds a normal image at 0 and a focused one at 1.
     * releaseTapImages drops all of them once the fight starts loading.
     */
    public Image[] tapPlayerImages = new Image[3];
    public Image[] tapOp0Images = new Image[2];
    public Image[] tapOp1Images = new Image[2];
    public Image[] tapOp2Images = new Image[2];
    public Image[] tapOp3Images = new Image[2];
    /**
     * One slot per projectile frame, 19 in all to match projWidths. paint loads the image into its
     * slot, draws it and nulls it again, so slots are empty between paints.
     */
    public Image[] itemImages = new Image[19];
    public Image[] playerIcons = new Image[3];
    public Image[] tabFocusImages = new Image[3];
    /**
     * Digit atlas cut by drawNumberSprite into 8 by 10 cells: digit d from 1 to 9 sits at x = 8 *
     * d - 8, and 0 at x = 72.
     */
    public Image numberImage;
    public Image menuCursorImage;
    public Image titleImage;
    public Image menuUpImage;
    public Image tabBackImage;
    public Image[] logoImages = new Image[2];
    public Image menuImage;
    public Image timeImage;
    public Image nuQiImage;
    public Image nuImage;
    /**
     * Main-menu cursor offset, stepped by 20 between 28 and 88 with wrap-around. paint draws the
     * cursor at 104 + menuCursorY, which lands on the four row images at 132 to 192.
     */
    public int menuCursorY = 28;
    /**
     * The computer's random pick for the current fight tick, 0 to 9. Several values map to one
     * move, so 4 and 5 both try the super and 6 and 7 both try the shot.
     */
    public int aiAction = 0;
    /**
     * Fighter type the player controls, or 100 before any choice. initFighter compares its
     * argument with this to decide which slot to fill, and paint uses it to pick the player's
     * icon.
     */
    public int playerChoice = 100;
    /**
     * Fighter type of the computer, set beside each initFighter call on the select screen and
     * refreshed from fighterType[1] when the next stage loads.
     */
    public int cpuChoice = 100;
    /**
     * Preview frame for the random option on the select screen, cycled 0, 1, 2 by paint.
     */
    public int tapFrame = 0;
    /**
     * Candidate fighter for the random option. update cycles it from 0 to 2 while that option is
     * highlighted, and its value at the moment of confirmation becomes the player's fighter.
     */
    public int tapIndex = 0;
    /**
     * Frames painted since a match was decided; after 20 the ending moves on to the next stage or
     * the menu.
     */
    public int endFrames = 0;
    /**
     * Held walking direction: 1 for left, 2 for right, and 0 after the key is released. The idle
     * fallback and the spacing checks in update read it.
     */
    public int moveDirection = 0;
    /**
     * Idle ticks per fighter. The idle animation steps only on even counts, half as often as
     * walking.
     */
    public int[] idleCounter = new int[2];
    /**
     * Per-fighter counter within the current action. Its meaning depends on the action: jump
     * windup ticks, repeats of a frame window, or the step number of a scripted super.
     */
    public int[] stateFrame = new int[2];
    /**
     * Hit-stun counter; the stun ends after its frame window has finished seven times.
     */
    public int[] stunFrames = new int[2];
    /**
     * Double-tap dash bookkeeping. keyReleased counts releases of a direction key, and update
     * counts fight ticks while exactly one release is pending. handleInput turns a second press
     * within 1 to 3 of those ticks into a dash, and resets both counters once more than 3 ticks
     * have passed.
     */
    public int leftTaps = 0;
    public int leftTapFrames = 0;
    public int rightTaps = 0;
    public int rightTapFrames = 0;
    /**
     * Sprite centres in screen pixels. Standing fighters sit at y 150, and update only moves x
     * inside 15 to 161.
     */
    public int[] posX = new int[2];
    public int[] posY = new int[2];
    /**
     * Per-tick displacement, set by the action switch in update and added to the position
     * afterwards. handleInput zeroes the player's velocity on every fight tick, so walking lasts
     * only while a key is held.
     */
    public int[] velX = new int[2];
    public int[] velY = new int[2];
    /**
     * Index into the fighter's image array and into bodyWidths and bodyHeights, kept inside the
     * current action's frameStarts..frameEnds window.
     */
    public int[] animFrame = new int[2];
    /**
     * Fighter type per slot, 0 to 2. It chooses the image set, the table row and the frame
     * windows.
     */
    public int[] fighterType = new int[2];
    /**
     * Jump drift for the player: 0 is straight up, 1 moves 8 pixels a tick to the left and 2 to
     * the right. The computer drifts the way it faces instead.
     */
    public int[] jumpDir = new int[2];
    /**
     * Computer health, drawn as a bar 47 pixels wide at full, starting at x 99. Hits lower it, and
     * 0 or less ends the round.
     */
    public int cpuHealth = 47;
    /**
     * Left edge of the computer's power bar, which ends at x 155, so 155 means empty and 117 means
     * full (38 pixels). Taking hits lowers it; the super needs 117 and resets it to 155; the shot
     * needs at most 147 and adds 8.
     */
    public int cpuPowerX = 155;
    /**
     * Left edge of the player's health bar, which ends at x 76, so remaining health is 76 -
     * playerHealthX. 29 is full health (47), and 76 or more is a knockout.
     */
    public int playerHealthX = 29;
    /**
     * Player power, 0 to 38, drawn as a red bar of that width from x 21. Taking hits fills it, the
     * shot costs 8, and the super needs and spends all 38.
     */
    public int powerMeter = 0;
    /**
     * Fight ticks since the round began. During the first 15, the countdown, input and combat are
     * skipped; paint starts the 99 clock at 15.
     */
    public int frameCount = 0;
    /**
     * Per-fighter action code that drives velocity, frame window and transitions: 0 idle, 1 walk,
     * 2 crouch, 3 to 5 jump windup, rise and fall, 6 to 8 and 9 to 12 the chains started by # and
     * 9, 13 and 20 the super, 14/15 and 18/19 airborne attacks, 16/17 crouch attacks, 21/22
     * knock-up and landing, 23 hit stun, 24 to 27 the shot and its follow-ups, 28/29 dashes, 30/31
     * guards, 32 the winner's pose.
     */
    public int[] actionState = new int[2];
    /**
     * Projectile centre and per-tick velocity, one projectile per fighter slot. update adds the
     * velocity every tick, even when nothing is drawn.
     */
    public int[] projX = new int[2];
    public int[] projY = new int[2];
    public int[] projVelX = new int[2];
    public int[] projVelY = new int[2];
    /**
     * Projectile frame; it indexes projWidths, projHeights and the PlayerItem1 images, and -1
     * means no projectile to draw or test.
     */
    public int[] projFrame = { -1, -1 };
    /**
     * True when the fighter is drawn mirrored. Melee, dash and jump velocities use it to tell
     * forward from backward.
     */
    public boolean[] facingLeft = new boolean[2];
    /**
     * While this is true, queueProjectile ignores new placements, so move scripts clear it first
     * when they want to re-anchor the projectile.
     */
    public boolean[] projActive = new boolean[2];
    /**
     * Mirror flag captured when the projectile was placed, so the projectile keeps its orientation
     * if its owner turns.
     */
    public boolean[] projFlipped = new boolean[2];
    /**
     * Per fighter type, the largest horizontal gap at which the computer starts each move. One
     * column per AI move, in the order of actions 6, 9, 17, 16, 13, 24, 14 and 18. The last two
     * also need a gap of at least 80.
     */
    public int[][] hitRanges = {
            { 41, 47, 48, 40, 42, 46, 128, 128 },
            { 44, 40, 35, 44, 176, 176, 128, 128 },
            { 40, 40, 60, 48, 100, 80, 128, 128 }
    };
    /**
     * Projectile box sizes indexed by projFrame. A projectile hits when, on each axis, the gap
     * between centres is within half its size plus half the target's body size.
     */
    public int[] projWidths = {
            52, 74, 88, 88, 44, 44, 56, 54, 52, 52,
            32, 22, 14, 22, 70, 37, 37, 16, 13
    };
    public int[] projHeights = {
            48, 59, 21, 45, 25, 25, 28, 40, 56, 56,
            10, 19, 23, 23, 3, 67, 109, 17, 12
    };
    /**
     * Body box height per fighter type and animation frame. The rows hold 42, 45 and 42 entries,
     * the same counts as the three image arrays, because animFrame indexes both.
     */
    public int[][] bodyHeights = {
            {
                    54, 54, 54, 55, 54, 54, 55,
                    54, 46, 52, 45, 43, 40, 42,
                    39, 50, 47, 46, 47, 65, 63,
                    51, 51, 57, 64, 71, 45, 44,
                    46, 49, 35, 42, 52, 52, 51,
                    50, 50, 51, 31, 23, 54, 47
            },
            {
                    51, 53, 54, 53, 54, 53, 54,
                    52, 40, 43, 46, 46, 45, 42,
                    52, 50, 51, 43, 49, 55, 51,
                    47, 52, 52, 52, 51, 52, 55,
                    47, 47, 47, 50, 61, 59, 59,
                    50, 63, 49, 49, 39, 53, 35,
                    24, 51, 43
            },
            {
                    51, 51, 47, 47, 47, 46, 49,
                    43, 42, 40, 43, 41, 49, 48,
                    44, 46, 33, 54, 52, 50, 50,
                    46, 47, 44, 40, 45, 40, 93,
                    45, 49, 49, 51, 46, 49, 50,
                    22, 48, 53, 51, 52, 51, 44
            }
    };
    /**
     * Body box width per type and frame, used with bodyHeights in the contact tests. For frames 28
     * and 26 wide, contact starts at a gap of 14 + 13 = 27.
     */
    public int[][] bodyWidths = {
            {
                    28, 28, 18, 18, 24, 18, 20,
                    26, 46, 40, 26, 26, 70, 46,
                    58, 32, 56, 38, 46, 92, 90,
                    34, 24, 46, 42, 74, 44, 36,
                    28, 44, 56, 34, 30, 68, 28,
                    40, 40, 28, 32, 48, 28, 24
            },
            {
                    26, 26, 28, 26, 26, 26, 24,
                    58, 58, 43, 28, 44, 36, 62,
                    26, 32, 32, 62, 32, 72, 30,
                    54, 50, 32, 34, 42, 62, 52,
                    42, 48, 50, 40, 70, 70, 70,
                    48, 42, 38, 32, 42, 34, 52,
                    52, 29, 36
            },
            {
                    22, 22, 22, 20, 22, 48, 38,
                    22, 26, 82, 24, 60, 20, 46,
                    30, 32, 26, 48, 60, 28, 46,
                    24, 38, 28, 26, 22, 28, 82,
                    32, 22, 44, 24, 40, 36, 22,
                    50, 44, 30, 28, 54, 22, 22
            }
    };
    /**
     * Animation frames for fighter types 0, 1 and 2. They are loaded two per loading step and
     * nulled when a type is not in the fight.
     */
    public Image[] player1Images = new Image[42];
    public Image[] player2Images = new Image[45];
    public Image[] player3Images = new Image[42];
    /**
     * Last stage scroll step: 4, -4 or 0.
     */
    public int camShiftStep = 0;
    /**
     * Stage scroll in pixels, 0 to 176 in steps of 4; paint shifts the background left by this
     * amount.
     */
    public int camOffset = 0;
    /**
     * Looping MIDI player created once in the constructor and started or stopped by run.
     */
    public Player bgMusic;
    /**
     * Round-win marker, drawn at x 32 for the player and at x 124 for the computer.
     */
    public Image winImage;
    /**
     * Owning midlet, used only to call notifyDestroyed from the exit entries.
     */
    public ChangeFight midlet;
    public Thread thread;
    public Random random;
    /**
     * Whether run treats the music as playing. The constructor sets it to true, so the first tick
     * outside a fight issues a stop and clears it.
     */
    private boolean musicStarted = false;
    /**
     * Countdown, then fight clock. It starts at 3 for the pre-fight count, is set to 99 when
     * fighting begins, and is set to 0 after a knockout; update decides the round once it is 1 or
     * less.
     */
    public int timeLeft = 3;
    /**
     * Stage within a run: 1 against the first opponent, 2 after the player wins the first match
     * and the remaining fighter type is loaded.
     */
    public int phase = 1;

    /**
     * Builds the canvas, loads the win marker and the music, and starts the game thread at once.
     * screenState is 0 at this point, so the first tick begins loading the splash images.
     */
    public FightCanvas(Display display, ChangeFight midlet) {
        // paint uses fixed coordinates for an area about 176 by 208 pixels, drawn in full-screen
        // mode.
        setFullScreenMode(true);
        centerX = screenWidth / 2;
        textY = 104;

        try {
            this.winImage = Image.createImage("/ChangeFight.png");
            // The MIDI stream comes from the jar's resources. An IOException here is reported as a
            // sound failure; any other failure, including a missing image, reaches the generic
            // handler below.
            bgMusic = Manager.createPlayer(getClass().getResourceAsStream("/back.mid"), "audio/midi");
            // A loop count of -1 makes the player repeat the track indefinitely.
            bgMusic.setLoopCount(-1);
            musicStarted = true;
        } catch (IOException io) {
            io.printStackTrace();
            System.out.println("Sound Error");
        } catch (Exception ee) {
            System.out.println("Image Error");
        }

        // Music is on by default; the settings screen toggles this flag.
        musicOn[0] = true;
        random = new Random();
        this.midlet = midlet;
        // The thread runs run() for the canvas's lifetime; it starts last, after every field it
        // reads has been set.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Game loop: it spins with yield until frameDelay milliseconds have passed, then performs one
     * tick of input, update, music control, collection and repaint. Exceptions inside a tick are
     * swallowed so one failed frame does not stop the loop; only an exception escaping the outer
     * try ends the thread.
     */
    @Override
    public final void run() {
        long lastFrame = 0L;
        try {
            while (true) {
                // Yielding on each pass lets the UI thread deliver key events and paints while
                // this loop spins.
                Thread.yield();
                try {
                    // Timing is measured from the start of the previous tick: with frameDelay 100,
                    // after a tick that started at 1000 ms the next may start from 1100 ms.
                    if (System.currentTimeMillis() - lastFrame >= frameDelay) {
                        lastFrame = System.currentTimeMillis();
                        // 暂停时只有确认键能恢复
                        if (!paused || selectPressed) {
                            // Confirm lifts the pause before input is handled. handleInput then
                            // consumes selectPressed, so the same press also acts on the screen;
                            // in a fight it opens the in-fight menu.
                            if (selectPressed) {
                                paused = false;
                            }
                            if (!paused) {
                                // Input runs before update, so the states and latches it sets are
                                // acted on in the same tick.
                                handleInput();
                                update();
                            }
                        }

                        // 音乐播放逻辑
                        if (!paused && screenState == 8 && musicOn[0] && !musicStarted) {
                            // Music starts only while an unpaused fight is showing with music
                            // enabled. A MediaException leaves musicStarted false, so the start is
                            // retried on the next tick.
                            try {
                                bgMusic.start();
                                musicStarted = true;
                            } catch (MediaException me) {
                            }
                        }
                        // In every other case a playing track is stopped. Stopping keeps the
                        // player, so a later start picks up from where it stopped.
                        if (paused || screenState != 8 || !musicOn[0]) {
                            if (musicStarted) {
                                try {
                                    bgMusic.stop();
                                    musicStarted = false;
                                } catch (MediaException me) {
                                }
                            }
                        }
                        // A collection is requested every tick, so images nulled by the state code
                        // can be reclaimed before the next ones load.
                        System.gc();
                        // repaint only queues a paint; paint runs later on the UI thread and reads
                        // whatever state this tick left.
                        repaint();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception exc) {
            return;
        }
    }

    @Override
    public final void commandAction(Command cmd, Displayable disp) {
    }

    /**
     * Drops every select-screen image. It is called at loading step 1 of state 7, once the select
     * screen is no longer drawn.
     */
    public final void releaseTapImages() {
        tabBackImage = null;
        for (int idx = 0; idx < 3; idx++) {
            tapPlayerImages[idx] = null;
            tabFocusImages[idx] = null;
            if (idx < 2) {
                tapOp0Images[idx] = null;
                tapOp1Images[idx] = null;
                tapOp2Images[idx] = null;
                tapOp3Images[idx] = null;
            }
        }
        System.gc();
    }

    /**
     * Prepares the main menu. It clears the stage background and all three fighter frame sets,
     * then loads the menu art. frameDelay is raised to 1000 while loading and set back to 100 only
     * if every image loads, so a failed load leaves the menu ticking once a second.
     */
    public final void loadMenuImages() {
        titleImage = null;
        // One loop of 45 covers the longest set (type 1), and idx < 42 guards the two 42-frame
        // sets.
        for (int idx = 0; idx < 45; idx++) {
            player2Images[idx] = null;
            if (idx < 42) {
                player1Images[idx] = null;
                player3Images[idx] = null;
            }
        }
        System.gc();
        frameDelay = 1000;
        try {
            menuCursorImage = Image.createImage("/MenuCursorOp.png");
            menuImage = Image.createImage("/menu.png");
            menuUpImage = Image.createImage("/MenuUp.png");

            for (int idx = 0; idx < 4; idx++) {
                cursorImages[idx] = Image.createImage("/menucursor" + idx + ".png");
            }
            frameDelay = 100;
        } catch (Exception e) {
            System.out.println("image err menu");
        }
    }

    /**
     * Drops the main-menu art before the select screen loads. paint for state 2 needs
     * loadMenuImages, called from setState(2), to have run again before it draws.
     */
    public final void releaseMenuImages() {
        menuUpImage = null;
        menuCursorImage = null;
        menuImage = null;

        for (int idx = 0; idx < 4; idx++) {
            cursorImages[idx] = null;
        }
        System.gc();
    }

    // 游戏状态更新
    public final void update() {
        // Advances the active screen by one tick. run calls it after handleInput and never while
        // paused.
        switch (screenState) {
            case 0:
                // Splash images load in a single step. On failure the state stays 0, so the load
                // is retried every tick.
                try {
                    for (int idx = 0; idx < 2; idx++) {
                        logoImages[idx] = Image.createImage("/Logo" + idx + ".png");
                    }
                    Image.createImage(176, 220);
                    setState(1);
                } catch (Exception e) {
                    System.out.println("image err111");
                }
                break;

            case 1:
                // setState(1) gives frameDelay 80, so the 40 ticks last at least 3.2 seconds;
                // paint swaps splash images at tick 20.
                tick++;
                // After 40 ticks the splash images are released and the main menu takes over,
                // loading its own art in setState.
                if (tick >= 40) {
                    for (int idx = 0; idx < 2; idx++) {
                        logoImages[idx] = null;
                    }
                    System.gc();
                    setState(2);
                    return;
                }

                try {
                    // HUD and icon images are spread across set ticks so no single frame loads too
                    // much. A failure is printed and is not retried.
                    switch (tick) {
                        case 3:
                            numberImage = Image.createImage("/Number.png");
                            nuQiImage = Image.createImage("/NuQi.png");
                            timeImage = Image.createImage("/Time.png");
                            nuImage = Image.createImage("/Nu.png");
                            break;

                        case 12:
                            // Only the first three iterations load anything, one icon per fighter
                            // type.
                            for (int idx = 0; idx < 19; idx++) {
                                if (idx < 3) {
                                    playerIcons[idx] = Image.createImage("/GamePlayer" + idx + ".png");
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    System.out.println("image err" + tick);
                }
                break;

            case 3:
                tick++;
                break;

            case 6:
                tick++;
                // On the select screen the highlighted fighter is copied into playerChoice every
                // tick; initFighter relies on this when the choice is confirmed.
                if (menuIndex < 3) {
                    playerChoice = menuIndex;
                    return;
                }
                // For the random option, tapIndex cycles 0, 1, 2 each tick, so the fighter chosen
                // depends on the tick in which the confirm key lands.
                if (menuIndex == 3) {
                    tapIndex++;
                    if (tapIndex > 2) {
                        tapIndex = 0;
                    }

                    playerChoice = tapIndex;
                }
                break;

            case 7:
                // Loading runs at 200 ms a step. The 23 steps from 0 to 22 each fetch frames 2p
                // and 2p + 1, covering indices 0 to 45, enough for the 45-frame set.
                frameDelay = 200;
                try {
                    // At step 23 loading is complete and the fight begins with 100 ms ticks.
                    if (progress >= 23) {
                        frameDelay = 100;
                        setState(8);
                    } else {
                        try {
                            if (phase == 1) {
                                // Step 1 frees the select-screen images, which are no longer
                                // drawn.
                                if (progress == 1) {
                                    releaseTapImages();
                                }
                                // Step 20 loads the stage background drawn behind the fight.
                                if (progress == 20) {
                                    titleImage = null;
                                    titleImage = Image.createImage("/title.png");
                                }

                                // Each slot loads its own type's frames; the bounds checks stop
                                // types 0 and 2 at index 41 and type 1 at 44. At step 5, a type 0
                                // fighter gets /Player110.png and /Player111.png into indices 10
                                // and 11.
                                for (int fighter = 0; fighter < 2; fighter++) {
                                    switch (fighterType[fighter]) {
                                        case 0:
                                            if (progress * 2 < 42) {
                                                player1Images[progress * 2] = null;
                                                player1Images[progress * 2] = Image
                                                        .createImage("/Player1" + (progress * 2) + ".png");
                                            }
                                            if (progress * 2 + 1 < 42) {
                                                player1Images[progress * 2 + 1] = null;
                                                player1Images[progress * 2 + 1] = Image
                                                        .createImage("/Player1" + (progress * 2 + 1) + ".png");
                                            }
                                            break;

                                        case 1:
                                            if (progress * 2 < 45) {
                                                player2Images[progress * 2] = null;
                                                player2Images[progress * 2] = Image
                                                        .createImage("/Player2" + (progress * 2) + ".png");
                                            }
                                            if (progress * 2 + 1 < 45) {
                                                player2Images[progress * 2 + 1] = null;
                                                player2Images[progress * 2 + 1] = Image
                                                        .createImage("/Player2" + (progress * 2 + 1) + ".png");
                                            }
                                            break;

                                        case 2:
                                            if (progress * 2 < 42) {
                                                player3Images[progress * 2] = null;
                                                player3Images[progress * 2] = Image
                                                        .createImage("/Player3" + (progress * 2) + ".png");
                                            }
                                            if (progress * 2 + 1 < 42) {
                                                player3Images[progress * 2 + 1] = null;
                                                player3Images[progress * 2 + 1] = Image
                                                        .createImage("/Player3" + (progress * 2 + 1) + ".png");
                                            }
                                            break;
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // A failed image is reported and the step still advances, so loading
                            // does not stall, but that frame stays null.
                            System.out.println("image err" + progress);
                        }
                    }
                    progress++;
                } catch (Exception e) {
                }
                break;

            case 8: // 主游戏逻辑
                // Counts fight ticks from the start of the round; paint reads it for the countdown
                // and the clock.
                frameCount++;
                // The first 15 ticks are the countdown. Combat is skipped, but the camera code at
                // the end of this case still runs.
                if (frameCount > 15) { // 战斗倒计时结束后
                    // While more than one clock unit remains the round is live; at 1 or less the
                    // else branch below decides it.
                    if (timeLeft > 1) {

                        // These frame counters advance only while exactly one release is pending,
                        // which gives handleInput its window for a double-tap dash.
                        if (leftTaps == 1) {
                            leftTapFrames++;
                        }
                        if (rightTaps == 1) {
                            rightTapFrames++;
                        }

                        // A knockout forces the clock to 0, so the round is decided on a later
                        // tick once neither fighter is airborne.
                        if (cpuHealth <= 0 || playerHealthX >= 76) {
                            timeLeft = 0;
                        }

                        // Player hits computer: the body boxes overlap on both axes, the player is
                        // in an action not excluded here, and the computer is not already reeling,
                        // guarding, stunned, in a super or in a jump attack. The exclusions leave
                        // out idle, walk, crouch, jumps, super start, knock-up, stun, dashes and
                        // guards.
                        if (Math.abs(posX[0] - posX[1]) <= bodyWidths[fighterType[0]][animFrame[0]] / 2
                                + bodyWidths[fighterType[1]][animFrame[1]] / 2
                                && Math.abs(posY[0] - posY[1]) <= bodyHeights[fighterType[0]][animFrame[0]] / 2
                                        + bodyHeights[fighterType[1]][animFrame[1]] / 2
                                && actionState[1] != 23 && actionState[0] != 0
                                && actionState[0] != 1
                                && actionState[0] != 2
                                && actionState[0] != 3
                                && actionState[0] != 4
                                && actionState[0] != 5
                                && actionState[0] != 13
                                && actionState[0] != 21
                                && actionState[0] != 22
                                && actionState[0] != 23
                                && actionState[1] != 14
                                && actionState[1] != 18
                                && actionState[1] != 21
                                && actionState[1] != 22
                                && actionState[0] != 30
                                && actionState[0] != 31
                                && actionState[0] != 28
                                && actionState[0] != 29
                                && actionState[1] != 13) {
                            // nextInt() % 2 is -1, 0 or 1, so its absolute value is a fair 0 or 1.
                            // On a 0 the computer guards if its action allows it and the player is
                            // not dashing: the crouching guard 31 after crouch moves 2, 16 or 17,
                            // and the standing guard 30 otherwise.
                            if (Math.abs(random.nextInt() % 2) == 0 && actionState[1] != 20
                                    && actionState[1] != 21 && actionState[1] != 22 && actionState[1] != 24
                                    && actionState[1] != 25 && actionState[1] != 26 && actionState[1] != 27
                                    && actionState[1] != 18 && actionState[1] != 19 && actionState[1] != 13
                                    && actionState[1] != 14 && actionState[1] != 15 && actionState[1] != 3
                                    && actionState[1] != 4 && actionState[1] != 5 && actionState[0] != 28
                                    && actionState[0] != 29) {

                                if (actionState[1] != 2 && actionState[1] != 16
                                        && actionState[1] != 17) {
                                    actionState[1] = 30;
                                } else {
                                    actionState[1] = 31;
                                }

                            } else if (Math.abs(random.nextInt() % 2) != 0) {
                                // An ordinary hit costs 1 health, adds 2 to the computer's power
                                // (cpuPowerX - 2) and stuns it (23). The chain finishers 8 and 12
                                // cost 2, add 4 and knock it up (21).
                                if (actionState[0] != 8 && actionState[0] != 12) {
                                    cpuHealth--;
                                    cpuPowerX -= 2;
                                    actionState[1] = 23;
                                }
                                if (actionState[0] == 8 || actionState[0] == 12) {
                                    cpuHealth -= 2;
                                    cpuPowerX -= 4;
                                    actionState[1] = 21;
                                }
                            }
                            // 117 is a full power bar, so power gains stop there.
                            if (cpuPowerX < 117) {
                                cpuPowerX = 117;
                            }
                            // Whatever the flips decided, contact cancels the computer's
                            // projectile and action counter, so an interrupted move does not
                            // resume partway through its script.
                            projActive[1] = false;
                            projFrame[1] = -1;
                            projVelX[1] = 0;
                            projVelY[1] = 0;
                            stateFrame[1] = 0;
                            // Restores normal tick speed in case a super had slowed ticks to 200
                            // ms.
                            frameDelay = 100;
                        }

                        // Computer approach: while idle or walking and out of contact, it walks
                        // toward the player at 4 pixels a tick; once in contact it stops.
                        if (Math.abs(posX[0] - posX[1]) > bodyWidths[fighterType[0]][animFrame[0]] / 2
                                + bodyWidths[fighterType[1]][animFrame[1]] / 2
                                && (actionState[1] == 0 || actionState[1] == 1)) {
                            if (posX[0] < posX[1]) {
                                actionState[1] = 1;
                                velX[1] = -4;
                            } else if (posX[0] > posX[1]) {
                                actionState[1] = 1;
                                velX[1] = 4;
                            }
                        } else if (Math.abs(posX[0] - posX[1]) <= bodyWidths[fighterType[0]][animFrame[0]] / 2
                                + bodyWidths[fighterType[1]][animFrame[1]] / 2) {
                            velX[1] = 0;
                        }

                        // One random draw per tick picks a move attempt. Each attempt applies only
                        // if the gap is within that move's hitRanges column and the computer is
                        // idle or walking; case 3 also allows crouching.
                        aiAction = Math.abs(random.nextInt() % 10);
                        switch (aiAction) {

                            case 0:
                                // Column 0 range: first hit of the # chain (6).
                                if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][0]
                                        && (actionState[1] == 0 || actionState[1] == 1)) {
                                    velX[1] = 0;
                                    actionState[1] = 6;
                                }
                                break;

                            case 1:
                                // Column 1 range: first hit of the 9 chain (9).
                                if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][1]
                                        && (actionState[1] == 0 || actionState[1] == 1)) {
                                    velX[1] = 0;
                                    actionState[1] = 9;
                                }
                                break;

                            case 2:
                                // Column 2 range: crouch attack 17.
                                if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][2]
                                        && (actionState[1] == 0 || actionState[1] == 1)) {
                                    velX[1] = 0;
                                    actionState[1] = 17;
                                }
                                break;

                            case 3:
                                // Column 3 range: crouch attack 16, which may also start from a
                                // crouch.
                                if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][3]
                                        && (actionState[1] == 0 || actionState[1] == 1 || actionState[1] == 2)) {
                                    velX[1] = 0;
                                    actionState[1] = 16;
                                }
                                break;

                            case 4:
                            case 5:
                                if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][4]
                                        && (actionState[1] == 0 || actionState[1] == 1)
                                        && cpuPowerX <= 117) {
                                    velX[1] = 0;
                                    actionState[1] = 13;
                                    cpuPowerX = 155;
                                }
                                break;

                            case 6:
                            case 7:
                                if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][5]
                                        && (actionState[1] == 0 || actionState[1] == 1)
                                        && cpuPowerX <= 147) {
                                    velX[1] = 0;
                                    actionState[1] = 24;
                                    cpuPowerX += 8;
                                }
                                break;

                            case 8:
                                // Jump attacks need a gap between 80 and the range column, which
                                // is 128 for every type.
                                if (Math.abs(posX[0] - posX[1]) >= 80
                                        && Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][6]
                                        && (actionState[1] == 0 || actionState[1] == 1)) {
                                    velX[1] = 0;
                                    actionState[1] = 14;
                                }
                                break;

                            case 9:
                                if (Math.abs(posX[0] - posX[1]) >= 80
                                        && Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[1]][7]
                                        && (actionState[1] == 0 || actionState[1] == 1)) {
                                    velX[1] = 0;
                                    actionState[1] = 18;
                                }
                                break;

                        }

                        // Computer hits player: the same box test with the roles swapped. The
                        // exclusion lists now apply to the computer as attacker and to the player
                        // as target.
                        if (Math.abs(posX[0] - posX[1]) <= bodyWidths[fighterType[0]][animFrame[0]] / 2
                                + bodyWidths[fighterType[1]][animFrame[1]] / 2
                                && Math.abs(posY[0] - posY[1]) <= bodyHeights[fighterType[0]][animFrame[0]] / 2
                                        + bodyHeights[fighterType[1]][animFrame[1]] / 2
                                && actionState[0] != 23 && actionState[1] != 0 && actionState[1] != 1
                                && actionState[1] != 2 && actionState[1] != 3 && actionState[1] != 4
                                && actionState[1] != 5 && actionState[1] != 13 && actionState[1] != 21
                                && actionState[1] != 22 && actionState[1] != 23 && actionState[0] != 14
                                && actionState[0] != 18 && actionState[0] != 21 && actionState[0] != 22
                                && actionState[1] != 30 && actionState[1] != 31 && actionState[0] != 13) {
                            // The player guards by holding the direction away from the opponent
                            // (right while facing left, left while facing right). This works only
                            // when the player is not jumping, in a super, firing or reeling.
                            if (((facingLeft[0] && rightPressed) || (!facingLeft[0] && leftPressed))
                                    && actionState[0] != 20 && actionState[0] != 21 && actionState[0] != 22
                                    && actionState[0] != 24 && actionState[0] != 25 && actionState[0] != 26
                                    && actionState[0] != 27 && actionState[0] != 18 && actionState[0] != 19
                                    && actionState[0] != 13 && actionState[0] != 14 && actionState[0] != 15
                                    && actionState[0] != 3 && actionState[0] != 4 && actionState[0] != 5) {

                                actionState[0] = 30;
                            } else if ((facingLeft[0] && !rightPressed) || (!facingLeft[0] && !leftPressed)) {
                                if (actionState[1] != 8 && actionState[1] != 12) {
                                    playerHealthX++;
                                    powerMeter += 2;
                                    actionState[0] = 23;
                                }

                                if (actionState[1] == 8 || actionState[1] == 12) {
                                    playerHealthX += 2;
                                    powerMeter += 4;
                                    actionState[0] = 21;
                                }
                                // 38 is a full power bar.
                                if (powerMeter > 38) {
                                    powerMeter = 38;
                                }
                            }

                            // Contact also cancels the player's projectile and restarts its action
                            // counter.
                            projActive[0] = false;
                            projFrame[0] = -1;
                            projVelX[0] = 0;
                            projVelY[0] = 0;
                            frameDelay = 100;
                            stateFrame[0] = 0;
                        }

                    } else if (timeLeft <= 1 && actionState[0] != 3 && actionState[0] != 4 && actionState[0] != 5
                            && actionState[0] != 14 && actionState[0] != 15 && actionState[0] != 18 && actionState[0] != 19
                            && actionState[1] != 3 && actionState[1] != 4 && actionState[1] != 5 && actionState[1] != 14
                            && actionState[1] != 15 && actionState[1] != 18 && actionState[1] != 19) {
                        // 回合结束，按剩余血量判定胜负
                        if (76 - playerHealthX > cpuHealth) {
                            // A first round win sets slot 0, and resetState restores health, clock
                            // and countdown for the next round. A second win sets slot 1 and skips
                            // the reset, leaving paint to run the match ending.
                            if (p1Won[0]) {
                                p1Won[1] = true;
                            } else {
                                p1Won[0] = true;
                                resetState();
                            }
                            // The winner takes pose 32 and the loser is put in action 2.
                            actionState[0] = 32;
                            actionState[1] = 2;
                        } else if (cpuHealth > 76 - playerHealthX) {
                            if (p2Won[0]) {
                                p2Won[1] = true;
                            } else {
                                p2Won[0] = true;
                                resetState();
                            }
                            actionState[0] = 2;
                            actionState[1] = 32;
                        } else if (cpuHealth == 76 - playerHealthX && frameCount > 15) {
                            // A draw records no win and restarts the round.
                            resetState();
                            actionState[0] = 2;
                            actionState[1] = 2;
                        }
                        // Projectiles and action counters are cleared every time this branch runs;
                        // it repeats each tick while the clock stays at 1 or less.
                        projActive[0] = false;
                        projActive[1] = false;
                        projFrame[0] = -1;
                        projFrame[1] = -1;
                        projVelX[1] = 0;
                        projVelY[1] = 0;
                        projVelX[0] = 0;
                        projVelY[0] = 0;
                        stateFrame[1] = 0;
                        stateFrame[0] = 0;
                    }

                    // Per-fighter physics and animation. The contact checks above have already
                    // run, so this loop sees any guard or hit state they chose.
                    for (int fighter = 0; fighter < 2; fighter++) {
                        // For types 0 and 1, stateFrame counts jump windup ticks in action 3. The
                        // computer turns to face the player while idle or walking; since cpuChoice
                        // equals fighterType[1] and the two types differ, this fires in the
                        // computer's pass. For type 2, the windup counter advances only for slot 0
                        // when the player chose type 2.
                        switch (fighterType[fighter]) {
                            case 0:
                                if (actionState[fighter] == 3) {
                                    stateFrame[fighter]++;
                                }
                                if (actionState[1] == 0 || actionState[1] == 1) {
                                    if (cpuChoice == 0) {
                                        if (posX[0] > posX[1]) {
                                            facingLeft[1] = false;
                                        }
                                        if (posX[0] < posX[1]) {
                                            facingLeft[1] = true;
                                        }
                                    }
                                }
                                break;

                            case 1:
                                if (actionState[fighter] == 3) {
                                    stateFrame[fighter]++;
                                }
                                if (actionState[1] == 0 || actionState[1] == 1) {
                                    if (cpuChoice == 1) {
                                        if (posX[0] > posX[1]) {
                                            facingLeft[1] = false;
                                        }
                                        if (posX[0] < posX[1]) {
                                            facingLeft[1] = true;
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if (actionState[0] == 3 && playerChoice == 2) {
                                    stateFrame[0]++;
                                }
                                if ((playerChoice == 0 || playerChoice == 1) && (actionState[1] == 0 || actionState[1] == 1)) {
                                    if (cpuChoice == 2) {
                                        if (posX[0] > posX[1]) {
                                            facingLeft[1] = false;
                                        }
                                        if (posX[0] < posX[1]) {
                                            facingLeft[1] = true;
                                        }
                                    }
                                }
                                break;
                        }

                        // Each action sets this fighter's velocity and its frame window per type.
                        // For walking (1), a type 0 fighter cycles frames 2 to 7 and a type 2
                        // fighter frames 2 to 4.
                        switch (actionState[fighter]) {
                            case 0:
                                velX[fighter] = 0;
                                velY[fighter] = 0;
                                frameStarts = new int[] { 0, 0, 0, 0 };
                                frameEnds = new int[] { 1, 1, 1, 0 };
                                break;

                            case 1:
                                frameStarts = new int[] { 2, 2, 2, 0 };
                                frameEnds = new int[] { 7, 6, 4, 0 };
                                break;

                            case 2:
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 10, 9, 7, 0 };
                                frameEnds = new int[] { 10, 9, 7, 0 };
                                break;

                            case 3:
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 28, 24, 25, 0 };
                                frameEnds = new int[] { 28, 24, 25, 0 };
                                break;

                            // Rising at 16 a tick from y 150 reaches 86 after four ticks. The
                            // switch to falling (5) happens on the next pass, which still applies
                            // that tick's -16, so the peak is y 70.
                            case 4:
                                velY[fighter] = -16;
                                if (jumpDir[fighter] != 0) {
                                    if (jumpDir[fighter] == 1) {
                                        velX[fighter] = -8;
                                    } else if (jumpDir[fighter] == 2) {
                                        velX[fighter] = 8;
                                    }
                                } else {
                                    velX[fighter] = 0;
                                }
                                if (posY[fighter] <= 86) {
                                    actionState[fighter] = 5;
                                }
                                frameStarts = new int[] { 29, 25, 26, 0 };
                                frameEnds = new int[] { 29, 25, 26, 0 };
                                break;

                            case 5:
                                // Falling, fighter 0 drifts by jumpDir and fighter 1 moves 8 a
                                // tick the way it faces. On reaching y 150 the player returns to
                                // idle, and the ground snap below undoes any leftover downward
                                // step; the computer also zeroes its vertical speed and frame.
                                if (fighter == 0) {
                                    if (posY[0] < 150) {
                                        velY[0] = 16;
                                        if (jumpDir[0] != 0) {
                                            if (jumpDir[0] == 1) {
                                                velX[0] = -8;
                                            } else if (jumpDir[0] == 2) {
                                                velX[0] = 8;
                                            }
                                        } else {
                                            velX[0] = 0;
                                        }
                                    } else if (posY[0] >= 150) {
                                        actionState[0] = 0;
                                    }
                                } else if (fighter == 1) {
                                    if (posY[1] < 150) {
                                        velY[1] = 16;
                                        if (facingLeft[1]) {
                                            velX[1] = -8;
                                        } else if (!facingLeft[1]) {
                                            velX[1] = 8;
                                        }
                                    } else if (posY[1] >= 150) {
                                        animFrame[1] = 0;
                                        velY[1] = 0;
                                        actionState[1] = 0;
                                    }
                                }
                                frameStarts = new int[] { 29, 25, 26, 0 };
                                frameEnds = new int[] { 29, 25, 26, 0 };
                                break;

                            // First hit of the # chain, standing still. Its window repeats three
                            // times before the end-of-window code moves on to 7 if the gap is
                            // still in range, or back to idle otherwise.
                            case 6:
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 15, 12, 12, 0 };
                                frameEnds = new int[] { 16, 13, 13, 0 };
                                break;

                            // Second hit: steps forward 8 a tick, negative when facing left.
                            case 7:
                                velY[fighter] = 0;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = -8;
                                } else {
                                    velX[fighter] = 8;
                                }
                                frameStarts = new int[] { 17, 14, 14, 0 };
                                frameEnds = new int[] { 18, 16, 15, 0 };
                                break;

                            // Chain finisher: recoils 16 a tick opposite its facing; the contact
                            // code treats 8 as a heavy hit.
                            case 8:
                                velY[fighter] = 0;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = 16;
                                } else {
                                    velX[fighter] = -16;
                                }
                                frameStarts = new int[] { 19, 17, 16, 0 };
                                frameEnds = new int[] { 20, 19, 20, 0 };
                                break;

                            // First hit of the 9 chain. Like 6, it repeats its window three times
                            // and continues to 10 only if still in range.
                            case 9:
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 32, 28, 29, 0 };
                                frameEnds = new int[] { 33, 30, 30, 0 };
                                break;

                            // Chain steps: 10 advances 4 a tick, 11 lunges 16, and 12 recoils 16
                            // and counts as a heavy hit.
                            case 10:
                                velY[fighter] = 0;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = -4;
                                } else {
                                    velX[fighter] = 4;
                                }
                                frameStarts = new int[] { 21, 20, 21, 0 };
                                frameEnds = new int[] { 23, 20, 22, 0 };
                                break;

                            case 11:
                                velY[fighter] = 0;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = -16;
                                } else {
                                    velX[fighter] = 16;
                                }
                                frameStarts = new int[] { 24, 21, 23, 0 };
                                frameEnds = new int[] { 25, 21, 24, 0 };
                                break;

                            case 12:
                                velY[fighter] = 0;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = 16;
                                } else {
                                    velX[fighter] = -16;
                                }
                                frameStarts = new int[] { 26, 22, 23, 0 };
                                frameEnds = new int[] { 27, 23, 24, 0 };
                                break;

                            // Super windup. queueProjectile anchors the projectile at the fighter
                            // once, and projFrame advances every second tick; starting from -1 it
                            // passes 1 after six ticks, when the end-of-window code switches to
                            // the super proper (20). The one-frame window makes that check run
                            // every tick.
                            case 13:
                                if (fighterType[fighter] == 0) {
                                    queueProjectile(posX[fighter], posY[fighter], facingLeft[fighter], fighter);
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] % 2 == 0) {
                                        projFrame[fighter]++;
                                    }
                                }
                                if (fighterType[fighter] == 1) {
                                    queueProjectile(posX[fighter], posY[fighter], facingLeft[fighter], fighter);
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] % 2 == 0) {
                                        projFrame[fighter]++;
                                    }
                                }
                                if (fighterType[fighter] == 2) {
                                    queueProjectile(posX[fighter], posY[fighter], facingLeft[fighter], fighter);
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] % 2 == 0) {
                                        projFrame[fighter]++;
                                    }
                                }
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 34, 31, 31, 0 };
                                frameEnds = new int[] { 34, 31, 31, 0 };
                                break;

                            // Airborne attack from a rising jump: rises to y 86 (with the same
                            // one-tick overshoot as action 4), then falls as 15.
                            case 14:
                                if (fighter == 0) {
                                    if (posY[0] > 86) {
                                        velY[0] = -16;
                                        if (jumpDir[0] != 0) {
                                            if (jumpDir[0] == 1) {
                                                velX[0] = -8;
                                            } else if (jumpDir[0] == 2) {
                                                velX[0] = 8;
                                            }
                                        } else {
                                            velX[0] = 0;
                                        }
                                    } else if (posY[0] <= 86) {
                                        actionState[0] = 15;
                                    }
                                } else if (fighter == 1) {
                                    if (posY[1] > 86) {
                                        velY[1] = -16;
                                        if (facingLeft[1]) {
                                            velX[1] = -8;
                                        } else if (!facingLeft[1]) {
                                            velX[1] = 8;
                                        }
                                    } else if (posY[1] <= 86) {
                                        actionState[1] = 15;
                                    }
                                }
                                frameStarts = new int[] { 30, 26, 27, 0 };
                                frameEnds = new int[] { 30, 26, 27, 0 };
                                break;

                            case 15:
                                if (fighter == 0) {
                                    if (posY[0] < 150) {
                                        velY[0] = 16;
                                        if (jumpDir[0] != 0) {
                                            if (jumpDir[0] == 1) {
                                                velX[0] = -8;
                                            } else if (jumpDir[0] == 2) {
                                                velX[0] = 8;
                                            }
                                        } else {
                                            velX[0] = 0;
                                        }
                                    } else if (posY[0] >= 150) {
                                        actionState[0] = 0;
                                    }
                                } else if (fighter == 1) {
                                    if (posY[1] < 150) {
                                        velY[1] = 16;
                                        if (facingLeft[1]) {
                                            velX[1] = -8;
                                        } else if (!facingLeft[1]) {
                                            velX[1] = 8;
                                        }
                                    } else if (posY[1] >= 150) {
                                        animFrame[1] = 0;
                                        velY[1] = 0;
                                        actionState[1] = 0;
                                    }
                                }
                                frameStarts = new int[] { 30, 26, 27, 0 };
                                frameEnds = new int[] { 30, 26, 27, 0 };
                                break;

                            // Crouch attacks keep the body box on the floor line y 177. A frame 45
                            // high puts the centre at 177 - 22 = 155 if it was higher.
                            case 16:
                                if (posY[fighter] + bodyHeights[fighterType[fighter]][animFrame[fighter]] / 2 < 177) {
                                    posY[fighter] = 177 - bodyHeights[fighterType[fighter]][animFrame[fighter]] / 2;
                                }
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 13, 12, 10, 0 };
                                frameEnds = new int[] { 14, 13, 11, 0 };
                                break;

                            case 17:
                                if (posY[fighter] + bodyHeights[fighterType[fighter]][animFrame[fighter]] / 2 < 177) {
                                    posY[fighter] = 177 - bodyHeights[fighterType[fighter]][animFrame[fighter]] / 2;
                                }
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 11, 10, 8, 0 };
                                frameEnds = new int[] { 12, 11, 9, 0 };
                                break;

                            // Airborne kick, mirroring 14 and 15: rises to y 86, then falls (19)
                            // back to the ground.
                            case 18:
                                if (fighter == 0) {
                                    if (posY[0] > 86) {
                                        velY[0] = -16;
                                        if (jumpDir[0] != 0) {
                                            if (jumpDir[0] == 1) {
                                                velX[0] = -8;
                                            } else if (jumpDir[0] == 2) {
                                                velX[0] = 8;
                                            }
                                        } else {
                                            velX[0] = 0;
                                        }
                                    } else if (posY[0] <= 86) {
                                        actionState[0] = 19;
                                    }
                                } else if (fighter == 1) {
                                    if (posY[1] > 86) {
                                        velY[1] = -16;
                                        if (facingLeft[1]) {
                                            velX[1] = -8;
                                        } else if (!facingLeft[1]) {
                                            velX[1] = 8;
                                        }
                                    } else if (posY[1] <= 86) {
                                        actionState[1] = 19;
                                    }
                                }
                                frameStarts = new int[] { 31, 27, 28, 0 };
                                frameEnds = new int[] { 31, 27, 28, 0 };
                                break;

                            case 19:
                                if (fighter == 0) {
                                    if (posY[0] < 150) {
                                        velY[0] = 16;
                                        if (jumpDir[0] != 0) {
                                            if (jumpDir[0] == 1) {
                                                velX[0] = -8;
                                            } else if (jumpDir[0] == 2) {
                                                velX[0] = 8;
                                            }
                                        } else {
                                            velX[0] = 0;
                                        }
                                    } else if (posY[0] >= 150) {
                                        actionState[0] = 0;
                                    }
                                } else if (fighter == 1) {
                                    if (posY[1] < 150) {
                                        velY[1] = 16;
                                        if (facingLeft[1]) {
                                            velX[1] = -8;
                                        } else if (!facingLeft[1]) {
                                            velX[1] = 8;
                                        }
                                    } else if (posY[1] >= 150) {
                                        animFrame[1] = 0;
                                        velY[1] = 0;
                                        actionState[1] = 0;
                                    }
                                }
                                frameStarts = new int[] { 31, 27, 28, 0 };
                                frameEnds = new int[] { 31, 27, 28, 0 };
                                break;

                            // Super proper. Type 0 keeps its projectile just ahead of it, slows
                            // ticks to 200 ms and steps projFrame on even frameCount values until
                            // it reaches 9. Type 2 runs three waves at 30, 60 and 90 pixels ahead;
                            // clearing projActive before each placement lets queueProjectile move
                            // the projectile.
                            case 20:
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                if (fighterType[fighter] == 0) {
                                    frameDelay = 200;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 8, posY[fighter] - 5, facingLeft[fighter],
                                                fighter);
                                    } else {
                                        queueProjectile(posX[fighter] + 8, posY[fighter] - 5, facingLeft[fighter],
                                                fighter);
                                    }
                                    if (frameCount % 2 == 0) {
                                        projFrame[fighter]++;
                                    }
                                }
                                // Type 2: stateFrame 1 and 2 form the first wave, 3 to 5 the
                                // second and 6 onward the third. projFrame enters at 14 and is
                                // held at 15 until the next wave sets it back to 14; the move ends
                                // at its window end once projFrame reaches 17 after stateFrame
                                // passes 6.
                                if (fighterType[fighter] == 2) {
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] > 0) {
                                        if (projFrame[fighter] == 14) {
                                            if (facingLeft[fighter]) {
                                                queueProjectile(posX[fighter] - 30, posY[fighter] - 10,
                                                        facingLeft[fighter], fighter);
                                            } else {
                                                queueProjectile(posX[fighter] + 30, posY[fighter] - 10,
                                                        facingLeft[fighter], fighter);
                                            }
                                        }
                                        if (projFrame[fighter] == 15) {
                                            projActive[fighter] = false;
                                            if (facingLeft[fighter]) {
                                                queueProjectile(posX[fighter] - 30, posY[fighter] - 30,
                                                        facingLeft[fighter], fighter);
                                            } else {
                                                queueProjectile(posX[fighter] + 30, posY[fighter] - 30,
                                                        facingLeft[fighter], fighter);
                                            }
                                        }
                                        if (projFrame[fighter] > 15 && stateFrame[fighter] < 3) {
                                            projFrame[fighter] = 15;
                                        }
                                    }
                                    if (stateFrame[fighter] >= 3) {
                                        if (stateFrame[fighter] == 3) {
                                            projFrame[fighter] = 14;
                                        }
                                        if (projFrame[fighter] == 14) {
                                            projActive[fighter] = false;
                                            if (facingLeft[fighter]) {
                                                queueProjectile(posX[fighter] - 60, posY[fighter] - 10,
                                                        facingLeft[fighter], fighter);
                                            } else {
                                                queueProjectile(posX[fighter] + 60, posY[fighter] - 10,
                                                        facingLeft[fighter], fighter);
                                            }
                                        }
                                        if (projFrame[fighter] == 15) {
                                            projActive[fighter] = false;
                                            if (facingLeft[fighter]) {
                                                queueProjectile(posX[fighter] - 60, posY[fighter] - 30,
                                                        facingLeft[fighter], fighter);
                                            } else {
                                                queueProjectile(posX[fighter] + 60, posY[fighter] - 30,
                                                        facingLeft[fighter], fighter);
                                            }
                                        }
                                        if (projFrame[fighter] > 15 && stateFrame[fighter] < 6) {
                                            projFrame[fighter] = 15;
                                        }
                                    }
                                    if (stateFrame[fighter] >= 6) {
                                        if (stateFrame[fighter] == 6) {
                                            projFrame[fighter] = 14;
                                        }
                                        if (projFrame[fighter] == 14) {
                                            projActive[fighter] = false;
                                            if (facingLeft[fighter]) {
                                                queueProjectile(posX[fighter] - 90, posY[fighter] - 10,
                                                        facingLeft[fighter], fighter);
                                            } else {
                                                queueProjectile(posX[fighter] + 90, posY[fighter] - 10,
                                                        facingLeft[fighter], fighter);
                                            }
                                        }
                                        if (projFrame[fighter] == 15) {
                                            projActive[fighter] = false;
                                            if (facingLeft[fighter]) {
                                                queueProjectile(posX[fighter] - 90, posY[fighter] - 30,
                                                        facingLeft[fighter], fighter);
                                            } else {
                                                queueProjectile(posX[fighter] + 90, posY[fighter] - 30,
                                                        facingLeft[fighter], fighter);
                                            }
                                        }
                                    }
                                    projFrame[fighter]++;
                                }
                                frameStarts = new int[] { 35, 32, 32, 0 };
                                frameEnds = new int[] { 36, 33, 32, 0 };
                                break;

                            // Knock-up: pushed backward 16 and upward 8 a tick until y 118, four
                            // ticks from the ground, then the landing phase.
                            case 21:
                                velY[fighter] = -8;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = 16;
                                } else {
                                    velX[fighter] = -16;
                                }
                                if (posY[fighter] <= 118) {
                                    actionState[fighter] = 22;
                                }
                                frameStarts = new int[] { 38, 41, 34, 0 };
                                frameEnds = new int[] { 38, 41, 34, 0 };
                                break;

                            // Landing: keeps sliding back until the body box reaches the floor
                            // line at 177, then holds for five ticks before returning to idle.
                            case 22:
                                velY[fighter] = 8;
                                if (facingLeft[fighter]) {
                                    velX[fighter] = 16;
                                } else {
                                    velX[fighter] = -16;
                                }
                                if (posY[fighter] + bodyHeights[fighterType[fighter]][animFrame[fighter]] / 2 >= 177) {
                                    stateFrame[fighter]++;
                                    velY[fighter] = 0;
                                    velX[fighter] = 0;
                                    if (stateFrame[fighter] >= 5) {
                                        actionState[fighter] = 0;
                                        stateFrame[fighter] = 0;
                                    }
                                }
                                frameStarts = new int[] { 39, 42, 35, 0 };
                                frameEnds = new int[] { 39, 42, 35, 0 };
                                break;

                            // Hit stun: the stunned fighter is carried along with the attacker's
                            // horizontal motion, except while the attacker recoils in 8 or 12.
                            case 23:
                                if (fighter == 1 && actionState[0] != 8 && actionState[0] != 12) {
                                    velX[1] = velX[0];
                                    velY[1] = 0;
                                }
                                if (fighter == 0 && actionState[1] != 8 && actionState[1] != 12) {
                                    velX[0] = velX[1];
                                    velY[0] = 0;
                                }
                                frameStarts = new int[] { 37, 40, 33, 0 };
                                frameEnds = new int[] { 37, 40, 33, 0 };
                                break;

                            // Shot windup: fixes the projectile frame per type (1 or 10). After
                            // its window plays three times it moves to firing (25).
                            case 24:
                                velX[fighter] = 0;
                                velY[fighter] = 0;
                                if (fighterType[fighter] == 0) {
                                    projFrame[fighter] = 1;
                                }
                                if (fighterType[fighter] == 1) {
                                    projFrame[fighter] = 10;
                                }
                                frameStarts = new int[] { 15, 37, 37, 0 };
                                frameEnds = new int[] { 15, 38, 37, 0 };
                                break;

                            // Firing. Type 0 walks forward 4 a tick beside a projectile that is
                            // placed once and then carried by projVelX, cycling frames 2 and 3
                            // until stateFrame reaches 7. Type 1 fires at 16 a tick and ends when
                            // the projectile leaves x 0 to 220. Type 2 throws nothing; it lunges
                            // 16 and ends at its window end.
                            case 25:
                                if (fighterType[fighter] == 0) {
                                    if (facingLeft[fighter]) {
                                        velX[fighter] = -4;
                                    } else {
                                        velX[fighter] = 4;
                                    }
                                    velY[fighter] = 0;
                                    stateFrame[fighter]++;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 5, posY[fighter] - 5, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -4;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 5, posY[fighter] - 5, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 4;
                                        projVelY[fighter] = 0;
                                    }
                                    projFrame[fighter]++;
                                }
                                if (fighterType[fighter] == 1) {
                                    velX[fighter] = 0;
                                    velY[fighter] = 0;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 5, posY[fighter] - 5, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -16;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 5, posY[fighter] - 5, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 16;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (fighterType[fighter] == 2) {
                                    if (facingLeft[fighter]) {
                                        velX[fighter] = -16;
                                    } else {
                                        velX[fighter] = 16;
                                    }
                                    velY[fighter] = 0;
                                }
                                frameStarts = new int[] { 16, 39, 38, 0 };
                                frameEnds = new int[] { 16, 39, 39, 0 };
                                break;

                            // Type 1 follow-up, scripted by stateFrame. Step 1 shows frame 12 and
                            // step 2 frame 13; steps 3 and 4 send a frame 14 streak at 128 a tick.
                            // Five more rounds follow, each showing glow frames 12 and 13 then a
                            // frame 14 streak at 64 a tick, anchored from 13 above the centre down
                            // to 24 below it. Step 25 clears everything and moves to 27.
                            case 26:
                                velX[fighter] = 0;
                                velY[fighter] = 0;
                                stateFrame[fighter]++;
                                if (stateFrame[fighter] < 2) {
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 10, posY[fighter] - 26, facingLeft[fighter],
                                                fighter);
                                    } else {
                                        queueProjectile(posX[fighter] + 10, posY[fighter] - 26, facingLeft[fighter],
                                                fighter);
                                    }
                                }
                                if (stateFrame[fighter] == 2) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 13;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 10, posY[fighter] - 26, facingLeft[fighter],
                                                fighter);
                                    } else {
                                        queueProjectile(posX[fighter] + 10, posY[fighter] - 26, facingLeft[fighter],
                                                fighter);
                                    }
                                }
                                if (stateFrame[fighter] >= 3 && stateFrame[fighter] < 5) {
                                    if (stateFrame[fighter] == 3) {
                                        projActive[fighter] = false;
                                    }
                                    projFrame[fighter] = 14;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 22, posY[fighter] - 26, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -128;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 22, posY[fighter] - 26, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 128;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 5) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 12;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 20, posY[fighter] - 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 20, posY[fighter] - 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 6) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 13;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 20, posY[fighter] - 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 20, posY[fighter] - 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] >= 7 && stateFrame[fighter] < 9) {
                                    if (stateFrame[fighter] == 7) {
                                        projActive[fighter] = false;
                                    }
                                    projFrame[fighter] = 14;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 30, posY[fighter] - 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -64;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 30, posY[fighter] - 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 64;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 9) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 12;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 28, posY[fighter], facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 28, posY[fighter], facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 10) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 13;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 28, posY[fighter], facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 28, posY[fighter], facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] >= 11 && stateFrame[fighter] < 13) {
                                    if (stateFrame[fighter] == 11) {
                                        projActive[fighter] = false;
                                    }
                                    projFrame[fighter] = 14;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 38, posY[fighter], facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -64;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 38, posY[fighter], facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 64;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 13) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 12;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 18, posY[fighter] + 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 18, posY[fighter] + 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 14) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 13;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 18, posY[fighter] + 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 18, posY[fighter] + 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] >= 15 && stateFrame[fighter] < 17) {
                                    if (stateFrame[fighter] == 15) {
                                        projActive[fighter] = false;
                                    }
                                    projFrame[fighter] = 14;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 32, posY[fighter] + 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -64;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 32, posY[fighter] + 13, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 64;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 17) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 12;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 4, posY[fighter] + 20, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 4, posY[fighter] + 20, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 18) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 13;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 4, posY[fighter] + 20, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 4, posY[fighter] + 20, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] >= 19 && stateFrame[fighter] < 21) {
                                    if (stateFrame[fighter] == 19) {
                                        projActive[fighter] = false;
                                    }
                                    projFrame[fighter] = 14;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 14, posY[fighter] + 20, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -64;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 14, posY[fighter] + 20, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 64;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 21) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 12;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] + 10, posY[fighter] + 24, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] - 10, posY[fighter] + 24, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 22) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = 13;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 10, posY[fighter] + 24, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 10, posY[fighter] + 24, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] >= 23 && stateFrame[fighter] < 25) {
                                    if (stateFrame[fighter] == 23) {
                                        projActive[fighter] = false;
                                    }
                                    projFrame[fighter] = 14;
                                    if (facingLeft[fighter]) {
                                        queueProjectile(posX[fighter] - 20, posY[fighter] + 24, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = -64;
                                        projVelY[fighter] = 0;
                                    } else {
                                        queueProjectile(posX[fighter] + 20, posY[fighter] + 24, facingLeft[fighter],
                                                fighter);
                                        projVelX[fighter] = 64;
                                        projVelY[fighter] = 0;
                                    }
                                }
                                if (stateFrame[fighter] == 25) {
                                    projActive[fighter] = false;
                                    projFrame[fighter] = -1;
                                    stateFrame[fighter] = 0;
                                    actionState[fighter] = 27;
                                    projVelX[fighter] = 0;
                                    projVelY[fighter] = 0;
                                }
                                frameStarts = new int[] { 0, 34, 0, 0 };
                                frameEnds = new int[] { 0, 34, 0, 0 };
                                break;

                            // Type 1's recovery after the follow-up; it returns to idle with 100
                            // ms ticks at its window end.
                            case 27:
                                velY[fighter] = 0;
                                velX[fighter] = 0;
                                frameStarts = new int[] { 0, 35, 0, 0 };
                                frameEnds = new int[] { 0, 36, 0, 0 };
                                break;

                            // Dashes: 28 moves 16 a tick in the facing direction and 29 away from
                            // it. Both end at their window end and clear the tap counters, so
                            // another dash needs a new double tap.
                            case 28:
                                if (facingLeft[fighter]) {
                                    velX[fighter] = -16;
                                } else {
                                    velX[fighter] = 16;
                                }
                                velY[fighter] = 0;
                                frameStarts = new int[] { 8, 7, 5, 0 };
                                frameEnds = new int[] { 8, 7, 5, 0 };
                                break;

                            case 29:
                                if (facingLeft[fighter]) {
                                    velX[fighter] = 16;
                                } else {
                                    velX[fighter] = -16;
                                }
                                velY[fighter] = 0;
                                frameStarts = new int[] { 9, 8, 6, 0 };
                                frameEnds = new int[] { 9, 8, 6, 0 };
                                break;

                            // Guards: the guarding fighter stands still unless pushed, taking the
                            // attacker's horizontal velocity when the attacker is not recoiling in
                            // 8 or 12. A guard lasts four window ends.
                            case 30:
                                velX[fighter] = 0;
                                velY[fighter] = 0;
                                if (fighter == 1 && actionState[0] != 8 && actionState[0] != 12) {
                                    velX[1] = velX[0];
                                    velY[1] = 0;
                                }
                                if (fighter == 0 && actionState[1] != 8 && actionState[1] != 12) {
                                    velX[0] = velX[1];
                                    velY[0] = 0;
                                }
                                frameStarts = new int[] { 40, 43, 40, 0 };
                                frameEnds = new int[] { 40, 43, 40, 0 };
                                break;

                            case 31:
                                velX[fighter] = 0;
                                velY[fighter] = 0;
                                if (fighter == 1 && actionState[0] != 8 && actionState[0] != 12) {
                                    velX[1] = velX[0];
                                    velY[1] = 0;
                                }
                                if (fighter == 0 && actionState[1] != 8 && actionState[1] != 12) {
                                    velX[0] = velX[1];
                                    velY[0] = 0;
                                }
                                frameStarts = new int[] { 41, 44, 41, 0 };
                                frameEnds = new int[] { 41, 44, 41, 0 };
                                break;

                            // Winner's pose after a round.
                            case 32:
                                velX[fighter] = 0;
                                velY[fighter] = 0;
                                frameStarts = new int[] { 35, 28, 36, 0 };
                                frameEnds = new int[] { 36, 30, 36, 0 };
                                break;
                        }

                        // 静止且不在出招中时回到待机状态
                        if (velX[fighter] == 0 && velY[fighter] == 0 && animFrame[fighter] <= 7
                                && screenState == 8 && moveDirection == 0 && playerChoice == 0
                                && actionState[fighter] != 23
                                && actionState[fighter] != 13
                                && actionState[fighter] != 6
                                && actionState[fighter] != 9
                                && actionState[fighter] != 24
                                && actionState[fighter] != 25
                                && actionState[fighter] != 20
                                && actionState[fighter] != 16
                                && actionState[fighter] != 17
                                && actionState[fighter] != 28
                                && actionState[fighter] != 29
                                && actionState[fighter] != 30
                                && actionState[fighter] != 31
                                || velX[fighter] == 0 && velY[fighter] == 0 && animFrame[fighter] <= 6
                                && screenState == 8 && moveDirection == 0 && playerChoice == 1
                                && actionState[fighter] != 23
                                && actionState[fighter] != 13
                                && actionState[fighter] != 6
                                && actionState[fighter] != 9
                                && actionState[fighter] != 24
                                && actionState[fighter] != 25
                                && actionState[fighter] != 20
                                && actionState[fighter] != 16
                                && actionState[fighter] != 17
                                && actionState[fighter] != 28
                                && actionState[fighter] != 29
                                && actionState[fighter] != 30
                                && actionState[fighter] != 31
                                && actionState[fighter] != 26
                                && actionState[fighter] != 27
                                || velX[fighter] == 0 && velY[fighter] == 0 && animFrame[fighter] <= 4
                                && screenState == 8 && moveDirection == 0 && playerChoice == 2
                                && actionState[fighter] != 23
                                && actionState[fighter] != 13
                                && actionState[fighter] != 6
                                && actionState[fighter] != 9
                                && actionState[fighter] != 24
                                && actionState[fighter] != 25
                                && actionState[fighter] != 20
                                && actionState[fighter] != 16
                                && actionState[fighter] != 17
                                && actionState[fighter] != 28
                                && actionState[fighter] != 29
                                && actionState[fighter] != 30
                                && actionState[fighter] != 31) {
                            // The three alternatives differ only in the frame bound, which
                            // playerChoice selects: 7 for type 0, 6 for type 1 and 4 for type 2,
                            // the last walk frame of each. The type 1 alternative also excludes 26
                            // and 27. A fighter at rest in those frames with no direction held
                            // drops back to idle.
                            actionState[fighter] = 0;
                        }

                        // Frame pacing: most actions step every third tick, idle every second idle
                        // tick, and the super (20) and walking (1) every tick; knock-up and
                        // landing (21, 22) hold their frame.
                        if (actionState[fighter] != 0 && actionState[fighter] != 20) {
                            if (actionState[fighter] != 0 && actionState[fighter] != 20 && actionState[fighter] != 1
                                    && frameCount % 3 == 0 && actionState[fighter] != 21
                                    && actionState[fighter] != 22) {
                                animFrame[fighter]++;
                            }
                        } else {
                            if (actionState[fighter] == 0) {
                                idleCounter[fighter]++;
                                if (idleCounter[fighter] % 2 == 0) {
                                    animFrame[fighter]++;
                                }
                            }

                            if (actionState[fighter] == 20) {
                                animFrame[fighter]++;
                            }
                        }

                        if (actionState[fighter] == 1) {
                            animFrame[fighter]++;
                        }
                        // The player cannot walk into the opponent. Moving right while left of it
                        // and under 25 pixels away, or the mirror case, cancels the step; reeling,
                        // stunned and guarding states are exempt, so pushes still apply. For posX
                        // 100 and 120 the difference is -20, inside -25, so a rightward step
                        // stops.
                        if (posX[0] - posX[1] > -25 && moveDirection == 2
                                && posX[0] < posX[1] && actionState[0] != 21 && actionState[0] != 22
                                && actionState[0] != 23 && actionState[0] != 30 && actionState[0] != 31) {
                            velX[0] = 0;
                        }
                        if (posX[0] - posX[1] < 25 && moveDirection == 1
                                && posX[0] > posX[1] && actionState[0] != 21 && actionState[0] != 22
                                && actionState[0] != 23 && actionState[0] != 30 && actionState[0] != 31) {
                            velX[0] = 0;
                        }
                        // A horizontal move applies only inside x 15 to 161, or when it heads back
                        // inward from outside.
                        if ((posX[fighter] >= 15 || (posX[fighter] < 15 && velX[fighter] > 0))
                                && (posX[fighter] <= 161 || (posX[fighter] > 161 && velX[fighter] < 0))
                                && camOffset <= 176) {
                            posX[fighter] += velX[fighter];
                        }
                        // Vertical moves and projectile moves are not bounded here.
                        posY[fighter] += velY[fighter];
                        projX[fighter] += projVelX[fighter];
                        projY[fighter] += projVelY[fighter];

                        // Standing and walking fighters are snapped to ground level, which also
                        // absorbs any last falling step taken on the landing tick.
                        if ((actionState[fighter] == 0 || actionState[fighter] == 1)
                                && posY[fighter] != 150) {
                            posY[fighter] = 150;
                        }

                        // If the frame lies outside the new action's window, for example right
                        // after a state change, it jumps to the window's start. keyPressed sets
                        // those same start frames directly, so the first frame drawn matches.
                        if (animFrame[fighter] < frameStarts[fighterType[fighter]] ||
                                animFrame[fighter] > frameEnds[fighterType[fighter]]) {
                            animFrame[fighter] = frameStarts[fighterType[fighter]];
                        }

                        // Transitions run when the window's last frame is showing. For one-frame
                        // windows that happens every tick, so counters such as stateFrame time
                        // those actions.
                        if (animFrame[fighter] == frameEnds[fighterType[fighter]]) {
                            switch (actionState[fighter]) {
                                // The jump windup lasts until the type switch above has counted
                                // two ticks.
                                case 3:
                                    if (stateFrame[fighter] == 2) {
                                        actionState[fighter] = 4;
                                        stateFrame[fighter] = 0;
                                    }
                                    break;

                                case 6:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] > 2) {
                                        stateFrame[fighter] = 0;
                                        // Continuing the chain needs the fighters still within the
                                        // type's column-0 range; otherwise the chain ends at idle.
                                        if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[fighter]][0] &&
                                                actionState[fighter] != 30 && actionState[fighter] != 31) {
                                            actionState[fighter] = 7;
                                        } else {
                                            actionState[fighter] = 0;
                                        }
                                    }
                                    break;

                                // 7 goes on to the finisher 8, which returns to idle at its own
                                // window end.
                                case 7:
                                    actionState[fighter] = 8;
                                    break;

                                case 8:
                                    actionState[fighter] = 0;
                                    break;

                                case 9:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] > 2) {
                                        stateFrame[fighter] = 0;
                                        // The 9 chain continues to 10 only within column-1 range.
                                        if (Math.abs(posX[0] - posX[1]) <= hitRanges[fighterType[fighter]][1] &&
                                                actionState[fighter] != 30 && actionState[fighter] != 31) {
                                            actionState[fighter] = 10;
                                        } else {
                                            actionState[fighter] = 0;
                                        }
                                    }
                                    break;

                                case 10:
                                    actionState[fighter] = 11;
                                    break;

                                case 11:
                                    actionState[fighter] = 12;
                                    break;

                                case 12:
                                    actionState[fighter] = 0;
                                    break;

                                // Leaving the super windup needs projFrame past 1. Type 0 then
                                // starts 20 at projFrame 5, type 2 at 14, and type 1 keeps its
                                // current frame.
                                case 13:
                                    if (fighterType[fighter] == 0 && projFrame[fighter] > 1) {
                                        projActive[fighter] = false;
                                        stateFrame[fighter] = 0;
                                        projFrame[fighter] = 5;
                                        actionState[fighter] = 20;
                                    }
                                    if (fighterType[fighter] == 1) {
                                        if (projFrame[fighter] > 1) {
                                            projActive[fighter] = false;
                                            stateFrame[fighter] = 0;
                                            actionState[fighter] = 20;
                                        }
                                    } else if (fighterType[fighter] == 2 && projFrame[fighter] > 1) {
                                        projActive[fighter] = false;
                                        stateFrame[fighter] = 0;
                                        projFrame[fighter] = 14;
                                        actionState[fighter] = 20;
                                    }
                                    break;

                                // Crouch attacks play their window three times; the player then
                                // returns to crouch and the computer to walking.
                                case 16:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] >= 3) {
                                        stateFrame[fighter] = 0;
                                        if (fighter == 0) {
                                            actionState[0] = 2;
                                        } else if (fighter == 1) {
                                            actionState[1] = 1;
                                        }
                                    }
                                    break;

                                case 17:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] >= 3) {
                                        stateFrame[fighter] = 0;
                                        if (fighter == 0) {
                                            actionState[0] = 2;
                                        } else if (fighter == 1) {
                                            actionState[1] = 1;
                                        }
                                    }
                                    break;

                                // Super endings: type 0 ends when projFrame reaches 9, and type 2
                                // at 17 once stateFrame is past 6, both restoring 100 ms ticks.
                                // Type 1 goes straight to its follow-up 26 with projFrame 12.
                                case 20:
                                    if (fighterType[fighter] == 0 && projFrame[fighter] == 9) {
                                        actionState[fighter] = 0;
                                        stateFrame[fighter] = 0;
                                        projActive[fighter] = false;
                                        projFrame[fighter] = -1;
                                        frameDelay = 100;
                                    }
                                    if (fighterType[fighter] == 1) {
                                        projFrame[fighter] = 12;
                                        actionState[fighter] = 26;
                                    } else if (fighterType[fighter] == 2 && projFrame[fighter] == 17 &&
                                            stateFrame[fighter] > 6) {
                                        actionState[fighter] = 0;
                                        stateFrame[fighter] = 0;
                                        projActive[fighter] = false;
                                        projFrame[fighter] = -1;
                                        frameDelay = 100;
                                    }
                                    break;

                                // Stun ends after seven window ends: in the air the fighter falls
                                // (5), and on the ground it resets to idle at frame 0.
                                case 23:
                                    stunFrames[fighter]++;
                                    if (stunFrames[fighter] > 6) {
                                        if (posY[fighter] < 150) {
                                            actionState[fighter] = 5;
                                            stunFrames[fighter] = 0;
                                        } else if (posY[fighter] >= 150) {
                                            animFrame[fighter] = 0;
                                            actionState[fighter] = 0;
                                            stunFrames[fighter] = 0;
                                        }
                                    }
                                    break;

                                // The shot windup moves to firing after three window ends.
                                case 24:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] == 3) {
                                        stateFrame[fighter] = 0;
                                        actionState[fighter] = 25;
                                    }
                                    break;

                                // Shot endings per type. Type 0 loops its projectile frames back
                                // to 2 until stateFrame reaches 7; type 1 ends once the projectile
                                // leaves x 0 to 220; type 2 stops its lunge.
                                case 25:
                                    if (fighterType[fighter] == 0) {
                                        if (projFrame[fighter] > 3 && stateFrame[fighter] < 7) {
                                            projFrame[fighter] = 2;
                                        }
                                        if (projFrame[fighter] > 3 && stateFrame[fighter] == 7) {
                                            actionState[fighter] = 0;
                                            projFrame[fighter] = -1;
                                            projActive[fighter] = false;
                                            stateFrame[fighter] = 0;
                                            projVelX[fighter] = 0;
                                            projVelY[fighter] = 0;
                                        }
                                    }
                                    if (fighterType[fighter] == 1 && (projX[fighter] > 220 || projX[fighter] < 0)) {
                                        actionState[fighter] = 0;
                                        projFrame[fighter] = -1;
                                        projActive[fighter] = false;
                                        projVelX[fighter] = 0;
                                        projVelY[fighter] = 0;
                                    }
                                    if (fighterType[fighter] == 2) {
                                        velX[fighter] = 0;
                                        actionState[fighter] = 0;
                                    }
                                    break;

                                case 26:
                                    if (fighterType[fighter] == 1) {
                                    }
                                    break;

                                case 27:
                                    if (fighterType[fighter] == 1) {
                                        actionState[fighter] = 0;
                                        frameDelay = 100;
                                    }
                                    break;

                                // Dash over: velocities and both tap counters are reset.
                                case 28:
                                    velY[fighter] = 0;
                                    velX[fighter] = 0;
                                    leftTaps = 0;
                                    rightTaps = 0;
                                    actionState[fighter] = 0;
                                    break;

                                case 29:
                                    velY[fighter] = 0;
                                    velX[fighter] = 0;
                                    leftTaps = 0;
                                    rightTaps = 0;
                                    actionState[fighter] = 0;
                                    break;

                                // Guards end after four window ends.
                                case 30:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] >= 4) {
                                        actionState[fighter] = 0;
                                        stateFrame[fighter] = 0;
                                    }
                                    break;

                                case 31:
                                    stateFrame[fighter]++;
                                    if (stateFrame[fighter] >= 4) {
                                        actionState[fighter] = 0;
                                        stateFrame[fighter] = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                    // Computer's projectile against the player: the centre gaps must be within
                    // half the body plus half the projectile box on both axes, unless the player
                    // is already knocked up, landing or stunned.
                    if (projActive[1] && projFrame[1] >= 0 &&
                            Math.abs(projX[1] - posX[0]) <= bodyWidths[fighterType[0]][animFrame[0]] / 2
                                    + projWidths[projFrame[1]] / 2
                            && Math.abs(projY[1] - posY[0]) <= bodyHeights[fighterType[0]][animFrame[0]] / 2
                                    + projHeights[projFrame[1]] / 2
                            && actionState[0] != 21 && actionState[0] != 22 && actionState[0] != 23) {
                        // Same guard rule as melee. An unguarded hit costs 6 health, adds 4 power
                        // and knocks the player up.
                        if (((facingLeft[0] && rightPressed) || (!facingLeft[0] && leftPressed))
                                && actionState[0] != 20 && actionState[0] != 21 && actionState[0] != 22 &&
                                actionState[0] != 24 && actionState[0] != 25 && actionState[0] != 26 &&
                                actionState[0] != 27 && actionState[0] != 18 && actionState[0] != 19 &&
                                actionState[0] != 13 && actionState[0] != 14 && actionState[0] != 15
                                && actionState[0] != 3 && actionState[0] != 4 && actionState[0] != 5) {
                            actionState[0] = 30;
                        } else if ((facingLeft[0] && !rightPressed) || (!facingLeft[0] && !leftPressed)) {
                            actionState[0] = 21;
                            playerHealthX += 6;
                            powerMeter += 4;
                        }
                        if (powerMeter > 38) {
                            powerMeter = 38;
                        }
                        // The player's own projectile is cancelled and normal tick speed restored;
                        // the computer's projectile is not cleared here.
                        frameDelay = 100;
                        projActive[0] = false;
                        projFrame[0] = -1;
                        projVelX[0] = 0;
                        projVelY[0] = 0;
                    }

                    // Player's projectile against the computer, with the same coin flips as melee
                    // contact. An unguarded hit costs 6 health and adds 4 power. This clears the
                    // computer's own projectile, not the player's.
                    if (projActive[0] && projFrame[0] >= 0 &&
                            Math.abs(projX[0] - posX[1]) <= bodyWidths[fighterType[1]][animFrame[1]] / 2
                                    + projWidths[projFrame[0]] / 2
                            && Math.abs(projY[0] - posY[1]) <= bodyHeights[fighterType[1]][animFrame[1]] / 2
                                    + projHeights[projFrame[0]] / 2
                            && actionState[1] != 21 && actionState[1] != 22 && actionState[1] != 23) {
                        if (Math.abs(random.nextInt() % 2) == 0 && actionState[1] != 20 &&
                                actionState[1] != 21 && actionState[1] != 22 && actionState[1] != 24 &&
                                actionState[1] != 25 && actionState[1] != 26 && actionState[1] != 27 &&
                                actionState[1] != 18 && actionState[1] != 19 && actionState[1] != 13 &&
                                actionState[1] != 14 && actionState[1] != 15 && actionState[1] != 3 &&
                                actionState[1] != 4 && actionState[1] != 5 && actionState[0] != 28 &&
                                actionState[0] != 29) {

                            if (actionState[1] != 2 && actionState[1] != 16
                                    && actionState[1] != 17) {
                                actionState[1] = 30;
                            } else {
                                actionState[1] = 31;
                            }

                        } else if (Math.abs(random.nextInt() % 2) != 0) {
                            actionState[1] = 21;
                            cpuHealth -= 6;
                            cpuPowerX -= 4;
                        }
                        if (cpuPowerX < 117) {
                            cpuPowerX = 117;
                        }
                        frameDelay = 100;
                        projActive[1] = false;
                        projFrame[1] = -1;
                        projVelX[1] = 0;
                        projVelY[1] = 0;
                    }

                }

                // The camera scrolls 4 a tick while the player moves right past the screen centre,
                // and back while it moves left of the centre. Steps of 4 from 0 keep camOffset a
                // multiple of 4, so it stops at 0 exactly, and it is capped at 176.
                if (posX[0] > screenWidth / 2 && velX[0] > 0) {
                    camShiftStep = 4;
                    camOffset += camShiftStep;
                } else if (camOffset > 0 && velX[0] < 0 && posX[0] < screenWidth / 2) {
                    camShiftStep = -4;
                    camOffset += camShiftStep;
                }

                if (velX[0] == 0) {
                    camShiftStep = 0;
                }
                if (camOffset > 176) {
                    camOffset = 176;
                }
                break;

            case 10: // 载入下一关
                try {
                    // First step of the next-stage load: a new background and the one fighter type
                    // that is neither the player's nor the previous opponent's. With player 0 and
                    // previous opponent 1, type 2 is placed in slot 1; initFighter(playerChoice)
                    // also resets the player's slot.
                    if (progress == 0) {
                        titleImage = null;
                        titleImage = Image.createImage("/title2.png");

                        switch (playerChoice) {
                            case 0:
                                initFighter(0);
                                switch (cpuChoice) {
                                    case 1:
                                        initFighter(2);
                                        break;
                                    case 2:
                                        initFighter(1);
                                        break;
                                }
                                break;

                            case 1:
                                initFighter(1);
                                switch (cpuChoice) {
                                    case 0:
                                        initFighter(2);
                                        break;
                                    case 2:
                                        initFighter(0);
                                        break;
                                }
                                break;

                            case 2:
                                initFighter(2);
                                switch (cpuChoice) {
                                    case 0:
                                        initFighter(1);
                                        break;
                                    case 1:
                                        initFighter(0);
                                        break;
                                }
                                break;
                        }
                        // cpuChoice now follows the new opponent, so the icon and the facing code
                        // in update use the right type.
                        cpuChoice = fighterType[1];

                        // The type that is in neither slot has its frames released; the player's
                        // frames stay loaded.
                        for (int idx = 0; idx < 3; idx++) {
                            if (idx != fighterType[0] && idx != fighterType[1]) {
                                switch (idx) {
                                    case 0:
                                        for (int i = 0; i < 42; i++) {
                                            player1Images[i] = null;
                                        }
                                        break;

                                    case 1:
                                        for (int i = 0; i < 45; i++) {
                                            player2Images[i] = null;
                                        }
                                        break;

                                    case 2:
                                        for (int i = 0; i < 42; i++) {
                                            player3Images[i] = null;
                                        }
                                        break;
                                }
                            }
                        }
                    }

                    // Frames are loaded only into null entries, so the player's retained frames
                    // are not fetched again and the new opponent's set is filled in over 23 steps.
                    for (int i = 0; i < 2; i++) {
                        switch (fighterType[i]) {
                            case 0:
                                if (progress * 2 < 42 && player1Images[progress * 2] == null) {
                                    player1Images[progress * 2] = Image
                                            .createImage("/Player1" + (progress * 2) + ".png");
                                }
                                if (progress * 2 + 1 < 42 && player1Images[progress * 2 + 1] == null) {
                                    player1Images[progress * 2 + 1] = Image
                                            .createImage("/Player1" + (progress * 2 + 1) + ".png");
                                }
                                break;

                            case 1:
                                if (progress * 2 < 45 && player2Images[progress * 2] == null) {
                                    player2Images[progress * 2] = Image
                                            .createImage("/Player2" + (progress * 2) + ".png");
                                }
                                if (progress * 2 + 1 < 45 && player2Images[progress * 2 + 1] == null) {
                                    player2Images[progress * 2 + 1] = Image
                                            .createImage("/Player2" + (progress * 2 + 1) + ".png");
                                }
                                break;

                            case 2:
                                if (progress * 2 < 42 && player3Images[progress * 2] == null) {
                                    player3Images[progress * 2] = Image
                                            .createImage("/Player3" + (progress * 2) + ".png");
                                }
                                if (progress * 2 + 1 < 42 && player3Images[progress * 2 + 1] == null) {
                                    player3Images[progress * 2 + 1] = Image
                                            .createImage("/Player3" + (progress * 2 + 1) + ".png");
                                }
                                break;
                        }
                    }
                    // Round wins from the first match are cleared before the second fight starts.
                    if (progress >= 23) {
                        p1Won[0] = false;
                        p1Won[1] = false;
                        p2Won[0] = false;
                        p2Won[1] = false;
                        frameDelay = 100;
                        setState(8);
                    }
                    progress++;
                } catch (Exception e) {
                    System.out.println("image err" + progress);
                }
                break;

            case 11: // 角色选择界面载入
                // Select-screen load: step 1 loads portraits and focus images, step 3 the option
                // tiles and step 8 the backdrop; after step 10 the select screen shows. A failed
                // load is ignored and leaves the image null.
                progress++;
                try {
                    switch (progress) {
                        case 1:
                            for (int idx = 0; idx < 3; idx++) {
                                tapPlayerImages[idx] = Image.createImage("/TapPlayer" + idx + ".png");
                                tabFocusImages[idx] = Image.createImage("/TabFoud" + idx + ".png");
                            }
                            break;

                        case 3:
                            for (int idx = 0; idx < 2; idx++) {
                                tapOp0Images[idx] = Image.createImage("/TapPlayerOp0" + idx + ".png");
                                tapOp1Images[idx] = Image.createImage("/TapPlayerOp1" + idx + ".png");
                                tapOp2Images[idx] = Image.createImage("/TapPlayerOp2" + idx + ".png");
                                tapOp3Images[idx] = Image.createImage("/TapPlayerOp3" + idx + ".png");
                            }
                            break;

                        case 8:
                            tabBackImage = Image.createImage("/tabback.png");
                            break;
                    }
                } catch (Exception e) {
                }
                if (progress > 10) {
                    setState(6);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Turns latched key presses into menu moves and screen changes. Select, pause and centre are
     * checked in that order, and each returns once handled; the direction latches follow. In a
     * fight, the held-key mask then drives walking, dashing and diagonal jumps every tick.
     */
    public final void handleInput() {
        if (selectPressed) {
            switch (screenState) {
                // Main menu: entry 0 frees the menu art, resets match state and loads the select
                // screen; entry 1 opens settings, 2 opens help and 3 exits the midlet.
                case 2:
                    switch (menuIndex) {
                        case 0:
                            releaseMenuImages();
                            resetState();
                            setState(11);
                            break;

                        case 1:
                            setState(4);
                            break;

                        case 2:
                            setState(5);
                            break;

                        case 3:
                            try {
                                midlet.notifyDestroyed();
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;

                case 4:
                    // Settings has a single entry, so confirm toggles music; run starts or stops
                    // the track on the next tick.
                    if (musicOn[0]) {
                        musicOn[0] = false;
                    } else {
                        musicOn[0] = true;
                    }
                    selectPressed = false;
                    break;

                case 5:
                    // Confirm on the help pages only advances, stopping at page 3; the pause key
                    // leaves.
                    if (pageIndex < 3) {
                        pageIndex++;
                    } else {
                        pageIndex = 3;
                    }
                    break;

                case 6:
                    // The player's type goes to slot 0 because update has already copied the
                    // highlighted choice into playerChoice, and a coin flip picks one of the other
                    // two types for slot 1. The random option uses tapIndex, which matches
                    // playerChoice from that same earlier tick.
                    switch (menuIndex) {
                        case 0:
                            initFighter(0);
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                initFighter(1);
                                cpuChoice = 1;
                            } else {
                                initFighter(2);
                                cpuChoice = 2;
                            }
                            break;
                        case 1:
                            initFighter(1);
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                initFighter(0);
                                cpuChoice = 0;
                            } else {
                                initFighter(2);
                                cpuChoice = 2;
                            }
                            break;
                        case 2:
                            initFighter(2);
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                initFighter(1);
                                cpuChoice = 1;
                            } else {
                                initFighter(0);
                                cpuChoice = 0;
                            }
                            break;
                        case 3:
                            initFighter(tapIndex);
                            switch (tapIndex) {
                                case 0:
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        initFighter(1);
                                        cpuChoice = 1;
                                    } else {
                                        initFighter(2);
                                        cpuChoice = 2;
                                    }
                                    break;
                                case 1:
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        initFighter(0);
                                        cpuChoice = 0;
                                    } else {
                                        initFighter(2);
                                        cpuChoice = 2;
                                    }
                                    break;
                                case 2:
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        initFighter(0);
                                        cpuChoice = 0;
                                    } else {
                                        initFighter(1);
                                        cpuChoice = 1;
                                    }
                                    break;
                            }
                            break;
                    }
                    // State 7 then loads both fighters' frames before the fight.
                    setState(7);
                    break;

                // In a fight, confirm opens the in-fight menu; combat stops because update has no
                // branch for state 9.
                case 8:
                    try {
                        setState(9);
                    } catch (Exception e) {
                    }
                    break;

                case 9:
                    // In-fight menu: resume; new game through the select load with phase 1;
                    // settings or help marked as opened from here; or exit.
                    switch (menuIndex) {
                        case 0:
                            setState(8);
                            break;

                        case 1:
                            resetState();
                            initFighter(0);
                            setState(11);
                            phase = 1;
                            break;

                        case 2:
                            fromInFightMenu = true;
                            setState(4);
                            break;

                        case 3:
                            fromInFightMenu = true;
                            setState(5);
                            break;

                        case 4:
                            try {
                                midlet.notifyDestroyed();
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;

                case 14:
                    setState(2);
                    break;
            }
            selectPressed = false;
            return;
        }

        // Outside fights the pause key works as back. It leaves settings, and on help it turns
        // pages until the last one, then leaves. In a fight keyPressed has already consumed it.
        if (pausePressed) {
            switch (screenState) {
                case 4:
                    if (!fromInFightMenu) {
                        setState(2);
                        menuCursorY = 28;
                    } else {
                        setState(9);
                    }
                    break;

                case 5:
                    if (pageIndex < 3) {
                        pageIndex++;
                    } else {
                        if (!fromInFightMenu) {
                            setState(2);
                            menuCursorY = 28;
                        } else {
                            setState(9);
                            menuCursorY = 28;
                        }
                    }
                    break;

                default:
                    break;
            }
            pausePressed = false;
            return;
        }

        // The centre key mirrors confirm on the menus. In a fight it only clears its latch, since
        // keyPressed has already started the crouch.
        if (centerPressed) {
            switch (screenState) {
                case 2:
                    switch (menuIndex) {
                        case 0:
                            releaseMenuImages();
                            resetState();
                            setState(11);
                            break;

                        case 1:
                            setState(4);
                            break;

                        case 2:
                            setState(5);
                            break;

                        case 3:
                            try {
                                midlet.notifyDestroyed();
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;

                case 4:
                    if (musicOn[0]) {
                        musicOn[0] = false;
                    } else {
                        musicOn[0] = true;
                    }
                    selectPressed = false;
                    break;

                case 5:
                    if (pageIndex < 3) {
                        pageIndex++;
                    } else {
                        pageIndex = 3;
                    }
                    break;

                case 6:
                    switch (menuIndex) {
                        case 0:
                            initFighter(0);
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                initFighter(1);
                                cpuChoice = 1;
                            } else {
                                initFighter(2);
                                cpuChoice = 2;
                            }
                            break;
                        case 1:
                            initFighter(1);
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                initFighter(0);
                                cpuChoice = 0;
                            } else {
                                initFighter(2);
                                cpuChoice = 2;
                            }
                            break;
                        case 2:
                            initFighter(2);
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                initFighter(1);
                                cpuChoice = 1;
                            } else {
                                initFighter(0);
                                cpuChoice = 0;
                            }
                            break;
                        case 3:
                            initFighter(tapIndex);
                            switch (tapIndex) {
                                case 0:
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        initFighter(1);
                                        cpuChoice = 1;
                                    } else {
                                        initFighter(2);
                                        cpuChoice = 2;
                                    }
                                    break;
                                case 1:
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        initFighter(0);
                                        cpuChoice = 0;
                                    } else {
                                        initFighter(2);
                                        cpuChoice = 2;
                                    }
                                    break;
                                case 2:
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        initFighter(0);
                                        cpuChoice = 0;
                                    } else {
                                        initFighter(1);
                                        cpuChoice = 1;
                                    }
                                    break;
                            }
                            break;
                    }
                    setState(7);
                    break;

                case 8:
                    centerPressed = false;
                    break;

                case 9:
                    switch (menuIndex) {
                        case 0:
                            setState(8);
                            break;

                        case 1:
                            resetState();
                            initFighter(0);
                            setState(11);
                            phase = 1;
                            break;

                        case 2:
                            fromInFightMenu = true;
                            setState(4);
                            break;

                        case 3:
                            fromInFightMenu = true;
                            setState(5);
                            break;

                        case 4:
                            try {
                                midlet.notifyDestroyed();
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;

                case 14:
                    setState(2);
                    break;
            }
            centerPressed = false;
            return;
        }

        if (leftPressed) {
            switch (screenState) {
                // Left and right cycle the four select options with wrap-around.
                case 6:
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 3;
                    }
                    leftPressed = false;
                    break;
            }
            // 战斗中方向键保持按下状态
            if (screenState != 8) {
                leftPressed = false;
            }
        }

        if (rightPressed) {
            switch (screenState) {
                case 6:
                    if (menuIndex < 3) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                    rightPressed = false;
                    break;
            }
            if (screenState != 8) {
                rightPressed = false;
            }
        }

        if (upPressed) {
            switch (screenState) {
                // Up and down move the menu cursor and menuIndex together with wrap-around, so the
                // cursor row follows menuIndex at offset 28 + 20 * menuIndex.
                case 2:
                    menuCursorY -= 20;
                    if (menuCursorY < 28) {
                        menuCursorY = 88;
                    }
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 3;
                    }
                    break;

                // On the settings and help screens, up and down page within 0 to 3.
                case 4:
                case 5:
                    if (pageIndex > 0) {
                        pageIndex--;
                    } else {
                        pageIndex = 0;
                    }
                    break;

                case 8:
                    // In a fight after the countdown, up from idle starts a straight jump windup
                    // (3) at each type's windup frame.
                    if (frameCount >= 15) {
                        if (actionState[0] == 0) {
                            switch (playerChoice) {
                                case 0:
                                    animFrame[0] = 28;
                                    break;
                                case 1:
                                    animFrame[0] = 24;
                                    break;
                                case 2:
                                    animFrame[0] = 25;
                                    break;
                            }

                            jumpDir[0] = 0;
                            actionState[0] = 3;
                        }
                        upPressed = false;
                    }
                    break;

                case 9:
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 4;
                    }
                    break;
            }
            upPressed = false;
        }

        if (downPressed) {
            switch (screenState) {
                case 2:
                    menuCursorY += 20;
                    if (menuCursorY > 88) {
                        menuCursorY = 28;
                    }
                    if (menuIndex < 3) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                    break;

                case 4:
                case 5:
                    if (pageIndex < 3) {
                        pageIndex++;
                    } else {
                        pageIndex = 3;
                    }
                    break;

                case 8:
                    // Down from idle crouches (2) at each type's crouch frame; releasing the
                    // crouch key stands the player up again.
                    if (frameCount >= 15) {
                        if (actionState[0] == 0) {
                            switch (playerChoice) {
                                case 0:
                                    animFrame[0] = 10;
                                    break;
                                case 1:
                                    animFrame[0] = 9;
                                    break;
                                case 2:
                                    animFrame[0] = 7;
                                    break;
                            }
                            actionState[0] = 2;
                        }
                        downPressed = false;
                    }
                    break;

                case 9:
                    if (menuIndex < 4) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                    break;
            }
            downPressed = false;
        }

        switch (screenState) {
            case 6:
                return;

            case 8:
                // Movement waits for the countdown. After it, the player's velocity is rebuilt
                // from the held keys on every tick.
                if (!(frameCount >= 15)) {
                    break;
                }
                velX[0] = 0;
                velY[0] = 0;
                // NUM1 (bit 17) jumps up and to the left, and NUM3 (bit 19) up and to the right.
                // The player first turns to face the opponent if idle or walking.
                if (0 != (keyFlags & (1 << 17))) {
                    if (posX[0] < posX[1] && (actionState[0] == 0 || actionState[0] == 1)) {
                        facingLeft[0] = false;
                    } else if (posX[0] > posX[1] && (actionState[0] == 0 || actionState[0] == 1)) {
                        facingLeft[0] = true;
                    }
                    if (actionState[0] == 0) {
                        jumpDir[0] = 1;
                        actionState[0] = 3;
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 28;
                                break;
                            case 1:
                                animFrame[0] = 24;
                                break;
                            case 2:
                                animFrame[0] = 25;
                                break;
                        }
                    }
                } else if (0 != (keyFlags & (1 << 19))) {
                    if (posX[0] < posX[1] && (actionState[0] == 0 || actionState[0] == 1)) {
                        facingLeft[0] = false;
                    } else if (posX[0] > posX[1] && (actionState[0] == 0 || actionState[0] == 1)) {
                        facingLeft[0] = true;
                    }
                    if (actionState[0] == 0) {
                        jumpDir[0] = 2;
                        actionState[0] = 3;
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 28;
                                break;
                            case 1:
                                animFrame[0] = 24;
                                break;
                            case 2:
                                animFrame[0] = 25;
                                break;
                        }
                    }
                } else if (0 == (keyFlags & (1 << 23)) && 0 == (keyFlags & (1 << 25))) {
                    // Walking is skipped while NUM7 or NUM9 is held. A fresh press walks 4 a tick;
                    // a press within 1 to 3 ticks of a release dashes instead, toward the facing
                    // side (28) when the key points that way and away (29) otherwise.
                    if (0 != (keyFlags & (1 << 20))) {
                        if (leftTapFrames > 3) {
                            leftTapFrames = 0;
                            leftTaps = 0;
                        }
                        // 快速连按两次方向键触发冲刺
                        if (actionState[0] != 2 && screenState == 8 && leftTapFrames == 0) {
                            velX[0] = -4;
                        } else if (actionState[0] != 2 && screenState == 8 && leftTapFrames > 0
                                && leftTapFrames <= 3
                                && (actionState[0] == 0 || actionState[0] == 1)) {
                            if (facingLeft[0]) {
                                actionState[0] = 28;
                            } else {
                                actionState[0] = 29;
                            }
                        }
                        moveDirection = 1;
                    }
                    if (0 != (keyFlags & (1 << 22))) {
                        if (rightTapFrames > 3) {
                            rightTapFrames = 0;
                            rightTaps = 0;
                        }
                        if (actionState[0] != 2 && screenState == 8 && rightTapFrames == 0) {
                            velX[0] = 4;
                        } else if (actionState[0] != 2 && screenState == 8 && rightTapFrames > 0
                                && rightTapFrames <= 3
                                && (actionState[0] == 0 || actionState[0] == 1)) {
                            if (facingLeft[0]) {
                                actionState[0] = 29;
                            } else {
                                actionState[0] = 28;
                            }
                        }
                        moveDirection = 2;
                    }
                }
                // From an idle frame, any horizontal velocity starts walking at frame 2; in every
                // case the player turns to face the opponent.
                if (animFrame[0] == 0 || animFrame[0] == 1) {
                    if (velX[0] < 0) {
                        animFrame[0] = 2;
                        if (posX[0] < posX[1]) {
                            facingLeft[0] = false;
                        } else if (posX[0] > posX[1]) {
                            facingLeft[0] = true;
                        }
                        actionState[0] = 1;
                    } else if (velX[0] > 0) {
                        animFrame[0] = 2;
                        if (posX[0] < posX[1]) {
                            facingLeft[0] = false;
                        } else if (posX[0] > posX[1]) {
                            facingLeft[0] = true;
                        }
                        actionState[0] = 1;
                    }
                    if (velX[0] == 0) {
                        if (posX[0] < posX[1]) {
                            facingLeft[0] = false;
                        } else if (posX[0] > posX[1]) {
                            facingLeft[0] = true;
                        }
                    }
                } else if ((animFrame[0] >= 2 && animFrame[0] <= 7 && playerChoice == 0)
                        || (animFrame[0] >= 2 && animFrame[0] <= 6 && playerChoice == 1)
                        || (animFrame[0] >= 2 && animFrame[0] <= 4 && playerChoice == 2)) {
                    // During walk frames the player keeps facing the opponent.
                    if (velX[0] < 0) {
                        if (posX[0] < posX[1]) {
                            facingLeft[0] = false;
                        } else if (posX[0] > posX[1]) {
                            facingLeft[0] = true;
                        }
                    }
                    if (velX[0] > 0) {
                        if (posX[0] < posX[1]) {
                            facingLeft[0] = false;
                            return;
                        }
                        if (posX[0] > posX[1]) {
                            facingLeft[0] = true;
                            return;
                        }
                    }

                }
                break;

        }
    }

    /**
     * Restores round and match counters, full health, empty power and the 3-step countdown. Win
     * flags are cleared only once a match has been decided (slot 1 set), so a first-round win
     * survives the reset between rounds. Positions, actions and fighter types are left to
     * initFighter.
     */
    public final void resetState() {
        endFrames = 0;
        frameDelay = 100;
        if (p1Won[1]) {
            p1Won[0] = false;
            p1Won[1] = false;
        }
        if (p2Won[1]) {
            p2Won[0] = false;
            p2Won[1] = false;
        }
        paused = false;
        menuCursorY = 28;
        timeLeft = 3;
        tapFrame = 0;
        tapIndex = 0;
        moveDirection = 0;
        for (int idx = 0; idx < 2; idx++) {
            idleCounter[idx] = 0;
            stateFrame[idx] = 0;
            stunFrames[idx] = 0;
            projActive[idx] = false;
        }
        menuIndex = 0;
        tick = 0;
        progress = 0;
        leftTaps = 0;
        leftTapFrames = 0;
        rightTaps = 0;
        rightTapFrames = 0;
        cpuHealth = 47;
        cpuPowerX = 155;
        playerHealthX = 29;
        powerMeter = 0;
        frameCount = 0;
    }

    /**
     * Draws the active screen. In the fight it also advances the countdown and the clock and, once
     * a match is decided, performs the stage or menu transition, so these effects follow paint
     * calls rather than ticks.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            case 0:
                break;

            case 1:
                // Splash: white background, with the first image centred for the first 20 ticks
                // and the second drawn from the corner afterwards.
                g.setColor(0xFFFFFF);
                if (tick < 20) {
                    g.fillRect(0, 0, screenWidth + 1, 209);
                    g.drawImage(logoImages[0], 88, 100, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.fillRect(0, 0, screenWidth + 1, 209);
                    g.drawImage(logoImages[1], 0, 0, 0);
                }
                break;

            case 2:
                // Menu rows sit at y 132 to 192, 20 apart, and the cursor at 104 + menuCursorY
                // lands on those same rows.
                g.drawImage(menuImage, 0, 0, 0);
                g.drawImage(menuUpImage, screenWidth / 2, 68, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(cursorImages[0], screenWidth / 2, 132, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(cursorImages[1], screenWidth / 2, 152, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(cursorImages[2], screenWidth / 2, 172, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(cursorImages[3], screenWidth / 2, 192, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(menuCursorImage, screenWidth / 2, 104 + menuCursorY,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 4:
                g.setColor(0, 50, 200);
                g.fillRect(0, 0, screenWidth + 1, 208);
                g.setColor(255, 255, 255);
                g.drawRect(10, 10, 155, 184);
                g.drawRect(5, 5, 165, 194);
                g.drawRect(1, 1, 174, 202);
                // Four short decorative lines in opposite corners, 4 pixels apart.
                for (int idx = 0; idx < 4; idx++) {
                    g.drawLine(10, 10 + (idx * 4), 100, 10 + (idx * 4));
                    g.drawLine(162, 194 - (idx * 4), 72, 194 - (idx * 4));
                }

                // The first half holds the on labels and the second half the off labels. Row idx
                // shows menuItems[idx] when musicOn[idx] is true and menuItems[idx + 3] otherwise;
                // only row 0 has text.
                menuItems = new String[] { "音乐 开", "", "", "音乐 关", "", "" };
                g.setColor(0xFFFFFF);
                g.drawString("游戏设置", screenWidth / 2, fontHeight + 10, Graphics.TOP | Graphics.HCENTER);
                for (int idx = 0; idx < menuItems.length >> 1; idx++) {
                    if (musicOn[idx]) {
                        g.drawString(menuItems[idx], screenWidth / 2, 104 + (fontHeight + 2) * idx,
                                Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawString(menuItems[idx + (menuItems.length >> 1)], screenWidth / 2,
                                104 + (fontHeight + 2) * idx, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                // The highlighted row is redrawn in red. menuIndex is 0 on this screen, because
                // setState zeroes it and no settings key moves it.
                g.setColor(0xFF0000);
                if (musicOn[menuIndex]) {
                    g.drawString(menuItems[menuIndex], screenWidth / 2, 104 + (fontHeight + 2) * menuIndex,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                g.drawString(menuItems[menuIndex + (menuItems.length >> 1)], screenWidth / 2,
                        104 + (fontHeight + 2) * menuIndex, Graphics.TOP | Graphics.HCENTER);
                break;

            case 5:
                g.setColor(0, 50, 200);
                g.fillRect(0, 0, screenWidth + 1, 208);
                g.setColor(255, 255, 255);
                g.drawRect(10, 10, 155, 184);
                g.drawRect(5, 5, 165, 194);
                g.drawRect(1, 1, 174, 202);
                // Pages 0 to 2 share one heading and page 3 has another.
                if (pageIndex <= 2) {
                    g.drawString("游戏帮助", screenWidth / 2, fontHeight - 4, Graphics.TOP | Graphics.HCENTER);
                }
                if (pageIndex == 3) {
                    g.drawString("[关于]", screenWidth / 2, fontHeight - 4, Graphics.TOP | Graphics.HCENTER);
                }

                String[][] pages = { { "游戏采用三局俩胜制", "共分三大关",
                        "放必杀时怒气必须", "是满状态",
                        "放气功会减少一定", "怒气值", "", "" },
                        { "按键4向左移动",
                                "按键5键下蹲",
                                "按键6向右移动",
                                "按键2向上跳起",
                                "键是拳",
                                "按#", "", "" },
                        { "按9键是脚",
                                "按0键是必杀",
                                "按8键是气功",
                                "1键是左上跳跃",
                                "3键是右上跳跃",
                                "跳跃时按拳脚可以",
                                "跳跃脚与跳跃拳", "", "", "", "" },
                        { "示例公司",
                                "客服电话",
                                "000-12345678",
                                "客服邮箱",
                                "service@mail.example",
                                "内容提供:示例传媒",
                                "制作：示例工作室", "", "" } };

                // Seven rows per page, each drawn first in grey one pixel down and right, then in
                // white, giving a drop shadow; entries past the seventh are not drawn.
                for (int idx = 0; idx < 7; idx++) {
                    g.setColor(0x808080);
                    g.drawString(pages[pageIndex][idx], centerX + 1, 40 + (fontHeight + 2) * idx + 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString(pages[pageIndex][idx], centerX, 40 + (fontHeight + 2) * idx,
                            Graphics.TOP | Graphics.HCENTER);
                }
                break;

            case 6:
                // Four option tiles sit around the centre, and the highlighted one is overdrawn
                // with its focused image, the left-hand portrait and its label.
                g.setColor(253, 159, 34);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(tapOp0Images[0], screenWidth / 2 - 30, 72, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(tapOp1Images[0], screenWidth / 2, 42, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(tapOp2Images[0], screenWidth / 2 + 30, 72, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(tapOp3Images[0], screenWidth / 2, 102, Graphics.VCENTER | Graphics.HCENTER);

                switch (menuIndex) {
                    case 0:
                        g.drawImage(tapOp0Images[1], screenWidth / 2 - 30, 72,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tapPlayerImages[0], screenWidth / 2 - 60, 151,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tabFocusImages[0], screenWidth / 2 - 56, 22,
                                Graphics.VCENTER | Graphics.HCENTER);
                        break;

                    case 1:
                        g.drawImage(tapOp1Images[1], screenWidth / 2, 42, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tapPlayerImages[1], screenWidth / 2 - 60, 151,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tabFocusImages[1], screenWidth / 2 - 56, 22,
                                Graphics.VCENTER | Graphics.HCENTER);
                        break;

                    case 2:
                        g.drawImage(tapOp2Images[1], screenWidth / 2 + 30, 72,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tapPlayerImages[2], screenWidth / 2 - 61, 153,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tabFocusImages[2], screenWidth / 2 - 56, 22,
                                Graphics.VCENTER | Graphics.HCENTER);
                        break;

                    // The random option cycles the left portrait through all three types on each
                    // paint.
                    case 3:
                        tapFrame++;
                        if (tapFrame > 2) {
                            tapFrame = 0;
                        }

                        g.drawImage(tapOp3Images[1], screenWidth / 2, 102, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tapPlayerImages[tapFrame], screenWidth / 2 - 60, 151,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(tabFocusImages[tapFrame], screenWidth / 2 - 56, 22, Graphics.VCENTER | Graphics.HCENTER);
                        break;
                }

                // tick, which update also advances each frame, is the right-hand preview. It skips
                // past the highlighted fighter and wraps into 0 to 2, wrapping to 1 when fighter 0
                // is highlighted. With fighter 1 highlighted, the preview runs 0, 2, 0, 2.
                if (menuIndex == tick) {
                    tick++;
                }
                if (tick > 2 && menuIndex != 0) {
                    tick = 0;
                } else if (tick > 2 && menuIndex == 0) {
                    tick = 1;
                }
                // The preview is drawn mirrored so it faces the left-hand portrait.
                drawMirrored(g, tapPlayerImages[tick], screenWidth / 2 + 60, 151);
                g.drawImage(tabFocusImages[tick], screenWidth / 2 + 60, 22, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(tabBackImage, screenWidth / 2, 104, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 7:
                g.setColor(253, 159, 34);
                g.fillRect(0, 0, 176, 208);
                g.setColor(0x808080);
                // Grey shadow frame, white frame, then the green fill with width progress * 99 /
                // 23 + 1: 1 pixel at step 0, 44 at step 10 and 100 at step 23.
                g.drawRect(centerX - 50 + 2, 101, 101, 10);
                g.setColor(0xFFFFFF);
                g.drawRect(centerX - 50, 99, 101, 10);
                g.setColor(22, 211, 27);
                g.fillRect(centerX - 50 + 1, 100, progress * 99 / 23 + 1, 9);
                g.setColor(0xFFFFFF);
                break;

            case 8:
                // When scrolled, two copies of the background sit screenWidth apart so no gap
                // shows. At camOffset 40 on a 176-wide screen their centres are at 48 and 224.
                if (camOffset == 0) {
                    g.drawImage(titleImage, screenWidth / 2, 104, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(titleImage, screenWidth / 2 - camOffset, 104, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(titleImage, screenWidth / 2 + screenWidth - camOffset, 104,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                g.drawImage(timeImage, screenWidth / 2, 14, Graphics.VCENTER | Graphics.HCENTER);
                // The player's bar runs from playerHealthX to x 76, with width 47 - (playerHealthX
                // - 29) = 76 - playerHealthX, so 40 gives 36 pixels.
                if (playerHealthX <= 76) {
                    g.setColor(0, 242, 61);
                    g.fillRect(playerHealthX, 9, (47 - (playerHealthX - 29)), 11);
                }
                // The computer's bar grows right from x 99 with width cpuHealth.
                if (cpuHealth >= 0) {
                    g.setColor(0, 242, 61);
                    g.fillRect(99, 9, cpuHealth, 11);
                }
                g.drawImage(playerIcons[playerChoice], 15, 19, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(playerIcons[cpuChoice], 161, 19, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(nuImage, 10, 195, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(nuImage, 166, 195, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(nuQiImage, 136, 195, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(nuQiImage, 40, 195, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(0xFF0000);
                // Power bars: the player's grows right from x 21, and the computer's grows left
                // from x 155.
                g.fillRect(21, 193, powerMeter, 5);
                g.setColor(0xFF0000);
                g.fillRect(cpuPowerX, 193, 155 - cpuPowerX, 5);
                // This colour is used for the ground shadow ellipses under the fighters.
                g.setColor(64, 0, 64);

                for (int fighter = 0; fighter < 2; fighter++) {
                    switch (fighterType[fighter]) {
                        case 0:
                            // Each type and facing has its own shadow offset, and type 2 uses a
                            // narrower shadow two pixels higher.
                            if (facingLeft[fighter]) {
                                drawMirrored(g, player1Images[animFrame[fighter]], posX[fighter], posY[fighter]);
                                g.fillArc(posX[fighter] - 15, 176, 28, 4, 0, 360);
                                break;
                            }
                            g.drawImage(player1Images[animFrame[fighter]], posX[fighter], posY[fighter],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            g.fillArc(posX[fighter] - 13, 176, 28, 4, 0, 360);
                            break;

                        case 1:
                            if (facingLeft[fighter]) {
                                drawMirrored(g, player2Images[animFrame[fighter]], posX[fighter], posY[fighter]);
                                g.fillArc(posX[fighter] - 15, 176, 28, 4, 0, 360);
                                break;
                            }
                            g.drawImage(player2Images[animFrame[fighter]], posX[fighter], posY[fighter],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            g.fillArc(posX[fighter] - 13, 176, 28, 4, 0, 360);
                            break;

                        case 2:
                            if (facingLeft[fighter]) {
                                drawMirrored(g, player3Images[animFrame[fighter]], posX[fighter], posY[fighter]);
                                g.fillArc(posX[fighter] - 12, 174, 20, 4, 0, 360);
                                break;
                            }
                            g.drawImage(player3Images[animFrame[fighter]], posX[fighter], posY[fighter],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            g.fillArc(posX[fighter] - 13, 174, 20, 4, 0, 360);
                            break;
                    }
                    // The image name is built from projFrame, so frame 12 reads
                    // /PlayerItem112.png. A missing image only skips drawing, since the exception
                    // is ignored.
                    if (projActive[fighter] && projFrame[fighter] >= 0) {
                        // 招式图片每帧临时载入，画完即释放
                        try {
                            itemImages[projFrame[fighter]] = Image.createImage("/PlayerItem1" + projFrame[fighter] + ".png");
                            if (projFlipped[fighter]) {
                                drawMirrored(g, itemImages[projFrame[fighter]], projX[fighter], projY[fighter]);
                            } else {
                                g.drawImage(itemImages[projFrame[fighter]], projX[fighter], projY[fighter],
                                        Graphics.VCENTER | Graphics.HCENTER);
                            }
                            itemImages[projFrame[fighter]] = null;
                        } catch (Exception e) {
                        }
                    }
                }

                // Round-win markers for each side.
                if (p1Won[0]) {
                    g.drawImage(winImage, 32, 26, 0);
                }
                if (p2Won[0]) {
                    g.drawImage(winImage, 124, 26, 0);
                }
                // Twenty painted frames after the player wins a match: in phase 1 the next stage
                // loads (state 10, set directly). resetState zeroes endFrames, which keeps the
                // phase 2 test below from also firing in this call. In phase 2 the game returns to
                // the menu.
                if (p1Won[1]) {
                    endFrames++;
                    if (endFrames >= 20 && phase == 1) {
                        screenState = 10;
                        resetState();
                        titleImage = null;
                        System.gc();
                        phase = 2;
                    }
                    if (endFrames >= 20 && phase == 2) {
                        screenState = 6;
                        setState(2);
                        System.gc();
                        phase = 1;
                    }
                } else if (p2Won[1]) {
                    // A computer match win returns to the main menu after 20 painted frames; the
                    // win flags are cleared by resetState when a new game starts.
                    endFrames++;
                    if (endFrames >= 20) {
                        titleImage = null;
                        setState(2);
                        phase = 1;
                        System.gc();
                    }
                }
                if (paused) {
                    g.setColor(0xFFFFFF);
                    g.drawString("游戏暂停", centerX, textY - 50, Graphics.TOP | Graphics.HCENTER);
                }
                if (p1Won[1]) {
                    // The banner colour is picked by tick parity, red when even and white when
                    // odd.
                    if (tick % 2 == 0) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawString("胜利!!", centerX, textY, Graphics.TOP | Graphics.HCENTER);
                }
                if (p2Won[1]) {
                    if (tick % 2 == 0) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawString("你失败了，游戏结束!!", centerX, textY, Graphics.TOP | Graphics.HCENTER);
                }
                // 开场倒计时
                if (frameCount < 15) {
                    // timeLeft drops by one each time paint sees a frameCount divisible by 5, and
                    // its digits are drawn while it is at least 1.
                    if (frameCount % 5 == 0) {
                        timeLeft--;
                    }
                    if (timeLeft >= 1) {
                        // Digits are drawn least significant first, each 8 pixels further left,
                        // starting from x screenWidth - 88. For timeLeft 3 on a 176-wide screen
                        // that is one cell at x 88, cut from atlas x 16.
                        int value = timeLeft;
                        for (int idx = 0; idx < 7; idx++) {
                            if (value == 0) {
                                if (idx == 0) {
                                    drawNumberSprite(g, screenWidth - 10, 28, 72, 0, 8, 10);
                                }
                                return;
                            }

                            if (value % 10 != 0) {
                                drawNumberSprite(g, screenWidth - 8 * idx - 88, 104, 8 * (value % 10) - 8, 0, 8, 10);
                            } else {
                                drawNumberSprite(g, screenWidth - 8 * idx - 88, 104, 72, 0, 8, 10);
                            }
                            value /= 10;
                        }
                        return;
                    }
                    break;
                }
                // 对战计时
                if (frameCount >= 15) {
                    // The fight clock is set to 99 when frameCount is exactly 15 and loses one
                    // every tenth frame; at 100 ms ticks that is about one unit a second, and
                    // update ends the round at 1.
                    if (frameCount == 15) {
                        timeLeft = 99;
                    }
                    if (frameCount % 10 == 0) {
                        timeLeft--;
                    }
                    if (timeLeft >= 1) {
                        int value = timeLeft;
                        for (int idx = 0; idx < 7; idx++) {
                            if (value == 0) {
                                if (idx == 0) {
                                    drawNumberSprite(g, screenWidth - 10, 28, 72, 0, 8, 10);
                                }
                                return;
                            }
                            if (value % 10 != 0) {
                                // Same digit layout as the countdown, at y 25. For 99, both cells
                                // come from atlas x 64 and sit at x 88 and 80.
                                drawNumberSprite(g, screenWidth - 8 * idx - 88, 25, 8 * (value % 10) - 8, 0, 8, 10);
                            } else {
                                drawNumberSprite(g, screenWidth - 8 * idx - 88, 25, 72, 0, 8, 10);
                            }
                            value /= 10;
                        }
                        return;
                    }
                }
                break;

            case 9:
                g.setColor(0, 50, 200);
                g.fillRect(0, 0, screenWidth + 1, 208);
                g.setColor(255, 255, 255);
                g.drawRect(10, 10, 155, 184);
                g.drawRect(5, 5, 165, 194);
                g.drawRect(1, 1, 174, 202);
                menuItems = new String[] { "返回游戏", "新的游戏", "游戏设置",
                        "游戏帮助", "退出游戏" };
                g.setColor(0xFFFFFF);

                // Five entries, fontHeight + 2 apart from y 50; the highlighted one is redrawn in
                // light cyan.
                for (int idx = 0; idx < menuItems.length; idx++) {
                    g.drawString(menuItems[idx], centerX, (fontHeight + 2) * idx + 50,
                            Graphics.TOP | Graphics.HCENTER);
                }

                if (menuIndex < 5 && menuIndex > -1) {
                    g.setColor(0x80FFFF);
                    g.drawString(menuItems[menuIndex], centerX, 50 + (fontHeight + 2) * menuIndex,
                            Graphics.TOP | Graphics.HCENTER);
                }
                break;

            case 10:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth + 1, 209);
                g.setColor(0x808080);
                // Same bar as state 7, drawn on black in olive; 23 steps fill it.
                g.drawRect(centerX - 50 + 1, 100, 101, 10);
                g.setColor(0xFFFFFF);
                g.drawRect(centerX - 50, 99, 101, 10);
                g.setColor(0x808000);
                g.fillRect(centerX - 50 + 1, 100, progress * 99 / 23 + 1, 9);
                g.setColor(0xFFFFFF);
                break;

            case 11:
                g.setColor(253, 159, 34);
                g.fillRect(0, 0, 176, 208);
                g.setColor(0x808080);
                g.drawRect(centerX - 50 + 2, 101, 101, 10);
                g.setColor(0xFFFFFF);
                g.drawRect(centerX - 50, 99, 101, 10);
                g.setColor(22, 211, 27);
                // The select-screen load fills its bar in 10 steps: width progress * 99 / 10 + 1,
                // reaching 100 at step 10.
                g.fillRect(centerX - 50 + 1, 100, progress * 99 / 10 + 1, 9);
                g.setColor(0xFFFFFF);
                break;

            default:
                break;
        }
    }

    // 逐列裁剪绘制，得到水平翻转的图像
    public final void drawMirrored(Graphics g, Image img, int px, int py) {
        // Flips horizontally with one 1-pixel clipped draw per column. Destination column
        // originalX + i shows source column iw - 1 - i, because the image is drawn at originalX +
        // 2i - iw + 1. For a 4-pixel image, i = 0 draws it at originalX - 3, so that column shows
        // source column 3. px and py are treated as the centre, and the clip is reset to the full
        // stage afterwards.
        int iw = img.getWidth();
        int ih = img.getHeight();
        int originalX = px - iw / 2;
        int originalY = py - ih / 2;

        for (int i = 0; i < iw; i++) {
            int currentX = originalX + i;
            g.setClip(currentX, originalY, 1, ih);
            int flippedX = currentX + i - iw + 1;
            g.drawImage(img, flippedX, originalY, 0);
        }
        g.setClip(0, 0, screenWidth, 208);
    }

    /**
     * Switches screens. It resets menuIndex and progress and uses 80 ms ticks, or 100 for the
     * fight and the menu. Entering the menu loads its art, and it resets tick, phase,
     * fromInFightMenu or the help page where a screen needs them.
     */
    public final void setState(int index) {
        screenState = index;
        menuIndex = 0;
        progress = 0;
        frameDelay = 80;
        if (index == 8 || index == 2) {
            frameDelay = 100;
        }
        // Loading the menu art also clears the fighter frames and the stage background, and sets
        // frameDelay back to 100 when it succeeds.
        if (index == 2) {
            loadMenuImages();
        }

        switch (index) {
            case 1:
                tick = 0;
                return;
            case 2:
                tick = 0;
                phase = 1;
                fromInFightMenu = false;
                return;
            case 5:
                pageIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread. It records held keys in keyFlags and raises latches for handleInput.
     * In a fight it starts moves directly by setting animFrame to the move's first frame and
     * actionState, so they begin before the next tick.
     */
    public final void keyPressed(int keyCode) {
        // While a fight is paused, only these four codes get through; they raise the confirm and
        // pause latches, so the player can resume.
        if (screenState == 8 && paused && keyCode != -21 && keyCode != -22 && keyCode != 21 && keyCode != 22) {
            return;
        }
        // Keys are ignored during the splash display.
        if (screenState != 1) {
            switch (keyCode) {
                case -22:
                case 22:
                    pausePressed = true;
                    break;

                case -21:
                case 21:
                    selectPressed = true;
                    break;

                case -20:
                // After the countdown, crouch starts at once from idle; the frames chosen are each
                // type's crouch window start.
                case KEY_NUM5:
                    keyFlags |= (1 << 21);
                    if (screenState == 8 && actionState[0] == 0 && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 10;
                                break;
                            case 1:
                                animFrame[0] = 9;
                                break;
                            case 2:
                                animFrame[0] = 7;
                                break;
                        }

                        actionState[0] = 2;
                    }
                    centerPressed = true;
                    break;

                // The shot needs 8 power and costs 8. On the menus this key also moves the cursor
                // down. Bit 24 and the up bit 18 clear each other.
                case -6:
                case KEY_NUM8:
                    keyFlags |= (1 << 24);
                    keyFlags &= ~(1 << 18);
                    if ((screenState == 8 && actionState[0] == 0 && powerMeter >= 8) && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 15;
                                break;
                            case 1:
                                animFrame[0] = 37;
                                break;
                            case 2:
                                animFrame[0] = 37;
                                break;
                        }

                        actionState[0] = 24;
                        powerMeter -= 8;
                    }

                    if (screenState == 2 || screenState == 9) {
                        downPressed = true;
                    }
                    break;

                // -5 is handled like NUM6, -2 like NUM4 and -1 like NUM2.
                case -5:
                    keyFlags |= (1 << 22);
                    keyFlags &= ~(1 << 20);
                    rightPressed = true;
                    break;

                case -2:
                    keyFlags |= (1 << 20);
                    keyFlags &= ~(1 << 22);
                    leftPressed = true;
                    break;

                case -1:
                    keyFlags |= (1 << 18);
                    keyFlags &= ~(1 << 24);
                    upPressed = true;
                    break;

                // # chooses the move by state: from idle or walking, the first chain hit (6), or
                // the second (7) if the computer is stunned; in a rising jump (4), the airborne
                // attack 14; from a crouch, the crouch attack 16. The checks run in order, so once
                // one has changed actionState the later ones no longer match.
                case KEY_POUND:
                    keyFlags |= (1 << 3);

                    if ((screenState == 8 && (actionState[0] == 0 || actionState[0] == 1) && actionState[1] != 23)
                            && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 15;
                                break;
                            case 1:
                                animFrame[0] = 14;
                                break;
                            case 2:
                                animFrame[0] = 12;
                                break;
                        }

                        actionState[0] = 6;
                    }

                    if ((screenState == 8 && (actionState[0] == 0 || actionState[0] == 1) && actionState[1] == 23)
                            && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 17;
                                break;
                            case 1:
                                animFrame[0] = 14;
                                break;
                            case 2:
                                animFrame[0] = 14;
                                break;
                        }

                        actionState[0] = 7;
                    }

                    if (screenState == 8 && actionState[0] == 4 && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 30;
                                break;
                            case 1:
                                animFrame[0] = 26;
                                break;
                            case 2:
                                animFrame[0] = 27;
                                break;
                        }

                        actionState[0] = 14;
                    }
                    if (screenState == 8 && actionState[0] == 2 && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 13;
                                break;
                            case 1:
                                animFrame[0] = 12;
                                break;
                            case 2:
                                animFrame[0] = 10;
                                break;
                        }

                        actionState[0] = 16;
                    }
                    break;

                case KEY_STAR:
                    keyFlags |= (1 << 10);
                    break;

                // The super needs a full meter of 38 and empties it.
                case KEY_NUM0:
                    keyFlags |= (1 << 16);
                    if ((screenState == 8 && actionState[0] == 0 && powerMeter >= 38) && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 34;
                                break;
                            case 1:
                                animFrame[0] = 31;
                                break;
                            case 2:
                                animFrame[0] = 31;
                                break;
                        }

                        actionState[0] = 13;
                        powerMeter = 0;
                    }
                    break;

                // The diagonal jump keys and NUM7/NUM9 clear each other's bits in pairs: NUM1 with
                // NUM9 and NUM3 with NUM7.
                case KEY_NUM1:
                    keyFlags |= (1 << 17);
                    keyFlags &= ~(1 << 25);
                    break;

                case KEY_NUM2:
                    keyFlags |= (1 << 18);
                    keyFlags &= ~(1 << 24);
                    upPressed = true;
                    break;

                case KEY_NUM3:
                    keyFlags |= (1 << 19);
                    keyFlags &= ~(1 << 23);
                    break;

                case KEY_NUM4:
                    keyFlags |= (1 << 20);
                    keyFlags &= ~(1 << 22);
                    leftPressed = true;
                    break;

                case KEY_NUM6:
                    keyFlags |= (1 << 22);
                    keyFlags &= ~(1 << 20);
                    rightPressed = true;
                    break;

                case KEY_NUM7:
                    keyFlags |= (1 << 23);
                    keyFlags &= ~(1 << 19);
                    break;

                // 9 mirrors #: first hit of the 9 chain (9), or 10 on a stunned computer; the
                // airborne attack 18 while rising; the crouch attack 17 from a crouch.
                case KEY_NUM9:
                    keyFlags |= (1 << 25);
                    keyFlags &= ~(1 << 17);
                    if ((screenState == 8 && (actionState[0] == 0 || actionState[0] == 1) && actionState[1] != 23)
                            && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 32;
                                break;
                            case 1:
                                animFrame[0] = 28;
                                break;
                            case 2:
                                animFrame[0] = 29;
                                break;
                        }

                        actionState[0] = 9;
                    }

                    if ((screenState == 8 && (actionState[0] == 0 || actionState[0] == 1) && actionState[1] == 23)
                            && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 32;
                                break;
                            case 1:
                                animFrame[0] = 20;
                                break;
                            case 2:
                                animFrame[0] = 29;
                                break;
                        }

                        actionState[0] = 10;
                    }

                    if (screenState == 8 && actionState[0] == 4 && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 31;
                                break;
                            case 1:
                                animFrame[0] = 27;
                                break;
                            case 2:
                                animFrame[0] = 28;
                                break;
                        }

                        actionState[0] = 18;
                    }
                    if (screenState == 8 && actionState[0] == 2 && frameCount > 15) {
                        switch (playerChoice) {
                            case 0:
                                animFrame[0] = 11;
                                break;
                            case 1:
                                animFrame[0] = 10;
                                break;
                            case 2:
                                animFrame[0] = 8;
                                break;
                        }

                        actionState[0] = 17;
                    }
                    break;

                default:
                    break;
            }
        }
        // In a fight the pause key toggles pausing immediately and clears its latch, so
        // handleInput never sees it there.
        if (screenState == 8 && pausePressed) {
            if (!paused) {
                paused = true;
            } else {
                paused = false;
            }
            pausePressed = false;
        }
    }

    /**
     * Clears held-key bits. Releasing NUM4, NUM6, -3 or -4 in a live fight also counts a tap for
     * dash detection, and releasing NUM5 or -2 while crouching stands the player up.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -20:
                keyFlags &= ~(1 << 21);
                break;

            case -6:
                keyFlags &= ~(1 << 24);
                break;

            case -5:
                keyFlags &= ~(1 << 22);
                // Every horizontal release clears moveDirection, which lets update's idle fallback
                // apply.
                moveDirection = 0;
                rightPressed = false;
                break;

            case -4:
            case KEY_NUM6:
                if (screenState == 8 && frameCount > 15) {
                    rightTaps++;
                }
                keyFlags &= ~(1 << 22);
                moveDirection = 0;
                rightPressed = false;
                break;

            case -3:
            case KEY_NUM4:
                if (screenState == 8 && frameCount > 15) {
                    leftTaps++;
                }
                keyFlags &= ~(1 << 20);
                moveDirection = 0;
                leftPressed = false;
                break;

            case -2:
                if (screenState == 8 && actionState[0] == 2 && frameCount > 15) {
                    animFrame[0] = 0;
                    actionState[0] = 0;
                }
                keyFlags &= ~(1 << 20);
                moveDirection = 0;
                leftPressed = false;
                break;

            // Each of these codes clears the up bit.
            case -1:
            case 36: // '$'
            case 37: // '%'
            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
            case 43: // '+'
            case 44: // ','
            case 45: // '-'
            case 46: // '.'
            case 47: // '/'
                keyFlags &= ~(1 << 18);
                break;

            case KEY_POUND:
                keyFlags &= ~(1 << 3);
                break;

            case KEY_STAR:
                keyFlags &= ~(1 << 10);
                break;

            case KEY_NUM0:
                keyFlags &= ~(1 << 16);
                break;

            case KEY_NUM1:
                keyFlags &= ~(1 << 17);
                break;

            case KEY_NUM2:
                keyFlags &= ~(1 << 18);
                break;

            case KEY_NUM3:
                keyFlags &= ~(1 << 19);
                break;

            case KEY_NUM5:
                keyFlags &= ~(1 << 21);
                if (screenState == 8 && actionState[0] == 2 && frameCount > 15) {
                    animFrame[0] = 0;
                    actionState[0] = 0;
                }
                break;

            case KEY_NUM7:
                keyFlags &= ~(1 << 23);
                break;

            case KEY_NUM8:
                keyFlags &= ~(1 << 24);
                break;

            case KEY_NUM9:
                keyFlags &= ~(1 << 25);
                break;

            default:
                break;
        }
    }

    /**
     * Places a fighter of the given type. If the type is the player's choice it goes into slot 0
     * at x 60 facing right; otherwise into slot 1 at x 120 facing left. Both start idle on the
     * ground at y 150 with frame 0. playerChoice must be set first, and calling this for the
     * player's type and then for another type fills both slots.
     */
    public final void initFighter(int index) {
        switch (index) {
            case 0:
                if (playerChoice == 0) {
                    posX[0] = 60;
                    posY[0] = 150;
                    velX[0] = 0;
                    velY[0] = 0;
                    animFrame[0] = 0;
                    fighterType[0] = index;
                    facingLeft[0] = false;
                    actionState[0] = 0;
                } else {
                    posX[1] = 120;
                    posY[1] = 150;
                    velX[1] = 0;
                    velY[1] = 0;
                    animFrame[1] = 0;
                    fighterType[1] = index;
                    facingLeft[1] = true;
                    actionState[1] = 0;
                }
                break;
            case 1:
                if (playerChoice == 1) {
                    posX[0] = 60;
                    posY[0] = 150;
                    velX[0] = 0;
                    velY[0] = 0;
                    animFrame[0] = 0;
                    fighterType[0] = index;
                    facingLeft[0] = false;
                    actionState[0] = 0;
                } else {
                    posX[1] = 120;
                    posY[1] = 150;
                    velX[1] = 0;
                    velY[1] = 0;
                    animFrame[1] = 0;
                    fighterType[1] = index;
                    facingLeft[1] = true;
                    actionState[1] = 0;
                }
                break;
            case 2:
                if (playerChoice == 2) {
                    posX[0] = 60;
                    posY[0] = 150;
                    velX[0] = 0;
                    velY[0] = 0;
                    animFrame[0] = 0;
                    fighterType[0] = index;
                    facingLeft[0] = false;
                    actionState[0] = 0;
                } else {
                    posX[1] = 120;
                    posY[1] = 150;
                    velX[1] = 0;
                    velY[1] = 0;
                    animFrame[1] = 0;
                    fighterType[1] = index;
                    facingLeft[1] = true;
                    actionState[1] = 0;
                }
                break;
        }
    }

    /**
     * Places a projectile for the owner slot only when none is active. Callers that want to move
     * it clear projActive first; projectiles driven by velocity are placed once and then moved by
     * update.
     */
    public final void queueProjectile(int startX, int startY, boolean flipped, int owner) {
        if (projActive[owner]) {
            return;
        }
        projX[owner] = startX;
        projY[owner] = startY;
        projFlipped[owner] = flipped;
        projActive[owner] = true;
    }

    public final void showNotify() {
    }

    // 从数字图集中裁出一格绘制
    private void drawNumberSprite(Graphics g, int x, int y, int srcX, int srcY, int width, int height) {
        // Clips to the destination cell and offsets the atlas so its (srcX, srcY) corner lands at
        // (x, y). For digit 3 at x 88, srcX 16 draws the atlas at x 72. The clip is left set
        // afterwards.
        g.setClip(x, y, width, height);
        g.drawImage(numberImage, x - srcX, y - srcY, 0);
    }

    /**
     * Called when the canvas is hidden: pauses the game and stops the music. run keeps the music
     * stopped until the pause is lifted.
     */
    public final void hideNotify() {
        paused = true;
        if (musicStarted) {
            try {
                bgMusic.stop();
                musicStarted = false;
            } catch (MediaException me) {
            }
        }
    }
}
