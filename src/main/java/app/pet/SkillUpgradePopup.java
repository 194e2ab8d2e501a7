/*
 * Builds and drives a popup that shows one skill's current and next level, a scrolling list of
 * per-level bonus rows, and an upgrade button paid for in skill stones. The constructor lays out
 * the widgets once and fills the per-slot arrays through createSlotRow; showItem must then be
 * called with a skill key to fill them from the skill map in GameData. The button's listener
 * spends the cost, raises the stored level in both the save and the in-memory skill row, notifies
 * the owning dialog, plays effects and calls showItem again to redraw. act fades the lock labels
 * once, one second after each showItem.
 */
package app.pet;

import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import app.ui.SkillEffectActor;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import app.asset.Assets;
import app.asset.GameUtils;

public class SkillUpgradePopup extends BasePopup {

	String skillKey = "";

	/**
	 * Sizes the four parallel widget arrays and the list rows; field initializers run in textual
	 * order, so this must stay above the arrays or they would be sized 0. unlockLevels must hold
	 * at least this many entries, since slots index it directly.
	 */
	int slotCount = 9;

	Table panel;
	Image iconBg, skillIcon;
	Label levelLabel, nextLevelLabel;

	Table listContent;
	ScrollPane scrollPane;
	/**
	 * One entry per list row, filled by createSlotRow and indexed by slot number in showItem and
	 * act.
	 */
	Image[] detailBgs = new Image[slotCount];
	Label[] lockOverlays = new Label[slotCount];
	Label[] nameLabels = new Label[slotCount];
	Label[] valueLabels = new Label[slotCount];

	TextButton upgradeButton;
	Label costLabel;

	SkillDetailDialog owner;

	/**
	 * Seconds since the last showItem; together with effectStarted it gates the one-shot lock fade
	 * in act.
	 */
	float elapsed = 0f;
	boolean effectStarted = false;

    public SkillUpgradePopup(String name, WindowStyle config, SkillDetailDialog owner) {
        super(name, config);
        
        this.owner = owner;
        
        panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        panel.setBounds(20, 100, 500, 530);
        getContentTable().addActor(panel);
        
        Image bg2 = new Image(GameUtils.getAtlas("gui").findRegion("titleBg4"));
        // Centered on the panel, starting 25 px below its top edge and 60 px tall, so the strip
        // sticks 35 px out above the panel.
        bg2.setBounds(panel.getWidth()/2f-260, panel.getHeight()-25, 520, 60);
        panel.addActor(bg2);
        
        Label title1 = new Label(GameUtils.localize("other.skill.en"), GameUtils.getPrimaryButtonStyle());
        title1.setBounds(panel.getWidth()/2f-100, bg2.getY(), 200, bg2.getHeight());
        // Alignment 1 is center; below, 1 << 4 is right and 1 << 3 is left, so the two level
        // labels hug the arrow between them.
        title1.setAlignment(1);
        title1.setFontScale(1.05f);
        title1.setColor(Color.TAN);
        panel.addActor(title1);
        
        skillIcon = new Image();
        // An empty name lets the first showItem compare names without a null check and load the
        // drawable; the name then records which region is shown.
        skillIcon.setName("");
        skillIcon.setBounds(panel.getWidth()/2f-45, panel.getHeight()-140, 90, 90);
        skillIcon.setTouchable(Touchable.disabled);
        panel.addActor(skillIcon);
        
        // Icon frame (skill{type}) - slightly larger than the icon
        iconBg = new Image();
        iconBg.setName("");
        // Added after skillIcon, so it draws on top of it, 5 px larger on each side (90 px icon,
        // 100 px frame).
        iconBg.setBounds(skillIcon.getX()-5, skillIcon.getY()-5, skillIcon.getWidth()+10, skillIcon.getHeight()+10);
        panel.addActor(iconBg);
        
        Table levelRow = new Table();
        levelRow.setBounds(panel.getWidth()/2f-60, iconBg.getY()-50, 120, 40);
        panel.addActor(levelRow);
        
        levelLabel = new Label("", GameUtils.getNavButtonStyle());
        levelLabel.setAlignment(1 << 4);
        nextLevelLabel = new Label("", GameUtils.getNavButtonStyle());
        nextLevelLabel.setAlignment(1 << 3);
        nextLevelLabel.setColor(Color.CHARTREUSE);
        Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
        
        levelRow.add(levelLabel).width(100).height(35).padRight(20);
        levelRow.add(arrow).width(10).height(13);
        levelRow.add(nextLevelLabel).width(100).height(35).padLeft(20).row();
        
        listContent = new Table();
        listContent.top();
        scrollPane = new ScrollPane(listContent, new ScrollPaneStyle());
        scrollPane.setFadeScrollBars(false);
        // The viewport is 295 px tall while each row takes 90 px plus 5 px padding above and
        // below, so a bit under three rows are visible at once.
        scrollPane.setBounds(10, 30, 480, 295);
        panel.addActor(scrollPane);
        
        for(int i = 0; i < slotCount; i++) {
        	// Each call stores its labels and images into the slot arrays at index i, which is why
        	// the arrays must already exist here.
        	listContent.add(createSlotRow(i, "")).width(440).height(90).pad(5).row();
        }

 		upgradeButton = new TextButton(GameUtils.localize("other.enhance2"), GameUtils.getDarkBlueButton());
        // The cost icon and costLabel below are children of the button at fixed pixel positions in
        // its lower-left area.
        upgradeButton.getLabelCell().pad(28);
        upgradeButton.getLabel().setFontScale(0.92f);
        upgradeButton.setBounds(185, 15, 170, 80);
		getContentTable().addActor(upgradeButton);
		
		Image mat_skillPoint = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));

		mat_skillPoint.setBounds(15, 16, 26, 26);
		upgradeButton.addActor(mat_skillPoint);
        costLabel = new Label("", GameUtils.getPanelButtonStyle());
        costLabel.setBounds(55, 16, 70, 26);
        costLabel.setAlignment(1);
        upgradeButton.addActor(costLabel); 
        upgradeButton.addListener(new ChangeListener() {
        	@Override
            public void changed(ChangeEvent e, Actor actor) {
                try
                {
		    		// The skill row is read again on every click, so it reflects the level written
		    		// back by the previous upgrade.
		    		var skillInfo = GameData.getInstance().getSkillMap().get(skillKey);
		    		if (skillInfo == null) return;
		    		
		    		long now;
		    		
                	int ownedSkillLevel = GameUtils.parseIntSafe(skillInfo[0]);
                	int skillLevel = GameUtils.parseIntSafe(skillInfo[11]);
                	int skillType = GameUtils.parseIntSafe(skillInfo[3]);
                	String parentId = GameUtils.orEmptyString(skillInfo[4]);
                	// Upgrades only when the owned level reaches the threshold stored for the
                	// current level index; for example at level 2 it needs ownedSkillLevel >=
                	// unlockLevels[2], otherwise the click does nothing.
                	if (ownedSkillLevel >= GameData.getInstance().unlockLevels[skillLevel]) {
                		String cur = GameSave.getInstance().getSkillStone(false);
                        // The balance is kept as a string; a value that does not parse throws into
                        // the catch below before anything is paid.
                        now = Long.parseLong(cur);
                		// Cost is looked up by the skill type row and the current (pre-upgrade)
                		// level column, the same cell showItem prints in costLabel.
                		long need = GameData.getInstance().upgradeCosts[skillType][skillLevel];
        	    		if (need > now) {
        	    			if (getStage() != null) {
        	    				app.asset.GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.skillStone"));
        	    			}
        	    			return;
        	    		} else {
                        	GameSave.getInstance().changeSkillStone(false, need);	// pay for upgrade
                        	// Resource displays are refreshed right after the stones change.
                        	GameData.getInstance().refreshResources();

    						skillLevel = skillLevel+1;
    	    				// The new level is written both to the save row and, on the next line,
    	    				// into the in-memory array, so later reads see it without reloading.
    	    				GameSave.getInstance().updateRow("skill", "levelLimit", GameSave.getInstance().encodeValue(skillLevel), GameUtils.getTranslation(skillKey));
    	    				skillInfo[11] = GameUtils.encodeInt(skillLevel);
    						
                    		// Each upgrade grants 2 skill points, the same amount the message
                    		// below announces.
                    		GameSave.getInstance().changeSkillPoint(true, 2);
                    		
    	    				// For skills whose parent id is "3", the bonus applies on every second
    	    				// step: new level L passes when L-1 is even, so 0→1 and 2→3 set
    	    				// skillTrG from specialBonuses[0] and specialBonuses[2].
    	    				if(parentId.equals("3") && (skillLevel-1)%2 == 0) {
		        				float incVal = GameData.getInstance().specialBonuses[skillLevel-1];
		        				GameData.getInstance().setOptionValue("skillTrG", incVal);
    	    				}
    	    				
    	    				// The owning dialog gets the new level before this popup redraws.
    	    				owner.transformSkill(skillLevel);
    	    				app.sound.SoundManager.getInstance().playEffectPooled("btnClick2", .3f);
    	    				
	    	    			levelLabel.setText("+"+skillLevel);
	    	    			// Reaching the length of unlockLevels means there is no next
	    	    			// threshold, so the button is disabled here as in showItem.
	    	    			if (skillLevel >= GameData.getInstance().unlockLevels.length) {
	    	    				nextLevelLabel.setText("MAX");
	    	    				upgradeButton.setDisabled(true);
	    	    			} else {
	    	    				nextLevelLabel.setText("+"+(skillLevel+1));	
	    	    			}

	    	    			// effect message after level-up
	    	    			if (getStage() != null) {
		    	    			app.asset.GameUtils.showDetailMessage(getStage(), GameUtils.localize("other.skillPoint.get"), "skillPoint", "2", 2f, Assets.designHeight/2-90);
	    	    			}
	    	    			// Marks the owner so it persists the change later.
	    	    			if(owner != null)
	    	    				owner.pendingSave = true;

	    	    			// The pooled effect is drawn 20 to 24 px beyond the icon frame and
	    	    			// also registered in overlayActors when that list exists.
	    	    			SkillEffectActor skillEffect = Pools.obtain(SkillEffectActor.class);
	    	    			if(skillEffect !=null) {
	    	    			skillEffect.startEffect("itemUp2", iconBg.getX()-24, iconBg.getY()-20, iconBg.getWidth()+40, iconBg.getHeight()+40);
	    	    			panel.addActor(skillEffect);
	    	    			if (GameUtils.overlayActors != null)
	    	    				GameUtils.overlayActors.add(skillEffect);
	    	    			}
	    	    			// Redraws labels, rows, cost and button state from the updated data
	    	    			// and restarts the lock fade timer.
	    	    			showItem(skillKey);
        	    		}                		
                	}
                	
                } catch (Exception e2) {
                    // Any exception is printed and swallowed; steps already done before it stay in
                    // effect.
                    e2.printStackTrace();
                }
			}
		});
        
 		panel.addActor(createExitButton(panel.getWidth()-40, panel.getHeight()-20));
		
	 	// Closes the popup when a click lands on the popup itself outside the panel; the hit area
	 	// reaches 80 px below the panel so clicks near the upgrade button do not close it.
	 	addListener(new ClickListener() {
	 		@Override
	 		public void clicked(InputEvent event, float x, float y) {
	 			Actor actor =  event.getTarget();
	 			if (actor instanceof SkillUpgradePopup) {
	 				if (x > panel.getX() && x <= panel.getX()+panel.getWidth() && y > panel.getY()-80 && y <= panel.getY()+panel.getHeight()) return;

	 				hide(null);
	 			}	 			
	 		}
	 	});
    }

    /*
     * Shows the upgrade state of the given skill
     */
	@Override
	public void showItem(String key) {		
		// The popup is opened before data is read, so it is shown even when the key is not found.
		super.openPopup();
		this.skillKey = key;

		elapsed = 0f; // animation effect reset
		effectStarted = false;

		int skillLevel = 0;
		try {
		var skillInfo = GameData.getInstance().getSkillMap().get(skillKey);
		if (skillInfo != null) {
			int ownedSkillLevel = GameUtils.parseIntSafe(skillInfo[0]);
			skillLevel = GameUtils.parseIntSafe(skillInfo[11]);
			int skillType = GameUtils.parseIntSafe(skillInfo[3]);

			// skillIcon
			if (!skillIcon.getName().equals(key)) {
				skillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
			}
			// Storing the key as the name lets the check above skip rebuilding the drawable when
			// the same skill is shown again.
			skillIcon.setName(skillKey);

			// skill_frame
			key = "skill"+skillType;
			// key now holds the frame region name, for example skill type 2 gives "skill2", cached
			// by name the same way as the icon.
			if (!iconBg.getName().equals(key)) {
				iconBg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));	
			}
			iconBg.setName(key);
						
			levelLabel.setText("+"+skillLevel);
			if (skillLevel >= GameData.getInstance().unlockLevels.length) {
				nextLevelLabel.setText("MAX");
				upgradeButton.setDisabled(true);
				costLabel.setText("MAX");
			} else {
				nextLevelLabel.setText("+"+(skillLevel+1));
				// The button is enabled only when the owned level meets the threshold of the next
				// level, mirroring the listener's check.
				if (ownedSkillLevel >= GameData.getInstance().unlockLevels[skillLevel])
				{
					upgradeButton.setDisabled(false);
				} else {
					upgradeButton.setDisabled(true);
				}
				costLabel.setText(Long.toString(GameData.getInstance().upgradeCosts[skillType][skillLevel]));	
			}

			// table
			String districtName, valueText;
			int idx;
			for (int i=0; i<detailBgs.length; i++) {
				// Parent "3" rows alternate text keys by parity (enhance2Info0 and en2 on even
				// slots, enhance2Info1 and en1 on odd) and always show specialBonuses[i]; other
				// skills use enhance2Info1 with en0/en1 and bonusValues[i], e.g. slot 0 uses
				// "other.skill.en0".
				if (GameUtils.orEmptyString(skillInfo[4]).equals("3")) {
					nameLabels[i].setText(GameUtils.localizeWithArg("other.enhance2Info"+(i%2), Integer.toString(i+1)));
					if (i%2 == 0) {
						districtName = "other.skill.en2";
						valueText = Integer.toString(GameData.getInstance().specialBonuses[i]);
					} else {
						districtName = "other.skill.en1";
						valueText = Integer.toString(GameData.getInstance().specialBonuses[i]);
					}
				} else {
					nameLabels[i].setText(GameUtils.localizeWithArg("other.enhance2Info1", Integer.toString(i+1)));
					districtName = "other.skill.en"+(i%2);
					valueText = Integer.toString(GameData.getInstance().bonusValues[i]);
				}
				String str = GameUtils.localizeWithArg(districtName, valueText);
				valueLabels[i].setText(str);

				// Three row states: unlocked and already reached hides the dim background;
				// unlocked but not reached keeps it without lock text; locked shows both. With
				// skillLevel 2, slots 0-1 are clear and slot 2 stays dim if unlocked.
				if (ownedSkillLevel >= GameData.getInstance().unlockLevels[i]){
					if (skillLevel > i) {
						detailBgs[i].setVisible(false);
					} else {
						detailBgs[i].setVisible(true);
					}
					lockOverlays[i].setVisible(false);	
				} else {
					detailBgs[i].setVisible(true);
					lockOverlays[i].setVisible(true);
				}
				
				// Listeners are removed from the last index down so the remaining indices stay
				// valid as the array shrinks.
				idx = lockOverlays[i].getListeners().size-1;
				// remove all listeners from the lock label
				while (idx>=0) {
					lockOverlays[i].removeListener(lockOverlays[i].getListeners().get(idx));
					idx--;
				}			

				// A previous showing's fade left alpha at 0; restoring it lets act fade the label
				// again.
				lockOverlays[i].getColor().a = 1f;	// effect alpha reset
			}	
		} else {
			// An unknown key only disables the button; the rows keep whatever the previous call
			// set.
			upgradeButton.setDisabled(true);
		}
		
		// ScrollPane coordinates grow upward, so a higher level gives a smaller y and scrolls
		// toward lower rows: level 0 targets 950, level 3 targets 665, level 9 targets 95.
		scrollPane.scrollTo(0, (slotCount+1-skillLevel)*95, scrollPane.getWidth(), scrollPane.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Table createSlotRow(int idx, String content) {
        Table row = new Table();
        // Children are placed with addActor and fixed bounds inside the 440x90 row rather than as
        // table cells.
        row.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));

        nameLabels[idx] = new Label("", GameUtils.getSecondaryButtonStyle());
        nameLabels[idx].setBounds(20, 35, 100, 20);
        nameLabels[idx].setAlignment(1);
        row.addActor(nameLabels[idx]);
		// smaller text for languages other than ko
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			nameLabels[idx].setFontScale(.8f);
		}        

        valueLabels[idx] = new Label("", GameUtils.getSecondaryButtonStyle());
        valueLabels[idx].setBounds(145, 35, 200, 20);
        valueLabels[idx].setAlignment(1);
        valueLabels[idx].setColor(Color.LIGHT_GRAY);
        row.addActor(valueLabels[idx]);
		// shifted and smaller text for languages other than ko
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			valueLabels[idx].setBounds(155, 35, 200, 20);
			valueLabels[idx].setFontScale(.9f);
		}

		// -- Locked status display --//
        detailBgs[idx] = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
        // Inset 2 px on each side and added after the labels, so it draws over them to dim rows
        // not yet reached.
        detailBgs[idx].setBounds(2, 0, 440-4, 90);
        detailBgs[idx].setName("lockBg_"+idx);
        row.addActor(detailBgs[idx]);
        
		// The lock text is built once with this slot's threshold, which showItem later compares
		// against the owned level.
		int lockLevel = GameData.getInstance().unlockLevels[idx];
        lockOverlays[idx] = new Label(GameUtils.localizeWithArg("other.skill.lock", Integer.toString(lockLevel)), GameUtils.getSecondaryButtonStyle());
        lockOverlays[idx].setBounds(120, 0, 200, 90);
        lockOverlays[idx].setAlignment(1);
        // Added last so the lock text draws above detailBg.
        row.addActor(lockOverlays[idx]);

  		return row;
	}

    // Starts the fade effect on the lock labels once after one second
    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        
        elapsed += deltaTime;
        
        // Runs once per showItem, since showItem clears both elapsed and effectStarted.
        if (!effectStarted && elapsed >= 1.0f) {
            effectStarted = true;
            
			for(int i = 0; i< lockOverlays.length; i++) {
				// Each lock label gets a pooled alpha action, reset and set to fade to 0 over 0.6
				// s; hidden labels receive it too.
				var fxEffect = Pools.obtain(AlphaAction.class);     

				if (fxEffect != null) {
					fxEffect.reset();
					fxEffect.setAlpha(0);
					fxEffect.setDuration(0.6f);

					lockOverlays[i].addAction(fxEffect);
				} else {
					lockOverlays[i].clearActions();
				}
			}
				
        }
        
    }
}
