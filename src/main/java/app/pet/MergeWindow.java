package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.ItemSlot;
import app.sound.GameData;
import app.sound.GameSave;
import app.grow.WeaponPage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class MergeWindow extends BasePopup
{
	// Merge success chance in percent, indexed by the grade being merged.
	// [1]=grade1→grade2 40%, [2]=grade2→grade3 55%, ..., [5]=grade5→grade6 100%
	int[] chances = { 0, 40, 55, 70, 85, 100, 100 };
	String[] mergeIds = { "","","","","","","","" };
	ItemSlot[][] grid = new ItemSlot[8][4];
	ItemSlot[] resultSlots = new ItemSlot[mergeIds.length];
	ArrayList<ItemSlot> selected = new ArrayList<ItemSlot>();
	boolean autoMode = false;
	int slotCount = 0;
	ItemSlot[] inventorySlots;
	CheckBox[] boxes = new CheckBox[5];
	List<Map.Entry<String, String[]>> entries = new ArrayList<>();
	WeaponPage hub;
	Table panel;
	Label statusLabel;

	Table gridPanel;
	ScrollPane gridScroll;

	Table infoPanel;
	ScrollPane infoScroll;

	public MergeWindow(String title, Window.WindowStyle config, WeaponPage weaponPage)
	{
		super(title, config);
		slotCount = GameData.getInstance().getSlotCount();
		inventorySlots = new ItemSlot[slotCount];
		hub = weaponPage;

		panel = new Table();
		panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		panel.setBounds(20, 200, 660, 940);
		this.getContentTable().addActor(panel);

		Image labelBg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		labelBg.setBounds(panel.getWidth()/2 - 150f, panel.getHeight() - 50f, 300, 60);
		panel.addActor(labelBg);

		Label titleLabel = new Label(GameUtils.localize("other.merge.item"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(panel.getWidth()/2 - 95f, labelBg.getY(), 200, labelBg.getHeight());
		titleLabel.setAlignment(1);
		panel.addActor(titleLabel);

		Image noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
		noticeIcon.setBounds(35f, panel.getHeight() - 100f, 30, 30);
		panel.addActor(noticeIcon);

		Label label = new Label("", GameUtils.getSecondaryButtonStyle());
		label.setBounds(noticeIcon.getX() + 40f, noticeIcon.getY(), 380, 30f);
		label.setFontScale((float)0.85);
		label.setAlignment(8);
		String text = "[LIGHT_GRAY]" + GameUtils.localize("other.merge.help") + " ( " + GameUtils.localize("other.chance") + " : ";
		for (int i = 0; i < chances.length; i++)
		{
			// Only indexes 1 to 5 are shown, each in the colour of the grade it produces. For
			// example, 40% appears in the grade-2 colour.
			if (i > 0 && i < 6)
				text += GameUtils.getColorTag(i+1) + chances[i] + "% ";
		}
		text += "[LIGHT_GRAY])";
		label.setText(text);
		panel.addActor(label);

		statusLabel = new Label("", GameUtils.getPanelButtonStyle());
		statusLabel.setBounds(panel.getWidth() - 135, label.getY(), 100, 20);
		statusLabel.setAlignment(1);
		statusLabel.setFontScale((float)0.85);
		panel.addActor(statusLabel);

		gridPanel = new Table();
		ScrollPane.ScrollPaneStyle pane = new ScrollPane.ScrollPaneStyle();
		gridScroll = new ScrollPane(gridPanel, pane);
		gridScroll.setFlickScroll(false);
		gridScroll.setBounds(0, 400f, panel.getWidth(), 435);
		panel.addActor(gridScroll);

		int width = 100;
		int height = 60;
		int px = 0;
		int padBottom = 10;
		int k = 0;
		// 32 slots make 8 rows of 4, matching grid[8][4] and the 8 entries of mergeIds and
		// resultSlots.
		for (int i = 0; i < 32; i++)
		{
			int r = i / 4;

			grid[r][px] = new ItemSlot("merge", width, height);
			grid[r][px].layoutSlot(r, i);
			grid[r][px].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					Actor target = event.getTarget();
					if (target == null)	return;

					try
					{
						ItemSlot itemSlot = (ItemSlot)target;
						if (itemSlot.iconKey.length() > 0)
						{
							// This unticks the matching inventory slot so the item can be placed
							// again.
							for (int i = 0; i < inventorySlots.length; i++)
							{
								ItemSlot slot = inventorySlots[i];
								if (slot.itemId.equals(itemSlot.itemId))
								{
									slot.setChecked(false);
									break;
								}
							}

							itemSlot.clearState();

							updateCounts();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			if (r >= 8)
				padBottom = 0;

			gridPanel.add(grid[r][px]).width(width).height(width).padRight((i + 1)%4 == 0 ? 0 : 5).padBottom(padBottom);

			// every 4 slots: an arrow and the merge result slot close the row
			if (i > 0 && (i + 1)%4 == 0)
			{
				Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
				gridPanel.add(arrow).width(25).height(25).padLeft(25).padRight(25).padBottom(padBottom);

				// k advances once per row, so resultSlots[k] lines up with grid row r, which
				// updateCounts relies on.
				resultSlots[k] = new ItemSlot("mergeInfo", width, height);
				resultSlots[k].layoutSlot(r, px);
				gridPanel.add(resultSlots[k]).width(width).height(width).padBottom(padBottom).row();
				k++;
				px = 0;
			}
			else
			{
				px++;
			}
		}

		Image itemBg = new Image(GameUtils.getAtlas("gui").findRegion("common_bg2"));
		itemBg.setBounds(35, 35, panel.getWidth() - 70, 360);
		panel.addActor(itemBg);

		infoPanel = new Table();
		infoPanel = infoPanel.top();
		ScrollPane.ScrollPaneStyle pane2 = new ScrollPane.ScrollPaneStyle();
		infoScroll = new ScrollPane(infoPanel, pane2);
		infoScroll.setFlickScroll(false);
		infoScroll.setBounds(0, 45, panel.getWidth(), 330);
		panel.addActor(infoScroll);

		for (int i = 0; i < slotCount; i++)
		{
			inventorySlots[i] = new ItemSlot("info", 90, 60);
			inventorySlots[i].layoutSlot(0, i);

			if (inventorySlots[i].infoLabel != null)
			{
				inventorySlots[i].infoLabel.setAlignment(8);
				inventorySlots[i].infoLabel.setPosition(5f, 65f);
				inventorySlots[i].infoLabel.setFontScale((float)0.9);
			}

			// Every sixth inventory slot ends a row, giving six columns.
			if (i > 0 && (i+1)%6 == 0)
				infoPanel.add(inventorySlots[i]).width(90).height(90).padBottom(10).row();
			else
				infoPanel.add(inventorySlots[i]).width(90).height(90).padRight(6).padBottom(10);

			inventorySlots[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					Actor target = event.getTarget();
					if (target == null)	return;

					ItemSlot itemSlot = (ItemSlot)target;

					if (itemSlot.lockState.equals("Y"))
					{
						DamageDialog dialog = GameUtils.getMessageDialog();
						dialog.showTitle(GameUtils.localize("error.lock"));
						getStage().addActor(dialog);
					}
					else
					{
						autoMode = false;

						if (!itemSlot.checked)
						{
							placeItem(itemSlot);
						}
						else
						{
							// tapCount and holdTicks hold the grid row and column set by
							// placeItem. The grid slot is cleared only if it still holds this
							// item.
							ItemSlot sameSlot = grid[itemSlot.tapCount][itemSlot.holdTicks];
							if (sameSlot != null && sameSlot.itemId.equals(itemSlot.itemId))
							{
								itemSlot.setChecked(false);
								sameSlot.clearState();
							}

							updateCounts();
						}
					}
				}
			});
		}

		final Actor startButton = new TextButton(GameUtils.localize("other.autoAdd"), GameUtils.getDarkBlueButton());
		startButton.setBounds(panel.getWidth()/2 - 70, panel.getY() - 260, 140, 65);

		final Actor restartButton = new TextButton(GameUtils.localize("other.reset"), GameUtils.getDarkBlueButton());
		restartButton.setBounds(startButton.getX() - (startButton.getWidth() + 5), startButton.getY(), startButton.getWidth(), startButton.getHeight());

		final Actor mergeButton = new TextButton(GameUtils.localize("other.merge"), GameUtils.getGreenDarkButton());
		mergeButton.setBounds(startButton.getX() + (startButton.getWidth() + 5), startButton.getY(), startButton.getWidth(), startButton.getHeight());

		panel.addActor(startButton);
		panel.addActor(restartButton);
		panel.addActor(mergeButton);

		restartButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				openPopup();
			}
		});

		startButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// autoMode is set by openPopup and cleared by any manual inventory click. The
				// first auto-add after opening fills only whole groups of 4; later presses place
				// every eligible item.
				if (autoMode)
				{
					autoMode = false;
					selected.clear();

					// collect items grouped by grade, dropping leftovers that can't fill a group of 4
					int currentTier = 99;
					int currentCount = 0;
					for (int i = 0; i < inventorySlots.length; i++)
					{
						ItemSlot slot = inventorySlots[i];
						if (slot.itemId.length() <= 0)
						{
							// The first empty inventory slot marks the end of the listed items, so
							// the last grade group is trimmed here. For example, 6 grade-2 items
							// leave remain 2, and the two newest entries are dropped so 4 stay.
							int remain = currentCount % 4;
							if (remain > 0)
							{
								int remove = 0;
								// This removes exactly remain entries from the end of selected,
								// and those are always the most recent ones of the group being
								// closed.
								for (int r = selected.size() - 1; r >= 0; r--)
								{
									remove++;
									if (remove > remain)
										break;

									selected.remove(r);
								}
							}
							break;
						}

						// The grade is tested against 5 before indexing boxes, so grades above 5
						// never reach the five-element checkbox array; an item is skipped if it is
						// already placed or its grade box is unticked.
						if (slot.checked || slot.weaponId > 5 || !boxes[slot.weaponId-1].isChecked())
							continue;

						if (currentTier == 99)
							currentTier = slot.weaponId;

						if (slot.weaponId == currentTier)
						{
							currentCount++;
						}
						else
						{
							// When the grade changes, the previous group is trimmed to a multiple
							// of 4. This relies on openPopup sorting entries by grade, which keeps
							// equal grades adjacent.
							int remain = currentCount % 4;
							if (remain > 0)
							{
								int remove = 0;
								for (int r = selected.size() - 1; r >= 0; r--)
								{
									remove++;
									if (remove > remain)
										break;

									selected.remove(r);
								}
							}

							currentTier = slot.weaponId;
							currentCount = 1;
						}

						selected.add(slot);
					}

					for (int i = 0; i < selected.size(); i++)
					{
						placeItem(selected.get(i));
					}
				}
				else
				{
					for (int i = 0; i < inventorySlots.length; i++)
					{
						ItemSlot slot = inventorySlots[i];
						if (slot.itemId.length() <= 0)
							break;

						if (slot.checked || slot.weaponId > 5 || !boxes[slot.weaponId-1].isChecked())
							continue;

						placeItem(slot);
					}
				}
			}
		});

		mergeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				try
				{
					// Without a connection the method returns before any roll or deletion.
					if (!GameUtils.config.isNetworkAvailable())
					{
						if (getStage() != null)
							GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));

						return;
					}

					// Reset every row so rows that are not full this time add no result.
					for (int i = 0; i < mergeIds.length; i++)
					{
						mergeIds[i] = "";
					}

					boolean result = false;
					for (int i = 0; i < grid.length; i++)
					{
						int count = 0;
						int checkTier = 0;
						for (int j = 0; j < grid[i].length; j++)
						{
							ItemSlot slot = grid[i][j];
							if (j == 0) checkTier = slot.weaponId;
							if (slot.iconKey.length() > 0)
							{
								if (slot.weaponId == checkTier)
									count++;
							}
						}

						if (count == 4)
						{
							// Every full row is rolled. A success gives the next grade, capped at
							// 6, and a failure returns one item of the same grade. The four items
							// are consumed either way.
							if (GameUtils.rollChance(chances[checkTier], 0, 100))
							{
								if (checkTier >= 6)
									mergeIds[i] = Integer.toString(checkTier);
								else
									mergeIds[i] = Integer.toString(checkTier + 1);
							}
							else
							{
								mergeIds[i] = Integer.toString(checkTier);
							}

							// Each consumed item is deleted from both the save store and the
							// in-memory data, so it cannot reappear after the refresh.
							for (int k = 0; k < grid[i].length; k++)
							{
								ItemSlot slot = grid[i][k];
								GameSave.getInstance().deleteRow("item", "id", GameUtils.encodeString(slot.itemId));
								GameData.getInstance().removeItem(slot.itemId);
							}

							result = true;
						}
					}

					// Items are deleted only inside full rows, so when this error shows, nothing
					// was consumed.
					if (!result)
					{
						DamageDialog dialog = GameUtils.getMessageDialog();
						dialog.showTitle(GameUtils.localize("error.merge.item"));
						getStage().addActor(dialog);
						return;
					}

					SummonPanel pop = GameUtils.showBoxRewardDialog(getStage());
					pop.clearPending();
					pop.openPopup();

					for (int i = 0; i < mergeIds.length; i++)
					{
						if (mergeIds[i].length() > 0)
						{
							String itemId = GameUtils.getRandomVariant("j") + mergeIds[i];
							GameData.getInstance().addBattleItem(itemId, mergeIds[i]);
							pop.addKey("weapon", mergeIds[i], itemId, "1", "");
						}
					}

					pop.showResult(GameUtils.localize("other.merge.item"));

					GameData.getInstance().itemsDirty = true;

					hub.refreshItems(false);
					// Reopening rebuilds the inventory and grid, because the merged items are now
					// gone.
					openPopup();

					GameData.getInstance().setFlag("mergeItem", true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		CheckBox.CheckBoxStyle buttonStyle = new CheckBox.CheckBoxStyle();
		buttonStyle.checkboxOff = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
		buttonStyle.checkboxOn 	= new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
		buttonStyle.checkboxOnOver = buttonStyle.checkboxOn;
		buttonStyle.font 		= Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

		ChangeListener listener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				CheckBox box = (CheckBox)actor;
				if (box.getName() != null)
				{
					String number = actor.getName().replace("checkbox_", "");
					// The grade number comes from the box name, so checkbox_3 is stored as
					// itemMergeGrade3 and read back when the boxes are built.
					GameSave.getInstance().setOption("itemMergeGrade" + number, box.isChecked());
				}
			}
		};

		Table table = new Table();
		table = table.left();
		table.setBounds(0, mergeButton.getY() - 70f, panel.getWidth(), 60);
		panel.addActor(table);
		for (int i = 0; i < 5; i++)
		{
			boxes[i] = new CheckBox(GameUtils.localize("item.grade" + (i+1)), buttonStyle);
			boxes[i].setName("checkbox_" + (i+1));
			boxes[i].getLabelCell().padLeft(100);
			boxes[i].getLabel().setFontScale(0.9f);
			boxes[i].getLabel().setColor(GameUtils.getColorByTier(i+1));
			boxes[i].setChecked(GameSave.getInstance().isOption("itemMergeGrade" + (i+1)));
			boxes[i].addListener(listener);

			// Non-"ko" languages get wider spacing and smaller per-box label scales.
			if (GameSave.getInstance().getLanguage().equals("ko"))
			{
				table.add(boxes[i]).width(60).height(60).padRight(45);
			}
			else
			{
				table.add(boxes[i]).width(60).height(60).padRight(55);

				boxes[i].getLabelCell().padLeft(112);
				if (i == 0)
					boxes[i].getLabel().setFontScale(0.62f);
				else if (i == 4)
					boxes[i].getLabel().setFontScale(0.68f);
				else
					boxes[i].getLabel().setFontScale(0.75f);
			}
		}

		// a click outside the panel closes the popup
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (event.getTarget() instanceof MergeWindow)
				{
					if (x > panel.getX() && x <= panel.getX() + panel.getWidth())
					{
						// The margin of 150 below the panel covers the strip where the buttons and
						// grade checkboxes sit, so clicks there do not close the popup.
						if (y > panel.getY() - 150 && y <= (panel.getY() + panel.getHeight()))
						{
							return;
						}
					}

					hide(null);
				}
			}
		});

		Actor closeButton = createExitButton(panel.getWidth() - 50, panel.getHeight() - 45);
		panel.addActor(closeButton);
	}

	@Override
	public void openPopup()
	{
		super.openPopup();

		statusLabel.setText("( 0 / " + resultSlots.length + " )");
		for (int i = 0; i < resultSlots.length; i++)
		{
			resultSlots[i].clearState();
		}

		selected.clear();
		// This makes the next auto-add press use the grouped fill.
		autoMode = true;

		for (int i = 0; i < grid.length; i++)
		{
			for (int j = 0; j < grid[i].length; j++)
			{
				ItemSlot slot = grid[i][j];
				if (slot.iconKey.length() > 0)
					slot.clearState();
			}
		}

		try
		{
			entries.clear();
			LinkedHashMap<String, String[]> items = GameData.getInstance().getItemMap();
			entries.addAll(items.entrySet());
			// This sorts ascending by column 3, the grade. Collections.sort is stable, so items of
			// one grade keep their stored order.
			Collections.sort(entries, new Comparator<Map.Entry<String, String[]>>() {
				@Override
				public int compare(Map.Entry<String,String[]> first, Map.Entry<String,String[]> second)
				{
					int lhs = GameUtils.parseIntSafe(first.getValue()[3]);
					int rhs = GameUtils.parseIntSafe(second.getValue()[3]);
					return lhs == rhs ? 0 : (lhs > rhs ? 1 : -1);
				}
			});

			int i = 0;
			for (int j = 0; j < entries.size(); j++)
			{
				Map.Entry<String, String[]> entry = entries.get(j);
				String key = (String)entry.getKey();
				String[] cols = (String[])entry.getValue();

				String value = GameUtils.orEmptyString(cols[4]);
				String locked = GameUtils.orEmptyString(cols[5]);
				// Locked entries and entries with a non-empty column 4 are not listed for merging.
				if (locked.equals("Y") || value.length() > 0)
				{
				}
				else
				{
					String title 	= GameUtils.orEmptyString(cols[0]);
					// An empty or non-numeric price makes Integer.parseInt throw. The catch then
					// logs it, and slots from this entry on are not filled.
					int 	price 	= Integer.parseInt(GameUtils.orEmptyString(cols[1]));
					int 	weaponTier 	= GameUtils.parseIntSafe(cols[2]);
					int 	weaponId 	= GameUtils.parseIntSafe(cols[3]);

					inventorySlots[i].setItem(key, title, weaponId, price, weaponTier);
					inventorySlots[i].setChecked(false);
					i++;
				}

				if (i >= slotCount)
					break;
			}

			// Slots past the last listed item are cleared, so items from an earlier opening do not
			// linger.
			for (int j = i; j < slotCount; j++)
			{
				ItemSlot itemSlot = inventorySlots[j];
				if (itemSlot.itemId.length() > 0)
					itemSlot.clearState();
			}

			infoScroll.scrollTo(0, 5000, infoScroll.getWidth(), infoScroll.getHeight());
			gridScroll.scrollTo(0, 1000, gridScroll.getWidth(), gridScroll.getHeight());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void placeItem(ItemSlot slot)
	{
		try
		{
			String key = slot.itemId;
			String title = slot.iconKey;

			// The item row is read from GameData again, so a lock set since the slot was filled
			// still blocks placement.
			String[] raw = GameData.getInstance().getItemData(key);
			if (raw == null) return;

			String locked = GameUtils.orEmptyString(raw[5]);
			if (locked.equals("Y")) return;

			int price = Integer.parseInt(GameUtils.orEmptyString(raw[1]));
			int weaponTier = GameUtils.parseIntSafe(raw[2]);
			int weaponId = GameUtils.parseIntSafe(raw[3]);

			// a row accepts the item only if all its filled slots hold the same grade
			for (int i = 0; i < grid.length; i++)
			{
				// A row with no filled slots also qualifies, so a new grade starts in the first
				// empty row.
				boolean insert = true;
				for (int j = 0; j < grid[i].length; j++)
				{
					ItemSlot itemSlot = grid[i][j];
					if (itemSlot.iconKey.length() > 0)
					{
						if (itemSlot.weaponId != weaponId)
						{
							insert = false;
							break;
						}
					}
				}

				if (insert)
				{
					// A row that is full of this grade finds no empty slot here, and the search
					// moves on to the next row. If no row fits, the item stays unticked.
					for (int j = 0; j < grid[i].length; j++)
					{
						ItemSlot itemSlot = grid[i][j];
						if (itemSlot.iconKey.length() == 0)
						{
							itemSlot.setItem(key, title, weaponId, price, weaponTier);
							slot.setChecked(true);

							slot.tapCount = i;
							slot.holdTicks = j;

							updateCounts();
							return;
						}
					}
				}
			}

			updateCounts();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateCounts()
	{
		int result = 0;
		for (int i = 0; i < grid.length; i++)
		{
			int count = 0;
			int checkTier = 0;
			for (int j = 0; j < grid[i].length; j++)
			{
				ItemSlot itemSlot = grid[i][j];
				// Column 0 sets the grade the rest of the row is compared against.
				if (j == 0) checkTier = itemSlot.weaponId;

				if (itemSlot.iconKey.length() > 0)
				{
					if (itemSlot.weaponId == checkTier)
						count++;
				}
			}

			// A row counts only when all 4 slots are filled and match the grade of column 0. The
			// preview uses the chance for that grade, for example grade 2 gives 55.
			if (count == 4)
			{
				result++;
				resultSlots[i].setWeaponPreview(6, checkTier, chances[checkTier]);
			}
			else
			{
				resultSlots[i].clearState();
			}
		}

		statusLabel.setText("( " + result + " / " + resultSlots.length + " )");
	}
}
