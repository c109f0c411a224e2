package blue;

/**
 * The 32-point cross sections of one log, a row per ring.
 */
public class Surface32 {
   private static final int ROUND = 32;

   private int scansPerTwoFeet;
   private Point2F data[][];
   // index of the last ring filled, -1 when empty
   private int maxI;

   public Surface32(int scansPerTwoFeet) {
      this.scansPerTwoFeet = scansPerTwoFeet;
      data = new Point2F[LaserHead.MAX_RINGS][ROUND];
      for (int i=0; i<LaserHead.MAX_RINGS; i++) {
         for (int j=0; j<ROUND; j++) {
            data[i][j] = new Point2F();
         }
      }
      maxI = -1;
   }

   /**
    * Distance between rings, in inches, as in LaserHead.stepSize().
    */
   public float stepSize() {
      return (float)(24.0 / scansPerTwoFeet);
   }

   public void newLog() {
      maxI = -1;
   }

   /**
    * Copies the ring's 32 points into the next row, since callers reuse their arrays.
    */
   public void fillRing(Point2F ring[]) {
      maxI++;
      for (int j=0; j<ROUND; j++) {
         data[maxI][j].x = ring[j].x;
         data[maxI][j].y = ring[j].y;
      }
   }

   public int logMaxI() {
      return maxI;
   }

   public Point2F[][] dataArray() {
      return data;
   }
}
