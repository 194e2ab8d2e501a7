// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (play-services-games is not served by any
// registry here).
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {
    boolean writeBytes(byte[] content);

    byte[] readFully() throws java.io.IOException;
}
