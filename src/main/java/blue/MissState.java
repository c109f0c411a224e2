/*
 * Replays a binary laser scan log. setFile opens the file, readFileHeader takes the record count
 * from its first four bytes, and readAllHeaders walks the fixed-size records once, splitting them
 * into rings wherever the head number drops. gotoCount later seeks back to a ring, decodes its
 * points into the shared data buffer in head order and passes them to the Filter, which acts as
 * the solver. In ring mode one ring is processed per step. In log mode every ring is replayed into
 * the three LaserHead objects and the Surface32. setFile has to succeed before advance or
 * gotoCount, since both rely on rings, datafile and total.
 */
package blue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MissState implements PlayerInterface{
   private static final String sccsId = "@(#)MissState.java\t3.9 07/19/01";
   
   String filename;
   RandomAccessFile datafile;
   boolean fileopen;
   
   /**
    * Bytes per record: an 8-byte time at offset 0, a 2-byte value at 12 copied to ampData, the
    * head number at HEAD_OFF, and x and y at X_OFF and Y_OFF in thousandths of a metre.
    */
   static final int ARB_SIZE = 20;
   static final int HEAD_OFF = 14;
   static final int X_OFF = 16;
   static final int Y_OFF = 18;
   
   // converts raw time stamps into the log's z coordinate
   static final double logSpeed = 1.1111111111111111e-07;
   
   byte rawdata[] = new byte[ARB_SIZE];

   /**
    * Per-point values for the ring last read, indexed like the points in data.
    */
   int[] ampData = new int[3072];
   int[] headData = new int[3072];
   // 2 * 3 * 1024
   static final int DATA_SIZE = 6 * 1024;
   /**
    * Interleaved x,y pairs for up to 3072 points of one ring; each ring read overwrites it.
    */
   float data[] = new float[DATA_SIZE];
   float[] x32 = new float[64];

   
   Filter filter;
   Solver sol;
   Solve solve;
   
   Surface32 surf;
   
   /**
    * Index 0 receives the points read as head 0, index 1 head 1 and index 2 head 2.
    */
   LaserHead[] laserHeads = new LaserHead[3];
   /**
    * Set to 1 by readAllHeaders; log mode treats the whole file as one step.
    */
   int logCount;
   /**
    * Rings found by readAllHeaders, which is also the number of entries in rings.
    */
   int ringCount;
   int ringTotal;
   
   boolean logMode;
   boolean clientMode;
   
   List<MSRingRecord> rings;
   
   /**
    * Parsed from the file name and combined with the ring index to form id.
    */
   int logId;
   int dataCount;
   int stepSize;
   /**
    * count is the current 1-based position; total is the number of steps, which in ring mode is
    * the number of rings.
    */
   int count;
   int total;
   int id;
   /**
    * Raw times of the first good ring and of the first bad ring after it; logStartTime is the zero
    * point for z in gotoCount.
    */
   long logStartTime;
    long logEndTime;
   
   String ringName = "Miss State -- Ring";
   String logName  = "Miss State -- Log";
   String name;

   /**
    * Head positions: heads 0 and 1 mirror each other across x = 0 at equal height, and head 2 sits
    * on x = 0.
    */
   static double[] headX = {-(20.625+19.9016), (20.625+19.9016), 0.00};
   static double[] headY = {-(3.5-2.84)*8.5889, -(3.5-2.84)*8.5889, 60.4012};

    DecimalFormat df = new DecimalFormat("#0.00");
    DecimalFormat dataf = new DecimalFormat("#0.000");
    /**
     * skip is the lowest ring index passed to msuDump; stopAt is the ring index at which the
     * process exits, and it is off when not positive.
     */
    int skip = 0;
    int stopAt = -1;

    /**
     * With useRedServer the constructor prints a message and returns before creating the heads or
     * the filter. Otherwise each head gets 32 scans per two feet, and log mode also builds a
     * Surface32.
     */
    public MissState(boolean doLogs, boolean useRedServer) {
      if (useRedServer) {
         System.err.println("useRedServer does not work yet");
         return;
      }
      logMode = doLogs;
      clientMode = useRedServer;
      
      for (int i=0; i<3; i++){
         laserHeads[i] = new LaserHead(headX[i], headY[i], 32);
      }

      if (logMode) {
          name = logName;
          surf = new Surface32(32);
      } else {
          name = ringName;
      }

      filter = new Filter();
      filter.setScannerRange(-12.0, 12.0, 0.0, 666.0);
      filter.setHeadmode(true);
      
      // gotoCount feeds every ring through solve, so the filter is both the solver and the
      // ring-mode view.
      solve = filter;
   }
    
   /**
    * Steps only up to total, so advancing never issues gotoCount's total+1 closing request.
    */
   public boolean advance() {
      if (count+1 <= total) {
         return gotoCount(count+1);
      }
      return false;
   }

    /**
     * Counts (0,0) pairs among the 32 points and prints every pair when more than one is found.
     */
    private void checkX32(float x[]) {
        int count = 0;
        for (int i=0; i<64; i+=2) {
            if ((x[i] == 0.0f) &&
                (x[i+1] == 0.0f)) {

                count++;
            }
        }
        if (count > 1) {
           System.err.println("x32Check count is "+count);
           for (int i=0; i<64; i+=2) {
               System.err.print("("+x[i]+", "+x[i+1]+")");
           }
           System.err.println();
           return;
        }
    }

   public Surface32 getSurf() {
      return surf;
   }
   
   public LaserHead getLaserHead(int i) {
      return laserHeads[i];
   }
   
   public int current() {
      return count;
   }

   public int currentTotal() {
      return total;
   }

   /**
    * A listener is returned only when both log mode and client mode are set; otherwise the result
    * is null.
    */
   public ConfigListener getConfigListener() {
      if (logMode && clientMode) {
         return sol.getConfigListener();
      } else {
         return null;
      }
   }


   public View2D getView2D() {
      View2D answer;
      
      if (logMode) {
         answer = sol;
      } else {
         answer = filter;
      }
      return answer;
   }

    /**
     * Computes range and bearing from the head to (x, y) and scales the measured values from
     * thousandths to metres and degrees. Head 0 subtracts 21 degrees. Head 1 mirrors the angle to
     * the other side before subtracting 21. Head 2 measures from the downward vertical and flips
     * the sign. Computed and measured values and their differences are printed.
     */
    void checkData(int head, float x, float y, int range, int angle) {
      double deltax = headX[head] - x;
      double deltay = headY[head] - y;

      double cRange = Math.sqrt(deltax*deltax+deltay*deltay);
      double cAngle = 180.0 * Math.atan2(-deltay,-deltax)/Math.PI;
      double mRange = range/1000.0;
      double mAngle = angle/1000.0;

      switch(head) {
      case 0: cAngle -= 21.0;
          break;
      case 1: if (cAngle > 0.0) {
              cAngle = 180.0 - cAngle;
          } else {
              cAngle = -(180.0 + cAngle);
          }
          cAngle -= 21.0;
          break;
      case 2: if (cAngle > 0.0) {
              System.out.println("overhead point");
          } else {
              cAngle = 90.0 + cAngle;
          }
          cAngle = -cAngle;
          break;
      }

      if (Math.abs(mRange - cRange) >= 0.0) {
          System.out.println("head = "+head+" x = "+x+" y = "+y);
          System.out.println("Range computed = "+dataf.format(cRange)+" measured = "+dataf.format(mRange)+" delta = "+df.format(cRange-mRange));
          System.out.println("Angle computed = "+dataf.format(cAngle)+" measured = "+dataf.format(mAngle)+" delta = "+df.format(cAngle-mAngle));
      }
   }

   
   /**
    * Takes a 1-based ring number and clamps it to 0 through total+1; total+1 closes the filter's
    * map instead of reading.
    */
   public boolean gotoCount(int number) {
       // Any number past the last ring asks to finish the file.
       if (number > total+1) {
           number = total+1;
       }
       if (number < 0) {
           number = 0;
       }
       // Asking again for the current number above 1 returns without rereading; 0 and 1 always
       // reload.
       if ((number > 1) && (count == number)) {
           // asking for current count
           return true;
       }
      if (number == total+1) {
          System.out.println("Closing at count = "+count+" number = "+number);
          filter.closeMap();
          return true;
      }
       // Clears the surface and heads, then replays every ring from the file; a failing ring is
       // reported and the loop moves on to the next.
       if (logMode) {
          surf.newLog();
          for (int k=0; k<3; k++) {
             if (laserHeads[k] != null) {
                laserHeads[k].newLog();
             }
          }
          for (int j=0; j<ringCount; j++) {
              int i = 0;
              MSRingRecord R = null;
              try {
                R = rings.get(j);
                datafile.seek(R.seek);
                for (i=0; i<R.getDataCount(); i++){
                    datafile.readFully(rawdata, 0, ARB_SIZE);
                    // All positions are in meters
                    // Angle*1000 and range*1000 are in miliDegrees, miliMeters
                    data[2*i] = (float)(Swap.Int2(rawdata, X_OFF)/1000.0);
                    data[2*i+1] = (float)(Swap.Int2(rawdata, Y_OFF)/1000.0);
                    ampData[i] = Swap.Int2(rawdata, 12);
                    headData[i] = Swap.Int2(rawdata, HEAD_OFF);
                }
                solve.dataReset();
                // Points are stored by head: the first leftCount belong to head 0, the next
                // rightCount to head 1 and the last topCount to head 2. With counts 10, 12 and 5,
                // the heads get points 0-9, 10-21 and 22-26.
                solve.dataAdd3(data, 0, R.leftCount, R.rightCount, R.topCount);
                solve.solve();
                if (R.goodRing()) {
                    if (laserHeads[0] != null) {
                        laserHeads[0].fill(data, 0, R.leftCount);
                    }
                    
                    if (laserHeads[1] != null) {
                        laserHeads[1].fill(data, R.leftCount, R.rightCount+R.leftCount);
                    }
                    
                    if (laserHeads[2] != null) {
                        laserHeads[2].fill(data, R.rightCount+R.leftCount, R.topCount+R.rightCount+R.leftCount);
                    }

                    if (surf != null) {
                        // Read after solve, so the surface gets the filter's result for this ring.
                        surf.fillRing(filter.getS32());
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                System.err.println("gotoCount Exception "+e);
                if (R != null) {
                    System.err.println("i = "+i+" j = "+j+" datacount = "+R.getDataCount());
                }
            }
        }
        return true;
    } else {
        try {
            // Ring number 1 is entry 0 of rings.
            MSRingRecord R = rings.get(number-1);
            datafile.seek(R.seek);
            for (int i=0; i<R.getDataCount(); i++){
                datafile.readFully(rawdata, 0, ARB_SIZE);
                // All positions are in meters
                // Angle*1000 and range*1000 are in miliDegrees, miliMeters
                data[2*i] = (float)(Swap.Int2(rawdata, X_OFF)/1000.0);
                data[2*i+1] = (float)(Swap.Int2(rawdata, Y_OFF)/1000.0);
                ampData[i] = Swap.Int2(rawdata, 12);
                headData[i] = Swap.Int2(rawdata, HEAD_OFF);
            }
            count = number;
            // For logId 125 and ringIndex 7, id is 125007.
            id = logId*1000+R.ringIndex;
            solve.dataReset();
            solve.dataAdd3(data, 0, R.leftCount, R.rightCount, R.topCount);

            solve.solve();

            // Raw time elapsed since the first good ring, scaled by logSpeed, gives the ring's
            // position along the log.
            float z = (float)((R.getTime()-logStartTime)*logSpeed);
            if (R.goodRing() && (R.ringIndex>=skip)) {
               filter.msuDump(R.ringIndex, z, ampData, headData);
            }
            // The whole process ends once a ring at or past stopAt has been dumped.
            if (stopAt > 0) {
                if (R.ringIndex >= stopAt) {
                    System.exit(0);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            System.err.println("gotoCount Exception "+e);
            // Any failure while reading or solving is printed and reported as false.
            return false;
        }
        return true;
    }
}

public boolean gotoLogId(int number){
   return false;
}

public int id(){
   return id;
}

public boolean more(){
   return count<total;
}

/**
 * Prints the point count of the last ring found by readAllHeaders, but the points come from the
 * data buffer, which holds whichever ring was read last.
 */
public void print(){
   MSRingRecord R = rings.get(ringCount-1);
   for (int i=0; i<R.getDataCount(); i++){
      System.out.println(data[2*i]+"\t"+data[2*i+1]);
   }
}


/**
 * Reads every record from where readFileHeader left the file pointer. A ring ends whenever the
 * head number falls below the previous record's: heads 0,0,1,2,2,0 close a ring of two, one and
 * two points at the final 0. Each MSRingRecord gets the index of the record that starts the next
 * ring, the per-head counts, the ring number, and its first and last times.
 */
private void readAllHeaders() throws IOException{
   int i = 0;
    byte[] dataLine = new byte[ARB_SIZE];
   try{
       long timeStart = 0;
       long lastTime = 0;
       long thisTime = 0;

      int lastHead = 0;
      MSRingRecord R;
      logStartTime = 0;
      logEndTime = 0;

      int lc = 0;
      int rc = 0;
      int tc = 0;

      for (i=0; i<dataCount; i++){
         datafile.readFully(dataLine);
         int head = Swap.Int2(dataLine, HEAD_OFF);
         thisTime = Swap.Int8(dataLine, 0);
         if ((thisTime < 0) && (lastTime >=0)) {
                System.out.println("Negative time "+thisTime);
                System.out.println("LastTime time "+lastTime);
                for (int j=0; j<8; j++) {
                    System.out.println("dataLine["+j+"] = "+dataLine[j]);
                }
         }
         // A time of zero counts as unset, so the first record's time starts the first ring.
         if (timeStart == 0) {
             timeStart = thisTime;
             lastTime = timeStart; // This sets lastTime for the first record (only)
         }
         if (head<lastHead){
             R = new MSRingRecord(i, lc, rc, tc, ringCount, timeStart, lastTime);
            rings.add(R);
            ringCount++;

            // The first good ring sets logStartTime, and the first bad ring after it sets
            // logEndTime.
            if (logStartTime == 0) {
               if (R.goodRing()) {
                  logStartTime = timeStart;
               }
            } else if (logEndTime == 0) {
               if (!R.goodRing()) {
                  logEndTime = timeStart;
               }
            } else {
               if (R.goodRing()) {
                  System.out.println("Bad Good Bad Good Error");
               }
            }
            
            lc=0;
            rc=0;
            tc=0;
            timeStart = thisTime;
        }
        lastHead = head;
        lastTime = thisTime;
        if (head == 0){
            lc++;
        } else if (head == 1){
            rc++;
        } else if (head == 2){
            tc++;
        }
    }
    if (timeStart < 0) {
        System.out.println("Negative time @ exit"+timeStart);
    }
    // Records left after the last drop form a final ring; if no good ring came before it, a good
    // final ring sets both times to its start.
    if (0 < lc+rc+tc){
        R = new MSRingRecord(i, lc, rc, tc, ringCount, timeStart, lastTime);
        rings.add(R);
        ringCount++;
        if (logStartTime == 0) {
            if (R.goodRing()) {
                logStartTime = timeStart;
                logEndTime = timeStart;
            }
        } else if (logEndTime == 0) {
            logEndTime = timeStart;
        }
    }
    System.out.println("Log Time is "+(logEndTime - logStartTime));
    if (logEndTime < logStartTime) {
      System.out.println("LogEndTime is "+logEndTime);
      System.out.println("LogStartTime is "+logStartTime);
    }
   logCount = 1;
   }catch(Exception e){
       e.printStackTrace();
       System.err.println("log header for  "+filename+" E: "+e);
       throw e;
   }
}

/**
 * Has to run first, because reading the 4-byte count leaves the file pointer at the first record.
 */
private void readFileHeader() throws IOException {
   byte fhData[] = new byte[4];
   try {
      datafile.readFully(fhData);
   } catch (Exception e) {
      e.printStackTrace();
      System.err.println("Can't read header for  "+filename);
      throw e;
   }
   dataCount = Swap.Int4(fhData, 0);
}

/**
 * setFile resets skip to 0, so this takes effect only when called after setFile; an unparsable
 * value is printed and skip keeps its old value.
 */
public void setInitialRing(String initRing){
    try{
        if (initRing != null) {
            skip = Integer.parseInt(initRing);
        }
    } catch(Exception e) {
        e.printStackTrace();
        System.err.println("SetRing Exception "+e);
    }
}

/**
 * Unlike skip, setFile does not reset stopAt.
 */
public void setTerminalRing(String initRing){
    try{
        if (initRing != null) {
            stopAt = Integer.parseInt(initRing);
        }
    } catch(Exception e) {
        e.printStackTrace();
        System.err.println("SetRing Exception "+e);
    }
}

/**
 * Closes any open file, clears the ring list and resets to count 1 of 1 before opening the new
 * file. Returns false with total at 1 if opening or header reading fails; after a header failure
 * fileopen stays true.
 */
public boolean setFile(String filename){
    skip = 0;
    this.filename = filename;
    if (fileopen){
        try{
            datafile.close();
        } catch(Exception e){
            e.printStackTrace();
            System.err.println("Error closing datafile");
            System.err.println("Exception "+e);
        }
    }
    fileopen = false;
    if (rings != null) {
       rings.clear();
    }
    count = 1;
    total = 1;

    long fileLength;
    
    try{
        datafile = new RandomAccessFile(filename, "r");
        fileLength = datafile.length();
    } catch(Exception e){
        e.printStackTrace();
        System.err.println("Error opening "+filename);
        System.err.println("Exception "+e);
        return false;
    }
    fileopen = true;
   ringCount = 0;
    // Grab logid from filename, eg, calibration.log.000125
   try {
       // The example name yields 125; a name whose last six characters are not a number gives
       // logId 0.
       String no = filename.substring(filename.length()-6);
       logId = Integer.parseInt(no);
   } catch (Exception e) {
       e.printStackTrace();
       System.err.println("Error getting id from "+filename);
       System.err.println("Exception "+e);
       logId = 0;
   }
   
   if (rings == null) {
      // initial capacity estimated from an average record size
      int average = 700;
      // A 70,000-byte file starts with room for 100 rings, and the list grows as needed.
      rings = new ArrayList<MSRingRecord>((int)(fileLength/average));
   }
   
   try{
       readFileHeader();
      readAllHeaders();
      // Log mode steps through the single log; ring mode steps through each ring.
      if (logMode){
         total = logCount;
      }else{
         total = ringCount;
      }
      count = 1;
   } catch (Exception e){
     count = 1;
     total = 1;
     return false;
   }
 return true;
}

public String source(){
   return filename;
}

public String type(){
   return name;
}

}
