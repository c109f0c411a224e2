package blue;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Solves one ring of laser points into a 32-point cross section. The centre is the least-squares
 * circle through the kept points; point j lies at angle 2*pi*j/32 counter-clockwise from +x about
 * it, at a distance interpolated by angle between the nearest kept points on either side.
 */
public class Filter implements Solve, View2D {
   private static final int ROUND = 32;

   private double xMin = Double.NEGATIVE_INFINITY;
   private double xMax = Double.POSITIVE_INFINITY;
   private double yMin = Double.NEGATIVE_INFINITY;
   private double yMax = Double.POSITIVE_INFINITY;
   private boolean headmode;

   // the kept points of a ring (MissState holds at most DATA_SIZE / 2), and the index of each
   // among the points given to dataAdd3
   private int kept;
   private float[] x = new float[MissState.DATA_SIZE / 2];
   private float[] y = new float[MissState.DATA_SIZE / 2];
   private int[] index = new int[MissState.DATA_SIZE / 2];

   private Point2F[] s32 = new Point2F[ROUND];

   public Filter() {
      for (int j=0; j<ROUND; j++) {
         s32[j] = new Point2F();
      }
   }

   /**
    * Points outside this box are dropped.
    */
   public void setScannerRange(double xMin, double xMax, double yMin, double yMax) {
      this.xMin = xMin;
      this.xMax = xMax;
      this.yMin = yMin;
      this.yMax = yMax;
   }

   public void setHeadmode(boolean headmode) {
      this.headmode = headmode;
   }

   public void dataReset() {
      kept = 0;
   }

   public void dataAdd3(float[] data, int offset, int left, int right, int top) {
      int n = left + right + top;
      for (int i=offset; i<offset+n; i++) {
         float px = data[2*i];
         float py = data[2*i+1];
         if ((px >= xMin) && (px <= xMax) && (py >= yMin) && (py <= yMax)) {
            x[kept] = px;
            y[kept] = py;
            index[kept] = i;
            kept++;
         }
      }
   }

   public void solve() {
      if (kept == 0) {
         for (int j=0; j<ROUND; j++) {
            s32[j].x = 0.0f;
            s32[j].y = 0.0f;
         }
         return;
      }
      // Least-squares circle about the mean; too few or collinear points keep the mean.
      double mx = 0.0, my = 0.0;
      for (int k=0; k<kept; k++) {
         mx += x[k];
         my += y[k];
      }
      mx /= kept;
      my /= kept;
      double suu = 0.0, svv = 0.0, suv = 0.0, su = 0.0, sv = 0.0;
      for (int k=0; k<kept; k++) {
         double u = x[k] - mx;
         double v = y[k] - my;
         suu += u*u;
         svv += v*v;
         suv += u*v;
         su += u*(u*u + v*v);
         sv += v*(u*u + v*v);
      }
      double det = suu*svv - suv*suv;
      double cx = mx, cy = my;
      if (det > 1.0e-9*(suu + svv)*(suu + svv)) {
         cx += (su*svv - sv*suv) / (2.0*det);
         cy += (sv*suu - su*suv) / (2.0*det);
      }

      // angle in [0, 2pi) and distance of each kept point, ordered by angle
      double[][] polar = new double[kept][];
      for (int k=0; k<kept; k++) {
         double a = Math.atan2(y[k] - cy, x[k] - cx);
         polar[k] = new double[] {(a < 0.0) ? a + 2.0*Math.PI : a, Math.hypot(x[k] - cx, y[k] - cy)};
      }
      Arrays.sort(polar, Comparator.comparingDouble(p -> p[0]));

      for (int j=0; j<ROUND; j++) {
         double theta = 2.0*Math.PI*j/ROUND;
         int m = 0;
         while ((m < kept) && (polar[m][0] < theta)) {
            m++;
         }
         // the nearest points on either side, going round the circle
         double[] after = polar[m % kept];
         double[] before = polar[(m + kept - 1) % kept];
         double a1 = after[0] + ((m == kept) ? 2.0*Math.PI : 0.0);
         double a0 = before[0] - ((m == 0) ? 2.0*Math.PI : 0.0);
         double r = before[1] + (theta - a0)/(a1 - a0)*(after[1] - before[1]);
         s32[j].x = (float)(cx + r*Math.cos(theta));
         s32[j].y = (float)(cy + r*Math.sin(theta));
      }
   }

   public Point2F[] getS32() {
      return s32;
   }

   /**
    * One line per kept point: ring index, z, x, y, amplitude and, in head mode, head.
    */
   public void msuDump(int ringIndex, float z, int[] amp, int[] head) {
      for (int k=0; k<kept; k++) {
         int i = index[k];
         System.out.println(ringIndex+"\t"+z+"\t"+x[k]+"\t"+y[k]+"\t"+amp[i]
                            +(headmode ? "\t"+head[i] : ""));
      }
   }

   public void closeMap() {
      System.out.flush();
   }
}
