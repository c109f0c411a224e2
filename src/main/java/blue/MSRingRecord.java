package blue;

/**
 * One ring of an MSU file: the left+right+top records just before record number next. Only the
 * ring's start time is kept; MissState never reads its end time.
 */
public class MSRingRecord {
   // byte offset of the ring's first record, past the 4-byte file header
   long seek;
   int leftCount;
   int rightCount;
   int topCount;
   int ringIndex;
   long timeStart;

   public MSRingRecord(int next, int left, int right, int top, int ringIndex, long timeStart,
                       long timeEnd) {
      leftCount = left;
      rightCount = right;
      topCount = top;
      this.ringIndex = ringIndex;
      this.timeStart = timeStart;
      seek = 4 + (long)(next - getDataCount()) * MissState.ARB_SIZE;
   }

   public int getDataCount() {
      return leftCount + rightCount + topCount;
   }

   public long getTime() {
      return timeStart;
   }

   /**
    * Each head needs at least 5 points (LaserHead.pruneBad reads five from each end) and at most
    * the MAX_DATA that a LaserHead row holds.
    */
   public boolean goodRing() {
      return good(leftCount) && good(rightCount) && good(topCount);
   }

   private static boolean good(int headCount) {
      return (headCount >= 5) && (headCount <= LaserHead.MAX_DATA);
   }
}
