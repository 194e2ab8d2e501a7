/*
 * Runs a popup where the player picks one of five promotion sets (A to E), locks or unlocks up to
 * ten option slots, and spends magic stones to reroll every unlocked slot. The constructor builds
 * the widgets once, and openPopup resets the per-visit state before refreshSlots redraws the slots
 * from the GameData records keyed "promotion" + type + slot number. tryPromote runs on each pulse
 * of a press-and-hold loop driven by act, pays the cost, rolls new options, writes them to the
 * save and mirrors them into the cached records. When a slot about to be rerolled already holds an
 * option of the chosen grade, a confirmation dialog re-enters tryPromote with confirmed set.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.FingerHintPointer;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * Lays out all children inside panel; the dialog's own content area only hosts panel and catches
 * clicks outside it to close.
 */
public class PromotionDialog extends BasePopup {
	Table panel;
	Label stoneLabel;
	TextButton buttonA;
	TextButton buttonB;
	TextButton buttonC;
	TextButton buttonD;
	TextButton buttonE;
	CheckBox grade5Check;
	CheckBox grade6Check;
	TextButton promoteButton = null;
	ChangeListener confirmListener;
	/**
	 * The slots, slotLabels and lockIcons arrays are index-aligned: entry i is slot number i+1,
	 * and its GameData record key ends in i+1.
	 */
	ImageButton[] slots = new ImageButton[10];
	Label[] slotLabels = new Label[10];
	Image[] lockIcons = new Image[10];
    Table optionPopup;
    Label optionLabel;
	Table infoPanel;
	/**
	 * Hold-to-repeat state: touchDown on promoteButton arms these, act advances the timers, and
	 * touchUp, a failed payment, a confirmation prompt or an exception clears holding.
	 */
	boolean holding = false;
	float holdTimer = 0.0f;
	float holdInterval = 0.12f;
	float holdTotal = 0.0f;
	boolean confirmed = false;

	/**
	 * Cost in magic stones, indexed by how many unlocked slots are locked; eleven entries cover 0
	 * to 10 locked slots, so 3 locked slots cost 250.
	 */
	int[] costs = { 100,150,200,250,300,350,400,450,500,550,600 };

    /**
     * Counts successful rerolls since the popup last opened; hide switches to the battle screen
     * once it reaches 20.
     */
    private int promotionCount = 0;
    /**
     * Number of slots opened to the player, read from the "promotionRound" save value on each
     * open; values above 10 also mark slots with the x 1.5 suffix.
     */
    int maxRound = 0;
    /**
     * Comma-separated option codes returned by the option filter dialog; empty means no filter, so
     * any matching-grade option triggers the confirmation.
     */
    String optionKeys = "";

	public PromotionDialog(String id, Window.WindowStyle data) {
		super(id, data);
		
		// The 160 top padding pushes the ten slot rows, which are added as table cells, below the
		// title, set buttons and divider that are placed with absolute bounds.
		panel = new Table().top().padTop(160);
		panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		panel.setBounds(0, 110, 600, 880);
		getContentTable().addActor(panel);
		
        // 상단 타이틀
		Image sp1 = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		sp1.setBounds(panel.getWidth()/2 - 150, panel.getHeight() -50,  300, 60);
		panel.addActor(sp1);
		
		Label label = new Label(GameUtils.localize("other.promotion.option.set"), GameUtils.getPrimaryButtonStyle());
		label.setBounds(sp1.getX(), sp1.getY(), sp1.getWidth(), 55);
		label.setAlignment(1);
		panel.addActor(label);
		
		// 좌측 상단 돌 버튼
		// -------------------------------------------------------------------------------
		Table sstone = new Table();
		sstone.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		// Placed at the panel's top edge so the stone counter sits above the background; tapping
		// it opens the magic stone popup.
		sstone.setBounds(5, panel.getHeight()-1, 140, 40);
		sstone.setTouchable(Touchable.enabled);
		Image baseImage = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		baseImage.setBounds(5, 6, 28, 28);
		sstone.addActor(baseImage);
		stoneLabel = new Label("", GameUtils.getPanelButtonStyle());
		// Align value 16 is right alignment, so the stone count grows leftward toward the icon.
		stoneLabel.setAlignment(16);
		stoneLabel.setBounds(50, 5, 80, 30);
		stoneLabel.setFontScale(0.9f);
		sstone.addActor(stoneLabel);
		panel.addActor(sstone);
		sstone.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showPopup(getStage(), "magicStone", 60, 1000);
			}
		});
		
		// 버튼 그룹
		TextButton.TextButtonStyle boxStyle = new TextButton.TextButtonStyle();
		boxStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_default"));
		boxStyle.checked = boxStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_select"));
		boxStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
		Table bb = new Table();
		bb.setBounds(0, sp1.getY() - 65, panel.getWidth(), 35);
		buttonA = new TextButton("1", boxStyle);
		buttonA.setName("ABtn");
		buttonB = new TextButton("2", boxStyle);
		buttonB.setName("BBtn");
		buttonC = new TextButton("3", boxStyle);
		buttonC.setName("CBtn");
		buttonD = new TextButton("4", boxStyle);
		buttonD.setName("DBtn");
		buttonE = new TextButton("5", boxStyle);
		buttonE.setName("EBtn");
		bb.add(buttonA).width(40).height(40).pad(20);
		bb.add(buttonB).width(40).height(40).pad(20);
		bb.add(buttonC).width(40).height(40).pad(20);
		bb.add(buttonD).width(40).height(40).pad(20);
		bb.add(buttonE).width(40).height(40);
		panel.addActor(bb);
		
		// Restores the saved set; any value other than B to E, including an empty one, falls back
		// to set A.
		String pt = GameSave.getInstance().getValue("promotionType");
		TextButton cb = buttonA;
		if(pt.equals("B")) {
			buttonB.setChecked(true);
			cb = buttonB;
		} else if(pt.equals("C")) {
			buttonC.setChecked(true);
			cb = buttonC;
		} else if(pt.equals("D")) {
			buttonD.setChecked(true);
			cb = buttonD;
		} else if(pt.equals("E")) {
			buttonE.setChecked(true);
			cb = buttonE;
		}
		else {
			buttonA.setChecked(true);
		}
		// The checked set is marked by a goldenrod label, and the change listener below keeps
		// exactly one label goldenrod.
		cb.getLabel().setColor(Color.GOLDENROD);
		
		// Shared by all five set buttons; the button group fires change on both the newly checked
		// and the unchecked button, so only the checked one is handled.
		ChangeListener ls = new ChangeListener() {
			@Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				TextButton cb = (TextButton)actor;
				String ename = cb.getName();
				if (cb.isChecked()) {
					GameUtils.trace("deckBtnListener");
					String name = ename;
					String code = "";
					try {
						// Button names are "ABtn" to "EBtn", so removing "Btn" yields the set code
						// that is saved and compared below.
						code = name.replace("Btn", "");
						GameSave.getInstance().putString("promotionType", code);
						if( code.equals("A")) {
							buttonA.getLabel().setColor(Color.GOLDENROD);
							buttonB.getLabel().setColor(Color.WHITE);
							buttonC.getLabel().setColor(Color.WHITE);
							buttonD.getLabel().setColor(Color.WHITE);
							buttonE.getLabel().setColor(Color.WHITE);
						}
						else if( code.equals("B")) {
							buttonA.getLabel().setColor(Color.WHITE);
							buttonB.getLabel().setColor(Color.GOLDENROD);
							buttonC.getLabel().setColor(Color.WHITE);
							buttonD.getLabel().setColor(Color.WHITE);
							buttonE.getLabel().setColor(Color.WHITE);
						}
						else if( code.equals("C")) {
							buttonA.getLabel().setColor(Color.WHITE);
							buttonB.getLabel().setColor(Color.WHITE);
							buttonC.getLabel().setColor(Color.GOLDENROD);
							buttonD.getLabel().setColor(Color.WHITE);
							buttonE.getLabel().setColor(Color.WHITE);
						}
						else if( code.equals("D")) {
							buttonA.getLabel().setColor(Color.WHITE);
							buttonB.getLabel().setColor(Color.WHITE);
							buttonC.getLabel().setColor(Color.WHITE);
							buttonD.getLabel().setColor(Color.GOLDENROD);
							buttonE.getLabel().setColor(Color.WHITE);
						}
						else if( code.equals("E")) {
							buttonA.getLabel().setColor(Color.WHITE);
							buttonB.getLabel().setColor(Color.WHITE);
							buttonC.getLabel().setColor(Color.WHITE);
							buttonD.getLabel().setColor(Color.WHITE);
							buttonE.getLabel().setColor(Color.GOLDENROD);
						}
						// Stat update mode is held at 0 while the slots are redrawn and the new
						// set is applied, then set back to 1 before the upgrade message is shown.
						GameData.getInstance().setStatUpdateMode(0);
						refreshSlots();
						GameData.getInstance().setPromotionType(code);
						GameData.getInstance().setStatUpdateMode(1);
						GameUtils.showUpgradeMessage(getStage(), 120);
					} catch(Exception ey) { ey.printStackTrace(); }
				}
			}
		};
		// Min and max check counts of 1 keep exactly one set selected, so tapping the selected set
		// again cannot leave none checked.
		ButtonGroup<TextButton> bg = new ButtonGroup<TextButton>();
		bg.setMaxCheckCount(1);
		bg.setMinCheckCount(1);
		bg.add(buttonA);
		bg.add(buttonB);
		bg.add(buttonC);
		bg.add(buttonD);
		bg.add(buttonE);
		
		buttonA.addListener(ls);
		buttonB.addListener(ls);
		buttonC.addListener(ls);
		buttonD.addListener(ls);
		buttonE.addListener(ls);
		
		Image ll = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		ll.setBounds(50, bb.getY()-30, 500, 12);
		ll.setTouchable(Touchable.disabled);
		panel.addActor(ll);
		
		// 슬롯 옵션 공통 스타일
        ImageButton.ImageButtonStyle optStyle = new ImageButton.ImageButtonStyle();
        optStyle.up = new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        optStyle.checked = new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));
        optStyle.disabled = optStyle.up;

		// 기연 오픈 라운드 읽기
		int round = Integer.parseInt( GameSave.getInstance().getValueOr("promotionRound", "0") );
		
		// 10개의 슬롯
		for(int i=0; i<slots.length; i++) {
			// Each slot is a toggle button: its checked state means the slot is locked against
			// rerolls, which the lock icon mirrors.
			slots[i] = new ImageButton(optStyle);
			slots[i].setBounds(0, 0, 500, 55);
			slots[i].setName("opInfoBtn" + (i+1));
			
			Image rt = new Image(GameUtils.getAtlas("icon").findRegion("badge" + (i+1)));
		  	rt.setBounds(25, 13, 28, 28);
		  	rt.setTouchable(Touchable.disabled);
		  	
		  	slotLabels[i] = new Label("", GameUtils.getPrimaryButtonStyle() );
		  	slotLabels[i].setAlignment(1);
			slotLabels[i].setFontScale(0.98f);
			
			// Non-Korean text runs longer, so the badge moves left and the label shrinks.
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
			  rt.setX(20);
		   	  slotLabels[i].setFontScale(0.9f);
			}
		  	
            slotLabels[i].setBounds(0, 0, 500, 55);
            slotLabels[i].setTouchable(Touchable.disabled);
            
            lockIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
            lockIcons[i].setBounds(455, 15, 20, 24);
            lockIcons[i].setTouchable(Touchable.disabled);
            lockIcons[i].setVisible(false);
            
		  	slots[i].addActor(rt);
		  	slots[i].addActor(lockIcons[i]);
		  	
		  	// 라운드에 따라 비활성 처리
		  	if( (i+1) > round ) {
		  		// Slots past the saved round get a named "lockBg" overlay and are disabled;
		  		// refreshSlots removes that overlay by name once the round reaches them.
		  		Image bgi = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
		  		bgi.setName("lockBg");
		  		bgi.setBounds(0, 0, 500, 55);
		  		bgi.setTouchable(Touchable.disabled);
		  		slots[i].addActor(bgi);
		  		slots[i].setDisabled(true);

		  		String rn = GameUtils.localize("promotion" + (i+1));
		  		String str = GameUtils.localizeWithArg("other.promotion.lock", rn);
		  		slotLabels[i].setText(str);
		  	}
		  	
		  	slots[i].addActor(slotLabels[i]);
		  	
		  	// Each row is a table cell, so slots stack top to bottom in index order under the
		  	// panel's top padding.
		  	panel.add(slots[i]).width(500).height(55).padTop(6).row();
		  	
		  	// 슬롯 잠금 토글
		  	slots[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					
					// Reads the slot number from the button name, for example "opInfoBtn7" gives 7
					// and index 6.
					if( !(event.getListenerActor() instanceof ImageButton) ) return;
					ImageButton cb = (ImageButton)event.getListenerActor();
					
					try {
						String name = cb.getName();
						name = name.replace("opInfoBtn", "");
						int num = Integer.parseInt(name);
						
						String etc1 = "0";
						// By the time this listener runs, the click has already toggled the
						// button, so isChecked gives the new lock state: "1" locked, "0" open.
						if( cb.isChecked() ) {
							etc1 = "1";
							lockIcons[num-1].setVisible(true);
						}
						else {
							lockIcons[num-1].setVisible(false);
						}
						
						// 데이터 읽기
						String key = "promotion" + GameSave.getInstance().getValue("promotionType") + num;
						// The save is only written when GameData holds a record for this set and
						// slot; ds[1] is updated in place so later reads of the cached record see
						// the new flag.
						String[] ds = GameData.getInstance().getRecord(key);
						if(ds != null) {
							
					    	// 기록하기
					    	GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().encodeValue(etc1), GameUtils.getTranslation(key));
							ds[1] = GameUtils.encodeString(etc1);
							
					    	// Recomputes the price the same way refreshSlots does, since locking
					    	// or unlocking a slot changes the number of locked open slots.
					    	int unlocked = 0;
					    	int freeCount = 0;
					    	for(int i=0; i<slots.length; i++) {
					    		
					    		// 활성화된 갯수
					    		if( !slots[i].isDisabled() ) {
					    			unlocked++;
					    		}
					    		
					    		// 활성화된 갯수중 체크된 갯수
					    		if( !slots[i].isDisabled() && lockIcons[i].isVisible() ) {
					    			freeCount++;
					    		}
					    	}
					    	
					    	// realCount works out to freeCount, the number of open slots that are
					    	// locked; with 5 open slots and 2 locked, usedCount is 3 and the price
					    	// is costs[2] = 200.
					    	int usedCount = unlocked - freeCount;
					    	int realCount = unlocked - usedCount;
					    	if(realCount < 0) {
					    		realCount = 0;
					    	}
					    	int count = costs[realCount];
					    	promoteButton.setText(Integer.toString(count));
					    	
					    	// With every open slot locked there is nothing to reroll, so the
					    	// button is disabled.
					    	if(usedCount <= 0) {
					    		promoteButton.setDisabled(true);
							} else {
					    		promoteButton.setDisabled(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		// 등급 체크버튼
		CheckBox.CheckBoxStyle checkStyle = new CheckBox.CheckBoxStyle();
		checkStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
		checkStyle.checked = checkStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
		checkStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
		// The grade checkboxes form a one-of-two group: exactly one of grade 5 or grade 6 is the
		// protected grade at any time.
		ButtonGroup<CheckBox> bg2 = new ButtonGroup<CheckBox>();
		bg2.setMinCheckCount(1);
		bg2.setMaxCheckCount(1);
		
		grade5Check = new CheckBox(GameUtils.localize("item.grade5"), checkStyle);
		grade5Check.setBounds(40, 37, 40, 40);
		// The large top pad on the image cell moves the checkbox image above its label.
		grade5Check.getImageCell().padTop(60);
		grade5Check.getLabel().setColor(GameUtils.getColorByTier(5));
		panel.addActor(grade5Check);
		
		grade6Check = new CheckBox(GameUtils.localize("item.grade6"), checkStyle);
		grade6Check.setBounds(grade5Check.getX() + grade5Check.getWidth() + 6, grade5Check.getY(), grade5Check.getWidth(), grade5Check.getHeight());
		grade6Check.getImageCell().padTop(60);
		grade6Check.getLabel().setColor(GameUtils.getColorByTier(6));
		panel.addActor(grade6Check);
		
		bg2.add(grade5Check);
		bg2.add(grade6Check);
		
		if(GameSave.getInstance().getLanguage().equals("ko")) {
			grade5Check.getLabel().setFontScale(0.9f);
			grade6Check.getLabel().setFontScale(0.9f);
		}
		else {
			grade5Check.getLabel().setFontScale(0.72f);
			grade6Check.getLabel().setFontScale(0.72f);
		}
		
		Image optionIcon = new Image(GameUtils.getAtlas("gui").findRegion("Color_ICON_Option"));
		optionIcon.setBounds(grade6Check.getX() + grade6Check.getWidth() + 7, grade6Check.getY() + 7, 26, 26);
		panel.addActor(optionIcon);
		optionIcon.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Passes the option codes the filter dialog offers; the result comes back through
				// onChildChanged.
				GameUtils.showOptionSetDialog(getStage(), PromotionDialog.this, "promotionOpDialog", "pa,ph,pb,pc,pk,pe,pr,pt,pa2,pg,px");
			}
		});
		
		// 승급 버튼
		promoteButton = new TextButton("", GameUtils.getDarkButton());
        promoteButton.setBounds(panel.getWidth()/2-90, 32, 180, 70);
        promoteButton.getLabelCell().padLeft(10);
        Image img2 = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
        img2.setBounds(15, 22, 28, 28);
        promoteButton.addActor(img2);
        // touchDown sets holdTimer to 0.4, above holdInterval, so the first act frame after the
        // press runs tryPromote at once and later calls follow every holdInterval seconds.
        promoteButton.addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					holdTimer = 0.4f;
					holdInterval = 0.12f;
					holdTotal = 0.0f;
					holding = true;
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					holding = false;
				}
			});
        panel.addActor(promoteButton);
        
        // 도움말 버튼
		Image BT2 = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
		BT2.setBounds(panel.getWidth()-105, panel.getHeight()-45, 50, 50);
		panel.addActor(BT2);
		
		// The help panel shows only while the button is pressed: added on touch down, removed on
		// touch up.
		BT2.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				panel.addActor(getInfoPanel());
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(infoPanel != null)	infoPanel.remove();
			}
		});
		
		// 팝업창 닫기 버튼
		panel.addActor( createExitButton(panel.getWidth() - 50, panel.getHeight() - 45) );
		
		// Closes the popup on clicks that land outside panel; clicks inside its bounds are
		// ignored.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if( !(event.getListenerActor() instanceof PromotionDialog) ) return;
				
				if( x > panel.getX() && x <= (panel.getX() + panel.getWidth())
					&& y > panel.getY() && y <= (panel.getY() + panel.getHeight()) ) {
					return;
				}
				hide(null);
			}
		});
	}

	/**
	 * After 20 or more rerolls in one visit, closing the popup opens the battle screen before the
	 * normal hide.
	 */
	@Override
	public void hide(Action e) {
		if( promotionCount >= 20 )
			GameData.getInstance().openScreen("battle");
		super.hide(e);
	}

	@Override
	public void openPopup() {
		// All hold and confirmation state is reset so a hold or prompt left over from an earlier
		// visit cannot fire on reopen.
		super.openPopup();
		confirmed = false;
		holding = false;
		holdTimer = 0.0f;
		holdInterval = 0.12f;
		holdTotal = 0.0f;
		promotionCount = 0;
        optionKeys = "";

        if(optionPopup != null) {
        	optionPopup.remove();
        }
		
		// maxRound must be read before refreshSlots, which uses it to decide which slots are
		// enabled.
		maxRound = Integer.parseInt( GameSave.getInstance().getValueOr("promotionRound", "0") );
		refreshSlots();
		refreshStones();

		// Shows the finger hint on the promote button only during the "QM12p" guide quest, before
		// any tutorial progress is recorded; tryPromote records progress 1 for that quest.
		if(GameData.getInstance().getGuideQuestId().equals("QM12p") && promoteButton != null) {
			if(GameData.getInstance().getTutorialProgress() <= 0) {
				// 핑거모션 시작하기.
				FingerHintPointer fpat = GameData.getInstance().getFingerHint();
				fpat.showAt(promoteButton.getWidth()/2 - 35, promoteButton.getHeight()/2 - 50);
				promoteButton.addActor(fpat);
			}
		}
	}

	@Override
    public void onChildChanged(BasePopup pop, String code) {
	    // Receives the filter dialog's result: closes that dialog, then shows the selected options
	    // or clears them when the code is empty.
	    pop.hide(null);
        this.optionKeys = code;

        if(this.optionKeys.length() <= 0) {
            if(optionPopup != null) { optionPopup.remove(); }
            return;
        }

        // Builds a color-markup message: a gold heading, then one light-gray line per option with
        // its " {0}" placeholder and "%" removed.
        String[] keys = this.optionKeys.split(",");
        String str = "[GOLD]" + GameUtils.localize("other.option.set") + "\n[LIGHT_GRAY]";
        for(int i=0; i<keys.length; i++) {
            if( i == 0) {
                str = str + GameUtils.localize("item.option." + keys[i]).replace(" {0}", "").replace("%", "");
            }
            else {
                str = str + "\n" + GameUtils.localize("item.option." + keys[i]).replace(" {0}", "").replace("%", "");
            }
        }

        if (getStage() != null) {
            GameUtils.showFloatMessage(getStage(), str, 3.0f);
        }

        // 버튼 표기
        if(optionPopup == null) {
            // The option tag is built once and reused; later calls only re-add it to panel and
            // replace its text.
            optionPopup = new Table();
            optionPopup.setBounds(20, -65, 200, 60);

            optionLabel = new Label("", GameUtils.getSecondaryButtonStyle());
            optionLabel.setBounds(0, 0, 100, 60);
            // Align value 10 is top plus left, so the option list starts at the label's top-left
            // corner.
            optionLabel.setAlignment(10);
            optionPopup.addActor(optionLabel);

            Image i2 = new Image(GameUtils.getAtlas("gui").findRegion("btn_close_n2"));
            i2.setBounds(80, 40, 20, 20);
            i2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    optionKeys = "";
                    optionPopup.remove();
                }
            });
            optionPopup.addActor(i2);

            if(!GameSave.getInstance().getLanguage().equals("ko")) {
                i2.setX(95);
                optionLabel.setFontScale(0.9f);
            }
        }

        // Re-added on every call because the close icon or an empty result removes it from panel.
        panel.addActor(optionPopup);

        optionLabel.setText(str);
    }
	
	// 마석 보유량 갱신
    public void refreshStones() {
    	// Shows the stone balance as returned by getMagicStone(true).
    	if(stoneLabel != null)	stoneLabel.setText(GameSave.getInstance().getMagicStone(true));
    }
	
    /**
     * Redraws every slot from the cached records of the saved set, enabling slots up to maxRound,
     * showing lock state and options, then recomputing the promote price.
     */
    public void refreshSlots() {
    	
    	// 기연 읽기
    	String type = GameSave.getInstance().getValue("promotionType");
    	
    	// unlocked counts enabled slots and freeCount counts enabled slots that are locked; slots
    	// without a record count toward neither.
    	int unlocked = 0;
    	int freeCount = 0;
    	for(int i=0; i<slots.length; i++) {
    		
    		// Record fields used here: ds[1] is the lock flag, ds[2] the option code, ds[3] its
    		// value and ds[4] its tier.
    		String[] ds = GameData.getInstance().getRecord("promotion" + type + (i+1));
    		if(ds != null)
    		{
    			String etc = GameUtils.orEmptyString( ds[1] );
    			String str = GameUtils.orEmptyString( ds[2] );
    			
    			// Slots past maxRound are only disabled; their lock text, set by the constructor,
    			// stays as is.
    			if( (i+1) > maxRound ) {
    		  		slots[i].setDisabled(true);
    		  	}
    			else {
    				slotLabels[i].setText("");
    	  			slots[i].setDisabled(false);
    	  			
    	  			// The overlay is looked up by the name the constructor gave it, so re-enabling
    	  			// a slot removes it.
    	  			Actor lockBg = slots[i].findActor("lockBg");
    	  			if( lockBg != null ) {
    	  				lockBg.remove();
    	  			}
    			}
    			
    			// 활성화된 갯수
		  		if( !slots[i].isDisabled() ) {
		  			unlocked++;
		  		}
    			
    			// 잠금상태 처리
    			if( !etc.equals("0") ) {
    				// Any flag other than "0", including an empty one, is treated as locked.
    				slots[i].setChecked(true);
    				lockIcons[i].setVisible(true);
    				
    				// 활성화된 갯수중 체크된 갯수
			  		if( !slots[i].isDisabled() ) {
			  			freeCount++;
			  		}
    			} else {
	        		  slots[i].setChecked(false);
	        		  lockIcons[i].setVisible(false);
    			}
    			
    			// 슬롯에 표시하기
    			if(str.length() > 0) {
    				// The tier in ds[4] picks the label color, and ds[3] fills the option text's
    				// argument.
    				int tier = Integer.parseInt( ds[4] );
    				String msg = GameUtils.localizeWithArg("item.option." + str, GameUtils.orEmptyString(ds[3]));
    				// Slot i+1 gets the x 1.5 suffix once maxRound reaches i+11; for example, a
    				// round of 13 marks slots 1 to 3.
    				if(maxRound >= i + 11) {
                        msg = msg + " ( x 1.5 )";
                    }
	        		slotLabels[i].setText(msg);
	        		slotLabels[i].setColor( GameUtils.getColorByTier(tier) );
    			} else if( !slots[i].isDisabled() ) {
	        		slotLabels[i].setText("");
	        	}
    		}
    	}
    	
    	// As in the slot listener, the price index equals freeCount, the number of locked open
    	// slots.
    	int usedCount = unlocked - freeCount;
    	int realCount = unlocked - usedCount;
    	if(realCount < 0) {
    		realCount = 0;
    	}
    	int count = costs[realCount];
    	promoteButton.setText(Integer.toString(count));
    	
    	if(usedCount <= 0) {
    		promoteButton.setDisabled(true);
		} else {
    		promoteButton.setDisabled(false);
		}
    }
    
    /**
     * Builds the help panel on first use and returns the same instance afterwards; it lists each
     * entry of the option table with its value.
     */
    public Table getInfoPanel() {
    	if(infoPanel == null) {
    		infoPanel = new Table().padTop(40);
    		infoPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("64")));
    		infoPanel.setBounds(panel.getWidth()/2 - 250, panel.getY() + 160, 500, 500);
    		
    		Label label = new Label(GameUtils.localize("other.option.info"), GameUtils.getPrimaryButtonStyle());
            label.setBounds(infoPanel.getWidth()/2 - 60, infoPanel.getHeight()-55, 120, 20);
            label.setAlignment(1);
            infoPanel.addActor(label);
    		
            Image ln = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
    		ln.setBounds(infoPanel.getWidth()/2 - 200, label.getY()-30, 400, 12);
    		infoPanel.addActor(ln);

    		String[][] options = GameData.getInstance().optionTable;
    		String lang = GameSave.getInstance().getLanguage();
    		for(int i=0; i<options.length; i++)
    		{
    			String key = options[i][0];
    			String value = options[i][1];
    			
    			// 옵션 이름
    			Label keyLb = new Label(GameUtils.localize("item.option." + key).replace(" {0}", "").replace("%", ""), GameUtils.getPrimaryButtonStyle());
    			keyLb.setFontScale(0.95f);
    			
    			// 옵션 값
    			String danwi = "";
				// Every option except "pa2" and "pt" shows its value as a percentage.
				if(!key.equals("pa2") && !key.equals("pt")) {
					danwi = "%";
				}
    			Label valueLb = new Label("( " + value + danwi + " )", GameUtils.getPanelButtonStyle());
    			valueLb.setAlignment(8);
    			valueLb.setColor(Color.LIGHT_GRAY);
    			valueLb.setFontScale(0.95f);
    			// Korean text gets a narrower name column and a wider value column than other
    			// languages.
    			if(lang.equals("ko")) {
    				infoPanel.add(keyLb).width(200).height(20).padTop(10).padLeft(40);
    				infoPanel.add(valueLb).width(180).height(20).padTop(10).row();
    			} else {
    				infoPanel.add(keyLb).width(290).height(20).padTop(10).padLeft(50);
    				infoPanel.add(valueLb).width(140).height(20).padTop(10).row();
    			}
    		}
    		
    		// 무기뽑기 확률표시
    		String text = GameUtils.localize("other.weaponChanceInfo") + " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%";
			Label addl = new Label(text, GameUtils.getSecondaryButtonStyle());
			addl.setBounds(infoPanel.getWidth()/2-150, 32, 300, 20);
			addl.setAlignment(1);
			addl.setFontScale(0.95f);
			infoPanel.addActor(addl);
    	}
    	return infoPanel;
    }
    
    /**
     * Runs one reroll: checks the guard, charges the cost for the number of locked slots, then
     * rolls and saves a new option for every enabled, unlocked slot.
     */
    public void tryPromote() {
    	
    	// Also guards repeated calls from the hold loop after the button has been disabled.
    	if(promoteButton.isDisabled()) return;
    	
    	// 기연 읽기
    	String type = GameSave.getInstance().getValue("promotionType");
    	
    	try {
    		// Cleared when an unlocked slot holds an option that the grade check and option filter
    		// mark as worth keeping; the player must then confirm before the reroll.
    		boolean allowNormal = true;
        	
        	// 등급 체크 처리
        	int checkedCount = 0;
        	// checkedCount counts locked slots with records whether or not they are enabled,
        	// unlike refreshSlots, which counts only enabled ones.
        	int unlocked = 0;
        	for(int i=0; i<slots.length; i++) {
        		
        		String[] ds = GameData.getInstance().getRecord("promotion" + type + (i+1));
        		if(ds != null)
        		{
        			String etc = GameUtils.orEmptyString(ds[1]);
        			if( !slots[i].isDisabled() ) {
			  			unlocked++;
			  		}
        			
        			// 잠근 슬롯 제외
        			if( etc.equals("0") ) {
        				
        				// 한번 더 확인시킨 후 뽑힌 옵션이 등급기준에 맞으면 처리하지 않는다.
        				if( !confirmed ) {
	        				// The check is skipped once the player has confirmed, so the
	        				// re-entered call goes straight to payment.
	        				String tier = ds[4];
	        				boolean isTarget = false;
	        				
	        				// Grade 5 protects tier 5 and 6 options, while grade 6 protects only
	        				// tier 6.
	        				if( grade5Check.isChecked() && (tier.equals("5") || tier.equals("6")) ) {
	        					isTarget = true;
	        				} else if( grade6Check.isChecked() && tier.equals("6") ) {
	        					isTarget = true;
	        				} else {
	        					isTarget = false;
	        				}
	        				
	        				if(isTarget) {
	        					// 업데이트할 옵션키 검증
                                boolean reroll = false;
	        					// With a filter set, a slot counts only when optionKeys contains
	        					// its option code followed by a comma; with no filter, any option
	        					// of the protected grade counts.
	        					if( optionKeys.length() > 0 ) {
	        						String str2 = GameUtils.orEmptyString(ds[2]) + ",";
	        						if( optionKeys.indexOf(str2) > -1 ) {
	        							reroll = true;
	        						}
	        					} else {
	        						reroll = true;
	        					}
	        					
	        					if( reroll ) {
	        						allowNormal = false;
	        					}
	        				}
        				}
        			} else {
        				checkedCount++;
        			}
        		}
        	}
        	
        	// With no slot enabled, the button is disabled and nothing is charged.
        	if( unlocked <= 0 ) {
        		promoteButton.setDisabled(true);
        		return;
        	}
        	
        	// Stops the hold loop so the prompt is not stacked on repeated calls; confirming sets
        	// confirmed and calls tryPromote again.
        	if( !confirmed && !allowNormal) {
        		
        		holding = false;
				// The listener is created once and reused by every later prompt.
				if(confirmListener == null) {
					confirmListener = new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							confirmed = true;
							GameUtils.confirmDialog().hide(null);
							tryPromote();
						}
					};
				}

				if (getStage() != null) {
					GameUtils.showConfirmDialog(getStage()).configure("common",
							confirmListener,
							GameUtils.localize("other.notice"),
							GameUtils.localize("confirm.opdata"), "", "");
				}

        		return;
        	}
        	
        	// The balance is parsed as a long; a balance that is not numeric throws, and the catch
        	// below ends the hold.
        	long stone = Long.parseLong( GameSave.getInstance().getMagicStone(false) );
        	// As in refreshSlots, this reduces to checkedCount; with 2 locked slots the cost is
        	// costs[2] = 200.
        	int usedCount = unlocked - checkedCount;
        	int realCount = unlocked - usedCount;
        	if(realCount < 0) {
        		realCount = 0;
        	}
        	long nCost = costs[realCount];
        	
        	// Not enough stones: the hold stops, the confirmation is cleared and a short message
        	// is shown, with nothing charged.
        	if( nCost > stone ) {
        		holding = false;
        		confirmed = false;
        		
        		if (getStage() != null) {
                    GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.magicStone"), 1.0f);
                }
        		
        		return;
        	}
        	
        	// 돌 지불처리
        	GameSave.getInstance().changeMagicStone(false, nCost);
        	// Stones are taken before any roll, and the stone label is refreshed at once.
        	refreshStones();
        	
        	// Stat update mode stays 0 while the new option values are applied, then is set back
        	// to 1 before the upgrade message.
        	GameData.getInstance().setStatUpdateMode(0);
        	
        	// 잠기지 않은 기연중에 미적용이면 추첨을 한다.
        	for(int i=0; i<slots.length; i++) {
        		
        		String key = "promotion" + type + (i+1);
        		
        		String[] ds = GameData.getInstance().getRecord(key);
        		if(ds != null)
        		{
        			String etc = GameUtils.orEmptyString(ds[1]);
        			
        			// 잠근 슬롯 제외
        			if( etc.equals("0") && !slots[i].isDisabled() ) {
        				// rollOption returns the option code, its value as text and its tier; the
        				// value must parse as a double and the tier as an int.
        				String[] rs = GameData.getInstance().rollOption("", "", 0.0f);
        				String str = rs[0];	// 획득 옵션
        				String vv = rs[1];	// 옵션값
        				int tier = Integer.parseInt( rs[2] );	// 티어
        				
        				// 기록하기
    			    	GameSave.getInstance().updateRowById("datainfos", "etc1", GameSave.getInstance().encodeValue(str), "etc2", 
    	    	    			GameSave.getInstance().encodeValue(vv), GameUtils.getTranslation(key));
    			    	
    			    	// 옵션값을 바로 적용시킨다.
    			    	GameData.getInstance().setOptionValue(str, Double.parseDouble(vv));
    			    	
    			    	// 변경 내역 적용
    			    	ds[2] = GameUtils.encodeString(str);
    			    	// The cached record is updated in place so refreshSlots and the grade
    			    	// check see the new option without reloading.
    			    	ds[3] = GameUtils.encodeString(vv);
    			    	ds[4] = rs[2];

        	        	// 옵션적용
						String msg = GameUtils.localizeWithArg("item.option." + str, vv);
						// Uses the same x 1.5 rule as refreshSlots so a freshly rolled slot
						// matches a redrawn one.
						if(maxRound >= i + 11) {
							msg = msg + " ( x 1.5 )";
						}
						slotLabels[i].setText(msg);
        	        	slotLabels[i].setColor( GameUtils.getColorByTier(tier) );
        			} 
        		}
        	}
        	
        	// 기연 타입기록
        	GameData.getInstance().setPromotionType(type);
        	
        	// Runs only after every open slot has been rerolled and the set type recorded.
        	SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);

        	GameData.getInstance().setStatUpdateMode(1);
        	GameUtils.showUpgradeMessage(getStage(), 120);
        	
        	// 기연진행 프로그래스
        	GameData.getInstance().setTutorialStep("QM12p", 1);

        	// Counted per successful reroll; hide compares it to 20.
        	promotionCount++;
        	// After 0.6 seconds of holding, the repeat interval halves to 0.06 seconds, so long
        	// holds reroll faster until touchDown resets it.
        	if( holdTotal >= 0.6f ) holdInterval = 0.06f;
        	// Cleared so the next reroll checks grades again and may prompt again.
        	confirmed = false;
			
		} catch (Exception e) {
			// Any failure in the record or save work stops the hold loop so it does not fail again
			// on every interval.
			e.printStackTrace();
			holding = false;
		}
    }
    
    /**
     * Drives the hold-to-repeat loop from the stage's frame updates; nothing repeats unless
     * promoteButton is being held.
     */
    @Override
    public void act(float delta) {
    	super.act(delta);
    	
    	if( holding ) {
    		holdTimer += delta;
    		holdTotal += delta;
    		
    		// holdTimer goes back to 0 rather than being reduced by holdInterval, so at most one
    		// reroll runs per frame, even after a long frame.
    		if( holdTimer >= holdInterval ) {
    			holdTimer = 0;
    			tryPromote();
    		}
    	}
    }
    
}
