/*
 * Shows one timed shop offer at a time from a fixed table, lets the player step between offers
 * that GameData reports as active, and starts an in-app purchase for the offer on screen.
 * selectItem picks which row to show. On first use it builds the item panel through
 * createItemPanel, and later it refreshes that panel through updateItem; both write the same
 * label, icon and button fields. The buy button checks the purchase count, the network and
 * sign-in. It then either opens a HeroSelectPanel to get a selection first or calls startPurchase
 * directly, which registers a result callback on GameUtils.stageManager before asking the platform
 * to buy. draw refreshes the countdown label once per second and spins the glow image.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.StateIcon;
import app.sound.GameData;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class ShopPage extends BasePopup {

    /**
     * Created on the first click that needs it inside the buy listener, then reused, with its
     * selection callback replaced on each such click.
     */
    public HeroSelectPanel shopMenu;
    Table itemPanel, mainPanel;
    Label titleLabel, amountLabel, descriptionLabel, timeLabel;
    Image itemIcon, glowEffect;
    TextButton buyButton;
    StateIcon prevButton, nextButton;

    /**
     * -1 means no row is shown; the buy listener and draw both test for it before indexing
     * shopItems or building a product id.
     */
    int selectedIndex = -1;
    /**
     * elapsedTime sums frame deltas for the once-per-second refresh in draw; selectItem sets it to
     * 1 so the very next draw refreshes at once. glowOffset drops by 0.5 each frame to drive the
     * glow rotation.
     */
    float elapsedTime = 0, glowOffset = 0;
    /**
     * Columns are: product id (also the icon atlas region name and the localization key suffix),
     * kind, purchase limit, price localization key, and the amount shown as "x " plus the value.
     * Row i must have id "shoptime" + (i + 1), because the arrow listener and draw rebuild the id
     * from the index instead of reading column 0.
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

    /**
     * Width of the item panel, also used to centre its children; for example the buy button starts
     * at 420 / 2 - 80 = 130.
     */
    int panelWidth = 420;

    /**
     * Builds only the static frame: the glow, time label and arrows. The item panel itself is
     * created on the first selectItem call.
     */
    public ShopPage(String title, WindowStyle config) {
        super(title, config);

        mainPanel = new Table().top();
        mainPanel.setBounds(100, 220, 500, 360);
        getContentTable().addActor(mainPanel);

        glowEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        // Horizontally 500 / 2 - 290 = -40, so the 580-wide image spans -40..540 and is centred on
        // the 500-wide panel. Origin 1 is the centre alignment, so the rotation in draw turns it
        // about its middle.
        glowEffect.setBounds(mainPanel.getWidth() / 2 - 290, -115, 580, 580);
        glowEffect.setOrigin(1);
        glowEffect.setTouchable(Touchable.disabled);
        mainPanel.addActor(glowEffect);

        // Clicks inside mainPanel's rectangle return early. Only clicks whose event.getTarget() is this
        // page and that land outside that rectangle reach hide(null).
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof ShopPage) {
                    if (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight())
                        return;
                    hide(null);
                }
            }
        });

        timeLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        // Starts at 250 - 100 = 150, so the 200-wide label is centred under the panel at y -55.
        timeLabel.setBounds((mainPanel.getWidth() / 2 - 100), -55, 200, 20);
        timeLabel.setAlignment(1);
        timeLabel.setColor(Color.LIGHT_GRAY);
        mainPanel.addActor(timeLabel);

        prevButton = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 60, -75, 50, 60);
        // The shared arrow listener tells the two buttons apart by this name, so it must stay
        // "left" or "right".
        prevButton.setName("left");
        mainPanel.addActor(prevButton);

        nextButton = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 390, -75, 50, 60);
        nextButton.setName("right");
        mainPanel.addActor(nextButton);

        // Left scans downward from the last row for the highest active row below the current one;
        // right scans upward for the lowest active row above it. Active means state > 0 and time >
        // 0. Example: with the current row at 5 and rows 2, 3 and 7 active, left picks 3 and right
        // picks 7. There is no wrap-around, so at either end nothing is selected.
        ClickListener arrowListener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                // A click whose target has no name is ignored.
                String orientation = event.getTarget().getName();

                if (orientation != null) {

                    // Holds the candidate row; the current selection is read through
                    // ShopPage.this.selectedIndex.
                    int selectedIndex = -1;

                    if (orientation.equals("left")) {
                        for (int i = shopItems.length; --i >= 0; ) {
                            String productId = "shoptime" + (i + 1);
                            double[] data = GameData.getInstance().getActiveTime(productId);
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
                            double[] data = GameData.getInstance().getActiveTime(productId);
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

        prevButton.addListener(arrowListener);
        nextButton.addListener(arrowListener);
    }

    /**
     * Nothing happens unless GameUtils.stageManager is set. The callback is stored on it
     * before purchaseItem(sku) so the result comes back to this page. On the ShopMenu path, productId
     * holds the message that ShopMenu passed back.
     */
    public void startPurchase(final String sku, final String productId) {

        if (GameUtils.stageManager != null) {
            // The wait message stays on stage while the platform purchase runs.
            LoadingPopup dialog = GameUtils.getHelpDialog();
            dialog.showMessage(GameUtils.localize("other.wait"));
            getStage().addActor(dialog);

            // These fields are set before purchaseItem so that the billing result finds this
            // stage, the selection message and the callback below.
            GameUtils.stageManager.billingHelper = getStage();
            GameUtils.stageManager.heroId = productId;
            GameUtils.stageManager.callback = new InputCallback() {
                @Override
                public void onSuccess(String message) {
                    // Disabled straight away so the same offer can't be bought again from this
                    // panel.
                    buyButton.setDisabled(true);
                    SoundManager.getInstance().playClip("btnClick1");

                    double[] data = GameData.getInstance().getActiveTime(sku);

                    if (data != null) {
                        try {
                            // Zeroes the stored time for the sku, and then the time slot of the
                            // returned array, so the row no longer meets the state > 0 and time >
                            // 0 test wherever that array is read.
                            GameData.getInstance().setActiveTime(sku, 0L);
                            data[1] = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    GameUtils.showMessage(getStage(), error);
                }
            };
            GameUtils.config.purchaseItem(sku);
        }
    }

    public void selectItem(int index) {

        // Selection also opens the popup, so calling this is how the shop is shown.
        super.openPopup();

        // The label and arrows are cleared first; draw refills the label on the next frame, and
        // the arrows are shown again below only if there is somewhere to step.
        if (timeLabel != null) timeLabel.setText("");
        elapsedTime = 1;

        if (prevButton != null) prevButton.setVisible(false);
        if (nextButton != null) nextButton.setVisible(false);

        boolean reset = true;
        int selectedIndex = -1, count = 0;

        // Counts active rows and notes the first one. If the requested index isn't active, the
        // first active row is used instead. Example: asking for row 4 while only rows 2 and 9 are
        // active shows row 2, with count 2.
        for (int i = 0; i < shopItems.length; i++) {
            String productId = shopItems[i][0];
            double[] data = GameData.getInstance().getActiveTime(productId);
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

        // Rebuilding is skipped when the row hasn't changed. The first call creates the panel, and
        // later calls only rewrite its fields.
        if (this.selectedIndex != index) {
            if (itemPanel == null) {
                itemPanel = createItemPanel(shopItems[index], index);
                itemPanel.setBounds((mainPanel.getWidth() / 2 - (panelWidth / 2)), mainPanel.getHeight() / 2 - 190, panelWidth, 400);
                mainPanel.addActor(itemPanel);
            } else {
                updateItem(index);
            }
        }

        this.selectedIndex = index;

        // Arrows appear only when more than one offer is active, for example when count is 2 in
        // the case above.
        if (count > 1) {
            prevButton.setVisible(true);
            nextButton.setVisible(true);
        }

        this.selectedIndex = index;
    }

    public void updateItem(int index) {

        try {
            String[] item = shopItems[index];
            String productId = item[0];
            String kind = item[1];
            int purchaseType = Integer.parseInt(item[2]);
            String priceKey = item[3];
            String amount = item[4];

            // The second element of the record is parsed as the purchases made so far; a missing
            // record counts as zero.
            String[] data = GameData.getInstance().getRecord(productId);

            int countLimit = 0;
            if (data != null) {
                countLimit = GameUtils.parseIntSafe(data[1]);
            }

            titleLabel.setText(GameUtils.localize("shop." + productId));
            amountLabel.setText("x " + amount);

            // The icon region shares the product id, so every row needs a matching region in the
            // "icon" atlas.
            itemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(productId)));

            descriptionLabel.setText(GameUtils.localize("shop." + productId + ".des"));

            buyButton.setText(GameUtils.localize(priceKey));

            // Once the recorded count reaches the limit in column 2, setDisabled(true) is applied. With a
            // limit of "1", one recorded purchase is enough.
            if (countLimit >= purchaseType) {
                buyButton.setDisabled(true);
            } else {
                buyButton.setDisabled(false);
            }

        } catch (Exception e) {
            // Any failure while refreshing leaves the button disabled, so a partly updated panel
            // can't start a purchase.
            if (buyButton != null) buyButton.setDisabled(true);
            e.printStackTrace();
        }
    }

    public Table createItemPanel(String[] item, int index) {

        // Assigns the titleLabel, amountLabel, itemIcon, descriptionLabel and buyButton fields,
        // which updateItem later rewrites in place.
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

        // This local is the new item panel, not the page's mainPanel field; the caller adds it to
        // that field.
        Table mainPanel = new Table();
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox4")));

        Actor tag = new Image(GameUtils.getAtlas("gui").findRegion("shop_label_red"));
        // Spans 210 - 150 = 60 to 360 horizontally near the top of the 400-high panel; the title,
        // mileage icon and item icon are placed relative to it.
        tag.setBounds(panelWidth / 2 - 150, 325, 300, 70);
        mainPanel.addActor(tag);

        // Title Text
        titleLabel = new Label(GameUtils.localize("shop." + productId), GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(tag.getX(), tag.getY() + 35, tag.getWidth(), 20);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(0.92f);
        mainPanel.addActor(titleLabel);

        Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
        mileageIcon.setBounds(32, tag.getY() - 20, 20, 20);
        mainPanel.addActor(mileageIcon);

        amountLabel = new Label("x " + amount, GameUtils.getPanelButtonStyle());
        // 8 is left alignment, so the amount reads on from the mileage icon 25 units to its left.
        amountLabel.setAlignment(8);
        amountLabel.setBounds(mileageIcon.getX() + 25, mileageIcon.getY(), 30, 20);
        amountLabel.setFontScale(0.82f);
        mainPanel.addActor(amountLabel);

        // Icon
        itemIcon = new Image(GameUtils.getAtlas("icon").findRegion(productId));
        // Centred from 70 to 350, and 100 units below the tag.
        itemIcon.setBounds(panelWidth / 2 - 140, tag.getY() - 100, 280, 70);
        mainPanel.addActor(itemIcon);

        // Description
        descriptionLabel = new Label(GameUtils.localize("shop." + productId + ".des"), GameUtils.getSecondaryButtonStyle());
        descriptionLabel.setBounds(tag.getX(), 130, tag.getWidth(), 80);
        descriptionLabel.setAlignment(1);
        descriptionLabel.setFontScale(0.98f);
        mainPanel.addActor(descriptionLabel);

        buyButton = new TextButton(GameUtils.localize(priceKey), GameUtils.getGreenDarkButton());
        buyButton.setName("buyBtn_" + index);
        buyButton.setBounds(panelWidth / 2 - 80, 30, 160, 60);
        mainPanel.addActor(buyButton);

        // Only the initial state; after this, updateItem and the purchase callback manage whether
        // the button is disabled.
        if (countLimit >= purchaseType) {
            buyButton.setDisabled(true);
        }
        // Reads the selectedIndex field at click time, not the index the panel was built for, so
        // it buys whichever row updateItem last showed. The purchase limit is checked again here
        // because the record may have changed since the panel was drawn.
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton button = (TextButton) actor;
                try {
                    if (selectedIndex < 0) {
                        button.setDisabled(true);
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
                    if (countLimit < purchaseType) {

                        // Order matters: no network shows a connection error, and a missing
                        // sign-in starts sign-in and stops this click, which must then be
                        // repeated.
                        if (GameUtils.config.isNetworkAvailable()) {

                            if (!GameUtils.config.isSignedIn()) {
                                GameUtils.config.startSignIn();
                                return;
                            }

                            // These eight products need a selection from HeroSelectPanel first.
                            // Its onSuccess message becomes the productId argument of
                            // startPurchase, which stores it in stageManager.heroId.
                            if (productId.equals("shoptime2") || productId.equals("shoptime4") || productId.equals("shoptime6") ||
                                    productId.equals("shoptime7") || productId.equals("shoptime8") || productId.equals("shoptime9") || productId.equals("shoptime16") || productId.equals("shoptime20")) {

                                if (shopMenu == null) {
                                    WindowStyle config = new WindowStyle();
                                    config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                                    config.stageBackground = GameUtils.getDarkestBackground();
                                    shopMenu = new HeroSelectPanel("", config);
                                }

                                shopMenu.selectionListener = new InputCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                        try {
                                            shopMenu.hide(null);
                                            startPurchase(productId, message);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {

                                    }
                                };

                                // Tab 2 is the default for shoptime2. For example, shoptime16
                                // opens tab 5 and shoptime9 opens tab 6.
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

                                shopMenu.refreshSelection("shopMenu", selectedTab);
                                shopMenu.show(getStage(), null);

                                float w = 700, h = 700;
                                // Bounds are set after show, so the 700 by 700 panel ends up
                                // centred on the design size.
                                shopMenu.setBounds((Assets.designWidth / 2 - (int) (w / 2)), (int) (Assets.designHeight / 2 - (int) (h / 2)), w, h);
                                return;
                            }

                            // Every other product buys directly with an empty selection message.
                            startPurchase(productId, "");
                        } else {
                            GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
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
        // The frame is drawn first; the label and glow changes below take effect on the next
        // frame.
        super.draw(g, parentAlpha);

        // refresh the remaining-time label once per second
        elapsedTime += Gdx.graphics.getDeltaTime();
        if (elapsedTime >= 1) {
            elapsedTime = 0;
            if (selectedIndex > -1) {
                // The id is built from the index, which relies on the id order in shopItems.
                String productId = "shoptime" + (selectedIndex + 1);
                double[] data = GameData.getInstance().getActiveTime(productId);
                if (data != null) {
                    int state = (int) data[0];
                    // The cast truncates fractional seconds, and the truncated value is written
                    // back into data[1]. Under 60 the label shows seconds; otherwise it shows
                    // whole minutes, so 125 shows 2.
                    int time = (int) data[1];
                    if (state > 0) {
                        if (time > 0) {
                            if (time < 0) time = 0;
                            data[1] = time;
                            if (time <= 0) timeLabel.setText(GameUtils.localize("other.time.remaining") + " 00:00");
                            else if (time < 60)
                                timeLabel.setText(GameUtils.localize("other.time.remaining") + " : " + time + GameUtils.localize("other.time.second"));
                            else
                                timeLabel.setText(GameUtils.localize("other.time.remaining") + " : " + (time / 60) + GameUtils.localize("other.time.minute"));
                        } else {
                            // An active offer with no time left shows an empty label.
                            timeLabel.setText("");
                        }
                    }
                }
            }
        }

        // Turns 0.5 degrees per frame, so the spin speed follows the frame rate.
        glowEffect.setRotation(glowOffset -= 0.5f);
    }
}
