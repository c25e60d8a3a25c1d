/*
 * An enemy whose health is mirrored to the level's boss bar after each change and whose behaviour
 * comes from the state field. update calls updateAi each tick, which runs defend for -2, chase for
 * 5, spawnEffects for 0, attackNearby for 1, flee for 4 and taunt for 2. Most handlers move to
 * another state once a numbered tickCounter slot runs out. Damage arrives through onCollide and
 * onTouch, and both end in handleDeath, which stops the Heroes when no other active Soldier
 * remains.
 */
package unnamed;

public class Soldier extends Sprite implements Attackable {
    
    int health;
    int maxHealth;
    public int speed3 = 80;
    boolean visible = true;
	/**
	 * Repeat budget set by chase and taunt and counted down in attackNearby.
	 */
	int attackRepeats;
	static short[][] frameTable = new short[7][];
    
	public static byte[][] pathTable = new byte[][]{
		{3, 4}, {1, 2, 0}, {2, 3, 0}, {0, 1}, {1, 2, 0}, {1}, {0, 1, 2}, {1, 2, 0}, {2}, {1, 2, 3}, {1, 2, 0}, {2, 3, 6, 0}, {0, 2, 4}, {1, 2, 0}, {1}, {1, 3, 4}, {1, 2, 0}, {1}, {0, 2, 3, 4}, {1, 2, 0}, {2, 3, 5, 6}
	};

	public static byte[][][] gridTable = new byte[][][]{
		{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}, {{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}}, {{0, 1, 1, 0}, {1, 2, 2, 1}, {1, 2, 2, 1}, {1, 2, 2, 1}, {0, 1, 1, 0}}, {{3, 1, 1, 3}, {1, 2, 2, 1}, {1, 2, 2, 1}, {1, 2, 2, 1}, {3, 1, 1, 3}}, {{3, 3, 3}, {3, 2, 3}, {3, 3, 3}}, {{0, 3, 3, 0}, {3, 1, 1, 3}, {3, 2, 2, 3}, {3, 1, 1, 3}, {0, 3, 3, 0}}, {{4, 4, 4, 4}, {4, 2, 2, 4}, {4, 2, 2, 4}, {4, 2, 2, 4}, {4, 4, 4, 4}}
	};

	public int state = 0;
	/**
	 * While true, updateAi only holds the sprite still and waits, and draw shows items[0] above
	 * it.
	 */
	private boolean active;
	private boolean initialized;
    
	/**
	 * computeHealth runs first so the boss bar gets the new value.
	 */
	public void afterCopy() {
		computeHealth();
		Actor.level.setBossHealth(health);
		allocSlots(1);
	}
    
	public void draw(CanvasGraphics g, int localX, int localY) {
		super.draw(g, localX, localY);
		if (active && !isDefeated()) {
			// items[0] is the child made in onDestroy, placed at posX with its y at the sprite's
			// top edge.
			items[0].setPosition(posX, super.posY - getHeight());
			items[0].draw(g, localX, localY);
		}
	}

	private void computeHealth() {
		// User data 0 times user data 3, e.g. 50 and 20 give 1000; maxHealth keeps this start
		// value as the base for every percentage check.
		health = getUserData(0) * getUserData(3);
		health = Util.clamp(health, Integer.MAX_VALUE);
        
		maxHealth = health;
	}

	public void update() {
		super.update();
		// Lets the first update push the starting health to the boss bar once.
		if (!initialized) {
			Actor.level.setBossHealth(health);

			initialized = true;
		}

		if (isDefeated()) {
			reset(false);
			return;
		}

		// While flagX is set the sprite is anchored 10 above the player and moved, and the flag
		// clears when Util.random(1, 30) returns 1.
		if (flagX) {
			setBase(Sprite.player.posX, Sprite.player.posY - 10);
			move();
			if (Util.random(1, 30) == 1) {
				flagX = false;
			}
		}
		updateAi();
	}

	public void handleDeath() {
		// Acts only at zero health or below; the first loop looks for any other Soldier still
		// marked active.
		if (isDefeated()) {
			active = false;
			boolean found = false;
			for (int index = 0; index < Actor.level.actors.length; index++) {
				Actor actor = (Sprite) Actor.level.actors[index];
				if (actor instanceof Soldier) {
					if (actor != this && actor.active) {
						found = true;
						break;
					}
				}
			}

			// With no other soldier left, the remaining units are stopped
			if (!found) {
				int index = Actor.level.actorCount;
				while (--index > -1) {
					Sprite sprite = (Sprite) Actor.level.actors[index];
					if ((sprite instanceof Hero)) {
						stopUnit(sprite);
					}
				}
			}
			reset(false);
		}
	}
    
	public void onTouch(Sprite other){
		// Only kind 72 reacts: the soldier turns toward it and takes speed hitType, negated when
		// hitLayer is 0.
		if (other.kind != 72) {
			return;
		} else {
			angleTo(other);
			setSpeed(Sprite.hitLayer == 0 ? -Sprite.hitType : Sprite.hitType);
			computeVector();
			// Frame group 27 of the other sprite (frames 162 to 167) costs a fifth of maxHealth,
			// e.g. 200 of 1000.
			if (other.frame / 6 == 27) {
				health -= maxHealth / 5;
				Actor.level.setBossHealth(health);
				active = false;
				cooldowns[1] = 0;
				visible = false;
				handleDeath();
			}
		}
	}
    
	public boolean canAttack() {
		// Returning false keeps updateAi's action-12 branch from running for this class.
		return false;
	}

	public void onCollide(Sprite other) {
		// Attacker score minus this weight, raised by player stat 6 as a percent: score 500,
		// weight 100, stat 20 gives 400 * 120 / 100 = 480.
		int damage = ((other.getScore() - getWeight()) * (100 + Sprite.player.getStatValue(6))) / 100;
		Actor.level.playHitEffect();
		boolean blocked = Sprite.player.rollBlock();
		int hitKind = 0;

		// hitKind picks the display: 2 blocked, 3 critical, 1 when this sprite is right of the
		// attacker, else 0; a block also scales damage by Player.saveStateHook tenths.
		if (blocked) {
			Sprite.player.setGrounded(true);
			damage = damage * Player.saveStateHook / 10;
			hitKind = 2;
		} else if (Sprite.player.rollCrit()) {
			hitKind = 3;
		} else if (posX > other.posX) {
			hitKind = 1;
		}
		// After damagePercent and the element rule, a result of 0 or less, including
		// adjustDamage's 0 for an unknown element, becomes 20.
		damage = adjustDamage(Sprite.player.damagePercent * damage / 100);
		if (damage <= 0) {
			damage = 20;
		}

		// Kind 3 still shows its number but skips the health loss, hit effects and boss bar
		// update.
		if (hitKind != 3) {
			health -= damage;
			fireBullet();
			setPaused(true);
			updateHud();
			Actor.level.setBossHealth(health);
		}

		Actor.level.showDamage(damage, posX, super.posY - (getHeight() >> 1), hitKind);
		handleDeath();
	}

	void stopUnit(Sprite other) {
		if (other.isType(68) || other.isType(72)) {
			return;
		}
		other.reset(false);
		other.updateDirection();
	}

	public boolean isDefeated() {
		return health <= 0;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * While active the method returns early, so no state logic runs until active is cleared.
	 */
	final void updateAi() {
		if (active) {
			setSpeedXY(0, 0);
			if (isDefeated()) {
				active = false;
				resetCounter(0);
			} else if (tickCounter(1, 40)) {
				visible = false;
				active = false;
				setAction(0, false);
			} else if (Sprite.player.isGroundAction() && collidesWithAttack(Sprite.player, true)) {
				Sprite.player.needsReset = true;
			}
			return;
		}

		if (canAttack()) {
			setAction(12, false);
			active = true;
			setSpeedXY(0, 0);
		}

		if (Sprite.player.isDead()) {
			return;
		}

		// Retreat needs health above 5% of maxHealth, but shouldRetreat runs first, so its
		// one-time threshold flag is spent either way.
		if (shouldRetreat() && health > maxHealth / 20) {
			setState(0);
		}

		// defend always leaves state 5, so chase runs in the same tick.
		if (isState(-2)) {
			defend();
		}

		if (isState(5)) {
			chase();
		} else if (isState(0)) {
			spawnEffects(0);
		} else if (isState(1)) {
			attackNearby();
		} else if (isState(4)) {
			flee();
		} else if (isState(2)) {
			taunt();
		}

		// Checked after the handlers, so a wall stops and turns the sprite whatever they set.
		if (checkWalls()) {
			setSpeedXY(0, 0);
			turnAround();
			return;
		}
	}

	/**
	 * Only kind 0 is handled; there kind is 0, so each cell asks createObject for object 70.
	 */
	private void spawnEffects(int kind) {
		switch (kind) {
			case 0:
				{
					int tileW = 80;
					int tileH = 80;

					int index = 0;


					// When an action ends, action 9 starts unless it is already running, in which
					// case the soldier moves on to chase.
					if (actionEnded) {
						if (actionId != 9) {
							setAction(9, false);
						} else {
							setState(5);
						}
					}
					// Frame groups 1 and 8 each spawn a wave: the screen is cut into 80 by 80
					// cells, e.g. 240 by 320 gives 3 * 4 = 12, with one object at a random point
					// in each cell, shifted by the view origin and 20 to the right.
					if (frame / 6 == 1) {
						Hero[] objs = new Hero[(GameCanvas.getScreenWidth() / tileW)
							* (GameCanvas.getScreenHeight() / tileH)];
						for (int tx = 0; tx < GameCanvas.getScreenWidth() / tileW; tx++) {
							for (int ty = 0; ty < GameCanvas.getScreenHeight() / tileH; ty++) {

								int slotX = tx * tileW + Util.random(0, tileW)
									+ Actor.level.viewX;
								int slotY = ty * tileH + Util.random(0, tileH)
									+ Actor.level.viewY;
								if (kind == 52 || kind == 49) {
									objs[index] = (Hero) Actor.level.createObject(62);
								} else {
									objs[index] = (Hero) Actor.level.createObject(70);
								}
								// index advances only on a successful create, so a null leaves its
								// slot for the next cell.
								if (objs[index] != null) {
									// The first wave hits at 1.5 times this score, the second at
									// twice it.
									objs[index].setAttackPower(getScore() * 3 / 2);

									objs[index].setPosition(slotX + 20, slotY);
									objs[index].setMoveTimer(1);
									objs[index].setDelay(Util.random(1, 3));

									index++;
								}
							}
						}
					}
					if (frame / 6 == 8) {

						Hero[] objs = new Hero[(GameCanvas.getScreenWidth() / tileW)
											   * (GameCanvas.getScreenHeight() / tileH)];
						for (int tx = 0; tx < GameCanvas.getScreenWidth() / tileW; tx++) {
							for (int ty = 0; ty < GameCanvas.getScreenHeight() / tileH; ty++) {

								int slotX = tx * tileW + Util.random(0, tileW)
									+ Actor.level.viewX;
								int slotY = ty * tileH + Util.random(0, tileH)
									+ Actor.level.viewY;
								if (kind == 52 || kind == 49) {
									objs[index] = (Hero) Actor.level.createObject(62);
								} else {
									objs[index] = (Hero) Actor.level.createObject(70);
								}
								if (objs[index] != null) {
									objs[index].setAttackPower(getScore() * 2);

									objs[index].setPosition(slotX + 20, slotY);
									objs[index].setMoveTimer(1);
									objs[index].setDelay(Util.random(1, 3));

									index++;
								}
							}
						}
					}
					break;
				}
		}
	}

	private void spawnMoveEffect() {
		Sprite effect = (Sprite) spawnChild(73);
		if (effect == null) {
			return;
		}
		effect.setPositionOffset(this, 0, 1);
		effect.setFlag(64, true);
	}

	private void flee() {
		setAction(12, false);
		// After counter 0 reaches the flee time of 20 the sprite returns to defend.
		if (tickCounter(0, getFleeTime())) {
			setState(-2);
		}
	}

	private boolean isState(int state) {
		return this.state == state;
	}

	private void attackNearby() {

		// Without hitboxes, counter 0 must reach 5 before action 6 starts; until then the state
		// falls back to -2.
		if (!hasHitboxes()) {
			if (!tickCounter(0, 5)) {
				setState(-2);
				return;
			}
			setAction(6, false);
		} else {
			int index = Actor.level.actorCount;
			while (--index > -1) {
				Sprite sprite = (Sprite) Actor.level.actors[index];
				// Each hittable, undefeated actor overlapping the hitboxes is hit with this sprite
				// as attacker, so its onCollide reads this getScore.
				if (sprite.isHittable() && !sprite.isDefeated() && collidesWith(sprite, true)) {
					sprite.onCollide(this);
				}
			}

			// Post-decrement means attackRepeats counts one extra frame before falling back to state
			// -2.
			if (isActiveAt(6) && attackRepeats-- == 0) {
				setState(-2);
			}
		}
	}

	public int getScore() {
		// At 5% of maxHealth or less the score doubles, e.g. health 50 of 1000, which also doubles
		// the spawned waves' attack power.
		if (health <= (maxHealth * 5) / 100) {
			return getUserData(1)*2*getUserData(4);
		}

		return getUserData(1) * getUserData(4);
	}

	public int getWeight() {
		return getUserData(2) * getUserData(4);
	}

	public void onDestroy() {
		// Creates the disabled item that draw shows above the sprite while active.
		items[0] = (Hero) spawnChild(9);
		items[0].setEnabled(false);
		items[0].setAction(1, false);
	}

	public int getElementType() {
		return Actor.level.playerActor.getUserData(2);
	}

	/**
	 * Elements 0 and 1 swap halving and doubling by Player.currentState; any other element or state
	 * gives 0.
	 */
	private int adjustDamage(int value) {
		int result = 0;
		switch (getElementType()) {
			case 0:
				if (Player.currentState == 1) {
					result = value * 2;
				} else if (Player.currentState == 0) {
					result = value / 2;
				} else if (Player.currentState == 2) {
					result = value;
				}
				break;
			case 1:
				if (Player.currentState == 1) {
					result = value / 2;
				} else if (Player.currentState == 0) {
					result = value * 2;
				} else if (Player.currentState == 2) {
					result = value;
				}
				break;
			case 2:
				result = value;
				break;
		}

		return result;
	}

	public void updateHud() {
		// Camera x takes the element modulo 3, e.g. element 4 gives 1; y is fixed at 30.
		int element = Actor.level.playerActor.getUserData(2);
		Actor.level.cameraX = element % 3;
		Actor.level.cameraY = 30;
	}

	// Each health threshold triggers only once; very low health always does
	private boolean shouldRetreat() {
		boolean flag = false;
		// Bands lie 200 either side of 80%, 60%, 40% and 20% of maxHealth and are tested in that
		// order, so with maxHealth 1000 a health of 650 falls in the 80% band (|650 - 800| = 150),
		// not the 60% one.
		if (Math.abs((health) - ((maxHealth / 10) * 8)) <= 200) {
			if (threshold80Hit) {
				threshold80Hit = false;
				flag = true;
			} else {
				flag = false;
			}
		} else if (Math.abs((health) - ((maxHealth / 10) * 6)) <= 200) {
			if (threshold60Hit) {
				threshold60Hit = false;
				flag = true;
			} else {
				flag = false;
			}
		} else if (Math.abs((health) - ((maxHealth / 10) * 4)) <= 200) {
			if (threshold40Hit) {
				threshold40Hit = false;
				flag = true;
			} else {
				flag = false;
			}
		} else if (Math.abs((health) - (maxHealth / 5)) <= 200) {
			if (threshold20Hit) {
				threshold20Hit = false;
				flag = true;
			} else {
				flag = false;
			}
		} else if((health) <= (maxHealth / 20)) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Each starts true and is cleared the first time its band is hit; nothing here sets them back.
	 */
	boolean threshold80Hit = true;
	boolean threshold60Hit = true;
	boolean threshold40Hit = true;
	boolean threshold20Hit = true;

	private void chase() {
		// After 40 ticks on counter 2, the soldier attacks if the player is at most 60 below and
		// within 50 horizontally, otherwise it taunts.
		if (tickCounter(2, getChaseTime())) {
			if (Sprite.player.posY - super.posY <= 60
				&& Math.abs(posX - Sprite.player.posX) < 50) {
				setAction(6, true);
				setState(1);
				attackRepeats = randomRange(3, 5);
			} else {
				setState(2);
			}
		} else {
			// shouldRetreat runs before the roll, so a band's one-time flag can be spent even when
			// the roll misses.
			if (shouldRetreat() && Util.random(0, 10) == 1) {
				setState(0);
			} else {
				// Within 20 pixels horizontally the sprite stops rather than steering toward a
				// point 20 above the player.
				if (Math.abs(Sprite.player.posX - posX) > 20) {
					setAngle(angleToPoint(Sprite.player.posX, Sprite.player.posY - 20));
					setSpeed(3);
					computeVector();
					updateDirection();
				} else {
					setSpeedXY(0, 0);
				}

				if (actionEnded) {
					bounceFrom(Sprite.player, 3, 3, 5, 4);
				}
			}
		}
	}

	private int getChaseTime() {
		return 40;
	}

	private void defend() {
		// Both branches leave state 5, so defend lasts one tick before chase.
		if (tickCounter(0, getDefendTime())) {
			setState(5);
		} else {
			if (isActiveAt(9)) {
				setState(-2);
			}
			setState(5);
			// The move effect is spawned only on the one frame where cooldowns[0] equals 1 minus the
			// defend time.
			if (cooldowns[0] == 1 - getDefendTime()) {
				spawnMoveEffect();
			}
		}
	}

	private int getDefendTime() {
		return 30;
	}
	private int getFleeTime() {
		return 20;
	}

	private int getTauntTime() {
		return 10;
	}

	private void taunt() {
		// Snaps one pixel below the player every tick until counter 3 reaches the taunt time of
		// 10.
		setPosition(Sprite.player.posX, Sprite.player.posY + 1);
		advanceIfClear(1, 0, 10, 0, 1, 0, 0);

		if (tickCounter(3, getTauntTime())) {
			setAction(6, true);
			// attackRepeats takes a random value from 3 to 5 as the attack's repeat budget in
			// attackNearby.
			setState(1);
			attackRepeats = randomRange(3, 5);
		}
	}
    
}
