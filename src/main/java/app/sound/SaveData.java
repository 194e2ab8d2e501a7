/*
 * Holds the player's account and progress values and moves them between text formats.
 * applyServerData fills fields from a server JSON reply, parseExtras splits a comma-separated
 * key:value string into a lookup map, and toSaveString writes a key:value string for saving. The
 * saveLimit entry links the last two: toSaveString reads its previous value from the extras map
 * and writes an updated one in the same layout.
 */
package app.sound;

import app.asset.GameUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;

public class SaveData {

    public String nickname = "";
    public String avatarUrl = "";
    public String disableFlag = "";
    public String lastSyncTime = "";
    /**
     * Reused by every toSaveString call and emptied first, so one call's output never carries text
     * from the previous one.
     */
    StringBuffer buffer = new StringBuffer();
    public String review = "";
    private String androidId = "";
    public int saveCount = 0;
    /**
     * Filled only by parseExtras; getExtra returns null for a key that was never parsed.
     */
    private HashMap<String, String> extras = null;
    public boolean firstSaveToday = false;
    public String sessionKey = "";
    public String userId = "";
    public String userName = "";
    public int stage = 1;
    public int playLevel = 1;
    public int atkLevel = 1;
    public double dpsTotal = 0.0;
    public int battleARound = 0;
    public double battleABest = 0.0;
    public int rank = 0;
    public long updateTime = 0L;
    // Cleared when the pack shoppackc2 is bought (ShopPanel.buyPack).
    public float bonusValue = 0.0F;
    private boolean loaded;
    public String other;

    public SaveData() {
        this.extras = new HashMap<>();
        this.nickname = "";
        this.disableFlag = "";
        this.androidId = "";
        this.lastSyncTime = "";
        this.loaded = false;
        this.review = "";
        this.other = "";
        this.buffer.setLength(0);
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getExtra(String k) {
        return this.extras.get(k);
    }

    public String toSaveString() {
        String limit;
        int count = 0;
        this.buffer.setLength(0);
        this.buffer.append("androidId:").append(GameUtils.encodeString(this.androidId));
        this.buffer.append(",playLevel:").append(GameData.getInstance().getPlayerLevel());
        this.buffer.append(",saveTime:").append(Calendar.getInstance().getTimeInMillis());
        if (this.userId.length() > 0) {
            this.buffer.append(",userId:").append(this.userId);
        }
        // A stored saveLimit must look like date=count. Example with today's key T and stored T=3:
        // with firstSaveToday set the result is T=4; without it, T=3 stays; a stored value from
        // another day gives T=0. For the userId literal tested below, a first save today also
        // gives T=0.
        String limitStr = getExtra("saveLimit");
        String today = GameUtils.formatTime(TimeUtils.millis(), "yyyyMMdd");
        try {
            if (limitStr != null && limitStr.length() > 0) {
                String[] parts = limitStr.split("=");
                String dateKey = parts[0];
                int savedCount = Integer.parseInt(parts[1]);
                if (this.firstSaveToday) {
                    // The flag is consumed by this call even when the stored date is not today, so
                    // each setting of it can add at most one.
                    this.firstSaveToday = false;
                    if ((this.userId == null || this.userId.length() <= 0 || !this.userId.equals("200001010000000000")) && today.equals(dateKey)) {
                        count = savedCount + 1;
                    }
                } else if (today.equals(dateKey)) {
                    count = savedCount;
                }
            }
            limit = today + "=" + count;
        } catch (Exception e) {
            limit = today + "=1";
        }
        this.buffer.append(",saveLimit:").append(limit);
        return this.buffer.toString();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setAndroidId(String s) {
        this.androidId = s;
    }

    public void setLoaded(boolean l) {
        this.loaded = l;
    }

    /**
     * Splits on ',' then ':' and keeps only the text between the first and second colon. Pieces
     * with no colon are skipped, and a repeated key keeps its last value. For example
     * "saveLimit:T=2,x" adds only saveLimit -> T=2.
     */
    public void parseExtras(String extraStr) {
        if (extraStr != null && extraStr.length() > 0) {
            String[] parts = extraStr.split(",");
            for (int i = 0; i < parts.length; i++) {
                String[] kv = parts[i].split(":");
                String key = kv[0];
                if (kv.length > 1) {
                    this.extras.put(key, kv[1]);
                }
            }
        }
    }

    public void applyServerData(String json) {
        JsonReader p = new JsonReader();
        JsonValue node = p.parse(json);
        // JsonValue.getString(name) without a default throws when the key is missing, so disable,
        // userNm and updateDate must be present in the reply.
        this.disableFlag = GameUtils.parseOrEmpty(node.getString("disable"));
        // A non-empty disable value leaves every other field as it was.
        if (this.disableFlag.length() <= 0) {
            this.userName = GameUtils.parseOrEmpty(node.getString("userNm"));
            this.stage = node.getInt("stage", 1);
            this.playLevel = node.getInt("playLevel", 1);
            this.atkLevel = node.getInt("atkLevel", 1);
            // dpsTotal defaults to 1.0 here, not to the 0.0 the field starts with.
            this.dpsTotal = node.getDouble("dpsTot", 1.0);
            this.battleARound = node.getInt("battleARound", 0);
            this.battleABest = node.getDouble("battleABest", 0.0);
            this.rank = node.getInt("rank", 0);
            this.review = node.getString("review", "");
            this.other = node.getString("other", "");
            String ut = GameUtils.parseOrEmpty(node.getString("updateDate"));
            // updateTime keeps its earlier value when updateDate is empty. Otherwise the text is
            // read with the yyyy-MM-dd HH:mm:ss pattern into epoch milliseconds.
            if (ut.length() > 0) {
                this.updateTime = GameUtils.parseCalendar(ut, "yyyy-MM-dd HH:mm:ss").getTimeInMillis();
            }
            // The server name is written to GameSave only when it is non-empty and differs from
            // the stored one, so an empty server name never clears the local value.
            String localUserName = GameSave.getInstance().getValue("userNm");
            if (this.userName.length() > 0) {
                if (!this.userName.equals(localUserName)) {
                    GameSave.getInstance().putString("userNm", this.userName);
                }
            }
        }
    }
}
