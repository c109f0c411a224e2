package blue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Test helper: writes MSU log files of a round log centred at (0, 6), radius near 5, each head's
 * points spread over the arc of the log that it faces.
 */
public class MsuLog {
   /** degrees about the log's centre: left head, right head, top head */
   static final double[][] ARCS = {{130.0, 250.0}, {-70.0, 50.0}, {55.0, 125.0}};
   /** raw time between rings, so that rings lie 0.75 apart in z */
   static final long RING_TIME = 6750000L;
   static final long START_TIME = 1000000L;

   /**
    * counts[n] = {left, right, top} points of ring n. A point's amplitude is 100*head + its number
    * among the head's points.
    */
   public static void write(File file, int[][] counts) throws IOException {
      int total = 0;
      for (int[] c : counts) {
         total += c[0] + c[1] + c[2];
      }
      ByteBuffer buf = ByteBuffer.allocate(4 + 20*total).order(ByteOrder.LITTLE_ENDIAN);
      buf.putInt(total);
      for (int n=0; n<counts.length; n++) {
         long time = START_TIME + n*RING_TIME;
         double r = radius(n);
         for (int head=0; head<3; head++) {
            int count = counts[n][head];
            for (int k=0; k<count; k++) {
               double a = ARCS[head][0];
               if (count > 1) {
                  a += (ARCS[head][1] - ARCS[head][0])*k/(count - 1);
               }
               a = Math.toRadians(a);
               buf.putLong(time++);
               buf.putInt(0);
               buf.putShort((short)(100*head + k));
               buf.putShort((short)head);
               buf.putShort((short)Math.round(1000.0*r*Math.cos(a)));
               buf.putShort((short)Math.round(1000.0*(6.0 + r*Math.sin(a))));
            }
         }
      }
      Files.write(file.toPath(), buf.array());
   }

   /** the log tapers from 5.2 at ring 0 */
   public static double radius(int ring) {
      return 5.2 - 0.01*ring;
   }

   /**
    * A short bad ring, goodRings rings of 16 left, 16 right and 12 top points, then a short bad
    * ring.
    */
   public static void writeSample(File file, int goodRings) throws IOException {
      int[][] counts = new int[goodRings + 2][];
      counts[0] = new int[] {2, 2, 2};
      for (int n=1; n<=goodRings; n++) {
         counts[n] = new int[] {16, 16, 12};
      }
      counts[goodRings + 1] = new int[] {2, 2, 2};
      write(file, counts);
   }
}
