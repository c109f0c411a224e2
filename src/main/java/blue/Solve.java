package blue;

/**
 * A ring solver: reset, add the ring's left, right and top points, then solve.
 */
public interface Solve {
   void dataReset();

   /**
    * data holds interleaved x,y pairs; the left, right and top points follow each other from
    * point offset.
    */
   void dataAdd3(float[] data, int offset, int left, int right, int top);

   void solve();
}
