// Stand-in for androidx.work.Data (androidx.work is not served by any registry here):
// the game names the type in app.work.ProgressUpdater and calls none of its members.
package androidx.work;

public final class Data {
}
