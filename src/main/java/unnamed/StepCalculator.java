/*
 * Animates a band centred on centerY that grows, holds and shrinks, filling it with the host
 * image. timing holds grow, hold and shrink steps and the full height; phase counts steps and
 * picks the stage in phaseOf. setRunning(true) starts at phase 1, and step returns null while idle
 * or once the band shrinks below zero.
 */
package unnamed;

public class StepCalculator {
    
	private int phase;
	private int offset;
	private GameImage host;
	private int centerY;
	private int[] timing;
    
	public StepCalculator(int[] timing, GameImage host) {
		this.centerY = GameCanvas.getScreenHeight() >> 1;
		this.timing = timing;
		this.host = host;
	}
    
	public int[] step(CanvasGraphics g) {
		if (isIdle()) {
			return null;
		}

		int total = timing[3];
		int delta = 0;

		// The band grows, holds, then shrinks depending on the current phase
		switch (phaseOf(timing)) {
			case 0:
				// Each step adds total / timing[0] rounded down plus one, e.g. total 100 and
				// timing[0] 8 give 13; timing[0] and timing[2] must be nonzero.
				delta = (total+(timing[0]-total%timing[0]))/timing[0];
				break;
			case 1:
				delta = 0;
				break;
			case 2:
				delta = -(total+(timing[2]-total%timing[2]))/timing[2];
				break;
			default:
				Util.log("error!!");
				break;
		}

		phase++;
		offset += delta;

		if (offset < 0) {
			phase = 0;
			return null;
		}

		if (offset > total) {
			offset = total;
		}

		// Centres the band: centerY 160, offset 40 gives 140.
		int drawY = (centerY<<1)-offset>>1;

		if (GameCanvas.isDrawingEnabled()) {
			g.fillImageArea(host, 0, drawY, GameCanvas.getScreenWidth(), offset);
		}

		return new int[]{0, drawY, GameCanvas.getScreenWidth(), offset};
	}

	public int phaseOf(int[] ranges) {
		if (phase <= ranges[0]) {
			return 0;
		}
		if (phase > ranges[0] && phase <= ranges[0] + ranges[1]) {
			return 1;
		}
		return 2;
	}

	public void setRunning(boolean running) {
		if (running) {
			phase = 1;
		} else {
			phase = 0;
		}

		offset = 0;
	}
    
	public boolean isIdle() {
		return phase == 0;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}
    
	public int getCenterY() {
		return centerY;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public int getPhase() {
		return phase;
	}
    
}
