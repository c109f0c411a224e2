/*
 * Checks Filter on rings with a known centre (1, 7): points go in through dataAdd3, and the solved
 * 32 section points are compared with the expected distances from that centre.
 */
package blue;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterTest {
   /** points on the circle about (1, 7) of radius 4, spread from degree a0 to a1 */
   private static int arc(float[] data, int point, int count, double a0, double a1) {
      for (int k=0; k<count; k++) {
         // count must be at least 2, or the k = 0 step is 0/0 and gives NaN; 10 points from 130 to
         // 250 degrees lie 120/9 degrees apart.
         double a = Math.toRadians(a0 + (a1 - a0)*k/(count - 1));
         data[2*point] = (float)(1.0 + 4.0*Math.cos(a));
         data[2*point+1] = (float)(7.0 + 4.0*Math.sin(a));
         point++;
      }
      return point;
   }

   @Test
   public void solvesARingSeenOnThreeSidesOntoItsCircle() {
      float[] data = new float[2*29];
      int n = arc(data, 0, 10, 130.0, 250.0);
      n = arc(data, n, 10, -70.0, 50.0);
      n = arc(data, n, 8, 55.0, 125.0);
      // one top point far outside the scanner range
      data[2*n] = 20.0f;
      data[2*n+1] = 7.0f;

      Filter filter = new Filter();
      // Only (20, 7) falls outside this box; the 28 arc points, within x -3 to 5 and y 3 to 11,
      // are all kept.
      filter.setScannerRange(-12.0, 12.0, 0.0, 666.0);
      filter.dataReset();
      filter.dataAdd3(data, 0, 10, 10, 9);
      filter.solve();

      Point2F[] s32 = filter.getS32();
      assertEquals(32, s32.length);
      for (int j=0; j<32; j++) {
         double a = 2.0*Math.PI*j/32;
         assertEquals(1.0 + 4.0*Math.cos(a), s32[j].x, 1e-3);
         assertEquals(7.0 + 4.0*Math.sin(a), s32[j].y, 1e-3);
      }
   }

   @Test
   public void interpolatesTheDistanceByAngleGoingRoundTheCircle() {
      // symmetric about (1, 7): 2 away at 0 and 180 degrees, 4 away at 90 and 270
      float[] data = {3.0f, 7.0f, 1.0f, 11.0f, -1.0f, 7.0f, 1.0f, 3.0f};
      Filter filter = new Filter();
      filter.dataReset();
      filter.dataAdd3(data, 0, 1, 1, 2);
      // Here su and sv both sum to 0, so solve keeps the mean (1, 7) as the centre.
      filter.solve();

      Point2F[] s32 = filter.getS32();
      // Point 2 at pi/8 lies a quarter of the way from distance 2 at 0 degrees to 4 at 90 degrees,
      // giving 2.5; point 30 wraps from 270 degrees past 360 to 0, also giving 2.5.
      double[][] expected = {{0, 2.0}, {2, 2.5}, {4, 3.0}, {8, 4.0}, {16, 2.0}, {28, 3.0}, {30, 2.5}};
      for (double[] e : expected) {
         int j = (int)e[0];
         double a = 2.0*Math.PI*j/32;
         assertEquals(1.0 + e[1]*Math.cos(a), s32[j].x, 1e-4);
         assertEquals(7.0 + e[1]*Math.sin(a), s32[j].y, 1e-4);
      }
   }
}
