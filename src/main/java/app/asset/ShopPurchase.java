package app.asset;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import app.pet.SummonPanel;
import app.sound.Config;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ShopPurchase implements PurchaseListener {
    public Stage billingHelper;
    public InputCallback callback;
    SkuDetails skuDetails = null;
    public String pendingSku = "";
    public String orderNo = "";
    public String heroId = "";
    public String accountId = "";
    public String lastSku = "";
    public long lastTime = 0;
    public String[] skuIds = new String[]{"shopgem1", "shopgem2", "shopgem3", "shopgem4", "shopgem5", "shopgem6",
            "shoppackb1", "shoppackb2", "shoppackb3", "shoppackb4", "shoppackb5", "shoppackb6", "shoppackb7", "shoppackb8",
            "shoppackc1", "shoppackc2", "shoppackc3", "shoppackc4", "shoppackc5", "shoppackc6", "shoppackc7", "shoppackc8",
            "shoppass1", "shoppass20", "shoppass21", "shoppass22", "shoppass23", "shoppass24", "shoppass25", "shoppass26",
            "shoppass30", "shoppass31", "shoppass32", "shoppass33", "shoppass34", "shoppass35", "shoppass36",
            "shopevent1", "shopevent2", "shopevent3",
            "shoppacke1", "shoppacke2", "shoppacke3", "shoppacke4",
            "shoptime1", "shoptime2", "shoptime3", "shoptime4", "shoptime5", "shoptime6", "shoptime7", "shoptime8", "shoptime9", "shoptime10"
            ,"shoptime11", "shoptime12", "shoptime13", "shoptime14", "shoptime15", "shoptime20", "shoptime16", "shoptime17", "shoptime18", "shoptime19", "shoptime21"
            , "shopcostumeh", "shopcostumei"};

    @Override
    public void onPurchaseResponse(BillingResult billingResult, String sku) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            grantPurchase();
        } else {
            try {
                GameUtils.getHelpDialog().hide();
            } catch (Exception e) {
            }
            if (callback != null) {
                callback.onFailure(GameUtils.localize("error.fail"));
                callback = null;
            }
        }
    }

    synchronized public void grantPurchase() {
        try {
            GameUtils.getHelpDialog().hide();
        } catch (Exception e) {
        }
        if (pendingSku.length() == 0) {
            if (callback != null) {
                callback.onFailure(GameUtils.localize("error.fail"));
            }
            return;
        }
        try {
            int mileage = 0;
            String sku = pendingSku;
            pendingSku = "";
            SummonPanel panel = GameUtils.showBoxRewardDialog(billingHelper);
            panel.clearPending();
            panel.openPopup();
            long curTime = GameUtils.getServerTimeOffset();
            String[] row = GameData.getInstance().getRecord(sku);
            int level = row != null ? GameUtils.parseIntSafe(row[1]) : 0;
            level += 1;
            int money = 0;
            if (sku.equals("shopgem1")) {
                // the first purchase gives double gems and is recorded
                double gem = 0;
                if (level <= 1) {
                    gem = 1000.0 * 2 * 2;
                    GameSave.getInstance().buyShop(sku, level, curTime);
                } else {
                    gem = 1000.0 * 2;
                }
                GameUtils.addReward("gem", gem);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gem, 6), "");
                panel.addKey("item", "1", "mileage", "11", "");
                panel.showResult(GameUtils.localize("shop.shopGem"));
                mileage = 11;
                money = 1100;
            } else if (sku.equals("shopgem2")) {
                double gem = 0;
                if (level <= 1) {
                    gem = 10000 * 2;
                    GameSave.getInstance().buyShop(sku, level, curTime);
                } else {
                    gem = 10000;
                }
                GameUtils.addReward("gem", gem);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gem, 6), "");
                panel.addKey("item", "1", "mileage", "55", "");
                panel.showResult(GameUtils.localize("shop.shopGem"));
                mileage = 55;
                money = 5500;
            } else if (sku.equals("shopgem3")) {
                double gem = 0;
                if (level <= 1) {
                    gem = 20000 * 2;
                    GameSave.getInstance().buyShop(sku, level, curTime);
                } else {
                    gem = 20000;
                }
                GameUtils.addReward("gem", gem);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gem, 6), "");
                panel.addKey("item", "1", "mileage", "110", "");
                panel.showResult(GameUtils.localize("shop.shopGem"));
                mileage = 110;
                money = 11000;
            } else if (sku.equals("shopgem4")) {
                double gem = 0;
                if (level <= 1) {
                    gem = 70000 * 2;
                    GameSave.getInstance().buyShop(sku, level, curTime);
                } else {
                    gem = 70000;
                }
                GameUtils.addReward("gem", gem);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gem, 6), "");
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop.shopGem"));
                mileage = 330;
                money = 33000;
            } else if (sku.equals("shopgem5")) {
                double gem = 0;
                if (level <= 1) {
                    gem = 120000 * 2;
                    GameSave.getInstance().buyShop(sku, level, curTime);
                } else {
                    gem = 120000;
                }
                GameUtils.addReward("gem", gem);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gem, 6), "");
                panel.addKey("item", "1", "mileage", "550", "");
                panel.showResult(GameUtils.localize("shop.shopGem"));
                mileage = 550;
                money = 55000;
            } else if (sku.equals("shopgem6")) {
                double gem = 0;
                if (level <= 1) {
                    gem = 260000 * 2;
                    GameSave.getInstance().buyShop(sku, level, curTime);
                } else {
                    gem = 260000;
                }
                GameUtils.addReward("gem", gem);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gem, 6), "");
                panel.addKey("item", "1", "mileage", "1,100", "");
                panel.showResult(GameUtils.localize("shop.shopGem"));
                mileage = 1100;
                money = 110000;
            } else if (sku.equals("shoppackb1")) {
                GameUtils.addReward("gem", 15000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(15000.0, 6), "");
                panel.addKey("item", "1", "mileage", "90", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 90;
                money = 9900;
            } else if (sku.equals("shoppackb2")) {
                GameUtils.addReward("gem", 15000.0);
                GameUtils.addReward("keyM", 30.0);
                GameUtils.addReward("magicStone", 300000.0);
                GameUtils.addReward("skillStone", 3000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(15000.0, 6), "");
                panel.addKey("item", "1", "keyM", "30", "");
                panel.addKey("item", "1", "magicStone", GameUtils.formatLargeNumber(300000.0, 6), "");
                panel.addKey("item", "1", "skillStone", GameUtils.formatLargeNumber(3000.0, 6), "");
                panel.addKey("item", "1", "mileage", "60", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 60;
                money = 6900;
            } else if (sku.equals("shoppackb3")) {
                GameUtils.addReward("gem", 30000.0);
                GameUtils.addWeaponExp("s20", 1);
                GameUtils.addWeaponExp("c20", 1);
                GameUtils.addWeaponExp("r20", 1);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(30000.0, 6), "");
                panel.addKey("weapon", "5", "s20", "1", "");
                panel.addKey("weapon", "5", "c20", "1", "");
                panel.addKey("weapon", "5", "r20", "1", "");
                panel.addKey("item", "1", "mileage", "150", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 150;
                money = 15000;
            } else if (sku.equals("shoppackb4")) {
                if (heroId.length() > 0) {
                    GameUtils.addReward("gem", 20000.0 * 3);
                    GameUtils.addReward("crystal", 100000.0);
                    GameUtils.addReward("skillStone", 10000.0 * 3);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(20000.0 * 3, 6), "");
                    panel.addKey("item", "1", "crystal", GameUtils.formatLargeNumber(100000, 6), "");
                    panel.addKey("item", "1", "skillStone", GameUtils.formatLargeNumber(10000.0 * 3, 6), "");
                    String id = heroId;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int add = 2;
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + add;
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                        GameSave.getInstance().buyShop(sku, level, curTime);
                        panel.addKey("item", "1", "mileage", "330", "");
                        panel.showResult(GameUtils.localize("shop." + sku));
                    }
                    mileage = 330;
                    money = 33000;
                }
            } else if (sku.equals("shoppackb5")) {
                GameUtils.addReward("gem", 30000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(30000.0, 6), "");
                panel.addKey("item", "1", "mileage", "150", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 150;
                money = 15000;
                GameData.getInstance().postMenuEvent("shopMenu", "", 0);
            } else if (sku.equals("shoppackb6")) {
                GameUtils.addReward("gem", 200000.0);
                GameUtils.addReward("keyM", 50.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(200000.0, 6), "");
                panel.addKey("item", "1", "keyM", "50", "");
                panel.addKey("item", "1", "mileage", "650", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 650;
                money = 65000;
            } else if (sku.equals("shoppackb7")) {
                GameUtils.addReward("gem", 60000.0);
                GameUtils.addReward("keyR", 30.0);
                GameUtils.addReward("keyC", 30.0);
                GameUtils.addReward("keyA", 15.0);
                GameUtils.addReward("keyD", 15.0);
                GameUtils.addReward("keyO", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(60000.0, 6), "");
                panel.addKey("item", "1", "keyR", "30", "");
                panel.addKey("item", "1", "keyC", "30", "");
                panel.addKey("item", "1", "keyA", "15", "");
                panel.addKey("item", "1", "keyD", "15", "");
                panel.addKey("item", "1", "keyO", "15", "");
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 330;
                money = 33000;
            } else if (sku.equals("shoppackb8")) {
                GameUtils.addReward("gem", 250000.0);
                GameUtils.addReward("dragonStone", 50000.0);
                GameUtils.addReward("skillStone", 50000.0);
                GameUtils.addReward("redStone", 50000.0);
                GameUtils.addReward("minerStone", 50000.0);
                GameUtils.addReward("keyM", 100.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(250000.0, 6), "");
                panel.addKey("item", "1", "dragonStone", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "skillStone", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "redStone", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "minerStone", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "keyM", "100", "");
                panel.addKey("item", "1", "mileage", "990", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 990;
                money = 99000;
            } else if (sku.equals("shoppackc1")) {
                GameUtils.addReward("gem", 15000.0);
                GameUtils.addReward("keyR", 6.0);
                GameUtils.addReward("keyC", 6.0);
                GameUtils.addReward("keyA", 3.0);
                GameUtils.addReward("keyD", 3.0);
                GameUtils.addReward("keyO", 3.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(15000.0, 6), "");
                panel.addKey("item", "1", "keyR", "6", "");
                panel.addKey("item", "1", "keyC", "6", "");
                panel.addKey("item", "1", "keyA", "3", "");
                panel.addKey("item", "1", "keyD", "3", "");
                panel.addKey("item", "1", "keyO", "3", "");
                panel.addKey("item", "1", "mileage", "90", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 90;
                money = 9900;
            } else if (sku.equals("shoppackc2")) {
                GameUtils.addReward("gem", 10000.0);
                GameUtils.addReward("keyM", 15.0);
                GameUtils.addReward("magicStone", 200000.0);
                int pickMax = (int) GameData.getInstance().getDouble("miner2");
                long lastTime = Long.parseLong(GameSave.getInstance().getValue("minerPickTime"));
                int pick = 0;
                if (lastTime <= 0) {
                    pick = pickMax;
                } else {
                    pick = Integer.parseInt(GameSave.getInstance().getValue("minerPick"));
                    if (pick < pickMax) {
                        long cur = GameUtils.getServerTimeOffset();
                        long sec = (cur - lastTime) / 1000;
                        long maxTime = (int) GameData.getInstance().getDouble("miner3");
                        if (sec > maxTime) {
                            pick += (int) (sec / maxTime);
                            if (pick > pickMax) {
                                pick = pickMax;
                            }
                        }
                    }
                }
                int plus = 100;
                pick += plus;
                GameSave.getInstance().putInt("minerPick", pick);
                GameSave.getInstance().buyShop(sku, level, curTime);
                GameSave.getInstance().putString("minerPickTime", Long.toString(GameUtils.getServerTimeOffset()));
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(10000.0, 6), "");
                panel.addKey("item", "1", "keyM", "15", "");
                panel.addKey("item", "1", "magicStone", GameUtils.formatLargeNumber(200000.0, 6), "");
                panel.addKey("item", "1", "minerPick", Integer.toString(plus), "");
                panel.addKey("item", "1", "mileage", "50", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 50;
                money = 5500;
            } else if (sku.equals("shoppackc3")) {
                GameUtils.addReward("gem", 60000.0);
                GameUtils.addReward("keyM", 30.0);
                GameUtils.addReward("skillStone", 10000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(60000.0, 6), "");
                panel.addKey("item", "1", "keyM", "30", "");
                panel.addKey("item", "1", "skillStone", "10,000", "");
                panel.addKey("item", "1", "mileage", "220", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 220;
                money = 22000;
            } else if (sku.equals("shoppackc4")) {
                GameUtils.addReward("gem", 50000.0);
                GameUtils.addReward("skillStone", 30000.0);
                GameUtils.addReward("keyA", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "skillStone", "30,000", "");
                panel.addKey("item", "1", "keyA", "15", "");
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 330;
                money = 33000;
            } else if (sku.equals("shoppackc8")) {
                GameUtils.addReward("gem", 50000.0);
                GameUtils.addReward("dragonStone", 30000.0);
                GameUtils.addReward("keyD", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "dragonStone", "30,000", "");
                panel.addKey("item", "1", "keyD", "15", "");
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 330;
                money = 33000;
            } else if (sku.equals("shoppackc5")) {
                GameUtils.addReward("gem", 50000.0);
                GameUtils.addReward("redStone", 30000.0);
                GameUtils.addReward("keyO", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "redStone", "30,000", "");
                panel.addKey("item", "1", "keyO", "15", "");
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 330;
                money = 33000;
            } else if (sku.equals("shoppackc6")) {
                GameUtils.addReward("gem", 150000.0);
                GameUtils.addReward("keyR", 50.0);
                GameUtils.addReward("keyC", 50.0);
                GameUtils.addReward("keyM", 50.0);
                GameUtils.addReward("altarStone", 200000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150000.0, 6), "");
                panel.addKey("item", "1", "keyR", "50", "");
                panel.addKey("item", "1", "keyC", "50", "");
                panel.addKey("item", "1", "keyM", "50", "");
                panel.addKey("item", "1", "altarStone", GameUtils.formatLargeNumber(200000.0, 7), "");
                String id;
                for (int i = 0; i < 10; i++) {
                    id = GameData.getInstance().randomSkillId(5);
                    row = GameData.getInstance().getSkillData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + 1;
                        String newLevel = GameSave.getInstance().encodeValue(heroLevel);
                        GameSave.getInstance().updateRow("skill", "exp", newLevel, GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("skill", "5", id, "1", "");
                    }
                }
                for (int i = 0; i < 10; i++) {
                    id = GameData.getInstance().randomSkillId(6);
                    row = GameData.getInstance().getSkillData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + 1;
                        String newLevel = GameSave.getInstance().encodeValue(heroLevel);
                        GameSave.getInstance().updateRow("skill", "exp", newLevel, GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("skill", "6", id, "1", "");
                    }
                }
                GameData.getInstance().heroesDirty = true;
                id = heroId;
                row = GameData.getInstance().getHeroData(id);
                if (row != null) {
                    int heroLevel = GameUtils.parseIntSafe(row[2]) + 5;
                    GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                    row[2] = GameUtils.encodeInt(heroLevel);
                    panel.addKey("hero", "6", id, "" + 5, "");
                    GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                }
                panel.addKey("item", "1", "mileage", "990", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 990;
                money = 99000;
            } else if (sku.equals("shoppackc6Bak")) {
                GameUtils.addReward("gem", 150000.0);
                GameUtils.addReward("keyR", 30.0);
                GameUtils.addReward("keyC", 30.0);
                GameUtils.addReward("keyA", 20.0);
                GameUtils.addReward("keyD", 20.0);
                GameUtils.addReward("keyO", 10.0);
                GameUtils.addReward("keyM", 20.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150000.0, 6), "");
                panel.addKey("item", "1", "keyR", "30", "");
                panel.addKey("item", "1", "keyC", "30", "");
                panel.addKey("item", "1", "keyA", "20", "");
                panel.addKey("item", "1", "keyD", "20", "");
                panel.addKey("item", "1", "keyO", "10", "");
                panel.addKey("item", "1", "keyM", "20", "");
                panel.addKey("item", "1", "mileage", "990", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 990;
                money = 99000;
            } else if (sku.equals("shoppackc7")) {
                GameUtils.addReward("gem", 15000.0);
                GameUtils.addReward("monsterFood", 100000.0);
                GameUtils.addReward("keyB", 3.0);
                GameUtils.addReward("keyM", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(15000.0, 6), "");
                panel.addKey("item", "1", "monsterFood", GameUtils.formatLargeNumber(100000.0, 6), "");
                panel.addKey("item", "1", "keyB", "3", "");
                panel.addKey("item", "1", "keyM", "15", "");
                panel.addKey("item", "1", "mileage", "90", "");
                panel.showResult(GameUtils.localize("shop." + sku));
                mileage = 90;
                money = 9900;
            } else if (sku.equals("shoppass1")) {
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "mileage", "55", "");
                panel.showResult(GameUtils.localizeWithArg("other.buy.shop", GameUtils.localize("other.event.pass1")));
                mileage = 55;
                money = 5500;
            } else if (sku.startsWith("shoppass2")) {
                if (sku.equals("shoppass20")) {
                    money = 5500;
                } else if (sku.equals("shoppass21")) {
                    money = 11000;
                } else if (sku.equals("shoppass22")) {
                    money = 22000;
                } else if (sku.equals("shoppass23")) {
                    money = 33000;
                } else if (sku.equals("shoppass24")) {
                    money = 55000;
                } else if (sku.equals("shoppass25")) {
                    money = 66000;
                } else if (sku.equals("shoppass26")) {
                    money = 77000;
                }
                mileage = money / 100;
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "mileage", Integer.toString(mileage), "");
                panel.showResult(GameUtils.localizeWithArg("other.buy.shop", GameUtils.localize("other.event.pass2")));
            } else if (sku.startsWith("shoppass3")) {
                if (sku.equals("shoppass30")) {
                    money = 5500;
                } else if (sku.equals("shoppass31")) {
                    money = 11000;
                } else if (sku.equals("shoppass32")) {
                    money = 22000;
                } else if (sku.equals("shoppass33")) {
                    money = 33000;
                } else if (sku.equals("shoppass34")) {
                    money = 55000;
                } else if (sku.equals("shoppass35")) {
                    money = 66000;
                } else if (sku.equals("shoppass36")) {
                    money = 77000;
                }
                mileage = money / 100;
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "mileage", Integer.toString(mileage), "");
                panel.showResult(GameUtils.localizeWithArg("other.buy.shop", GameUtils.localize("other.event.pass3")));
            } else if (sku.equals("shopevent1") || sku.equals("shopevent2") || sku.equals("shopevent3")) {
                int type = 1;
                if (sku.equals("shopevent1")) {
                    type = 1;
                    money = 6900;
                    mileage = 60;
                } else if (sku.equals("shopevent2")) {
                    type = 2;
                    money = 15000;
                    mileage = 150;
                } else if (sku.equals("shopevent3")) {
                    type = 3;
                    money = 55000;
                    mileage = 550;
                }
                int[][] eventRates = GameData.getInstance().eventRates;
                row = GameData.getInstance().getRecord("eventItem");
                int dice = eventRates[type][0];
                int num = GameUtils.parseIntSafe(row[1]) + dice;
                GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().encodeValue(num), GameUtils.getTranslation("eventItem"));
                row[1] = GameUtils.encodeInt(num);
                GameUtils.addReward("gem", eventRates[type][2]);
                GameUtils.addReward("eventCoin", eventRates[type][1]);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "dice", GameUtils.formatLargeNumber(eventRates[type][0], 6), "");
                panel.addKey("item", "1", "eventCoin", GameUtils.formatLargeNumber(eventRates[type][1], 6), "");
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(eventRates[type][2], 6), "");
                panel.addKey("item", "1", "mileage", GameUtils.formatLargeNumber(eventRates[type][3], 6), "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoppacke1")) {
                money = 9900;
                mileage = 90;
                GameUtils.addReward("gem", 15000);
                GameUtils.addReward("altarStone", 30000);
                GameUtils.addReward("skillStone", 10000);
                GameUtils.addReward("keyM", 10);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(15000, 6), "");
                panel.addKey("item", "1", "altarStone", GameUtils.formatLargeNumber(30000, 6), "");
                panel.addKey("item", "1", "skillStone", GameUtils.formatLargeNumber(10000, 6), "");
                panel.addKey("item", "1", "keyM", "10", "");
                panel.addKey("item", "1", "mileage", "90", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoppacke2")) {
                money = 3300;
                mileage = 330;
                GameUtils.addReward("gem", 60000);
                GameUtils.addReward("altarStone", 90000);
                GameUtils.addReward("keyM", 30);
                GameUtils.addReward("keyB", 10);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(60000, 6), "");
                panel.addKey("item", "1", "altarStone", GameUtils.formatLargeNumber(90000, 6), "");
                panel.addKey("item", "1", "keyM", "30", "");
                panel.addKey("item", "1", "keyB", "10", "");
                String id = heroId;
                row = GameData.getInstance().getHeroData(id);
                if (row != null) {
                    int heroLevel = GameUtils.parseIntSafe(row[2]) + 3;
                    GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                    row[2] = GameUtils.encodeInt(heroLevel);
                    panel.addKey("hero", "6", id, "" + 3, "");
                    GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                }
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoppacke3")) {
                money = 55000;
                mileage = 550;
                GameUtils.addReward("gem", 150000.0);
                GameUtils.addReward("altarStone", 150000.0);
                GameUtils.addReward("skillStone", 30000.0);
                GameUtils.addReward("dragonStone", 20000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150000.0, 6), "");
                panel.addKey("item", "1", "altarStone", GameUtils.formatLargeNumber(150000.0, 6), "");
                panel.addKey("item", "1", "skillStone", GameUtils.formatLargeNumber(30000.0, 6), "");
                panel.addKey("item", "1", "dragonStone", GameUtils.formatLargeNumber(20000.0, 6), "");
                String id = heroId;
                int add = 5;
                row = GameData.getInstance().getHeroData(id);
                if (row != null) {
                    int heroLevel = add + GameUtils.parseIntSafe(row[2]);
                    GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                    row[2] = GameUtils.encodeInt(heroLevel);
                    panel.addKey("hero", "6", id, "" + add, "");
                    GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                }
                panel.addKey("item", "1", "mileage", "550", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoppacke4")) {
                money = 99000;
                mileage = 990;
                GameUtils.addReward("gem", 250000.0);
                GameUtils.addReward("altarStone", 300000.0);
                GameUtils.addReward("redStone", 50000.0);
                GameUtils.addReward("dragonStone", 50000.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(250000.0, 6), "");
                panel.addKey("item", "1", "altarStone", GameUtils.formatLargeNumber(300000.0, 6), "");
                panel.addKey("item", "1", "redStone", GameUtils.formatLargeNumber(50000.0, 6), "");
                panel.addKey("item", "1", "dragonStone", GameUtils.formatLargeNumber(50000.0, 6), "");
                String id = heroId;
                row = GameData.getInstance().getSkillData(id);
                if (row != null) {
                    int heroLevel = GameUtils.parseIntSafe(row[2]) + 8;
                    String newLevel = GameSave.getInstance().encodeValue(heroLevel);
                    GameSave.getInstance().updateRow("skill", "exp", newLevel, GameUtils.getTranslation(id));
                    row[2] = GameUtils.encodeInt(heroLevel);
                    panel.addKey("skill", "6", id, "" + 8, "");
                }
                GameData.getInstance().heroesDirty = true;
                panel.addKey("item", "1", "mileage", "990", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime1")) {
                mileage = 55;
                money = 5500;
                GameUtils.addReward("gem", 30000.0);
                GameUtils.addReward("skillStone", 10000.0);
                GameUtils.addReward("keyM", 10.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(30000.0, 6), "");
                panel.addKey("item", "1", "skillStone", "10,000", "");
                panel.addKey("item", "1", "keyM", "10", "");
                panel.addKey("item", "1", "mileage", "55", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime2")) {
                if (heroId.length() > 0) {
                    money = 11000;
                    mileage = 110;
                    GameUtils.addReward("gem", 30000.0);
                    GameUtils.addReward("skillStone", 10000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(30000.0, 6), "");
                    panel.addKey("item", "1", "skillStone", "10,000", "");
                    String id = heroId;
                    int add = 2;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + add;
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "110", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime3")) {
                mileage = 150;
                money = 15000;
                GameUtils.addReward("gem", 60000.0);
                GameUtils.addReward("skillStone", 20000.0);
                GameUtils.addReward("keyA", 10.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(60000.0, 6), "");
                panel.addKey("item", "1", "skillStone", "20,000", "");
                panel.addKey("item", "1", "keyA", "10", "");
                panel.addKey("item", "1", "mileage", "150", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime4")) {
                if (heroId.length() > 0) {
                    money = 25000;
                    mileage = 250;
                    GameUtils.addReward("gem", 100000.0);
                    GameUtils.addReward("skillStone", 25000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(100000.0, 6), "");
                    panel.addKey("item", "1", "skillStone", "25,000", "");
                    String id = heroId;
                    int add = 3;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + add;
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "250", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime5")) {
                money = 25000;
                mileage = 250;
                GameUtils.addReward("gem", 120000.0);
                GameUtils.addReward("redStone", 30000.0);
                GameUtils.addReward("keyO", 12.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(120000.0, 6), "");
                panel.addKey("item", "1", "redStone", "30,000", "");
                panel.addKey("item", "1", "keyO", "12", "");
                panel.addKey("item", "1", "mileage", "250", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime6")) {
                if (heroId.length() > 0) {
                    money = 33000;
                    mileage = 330;
                    GameUtils.addReward("gem", 150000.0);
                    GameUtils.addReward("skillStone", 30000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150000.0, 6), "");
                    panel.addKey("item", "1", "skillStone", "30,000", "");
                    String id = heroId;
                    int add = 3;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + add;
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "330", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime7")) {
                if (heroId.length() > 0) {
                    money = 33000;
                    mileage = 330;
                    GameUtils.addReward("gem", 150000.0);
                    GameUtils.addReward("skillStone", 30000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150000.0, 6), "");
                    panel.addKey("item", "1", "skillStone", "30,000", "");
                    String id = heroId;
                    int add = 5;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = add + GameUtils.parseIntSafe(row[2]);
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "330", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime8")) {
                if (heroId.length() > 0) {
                    money = 55000;
                    mileage = 550;
                    GameUtils.addReward("gem", 200000.0);
                    GameUtils.addReward("skillStone", 30000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(200000.0, 6), "");
                    panel.addKey("item", "1", "skillStone", "30,000", "");
                    String id = heroId;
                    int add = 5;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = add + GameUtils.parseIntSafe(row[2]);
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "550", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime9")) {
                if (heroId.length() > 0) {
                    money = 55000;
                    mileage = 550;
                    GameUtils.addReward("gem", 200000.0);
                    GameUtils.addReward("skillStone", 30000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(200000.0, 6), "");
                    panel.addKey("item", "1", "skillStone", "30,000", "");
                    String id = heroId;
                    int add = 6;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + add;
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "550", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime10")) {
                money = 15000;
                mileage = 150;
                GameUtils.addReward("gem", 50.0 * 1000);
                GameUtils.addReward("skillStone", 15000.0);
                GameUtils.addReward("keyA", 12.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(50.0 * 1000, 6), "");
                panel.addKey("item", "1", "skillStone", "15,000", "");
                panel.addKey("item", "1", "keyA", "12", "");
                panel.addKey("item", "1", "mileage", "150", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime11")) {
                money = 15000;
                mileage = 150;
                GameUtils.addReward("gem", 50.0 * 1000);
                GameUtils.addReward("redStone", 15000.0);
                GameUtils.addReward("keyO", 12.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(50.0 * 1000, 6), "");
                panel.addKey("item", "1", "redStone", "15,000", "");
                panel.addKey("item", "1", "keyO", "12", "");
                panel.addKey("item", "1", "mileage", "150", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime12")) {
                money = 25000;
                mileage = 250;
                GameUtils.addReward("gem", 100.0 * 1000);
                GameUtils.addReward("skillStone", 15000.0);
                GameUtils.addReward("keyA", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(100.0 * 1000, 6), "");
                panel.addKey("item", "1", "skillStone", "15,000", "");
                panel.addKey("item", "1", "keyA", "15", "");
                panel.addKey("item", "1", "mileage", "250", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime13")) {
                money = 25000;
                mileage = 250;
                GameUtils.addReward("gem", 100.0 * 1000);
                GameUtils.addReward("redStone", 15000.0);
                GameUtils.addReward("keyO", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(100.0 * 1000, 6), "");
                panel.addKey("item", "1", "redStone", "15,000", "");
                panel.addKey("item", "1", "keyO", "15", "");
                panel.addKey("item", "1", "mileage", "250", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime14")) {
                money = 55000;
                mileage = 550;
                GameUtils.addReward("gem", 150.0 * 1000);
                GameUtils.addReward("skillStone", 30000.0);
                GameUtils.addReward("keyA", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150.0 * 1000, 6), "");
                panel.addKey("item", "1", "skillStone", "30,000", "");
                panel.addKey("item", "1", "keyA", "15", "");
                panel.addKey("item", "1", "mileage", "550", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime15")) {
                money = 55000;
                mileage = 550;
                GameUtils.addReward("gem", 150.0 * 1000);
                GameUtils.addReward("redStone", 30000.0);
                GameUtils.addReward("keyO", 15.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150.0 * 1000, 6), "");
                panel.addKey("item", "1", "redStone", "30,000", "");
                panel.addKey("item", "1", "keyO", "15", "");
                panel.addKey("item", "1", "mileage", "550", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime20")) {
                if (heroId.length() > 0) {
                    money = 55000;
                    mileage = 550;
                    GameUtils.addReward("gem", 200.0 * 1000);
                    GameUtils.addReward("skillStone", 30000.0);
                    GameUtils.addReward("keyM", 30.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(200.0 * 1000, 6), "");
                    panel.addKey("item", "1", "skillStone", "30,000", "");
                    panel.addKey("item", "1", "keyM", "30", "");
                    String id = heroId;
                    int add = 6;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = GameUtils.parseIntSafe(row[2]) + add;
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "550", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime16")) {
                if (heroId.length() > 0) {
                    money = 33000;
                    mileage = 330;
                    GameUtils.addReward("gem", 100.0 * 1000);
                    GameUtils.addReward("dragonStone", 30000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(100.0 * 1000, 6), "");
                    panel.addKey("item", "1", "dragonStone", "30,000", "");
                    String id = heroId;
                    int add = 5;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = add + GameUtils.parseIntSafe(row[2]);
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "330", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime16Bak")) {
                if (heroId.length() > 0) {
                    money = 25000;
                    mileage = 250;
                    GameUtils.addReward("gem", 100.0 * 1000);
                    GameUtils.addReward("skillStone", 20000.0);
                    panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(100.0 * 1000, 6), "");
                    panel.addKey("item", "1", "skillStone", "20,000", "");
                    String id = heroId;
                    int add = 5;
                    row = GameData.getInstance().getHeroData(id);
                    if (row != null) {
                        int heroLevel = add + GameUtils.parseIntSafe(row[2]);
                        GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroLevel), GameUtils.getTranslation(id));
                        row[2] = GameUtils.encodeInt(heroLevel);
                        panel.addKey("hero", "6", id, "" + add, "");
                        GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", id, heroLevel);
                    }
                    panel.addKey("item", "1", "mileage", "250", "");
                    GameSave.getInstance().buyShop(sku, level, curTime);
                    panel.showResult(GameUtils.localize("shop." + sku));
                }
            } else if (sku.equals("shoptime17")) {
                money = 15000;
                mileage = 150;
                GameUtils.addReward("gem", 50.0 * 1000);
                GameUtils.addReward("monsterFood", 1.0 * 100000);
                GameUtils.addReward("keyB", 10.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(50.0 * 1000, 6), "");
                panel.addKey("item", "1", "monsterFood", "100,000", "");
                panel.addKey("item", "1", "keyB", "10", "");
                panel.addKey("item", "1", "mileage", "150", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime18")) {
                money = 33000;
                mileage = 330;
                GameUtils.addReward("gem", 120.0 * 1000);
                GameUtils.addReward("monsterFood", 200000.0);
                GameUtils.addReward("keyB", 20.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(120.0 * 1000, 6), "");
                panel.addKey("item", "1", "monsterFood", "200,000", "");
                panel.addKey("item", "1", "keyB", "20", "");
                panel.addKey("item", "1", "mileage", "330", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime19")) {
                money = 55000;
                mileage = 550;
                GameUtils.addReward("gem", 150.0 * 1000);
                GameUtils.addReward("monsterFood", 300000.0);
                GameUtils.addReward("keyB", 20.0);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(150.0 * 1000, 6), "");
                panel.addKey("item", "1", "monsterFood", "300,000", "");
                panel.addKey("item", "1", "keyB", "20", "");
                panel.addKey("item", "1", "mileage", "550", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shoptime21")) {
                money = 75000;
                mileage = 750;
                GameUtils.addReward("gem", 200.0 * 1000);
                GameUtils.addReward("keyM", 50.0);
                GameUtils.addWeaponExp("s24", 2);
                GameUtils.addWeaponExp("c24", 2);
                GameUtils.addWeaponExp("r24", 2);
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(200.0 * 1000, 6), "");
                panel.addKey("item", "1", "keyM", "50", "");
                panel.addKey("weapon", "6", "s24", "2", "");
                panel.addKey("weapon", "6", "c24", "2", "");
                panel.addKey("weapon", "6", "r24", "2", "");
                panel.addKey("item", "1", "mileage", "750", "");
                panel.showResult(GameUtils.localize("shop." + sku));
            } else if (sku.equals("shopcostumeh")) {
                money = 6900;
                mileage = 60;
                GameUtils.addReward("gem", 15000);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(15000, 6), "");
                panel.addKey("hero", "1", "heroshopcostumeh", "", "");
                panel.addKey("item", "1", "mileage", "60", "");
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.showResult(GameUtils.localize("other.buy"));
            } else if (sku.equals("shopcostumei")) {
                money = 9900;
                mileage = 90;
                GameUtils.addReward("gem", 20000);
                panel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(20000, 6), "");
                panel.addKey("hero", "1", "heroshopcostumei", "", "");
                panel.addKey("item", "1", "mileage", "90", "");
                GameSave.getInstance().buyShop(sku, level, curTime);
                panel.showResult(GameUtils.localize("other.buy"));
            }
            if (mileage > 0) {
                int max = 2000;
                if (mileage >= max) {
                    mileage = max;
                }
                GameSave.getInstance().changeMileage(true, mileage);
                GameData.getInstance().refreshResources();
            }
            int total = Integer.parseInt(GameSave.getInstance().getValueOr("userMoney", "0"));
            total += money;
            GameSave.getInstance().putInt("userMoney", total);
            if (orderNo.length() > 0) {
                String orderNos = GameSave.getInstance().getValue("userOrderNo");
                // keep the new order number followed by the first previously stored one
                if (orderNos.length() != 0) {
                    String[] orders = orderNos.split(",");
                    orderNos = orderNo;
                    for (int index = 0; index < orders.length; index++) {
                        String order = orders[index];
                        if (order.length() > 0) {
                            orderNos = orderNos + "," + order;
                            break;
                        }
                    }
                } else {
                    orderNos = orderNo;
                }
                GameSave.getInstance().putString("userOrderNo", orderNos);
            }
            if (callback != null) {
                callback.onSuccess("");
                callback = null;
                pendingSku = "";
            }
        } catch (Exception e) {
            Config currentScene = GameUtils.config;
            if (currentScene != null) {
                currentScene.showToast(GameUtils.localize("error.fail"), true);
            }
            e.printStackTrace();
        }
    }
}
