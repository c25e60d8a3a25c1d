/*
 * Holds one layer element of a Background map and draws it in one of several ways, chosen by its
 * type byte. readFrom fills the fields from a stream, and loadImage then fetches the image,
 * optionally with a color remap. Types 2 and 3 need the owning map's cols and rows set before
 * reading. Each frame, advanceFrame moves the sprite or advances its counters, and drawByType
 * skips drawing during hidden ticks and dispatches to drawStatic, drawRepeated or drawTileMap. The
 * meaning of the short array data depends on the type: flag bits and motion parameters for types 0
 * and 1, one tile code per grid cell for type 2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapSprite {

    //图片
    public GameImage image;

    //图片名字
    public String imageName;

    //图片是否被重构颜色
    public boolean hasRemap = false;

    //图片重构颜色区间
    public byte remapIndex = -1;

    /**
     * Passed to Assets.loadImageRemapped along with remapIndex; it is read only when hasRemap is
     * set.
     */
    public int remapColor;

    /**
     * Colors to replace, paired by index with remapTo; both arrays get the same length, half the
     * short count read from the stream.
     */
    public int[] remapFrom;

    public int[] remapTo;

    //精灵类型
    public byte type;

    //坐标
    public int x;
    public int y;

    /**
     * Rest position for types 0 and 1, copied from x and y on reading; type 0 motion is measured
     * from it, while type 1 reuses both as counters in advanceFrame.
     */
    public int startX;
    public int startY;

    //阶段，地图精灵是否移动
    public int phase;

    /**
     * For type 0 ping-pong motion this selects whether the offset grows with phase or shrinks from
     * data[4]; for type 1 it selects whether startY counts up or down.
     */
    public boolean forward = true;

    //显示时间与不显示时间
    public int visibleTicks;
    public int hiddenTicks;

    //地图数据
    public short[] data;
    /**
     * Filled only for type 3, one byte per grid cell, cols times rows.
     */
    public byte[] tileBytes;

    //标记精灵所属的地图
    public Background map;

    /**
     * The map is needed because readFrom sizes grid data from it and every draw method tests
     * against its width and height.
     */
    public MapSprite(Background map) {
        this.map = map;
    }

    //重复绘制
    public void drawRepeated(CanvasGraphics canvas, int viewX, int viewY) {
        // data[0] bit flags: 1 repeats across, 2 repeats down, 4 adds a mirrored copy right of
        // each image, 8 draws each image through transform 1.
        boolean repeatX = (this.data[0] & 1) != 0;
        boolean repeatY = (this.data[0] & 2) != 0;
        boolean mirrorCopy = (this.data[0] & 4) != 0;
        boolean flipped = (this.data[0] & 8) != 0;
        // data[1] is a parallax percentage: with 50, a view at x 200 scrolls this layer only 100.
        short scrollPercent = this.data[1];
        short gap = this.data[2];
        short offsetStep = this.data[3];
        int imageWidth = this.image.getWidth();
        int imageHeight = this.image.getHeight();
        if (repeatX || repeatY) {
            int scrollX = viewX * scrollPercent / 100;
            // A nonzero data[3] also drifts the layer by that many pixels per phase; for type 1,
            // advanceFrame raises phase by one each frame.
            if (offsetStep != 0) {
                scrollX += this.phase * offsetStep;
            }
            int scrollY = viewY * scrollPercent / 100;
            int transform = flipped ? 1 : 0;
            int mirrorTransform = 1;
            // One horizontal period is the image, the gap and, when mirroring, the mirrored copy;
            // width 24, gap 8 and mirroring give 56.
            int periodX = imageWidth + gap + (mirrorCopy ? imageWidth : 0);
            int periodY = imageHeight + offsetStep;
            int drawX;
            int drawY;
            if (repeatX) {
                // Start at or left of the edge: scrollX 100, x 20 and period 64 give 80 % 64 = 16,
                // so drawX is -16 and the next copies sit at 48, 104 and so on.
                drawX = -((scrollX - this.x) % periodX);
                // Java's remainder keeps the sign of scrollX - x, so when a negative step drives
                // that below zero drawX comes out positive; one more period to the left keeps the
                // left edge covered.
                if (offsetStep < 0) {
                    drawX -= periodX;
                }

                drawY = -((scrollY - this.y) % periodY);
                // A nonzero data[4] lifts the layer by startY, which advanceFrame moves up and
                // down for type 1.
                if (this.data[4] != 0) {
                    drawY -= this.startY;
                }

                // Steps by the same amount as periodX until a copy would start at or beyond the
                // map width.
                for (; drawX < this.map.width; drawX += imageWidth + gap + (mirrorCopy ? imageWidth : 0)) {
                    // The test is against a rectangle at the origin because drawX and drawY are
                    // already screen positions.
                    boolean visible = Util.rectsOverlap(drawX, drawY, drawX + imageWidth, drawY + imageHeight, 0, 0, this.map.width, this.map.height);
                    if (visible) {
                        if (transform == 0) {
                            drawY = this.y - viewY;
                            canvas.drawImage(this.image, drawX, drawY, 0);
                        } else {
                            canvas.drawImageRegionAnchored(this.image, 0, 0, imageWidth, imageHeight, transform, drawX, drawY, 0);
                        }
                    }

                    // The mirrored copy is drawn only if it starts inside the map width, and it
                    // does not depend on visible.
                    if (drawX + imageWidth < this.map.width && mirrorCopy) {
                        canvas.drawImageRegionAnchored(this.image, 0, 0, imageWidth, imageHeight, mirrorTransform, drawX + imageWidth, drawY, 0);
                    }

                    // Lower rows reuse the column's visible result, so a column whose first image
                    // missed the screen draws none of its lower images, only their mirrored
                    // copies.
                    if (repeatY) {
                        // The column's first row is kept so the next column starts from it.
                        int columnY = drawY;
                        // Fills downward one image height at a time, with no vertical gap.
                        for (drawY += imageHeight; drawY < this.map.height; drawY += imageHeight) {
                            if (visible) {
                                if (transform == 0) {
                                    canvas.drawImage(this.image, drawX, drawY, 0);
                                } else {
                                    canvas.drawImageRegionAnchored(this.image, 0, 0, imageWidth, imageHeight, transform, drawX, drawY, 0);
                                }
                            }

                            if (drawX + imageWidth < this.map.width && mirrorCopy) {
                                canvas.drawImageRegionAnchored(this.image, 0, 0, imageWidth, imageHeight, mirrorTransform, drawX + imageWidth, drawY, 0);
                            }
                        }
                        drawY = columnY;
                    }
                }
            } else if (!repeatX && repeatY) {
                // Vertical-only tiling: a single column at drawX, stepped down by the image height
                // until it passes the map height.
                drawX = -((scrollX - this.x) % periodX);
                drawY = -((scrollY - this.y) % periodY);

                while (drawY < this.map.height) {
                    if (Util.rectsOverlap(drawX, drawY, drawX + imageWidth, drawY + imageHeight, 0, 0, this.map.width, this.map.height)) {
                        if (transform == 0) {
                            canvas.drawImage(this.image, drawX, drawY, 0);
                        } else {
                            canvas.drawImageRegionAnchored(this.image, 0, 0, imageWidth, imageHeight, transform, drawX, drawY, 0);
                        }
                    }

                    if (drawX + imageWidth < this.map.width && mirrorCopy) {
                        canvas.drawImageRegionAnchored(this.image, 0, 0, imageWidth, imageHeight, mirrorTransform, drawX + imageWidth, drawY, 0);
                    }

                    drawY += imageHeight;
                }
            }
        } else {
            // Reached only when bits 1 and 2 of data[0] are clear, and drawStatic reads those bits
            // as flips, so the image is drawn unflipped.
            this.drawStatic(canvas, viewX, viewY);
        }

    }

    //从地图读取数据
    public void readFrom(DataInputStream stream) throws IOException {
        // Stream order: type, image name, remap flag with its optional block, then data that
        // depends on the type.
        this.type = stream.readByte();
        this.imageName = stream.readUTF();
        this.hasRemap = stream.readBoolean();
        if (this.hasRemap) {
            this.remapIndex = stream.readByte();
            this.remapColor = stream.readInt();
            // The stored count covers both lists, so 6 gives three source colors and three
            // targets; an odd value is rounded down.
            int count = stream.readShort() / 2;
            this.remapFrom = new int[count];
            this.remapTo = new int[count];

            int index;
            for (index = 0; index < count; ++index) {
                this.remapFrom[index] = stream.readInt();
            }

            for (index = 0; index < count; ++index) {
                this.remapTo[index] = stream.readInt();
            }
        }
        switch (this.type) {
            case 0:
            case 1:
                this.x = stream.readShort();
                this.y = stream.readShort();
                this.startX = this.x;
                this.startY = this.y;
                this.visibleTicks = stream.readShort();
                this.hiddenTicks = stream.readShort();
                // Type 0 carries one more short than type 1: data[5] chooses what linear motion
                // does at its end.
                int dataLength = this.type == 0 ? 6 : 5;
                this.data = new short[dataLength];

                for (int i = 0; i < dataLength; ++i) {
                    this.data[i] = stream.readShort();
                }

                return;
            case 2:
                // Grid data is sized from the map's cols and rows, so those must be set before
                // reading.
                this.data = new short[this.map.cols * this.map.rows];

                for (int i = 0; i < this.data.length; ++i) {
                    this.data[i] = stream.readShort();
                }

                return;
            case 3:
                this.tileBytes = new byte[this.map.cols * this.map.rows];

                for (int i = 0; i < this.tileBytes.length; ++i) {
                    this.tileBytes[i] = stream.readByte();
                }
            // Type 3 falls through to this empty branch; types other than 0 to 3 read nothing
            // after the remap block.
            default:
        }
    }

    //载入图片
    public void loadImage() {
        // drawByType never draws type 3, so no image is loaded for it; every other type needs
        // image set before any draw call.
        if (this.type != 3) {
            if (this.hasRemap) {
                this.image = Assets.loadImageRemapped(
                        this.imageName,
                        this.remapIndex,
                        this.remapColor,
                        this.remapFrom,
                        this.remapTo);
            } else {
                this.image = Assets.loadImage(this.imageName);
            }
        }

    }

    //根据精灵类型绘制图片
    public void drawByType(CanvasGraphics canvas, int viewX, int viewY) {
        // With both tick counts positive, the sprite shows for visibleTicks frames of each cycle:
        // visible 30 and hidden 10 draw frames 0 to 29 of every 40. A zero or negative count means
        // it is drawn every frame.
        if (this.visibleTicks <= 0 || this.hiddenTicks <= 0 ||
                this.map.frame % (this.visibleTicks + this.hiddenTicks) < this.visibleTicks) {
            if (this.type == 0) {
                this.drawStatic(canvas, viewX, viewY);
            } else if (this.type == 1) {
                this.drawRepeated(canvas, viewX, viewY);
            } else if (this.type == 2) {
                this.drawTileMap(canvas, viewX, viewY);
            } else if (this.type == 3) {
            }

        }
    }

    //绘制精灵图片
    public void drawStatic(CanvasGraphics canvas, int viewX, int viewY) {
        // The overlap test compares world coordinates with the view rectangle, while drawing uses
        // screen coordinates.
        int drawX = this.x - viewX;
        int drawY = this.y - viewY;
        if (Util.rectsOverlap(
                this.x, this.y,
                this.x + this.image.getWidth(), this.y + this.image.getHeight(),
                viewX, viewY,
                viewX + this.map.width, viewY + this.map.height)) {
            // For type 0, bits 1 and 2 of data[0] are flips, unlike type 1 where they are repeat
            // flags.
            boolean flipX = (this.data[0] & 1) != 0;
            boolean flipY = (this.data[0] & 2) != 0;
            canvas.drawImageWithFlip(this.image, flipX, flipY, drawX, drawY, 20);
        }

    }

    //裁切区域
    public void drawClipped(CanvasGraphics canvas, int clipX, int clipY, int viewX, int viewY, int clipWidth, int clipHeight) {
        // Offsets by the clip origin so view-relative positions land inside the clip rectangle.
        int drawX = this.x - viewX + clipX;
        int drawY = this.y - viewY + clipY;
        boolean flipX = (this.data[0] & 1) != 0;
        boolean flipY = (this.data[0] & 2) != 0;
        // The previous clip is saved and restored after drawing so later drawing is not cut to
        // this rectangle.
        int[] oldClip = canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
        canvas.drawImageWithFlip(this.image, flipX, flipY, drawX, drawY, 20);
        canvas.setClipRectArray(oldClip);
    }

    /**
     * Tile codes keep the index in the low 12 bits, with 0x4000 flipping horizontally and 0x2000
     * vertically; a 128-wide image with 16-pixel tiles puts index 19 at row 2, column 3, source
     * (48, 32).
     */
    public void drawTile(CanvasGraphics canvas, int drawX, int drawY, int tile) {
        boolean flipX = (tile & 0x4000) != 0;
        boolean flipY = (tile & 8192) != 0;
        tile &= 4095;
        int tilesPerRow = this.image.getWidth() / this.map.tileW;
        int tileRow = tile / tilesPerRow;
        tile %= tilesPerRow;
        canvas.drawImageRegion(
                this.image,
                tile * this.map.tileW, tileRow * this.map.tileH, this.map.tileW, this.map.tileH,
                flipX, flipY, drawX, drawY, 20);
    }

    //绘制地图
    public void drawTileMap(CanvasGraphics canvas, int viewX, int viewY) {
        int firstColumnX = viewX % this.map.tileW != 0 ? -(viewX % this.map.tileW) : 0;
        // Rows start above the screen by the view's offset within a tile: viewY 37 and tile height
        // 16 give -5.
        int rowY = viewY % this.map.tileH != 0 ? -(viewY % this.map.tileH) : 0;

        //限定了需要画图地图列号与行号
        for (int row = viewY / this.map.tileH; row <= (viewY + this.map.height) / this.map.tileH; ++row) {
            // Rows touching the view are covered inclusively: viewY 37, height 100 and tile 16
            // give rows 2 to 8; rows past the map are skipped without advancing rowY.
            if (row < this.map.rows) {
                // Reset for each row so every row starts at the same partial-tile offset.
                int columnX = viewX % this.map.tileW != 0 ? -(viewX % this.map.tileW) : 0;

                for (int column = viewX / this.map.tileW; column <= (viewX + this.map.width) / this.map.tileW; ++column) {
                    if (column < this.map.cols) {
                        short tile = this.data[row * this.map.cols + column];
                        // -1 marks an empty cell; columnX still advances past it.
                        if (tile != -1) {
                            boolean flipX = (tile & 0x4000) != 0;
                            boolean flipY = (tile & 8192) != 0;
                            tile = (short) (tile & 4095);
                            // Decodes the tile the same way as drawTile, inlined here.
                            int tilesPerRow = this.image.getWidth() / this.map.tileW;
                            int sourceX = tile % tilesPerRow * this.map.tileW;
                            int sourceY = tile / tilesPerRow * this.map.tileH;
                            canvas.drawImageRegion(
                                    this.image,
                                    sourceX, sourceY,
                                    this.map.tileW, this.map.tileH,
                                    flipX, flipY,
                                    columnX, rowY,
                                    20);
                        }

                        columnX += this.map.tileW;
                    }
                }

                rowY += this.map.tileH;
            }
        }

    }

    /**
     * For type 0, data[1] picks the motion: 1 moves along a line, 2 circles around the start
     * point.
     */
    public void advanceFrame() {
        switch (this.type) {
            case 0:
                if (this.data[1] == 1) {
                    ++this.phase;
                    // data[4] is the step count; data[5] picks the end behavior: 0 holds at the
                    // last step, 1 reverses direction, 2 restarts from the start.
                    if (this.phase == this.data[4]) {
                        if (this.data[5] == 0) {
                            --this.phase;
                        } else if (this.data[5] == 1) {
                            this.phase = 0;
                            this.forward = !this.forward;
                        } else if (this.data[5] == 2) {
                            this.phase = 0;
                        }
                    }

                    // Going back, the offset is measured from the far end: with data[4] 4 and
                    // data[2] 3, forward phases 1 to 3 give x offsets 3, 6, 9, and after reversal
                    // phases 0 to 3 give 12, 9, 6, 3.
                    this.x = this.startX +
                            (this.forward ? this.phase * this.data[2] : (this.data[4] - this.phase) * this.data[2]);
                    this.y = this.startY +
                            (this.forward ? this.phase * this.data[3] : (this.data[4] - this.phase) * this.data[3]);
                } else if (this.data[1] == 2) {
                    // Phases at or below zero are lifted by 360 so the angle passed on is
                    // positive.
                    int angle = this.phase > 0 ? this.phase : this.phase + 360;
                    // The start is shifted left 8 bits to share the scale of data[2] times
                    // Util.cos before the sum is shifted back and cut to short.
                    this.x = (short) ((this.startX << 8) + this.data[2] * Util.cos(angle) >> 8);
                    this.y = (short) ((this.startY << 8) + this.data[2] * Util.sin(angle) >> 8);
                    // data[4] is the angle step per frame, added after the position so the first
                    // frame uses the initial phase.
                    this.phase += this.data[4];
                }
                break;
            case 1:
                // Type 1 phase only feeds the drift in drawRepeated; startY and startX serve here
                // as a bob height and a pause counter.
                ++this.phase;
                if (this.forward) {
                    ++this.startY;
                    // startY rises to data[4], stays there while startX counts past 4, then falls
                    // to 0 and waits while startX counts past 6; from startX 0 with data[4] 3, it
                    // holds at 3 for five more frames.
                    if (this.startY > this.data[4]) {
                        ++this.startX;
                        this.startY = this.data[4];
                        if (this.startX > 4) {
                            this.startX = 0;
                            this.forward = false;
                        }
                    }
                } else {
                    --this.startY;
                    if (this.startY < 0) {
                        ++this.startX;
                        this.startY = 0;
                        if (this.startX > 6) {
                            this.startX = 0;
                            this.forward = true;
                        }
                    }
                }
                break;
        }

    }


}
