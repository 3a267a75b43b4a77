/*
 * Writes a small indexed PNG with ImageIO and checks PngReader's palette helpers against it:
 * finding the PLTE chunk, counting and reading entries, overwriting one, recomputing the chunk CRC
 * and decoding the edited file again.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngReaderTest {

    /** A real 4x4 indexed PNG with a 4-entry palette, written by ImageIO. */
    static byte[] indexedPng() throws Exception {
        byte[] r = {10, 20, 30, 40}, g = {11, 21, 31, 41}, b = {12, 22, 32, 42};
        IndexColorModel cm = new IndexColorModel(2, 4, r, g, b);
        // A 2-bit image with a 4-entry palette; each row y holds index y, so row 2 shows palette
        // entry 2.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_BINARY, cm);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++)
                img.getRaster().setSample(x, y, 0, y);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(img, "png", out));
        return out.toByteArray();
    }

    /**
     * Reads a big-endian 32-bit value, the byte order PNG uses for chunk lengths and CRCs.
     */
    static int readInt(byte[] b, int o) {
        return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
    }

    @Test
    public void readsAndRewritesThePaletteWithAValidChunkCrc() throws Exception {
        byte[] png = indexedPng();
        int off = PngReader.findPaletteOffset(png);
        // The offset points at the chunk's length, and the type follows 4 bytes later.
        assertEquals("PLTE", new String(png, off + 4, 4, "US-ASCII"));
        assertEquals(4, PngReader.paletteSize(png, off));

        byte[] entries = new byte[6];
        // Entries 1 and 2 take 3 bytes each, so 6 bytes are read.
        PngReader.readPalette(png, off, 1, 2, entries);
        assertArrayEquals(new byte[]{20, 21, 22, 30, 31, 32}, entries);

        // Recolour entry 2, rewrite the CRC and check it against java.util.zip.CRC32.
        PngReader.writePalette(png, off, 2, 1, new byte[]{(byte) 200, 100, 50});
        int end = PngReader.writeChunkCrc(png, off);
        int length = readInt(png, off);
        // The end is offset + 8 (length and type) + data + 4 (CRC). With 4 entries the data length
        // is 12, so end = off + 24.
        assertEquals(off + 8 + length + 4, end);
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data but not the length.
        crc.update(png, off + 4, length + 4);
        assertEquals((int) crc.getValue(), readInt(png, off + 8 + length));

        // A decoder accepts the file and shows the new colour on row 2.
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(png));
        // (200, 100, 50) is 0xC86432, and row 0 keeps entry 0, (10, 11, 12).
        assertEquals(0xC86432, back.getRGB(0, 2) & 0xffffff);
        assertEquals(0x0A0B0C, back.getRGB(0, 0) & 0xffffff);
    }
}
