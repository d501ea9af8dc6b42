/*
 * Loads a font resource made of 6-byte glyph records followed by PNG data, and keeps the metrics
 * in a 256-entry table indexed by character code. It draws strings by clipping one sheet image to
 * each glyph's cell. draw turns the anchor into a top-left origin using stringWidth and the font
 * size, then drawGlyphs walks the characters. Both map a few typographic Unicode marks to ASCII
 * and skip other codes above 0xFF. A character without a record is skipped through a caught
 * NullPointerException, and the caller's clip is saved before drawing and restored afterwards.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image;
    /**
     * Nominal pixel height, used for vertical anchoring in draw and as the fallback width in
     * charWidth.
     */
    private int size;
    /**
     * Each non-null entry is {sheet x, sheet y, width, height, vertical offset from the line top},
     * all unsigned bytes; codes the font has no record for stay null.
     */
    private int[][] glyphs;
    private int spacing;

    private BitmapFont(String name, int size) throws IOException {
            spacing = 1;
            this.size = size;

            InputStream in = this.getClass().getResourceAsStream(name);
            if (in == null)
                throw new IOException();
            
            int length = 0;
            try {
                // available() only sizes the buffer; the real length is taken from the copied
                // bytes.
                length = in.available();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream(length);
            try {
                for (int b; (b = in.read()) != -1; )
                    bytes.write(b);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            final byte[] buf = bytes.toByteArray();
            length = buf.length;
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            glyphs = new int[256][];

            // Glyph records of 6 bytes each precede the PNG image data
            int i;
            // A record is the character code followed by its five metrics. The scan stops at the
            // first 6-byte boundary whose four bytes match the start of the PNG signature, so the
            // glyph block must be a whole multiple of 6 bytes.
            for (i = 0; (buf[i] & 0xFF) != 0x89
			    || (buf[i + 1] & 0xFF) != 0x50
			    || (buf[i + 2] & 0xFF) != 0x4E
			    || (buf[i + 3] & 0xFF) != 0x47; i += 6) {
                final int ch = buf[i] & 0xFF;
                glyphs[ch] = new int[5];
                glyphs[ch][0] = buf[i + 1] & 0xFF;
                glyphs[ch][1] = buf[i + 2] & 0xFF;
                glyphs[ch][2] = buf[i + 3] & 0xFF;
                glyphs[ch][3] = buf[i + 4] & 0xFF;
                glyphs[ch][4] = buf[i + 5] & 0xFF;
            }

            // Everything from the signature to the end is the glyph sheet image.
            final byte[] iBuf = new byte[length - i];
            System.arraycopy(buf, i, iBuf, 0, length - i);
            image = Image.createImage(iBuf, 0, iBuf.length);
    }

    /**
     * Throws IOException when the resource cannot be found.
     */
    public static BitmapFont load(String name, int size) throws IOException {
	return new BitmapFont(name, size);
    }

    /**
     * The horizontal and the vertical parts of the anchor must each be exactly one flag. Zero or
     * combined flags such as LEFT|RIGHT, BASELINE, or a null string all throw and are swallowed,
     * so nothing is drawn.
     */
    public final void draw(Graphics g, String str, int x, int y, int anchor) {
        try {
            switch (anchor & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) {
                case Graphics.HCENTER:
                case Graphics.LEFT:
                case Graphics.RIGHT:
                    switch (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) {
                        case Graphics.VCENTER:
                        case Graphics.TOP:
                        case Graphics.BOTTOM:
                            int width = stringWidth(str);
                            // Example: width 40 with HCENTER at x=100 gives newX=80; RIGHT gives
                            // 60.
                            int newX = x + ((anchor & Graphics.RIGHT) != 0 ? -width : ((anchor & Graphics.HCENTER) != 0 ? -(width >> 1) : 0));
                            // Example: BOTTOM with size 14 at y=50 gives newY=36; VCENTER gives
                            // 43.
                            int newY = y + ((anchor & Graphics.BOTTOM) != 0 ? -size : ((anchor & Graphics.VCENTER) != 0 ? -(size >> 1) : 0));
                            drawGlyphs(g, str, newX, newY, spacing);
                            return;
                    }

                    throw new IllegalArgumentException();
            }

            throw new IllegalArgumentException();
        }
        catch (IllegalArgumentException iae) {
            // invalid anchor: draw nothing
        }
        catch (NullPointerException npe) {
            // missing text: draw nothing
        }
    }

    /**
     * x is the pen offset from newX, advanced after each drawn glyph.
     */
    private void drawGlyphs(Graphics g, String str, int newX, int newY, int spacing) {
        final int[] clip = new int[4];

        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();

        int x = 0;
        for (int i = 0; i < str.length(); ++i) {
			int chr = str.charAt(i);

                try {
                    // Right single quote, en dash and both curly double quotes map to ASCII; any
                    // other code above 0xFF is skipped without advancing the pen.
                    if (chr > 0xFF) {
						if (chr == 0x2019) {
							chr = '\'';
						}
						else if (chr == 0x2013) {
							chr = '-';
						}
						else if (chr == 0x201C) {
							chr = '\"';
						}
                                                else if (chr == 0x201D){
                                                chr = '\"';
                                                    }
						else {
    						continue;
						}
                    }

                           // A space gets 5 extra pixels before its own glyph; if the font has no
                           // space record, the lookup below throws and the space advances by just
                           // those 5.
                           if (chr==32) {
                                  x +=5;    
                                }

                            int[] crop = new int[4];
                            // The crop is the intersection of the caller's clip and this glyph's
                            // cell, so only this glyph shows from the sheet; e.g. a clip spanning
                            // x 0–100 and a 10-wide glyph at 95 give a crop width of 5.
                            crop[0] = clip[0] > newX + x ? clip[0] : newX + x;
                            crop[1] = clip[1] > newY + glyphs[chr][4] ? clip[1] : newY + glyphs[chr][4];
                            crop[2] = (clip[0] + clip[2] < newX + x + glyphs[chr][2] ? clip[0] + clip[2] : newX + x
                                    + glyphs[chr][2])
                                    - crop[0];
                            crop[3] = (clip[1] + clip[3] < newY + glyphs[chr][4] + glyphs[chr][3] ? clip[1] + clip[3]
                                    : newY + glyphs[chr][4] + glyphs[chr][3])
                                    - crop[1];

                            g.setClip(crop[0], crop[1], crop[2], crop[3]);

                            // Shifts the whole sheet so the glyph's sheet corner lands at the pen
                            // position, lowered by the vertical offset.
                            g.drawImage(image, newX + x - glyphs[chr][0],
                                    newY - glyphs[chr][1] + glyphs[chr][4], Graphics.LEFT | Graphics.TOP);
                            x += glyphs[chr][2] + spacing;
                }
                        catch (NullPointerException npe){
                            // no glyph for this character
                            }

	}
        // Restore the old clip
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Applies no Unicode mapping, and a space adds 3 extra pixels. A missing glyph, or a code
     * above 0xFF that indexes out of range, falls back to size/2, e.g. 7 for size 14.
     */
    public final int charWidth(char chr) {
        try {
            if (chr==32)
                return (glyphs[chr][2] + spacing)+3;
            else
            return glyphs[chr][2] + spacing;
        }
                catch (Exception e){
                    return size/2 ;
                }
    }

    /**
     * Uses the same mapping and space rule as drawGlyphs, so anchoring matches the drawn width.
     */
    private int stringWidth(String str) {
        int width = 0;
        
        for (int i = 0; i < str.length(); ++i)
        {
            try{
                int chr = str.charAt(i);
                if (chr > 0xFF) {
                    if (chr == 0x2019)
                        chr = '\'';
                    else if (chr == 0x2013)
                        chr = '-';
                    else if (chr == 0x201C || chr == 0x201D)
                        chr = '\"';
                    else
                        continue;
                }
                if (chr==' ')
                    width += 5+glyphs[chr][2]+spacing;
                else
                width += glyphs[chr][2] + spacing;
            }
            catch(NullPointerException npe){
                // no glyph for this character
            }
        }
        // Drops the trailing spacing: two 6-wide glyphs with spacing 1 give 6+1+6+1-1 = 13; an
        // empty string gives -1.
        return width - spacing;
    }
}
