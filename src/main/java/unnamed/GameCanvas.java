/*
 * A single MIDP Canvas that owns the static screen state: screen size, the off-screen image and
 * its renderer, screen shake, a pause dialog shown while the game is hidden, and the translation
 * of raw key codes and screen taps into a 14-bit game-key mask. Each frame the loop calls
 * updateKeys before game logic, so keysPressed holds the keys newly down since the last latch, and
 * releaseKeys after drawing, which applies releases and clears the tap. The platform callbacks
 * (keyPressed, keyReleased, pointerPressed, paint) write the same static fields the loop reads. In
 * sequenceMode, isKeyPressed ignores real keys and answers from the scripted masks that
 * playSequence and latchKeys step through.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas {
    //屏幕震动
    private static int shakeOffset = 0;
    /**
     * Set false by each startShake, so paint shakes horizontally unless something else sets this.
     */
    private static boolean shakeVertical;
    /**
     * Counted down by one in each paint; a positive value makes paint offset the screen image.
     */
    private static int shakeTimer = 0;

    //标记指针
    private static int pointerX = -1;
    /**
     * Both -1 means no tap; only a tap outside every button area sets them, and endInput clears
     * them after the frame.
     */
    private static int pointerY = -1;

    //标记开始检测按键
    private static boolean keyScanning = false;

    //软键的屏幕宽度高度
    private static int softKeyWidth = 40;
    /**
     * With softKeyWidth this gives the two bottom corner boxes that pointerPressed turns into the
     * soft keys.
     */
    private static int softKeyHeight = 25;

    //开启序列模拟按键
    public static boolean sequenceMode;
    /**
     * Gates matchesSequenceKey: while true a query lets playSequence pick the next mask; a
     * non-zero mask clears it until some query matches it or latchKeys moves to the next entry.
     */
    public static boolean inputEnabled = true;

    //记录帧数
    private static int frameCount = 0;

    //当前按住的按键
    private static int keysHeld = 0;

    //本帧刚刚按下的按键
    public static int keysPressed = 0;

    //记录(keyRepeated)的按键
    private static int keysRepeated = 0;

    //上一帧按住的按键
    private static int keysPrevHeld = 0;

    //等待松开的按键
    private static int keysReleasedPending = 0;

    //序列掩码，某处按下、松开按键
    public static int sequenceMask = 0;

    //本帧是否已锁定按键
    private static boolean frameLatched = false;

    //按键
    private static int keyUp = 1;
    /**
     * Defaults compared against the absolute key code in keyToMask; the digit, pound and star
     * defaults equal the Canvas KEY_NUM and KEY_POUND/KEY_STAR codes, and setKeyMappings can
     * replace all of them.
     */
    private static int keyDown = 2;
    private static int keyLeft = 3;
    private static int keyRight = 4;
    private static int keyFire = 5;
    private static int keySoftLeft = 6;
    private static int keySoftRight = 7;
    private static int keyNum0 = 48;
    private static int keyNum1 = 49;
    private static int keyNum2 = 50;
    private static int keyNum3 = 51;
    private static int keyNum4 = 52;
    private static int keyNum5 = 53;
    private static int keyNum6 = 54;
    private static int keyNum7 = 55;
    private static int keyNum8 = 56;
    private static int keyNum9 = 57;
    private static int keyPound = 35;
    private static int keyStar = 42;

    //显示帮助信息
    public boolean helpShown = false;

    //记录最近一个按键
    public int lastKeyCode = 0;

    //模拟按键序列
    public static int[] sequenceArray = null;
    /**
     * Passed to playSequence as index; selectIndex - 5 is the step at which a scripted key's
     * release ends.
     */
    public static int selectIndex = -1;
    /**
     * 0 means the current entry is pressed; latchKeys decrements it once a frame, so negative
     * values are release frames.
     */
    public static int sequenceStep = 0;
    public static int sequencePos = 0;
    public static String[] sequenceNames = null;

    //记录激活长按的帧数
    private static int[] keyPressTick = new int[14];

    //激活长按标志
    private static boolean[] keyLongPressArmed = new boolean[14];

    //长按时间
    private static int[] keyPressDelta = new int[14];

    //长按激活
    private static boolean longPressEnabled = false;

    //退出键
    private static boolean exitKeyEnabled = false;

    //软件按键转换
    private static boolean swapSoftKeys = false;

    //全屏模式
    private static boolean fullScreen = false;

    //屏幕缓冲区尺寸
    private static int screenWidth;
    /**
     * Set only by setScreenSize and returned by getScreenWidth/getScreenHeight, which the tap
     * areas, overlays and refreshScreen use.
     */
    private static int screenHeight;
    private static int bufferWidth;
    private static int bufferHeight;

    //游戏活跃状态
    private static boolean active;

    //绘制区域激活状态
    private static boolean drawingEnabled;

    //退出屏幕激活
    private static boolean exitDialogShown = false;
    /**
     * Set by showNotify so the next paint while active clears the flag once and redraws.
     */
    private static boolean exitDialogPending = false;

    //屏幕图片
    private static GameImage screenImage;

    //画图引擎
    private static CanvasGraphics renderer;

    //单例对象
    private static GameCanvas instance;

    //midlet引擎
    private static MIDlet midlet;

    //控制模拟序列
    public static boolean matchesSequenceKey(int keyCode) {
        // Only while input is enabled is a new mask fetched; a non-zero mask then holds until a
        // query matches it, so a scripted press is reported to exactly the query asking for its
        // key.
        if (inputEnabled) {
            playSequence(sequenceArray, selectIndex, null);
            if (sequenceMask != 0) {
                inputEnabled = false;
            }
        }
        // Any bit in common counts, so a query for several keys matches if the script presses one
        // of them.
        boolean hit = (sequenceMask & keyCode) != 0;
        if (hit) {
            inputEnabled = true;
        }
        // A release frame (mask 0) never blocks the script, so the next query fetches again.
        if (sequenceMask == 0) {
            inputEnabled = true;
        }
        return hit;
    }

    //获取单例对象
    public static GameCanvas getInstance() {
        // Created lazily; the constructor also stores itself, so whichever instance is built first
        // becomes the one every static method uses.
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    protected GameCanvas() {
        instance = this;//记录单例对象
    }

    //设置全局midlet引擎
    public static void setMidlet(MIDlet midletInstance) {
        midlet = midletInstance;
    }

    //设置整个屏幕的大小
    public static void setScreenSize(boolean isFullScreen, int width, int height) {
        // Full-screen mode is switched on before the canvas size is read, so the non-full-screen
        // branch still gets the full-screen width and height.
        setFullScreen(true);
        if (isFullScreen) {
            screenWidth = width;
            screenHeight = height;
        } else {
            screenWidth = getInstance().getWidth();
            screenHeight = getInstance().getHeight();
        }
    }

    //设置缓冲区大小
    public static void setBufferSize(boolean isFullBuffer, int width, int height) {
        if (isFullBuffer) {
            bufferWidth = width;
            bufferHeight = height;
        } else {
            bufferWidth = getInstance().getWidth();
            bufferHeight = getInstance().getHeight();
        }
    }

    //更新屏幕
    public static void refreshScreen(boolean forceRefresh) {
        if (forceRefresh) {
            // Allocates an image of the current screen size, so setScreenSize must come first;
            // without forceRefresh only the renderer is re-fetched from an existing image.
            screenImage = GameImage.create(getScreenWidth(), getScreenHeight());
        }
        if (screenImage != null) {
            renderer = screenImage.getRenderer();
        }
    }

    //设置游戏活动状态
    public static void setActive(boolean gameActive) {
        active = gameActive;
    }

    //设定按键映射数组
    public static void setKeyMappings(int[] altKeys, int[] numKeys) {
        if (altKeys != null) {
            // altKeys needs at least 7 entries and numKeys at least 12; a null array keeps the
            // defaults for that group.
            keyUp = altKeys[0];
            keyDown = altKeys[1];
            keyLeft = altKeys[2];
            keyRight = altKeys[3];
            keyFire = altKeys[4];
            keySoftLeft = altKeys[5];
            keySoftRight = altKeys[6];
        }
        if (numKeys != null) {
            keyNum0 = numKeys[0];
            keyNum1 = numKeys[1];
            keyNum2 = numKeys[2];
            keyNum3 = numKeys[3];
            keyNum4 = numKeys[4];
            keyNum5 = numKeys[5];
            keyNum6 = numKeys[6];
            keyNum7 = numKeys[7];
            keyNum8 = numKeys[8];
            keyNum9 = numKeys[9];
            keyPound = numKeys[10];
            keyStar = numKeys[11];
        }
    }

    //设定按键功能
    public static void setKeyOptions(boolean swapSoftKey, boolean enableExitKey, boolean fullScreenMode) {
        // fullScreen also changes the frame order in updateKeys/releaseKeys and makes paint and
        // unlatchKeys act on full-screen mode.
        fullScreen = fullScreenMode;
        swapSoftKeys = swapSoftKey;
        exitKeyEnabled = enableExitKey;
    }

    //绘图引擎
    public static void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    //设置全屏模式
    public static void setFullScreen(boolean fullScreen) {
        applyFullScreen(fullScreen, 200);
    }

    //设置全屏模式，前后各等待一次
    public static void applyFullScreen(boolean fullScreen, int delayMs) {
        // Util.sleep is called with delayMs both before and after the mode switch; setFullScreen
        // passes 200.
        Util.sleep(delayMs);
        getInstance().setFullScreenMode(fullScreen);
        Util.sleep(delayMs);
    }

    //获得绘图引擎
    public static CanvasGraphics getRenderer() {
        return renderer;
    }

    //重写的绘图方法
    protected void paint(Graphics graphics) {
        if (fullScreen) {//全屏模式
            setFullScreenMode(true);
        }
        // With no off-screen image the renderer wraps the platform Graphics of the first paint;
        // waitForRenderer polls for this.
        if (screenImage == null && renderer == null) {//第一次进入，创建画图引擎
            renderer = new CanvasGraphics(graphics);
        }
        // The timer is decremented first and its parity gives ±4: startShake(6) paints offsets +4,
        // -4, +4, -4, +4, -4, then 0 once it reaches 0.
        if (shakeTimer > 0) {//产生震动
            shakeTimer--;
            shakeOffset = (shakeTimer & 1) == 0 ? -4 : 4;
            if (screenImage == null) {
            }
        } else {
            shakeOffset = 0;
        }
        // Anchor 20 is TOP|LEFT, so the shake moves the whole buffered frame along one axis.
        if (screenImage != null) {
            if (shakeVertical) {
                graphics.drawImage(screenImage.getImage(), 0, shakeOffset, 20);
            } else {
                graphics.drawImage(screenImage.getImage(), shakeOffset, 0, 20);
            }
        }
        // The pause dialog paints over the frame in black with the prompt centred (anchor 65 is
        // HCENTER|BASELINE) and the resume label at the bottom-right corner (40 is RIGHT|BOTTOM);
        // the renderer's translation and clip are reset and restored around it.
        if (active) {
            if (exitDialogShown) {
                int[] oldTranslation = renderer.setTranslation(0, 0);
                int[] oldClip = renderer.setClipRect(0, 0, getScreenWidth(), getScreenHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                graphics.setColor(0xffffff);
                graphics.drawString("是否返回游戏？", getScreenWidth() >> 1, getScreenHeight() >> 1, 65);
                graphics.drawString("返回游戏", getScreenWidth(), getScreenHeight(), 40);
                renderer.setClipRectArray(oldClip);
                renderer.setOrigin(oldTranslation);
            } else if (exitDialogPending) {
                exitDialogPending = false;
                if (screenImage != null) {
                    renderer.drawImage(screenImage, 0, 0, 0);
                } else {
                    // With no off-screen image there is nothing to redraw, so the screen is
                    // cleared to black.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                }
            }
        }
        // Drawn last so it covers both the frame and the dialog; keyPressed sets it for key code
        // 9312 and clears it on any other key.
        if (helpShown) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            graphics.setColor(0xffffff);
            graphics.drawString("请连按两次键盘左下角的中字键", getScreenWidth() >> 1, getScreenHeight() >> 1, 65);
        }
    }

    //屏幕震动时间
    public static void startShake(int frames) {
        shakeVertical = false;
        // Rounded down to an even count: 7 becomes 6 and 1 becomes 0, so the shake always ends on
        // a -4 frame; startShake(0) stops a running shake.
        shakeTimer = frames / 2 * 2;
    }


    /**
     * serviceRepaints makes the pending paint run before this returns.
     */
    public static void repaintNow() {
        if (instance != null) {
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    public static void waitForRenderer() {
        repaintNow();
        // Blocks the caller until some paint or refreshScreen has set the renderer, polling with
        // Util.sleep(100).
        while (renderer == null) {
            Util.sleep(100L);
        }
    }

    /**
     * While active with Assets.pauseOnHide false this returns before Util.suspend; otherwise the
     * shake stops, the dialog is shown and input is cleared so no key stays held across the pause.
     * When inactive only Util.suspend runs.
     */
    protected void hideNotify() {
        if (active) {
            if (!Assets.pauseOnHide) {
                return;
            }
            startShake(0);
            exitDialogShown = true;
            resetInputState();
            repaint();
        }
        Util.suspend();
    }

    /**
     * When active the saved audio is not resumed here; the soft key that closes the dialog in
     * keyReleased resumes it.
     */
    protected void showNotify() {
        if (!active) {
            Util.resume(Util.savedTrack, Util.savedLoop);
        } else {
            exitDialogPending = true;
            resetInputState();
            repaint();
        }
    }

    /**
     * beginInput and endInput call each other only when the flag is in the other state, so the
     * recursion stops after one step; endInput always clears the tap and leaves keyScanning false,
     * beginInput leaves it true.
     */
    private static void beginInput() {
        if (keyScanning) {
            endInput();
        }
        keyScanning = true;
    }

    private static void endInput() {
        if (!keyScanning) {
            beginInput();
        }
        resetPointer();
        keyScanning = false;
    }

    public static void resetPointer() {
        pointerX = -1;
        pointerY = -1;
    }

    public static boolean hasPointer() {
        return pointerX != -1 && pointerY != -1;
    }

    /**
     * Screen layout: bottom corners are the soft keys, the top-left 119x53 box is keyNum9 after
     * clearing input, and a 137-pixel bar of three 37-pixel buttons sits above the bottom edge.
     * For width 240, barLeft is 65: star covers 66-101, num0 103-138, pound 140-175; taps in
     * 176-201 or on an exact border press nothing and are not stored as a tap.
     */
    protected void pointerPressed(int x, int y) {
        int buttonWidth = 37;
        int barWidth = 137;
        int barLeft = (getScreenWidth() >> 1) - 68 + 13;
        int barRight = barLeft + barWidth;
        int barTop = getScreenHeight() - 27;
        int barBottom = getScreenHeight();
        // Taps off-screen are ignored; the range is inclusive at both edges.
        if (x >= 0 && x <= this.getScreenWidth() && y >= 0 && y <= barBottom) {
            if (x < softKeyWidth && y > this.getScreenHeight() - softKeyHeight) {
                keyPressed(keySoftLeft);
            } else if (x > this.getScreenWidth() - softKeyWidth && y > this.getScreenHeight() - softKeyHeight) {
                keyPressed(keySoftRight);
            } else if (x < 119 && y > 0 && y < 53 && x > 0) {
                this.resetInputState();
                keyPressed(keyNum9);
            } else if (x > barLeft && x < barRight && y > barTop && y < barBottom) {
                if (x > barLeft && x < barLeft + buttonWidth) {
                    keyPressed(keyStar);
                } else if (x > barLeft + buttonWidth && x < barLeft + 2 * buttonWidth) {
                    keyPressed(keyNum0);
                } else if (x > barLeft + 2 * buttonWidth && x < barLeft + 3 * buttonWidth) {
                    keyPressed(keyPound);
                }
            } else {
                // Kept until endInput in releaseKeys, so the tap is visible for the frame between
                // updateKeys and releaseKeys.
                pointerX = x;
                pointerY = y;
            }
        }
    }

    /**
     * The key to release is chosen from the release coordinates; a lift outside every button
     * releases nothing and leaves the tap position unchanged.
     */
    protected void pointerReleased(int x, int y) {
        int buttonWidth = 37;
        // Release uses the buttons of pointerPressed, so each lifted finger releases the key its
        // press held.
        int barLeft = (this.getScreenWidth() >> 1) - 68 + 13;
        int barRight = barLeft + 137;
        int barTop = this.getScreenHeight() - 27;
        int barBottom = this.getScreenHeight();
        if (x >= 0 && x <= this.getScreenWidth() && y >= 0 && y <= barBottom) {
            if (x < softKeyWidth && y > this.getScreenHeight() - softKeyHeight) {
                this.keyReleased(keySoftLeft);
            } else if (x > this.getScreenWidth() - softKeyWidth && y > this.getScreenHeight() - softKeyHeight) {
                this.keyReleased(keySoftRight);
            } else if (x < 119 && y > 0 && y < 53 && x > 0) {
                keyReleased(keyNum9);
            } else if (x > barLeft && x < barRight && y > barTop && y < barBottom) {
                if (x > barLeft && x < barLeft + buttonWidth) {
                    keyReleased(keyStar);
                } else if (x > barLeft + buttonWidth && x < barLeft + 2 * buttonWidth) {
                    keyReleased(keyNum0);
                } else if (x > barLeft + 2 * buttonWidth && x < barLeft + 3 * buttonWidth) {
                    keyReleased(keyPound);
                }
            }
        }
    }

    //1、重置输入状态
    public static void resetInputState() {
        // Long-press arrays and the sequence state are left as they are.
        frameLatched = false;
        frameCount = 0;
        keysHeld = 0;
        keysPressed = 0;
        keysRepeated = 0;
        keysPrevHeld = 0;
        keysReleasedPending = 0;
        keyScanning = false;
        pointerX = -1;
        pointerY = -1;
    }

    //2、更新按键
    public static void updateKeys() {
        // In full-screen mode releases are applied right after the latch, before game logic, and
        // releaseKeys then skips the unlatch; otherwise they are applied after drawing.
        if (!fullScreen) {
            latchKeys();
        } else {
            latchKeys();
            unlatchKeys();
        }
        beginInput();
    }

    //3、绘制之后释放按键
    public static void releaseKeys() {
        if (!fullScreen) {
            unlatchKeys();
        }
        endInput();
    }

    //锁定值
    private static void latchKeys() {
        if (frameLatched) {
            unlatchKeys();
        }

        // Example: previous held 0b0001, now held 0b0101 gives pressed 0b0100; a key held across
        // frames is pressed only once.
        keysPressed = (~keysPrevHeld) & keysHeld;//本帧新按下的键
        keysPrevHeld = keysHeld;

        frameCount++;
        // The scripted key sequence steps once a frame: step 0 presses, then the steps count down
        // released. One past selectIndex - 5 a press no query took is dropped and the next key
        // presses; the last key's release ends the sequence in playSequence.
        if (sequenceMode && --sequenceStep < selectIndex - 5) {
            inputEnabled = true;
            // At the last entry the position stays and the step keeps falling; playSequence ends
            // the script on that entry's release.
            if (sequencePos < sequenceArray.length - 1) {
                sequencePos++;
                sequenceStep = 0;
            }
        }
        frameLatched = true;
    }

    //解锁
    private static void unlatchKeys() {
        // latchKeys and unlatchKeys call each other only from the wrong latch state, so each pair
        // ends after one call.
        if (!frameLatched) {//锁定不存在，第一次进入
            latchKeys();
        }
        if (fullScreen) {
            // keyToMask uses the absolute code, so with default mappings these release the
            // soft-key masks 4096 and 8192 each unlatch, in effect treating soft keys as taps in
            // full-screen mode.
            getInstance().keyReleased(-6);
            getInstance().keyReleased(-7);
        }

        // Keys released before any latch saw them stay held until the unlatch after the next one,
        // so the press is still seen by one frame of game logic.
        keysHeld &= ~(keysReleasedPending & keysPrevHeld);
        // Only pending bits still held stay pending; the others are done.
        keysReleasedPending &= keysHeld;

        frameLatched = false;
    }

    //显示对话框
    public static boolean isExitDialogShown() {
        return exitDialogShown;
    }

    //3.1重写按下按键
    protected void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        helpShown = keyCode == 9312;
        int keyMask = keyToMask(keyCode);
        // While the pause dialog is up presses are ignored, so only releases can close it.
        if (active && exitDialogShown) {
            return;
        }

        keysHeld |= keyMask;
        if (longPressEnabled) {
            if (keyMask == 64 || keyMask == 1 || keyMask == 16 || keyMask == 4) {
                int maskIndex = bitIndex(keyMask);
                keyPressDelta[maskIndex] = frameCount - 5 - keyPressTick[maskIndex];
                keyPressTick[maskIndex] = frameCount - 5;
                keyLongPressArmed[maskIndex] = true;
            }

        }
    }

    //3.2重写松开按键
    protected void keyReleased(int keyCode) {
        // Without an exit key only soft-right closes the dialog and resumes audio, and other keys
        // leave it open; with an exit key soft-left ends the MIDlet, soft-right resumes, and any
        // key closes the dialog.
        int keyMask = this.keyToMask(keyCode);
        if (active && exitDialogShown) {
            if (!this.hasExitKey()) {
                if (keyMask != 8192) {
                    return;
                }
                Util.resume(Util.savedTrack, Util.savedLoop);
            } else {
                if (keyMask == 4096) {
                    midlet.notifyDestroyed();
                } else if (keyMask == 8192) {
                    Util.resume(Util.savedTrack, Util.savedLoop);
                }
            }
            exitDialogShown = false;
        } else {//没有显示对话框
            // A key the last latch saw as held is released now; one released before any latch saw
            // it is deferred so its press still reaches one frame.
            if ((keysPrevHeld & keyMask) != 0) {//上一次被按下了
                keysHeld &= ~keyMask;//相减
            } else {
                keysReleasedPending |= keyMask;
            }

            keysRepeated &= ~keyMask;//相减
        }
    }

    //3.3重写按键重复
    protected void keyRepeated(int keyCode) {
        int keyMask = this.keyToMask(keyCode);
        // Stays set until that key's keyReleased or resetInputState, so isKeyActive is true every
        // frame while it repeats.
        keysRepeated |= keyMask;
    }

    public static boolean isKeyHeld(int keyMask) {
        return (keysHeld & keyMask) != 0;
    }

    public static boolean isKeyPressed(int keyMask) {
        // In sequence mode the real keys are never consulted.
        if (sequenceMode) {
            return matchesSequenceKey(keyMask);
        }
        return (keysPressed & keyMask) != 0;
    }

    /**
     * At step 0 the entry at sequencePos is offered as the pressed mask; at other steps mask 0 is
     * offered. With index 3, the latches take the step 0, -1, -2, then to -3 (below -2), which
     * moves to the next entry; at the last entry the release with step at most index - 5 turns
     * sequence mode off and rewinds.
     */
    public static void playSequence(int[] sequence, int index, String[] names) {
        if (sequenceStep == 0) {
            sequenceMask = sequence[sequencePos];//按键序列，按下
            Assets.sequencePlaying = true;
            if (sequencePos == sequence.length - 2) {
                Assets.sequencePlaying = false;
            }
        } else {
            sequenceMask = 0;//序列松开
            if (sequenceStep <= index - 5) {
                if (sequencePos >= sequence.length - 1) {
                    if (sequencePos == sequence.length - 1) {
                        sequenceStep = -1;
                        sequencePos = 0;
                        sequenceMode = false;
                    }
                } else {
                    Assets.sequencePlaying = true;
                }
            }
        }
    }

    public static boolean isKeyActive(int keyMask) {
        if (isKeyPressed(keyMask)) {
            return true;
        }
        if ((keysRepeated & keyMask) != 0) {
            return true;
        }
        return false;
    }

    //按键编号
    private static int bitIndex(int keyMask) {
        // Index of the highest set bit: 64 gives 6, 1 gives 0, and 0 also gives 0.
        int index = 0;
        int tempMask = keyMask;
        while (tempMask >> 1 != 0) {
            tempMask >>= 1;
            index++;
        }

        return index;
    }

    //判断是否有键按下
    public static boolean hasAnyKey() {
        return keysHeld != 0;
    }

    public static boolean isAnyGameKeyPressed() {
        // 16383 sets bits 0 to 13, covering every mask keyToMask returns.
        return isKeyPressed(16383);
    }

    //按键对应数值
    private int keyToMask(int keyCode) {
        // Negative codes are folded to positive. Up is 1, num3 2, right 4, num9 8, down 16, num7
        // 32, left 64, num1 128, fire 256, pound 512, num0 1024, star 2048, soft-left 4096,
        // soft-right 8192; the direction and fire keys also match their digit keys, and each key
        // matches a letter pair. Unmatched codes give 0, and where mappings collide the earlier
        // test wins.
        int code;
        if (keyCode < 0) {
            code = -keyCode;
        } else {
            code = keyCode;
        }
        if (code != keyUp && code != keyNum2 && code != 't' && code != 'T') {//用于按键判定
            if (code != keyDown && code != keyNum8 && code != 'b' && code != 'B') {
                if (code != keyLeft && code != keyNum4 && code != 'f' && code != 'F') {
                    if (code != keyRight && code != keyNum6 && code != 'h' && code != 'H') {
                        if (code != keyFire && code != keyNum5 && code != 'g' && code != 'G') {
                            if (code == keySoftLeft) {
                                return 4096;
                            } else if (code == keySoftRight) {
                                return 8192;
                            } else if (code != keyNum1 && code != 'r' && code != 'R') {
                                if (code != keyNum3 && code != 'y' && code != 'Y') {
                                    if (code != keyNum7 && code != 'v' && code != 'V') {
                                        if (code != keyNum9 && code != 'n' && code != 'N') {
                                            if (code != keyNum0 && code != 'm' && code != 'M') {
                                                if (code != keyPound && code != 'j' && code != 'J') {
                                                    return code != keyStar && code != 'u' && code != 'U' ? 0 : 2048;
                                                } else {
                                                    return 512;
                                                }
                                            } else {
                                                return 1024;
                                            }
                                        } else {
                                            return 8;
                                        }
                                    } else {
                                        return 32;
                                    }
                                } else {
                                    return 2;
                                }
                            } else {
                                return 128;
                            }
                        } else {
                            return 256;
                        }
                    } else {
                        return 4;
                    }
                } else {
                    return 64;
                }
            } else {
                return 16;
            }
        } else {
            return 1;
        }
    }

    public static boolean isSoftKeyAction() {
        // Swapping the soft keys makes soft-left the action key.
        return swapSoftKeys ? isKeyPressed(4096) : isKeyPressed(8192);
    }

    public static boolean isSoftKeyOrSelect() {
        // 0x100 is the fire mask, so fire also counts as the other soft key.
        return isKeyPressed((swapSoftKeys ? 8192 : 4096) | 0x100);
    }

    public static boolean isExitKeyPressed() {
        // With the exit key on, soft-right is the key that resumes from the dialog, matching
        // keyReleased.
        return isKeyPressed(hasExitKey() ? 8192 : 4096);
    }

    //退出按键
    public static boolean hasExitKey() {
        return exitKeyEnabled;
    }

    //屏幕大小
    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    //获取绘图激活状态
    public static boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    //获取屏幕图片
    public static GameImage getScreenImage() {
        return screenImage;
    }

    //获取活动状态
    public static boolean isActive() {
        return active;
    }


}
