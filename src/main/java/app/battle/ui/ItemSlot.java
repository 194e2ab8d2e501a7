/*
 * Builds one inventory cell whose children depend on a mode string. "merge" and "mergeInfo" get a
 * background mark, "info" and "mergeInfo" get a centered label near the bottom, and every mode
 * gets a weapon and a hero image. The constructor only creates the children, and layoutSlot adds
 * them in drawing order. The setters swap drawables by region key, using each Image's name to
 * cache the last key loaded. clearState hides the content but keeps those cached names.
 */
package app.battle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.asset.GameUtils;

public class ItemSlot extends Table {
    String mode;
    public int slotY = 0;
    public int slotX = 0;
    public String itemId = "";
    public String iconKey = "";
    public int weaponId = 0;
    public int count = 0;
    public int level = 0;
    public String lockState = "";
    public boolean checked = false;
    public int tapCount = 0;
    public int holdTicks = 0;
    public Image mergeIcon;
    public Image weaponIcon;
    public Image heroIcon;
    public Image lockIcon;
    public Image checkIcon;
    public Label infoLabel;
    public Label countLabel;

    /**
     * cell is the slot's side length and icon the hero image's side; e.g. cell 100 and icon 60
     * center the hero at (20, 20).
     */
    public ItemSlot(String mode, float cell, float icon) {
        this.mode = mode;

        if (this.mode.equals("merge") || this.mode.equals("mergeInfo")) {
            mergeIcon = this.mode.equals("merge") ? new Image(GameUtils.getAtlas("gui").findRegion("101Plus")) : new Image(GameUtils.getAtlas("gui").findRegion("100Mark"));
            mergeIcon.setBounds(0, 0, cell, cell);
            mergeIcon.setName("");
            mergeIcon.setTouchable(Touchable.disabled);
        }

        weaponIcon = new Image();
        weaponIcon.setBounds(0, 0, cell, cell);
        // An empty name never matches a built key in the setters, so the first call always loads a
        // drawable.
        weaponIcon.setName("");
        weaponIcon.setTouchable(Touchable.disabled);

        heroIcon = new Image();
        heroIcon.setBounds(cell / 2 - (icon / 2), cell / 2 - (icon / 2), icon, icon);
        heroIcon.setName("");
        heroIcon.setTouchable(Touchable.disabled);

        if (this.mode.equals("info") || this.mode.equals("mergeInfo")) {
            if (this.mode.equals("mergeInfo")) {
                heroIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("help")));
                // In mergeInfo the hero image shows a fixed help icon, 45 by 50, centered
                // horizontally above the label.
                heroIcon.setBounds(weaponIcon.getWidth() / 2 - 22.5f, 25, 45, 50);
            }
            // infoLabel exists only in info and mergeInfo modes; setWeaponPreview, setCount and
            // stepCount use it without a null check, so they need one of these modes.
            infoLabel = new Label("", GameUtils.getPanelButtonStyle());
            infoLabel.setBounds(0, 5, weaponIcon.getWidth(), 20);
            infoLabel.setTouchable(Touchable.disabled);
            infoLabel.setAlignment(1);
        }

		this.setTouchable(Touchable.enabled);
	}

    /**
     * Nothing is shown until this runs. Children are added bottom to top, so the merge mark sits
     * beneath the icons and the label draws over them.
     */
    public void layoutSlot(int i, int j) {
        this.slotX = i;
        this.slotY = j;

        if (mode.equals("merge") || mode.equals("mergeInfo"))
            addActor(mergeIcon);

        addActor(weaponIcon);
        addActor(heroIcon);

        if (mode.equals("info") || mode.equals("mergeInfo")) {
            if (infoLabel != null)
                addActor(infoLabel);
        }
    }

    public void setHeroWeapon(String plusIcon, int weapon, int plus) {
        iconKey = plusIcon;
        weaponId = weapon;
        level = plus;

        // The region key is built from the number, e.g. weapon 5 gives "weapon5". The drawable is
        // replaced only when the key differs from the name cached on the image.
        String locator2 = "weapon" + weaponId;

        if (!weaponIcon.getName().equals(locator2)) 
            weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(locator2)));
        weaponIcon.setName(locator2);

        String s = "";
        // A level of zero or less selects the hero variant with an N suffix, e.g. plusIcon "3"
        // with plus 0 loads "hero_3N"; the cached name leaves out the "hero_" prefix.
        if (level <= 0) 
            s = "N";

        if (!heroIcon.getName().equals(plusIcon + s)) 
            heroIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + plusIcon + s)));
        heroIcon.setName(plusIcon + s);
        weaponIcon.setVisible(true);
        heroIcon.setVisible(true);
    }

    /**
     * locator1 names the hero region directly, without the prefix or suffix that setHeroWeapon
     * adds.
     */
    public void setItem(String itemId, String locator1, int weapon, int plus, int count) {
        this.itemId = itemId;
        iconKey = locator1;
        weaponId = weapon;
        level = plus;

        String locator2 = "weapon" + weaponId;

        if (!weaponIcon.getName().equals(locator2)) 
            weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(locator2)));
        weaponIcon.setName(locator2);
        if (!heroIcon.getName().equals(locator1)) 
            heroIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(locator1)));
        heroIcon.setName(locator1);

        weaponIcon.setVisible(true);
        heroIcon.setVisible(true);

        if (infoLabel != null) {
            if (plus > 0) 
                infoLabel.setText("+" + plus);
            else
                infoLabel.setText("");
        }

        // The count label is created on the first positive count, in yellow, over the same bounds
        // as infoLabel, and shows e.g. "(3)"; a zero or negative count blanks it. This argument is
        // not written to the count field, which setCount and stepCount manage.
        if (count > 0) {
            if (countLabel == null) {   
                countLabel = new Label("", GameUtils.getPanelButtonStyle());
                countLabel.setBounds(0, 5, weaponIcon.getWidth(), 20);
                countLabel.setTouchable(Touchable.disabled);
                countLabel.setAlignment(1);
                countLabel.setColor(Color.YELLOW);
                addActor(countLabel);
            }
            countLabel.setText("(" + count + ")");
        } else {
            if (countLabel != null)
                countLabel.setText("");
        }
    }

    public void setWeaponPreview(int maxWeapon, int level, int rate) {
        // Previews the next weapon rank, capped at maxWeapon: with maxWeapon 10, both level 9 and
        // level 12 show "weapon10".
        int nextWeaponRank = level + 1;
        if (nextWeaponRank >= maxWeapon) 
            nextWeaponRank = maxWeapon;
        String locator2 = "weapon" + nextWeaponRank;

        if (!weaponIcon.getName().equals(locator2)) 
            weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(locator2)));
        weaponIcon.setName(locator2);
        weaponIcon.setVisible(true);
        infoLabel.setText(rate + "%");
    }

    public void setChecked(boolean bChecked) {
        checked = bChecked;
        // The check mark is built on the first check and after that is only shown or hidden.
        if (checked && checkIcon == null) {
            checkIcon = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
            checkIcon.setBounds(30, 30, 40, 40);
            checkIcon.setTouchable(Touchable.disabled);
            addActor(checkIcon);
        }

        if (checked) {
            checkIcon.setVisible(true);
        } else {
            // Unchecking also zeroes the tap and hold counters.
            tapCount = 0;
            holdTicks = 0;
            if (checkIcon != null)
                checkIcon.setVisible(false);
        }
    }

    public void setCount(int cnt) {
        count = cnt;
        infoLabel.setText(Integer.toString(count));
    }

    public void stepCount(boolean increase) {
        if (increase) 
            count += 1;
        else {
            count -= 1;
            // Decrements stop at zero; increments have no upper limit.
            if (count <= 0) 
                count = 0;
        }
        infoLabel.setText(Integer.toString(count));
    }

    public void setLockState(String locked) {
        lockState = locked;

        // The lock mark applies only in info mode: "Y" shows it and any other value hides it.
        // lockState is stored in every mode.
        if (mode.equals("info")) {
            if (locked.equals("Y")) {
                if (lockIcon == null) {
                    lockIcon = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
                    lockIcon.setBounds(5, 74, 16, 18);
                    lockIcon.setTouchable(Touchable.disabled);
                    addActor(lockIcon);
                } else
                    lockIcon.setVisible(true);
            } else {
                if (lockIcon != null) 
                    lockIcon.setVisible(false);
            }
        }
    }

    public void clearState() {
        itemId = "";
        iconKey = "";
        weaponIcon.setVisible(false);
        checked = false;
        tapCount = 0;
        holdTicks = 0;
        // In mergeInfo the hero image holds the help icon, so it stays visible. Image names are
        // kept, so a later call with the same keys only makes the images visible again.
        if (!mode.equals("mergeInfo")) 
            heroIcon.setVisible(false);
        if (infoLabel != null) 
            infoLabel.setText("");
        if (countLabel != null)
            countLabel.setText("");
        if (checkIcon != null) 
            checkIcon.setVisible(false);
    }
}
