/*
 * Reads a file of fixed-size records one at a time and unpacks the current record into reusable
 * fields. The unpacked fields are four header shorts, a grid of ring centers and points stored as
 * shorts, and a grid of float pairs. setFile opens the file, counts its whole records and loads
 * the first one. gotoCount and gotoLogId move to another record, which overwrites the fields in
 * place. Each load scales the short points into floats and hands the rings in use to the
 * Surface32, one ring at a time.
 */
package green;

import blue.PlayerInterface;
import blue.Point2F;
import blue.Surface32;
import blue.Swap;

import java.io.RandomAccessFile;

/**
 *  Reads fixed-length Bay log records from a file.
 */
public class BayLog implements PlayerInterface {

  short   id, leadingEdge, length, status;
  Point2s scanCenter[], scanData[][];
  public Point2F conData[][];
  Surface32 surf;
  int     scanLength;
  public int conLength;
  public Point2F [][] scanDataF;

  final static int MAX_BAY_DATA      = 32;
  final static int MAX_BAY_SCAN_RINGS= 49;
  final static int MAX_BAY_CON_RINGS = 13;

  final static int headerLength = 0;
  final static int trashLength = 28;
  /**
   * Bytes per record: 8 + 28 + 4*49 + 4*49*32 + 8*13*32 = 9832; each short point takes 4 bytes and
   * each float pair takes 8.
   */
  final static int recordLength =
    8 /* 4 shorts */ + trashLength * 1
    + 4 * MAX_BAY_SCAN_RINGS
    + 4 * MAX_BAY_SCAN_RINGS * MAX_BAY_DATA
    + 8 * MAX_BAY_CON_RINGS * MAX_BAY_DATA;

  int     count, total;
  boolean fileOpen = false;
  RandomAccessFile dataFile;
  String  filename;
  String  name = "BayLog --- Log";

  byte[]  data = new byte[recordLength];

  public BayLog() {
    // All point objects are allocated once here and reused, so callers holding dataArray() or
    // conData see each newly loaded record.
    scanCenter= new Point2s[MAX_BAY_SCAN_RINGS];
    scanData  = new Point2s[MAX_BAY_SCAN_RINGS][MAX_BAY_DATA];
    scanDataF = new Point2F[MAX_BAY_SCAN_RINGS][MAX_BAY_DATA];
    conData   = new Point2F[MAX_BAY_CON_RINGS][MAX_BAY_DATA];
    for(int i=0;i<MAX_BAY_SCAN_RINGS;i++) {
      scanCenter[i] = new Point2s();
      for(int j=0;j<MAX_BAY_DATA;j++){
	scanData[i][j] = new Point2s();
	scanDataF[i][j]= new Point2F();
      }
    }
    for(int i=0;i<MAX_BAY_CON_RINGS;i++)
      for(int j=0;j<MAX_BAY_DATA;j++)
	conData[i][j] = new Point2F();
    surf = new Surface32(4);
  }

  public int current() { return count; }

  public int id() { return id; }

  public int dataTotal() { return total; }

  public int currentTotal() { return total; }

  public boolean more() { return count < total; }

  public String source() {  return filename; }

  public String type() { return name; }

  public int dataColumns() { return MAX_BAY_DATA; }
  
  public int maxColumns() { return MAX_BAY_DATA; }
  
  public int maxRows() { return MAX_BAY_SCAN_RINGS; }
  
  public int dataRows() { return scanLength; }
  
  public float dataStepSize() {
    return 6.0f;
  }  
  
  public Point2F[][] dataArray() {
    return scanDataF;
  }
  
  public Surface32 getSurf() { return surf; }

  // search logs for id 
  public boolean gotoLogId(int targetId) {
    if(id == targetId) return true;
    // Guesses the position by assuming ids rise by one per record, e.g. id 100 at record 5 with
    // target 103 tries record 8 first.
    int iTest = (targetId - id) + count;
    if(iTest > total) iTest = total;
    if(iTest < 1) iTest = 1;
    int iSave = iTest;
    do {
      gotoCount(iTest);
      if(id == targetId) return true;
      // If the guess misses, scans forward and wraps from the last record to record 1, returning
      // false after one full cycle back to the start.
      if(++iTest > total) iTest = 1;
      if(iTest == iSave) return false;
      System.out.println("Debug: searching file");
    } while (true);
  }

  // open new file
  public boolean setFile(String fileName) {
    if(fileOpen) closeFile();
    filename = fileName;
    try{
      dataFile = new RandomAccessFile(filename,"r");
      // Integer division drops any trailing partial record, e.g. a 20000-byte file gives 2
      // records.
      total = (int)(dataFile.length()/recordLength);
    } catch (Exception e) {
      System.out.println("BayLog can't read: "+fileName);
      return false;
    }
    fileOpen = true;
    // Record numbers start at 1, so 0 is clamped up and the first record is loaded.
    return gotoCount(0);
  }

  public void closeFile() {
    try{
      dataFile.close();
    } catch (Exception e) {
      System.out.println("BayLog can't close: "+filename);
    }
    fileOpen = false;
  }

  public boolean gotoCount(int Count) {
    if(Count < 1) Count = 1;
    if(Count > total) Count = total;
    count = Count;
    int i = 0; 
 
    // retrieve record
    try{
      // Record 3, for example, starts at byte (3-1)*9832 = 19664.
      dataFile.seek((count-1)*recordLength+headerLength);
      dataFile.readFully(data);
    } catch (Exception e) {
      System.out.println("BayLog read error record: "+count);
      return false;
    }
    // Fields are read in file order with i advanced by each field's size, so this sequence must
    // match the record layout exactly.
    id           = Swap.Int2(data, i);     i += 2;
    leadingEdge  = Swap.Int2(data, i);     i += 2;
    length       = Swap.Int2(data, i);     i += 2;
    // Both counts derive from the same length field, e.g. 120 gives 20 scan rows and 5 con rows.
    // scanLength is the last scan row, so it stops at the last one the record holds.
    scanLength   = Math.min(length/6, MAX_BAY_SCAN_RINGS-1);
    conLength    = length/24;
    status       = Swap.Int2(data, i);     i += 2;
    i += trashLength;   // skip over unused header data

    // find scan locations
    for(int j=0;j<MAX_BAY_SCAN_RINGS;j++) {
      // Each scan ring stores its center first and then its 32 points.
      scanCenter[j].x = Swap.Int2(data, i);  i += 2;
      scanCenter[j].y = Swap.Int2(data, i);  i += 2;
      for(int k=0;k<MAX_BAY_DATA;k++) {
	scanData[j][k].x   = Swap.Int2(data, i);  i += 2;
	scanData[j][k].y   = Swap.Int2(data, i);  i += 2;
      } 
    }

    // float point data
    for(int j=0;j<MAX_BAY_CON_RINGS;j++)
      for(int k=0;k<MAX_BAY_DATA;k++) { 
	conData[j][k].x = Swap.Real4(data, i); i += 4;
	conData[j][k].y = Swap.Real4(data, i); i += 4;
      }

    // turn shorts into floats
    for(int j=0;j<MAX_BAY_SCAN_RINGS;j++)
      for(int k=0;k<MAX_BAY_DATA;k++) { 
	// Stored shorts are thousandths, e.g. 1500 becomes 1.5.
	scanDataF[j][k].x = scanData[j][k].x/1000.0f;
	scanDataF[j][k].y = scanData[j][k].y/1000.0f;
      }

    surf.newLog();
    // The bound is inclusive, so scanLength+1 rings reach the surface.
    for(int j=0;j<=scanLength;j++)
      surf.fillRing(scanDataF[j]);

    // After a full parse, i should land exactly on recordLength; any other value means the
    // constants and the reads disagree.
    if(i != recordLength) System.out.println("accounting error");
    return true;
  }
}
