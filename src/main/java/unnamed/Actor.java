/*
 * Provides the shared base for scene objects: state loaded from a resource record, frame
 * animation, flag bits, collision boxes, movement and drawing. load fills the position, the two
 * boxes and the user data, and turns the flag word into booleans. Each frame a caller runs update
 * and then updatePosition, which moves by dx/dy and recomputes onScreen. tick and nextFrame
 * advance the animation through image.actionFrames, where each frame takes six entries. paint
 * draws the current frame, steps the move effect and redraws any background over the actor. All
 * actors read the static level, which must be set before any visibility, clamping or cover work.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 
 * Base class of the scene objects: animation, flags, collision boxes and
 * movement.
 * 
 */
public abstract class Actor {
	/**
	 * Passed to drawPart on every paint to pick the palette.
	 */
	public int paletteIndex = 0;

	/**
	 * Shared by every actor; updateVisibility, clampToWorld, updatePosition and the cover redraw
	 * all read level.
	 */
	public static BattleScene level, owner;

	
	public short index;

	
	public short kind;

	public XngResource image;

	
	public int actionId;

	
	public int prevAnimation;

	
	public int frame;

	// frame time
	public int frameTimer;

	public boolean loops = true;

	public boolean actionEnded;
	/**
	 * Index into level.slotLayers; the background layers after the one it names are the ones
	 * redrawn over this actor.
	 */
	public int slot;// render index
	public int group;
	/**
	 * load copies the whole word here. For bits 1, 2, 4, 8, 64 and 128, setFlag and hasFlag use
	 * the boolean fields instead. Bit 0x100 makes nextFrame call onLoopEnd, and bit 1024 turns on
	 * the move-to-target step in updatePosition.
	 */
	public int flags;

	public boolean mirrored;

	public boolean flippedV;

	public boolean visible = true;

	public boolean active;

	
	public boolean stopOnEnd;

	// render flag
	public boolean onScreen = true;

	// determines if rendering uses screen-relative coordinates (true) or world-relative coordinates (false)
	public boolean relative = false;


	/**
	 * After load, holds {left, top, right, bottom} offsets from posX/posY. It is empty until then,
	 * and clampToWorld and collidesWith index it, so they need a loaded actor.
	 */
	public short[] hitbox = new short[0];

	public short[] attackBox = new short[0];

	
	/**
	 * Extra shorts that follow the fixed part of the record; load sizes it from actionDataSize.
	 */
	public short[] userData = new short[0];

	/**
	 * 0 means no move effect, 1 is a counter running between 0 and moveParams[1], and 2 steps
	 * moveParams[0] toward a limit. moveEnd picks what happens at the end of the range.
	 */
	public int moveMode;
	public int moveEnd;

	/**
	 * Set by setMove and changed by updateMove. paint passes the first three entries to drawPart.
	 */
	public short[] moveParams = new short[5];

	/**
	 * Static, so setCoverEnabled turns the cover redraw on or off for every actor at once.
	 */
	private static boolean coverEnabled = true;
    public static int instanceCount = 0;
    
    /**
     * Relative actors are tested against the screen rectangle 0..level.width, 0..level.height.
     * Others are tested against the view window at viewX/viewY. Example: posX 300 with hit bounds
     * -10..10, viewX 100 and width 176: the left edge 290 is past 276, so onScreen becomes false.
     */
    public void updateVisibility() {
		if (relative) {
			onScreen = posX + getHitRight() >= 0
					&& posX + getHitLeft() <= level.width
					&& posY + getHitBottom() >= 0
					&& posY + getHitTop() <= level.height;
		} else {
			onScreen = posX + getHitRight() >= level.viewX
					&& posX + getHitLeft() <= level.viewX + level.width
					&& posY + getHitBottom() >= level.viewY
					&& posY + getHitTop() <= level.viewY + level.height;
		}
	}
    

    // constructor
    protected Actor() {    	
    }
    
    public void clampToWorld() {
    	// Keeps the hitbox inside the world. Example: hitbox[0] = -8 gives a minimum posX of 8,
    	// which puts the left edge at 0.
    	posX = Util.clamp(posX, 0 - hitbox[0], level.worldWidth - hitbox[2]);
		posY = Util.clamp(posY, 0 - hitbox[1], level.worldHeight - hitbox[3]);
	}

    /**
     * Reads from the stream's current position: one byte is skipped, then ten shorts are read,
     * then the user data. The count of trailing shorts is (actionDataSize - 28) / 2, so a size of
     * 34 gives 3.
     */
    public void load(DataInputStream resourceStream, int actionDataSize, short id,
			int animation, int priority, int flags) throws IOException {
		kind = id;
		this.actionId = animation;
		slot = priority;
		this.flags = flags;
		// Bits 0x01, 0x02, 0x04, 0x08, 0x40 and 0x80 become mirrored, flippedV, active, visible,
		// stopOnEnd and relative. The full word also stays in flags.
		mirrored = (flags & 0x01) != 0;
		flippedV = (flags & 0x02) != 0;
		active = (flags & 0x04) != 0;
		visible  = (flags & 0x08) != 0;
		stopOnEnd = (flags & 0x40) != 0;
		relative = (flags & 0x80) != 0;
		resourceStream.skipBytes(1);
		posX = resourceStream.readShort();
		posY = resourceStream.readShort();
		hitbox = new short[4];
		hitbox[0] = resourceStream.readShort();
		hitbox[1] = resourceStream.readShort();

		hitbox[2] = resourceStream.readShort();
		// The record stores a width, which is turned into a right edge here. Example: left -8 and
		// width 16 give right 8. The bottom and both attack-box edges are handled the same way.
		hitbox[2] += hitbox[0];
		hitbox[3] = resourceStream.readShort();
		hitbox[3] += hitbox[1];

		attackBox = new short[4];
		attackBox[0] = resourceStream.readShort();
		attackBox[1] = resourceStream.readShort();

		attackBox[2] = resourceStream.readShort();
		attackBox[2] += attackBox[0];
		attackBox[3] = resourceStream.readShort();
		attackBox[3] += attackBox[1];

		final int length = (actionDataSize - 28) / 2;
		// With no trailing data, userData keeps whatever array it already had.
		if (length != 0) {
			userData = new short[length];
			for (int i = 0; i < length; i++) {
				userData[i] = resourceStream.readShort();
			}
		}
	} // end func

	public Object copy() {
		return copyOf(this);
	}

	public abstract Object copyOf(Actor src);

	/**
	 * Values 4 and 8 go through setEnabled and setVisible, so turning them off fires onStop or
	 * onHide. Any other value, including a combination such as 3, only sets or clears those bits
	 * in flags.
	 */
	public void setFlag(int flag, boolean on) {
		if (flag == 1) {
			this.mirrored = on;
		} else if (flag == 2) {
			this.flippedV = on;
		} else if (flag == 4) {
			this.setEnabled(on);
		} else if (flag == 8) {
			setVisible(on);
		} else if (flag == 64) {
			this.stopOnEnd = on;
		} else if (flag == 128) {
			this.relative = on;
		} else if (on) {
			flags |= flag;
		} else {
			flags &= ~flag;
		}
	}

	/**
	 * Queries the state of a flag or user-defined flag
	 * 
	 * @param flag
	 *            flag bit
	 * @return true if flag is set
	 */
	public boolean hasFlag(int flag) {
		if (flag == 1) {
			return this.mirrored;
		} else if (flag == 2) {
			return this.flippedV;
		} else if (flag == 4) {
			return this.active;
		} else if (flag == 8) {
			return this.visible;
		} else if (flag == 64) {
			return this.stopOnEnd;
		} else if (flag == 128) {
			return this.relative;
		} else {
			return (flags & flag) != 0;
		}
	}

	protected abstract void onHide();

	protected abstract void onStop();

	protected abstract void onLoopEnd();

	/**
	 * Sets object visible state
	 * 
	 * @param v
	 *            true if object should be displayed
	 */
	public void setVisible(boolean v) {
		this.visible = v;
		if (!visible) {
			onHide();
		}
	}

	/**
	 * Sets object animation paused state
	 * 
	 * @param v
	 *            true to pause object animation
	 */
	public void setEnabled(boolean v) {
		this.active = v;
		if (!active) {
			onStop();
		}
	}

	public void setUserData(int idx, int data) {
		// Indexes past the end are ignored, but a negative index throws
		// ArrayIndexOutOfBoundsException.
		if (idx >= userData.length) {
			return;
		}
		userData[idx] = (short) data;
	}

	/**
	 * Gets value for user-defined attribute
	 * 
	 * @param idx
	 *            index of attribute
	 * @return value of attribute
	 */
	public short getUserData(int idx) {
		// An out-of-range index returns -1, which cannot be told apart from a stored -1.
		if (idx >= userData.length) {
			return -1;
			}
		return userData[idx];
		}

	/**
	 * Sets object animation, resets frame to first in animation
	 * 
	 * @param animation
	 *            - index of object animation;
	 * @param force
	 *            - force restart animation.
	 */
	public void setAnimation(int animation, boolean force) {
		// actionEnded is cleared even when the call returns early for the same animation.
		this.actionEnded = false;
		if (!force && this.actionId == animation) {
			return;
		}
		// prevAnimation changes only on a real switch or a forced restart.
		this.prevAnimation = this.actionId;
		this.actionId = animation;
		this.frame = 0;
		this.frameTimer = 0;
	}

	/**
	 * Sets object animation frame
	 * 
	 * @param frame
	 *            - frame number
	 */
	public void setFrame(int frame) {
		// frame holds an offset into the action's row, six entries per frame, and the frame number
		// wraps. Example: a 24-entry row has 4 frames, so setFrame(5) stores (5 % 4) * 6 = 6.
		this.frame = (frame %
		(this.image.actionFrames[this.actionId].length / 6))
				* 6;
		this.frameTimer = 0; // 重置时间
	}

	/**
	 * Advances forward to next animation frame
	 */
	public void nextFrame() {
		// Entry 3 of each frame record is its duration in ticks. With a duration of 3, two calls
		// return early and the third moves on.
		if ((++this.frameTimer) < (this.image.actionFrames[this.actionId][this.frame + 3])) {
			return;
		}
		this.frame += 6;
		// Past the last record: a looping animation goes back to 0, and any other animation steps
		// back to its last frame.
		if (this.frame >= (this.image.actionFrames[this.actionId].length)) {
			this.actionEnded = true;

			if ((flags & 0x100) != 0) {
				onLoopEnd();
			}

			// loop frames?
			if (this.loops) {
				this.frame = 0;
			} else {
				this.frame -= 6;
			}
		} else {
			this.actionEnded = false;
		}
		this.frameTimer = 0;
		// A stopOnEnd actor disables itself through setEnabled, so onStop fires once the animation
		// ends.
		if (this.stopOnEnd && this.actionEnded) {
			setEnabled(false);
		}
	}

	public int getMinX(int animation) {
		return this.image.minX[animation];
	}

	public int getMaxX(int animation) {
		return this.image.maxX[animation];
	}

	public int getMinY(int animation) {
		return this.image.minY[animation];
	}

	public int getMaxY(int animation) {
		return this.image.maxY[animation];
	}

	/**
	 * When mirrored, the horizontal bounds are swapped and negated. Example: minX -4 and maxX 12
	 * give a left of -12 and a right of 4.
	 */
	public int getHitLeft() {
		if (mirrored) {

			return -this.image.maxX[this.actionId];
		} else {
			return this.image.minX[this.actionId];

		}
	}

	public int getHitRight() {
		if (mirrored) {
			return -this.image.minX[this.actionId];
		} else {
			if (actionId == -5) {
				System.out.println("animid====" + kind);
			}
			return this.image.maxX[this.actionId];

		}
	}

	public int getHitTop() {
		return this.image.minY[this.actionId];
	}

	public int getHitBottom() {
		return this.image.maxY[this.actionId];
	}

	/**
	 * Comes out negative when mirrored.
	 */
	public int getWidthDelta() {
		if (mirrored) {
			return getMinX(actionId) - getMaxX(actionId);

		} else {
			return getMaxX(actionId) - getMinX(actionId);
		}
	}

	public int getHeightDelta() {
		return getMaxY(actionId) - getMinY(actionId);
	}

	/**
	 * Relative actors are drawn at posX/posY; others are shifted by the camera offset. updateMove
	 * runs here, so move effects step once per paint, not once per update.
	 */
	public void paint(CanvasGraphics g, int xOffset, int yOffset) {
		int sx = posX;
		int sy = posY;
		if (!relative) {
			sx = posX - xOffset;
			sy = posY - yOffset;
		}
		image.drawPart(g, sx, sy, mirrored, flippedV, actionId,
				frame, moveMode, moveParams[0], moveParams[1],
				moveParams[2], paletteIndex);
		updateMove();
		if (coverEnabled) {
			redrawCover(g);
		}
	}
	
	private void redrawCover(CanvasGraphics g){
		if (level == null) {
			return;
		}
		if (level.background == null) {
			return;
		}
		if (!level.background.enabled) {
			return;
		}
		if (level.slotLayers.length == 0) {
			return;
		}
		// Only layers above slotLayers[slot] are checked. Kind 2 holds tiles and kind 0 holds
		// single objects.
		for (int l = level.slotLayers[slot] + 1; l < this.level.background.layerCount; l++) {
			if (level.background.layers[l].type == 2) {
				redrawCoveringTiles(l, g);
			} else if (level.background.layers[l].type == 0) {
				redrawCoveringObject(l, g);
			}
		}
		
	}

	/**
	 * Turns the actor's world hit rectangle into a range of tile columns and rows, clamped to the
	 * grid, and redraws the tiles in that range that stand in front of the actor.
	 */
	public void redrawCoveringTiles(int layerIndex, CanvasGraphics g) {
		int hitLeft = posX + getHitLeft();
		int hitRight = posX + getHitRight();
		int hitTop = posY + getHitTop();

		int hitBottom = posY + getHitBottom();
		int left = hitLeft / level.background.tileW;
		int top = hitTop / level.background.tileH;
		int right = hitRight / level.background.tileW;
		int bottom = hitBottom / level.background.tileH;
		left = Util.clamp(left, 0, level.background.cols - 1);
		right = Util.clamp(right, 0, level.background.cols - 1);
		top = Util.clamp(top, 0, level.background.rows - 1);
		bottom = Util.clamp(bottom, 0, level.background.rows - 1);
		for (int x = left; x <= right; x++) {
			for (int y = top; y <= bottom; y++) {
				// Row-major index; a break here leaves only the current column.
				int tileIndex = y * level.background.cols + x;
				if (tileIndex > level.background.layers[layerIndex].data.length - 1) {
					break;
				}
				short tileId = level.background.layers[layerIndex].data[tileIndex];
				if (tileId == -1) {
					continue;
				}
				// walk down the column to the first empty cell
				boolean loop = false;
				int rel = y;
				while (!loop) {
					if ((level.background.layers[layerIndex].data[tileIndex]) == -1) {
						loop = true;
					} else {
						rel++;
						if (rel >= level.background.rows) {
							loop = true;
						}
					}
					tileIndex += level.background.cols;
				}
				// The tile is redrawn only if its run reaches at or below the actor's feet.
				// Example: tileH 16 and a run over rows 3-4 give rel 5 and a bottom of 80. An
				// actor whose bottom is 90 stands in front and is skipped, while one whose bottom
				// is 70 is covered.
				if (rel * level.background.tileH < posY + getHitBottom()) {
					continue;
				}

				// redraw the tile over the actor, then the object layers overlapping it
				level.background.layers[layerIndex].drawTile(g, x
						* level.background.tileW - level.background.viewX, y
						* level.background.tileH - level.background.viewY, tileId);
				// Object layers from this index on that overlap the redrawn tile are drawn again,
				// so they stay above the tile.
				for (int lidx = layerIndex; lidx < level.background.layerCount; lidx++) {
					int ax = level.background.layers[lidx].x;
					int ay = level.background.layers[lidx].y;
					if (this.level.background.layers[lidx].image == null) {
						continue;
					}
					if (level.background.layers[lidx].type != 0) {
						continue;
					}
					int w = level.background.layers[lidx].image.getWidth();
					int h = level.background.layers[lidx].image.getHeight();
					if (Util.rectsOverlap(x * level.background.tileW, y
							* level.background.tileH, x * level.background.tileW
							+ level.background.tileW, y * level.background.tileH
							+ level.background.tileH, ax, ay, ax + w, ay + h)) {
						level.background.drawLayer(g, lidx);
					}

				}
			}
		}

	}
	
	/**
	 * Draws the object layer again, clipped to the actor's hit rectangle in screen coordinates,
	 * when the layer overlaps the actor and its bottom edge is at or below the actor's. The
	 * previous clip is then restored.
	 */
	public void redrawCoveringObject(int layerIndex, CanvasGraphics g) {
		int hitLeft = posX + getHitLeft();
		int hitRight = posX + getHitRight();
		int hitTop = posY + getHitTop();
		int hitBottom = posY + getHitBottom();
		int ax = level.background.layers[layerIndex].x;
		int ay = level.background.layers[layerIndex].y;
		int w = level.background.layers[layerIndex].image
				.getWidth();
		int h = level.background.layers[layerIndex].image
				.getHeight();
		if (Util.rectsOverlap(hitLeft, hitTop, hitRight, hitBottom, ax, ay,
				ax + w, ay + h) && ay + h >= posY + getHitBottom()) {
			int clip[] = g.setClipRect(hitLeft - level.background.viewX,
					hitTop - level.background.viewY, hitRight - hitLeft, hitBottom
							- hitTop);
			level.background.drawLayer(g, layerIndex);
			g.setClipRectArray(clip);
		}
	}

	/**
	 * Each parameter is cut to a short.
	 */
	public void setMove(int mode, int p1, int p2, int p3, int p4, int p5, int endMode) {
		this.moveMode = mode;
		this.moveParams[0] = (short) p1;
		this.moveParams[1] = (short) p2;
		this.moveParams[2] = (short) p3;
		this.moveParams[3] = (short) p4;
		this.moveParams[4] = (short) p5;
		this.moveEnd = endMode;
	}

	/**
	 * In mode 1, moveParams[3] = 0 counts moveParams[0] down to 0 and any other value counts it up
	 * to moveParams[1]. At the end, moveEnd 0 stops, 1 reverses and 2 wraps. Example: counting up
	 * from 0 with a limit of 3 and moveEnd 2 gives 1, 2, 3, 0.
	 */
	public void updateMove() {
		if (moveMode == 1) {
			if (moveParams[3] == 0) {
				moveParams[0]--;
				if (moveParams[0] < 0) {
					if (moveEnd == 0) {
						moveMode = 0;
					} else if (moveEnd == 1) {
						moveParams[3] = 1;
						moveParams[0] = 0;
					} else if (moveEnd == 2) {
						moveParams[0] = moveParams[1];
					}
				}

			} else {
				moveParams[0]++;
				if (moveParams[0] > moveParams[1]) {
					if (moveEnd == 0) {
						moveMode = 0;
					} else if (moveEnd == 1) {
						moveParams[3] = 0;
						moveParams[0] = (moveParams[1]);
					} else if (moveEnd == 2) {
						moveParams[0] = 0;
					}
				}
			}
		} else

		if (moveMode == 2) {

			// Mode 2 adds the step moveParams[3] until moveParams[2] is passed. moveEnd 1 clamps
			// to the limit, negates the step and swaps the limit with moveParams[4]. Example:
			// start 0, step 4, limit 10 gives 4, 8, 12, which becomes 10 with step -4 and limit 0.
			// moveEnd 2 jumps back to moveParams[4], and moveEnd 3 sets the step to 0.
			if (moveParams[3] > 0) {
				moveParams[0] += moveParams[3];
				if (moveParams[0] > moveParams[2]) {
					if (moveEnd == 0) {
						moveMode = 0;
					} else if (moveEnd == 1) {
						moveParams[3] = (short) (-moveParams[3]);
						moveParams[0] = (moveParams[2]);
						moveParams[2] = (moveParams[4]);
						moveParams[4] = moveParams[0];
					} else if (moveEnd == 2) {
						moveParams[0] = (moveParams[4]);
					} else if (moveEnd == 3) {
						moveParams[3] = 0;
					}
				}

			} else {
				moveParams[0] += moveParams[3];
				if (moveParams[0] < moveParams[2]) {
					if (moveEnd == 0) {
						moveMode = 0;
					} else if (moveEnd == 1) {
						moveParams[3] = (short) (-moveParams[3]);
						moveParams[0] = (moveParams[2]);
						moveParams[2] = (moveParams[4]);
						moveParams[4] = moveParams[0];
					} else if (moveEnd == 2) {
						moveParams[0] = (moveParams[4]);
					} else if (moveEnd == 3) {
						moveParams[3] = 0;
					}
				}
			}

		}
	}

	/**
	 * Undoes the last updatePosition move, such as after a blocked step.
	 */
	public void restorePosition() {
		posX = (prevX);
		posY = (prevY);
	}

	/**
	 * Compares both hitboxes in world space. With standalone set the groups are ignored; otherwise
	 * only actors in the same group can collide.
	 */
	public boolean collidesWith(Actor other, boolean standalone) {
		if (other == null) {
			return false;
		}
		boolean collides = Util.rectsOverlap(
				posX + hitbox[0], posY + hitbox[1], posX + hitbox[2],
				posY + hitbox[3], other.posX + other.hitbox[0], other.posY
						+ other.hitbox[1], other.posX + other.hitbox[2],
				other.posY + other.hitbox[3]);
		if (standalone) {
			return collides;
		}
		return (group == other.group) && collides;
	}

	/**
	 * Tests this actor's attack box against the other actor's hitbox.
	 */
	public boolean collidesWithAttack(Actor other, boolean standalone) {
		if (other == null) {
			return false;
		}
		boolean collides = Util.rectsOverlap(
				posX + attackBox[0], posY + attackBox[1], posX + attackBox[2],
				posY + attackBox[3], other.posX + other.hitbox[0], other.posY
						+ other.hitbox[1], other.posX + other.hitbox[2],
				other.posY + other.hitbox[3]);
		if (standalone) {
			return collides;
		}
		return (group == other.group) && collides;
	}

	public static void setCoverEnabled(boolean enabled) {
		coverEnabled = enabled;
	}

	public abstract void reset();
	
	public abstract void onCreate();

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public boolean isAttackable() {
		return this instanceof Attackable;
	}

	public boolean isFollower() {
		return this instanceof Follower;
	}

	public abstract void onDestroy();
	public abstract void setActive(boolean active);

	/**
	 * Saves the previous position first so restorePosition can undo the move. Only the focus actor
	 * is clamped to the world.
	 */
	public void updatePosition() {
		prevX = posX;
		prevY = posY;
		posX += dx;
		posY += dy;
		if (this == level.focusActor) {
			clampToWorld();
		}
		// move towards the target point
		if (hasFlag(1024)) {
			// With flag 1024 set, an axis snaps to the target once it is within one step. Example:
			// posX 93, dx 5, target 100 moves to 98, and 2 ≤ 5 snaps it to 100. When both axes
			// match, the velocity is zeroed and the flag cleared.
			if (Math.abs(posX - targetX) <= Math.abs(dx)) {
				posX = targetX;
			}
			if (Math.abs(posY - targetY) <= Math.abs(dy)) {
				posY = targetY;
			}
			if ((posX == targetX) && (posY == targetY)) {
				dx = 0;
				dy = 0;
				setFlag(1024, false);
			}
		}
		updateVisibility();
	}

	public int posX;
	public int posY;
	public int prevX;
	public int prevY;
	public int targetX;
	public int targetY;

	public int priority;

	/**
	 * X velocity
	 */
	public int dx;
	/**
	 * Y velocity
	 */
	public int dy;


	/**
	 * Step length of the scripted move-to (flag 1024) and of Sprite.computeVector; Sprite.resolveBlock
	 * slides a sprite past a corner by what is left of it.
	 */
	public int speed;

	public static int frameCounter;

	public short getIndex() {
		return index;
	}

	public boolean isEnabled() {
		return active;
	}

	/**
	 * Post-clone hook; runs once copyState has filled every field.
	 */
	public void afterCopy() {
	}

	public void checkCollisions() {
	}

	public void resolveBlock(int side, int topRow, int leftCol, boolean canMove, int bottomRow, int rightCol) {
	}

	public void reset(boolean clear) {
		reset();
	}

	/**
	 * In this class it applies setMove with no further test.
	 */
	public void advanceIfClear(int mode, int p1, int p2, int p3, int p4, int p5, int endMode) {
		setMove(mode, p1, p2, p3, p4, p5, endMode);
	}

	public void draw(CanvasGraphics g, int xOffset, int yOffset) {
		paint(g, xOffset, yOffset);
	}

	/**
	 * advance calls tick, which calls nextFrame, so overriding tick changes both.
	 */
	public void tick() {
		nextFrame();
	}

	public void advance() {
		tick();
	}

	/**
	 * Per-frame logic; the level calls it before updatePosition, which applies dx/dy.
	 */
	public void update() {
	}

	/**
	 * Runs once the level has loaded: the set-up a pooled copy gets after copyState, then
	 * onDestroy, which takes the actor's attachments from the pools and sets its stats.
	 */
	public void init() {
		afterCopy();
		onDestroy();
	}

	public void setState(int state, boolean force) {
		setAnimation(state, force);
	}

	public void setFlipped(boolean on) {
		setFlag(1, on);
	}

	public void setSize(int idx, int data) {
		setUserData(idx, data);
	}

	/**
	 * Targets of Monster.patrol and Soldier.attackNearby: what is not Attackable, the hero and its
	 * followers. The player's own attacks test isAttackable.
	 */
	public boolean isTargetable() {
		// isTargetable and isHittable both give the opposite of isAttackable here.
		return !isAttackable();
	}

	public boolean isHittable() {
		return !isAttackable();
	}

	public int getHeight() {
		return getHeightDelta();
	}
}
