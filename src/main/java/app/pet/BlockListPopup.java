/*
 * Shows the player's saved block list in a panel with a title, a scroll list of ten fixed rows and
 * an exit button. Each time the popup opens, refreshBlockedList reads the comma-separated
 * "blockUser" save value and fills one row per entry. Each filled row has a close image whose
 * actor name holds that entry. Clicking it writes the save value back without the entry and
 * refreshes again. A click on the popup outside the panel hides it.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameSave;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class BlockListPopup extends BasePopup {
	/**
	 * Ten fixed rows. Labels and close buttons share the row index and are created on first use,
	 * so entries past the tenth are never shown.
	 */
	Table[] rowPanels = new Table[10];
	Label[] rowLabels = new Label[rowPanels.length];
	Image[] closeButtons = new Image[rowPanels.length];
	Table popupPanel;
	Table listPanel;

	public BlockListPopup(String name, Window.WindowStyle config) {
		super(name, config);

		Table rootPanel = new Table();
		rootPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		rootPanel.setBounds(50.0f, 100.0f, 500.0f, 600.0f);
		this.popupPanel = rootPanel;
		getContentTable().addActor(rootPanel);

		Image title = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		// Centres the title on the 500-wide panel: x = 250 - 160 = 90, spanning 90..410, and y =
		// 550 lets it reach 10 units above the panel's top edge.
		title.setBounds(rootPanel.getWidth() / 2.0f - 160.0f, rootPanel.getHeight() - 50.0f, 320.0f, 60.0f);
		rootPanel.addActor(title);

		Label titleLabel = new Label(GameUtils.localize("other.chat.block"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(title.getX(), title.getY(), title.getWidth(), 55.0f);
		titleLabel.setAlignment(1);
		rootPanel.addActor(titleLabel);

		Table list = new Table().top();
		this.listPanel = list;

		ScrollPane scroll = new ScrollPane(list, new ScrollPane.ScrollPaneStyle());
		scroll.setBounds(20.0f, 30.0f, 460.0f, 500.0f);
		rootPanel.addActor(scroll);

		// The rows start empty; refreshBlockedList attaches their label and button later.
		for (int i = 0; i < this.rowPanels.length; i++) {
			this.rowPanels[i] = new Table();
			this.rowPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
			this.listPanel.add(this.rowPanels[i]).width(440.0f).height(60.0f).pad(5.0f).row();
		}

		rootPanel.addActor(createExitButton(this.popupPanel.getWidth() - 50.0f, this.popupPanel.getHeight() - 45.0f));
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// a click on the popup itself outside the panel closes it
				if (event.getTarget() instanceof BlockListPopup) {
					// Coordinates exactly on the left or bottom edge also count as outside.
					boolean outside = x <= BlockListPopup.this.popupPanel.getX()
							|| x > BlockListPopup.this.popupPanel.getX() + BlockListPopup.this.popupPanel.getWidth()
							|| y <= BlockListPopup.this.popupPanel.getY()
							|| y > BlockListPopup.this.popupPanel.getY() + BlockListPopup.this.popupPanel.getHeight();
					if (outside) {
						BlockListPopup.this.hide(null);
					}
				}
			}
		});
	}

	@Override
	public void openPopup() {
		super.openPopup();
		// Runs after super.openPopup so every opening shows the current save value.
		this.refreshBlockedList();
	}

	public void refreshBlockedList() {
		// Clears every row first, so entries removed since the last refresh don't linger; slots
		// never filled are still null.
		for (int i = 0; i < this.rowPanels.length; i++) {
			if (this.rowLabels[i] != null) {
				this.rowLabels[i].setText("");
			}
			if (this.closeButtons[i] != null) {
				this.closeButtons[i].setVisible(false);
			}
		}

		String blocked = GameSave.getInstance().getValue("blockUser");
		if (blocked.length() > 0) {
			String[] entries = blocked.split(",");
			// At most ten entries. For "a,,b" the empty middle entry is skipped, leaving slot 0
			// "a", slot 1 blank and slot 2 "b".
			for (int i = 0; i < entries.length && i < this.rowPanels.length; i++) {
				String entry = entries[i];
				if (entry.length() > 0) {
					if (this.rowLabels[i] == null) {
						this.rowLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
						this.rowLabels[i].setBounds(15.0f, 20.0f, 200.0f, 20.0f);
						this.rowPanels[i].addActor(this.rowLabels[i]);
					}

					// The button and its listener are made once per slot. The listener reads the
					// target's name at click time, so the setName below retargets it on each
					// refresh.
					if (this.closeButtons[i] == null) {
						this.closeButtons[i] = new Image(GameUtils.getAtlas("gui").findRegion("btn_close_n2"));
						this.closeButtons[i].setBounds(388.0f, 10.0f, 40.0f, 40.0f);
						this.rowPanels[i].addActor(this.closeButtons[i]);
						this.closeButtons[i].addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								try {
									if (event.getTarget() instanceof Image) {
										// the button's name holds the blocked user it removes
										String nick = event.getTarget().getName();
										String newData = "";
										String[] items = GameSave.getInstance().getValue("blockUser").split(",");
										// Rebuilds the list without a leading comma and drops
										// every copy of the nick, e.g. removing "a" from "a,b,a"
										// gives "b".
										for (int index = 0; index < items.length; index++) {
											if (!items[index].equals(nick)) {
												newData = newData.length() > 0 ? newData + "," + items[index] : newData + items[index];
											}
										}
										GameSave.getInstance().putString("blockUser", newData);
										// Refreshing after the save shifts the remaining entries
										// up one row.
										BlockListPopup.this.refreshBlockedList();
									}
								} catch (Exception error) {
									error.printStackTrace();
								}
							}
						});
					}

					this.rowLabels[i].setText(entry);
					if (this.closeButtons[i] != null) {
						this.closeButtons[i].setVisible(true);
						// Keeps the button's name in step with the entry its listener removes.
						this.closeButtons[i].setName(entry);
					}
				}
			}
		}
	}
}
