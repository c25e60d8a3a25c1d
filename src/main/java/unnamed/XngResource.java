/*
 * Loads one animation from a resource stream and draws its frames. The constructor reads the
 * image-set name, the frame table and the action table in that order, fetches the shared part
 * table through ImageIndex.loadIndex, and computes each action's bounding box. loadImages must
 * then run before any drawing, because drawSprite reads frameImages. Drawing goes from drawPart to
 * drawActionFrame, drawFrame, drawPartFlipped and drawSprite, while computeOffset mirrors each
 * position around the draw point on every flipped axis. Flags combine by XOR at each level: bit
 * value 1 flips horizontally and bit value 2 flips vertically.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class XngResource {
    /**
     * Filled by loadImages, one slot per image name in the index; slots for images that no piece
     * uses stay null.
     */
    private GameImage[] frameImages;
    private ImageIndex imageIndex;
    public int tag;
    /**
     * Per frame, four shorts per piece: part index, x offset, y offset and flags.
     */
    public short[][] framePieces;
    /**
     * Per frame, five shorts per box: x, y, width, height and id, as drawBox takes them.
     */
    public short[][] frameOverlays;
    /**
     * Per frame, five shorts per marker: x, y, direction x, direction y and id, as drawMarker
     * takes them.
     */
    public short[][] frameMarkers;
    /**
     * Per action, six shorts per entry: frame index, x offset, y offset, a byte, flags and a tag.
     */
    public short[][] actionFrames;
    /**
     * The same array object as the ImageIndex entries, five shorts per part: source x, source y,
     * width, height and image index.
     */
    public short[] partData;
    /**
     * Per-action bounds from computeBounds, relative to the draw point.
     */
    public short[] minX;
    public short[] minY;
    public short[] maxX;
    public short[] maxY;
    public int palette;
    public static boolean drawBoxes;
    /**
     * Values compared with muti2 in drawActionFrame's legacy branch.
     */
    public static int MODE_NONE;
    public static int MODE_X;
    public static int MODE_Y;
    public static int MODE_XY;

    static {
        XngResource.drawBoxes = true;
        MODE_NONE = 0;
        MODE_X = 1;
        MODE_Y = 2;
        MODE_XY = 3;
    }

    public GameImage[] getFrameImages() {
        return this.frameImages;
    }

    public XngResource(final String name, final int palette) {
        this.palette = palette;
        String imageName = null;
        DataInputStream stream = null;
        try {
            stream = Util.openStream(name);
            // The stream layout is fixed: the image-set name as UTF, then frames, then actions.
            // Reading them in any other order would misalign every later field.
            imageName = stream.readUTF();
            this.readFrames(stream);
            this.readActions(stream);
            stream.close();
        }
        catch (IOException e) {
            Util.log("XAnim.readFrame() or readAction() error.", e);
            try { stream.close(); } catch (IOException closeError) {}
        }
        // Looked up after the stream closes; the same name reuses the cached ImageIndex, so every
        // instance built from it shares one part table.
        this.imageIndex = ImageIndex.loadIndex(imageName);
        this.partData = this.imageIndex.entries;
        // Needs partData and both tables, so it runs last.
        this.computeBounds();
    }

    public void loadImages() {
        this.frameImages = new GameImage[this.imageIndex.imageNames.length];
        // Walks frames and their pieces backwards; j starts at the array length and drops by 4, so
        // a frame of 8 shorts visits the pieces at 4 and 0.
        int i = this.framePieces.length;
        while (--i > -1) {
            int j = this.framePieces[i].length;
            while ((j -= 4) > -1) {
                final short s = this.partData[this.framePieces[i][j] * 5 + 4];
                // Each image is loaded once, even when many pieces use it.
                if (this.frameImages[s] == null) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append("/");
                    sb.append(this.imageIndex.imageNames[s]);
                    sb.append(".png");
                    this.frameImages[s] = Assets.loadResourceWithId(sb.toString(), this.palette);
                }
            }
        }
    }

    public void drawPart(final CanvasGraphics g, final int x, final int y, final boolean flipH, final boolean flipV, final int action, final int entry, final int mode, final int scaleNum, final int scaleDen, final int muti1, final int muti2) {
        int flagH;
        // flipH becomes bit value 1 and flipV bit value 2, the bits that computeOffset tests for x
        // and y.
        if (flipH) {
            flagH = 1;
        }
        else {
            flagH = 0;
        }
        int flagV;
        if (flipV) {
            flagV = 2;
        }
        else {
            flagV = 0;
        }
        this.drawActionFrame(g, action, entry, x, y, flagV | flagH, mode, scaleNum, scaleDen, muti1, muti2);
    }

    /**
     * entry is the start of a 6-short record in actionFrames[action], so it must be a multiple of 6.
     * The entry offset is added when an axis is unflipped and subtracted when it is flipped: an
     * offset of 5 at x 100 gives 105, or 95 with bit 1 set.
     */
    public void drawActionFrame(final CanvasGraphics g, final int action, final int entry, int x, int y, final int flags, final int mode, final int scaleNum, final int scaleDen, final int muti1, final int muti2) {
        final short[] entries = this.actionFrames[action];
        int offsetX = 0;
        int offsetY = 0;
        // In legacy mode muti2 picks which axes get the entry offset: MODE_X applies only the y
        // offset, MODE_Y only the x offset, and any other value applies both.
        if (Level.legacyMode) {
            if (muti2 == XngResource.MODE_X) {
                if ((flags & 0x2) != 0x0) {
                    offsetY += entries[entry + 2];
                }
                else {
                    offsetY -= entries[entry + 2];
                }
            }
            else if (muti2 == XngResource.MODE_Y) {
                if ((flags & 0x1) != 0x0) {
                    offsetX += entries[entry + 1];
                }
                else {
                    offsetX -= entries[entry + 1];
                }
            }
            else {
                if ((flags & 0x1) != 0x0) {
                    offsetX += entries[entry + 1];
                }
                else {
                    offsetX -= entries[entry + 1];
                }
                if ((flags & 0x2) != 0x0) {
                    offsetY += entries[entry + 2];
                }
                else {
                    offsetY -= entries[entry + 2];
                }
            }
        }
        else {
            if ((flags & 0x1) != 0x0) {
                offsetX += entries[entry + 1];
            }
            else {
                offsetX -= entries[entry + 1];
            }
            if ((flags & 0x2) != 0x0) {
                offsetY += entries[entry + 2];
            }
            else {
                offsetY -= entries[entry + 2];
            }
        }
        x -= offsetX;
        y -= offsetY;
        // The entry's own flags are XORed with the caller's, so a horizontally flipped entry drawn
        // with flipH set comes out unflipped. The tag at entry + 5 is passed on as frameTag.
        this.drawFrame(g, action, entries[entry], x, y, flags ^ entries[entry + 4], entries[entry + 5], mode, scaleNum, scaleDen, muti1);
    }

    /**
     * action indexes the action bounds and frame indexes the frame pieces. Mode 0 draws
     * straight to g. Any other mode first draws into an off-screen image the size of the action's
     * bounds, filled with 16777214, the same value later passed to recolorImage.
     */
    public void drawFrame(final CanvasGraphics g, final int action, final int frame, final int x, final int y, final int flags, final int frameTag, final int mode, final int scaleNum, final int scaleDen, final int muti1) {
        final short[] pieces = this.framePieces[frame];
        int width = 0;
        int height = 0;
        int left = 0;
        int top = 0;
        GameImage image = null;
        CanvasGraphics graphics = null;
        if (mode != 0) {
            width = this.getWidth(action);
            height = this.getHeight(action);
            // left and top are the bounds' corner in screen terms; with minX -10 and x 50, left is
            // 40, and pieces land at 10 inside the off-screen image.
            left = x + this.getMinX(action);
            top = y + this.getMinY(action);
            image = Util.createImage(width, height, 16777214);
            graphics = image.getGraphics();
        }
        for (int i = 0; i < pieces.length; i += 4) {
            final int part = pieces[i] * 5;
            if (mode == 0) {
                this.drawPartFlipped(g, part, pieces[i + 1], pieces[i + 2], pieces[i + 3], x, y, flags);
            }
            else {
                // Pieces are drawn relative to the off-screen image, whose origin sits at the
                // bounds' corner.
                this.drawPartFlipped(graphics, part, pieces[i + 1], pieces[i + 2], pieces[i + 3], x - left, y - top, flags);
            }
        }
        if (mode == 1) {
            // Drawing is confined to the action's bounds, and the clip saved by intersectClip is
            // put back afterwards.
            final int[] savedClip = g.intersectClip(left, top, width, height);
            Util.drawImageOffset(g, scaleNum, scaleDen, muti1, Util.recolorImage(image, 16777214), left, top, 3);
            g.setClipRectArray(savedClip);
        }
        else if (mode == 2) {
            // The corner is scaled with integer division, which truncates toward zero: minX -7 at
            // 3/2 gives -21/2 = -10, so the image is placed 10 left of x.
            g.drawImage(Util.scaleImage(Util.recolorImage(image, 16777214), scaleNum, scaleDen, true), x + this.getMinX(action) * scaleNum / scaleDen, y + this.getMinY(action) * scaleNum / scaleDen, 0);
        }
        XngResource.drawBoxes = false;
        if (XngResource.drawBoxes) {
            final short[] boxes = this.frameOverlays[frame];
            for (int i = 0; i < boxes.length; i += 5) {
                this.drawBox(g, boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3], boxes[i + 4], x, y, flags);
            }
            final short[] markers = this.frameMarkers[frame];
            for (int i = 0; i < markers.length; i += 5) {
                this.drawMarker(g, markers[i], markers[i + 1], markers[i + 2], markers[i + 3], markers[i + 4], x, y, flags);
            }
        }
    }

    public void drawBox(final CanvasGraphics g, final int boxX, final int boxY, final int boxWidth, final int boxHeight, final int boxId, int x, int y, final int flags) {
        // The box corner goes through computeOffset with the box size, so a flipped box keeps its
        // size but lies on the other side of the origin.
        x = this.computeOffset(boxX, boxWidth, x, flags, (byte)1);
        y = this.computeOffset(boxY, boxHeight, y, flags, (byte)2);
        g.setColor(65280);
        g.drawRect(x, y, boxWidth, boxHeight);
        final StringBuffer buffer = new StringBuffer();
        buffer.append("");
        buffer.append(boxId);
        g.drawColoredString(buffer.toString(), x, y, 0, 0);
    }

    public void drawMarker(final CanvasGraphics g, final int markerX, final int markerY, final int dirX, final int dirY, final int markerId, int x, int y, final int flags) {
        x = this.computeOffset(markerX, 0, x, flags, (byte)1);
        y = this.computeOffset(markerY, 0, y, flags, (byte)2);
        int lineX;
        // The direction vector is negated on each flipped axis, to match the mirrored marker
        // position.
        if ((flags & 0x1) != 0x0) {
            lineX = -dirX;
        }
        else {
            lineX = dirX;
        }
        int lineY;
        if ((flags & 0x2) != 0x0) {
            lineY = -dirY;
        }
        else {
            lineY = dirY;
        }
        g.setColor(16711935);
        // A 6 by 6 square and a circle of radius 20 are centred on the marker point.
        g.drawBorder(x - 3, y - 3, 6, 6, 1);
        g.drawLine(x, y, x + lineX, y + lineY);
        g.drawArc(x - 20, y - 20, 40, 40, 0, 360);
    }

    public void drawPartFlipped(final CanvasGraphics g, final int part, final int offsetX, final int offsetY, final int pieceFlags, final int x, final int y, final int flags) {
        short partWidth = this.partData[part + 2];
        short partHeight = this.partData[part + 3];
        // bit 4 swaps the part's width and height
        if ((pieceFlags & 0x4) != 0x0) {
            partWidth = this.partData[part + 3];
            partHeight = this.partData[part + 2];
        }
        // Positions mirror using the caller's flags and the possibly swapped size, so a rotated
        // part mirrors by its drawn extent; the flags passed on combine caller and piece bits by
        // XOR.
        this.drawSprite(g, part, this.computeOffset(offsetX, partWidth, x, flags, (byte)1), this.computeOffset(offsetY, partHeight, y, flags, (byte)2), flags ^ pieceFlags);
    }

    public void drawSprite(final CanvasGraphics g, final int part, final int x, final int y, final int flags) {
        // Requires loadImages to have filled frameImages[imageId]; otherwise getWidth is called on
        // null.
        final short srcX = this.partData[part + 0];
        final short srcY = this.partData[part + 1];
        short srcWidth = this.partData[part + 2];
        short srcHeight = this.partData[part + 3];
        final short imageId = this.partData[part + 4];
        final int width = this.frameImages[imageId].getWidth();
        final int height = this.frameImages[imageId].getHeight();
        // The source region is clipped to the image: srcX 60 with width 10 on a 64-wide image
        // draws only 4 columns.
        if (srcX + srcWidth > width) {
            srcWidth = (short)(width - srcX);
        }
        if (srcY + srcHeight > height) {
            srcHeight = (short)(height - srcY);
        }
        g.drawImageRegionAnchored(this.frameImages[imageId], srcX, srcY, srcWidth, srcHeight, flags, x, y, 20);
    }

    private int computeOffset(final int offset, final int size, final int origin, final int flags, final byte axisBit) {
        int result;
        // Unflipped gives origin + offset; flipped gives origin - offset - size, mirroring the
        // span around origin. Offset 10 and size 20 at origin 100 give 110, or 70 when flipped,
        // covering 70 to 90 instead of 110 to 130.
        if ((flags & axisBit) != 0x0) {
            result = origin - offset;
        }
        else {
            result = origin + offset;
        }
        int adjusted = result;
        // A size of 0, as drawMarker passes, mirrors only the point.
        if (size != 0) {
            adjusted = result;
            if ((flags & axisBit) != 0x0) {
                adjusted = result - size;
            }
        }
        return adjusted;
    }

    private void readFrames(final DataInputStream dataInputStream) throws IOException {
        // Frame record: an unsigned-short piece count, then pieces of an unsigned short, two
        // shorts and a signed byte. Next comes an unsigned-byte box count with four shorts and an
        // unsigned-byte id each, then an unsigned-byte marker count with two shorts, two signed
        // bytes and an unsigned-byte id each.
        final int frameCount = dataInputStream.readUnsignedShort();
        this.framePieces = new short[frameCount][];
        this.frameOverlays = new short[frameCount][];
        this.frameMarkers = new short[frameCount][];
        for (int i = 0; i < this.framePieces.length; ++i) {
            final int pieceCount = dataInputStream.readUnsignedShort();
            this.framePieces[i] = new short[pieceCount * 4];
            for (int j = 0; j < this.framePieces[i].length; j += 4) {
                this.framePieces[i][j] = (short)dataInputStream.readUnsignedShort();
                this.framePieces[i][j + 1] = dataInputStream.readShort();
                this.framePieces[i][j + 2] = dataInputStream.readShort();
                this.framePieces[i][j + 3] = dataInputStream.readByte();
            }
            final int boxCount = dataInputStream.readUnsignedByte();
            this.frameOverlays[i] = new short[boxCount * 5];
            for (int k = 0; k < this.frameOverlays[i].length; k += 5) {
                this.frameOverlays[i][k] = dataInputStream.readShort();
                this.frameOverlays[i][k + 1] = dataInputStream.readShort();
                this.frameOverlays[i][k + 2] = dataInputStream.readShort();
                this.frameOverlays[i][k + 3] = dataInputStream.readShort();
                this.frameOverlays[i][k + 4] = (short)dataInputStream.readUnsignedByte();
            }
            final int markerCount = dataInputStream.readUnsignedByte();
            this.frameMarkers[i] = new short[markerCount * 5];
            for (int l = 0; l < this.frameMarkers[i].length; l += 5) {
                this.frameMarkers[i][l] = dataInputStream.readShort();
                this.frameMarkers[i][l + 1] = dataInputStream.readShort();
                this.frameMarkers[i][l + 2] = dataInputStream.readByte();
                this.frameMarkers[i][l + 3] = dataInputStream.readByte();
                this.frameMarkers[i][l + 4] = (short)dataInputStream.readUnsignedByte();
            }
        }
    }

    private void readActions(final DataInputStream dataInputStream) throws IOException {
        final int actionCount = dataInputStream.readUnsignedShort();
        this.actionFrames = new short[actionCount][];
        this.minX = new short[actionCount];
        this.maxX = new short[actionCount];
        this.minY = new short[actionCount];
        this.maxY = new short[actionCount];
        for (int i = 0; i < actionCount; ++i) {
            // A leading unsigned short per action is read only to keep the stream aligned; its
            // value is not kept.
            dataInputStream.readUnsignedShort();
            final int entryCount = dataInputStream.readUnsignedShort();
            this.actionFrames[i] = new short[entryCount * 6];
            // Each entry: an unsigned-short frame, two shorts, an unsigned byte, a signed-byte
            // flag set and an unsigned-byte tag.
            for (int j = 0; j < this.actionFrames[i].length; j += 6) {
                this.actionFrames[i][j] = (short)dataInputStream.readUnsignedShort();
                this.actionFrames[i][j + 1] = dataInputStream.readShort();
                this.actionFrames[i][j + 2] = dataInputStream.readShort();
                this.actionFrames[i][j + 3] = (short)dataInputStream.readUnsignedByte();
                this.actionFrames[i][j + 4] = dataInputStream.readByte();
                this.actionFrames[i][j + 5] = (short)dataInputStream.readUnsignedByte();
            }
        }
    }

    public void computeBounds() {
        // Each action's box is the union of every piece of every frame it uses, in frame-local
        // coordinates, with no entry offset applied.
        for (int i = 0; i < this.actionFrames.length; ++i) {
            // These sentinels survive for an action with no entries, giving minX 9999 and maxX
            // -9999, so getWidth returns -19998.
            int left = 9999;
            int right = -9999;
            int top = 9999;
            int bottom = -9999;
            for (int j = 0; j < this.actionFrames[i].length; j += 6) {
                this.minX[i] = 0;
                this.maxX[i] = 0;
                this.minY[i] = 0;
                this.maxY[i] = 0;
                final short frame = this.actionFrames[i][j];
                // An index outside framePieces or partData ends that entry's scan at the bad
                // piece; pieces already seen still count.
                try {
                    final short[] pieces = this.framePieces[frame];
                    for (int k = 0; k < pieces.length; k += 4) {
                        final short part = pieces[k];
                        final short partWidth = this.partData[part * 5 + 2];
                        final short partHeight = this.partData[part * 5 + 3];
                        final short pieceFlags = pieces[k + 3];
                        final int flipX = 0 ^ ((pieceFlags & 0) != 0 ? 1 : 0);
                        final int flipY = 0 ^ ((pieceFlags & 2) != 0 ? 1 : 0);
                        int pieceLeft = 0 + pieces[k + 1];
                        int pieceTop = 0 + pieces[k + 2];
                        if (flipX != 0) {
                            pieceLeft -= partWidth;
                        }
                        // A piece with flag bit value 2 extends upward from its y offset by its
                        // height, as computeOffset places it when vertically flipped.
                        if (flipY != 0) {
                            pieceTop -= partHeight;
                        }
                        final int pieceRight = pieceLeft + partWidth;
                        final int pieceBottom = pieceTop + partHeight;
                        if (pieceLeft < left) {
                            left = pieceLeft;
                        }
                        if (pieceRight > right) {
                            right = pieceRight;
                        }
                        if (pieceTop < top) {
                            top = pieceTop;
                        }
                        if (pieceBottom > bottom) {
                            bottom = pieceBottom;
                        }
                    }
                }
                catch (Exception ex) {}
            }
            this.minX[i] = (short)left;
            this.maxX[i] = (short)right;
            this.minY[i] = (short)top;
            this.maxY[i] = (short)bottom;
        }
    }

    public int getMinX(final int action) {
        return this.minX[action];
    }

    public int getMaxX(final int action) {
        return this.maxX[action];
    }

    public int getMinY(final int action) {
        return this.minY[action];
    }

    public int getMaxY(final int action) {
        return this.maxY[action];
    }

    public int getWidth(final int action) {
        // This is also the off-screen image width drawFrame allocates for non-zero modes.
        return this.getMaxX(action) - this.getMinX(action);
    }

    public int getHeight(final int action) {
        return this.getMaxY(action) - this.getMinY(action);
    }
}
