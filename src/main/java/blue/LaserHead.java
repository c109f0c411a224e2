/*
 * Collects the scan points of one laser head ring by ring into fixed-size tables indexed by ring
 * and point, along with each point's bearing from the head computed with atan2. Each fillRing or
 * fill call takes the next ring row and orients it so the bearings mostly rise. It then prunes
 * stray end points and any point whose bearing falls back, compacting the row and lowering its
 * count. newLog rewinds the row counter so the next log overwrites from row zero.
 */
package blue;

import java.text.DecimalFormat;

/**
 This takes in the data for one laser, and stores it in two dimensional arrays.
 One dimension is the scan number, the other is the data point number.
 It also stores the angle for each point, making sure the angle is increasing.
 */

public class LaserHead{
   /**
    * Rows available per log; each fillRing or fill call uses one more row.
    */
   public static final int MAX_RINGS = 769;
   /**
    * Points per row; a ring must have no more points than this to fit its row.
    */
   public static final int MAX_DATA = 100;
   
   private double headx;
   private double heady;
   
   /**
    * Index of the most recently filled row; -1 means none yet, so the first fill writes row 0.
    */
   public int ringCount;
   public int scansPerTwoFeet;
   
   
   public Point2F data[][];
   public double angle[][];
   /**
    * Number of valid points in each row after pruning.
    */
   public int count[];
   
   DecimalFormat angleFormat = new DecimalFormat("#0.00");
   
   public LaserHead(double x, double y, int scan2Ft){
      headx = x;
      heady = y;
      scansPerTwoFeet = scan2Ft;
      ringCount = -1;
      createStorage();
   }
   
   /**
    * Spacing between scans in inches, e.g. 32 scans per two feet gives 0.75.
    */
   public float stepSize(){
      return (float)( 24.0 / scansPerTwoFeet);
   }
   
   public void newLog(){
      ringCount = -1;
   }
   /**
    * Every slot gets a zero point, so a row that has not been filled holds no nulls.
    */
   void createStorage(){
      data = new Point2F[MAX_RINGS][MAX_DATA];
      angle = new double[MAX_RINGS][MAX_DATA];
      count = new int[MAX_RINGS];
      
      for (int i=0; i<MAX_RINGS; i++){
         for (int j=0; j<MAX_DATA; j++){
            data[i][j] = new Point2F(0.0f, 0.0f);
         }
      }
   }
   /**
    * Copies the first inCount points into the next row, stores each point's bearing from the head,
    * then orients and prunes the row.
    */
   public void fillRing(Point2F in[], int inCount){
      ringCount++;
      int i = ringCount;
      
      for (int j=0; j<inCount; j++){
         data[i][j] = new Point2F(in[j]);
         angle[i][j] = Math.atan2(in[j].y-heady, in[j].x-headx);
      }
      count[i] = inCount;
      mostlyIncreasing(i);
      pruneBad(i);
   }
   
   /**
    * Reverses the row only when falling steps outnumber rising ones; equal counts and flat steps
    * keep the order. Example: 0.3, 0.2, 0.1, 0.4 has two falls and one rise, so the row is
    * reversed.
    */
   void mostlyIncreasing(int i){
      int up = 0;
      int down = 0;
      for (int j=1; j<count[i]; j++){
         if (angle[i][j-1]<angle[i][j]){
            up++;
         }else if (angle[i][j-1]>angle[i][j]){
            down++;
         }
      }
      if (down>up){
         reverse(i);
      }
   }
   
   private static double hypot(double a, double b){
      return Math.sqrt(a*a+b*b);
   }
   
   /**
    * Within the first four gaps, a jump marks every point before it bad, and within the last four
    * gaps a jump marks every point after it. From the first unmarked point on, any point whose
    * bearing is below the highest kept bearing is dropped, and survivors are compacted in order:
    * bearings 0.1, 0.3, 0.2, 0.4 keep 0.1, 0.3, 0.4 and the count becomes 3.
    */
   void pruneBad(int i){
      boolean[] bad = new boolean[count[i]];
      int j;
      int k;
      
      for (j=1; (j<5)&&(j<count[i]); j++){
         // skip if jump is more than .75 meters
         if (hypot(data[i][j-1].x-data[i][j].x, data[i][j-1].y-data[i][j].y)>0.75){
            for (k=0; k<j; k++){
               bad[k] = true;
            }
         }
      }
      int end = count[i]-1;
      for (j=end-1; (j>end-5)&&(j>=0); j--){
         // skip if jump is more than .75 meters
         if (hypot(data[i][j+1].x-data[i][j].x, data[i][j+1].y-data[i][j].y)>0.75){
            for (k=end; k>j; k--){
               bad[k] = true;
            }
         }
      }
      double  currentAngle = 0.0;
      // If every point is marked, this search runs off the end and the row ends up empty.
      for (j=0; j<count[i]; j++){
         if (!bad[j]){
            currentAngle = angle[i][j];
            break;
         }
      }
      int firstGood = j;
      
      for (; j<count[i]; j++){
         if (angle[i][j]<currentAngle){
            bad[j] = true;
         }else if (!bad[j]){
            currentAngle = angle[i][j];
         }
      }
      
      k = 0;
      for (j=0; j<count[i]; j++){
         if (!bad[j]){
            data[i][k] = data[i][j];
            angle[i][k] = angle[i][j];
            k++;
         }
      }
      count[i] = k;
   }
   
   /**
    * From the third point on, a bearing lower than the one before is prefixed with a star and the
    * size of the drop.
    */
   public void angleDump(int i){
      for (int j=0; j<count[i]; j++){
         if ((j>1)&&(angle[i][j]<angle[i][j-1])) System.out.print("*"+(angle[i][j]-angle[i][j-1])+" ");
         System.out.print(""+angleFormat.format(angle[i][j])+", ");
      }
      System.out.println();
   }
   
   /**
    * Points are read from an interleaved x,y array: point p sits at in[2p] and in[2p+1], and
    * points start to stop-1 go into the next row. For example, start 3 and stop 5 read in[6] to
    * in[9]. An exception is printed, and the row is still oriented and pruned using whatever count
    * it held before.
    */
   public void fill(float[] in, int start, int stop){
      int i=0;
      int j=0;
      int k=0;
      
      int inCount = stop-start;
      try{
         ringCount++;
         i = ringCount;
         
         for (k=0, j=2*start; k<inCount; k++, j+=2){
            data[i][k] =new Point2F();
            data[i][k].x = in[j];
            data[i][k].y = in[j+1];
            angle[i][k] = Math.atan2(in[j+1]-heady, in[j]-headx);
         }
         count[i] = inCount;
      }catch(Exception e){
         e.printStackTrace();
         System.out.println("LaserHead.fill i = "+i+" j = "+j+" k = " + k
         +" start = "+start+" stop = "+stop);
            
      }
      mostlyIncreasing(i);
      pruneBad(i);
   }
   
   /**
    * True when no bearing is lower than the one before it; empty and one-point rows count as
    * increasing.
    */
   boolean monotoneIncreasing(int i){
      for (int j=1; j<count[i]; j++){
         if (angle[i][j-1]>angle[i][j]) return false;
      }
      return true;
   }
   
   boolean monotoneDecreasing(int i){
      for (int j=1; j<count[i]; j++){
         if (angle[i][j-1]<angle[i][j]) return false;
      }
      return true;
   }
   
   /**
    * Swaps points and bearings end for end in place; with an odd count the middle point stays put.
    */
   void reverse(int i){
      Point2F p;
      double f;
      int c = count[i];
      for (int j=0; j<c-j-1; j++){
         p = data[i][j];
         f = angle[i][j];
         data[i][j] = data[i][c-j-1];
         angle[i][j] = angle[i][c-j-1];
         data[i][c-j-1] = p;
         angle[i][c-j-1] = f;
      }
   }
}
