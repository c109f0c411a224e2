package blue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the little-endian values of the data files at an offset in a byte array.
 */
public class Swap {
   private static ByteBuffer at(byte[] data) {
      return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
   }

   public static short Int2(byte[] data, int offset) {
      return at(data).getShort(offset);
   }

   public static int Int4(byte[] data, int offset) {
      return at(data).getInt(offset);
   }

   public static long Int8(byte[] data, int offset) {
      return at(data).getLong(offset);
   }

   public static float Real4(byte[] data, int offset) {
      return Float.intBitsToFloat(Int4(data, offset));
   }
}
