// Stand-in for com.google.android.gms.games.snapshot.Snapshot (play-services-games is not served by any
// registry here).
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
