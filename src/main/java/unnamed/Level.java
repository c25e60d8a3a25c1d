package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The level: its map, its actors, the camera and the level script. The objects are read from the
 * level page "/l" + (stageId - 1) / pageLength, which uses the same offset table as the map pages:
 * u16 count, s32 offset[count] (from the end of the table), then per level u16 objectCount and per
 * object u16 size (28 + 2 x user shorts), s16 sheet, u8 action, u8 priority, s32 flags and the part
 * Actor.load reads; u8 slotCount, s8 slotLayers[slotCount]; u16 stringCount, UTF strings;
 * u16 unitCount, s16 units; u8 eventCount, per event u8 id and u16 start unit.
 * A script operand is two units (type, value): type 0 a number, 1 a system value (readVar), 2 a
 * variable (Assets.vars). A command is [length][opcode][operands], a block [length][count][commands]
 * and a condition [operand][compare][operand] with compare 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=.
 */
public abstract class Level {

  /** Gates the HUD and drawAll's actor layers. */
  public static boolean active = true;
  /** Set while a skill runs: the HUD hides and drawActors shows the fighters over /bantou.png. */
  public static boolean hideHud;
  /** The hero blinks while his revive timer runs. */
  public static boolean flashEnabled = true;
  /** Selects XngResource's older offset rule. */
  public static boolean legacyMode;

  public Actor[] actors;
  public int actorCount;
  public Actor[] drawList;
  public Actor[] sortList;
  public int drawCount;

  public int width, height;
  public int viewX, viewY;
  public int worldWidth, worldHeight;
  public int targetX, targetY;
  public int scrollSpeed = 16;
  public boolean cameraActive = true;
  public boolean cameraSnap = true;
  public Actor focusActor;
  public Actor currentActor;

  /** The stage number. */
  public int stageId;
  /** The hero (the 0x20 object) of this level. */
  public Player hero;
  public Background background;
  /** Per render slot, the last map layer drawn below the actors of that slot; the layers above it cover them. */
  public int[] slotLayers;
  public XngResource[] images;

  public short[] script;
  public int scriptPos;
  public String[] scriptStrings;
  /** Start unit of each event's block, -1 where the level has none. */
  public int[] eventStarts = new int[13];
  public boolean enabled = true;
  public boolean pauseFlag;

  /** Event values the script reads through readVar 1 to 9 and 30. */
  public int hitKind, hitIndex, hitAction, otherKind, otherIndex, otherAction, eventKind, eventIndex, eventAction, eventLane;

  /**
   * Loads stage stageId: its map mapIndex from "/b" + (mapIndex - 1) / mapPage and its objects from the
   * level page. The flags of the loop's request are not needed.
   */
  protected Level(int stageId, int mapIndex, int flags, int mapPage, int levelPage, int sheetCount)
  {
    // Actors reach the level through these statics, so they are set before readLevel creates any
    // actor. The cast requires every Level to be a BattleScene.
    Actor.level = Actor.owner = (BattleScene) this;
    this.stageId = stageId;
    width = GameCanvas.getScreenWidth();
    height = GameCanvas.getScreenHeight();
    images = new XngResource[sheetCount];
    background = Background.load(mapIndex, width, height, mapPage);
    // World size in pixels. For example, 40 columns of 16-pixel tiles give 640.
    worldWidth = background.cols * background.tileW;
    worldHeight = background.rows * background.tileH;
    readLevel(stageId, levelPage);
  }

  private void readLevel(int level, int pageLength)
  {
    try {
      // The page is (level - 1) / pageLength. For example, stage 7 with 5 levels a page reads /l1
      // and takes entry 1.
      DataInputStream dis = Util.openStream("/l" + ((level - 1) / pageLength));
      int levelCount = dis.readUnsignedShort();
      int offset = 0;
      // The whole offset table is read, even past the match, so the stream stands at the table's
      // end, where the offsets count from.
      for (int i = 0; i < levelCount; i++) {
        int levelOffset = dis.readInt();
        // When no entry matches, offset stays 0 and the page's first level is read.
        if (i == (level - 1) % pageLength) offset = levelOffset;
      }
      dis.skipBytes(offset);

      int count = dis.readUnsignedShort();
      // drawList and sortList get one place per actor, the most paintScene puts in them.
      actors = new Actor[count];
      drawList = new Actor[count];
      sortList = new Actor[count];
      for (int i = 0; i < count; i++) {
        int size = dis.readUnsignedShort();
        short id = dis.readShort();
        int animation = dis.readUnsignedByte();
        int priority = dis.readUnsignedByte();
        int flags = dis.readInt();
        Actor actor = createActor(id, animation, flags);
        // load receives the header fields already read, and size covers the whole record.
        actor.load(dis, size, id, animation, priority, flags);
        ((Sprite) actor).loadSprite(id, 0);
        // index is the actor's place in actors.
        actor.index = (short) actorCount;
        actors[actorCount++] = actor;
        // With several 0x20 objects the last one wins. With none, hero stays null.
        if ((flags & 0x20) != 0)
          hero = (Player) actor;
      }
      slotLayers = new int[dis.readUnsignedByte()];
      for (int i = 0; i < slotLayers.length; i++)
        slotLayers[i] = dis.readByte();

      scriptStrings = new String[dis.readUnsignedShort()];
      for (int i = 0; i < scriptStrings.length; i++)
        scriptStrings[i] = dis.readUTF();
      script = new short[dis.readUnsignedShort()];
      for (int i = 0; i < script.length; i++)
        script[i] = dis.readShort();
      // Events the file does not list stay -1, which triggerEvent treats as no block.
      for (int i = 0; i < eventStarts.length; i++)
        eventStarts[i] = -1;
      // Event ids must be below 13, the length of eventStarts.
      for (int i = dis.readUnsignedByte(); i > 0; i--)
        eventStarts[dis.readUnsignedByte()] = dis.readUnsignedShort();
      dis.close();
    } catch (IOException e) {
      // A read error leaves what was read so far. Arrays not yet reached keep their previous
      // value.
      Util.log("Level.readLevel() level = " + level, e);
    }
  }

  protected abstract Actor createActor(int id, int animation, int flags);

  public abstract XngResource loadXng(int id, int palette);

  public abstract int readVar(int index);

  public abstract void runCommand(int opcode);

  protected abstract void onUpdate();

  public abstract void updateCamera();

  public abstract void updateAll();

  public abstract void drawAll(CanvasGraphics g);

  public abstract void drawStars(CanvasGraphics g);

  /** Loads the images, starts the actors and raises event 0. */
  public abstract void reload();

  public XngResource loadImage(int id, int palette)
  {
    return loadXng(id, palette);
  }

  /**
   * Loads the map images and puts the camera on its focus before the start event runs;
   * BattleScene.reload retries once after freeing memory.
   */
  public void load()
  {
    background.initBuffer();
    updateCamera(focusActor);
  }

  /** One frame of the level. */
  public void update()
  {
    // Per actor the order is update, position, then advance. Inactive actors are skipped entirely.
    for (int i = 0; i < actorCount; i++) {
      Actor actor = actors[i];
      if (actor.active) {
        actor.update();
        actor.updatePosition();
        actor.advance();
      }
    }
    // Level-wide updates run after every actor has moved, and the camera last so it follows this
    // frame's positions.
    background.nextFrame();
    updateAll();
    onUpdate();
    updateCamera();
  }

  /** Paints each map layer with the actors whose slot starts over it, the stars, then drawAll. */
  public void paintScene(CanvasGraphics g)
  {
    drawCount = 0;
    for (int i = 0; i < actorCount; i++) {
      Actor actor = actors[i];
      if (!actor.active || !actor.visible)
        continue;
      // Stable: an actor equal in slot and y to an earlier one stays after it, keeping the order
      // of actors.
      int j = drawCount++;
      // insertion by slot, then by y so lower actors are drawn in front
      while (j > 0 && (drawList[j - 1].slot > actor.slot
          || drawList[j - 1].slot == actor.slot && drawList[j - 1].posY > actor.posY)) {
        drawList[j] = drawList[j - 1];
        j--;
      }
      drawList[j] = actor;
    }
    int next = 0;
    for (int layer = 0; layer < background.layerCount; layer++) {
      paintLayer(g, layer);
      // drawList is sorted by slot, so each layer takes a run from the front. For example,
      // slotLayers {0, 2} draws slot 0 after layer 0 and slot 1 after layer 2.
      while (next < drawCount && slotLayers[drawList[next].slot] <= layer)
        drawList[next++].draw(g, viewX, viewY);
    }
    // Actors whose slot layer is at or past layerCount are drawn over every layer.
    while (next < drawCount)
      drawList[next++].draw(g, viewX, viewY);
    drawStars(g);
    drawAll(g);
  }

  public void paintLayer(CanvasGraphics g, int layer)
  {
    background.drawLayer(g, layer);
  }

  /** The camera snaps onto its focus when the level starts or comes back from a pause. */
  public void onResume()
  {
    updateCamera(focusActor);
  }

  public void release()
  {
    // Actor.level is cleared so actors no longer reach this level. Actor.owner is left set.
    actors = drawList = sortList = null;
    images = null;
    background = null;
    hero = null;
    focusActor = currentActor = null;
    Actor.level = null;
  }

  public void updateCamera(Actor actor)
  {
    focusActor = actor;
    // The snap flag is set before updateCamera so this move jumps to the focus instead of
    // scrolling.
    cameraSnap = true;
    updateCamera();
  }

  /** Moves the camera, kept inside the map. */
  public void setView(int x, int y)
  {
    // For example, a 640-pixel world on a 240-pixel screen keeps viewX in 0..400.
    viewX = Util.clamp(x, 0, worldWidth - width);
    viewY = Util.clamp(y, 0, worldHeight - height);
    background.setView(viewX, viewY);
  }

  public void setFocus(Actor actor)
  {
    focusActor = actor;
  }

  /** Camera option of script command 25: smooth scrolling at the given speed, or snapping. */
  public void setOption(boolean smooth, int speed)
  {
    cameraActive = smooth;
    scrollSpeed = speed;
  }

  /** The first actor of a kind; with free set, only one that is not active. */
  public Actor findOfType(int type, boolean free)
  {
    for (int i = 0; i < actorCount; i++) {
      // With free false the first actor of the kind is returned, active or not.
      if (actors[i].kind == type && !(free && actors[i].active))
        return actors[i];
    }
    return null;
  }

  /** mode 0 places the actor at x, y; any other mode moves it by x, y. */
  public void setActorPos(Actor actor, int mode, int x, int y)
  {
    if (mode != 0) {
      // For example, mode 1 with x 5 on an actor at 100 gives 105.
      x += actor.posX;
      y += actor.posY;
    }
    actor.posX = x;
    actor.posY = y;
  }

  /** Places the actor at x, y on the screen (mode 0) or, otherwise, x, y from the hero. */
  public void setActorPos2(Actor actor, int mode, int x, int y)
  {
    if (mode == 0) {
      actor.posX = viewX + x;
      actor.posY = viewY + y;
    } else {
      // Mode 1 reads hero, which is null on a level without a 0x20 object.
      actor.posX = hero.posX + x;
      actor.posY = hero.posY + y;
    }
  }

  /** Plays frames until the actor's move (flag 1024) has reached its end point. */
  public void waitForMove(Actor actor)
  {
    // Whole frames run inside this call, so the caller is held until the move ends.
    while (actor.hasFlag(1024))
      playFrame();
  }

  /** Plays frames until the actor's action has ended. */
  public void waitForAction(Actor actor)
  {
    // do-while: at least one frame plays even when the action has already ended.
    do {
      playFrame();
    } while (!actor.actionEnded);
  }

  private void playFrame()
  {
    // Same order as a normal frame: update, paint, then flush.
    CanvasGraphics g = Assets.beginFrame();
    update();
    paintScene(g);
    Assets.flushFrame();
  }

  /** Script arithmetic (command 3): a + b, a - b, a * b, a / b or a % b for op 0 to 4. */
  public int calculate(int a, int op, int b)
  {
    switch (op) {
    case 0:
      return a + b;
    case 1:
      return a - b;
    case 2:
      return a * b;
    case 3:
      // b of 0 throws ArithmeticException here and for %.
      return a / b;
    default:
      // Every op other than 0..3 is taken as %.
      return a % b;
    }
  }

  /** Hands an actor's values to the script (readVar 7 to 9) and raises the event. */
  public void raiseActorEvent(int kind, int index, int action, int event)
  {
    eventKind = kind;
    eventIndex = index;
    eventAction = action;
    triggerEvent(event);
  }

  public int readHeader()
  {
    return script[scriptPos++];
  }

  public int readArg()
  {
    int type = readHeader();
    int value = readHeader();
    // Type 2 indexes Assets.vars directly. Any type other than 1 or 2 is a literal.
    if (type == 2)
      return Assets.vars[value];
    if (type == 1)
      return readVar(value);
    return value;
  }

  public void skipArgs(int units)
  {
    // units counts shorts, and one operand is two units.
    scriptPos += units;
  }

  /** Reads a condition and tells whether it holds. */
  public boolean readCondition()
  {
    int a = readArg();
    int compare = readHeader();
    int b = readArg();
    switch (compare) {
    case 0:
      return a == b;
    case 1:
      return a != b;
    case 2:
      return a < b;
    case 3:
      return a <= b;
    case 4:
      return a > b;
    default:
      // Compare codes above 4 all mean >=.
      return a >= b;
    }
  }

  /** Skips the block at scriptPos. */
  public void skipBlock()
  {
    // length counts the units after the length word. For example, length 6 skips the count and the
    // commands that follow it.
    int length = readHeader();
    scriptPos += length;
  }

  /**
   * Runs the block of an event, if the level has one, and returns to where the script was.
   * Command 37 ends the event.
   */
  public void triggerEvent(int id)
  {
    // A level whose script did not load, or an id with no block, runs nothing.
    if (script == null || id >= eventStarts.length || eventStarts[id] < 0)
      return;
    // The position is saved so an event raised while another command runs returns to it.
    int saved = scriptPos;
    scriptPos = eventStarts[id];
    // pauseFlag is cleared on entry and on exit, so a stop set in this event does not carry into
    // its caller.
    pauseFlag = false;
    // The block's length word is not needed, because commands are counted instead.
    readHeader();
    int count = readHeader();
    for (int i = 0; i < count && !pauseFlag; i++) {
      // Each command's length word is skipped. runCommand must consume exactly its operands, or
      // the next opcode is read from the wrong place.
      readHeader();
      runCommand(readHeader());
    }
    pauseFlag = false;
    scriptPos = saved;
  }
}
