package unnamed;

/**
 * Drawing state of the screen buffer.
 */
public class ScreenState {

    /**
     * Opens the screen renderer's clip to the whole screen, so a full clear reaches every pixel
     * whatever clip the last drawing left.
     */
    public static void prepare() {
        CanvasGraphics screen = GameCanvas.getRenderer();
        // With no renderer the call does nothing, so it may run before the screen exists.
        if (screen != null) {
            screen.getGraphics().setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        }
    }
}
