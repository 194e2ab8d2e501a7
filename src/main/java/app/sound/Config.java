/*
 * Declares the calls the shared game code makes into the platform layer, reached through
 * GameUtils.config as GameData.prepareCoupon shows. The methods that throw IOException let a
 * failed read or request reach their caller, which must handle it. Those that take an
 * InputCallback report through its onSuccess and onFailure instead of the return value, as
 * prepareCoupon's use of fetchServerTimeAsync shows. The rest return a flag, a string or nothing.
 */
package app.sound;

import app.asset.InputCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * The platform bridge that the game calls and the Android launcher implements: sign-in, cloud
 * save, the game server, ads, purchases, notifications, web pages and toasts.
 */
public interface Config {
    String lockUser();

    void startSignIn();

    void sendEmail();

    boolean checkCloudData();

    /**
     * The char argument selects which raid data is asked for, as the char arguments of the server
     * time calls do.
     */
    String getRaidData(char vityp) throws IOException;

    String submitBattleResult(int stage, double best);

    boolean isSignedIn();

    String getBattleList() throws IOException;

    String getAttackList() throws IOException;

    String getRemoteKey(String type) throws IOException;

    void resetLocalData();

    void cancelNotification(int notyId);

    String submitRaid(String raidType, double score, String datas) throws IOException;

    void backupToCloud();

    String getStageList() throws IOException;

    String getRaidReward() throws IOException;

    String getUserStage() throws IOException;

    void purchaseItem(String sku);

    void cancelPending(InputCallback callback);

    void showWebPage(String url);

    boolean isNetworkAvailable();

    boolean handleBackKey(int keyCode);

    /**
     * The char argument is passed through as it is; prepareCoupon passes 'G' to the asynchronous
     * form.
     */
    String getServerTime(char cType);

    void saveCloudData(InputCallback cb);

    String getRaidList() throws IOException;

    void restartActivity();

    String getUserBattle() throws IOException;

    /**
     * GameData.prepareCoupon passes 'G' and a callback. onSuccess receives the server time string,
     * which it hands to GameUtils.initServerTime on the render thread; onFailure receives an error
     * text that it only logs.
     */
    String fetchServerTimeAsync(char ctype, InputCallback callback);

    boolean showInterstitialAd();

    void cancelSnapshotTask();

    void restoreFromBackup(InputCallback cb);

    void scheduleNotification(int notyId, long scheduledTime);

    String sendChat(String type, String message) throws IOException;

    String redeemCoupon(String couponCd) throws IOException;

    String getAtkInfo() throws IOException;

    String getUserInfo() throws IOException;

    String checkServer() throws IOException;

    void loadCloudSave(InputCallback cb);

    /**
     * This call declares FileNotFoundException and MalformedURLException instead of IOException,
     * so callers must catch those two.
     */
    String loadCouponData(String couponCd, InputCallback cb) throws FileNotFoundException, MalformedURLException;

    void showToast(String message, boolean isLong);

    String createOrChangeUser(String type, String name) throws IOException;

    String checkCouponSave(String couponCd) throws IOException;

    int getAuthState();

    void openStorePage();

    String submitUserInfo(boolean submitBest);

    void loadCloudData(InputCallback cb);
}
