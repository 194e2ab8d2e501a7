/*
 * Shows, for one summon type, the drop rate of each of six grades and the two rewards of a chosen
 * summon level, with arrows to page through the levels. The constructor builds the whole layout
 * once. showItem then fills it from GameData and GameSave each time the popup opens or the level
 * changes. The arrow listener changes the shared level field and calls showItem again with the
 * stored summonType, so paging depends on an earlier showItem call. A click on the dialog outside
 * the panel's bounds hides it.
 */
package app.pet;

import app.asset.GameUtils;
import app.battle.ui.StateIcon;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

import java.util.Locale;

public class SummonDialog extends BasePopup {
	/**
	 * Type from the last showItem call. The arrows reuse it, and showItem compares against it to
	 * decide whether to reset the level.
	 */
	String summonType = "";
	/**
	 * level is zero-based and shown as level + 1. maxLevel is recomputed per type in showItem and
	 * caps the right arrow.
	 */
	int level = 0, maxLevel = 0;
	
	/**
	 * Index i holds grade i + 1, for six rows.
	 */
	Label[] gradeLabels = new Label[6];
	Label[] rateLabels = new Label[6];
	Label[] spareLabels = new Label[6];
	/**
	 * Slot 0 always shows the gem reward. Slot 1 shows the type-specific reward that showItem
	 * fills in.
	 */
	Table[] rewardSlots = new Table[2];
	Image[] rewardIcons = new Image[2];
	Label[] rewardCounts = new Label[2];
	Label[] rewardDescs = new Label[2];
	Image[] checkIcons = new Image[2];

	Table panel;
	Label titleLabel, levelLabel, infoLabel, helpLabel;
	public SummonDialog(String name, WindowStyle config) {
		super(name, config);
		
		// The top padding leaves room above the table-laid grade rows for the banner, arrows and
		// level label, which are placed at absolute positions.
		panel = new Table().center().padTop(138);
		panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		panel.setBounds(30, 60, 540,  680);
		getContentTable().addActor(panel);
		
		Actor icon = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		// The banner is centred: 540 / 2 - 160 = 110, and it is 320 wide. Its y is 680 - 50 = 630,
		// so it rises 10 above the panel top.
		icon.setBounds(panel.getWidth() / 2 - 160, panel.getHeight() - 50, 320, 60);
		panel.addActor(icon);
		
		titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(icon.getX(), icon.getY(), icon.getWidth(), 55);
		titleLabel.setAlignment(1);
		panel.addActor(titleLabel);
		
		Actor leftBtn = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 45, (int) icon.getY() - 75, 50, 60);
		leftBtn.setName("left");
		panel.addActor(leftBtn);
		
		Actor rightBtn = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 445, (int) leftBtn.getY() + 15, 50, 60);
		rightBtn.setName("right");
		panel.addActor(rightBtn);
		
		// One listener serves both arrows and tells them apart by actor name. A null or unknown
		// name, or a step past 0 or maxLevel, returns before showItem, so nothing is redrawn.
		ClickListener mListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				String name = event.getTarget().getName();
				if(name == null) {
					return;
				}
				
				if(name.equals("left")) {
					if(level <= 0) return;
					level = level - 1;
				} else if(name.equals("right")) {
					if(level >= maxLevel) return;
					level = level + 1;
				} else {
					return;
				}
				// The type is unchanged, so showItem keeps the level just chosen instead of
				// resetting it.
				showItem(summonType);
			}
		};
		leftBtn.addListener(mListener);
		rightBtn.addListener(mListener);
		
		levelLabel = new Label("",  GameUtils.getPrimaryButtonStyle());
		levelLabel.setBounds(panel.getWidth() / 2 - 100, leftBtn.getY() + 15, 200, 60);
		levelLabel.setAlignment(1);
		panel.addActor(levelLabel);
		
		// Each row goes into the table with row(), so the six rows stack under the top padding.
		// The grade and rate labels sit at absolute positions inside each row.
		for(int i = 0; i < gradeLabels.length; i++) {
			Table p = new Table();
			p.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));
			gradeLabels[i] = new Label(GameUtils.localize("item.grade" + (i+1)),  GameUtils.getPrimaryButtonStyle());
			gradeLabels[i].setAlignment(1);
			gradeLabels[i].setColor(GameUtils.getColorByTier(i+1));
			gradeLabels[i].setBounds(25, 0, 40, 55);
			// Outside Korean, the grade text is scaled down and moved up to y 30.
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
				gradeLabels[i].setFontScale(0.95f);
				gradeLabels[i].setY(30);
			}
			rateLabels[i] = new Label("",  GameUtils.getPanelButtonStyle());
			rateLabels[i].setAlignment(1);
			rateLabels[i].setBounds(375, 0, 40, 55);
			p.addActor(gradeLabels[i]);
			p.addActor(rateLabels[i]);
			panel.add(p).width(440).height(55).pad(8).row();
		}
		
		infoLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		infoLabel.setBounds(panel.getWidth() / 2 - 200, 134, 400, 20);
		infoLabel.setAlignment(1);
		infoLabel.setFontScale(0.9f);
		panel.addActor(infoLabel);
		
		// Actor names on slot 1 and its icon serve as cache keys. showItem replaces a background
		// or drawable only when the name differs.
		for(int i = 0; i < rewardSlots.length; i++) {
			rewardSlots[i] = new Table();
			panel.addActor(rewardSlots[i]);
			if(i == 0) {
				rewardSlots[0].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));
				rewardSlots[0].setBounds(panel.getWidth() / 2 - 100, 30, 90, 90);
				rewardSlots[0].setName("weapon1");
				
				rewardIcons[0] = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
				rewardIcons[0].setBounds(30, 30, 30, 30);
				rewardIcons[0].setName("gem");
			} else {
				rewardSlots[1].setBounds(panel.getWidth() / 2 + 10, 30, 90, 90);
				// An empty name rather than the default null keeps the getName().equals checks in
				// showItem from failing on the first call.
				rewardSlots[1].setName("");
				
				rewardIcons[1] = new Image();
				rewardIcons[1].setBounds(20, 20, 50, 50);
				rewardIcons[1].setName("");
			}
			rewardSlots[i].addActor(rewardIcons[i]);
			
			rewardDescs[i] = new Label("",  GameUtils.getPrimaryButtonStyle());
			rewardDescs[i].setBounds(0, 65, 90, 20);
			rewardDescs[i].setAlignment(1);
			rewardDescs[i].setFontScale(0.74f);
			// Slot 1's description starts gray. The k, h, t and p branches of showItem recolor it
			// by tier.
			if(i > 0) {
				rewardDescs[i].setColor(Color.GRAY);
			}
			rewardSlots[i].addActor(rewardDescs[i]);
			
			rewardCounts[i] = new Label("",  GameUtils.getPanelButtonStyle());
			rewardCounts[i].setBounds(0, 5, 90, 20);
			rewardCounts[i].setAlignment(1);
			rewardCounts[i].setFontScale(0.8f);
			rewardSlots[i].addActor(rewardCounts[i]);
			
			// Hidden until showItem decides from the requirement and level.
			checkIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
			checkIcons[i].setBounds(25, 25, 40, 40);
			checkIcons[i].setVisible(false);
			rewardSlots[i].addActor(checkIcons[i]);
		}
		
		helpLabel = new Label(GameUtils.localize("item.grade.help"), GameUtils.getPrimaryButtonStyle());
		helpLabel.setBounds(panel.getWidth() / 2 - 200, -30, 400, 20);
		helpLabel.setAlignment(1);
		helpLabel.setFontScale(0.9f);
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			helpLabel.setFontScale(0.85f);
        }
		helpLabel.setColor(Color.YELLOW);
		panel.addActor(helpLabel);
		
		panel.addActor(createExitButton(panel.getWidth() - 50, panel.getHeight() - 45));
		
		// Only acts when the dialog itself is the event target, not a child actor. The click point
		// is then compared with the panel's position and size, and the dialog hides only when the
		// click lies outside them.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getTarget() instanceof SummonDialog) {
					if((x > panel.getX() && x <= panel.getX() + panel.getWidth()) && 
					(y > panel.getY() && y <= panel.getY() + panel.getHeight())) {
						return;
					}
					hide(null);
				}
			}
		});
	}
	
	@Override
	public void showItem(String type) {
		// The popup opens before its contents are filled. If anything below throws, it stays open
		// with whatever labels were already updated.
		super.openPopup();
		
		try {
			// t[0] is the requirement compared with level below. t[1] is passed to getSummonLevel.
			double[] t = GameData.getInstance().getQuestData("QA" + type);
			int req = (int)t[0], max = (int)t[1];
			int lvl = GameData.getInstance().getSummonLevel(type, max);
			// The level resets to the saved summon level only when the type changes. Arrow calls
			// pass the same type and keep the paged level.
			if(!type.equals(summonType)) {
				level = lvl;
			}
			summonType = type;
			// maxLevel is the last index of the type's table; for example, a table of length 10
			// gives 9. "h" is fixed at 9, and any type not listed uses the warrior table.
			if(type.equals("k")) {
				max = GameSave.getInstance().getKnightTable().length;
				maxLevel = max - 1;
			} else if(summonType.equals("p")) {
				max = GameSave.getInstance().getPriestTable().length;
				maxLevel = max - 1;
			} else if(summonType.equals("h")) {
				maxLevel = 9;
			} else if(summonType.equals("t")) {
				max = GameSave.getInstance().getPriestRows().length;
				maxLevel = max - 1;
			} else {
				max = GameSave.getInstance().getWarriorTable().length;
				maxLevel = max - 1;
			}
			boolean completeLv = false;
			// Clamps level to maxLevel. At the final level the info text switches and completeLv
			// suppresses the check icons.
			if(level >= maxLevel) {
				level = maxLevel;
				infoLabel.setText(GameUtils.localize("other.summon.info.reward2"));
				completeLv = true;
			} else {
				infoLabel.setText(GameUtils.localize("other.summon.info.reward1"));
			}
			
			titleLabel.setText(GameUtils.localize("shop.summon.info." + type));
			levelLabel.setText(GameUtils.localize("other.summon.level") + " " + (level + 1));
			
			// Both check icons show only when the level is below maxLevel and req > level. For
			// example, with req 3, level 1 shows them and level 3 hides them.
			if(completeLv || (req <= level)) {
				checkIcons[0].setVisible(false);
				checkIcons[1].setVisible(false);
			} else {
				checkIcons[0].setVisible(true);
				checkIcons[1].setVisible(true);
			}
			
			// Each rate is arr[i] * 10, printed with more decimals as it gets smaller so it
			// doesn't round to zero. For example, 0.00005 becomes 0.0005, which is at most
			// 0.000999 and gives "0.0005%". 0.05 becomes 0.5 and gives "0.50%". Locale.KOREA
			// formats with a '.' decimal point.
			float[] arr = GameSave.getInstance().getForgeRow(type, level);
			for(int i = 0; i < gradeLabels.length; i++) {
				float prob = arr[i] * 10;
				String str = "";
				if(prob == 0f) {
					str = String.format(Locale.KOREA, "%.1f", prob);
				} else if(prob <= 0.000999f) {
					str = String.format(Locale.KOREA, "%.4f", prob);
				} else if(prob <= 0.00999f) {
					str = String.format(Locale.KOREA, "%.3f", prob);
				} else {
					str = String.format(Locale.KOREA, "%.2f", prob);
				}
				rateLabels[i].setText(str + "%");
			}
			
			// A reward entry reads "count,grade:amount". For example, "1500,3:2" sets slot 0 to "X
			// 1,500", since %,d groups thousands, and slot 1 to "X 2" with the grade 3 name, color
			// and weapon3 background.
			if(type.equals("k")) {
				helpLabel.setVisible(false);
				String[] rewards = GameData.getInstance().getSummonRewards("k")[level].split(",");
				String[] items = rewards[1].split(":");
				
				int cnt = Integer.parseInt(rewards[0]);
				rewardCounts[0].setText("X " + String.format(Locale.KOREA, "%,d", cnt));
				rewardDescs[0].setText(GameUtils.localize("other.gem"));
				String key = items[0];
				String val = items[1];
				int grade = Integer.parseInt(key);
				
				String skillType = "weapon" + grade;
				rewardCounts[1].setText("X " + val);
				rewardDescs[1].setText(GameUtils.localize("item.grade" + grade) + " " + GameUtils.localize("other.skill"));
				rewardDescs[1].setColor(GameUtils.getColorByTier(grade));
				// The background is rebuilt only when the region name changes. setName then
				// records the current one for the next comparison.
				if(!rewardSlots[1].getName().equals(skillType)) {
					rewardSlots[1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillType)));
				}
				rewardSlots[1].setName(skillType);
				if(!rewardIcons[1].getName().equals("help")) {
					rewardIcons[1].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("help")));
				}
				rewardIcons[1].setName("help");
				// The icon bounds are reset here because the default branch leaves the icon at 20,
				// 20, 50, 50.
				rewardIcons[1].setBounds(23, 20, 45, 50);
			} else if(type.equals("h")) {
				helpLabel.setVisible(false);
				String[] rewards = GameData.getInstance().getSummonRewards("h")[level].split(",");
				String[] items = rewards[1].split(":");
				
				int cnt = Integer.parseInt(rewards[0]);
				rewardCounts[0].setText("X " + String.format(Locale.KOREA, "%,d", cnt));
				rewardDescs[0].setText(GameUtils.localize("other.gem"));
				String key = items[0];
				String val = items[1];
				int grade = Integer.parseInt(key);
				
				String skillType = "weapon" + grade;
				rewardCounts[1].setText("X " + val);
				// At the final level the hero line gains an extra selection line, with line breaks
				// before and between the lines.
				if(completeLv) {
					rewardDescs[1].setText("\n" + GameUtils.localize("item.grade" + grade) + " " + GameUtils.localize("other.hero") + "\n" +
						GameUtils.localize("other.select"));
				} else {
					rewardDescs[1].setText(GameUtils.localize("item.grade" + grade) + " " + GameUtils.localize("other.hero"));
				}
				rewardDescs[1].setColor(GameUtils.getColorByTier(grade));
				if(!rewardSlots[1].getName().equals(skillType)) {
					rewardSlots[1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillType)));
				}
				rewardSlots[1].setName(skillType);
				if(!rewardIcons[1].getName().equals("help")) {
					rewardIcons[1].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("help")));
				}
				rewardIcons[1].setName("help");
				rewardIcons[1].setBounds(23, 20, 45, 50);
			} else if(type.equals("t")) {
				helpLabel.setVisible(false);
				String[] rewards = GameData.getInstance().getSummonRewards("t")[level].split(",");
				String[] items = rewards[1].split(":");
				
				int cnt = Integer.parseInt(rewards[0]);
				rewardCounts[0].setText("X " + String.format(Locale.KOREA, "%,d", cnt));
				rewardDescs[0].setText(GameUtils.localize("other.gem"));
				String key = items[0];
				String val = items[1];
				int grade = Integer.parseInt(key);
				
				String skillType = "weapon" + grade;
				rewardCounts[1].setText("X " + val);
				rewardDescs[1].setText(GameUtils.localize("item.grade" + grade) + " " + GameUtils.localize("other.altar"));
				rewardDescs[1].setColor(GameUtils.getColorByTier(grade));
				if(!rewardSlots[1].getName().equals(skillType)) {
					rewardSlots[1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillType)));
				}
				rewardSlots[1].setName(skillType);
				if(!rewardIcons[1].getName().equals("help")) {
					rewardIcons[1].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("help")));
				}
				rewardIcons[1].setName("help");
				rewardIcons[1].setBounds(23, 20, 45, 50);
			} else if(type.equals("p")) {
				helpLabel.setVisible(false);
				String[] rewards = GameData.getInstance().getSummonRewards("p")[level].split(",");
				String[] items = rewards[1].split(":");
				
				int cnt = Integer.parseInt(rewards[0]);
				rewardCounts[0].setText("X " + String.format(Locale.KOREA, "%,d", cnt));
				rewardDescs[0].setText(GameUtils.localize("other.gem"));
				String key = items[0];
				String val = items[1];
				int grade = Integer.parseInt(key);
				
				String skillType = "weapon" + grade;
				rewardCounts[1].setText("X " + val);
				rewardDescs[1].setText(GameUtils.localize("item.grade" + grade) + " " + GameUtils.localize("other.pet"));
				rewardDescs[1].setColor(GameUtils.getColorByTier(grade));
				if(!rewardSlots[1].getName().equals(skillType)) {
					rewardSlots[1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillType)));
				}
				rewardSlots[1].setName(skillType);
				if(!rewardIcons[1].getName().equals("help")) {
					rewardIcons[1].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("help")));
				}
				rewardIcons[1].setName("help");
				rewardIcons[1].setBounds(23, 20, 45, 50);
			} else {
				// Only this branch shows the help line. The k, h, t and p branches hide it.
				helpLabel.setVisible(true);
				String[] rewards = GameData.getInstance().getSummonRewards(type)[level].split(",");
				String[] items = rewards[1].split(":");
				
				int cnt = Integer.parseInt(rewards[0]);
				rewardCounts[0].setText("X " + String.format(Locale.KOREA, "%,d", cnt));
				rewardDescs[0].setText(GameUtils.localize("other.gem"));
				String key = items[0];
				String val = items[1];
				int grade = Integer.parseInt(key);
				// Here the key is mapped through getWeaponGrade to pick the background tier, while
				// the raw key still names the icon and the slot text.
				grade = GameData.getInstance().getWeaponGrade(grade);
				
				// The icon region is the type string followed by the raw key, cached by name like
				// the background.
				String itemType = type + key;
				String skillType = "weapon" + grade;
				rewardCounts[1].setText("X " + val);
				rewardDescs[1].setText(GameUtils.getReverseSlot(Integer.parseInt(key)) + GameUtils.localize("other.garde"));
				rewardDescs[1].setColor(Color.GRAY);
				if(!rewardSlots[1].getName().equals(skillType)) {
					rewardSlots[1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillType)));
				}
				rewardSlots[1].setName(skillType);
				if(!rewardIcons[1].getName().equals(itemType)) {
					rewardIcons[1].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(itemType)));
				}
				rewardIcons[1].setName(itemType);
				rewardIcons[1].setBounds(20, 20, 50, 50);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
