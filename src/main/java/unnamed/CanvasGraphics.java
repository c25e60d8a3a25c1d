/*
 * Wraps a MIDP Graphics with its own translation, which every drawing and clip method adds to
 * coordinates before calling the underlying Graphics, so callers work in local coordinates while
 * the native translation stays untouched. Anchor flags use the MIDP bit values and are resolved
 * here into a top-left position, so the native calls always get TOP|LEFT (20). Text goes either
 * through the native font or through a bitmap font that loadFont reads from a resource and
 * drawBitmapString plots pixel by pixel. Clip setters return the previous clip so callers can
 * restore it with setClipRectArray. A static 14-frame full-screen animation, shared by all
 * instances, is built on first use by animate and dropped when a run ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphics helper wrapper: translation, clipping, image drawing,
 * text helpers, primitives and a small in-memory frame animation.
 */
public class CanvasGraphics {
	/**
	 * Shared by every instance; null until loadTransitionFrames builds it, and set back to null
	 * when a run ends.
	 */
	private static GameImage[] transitionFrames = null;
	private static int frameIndex = 0;
	private static int frameTick = 0;
	/**
	 * True means the next animate call starts a new run and resets frameIndex.
	 */
	private static boolean animationDone = true;
	private boolean dirty = false;
	/**
	 * Offset added to every x passed to draw and clip methods; the underlying Graphics translation
	 * is never changed by this class.
	 */
	private int translateX = 0;
	private int translateY = 0;
	private Graphics graphics;
	private FontMetrics font;
	/**
	 * Incremented by each constructor call and only reported by toString.
	 */
	private static int instanceCount = 0;
	/**
	 * Filled by loadFont: glyphRows rows per glyph, glyphBytesPerRow bytes of 8 pixels per row,
	 * glyphCount glyphs, and glyphDataSize = count * rows * bytesPerRow; e.g. 16 rows of 2 bytes
	 * give 32 bytes per glyph.
	 */
	private int	glyphDataSize,
		glyphRows,
		glyphBytesPerRow,
		glyphCount;
	/** Characters covered by the bitmap font, in glyph order */
	private String charset = "";
	/** Advance of characters below 127 */
	private int asciiCharWidth;
	/** [0] advance of other characters, [1] font height */
	private int[] fontSizes;
	/** All glyph bitmaps of the bitmap font */
	private int[] glyphData,
	/** Bitmap of the current glyph */
	currentGlyph;
	
	/**
	 * Stride between glyphs in glyphData and the number of values copied into currentGlyph.
	 */
	private int glyphSize;
	
	/** Used for randomness */
	Random random = Util.random;

	/** Create wrapper around Graphics */
	public CanvasGraphics(Graphics graphics) {
		// Rejecting null here lets every later method use graphics directly.
		if (graphics == null) {
			throw new NullPointerException();
		} else {
			this.graphics = graphics;
			// Starts with the shared FontMetrics instance so drawString can measure text before
			// any setFont call.
			this.setFont(FontMetrics.getInstance());
			instanceCount++;
		}
	}

	public Graphics getGraphics() {
		return this.graphics;
	}

	/**
	 * @see Graphics#getStrokeStyle
	 */
	public int getStrokeStyle() {
		return this.graphics.getStrokeStyle();
	}

	/**
	 * @see Graphics#getGrayScale
	 */
	public int getGrayScale() {
		return this.graphics.getGrayScale();
	}

	public FontMetrics getFont() {
		return this.font;
	}

	/** @return previous font metrics wrapper */
	public FontMetrics setFont(FontMetrics f) {
		FontMetrics oldFont = this.getFont();
		// The metrics wrapper is stored even when it has no native font; the Graphics then keeps
		// its previous font while measuring uses the new wrapper.
		if (f.getFont() != null) {
			this.graphics.setFont(f.getFont());
		}

		this.font = f;
		return oldFont;
	}

	public int getColor() {
		return this.graphics.getColor();
	}

	/**
	 * @return previous color
	 */
	public int setColor(int color) {
		int oldColor = this.getColor();
		this.graphics.setColor(color);
		return oldColor;
	}

	/**
	 * @return previous color
	 */
	public int setColorRgb(int r, int g, int b) {
		int oldColor = this.getColor();
		this.graphics.setColor(r, g, b);
		return oldColor;
	}

	/**
	 * @return previous translation
	 */
	public int[] setTranslation(int x, int y) {
		// Replaces rather than adds; the returned pair can be passed to setOrigin to restore it.
		int[] translation = this.getTranslation();
		this.translateX = x;
		this.translateY = y;
		return translation;
	}
	/**
	 * @see Graphics#getTranslateX
	 */
	public int shiftX(int dx) {
		// Adds to the offset and returns the old one; e.g. offset 10, shiftX(5) returns 10 and
		// leaves 15.
		int oldTranslateX = this.translateX;
		this.translateX += dx;
		return oldTranslateX;
	}
	/**
	 * @see Graphics#getTranslateY
	 */
	public int shiftY(int dy) {
		int oldTranslateY = this.translateY;
		this.translateY += dy;
		return oldTranslateY;
	}
	/**
	 * @see Graphics#getTranslateX
	 */
	public int[] translate(int[] offset) {
		// The returned pair can be handed to setOrigin to undo the shift.
		int[] oldTranslate = this.getTranslation();
		this.translateX += offset[0];
		this.translateY += offset[1];
		return oldTranslate;
	}
	 /**
	  * @see Graphics#getTranslateX
	  */
	public int[] setOrigin(int[] origin) {
		int[] oldTranslate = this.getTranslation();
		this.translateX = origin[0];
		this.translateY = origin[1];
		return oldTranslate;
	}
	
	public int getTranslateX() {
		return this.translateX;
	}

	public int getTranslateY() {
		return this.translateY;
	}

	public int[] getTranslation() {
		// A new array on each call, so callers may keep or change it.
		return new int[]{this.translateX, this.translateY};
	}

	/**
	 * @see Graphics#getClipX
	 */
	public int getClipX() {
		// Converts the native clip x to local coordinates; with offset 10 and native clip x 30 it
		// returns 20. Width and height need no conversion.
		return this.graphics.getClipX() - this.translateX;
	}
	/**
	 * @see Graphics#getClipY
	 */
	public int getClipY() {
		return this.graphics.getClipY() - this.translateY;
	}
	/**
	 * @see Graphics#getClipHeight
	 */
	public int getClipHeight() {
		return this.graphics.getClipHeight();
	}
	/**
	 * @see Graphics#getClipWidth
	 */
	public int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	// [0] x, [1] y, [2] width, [3] height
	private int[] _getClipRect() {
		// Same element order that setClipRectArray reads back.
		return new int[]{this.getClipX(), this.getClipY(), this.getClipWidth(), this.getClipHeight()};
	}
	
	/**
	 * <p>Intersects the clip with the given rect; leaves the clip unchanged if they do not overlap
	 * @return previous clip
	 */
	public int[] intersectClip(int x, int y, int width, int height) {
		// Overlap is computed in local coordinates; e.g. clip (0,0,100,100) and rect
		// (50,50,100,100) give left 50, top 50, right 100, bottom 100, so the new clip is
		// (50,50,50,50).
		int clipX = this.getClipX(),
		clipY	= this.getClipY(),
		clipWidth	= this.getClipWidth(),
		clipHeight	= this.getClipHeight(),
		left = Math.max(clipX, x),
		top = Math.max(clipY, y),
		right = Math.min(clipX + clipWidth, x + width),
		bottom = Math.min(clipY + clipHeight, y + height);
		int[] oldClip = null;
		// Edges that only touch (left == right) still pass and give a zero-width clip; disjoint
		// rects leave the clip as it is, and both paths return a clip the caller can restore.
		if (left <= right && top <= bottom) {
			oldClip = this.setClipRect(left, top, right - left, bottom - top);
		} else {
			oldClip = this._getClipRect();
		}

		return oldClip;
	}
	
	/**
	 * @return previous clip
	 */
	public int[] setClipRect(int x, int y, int w, int h) {
		// Read in local coordinates before changing, so setClipRectArray(oldClip) restores the
		// same rect.
		int[] oldClip = this._getClipRect();
		int absX = x + this.translateX,
		absY = y + this.translateY;
		// setClip replaces the native clip and clipRect then intersects with the same rect, so the
		// result is the given rect, not its intersection with the earlier clip.
		this.graphics.setClip(absX, absY, w, h);
		this.graphics.clipRect(absX, absY, w, h);
		return oldClip;
	}
	
	/**
	 * @see #setClipRect
	 */
	public int[] setClipRectArray(int[] clip) {
		// Expects the [x, y, width, height] order returned by the clip setters.
		return this.setClipRect(clip[0], clip[1], clip[2], clip[3]);
	}
	/**
	 * @see Graphics#drawString
	 */
	public int drawColoredString(String text, int x, int y, int flags, int color) {
		int oldColor = this.setColor(color);
		this.drawString(text, x, y, flags);
		return oldColor;
	}
	/**
	 * @see Graphics#drawString
	 */
	public void drawString(String text, int x, int y, int flags) {
		// 0 means TOP|LEFT (20); any other value must pass isValidAnchor or an
		// IllegalArgumentException is thrown.
		if (flags == 0) {
			flags = 20;
		} else if (!isValidAnchor(flags)) {
			throw new IllegalArgumentException();
		}

		int posX = x;
		// LEFT (4) keeps x; otherwise RIGHT (8) subtracts the full width and HCENTER (1) half of
		// it, e.g. width 40 centred on 100 starts at 80.
		if ((flags & 4) != 4) {
			if ((flags & 8) == 8) {
				posX -= this.font.stringWidth(text);
			} else if ((flags & 1) == 1) {
				posX -= this.font.stringWidth(text) >> 1;
			}
		}

		int posY;
		// Starts from y minus the font ascent; BOTTOM (32) then subtracts the full height and
		// VCENTER (2) half of it, while TOP (16) subtracts nothing more.
		posY = y - this.font.getAscent();
		if ((flags & 16) != 16) {
			if ((flags & 32) == 32) {
				posY -= this.font.getHeight();
			} else if ((flags & 2) == 2) {
				posY -= this.font.getHeight() >> 1;
			}
		}

		posX += this.translateX;
		posY += this.translateY;
		// Anchor 20 because the position is already fully resolved above.
		this.graphics.drawString(text, posX, posY, 20);
	}
	
	/**
	 * @see Graphics#drawString
	 */
	public void drawStringCentered(String text, int x, int y, int width, int height) {
		// Anchor 3 is HCENTER|VCENTER, so text is centred on the box midpoint; e.g. x 10 and width
		// 100 centre it on 60.
		this.drawString(text, x + (width >> 1), y + (height >> 1), 3);
	}
	
	/**
	 * @see #drawStringCentered
	 */
	public void drawBitmapStringCentered(String text, int x, int y, int width, int height) {
		this.drawBitmapString(text, x + (width >> 1), y + (height >> 1), 3);
	}
	
	/**
	 * @see #drawStringCentered
	 */
	public void drawStringCenteredColor(String text, int x, int y, int width, int height, int color) {
		// The colour stays changed after the call; unlike drawColoredString the old value is not
		// returned.
		this.setColor(color);
		this.drawStringCentered(text, x, y, width, height);
	}
	
	public void drawBitmapStringCenteredColor(String text, int x, int y, int width, int height, int color) {
		this.setColor(color);
		this.drawBitmapStringCentered(text, x, y, width, height);
	}
	
	public void drawStringCenteredOutlined(String text, int x, int y, int width, int height, int[] colors) {
		this.drawStringWithOffset(text, x + (width >> 1), y + (height >> 1), 3, colors);
	}

	/**
	 * @see #drawStringCenteredColor
	 */
	public void drawStringClipped(String text, int x, int y, int w, int h, int color, int padding) {
		// The clip shrinks by padding on every side, e.g. width 100 with padding 5 leaves 90,
		// while the text is still centred on the full box; the old clip is restored afterwards.
		int[] oldClip = this.setClipRect(x + padding, y + padding, w - (padding << 1), h - (padding << 1));
		this.drawStringCenteredColor(text, x, y, w, h, color);
		this.setClipRectArray(oldClip);
	}

	public void drawStringWithOffsets(String text, int x, int y, int flags, int color, int outlineColor, int[] offsets) {
		this.setColor(outlineColor);

		int i;
		// Each pair of offsets is used as dx, dy: with {-1, 0, 1} that is nine copies in the
		// outline colour, including the unshifted one, which the final draw in the main colour
		// covers.
		for (i = 0; i < offsets.length; ++i) {
			for (int j = 0; j < offsets.length; ++j) {
				this.drawString(text, x + offsets[i], y + offsets[j], flags);
			}
		}

		// Leaves the main colour set; the returned previous colour is discarded.
		this.drawColoredString(text, x, y, flags, color);
	}

	public void drawStringWithOffset(String text, int x, int y, int flags, int[] colors) {
		// colors[0] is the text colour and colors[1] the outline colour.
		this.drawOutlinedString(text, x, y, flags, colors[0], colors[1]);
	}

	public void drawOutlinedString(String text, int x, int y, int flags, int color, int outlineColor) {
		this.drawStringWithOffsets(text, x, y, flags, color, outlineColor, new int[]{-1, 0, 1});
	}

	/**
	 * @see #drawColoredString
	 */
	public void drawStringCenteredScreen(String text, int color) {
		// Screen centre comes from GameCanvas; the current translation still applies because
		// drawString adds it.
		this.drawColoredString(text, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3, color);
	}

	/**
	 * @see #drawSoftKeysWithin
	 */
	public void drawSoftKeys(String leftSoftKey, String rightSoftKey) {
		this.drawSoftKeysWithin(leftSoftKey, rightSoftKey, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
	}

	/**
	 * <p>Draws the soft key labels in the bottom corners; the sides are swapped when GameCanvas.hasExitKey() is true
	 */
	public void drawSoftKeysAt(String leftSoftKey, String rightSoftKey, int x, int y, int width, int height, int padding) {
		String left = leftSoftKey,
		right = rightSoftKey;
		if (GameCanvas.hasExitKey()) {
			right = leftSoftKey;
			left = rightSoftKey;
		}

		if (left != null) {
			// 36 is BOTTOM|LEFT and 40 BOTTOM|RIGHT, so labels sit padding pixels inside the
			// bottom corners; a null label is skipped.
			this.drawString(left, x + padding, y + height - padding, 36);
		}

		if (right != null) {
			this.drawString(right, x + width - padding, y + height - padding, 40);
		}
	}

	public void drawBitmapSoftKeysAt(String leftSoftKey, String rightSoftKey, int x, int y, int width, int height, int padding) {
		String left = leftSoftKey,
		right = rightSoftKey;
		if (GameCanvas.hasExitKey()) {
			right = leftSoftKey;
			left = rightSoftKey;
		}

		if (left != null) {
			// Same anchors, but drawBitmapString does no anchor validation and reads each bit on
			// its own.
			this.drawBitmapString(left, x + padding, y + height - padding, 36);
		}

		if (right != null) {
			this.drawBitmapString(right, x + width - padding, y + height - padding, 40);
		}
	}

	/**
	 * <p>Soft key labels with a padding of 5
	 */
	public void drawSoftKeysWithin(String leftSoftKey, String rightSoftKey, int x, int y, int width, int height) {
		int padding = 5;
		this.drawSoftKeysAt(leftSoftKey, rightSoftKey, x, y, width, height, padding);
	}

	public void drawBitmapSoftKeysWithin(String leftSoftKey, String rightSoftKey, int x, int y, int width, int height) {
		int padding = 5;
		this.drawBitmapSoftKeysAt(leftSoftKey, rightSoftKey, x, y, width, height, padding);
	}

	/**
	 * <p>Calls drawImageAnchored internally
	 */
	public void drawImageWithFlip(GameImage image, boolean flipX, boolean flipY, int x, int y, int anchor) {
		// The two flags become a flip mode 0..3, the form drawImageAnchored and getRegionTransform
		// expect.
		this.drawImageAnchored(image,
			getFlipMode(flipX, flipY),
			x, y, anchor);
	}
	/**
	 * @see Graphics#drawRegion
	 */
	public void drawImageAnchored(GameImage image, int transform, int x, int y, int flags) {
		if (flags == 0) {
			flags = 20;
		} else if (!isValidAnchor(flags)) {
			throw new IllegalArgumentException();
		}

		int posX = x;
		if ((flags & 4) != 4) {
			if ((flags & 8) == 8) {
				// Anchoring uses the full image size; transform 0 draws directly, others go
				// through drawImageRegionAnchored with anchor 20 so the offset is not applied
				// twice.
				posX -= image.getWidth();
			} else if ((flags & 1) == 1) {
				posX -= image.getWidth() >> 1;
			}
		}

		int posY = y;
		if ((flags & 16) != 16) {
			if ((flags & 32) == 32) {
				posY -= image.getHeight();
			} else if ((flags & 2) == 2) {
				posY -= image.getHeight() >> 1;
			}
		}

		if (transform == 0) {
			// Translation is added here only; in the other branch drawImageRegionAnchored adds it.
			this.graphics.drawImage(image.getImage(), posX + this.translateX, posY + this.translateY, 20);
		} else {
			this.drawImageRegionAnchored(image,
				0, 0, image.getWidth(), image.getHeight(),
				transform,
				posX, posY,
				20);
		}
	}
	
	/**
	 * @see Graphics#drawImage
	 */
	public void drawImage(GameImage image, int x, int y, int anchor) {
		this.drawImageWithFlip(image, false, false, x, y, anchor);
	}
	
	/**
	 * @see Graphics#drawImage
	 */
	public void drawImageCentered(GameImage img, int x, int y, int w, int h) {
		// Anchor 3 centres the image on the box midpoint.
		this.drawImage(img, x + (w >> 1), y + (h >> 1), 3);
	}

	/**
	 * @see #drawImage
	 */
	public void drawImageCenteredScreen(GameImage img) {
		this.drawImage(img, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3);
	}

	/**
	 * @see #fillImageArea
	 */
	public void drawImageFullScreen(GameImage image) {
		// Tiles the image from the local origin over the screen size.
		this.fillImageArea(image, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
	}

	/**
	 * @see #drawImageRegionFrame
	 */
	public void drawImageFrame(GameImage image, int frames, int frame, boolean flipX, boolean flipY, int x, int y, int anchor) {
		// The image is read as one row of frames, and frame selects the column.
		this.drawImageRegionFrame(image, frames, 1, frame, 0, flipX, flipY, x, y, anchor);
	}

	/**
	 * <p>Draws one cell of an image split into columns x rows equal frames
	 */
	public void drawImageRegionFrame(GameImage img, int columns, int rows, int column, int row, boolean flipX, boolean flipY, int x, int y, int anchor) {
		// Integer division; e.g. 96 pixels wide with 3 columns gives 32-pixel frames and column 2
		// starts at 64. Leftover pixels at the right or bottom are never drawn.
		int frameWidth = img.getWidth() / columns,
		frameHeight = img.getHeight() / rows;
		this.drawImageRegion(img, frameWidth * column, frameHeight * row, frameWidth, frameHeight, flipX, flipY, x, y, anchor);
	}

	/**
	 * @see #drawImageWithFlip
	 */
	public void drawImageRegion(GameImage img, int imgX, int imgY, int imgWidth, int imgHeight, boolean flipX, boolean flipY, int x, int y, int anchor) {
		this.drawImageRegionAnchored(img, imgX, imgY, imgWidth, imgHeight, getFlipMode(flipX, flipY), x, y, anchor);
	}

	/**
	 * @see #drawImage
	 */
	private int getFlipMode(boolean flipX, boolean flipY) {
		// Bit 0 of the result is the horizontal flip and bit 1 the vertical flip.
		if (!flipX && !flipY) { // FLAG_NONE
			return 0;
		} else if (flipX && !flipY) { // FLAG_FLIP
			return 1;
		} else if (!flipX && flipY) { // FLAG_FLIPVERTICAL
			return 2;
		} else { // FLAG_DUALFLIP
			return 3;
		}
	}

	/**
	 * @see Graphics#drawRegion
	 */
	private int getRegionTransform(int transform) {
		// Maps flip modes to MIDP Sprite transform values: horizontal flip is TRANS_MIRROR (2),
		// vertical flip TRANS_MIRROR_ROT180 (1) and both TRANS_ROT180 (3); 4..7 are swapped in
		// pairs and anything else throws.
		switch (transform) {
			case 0:
				return 0; // TRANS_NONE
			case 1:
				return 2; // TRANS_MIRROR
			case 2:
				return 1; // TRANS_MIRROR_ROT180
			case 3:
				return 3; // TRANS_ROT180
			case 4:
				return 5; // TRANS_ROT90
			case 5:
				return 4; // TRANS_MIRROR_ROT270
			case 6:
				return 7; // TRANS_MIRROR_ROT90
			case 7:
				return 6; // TRANS_ROT270
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @see Graphics#drawRGB
	 */
	public void drawRGBImage(int[] rgbData, int offset, int scanlength, int x, int y, int imgWidth, int imgHeight, boolean processAlpha) {
		int absX = x + this.translateX,
		absY = y + this.translateY;
		if (processAlpha) {
			// MicroEmulator's drawRGB replaces the pixels even with processAlpha set; an RGB image
			// drawn with drawImage blends them, there and on a phone.
			int[] pixels = new int[imgWidth * imgHeight];
			// Rows lie scanlength apart in rgbData, so each is copied into a tight array; e.g.
			// scanlength 64 and width 32 copy 32 values from offset, offset+64, offset+128 and so
			// on.
			for (int row = 0; row < imgHeight; row++) {
				System.arraycopy(rgbData, offset + row * scanlength, pixels, row * imgWidth, imgWidth);
			}
			this.graphics.drawImage(Image.createRGBImage(pixels, imgWidth, imgHeight, true), absX, absY, 20);
			return;
		}
		// Without alpha the data goes straight to drawRGB with offset and scanlength unchanged.
		this.graphics.drawRGB(rgbData, offset, scanlength, absX, absY, imgWidth, imgHeight, processAlpha);
	}

	/**
	 * @see #drawLine
	 */
	public int drawLineColored(int x1, int y1, int x2, int y2, int color) {
		int oldColor = this.setColor(color);
		this.drawLine(x1, y1, x2, y2);
		return oldColor;
	}

	/**
	 * @see Graphics#drawLine
	 */
	public void drawLine(int startX, int startY, int endX, int endY) {
		startX += this.translateX;
		startY += this.translateY;
		endX += this.translateX;
		endY += this.translateY;
		this.graphics.drawLine(startX, startY, endX, endY);
	}
	
	public void drawPoint(int x, int y) {
		// A zero-length line plots a single pixel.
		this.drawLine(x, y, x, y);
	}

	/**
	 * @see Graphics#drawRect
	 */
	public int drawRectColored(int x, int y, int w, int h, int color) {
		int oldColor = this.setColor(color);
		this.drawRect(x, y, w, h);
		return oldColor;
	}

	/** @see Graphics#drawRect */
	public void drawRect(int x, int y, int width, int height) {
		x += this.translateX;
		y += this.translateY;
		// Graphics.drawRect covers width+1 pixels, so subtracting 1 makes the outline span exactly
		// width by height; e.g. width 10 covers x to x+9.
		this.graphics.drawRect(x, y, width - 1, height - 1);
	}
	
	/**
	 * <p>Rect outline whose corners are cut off by inset pixels
	 */
	public void drawCutCornerRect(int inset, int x, int y, int width, int height) {
		// After this width is the last column; each edge stops inset pixels short of the corners,
		// e.g. inset 2 on width 10 draws the top edge from x+2 to x+7.
		width -= 1;
		height -= 1;
		this.drawLine(x + inset, y, x + width - inset, y);
		this.drawLine(x + width, y + inset, x + width, y + height - inset);
		this.drawLine(x + width - inset, y + height, x + inset, y + height);
		this.drawLine(x, y + height - inset, x, y + inset);
	}
	
	/**
	 * @see #drawCutCornerRect
	 */
	public void drawCutCornerRectColored(int inset, int x, int y, int width, int height, int color) {
		this.setColor(color);
		this.drawCutCornerRect(inset, x, y, width, height);
	}

	/**
	 * @see Graphics#fillRect
	 */
	public int fillRectColored(int x, int y, int width, int height, int color) {
		int oldColor = this.setColor(color);
		this.fillRect(x, y, width, height);
		return oldColor;
	}

	/** @see Graphics#fillRect */
	public void fillRect(int x, int y, int width, int height) {
		x += this.translateX;
		y += this.translateY;
		this.graphics.fillRect(x, y, width, height);
	}

	/**
	 * <p>draw fill rect at (x0+inset ... (x0+width)-2*inset)
	 */
	public void fillInsetRect(int x0, int y, int width, int height, int inset, int color) {
		// Sets the colour on the underlying Graphics without returning the old one; e.g. inset 3
		// with width 20 fills 14 pixels from x0+3.
		this.graphics.setColor(color);
		this.fillRect(x0 + inset, y + inset, width - (inset << 1), height - (inset << 1));
	}
	/**
	 * <p>draw rect at (x0+inset ... (x0+width)-2*inset)
	 */
	public void drawInsetRect(int x0, int y, int width, int height, int inset, int color) {
		// Goes through drawRect, so the outline spans exactly the inset size.
		this.graphics.setColor(color);
		this.drawRect(x0 + inset, y + inset, width - (inset << 1), height - (inset << 1));
	}

	/**
	 * <p>Fills the rect as four edges of the given thickness plus the inner area,
	 * or with a single fillRect when thickness <= 0
	 * @see #drawBorderColored
	 * @see #fillInsetRect
	 */
	public void drawBorder(int x, int y, int width, int height, int thickness) {
		// The five fills together cover the rect except the four thickness-sized corner squares,
		// which stay undrawn.
		if (thickness > 0) {
			this.fillRect(x + thickness, y, width - (thickness << 1), thickness); // top
			this.fillRect(x + thickness, y + height - thickness, width - (thickness << 1), thickness); // bottom
			this.fillRect(x, y + thickness, thickness, height - (thickness << 1)); // left
			this.fillRect(x + width - thickness, y + thickness, thickness, height - (thickness << 1)); // right
			this.fillRect(x + thickness, y + thickness, width - (thickness << 1), height - (thickness << 1)); // inner area
		} else {
			this.fillRect(x, y, width, height);
		}
	}

	/**
	 * @see #drawBorder
	 */
	public void drawBorderColored(int x, int y, int width, int height, int thickness, int color) {
		this.setColor(color);
		this.drawBorder(x, y, width, height, thickness);
	}

	// *** IMAGE iterator for area ***
	/** <p>fillImageArea == tileImage(img, ... , false, false) */
	public void fillImageArea(GameImage img, int x, int y, int width, int height) {
		this.tileImage(img, x, y, width, height, false, false);
	}

	/**
	 * <p>Repeats the image over the area, clipped to it
	 */
	public void tileImage(GameImage img, int x, int y, int width, int height, boolean flipX, boolean flipY) {
		// Rounds up for positive sizes: width 100 with a 32-pixel image gives 99/32+1 = 4 columns
		// covering 128 pixels, which the clip trims.
		int columns = (width - 1) / img.getWidth() + 1,
		rows = (height - 1) / img.getHeight() + 1;
		// The clip is set before and restored after the loop, so tiles never spill outside the
		// area.
		int[] oldClip = this.setClipRect(x, y, width, height);
		for (int i = 0; i < columns; ++i) {
			for (int j = 0; j < rows; ++j) {
				this.drawImageWithFlip(img, flipX, flipY, x + i * img.getWidth(), y + j * img.getHeight(), 20);
			}
		}

		this.setClipRectArray(oldClip);
	}

	/**
	 * <p>Fills the whole screen with the given color
	 */
	public void clearScreen(int color) {
		// ScreenState.prepare() is called before the fill, which covers the screen rect shifted by
		// the current translation.
		ScreenState.prepare();
		this.setColor(color);
		this.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
	}

	/**
	 * @see Graphics#drawArc
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		int absX = x + this.translateX,
		absY = y + this.translateY;
		this.graphics.drawArc(absX, absY, width, height, startAngle, arcAngle);
	}

	/**
	 * @see Graphics#drawImage
	 */
	public void drawImageCorners(GameImage img, int x, int y, int width, int height) {
		// One image drawn four times: as is at top-left (20), mirrored horizontally at top-right
		// (24), vertically at bottom-left (36) and both ways at bottom-right (40).
		this.drawImageWithFlip(img, false, false, x, y, 20);
		this.drawImageWithFlip(img, true, false, x + width, y, 24);
		this.drawImageWithFlip(img, false, true, x, y + height, 36);
		this.drawImageWithFlip(img, true, true, x + width, y + height, 40);
	}
	
	/**
	 * <p>Draw string using character cells from an image strip
	 * 
	 * @param img GameImage containing font chars 
	 * @param metrics containing (charWidth, charHeight, delta between chars)*
	 * @see #drawBitmapString
	 */
	public void drawImageString(GameImage img, String text, int[] metrics, int x, int y, int flags) {
		if (flags == 0) {
			flags = 20;
		} else if (!isValidAnchor(flags)) {
			throw new IllegalArgumentException();
		}

		// Cell width, cell height and advance per character; glyph i is taken from x = indices[i]
		// * charW in a single-row strip.
		int charW = metrics[0],
		charH = metrics[1],
		delta = metrics[2];
		// One cell index per drawn character, from Util.getCharIndices; their count drives the
		// layout.
		int[] indices = Util.getCharIndices(text);
		// e.g. 5 characters with advance 8 give 40, so HCENTER shifts the start 20 to the left.
		int totalWidth = indices.length * delta;
		int posX = x;
		if ((flags & 4) != 4) {
			if ((flags & 8) == 8) {
				posX -= totalWidth;
			} else if ((flags & 1) == 1) {
				posX -= totalWidth >> 1;
			}
		}

		int posY = y;
		if ((flags & 16) != 16) {
			if ((flags & 32) == 32) {
				posY -= charH;
			} else if ((flags & 2) == 2) {
				posY -= charH >> 1;
			}
		}

		for (int i = 0; i < indices.length; ++i) {
			this.drawImageRegion(img, indices[i] * charW, 0, charW, charH, false, false, posX + i * delta, posY, 20);
		}
	}

	/**
	 * <p>Builds the 14 frames of 32x32 pixels once, when GameCanvas.isDrawingEnabled() is true
	 */
	private static void loadTransitionFrames(int color) {
		// Built only when drawing is enabled and not built yet; if it is never built the array
		// stays null and animate reports finished at once.
		if (GameCanvas.isDrawingEnabled() && transitionFrames == null) {
			// 1024 = 32 * 32 pixels; the same buffer is refilled for each frame with
			// Util.fillPalette, whose second argument runs 0, 8, ... 104.
			int[] pixels = new int[1024];
			transitionFrames = new GameImage[14];
			for (int i = 0; i < transitionFrames.length; ++i) {
				Util.fillPalette(pixels, i * 8, color);
				transitionFrames[i] = GameImage.createRGBImage(pixels, 32, 32, true);
			}
		}
	}

	private static void releaseTransitionFrames() {
		transitionFrames = null;
	}

	/**
	 * <p>Draws the next frame of the animation over the whole screen
	 * @return true once the animation has finished or no frames are available
	 */
	public boolean animate(boolean forward, int color) {
		// The colour only matters when frames are built; during a run it has no effect.
		loadTransitionFrames(color);
		boolean finished = false;
		if (transitionFrames == null) {
			finished = true;
		} else {
			// A new run starts at frame 0 going forward or at the last frame (13) going backward.
			if (animationDone) {
				if (forward) {
					frameIndex = 0;
				} else {
					frameIndex = transitionFrames.length - 1;
				}

				animationDone = false;
			}

			// The 32x32 frame is tiled over the whole screen.
			this.drawImageFullScreen(transitionFrames[frameIndex]);
			// frameTick reaches 1 on every call and is reset, so the index moves each call; a
			// forward run draws frames 0..13 over 14 calls and the 14th returns true.
			++frameTick;
			if (frameTick >= 1) {
				frameTick = 0;
				if (forward) {
					++frameIndex;
					if (frameIndex >= transitionFrames.length) {
						// frameIndex is left at 14 after a forward run and at -1 after a backward
						// run; getCurrentIndex reports these values.
						animationDone = true;
					}
				} else {
					--frameIndex;
					if (frameIndex < 0) {
						animationDone = true;
					}
				}
			}

			// Frames are dropped once the run ends, so the next call starts fresh and rebuilds
			// them with its own colour.
			if (animationDone) {
				releaseTransitionFrames();
			}

			finished = animationDone;
		}

		return finished;
	}

	/**
	 * <p>0 and 20 are valid; otherwise exactly one vertical and exactly one horizontal anchor bit
	 */
	private static boolean isValidAnchor(int flags) {
		// Vertical mask 0x32 holds VCENTER 2, TOP 16 and BOTTOM 32; horizontal mask 0xd holds
		// HCENTER 1, LEFT 4 and RIGHT 8. v & (v-1) == 0 tests for one bit, so 40 passes, 48
		// (TOP|BOTTOM) fails, and 68 (BASELINE|LEFT) fails as 64 is in neither mask.
		if (flags != 20 && flags != 0) {
			int vertical = flags & 0x32;
			boolean valid = vertical != 0 && (vertical & vertical - 1) == 0;
			if (valid) {
				int horizontal = flags & 0xd;
				valid = horizontal != 0 && (horizontal & horizontal - 1) == 0;
			}
			return valid;
		}
		return true;
	}

	/**
	 * @see Graphics#drawRegion
	 */
	public void drawImageRegionAnchored(GameImage img, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int flags) {
		if (flags == 0) {
			flags = 20;
		} else if (!isValidAnchor(flags)) {
			throw new IllegalArgumentException();
		}

		int posX = x;
		if ((flags & 4) != 4) {
			if ((flags & 8) == 8) {
				posX -= srcWidth;
			} else if ((flags & 1) == 1) {
				posX -= srcWidth >> 1;
			}
		}

		int posY = y;
		if ((flags & 16) != 16) {
			if ((flags & 32) == 32) {
				posY -= srcHeight;
			} else if ((flags & 2) == 2) {
				posY -= srcHeight >> 1;
			}
		}

		// A whole untransformed image uses drawImage; everything else uses drawRegion with the
		// mapped transform and anchor 20, anchored on the untransformed source size.
		if (transform == 0 && srcX == 0 && srcY == 0 && srcWidth == img.getWidth() && srcHeight == img.getHeight()) {
			this.graphics.drawImage(img.getImage(), posX + this.translateX, posY + this.translateY, 20);
		} else {
			this.graphics
					.drawRegion(img.getImage(), srcX, srcY, srcWidth, srcHeight, this.getRegionTransform(transform), posX + this.translateX, posY + this.translateY,
							20);
		}
	}
	
	/**
	 * <p>Main draw bitmap font method, call it in rendering module
	 * 
	 * @param data - text string to draw
	 * @param x
	 * @param y
	 * @param flags
	 * @see #drawBitmapStringCentered
	 */
	public void drawBitmapString(String data, int x, int y, int flags) {
		// No anchor check; each bit applies on its own: RIGHT subtracts the width, HCENTER half of
		// it, BOTTOM the height, VCENTER or BASELINE (64) half of it. Flags 3 with width 40 and
		// height 16 move the start 20 left and 8 up.
		int length = data.length();
		int offsetX = 0;
		int width = measureString(data);
		if ((flags & 8) != 0) {
			x -= width;
		}

		if ((flags & 32) != 0) {
			y -= this.getFontHeight();
		}

		if ((flags & 1) != 0) {
			x -= width >> 1;
		}

		if ((flags & 2) != 0 || (flags & 64) != 0) {
			y -= this.getFontHeight() >> 1;
		}

		x += this.translateX;
		y += this.translateY;

		// Each character is copied into currentGlyph and plotted in the current colour; advances
		// follow the same rule as measureString, so anchoring and drawing agree.
		for (int i = 0; i < length; ++i) {
			char c = data.charAt(i);
			this.loadGlyph(c);
			if (c < 127) {
				this.drawGlyph(this.graphics, x + offsetX, y);
				offsetX += this.asciiCharWidth;
			} else {
				this.drawGlyph(this.graphics, x + offsetX, y);
				offsetX += this.fontSizes[0];
			}
		}
	}

	// ***** BITMAP FONT METHODS *****
	/**
	 * @see #drawBitmapString
	 * @see #drawColoredString
	 */
	public void drawBitmapStringWithColor(String data, int x, int y, int flags, int color) {
		this.setColor(color);
		this.drawBitmapString(data, x, y, flags);
	}
	
	/**
	 * <p>Loads a .kdmf bitmap font resource into the glyph tables
	 * @see #drawGlyph
	 * @see #loadGlyph
	 */
	public void loadFont(String fontName) {
		try {
			// Read in order: rows byte, bytes-per-row byte, two-byte big-endian glyph count, that
			// many two-byte chars, ASCII advance byte, two size bytes, then the bitmap bytes. It
			// must run before any bitmap font method, since those read the arrays it fills.
			InputStream in = this.getClass().getResourceAsStream("/" + fontName + ".kdmf");
			// dataIn wraps in, so reads through either advance the same stream in order.
			DataInputStream dataIn = new DataInputStream(in);
			this.glyphRows = in.read();
			this.glyphBytesPerRow = in.read();
			this.glyphSize = this.glyphRows * this.glyphBytesPerRow;
			this.currentGlyph = new int[this.glyphSize];
			// e.g. bytes 0x01 0x2C give 300 glyphs.
			this.glyphCount = (in.read() << 8) + in.read();
			this.glyphDataSize = this.glyphCount * this.glyphRows * this.glyphBytesPerRow;

			for (int i = 0; i < this.glyphCount; ++i) {
				char ch = dataIn.readChar();
				// A character's position in charset is its glyph index in glyphData; the string is
				// appended to, not reset.
				this.charset = this.charset + ch;
			}

			this.asciiCharWidth = in.read();
			this.fontSizes = new int[2];

			for (int i = 0; i < 2; ++i) {
				this.fontSizes[i] = in.read();
			}

			this.glyphData = new int[this.glyphDataSize];

			for (int i = 0; i < this.glyphDataSize; ++i) {
				this.glyphData[i] = in.read();
			}

			System.out.println("load MatrixFontData Success!");
			dataIn.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Plots every set bit of the current glyph, 8 pixels per byte
	private void drawGlyph(Graphics g, int x, int y) {
		// Bit b tests mask 128 >> b, so the most significant bit is the leftmost pixel: 0x80 in
		// byte column 0 plots x+0 and 0x01 plots x+7.
		for (int row = this.glyphRows; --row > -1; ) {
			for (int col = this.glyphBytesPerRow; --col > -1; ) {
				for (int bit = 8; --bit > -1; ) {
					if ((this.currentGlyph[row * this.glyphBytesPerRow + col] & 128 >> bit) != 0) {
						// Drawn on the raw Graphics with one-pixel lines; drawBitmapString has
						// already added the translation.
						g.drawLine(x + col * 8 + bit, y + row, x + col * 8 + bit, y + row);
					}
				}
			}
		}
	}

	// Characters missing from the charset use the last glyph
	private void loadGlyph(char c) {
		// A character not in charset gets the last glyph; e.g. glyph 3 with 32-byte glyphs is
		// copied from offset 96.
		int index = this.charset.indexOf(c);
		if (index == -1) {
			System.arraycopy(this.glyphData, (this.glyphCount - 1) * this.glyphSize, this.currentGlyph, 0, this.glyphSize);
		} else {
			System.arraycopy(this.glyphData, index * this.glyphSize, this.currentGlyph, 0, this.glyphSize);
		}

	}

	/**
	 * @see #drawBitmapString
	 * @see #getFontHeight
	 */
	public int measureString(String text) {
		// Sum of per-character advances; e.g. "Hi" with asciiCharWidth 6 gives 12, and an empty
		// string 0.
		int length = text.length(),
		totalWidth = 0;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) < 127) {
				totalWidth += this.asciiCharWidth;
			} else {
				totalWidth += this.fontSizes[0];
			}
		}

		return totalWidth;
	}

	public int measureChar(char c) {
		if (c < 127) {
			return this.asciiCharWidth;
		} else {
			return this.fontSizes[0];
		}
	}
	
	/**
	 * @see #drawBitmapString
	 * @see #measureString
	 */
	public int getFontHeight() {
		// The second size byte read by loadFont.
		return this.fontSizes[1];
	}

	// ***** NAMES USED BY CALLERS *****

	/** @see #drawColoredString */
	public int drawString(String text, int x, int y, int flags, int color) {
		// Returns the previous colour, as drawColoredString does.
		return this.drawColoredString(text, x, y, flags, color);
	}

	/** @see #drawLineColored(int, int, int, int, int) */
	public int drawLine(int x1, int y1, int x2, int y2, int color) {
		return this.drawLineColored(x1, y1, x2, y2, color);
	}

	/** @see #drawLine(int, int, int, int) */
	/** @see #drawImageCentered; the last argument is not used */
	public void drawImageRect(GameImage img, int x, int y, int w, int h, int color) {
		// The colour argument is not used; the image is centred on the box.
		this.drawImageCentered(img, x, y, w, h);
	}

	/** Frame index of the transition animation */
	public int getCurrentIndex() {
		// Static, so every instance sees the same value.
		return frameIndex;
	}

	public String toString() {
		// Diagnostic text; clip x and y are shown in local coordinates.
		return "[Graphics] Color:" + this.getColor() + " TranslateX:" + this.getTranslateX() + " TranslateY:" + this.getTranslateY() + " ClipX:" + this.getClipX() + " ClipY:" + this.getClipY() + " ClipWidth:" + this.getClipWidth() + " ClipHeight:" + this.getClipHeight() + " Font:" + this.getFont() + " GrayScale:" + this.getGrayScale() + " StrokeStyle:" + this.getStrokeStyle() + " NumberOfInstance:" + instanceCount;
	}
}
