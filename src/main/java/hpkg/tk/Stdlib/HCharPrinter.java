/*
 * Draws text into voxel images by copying glyph pixels from a font bitmap laid out as a grid of
 * equal cells. createCharPrinter loads one of four bundled font images and builds a printer from a
 * table of (character, column, row) triples. getFontImageOf turns a character into a cropped view
 * of its cell, printChar stamps that view into one z plane of a target image, and printString
 * repeats this at a fixed horizontal pitch. The glyph table and cell geometry are set once in the
 * constructor and only read afterwards, while main and expand are standalone drivers that build
 * images, draw or copy into them and write them out.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mi.HMappedImage;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pixels.HCroppingPixels;
import hpkg.fund.pixels.HPixelMacro;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The constructor is package-private, so code outside this package gets instances through
 * createCharPrinter; no method changes the fields after construction, so one printer can be reused
 * for any number of strings.
 */
public class HCharPrinter {

        /**
         * Pixel offset of the grid's top-left corner inside the font image; font type 2 sets the y
         * offset to 33 so its grid starts below the first 33 pixel rows.
         */
        private int fontStartX;
        private int fontStartY;
        /**
         * Cell size in pixels; a glyph in column c starts at fontStartX + c * fontWidth, and a
         * glyph in row r at fontStartY + r * fontHeight.
         */
        private int fontWidth;
        private int fontHeight;
        /**
         * Pixels trimmed from every side of a cell before use, so a cropped glyph is 2 * shrink
         * narrower and shorter than its cell; all built-in fonts pass 0.
         */
        private int fontImageShrinkX;
        private int fontImageShrinkY;

        private HPixels fontImage = null;
        /**
         * Ordered glyph table searched linearly from the front, so when a character appears more
         * than once the earliest entry wins.
         */
        private HObjLine<CharData> charData = new HSimpleObjLine<>();
        /**
         * Glyph of the space character, used both as the fallback for characters with no entry and
         * as the advance width in printString.
         */
        private HPixels blankFontImage;

        // cdata holds triples of (character, column, row) locating each glyph in the font image
        HCharPrinter(HPixels fontImage, int left, int top,
                     int fontWidth, int fontHeight,
                     int shrinkX, int shrinkY,
                     Object... cdata) throws HStdlibException {
            this.fontStartX = left;
            this.fontStartY = top;
            this.fontImage = fontImage;
            this.fontWidth = fontWidth;
            this.fontHeight = fontHeight;
            this.fontImageShrinkX = shrinkX;
            this.fontImageShrinkY = shrinkY;

            // cdata must hold a multiple of three values in the order Character, Integer, Integer;
            // any other length or type makes the index or cast below throw. createCharPrinter
            // supplies these by varargs autoboxing of char and int literals.
            for (int i=0; i<cdata.length; i+=3) {
                // ccc is the character, jjj its column and iii its row, in the triple order the
                // comment above describes.
                char ccc = (Character)cdata[i+0];
                int jjj = ((Integer)cdata[i+1]).intValue();
                int iii = ((Integer)cdata[i+2]).intValue();
                charData.add(new CharData(ccc, jjj, iii));
            }
            // blankFontImage is still null here, so if no triple maps ' ' then getFontImageOf
            // returns null and the check below rejects the font; every table in createCharPrinter
            // includes a space entry.
            blankFontImage = getFontImageOf(' ');
            if (blankFontImage == null) {
                throw new HStdlibException("Blank font is not found");
            }
        }

        /**
         * Builds a fresh cropping view over the matching cell on every call rather than caching
         * it. Characters with no entry, including any non-ASCII ones, get the space glyph instead
         * of null once construction has finished.
         */
        public HPixels getFontImageOf(char c) {
            for (int q = 0; q < charData.size(); q++) {
                CharData cdata = charData.get(q);
                if (cdata.cc == c) {
                    // The -1 in x2 and y2 keeps the far corner on the cell's last pixel rather
                    // than the next cell's first. Example for font type 2 (start 0,33, cell 8x16,
                    // no shrink) and 'A' at column 1, row 2: x1 = 8, y1 = 33 + 32 = 65, x2 = 16 -
                    // 1 = 15, y2 = 33 + 48 - 1 = 80.
                    int x1 = fontStartX + (0 + cdata.cj) * fontWidth + fontImageShrinkX;
                    int y1 = fontStartY + (0 + cdata.ci) * fontHeight + fontImageShrinkY;
                    int x2 = fontStartX + (1 + cdata.cj) * fontWidth - 1 - fontImageShrinkX;
                    int y2 = fontStartY + (1 + cdata.ci) * fontHeight - 1 - fontImageShrinkY;
                    HPixels hp = new HCroppingPixels(fontImage, x1, y1, x2, y2);
                    return hp;
                }
            }
            return blankFontImage;
        }

        // A negative col paints the glyph background instead of its strokes.
        public HVoxels printChar(char c, HVoxels image, int x, int y, int z, int col) {
            // Never null after construction, because unknown characters fall back to
            // blankFontImage.
            HPixels hp = this.getFontImageOf(c);
            for (int j=0; j<hp.ysize(); j++) {
                for (int i=0; i<hp.xsize(); i++) {
                    int xxx = i + x;
                    int yyy = j + y;
                    // Both bounds checks clip: glyph pixels that land outside the target at (x +
                    // i, y + j, z) are skipped without raising, so text may run off any edge of
                    // the image.
                    if (hp.checkIndex(i,j) && image.checkIndex(xxx,yyy,z)) {
                        // Only the low 8 bits of a glyph pixel decide ink versus background; a
                        // pixel counts as ink when those bits are nonzero.
                        int colf = hp.getValue(i,j) & 0xFF;
                        // With col >= 0 only ink pixels are written and the target's background
                        // stays as it was; with col < 0 only background pixels are written, so the
                        // strokes keep whatever the target held. Example: col = -0x00FF0000 fills
                        // every zero glyph pixel with 0x00FF0000. col = 0 falls in the first case
                        // and paints strokes with value 0.
                        if(((colf!= 0) && (col>=0)) ||((colf==0) && (col<0))) {
                            image.setValue(xxx,yyy,z,Math.abs(col));
                        }
                    }
                }
            }

            // Returns the same image object it was given, modified in place, so calls can be
            // chained.
            return image;
        }

        /**
         * Draws characters left to right on one line without wrapping or line breaks; y and z stay
         * fixed for the whole string, and x is a local copy, so the caller's value is unchanged.
         */
        public HVoxels printString(String str, HVoxels image, int x, int y, int z, int col) {
            // The pitch is the space glyph's width. Every glyph is cut with the same cell size and
            // shrink, so one width fits all, and the fifth character starts 4 * dx to the right of
            // the given x.
            int dx = blankFontImage.xsize();
            for (int q=0; q<str.length(); q++) {
                printChar(str.charAt(q), image, x, y, z, col);
                x += dx;
            }
            return image;
        }

        /**
         * Returns a printer for fontType 0 to 3 and null for any other value, so callers must
         * check the result. Each branch reads a font image from a resource resolved relative to
         * this class's package; if the resource is absent, getResource returns null and openStream
         * throws NullPointerException, while read errors surface through the declared exceptions.
         */
        public static HCharPrinter createCharPrinter(int fontType) throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException, IOException, HStdlibException {
            HCharPrinter cp = null;
            if (fontType == 0) {
                // Font type 0 uses 16x16 cells, 32 per row, holding ASCII 32 to 126 in code order
                // across three rows, so column = (code - 32) mod 32 and row = (code - 32) / 32;
                // for example 'A' (65) gives 33, which is column 1, row 1, and '~' (126) gives 94,
                // which is column 30, row 2.
                URL url = HCharPrinter.class.getResource("fontImages/font.HPKG.mi");
                HMappedImage hmi = new HMappedImage();
                hmi.readVoxels(new DataInputStream(new BufferedInputStream(url.openStream())));

                // After the image come left, top, cell width, cell height, shrinkX and shrinkY,
                // then the glyph triples.
                cp = new HCharPrinter(hmi,
                                      0, 0, 16, 16, 0, 0,
                                      ' ',  0, 0,
                                      '!',  1, 0,
                                      '"',  2, 0,
                                      '#',  3, 0,
                                      '$',  4, 0,
                                      '%',  5, 0,
                                      '&',  6, 0,
                                      '\'', 7, 0,
                                      '(',  8, 0,
                                      ')',  9, 0,
                                      '*', 10, 0,
                                      '+', 11, 0,
                                      ',', 12, 0,
                                      '-', 13, 0,
                                      '.', 14, 0,
                                      '/', 15, 0,
                                      '0', 16, 0,
                                      '1', 17, 0,
                                      '2', 18, 0,
                                      '3', 19, 0,
                                      '4', 20, 0,
                                      '5', 21, 0,
                                      '6', 22, 0,
                                      '7', 23, 0,
                                      '8', 24, 0,
                                      '9', 25, 0,
                                      ':', 26, 0,
                                      ';', 27, 0,
                                      '<', 28, 0,
                                      '=', 29, 0,
                                      '>', 30, 0,
                                      '?', 31, 0,
                                      '@',  0, 1,
                                      'A',  1, 1,
                                      'B',  2, 1,
                                      'C',  3, 1,
                                      'D',  4, 1,
                                      'E',  5, 1,
                                      'F',  6, 1,
                                      'G',  7, 1,
                                      'H',  8, 1,
                                      'I',  9, 1,
                                      'J', 10, 1,
                                      'K', 11, 1,
                                      'L', 12, 1,
                                      'M', 13, 1,
                                      'N', 14, 1,
                                      'O', 15, 1,
                                      'P', 16, 1,
                                      'Q', 17, 1,
                                      'R', 18, 1,
                                      'S', 19, 1,
                                      'T', 20, 1,
                                      'U', 21, 1,
                                      'V', 22, 1,
                                      'W', 23, 1,
                                      'X', 24, 1,
                                      'Y', 25, 1,
                                      'Z', 26, 1,
                                      '[', 27, 1,
                                      '\\',28, 1,
                                      ']', 29, 1,
                                      '^', 30, 1,
                                      '_', 31, 1,
                                      '`',  0, 2,
                                      'a',  1, 2,
                                      'b',  2, 2,
                                      'c',  3, 2,
                                      'd',  4, 2,
                                      'e',  5, 2,
                                      'f',  6, 2,
                                      'g',  7, 2,
                                      'h',  8, 2,
                                      'i',  9, 2,
                                      'j', 10, 2,
                                      'k', 11, 2,
                                      'l', 12, 2,
                                      'm', 13, 2,
                                      'n', 14, 2,
                                      'o', 15, 2,
                                      'p', 16, 2,
                                      'q', 17, 2,
                                      'r', 18, 2,
                                      's', 19, 2,
                                      't', 20, 2,
                                      'u', 21, 2,
                                      'v', 22, 2,
                                      'w', 23, 2,
                                      'x', 24, 2,
                                      'y', 25, 2,
                                      'z', 26, 2,
                                      '{', 27, 2,
                                      '|', 28, 2,
                                      '}', 29, 2,
                                      '~', 30, 2);
            } else if (fontType == 1) {
                // Font type 1 uses 32x32 cells in the same ASCII order but 16 per row across six
                // rows, so column = (code - 32) mod 16 and row = (code - 32) / 16; for example '0'
                // (48) gives 16, which is column 0, row 1.
                URL url = HCharPrinter.class.getResource("fontImages/part16-2.HPKG.mi");
                HMappedImage hmi = new HMappedImage();
                hmi.readVoxels(new DataInputStream(new BufferedInputStream(url.openStream())));

                cp = new HCharPrinter(hmi,
                                      0, 0, 32, 32, 0, 0,
                                      ' ',  0, 0,
                                      '!',  1, 0,
                                      '"',  2, 0,
                                      '#',  3, 0,
                                      '$',  4, 0,
                                      '%',  5, 0,
                                      '&',  6, 0,
                                      '\'', 7, 0,
                                      '(',  8, 0,
                                      ')',  9, 0,
                                      '*', 10, 0,
                                      '+', 11, 0,
                                      ',', 12, 0,
                                      '-', 13, 0,
                                      '.', 14, 0,
                                      '/', 15, 0,

                                      '0',  0, 1,
                                      '1',  1, 1,
                                      '2',  2, 1,
                                      '3',  3, 1,
                                      '4',  4, 1,
                                      '5',  5, 1,
                                      '6',  6, 1,
                                      '7',  7, 1,
                                      '8',  8, 1,
                                      '9',  9, 1,
                                      ':', 10, 1,
                                      ';', 11, 1,
                                      '<', 12, 1,
                                      '=', 13, 1,
                                      '>', 14, 1,
                                      '?', 15, 1,

                                      '@',  0, 2,
                                      'A',  1, 2,
                                      'B',  2, 2,
                                      'C',  3, 2,
                                      'D',  4, 2,
                                      'E',  5, 2,
                                      'F',  6, 2,
                                      'G',  7, 2,
                                      'H',  8, 2,
                                      'I',  9, 2,
                                      'J', 10, 2,
                                      'K', 11, 2,
                                      'L', 12, 2,
                                      'M', 13, 2,
                                      'N', 14, 2,
                                      'O', 15, 2,

                                      'P',  0, 3,
                                      'Q',  1, 3,
                                      'R',  2, 3,
                                      'S',  3, 3,
                                      'T',  4, 3,
                                      'U',  5, 3,
                                      'V',  6, 3,
                                      'W',  7, 3,
                                      'X',  8, 3,
                                      'Y',  9, 3,
                                      'Z', 10, 3,
                                      '[', 11, 3,
                                      '\\',12, 3,
                                      ']', 13, 3,
                                      '^', 14, 3,
                                      '_', 15, 3,

                                      '`',  0, 4,
                                      'a',  1, 4,
                                      'b',  2, 4,
                                      'c',  3, 4,
                                      'd',  4, 4,
                                      'e',  5, 4,
                                      'f',  6, 4,
                                      'g',  7, 4,
                                      'h',  8, 4,
                                      'i',  9, 4,
                                      'j', 10, 4,
                                      'k', 11, 4,
                                      'l', 12, 4,
                                      'm', 13, 4,
                                      'n', 14, 4,
                                      'o', 15, 4,

                                      'p',  0, 5,
                                      'q',  1, 5,
                                      'r',  2, 5,
                                      's',  3, 5,
                                      't',  4, 5,
                                      'u',  5, 5,
                                      'v',  6, 5,
                                      'w',  7, 5,
                                      'x',  8, 5,
                                      'y',  9, 5,
                                      'z', 10, 5,
                                      '{', 11, 5,
                                      '|', 12, 5,
                                      '}', 13, 5,
                                      '~', 14, 5
                    );
            } else if (fontType == 2) {
                // Font type 2 uses 8x16 cells in the same 16-per-row layout as type 1, but its
                // grid starts 33 pixels down the image, so row r begins at y = 33 + 16 * r.
                URL url = HCharPrinter.class.getResource("fontImages/76868.HPKG.mi");
                HMappedImage hmi = new HMappedImage();
                hmi.readVoxels(new DataInputStream(new BufferedInputStream(url.openStream())));

                cp = new HCharPrinter(hmi,
                                      0,33,  8, 16, 0, 0,
                                      ' ',  0, 0,
                                      '!',  1, 0,
                                      '"',  2, 0,
                                      '#',  3, 0,
                                      '$',  4, 0,
                                      '%',  5, 0,
                                      '&',  6, 0,
                                      '\'', 7, 0,
                                      '(',  8, 0,
                                      ')',  9, 0,
                                      '*', 10, 0,
                                      '+', 11, 0,
                                      ',', 12, 0,
                                      '-', 13, 0,
                                      '.', 14, 0,
                                      '/', 15, 0,

                                      '0',  0, 1,
                                      '1',  1, 1,
                                      '2',  2, 1,
                                      '3',  3, 1,
                                      '4',  4, 1,
                                      '5',  5, 1,
                                      '6',  6, 1,
                                      '7',  7, 1,
                                      '8',  8, 1,
                                      '9',  9, 1,
                                      ':', 10, 1,
                                      ';', 11, 1,
                                      '<', 12, 1,
                                      '=', 13, 1,
                                      '>', 14, 1,
                                      '?', 15, 1,

                                      '@',  0, 2,
                                      'A',  1, 2,
                                      'B',  2, 2,
                                      'C',  3, 2,
                                      'D',  4, 2,
                                      'E',  5, 2,
                                      'F',  6, 2,
                                      'G',  7, 2,
                                      'H',  8, 2,
                                      'I',  9, 2,
                                      'J', 10, 2,
                                      'K', 11, 2,
                                      'L', 12, 2,
                                      'M', 13, 2,
                                      'N', 14, 2,
                                      'O', 15, 2,

                                      'P',  0, 3,
                                      'Q',  1, 3,
                                      'R',  2, 3,
                                      'S',  3, 3,
                                      'T',  4, 3,
                                      'U',  5, 3,
                                      'V',  6, 3,
                                      'W',  7, 3,
                                      'X',  8, 3,
                                      'Y',  9, 3,
                                      'Z', 10, 3,
                                      '[', 11, 3,
                                      '\\',12, 3,
                                      ']', 13, 3,
                                      '^', 14, 3,
                                      '_', 15, 3,

                                      '`',  0, 4,
                                      'a',  1, 4,
                                      'b',  2, 4,
                                      'c',  3, 4,
                                      'd',  4, 4,
                                      'e',  5, 4,
                                      'f',  6, 4,
                                      'g',  7, 4,
                                      'h',  8, 4,
                                      'i',  9, 4,
                                      'j', 10, 4,
                                      'k', 11, 4,
                                      'l', 12, 4,
                                      'm', 13, 4,
                                      'n', 14, 4,
                                      'o', 15, 4,

                                      'p',  0, 5,
                                      'q',  1, 5,
                                      'r',  2, 5,
                                      's',  3, 5,
                                      't',  4, 5,
                                      'u',  5, 5,
                                      'v',  6, 5,
                                      'w',  7, 5,
                                      'x',  8, 5,
                                      'y',  9, 5,
                                      'z', 10, 5,
                                      '{', 11, 5,
                                      '|', 12, 5,
                                      '}', 13, 5,
                                      '~', 14, 5
                    );
            } else if (fontType == 3) {
                // Font type 3 uses 31x43 cells in an irregular layout: letters fill rows of 14 and
                // 12, digits and space share row 4, and punctuation spreads over rows 5 to 7 with
                // some cells left unmapped, so positions must be read from the table rather than
                // computed from character codes.
                URL url = HCharPrinter.class.getResource("fontImages/ocr_font.HPKG.mi");
                HMappedImage hmi = new HMappedImage();
                hmi.readVoxels(new DataInputStream(new BufferedInputStream(url.openStream())));

                cp = new HCharPrinter(hmi,
                                      0, 0, 31, 43, 0, 0,
                                      'A',  0, 0,
                                      'B',  1, 0,
                                      'C',  2, 0,
                                      'D',  3, 0,
                                      'E',  4, 0,
                                      'F',  5, 0,
                                      'G',  6, 0,
                                      'H',  7, 0,
                                      'I',  8, 0,
                                      'J',  9, 0,
                                      'K', 10, 0,
                                      'L', 11, 0,
                                      'M', 12, 0,
                                      'N', 13, 0,
                                      'O',  0, 1,
                                      'P',  1, 1,
                                      'Q',  2, 1,
                                      'R',  3, 1,
                                      'S',  4, 1,
                                      'T',  5, 1,
                                      'U',  6, 1,
                                      'V',  7, 1,
                                      'W',  8, 1,
                                      'X',  9, 1,
                                      'Y', 10, 1,
                                      'Z', 11, 1,
                                      'a',  0, 2,
                                      'b',  1, 2,
                                      'c',  2, 2,
                                      'd',  3, 2,
                                      'e',  4, 2,
                                      'f',  5, 2,
                                      'g',  6, 2,
                                      'h',  7, 2,
                                      'i',  8, 2,
                                      'j',  9, 2,
                                      'k', 10, 2,
                                      'l', 11, 2,
                                      'm', 12, 2,
                                      'n', 13, 2,
                                      'o',  0, 3,
                                      'p',  1, 3,
                                      'q',  2, 3,
                                      'r',  3, 3,
                                      's',  4, 3,
                                      't',  5, 3,
                                      'u',  6, 3,
                                      'v',  7, 3,
                                      'w',  8, 3,
                                      'x',  9, 3,
                                      'y', 10, 3,
                                      'z', 11, 3,
                                      '0',  0, 4,
                                      '1',  1, 4,
                                      '2',  2, 4,
                                      '3',  3, 4,
                                      '4',  4, 4,
                                      '5',  5, 4,
                                      '6',  6, 4,
                                      '7',  7, 4,
                                      '8',  8, 4,
                                      '9',  9, 4,
                                      ' ', 10, 4,
                                      '*',  0, 5,
                                      '+',  1, 5,
                                      '-',  2, 5,
                                      '/',  3, 5,
                                      '=',  4, 5,
                                      '.',  5, 5,
                                      ',',  6, 5,
                                      ';',  7, 5,
                                      ':',  8, 5,
                                      '"',  9, 5,
                                      '\'',10, 5,
                                      '_', 11, 5,
                                      '?', 13, 5,
                                      '!',  0, 6,
                                      '(',  1, 6,
                                      ')',  2, 6,
                                      '<',  3, 6,
                                      '>',  4, 6,
                                      '[',  5, 6,
                                      ']',  6, 6,
                                      '{',  7, 6,
                                      '}',  8, 6,
                                      '%',  9, 6,
                                      '#', 10, 6,
                                      '&', 11, 6,
                                      '@', 12, 6,
                                      '^', 13, 6,
                                      '$',  2, 7,
                                      '|',  3, 7,
                                      '\\', 5, 7,
                                      '`',  6, 7,
                                      '_',  7, 7

                    );
            }
            // cp stays null when no branch matched fontType.
            return cp;
        }

        /**
         * Demo driver in which argv[0] picks the font type and the rendered image is written out
         * at the end. A missing or non-numeric argument, or an unknown font type giving a null
         * printer, raises an exception that the catch below prints.
         */
        public static void main(String argv[]) {
            try {
                // The 1024 x 300 target has three z planes, so the strings below can be drawn on
                // planes 0, 1 and 2.
                HMappedImage hm = new HMappedImage(1024, 300, 3, HConstVoxels.Depth.BP32);

                HCharPrinter cp = createCharPrinter(Integer.parseInt(argv[0]));

                // A positive color changes only stroke pixels, here on plane 0 starting at the
                // image's top-left corner.
                cp.printString("Kenji, Moriyama.", hm, 0, 0, 0, 0x000000FF);
                cp.printString("p=-4.5678e-2, q=+8.7654e10", hm, 10,  50, 0, 0x0000FF00);
                // Negative colors paint the cell background in 0x00FF0000 and leave the strokes
                // unset, which gives letters cut out of a filled band.
                cp.printString("ABCDEFGHIJKLMNOPQRSTUVWXYZ", hm, 10, 100, 2, -0x00FF0000);
                cp.printString("abcdefghijklmnopqrstuvwxyz", hm, 10, 150, 2, -0x00FF0000);
                // Characters outside printable ASCII have no table entry and are drawn as the
                // space glyph, which with a negative color still fills their cells.
                cp.printString("!\"#$%&'(あ)-^\\=~|@[森山;:],./\\`{健二+*}<>?_", hm, 20, 100, 0, -0x00FF00FF);
                // With the 32-pixel cells of font type 1 these 54 characters need about 54 * 32 =
                // 1728 pixels, so the tail past x = 1023 is clipped by printChar's bounds check.
                cp.printString("1234567890,1234567890,1234567890,1234567890,1234567890", hm, 20, 200, 0, 0x000000FF);

                double pppp = 1.23456e10;
                int qqqq = -98765;
                // Concatenation with "" uses Java's default number formatting, so pppp prints as
                // 1.23456E10 and qqqq as -98765.
                cp.printString(""+pppp, hm, 0, 100, 1, 0x0000FFFF);
                cp.printString(""+qqqq, hm, 0, 150, 1, 0x0000FFFF);

                hm.writeVoxels("-");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Reads an image through readVoxels("-"), allocates a target 10 pixels larger in x and y
         * with one z plane and the source's depth, copies the source pixels into it with
         * HPixelMacro.copyPixels and writes the result through writeVoxels("-"). Errors are
         * printed rather than thrown.
         */
        public static void expand() {
            try {
                HMappedImage hm0 = new HMappedImage();
                hm0.readVoxels("-");

                // For example, a 100 x 50 source gives a 110 x 60 target; only one plane is
                // allocated whatever the source's z size.
                HMappedImage hm2 = new HMappedImage(hm0.xsize() + 10, hm0.ysize() + 10, 1, hm0.depth());

                HPixelMacro.copyPixels(hm0, hm2);
                hm2.writeVoxels("-");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
