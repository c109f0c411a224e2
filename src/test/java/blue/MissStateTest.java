/*
 * Exercises MissState on MSU files that MsuLog writes into a temporary folder: how setFile groups
 * records into rings and judges them, how log mode fills the surface and heads, how ring mode
 * prints points, how stepping ends, and how LaserHead fills across logs. Tests that read printed
 * output swap System.out for a buffer and restore it in finally.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import green.Skin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MissStateTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void setFileSplitsRingsWhereTheHeadIdDrops() throws Exception {
      File file = new File(tmp.getRoot(), "calibration.log.000125");
      // Rows 3 and 4 form one ring: the head id rises from 1 to 2 there.
      MsuLog.write(file, new int[][] {{2, 2, 2}, {5, 5, 5}, {4, 5, 5}, {0, 3, 0}, {0, 0, 4},
                                      {5, 5, 100}, {5, 5, 101}});
      MissState ms = new MissState(false, false);
      assertTrue(ms.setFile(file.getPath()));

      // The log id comes from the file name's numeric suffix, and the seven rows become six rings
      // once rows 3 and 4 merge.
      assertEquals(125, ms.logId);
      assertEquals(6, ms.currentTotal());
      int[][] counts = {{2, 2, 2}, {5, 5, 5}, {4, 5, 5}, {0, 3, 4}, {5, 5, 100}, {5, 5, 101}};
      // A ring is good only if each head has 5 to LaserHead.MAX_DATA points: {4, 5, 5} and {0, 3,
      // 4} each have a head that is too short, and the last two rows show 100 accepted but 101
      // refused.
      boolean[] good = {false, true, false, false, true, false};
      int records = 0;
      for (int n=0; n<6; n++) {
         MSRingRecord R = ms.rings.get(n);
         assertEquals(n, R.ringIndex);
         assertEquals(counts[n][0], R.leftCount);
         assertEquals(counts[n][1], R.rightCount);
         assertEquals(counts[n][2], R.topCount);
         assertEquals(good[n], R.goodRing());
         // Each MsuLog record is 20 bytes (8 + 4 + four shorts) after the 4-byte count, so ring 3,
         // after 6 + 15 + 14 records, starts at 4 + 20*35 = 704.
         assertEquals(4 + 20*records, R.seek);
         records += R.getDataCount();
      }
      MSRingRecord first = ms.rings.get(1);
      // Ring n starts at START_TIME + n*RING_TIME; the log start is expected to come from ring 1,
      // the first good ring, not from ring 0.
      assertEquals(MsuLog.START_TIME + MsuLog.RING_TIME, first.getTime());
      assertEquals(first.getTime(), ms.logStartTime);
   }

   @Test
   public void logModeFillsTheSurfaceAndHeadsWithTheGoodRings() throws Exception {
      File file = new File(tmp.getRoot(), "log.000042");
      MsuLog.writeSample(file, 36);
      MissState ms = new MissState(true, false);
      ms.setFile(file.getPath());
      assertTrue(ms.gotoCount(1));

      Surface32 surf = ms.getSurf();
      // Of the 38 rings, only the 36 good ones reach the surface, as rows 0 to 35.
      assertEquals(35, surf.logMaxI());
      for (int k=0; k<3; k++) {
         assertEquals(35, ms.getLaserHead(k).ringCount);
      }
      assertEquals(16, ms.getLaserHead(0).count[0]);
      assertEquals(12, ms.getLaserHead(2).count[35]);
      // ring 0 of the surface is the file's ring 1, the first good one
      double r = MsuLog.radius(1);
      Point2F[] ring = surf.dataArray()[0];
      // Points 8 and 24 lie at 90 and 270 degrees; the 0.01 tolerance covers MsuLog rounding
      // coordinates to thousandths.
      assertEquals(6.0 + r, ring[8].y, 0.01);
      assertEquals(6.0 - r, ring[24].y, 0.01);
      assertEquals(r, ring[0].x, 0.01);
      assertEquals(-r, ring[16].x, 0.01);

      Vector3f center = new Skin(surf).getCenter(0);
      assertEquals(0.0f, center.x, 0.01f);
      assertEquals(6.0f, center.y, 0.01f);
      // Halfway along 36 rows 0.75 apart: 0.75*35/2 = 13.125.
      assertEquals(0.75f*35/2, center.z, 0.001f);
   }

   @Test
   public void ringModeDumpsTheGoodRingsFromTheInitialRing() throws Exception {
      File file = new File(tmp.getRoot(), "log.000042");
      MsuLog.writeSample(file, 3);
      MissState ms = new MissState(false, false);
      ms.setFile(file.getPath());
      ms.setInitialRing("2");
      // Only the good rings from ring 2 on, that is rings 2 and 3, will print, 16 + 16 + 12 lines
      // each, yet all five rings still count.
      assertEquals(5, ms.currentTotal());

      PrintStream out = System.out;
      ByteArrayOutputStream dump = new ByteArrayOutputStream();
      List<Integer> ids = new ArrayList<Integer>();
      System.setOut(new PrintStream(dump, true));
      try {
         for (int n=1; n<=ms.currentTotal(); n++) {
            assertTrue(ms.gotoCount(n));
            ids.add(ms.id());
         }
      } finally {
         System.setOut(out);
      }
      // Each id is 42*1000 plus the ring index n - 1.
      assertEquals(List.of(42000, 42001, 42002, 42003, 42004), ids);

      String[] lines = dump.toString().trim().split("\n");
      assertEquals(2*(16 + 16 + 12), lines.length);
      for (int k=0; k<lines.length; k++) {
         String[] f = lines[k].split("\t");
         assertEquals(6, f.length);
         assertEquals((k < 44) ? "2" : "3", f[0]);
      }
      // the first top point of ring 2, at 55 degrees about the centre, 0.75 along the log
      String[] top = lines[32].split("\t");
      double a = Math.toRadians(55.0);
      assertEquals(0.75f, Float.parseFloat(top[1]), 1e-4f);
      assertEquals(MsuLog.radius(2)*Math.cos(a), Float.parseFloat(top[2]), 0.001);
      assertEquals(6.0 + MsuLog.radius(2)*Math.sin(a), Float.parseFloat(top[3]), 0.001);
      // Amplitude 200 is 100 times head 2 plus point number 0.
      assertEquals("200", top[4]);
      assertEquals("2", top[5]);
   }

   @Test
   public void advanceReachesTheLastRingAndAStepPastItClosesTheMap() throws Exception {
      File file = new File(tmp.getRoot(), "log.000042");
      MsuLog.writeSample(file, 3);
      MissState ms = new MissState(false, false);
      ms.setFile(file.getPath());

      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      List<Integer> ids = new ArrayList<Integer>();
      System.setOut(new PrintStream(printed, true));
      try {
         assertTrue(ms.gotoCount(1));
         do {
            ids.add(ms.id());
         } while (ms.advance());
         assertFalse(ms.more());
         // A count three past the end is still accepted and only prints the closing line;
         // current() stays at 5.
         assertTrue(ms.gotoCount(ms.currentTotal() + 3));
      } finally {
         System.setOut(out);
      }
      assertEquals(List.of(42000, 42001, 42002, 42003, 42004), ids);
      assertEquals(5, ms.current());
      assertTrue(printed.toString().endsWith("Closing at count = 5 number = 6\n"));
   }

   @Test
   public void setFileFailsOnATruncatedLastRecord() throws Exception {
      File file = new File(tmp.getRoot(), "log.000042");
      MsuLog.writeSample(file, 3);
      try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
         // Dropping 10 bytes leaves half of the last 20-byte record, so setFile must fail.
         raf.setLength(raf.length() - 10);
      }
      assertFalse(new MissState(true, false).setFile(file.getPath()));
   }

   @Test
   public void aShortRingAfterALongerOneKeepsItsPoints() {
      LaserHead head = new LaserHead(-40.0, 0.0, 32);
      // a ring whose points 3 and 4 lie far apart, then a new log whose first ring has 3 points
      float[] ring = {0.0f, 0.0f, 0.0f, 0.1f, 0.0f, 0.2f, 9.0f, 0.3f, 0.0f, 0.4f, 0.0f, 0.5f};
      head.fill(ring, 0, 6);
      head.newLog();
      head.fill(new float[] {1.0f, 0.0f, 1.0f, 0.1f, 1.0f, 0.2f}, 0, 3);
      assertEquals(3, head.count[0]);
      for (int j=0; j<3; j++) {
         assertEquals(1.0f, head.data[0][j].x, 0.0f);
         assertEquals(0.1f*j, head.data[0][j].y, 1e-6f);
      }
   }
}
