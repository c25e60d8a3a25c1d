package unnamed;

/**
 * The sliding band of the boss counter and the message bar: a StepCalculator under the names
 * BattleScene and Monster call it by.
 */
public class SlidePanel extends StepCalculator {

	public SlidePanel(int[] timing, GameImage host) {
		super(timing, host);
	}

	public boolean isReady() {
		return isIdle();
	}

	/**
	 * setOpen and setVisible are the same call: both only start or stop the run, so a closed panel
	 * and a hidden one are alike.
	 */
	public void setOpen(boolean open) {
		setRunning(open);
	}

	public void setVisible(boolean visible) {
		setRunning(visible);
	}

	public int getPhase(int[] timing) {
		return phaseOf(timing);
	}
}
