package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ParticleSystem
{
	public void setSleeping(boolean sleeping)
	{
		this.sleeping = sleeping;
	}
	
	/** Geometry of the emitter*/
	private int spawnMinX, spawnMaxX, spawnMinY, spawnMaxY;
	/**minimum and maximum for particle velocity */
	private int velMinX, velMaxX, velMinY, velMaxY;
	/**starting position of particles*/
	private int originX, originY;
	/**size of the tile drawn for each particle*/
	private int tileWidth, tileHeight;
	
	/**x and y acceleration added to the velocity each frame*/
	private int accelX, accelY;
	/**starting energy of a particle*/
	private int lifeSpan;
	/**range of energy lost per frame*/
	private int dampMin, dampMax;
	/**emit count from the config, and the fixed-point shift of particle positions*/
	private int emitCount, fixedShift;
	
	/**The number of particles, and the emission rate from the config*/
	private int particleCount, emitRate;
	/**0 moves live particles in polar coordinates around the origin*/
	private int polarMode = 1;
	/**spawn shape (0 box, 1 circle), and how particles stamp the cell grid*/
	private int emitterKind, stampMode;
	/**Particle Array: per particle 0-1 position (fixed point), 2-3 velocity, 4-5 acceleration,
	 * 6 energy, 7 energy loss, 8 starting energy, 10-11 polar radii, 12 angle in degrees*/
	public int[][] particles;
	/**one palette index per screen pixel*/
	public static byte[] cells;
	public static int MODE_STAMP = 1, MODE_PLAIN = 0;
	
	private int[] palette;
	
	static int renderMode;
	
	public int spawnRate = 40;
	Image image = null;
	private int spawnRadiusX, spawnRadiusY;
	
	static int screenWidth, screenHeight;
	static int topRowEnd;
	static int[] pixelBuffer;
	static int bufferLength;
	
	static BattleScene host;
	
	private boolean sleeping;
	public int maxEnergy = 1000;
	public void setHost( BattleScene scene )
	{
		host = scene;
	}
	
	/**the level's name for setHost*/
	public void host( BattleScene scene )
	{
		setHost(scene);
	}
	
	/**frames an effect still lives, counted down by BattleScene.tickEffects*/
	public int timeLeft;
	
	/**drops the particles and, when asked, the shared cell grid*/
	public void release( boolean freeGrid )
	{
		particles = null;
		if( freeGrid )
			cells = null;
	}
	
	/**emits from x (world) and y (screen), moves the particles and draws them this frame*/
	final void render( int x, int y )
	{
		moveTo(x, y);
		updateParticles();
		render(GameCanvas.getRenderer());
	}
	
	/**puts the origin at x in the world and y on the screen*/
	final void moveTo( int x, int y )
	{
		setOrigin(x - host.viewX, y);
	}
	
	public void updateSprite(Sprite sprite)
	{
		int index = sprite.getIndex();
		
		if( particles[index][6] > 0 )
		{
			//Physics update
			particles[index][0] += particles[index][2];
			particles[index][1] += particles[index][3];
			
			particles[index][2] += particles[index][4];
			particles[index][3] += particles[index][5];
			
			particles[index][6] -= particles[index][7];
			
			if (polarMode == 0)
			{
				particles[index][10] -= Util.random(velMinX, velMaxX);
				particles[index][11] -= Util.random(velMinY, velMaxY);
				
				int dx, dy;
				int angle = particles[index][12];
				if (angle >= 0 && angle < 90)
				{
					dx = particles[index][10]*Util.cosTable[angle]>>10; dy = -particles[index][11]*Util.sinTable[angle]>>10;
				}
				else if (angle >= 90 && angle < 180)
				{
					dx = -particles[index][10]*Util.sinTable[angle - 90]>>10; dy = -particles[index][11]*Util.cosTable[angle - 90]>>10;
				}
				else if(angle >= 180 && angle < 270)
				{
					dx = -particles[index][10]*Util.cosTable[angle - 180]>>10; dy = particles[index][11]*Util.sinTable[angle - 180]>>10;
				}
				else
				{
					dx = particles[index][10]*Util.sinTable[angle - 270]>>10;  dy = particles[index][11]*Util.cosTable[angle - 270]>>10;
				}
				//Circular
				particles[index][0] = (originX<<fixedShift)+(dx);
				particles[index][1] = (originY<<fixedShift)+(dy);
			}
			
			sprite.setPosition(particles[index][0] >> fixedShift,particles[index][1] >> fixedShift );
		}
		else //dead particle: respawn it
		{
			// While sleeping, dead particles are hidden rather than respawned, so the emitter
			// drains as energies run out.
			if (sleeping == true)
			{
				sprite.setVisible(false);
			}
			else
			{
				//Spawn point is randomised
				if (emitterKind == 0)
				{
					//Random offset from the origin
					particles[index][0] = (originX + Util.random( spawnMinX, spawnMaxX))<<fixedShift;
					particles[index][1] = (originY + Util.random( spawnMinY, spawnMaxY))<<fixedShift;
					sprite.setPosition(particles[index][0] >> fixedShift,particles[index][1] >> fixedShift );
				}
				else if (emitterKind == 1)
				{
					//Circular - random radius and angle around the origin
					spawnRadiusX =  Util.random( spawnMinX, spawnMaxX );
					spawnRadiusY = Util.random( spawnMinY, spawnMaxY);

					particles[index][10] = (spawnRadiusX<<10);
					particles[index][11] = (spawnRadiusY<<10);
					
					//get randomised angle
					int dx, dy;
					int angle = Util.random(0,359);
					particles[index][12] = angle;
					if (angle >= 0 && angle < 90)
					{
						dx = spawnRadiusX*Util.cosTable[angle]; dy = -spawnRadiusY*Util.sinTable[angle];
					}
					else if (angle >= 90 && angle < 180)
					{
						dx = -spawnRadiusX*Util.sinTable[angle - 90]; dy = -spawnRadiusY*Util.cosTable[angle - 90];
					}
					else if(angle >= 180 && angle < 270)
					{
						dx = -spawnRadiusX*Util.cosTable[angle - 180]; dy = spawnRadiusY*Util.sinTable[angle - 180];
					}
					else
					{
						dx = spawnRadiusX*Util.sinTable[angle - 270];  dy = spawnRadiusY*Util.cosTable[angle - 270];
					}
					particles[index][0] = (originX<<fixedShift)+(dx);
					particles[index][1] = (originY<<fixedShift)+(dy);
					sprite.setPosition(particles[index][0] >> fixedShift,particles[index][1] >> fixedShift );
					
				}
				
				//random velocities
				particles[index][2] = Util.random( velMinX, velMaxX);
				particles[index][3] = Util.random( velMinY, velMaxY);
				//acceleration
				particles[index][4] = accelX;
				particles[index][5] = accelY;
				//energy
				particles[index][6] = lifeSpan;
				//damp
				particles[index][7] = Util.random(dampMin, dampMax);
				particles[index][8] = lifeSpan;
			}
		}
	}
	
	final void buildPalette( int[] colors, int paletteSize )
	{
		palette = null;
		palette = new int[paletteSize];
		
		// Each ramp gets half the size; with an odd paletteSize the combined palette has one entry
		// fewer than asked.
		final int halfPalette = palette.length>>1;

		int[] palette1 = new int[halfPalette]; int[] palette2 = new int[halfPalette];

		//two ramps: colors[0] to colors[1], then colors[1] to colors[2]
		palette2 = Util.rampTable( halfPalette, colors[1], colors[2]);
		palette1 = Util.rampTable( halfPalette, colors[0], colors[1]);
		
		palette = Util.combineTables(palette1, palette2);
		
		// paletteMax follows the combined palette length, not paletteSize, so random and stamped
		// indexes stay in range.
		paletteMax = palette.length-1;
	}
	
	final void setOrigin( int originX, int originY )
	{
		this.originX = originX;
		this.originY = originY;
		
	}
	
	final void setDampRange( int dampMin, int dampMax )
	{
		this.dampMin = dampMin;
		this.dampMax = dampMax;
	}
	
	final void setSpawnRangeX( int spawnMinX, int spawnMaxX  )
	{
		 this.spawnMinX = spawnMinX; this.spawnMaxX = spawnMaxX;
	}	

	final void setSpawnRangeY( 	int spawnMinY, int spawnMaxY  )
	{
	  this.spawnMinY = spawnMinY; this.spawnMaxY = spawnMaxY;
	}
	
	public ParticleSystem(BattleScene host)
	{
		
		// Screen geometry is static and shared by all systems; it is computed while no cell grid
		// exists yet.
		if( cells == null )
		{
			screenWidth = GameCanvas.getScreenWidth();
			screenHeight = GameCanvas.getScreenHeight();
			maxRow = screenHeight - 1;
			maxColumn = screenWidth - 1;
			dataSize = screenHeight * screenWidth;
			// lastAboveBottomRow is the start of the bottom row minus one, the last index whose
			// cell below is still in the grid.
			lastAboveBottomRow = dataSize - screenWidth - 1;
			lastCell = dataSize - 1;
			topRowEnd = screenWidth - 1;
		}
		
	}
	
	byte stepShift = 1;
	int frameCounter = 0;
	int frameDelay = 0;
	int fadeStep = 0;
	int fadeLevel = 0;
	int cycleIndex = 0;
	int cycleCount = 0;
	int pulseAmount = 0;
	int pulseOffset = 0;
	boolean dirty = false;
	
	static void setRenderMode( int mode )
	{
		renderMode = mode;
		// Mode 0 draws tiles only, so the shared grid is released.
		if( renderMode == 0 )
			cells = null;
	}
	
	/**highest valid palette index*/
	public int paletteMax;
	static int maxRow;
	static int maxColumn;
	static int lastAboveBottomRow;
	static int lastCell;
	static int dataSize;
	
	public void updateParticles()
	{
		// Walks the particles from particleCount-1 down to 0; a particle whose energy (slot 6) is
		// zero or less is respawned in the same pass instead of moved.
		for( int index = particleCount; --index > -1; )
		{
			if( particles[index][6] > 0 )
			{
				//Physics update
				particles[index][0] += particles[index][2];
				particles[index][1] += particles[index][3];
				
				particles[index][2] += particles[index][4];
				particles[index][3] += particles[index][5];
				
				particles[index][6] -= particles[index][7];
				
		    	int dx, dy;
				
				if (polarMode == 0)
				{
					// In polar mode the velocity ranges shrink the two radii each frame, so the
					// particle spirals toward the origin at its fixed angle (slot 12).
					particles[index][10] -= Util.random(velMinX, velMaxX);
					particles[index][11] -= Util.random(velMinY, velMaxY);
					
					int angle = particles[index][12];
					// The angle is 0..359 and is split into four quadrants, so the sine and cosine
					// tables are only indexed 0..89; each branch picks the table and the signs for
					// its quadrant.
					if (angle >= 0 && angle < 90)
					{//setup Sign direction
						// The radii are stored shifted left by 10, and the >>10 drops that scale
						// again: a radius of 5 is stored as 5120, and 5120*t>>10 gives 5*t, the
						// same scale as the spawn offset.
						dx = particles[index][10]*Util.cosTable[angle]>>10; dy = -particles[index][11]*Util.sinTable[angle]>>10;
					}
					else if (angle >= 90 && angle < 180)
					{
						dx = -particles[index][10]*Util.sinTable[angle - 90]>>10; dy = -particles[index][11]*Util.cosTable[angle - 90]>>10;
					}
					else if(angle >= 180 && angle < 270)
					{
						dx = -particles[index][10]*Util.cosTable[angle - 180]>>10; dy = particles[index][11]*Util.sinTable[angle - 180]>>10;
					}
					else
					{
						dx = particles[index][10]*Util.sinTable[angle - 270]>>10;  dy = particles[index][11]*Util.cosTable[angle - 270]>>10;
					}
					
					//Circular
					particles[index][0] = (originX<<fixedShift)+(dx);
					particles[index][1] = (originY<<fixedShift)+(dy);
				}
				
				//stamp the particle into the cell grid
				if( renderMode == 1 || renderMode == 2 )
				{
					final int x = (particles[index][0] >> fixedShift ), y = (particles[index][1] >> fixedShift );
					// Only on-screen pixels are stamped, which keeps y*screenWidth+x inside cells.
					if( y <= maxRow && y >= 0 && x >= 0 && x <= maxColumn )
					{
						if( stampMode == MODE_STAMP )
							cells[y*screenWidth+x] = (byte)Util.random( 0,paletteMax );
						else if( stampMode == MODE_PLAIN )
							cells[y*screenWidth+x] = (byte)paletteMax;
					}
				}
			}
			else //dead particle: respawn it
			{
				//Spawn point is randomised
				if (emitterKind == 0)
				{
					// The box spawn ranges are shifted into fixed point before the random pick, so
					// particles start at sub-pixel offsets.
					int sx = originX<<fixedShift;
					int sy = originY<<fixedShift;
					//Random offset from the origin
					particles[index][0] = sx + Util.random( spawnMinX<<fixedShift, spawnMaxX<<fixedShift);
					particles[index][1] = sy + Util.random( spawnMinY<<fixedShift, spawnMaxY<<fixedShift);
				}
				else if (emitterKind == 1)
				{
					//Circular - random radius and angle around the origin
					spawnRadiusX =  Util.random( spawnMinX, spawnMaxX );
					spawnRadiusY = Util.random( spawnMinY, spawnMaxY);
					
					// The radius is kept with 10 extra bits so later >>10 steps in polar mode keep
					// the same scale.
					particles[index][10] = (spawnRadiusX<<10);
					particles[index][11] = (spawnRadiusY<<10);
					
					//get randomised angle
					int dx, dy;
					int angle = Util.random(0,359);
					particles[index][12] = angle;
					if (angle >= 0 && angle < 90)
					{
						// No >>10 here, because the radius is used unshifted, so the result
						// matches the later frames' (radius<<10)*t>>10.
						dx = spawnRadiusX*Util.cosTable[angle]; dy = -spawnRadiusY*Util.sinTable[angle];
					}
					else if (angle >= 90 && angle < 180)
					{
						dx = -spawnRadiusX*Util.sinTable[angle - 90]; dy = -spawnRadiusY*Util.cosTable[angle - 90];
					}
					else if(angle >= 180 && angle < 270)
					{
						dx = -spawnRadiusX*Util.cosTable[angle - 180]; dy = spawnRadiusY*Util.sinTable[angle - 180];
					}
					else
					{
						dx = spawnRadiusX*Util.sinTable[angle - 270];  dy = spawnRadiusY*Util.cosTable[angle - 270];
					}
					
					particles[index][0] = (originX<<fixedShift)+(dx);
					particles[index][1] = (originY<<fixedShift)+(dy);
					
				}
				
				//random velocities
				particles[index][2] = Util.random( velMinX, velMaxX);
				particles[index][3] = Util.random( velMinY, velMaxY);
				//acceleration
				particles[index][4] = accelX;
				particles[index][5] = accelY;
				//energy
				particles[index][6] = lifeSpan;
				//damp
				particles[index][7] = Util.random(dampMin, dampMax);
				// Slot 8 keeps the starting energy beside the falling energy in slot 6.
				particles[index][8] = lifeSpan;
			}
		}
	}
	
	/**Averages each cell with its neighbours: interior rows, then the top row, then the bottom row*/
	static void diffuseCells()
	{
		// Cells are updated in place, so cells already averaged in this pass feed their
		// neighbours.
		if( renderMode == 2 || renderMode == 1 )
		{
			// Interior pass: i runs from lastAboveBottomRow-1 down to maxColumn+1, so both
			// i-screenWidth and i+screenWidth stay inside the grid. With width 4 and height 3, i
			// runs 6, 5, 4 and reads indexes 0 to 10 of 12.
			for( int i = lastAboveBottomRow; (--i) > maxColumn; )
				cells[i] = (byte)(((cells[i-1]&0xFF) + (cells[i+1]&0xFF) + (cells[i-screenWidth]&0xFF) + (cells[i+screenWidth]&0xFF)) >> 2);
			
			// Top row has no row above, so the cell's own value takes that neighbour's share.
			for( int i = maxColumn; --i > 0; )
				cells[i] = (byte)(((cells[i-1]&0xFF) + (cells[i+1]&0xFF) + (cells[i+screenWidth]&0xFF) + (cells[i]&0xFF)) >> 2);
			
			// Bottom row has no row below, so the cell's own value stands in for it here too.
			for( int i = lastCell; --i > lastAboveBottomRow; )
				cells[i] = (byte)(((cells[i-1]&0xFF) + (cells[i+1]&0xFF) + (cells[i-screenWidth]&0xFF) + (cells[i]&0xFF)) >> 2);
		}
	}
	
	/**Rendering */
	final void render( CanvasGraphics canvas )
	{
		switch(renderMode)
		{
			//one randomly coloured tile per live particle
			case 0:
				
				for( int m = particleCount; --m > -1; )
				{
					int px = (particles[m][0] >> fixedShift);
					int py = (particles[m][1] >> fixedShift);
					if (particles[m][6] > 0)//if there is energy (Alive state)
					{
						int colorIndex = Util.random(0, palette.length-1);
						canvas.setColor(palette[colorIndex]);
						canvas.fillRect(px, py, tileWidth, tileHeight);
					}
				}
			break;
				
			//one tile per particle, coloured from its cell
			case 1:
			
				for ( int m = particleCount; --m > -1; )
				{
					int px = (particles[m][0] >> fixedShift);
					int py = (particles[m][1] >> fixedShift);
					if( py > maxRow || py < 0 || px < 0 || px > maxColumn )
						continue;
					
					final int cellValue = cells[py*screenWidth+px]&0xFF;
					// Skips values above paletteMax so the palette lookup stays in range.
					if( cellValue > paletteMax )
						continue;
						
					canvas.fillRectColored(px, py, tileWidth, tileHeight, palette[ cellValue ]);
				}
			break;
			
			//diffuse the cell grid into the pixel buffer and blit it
			case 2:
				
				for( int i = bufferLength; (--i) > topRowEnd; )
				{
					int cellValue = cells[i]&0xFF;
					if( cellValue > paletteMax )
						continue;
					
					// This diffuses and colours in one pass; the new value is written back so the
					// next frame starts from it.
					cells[i] = (byte)(cellValue = ((cells[i-1]&0xFF) + (cells[i+1]&0xFF) + (cells[i-screenWidth]&0xFF) + (cells[i+screenWidth]&0xFF)) >> 2);
					
					// cellValue<<26 puts the value in the top six bits, the alpha byte, so with
					// drawRGB's alpha flag set low values are drawn more transparent.
					pixelBuffer[i] = palette[cellValue]|(cellValue<<26);
						
				}
				
				canvas.drawRGBImage(pixelBuffer, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
				
			break;
				
			case 3:
			
				for ( int m = particleCount; --m > -1; )
				{
					int px = (particles[m][0] >> fixedShift), py = (particles[m][1] >> fixedShift);
				}
			break;
			
			default:
			break;
		}
		
	}
	
	final void loadConfig( final String filePath  )
	{
		// Fields are read in exactly this order; any change to the order or count of fields needs
		// the same change in the data files.
		DataInputStream dis = Util.openStream(filePath);

		try 
		{
			//Emitter geometry around the origin
			spawnMinX = dis.readInt();  	spawnMaxX = dis.readInt();
			spawnMinY = dis.readInt(); 		spawnMaxY = dis.readInt();
			velMinX = dis.readInt();  		velMaxX = dis.readInt();
			velMinY = dis.readInt();  		velMaxY = dis.readInt();
			
			originX = dis.readInt(); 		originY = dis.readInt();
			tileWidth = dis.readInt(); 		tileHeight = dis.readInt();
			accelX = dis.readInt();  		accelY = dis.readInt();
			lifeSpan = dis.readInt();
			dampMin = dis.readInt();  dampMax = dis.readInt();
			
			emitRate = dis.readInt();
			emitCount = dis.readInt();
			
			final int[] paletteData = new int[3];
			paletteData[0] = dis.readInt();
			paletteData[1] = dis.readInt();
			paletteData[2] = dis.readInt();
			
			particleCount = dis.readInt();
			particles = null;
			// 13 ints per particle, laid out as described at the particles field.
			particles = new int[particleCount][13];
			
			buildPalette( paletteData, dis.readInt() );
			
			stampMode = dis.readInt();
			//the stored render mode is read but always replaced by diffusion
			renderMode = dis.readInt();
			// Forcing mode 2 means the check below always allocates the shared grid.
			renderMode = 2;
			
			emitterKind = dis.readInt();
			fixedShift = dis.readInt();
			polarMode = dis.readInt();
			
			// The grid is static, so loading any system replaces the grid used by every system.
			cells = null;
			if( renderMode != 0 )
				cells = new byte[dataSize];
			// mode 2 blits the diffused grid through this buffer, skipping the bottom row
			pixelBuffer = new int[dataSize];
			bufferLength = dataSize - screenWidth;
			
			dis.close();	
		
		} catch (IOException e)
		{
			// On a read error the fields read so far keep their new values and the rest keep their
			// old ones.
			e.printStackTrace();
		}
	}
}
