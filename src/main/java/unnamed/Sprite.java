/*
 * Gives the level's actors their shared behaviour: tile collision against the level's object
 * layer, box overlap tests that raise level events, facing and direction helpers, polar and vector
 * movement, and cloning. Each update calls checkCollisions, with resetFlight run first for kind
 * 45. Before each triggerEvent call, the sprite writes the involved actors' kind, index and
 * actionId into shared level fields so the event code can read them. checkTileBounds turns the
 * hitbox into a clamped range of tiles and passes it to resolveY and resolveX, which snap the
 * position and then call resolveBlock to slide around corners. The static fields player,
 * reloadCounter, hitType and hitLayer are shared by every sprite.
 */
package unnamed;

public
class            Sprite
extends          Actor
{
	/**
	 * Four per-sprite countdown slots used by tickCounter and resetCounter, so their idx argument
	 * must be 0 to 3.
	 */
	byte[]                  cooldowns;
	boolean                 flagX;
	public static int       spawnCount;
	public int              angle;
	boolean                 paused;
	static Player            player;
	Hero[]                  items;
	public int              velX;
	public int              velY;
	/**
	 * baseX and baseY are the centre that move() orbits. velX and velY are the radii, drift is
	 * added to both radii on each move, and turnRate is added to the angle on each move.
	 */
	public int              baseY;
	public int              baseX;
	public int              turnRate;
	public int              drift;
	/**
	 * hitType and hitLayer are written by collidesWith for every box it tests, so after a call
	 * they hold the values of the last box it examined.
	 */
	static int              hitType;
	static int              hitLayer;
	/**
	 * Blink countdown. While it is above zero, checkCollisions toggles visibility and lowers it by
	 * one on each update.
	 */
	private int timer;
	/**
	 * reloadTime is the number of retries that resetFlight allows, and reloadCounter counts down
	 * from it. The counter goes back to reloadTime when a reload happens.
	 */
	public static int reloadTime;
	public static int reloadCounter;
	/**
	 * Selects the axes checkTileBounds resolves: -1 resolves Y then X, 0 resolves X only, 1
	 * resolves Y only, and any other value resolves neither.
	 */
	int collisionMode;
	int stuckCount;
	
	public Sprite() {
		this.timer=0;
		// Sized 4 to match the idx range used with tickCounter.
		this.cooldowns=new byte[4];
		this.collisionMode=-1;
		this.stuckCount=0;
	}
	
	static {
		Sprite.spawnCount = 0;
		Sprite.reloadTime = 5;
		// The first flight starts with the full set of retries.
		Sprite.reloadCounter = Sprite.reloadTime;
	}
	
	/**
	 * Copies every Actor field from src into dst. hitbox, attackBox and userData get new arrays of
	 * the same length that are filled by arraycopy, so later edits to dst's boxes do not change
	 * src's. afterCopy runs last, after all fields are in place.
	 */
	public void copyState(final Actor dst, final Actor src) {
		dst.kind = src.kind;
		dst.image = src.image;
		dst.actionId = src.actionId;
		dst.prevAnimation = src.prevAnimation;
		dst.frame = src.frame;
		dst.frameTimer = src.frameTimer;
		dst.active = src.active;
		dst.actionEnded = src.actionEnded;
		dst.slot = src.slot;
		dst.group = src.group;
		dst.flags = src.flags;
		dst.mirrored = src.mirrored;
		dst.flippedV = src.flippedV;
		dst.visible = src.visible;
		dst.loops = src.loops;
		dst.stopOnEnd = src.stopOnEnd;
		dst.priority = src.priority;
		dst.index = src.index;
		dst.posX = src.posX;
		dst.posY = src.posY;
		dst.dx = src.dx;
		dst.dy = src.dy;
		dst.speed = src.speed;
		dst.hitbox = new short[src.hitbox.length];
		System.arraycopy(src.hitbox, 0, dst.hitbox, 0, src.hitbox.length);
		dst.attackBox = new short[src.attackBox.length];
		System.arraycopy(src.attackBox, 0, dst.attackBox, 0, src.attackBox.length);
		dst.userData = new short[src.userData.length];
		System.arraycopy(src.userData, 0, dst.userData, 0, src.userData.length);
		dst.relative = src.relative;
		dst.paletteIndex = src.paletteIndex;
		dst.afterCopy();
	}
	
	// Slides the sprite past a corner when the neighbouring tile on the blocked side is free.
	@Override
	public void resolveBlock(final int side, final int topRow, final int leftCol, final boolean canMove, final int bottomRow, final int rightCol) {
		// Bit 0x4 comes from resolveX moving left, 0x8 from resolveX moving right, 0x2 from
		// resolveY moving down and 0x1 from resolveY moving up. A tile value of -1 means free, and
		// canMove receives checkTileBounds' sameTile, so no sliding happens after a swept move.
		if ((side&0x4) != 0x0) {
			if (Actor.level.background.objectLayer.tileBytes[topRow * Actor.level.background.cols + leftCol] == -1 && canMove) {
				// Nudges by the speed left over after the horizontal distance already moved this
				// frame. For example, with speed 4 and posX 1 from prevX, posY moves 3 up. The
				// max() then keeps the hitbox bottom from passing above the free tile's lower
				// boundary.
				this.posY -= this.speed - Math.abs(this.posX - this.prevX);
				this.posY = Math.max((topRow + 1) * Actor.level.background.tileH - this.hitbox[3] - 1, this.posY);
				return;
			}
			if (Actor.level.background.objectLayer.tileBytes[bottomRow * Actor.level.background.cols + leftCol] == -1 && canMove) {
				this.posY += this.speed - Math.abs(this.posX - this.prevX);
				this.posY = Math.min(bottomRow * Actor.level.background.tileH - this.hitbox[1] + 1, this.posY);
				return;
			}
		}
		if ((side&0x8) != 0x0) {
			if (Actor.level.background.objectLayer.tileBytes[topRow * Actor.level.background.cols + rightCol] == -1 && canMove) {
				this.posY -= this.speed - Math.abs(this.posX - this.prevX);
				this.posY = Math.max((topRow + 1) * Actor.level.background.tileH - this.hitbox[3] - 1, this.posY);
				return;
			}
			if (Actor.level.background.objectLayer.tileBytes[bottomRow * Actor.level.background.cols + rightCol] == -1 && canMove) {
				this.posY += this.speed - Math.abs(this.posX - this.prevX);
				this.posY = Math.min(bottomRow * Actor.level.background.tileH - this.hitbox[1] + 1, this.posY);
				return;
			}
		}
		if ((side&0x1) != 0x0) {
			if (Actor.level.background.objectLayer.tileBytes[topRow * Actor.level.background.cols + leftCol] == -1 && canMove) {
				// Same slide on the other axis, using the distance already moved vertically. The
				// clamp stops the hitbox's right edge at the free column's right boundary.
				this.posX -= this.speed - Math.abs(this.posY - this.prevY);
				this.posX = Math.max(this.posX, (leftCol + 1) * Actor.level.background.tileW - this.hitbox[2] - 1);
				return;
			}
			if (Actor.level.background.objectLayer.tileBytes[topRow * Actor.level.background.cols + rightCol] == -1 && canMove) {
				this.posX += this.speed - Math.abs(this.posY - this.prevY);
				this.posX = Math.min(this.posX, rightCol * Actor.level.background.tileW - this.hitbox[0] + 1);
				return;
			}
		}
		if ((side&0x2) != 0x0) {
			if (Actor.level.background.objectLayer.tileBytes[bottomRow * Actor.level.background.cols + leftCol] == -1 && canMove) {
				this.posX -= this.speed - Math.abs(this.posY - this.prevY);
				this.posX = Math.max(this.posX, (leftCol + 1) * Actor.level.background.tileW - this.hitbox[2] - 1);
				return;
			}
			if (Actor.level.background.objectLayer.tileBytes[bottomRow * Actor.level.background.cols + rightCol] == -1 && canMove) {
				this.posX += this.speed - Math.abs(this.posY - this.prevY);
				this.posX = Math.min(this.posX, rightCol * Actor.level.background.tileW - this.hitbox[0] + 1);
				return;
			}
		}
	}
	
	@Override
	public void advanceIfClear(final int mode, final int p1, final int p2, final int p3, final int p4, final int p5, final int endMode) {
		// Scans the whole actors array, not just actorCount, and skips the inherited advance while
		// any actor's moveMode is non-zero.
		for (int i = 0; i < Actor.level.actors.length; ++i) {
			if (Actor.level.actors[i].moveMode != 0) {
				return;
			}
		}
		super.advanceIfClear(mode, p1, p2, p3, p4, p5, endMode);
	}
	
	@Override
	public void afterCopy() {
	}
	
	public void allocSlots(final int n) {
		this.items = new Hero[n];
	}
	
	public void update() {
		// kind 45 also runs the flight reset check
		if (this.kind == 45) {
			this.resetFlight();
		}
		// checkCollisions runs after resetFlight, so a timer set on this sprite in the same update
		// already blinks in that pass.
		this.checkCollisions();
	}
	
	@Override
	public void checkCollisions() {
		// Contact with the hero raises event 4 for collidesWith and event 5 for collidesWithAttack,
		// each after recording this sprite's kind, index and actionId on the level.
		if (this.collidesWith(Actor.level.hero, true)) {
			Actor.level.hitKind = this.kind;
			Actor.level.hitIndex = this.index;
			Actor.level.hitAction = this.actionId;
			Actor.level.triggerEvent(4);
		}
		if (this.collidesWithAttack(Actor.level.hero, true)) {
			Actor.level.hitKind = this.kind;
			Actor.level.hitIndex = this.index;
			Actor.level.hitAction = this.actionId;
			Actor.level.triggerEvent(5);
		}
		// Sprite-to-sprite events 6 and 7 only fire between solid actors that both carry flag
		// 0x100. The other actor's kind, index and actionId are passed through otherKind,
		// otherIndex and otherAction.
		if ((this.flags & 0x100) != 0x0) {
			for (int i = 0; i < Actor.level.actorCount; ++i) {
				if (Actor.level.actors[i] != null && Actor.level.actors[i].active && (Actor.level.actors[i].flags & 0x100) != 0x0 && Actor.level.actors[i] != this) {
					if (this.collidesWith(Actor.level.actors[i], true)) {
						Actor.level.hitKind = this.kind;
						Actor.level.hitIndex = this.index;
						Actor.level.hitAction = this.actionId;
						Actor.level.otherKind = Actor.level.actors[i].kind;
						Actor.level.otherIndex = Actor.level.actors[i].index;
						Actor.level.otherAction = Actor.level.actors[i].actionId;
						Actor.level.triggerEvent(6);
					}
					if (this.collidesWithAttack(Actor.level.actors[i], true)) {
						Actor.level.hitKind = this.kind;
						Actor.level.hitIndex = this.index;
						Actor.level.hitAction = this.actionId;
						Actor.level.otherKind = Actor.level.actors[i].kind;
						Actor.level.otherIndex = Actor.level.actors[i].index;
						Actor.level.otherAction = Actor.level.actors[i].actionId;
						Actor.level.triggerEvent(7);
					}
				}
			}
		}
		// Blinks while the timer is positive: visibility follows tick parity, hidden on odd ticks.
		// Forcing visible at zero keeps the sprite from staying hidden when the countdown ends on
		// an odd tick.
		if (this.getTimer() > 0) {
			if (Assets.tick() % 2 != 0) {
				this.visible = false;
			} else {
				this.visible = true;
			}
			this.setTimer(this.getTimer() - 1);
			if (this.getTimer() == 0) {
				this.visible = true;
			}
		}
	}
	
	// Follows the player and reloads the stage once all retries are used up.
	private void resetFlight() {
		// When the retries are used up, this shows a dialog, refills the counter, sets
		// Player.climbSpeed to 12 and reloads the current stage at the stored map index and
		// position.
		if (Sprite.reloadCounter <= 0) {
			Dialog.show(Actor.level, "\u98de\u884c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u6b64\u5173\u5361", 5, 30, false);
			Sprite.reloadCounter = Sprite.reloadTime;
			Player.climbSpeed = 12;
			Assets.load(Actor.level.stageId, Assets.mapIndex, Assets.stageX, Assets.stageY);
		}
		// The rest only applies on stages listed in hiddenKeyIds. There the sprite takes the
		// player's slot, speed and position each update.
		if (Util.contains(Actor.level.stageId, Actor.level.hiddenKeyIds)) {
			this.slot = Sprite.player.slot;
			this.setSpeedXY(Sprite.player.dx, Sprite.player.dy);
			// When the player's index is not above this sprite's, the sprite sits one step of the
			// player's dy further down.
			if (Sprite.player.index > this.index) {
				this.setPosition(Sprite.player.posX, Sprite.player.posY);
			} else {
				this.setPosition(Sprite.player.posX, Sprite.player.posY + Sprite.player.dy);
			}
			if (this.actionId == 0) {
				int i = Actor.level.actorCount;
				// Scans the actors from last to first. Touching a kind-7 actor whose action has
				// ended costs one retry, restarts that actor and resets it. It also gives the
				// player a 15-update timer, and because the test needs the player's timer at 0, no
				// further retry is lost until the timer runs out.
				while (--i > -1) {
					if (Actor.level.actors[i].kind == 7 && this.collidesWith(Actor.level.actors[i], false) && Sprite.player.getTimer() == 0) {
						if (Actor.level.actors[i].actionEnded) {
							Actor.level.actors[i].setState(Actor.level.actors[i].actionId, false);
							Actor.level.actors[i].reset(false);
							--Sprite.reloadCounter;
							Sprite.player.setTimer(15);
						}
					} else if (this.actionEnded) {
						this.setState(0, false);
					}
				}
			} else if (this.actionEnded) {
				this.setState(0, false);
			}
		}
	}
	
	/**
	 * Builds a new instance of this sprite's own runtime class, which needs a no-argument
	 * constructor, and fills it from src with copyState.
	 */
	public Object cloneEntity(final Actor src) {
		Object o = null;
		try {
			o = this.getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		}
		this.copyState((Actor)o, src);
		return o;
	}
	
	protected void raiseHideEvent() {
		Actor.level.raiseActorEvent(this.kind, this.index, this.actionId, 10);
	}
	
	protected void raiseStopEvent() {
		Actor.level.raiseActorEvent(this.kind, this.index, this.actionId, 11);
	}
	
	protected void raiseLoopEndEvent() {
		Actor.level.raiseActorEvent(this.kind, this.index, this.actionId, 9);
	}
	
	public int angleTo(final Sprite o) {
		this.angle = Util.angleTo(this.posX, this.posY, o.posX, o.posY);
		return this.angle;
	}
	
	public int angleToPoint(final int destX, final int destY) {
		this.angle = Util.angleTo(this.posX, this.posY, destX, destY);
		return this.angle;
	}
	
	/**
	 * Brings the angle back into 0..359 with one wrap of 360. Each quadrant then reads the 0..89
	 * sine and cosine tables with the angle offset into that range. For example, angle 120 uses
	 * index 30, with both components negative.
	 */
	public void computeVector() {
		if (this.angle < 0) {
			this.angle += 360;
		} else if (this.angle > 359) {
			this.angle -= 360;
		}
		int vx;
		int vy;
		if (this.angle >= 0 && this.angle < 90) {
			vx = this.speed * Util.cosTable[this.angle];
			vy = -this.speed * Util.sinTable[this.angle];
		} else if (this.angle >= 90 && this.angle < 180) {
			vx = -this.speed * Util.sinTable[this.angle - 90];
			vy = -this.speed * Util.cosTable[this.angle - 90];
		} else if (this.angle >= 180 && this.angle < 270) {
			vx = -this.speed * Util.cosTable[this.angle - 180];
			vy = this.speed * Util.sinTable[this.angle - 180];
		} else {
			vx = this.speed * Util.sinTable[this.angle - 270];
			vy = this.speed * Util.cosTable[this.angle - 270];
		}
		// The products carry ten fraction bits from the tables, and the shift drops them to give
		// whole-pixel dx and dy.
		this.dx = vx >> 10;
		this.dy = vy >> 10;
	}
	
	public void move() {
		// Shift has lower precedence than +, so the whole sum (baseX << 12) + velX * cos is
		// shifted back. The result is a point on an ellipse around the base with radius velX or
		// velY.
		this.posX = (this.baseX << 12) + this.velX * Util.cosFixed(this.angle) >> 12;
		this.posY = (this.baseY << 12) + this.velY * Util.sinFixed(this.angle) >> 12;
		// Changing the radii by drift and the angle by turnRate after positioning gives a spiral
		// path when drift is not zero.
		this.velX += this.drift;
		this.velY += this.drift;
		this.angle += this.turnRate;
	}
	
	public void setBase(final int x, final int y) {
		this.baseX = x;
		this.baseY = y;
	}
	
	public void setVelocity(final int vx, final int vy, final int dr, final int tr) {
		this.velX = vx;
		this.velY = vy;
		this.drift = dr;
		this.turnRate = tr;
	}
	
	public boolean checkTileBounds() {
		if (Actor.level.background.objectLayer == null) {
			return false;
		}
		int checkLeft = this.posX + this.hitbox[0];
		int checkRight = this.posX + this.hitbox[2];
		int checkTop = this.posY + this.hitbox[1];
		int checkBottom = this.posY + this.hitbox[3];
		boolean sameTile = true;
		// For a step larger than a tile, the trailing edge is taken from the previous position, so
		// the scan covers every tile the box swept over. For example, with tileW 16 and dx 40, the
		// columns run from prevX's left edge to posX's right edge.
		if (this.dx > Actor.level.background.tileW) {
			checkLeft = this.prevX + this.hitbox[0];
			sameTile = false;
		} else if (this.dx < -Actor.level.background.tileW) {
			checkRight = this.prevX + this.hitbox[2];
			sameTile = false;
		}
		if (this.dy > Actor.level.background.tileH) {
			checkTop = this.prevY + this.hitbox[1];
			sameTile = false;
		} else if (this.dy < -Actor.level.background.tileH) {
			checkBottom = this.prevY + this.hitbox[3];
			sameTile = false;
		}
		// Integer division gives the tile index of each edge. The clamps keep indices inside the
		// map so tileBytes is never indexed outside its rows and columns.
		final int leftCol = checkLeft / Actor.level.background.tileW;
		final int topRow = checkTop / Actor.level.background.tileH;
		final int rightCol = checkRight / Actor.level.background.tileW;
		final int bottomRow = checkBottom / Actor.level.background.tileH;
		final int leftCol2 = Util.clamp(leftCol, 0, Actor.level.background.cols - 1);
		final int rightCol2 = Util.clamp(rightCol, 0, Actor.level.background.cols - 1);
		final int topRow2 = Util.clamp(topRow, 0, Actor.level.background.rows - 1);
		final int bottomRow2 = Util.clamp(bottomRow, 0, Actor.level.background.rows - 1);
		// With -1, vertical correction comes first, and resolveX then sees the already adjusted
		// posY.
		if (this.collisionMode == -1) {
			this.resolveY(leftCol2, rightCol2, topRow2, bottomRow2, sameTile);
			this.resolveX(leftCol2, rightCol2, topRow2, bottomRow2, sameTile);
		} else if (this.collisionMode == 0) {
			this.resolveX(leftCol2, rightCol2, topRow2, bottomRow2, sameTile);
		} else if (this.collisionMode == 1) {
			this.resolveY(leftCol2, rightCol2, topRow2, bottomRow2, sameTile);
		}
		return false;
	}
	
	public boolean checkWalls() {
		if (Actor.level.background.objectLayer == null) {
			return false;
		}
		// Unlike checkTileBounds, there is no sweep, and nothing is corrected; it only reports.
		final int checkLeft = this.posX + this.hitbox[0];
		final int checkRight = this.posX + this.hitbox[2];
		final int checkTop = this.posY + this.hitbox[1];
		final int checkBottom = this.posY + this.hitbox[3];
		final boolean sameTile = true;
		final int leftCol = checkLeft / Actor.level.background.tileW;
		final int topRow = checkTop / Actor.level.background.tileH;
		final int rightCol = checkRight / Actor.level.background.tileW;
		final int bottomRow = checkBottom / Actor.level.background.tileH;
		final int leftCol2 = Util.clamp(leftCol, 0, Actor.level.background.cols - 1);
		final int rightCol2 = Util.clamp(rightCol, 0, Actor.level.background.cols - 1);
		final int topRow2 = Util.clamp(topRow, 0, Actor.level.background.rows - 1);
		final int bottomRow2 = Util.clamp(bottomRow, 0, Actor.level.background.rows - 1);
		return this.blockedUp(leftCol2, rightCol2, topRow2, bottomRow2, sameTile) || this.blockedRight(leftCol2, rightCol2, topRow2, bottomRow2, sameTile);
	}
	
	public boolean blockedRight(final int leftCol, final int rightCol, final int topRow, final int bottomRow, final boolean sameTile) {
		// Only reports a block while moving right. In that case any tile other than -1 in the box
		// range counts.
		if (this.dx > 0) {
			for (int cx = leftCol; cx <= rightCol; ++cx) {
				for (int cy = topRow; cy <= bottomRow; ++cy) {
					if (Actor.level.background.objectLayer.tileBytes[cy * Actor.level.background.cols + cx] != -1) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean resolveX(final int leftCol, final int rightCol, final int topRow, final int bottomRow, final boolean sameTile) {
		// Scans columns in the direction of motion, so the first solid tile found is the nearest
		// one. Code 0 blocks every sprite, code 2 blocks only Monster instances or kind 68, and
		// other codes are passed through.
		if (this.dx > 0) {
			for (int cx = leftCol; cx <= rightCol; ++cx) {
				for (int cy = topRow; cy <= bottomRow; ++cy) {
					final byte code = Actor.level.background.objectLayer.tileBytes[cy * Actor.level.background.cols + cx];
					if (code == 0) {
						// Places the hitbox's right edge one pixel left of column cx. For example,
						// with tileW 16, cx 5 and hitbox[2] 12, posX becomes 67, so the right edge
						// is at 79 and the tile starts at 80.
						this.posX = cx * Actor.level.background.tileW - this.hitbox[2] - 1;
						this.resolveBlock(0x8, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
					if (code != 2) {
						continue;
					}
					if (this instanceof Monster || this.isType(68)) { 
						this.posX = cx * Actor.level.background.tileW - this.hitbox[2] - 1;
						this.resolveBlock(0x8, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
				}
			}
		} else if (this.dx < 0) {
			for (int cx = rightCol; cx >= leftCol; --cx) {
				for (int cy = topRow; cy <= bottomRow; ++cy) {
					final byte code = Actor.level.background.objectLayer.tileBytes[cy * Actor.level.background.cols + cx];
					if (code == 0) {
						// Moving left, the left hitbox edge is placed exactly on the blocking
						// column's right boundary, (cx + 1) * tileW.
						this.posX = (cx + 1) * Actor.level.background.tileW - this.hitbox[0];
						this.resolveBlock(0x4, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
					if (code != 2) {
						continue;
					}
					if (this instanceof Monster || this.isType(68)) {
						this.posX = (cx + 1) * Actor.level.background.tileW - this.hitbox[0];
						this.resolveBlock(0x4, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean resolveY(final int leftCol, final int rightCol, final int topRow, final int bottomRow, final boolean sameTile) {
		// Same scheme as resolveX for rows: top to bottom when falling and bottom to top when
		// rising, with the same rules for code 0 and code 2.
		if (this.dy > 0) {
			for (int cy = topRow; cy <= bottomRow; ++cy) {
				for (int cx = leftCol; cx <= rightCol; ++cx) {
					final byte code = Actor.level.background.objectLayer.tileBytes[cy * Actor.level.background.cols + cx];
					if (code == 0) {
						// Places the hitbox bottom one pixel above row cy. The upward case below
						// puts the hitbox top on the row's lower boundary.
						this.posY = cy * Actor.level.background.tileH - this.hitbox[3] - 1;
						this.resolveBlock(0x2, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
					if (code != 2) {
						continue;
					}
					if (this instanceof Monster || this.isType(68)) {
						this.posY = cy * Actor.level.background.tileH - this.hitbox[3] - 1;
						this.resolveBlock(0x2, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
				}
			}
		} else if (this.dy < 0) {
			for (int cy = bottomRow; cy >= topRow; --cy) {
				for (int cx = leftCol; cx <= rightCol; ++cx) {
					final byte code = Actor.level.background.objectLayer.tileBytes[cy * Actor.level.background.cols + cx];
					if (code == 0) {
						this.posY = (cy + 1) * Actor.level.background.tileH - this.hitbox[1];
						this.resolveBlock(0x1, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
					if (code != 2) {
						continue;
					}
					if (this instanceof Monster || this.isType(68)) {
						this.posY = (cy + 1) * Actor.level.background.tileH - this.hitbox[1];
						this.resolveBlock(0x1, topRow, leftCol, sameTile, bottomRow, rightCol);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean blockedUp(final int leftCol, final int rightCol, final int topRow, final int bottomRow, final boolean sameTile) {
		// Ignores dx and dy: returns true if any tile under the clamped box is not -1.
		for (int cy = topRow; cy <= bottomRow; ++cy) {
			for (int cx = leftCol; cx <= rightCol; ++cx) {
				if (Actor.level.background.objectLayer.tileBytes[cy * Actor.level.background.cols + cx] != -1) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void draw(final CanvasGraphics g, final int xOffset, final int yOffset) {
		super.draw(g, xOffset, yOffset);
	}
	
	final void loadSprite(final int index, final int band) {
		// Level images act as a per-index cache. The first sprite to use an index loads it and
		// calls loadImages, and later sprites share that same object.
		this.image = null;
		if (Actor.level.images[index] != null) {
			this.image = Actor.level.images[index];
		} else {
			Actor.level.images[index] = Actor.level.loadImage(index, band);
			Actor.level.images[index].loadImages();
			this.image = Actor.level.images[index];
		}
		// The kind becomes the image index, so isType and event kinds follow the loaded image.
		this.kind = (short)index;
	}
	
	public boolean collidesWith(final Sprite s, final boolean standalone) {
		if (s == null) {
			return false;
		}
		// The target's hitbox is tested against this sprite's frame overlay boxes, not its hitbox.
		final int targetLeft = s.posX + s.hitbox[0];
		final int targetTop = s.posY + s.hitbox[1];
		final int targetRight = s.posX + s.hitbox[2];
		final int targetBottom = s.posY + s.hitbox[3];
		// Each frame's box list holds five shorts per box: x, y, width, height and type. The row
		// for each facing is read with frame as the frame index, frame+4 as the mirror flag and
		// frame+5 as the layer.
		final short[] boxes = this.image.frameOverlays[this.image.actionFrames[this.actionId][this.frame]];
		for (int k = 0; k < boxes.length; k += 5) {
			int ax0 = this.posX + boxes[k];
			final int ay0 = this.posY + boxes[k + 1];
			int ax2 = boxes[k + 2] + ax0;
			final int ay2 = boxes[k + 3] + ay0;
			Sprite.hitType = boxes[k + 4];
			Sprite.hitLayer = this.image.actionFrames[this.actionId][this.frame + 5];
			// mirrored frame: flip the box around the sprite's x
			if (this.image.actionFrames[this.actionId][this.frame + 4] == 1) {
				// Reflects the box about posX. For example, x 4 and width 10 cover offsets 4..14
				// unmirrored and -14..-4 mirrored.
				ax0 = this.posX - (boxes[k + 2] + boxes[k]);
				ax2 = boxes[k + 2] + ax0;
			}
			final boolean overlaps = Util.rectsOverlap(ax0, ay0, ax2, ay2, targetLeft, targetTop, targetRight, targetBottom);
			// The first overlapping box decides the result. When standalone is false and the
			// groups differ, the method returns false without testing the remaining boxes.
			if (overlaps) {
				// In standalone mode any overlap counts. Otherwise the sprites must also share the
				// same group.
				if (standalone) {
					return overlaps;
				}
				return this.group == s.group && overlaps;
			}
		}
		return false;
	}
	
	public void setPosition(final int x, final int y) {
		this.posX = x;
		this.posY = y;
	}
	
	public void setSpeedXY(final int vx, final int vy) {
		this.dx = vx;
		this.dy = vy;
	}
	
	public void setSpeed(final int s) {
		this.speed = s;
	}
	
	public void setDirectionVector(final int vx, final int vy) {
		// The facing is actionId % 4: 0 up, 1 down, 2 left, 3 right. Only the facing axis gets a
		// speed, and the other is zeroed. A negative actionId matches no branch and changes
		// nothing.
		if (this.actionId % 4 == 0) {
			this.dx = 0;
			this.dy = -vy;
		} else if (this.actionId % 4 == 1) {
			this.dx = 0;
			this.dy = vy;
		} else if (this.actionId % 4 == 2) {
			this.dx = -vx;
			this.dy = 0;
		} else if (this.actionId % 4 == 3) {
			this.dx = vx;
			this.dy = 0;
		}
	}
	
	public void setAngle(final int a) {
		this.angle = a;
	}
	
	public void setPaused(final boolean b) {
		this.paused = b;
	}
	
	public void onCollide(final Sprite other) {
	}
	
	public void reset(final boolean isClearAllObject) {
		// Moving the sprite far off the map before disabling it keeps it from overlapping anything
		// on screen.
		this.setPosition(-10000, -10000);
		this.hideSprite(isClearAllObject);
	}
	
	public void bounceFrom(final Sprite other, final int type1, final int type2, final int type3, final int type4) {
		this.angleTo(other);
		this.bounceOff(type1, type2, type3, type4);
	}
	
	public void bounceOff(final int type1, final int type2, final int type3, final int type4) {
		// Maps angleTo's result to four states: above 45 up to 135 picks type1, up to 225 picks
		// type3, up to 315 picks type2, and everything else, including 0..45, picks type4.
		if (this.angle > 45 && this.angle <= 135) {
			this.setState(type1, false);
		} else if (this.angle > 135 && this.angle <= 225) {
			this.setState(type3, false);
		} else if (this.angle > 225 && this.angle <= 315) {
			this.setState(type2, false);
		} else {
			this.setState(type4, false);
		}
	}
	
	public void setState(final int st, final boolean force) {
		super.setState(st, force);
	}
	
	public boolean tickCounter(final int idx, final int limit) {
		// Counts down below zero and fires once the count reaches -limit, then restarts. For
		// example, with limit 3, the third call returns true.
		--this.cooldowns[idx];
		if (this.cooldowns[idx] <= -limit) {
			this.cooldowns[idx] = 0;
			return true;
		}
		return false;
	}
	
	public boolean isFacingUp() {
		return this.actionId % 4 == 0;
	}
	
	public boolean isFacingDown() {
		return this.actionId % 4 == 1;
	}
	
	public boolean isFacingLeft() {
		return this.actionId % 4 == 2;
	}
	
	public boolean isFacingRight() {
		return this.actionId % 4 == 3;
	}
	
	public int getFacing() {
		return this.actionId % 4;
	}
	
	public int getDirectionIndex() {
		int facing = 0;
		// Horizontal motion wins over vertical. With no motion it returns 0, the same value as up.
		if (this.dx > 0) {
			facing = 3;
		} else if (this.dx < 0) {
			facing = 2;
		} else if (this.dy > 0) {
			facing = 1;
		} else if (this.dy < 0) {
			facing = 0;
		}
		return facing;
	}
	
	public int getOppositeFacing() {
		int facing = this.getFacing();
		// Swaps up with down and left with right. Values outside 0..3 are returned unchanged.
		switch (facing) {
			case 0: {
				facing = 1;
				break;
			}
			case 1: {
				facing = 0;
				break;
			}
			case 2: {
				facing = 3;
				break;
			}
			case 3: {
				facing = 2;
				break;
			}
			default: {
				break;
			}
		}
		return facing;
	}
	
	public boolean isHorizontal() {
		return this.actionId % 4 == 2 || this.actionId % 4 == 3;
	}
	
	public void setRank(final int rank) {
		this.rank = rank;
	}
	
	public void setSlot(final int slot, final GameImage s, final boolean isClearImages) {
		// true puts s.copy() into the existing frame image entry. false stores s itself in the
		// array, where it is shared with the caller.
		if (isClearImages) {
			this.image.getFrameImages()[slot].setImage(s.copy());
		} else {
			this.image.getFrameImages()[slot] = s;
		}
	}
	
	public void setFrame(final int f) {
		this.frame = f;
	}
	
	public boolean isFrame(final int f) {
		return this.frame == f;
	}
	
	public boolean hasHitboxes() {
		// actionFrames rows hold six shorts per frame, and the first of each six is the overlay
		// index. This is the same layout collidesWith reads at frame, frame+4 and frame+5.
		for (int cycle = 0; cycle < this.image.actionFrames[this.actionId].length; cycle += 6) {
			final short value = this.image.actionFrames[this.actionId][cycle];
			if (this.image.frameOverlays[value].length != 0) {
				return true;
			}
		}
		return false;
	}
	
	public int getSpriteIndex() {
		// Maps the four facings onto indices 12 to 15.
		return this.getFacing() + 12;
	}
	
	public boolean isDefeated() {
		return false;
	}
	
	Actor spawnChild(final int kind) {
		// The child comes from the level's findActor and is placed in this sprite's slot. A Hero
		// child gets action 2 when spawned by a Player and action 1 when spawned by a Monster or
		// Soldier; otherwise its action is left as is.
		final Actor o = Actor.level.findActor(kind);
		if (o != null) {
			o.setSlot(this.slot);
			if (o instanceof Hero) {
				final Hero hero = (Hero)o;
				if (this instanceof Player) {
					hero.setAction(2);
				} else if (this instanceof Monster || this instanceof Soldier) {
					hero.setAction(1);
				}
			}
		}
		return o;
	}
	
	void copyPositionFrom(final Sprite s) {
		this.setPosition(s.posX, s.posY);
	}
	
	void setPositionOffset(final Sprite s, final int xoffset, final int yoffset) {
		this.setPosition(s.posX + xoffset, s.posY + yoffset);
	}
	
	public void fireBullet() {
		Sprite o = (Sprite) this.spawnChild(1);
		if (o == null) {
			return;
		}
		o.copyPositionFrom(this);
		// Flag 0x20000 raises the spawn point by 50 pixels.
		if ((this.flags&0x20000) != 0x0) {
			o.posY -= 50;
		}
		o.setSlot(Sprite.player.slot + 1);
		o.setFlag(64, true);
		// Player actions 8 to 15 pick bullet states 0 to 7, so player action 11 gives state 3. Any
		// other case, including a pending Player.needsReset, picks a random state.
		if (Sprite.player.actionId <= 23 && this.actionId >= 8 && !Player.needsReset) {
			if (Sprite.player.actionId - 8 >= 0 && Sprite.player.actionId - 8 <= 7) {
				o.setState(Sprite.player.actionId - 8, false);
			} else {
				o.setState(Util.random(0, 7), false);
			}
		} else {
			o.setState(Util.random(0, 7), false);
		}
		// When Util.chance(10) passes, a kind-2 child is also spawned. Its state is random within
		// the three states grouped under this sprite's opposite facing: opposite facing 2 gives
		// states from 6 upward.
		if (Util.chance(10)) {
			o = (Sprite) this.spawnChild(2);
			if (o == null) {
				return;
			}
			o.copyPositionFrom(this);
			o.setFlag(64, true);
			o.setState(Util.random(0, 2) + this.getOppositeFacing() * 3, false);
		}
	}
	
	public void turnAround() {
		// Facings share a group of four consecutive action ids, so stepping by one moves between
		// left and right, or between up and down, within the same group.
		if (this.isFacingLeft()) {
			this.setState(this.actionId + 1, false);
		} else if (this.isFacingRight()) {
			this.setState(this.actionId - 1, false);
		} else if (this.isFacingUp()) {
			this.setState(this.actionId + 1, false);
		} else if (this.isFacingDown()) {
			this.setState(this.actionId - 1, false);
		}
	}
	
	public void flipDirection() {
		// Reverses only the component on the facing's axis, left or right versus up or down.
		if (this.isHorizontal()) {
			this.dx = -this.dx;
		} else {
			this.dy = -this.dy;
		}
	}
	
	public void setActive(final boolean a) {
		this.active = a;
	}
	
	public boolean isActiveAt(final int index) {
		return this.actionId == index && this.actionEnded;
	}
	
	public void onTouch(final Sprite s) {
	}
	
	public void resetCounter(final int idx) {
		this.cooldowns[idx] = 0;
	}
	
	public void onDestroy() {
	}
	
	public boolean isNullTarget(final Sprite other) {
		return other == null;
	}
	
	public boolean hasTarget(final Sprite other) {
		return other != null;
	}
	
	public boolean isPlayerTurn() {
		// True only when PoolState.height equals the level's current stageId.
		return PoolState.height == Actor.level.stageId;
	}
	
	public boolean isType(final int t) {
		return this.kind == t;
	}
	
	public int randomRange(final int min, final int max) {
		return Util.random(min, max);
	}
	
	public int getScore() {
		return 0;
	}
	
	public int getWeight() {
		return 0;
	}
	
	public Actor findOfType(final int t) {
		// Returns the first actor in array order with that kind, or null if none matches.
		for (int i = 0; i < Actor.level.actors.length; ++i) {
			if (Actor.level.actors[i].kind == t) {
				return Actor.level.actors[i];
			}
		}
		return null;
	}
	
	public int getTileAt(final int x, final int y) {
		// Integer division and then clamping mean a point off the map reads the nearest edge tile.
		// For example, x = -5 gives -5 / tileW, which is 0, so it reads column 0.
		final int tx = x / Actor.level.background.tileW;
		final int ty = y / Actor.level.background.tileH;
		final int safeX = Util.clamp(tx, 0, Actor.level.background.cols - 1);
		final int safeY = Util.clamp(ty, 0, Actor.level.background.rows - 1);
		return Actor.level.background.objectLayer.tileBytes[safeY * Actor.level.background.cols + safeX];
	}
	
	public void setTimer(final int p) {
		this.timer = p;
	}
	
	public int getTimer() {
		return this.timer;
	}
	
	public static int subtitleMark;
	
	int rank;
	
	public Object copyOf(final Actor src) {
		// Same as cloneEntity: the copy is of this sprite's class, filled from src.
		return this.cloneEntity(src);
	}
	
	protected void onHide() {
		this.raiseHideEvent();
	}
	
	protected void onStop() {
		this.raiseStopEvent();
	}
	
	protected void onLoopEnd() {
		this.raiseLoopEndEvent();
	}
	
	public void reset() {
		this.reset(false);
	}
	
	public void onCreate() {
	}
	
	/**
	 * A disabled sprite is neither updated nor drawn, and the level script hears that it stopped
	 * (event 11); findAndEnable takes it from the pool again.
	 */
	void hideSprite(final boolean isClearAllObject) {
		// The isClearAllObject flag is accepted but not used here; disabling is the same either
		// way.
		this.setEnabled(false);
	}
	
	public void setAction(final int st, final boolean force) {
		this.setState(st, force);
	}
	
	public boolean isDead() {
		return this.isDefeated();
	}
	
	/** The sprite is mirrored while it moves left. */
	public void updateDirection() {
		// Zero horizontal speed counts as not flipped.
		this.setFlipped(this.dx < 0);
	}
	
	public void refresh() {
	}
}
