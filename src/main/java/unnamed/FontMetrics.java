/*
 * Measures how tall a font is by drawing sample text into a scratch image and scanning it for
 * changed pixels. The static initializer builds one shared instance from the default font, and
 * getInstance returns it. Width queries go straight to the default font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontMetrics
{

    /**
     * ascent and descent are the first and last rows with ink, and height is the count of rows
     * between them.
     */
    private int ascent;
    private int descent;
    private int height;
    private static Font defaultFont;
    private static FontMetrics instance;
    private Font font;

    protected FontMetrics(Font font)
    {
        this.font = font;
        // With a null font the metrics stay at zero.
        if(font != null)
            measureFont(font);
    }

    public static FontMetrics getInstance()
    {
        return instance;
    }

    protected Font getFont()
    {
        return font;
    }

    public int stringWidth(String s)
    {
        return defaultFont.stringWidth(s);
    }

    public int charWidth(char c)
    {
        return defaultFont.charWidth(c);
    }

    public int getHeight()
    {
        return height;
    }

    protected int getAscent()
    {
        return ascent;
    }

    /**
     * For example, ink on rows 2 to 14 gives ascent 2, descent 14 and height 13.
     */
    private void measureFont(Font f)
    {

        try
        {
            int w = 50,h=30;
            int firstRow=h,lastRow=0;
            int[] pixels = new int[w * h];
            Image image= Image.createImage(w,h);
            // Pixels are read before drawing, so background is the image's initial fill colour.
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            int background = pixels[0];
            
            Graphics g = image.getGraphics();
            g.setFont(f);
            g.setColor(0xff0000);
            g.drawString("王小明", 0, 0, 0);
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            
            for(int y=0; y<h; y++) 
            {
                for(int x=0; x<w; x++)
                {
                    int pixel = pixels[y * w+ x];
                    if(pixel != background)
                    {
                        if(y<firstRow) firstRow=y;
                        if(y>lastRow) lastRow=y;
                    }
                }
            }
            // If no ink, or only a single row, is found, it falls back to rows 0 to 17, a height
            // of 18.
            if(firstRow>=lastRow)
            {
                firstRow=0;
                lastRow=17;
            }
           
            ascent = firstRow;
            descent = lastRow;
            height = descent - ascent + 1;
         }catch(Throwable e)
        {
            e.printStackTrace();
            // Any failure, including image creation, gives rows 0 to 11, a height of 12.
            ascent = 0;
            descent = 11;
            height =  descent - ascent+1;
        }
    }

    static
    {
        // In MIDP, Font.getFont(0, 0, 8) is the system face, plain style, small size.
        defaultFont = Font.getFont(0, 0, 8);
        instance = new FontMetrics(defaultFont);
    }
}
