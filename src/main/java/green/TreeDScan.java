package green;

import blue.PlayerInterface;
import blue.Swap;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;

import javax.vecmath.Point2f;

public class TreeDScan implements PlayerInterface {
   int recordLength;      // record length (from call), 4 bytes
   int id;                // id number (from call), 4 bytes
   int lengthInches;      // scan length in inches 4 bytes

   int[] scanCount;// scanCounts 97 * 4 bytes
   Point2s[][] scanData;  // [scan,count] - 97x256
   int scanLength;        // number of scan steps in the record
   public Point2f[][] scanDataF;// [scan,count]

   // static variables

   public static final int MAX_DATA = 256;      // main data limit
   static final int MAX_SCAN_RINGS = 97;      // at most 97 scan steps
   static final float StepSize = 3.0f;      // scan step size (inches)
   static final int headerLength = 64;      // header size, bytes
   /**
    * 12 header bytes, 97 four-byte counts and 97*256 four-byte points: 12 + 388 + 99328 = 99728,
    * so the length check in readARecord passes every full record.
    */
   static final int maxRecordLength = 99728;   // read buffer size, bytes

   // record data

   int timeStamp;      // time stamped, 4 bytes
   int recordSize;      // size of record, 4 bytes   
   short endFirst;
   short spacing;      // spacing in inches
   int fileLength;      // total length in bytes
   /**
    * Index n holds the byte offset of record n, and index 0 is a placeholder. offsetCount is the
    * highest record number whose offset is known.
    */
   ArrayList<Integer> recordOffset;   // [recordnum] - offset
   int offsetCount;      // how many we've found
   int count;            // current record number
   int total;             // how many records the file holds
   boolean fileOpen;
   RandomAccessFile dataFile;
   String filename;
   String name = "TreeDScan --- Log";
   byte[] data;

   public TreeDScan() {
      fileOpen = false;
      data = new byte[maxRecordLength];
      scanCount = new int[MAX_SCAN_RINGS];
      // All points are allocated once and overwritten by every readARecord, so arrays from
      // dataArray change when another record is read.
      scanData = new Point2s[MAX_SCAN_RINGS][MAX_DATA];
      scanDataF = new Point2f[MAX_SCAN_RINGS][MAX_DATA];
      for (int i=0; i < MAX_SCAN_RINGS; i++) {
         for (int j=0; j < MAX_DATA; j++) {
            scanData[i][j] = new Point2s();
            scanDataF[i][j] = new Point2f();
         }
      }
      count = 0;
      offsetCount = 0;
      recordOffset = new ArrayList<Integer>(100);
   }

   /**
    * Current region number
    */
   public int current() {
      return count;
   }

   /**
    * Current ID #
    */
   public int id() {
      return id;
   }

   /**
    * More to read?
    */
   public boolean more() {
      return count < total;
   }

   /**
    * Total number of regions in current file
    */
   public int currentTotal() {
      return total;
   }

   /**
    * Filename
    */
   public String source() {
      return filename;
   }

   /**
    * Object type
    */
   public String type() {
      return name;
   }


   // datasource methods

   public int dataColumns(int row) { return scanCount[row]; }
   public int[] dataCounts() { return scanCount; }
   public int dataRows() { return scanLength; }
   public float dataStepSize() { return StepSize; }

   /**
    * Get the actual data
    */
   public Point2f[][] dataArray() {
      return scanDataF;
   }

   /**
    * Goto a specific record ID.
    */
   public boolean gotoLogId(int target) {
      // first check if we're already there
      if (id == target) return true;

      // maybe just a small step...
      int guess = target - id + count; // test
      // The guess is clamped to known offsets, so the first jump is a seek rather than a forward
      // scan.
      if (guess >= offsetCount) guess = offsetCount - 1; // might not be there
      if (guess < 1) guess = 1;
      int i = guess;
      // Walk forward from the guess. A failed read wraps back to record 1, and the search stops
      // when it comes round to the guess again.
      do {
         if (!gotoCount(i))      // ran off the end?
            i = 0;               // start at the begining
         if (id == target) return true;
         i++;
         if (i == guess) return false;   // searched the whole file
         System.out.println("Debug: searching file");
      }
      while (true);
   }

   /**
    * Set and open the filename
    */
   public boolean setFile(String fileName) {
      if (fileOpen) closeFile();
      filename = fileName;
      try
      {
         dataFile = new RandomAccessFile(filename, "r");
         // The length is cast to int, so lengths above Integer.MAX_VALUE do not fit.
         fileLength = (int) dataFile.length();
      }
      catch (Exception e)
      {
         System.out.println("TreeDScan can't read: " + fileName);
         return false;
      }
      fileOpen = true;
      if (!readHeader()) return false;
      // readHeader leaves the offset table with only record 1 known. Reading each record adds the
      // offset of the next, so reading on to the end counts the records.
      total = 0;
      while (gotoCount(total + 1)) total++;
      return gotoCount(1);
   }

   /**
    * Read and decode the header
    */
   private boolean readHeader() {
      int i = 0;
      try
      {
         dataFile.readFully(data, 0, headerLength);
      }
      catch (Exception e)
      {
         System.out.println("TreeDScan can't read header");
         return false;
      }
      // Header layout: time stamp at byte 20, record size at 24, endFirst at 48 and spacing at 50.
      // The rest of the 64 bytes is skipped.
      i += 20; // id, type, res, hcom
      timeStamp = Swap.Int4(data, i);
      i += 4;
      recordSize = Swap.Int4(data, i);
      i += 4;
      i += 20; // radius, org, depth, rower, side

      endFirst = Swap.Int2(data, i);
      i += 2;

      spacing = Swap.Int2(data, i);
      i += 2;

      System.out.println("Record size is " + recordSize);
      System.out.println("spacing is " + spacing);
      // The time stamp counts seconds; Date takes milliseconds since the epoch.
      Date date = new Date(timeStamp * 1000L);
      System.out.println("Time Stamped: " + date);
      // initially we don't know the "recordOffset" so we can't find record 1
      recordOffset.add(0, 0); // invalid 0
      // Record 1 starts right after the 64-byte header.
      recordOffset.add(1, headerLength); // valid start is offset
      offsetCount = 1;
      count = 0;
      return true;
   }

   /**
    * Close the file
    */
   public void closeFile() {
      try
      {
         dataFile.close();
      }
      catch (Exception e)
      {
         System.out.println("TreeDScan can't close: " + filename);
      }
      // The file is marked closed even when close throws.
      fileOpen = false;
   }

   /**
    * Jump to the requested record number
    */
   public boolean gotoCount(int Count) {
      if (Count < 1) Count = 1; // fix to first

      // The offset is unknown, so read forward one record at a time from the current file
      // position. This relies on the pointer being at the start of record count + 1, as it is
      // after a successful read.
      if (Count > offsetCount)      // it's off the end
      {
         count++;
         while (readARecord())
         {
            if (Count == count) return true;
            count++;
         }
         return false;
      }

      try
      {
         // if the markers are there, then it's easy
         dataFile.seek(recordOffset.get(Count));
         // count is set before reading so readARecord can extend the table when Count ==
         // offsetCount.
         count = Count;
         return readARecord();
      }
      catch (Exception e)
      {
         System.out.println("TreeDScan read error record: " + count);
         return false;
      }
   }

   /**
    * Actually do the reading and unpacking of the record
    */
   public boolean readARecord() {
      int i = 0;

      try
      {
         // The record header holds the record length, id and length in inches, 4 bytes each.
         dataFile.readFully(data, 0, 12);
      }
      catch (Exception e)
      {
         System.out.println("TreeDScan read error record: " + count + " offset " + i);
         return false;
      }
      recordLength = Swap.Int4(data, i);
      i += 4;
      id = Swap.Int4(data, i);
      i += 4;
      lengthInches = Swap.Int4(data, i);
      i += 4;
      // An int is divided by a float and then truncated: 31 inches gives 10.33, so 10. Rings
      // 0..scanLength are read, scanLength + 1 in all. A negative length passes the check and
      // reads no rings.
      scanLength = (int) (lengthInches / StepSize);
      if (scanLength >= MAX_SCAN_RINGS)
      {
         System.out.println("TreeDScan bad scan length record: " + count + " length " + lengthInches);
         return false;
      }

      for (int j = 0; j <= scanLength; j++)
      {
         try
         {
            // Bytes are placed at their position within the record, so i ends as the number of
            // bytes consumed.
            dataFile.readFully(data, i, 4);
         }
         catch (Exception e)
         {
            System.out.println("TreeDScan read error record: " + count + " offset " + i);
            return false;
         }
         scanCount[j] = Swap.Int4(data, i);
         i += 4;
         // This rejects a negative count, more than MAX_DATA points, or a ring that would run past
         // the buffer.
         if (scanCount[j] < 0 || scanCount[j] > MAX_DATA
             || i + 4 * scanCount[j] > data.length)
         {
            System.out.println("TreeDScan bad scan count record: " + count + " offset " + i);
            return false;
         }

         try
         {
            dataFile.readFully(data, i, 4 * scanCount[j]);
         }
         catch (Exception e)
         {
            System.out.println("TreeDScan read error record: " + count + " offset " + i);
            return false;
         }

         for (int k = 0; k < scanCount[j]; k++)
         {
            scanData[j][k].x = Swap.Int2(data, i);
            i += 2;
            scanData[j][k].y = Swap.Int2(data, i);
            i += 2;
            // Values are stored in thousandths: 1500 becomes 1.5f.
            scanDataF[j][k].x = scanData[j][k].x / 1000.0f;
            scanDataF[j][k].y = scanData[j][k].y / 1000.0f;
         }
      }
      // recordLength excludes the 12 header bytes. A mismatch is only printed, and the next offset
      // still uses i, the bytes actually read.
      if (i != recordLength + 12) System.out.println("HFQ error: off by " + (i - 12 - recordLength));

      // Only the newest known record adds an offset, so the table grows in record order with no
      // gaps or duplicates.
      if (count == offsetCount)
      {
         recordOffset.add(count + 1, recordOffset.get(count) + i);
         offsetCount++;
      }
      return true;
   }

}
