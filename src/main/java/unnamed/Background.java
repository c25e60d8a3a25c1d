/*
 * Loads one level's tile map from a paged resource stream and renders it through an offscreen
 * buffer that wraps at its edges. load reads the header and every layer. initBuffer must run next:
 * it sizes and fills the buffer when cached is set, and it loads the layer images. setView records
 * the camera and marks the buffer dirty after a jump of more than one tile. draw then repaints
 * only the tile rows and columns that scrolled into view and copies the visible window out of the
 * buffer in one to four pieces, because buffer coordinates are taken modulo its size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Background {

    // position and size
    public int tileW, tileH, cols, rows, layerCount;
    /**
     * Viewport size in pixels; it sets the buffer size and the amount copied out in drawRegion.
     */
    public int width, height;
    /**
     * Top-left of the viewport in map pixels, set by setView and read by every draw path.
     */
    public int viewX, viewY;
    /**
     * Counts calls to nextFrame.
     */
    public int frame = 0;
    public byte type;
    /**
     * Colour the buffer is filled with before any tile is painted.
     */
    public int backgroundColor;

    /**
     * One entry per layer in file order: type 2 layers are tile grids, type 0 layers are single
     * images, and a type 3 layer is also kept as objectLayer.
     */
    public MapSprite layers[];
    public MapSprite objectLayer;

    /**
     * Set dirty to make the next drawRegion repaint the whole visible tile range. cached must be
     * set before initBuffer, otherwise no buffer is created and draw returns at once.
     */
    public boolean dirty = true, cached = false;
    /** Actors redraw the layers above them only while this is set. */
    public boolean enabled = true;


    /** Offscreen image of tile grid */
    private GameImage buffer;
    /** Offscreen canvas*/
    private CanvasGraphics graphics;
    /**
     * Buffer size in pixels, always a whole number of tiles.
     */
    private int bufW, bufH;
    /**
     * Tile range painted on the previous draw; the incremental repaint compares the new range
     * against it.
     */
    private int lastCol0, lastRow0, lastCol1, lastRow1;

    private Background(int w, int h)
    {
        width = w;
        height = h;
    }

    /**
     * Returns null on any read failure. Levels count from 1 and are grouped pageLength to a file,
     * so with pageLength 10, level 12 reads /b1 and takes map index 1 in that file.
     */
    public static Background load(int level, int width, int height, int pageLength) 
    {
        Background b = null;
        DataInputStream dis = null;
        
        try 
        {
            Assets.reportProgress(60);
            b = new Background(width, height);

            // file name = /b0, /b1, /b2 ...
            String fileName = "/b" + ((level - 1) / pageLength);
            Assets.reportProgress(65);
            dis = Util.openStream(fileName);
            Assets.reportProgress(70);
            // get the offset of the map
            int mapCount = dis.readUnsignedShort();
            int offset = 0;
            // All offsets are read, even after the match, so the stream ends up just past the
            // offset table, which is where skipBytes counts from.
            for(int i = 0; i < mapCount ; i++)
            {
                int mapOffset = dis.readInt();
                // level starts from 1
                if (i == (level - 1) % pageLength) offset = mapOffset;
            }
            // The offset is relative to the end of the table, not to the start of the file.
            dis.skipBytes(offset);

            // Field order and widths must match the resource exactly: type byte, colour int, tile
            // width and height as unsigned bytes, then columns, rows and layer count.
            b.type = dis.readByte();
            b.backgroundColor = dis.readInt();
            b.tileW = dis.readUnsignedByte();
            b.tileH = dis.readUnsignedByte();
            b.cols = dis.readUnsignedShort();
            b.rows = dis.readUnsignedShort();
            b.layerCount = dis.readShort();
            Assets.reportProgress(75);

            b.layers = new MapSprite[b.layerCount];
            for (int i = 0; i < b.layerCount; i++) 
            {
                // Each layer reads its own record from the same stream, so layers must be read in
                // file order.
                b.layers[i] = new MapSprite(b);
                b.layers[i].readFrom(dis);
                // If several layers have type 3, the last one read becomes objectLayer.
                if (b.layers[i].type == 3)
                    b.objectLayer = b.layers[i];
            }
            dis.close();
        }
        catch (IOException e) 
        {
            Util.log("XBackground.loadBackground() throw exception. level = " + level, e);
            try { dis.close(); } catch (IOException closeError) {}
            return null;
        }

        return b;
   }

    /**
     * Creates the offscreen buffer when cached, then loads the layer images.
     */
    public void initBuffer()
    {
        if (cached) 
        {
            // create the buffer
            dirty = true;
            // Adds one tile of slack and rounds up to whole tiles. For example, width 176 with
            // tileW 16 gives (176+31)/16 = 12 tiles, or 192 pixels, so partly visible columns
            // always fit.
            bufW = ((width + tileW * 2 - 1) / tileW) * tileW;
            bufH = ((height + tileH * 2 - 1) / tileH) * tileH;
            buffer = GameImage.create(bufW, bufH);
            graphics = buffer.getGraphics();
            graphics.fillRectColored(0, 0, bufW, bufH, backgroundColor);
        }

        for (int i = 0; i < layerCount; i++) 
        {
            // Images are loaded whether or not the buffer exists, because drawLayer and
            // drawObjects draw without it.
            layers[i].loadImage();
        }
    }

    public void nextFrame()
    {
        for (int i = 0; i < layerCount; i++) {
            layers[i].advanceFrame();
        }
        frame++;
    }

    public void setView(int x, int y)
    {
        // drawRegion only fills the strip between the old and new tile ranges, so a jump of more
        // than one tile forces a full repaint instead. A move of exactly one tile does not.
        if (Math.abs(x - viewX) > tileW)
            dirty = true;
        if (Math.abs(y - viewY) > tileH)
            dirty = true;
        viewX = x;
        viewY = y;
    }

    /**
     * Draw a single layer
     * @param g graphics
     * @param layerIndex index of the layer to draw
     */
    public void drawLayer(CanvasGraphics g, int layerIndex)
    {
        // An out-of-range index is ignored.
        if (layerIndex < 0 || layerIndex >= layerCount) return;
        layers[layerIndex].drawByType(g, viewX, viewY);
    }

    public void drawObjects(CanvasGraphics g)
    {
        // Draws type 0 layers whose data[1] is nonzero straight to g. drawTiles skips those same
        // layers, so they never enter the buffer.
        for (int i=0; i<layers.length; i++)
        {
            if (layers[i].type != 0 ||
                layers[i].data[1] == 0) continue;
            layers[i].drawStatic(g, viewX, viewY);
        }
    }

    public void draw(CanvasGraphics g, int layerRange1, int layerRange2)
    {
        // The two bounds may come in either order; the range is inclusive and is clipped to the
        // last layer, and nothing is drawn when no buffer exists.
        if (layerRange2 < layerRange1) // order
        {
            int temp = layerRange1;
            layerRange1 = layerRange2;
            layerRange2 = temp;
        }
        if (layerRange1 >= layerCount || !cached) return; // don't draw the background
        if (layerRange2 >= layerCount) layerRange2 = layerCount - 1;
        drawRegion(g, layerRange1, layerRange2, viewX, viewY);
    }

    private void drawRegion(CanvasGraphics g, int layerRange1, int layerRange2, int x, int y)
    {
        // col1 and row1 are inclusive and take the tile under the right and bottom edges. For
        // example, x 40, width 176 and tileW 16 give columns 2 to 13.
        int col0 = x / tileW;
        int row0 = y / tileH;
        int col1 = (x + width) / tileW;
        int row1 = (y + height) / tileH;

        // A full repaint also sets the last range, so later draws can work incrementally.
        if (dirty) // full modifies
        {
            dirty = false;
            drawTiles(layerRange1, layerRange2, col0, row0, col1, row1);
            lastCol0 = col0; lastRow0 = row0;
            lastCol1 = col1; lastRow1 = row1;
        }
        else
        {
            // modify horizontal
            if (lastCol0 != col0 || lastCol1 != col1) {
                int c0, r0, c1, r1;

                // Scrolling right paints the columns after the old right edge, and scrolling left
                // paints those before the old left edge, over the current rows. For example,
                // lastCol1 13 and col1 14 paint only column 14.
                if (lastCol0 < col0 || lastCol1 < col1) {
                    c0 = lastCol1 + 1;
                    c1 = col1;
                } else {
                    c0 = col0;
                    c1 = lastCol0 - 1;
                }
                r0 = row0;
                r1 = row1;

                drawTiles(layerRange1, layerRange2, c0, r0, c1, r1);
                lastCol0 = col0;
                lastCol1 = col1;
            }

            // modify vertical
            if (lastRow0 != row0 || lastRow1 != row1) {
                int c0, r0, c1, r1;

                // Uses the current column range, so after a diagonal move the corner cells are
                // covered too.
                if (lastRow0 < row0 || lastRow1 < row1) {
                    r0 = lastRow1 + 1;
                    r1 = row1;
                } else {
                    r0 = row0;
                    r1 = lastRow0 - 1;
                }
                c0 = col0;
                c1 = col1;

                drawTiles(layerRange1, layerRange2, c0, r0, c1, r1);
                lastRow0 = row0;
                lastRow1 = row1;
            }
        }

        // copy to back-buffer
        int sx = x % bufW, sy = y % bufH;
        // sx,sy is where the view's top-left falls in the wrapped buffer and dx,dy is where its
        // bottom-right falls. When an end is not past its start, the view crosses that buffer edge
        // and is copied in pieces.
        int dx = (x + width) % bufW, dy = (y + height) % bufH;
        if (dx > sx) // 1, 3
        {
            if (dy > sy) // 1
            {
                drawBlock(g, sx, sy, width, height, 0, 0);
            }
            else // 3
            {
                // Wraps vertically: the upper piece runs from sy down to the buffer bottom, and
                // the last dy rows come from buffer row 0.
                drawBlock(g, sx, sy, width, height - dy, 0, 0);
                drawBlock(g, sx, 0, width, dy, 0, height - dy);
            }
        }
        else // 2, 4
        {
            if (dy > sy) // 2
            {
                // Wraps horizontally: the left piece runs from sx to the buffer's right edge, and
                // the last dx columns come from buffer column 0.
                drawBlock(g, sx, sy, width - dx, height, 0, 0);
                drawBlock(g, 0, sy, dx, height, width - dx, 0);
            }
            else // 4
            {
                // Wraps both ways: four pieces, one for each buffer corner region.
                drawBlock(g, sx, sy, width - dx, height - dy, 0, 0);
                drawBlock(g, sx, 0, width - dx, dy, 0, height - dy);
                drawBlock(g, 0, sy, dx, height - dy, width - dx, 0);
                drawBlock(g, 0, 0, dx, dy, width - dx, height - dy);
            }
        }
    }

    private void drawBlock(CanvasGraphics g, int sx, int sy, int w, int h, int x, int y)
    {
        // 20 = TOP | LEFT anchor
        g.drawImageRegion(buffer, sx, sy, w, h, false, false, x, y, 20);
    }

    /**
     * Paints the inclusive tile range c0..c1, r0..r1 of the given layers into the buffer at
     * wrapped positions.
     */
    private void drawTiles(int layerRange1, int layerRange2, int c0, int r0, int c1, int r1)
    {
        boolean flagX, flagY;
        int dx, dy;
        
        dx = (c0 * tileW) % bufW; // for tiles
        
        for (int l = layerRange1; l <= layerRange2; l++) {

            // object layer
            if (layers[l].type == 0) {
                // Layers with a nonzero data[1] are drawn by drawObjects instead.
                if (layers[l].data[1] != 0) continue;

                    // The width includes column c1. For example, c0 2, c1 13 and tileW 16 give 192
                    // pixels starting at x 32.
                    int tileRegionX = c0 * tileW;
                    int tileRegionY = r0 * tileH;
                    int tileRegionW = (c1 - c0) * tileW + tileW;
                    int tileRegionH = (r1 - r0) * tileH + tileH;
                    // offset
                    dx = (c0 * tileW) % bufW;
                    dy = (r0 * tileH) % bufH;

                    // draw object image only when it intersect with the tile region
                    if (Util.rectsOverlap(
                        layers[l].x, layers[l].y, layers[l].x + layers[l].image.getWidth(), layers[l].y + layers[l].image.getHeight(),
                        tileRegionX, tileRegionY, tileRegionX + tileRegionW, tileRegionY + tileRegionH))
                    {
                        layers[l].drawClipped(graphics, dx, dy, tileRegionX, tileRegionY, tileRegionW, tileRegionH);

                        // If the image runs past the buffer's right or bottom edge, it is drawn
                        // again shifted back by one buffer size so the overflow lands at the
                        // start. The diagonal copy covers the corner when both axes wrap.
                        flagX = (layers[l].x - tileRegionX + dx + layers[l].image.getWidth() > bufW);
                        flagY = (layers[l].y - tileRegionY + dy + layers[l].image.getHeight() > bufH);
                        if (flagX) layers[l].drawClipped(graphics, dx - bufW, dy, tileRegionX, tileRegionY, tileRegionW, tileRegionH);
                        if (flagY) layers[l].drawClipped(graphics, dx, dy - bufH, tileRegionX, tileRegionY, tileRegionW, tileRegionH);
                        if (flagX && flagY) layers[l].drawClipped(graphics, dx - bufW, dy - bufH, tileRegionX, tileRegionY, tileRegionW, tileRegionH);
                    }
            }

            // draw tiles
            if (layers[l].type == 2) {
                for (int i = r0; i <= r1; i++) {
                    // Rows and columns beyond the map are not drawn.
                    if (i >= rows) break;

                    // offset
                    dx = (c0 * tileW) % bufW;
                    dy = (i * tileH) % bufH;
                    if (dy >= bufH) dy -= bufH;
                    for (int j = c0; j <= c1; j++) {
                        if (j >= cols) break;
                        // Cells are row-major and -1 means empty. Bit 0x4000 mirrors the tile
                        // horizontally, bit 0x2000 mirrors it vertically, and the low 12 bits give
                        // the tile index.
                        short index = layers[l].data[i * cols + j];
                        if (index != -1) {
                            flagX = (index & 0x4000)!=0;
                            flagY = (index & 0x2000)!=0;
                            index &= 4095;
                               // Tile indices run left to right across the layer image. For
                               // example, a 128-pixel-wide image with tileW 16 holds 8 tiles per
                               // row, so index 19 sits at column 3, row 2.
                               int tilesPerRow = layers[l].image.getWidth() / tileW;
                            int sourceX = (index % tilesPerRow) * tileW;
                            int sourceY = (index / tilesPerRow) * tileH;
                            graphics.drawImageRegion(
                                layers[l].image, sourceX, sourceY, tileW, tileH,
                                flagX, flagY, dx, dy, 20);
                        }
                        // Moves to the next buffer column, wrapping at bufW.
                        dx += tileW;
                        if (dx >= bufW) dx -= bufW;
                    }
                }
            }
        }
    }
}
