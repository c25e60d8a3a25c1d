/*
 * Boots the game as a MIDlet and lets the game open URLs through the platform. The constructor
 * records the single instance and configures GameCanvas and GameImage before the device calls
 * startApp. startApp then shows GameCanvas and runs one GameMenu on its own thread. openUrl sends
 * a request through requestUrl and run, which share pendingUrl and platformResult: -1 while the
 * request is pending, 1 on success and 0 on failure. The static helpers all go through instance,
 * so they work only between construction and exit.
 */
package cn.belranex.p67;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.GameCanvas;
import unnamed.GameImage;
import unnamed.GameMenu;
import unnamed.Util;

public class XMIDlet extends MIDlet implements Runnable {
	
    /**
     * threaded makes requestUrl run the platform call on a new thread and poll for its result.
     * blocking makes the inline path leave full screen around the call. initFlags sets both to
     * false.
     */
    private boolean threaded = false;// 是否非阻塞
    private boolean blocking = false;
	/**
     * Value : -1
     */	
	private int platformResult = -1;
	
	/**
	 * Handed from requestUrl to run, which reads it when it calls platformRequest.
	 */
	private String pendingUrl = "";
	private static XMIDlet instance;
	private static Thread gameThread;
	private GameMenu gameLoop;
	
	public XMIDlet() {
		// Assigned before init so the static accessors work from the start; exit is the only place
		// that clears it.
		instance = this;
        init();
    }

    public static XMIDlet getInstance(){
        return instance;
    }
    
    public static Display getDisplay(){
        return Display.getDisplay(instance);
    }

    protected void startApp() {
    	// startApp can be called again after a pause; this guard keeps a single loop and thread,
    	// and destroyApp resets it.
    	if (gameLoop == null) {
			gameLoop = new GameMenu();
			getDisplay().setCurrent(GameCanvas.getInstance());
			gameThread = new Thread(gameLoop);
			gameThread.start();
		}
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {
    	getDisplay().setCurrent(null);
		gameLoop = null;
        notifyDestroyed();
    }

    public static void exit(){
         instance.destroyApp(true);
         // After this call every static helper dereferences a null instance and throws
         // NullPointerException, so none may run after exit.
         instance = null;
    }

    public static String readProperty(String key){
    String v = instance.getAppProperty(key);
    // A missing application property comes back as "" rather than null, so callers can use the
    // result directly.
    if (v == null) {
        v = "";
    }
    return v;
}

    public static String getProperty(String key){
        return readProperty(key);
    }

    public static boolean request(String url, boolean exit){
        return openUrl(url, exit);
    }

    /**
     * Called by the game loop when the game starts; the platform needs nothing here.
     */
    public static void onGameStart(){
    }
    
   /**
     * 
     * @param threaded
     * @param blocking
     */
    private void setFlags(boolean threaded, boolean blocking){
        this.threaded = threaded;
        this.blocking = blocking;
    }
    
    /**
     * Asks the platform to open a URL. The game is stopped before the
     * request when exit is set, and after it when the result is true.
     * 
     * @param url
     * @param exit
     * @return
     */
    public static boolean openUrl(String url, boolean exit){
		if (exit) {
			Assets.stopGame();
		}
		System.out.println("[URL] = " + url);
		// The result is true when exit was set or the platform call succeeded, so with exit set
		// stopGame runs both before and after the request.
		boolean result = instance.requestUrl(url, exit);
		if(result){
			Assets.stopGame(); 
		}
		return result;
    }
    
    private boolean requestUrl(String url, boolean exit) {
    	pendingUrl = url;
		// -1 marks the request as pending; the threaded path waits until run writes 0 or 1.
		platformResult = -1;
		if (threaded) {
			new Thread(this).start();
			// need to wait for complete (result != -1)
			while (platformResult == -1) {
				Util.sleep(500L);
			}
		} else {
			if (blocking) {
				GameCanvas.setFullScreen(false);
			}
			// The inline path calls run on the caller's thread, so platformResult is already 0 or
			// 1 when it returns.
			instance.run();
			if (blocking) {
				GameCanvas.setFullScreen(true);
			}
		}
		// A successful platform call forces true even when exit was false; for example exit=false
		// with platformRequest returning true gives true.
		if (platformResult == 1) {
			exit = true;
		}
		return exit;
	}
    
    public void run(){
    	this.platformResult = -1;
		boolean result = false; 
		try {
			result = instance.platformRequest(this.pendingUrl);
		}catch(java.lang.Throwable th ) {
			th.printStackTrace();
		}
		if (result) {
			this.platformResult = 1;
		} else {
			this.platformResult = 0;
		}
   }
    private void init(){
        // Flags first, then the canvas configuration, then the image cache setting.
        initFlags();
        initEngine();
        initSettings();
        
    }
	
    private void initFlags(){
        setFlags(false, false);
    }
    
   private void initEngine(){
        GameCanvas.setScreenSize(false, -1, -1);
        GameCanvas.refreshScreen(true);
        GameCanvas.setKeyOptions(false, false, false);
        // Passes a null alternate table and the twelve-entry table from keyTable.
        GameCanvas.setKeyMappings(altKeys(), keyTable());
        GameCanvas.setDrawingEnabled(true);
        GameCanvas.setMidlet(this);//设置指定的midlet为当前的midlet
        GameCanvas.setActive(true);
        GameCanvas.setBufferSize(true, 176, 208);
    }

   
    private int[] altKeys(){
        return null;
    }
    
    private int[] keyTable() {
         return new int[]{  109,114,116,121,102,103,104,118,98,110,106,117};      
    } 
   
     private void initSettings(){
           GameImage.setCacheEnabled(false);
     }
}
