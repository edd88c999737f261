// Stands in for the FileDownloader library's out-of-space exception (FileDownloadOutOfSpaceException, shrunk to e.d).
package com.liulishuo.filedownloader.e;

import java.io.IOException;

public class d extends IOException {
    public d(long freeSpaceBytes, long requiredSpaceBytes) {
        super("Not enough space: " + freeSpaceBytes + " bytes free, " + requiredSpaceBytes + " bytes needed");
    }
}
