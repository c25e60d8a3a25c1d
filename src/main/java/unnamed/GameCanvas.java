package unnamed;

/**
 * The game canvas under the name its callers use: the Screen2 singleton, with the few statics
 * that are called under MIDP GameCanvas-style names.
 */
public class GameCanvas extends Screen2 {

    //获取单例对象
    public static GameCanvas getInstance() {
        return (GameCanvas) Screen2.getInstance();
    }

    //获得绘图引擎
    public static CanvasGraphics getGraphics() {
        return getRenderer();
    }

    //把缓冲区刷新到屏幕
    public static void flushGraphics() {
        repaintNow();
    }

    //声音是否开启
    public static boolean isSoundOn() {
        return Util.musicOn;
    }

    //屏幕震动时间
    public static void setMode(int frames) {
        startShake(frames);
    }
}
