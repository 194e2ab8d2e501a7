// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata (play-services-games is not served by any
// registry here).
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    String getDescription();

    long getLastModifiedTimestamp();
}
