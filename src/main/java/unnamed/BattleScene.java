/*
 * Runs one battle stage. It builds a pool of cloned actors, runs the stage script's opcodes, ticks
 * timers and draws the battle HUD over the level. The constructor finds the kind-29 actor, sizes
 * and fills the actor arrays, builds the static slide panels once, and shows the opening morale
 * warning. Ticks go through updateAll (timed particle systems, lane timers, menu keys) and
 * onUpdate (the switch-state hint). drawAll layers actors, floating numbers, combo counter, boss
 * bar, weather, letterbox, lane bars and the scrolling message. loadLevelAssets must run before
 * the first scene is built, because the constructor reads bottomFrame and clears effectTable.
 */
package unnamed;

import cn.belranex.p67.XMIDlet;

import java.util.Random;
import java.util.Vector;

/**
 * Most image fields and both slide panels are static, so one scene's values carry over to every
 * later BattleScene.
 */
public final class BattleScene extends Level{

  static String version = "版本号：0.1.8";

  /**
   * Screen ids for which openHud picks music track 3 ahead of the boss or normal track.
   */
  static final int[] pauseTriggerIds = {13, 14, 15, 21, 22, 30, 31, 32, 33, 60, 62};
  private static GameImage bigComboImage;
  /**
   * Set by createActor whenever an actor is made for flag 0x20000. It makes buildLayout add 40
   * more slots and gates the boss HP bar and boss music.
   */
  boolean bossPresent;
  /**
   * Hits counted by addCombo. Reset to 0 once the combo bar has run out.
   */
  private int comboCount;
  /**
   * The combo value actually drawn. It climbs one per frame toward comboCount, or jumps to it when
   * the hero is idle.
   */
  private int shownCombo;
  /**
   * Floating-number pool with one row per slot: value, screen x, screen y, frames left (0 means
   * free), upward speed and kind.
   */
  static int[][] effectTable;
  /**
   * Exclusive upper bound for the free-slot search in addFloat. It drops by one per float added
   * and wraps back to the table length at 0.
   */
  static int nextFloatSlot;
  /**
   * Pixel width of the visible combo bar. It shrinks every frame, and the counter hides once it
   * reaches 0.
   */
  private int comboBarWidth;
  static GameImage[] numberImages;
  static GameImage uiBackground;
  static GameImage hpBarImage;
  static GameImage avatarImage;
  static GameImage avatarFrame;
  static GameImage bottomBar;
  static GameImage backdropImage;
  static GameImage crossImage;
  static GameImage bossHpImage;
  public static GameImage bottomFrame;
  static GameImage uiTopImage;
  static GameImage zeroDigitImage;
  static GameImage comboNumbers1;
  static GameImage comboNumbers2;
  static GameImage bigComboDigits;
  static GameImage smallComboDigits;
  static GameImage comboHitMarkImage;
  static GameImage comboMissImage;
  private static GameImage smallComboImage;
  private static GameImage comboTextImage;
  private static GameImage speedUpImage;
  private static GameImage speedUpImage2;
  static GameImage levelUpImage;
  /**
   * Frames since the last addCombo. It is -1 before any hit, so the counter stays hidden at the
   * start of the stage.
   */
  int idleFrames = -1;
  private static String messageText;
  static int messageTimer = 0;
  ParticleSystem particleEmitter;
  /**
   * ParticleSystems counting down in timeLeft; tickEffects releases and drops them.
   */
  Vector timedEffects = new Vector();
  /**
   * The kind-29 actor found by findPlayer. Its userData[0] is the scene state read by isState, and
   * opcode 69 writes the enemy level into userData[1].
   */
  Sprite playerActor;
  static GameImage mapImage;
  /**
   * Built once by the first constructor and kept in statics, so later scenes reuse the same panels
   * and whatever phase they are in.
   */
  static SlidePanel bossBar;
  static SlidePanel messageBox;
  EffectLayer leftEffect;
  EffectLayer rightEffect;
  private int speedUpTimer;
  public int cameraX;
  public int cameraY;
  private GameImage starImage1;
  private GameImage starImage2;
  boolean enemyWarned;
  public static boolean freezeFlag;
  /**
   * Stage ids that get two extra actor rows, a full reload counter at start, and single-layer
   * effect drawing.
   */
  public int[] hiddenKeyIds = { 7 };
  public boolean followCamera = true;
  /**
   * Hits shown by drawBanner and, rounded down to levelScale, by the boss panel number.
   */
  public static int hitCounter = 0;
  /**
   * Rounding step for the panel number: with 100, a hitCounter of 347 is drawn as 300.
   */
  public static int levelScale = 100;
  /**
   * Frames left to show the hit count; onHit sets it to 10.
   */
  public static int bannerTimer = 0;
  /**
   * bonusTimer counts the combo cut-in frames down; setCutin refills it from bonusDuration.
   */
  int bonusTimer; int bonusDuration = 10;
  protected final int maxLanes = 5;
  /**
   * Per-lane script timers. The max value scales the progress bar, and the active flag decides
   * whether the bar is drawn.
   */
  protected boolean[] laneActive = new boolean[maxLanes]; protected int[] laneMaxTimer = new int[maxLanes]; protected int[] laneTimer = new int[maxLanes];
  /**
   * Gates drawWeather and the black fill in paintLayer. It goes false when setFlag clears the last
   * drawMask bit.
   */
  private boolean backgroundReady = false;
  /**
   * Bit 0 black screen, bit 1 rain, bit 2 snow, bit 3 spotlight, bit 4 black fill under each
   * layer. drawWeather draws only the lowest set bit among the first four.
   */
  private int drawMask = 0x0;
  /**
   * Static particle buffers in world coordinates, shared by snow and rain. Snow uses all 120
   * entries, rain only the first rainCount.
   */
  private static int[] particleX = new int[120];
  private static int[] particleY = new int[120];
  private static int[] particleSpeed = new int[120];
  private static int[] particleDir = new int[120];
  private static byte[] particleKind = new byte[120];
  /**
   * wavePhase moves by waveStep, which flips sign once a bound is passed. rainCount caps the rain
   * drops in use.
   */
  private static int windStrength; private static int windTimer; private static boolean snowInit = false; private static boolean rainInit = false; static boolean effectsOn = true; static int scoreMultiplier = 1; static int scoreBase = 0; static int rainCount = 20; private static byte wavePhase = 0; private static byte waveStep = 1; private static byte waveMin = 0; private static byte waveMax = 2; GameImage circleMarkImage; public static int fieldCounter = 0;
  /**
   * Boss hit points; every 10001 points is one colored layer of the bar.
   */
  public int bossHp;
  /**
   * Width in pixels of the white strip for recently lost HP. setBossHp sets it and each drawn
   * frame shrinks it by 1.
   */
  public int hpBarAnim;
  private int maxLives = 1;
  private int startLives = 10;
  /**
   * Height of the black bars at top and bottom, animated by openLetterbox and closeLetterbox.
   */
  private int letterboxHeight = 0;
  /**
   * Layer colors for the boss bar, picked by layer count modulo 5.
   */
  static final int[] hpBarColors = {14615296, 15894272, 9029632, 27854, 9275869};
  /**
   * Frames the text banner stays up, counted down in drawBannerAndLanes and reset to 5.
   */
  public int bannerFrames = 5;
  public boolean bannerVisible = false;
  public String bannerText;
  /**
   * Top of the combo counter: 50 normally, moved near the bottom while the hero overlaps it.
   */
  int comboBarY = 50;
  static int[] spawnTable = { 23, 25, 23 };
  static int[] spawnTable2 = { 23, 25, 23 };
  /**
   * Running total of cloned actors, used only for the log line.
   */
  int addedActors;
  /**
   * Half the level's width and height; updateCamera subtracts them to center the focus actor.
   */
  int cameraOffsetX = super.width >> 1, cameraOffsetY = super.height >> 1; int spriteMargin = 16;
  public int titleY;
  /**
   * Frame counters for the rising level-up image and subtitle. Each draw call decrements them.
   */
  public int titleTimer = 0, subtitleTimer = 0, subtitleOffset = 0;
  public int subtitleY;
  public String subtitleText;
  /**
   * Color pair passed to drawStringWithOffset for the subtitle.
   */
  public static int[] subtitleColors = { 0x00FFFF00, 0x00000000 };
  /**
   * Phase timings for the slide panels. messageTiming[3] also lifts the message box above the
   * bottom frame.
   */
  private static final int[] bossBarTiming = { 3, 10, 3, 55 };
  private static final int[] messageTiming = { 6, 6, 6, 25 };
  int panelOffsetX = 0;
  /**
   * messageDelay is the scroll distance left for the current message, with 0 meaning it has not
   * been measured yet. messageX is the text's current left edge.
   */
  static int messageDelay = 0; static int messageX;
  boolean cutinActive;
  int cutinLevel;
  /**
   * Position and size of the two star layers. Each resets to full screen once it has zoomed one
   * image width.
   */
  int starX1; int starY1; int starW1; int starH1; int starX2; int starY2; int starW2; int starH2;
  /**
   * lastState holds the previous getBattleState result, so updateStatus can spot a transition.
   */
  int pendingFlag; int lastState;
  /**
   * Countdown for the switch-state hint; see checkTimedHint.
   */
  int hintTimer;


  /**
   * Order matters here: findPlayer runs before initSprites because initEffects reads the kind-29
   * actor's state, and clearFloats needs effectTable from loadNumberImages.
   */
  public BattleScene(int stageId, int mapIndex, int flags)
  {
    super(stageId, mapIndex, flags, 10, 10, 86);
    starW1 = GameCanvas.getScreenWidth(); starH1 = GameCanvas.getScreenHeight(); starW2 = GameCanvas.getScreenWidth(); starH2 = GameCanvas.getScreenHeight();
    pendingFlag = 0;
    // 2147483600 % 150 is 50, so the first check passes on the 51st tick and every 150 ticks after
    // that.
    hintTimer = 2147483600;
    findPlayer();
    initSprites();
    Dialog.clearAll();
    Sprite.subtitleMark = 0;
    clearFloats();
    GameCanvas.resetInputState();
    // Stages in hiddenKeyIds start with the reload counter already full.
    if (Util.contains(stageId, hiddenKeyIds))
      Sprite.reloadCounter = Sprite.reloadTime;
    // The panels are static, so only the first scene builds them; bottomFrame must already be
    // loaded at that point.
    if (bossBar == null) {
      bossBar = new SlidePanel(bossBarTiming, mapImage);
      messageBox = new SlidePanel(messageTiming, mapImage);
      // The box center sits half the frame height plus messageTiming[3] (25) above the bottom of
      // the screen.
      messageBox.setCenterY(GameCanvas.getScreenHeight() - bottomFrame.getHeight() / 2 - messageTiming[3]);
    }
    leftEffect = new EffectLayer(this);
    rightEffect = new EffectLayer(this);
    // Runs after the pool is built so it can see the flagged actors.
    warnEnemies();
    Assets.setRate(100);
  }

  /**
   * Meant to run once per tick. The morale message fires only on the tick the state goes from 0 to
   * 2 while the level is active.
   */
  public void updateStatus()
  {
    int previousState = lastState;
    lastState = getBattleState();
    if ((lastState == 2) && (previousState == 0) && (Level.active))
      showMessage("所有小头领已死，敌兵士气下降！！");
  }

  /**
   * Every 150th tick, the hint appears if Player.currentState and the kind-29 actor's userData(2)
   * are both 0 or both 1 and at least one Monster is active.
   */
  public void checkTimedHint()
  {
    // hintTimer starts near Integer.MAX_VALUE and counts down, so the hint is checked every 150
    // ticks. The modulus is taken before the decrement.
    if ((hintTimer--) % 150 == 0
        && ((Player.currentState == 0 && playerActor.getUserData(2) == 0) || (Player.currentState == 1 && playerActor.getUserData(2) == 1))) {
      boolean hasMonster = false;
      for (int i = 0; i < actors.length; i++) {
        if (((actors[i] instanceof Monster)) && (actors[i].active)) {
          hasMonster = true;
          break;
        }
      }

      if (hasMonster) {
        showMessage("请切换到相反状态");
      }
    }
  }

  /**
   * Draws only the kind-29 actor, with cover turned off for that one call and turned back on for
   * the rest of the frame.
   */
  public void drawScene(CanvasGraphics canvas)
  {
    Actor.setCoverEnabled(false);
    if ((playerActor != null) && (Level.active))
    {
      playerActor.draw(canvas, viewX, viewY);
    }
    Actor.setCoverEnabled(true);
  }

  /**
   * The rows below add 158 actors on every stage, 40 more on hidden-key stages and 40 more with a
   * boss. A boss on a hidden-key stage therefore reserves 238 slots before any cloning.
   */
  private void buildLayout()
  {
    int total = 158;
    if (bossPresent) total += 40;
    if (Util.contains(stageId, hiddenKeyIds)) total += 40;
    growArrays(total);

    // One Hero serves as the template for every row; each addActorRow reloads it with a new sprite
    // type and then clones it.
    Hero hero = new Hero();
    hero.hitbox = new short[] { -12, -13, 14, 2 };
    hero.attackBox = new short[] { -69, -76, 78, 57 };
    addActorRow(hero, 74, 0, 20);
    if (Util.contains(stageId, hiddenKeyIds)) {}
    addActorRow(hero, 9, 0, 10);
    addActorRow(hero, 1, 0, 20);
    // Each branch adds the same count, which keeps the total at 158.
    if (stageId == 65) {
      addActorRow(hero, 1, 0, 10);
    } else {
      addActorRow(hero, 73, 0, 10);
    }
    addActorRow(hero, 44, 0, 20);
    if ((stageId == 30) || (stageId == 65)) {
      addActorRow(hero, 44, 0, 10);
      addActorRow(hero, 1, 0, 10);
    } else {
      addActorRow(hero, 7, 0, 10);
      if ((stageId == 12) || (stageId == 8) || (stageId == 9)) {
        addActorRow(hero, 1, 0, 10);
      } else {
        addActorRow(hero, 0, 0, 10);
      }
    }
    addActorRow(hero, 72, 0, 1);
    addActorRow(hero, 69, 0, 20);
    addActorRow(hero, 68, 0, 1);
    if (Util.contains(stageId, hiddenKeyIds)) {
      addActorRow(hero, 36, 0, 20);
      addActorRow(hero, 48, 0, 20);
    }
    addActorRow(hero, 2, 0, 5);
    addActorRow(hero, 5, 0, 1);
    // Every boss branch adds 40, matching the 40 reserved above.
    if (bossPresent) {
      if ((stageId == 8) || (stageId == 18) || (stageId == 57)) {
        addActorRow(hero, 62, 0, 40);
      } else if (stageId == 65) {
        addActorRow(hero, 62, 0, 20);
        addActorRow(hero, 70, 0, 20);
      } else {
        addActorRow(hero, 70, 0, 40);
      }
    }
    // Money gets its own template with the same hit and attack boxes as the heroes.
    MoneyItem money = new MoneyItem();
    money.hitbox = new short[] { -12, -13, 14, 2 };
    money.attackBox = new short[] { -69, -76, 78, 57 };
    addActorRow(money, 77, 0, 30);
  }

  /**
   * bannerTimer of 10 keeps the count on screen for the next 10 drawBanner calls.
   */
  public void onHit()
  {
    hitCounter += 1;
    bannerTimer = 10;
  }

  public void resetHitCounter()
  {
    hitCounter = 0;
  }



  /**
   * The count sits at 267/320 of the screen height (267 on a 320-pixel screen), 2 pixels from the
   * left. Anchor 6 means left and vertical center.
   */
  public void drawBanner(CanvasGraphics canvas)
  {
    if (bannerTimer > 0) {
      drawNumbers(canvas, 2, 267 * GameCanvas.getScreenHeight() / 320, hitCounter, smallComboDigits, smallComboImage, 6);
      bannerTimer--;
    }
  }

  /**
   * Counts bonusTimer down while the cut-in is on, and turns the cut-in off on the frame the timer
   * reads 0. The image frame comes from cutinLevel.
   */
  private void drawBonus(CanvasGraphics canvas, int rightX)
  {
    if (isBonusActive()) {
      bonusTimer -= 1;
      canvas.drawImageFrame(comboTextImage, 4, cutinLevel, false, false, rightX, comboBarY + 40, 10);
      canvas.drawString("1.2倍经验", rightX - comboTextImage.getWidth() / 4, comboBarY + 40, 10, 267386880);
    }

    if (bonusTimer == 0)
      setCutin(false, 0);
  }

  /**
   * Walks backwards so removeElementAt does not shift entries not yet visited. An effect with
   * timeLeft 2 survives two calls and is released on the third.
   */
  public void tickEffects()
  {
    int index = timedEffects.size();
    
    while (--index > -1) {
      ParticleSystem effect = (ParticleSystem)timedEffects.elementAt(index);
      if (effect.timeLeft-- > 0)
        continue;
      effect.release(true);
      timedEffects.removeElementAt(index);
    }
  }

  /**
   * Slot order matters to drawFloats and drawComboCounter: slots 0 to 2 are digit strips (slot 2
   * loads num3), slot 3 is the combo label and slot 4 a single image. The float table gets 40
   * slots, and the search bound starts at 40.
   */
  public static void loadNumberImages()
  {
    numberImages = new GameImage[5];
    numberImages[0] = Assets.loadImage("/num0.png");
    numberImages[1] = Assets.loadImage("/num1.png");
    numberImages[2] = Assets.loadImage("/num3.png");
    numberImages[3] = Assets.loadImage("/combo.png");
    numberImages[4] = Assets.loadImage("/shanbi.png");
    effectTable = new int[40][6];
    nextFloatSlot = effectTable.length;
  }

  /**
   * These images must be loaded before drawAll runs and before a constructor reads bottomFrame.
   */
  public static void loadImages()
  {
    uiBackground = Assets.loadImage("/ui28.png");
    hpBarImage = Assets.loadImage("/xuetiao.png");
    avatarImage = Assets.loadImage("/touxiang.png");
    avatarFrame = Assets.loadImage("/tou1.png");
    bottomBar = Assets.loadImage("/bottom_ui.png");
    comboNumbers1 = Assets.loadImage("/lianzhanshuzi1.png");
    comboNumbers2 = Assets.loadImage("/lianzhanshuzi2.png");
    crossImage = Assets.loadImage("/cross.png");
    backdropImage = Assets.loadImage("/bantou.png");
    bossHpImage = Assets.loadImage("/bossHp.png");
    bottomFrame = Assets.loadImage("/dixiabiankuang.png");
    uiTopImage = Assets.loadImage("/ui13.png");
    zeroDigitImage = Assets.loadImage("/0.png");
    levelUpImage = Assets.loadImage("/shengji.png");
    comboHitMarkImage = GameImage.load("/lianzhanmaobishua.png");
    comboMissImage = GameImage.load("/lianzhanmodian.png");
    bigComboDigits = GameImage.load("/dajiposhuzi.png");
    bigComboImage = GameImage.load("/dajipo.png");
    smallComboDigits = GameImage.load("/xiaojiposhuzi.png");
    smallComboImage = GameImage.load("/xiaojipo.png");
    comboTextImage = GameImage.load("/lianzhanziti2.png");
    speedUpImage = GameImage.load("/a_sudu.png");
    speedUpImage2 = GameImage.load("/a_sudu1.png");
  }

  /**
   * The layout comes first so the actors exist when initEffects runs.
   */
  private void initSprites()
  {
    buildLayout();
    initEffects();
  }

  /**
   * Flags are tested in a fixed order and the first set bit wins, so an id with both 0x1000 and
   * 0x2000 becomes a Monster. An id with none of these bits becomes a plain Sprite.
   */
  protected Actor createActor(int id, int animation, int flags)
  {
    // Every created actor then sees this scene as its owner.
    if (!equals(Actor.owner))
      Actor.owner = this;

    // The player actor also becomes the focus, the current actor and the shared Sprite.player.
    if ((flags & 0x20) != 0) {
      focusActor = currentActor = new Player();

      Sprite.player = (Player)currentActor;
      return currentActor;
    }if ((flags & 0x1000) != 0)
      return new Monster();
    if ((flags & 0x2000) != 0)
      return new Hero();
    if ((flags & 0x8000) != 0)
      return new ItemActor();
    if ((flags & 0x10000) != 0)
      return new DropActor();
    // This flag is the only thing that marks the stage as having a boss.
    if ((flags & 0x20000) != 0) {
      bossPresent = true;
      return new Soldier();
    }
    if ((flags & 0x80000) != 0)
      return new SkillActor();
    return new Sprite();
  }


  /**
   * The path is the bare id, so id 12 opens /12.xng.
   */
  public XngResource loadXng(int id, int flags)
  {
    return new XngResource("/" + id + ".xng", flags);
  }

  /**
   * Maps a script variable number to a live value. 0 gives a random number; 1 to 9 give the last
   * hit, other and event fields; 30 the lane of event 12; 24 and 25 the screen size; 26 to 29
   * fixed values; 10 to 23 key states. Any other number comes back unchanged, so readVar(40) is
   * 40.
   */
  public int readVar(int index)
  {
    switch (index) {
    case 0:
      return Assets.nextRandom();
    case 1:
      return hitKind;
    case 2:
      return hitIndex;
    case 3:
      return hitAction;
    case 4:
      return otherKind;
    case 5:
      return otherIndex;
    case 6:
      return otherAction;
    case 7:
      return super.eventKind;
    case 8:
      return eventIndex;
    case 9:
      return eventAction;
    case 30:
      return eventLane;
    case 24:
      return GameCanvas.getScreenWidth();
    case 25:
      return GameCanvas.getScreenHeight();
    case 26:
      return 0;
    case 27:
      return 0;
    case 28:
      return 2;
    case 29:
      return 0;
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
      // The shift binds looser than the subtraction here, so this is 1 << (index - 10); for example,
      // index 12 tests key bit 4.
      if (GameCanvas.isKeyPressed(1 << index - 10))
        return 1;
      return 0;
    }
    return index;
  }

  /**
   * Runs one opcode, reading its operands from the script stream. Every branch must consume
   * exactly its operands. When the target is not a variable (kind 2), skipArgs is passed twice the
   * operand count to step past them.
   */
  public void runCommand(int opcode)
  {
    switch (opcode) {
    case 0:
      // A zero delay returns without pausing.
      int delay = readArg();
      if (delay == 0)
        return;
      Assets.pause(delay);
      break;
    case 1:
      // Kind 2 means the target is an entry of Assets.vars.
      int setKind = readHeader();
      int setVar = readHeader();
      if (setKind == 2)
        Assets.vars[setVar] = readArg();
      else
        skipArgs(2);
      break;
    case 2:
      int randomKind = readHeader();
      int randomVar = readHeader();
      if (randomKind == 2)
        Assets.vars[randomVar] = Util.random(readArg(), readArg());
      else
        skipArgs(4);
      break;
    case 3:
      int pickKind = readHeader();
      int pickVar = readHeader();
      if (pickKind == 2)
        Assets.vars[pickVar] = calculate(readArg(), readArg(), readArg());
      else
        skipArgs(6);
      break;
    case 4:
      readHeader();
      // The first block runs when the condition is false and the second when it is true. skipBlock
      // is placed so the other branch is skipped over in the stream.
      if (!readCondition()) {
        skipBlock();
        readHeader();
        int count = readHeader();
        for (int k2 = 0; k2 < count; k2++) {
          readHeader();
          int command = readHeader();
          runCommand(command);
        }
      } else {
        readHeader();
        int count = readHeader();
        for (int k2 = 0; k2 < count; k2++) {
          readHeader();
          int command = readHeader();
          runCommand(command);
        }
        skipBlock();
      }
      break;
    case 5:
      readHeader();
      // The loop body is rerun by rewinding scriptPos to the saved start until readCondition reports
      // false.
      int savedPos = scriptPos;
      while (readCondition()) {
        readHeader();
        int count = readHeader();
        for (int k2 = 0; k2 < count; k2++) {
          readHeader();
          int command = readHeader();
          runCommand(command);
        }
        scriptPos = savedPos;
      }
      skipBlock();
      break;
    case 6:
      // Opcode 6 only moves the focus; opcode 7 also makes the actor current.
      setFocus(actors[readArg()]);
      break;
    case 7:
      currentActor = actors[readArg()];
      setFocus(currentActor);
      break;
    case 8:
      // Operands are actor index, mode, x and y, the same order as placeActor.
      int placedIndex = readArg();
      setActorPos(actors[placedIndex], readArg(), readArg(), readArg());
      break;
    case 9:
      int shownIndex = readArg();
      // Shows the actor and starts a state without waiting. Opcode 19 does the same, then calls
      // waitForAction.
      actors[shownIndex].active = true;
      actors[shownIndex].visible = true;
      actors[shownIndex].setState(readArg(), false);
      break;
    case 10:
      readHeader();
      int actionVar = readHeader();
      Assets.vars[actionVar] = actors[readArg()].actionId;
      break;
    case 11:
      int movedIndex = readArg();
      // The old position is saved first; opcode 70 later restores the player from prevX and prevY.
      actors[movedIndex].prevX = actors[movedIndex].posX;
      actors[movedIndex].prevY = actors[movedIndex].posY;
      actors[movedIndex].posX = readArg();
      actors[movedIndex].posY = readArg();
      break;
    case 12:
      readHeader();
      int xVar = readHeader();
      readHeader();
      int yVar = readHeader();
      int sourceIndex = readArg();
      Assets.vars[xVar] = actors[sourceIndex].posX;
      Assets.vars[yVar] = actors[sourceIndex].posY;
      break;
    case 13:
      int flaggedIndex = readArg();
      // The operand is a bit number, so 3 sets or clears mask 8.
      actors[flaggedIndex].setFlag(1 << readArg(), readArg() != 0);
      break;
    case 14:
      readHeader();
      int flagVar = readHeader();
      Assets.vars[flagVar] = (actors[readArg()].hasFlag(1 << readArg()) ? 1 : 0);
      break;
    case 15:
      actors[readArg()].setSize(readArg(), readArg());
      break;
    case 16:
      readHeader();
      int directionVar = readHeader();
      Assets.vars[directionVar] = actors[readArg()].getUserData(readArg());
      break;
    case 17:
      int moverIndex = readArg();
      // Sets flag 1024, the target and a signed speed per axis: posX 100, targetX 40 and speed 5
      // give dx -5. An equal coordinate takes the negative direction.
      actors[moverIndex].setFlag(1024, true);
      actors[moverIndex].targetX = readArg();
      actors[moverIndex].targetY = readArg();
      actors[moverIndex].speed = readArg();
      if (actors[moverIndex].posX < actors[moverIndex].targetX)
        actors[moverIndex].dx = Math.abs(actors[moverIndex].speed);
      else
        actors[moverIndex].dx = (-Math.abs(actors[moverIndex].speed));
      if (actors[moverIndex].posY < actors[moverIndex].targetY)
        actors[moverIndex].dy = Math.abs(actors[moverIndex].speed);
      else
        actors[moverIndex].dy = (-Math.abs(actors[moverIndex].speed));
      break;
    case 18:
      // Same setup as opcode 17, followed by waitForMove on the actor.
      int monsterIndex = readArg();
      actors[monsterIndex].setFlag(1024, true);
      actors[monsterIndex].targetX = readArg();
      actors[monsterIndex].targetY = readArg();
      actors[monsterIndex].speed = readArg();
      if (actors[monsterIndex].posX < actors[monsterIndex].targetX)
        actors[monsterIndex].dx = Math.abs(actors[monsterIndex].speed);
      else
        actors[monsterIndex].dx = (-Math.abs(actors[monsterIndex].speed));
      if (actors[monsterIndex].posY < actors[monsterIndex].targetY)
        actors[monsterIndex].dy = Math.abs(actors[monsterIndex].speed);
      else
        actors[monsterIndex].dy = (-Math.abs(actors[monsterIndex].speed));
      waitForMove(actors[monsterIndex]);
      break;
    case 19:
      int casterIndex = readArg();
      actors[casterIndex].active = true;
      actors[casterIndex].visible = true;
      actors[casterIndex].setState(readArg(), true);
      waitForAction(actors[casterIndex]);
      break;
    case 20:
      setActorPos2(actors[readArg()], readArg(), readArg(), readArg());
      break;
    case 21:
      setActorPos2(actors[readArg()], readArg(), readArg(), readArg());
      break;
    case 22:
      actors[readArg()].setEnabled(false);
      break;
    case 23:
      readHeader();
      int kindVar = readHeader();
      // Looks up an actor of the same kind as the given one and stores its index, or -1 if none.
      Actor found = findOfType(actors[readArg()].kind, true);

      Assets.vars[kindVar] = (found == null ? -1 : (int) found.index);
      break;
    case 24:
      readHeader();
      int typeVar = readHeader();
      Actor found2 = findOfType(readArg(), true);
      Assets.vars[typeVar] = (found2 == null ? -1 : (int) found2.index);
      break;
    case 25:
      if (enabled)
        setOption(readArg() == 1, readArg());
      break;
    case 26:
      Actor.frameCounter = 0;
      Assets.load(readArg(), readArg(), readArg(), readArg());
      break;
    case 27:
      Dialog.showTalk(this, scriptStrings[readArg()], scriptStrings[readArg()], -1, -1);
      break;
    case 28:
      // The first operand is read and dropped.
      readArg();
      Dialog.showTimed(this, scriptStrings[readArg()], 3, 15, true);
      break;
    case 29:
      // Operand 0 means the text waits for a key.
      boolean waitKey = readArg() == 0;

      Dialog.showText(this, scriptStrings[readArg()], 20, waitKey);
      break;
    case 30:
      slideInActor(readArg());
      break;
    case 31:
      flashActor(readArg(), readArg());
      break;
    case 32:
    case 33:
      // Opcode 32 reveals, opcode 33 covers.
      fadeScreen(opcode == 32, readArg());
      break;
    case 34:
      GameCanvas.startShake(readArg());
      break;
    case 35:
    case 36:
      // Opcode 35 sets the drawMask bit, opcode 36 clears it.
      setFlag(readArg(), opcode == 35);
      break;
    case 37:
      readArg();
      pauseFlag = true;
      break;
    case 38:
      int choiceKind = readHeader();
      int choiceVar = readHeader();
      if (choiceKind == 2) {
        readArg();
        String title = scriptStrings[readArg()];
        // Width is the widest script string at one full glyph per char plus 5, with a minimum of
        // 100. Every script string is measured, not only the options. Six chars of a 12-pixel
        // glyph give 77, which is raised to 100.
        int optionWidth = -966;
        int glyphWidth = FontMetrics.getInstance().charWidth('我');
        for (int si = 0; si < scriptStrings.length; si++) {
          int lineWidth = glyphWidth * scriptStrings[si].length() + 5;
          if (lineWidth > optionWidth)
            optionWidth = lineWidth;
        }
        if (optionWidth < 100)
          optionWidth = 100;
        // Options are split on '|' and wrapped to that width.
        String[] options = Util.splitString(scriptStrings[readArg()], '|', optionWidth);
        Dialog.showTalk(this, null, title, -1, -1);
        Assets.vars[choiceVar] = Dialog.showChoice("选择", options, false);
      } else {
        // Skips the three operands.
        skipArgs(6);
      }
      break;
    case 39:
      int showingKind = readHeader();
      int showingVar = readHeader();
      if (showingKind == 2)
        Assets.vars[showingVar] = (Dialog.confirm(scriptStrings[readArg()]) ? 1 : 0);
      else
        skipArgs(2);
      break;
    case 40:
      restartLevel();
      break;
    case 41:
      // A second operand of 0 passes true.
      Util.setMusic(readArg(), readArg() == 0);

      break;
    case 42:
      showSubtitle(scriptStrings[readArg()]);
      break;
    case 43:
      readHeader();
      int dialogFlagVar = readHeader();
      readArg();
      Assets.vars[dialogFlagVar] = (Dialog.hasFlag(readArg()) ? 1 : 0);
      break;
    case 44:
      XMIDlet.request(scriptStrings[readArg()], false);
      break;
    case 45:
      setLane(readArg(), readArg(), readArg());
      break;
    case 46:
      setLane(readArg(), -1, 0);
      break;
    case 47:
      openLetterbox();
      break;
    case 48:
      closeLetterbox();
      break;
    case 49:
    case 50:
      String infoTitle = "帮助";
      // Opcode 50 swaps the dialog title.
      if (opcode == 50)
        infoTitle = "关于";

      Dialog.showAbout(infoTitle, scriptStrings[readArg()]);
      break;
    case 51:
      Assets.resetData();
      break;
    case 53:
      Dialog.exitOpen = false;
      Dialog.otherOpen = false;
      Dialog.reset();
      break;
    case 54:
      // Opcodes 54 to 58 upgrade stats 0 to 4 by the operand.
      Sprite.player.addStatUpgrade(0, readArg());
      break;
    case 55:
      Sprite.player.addStatUpgrade(1, readArg());
      break;
    case 56:
      Sprite.player.addStatUpgrade(2, readArg());
      break;
    case 57:
      Sprite.player.addStatUpgrade(3, readArg());
      break;
    case 58:
      Sprite.player.addStatUpgrade(4, readArg());
      break;
    case 59:
      Dialog.close();

      break;
    case 60:
      Player.gold -= readArg();
      break;
    case 61:
      Player.addItemStack(readArg(), readArg(), readArg(), 0);
      break;
    case 62:
      Sprite.player.addLevel(readArg());
      break;
    case 63:
      Sprite.player.setLevel(readArg());
      break;
    case 64:
      // Lives stop at 0.
      Player.lives--;
      if (Player.lives < 0) {
        Player.lives = 0;
      }
      break;
    case 65:
      readArg();
      GameMenu.setStat(17, Player.gold);
      break;
    case 66:
      readArg();
      readArg();
      break;
    case 68:
      ((SkillActor)actors[readArg()]).attach(Sprite.player);
      break;
    case 69:
      // A failure while applying the level is caught and logged, and the script carries on.
      try {
        int enemyLevel = readArg();
        // The level is also kept in the kind-29 actor's userData[1].
        playerActor.userData[1] = (short) enemyLevel;
        int actorIndex = actors.length;
        while (--actorIndex > -1) {
          if ((actors[actorIndex] instanceof Monster)) {
            ((Monster)actors[actorIndex]).setLevelStats(enemyLevel);
          }
        }
      } catch (Exception e1) {
        System.out.println("敌兵等级有问题");
      }

      break;
    case 70:
      Sprite.player.setEnabled(true);
      Sprite.player.setPosition(Sprite.player.prevX, Sprite.player.prevY);
      setFocus(Sprite.player);
      break;
    case 71:
      int resetIndex = actors.length;

      while (--resetIndex > -1) {
        // Every actor is cast to Sprite. Kinds 72 and 68 and any actor of type 1 are reset.
        Sprite sprite = (Sprite)actors[resetIndex];
        if ((sprite.kind == 72) || (sprite.kind == 68) || (sprite.isType(1)))
          sprite.reset(false);
      }
      break;
    case 72:
      int flagId = readArg();

      GameMenu.storyFlags[flagId] = 1;
      break;
    case 73:
      Dialog.clearFlags();
      break;
    case 74:
      int heroAction = readArg();

      Sprite.player.setAction(heroAction);
      break;
    case 75:
      freezeFlag = true;
      break;
    case 76:
      int heroHp = readArg();

      Sprite.player.setHp(heroHp);
      break;
    case 77:
      // i45 is passed to Player.addBonus and i46 picks the item. Items 8 to 11 are granted when
      // their Flusher stock is positive or Dialog.isAvailable agrees, and each grant sets one of
      // stats 31 to 34. Any other i46 grants nothing.
      int i45 = readArg();
      int i46 = readArg();
      boolean granted = false;
      switch (i46) {
      case 8:
        granted = Flusher.stockA > 0 ? true : Dialog.isAvailable(i46);

        if (granted)
          GameMenu.setStat(31, 1);
        break;
      case 9:
        granted = Flusher.stockB > 0 ? true : Dialog.isAvailable(i46);

        if (granted)
          GameMenu.setStat(32, 1);
        break;
      case 10:
        granted = Flusher.stockC > 0 ? true : Dialog.isAvailable(i46);

        if (granted)
          GameMenu.setStat(33, 1);
        break;
      case 11:
        granted = Flusher.stockD > 0 ? true : Dialog.isAvailable(i46);

        if (granted) {
          GameMenu.setStat(34, 1);
        }
      }

      if (granted) {
        Player.addBonus(3, i45, 1, 0);
      }
      break;
    case 78:
      readHeader();
      int reg = readHeader();
      if (Flusher.reviveStock < 1) {
        Dialog.hasFlag(5);
      }
      // The register gets the revive stock whether or not the flag check ran.
      Assets.vars[reg] = Flusher.reviveStock;
      break;
    case 79:
      freezeFlag = false;
      break;
    case 80:
      int heroState = readArg();
      Sprite.player.setCurrentState(heroState);
      break;
      case 81:
          // Sets up a key sequence: selectIndex first, then a '|' list of digits turned into key
          // masks, then a '|' list of names.
          GameCanvas.selectIndex = -1;
          GameCanvas.sequenceStep = 0;
          GameCanvas.sequencePos = 0;
          GameCanvas.sequenceMode = true;
          GameCanvas.sequenceNames = null;
          GameCanvas.sequenceArray = null;
          GameCanvas.selectIndex = readArg();
          String[] modes = Util.splitString(scriptStrings[readArg()], '|', 100);
          GameCanvas.sequenceArray = new int[modes.length];
          for (int mi = modes.length; --mi > -1; ) {
              String mode = modes[mi];
              // Digits map to key masks, so "8|2|6" gives {1, 16, 4}; an unknown entry stays 0.
              if (mode.equals("8"))
                  GameCanvas.sequenceArray[mi] = 1;
              else if (mode.equals("2"))
                  GameCanvas.sequenceArray[mi] = 16;
              else if (mode.equals("4"))
                  GameCanvas.sequenceArray[mi] = 64;
              else if (mode.equals("6"))
                  GameCanvas.sequenceArray[mi] = 4;
              else if (mode.equals("5"))
                  GameCanvas.sequenceArray[mi] = 256;
              else if (mode.equals("9"))
                  GameCanvas.sequenceArray[mi] = 8192;
              else if (mode.equals("7"))
                  GameCanvas.sequenceArray[mi] = 4096;
          }
          GameCanvas.sequenceNames = Util.splitString(scriptStrings[readArg()], '|', 100);
          // Menu keys are checked straight away with the new sequence in place.
          updateMenuState();
      break;
    case 82:
        int skillIndex=readArg();
        Sprite.player.upgradeSkill(Player.skills[skillIndex]);
        break;
    case 83:
        int mode = readArg();
        // Mode 0 uses plain showText; any other mode goes to showTextMode.
        if(mode != 0) {
            Dialog.showTextMode(this, scriptStrings[readArg()], 20, mode, true);
        }else {
            Dialog.showText(this, scriptStrings[readArg()], 20, true);
        }
        break;
    case 84:
        int valueIndex=readArg();
        Sprite.player.isActiveAt(valueIndex);
        break;
    }
  }

  /**
   * Lanes 5 and up are ignored. Start and max are both set to value, so opcode 46 (value -1)
   * leaves no running timer; active 0 hides the bar.
   */
  public void setLane(int lane, int value, int active)
  {
    if (lane >= maxLanes)
      return;
    laneMaxTimer[lane] = value;
    laneTimer[lane] = value;
    laneActive[lane] = (active != 0);
  }

  /**
   * All five lanes tick on every call, idle ones included.
   */
  public void updateLanes()
  {
    int lane = 0;
    do {
      int before = laneTimer[lane];
      laneTimer[lane] -= 1;
      // Event 12 fires once, on the tick a running lane timer reaches 0, with eventLane holding the
      // lane. Timers keep decreasing below zero afterwards.
      if ((before > 0) && (laneTimer[lane] == 0)) {
        eventLane = lane;
        triggerEvent(12);
      }
    }
    while (++lane < maxLanes);
  }

  public void fireSkill3()
  {
    triggerEvent(3);
  }

  /**
   * Per-tick order: timed effects first, then lane timers, then menu keys.
   */
  public void updateAll()
  {
    tickEffects();
    updateLanes();
    updateMenuState();
  }

  public void fireSkill2()
  {
    triggerEvent(2);
  }

  /**
   * Key 4096 opens the menu and 8192 the help, checked in that order. Key 8 opens the dialog only
   * when neither 512 nor 32 is held. The exit key fires event 8 regardless of the others.
   */
  public void updateMenuState()
  {
    Dialog.scrollOffset = 0;
    if(GameCanvas.isKeyPressed(4096)) {
      Dialog.exitOpen = true;
      Dialog.otherOpen = true;
      Dialog.helpOpen = false;
      Dialog.showMenu(this);
    } else if(GameCanvas.isKeyPressed(8192)) {
      Dialog.exitOpen = true;
      Dialog.otherOpen = false;
      Dialog.helpOpen = true;
      Dialog.scrollOffset = 0;
      Dialog.showHelp(this);
    } else if(!GameCanvas.isKeyPressed(512) && !GameCanvas.isKeyPressed(32) && GameCanvas.isKeyPressed(8)) {
      Dialog.open(GameCanvas.getRenderer());
    }
    
    if (GameCanvas.hasExitKey())
      triggerEvent(8);
  }

  public void fireSkill0()
  {
    triggerEvent(0);
  }

  public void fireSkill1()
  {
    triggerEvent(1);
  }

  /**
   * Nothing is drawn until setFlag or fadeScreen marks the background ready. The spotlight case
   * also draws the left effect layer.
   */
  public void drawWeather(CanvasGraphics canvas)
  {
    if (!backgroundReady) {
      return;
    }
    if ((drawMask & 0x1) != 0) {
      canvas.setColor(0);
      canvas.fillRect(0, 0, width, height);
    } else if ((drawMask & 0x2) != 0) {
      drawRain(canvas);
    } else if ((drawMask & 0x4) != 0) {
      drawSnow(canvas);
    } else if ((drawMask & 0x8) != 0) {
      drawSpotlight(canvas);
      EffectLayer.draw(leftEffect, canvas);
    }
  }

  private void drawSnow(CanvasGraphics canvas)
  {
    // A new Random is made each frame. The first call only seeds the 120 flakes and draws nothing.
    Random rand = new Random();
    if (!snowInit) {
      for (int i = 0; i < 120; i++) {
        // nextInt() % 100 lies between -99 and 99, so seeds spread almost one view width and
        // height either side of the view origin; the wrap below brings them in.
        particleX[i] = (rand.nextInt() % 100 * width / 100 + viewX);
        particleY[i] = (rand.nextInt() % 100 * height / 100 + viewY);
        // Drift is -1, 0 or 1 pixel per frame. Kind 0 draws a 2x2 square; a nonzero kind draws one
        // point.
        particleDir[i] = (rand.nextInt() % 2);
        particleKind[i] = (byte)(rand.nextInt() % 2);
      }
      snowInit = true;
      return;
    }
    canvas.setColorRgb(255, 255, 255);
    // While effects are on, the wind timer counts down. At 1 it rerolls to 13 to 27 frames with a
    // strength of -1 or 1.
    if (effectsOn)
      if (windTimer > 1) {
        windTimer -= 1;
      } else {
        windTimer = 20 + rand.nextInt() % 8;
        windStrength = rand.nextInt() % 2;
        for (; windStrength == 0; windStrength = rand.nextInt() % 2);
      }
    for (int i = 0; i < 120; i++) {
      if (effectsOn) {
        particleX[i] += particleDir[i];
        particleY[i] += 1;
        // Wraps the flake into the view: with width 240 and viewX 0, x -5 becomes 235.
        particleX[i] = (particleX[i] - viewX + width) % width + viewX;
        particleY[i] = (particleY[i] - viewY + height) % height + viewY;
      }
      if (particleKind[i] != 0)
        canvas.drawPoint(particleX[i] - viewX, particleY[i] - viewY);
      else
        canvas.fillRect(particleX[i] - viewX, particleY[i] - viewY, 2, 2);
    }
  }



  private void drawRain(CanvasGraphics canvas)
  {
    // Rain uses only the first rainCount (20) slots, seeded 8 pixels apart. As with snow, the
    // first call only seeds them.
    Random rand = new Random();
    if (!rainInit) {
      for (int i = 0; i < rainCount; i++) {
        particleX[i] = (i * 8);
        particleY[i] = (rand.nextInt() % 100 * height / 100 + viewY);
        particleSpeed[i] = (10 + rand.nextInt() % 6);
        particleDir[i] = Math.abs(3 + rand.nextInt() % 5);
        particleKind[i] = (byte)(rand.nextInt() % 6);
      }

      rainInit = true;
      return;
    }
    canvas.setColorRgb(167, 167, 167);
    // Rerolls to 20 plus -79 to 79 frames and a strength of 0 to 4.
    if (effectsOn && windTimer <= 1) {
      windTimer = (20 + rand.nextInt() % 80);
      windStrength = Math.abs(rand.nextInt() % 5);
    }
    for (int i = 0; i < rainCount; i++) {
      if (effectsOn) {
        // Kind 0 falls 5 down and 3 left per frame with a short streak; other kinds fall 7 down
        // and 5 left with a longer one.
        if (particleKind[i] == 0) {
          particleY[i] += 5;
          particleX[i] -= 3;
        } else {
          particleY[i] += 7;
          particleX[i] -= 5;
        }
        particleY[i] = ((particleY[i] - viewY + height) % height + viewY);
        particleX[i] = ((particleX[i] - viewX + width) % width + viewX);
        // particleDir takes a random walk kept within 0 to 5.
        int randomIndex = rand.nextInt() % 10;
        if (randomIndex > 8)
          particleDir[i] += 1;
        if (randomIndex < 2)
          particleDir[i] -= 1;
        if (particleDir[i] < 0)
          particleDir[i] = 0;
        if (particleDir[i] > 5)
          particleDir[i] = 4;
      }
      if (particleKind[i] == 0)
        canvas.drawLine(particleX[i] - viewX, particleY[i] - viewY, particleX[i] - viewX - 1, particleY[i] - viewY + 1);
      else
        canvas.drawLine(particleX[i] - viewX, particleY[i] - viewY, particleX[i] - viewX - 7, particleY[i] - viewY + 13);
    }
  }

  /**
   * Loads the ring image the first time it is needed.
   */
  private void drawSpotlight(CanvasGraphics canvas)
  {
    if (circleMarkImage == null)
      circleMarkImage = GameImage.load("/circlemark.png");
    // The step flips only after a bound is passed, so wavePhase runs 1, 2, 3, then 2, 1, 0, -1,
    // then back up.
    wavePhase = (byte)(wavePhase + waveStep);
    if ((wavePhase < waveMin) || (wavePhase > waveMax))
      waveStep = ((byte)-waveStep);
    if (focusActor != null) {
      int centerX = focusActor.posX - viewX;
      int centerY = focusActor.posY - viewY;
      // Four black rectangles leave a square of side 2*(66+wavePhase) around the focus actor, and
      // the ring image is stretched over that square.
      int r = 66;
      canvas.setColor(0);
      canvas.fillRect(0, 0, width, centerY - r - wavePhase);
      canvas.fillRect(0, centerY + r + wavePhase, width, height);
      canvas.fillRect(0, 0, centerX - r - wavePhase, height);
      canvas.fillRect(centerX + r + wavePhase, 0, width, height);
      canvas.drawImageCorners(circleMarkImage, centerX - wavePhase - r, centerY - wavePhase - r, r * 2 + wavePhase * 2, r * 2 + wavePhase * 2);
    }
  }

  /**
   * HUD layers draw only while the level is active. Weather, letterbox, lanes, panels and messages
   * are drawn on top either way.
   */
  public void drawAll(CanvasGraphics canvas)
  {
    if (Level.active) {
      drawActors(canvas);
      drawFloats(canvas);
      drawScene(canvas);
      drawComboCounter(canvas);
      drawBossHp(canvas);
      if (!Util.contains(stageId, hiddenKeyIds)) {
        EffectLayer.draw(leftEffect, canvas);
        EffectLayer.drawGoldPanel(rightEffect, canvas);
      } else {
        EffectLayer.drawSingle(leftEffect, canvas);
      }
      drawTitle(canvas);
      drawSubtitle(canvas);
      // State 2 emits from a quarter of the way down the screen and state 1 from the top, both at
      // the right edge of the view.
      if (isState(2))
        particleEmitter.render(width + viewX, GameCanvas.getScreenHeight() >> 2);
      else if (isState(1))
        particleEmitter.render(GameCanvas.getScreenWidth() + viewX, 0);
      drawSpeedUp(canvas);
    }
    drawWeather(canvas);
    drawLetterbox(canvas);
    drawBannerAndLanes(canvas);
    drawBossBar(canvas);
    drawBanner(canvas);
    drawMessageBar(canvas);
    drawPlaceholder(canvas);
  }

  /**
   * The bar needs a boss stage, an active actor carrying flag 131072, and positive HP.
   */
  public void drawBossHp(CanvasGraphics canvas)
  {
    if (!bossPresent)
      return;
    boolean bossAlive = false;
    int index = actors.length;
    while (--index > -1) {
      Actor actor = actors[index];
      if (actor.hasFlag(131072) && actor.active)
        bossAlive = true;
    }
    if (!bossAlive)
      return;
    if (bossHp <= 0)
      return;
    // each 10001 hit points form one bar layer
    int bars = bossHp / 10001;
    // Example with bossHp 25000 on a 240-pixel screen: 2 full layers, background in color 1, a
    // 119-pixel fill of color 2 from the 4998 leftover points, and 3 drawn as the layer count.
    int screenWidth = GameCanvas.getScreenWidth();
    int barY = GameCanvas.getScreenHeight() - bottomFrame.getHeight() - 13;
    int colorIndex = bars % 5;
    if (colorIndex > 0) {
      canvas.fillRectColored(0, barY, screenWidth, 13, hpBarColors[colorIndex - 1]);
    } else if (bossHp > 10001 * hpBarColors.length - hpBarColors.length) {
      canvas.fillRectColored(0, barY, screenWidth, 13, hpBarColors[hpBarColors.length - 1]);
    }
    // The white strip shrinks 1 pixel per frame and is cut off at the right edge of the screen.
    hpBarAnim--;
    canvas.fillRectColored(0, barY, bossHp % 10001 * screenWidth / 10001, 13, hpBarColors[colorIndex]);
    int fillWidth = bossHp % 10001 * screenWidth / 10001;
    if (hpBarAnim <= screenWidth - fillWidth) {
      canvas.fillRectColored(fillWidth, barY, hpBarAnim, 13, 15658734);
    } else {
      canvas.fillRectColored(fillWidth, barY, screenWidth - fillWidth, 13, 15658734);
    }
    canvas.drawRectColored(0, barY, screenWidth, 13, -1);
    canvas.drawRectColored(0, barY + 1, screenWidth, 11, 7829367);
    int barCount = bossHp / 10001 + 1;
    if (barCount != 0) {
      int textY = barY + 2;
      // The return value is taken as the digit count, which places the cross just left of the
      // right-anchored number.
      int digits = Util.drawNumber(canvas, bossHpImage, bossHpImage.getWidth() / 10, bossHpImage.getHeight(), screenWidth, textY, barCount, 24);
      int crossX = GameCanvas.getScreenWidth() - digits * bossHpImage.getWidth() / 10;
      canvas.drawImage(crossImage, crossX, textY, 24);
    }
  }

  /**
   * Lost HP becomes the white strip width in pixels: going from 25000 to 24000 on a 240-pixel
   * screen gives 23. Healing gives a negative width.
   */
  public void setBossHp(int hp)
  {
    int oldHp = bossHp;
    bossHp = hp;
    hpBarAnim = (oldHp - bossHp);
    hpBarAnim = hpBarAnim * GameCanvas.getScreenWidth() / 10001;
  }

  public void drawLetterbox(CanvasGraphics canvas)
  {
    if (letterboxHeight <= 0)
      return;
    canvas.setColor(0);
    canvas.fillRect(0, 0, width, letterboxHeight);
    canvas.fillRect(0, height - letterboxHeight, width, letterboxHeight);
  }

  /**
   * One trigger shows the banner for 6 frames, because bannerFrames runs from 5 down to -1 before
   * it hides.
   */
  public void drawBannerAndLanes(CanvasGraphics canvas)
  {
    if (bannerVisible) {
      Dialog.drawMessage(canvas, bannerText, 0, 0, GameCanvas.getScreenWidth(), 32);
      bannerFrames -= 1;
      if (bannerFrames < 0) {
        bannerVisible = false;
        bannerFrames = 5;
      }
    }
    int lane = 0;
    do {
      // Bars stack 12 pixels apart, and the fill is the percent left: 30 of 120 draws 25.
      if ((laneTimer[lane] > 0) && (laneActive[lane]))
        Dialog.drawBar(canvas, 0, lane * 12, GameCanvas.getScreenWidth(), 8, laneTimer[lane] * 100 / laneMaxTimer[lane], 0);
    }
    while (++lane < maxLanes);
  }

  /**
   * The counter is hidden and zeroed when the bar is empty and no hit came in. A hit sets
   * idleFrames to 0; the next frame raises it to 1 and refills the bar, which then drains.
   */
  public void drawComboCounter(CanvasGraphics canvas)
  {
    if (comboBarWidth <= 0 && idleFrames != 0) {
      comboCount = 0;
      shownCombo = 0;
    } else {
      idleFrames++;
      int screenWidth = GameCanvas.getScreenWidth();
      int textX = screenWidth - numberImages[3].getWidth();
      // move the counter down while the hero overlaps it
      if (comboBarY == 50 && Util.rectsOverlap(Sprite.player.hitbox[0] - viewX + Sprite.player.posX, Sprite.player.hitbox[1] - viewY + Sprite.player.posY,
          Sprite.player.hitbox[2] - viewX + Sprite.player.posX, Sprite.player.hitbox[3] - viewY + Sprite.player.posY, GameCanvas.getScreenWidth() - numberImages[3].getWidth(), 14,
          GameCanvas.getScreenWidth() - numberImages[3].getWidth() + 69, 77)) {
        comboBarY = GameCanvas.getScreenHeight() - 100;
      } else if (comboBarWidth <= 0) {
        // The top position returns only once the bar is empty.
        comboBarY = 50;
      }
      int barY = comboBarY + 16;
      // The clip shows only the rightmost comboBarWidth pixels of the hit-mark image.
      int[] savedClip = canvas.setClipRect(screenWidth - comboBarWidth, barY, comboBarWidth, comboHitMarkImage.getHeight());
      canvas.drawImage(comboHitMarkImage, screenWidth - comboHitMarkImage.getWidth(), barY, 20);
      canvas.setClipRectArray(savedClip);
      // Above a third of the image width, a frame marks the bar's left end. Below that, the miss
      // image is drawn and the bar drains 10 more pixels per frame.
      if (comboBarWidth > comboHitMarkImage.getWidth() / 3) {
        canvas.drawImageFrame(comboHitMarkImage, 5, 0, false, false, screenWidth - comboBarWidth + 7, barY, 24);
      } else {
        canvas.drawImage(comboMissImage, screenWidth - comboBarWidth - 19, barY - 6, 0);
        comboBarWidth -= 10;
      }
      // The displayed number catches up instantly once the hero is neither moving nor attacking,
      // but not on the first frame after a hit, which refills the bar below. Otherwise it counts up
      // one step per frame.
      if (!Sprite.player.isMoving() && !Sprite.player.isAttacking && idleFrames != 1) {
        shownCombo = comboCount;
      }
      int digits;
      if (shownCombo < comboCount) {
        canvas.drawImage(numberImages[3], GameCanvas.getScreenWidth() - 4, comboBarY, 10);
        digits = Util.drawNumber(canvas, comboNumbers2, comboNumbers2.getWidth() / 10, comboNumbers2.getHeight(), textX, comboBarY - 4, ++shownCombo, 10);
        if (idleFrames == 1) {
          comboBarWidth = comboHitMarkImage.getWidth();
        }
      } else {
        canvas.drawImage(numberImages[3], GameCanvas.getScreenWidth() - 2, comboBarY - 2, 10);
        digits = Util.drawNumber(canvas, comboNumbers1, comboNumbers1.getWidth() / 10, comboNumbers1.getHeight(), textX, comboBarY, comboCount, 10);
      }
      // The bar drains twice the digit count per frame, so a two-digit combo costs 4 pixels.
      comboBarWidth -= digits << 1;
      drawBonus(canvas, screenWidth);
    }
  }

  /**
   * Anchor bits: 4 left, 8 right, 1 horizontal center, 16 top, 32 bottom, 2 vertical center. Three
   * digits of 12 pixels plus a 30-pixel suffix make 66, so right anchoring starts 66 pixels left
   * of x.
   */
  public void drawNumbers(CanvasGraphics canvas, int x, int y, int value, GameImage digitsImage, GameImage suffixImage, int anchor)
  {
    int digits = Util.digitCount(value);
    int digitWidth = digitsImage.getWidth() / 10;
    int numberWidth = digitWidth * digits;
    // The shift applies to the sum, so this is the mean of the two heights.
    int totalHeight = suffixImage.getHeight() + digitsImage.getHeight() >> 1;
    int totalWidth = numberWidth + suffixImage.getWidth();
    int drawX = x;
    if ((anchor & 4) != 4) {
      if ((anchor & 8) == 8) {
        drawX -= totalWidth;
      } else if ((anchor & 1) == 1) {
        drawX -= totalWidth >> 1;
      }
    }
    int drawY = y;
    if ((anchor & 0x10) != 16) {
      if ((anchor & 0x20) == 32) {
        drawY -= totalHeight;
      } else if ((anchor & 2) == 2) {
        drawY -= totalHeight >> 1;
      }
    }
    Util.drawNumber(canvas, digitsImage, digitWidth, digitsImage.getHeight(), drawX, drawY, value, 0);
    canvas.drawImage(suffixImage, drawX + numberWidth, drawY, 0);
  }

  /**
   * Milestones 50, 100, 200 and 500 start the cut-in at comboCount/100 capped at 3, which gives
   * levels 0, 1, 2 and 3.
   */
  public void addCombo()
  {
    comboCount++;
    idleFrames = 0;
    if (comboCount == 50 || comboCount == 100 || comboCount == 200 || comboCount == 500) {
      setCutin(true, comboCount / 100 > 3 ? 3 : comboCount / 100);
    }
  }

  /**
   * Each live slot rises by its speed and then spends one of its 10 frames. At 0 the slot is free
   * again.
   */
  public void drawFloats(CanvasGraphics canvas)
  {
    int index = effectTable.length;
    while (--index > -1) {
      if (effectTable[index][3] != 0) {
        effectTable[index][2] -= effectTable[index][4];
        // Kinds 0 and 1 drift 4 to 8 pixels left or right and lose 2 to 4 speed per frame, so they
        // rise and then fall.
        if (effectTable[index][5] == 0) {
          effectTable[index][1] -= Util.random(4, 8);
          effectTable[index][4] -= Util.random(2, 4);
        } else if (effectTable[index][5] == 1) {
          effectTable[index][1] += Util.random(4, 8);
          effectTable[index][4] -= Util.random(2, 4);
        }
        // Kind 2 rises at 15 for its first two frames (10 and 9) with the first strip, then stops
        // and switches to the third strip. Kind 3 follows the same timing with a single image.
        if (effectTable[index][5] == 2) {
          if (effectTable[index][3] < 9 && effectTable[index][3] > 0) {
            effectTable[index][4] = 0;
            Util.drawNumber(canvas, numberImages[2], numberImages[2].getWidth() / 10, numberImages[2].getHeight(), effectTable[index][1], effectTable[index][2],
                effectTable[index][0], 33);
          } else if (effectTable[index][3] >= 9) {
            Util.drawNumber(canvas, numberImages[0], numberImages[0].getWidth() / 10, numberImages[0].getHeight(), effectTable[index][1], effectTable[index][2],
                effectTable[index][0], 33);
          }
        } else if (effectTable[index][5] == 3) {
          if (effectTable[index][3] < 9 && effectTable[index][3] > 0) {
            effectTable[index][4] = 0;
            canvas.drawImage(numberImages[4], effectTable[index][1], effectTable[index][2], 0);
          } else if (effectTable[index][3] >= 9) {
            canvas.drawImage(numberImages[4], effectTable[index][1], effectTable[index][2], 0);
          }
        } else if (effectTable[index][3] < 4 && effectTable[index][3] > 0) {
          Util.drawNumber(canvas, numberImages[1], numberImages[1].getWidth() / 10, numberImages[1].getHeight(), effectTable[index][1], effectTable[index][2],
              effectTable[index][0], 33);
        } else if (effectTable[index][3] >= 4) {
          Util.drawNumber(canvas, numberImages[0], numberImages[0].getWidth() / 10, numberImages[0].getHeight(), effectTable[index][1], effectTable[index][2],
              effectTable[index][0], 33);
        }
        effectTable[index][3]--;
      }
    }
  }

  /**
   * Blocks and repaints until the bars reach a sixth of the height, growing 2 pixels per frame. On
   * a 320-pixel screen that is 53 pixels over 27 frames.
   */
  public void openLetterbox()
  {
    letterboxHeight = 0;
    while (letterboxHeight < height / 6) {
      CanvasGraphics canvas = Assets.beginFrame();
      letterboxHeight += 2;
      if (letterboxHeight > height / 6) {
        letterboxHeight = height / 6;
      }
      paintScene(canvas);
      Assets.flushFrame();
    }
  }

  /**
   * Same blocking loop in reverse, down to 0.
   */
  public void closeLetterbox()
  {
    while (letterboxHeight > 0) {
      CanvasGraphics canvas = Assets.beginFrame();
      letterboxHeight -= 2;
      if (letterboxHeight < 0) {
        letterboxHeight = 0;
      }
      paintScene(canvas);
      Assets.flushFrame();
    }
  }

  /**
   * Blocking cut-in. The actor enters from the left (from the right when mirrored) at 16, then 24,
   * then 32 pixels per frame. It stops centered, shakes for 3 frames, then holds for 800 ms.
   */
  public void slideInActor(int index)
  {
    boolean flipped = actors[index].mirrored;
    int drawX = flipped ? width - actors[index].hitbox[0] : 0 - actors[index].hitbox[2];
    int drawY = height / 2 + (actors[index].hitbox[3] - actors[index].hitbox[1]) / 2;
    int targetX = width / 2 + (flipped ? 1 : -1) * (actors[index].hitbox[2] - actors[index].hitbox[0]) / 2;
    int bandHeight = 40;
    int step = 16;
    boolean arrived = false;
    while (!arrived) {
      CanvasGraphics canvas = Assets.beginFrame();
      drawFlashBand(bandHeight, canvas);
      drawX += (flipped ? -1 : 1) * step;
      step += 8;
      step = Math.min(step, 32);
      if (drawX >= targetX && !flipped || drawX <= targetX && flipped) {
        drawX = targetX;
        arrived = true;
      }
      actors[index].image.drawPart(canvas, drawX, drawY, actors[index].mirrored, actors[index].flippedV, actors[index].actionId, actors[index].frame, 0, 0, 0, 0, 2);
      actors[index].advance();
      Assets.flushFrame();
    }
    // short shake once the actor has arrived
    for (int i = 0; i < 3; i++) {
      CanvasGraphics canvas = Assets.beginFrame();
      drawFlashBand(bandHeight, canvas);
      drawX += (flipped ? -1 : 1) * 2 * ((i & 1) == 0 ? 1 : -1);
      actors[index].image.drawPart(canvas, drawX, drawY, actors[index].mirrored, actors[index].flippedV, actors[index].actionId, actors[index].frame, 0, 0, 0, 0, 2);
      actors[index].advance();
      Assets.flushFrame();
    }
    Assets.pause(800L);
  }

  /**
   * Fills a bandHeight strip centered vertically with red stripes of random shade, each 1 to 5
   * pixels tall. The last stripe is cut to the band's bottom.
   */
  private void drawFlashBand(int bandHeight, CanvasGraphics canvas)
  {
    int lineY = (height - bandHeight) / 2;
    int green = 0;
    int blue = 0;
    int lineHeight;
    for (int remaining = bandHeight; remaining > 0; remaining -= lineHeight) {
      canvas.setColorRgb(Util.random(100, 255), green, blue);
      lineHeight = Util.random(1, 5);
      if (lineY + lineHeight > (height - bandHeight) / 2 + bandHeight) {
        lineHeight = (height - bandHeight) / 2 + bandHeight - lineY;
      }
      canvas.fillRect(0, lineY, width, lineHeight);
      lineY += lineHeight;
    }
  }

  /**
   * Restarts the actor's current action, then flashes the screen for 7 frames.
   */
  public void flashActor(int index, int colorType)
  {
    actors[index].setState(actors[index].actionId, true);
    flashScreen(7, colorType);
  }

  /**
   * Even frames are black and odd frames the flash color, so 7 frames give 4 black and 3 colored.
   */
  public void flashScreen(int frames, int colorType)
  {
    for (int i = 0; i < frames; i++) {
      CanvasGraphics canvas = Assets.beginFrame();
      canvas.setColor((i & 1) == 0 ? 0 : flashColor(colorType));
      canvas.fillRect(0, 0, width, height);
      drawLetterbox(canvas);
      Assets.flushFrame();
    }
  }

  /**
   * Only type 0 animates; other types return at once. The wipe moves 13 pixels per frame with two
   * trailing stripes. On a 240-pixel screen a cover runs pos 0 to 247 in 20 frames, then leaves
   * bit 0 set so the screen stays black.
   */
  public void fadeScreen(boolean reveal, int type)
  {
    int pos = 0;
    if (type == 0) {
      int limit = width + 13;
      if (reveal) {
        // A reveal clears the black bit first, so the scene shows behind the wipe.
        drawMask &= ~1;
        pos = limit;
      }
      while (pos >= -13 && pos <= limit) {
        CanvasGraphics canvas = Assets.beginFrame();
        paintScene(canvas);
        canvas.setColor(0);
        canvas.fillRect(0, 0, pos, GameCanvas.getScreenHeight());
        canvas.fillRect(pos + 3, 0, 9, GameCanvas.getScreenHeight());
        canvas.fillRect(pos + 3 + 9 + 7, 0, 4, GameCanvas.getScreenHeight());
        if (reveal) {
          pos -= 13;
        } else {
          pos += 13;
        }
        drawLetterbox(canvas);
        Assets.flushFrame();
      }
      if (!reveal) {
        backgroundReady = true;
        drawMask |= 1;
      }
    }
  }

  /**
   * Setting a bit repaints at once and waits 50 ms. Clearing the last bit turns the whole
   * background effect off.
   */
  public void setFlag(int bit, boolean on)
  {
    if (on) {
      drawMask |= 1 << bit;
      backgroundReady = true;
      paintScene(GameCanvas.getRenderer());
      GameCanvas.repaintNow();
      Assets.pause(50L);
    } else {
      drawMask &= ~(1 << bit);
      if (drawMask == 0) {
        backgroundReady = false;
      }
    }
  }

  /**
   * Resets the menu and restores the saved music, or stops the music when none was saved.
   */
  public static void restartLevel()
  {
    GameMenu.reset();
    if (Util.musicSaved) {
      Util.setMusic(Util.savedMusicId, Util.savedMusicLoop);
    } else {
      Util.stopMusic();
    }
  }

  /**
   * Types 0 and 1 have their own colors; any other type gets 0, the same as type 2.
   */
  public int flashColor(int colorType)
  {
    if (colorType == 0) {
      return 16777215;
    }
    if (colorType == 1) {
      return 16711680;
    }
    if (colorType == 2) {
      return 0;
    }
    return 0;
  }

  /**
   * Only actors is copied; drawList and sortList come back empty at the new size. Must run before
   * cloneActors fills past the old length.
   */
  public void growArrays(int extra)
  {
    Actor[] grown = new Actor[actorCount + extra];
    System.arraycopy(actors, 0, grown, 0, actorCount);
    actors = null;
    actors = grown;
    Actor[] grownDraw = new Actor[actorCount + extra];
    drawList = null;
    drawList = grownDraw;
    Actor[] grownSort = new Actor[actorCount + extra];
    sortList = null;
    sortList = grownSort;
  }

  /**
   * Each clone takes the next free slot and that slot number as its index, then is reset. The
   * result is null in every case, and addActorRow ignores it.
   */
  public Actor cloneActors(Actor template, int count)
  {
    System.out.println("共加入的Actor数目 " + (addedActors += count));
    int remaining = count;
    while (--remaining > -1) {
      Sprite sprite = (Sprite) template.copy();
      sprite.index = (short) actorCount;
      actors[actorCount++] = sprite;
      sprite.reset(false);
    }
    return null;
  }

  public void addActorRow(Sprite template, int type, int param, int count)
  {
    // The template is reloaded with the new type before each batch of copies.
    template.loadSprite(type, param);
    cloneActors(template, count);
  }

  /**
   * Returns the first actor of the type, enabled, or null if there is none. spawnActor,
   * createObject and findActor all go through here.
   */
  public Actor findAndEnable(int type)
  {
    Actor actor = super.findOfType(type, true);
    if (actor == null) {
      return null;
    }
    actor.setEnabled(true);
    return actor;
  }

  /**
   * Values below 1 are shown as 1. The search runs down from nextFloatSlot-1 and takes the first
   * free slot; if none is free below the bound, the float is dropped. Position is stored in screen
   * coordinates.
   */
  public void addFloat(int value, int x, int y, int kind)
  {
    int clamped = Util.clamp(value, 1, Integer.MAX_VALUE);
    int slot = nextFloatSlot;
    while (--slot > -1) {
      if (effectTable[slot][3] != 0) {
        continue;
      }
      effectTable[slot][0] = clamped;
      effectTable[slot][3] = 10;
      effectTable[slot][1] = x - viewX;
      effectTable[slot][2] = y - viewY;
      if (kind == 2) {
        effectTable[slot][4] = 15;
      } else {
        effectTable[slot][4] = Util.random(10, 15);
      }
      effectTable[slot][5] = kind;
      // The bound drops by one per float added, whichever slot was used, and returns to 40 at 0.
      if (--nextFloatSlot == 0) {
        nextFloatSlot = effectTable.length;
      }
      break;
    }
  }

  /**
   * Ignored while the box is not ready. A text opens the box and zeroes messageDelay so
   * drawMessageBar measures it again. Null clears the text so the box can close.
   */
  public static void showMessage(String text)
  {
    if (!messageBox.isReady()) {
      return;
    }
    messageText = null;
    messageText = text;
    if (text != null) {
      messageBox.setOpen(true);
      messageDelay = 0;
    }
    messageTimer = 10;
  }

  private void drawPlaceholder(CanvasGraphics canvas) {}

  /**
   * titleY is the hero's screen y at the time of the call; drawTitle then raises it 3 pixels per
   * frame for 20 frames.
   */
  public void showLevelUp()
  {
    if (Sprite.player == null) {
      return;
    }
    titleY = Sprite.player.posY - viewY;
    titleTimer = 20;
  }

  public void showSubtitle(String subtitleText)
  {
    if (Sprite.player == null) {
      return;
    }
    subtitleY = Sprite.player.posY - viewY;
    subtitleTimer = 20;
    this.subtitleText = subtitleText;
  }

  /**
   * The image follows the hero's x while it rises. Anchor 33 means horizontal center and bottom.
   */
  private void drawTitle(CanvasGraphics canvas) {
    if (titleTimer-- > 0)
      canvas.drawImage(levelUpImage, Sprite.player.posX - viewX, titleY -= 3, 33);
  }

  private void drawSubtitle(CanvasGraphics canvas)
  {
    if (subtitleTimer-- > 0)
      canvas.drawStringWithOffset(subtitleText, Sprite.player.posX - viewX, subtitleY -= 3, 33, subtitleColors);
  }

  /**
   * If load fails, memory is freed and load is retried once; a second failure propagates. Then
   * every actor is reinitialized and event 0 fires.
   */
  public void reload()
  {
    try {
      load();
    } catch (Exception e1) {
      Assets.freeMemory();
      load();
    }
    for (int i = 0; i < actors.length; i++) {
      actors[i].init();
    }
    fireSkill0();
  }

  public void onResume()
  {
    super.onResume();
    openHud();
  }

  /**
   * Track priority: screens listed in pauseTriggerIds first, then the boss track, otherwise track
   * 1.
   */
  public void openHud()
  {
    if (Util.contains(Assets.screenId, pauseTriggerIds)) {
      Util.setMusic(3, true);
    } else if (bossPresent) {
      Util.setMusic(2, true);
    }
    else {
      Util.setMusic(1, true);
    }
  }

  /**
   * Must run before the first BattleScene. mapImage, which the slide panels use, is made only when
   * music is on.
   */
  public static void loadLevelAssets()
  {
    if (Util.musicOn) {
      int[] pixels = new int[1024];
      Util.fillPalette(pixels, 30, 1118481);
      mapImage = GameImage.createRGBImage(pixels, 32, 32, true);
      Util.fillPalette(pixels, 30, 16777215);
    }
    loadNumberImages();
    loadImages();
  }


  /**
   * Scans from the end for the first actor of kind 29. It is parked 10 pixels in from the right at
   * y 45, given flag 128 and disabled; drawScene still draws it.
   */
  private void findPlayer()
  {
    int index = actors.length;
    while (--index > -1) {
      if (actors[index].kind != 29)
        continue;
      playerActor = ((Sprite)actors[index]);
      playerActor.setPosition(GameCanvas.getScreenWidth() - (playerActor.getHeight() >> 1) - 10, 45);
      playerActor.setFlag(128, true);
      playerActor.setEnabled(false);
      break;
    }
  }


  /**
   * Returns 0 when no kind-29 actor exists.
   */
  private int getPlayerStateValue()
  {
    if (playerActor == null)
      return 0;
    return playerActor.userData[0];
  }

  public boolean isState(int state)
  {
    return getPlayerStateValue() == state;
  }

  /**
   * Player.focusTarget is created once and rehosted to each scene. States 1 and 2 get the particle
   * emitter and states 4 to 8 the star images, which drawAll and drawStars rely on.
   */
  private void initEffects()
  {
    if (Player.focusTarget == null)
      Player.focusTarget = new ParticleSystem(this);
    Player.focusTarget.host(this);

    switch (getPlayerStateValue()) {
    case 1:
    case 2:
      particleEmitter = new ParticleSystem(this);
      particleEmitter.loadConfig("/p.par");
      particleEmitter.setOrigin(20, 10);
      triggerEffect(0);
      break;
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      starImage1 = Assets.loadImage("/star1.png");
      starImage2 = Assets.loadImage("/star2.png");
      break;
    default:
      break;
    }
  }


  /**
   * step returns the panel's area, or null when it is closed. Phase 0 slides the number left 36
   * pixels per frame, phase 1 holds it half a screen left, and phase 2 slides 56 per frame. Anchor
   * 3 centers the number both ways.
   */
  private void drawBossBar(CanvasGraphics canvas)
  {
    int[] area = bossBar.step(canvas);
    if (area == null) {
      panelOffsetX = 0;
      return;
    }
    int panelY = area[1];
    int panelHeight = area[3];
    int[] savedClip = canvas.setClipRectArray(area);
    switch (bossBar.getPhase(bossBarTiming)) {
    case 0:
      panelOffsetX -= 36;
      break;
    case 1:
      panelOffsetX = (-GameCanvas.getScreenWidth() / 2);
      break;
    case 2:
      panelOffsetX -= 56;
      break;
    }

    drawNumbers(canvas, panelOffsetX + GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() >> 1, hitCounter / levelScale * levelScale, bigComboDigits, bigComboImage, 3);

    canvas.setClipRectArray(savedClip);
    canvas.drawLine(0, panelY, GameCanvas.getScreenWidth(), panelY, 6803154);
    canvas.drawLine(0, panelY + panelHeight, GameCanvas.getScreenWidth(), panelY + panelHeight, 6803154);
  }

  /**
   * Scroll length is text width plus screen width at 14 pixels per frame. A 100-pixel text on a
   * 240-pixel screen scrolls for 24 frames and closes on the 25th.
   */
  private void drawMessageBar(CanvasGraphics canvas)
  {
    if (messageText == null) {
      drawMessage(canvas, false);
      return;
    }
    if (messageDelay == 0) {
      messageDelay = FontMetrics.getInstance().stringWidth(messageText) + GameCanvas.getScreenWidth();
      messageX = GameCanvas.getScreenWidth();
    }
    if ((messageDelay -= 14) <= 0) {
      showMessage(null);
      drawMessage(canvas, false);
    } else {
      drawMessage(canvas, true);
    }
  }

  /**
   * While scrolling, the box is set back one phase whenever it reaches phase 2, which keeps it
   * open.
   */
  private void drawMessage(CanvasGraphics canvas, boolean scrolling)
  {
    int[] area = messageBox.step(canvas);
    if (scrolling && messageBox.getPhase(messageTiming) == 2)
      messageBox.setPhase(messageBox.getPhase() - 1);
    if (area == null)
      return;
    int panelY = area[1];
    int panelHeight = area[3];
    canvas.drawLine(0, panelY, GameCanvas.getScreenWidth(), panelY, 12757562);
    if (scrolling) {
      int[] savedClip = canvas.setClipRectArray(area);
      // Anchor 6 means left and vertical center.
      canvas.drawString(messageText, messageX -= 14, messageBox.getCenterY(), 6, -1);
      canvas.setClipRectArray(savedClip);
    }
    canvas.drawLine(0, panelY + panelHeight, GameCanvas.getScreenWidth(), panelY + panelHeight, 12757562);
  }



  private boolean isBonusActive()
  {
    return cutinActive;
  }

  /**
   * Turning on refills bonusTimer to 10, sets the frame level and shakes the screen for 6.
   */
  public void setCutin(boolean on, int level)
  {
    if (on) {
      bonusTimer = bonusDuration;
      setCutinLevel(level);
      GameCanvas.startShake(6);
    }
    cutinActive = on;
  }

  public void setCutinLevel(int level) {
    cutinLevel = level;
  }

  /**
   * The timer is checked, then decremented. setSpeedUp(10) draws the first image for 3 frames, the
   * second for 2, the first again for 4, then nothing.
   */
  private void drawSpeedUp(CanvasGraphics canvas)
  {
    if (speedUpTimer-- > 7)
      canvas.drawImageCorners(speedUpImage, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    else if (speedUpTimer > 4)
      canvas.drawImageCorners(speedUpImage2, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    else if (speedUpTimer > 0) {
      canvas.drawImageCorners(speedUpImage, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }
  }

  public void setSpeedUp(int frames) {
    speedUpTimer = frames;
  }

  boolean hasStars() {
    return getPlayerStateValue() >= 4 && getPlayerStateValue() <= 8;
  }

  /**
   * Only for states 4 to 8, whose images initEffects loaded. Both layers start at full screen and
   * grow outward.
   */
  public void drawStars(CanvasGraphics canvas)
  {
    if (hasStars()) {
      canvas.fillImageArea(starImage1, starX1, starY1, starW1, starH1);
      canvas.fillImageArea(starImage2, starX2, starY2, starW2, starH2);
      int fastStep = 4;
      starX2 -= fastStep;
      starY2 -= fastStep;
      starW2 += fastStep;
      starH2 += fastStep;
      // The star layers grow by 4 and 1 pixels a frame and reset once the offset reaches the
      // negative image width.
      if (starX2 <= -starImage2.getWidth()) {
        starX2 = 0;
        starY2 = 0;
        starW2 = GameCanvas.getScreenWidth();
        starH2 = GameCanvas.getScreenHeight();
      }
      int slowStep = 1;
      starX1 -= slowStep;
      starY1 -= slowStep;
      starW1 += slowStep;
      starH1 += slowStep;
      // Layer 1 moves one pixel per frame from 0, so it meets the negative width exactly.
      if (starX1 == -starImage1.getWidth()) {
        starX1 = 0;
        starY1 = 0;
        starW1 = GameCanvas.getScreenWidth();
        starH1 = GameCanvas.getScreenHeight();
      }
    }
  }

  /**
   * Shows the warning once for each active actor carrying flag 16384.
   */
  private void warnEnemies()
  {
    for (int i = 0; i < actors.length; i++) {
      if (actors[i].hasFlag(16384) && actors[i].active) {
        enemyWarned = true;
        showMessage("敌人士气高涨，注意击杀小头领！");
      }
    }
  }

  /**
   * Does nothing on screen 66, or unless Level.hideHud is set. Then it draws the backdrop, the
   * hero and selected drawList entries; an entry matching more than one test is drawn more than
   * once.
   */
  private void drawActors(CanvasGraphics canvas)
  {
    if (Assets.screenId == 66) {
      return;
    }
    if (Level.hideHud) {
      Dialog.drawBackdrop(canvas, backdropImage, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
      Sprite.player.draw(canvas, viewX, viewY);
      for (int i = 0; i < drawCount; i++) {
        if (drawList[i].kind == 1) {
          drawList[i].draw(canvas, viewX, viewY);
        }
        if (drawList[i].kind == 44 || drawList[i].kind == 62 || drawList[i].kind == 68 || drawList[i].kind == 69
            || drawList[i].kind == 70) {
          drawList[i].draw(canvas, viewX, viewY);
        }
        if ((drawList[i].flags & 0x1000) != 0) {
          ((Monster) drawList[i]).draw(canvas, viewX, viewY);
        }
        if ((drawList[i].flags & 0x20000) != 0) {
          drawList[i].draw(canvas, viewX, viewY);
        }
      }
    }
  }

  /**
   * The index is ignored; the hero emits its effect.
   */
  public void triggerEffect(int i)
  {
    Sprite.player.emitEffect();
  }

    /**
     * The target centers the focus actor, or with followCamera off keeps it 35 pixels above the
     * bottom. The view steps scrollSpeed per axis without overshooting. cameraSnap (cleared here)
     * or an inactive camera jumps straight to the target.
     */
    public void updateCamera() {
        if (focusActor != null) {
            if (followCamera) {
                super.targetX = focusActor.posX - cameraOffsetX;
                super.targetY = focusActor.posY - cameraOffsetY;
            } else {
                super.targetX = focusActor.posX - cameraOffsetX;
                super.targetY = focusActor.posY - (super.height - 35);
            }
        }
        if (viewX < super.targetX) {
            viewX += super.scrollSpeed;
            if (viewX > super.targetX)
                viewX = super.targetX;
        }
        if (viewX > super.targetX) {
            viewX -= super.scrollSpeed;
            if (viewX < super.targetX)
                viewX = super.targetX;
        }
        if (viewY < super.targetY) {
            viewY += super.scrollSpeed;
            if (viewY > super.targetY)
                viewY = super.targetY;
        }
        if (viewY > super.targetY) {
            viewY -= super.scrollSpeed;
            if (viewY < super.targetY)
                viewY = super.targetY;
        }
        if (cameraSnap || !cameraActive) {
            viewX = super.targetX;
            viewY = super.targetY;
            cameraSnap = false;
        }
        setView(viewX, viewY);
    }

  /**
   * Returns 0 while any flag-16384 actor is active, 1 if no actor has the flag, and 2 if all
   * flagged actors are inactive.
   */
  public int getBattleState()
  {
    boolean flagged = false;
    int index = actors.length;
    while (--index > -1) {
      if (actors[index].hasFlag(16384)) {
        flagged = true;
        if (actors[index].active) {
          return 0;
        }
      }
    }
    if (!flagged) {
      return 1;
    }
    return 2;
  }

  protected void onUpdate()
  {
    checkTimedHint();
  }

  /**
   * Frees every float slot; needs effectTable from loadNumberImages.
   */
  private void clearFloats()
  {
    int index = effectTable.length;
    while (--index > -1) {
      effectTable[index][3] = 0;
    }
  }


  /**
   * After the base release, drops static links such as Sprite.player and Actor.owner that were set
   * for this scene.
   */
  public void release()
  {
    super.release();
    Sprite.player = null;
    Dialog.panel = null;
    Dialog.overlay = null;
    Actor.owner = null;
    Dialog.cache = null;
    Hero.focusTarget = null;
  }

  /**
   * With bit 4 set and the background ready, each layer is painted over a black fill.
   */
  public void paintLayer(CanvasGraphics canvas, int layer) {
    if ((backgroundReady) && ((drawMask & 0x10) != 0)) {
      canvas.setColor(0);
      canvas.fillRect(0, 0, width, height);
    }
    super.paintLayer(canvas, layer);
  }

  public Actor spawnActor(int type)
  {
    return findAndEnable(type);
  }

  public Actor createObject(int type)
  {
    return findAndEnable(type);
  }

  public Actor findActor(int type)
  {
    return findAndEnable(type);
  }

  /**
   * addEffect and showDamage both feed the same float table.
   */
  public void addEffect(int value, int x, int y, int kind)
  {
    addFloat(value, x, y, kind);
  }

  public void showDamage(int value, int x, int y, int kind)
  {
    addFloat(value, x, y, kind);
  }

  public void setBossHealth(int hp)
  {
    setBossHp(hp);
  }

  public void playHitEffect()
  {
    onHit();
  }

  public void onLevelUp()
  {
    showLevelUp();
  }

  /** Shows a pooled actor that was taken with findAndEnable. */
  public void addActor(Actor actor)
  {
    actor.active = true;
    actor.visible = true;
  }

  public void placeActor(Actor actor, int mode, int x, int y)
  {
    setActorPos(actor, mode, x, y);
  }

  /**
   * Runs after the hero's death. A hero still down is offered the revive (shop item 7); without it
   * the level starts again.
   */
  public void onBattleEnd()
  {
    if (Player.health > 0)
      return;
    if (Dialog.isAvailable(7))
      Sprite.player.resetFull();
    else
      restartLevel();
  }
}
