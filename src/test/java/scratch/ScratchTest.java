package scratch;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
  @Test public void t() throws Exception {
    Context c = RuntimeEnvironment.getApplication();
    DownloadManager m = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
    long id = m.addCompletedDownload("a","b",true,"x/y","/tmp/zz",10,false);
    DownloadManager.Query q = new DownloadManager.Query(); q.setFilterById(id);
    Cursor cur = m.query(q);
    System.out.println("ID " + id + " count " + cur.getCount() + " first " + cur.moveToFirst() + " idx " + cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
    if (cur.getCount() > 0) System.out.println("STATUS " + cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)));
  }
}
