/*
 * Gives each entry a view over shared static tables of names, texts and numeric values, selected
 * by index. init must run once before any getter: it fills the tables in fixed order from one
 * loaded vector and sets count. state is a per-instance counter, where any value above 0 means
 * learned and 9 means finished.
 */
package unnamed;

import java.util.Vector;

public class StringTable {
   
    /**
     * Starts at 1, so a new entry already counts as learned.
     */
    public int state = 1;
    private int index = 0;
    /**
     * Number of entries, taken from the names table by init.
     */
    public static int count;
    static String[] names;
    static String[] texts;
    static int[] baseValues, levelValues, costs, disabledValues;

    public StringTable(int index)
    {
        this.index = index;
    }

    private static void loadTables()
    {
        Vector vector = null;
        int pos = 0;
        try
        {
            vector = TableLoader.loadMixedArrays6();
        }
        catch(Exception e) {e.printStackTrace();}
        // The vector's element order is fixed: names, texts, base values, level values, costs,
        // then disabled values.
        names = (String[])vector.elementAt(pos++);
        texts = (String[])vector.elementAt(pos++);
        baseValues = (int[])vector.elementAt(pos++);
        levelValues = (int[])vector.elementAt(pos++);
        costs = (int[])vector.elementAt(pos++);
        disabledValues = (int[])vector.elementAt(pos++);
    }
    
    public boolean isFinished()
    {
        return state == 9;
    }

    public void advance()
    {
        // Steps state by one; isFinished becomes true once it reaches exactly 9.
        state++;
    }

    public void setState(int value) 
    {
        state = value;
    }

    public int getCost()
    {
        return costs[index];
    }

    public String getName()
    {
        return names[index];
    }

    public String getText()
    {
        return texts[index];
    }

    public int getIndex()
    {
        return index;
    }

    public static void init()
    {
        loadTables();
        count = names.length;
    }

    public int getBaseValue()
    {
        return baseValues[index];
    }

    public int getLevelValue()
    {
        return levelValues[index];
    }

    int getDisabledValue()
    {
        return disabledValues[index];
    }

    int currentIndex()
    {
        return index;
    }

    void setIndex(int value)
    {
        index = value;
    }

    boolean isLearned()
    {
        return state > 0;
    }

    void draw(CanvasGraphics g, int x, int y, GameImage image)
    {
        // Draws the frame at this entry's index from the image, passing count as well.
        g.drawImageFrame(image, count, getIndex(),false, false, x, y, 0);
    }

    boolean isDisabled()
    {
        // Any positive disabled value counts as disabled; 0 or negative does not.
        return getDisabledValue() > 0;
    }

}
