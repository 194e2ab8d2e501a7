// Stand-in for com.google.android.gms.games.SnapshotsClient (play-services-games is not served by any
// registry here): saved games kept in memory for as long as the process lives, one per player and
// name (each player has their own saved games). Opening one needs a signed-in player, as on a
// device; there is never a conflict.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Every client shares saved games through one static map keyed by player id and name, and open
 * ignores its conflict policy, which the library applies.
 */
public class SnapshotsClient {
    /** SIGN_IN_REQUIRED and SNAPSHOT_NOT_FOUND */
    static final int SIGN_IN_REQUIRED = 4, NOT_FOUND = 26570;

    static final Map<String, Saved> store = new HashMap<>();

    static final class Saved implements SnapshotMetadata {
        /** The player's id and the snapshot's name. */
        final String name;
        byte[] data = new byte[0];
        String description = "";
        long modified;

        Saved(String name) {
            this.name = name;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public long getLastModifiedTimestamp() {
            return modified;
        }
    }

    /** An open snapshot: a copy of the saved bytes that commitAndClose writes back. */
    static final class Opened implements Snapshot, SnapshotContents {
        final Saved saved;
        byte[] contents;

        Opened(Saved saved) {
            this.saved = saved;
            this.contents = saved.data.clone();
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return saved;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public boolean writeBytes(byte[] data) {
            contents = data.clone();
            return true;
        }

        @Override
        public byte[] readFully() {
            return contents.clone();
        }
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public static class SnapshotConflict {
        public String getConflictId() {
            return null;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public Snapshot getSnapshot() {
            return null;
        }
    }

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (PlayGames.playerId == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        String key = PlayGames.playerId + "/" + name;
        Saved saved = store.get(key);
        if (saved == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(NOT_FOUND));
            }
            saved = new Saved(key);
            store.put(key, saved);
        }
        return Tasks.forResult(new DataOrConflict<>(new Opened(saved)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Opened opened = (Opened) snapshot;
        opened.saved.data = opened.contents.clone();
        if (change.getDescription() != null) {
            opened.saved.description = change.getDescription();
        }
        opened.saved.modified = System.currentTimeMillis();
        return Tasks.forResult(opened.saved);
    }

    /**
     * The conflict id is ignored and the given snapshot comes straight back as data, where the
     * library resolves the named conflict against the stored game.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return Tasks.forResult(new DataOrConflict<>(snapshot));
    }

    /**
     * The returned string is this stub's key of player id, slash and name, where the library
     * returns the deleted snapshot's id.
     */
    public Task<String> delete(SnapshotMetadata metadata) {
        Saved saved = (Saved) metadata;
        store.remove(saved.name);
        return Tasks.forResult(saved.name);
    }
}
