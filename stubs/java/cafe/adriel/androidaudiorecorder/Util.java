// Stand-in for cafe.adriel.androidaudiorecorder.Util (library not served here): the file copy the app
// uses.
package cafe.adriel.androidaudiorecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Util {

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
