// Stand-in for androidx.work.ForegroundInfo (androidx.work is not served by any registry here):
// the game names the type in app.work.ForegroundUpdater and calls none of its members.
package androidx.work;

public final class ForegroundInfo {
}
