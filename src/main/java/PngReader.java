/**
 * Edits a PNG's palette inside its byte array. findPaletteOffset walks the chunks from byte 8 to
 * PLTE. The other methods take that offset to read or overwrite 3-byte entries, after which
 * writeChunkCrc must rewrite the chunk's checksum.
 */
public class PngReader {
  
  private static final int[] crcTable;
  
  static {
    // CRC-32 table for the reflected polynomial 0xedb88320, the checksum PNG chunks use.
    crcTable = new int[256];
    for(int i = 0; i < 256; i++) {
      int c = i;
      for(int j = 0; j < 8; j++) {
	if((c & 1) != 0) {
	  c = 0xedb88320 ^ (c >>> 1);
	} else {
	  c >>>= 1;
	}
      }
      crcTable[i] = c;
    }
  }
  
  private static int writeInt(byte[] dst, int offset, int value) {
    dst[offset+0] = (byte)(value >>> 24);
    dst[offset+1] = (byte)((value >>> 16) & 0xff);
    dst[offset+2] = (byte)((value >>> 8) & 0xff);
    dst[offset+3] = (byte)(value);
    return offset + 4;
  }
  
  private static int readInt(byte[] src, int offset) {
    return
    (src[offset+0] & 0xff) << 24 |
    (src[offset+1] & 0xff) << 16 |
    (src[offset+2] & 0xff) << 8 |
    (src[offset+3] & 0xff);
  }

  private static int crc32(byte[] buf, int offset, int length) {
    final int end = offset + length;
    final int[] table = crcTable;
    
    int crc = -1;
    for( ; offset != end; offset++) {
      crc = table[(crc^buf[offset])&0xff] ^ (crc >>> 8);
    }
    return ~crc;
  }
  
  public static int findPaletteOffset(byte[] buf) {
    int offset = 8;
    while(true) {
      if(buf[offset + 4] == 'P' &&
	 buf[offset + 5] == 'L' &&
	 buf[offset + 6] == 'T' &&
	 buf[offset + 7] == 'E') {
	return offset;
      }
      // Skips the length, type, data and CRC, so an IHDR of length 13 moves on 25 bytes.
      offset += 8 + readInt(buf, offset) + 4;
    }
  }
  
  public static int paletteSize(byte[] buf, int offset) {
    int length = readInt(buf, offset);
    return length/3;
  }
  
  public static int writeChunkCrc(byte[] buf, int offset) {
    // The CRC covers the 4-byte type plus the data and lands at offset + 8 + data length; the
    // offset after it is returned.
    int length = readInt(buf, offset) + 4;
    int crc = crc32(buf, offset + 4, length);
    return writeInt(buf, offset + 4 + length, crc);
  }
  
  public static void readPalette(byte[] buf, int offset, int first, int count, byte[] result) {
    // Entry first begins after the 8 bytes of length and type, so first 2 starts at offset + 14.
    System.arraycopy(buf, offset + 4 + 4 + 3*first, result, 0, 3*count);
  }

  public static void writePalette(byte[] buf, int offset, int first, int count, byte[] data) {
    System.arraycopy(data, 0, buf, offset + 4 + 4 + 3*first, 3*count);
  }
  
}
