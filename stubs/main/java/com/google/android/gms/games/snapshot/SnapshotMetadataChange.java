// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange (play-services-games is
// not served by any registry here): the description to store with a saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String description;

    SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
