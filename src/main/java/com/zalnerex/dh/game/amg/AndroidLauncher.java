/*
 * Connects the libGDX game to the Android platform: Play Games sign-in and saved-game snapshots,
 * Play Billing purchases, rewarded ads, alarm notifications, an in-app WebView, and form-encoded
 * HTTP POSTs to the game server. onCreate fills the shared statics in GameUtils (config, saveData,
 * stageManager, serverMenu), starts the Play Games authentication check, the ad preload and the
 * billing connection, and then builds the game view. Most server calls build a body from
 * baseParams plus Base64-encoded fields and send it through postRequest, which blocks the calling
 * thread; the fire-and-forget ones start their own thread. Cloud save and load use the
 * firstDataKey snapshot, whose contents are the local database file and whose description carries
 * SaveData's extras; a full load overwrites the database and restarts the activity.
 */
package com.zalnerex.dh.game.amg;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import app.ads.AdmobIntegrator;
import app.asset.AesCipher;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.asset.MultipartUploader;
import app.asset.RewardListener;
import app.asset.ShopPurchase;
import app.game.BuildConfig;
import app.game.MainGame;
import app.sound.Config;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SaveData;

import com.google.android.gms.ads.rewarded.RewardedAd;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.badlogic.gdx.backends.android.AndroidApplication;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.games.GamesSignInClient;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.badlogic.gdx.Gdx;
import com.android.billingclient.api.BillingClientStateListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGamesSdk;

public class AndroidLauncher extends AndroidApplication implements Config {
	private final boolean testMode = false;
	/**
	 * Empty until onCreate sets it to "secure=" plus the Base64 version name; every server body
	 * starts with it, so each later field begins with "&".
	 */
	static String baseParams = "";	
	private final String admobAppId = "ca-app-pub-0000000000000000~0000000000";
	private final String admobRewardedId = "ca-app-pub-0000000000000000/0000000000";
	private final String adUnitCode = "0000000";
	private String adType = "rewardedVideo";
	/**
	 * Holds a rewarded ad. Null means no ad is loaded: loadInterstitialAd fills it, and dismissing
	 * or failing to show it clears it.
	 */
	private RewardedAd interstitialAd;
	private GoogleSignInClient signInClient;
	private GamesSignInClient gamesClient;
	/**
	 * 0 until the Play Games check answers, 1 when authenticated, 2 when not; getAuthState returns
	 * it and isSignedIn treats 1 as signed in.
	 */
	private int loginState = 0;
	/**
	 * Cached lazily by the save, backup and load methods; clearSession resets it so the next call
	 * fetches a fresh client from PlayGames.
	 */
	private SnapshotsClient snapshotsClient = null;
	/**
	 * Set only from the explicit sign-in result in onActivityResult; a non-null value makes
	 * isSignedIn true whatever loginState holds.
	 */
	private GoogleSignInAccount googleAccount = null;
	
	RewardListener gameListener;
	Context appContext;
	WebView webView;
	RelativeLayout rootLayout;
	Button closeButton;
	
	// * Billing
    private BillingClient billingClient;
    /**
     * Filled by the queryInAppProducts callback once billing has connected; purchaseItem searches
     * it for the requested product id.
     */
    private List<ProductDetails> productList;
    /**
     * Reused by every purchaseItem call, which clears it first so a flow never carries a product
     * from an earlier request.
     */
    ArrayList<BillingFlowParams.ProductDetailsParams> billingItems = new ArrayList<>();
    // System property amg.server (e.g. http://127.0.0.1:8089) moves every server address (these two, the notice page, the time page, UserInputPopup's review page) to that host; unset, the fixed hosts stay.
    final String primaryServerUrl = System.getProperty("amg.server", "http://203.0.113.10") + "/amg";
    /**
     * Chat goes to this second host (see sendChat); every other server call uses primaryServerUrl.
     */
    final String backupServerUrl = System.getProperty("amg.server", "http://203.0.113.11") + "/amg";
    /**
     * requestCodeA tags the intent started by startSignIn, so onActivityResult can recognise the
     * sign-in result.
     */
    private final int requestCodeA = 9001;
    private final int requestCodeB = 9002;
    private final int requestCodeC = 9003;
    private final int requestCodeD = 9004;
    private final int requestCodeE = 9005;
    
    /**
     * Counts billing reconnects after a disconnect; it is never reset, so only the first
     * disconnect of this activity triggers a reconnect.
     */
    int reloadAttempts = 0;
	/**
	 * Snapshot name used by saveCloudData, loadCloudData, loadCloudSave, checkCloudData and
	 * resetLocalData.
	 */
	private final String firstDataKey = "amg_firstData";
	/**
	 * Separate snapshot name written by backupToCloud and read by restoreFromBackup, so a backup
	 * never overwrites the main save.
	 */
	private final String backupDataKey = "amg_backupData";
	/**
	 * Shared by saveCloudData, which raises it to at most 3, and loadCloudData, which retries
	 * while the incremented value stays below 10.
	 */
	int conflictRetries = 0;
	/**
	 * Once set, lockUser sends nothing more for the life of this activity instance.
	 */
	boolean lockSent = false;
	int pendingCount = 0;

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory: for a/b/c.txt it
     * deletes c.txt, then b, then a. The first failure stops the walk and returns false, leaving
     * the remaining entries in place.
     */
    private static boolean deleteRecursive(File n) {
		if (n != null && n.isDirectory()) {
			String[] xl = n.list();
		    for (int i = 0; i < xl.length; i++) {
		        if (!deleteRecursive(new File(n, xl[i]))) {
		            return false;
		        }
		    }
		}
		return n.delete();
    }

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams; closing the buffered wrapper also closes the stream passed in.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = null;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(is);
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ( (n=in.read(buf)) != -1 ) {
				baos.write(buf,0,n);
			}
		} finally {
			baos.close();
			in.close();
		}
		return baos.toByteArray();
	}
	
	/**
	 * Builds one "inapp" query entry for each id in GameUtils.stageManager.skuIds and asks billing
	 * for their details asynchronously; the answer arrives in the listener below, not in this
	 * method.
	 */
	private void queryInAppProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int s=0; s<GameUtils.stageManager.skuIds.length; s++) {
        	productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(GameUtils.stageManager.skuIds[s])
                    .setProductType("inapp")
                    .build());
        }

		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
	            .setProductList(productList)
	            .build();
	    billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener(){
			@Override
			public void onProductDetailsResponse(BillingResult billResult, List<ProductDetails> skuList) {
				// Response code 0 is the billing library's OK. A successful non-null answer
				// replaces productList; a null list or an error instead closes the help dialog,
				// ignoring any exception it throws.
				if (billResult.getResponseCode() == 0) {
					if (skuList != null) {
				        AndroidLauncher.this.productList = skuList;
					} else {
						try {
				            GameUtils.getHelpDialog().hide();
						} catch (Exception err) { }
					}
			    } else {
					try {
		                GameUtils.getHelpDialog().hide();
					} catch (Exception e) { }
			    }
			}
	    });
	}
	
    /**
     * Immersive sticky mode: a swipe shows the bars briefly and they hide again on their own;
     * onWindowFocusChanged reapplies these flags whenever the window regains focus.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
    	        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    	        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    	        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    	        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
    	        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
    	        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

	/**
	 * Purchase listener registered in initBilling. Successful purchases start the chain
	 * acknowledgePurchase, then onPurchaseChecked, then consumePurchase, which ends in
	 * stageManager.onPurchaseResponse.
	 */
	private void handlePurchases(BillingResult billingResult, List purchases) {
	    if (billingResult.getResponseCode() == 0 && purchases != null) {
	        for (Purchase purchase : (List<Purchase>) purchases) {
	        	acknowledgePurchase(purchase);
	        }
	    } else {
			// Cancelled or failed: the purchase handler closes the wait dialog and tells the caller.
			GameUtils.stageManager.onPurchaseResponse(billingResult, GameUtils.stageManager.pendingSku);
	    }
	}
	
	/**
	 * Consumes only when one of the purchase's product ids matches pendingSku, ignoring case; a
	 * purchase for any other product is acknowledged but never consumed here.
	 */
	private void onPurchaseChecked(Purchase purc, BillingResult billingResult) {
    	if (billingResult.getResponseCode() == 0) {
			List<String> purchaseState = purc.getProducts();
	    	for (String sku : purchaseState) {
	        	if (sku.equalsIgnoreCase(GameUtils.stageManager.pendingSku)) {
	        		consumePurchase(purc);		            			
	        	}
	    	}
    	}
	}
	
	/**
	 * Stores the Play Games player id as sessionKey; createOrChangeUser later sends it as gId when
	 * creating a user.
	 */
	private static void applyAuthResult(Task task) {
		if (task.isSuccessful()) GameUtils.saveData.sessionKey = ((Player)task.getResult()).getPlayerId(); 
	}
	
	/**
	 * Handles both the startup isAuthenticated check and the signIn retried by cancelSnapshotTask;
	 * success also loads the cloud save's metadata into saveData.
	 */
	private void handleAuthResult(Task task) {
		boolean isAuthenticated = (task.isSuccessful() && ((AuthenticationResult) task.getResult()).isAuthenticated());
		if (isAuthenticated) {
			this.loginState = 1;
			GameUtils.trace("isAuthenticated");
			// Load
			loadCloudData(null);
			// The player lookup and loadCloudData run concurrently, and either may finish first.
			PlayGames.getPlayersClient(this).getCurrentPlayer().addOnCompleteListener(t -> applyAuthResult(t));
		} else {
			this.loginState = 2;
			GameUtils.trace("fail isAuthenticated");
		}
	}
	
	/** Sets the signed-in account. */
	private void setAccount(GoogleSignInAccount account) {
		// Reference comparison: passing the same account object again changes nothing.
		if( this.googleAccount == account )
			return;

		this.googleAccount = account;
	}
	
	/** Clears the signed-in session. */
	private void clearSession() {
		// Drops the cached clients; later snapshot calls fetch a new client, while
		// cancelSnapshotTask does nothing until gamesClient is set again.
		this.googleAccount = null;
	    this.snapshotsClient = null;
	    this.gamesClient = null;
	}
	
	/**
	 * Same exchange as postRequest but returns the raw response bytes, for database downloads. An
	 * IOException is rethrown unchanged through sneakyThrow even though only MalformedURLException
	 * is declared, so callers still see it.
	 */
	private byte[] postBytes(String urlpath, String prms) throws MalformedURLException {
		String sendurl = urlpath;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(sendurl);
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    // Only connecting is limited to 5000 ms; reading the response has no timeout set here.
		    conn.setConnectTimeout(5000);
		    // Send request
		    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		    // writeBytes keeps only the low byte of each char, so the body must be ASCII, which
		    // Base64 and URL-encoded fields are.
		    wr.writeBytes(prms);
		    wr.flush();
			byte[] bs = null;
            InputStream inputStream = conn.getInputStream();
			bs = readStream(inputStream);
		    return bs;
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends prms as the POST body and returns the response with its lines joined and no
	 * separators: a reply "a\nb" comes back as "ab". Callers compare that text with values such as
	 * "true", and an IOException from any step reaches the caller.
	 */
	private String postRequest(String urlpath, String prms) throws IOException {
		String sendurl = urlpath;
		StringBuffer sb = new StringBuffer();
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			URL url = new URL(sendurl);
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    conn.setConnectTimeout(5000);
		    // Send request
		    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		    wr.writeBytes(prms);
		    wr.flush();
            isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);
            String buf = null;
    		while ( ( buf = br.readLine() ) != null) {
            	sb.append(buf);
            }
		} finally {
            if (br != null) br.close();
            if (isr != null) isr.close();
            if (conn != null) conn.disconnect();
		}
		return sb.toString();
	}
	
	/**
	 * Lays out content as if the bars were hidden without hiding them, so the bars may show while
	 * a web page is open; closeWebView restores the full immersive flags.
	 */
	private void applyStableLayout() {
	    getWindow().getDecorView().setSystemUiVisibility(
	        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	    	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	    	| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	    );
	}
	
	/**
	 * The snapshot must come from an open that has not been committed yet; commitAndClose closes
	 * it, so the same Snapshot object cannot be committed twice.
	 */
	private Task<SnapshotMetadata> commitSnapshot(Snapshot snapshot, byte[] datas, String desc) {
		snapshot.getSnapshotContents().writeBytes(datas);
	    SnapshotMetadataChange metadataChange =
		        new SnapshotMetadataChange.Builder()
		            .setDescription(desc)
		            .build();

		SnapshotsClient client = PlayGames.getSnapshotsClient(this);
	    Task<SnapshotMetadata> updateTask = client.commitAndClose(snapshot, metadataChange);
	    return updateTask;
	}

	@Override
	public String lockUser() {
		if (!lockSent) {
			lockSent = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						StringBuffer sb = new StringBuffer();
						sb.append(baseParams);
						sb.append("&type=");
						sb.append(Base64Coder.encodeString("lockUser"));
						sb.append("&t=");
						sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
						sb.append("&userId=");
						sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
						String url = primaryServerUrl + "/amguserInfo.php";
						postRequest(url, sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		return "";
	}
	
	@Override
	public void startSignIn() {
        // The chosen account comes back in onActivityResult under requestCodeA.
        Intent intent = this.signInClient.getSignInIntent();
        startActivityForResult(intent, requestCodeA);
	}

	@Override
	public void sendEmail() {
		// The chooser lists the apps that handle ACTION_SEND for this MIME type, with the support
		// address filled in as the recipient.
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/Text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@game.example" });
		startActivity(Intent.createChooser(i, ""));	
	}

	/**
	 * The listener must be set before launchBillingFlow is first used, since every purchase result
	 * comes back through handlePurchases.
	 */
	public void initBilling() {
		this.billingClient = BillingClient.newBuilder(this)
		        .enablePendingPurchases()
		        .setListener(this::handlePurchases)
		        .build();
		
		connectBilling();
	}
	
    /**
     * The order id is recorded before consuming. The consume result, success or not, goes to
     * onPurchaseResponse with the purchase's first product id.
     */
    void consumePurchase(Purchase purc) {
		ConsumeParams consParams = ConsumeParams.newBuilder().setPurchaseToken(purc.getPurchaseToken()).build();
		GameUtils.stageManager.orderNo = purc.getOrderId();
		ConsumeResponseListener consRespLis = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billResul, String pschs) {
				// Grants the item once the purchase has been consumed; any other result reaches the
				// waiting caller as a failure.
				GameUtils.stageManager.onPurchaseResponse(billResul, purc.getProducts().get(0));
            }
        };

        billingClient.consumeAsync(consParams, consRespLis);
    }

	@Override
	public boolean checkCloudData() {
		try {
			SnapshotsClient client = (snapshotsClient == null) ? PlayGames.getSnapshotsClient(this) : snapshotsClient;
			// true creates the snapshot if it is missing; 3 is the library's
			// most-recently-modified conflict policy.
			client.open(firstDataKey, true, 3)
	        .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
	            @Override
	            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					final String androidIdcheck = "androidId";
	            	try {
						if (task != null && !task.getResult().isConflict()) {
					        Snapshot snapshot = task.getResult().getData();
						    if (snapshot != null && snapshot.getMetadata() != null) {
							    String desc = snapshot.getMetadata().getDescription();
								String aidCheckVal = "";
							    // The description is read as comma-separated key:value pairs. For
							    // "androidId:abc,stage:5" the loop stops at the first pair with
							    // aidCheckVal "abc". A pair without a colon throws, the catch
							    // prints it, and nothing changes.
							    String[] def = desc.split(",");
							    for(int i=0; i<def.length; i++) {
							    	String[] arr = def[i].split(":");
							    	String key = arr[0];
							    	String val = arr[1];
							    	if (key.equals(androidIdcheck)) {
							    		aidCheckVal = GameUtils.orEmptyString(val);
							    		break;
							    	}
							    }
							    // A save stamped with another device's id marks saveData as
							    // loaded; one with no androidId pair leaves it untouched.
							    if (aidCheckVal.length() > 0) {
								    if (!aidCheckVal.equals(GameUtils.saveData.getAndroidId())) {
								    	GameUtils.saveData.setLoaded(true);
								    }
							    }
							    return null;
						    }
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
	                return null;
	            }
	        });
		} catch (Exception err) {
		}
		return true;
	}

	@Override
	public String getRaidData(char vityp) throws IOException {
		String compareDate = GameUtils.formatTime(Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate")), "yyyyMMdd");
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("getRaid"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		sb.append("&rankDate=");
		sb.append(Base64Coder.encodeString(compareDate));
		// Raid API
		sb.append("&raidType=");
		// The raid type character is sent as a one-character string.
		sb.append(Base64Coder.encodeString(Character.toString(vityp)));
		String url = primaryServerUrl + "/amgraid.php";
		String body = sb.toString();
		return postRequest(url, body);
	}

	@Override
	public String submitBattleResult(final int stage, final double best) {
		// Nothing is sent unless both the round and the best score are positive; either way the
		// method returns "" at once.
		if (stage > 0 && !(best <= 0)) {
	        new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String send = Double.toString(best);
						String symbol = GameUtils.formatNumber(best);
						StringBuffer sb = new StringBuffer();
						sb.append(baseParams);
						sb.append("&type=");
						sb.append(Base64Coder.encodeString("submitBattleA"));
						sb.append("&t=");
						sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
						sb.append("&userId=");
						sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
						sb.append("&battleARound=");
						sb.append(Base64Coder.encodeString(Integer.toString(stage)));
						sb.append("&battleABest=");
						sb.append(Base64Coder.encodeString(send));
						sb.append("&battleABestSymbol=");
						sb.append(Base64Coder.encodeString(symbol));
						String url = primaryServerUrl + "/amguserInfo.php";
						postRequest(url, sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			return "";
        } else {
        	return "";
        }
	}
	
	@Override
	public boolean isSignedIn() {
		int auth = this.getAuthState();
		return (auth == 1 || this.googleAccount != null);
	}
	
	@Override
	public String getBattleList()  throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("listBattleA"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}
	
	@Override
	public String getAttackList()  throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("listAtk"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}
	
	@Override
	public String getRemoteKey(String type) throws IOException {
		String link = System.getProperty("amg.server", "https://sites.google.com") + "/site/examplesite/home/amg";
		String result = httpGet(link);
		String getStr = result.substring(result.indexOf(">amg(") + 5, result.indexOf(")amg<"));
		
		String[] parr = getStr.trim().split(",");
		String[] pstr = parr[0].split(":");
		String[] cstr = parr[1].split(":");
		String prt = pstr[1];
		String clt = cstr[1];
		
		// Values of two characters or fewer are not decrypted, and the earlier GameUtils value is
		// kept.
		if (prt != null && prt.length() > 2) {
			GameUtils.eventListJson = AesCipher.getInstance().decrypt(prt);
		}
		if (clt != null && clt.length() > 2) {
			GameUtils.lastNotice = AesCipher.getInstance().decrypt(clt);
		}
		// "p" returns the event list and "c" the notice, as held in GameUtils after the update
		// above; any other type returns "".
		if (type.equals("p")) {
			return GameUtils.parseOrEmpty(GameUtils.eventListJson);
		} else if (type.equals("c")) {
			return GameUtils.parseOrEmpty(GameUtils.lastNotice);
		} else {
			return "";
		}
	}

	@Override
	public void resetLocalData() {
		try {
			SnapshotsClient client = PlayGames.getSnapshotsClient(this);
			client.open(firstDataKey, true, 3)
	        .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
	            @Override
	            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					if (task != null) {
		            	try {
		            		Snapshot snapshot = task.getResult().getData();
							client.delete(snapshot.getMetadata()).addOnCompleteListener(new OnCompleteListener<String>() {
								@Override
								public void onComplete(Task<String> deleteTask) {
									// signOut is asynchronous; the wipe and the exit go ahead
									// without waiting for it.
									signOut();
		    		    			// The cache directory's parent is the app's private data
		    		    			// directory, so this removes its databases, preferences and
		    		    			// files along with the cache.
		    		    			File dir = appContext.getCacheDir();
		    		    			File parent = new File(dir.getParent());
		    		    			if (parent.exists()) {
		    		    				for (String path : parent.list()) {
		    		    					deleteRecursive(new File(parent, path));
		    		    				}
		    		    			}
		    		    			Gdx.app.exit();
								}
							});
						} catch (Exception e) {
		                	showToast("error:"+e.getMessage(), true);
		    		    	e.printStackTrace();
						}
					}
	                return null;
	            }
	        });
		} catch (Exception e) {
        	showToast("error:"+e.getMessage(), true);
	    	e.printStackTrace();
		}
	}

	/**
	 * Must run on the UI thread; callers post it with runOnUiThread. The web view is destroyed,
	 * but the close button is only hidden and detached so showWebPage can reuse it, and the call
	 * on focus brings back immersive mode.
	 */
	public void closeWebView() {
		try {
			if (webView != null) {
				rootLayout.removeView(webView);
				webView.destroy();
				webView = null;
			}
            if (closeButton != null) {
	            rootLayout.removeView(closeButton);
	            closeButton.setVisibility(View.GONE);
            }
        	onWindowFocusChanged(true);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	@Override
	public void cancelNotification(final int notyId) {
		try {
			AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			Intent myIntent = new Intent(appContext, MyNotification.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notyId,
					myIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);			
			if (pendingIntent != null && alarmManager != null) {
				alarmManager.cancel(pendingIntent);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}		
	}
	
    @Override
    public String submitRaid(String raidType, double score, String datas) throws IOException {
		String comparePlayLevel = Integer.toString(GameData.getInstance().getPlayerLevel());
		String compareStage = Integer.toString(GameSave.getInstance().getBestWave());
		String compareDPSSymbol = GameUtils.formatNumber(GameData.getInstance().getDpsTotal());
		// A missing promotionRound is sent as "0" here; submitUserInfo defaults it to "1".
		String compareRound = GameSave.getInstance().getValueOr("promotionRound", "0");
		String compareDate = GameUtils.formatTime(Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate")), "yyyyMMdd");
		String cntryCd = Locale.getDefault().getCountry();
		String send = Double.toString(score);
		String symbol = GameUtils.formatNumber(score);
		String userId = URLEncoder.encode(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")), "UTF-8");
		String userNm = URLEncoder.encode(Base64Coder.encodeString(GameSave.getInstance().getValue("userNm")), "UTF-8");
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&userId=");
		sb.append(userId);
		sb.append("&userNm=");
		sb.append(userNm);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("submitRaid"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&rankDate=");
		sb.append(Base64Coder.encodeString(compareDate));
		sb.append("&raidType=");
		sb.append(Base64Coder.encodeString(raidType));
		sb.append("&score=");
		sb.append(Base64Coder.encodeString(send));
		sb.append("&scoreSymbol=");
		sb.append(Base64Coder.encodeString(symbol));
		sb.append("&playLevel=");
		sb.append(Base64Coder.encodeString(comparePlayLevel));
		sb.append("&stage=");
		sb.append(Base64Coder.encodeString(compareStage));
		sb.append("&dpsTotSymbol=");
		sb.append(Base64Coder.encodeString(compareDPSSymbol));
		
		sb.append("&heroArr=");
		sb.append(Base64Coder.encodeString(datas));
		
		sb.append("&country=");
		sb.append(Base64Coder.encodeString(cntryCd));
		sb.append("&proRound=");
		sb.append(Base64Coder.encodeString(compareRound));
		
		String url = primaryServerUrl +"/amgraid.php";
		// Offline returns "" without any request; otherwise the server's reply is returned as it
		// comes.
		return isNetworkAvailable() ? postRequest(url, sb.toString()): "";
    }

	/**
	 * An OK setup queries the products. A disconnect reconnects once, the call is made before
	 * reloadAttempts is incremented, and any later disconnect leaves billing disconnected.
	 */
	void connectBilling() {
		billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingRes) {
                if (billingRes.getResponseCode() == 0) {
                    queryInAppProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            	if (reloadAttempts < 1) {
            		connectBilling();
            		reloadAttempts++;
            	}
            }
        });
	}
	
	@Override
	public void backupToCloud() {
		try {
			SnapshotsClient client = snapshotsClient;
			if (client == null) {
				client = PlayGames.getSnapshotsClient(this);
				snapshotsClient = client;
			}
			if (client != null) {
				client.open(backupDataKey, true, 3)
		        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
		            @Override
		            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConfl) {
		            	try {
							if (!dataOrConfl.isConflict()) {
								Snapshot snapshot = dataOrConfl.getData();
								// A null snapshot ends the backup without writing anything.
								if (snapshot == null) return;
						        String desc = GameUtils.saveData.toSaveString();
						        byte[] datas = readDatabaseBytes();
						        Task<SnapshotMetadata> cmmtTask = commitSnapshot(snapshot, datas, desc);
						        cmmtTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
		        					@Override
		        					public void onComplete(Task<SnapshotMetadata> task) {
		        						if (task != null) {
		        							task.isSuccessful();
		        						}
		        					}
		        				});
							} else {
								SnapshotsClient.SnapshotConflict conflict = dataOrConfl.getConflict();
								Snapshot snapshot = conflict.getSnapshot();
								Snapshot serverSnapshot = conflict.getConflictingSnapshot();
								// Keeps whichever version was modified later: local at 1000 and
								// server at 2000 keeps the server copy, and equal times keep the
								// local one.
								Snapshot resolvedSnapshot =
						                snapshot.getMetadata().getLastModifiedTimestamp()
						                        < serverSnapshot.getMetadata().getLastModifiedTimestamp()
						                    ? serverSnapshot
						                    : snapshot;
								PlayGames.getSnapshotsClient(AndroidLauncher.this).resolveConflict(
										conflict.getConflictId(), resolvedSnapshot)
			                            .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
		                                @Override
		                                public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> taskRes) {
		                        			if (taskRes != null) {
		                        				taskRes.isComplete();
		                        			}
		                                    return null;
		                                }
		                            });
							}
						} catch (Exception loade) {
						}
		            }
		        }).addOnFailureListener(new OnFailureListener() {
		            @Override
		            public void onFailure(Exception exception) {
		            }
		        });
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	@Override
	public String getStageList()  throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("listStage"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}
	
    /**
     * Reads the whole database file at /data/data/<package>/databases/db.db3 into memory; a
     * missing file throws a RuntimeException instead of returning null.
     */
    public byte[] readDatabaseBytes() throws IOException {
    	byte[] datas = null;
        byte[] buffer = new byte[1024];
    	String sourcePath = Environment.getDataDirectory().getAbsoluteFile() + "/data/" + this.getPackageName() + "/databases/db.db3";
    	File file = new File(sourcePath);
    	InputStream input = null;
    	BufferedInputStream bufi = null;
    	ByteArrayOutputStream baos = null;
        try {
        	if (!file.exists()) {
        		throw new RuntimeException("no file!");
        	}
        	input = new FileInputStream(file);
        	bufi = new BufferedInputStream(input);
        	baos = new ByteArrayOutputStream();
        	int n;
			while ( (n=bufi.read(buffer)) != -1 ) {
			    baos.write(buffer,0,n);
			}
        	datas = baos.toByteArray();
        } finally {
        	if (baos != null) {
        		try { baos.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        	if (bufi != null) {
        		try { bufi.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        	if (input != null) {
            	try { input.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        }
        return datas;
    }
    
	@Override
    public String getRaidReward() throws IOException {
		String compareDate = GameUtils.formatTime(Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate")), "yyyyMMdd");
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("raidReward"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		sb.append("&rankDate=");
		sb.append(Base64Coder.encodeString(compareDate));
		String url = primaryServerUrl + "/amgraid.php";
		String body = sb.toString();
		return postRequest(url, body);
    }
	
    /**
     * Takes the clock from the Date header of a request to another host, which has the form "Day,
     * dd Mon yyyy HH:mm:ss GMT". The text between the comma and "GMT" is parsed as Seoul time
     * (UTC+9), which moves it 9 hours earlier; adding 14,400,000 ms (4 h) leaves it 5 hours behind
     * the header, matching the 5-hour subtraction in getServerTime's 'S' path.
     */
    public String fetchServerTime() throws IOException, ParseException {
        HttpURLConnection urlCon = null;
        try {
            URL url = new URL(System.getProperty("amg.server", "https://www.google.co.kr"));
            urlCon = (HttpURLConnection) url.openConnection();
            urlCon.setDoOutput(true);
            urlCon.setConnectTimeout(5000);
            urlCon.setUseCaches(false);
            urlCon.setDefaultUseCaches(false);
            String date = urlCon.getHeaderField("Date");
            if (date != null && date.indexOf("GMT") > -1) {
                date = date.substring(date.indexOf(",") + 1, date.indexOf("GMT")).trim();
                DateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                Date date2 = f.parse(date);
                String time = Long.toString(date2.getTime() +(4*3600*1000));
                // A result whose decimal text begins with "19" is returned as null.
                if (time.startsWith("19")) {
                	return null;
                } else {
                	return time;
                }
            } else {
                // Without a usable Date header this falls back to the game server; the 'S' path
                // never calls back here, so it cannot recurse.
                return getServerTime('S');
            }
        } finally {
            if (urlCon != null) {
            	urlCon.disconnect();
            }
        }
    }
	
	@Override
    public String getUserStage() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("getStage"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}

	/**
	 * Purchases that are already acknowledged are skipped entirely, so this chain never consumes
	 * them.
	 */
	void acknowledgePurchase(Purchase purc) {
        if (!purc.isAcknowledged()) {
            AcknowledgePurchaseParams akPuchPar = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purc.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(akPuchPar, billingResult -> onPurchaseChecked(purc, billingResult));
        }
	}

	@Override
	synchronized public void purchaseItem(final String sku) {
		if(billingClient == null || billingItems == null)
			return;
		
		billingItems.clear();
        for (int s=0; s<productList.size(); s++) {
        	ProductDetails skuDetails = productList.get(s);
        	if (skuDetails.getProductId().equals(sku)) {
        		BillingFlowParams.ProductDetailsParams flowParams = BillingFlowParams.ProductDetailsParams.newBuilder()
        				.setProductDetails(skuDetails)
        				.build();
        		billingItems.add(flowParams);
        		break;
        	}
        }
    	// With no matching product the wait dialog is closed and a toast is shown instead of
    	// launching a purchase.
    	if (billingItems.size() == 0 || billingItems.size() > 1) {
			try {
                GameUtils.getHelpDialog().hide();
			} catch (Exception e) { }
    		showToast("No Buy Item.", false);
        	return;
    	}
    	// Set before the flow starts because onPurchaseChecked and the failure path in
    	// handlePurchases both read it when the result arrives.
    	GameUtils.stageManager.pendingSku = sku;
    	BillingFlowParams flowPars = BillingFlowParams.newBuilder()
    			.setProductDetailsParamsList(billingItems)
    			.build();
    	billingClient.launchBillingFlow(this, flowPars);
	}
	
	@Override
	public void cancelPending(InputCallback callback) {
	}
	
	@Override
	public void showWebPage(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT
				);		
				params.topMargin = 105;
				params.bottomMargin = 130;
				params.leftMargin = 20;
				params.rightMargin = 20;
				if (webView != null) closeWebView();
				webView = new WebView(appContext);
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient() {
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url)
				    {
				        view.loadUrl(url);
				        return true;
				    }
				});

			    // The button is created once and reused; its click also posts closeWebView to the
			    // UI thread.
			    if (closeButton == null) {
			    	closeButton = new Button(appContext);
			    	closeButton.setBackgroundResource(R.drawable.close_button);
			    	RelativeLayout.LayoutParams btnparams = new RelativeLayout.LayoutParams(
			    			RelativeLayout.LayoutParams.WRAP_CONTENT,
			    			RelativeLayout.LayoutParams.WRAP_CONTENT
			    	);
			    	btnparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnparams.width = 100;
			    	btnparams.height = 100;
			    	btnparams.rightMargin = 20;
			    	btnparams.topMargin = 8;
			    	closeButton.setLayoutParams(btnparams);
			    	closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeWebView();
								}
							});
						}
					});
			    }
				closeButton.setVisibility(View.VISIBLE);
				// * settings
			    WebSettings webSettings = webView.getSettings();
			    webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
			    webSettings.setUseWideViewPort(true);
			    webSettings.setSupportZoom(true);
			    webSettings.setBuiltInZoomControls(true);
			    webSettings.setDisplayZoomControls(true);
			    webView.setLayoutParams(params);
			    // The button is added after the web view so it is drawn on top of it.
			    rootLayout.addView(webView);
			    rootLayout.addView(closeButton);
			    applyStableLayout();
			}
		});
	}
	
	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null)
			return false;
		
		return info.isConnectedOrConnecting();
	}
	
	@Override
	public boolean handleBackKey(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
			if (webView != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeWebView();
					}
				});
				return false;
			} else return true;
		} else return true;
	}
	
	@Override
	public String getServerTime(final char cType) {
		String dateTime = null;
		try {
			if (cType == 'S') {
				StringBuffer sb = new StringBuffer();
				sb.append(baseParams);
				String url = primaryServerUrl + "/amgtime.php";
				String response = postRequest(url, sb.toString());
				if (response != null && GameUtils.parseOrEmpty(response).length() > 0) {
					long serverTime = Long.parseLong(response) - (5 * 3600 * 1000);
					dateTime = Long.toString(serverTime);
				}
			} else {
				dateTime = fetchServerTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateTime;
	}
	
	@Override
	public void saveCloudData(final InputCallback cb) {
		try {
			SnapshotsClient client = snapshotsClient;
			if (client == null) {
				client = PlayGames.getSnapshotsClient(this);
				snapshotsClient = client;
			}
			if (client != null) {
				client.open(firstDataKey, true, 3)
		        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
		            @Override
		            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConfl) {
		            	try {
							if (!dataOrConfl.isConflict()) {
								Snapshot snapshot = dataOrConfl.getData();
								if (snapshot == null) return;
						        String desc = GameUtils.saveData.toSaveString();
						        GameUtils.trace("saveGameDataCloud success");
						        byte[] datas = readDatabaseBytes();
						        Task<SnapshotMetadata> cmmtTask = commitSnapshot(snapshot, datas, desc);
						        cmmtTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
		        					@Override
		        					public void onComplete(Task<SnapshotMetadata> task) {
		        						if (task != null && task.isSuccessful()) {
		        							SaveData stageView = GameUtils.saveData;
		        							if (stageView != null) {
		        								SnapshotMetadata resultSnapshot = task.getResult();
		        								stageView.parseExtras(resultSnapshot.getDescription());
		        							}
		        							if (cb != null) {
		        	        	            	cb.onSuccess(GameUtils.localize("other.save.success"));
		        							}
		        						} else {
		        							if (cb != null) {
		        	        	            	cb.onFailure(GameUtils.localize("error.again"));
		        							}
		        						}
		        					}
		        				});
							} else {
					        	// The conflict is resolved in the background, but cb is told of
					        	// failure at once, so the caller has to save again after
					        	// resolution.
					        	GameUtils.trace("saveGameDataCloud isConflict");
								SnapshotsClient.SnapshotConflict conflict = dataOrConfl.getConflict();
								Snapshot snapshot = conflict.getSnapshot();
								Snapshot serverSnapshot = conflict.getConflictingSnapshot();
								Snapshot resolvedSnapshot =
						                snapshot.getMetadata().getLastModifiedTimestamp()
						                        < serverSnapshot.getMetadata().getLastModifiedTimestamp()
						                    ? serverSnapshot
						                    : snapshot;
								PlayGames.getSnapshotsClient(AndroidLauncher.this).resolveConflict(
										conflict.getConflictId(), resolvedSnapshot)
			                            .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
		                                @Override
		                                public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
		                                    if (task != null && task.isComplete()) {
		                                    	return null;
		                                    }
		                                    // Here the counter rises to at most 3, and this path
		                                    // never retries by itself.
		                                    if (conflictRetries < 3)
		                                    	conflictRetries++;
		                                    return null;
		                                }
		                            });
		  	                    if (cb != null) {
			  	                    cb.onFailure(GameUtils.localize("error.again")+" [Conflict]");
	        					} else {
	        						showToast("Save Conflict.", true);
	        					}
							}
						} catch (Exception loade) {
				        	if (cb != null) {
		  	                    cb.onFailure(GameUtils.localize("error.again")+" ["+loade.getMessage()+"]");	
				        	}
						}
		            }
		        }).addOnFailureListener(new OnFailureListener() {
		            @Override
		            public void onFailure(Exception exception) {
			            if (cb != null) {
			            	cb.onFailure("Could not open snapshot");
			            }
		            }
		        });
			}
		} catch (Exception err) {
        	err.printStackTrace();
        	if (cb != null) {
            	cb.onFailure(GameUtils.localize("error.again"));
        	}
		}
	}
	
	@Override
    public String getRaidList() throws IOException {
		String compareDate = GameUtils.formatTime(Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate")), "yyyyMMdd");
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("listRaid"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&rankDate=");
		sb.append(Base64Coder.encodeString(compareDate));
		String url = (primaryServerUrl + "/amguserInfo.php").replace("amguserInfo", "amgraid");
		String body = sb.toString();
		return postRequest(url, body);
    }
	
	/**
	 * Replaces the local database with the given bytes. It first deletes the files beginning
	 * "db.db3-" (SQLite's -journal, -wal and -shm companions), which would otherwise be applied to
	 * the new file. It then writes a temporary db_back.db3 and renames it over db.db3, which must
	 * already exist.
	 */
	public void restoreDatabase(byte[] datas) throws FileNotFoundException {
    	InputStream input = null;
    	FileOutputStream outer = null;
    	BufferedOutputStream bufo = null;
		try {
			String sourcePath = Environment.getDataDirectory().getAbsoluteFile() + "/data/" + this.getPackageName() + "/databases/";
			File file = new File(sourcePath);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (int i=0; i<files.length; i++) {
						String filename = files[i].getName();
						if (filename.startsWith("db.db3-")) {
							new File(sourcePath + filename).delete();
						}
					}
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
        try {
        	String sourcePath = Environment.getDataDirectory().getAbsoluteFile() + "/data/" + this.getPackageName() + "/databases/db.db3";
        	String bakPath = Environment.getDataDirectory().getAbsoluteFile() + "/data/" + this.getPackageName() + "/databases/db_back.db3";
        	File file = new File(sourcePath);
        	if (!file.exists()) {
        		throw new RuntimeException("no file!");
        	}
        	File noFile = new File(bakPath);
        	if (!noFile.exists()) {
        		boolean isCreate = noFile.createNewFile();
            	if (!isCreate) {
            		throw new RuntimeException("no file!");
            	}
        	}
        	input = new ByteArrayInputStream(datas);
        	// FileOutputStream truncates, so an old db_back.db3 left by an earlier attempt is
        	// overwritten from the start.
        	outer = new FileOutputStream(noFile);
        	bufo = new BufferedOutputStream(outer);
        	byte[] buff = new byte[1024];
        	int n;
			while ( (n=input.read(buff)) != -1 ) {
				bufo.write(buff,0,n);
			}
			bufo.flush();
			// The rename only happens once all bytes are flushed; a failed rename throws and
			// leaves db.db3 unchanged.
			boolean rename = noFile.renameTo(file); 
			if (!rename) {
				throw new RuntimeException("fail load.");
			}
        } catch (IOException e) {
        	throw sneakyThrow(e);
        } finally {
        	if (bufo != null) {
        		try { bufo.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        	if (outer != null) {
            	try { outer.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        	if (input != null) {
            	try { input.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        }
    }
    
	@Override
	public void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Reads only the snapshot's description into saveData, not its contents. saveCount becomes 1
	 * after a read or a completed resolution and 2 after an exception.
	 */
	public void loadCloudData(final InputCallback cb) {
		try {
			SnapshotsClient client = (snapshotsClient == null) ? PlayGames.getSnapshotsClient(this) : snapshotsClient;
			client.open(firstDataKey, true, 3)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                	showToast("Error opening Load.", true);
                }
            })
            .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
	            @Override
	            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
            		try {
			            // Read the content of the saved game.
			            if (!task.getResult().isConflict()) {
			            	Snapshot loadSnapshot = task.getResult().getData();
							// Applies the description only for a non-null snapshot with a
							// non-empty description while saveData exists.
							if (loadSnapshot != null
									&& (loadSnapshot.getMetadata() == null || loadSnapshot.getMetadata().getDescription() != null)
									&& (loadSnapshot.getMetadata().getDescription() == null || loadSnapshot.getMetadata().getDescription().length() > 0)
									&& GameUtils.saveData != null) {
								String desc = loadSnapshot.getMetadata().getDescription();
								GameUtils.saveData.parseExtras(desc);
							}
							// Set even when no description was applied, so 1 means the open
							// succeeded without a conflict.
							GameUtils.saveData.saveCount = 1;
			            } else {
				            // There was a conflict.  Resolve it.
			            	SnapshotsClient.SnapshotConflict conflict =
			                        task.getResult().getConflict();
			                Snapshot snapshot = conflict.getSnapshot();
			                Snapshot serverSnapshot = conflict.getConflictingSnapshot();
			                // Two versions of the saved game; the more recently modified one is kept.
			    	        Snapshot resolvedSnapshot =
			    	                snapshot.getMetadata().getLastModifiedTimestamp()
				                    < serverSnapshot.getMetadata().getLastModifiedTimestamp()
			    	                ? serverSnapshot : snapshot;
	
			    	        PlayGames.getSnapshotsClient(AndroidLauncher.this).resolveConflict(
			    	        		conflict.getConflictId(), resolvedSnapshot)
			                        .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
			                    @Override
			                    public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> taskRes) {
			                        if (taskRes != null && taskRes.isComplete()) {
				        				GameUtils.saveData.saveCount = 1;
			                        } else {
									    // Each unfinished resolution starts a whole new load; at
									    // the tenth attempt it gives up with a toast.
									    if (++conflictRetries < 10) {
			                        		loadCloudData(null);
			                        	} else {
			                        		showToast("Could not resolve snapshot conflicts", true);
			                        	}
			                        }
	                          	  	return null;
			                    }
			                });
			            }
            		} catch (Exception error) {
            			GameUtils.saveData.saveCount = 2;
            		}
		            return null;
	            }
            })
	        .addOnCompleteListener(new OnCompleteListener<byte[]>() {
				@Override
				public void onComplete(Task<byte[]> task) {
				}
			});
		} catch (Exception e) {
			GameUtils.saveData.saveCount = 2;
			e.printStackTrace();
		}
	}
	
	@Override
	public String getUserBattle() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("getBattleA"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}

	/**
	 * Does nothing while an ad is already held, and otherwise loads a new one asynchronously; a
	 * failed load leaves the field null so the next show attempt triggers another load.
	 */
	public void loadInterstitialAd() {
		if (interstitialAd != null) {
			return;
		}
		String rewadeAdUnit = admobRewardedId;
		RewardedAd.load(AndroidLauncher.this, rewadeAdUnit, new AdRequest.Builder().build(),
				new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error.
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(RewardedAd ad) {
						interstitialAd = ad;
					}
				});
	}

	@Override
	public String fetchServerTimeAsync(final char ctype, final InputCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = getServerTime(ctype);
					// Success is delivered on the worker thread itself, not posted to the render
					// thread as failures are.
					if(result != null) {
						if(callback != null)
							callback.onSuccess(result);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failure is handed to the render thread, where its handler changes the screen.
				if(callback != null)
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							callback.onFailure("");
						}
					});
			}
		}).start();
		return "";
	}
	
	@Override
	public boolean showInterstitialAd() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (interstitialAd == null) {
						String msg;
						String language = GameSave.getInstance().getLanguage();
						if (language.equals("ko")) {
							msg = "광고를 불러오는중입나다.\n잠시 후 다시 시도해주십시오.";
						} else {
							msg = "Please try again later.";
						}
						showToast(msg, false);
						loadInterstitialAd();
						return;
					}
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							// Set the ad reference to null so you don't show the ad a second time.
							interstitialAd = null;
							// Preloads the next ad as soon as this one is dismissed; a failed show
							// clears the field without reloading.
							loadInterstitialAd();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// * On Error.
							interstitialAd = null;
						}

						@Override
						public void onAdShowedFullScreenContent() {
						}
					});
					interstitialAd.show(AndroidLauncher.this, new OnUserEarnedRewardListener() {
						@Override
						public void onUserEarnedReward(RewardItem rwItem) {
							RewardListener listener = gameListener;
							if(listener != null) {
								listener.onRewarded();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}

	@Override
	public void cancelSnapshotTask() {
		if(gamesClient != null) {
			gamesClient.signIn().addOnCompleteListener(t -> handleAuthResult(t));
		}
	}

    /**
     * Returns the body of a GET with its lines joined without separators, read from the stream
     * that urls.openStream() opens.
     */
    public String httpGet(String urlStr) throws IOException {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection conn = null;
        URL urls = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            urls = new URL(urlStr);
            conn = (HttpURLConnection) urls.openConnection();

            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);

            isr = new InputStreamReader(urls.openStream(), "UTF-8");
            br = new BufferedReader(isr);
            String buf = null;
            while ( ( buf = br.readLine() ) != null) {
                sb.append(buf);
            }
        } finally {
            if (br != null) br.close();
            if (conn != null) conn.disconnect();
        }
        return sb.toString();
    }

	@Override
	public void restoreFromBackup(final InputCallback cb) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(baseParams);
			sb.append("&type=");
			sb.append(Base64Coder.encodeString("backupData"));
			sb.append("&t=");
			sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
			sb.append("&userId=");
			sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
			String url = primaryServerUrl + "/amguserInfo.php";
			String result =  postRequest(url, sb.toString());
			if (result.equals("true")) {
				SnapshotsClient client = (snapshotsClient == null) ? PlayGames.getSnapshotsClient(AndroidLauncher.this) : snapshotsClient;
				snapshotsClient = client;
				// * Load and apply data
				client.open(backupDataKey, true, 3)
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception arg0) {
						showToast("Error opening Load.", true);
					}
				})
				.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
					@Override
					public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
						try {
							// An empty backup does nothing and calls neither cb method; only an
							// IOException reaches cb here.
							byte[] loadData = task.getResult().getData().getSnapshotContents().readFully();
							if (loadData != null && loadData.length > 0) {
								restoreDatabase(loadData);
								GameSave.getInstance().setOption("isDataLoadPop", true);
								AndroidLauncher.this.restartActivity();
							}
						} catch (IOException e) {
							if (cb != null) {
								cb.onFailure(GameUtils.localize("error.again"));
							}						
						}
						return null;
					}
				}).addOnCompleteListener(new OnCompleteListener<byte[]>() {
					@Override
					public void onComplete(Task<byte[]> task) { }
				});
			} else {
	        	if (cb != null) {
		            cb.onFailure(GameUtils.localize("error.again"));
	        	}
			}
		} catch (Exception err) {
			err.printStackTrace();
			if (cb != null) {
	            cb.onFailure(GameUtils.localize("error.again"));
			}
		}
	}

	@Override
	public void scheduleNotification(int notyId, long scheduledTime) {
		try {
			Intent notificationIntent = new Intent(appContext, MyNotification.class);
			notificationIntent.putExtra("id", notyId);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notyId,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if(notyId == 1017) {
				alarm.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);
			} else {
				alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, scheduledTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
    }

	public void signOut() {
        // Bound to this activity, so the listener is dropped if the activity is destroyed first;
        // only on completion are the cached clients cleared.
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            	task.isSuccessful();
				clearSession();
            }
       });
    }
    
	@Override
	public String sendChat(String type, String message) throws IOException {
		String userName = URLEncoder.encode(Base64Coder.encodeString(GameSave.getInstance().getValue("userNm")), "UTF-8");
		String chatMsg = URLEncoder.encode(Base64Coder.encodeString(message), "UTF-8");
		String costume = Base64Coder.encodeString(GameSave.getInstance().getValue("equipCostume"));
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		sb.append("&chatMsg=");
		sb.append(chatMsg);
		if (message.length() > 0) {
			sb.append("&userNm=");
			sb.append(userName);
			sb.append("&costume=");
			sb.append(costume);
			sb.append("&rank=");
			sb.append(Base64Coder.encodeString(Integer.toString(GameUtils.saveData.rank)));
		}
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("chat"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		String url = backupServerUrl + "/chat.php";
		String body = sb.toString();
		return postRequest(url, body);
	}

	@Override
	public String redeemCoupon(String couponCd) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("userReward"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		sb.append("&couponCode=");
		sb.append(Base64Coder.encodeString(couponCd));
		String url = primaryServerUrl + "/amgreward.php";
		String body = sb.toString();
		return postRequest(url, body);
	}
	
	@Override
	public String getAtkInfo() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("getAtk"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}

	@Override
	public String getUserInfo() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("getUserInfo"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeA) {
			try {
	        	GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        		this.setAccount(account);
			} catch (ApiException e) {
				String message;
				// 12501: sign-in cancelled by the user
				if (e.getStatusCode() == 12501) {
					message = "Google login cancel.";
				} else {
					message = "Google login failure : " + e;
				}
				showToast(message, true);
			} catch (Exception err) {
				err.printStackTrace();
			}
        }
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		GameUtils.config = this;
		RelativeLayout layout = new RelativeLayout(this);
		layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		rootLayout = layout;
		// requestWindowFeature must come before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		hideSystemUi();
		AesCipher.getInstance().setKey(getResources().getString(R.string.cipher_key));
		
		GameUtils.saveData = new SaveData();
		GameUtils.saveData.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		PlayGamesSdk.initialize(this);
		// * Google Login
        this.signInClient = GoogleSignIn.getClient(this, 
        		new GoogleSignInOptions.Builder
        			(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
    				.requestEmail()
    				.build()
        		);
        this.loginState = 0;
        gamesClient = PlayGames.getGamesSignInClient(this);
        gamesClient.isAuthenticated().addOnCompleteListener(t -> handleAuthResult(t));
		// The same listener is shared with GameUtils.serverMenu; showInterstitialAd reports
		// rewards to it.
		GameUtils.serverMenu = gameListener = new RewardListener();
		loadInterstitialAd();
		GameUtils.stageManager = new ShopPurchase();
		initBilling();

		AdmobIntegrator listener = new AdmobIntegrator(this);
		BuildConfig config = new BuildConfig();
		config.adListener = listener;
		config.marketId = "amg";
		try {
			config.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			baseParams = "secure=" + Base64Coder.encodeString(config.versionName);
			config.language = Locale.getDefault().getLanguage();
			config.country = Locale.getDefault().getCountry();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MainGame game = new MainGame(config);
		View gameView = initializeForView(game, config);
		// * Accessible
		gameView.setContentDescription("Game Screen");
		rootLayout.addView(gameView);
		setContentView(rootLayout);
		// Clears the one-shot alarm with id 1017 on every launch.
		cancelNotification(1017);
    }
	
	@Override
    public void onDestroy () {
        // Drops the cached clients so a recreated activity starts from fresh ones.
        clearSession();
        super.onDestroy();
    }
	
    @Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
    	if (webView != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeWebView();
					}
				});
				return super.onKeyDown(keyCode, event);
			}
		} else {
	    	return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
	public void onPause () {
		super.onPause();
	}

	@Override
	public void onResume () {
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if( hasFocus ) {
	    	hideSystemUi();
	    }
	}

	@Override
	public String checkServer() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("serverCheck"));
		String url = primaryServerUrl + "/amguserInfo.php";
		return postRequest(url, sb.toString());
	}

	@Override
	public void loadCloudSave(final InputCallback cb) {
		try {
			SnapshotsClient client = (snapshotsClient == null) ? PlayGames.getSnapshotsClient(this) : snapshotsClient;
			snapshotsClient = client;
			// * Load and apply data
			client.open(firstDataKey, true, 3)
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					showToast("Error opening Load.", true);
				}
			})
			.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
				@Override
				public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					try {
						byte[] loadData = task.getResult().getData().getSnapshotContents().readFully();
				    	if (loadData != null && loadData.length > 0) {
							restoreDatabase(loadData);
							GameSave.getInstance().setOption("isDataLoadPop", true);
							AndroidLauncher.this.restartActivity();
				    	}
					} catch (IOException e) {
						if (cb != null) {
							cb.onFailure(GameUtils.localize("error.again"));
						}
					}
					return null;
				}
			}).addOnCompleteListener(new OnCompleteListener<byte[]>() {
				@Override
				public void onComplete(Task<byte[]> task) { }
			});
		} catch (Exception err) {
			err.printStackTrace();
			if (cb != null) {
				cb.onFailure(GameUtils.localize("error.again"));
			}
		}
	}

	@Override
	public String loadCouponData(final String couponCd, final InputCallback cb) throws FileNotFoundException, MalformedURLException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("userDataCpLoad"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&couponCode=");
		sb.append(Base64Coder.encodeString(couponCd));
		String url = primaryServerUrl + "/amgsave.php";
		byte[] result = postBytes(url, sb.toString());
        if (result != null && result.length > 0) {
			if (cb != null) {
				cb.onSuccess("");
			}
			restoreDatabase(result);
			restartActivity();
			return "true";
        } else {
			if (cb != null) {
         	    cb.onFailure(GameUtils.localize("error.admin")+"\n"+GameUtils.localize("error.again"));
			}
			return "false";
        }

	}
	
	@Override
	public void showToast(final String message, final boolean isLong) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
				Context context = getApplicationContext();
				int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, message, duration);
				toast.show();
            }
		}, 0);
	}

	@Override
	public String createOrChangeUser(String type, String name) throws IOException {
		StringBuffer sb = new StringBuffer();
		String userNm = URLEncoder.encode(Base64Coder.encodeString(name), "UTF-8");
		if (type.equals("U")) {
			sb.append(baseParams);
			sb.append("&type=");
			sb.append(Base64Coder.encodeString("changeUser"));
			sb.append("&t=");
			sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
			sb.append("&userId=");
			sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
			sb.append("&userNm=");
			sb.append(userNm);
		} else {
			String playLevel = Integer.toString(GameData.getInstance().getPlayerLevel());
			String stage = Integer.toString(GameSave.getInstance().getBestWave());
			String cntryCd = Locale.getDefault().getCountry();
			double dps = GameData.getInstance().getDpsTotal();
			String  sdps = Double.toString(dps);
			String sdpsSymbol = GameUtils.formatNumber(dps);
			sb.append(baseParams);
			sb.append("&type=");
			sb.append(Base64Coder.encodeString("createUser"));
			sb.append("&t=");
			sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
			sb.append("&userNm=");
			sb.append(userNm);
			sb.append("&gId=");
			sb.append(Base64Coder.encodeString(GameUtils.saveData.sessionKey));
			sb.append("&gameType=");
			sb.append(Base64Coder.encodeString("F"));
			sb.append("&country=");
			sb.append(Base64Coder.encodeString(cntryCd));
			sb.append("&playLevel=");
			sb.append(Base64Coder.encodeString(playLevel));
			sb.append("&stage=");
			sb.append(Base64Coder.encodeString(stage));
			sb.append("&dpsTot=");
			sb.append(Base64Coder.encodeString(sdps));
			sb.append("&dpsTotSymbol=");
			sb.append(Base64Coder.encodeString(sdpsSymbol));
			GameData.getInstance().setCreatedTime(TimeUtils.millis());
		}
		String url = primaryServerUrl + "/amguserInfo.php";
		String body = sb.toString();
		return postRequest(url, body);
	}

	@Override
	public String checkCouponSave(String couponCd) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseParams);
		sb.append("&type=");
		sb.append(Base64Coder.encodeString("userDataCpSaveCheck"));
		sb.append("&t=");
		sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
		sb.append("&userId=");
		sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
		sb.append("&couponCode=");
		sb.append(Base64Coder.encodeString(couponCd));
		String url = primaryServerUrl + "/amgsave.php";
		String body = sb.toString();
		String save;
		if (couponCd.equals("pass")) {
			save = "true";
		} else {
			save = postRequest(url, body);
		}
		if (save.equals("true")) {
			// * start
			String sendUrl = primaryServerUrl + "/amgsave.php";
			MultipartUploader multi = new MultipartUploader(sendUrl, "UTF-8");
			// This form sends the literal "true" as secure instead of the Base64 version carried
			// by baseParams.
			multi.addFormField("secure", "true");
			multi.addFormField("type", Base64Coder.encodeString("userDataCpSave"));
			multi.addFormField("userId", Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
			multi.addFormField("couponCode", Base64Coder.encodeString(couponCd));
			File file;
			String sourcePath = Environment.getDataDirectory().getAbsoluteFile() + "/data/" + getPackageName() + "/databases/db.db3";
			file = new File(sourcePath);
			multi.addFilePart("saveData", file);
			return multi.finish();
		} else {
			return save;
		}
	}
	
	@Override
	public int getAuthState() {
		return this.loginState;
	}
	
	@Override
	public void openStorePage() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);	
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	@Override
	public String submitUserInfo(final boolean submitBest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int playLevel = GameData.getInstance().getPlayerLevel();
					int compareplay = GameUtils.saveData.playLevel;
					if (compareplay >= playLevel) playLevel = 0;
					String comparePlayLevel = Integer.toString(playLevel);
					int bwv = GameSave.getInstance().getBestWave();
					int compare = GameUtils.saveData.stage;
					if (compare >= bwv) bwv = 0;
					String compareStage = Integer.toString(bwv);
					int ally = GameData.getInstance().getAtkLevel();
					int compareAlly = GameUtils.saveData.atkLevel;
					if (compareAlly >= ally) ally = 0;
					String compareAlly2 = Integer.toString(ally);
					double compareDPS = GameUtils.saveData.dpsTotal;
					double dpsTotal = GameData.getInstance().getDpsTotal();
					if (compareDPS >= dpsTotal) dpsTotal = 0;
					String dpsTot = Double.toString(dpsTotal);
					String dpsTotSymbol = GameUtils.formatNumber(dpsTotal);
					// A missing promotionRound defaults to "1" here.
					String sqNo = GameSave.getInstance().getValueOr("promotionRound", "1");
					String etcItem;
					etcItem = "g="+GameSave.getInstance().getGemFormatted(false);
					StringBuffer sb = new StringBuffer();
					sb.append(baseParams);
					if(submitBest) {
						sb.append("&type=");
						sb.append(Base64Coder.encodeString("submitUserInfoCheck"));
					} else {
						sb.append("&type=");
						sb.append(Base64Coder.encodeString("submitUserInfo"));
					}
					sb.append("&t=");
					sb.append(Base64Coder.encodeString(Long.toString(GameUtils.passThrough(GameUtils.getServerTimeOffset()))));
					sb.append("&userId=");
					sb.append(Base64Coder.encodeString(GameSave.getInstance().getValue("userId")));
					sb.append("&playLevel=");
					sb.append(Base64Coder.encodeString(comparePlayLevel));
					sb.append("&stage=");
					sb.append(Base64Coder.encodeString(compareStage));
					sb.append("&atkLevel=");
					sb.append(Base64Coder.encodeString(compareAlly2));
					sb.append("&dpsTot=");
					sb.append(Base64Coder.encodeString(dpsTot));
					sb.append("&dpsTotSymbol=");
					sb.append(Base64Coder.encodeString(dpsTotSymbol));
					sb.append("&proRound=");
					sb.append(Base64Coder.encodeString(sqNo));
					sb.append("&otherItem=");
					sb.append(Base64Coder.encodeString(etcItem));
					
					String userMoney = GameSave.getInstance().getValue("userMoney");
					String userOrderNo = GameSave.getInstance().getValue("userOrderNo");
					sb.append("&userMoney=");
					sb.append(Base64Coder.encodeString(userMoney));
					sb.append("&userOrderNo=");
					sb.append(Base64Coder.encodeString(userOrderNo));
					
					String url = primaryServerUrl + "/amguserInfo.php";
					String body = sb.toString();
					postRequest(url, body);

					// Stores the values just sent, zeros included, so the next comparison starts
					// from them; atkLevel is compared but not stored here.
					GameUtils.saveData.stage = bwv;
					GameUtils.saveData.playLevel = playLevel;
					GameUtils.saveData.dpsTotal = dpsTotal;
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}).start();
		return "";
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
