/*
 * Wraps an LCDUI Graphics, Image or Font so that drawing calls can be chained. It adds palette
 * lookups, clipping, gradients, frames and packed icon drawing. A Painter that holds a Graphics
 * does the drawing, while ones built from an Image, or from a font style and size, serve as
 * sources passed to drawImage and setFont. No constructor sets graphics, so that field must be
 * assigned before any drawing method runs. Text drawing and substring measuring first call
 * MainController.onShow.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI painter, a wrapper for LCDUI classes
 */
public final class Painter {

    public Graphics graphics;
    public Image image;
    public Font font;

    public Painter() {
    }

    public Painter(final Image image) {
        this.image = image;
    }

    /**
     * Only the font is set, using the proportional face with the given style and size.
     */
    public Painter(final int style, int size) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
    }

    public final Painter setColor(final int color) {
        graphics.setColor(color);
        return this;
    }

    /**
     * @return the average of 25 and 26 colors from palette (the title gradient start and the current tab).
     */
    public static final int currentTabEdgeColor() {
        final int n = getPaletteColor(25);
        final int n2 = getPaletteColor(26);

        // Each channel is masked, summed and halved on its own, so carries never spill into the
        // next channel. For example, red 0xFF0000 and 0x000000 sum to 0xFF0000, halve to 0x7F8000
        // and mask to 0x7F0000.
        return (0xFF0000
                & ((n & 0xFF0000)
                + (n2 & 0xFF0000)) / 2)
                + (0xFF00
                & ((n & 0xFF00)
                + (n2 & 0xFF00)) / 2)
                + (0xFF
                & ((n & 0xFF)
                + (n2 & 0xFF)) / 2);
    }

    /**
     * @return the average of 25 and 27 colors from palette (the title gradient start and the other tabs).
     */
    public static final int otherTabEdgeColor() {
        final int n = getPaletteColor(25);
        final int n2 = getPaletteColor(27);

        return (0xFF0000
                & ((n & 0xFF0000)
                + (n2 & 0xFF0000)) / 2)
                + (0xFF00
                & ((n & 0xFF00)
                + (n2 & 0xFF00)) / 2)
                + (0xFF & ((n & 0xFF)
                + (n2 & 0xFF)) / 2);
    }

    public static final int getPaletteColor(final int index) {
        // Palette entries sit 8 apart starting at 3838, shifted by the value stored at 0x48; for
        // example, index 25 reads entry 4038 plus that offset.
        return GlobalState.getInt(3838 + (index << 3)
                + GlobalState.getInt(0x48));
    }

    public final Painter setPaletteColor(final int index) {
        graphics.setColor(getPaletteColor(index));
        return this;
    }

    /**
     * Set the clip to fit within given boundaries
     * @param left
     * @param top
     * @param width
     * @param height
     * @return true when the rectangle is partially or fully visible and clip is
     * set, or false otherwise
     */
    public final boolean clipTo(int left, int top, int width, int height) {
        final Graphics graph = graphics;
        final int clipX = graph.getClipX();
        final int clipY = graph.getClipY();
        final int clipWidth = graph.getClipWidth();
        final int clipHeight = graph.getClipHeight();

        // A rectangle lying entirely outside the current clip returns false and leaves the clip
        // unchanged.
        if (left + width < clipX || top + height < clipY
                || left > clipX + clipWidth || top > clipY + clipHeight) {
            return false;
        }

        // The right and bottom edges are cut to the clip first, then the left and top. For
        // example, clip (0,0,100,100) and rect (-10,20,50,200) becomes (0,20,40,80).
        if (clipX + clipWidth < left + width) {
            width = clipX + clipWidth - left;
        }
        if (clipY + clipHeight < top + height) {
            height = clipY + clipHeight - top;
        }

        if (clipX > left) {
            width -= clipX - left;
            left = clipX;
        }
        // A size of zero or less after trimming also returns false, as with a rectangle that only
        // touches the clip edge.
        if (width <= 0) {
            return false;
        }

        if (clipY > top) {
            height -= clipY - top;
            top = clipY;
        }
        if (height <= 0) {
            return false;
        }

        graph.setClip(left, top, width, height);
        return true;
    }

    public final Painter setClip(final int left, final int top,
            final int width, final int height) {
        graphics.setClip(left, top, width, height);
        return this;
    }

    public final Painter drawLine(final int startX, final int startY,
            final int endX, final int endY) {
        graphics.drawLine(startX, startY, endX, endY);
        return this;
    }

    public final Painter fillRect(final int left, final int top,
            final int width, final int height) {
        graphics.fillRect(left, top, width, height);
        return this;
    }

    public final Painter drawRect(final int left, final int top,
            final int width, final int height) {
        graphics.drawRect(left, top, width, height);
        return this;
    }

    public final Painter setFont(final Painter from) {
        graphics.setFont(from.font);
        return this;
    }

    public final Painter drawText(final String text, final int x, int y,
            final int anchor) {
        // Text is drawn only when y is above 0 and below the limit stored at 0x567; otherwise
        // nothing is drawn, but the call still returns this for chaining.
        MainController.onShow();

        if (y > 0) {
            if (y < GlobalState.getInt(0x567)) {
                graphics.drawString(text, x, y, anchor);
            }
        }
        return this;
    }

    public final Painter drawSubstring(final String text, final int offset,
            final int len, int x, int y) {
        MainController.onShow();

        if (y > 0) {
            if (y < GlobalState.getInt(0x567)) {
                // Anchor 0x14 is TOP|LEFT.
                graphics.drawSubstring(text, offset, len, x, y, 0x14);
            }
        }
        return this;
    }

    public final int textWidth(final String text) {
        // Null text measures 0.
        return text != null ? font.stringWidth(text) : 0;
    }

    public final int substringWidth(final String text,
            final int offset, final int len) {
        MainController.onShow();

        // Lengths of zero or less measure 0 without touching the font.
        return len > 0 ? font.substringWidth(text, offset, len) : 0;
    }

    public final void drawImage(final Painter from, final int x, final int y) {
        // Anchor 20 is TOP|LEFT.
        this.graphics.drawImage(from.image, x, y, 20);
    }

    public final Painter drawIcons(int icons, final int x, final int y) {
        Painter painter = this;
        int rest;
        // A value packs several tiles in 16-bit parts, drawn low part first at the same position.
        // For example, 0xfb0100 draws tile 0x100 and then tile 0xfb.
        while ((rest = icons >>> 0x10) != 0) {
            painter = painter.drawIcons(icons & 0xFFFF, x, y);
            icons = rest;
        }
        // Bit 0x4000 marks a tile that is skipped while flag 0x56c is set; the bit is cleared
        // before the tile is drawn.
        if ((icons & 0x4000) == 0 || !GlobalState.isSet(0x56c)) {
            MainController.drawTile(painter.graphics, icons & 0xFFFFBFFF, x, y);
        }
        return painter;
    }

    /**
     * Get the tile's row height; symbol 247 uses a lower height.
     * 
     * @param symbolId
     * @return height
     */
    public static final int getRowHeight(int symbolId) {
        return symbolId == 247 ? 6 : 16;
    }

    /**
     * Fill a rectangular area with given gradient.
     * @param left
     * @param top
     * @param width
     * @param height
     * @param from
     * @param to
     * @param solid fill with the from color only
     */
    public final void fillGradient(final int left, final int top,
            final int width, final int height,
            final int from, final int to, final boolean solid) {
        if (solid) {
            graphics.setColor(from);
            graphics.fillRect(left, top, width, height);
        } else {
            for (int i = 0; i < height; ++i) {
                // Weights are in 256ths of the row position. With height 4, row 2 gets 128 of each
                // color, an even blend, and the last row still keeps 64 of from.
                final int toWeight = (i << 8) / height;
                final int fromWeight = 256 - toWeight;
                // Each channel's weighted sum fits in 16 bits, so dividing by 256 into position
                // means shifting red up 8, masking green in place and shifting blue down 8.
                graphics.setColor(((from >> 16 & 0xFF) * fromWeight
                        + (to >> 16 & 0xFF) * toWeight << 8 & 0xFF0000)
                        + ((from >> 8 & 0xFF) * fromWeight
                        + (to >> 8 & 0xFF) * toWeight & 0xFF00)
                        + ((from & 0xFF) * fromWeight
                        + (to & 0xFF) * toWeight >> 8 & 0xFF));
                // A zero-height drawRect paints a single row of pixels.
                graphics.drawRect(left, top + i, width, 0);
            }
        }
    }

    public final void drawBorder(final int left, final int top, final int width, final int height) {
        // The inner fill leaves a 1-pixel ring of color 49 around a 3-pixel margin of color 43,
        // and color 43 covers the inner area too.
        this.setPaletteColor(49);
        this.fillRect(left - 4, top - 4, width + 8, height + 8);
        this.setPaletteColor(43);
        this.fillRect(left - 3, top - 3, width + 6, height + 6);
    }

    /**
     * Fill an area with a palette color or the background image,
     * optionally with a border.
     * @param left
     * @param top
     * @param width
     * @param height
     * @param color palette index of the fill
     * @param useImage draw the background image instead of the fill
     * @param bordered 
     */
    public final void drawFrame(final int left, final int top, final int width, final int height,
            final int color, final boolean useImage, final boolean bordered) {
        final Graphics graphics = this.graphics;
        if (!useImage) {
            this.setPaletteColor(color);
            graphics.fillRect(left, top, width, height);
        } else {
            try {
                // After this branch the clip stays set to the rectangle. Any failure while drawing
                // the image leaves the area unfilled.
                graphics.setClip(left, top, width, height);
                graphics.drawImage(GlobalState.getImage(), 0, 0, 20);
            } catch (Throwable t) {
            }
        }
        if (bordered) {
            this.setPaletteColor(13);
            // drawRect spans width+1 pixels, hence the -1 to stay inside the area.
            graphics.drawRect(left, top, width - 1, height - 1);
        }
    }
}
