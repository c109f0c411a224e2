/*
 * Tests TreeDScan against a little-endian file built in memory: a 64-byte header, then records,
 * each with a 12-byte head (byte length of its rings, id, length) followed by rings of counted
 * 16-bit point pairs. One test checks that records are counted on opening and that the scan can
 * seek by position and by id. The other checks that a file with no records fails to open and to
 * search.
 */
package green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TreeDScanTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Four records with ids 7 to 10, the first three 6 inches long (rings 0 to 2), where ring j of
    * record n holds n+j+1 points, and the last 75 inches long (rings 0 to 25) of 256 points a ring;
    * point k of ring j of record n is at (1000n+10j+k, -k) thousandths.
    */
   private File treeDFile(int records) throws Exception {
      // The largest record, 26 rings of 256 points, takes 12 + 26 × 1028 = 26740 bytes, so four
      // records plus the 64-byte header fit in 32768.
      ByteBuffer buf = ByteBuffer.allocate(32768).order(ByteOrder.LITTLE_ENDIAN);
      // The int 77 written here is the value the test later reads back as recordSize.
      buf.put(new byte[20]).putInt(1000).putInt(77).put(new byte[20]);
      buf.putShort((short)1).putShort((short)3).put(new byte[12]);
      for (int n = 0; n < records; n++) {
         int rings = (n < 3) ? 2 : 25;
         int length = 0;
         for (int j = 0; j <= rings; j++) {
            // The length counts only the ring bytes, not the 12-byte head; for record 0 it is 3 ×
            // 4 + 4 × (1 + 2 + 3) = 36.
            length += 4 + 4 * ((n < 3) ? n + j + 1 : 256);
         }
         buf.putInt(length).putInt(7 + n).putInt(3 * rings);
         for (int j = 0; j <= rings; j++) {
            int points = (n < 3) ? n + j + 1 : 256;
            buf.putInt(points);
            for (int k = 0; k < points; k++) {
               buf.putShort((short)(1000 * n + 10 * j + k)).putShort((short)-k);
            }
         }
      }
      File file = new File(tmp.getRoot(), "scan.tds");
      // Only the written bytes are kept, so the file ends right after the last record.
      Files.write(file.toPath(), java.util.Arrays.copyOf(buf.array(), buf.position()));
      return file;
   }

   @Test
   public void countsTheRecordsOnOpeningAndSeeksToEach() throws Exception {
      TreeDScan scan = new TreeDScan();
      assertTrue(scan.setFile(treeDFile(4).getPath()));
      assertEquals(7, scan.id());
      assertEquals(77, scan.recordSize);
      assertEquals(3, scan.spacing);
      // current() counts from 1, so the first record is 1.
      assertEquals(1, scan.current());
      assertEquals(4, scan.currentTotal());

      // record 4 holds 26 rings of 256 points
      assertTrue(scan.gotoCount(4));
      assertFalse(scan.more());
      assertEquals(10, scan.id());
      assertEquals(4, scan.current());
      // Rings 0 to 25 are written, and dataRows() reports 25.
      assertEquals(25, scan.dataRows());
      assertEquals(256, scan.dataCounts()[2]);
      // Ring 2, point 5 of record 4 (n = 3) is at 3000 + 20 + 5 = 3025 thousandths, and y is -5
      // thousandths.
      assertEquals(3.025f, scan.dataArray()[2][5].x, 1e-6f);
      assertEquals(-0.005f, scan.dataArray()[2][5].y, 1e-6f);

      assertTrue(scan.gotoCount(2));
      assertEquals(8, scan.id());
      assertEquals(3, scan.dataCounts()[1]);
      // Record 2 (n = 1), ring 1, point 1 is at 1000 + 10 + 1 = 1011 thousandths.
      assertEquals(1.011f, scan.dataArray()[1][1].x, 1e-6f);

      // Id 9 is written for n = 2, the third record.
      assertTrue(scan.gotoLogId(9));
      assertEquals(3, scan.current());
      // Only four records exist, so position 5 is refused.
      assertFalse(scan.gotoCount(5));
   }

   /**
    * The timeout fails the test instead of hanging it if the search never ends.
    */
   @Test(timeout = 10000)
   public void searchingAFileWithNoReadableRecordEnds() throws Exception {
      TreeDScan scan = new TreeDScan();
      assertFalse(scan.setFile(treeDFile(0).getPath()));
      assertEquals(0, scan.currentTotal());
      assertFalse(scan.gotoLogId(8));
   }
}
