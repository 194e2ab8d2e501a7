/*
 * Builds the event popup once and refreshes it on every opening. The constructor lays out the
 * panel and gives each event quest a row with a named progress gauge and a named reward button.
 * onEnd, run from openPopup and after every claim, finds those actors by name and fills them from
 * the cached quest rows in GameData. A press on an enabled button runs claimQuest, which pays the
 * gems and then calls onEnd again. onEnd also shows or hides the event button's notice mark, the
 * only state this dialog shares with the main screen.
 */
package app.pet;

import app.battle.ui.ProgressGauge;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import app.asset.Assets;
import app.asset.GameUtils;

import java.util.Locale;

/**
 * Event popup of the main screen's event button: the event period (GameData.eventStart() to
 * eventEnd()), its help text and the event quests (GameData.eventQuestIds, quest type "E"), each
 * with its progress and a button that pays its gems once it is complete. The event button's
 * notice mark (noticeIcon) shows while a completed event quest waits to be claimed.
 */
public class EventPeriodDialog extends BasePopup {
	/**
	 * May be null; onEnd then skips the mark and still refreshes the rows.
	 */
	Image noticeIcon;
	Table panel;
	Label periodLabel;
	/**
	 * Read once, when the dialog is built, so the rows, and the names onEnd searches for, are
	 * fixed for this dialog's life.
	 */
	String[] questKeys = GameData.getInstance().eventQuestIds;
	ProgressBar.ProgressBarStyle barStyle;
	TextButton.TextButtonStyle rewardButtonStyle;
	ScrollPane questList;

	public EventPeriodDialog(String name, Window.WindowStyle config, Image noticeIcon) {
		super(name, config);
		this.noticeIcon = noticeIcon;

		panel = new Table();
		panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg3")));
		// Every child below is placed relative to the panel's 700 by 1040 size, so resizing the
		// panel moves the title, the exit button and the list with it.
		panel.setBounds(0, 80, 700, 1040);
		getContentTable().addActor(panel);

		Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
		// The title is 70 tall and starts 15 below the panel's top edge, so it stands 55 px above
		// the panel, centred at x = 350 - 190 = 160.
		titleBg.setBounds(panel.getWidth() / 2 - 190, panel.getHeight() - 15, 380, 70);
		panel.addActor(titleBg);

		Label titleLabel = new Label(GameUtils.localize("other.event"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(titleBg.getX(), titleBg.getY() + 5, 380, 70);
		titleLabel.setAlignment(1);
		panel.addActor(titleLabel);

		// The exit button sits 60 px in from the right edge at the panel's top.
		panel.addActor(createExitButton(panel.getWidth() - 60, panel.getHeight()));

		// period, "yyyy-MM-dd ~ yyyy-MM-dd"
		periodLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		periodLabel.setBounds(40, panel.getHeight() - 90, panel.getWidth() - 80, 30);
		periodLabel.setAlignment(1);
		periodLabel.setColor(Color.TAN);
		panel.addActor(periodLabel);

		Label helpLabel = new Label(GameUtils.localize("other.event.help1") + "\n" + GameUtils.localize("other.event.help2"), GameUtils.getPanelButtonStyle());
		helpLabel.setBounds(50, panel.getHeight() - 210, panel.getWidth() - 100, 110);
		// Align 10 is top plus left, so wrapped help text starts at the box's top-left corner.
		helpLabel.setAlignment(10);
		helpLabel.setWrap(true);
		panel.addActor(helpLabel);

		Image line = new Image(GameUtils.getAtlas("gui").findRegion("line"));
		line.setBounds(30, panel.getHeight() - 225, panel.getWidth() - 60, 4);
		panel.addActor(line);

		Color barColor = new Color(0.3f, 0.7f, 0.3f, 1.0f);
		barStyle = new ProgressBar.ProgressBarStyle();
		// The bar style and the reward button style are built once here and shared by every quest
		// row, which buildQuestRow reads from these fields.
		barStyle.knobBefore = GameUtils.createColoredTexture(200, 16, barColor);
		barStyle.background = GameUtils.createColoredTexture(0, 16, barColor);

		rewardButtonStyle = new TextButton.TextButtonStyle();
		rewardButtonStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
		rewardButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_green"));
		rewardButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_dark"));
		rewardButtonStyle.disabled = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_disable"));

		Table rows = new Table().top();
		for (int i = 0; i < questKeys.length; i++) {
			// Each row is 640 by 110 with 5 px below it, so 13 event quests need 13 × 115 = 1495
			// px against a pane of 1040 - 255 = 785 px, and the list scrolls.
			rows.add(buildQuestRow(questKeys[i])).width(640).height(110).padBottom(5).row();
		}
		questList = new ScrollPane(rows, new ScrollPane.ScrollPaneStyle());
		// The scroll bars stay shown, so the player can see that the list is longer than the pane.
		questList.setFadeScrollBars(false);
		questList.setBounds(30, 20, panel.getWidth() - 60, panel.getHeight() - 255);
		panel.addActor(questList);
	}

	/**
	 * One quest row: its title, its progress gauge and its reward button, found again by the
	 * names "barActor_" + key and "rewardBtn_" + key.
	 */
	Table buildQuestRow(final String questKey) {
		Table rowTable = new Table();
		rowTable.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));

		Label titleLabel = new Label(GameUtils.localize("quest." + questKey), GameUtils.getPrimaryButtonStyle());
		titleLabel.setAlignment(8);
		titleLabel.setBounds(50, 65, 300, 20);
		rowTable.addActor(titleLabel);

		// The gauge gets its real progress and target in onEnd through setProgressValues; the
		// range given here is only its initial one.
		ProgressGauge bar = new ProgressGauge(0f, 100f, 1f, false, 340, 22, barStyle);
		// The quest key makes each name unique, which findActor in onEnd relies on; two rows with
		// one key would leave one of them never updated.
		bar.setName("barActor_" + questKey);
		bar.setBounds(50, 25, 340, 22);
		rowTable.addActor(bar);

		TextButton rewardButton = new TextButton("", rewardButtonStyle);
		rewardButton.getLabelCell().width(75).prefHeight(30);
		rewardButton.setName("rewardBtn_" + questKey);
		rewardButton.setBounds(460, 15, 160, 80);
		// Each button starts disabled, so nothing can be claimed before the first onEnd has
		// checked the quest.
		rewardButton.setDisabled(true);
		rowTable.addActor(rewardButton);

		Image gem = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		gem.setBounds(12, 26, 28, 28);
		// The gem icon is drawn on the button but takes no touches, so a press on it still reaches
		// the button.
		gem.setTouchable(Touchable.disabled);
		rewardButton.addActor(gem);

		rewardButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// A disabled button is never claimed through this listener, even if it still fires
				// a change.
				if (((TextButton) actor).isDisabled()) return;
				claimQuest(questKey, (TextButton) actor);
			}
		});
		return rowTable;
	}

	/**
	 * Each opening brings the period, the rows and the notice mark up to date through onEnd.
	 */
	@Override
	public void openPopup() {
		super.openPopup();
		// The popup is refreshed on every opening, so it shows progress made while it was closed.
		onEnd();
	}

	/**
	 * Brings the period, every quest row and the notice mark up to date.
	 */
	@Override
	public void onEnd() {
		// The period text is read from GameData each time, not stored by the dialog.
		periodLabel.setText(GameData.getInstance().eventStart() + " ~ " + GameData.getInstance().eventEnd());
		boolean claimable = false;
		for (int i = 0; i < questKeys.length; i++) {
			String questKey = questKeys[i];
			double[] data = GameData.getInstance().getQuestData(questKey);
			// A key with no quest row keeps the gauge and the disabled button it was built with,
			// and does not count toward the notice mark.
			if (data == null) continue;
			ProgressGauge bar = (ProgressGauge) questList.findActor("barActor_" + questKey);
			if (bar != null) bar.setProgressValues(data[1], data[2]);
			TextButton rewardButton = (TextButton) questList.findActor("rewardBtn_" + questKey);
			if (rewardButton != null) {
				// The button shows column 4, the reward for one claim, not the total of all open
				// claims.
				rewardButton.setText(GameUtils.formatLargeNumber((int) data[4], 5));
				// Claims are taken only during the event period itself.
				boolean complete = GameData.getInstance().isEventActive() && GameData.getInstance().isQuestComplete(questKey, "E");
				// "E" quests pay once: a row at level 1 whose progress has reached its target is
				// claimable; after the claim it is at level 2 and stays disabled. Outside the
				// event period every button is disabled.
				rewardButton.setDisabled(!complete);
				if (complete) claimable = true;
			}
		}
		// The mark is shown only when at least one row is claimable right now, and hidden when
		// every row is missing or disabled.
		if (noticeIcon != null) noticeIcon.setVisible(claimable);
	}

	/**
	 * Pays a completed event quest's gems, as QuestWindow pays its gem quests, and refreshes the
	 * rows and the notice mark.
	 */
	void claimQuest(String questKey, TextButton rewardButton) {
		try {
			// The amount must be read before GameData.claimQuest: the claim raises an "E" row from
			// level 1 to 2, and after that its open count, and so the amount, is 0.
			int rewardAmount = GameData.getInstance().getQuestRewardAmount(questKey);
			if (rewardAmount <= 0) return;
			// A refused claim disables the button at once, without a full refresh.
			if (!GameData.getInstance().claimQuest(questKey)) {
				rewardButton.setDisabled(true);
				return;
			}
			// The gems are paid first, then refreshResources updates the currency labels, then the
			// message and sound play, and finally onEnd disables this row and recomputes the mark.
			GameSave.getInstance().changeGem(true, rewardAmount);
			GameData.getInstance().refreshResources();
			GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "gem", String.format(Locale.KOREA, "%,d", rewardAmount));
			SoundManager.getInstance().playEffect("btnClick1");
			onEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
