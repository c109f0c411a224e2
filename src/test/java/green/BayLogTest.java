/*
 * Builds a three-record bay file whose values encode their own place, then checks that BayLog
 * selects records by count and by log id, derives row counts from each record's length field,
 * scales scan points to thousandths and copies the scan rows into its surface.
 */
package green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blue.Point2F;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BayLogTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * records with ids 10, 11, 12, the last one as long as a record can be; scan point (j, k) of
   * record n is (100j+k+n, -(100j+k)) thousandths
   */
  private File bayFile() throws Exception {
    // Each record is four header shorts, trashLength bytes, MAX_BAY_SCAN_RINGS rows of a centre
    // plus MAX_BAY_DATA short pairs, then MAX_BAY_CON_RINGS rows of float pairs; the buffer holds
    // exactly three recordLength records, so this layout must fill recordLength exactly.
    ByteBuffer buf = ByteBuffer.allocate(3 * BayLog.recordLength).order(ByteOrder.LITTLE_ENDIAN);
    for (int n = 0; n < 3; n++) {
      short length = (short) (n == 2 ? 294 : 120);
      buf.putShort((short) (10 + n)).putShort((short) 7).putShort(length).putShort((short) 1);
      buf.put(new byte[BayLog.trashLength]);
      for (int j = 0; j < BayLog.MAX_BAY_SCAN_RINGS; j++) {
        buf.putShort((short) j).putShort((short) -j);
        for (int k = 0; k < BayLog.MAX_BAY_DATA; k++)
          buf.putShort((short) (100 * j + k + n)).putShort((short) -(100 * j + k));
      }
      for (int j = 0; j < BayLog.MAX_BAY_CON_RINGS; j++)
        for (int k = 0; k < BayLog.MAX_BAY_DATA; k++)
          buf.putFloat(j + k / 64.0f).putFloat(-1.5f * j);
    }
    File file = new File(tmp.getRoot(), "bay.log");
    Files.write(file.toPath(), buf.array());
    return file;
  }

  @Test
  public void readsRecordsByCountAndByLogId() throws Exception {
    BayLog bay = new BayLog();
    assertTrue(bay.setFile(bayFile().getPath()));
    assertEquals(1, bay.current());
    assertEquals(10, bay.id());
    assertEquals(3, bay.currentTotal());

    assertTrue(bay.gotoCount(3));
    assertEquals(12, bay.id());
    // 294 / 6 would be row 49, past the last of the record's 49 rows
    assertEquals(48, bay.dataRows());
    assertEquals(48, bay.getSurf().logMaxI());
    assertTrue(bay.gotoLogId(11));
    assertEquals(2, bay.current());

    // 120 / 6 scan rows and 120 / 24 contour rows
    assertEquals(20, bay.dataRows());
    assertEquals(5, bay.conLength);
    assertEquals(-5, bay.scanCenter[5].y);
    // Record id 11 is n = 1, so point (7, 3) is 100*7 + 3 + 1 = 704 thousandths in x and -703 in
    // y.
    assertEquals((100 * 7 + 3 + 1) / 1000.0f, bay.dataArray()[7][3].x, 0.0f);
    assertEquals(-0.703f, bay.dataArray()[7][3].y, 1e-6f);
    // Contour points are read as floats without scaling: row 2, point 5 is (2 + 5/64, -1.5*2).
    assertEquals(2 + 5 / 64.0f, bay.conData[2][5].x, 0.0f);
    assertEquals(-3.0f, bay.conData[2][5].y, 0.0f);

    // the surface holds rows 0 to scanLength, copied from the scan data
    assertEquals(20, bay.getSurf().logMaxI());
    // A step of 6.0 from Surface32's 24 / scansPerTwoFeet means the surface was built with 4 scans
    // per two feet.
    assertEquals(6.0f, bay.getSurf().stepSize(), 0.0f);
    Point2F[][] rows = bay.getSurf().dataArray();
    for (int j = 0; j <= 20; j++)
      for (int k = 0; k < 32; k++) {
        assertEquals(bay.dataArray()[j][k].x, rows[j][k].x, 0.0f);
        assertEquals(bay.dataArray()[j][k].y, rows[j][k].y, 0.0f);
      }
  }
}
