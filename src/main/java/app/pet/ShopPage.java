package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.StateIcon;
import app.sound.GameData;
import app.sound.SoundManager;
import graphics.Color;
import listeners.ClickListener;
import listeners.ClickListener2;
import listeners.Drawable;
import render.Batch;
import render.Texture;
import scene.Actor;
import scene.Event2;
import scene.Touchable;
import time.Time;
import ui.Button2;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen.ScreenConfig;

/**
 * Popup for timed shop offers. An offer counts as active only while its timer has a state above 0
 * and a time above 0, and only active offers can be selected or reached with the arrows.
 */
public class ShopPage extends BasePopup {

    public ShopMenu shopMenu;
    Panel itemPanel, mainPanel;
    Label titleLabel, amountLabel, descriptionLabel, timeLabel;
    Image itemIcon, glowEffect;
    Button2 buyButton;
    StateIcon prevButton, nextButton;

    int selectedIndex = -1;
    float elapsedTime = 0, glowOffset = 0;
    /**
     * Each row holds the product id, a kind, the purchase limit, the localization key for the
     * price, and the amount shown after "x ". Row i must have the id "shoptime" + (i + 1), because
     * the arrow listener and draw rebuild the id from the index instead of reading column 0.
     */
    String[][] shopItems = {
            {"shoptime1", "O", "1", "other.shop.buy55", "55"},
            {"shoptime2", "O", "1", "other.shop.buy110", "110"},
            {"shoptime3", "O", "1", "other.shop.buy150", "150"},
            {"shoptime4", "O", "1", "other.shop.buy250", "250"},
            {"shoptime5", "O", "1", "other.shop.buy250", "250"},
            {"shoptime6", "O", "1", "other.shop.buy330", "330"},
            {"shoptime7", "O", "1", "other.shop.buy330", "330"},
            {"shoptime8", "O", "1", "other.shop.buy550", "550"},
            {"shoptime9", "O", "1", "other.shop.buy550", "550"},
            {"shoptime10", "O", "1", "other.shop.buy150", "150"},
            {"shoptime11", "O", "1", "other.shop.buy150", "150"},
            {"shoptime12", "O", "1", "other.shop.buy250", "250"},
            {"shoptime13", "O", "1", "other.shop.buy250", "250"},
            {"shoptime14", "O", "1", "other.shop.buy550", "550"},
            {"shoptime15", "O", "1", "other.shop.buy550", "550"},
            {"shoptime16", "O", "1", "other.shop.buy330", "330"},
            {"shoptime17", "O", "1", "other.shop.buy150", "330"},
            {"shoptime18", "O", "1", "other.shop.buy330", "330"},
            {"shoptime19", "O", "1", "other.shop.buy550", "550"},
            {"shoptime20", "O", "1", "other.shop.buy550", "550"},
            {"shoptime21", "O", "1", "other.shop.buy750", "750"},
    };

    int panelWidth = 420;

    public ShopPage(String title, ScreenConfig config) {
        super(title, config);

        mainPanel = new Panel().I1();
        mainPanel.j0(100, 220, 500, 360);
        R1().H0(mainPanel);

        glowEffect = new Image(GameUtils.getAtlas("gui").m("glow_light_effect"));
        glowEffect.j0(mainPanel.O() / 2 - 290, -115, 580, 580);
        glowEffect.p0(1);
        glowEffect.y0(Touchable.disabled);
        mainPanel.H0(glowEffect);

        // Clicks inside mainPanel's rectangle return early. Only clicks whose event.e() is this
        // page and that land outside that rectangle reach T1(null).
        o(new ClickListener2() {
            public void l(Event2 event, float x, float y) {
                if (event.e() instanceof ShopPage) {
                    if (x > mainPanel.P() && x <= mainPanel.P() + mainPanel.O() && y > mainPanel.R() && y <= mainPanel.R() + mainPanel.B())
                        return;
                    T1(null);
                }
            }
        });

        timeLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        timeLabel.j0((mainPanel.O() / 2 - 100), -55, 200, 20);
        timeLabel.O0(1);
        timeLabel.l0(Color.f);
        mainPanel.H0(timeLabel);

        prevButton = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_prev"), 15, 60, -75, 50, 60);
        prevButton.o0("left");
        mainPanel.H0(prevButton);

        nextButton = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_next"), 15, 390, -75, 50, 60);
        nextButton.o0("right");
        mainPanel.H0(nextButton);

        // One listener serves both arrows and reads the direction from the name set with o0. The
        // local selectedIndex shadows the field, so the current selection is read through
        // ShopPage.this. Neither direction wraps around. With active rows 2, 5 and 9 and row 5
        // selected, left picks 2 and right picks 9; with row 9 selected, right does nothing.
        ClickListener2 arrowListener = new ClickListener2() {
            public void l(Event2 event, float x, float y) {

                String orientation = event.e().D();

                if (orientation != null) {

                    int selectedIndex = -1;

                    if (orientation.equals("left")) {
                        for (int i = shopItems.length; --i >= 0; ) {
                            String productId = "shoptime" + (i + 1);
                            double[] data = GameData.getInstance().getTimer(productId);
                            if (data != null) {
                                int state = (int) data[0];
                                int time = (int) data[1];
                                if (i < ShopPage.this.selectedIndex && state > 0 && time > 0) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                    } else if (orientation.equals("right")) {
                        for (int i = 0; i < shopItems.length; i++) {
                            String productId = "shoptime" + (i + 1);
                            double[] data = GameData.getInstance().getTimer(productId);
                            if (data != null) {
                                int state = (int) data[0];
                                int time = (int) data[1];
                                if (i > ShopPage.this.selectedIndex && state > 0 && time > 0) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (selectedIndex >= 0) selectItem(selectedIndex);
                }
            }
        };

        prevButton.o(arrowListener);
        nextButton.o(arrowListener);
    }

    /**
     * Nothing happens unless GameUtils.overlay is set. The callback is stored on the overlay
     * before purchase(sku) so the result comes back to this page. On the ShopMenu path, productId
     * holds the message that ShopMenu passed back.
     */
    public void startPurchase(final String sku, final String productId) {

        if (GameUtils.overlay != null) {
            DialogScreen dialog = GameUtils.getHelpDialog();
            dialog.setMessage(GameUtils.localize("other.wait"));
            L().X(dialog);

            GameUtils.overlay.billingHelper = L();
            GameUtils.overlay.heroId = productId;
            GameUtils.overlay.callback = new InputCallback() {
                @Override
                public void onSuccess(String message) {
                    buyButton.R1(true);
                    SoundManager.getInstance().playClip("btnClick1");

                    // On success, both the stored timer and the local copy are set to 0. The offer
                    // then fails the time > 0 test in selectItem and draw.
                    double[] data = GameData.getInstance().getTimer(sku);

                    if (data != null) {
                        try {
                            GameData.getInstance().setTimer(sku, 0L);
                            data[1] = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    GameUtils.showMessage(L(), error);
                }
            };
            GameUtils.currentStage.purchase(sku);
        }
    }

    /**
     * If index is not an active offer, the first active offer is used instead. The arrows stay
     * hidden unless more than one offer is active.
     */
    public void selectItem(int index) {

        super.openPopup();

        if (timeLabel != null) timeLabel.U0("");
        // Setting this to 1 makes the next draw refresh the time label at once instead of waiting
        // a full second.
        elapsedTime = 1;

        if (prevButton != null) prevButton.z0(false);
        if (nextButton != null) nextButton.z0(false);

        boolean reset = true;
        int selectedIndex = -1, count = 0;

        for (int i = 0; i < shopItems.length; i++) {
            String productId = shopItems[i][0];
            double[] data = GameData.getInstance().getTimer(productId);
            if (data != null) {
                int state = (int) data[0];
                int time = (int) data[1];
                if (state > 0 && time > 0) {
                    count++;
                    if (index == i) reset = false;
                    if (selectedIndex < 0) selectedIndex = i;
                }
            }
        }

        if (reset) index = selectedIndex;

        // The item panel is built once and then refilled in place for later selections.
        if (this.selectedIndex != index) {
            if (itemPanel == null) {
                itemPanel = createItemPanel(shopItems[index], index);
                itemPanel.j0((mainPanel.O() / 2 - (panelWidth / 2)), mainPanel.B() / 2 - 190, panelWidth, 400);
                mainPanel.H0(itemPanel);
            } else {
                updateItem(index);
            }
        }

        this.selectedIndex = index;

        if (count > 1) {
            prevButton.z0(true);
            nextButton.z0(true);
        }

        this.selectedIndex = index;
    }

    /**
     * Refills the widgets that createItemPanel assigned to the fields, so it must run after
     * createItemPanel. A missing record counts as 0 purchases.
     */
    public void updateItem(int index) {

        try {
            String[] item = shopItems[index];
            String productId = item[0];
            String kind = item[1];
            int purchaseType = Integer.parseInt(item[2]);
            String priceKey = item[3];
            String amount = item[4];

            String[] data = GameData.getInstance().getRecord(productId);

            int countLimit = 0;
            if (data != null) {
                countLimit = GameUtils.parseIntSafe(data[1]);
            }

            titleLabel.U0(GameUtils.localize("shop." + productId));
            amountLabel.U0("x " + amount);

            itemIcon.K0(new Drawable(GameUtils.getAtlas("icon").m(productId)));

            descriptionLabel.U0(GameUtils.localize("shop." + productId + ".des"));

            buyButton.a2(GameUtils.localize(priceKey));

            // Once the recorded count reaches the limit in column 2, R1(true) is applied. With a
            // limit of "1", one recorded purchase is enough.
            if (countLimit >= purchaseType) {
                buyButton.R1(true);
            } else {
                buyButton.R1(false);
            }

        } catch (Exception e) {
            if (buyButton != null) buyButton.R1(true);
            e.printStackTrace();
        }
    }

    /**
     * Assigns titleLabel, amountLabel, itemIcon, descriptionLabel and buyButton as a side effect,
     * and updateItem depends on them. The local mainPanel shadows the field.
     */
    public Panel createItemPanel(String[] item, int index) {

        final String productId = item[0];
        final String kind = item[1];
        final int purchaseType = Integer.parseInt(item[2]);
        final String priceKey = item[3];
        String amount = item[4];

        final String[] data = GameData.getInstance().getRecord(productId);

        int countLimit = 0;
        if (data != null) {
            countLimit = GameUtils.parseIntSafe(data[1]);
        }

        Panel mainPanel = new Panel();
        mainPanel.G1(new Drawable(GameUtils.getAtlas("gui").m("panelBox4")));

        Actor tag = new Image(GameUtils.getAtlas("gui").m("shop_label_red"));
        tag.j0(panelWidth / 2 - 150, 325, 300, 70);
        mainPanel.H0(tag);

        // Title Text
        titleLabel = new Label(GameUtils.localize("shop." + productId), GameUtils.getPrimaryButtonStyle());
        titleLabel.j0(tag.P(), tag.R() + 35, tag.O(), 20);
        titleLabel.O0(1);
        titleLabel.R0(0.92f);
        mainPanel.H0(titleLabel);

        Actor mileageIcon = new Image(GameUtils.getAtlas("icon").m("mileage"));
        mileageIcon.j0(32, tag.R() - 20, 20, 20);
        mainPanel.H0(mileageIcon);

        amountLabel = new Label("x " + amount, GameUtils.getPanelButtonStyle());
        amountLabel.O0(8);
        amountLabel.j0(mileageIcon.P() + 25, mileageIcon.R(), 30, 20);
        amountLabel.R0(0.82f);
        mainPanel.H0(amountLabel);

        // Icon
        itemIcon = new Image(GameUtils.getAtlas("icon").m(productId));
        itemIcon.j0(panelWidth / 2 - 140, tag.R() - 100, 280, 70);
        mainPanel.H0(itemIcon);

        // Description
        descriptionLabel = new Label(GameUtils.localize("shop." + productId + ".des"), GameUtils.getSecondaryButtonStyle());
        descriptionLabel.j0(tag.P(), 130, tag.O(), 80);
        descriptionLabel.O0(1);
        descriptionLabel.R0(0.98f);
        mainPanel.H0(descriptionLabel);

        buyButton = new Button2(GameUtils.localize(priceKey), GameUtils.getGreenDarkButton());
        // The name keeps the index the panel was built with, and updateItem does not change it.
        buyButton.o0("buyBtn_" + index);
        buyButton.j0(panelWidth / 2 - 80, 30, 160, 60);
        mainPanel.H0(buyButton);

        if (countLimit >= purchaseType) {
            buyButton.R1(true);
        }
        // The listener reads the selectedIndex field at click time, because this one panel is
        // reused for every offer.
        buyButton.o(new ClickListener() {
            @Override
            public void b(ClickEvent event, Actor actor) {
                Button2 button = (Button2) actor;
                try {
                    if (selectedIndex < 0) {
                        button.R1(true);
                        return;
                    }

                    String[] item = shopItems[selectedIndex];

                    final String productId = item[0];
                    int purchaseType = Integer.parseInt(item[2]);

                    String[] data = GameData.getInstance().getRecord(productId);

                    int countLimit = 0;
                    if (data != null) {
                        countLimit = GameUtils.parseIntSafe(data[1]);
                    }
                    // The limit is checked again at click time because the record may have changed
                    // since the panel was filled.
                    if (countLimit < purchaseType) {

                        if (GameUtils.currentStage.isOnline()) {

                            if (!GameUtils.currentStage.isSignedIn()) {
                                // After sign-in starts, the click ends here, so the user has to
                                // tap again to buy.
                                GameUtils.currentStage.signIn();
                                return;
                            }

                            // These offers go through a ShopMenu tab. All other offers are bought
                            // directly with an empty message.
                            if (productId.equals("shoptime2") || productId.equals("shoptime4") || productId.equals("shoptime6") ||
                                    productId.equals("shoptime7") || productId.equals("shoptime8") || productId.equals("shoptime9") || productId.equals("shoptime16") || productId.equals("shoptime20")) {

                                // The ShopMenu is created once and reused. Its callback is
                                // replaced on every click so the latest productId is the one
                                // bought.
                                if (shopMenu == null) {
                                    ScreenConfig config = new ScreenConfig();
                                    config.b = Assets.manager.x(Assets.koFont1Name, Texture.class);
                                    config.d = GameUtils.getDarkestBackground();
                                    shopMenu = new ShopMenu("", config);
                                }

                                shopMenu.callback = new InputCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                        try {
                                            shopMenu.T1(null);
                                            startPurchase(productId, message);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                };

                                // Tab mapping: shoptime2 uses 2; shoptime4 and shoptime6 use 3;
                                // shoptime7, shoptime8 and shoptime16 use 5; shoptime9 and
                                // shoptime20 use 6.
                                int selectedTab = 2;
                                if (productId.equals("shoptime4") || productId.equals("shoptime6")) {
                                    selectedTab = 3;
                                } else if (productId.equals("shoptime7") || productId.equals("shoptime8") || productId.equals("shoptime16")) {
                                    selectedTab = 5;
                                } else if (productId.equals("shoptime9")) {
                                    selectedTab = 6;
                                } else if (productId.equals("shoptime20")) {
                                    selectedTab = 6;
                                }

                                shopMenu.openTab("shopMenu", selectedTab);
                                shopMenu.W1(L(), null);

                                float w = 700, h = 700;
                                // Centers the 700 by 700 menu. For example, with a design width of
                                // 1280, x is 640 - 350 = 290.
                                shopMenu.j0((Assets.designWidth / 2 - (int) (w / 2)), (int) (Assets.designHeight / 2 - (int) (h / 2)), w, h);
                                return;
                            }

                            startPurchase(productId, "");
                        } else {
                            GameUtils.showMessage(L(), GameUtils.localize("error.connection"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return mainPanel;
    }

    @Override
    public void draw(Batch g, float parentAlpha) {
        super.draw(g, parentAlpha);

        // refresh the remaining-time label once per second
        elapsedTime += Time.b.a();
        if (elapsedTime >= 1) {
            elapsedTime = 0;
            // The product id is rebuilt from the index, which relies on the naming rule of
            // shopItems.
            if (selectedIndex > -1) {
                String productId = "shoptime" + (selectedIndex + 1);
                double[] data = GameData.getInstance().getTimer(productId);
                if (data != null) {
                    int state = (int) data[0];
                    int time = (int) data[1];
                    // A state of 0 or below leaves the label as it is. An active state with no
                    // time left clears the label.
                    if (state > 0) {
                        if (time > 0) {
                            if (time < 0) time = 0;
                            data[1] = time;
                            if (time <= 0) timeLabel.U0(GameUtils.localize("other.time.remaining") + " 00:00");
                            else if (time < 60)
                                timeLabel.U0(GameUtils.localize("other.time.remaining") + " : " + time + GameUtils.localize("other.time.second"));
                            else
                                timeLabel.U0(GameUtils.localize("other.time.remaining") + " : " + (time / 60) + GameUtils.localize("other.time.minute"));
                        } else {
                            timeLabel.U0("");
                        }
                    }
                }
            }
        }

        // glowOffset drops by 0.5 on every draw call, so its rate follows the frame rate rather
        // than elapsed time.
        glowEffect.t0(glowOffset -= 0.5f);
    }
}
