/*
 * Shows a popup that raises an artifact's level by using up other artifacts as material. showItem
 * loads the artifact record for a key, fills the three option rows and rebuilds the material list
 * through refreshCardList. The card click listener and the auto-add button add each chosen card's
 * cost to usedCost and the gauge, and the enhance button acts only once the gauge is at its
 * maximum. selectedCards, selectedOptions, usedCost and grade are shared by these listeners and
 * are reset by showItem, so showItem must run for a key before the popup is used. After a
 * successful enhance the record is saved, the parent dialog is refreshed and showItem runs again.
 */
package app.pet;

import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.ItemSlot;
import app.battle.ui.ProgressGauge;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import app.ui.SkillEffectActor;
import java.util.LinkedHashMap;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class HeroEnhanceScreen extends BasePopup {

	/**
	 * Key of the artifact record being enhanced; it is set by showItem and used for every lookup,
	 * row update and parent refresh.
	 */
	private String heroId;
	
	/** 옵션 정보 패널 */
	Table detailPanel;
	Label detailTitleLabel;
	Table[] optionRows = new Table[3];
	Label[] optionNameLabels = new Label[optionRows.length];
	Label[] optionValueLabels = new Label[optionRows.length];
	Label[] optionBonusLabels = new Label[optionRows.length];
	
	/** 강화 버튼 */
	TextButton enhanceButton = null;
	String artifactId = "";
	private int grade = 1;				// 아티펙트 등급
	private int level = 0;				// 아티펙트 강화 레벨
	private int usedCost = 0;			// 강화에 사용한 비용
	/**
	 * Each entry is "column:index", naming the save column to update and the record index to read,
	 * one per option present on the artifact; the enhance step picks one of them at random.
	 */
	private Array<String> selectedOptions = new Array<>();
	
	int cardCount = 40;
	/**
	 * Material slots kept across refreshes; a slot, once created, keeps its click listener, and at
	 * most this many candidates are listed.
	 */
	ItemSlot[] cards = new ItemSlot[40];
	private Array<ItemSlot> selectedCards = new Array<ItemSlot>();
	/**
	 * maxLevels and gaugeLimits are indexed by artifact grade, while cardCosts is indexed by a
	 * card's weaponId. At grade 4 the gauge maximum is 80, so four cards with weaponId 3 (20 each)
	 * fill it. Grades 0 to 2 map to 0, so such an artifact shows Max.
	 */
	final int[] maxLevels = {0, 0, 0, 10, 10, 10, 40};
	final int[] cardCosts = {0, 0, 0, 20, 40, 80, 160};
	final int[] gaugeLimits = {0, 0, 0, 40, 80, 120, 160};

	/** 옵션 정보에 보여줄 스탯 */
	int detailSlotCount = 4;
	Label[] detailNameLabels = new Label[detailSlotCount];
	Label[] detailValueLabels = new Label[detailSlotCount];
	/**
	 * Grade the detail panel texts were last filled for; it starts at 0, so the first open fills
	 * them for any grade above 0.
	 */
	int lastGrade = 0;
	
	/** 메인 팝업 패널 */
	Table popupPanel;
	Label headerLabel;
	Label weaponNameLabel, levelLabel;
	ProgressGauge expBar;
	Label helpLabel;
	Label hintLabel;
	
	Table listPanel;
	ScrollPane listScrollPane;
	TextButton autoAddButton;
	
	/**
	 * Builds the fixed layout once. The option rows are stacked by the table layout, while every
	 * other widget is placed by absolute bounds computed from popupPanel's 600 by 720 size, which
	 * must be set before them.
	 */
	public HeroEnhanceScreen(String name, Window.WindowStyle config) {
		super(name, config);

		// Popup 기본 배경
    	popupPanel = new Table().pad(55);
    	popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
    	popupPanel.setBounds(50, 140, 600, 720);
		getContentTable().addActor(popupPanel);
		
		// Header
    	Image headerImage = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
    	headerImage.setBounds(popupPanel.getWidth()/2.0f - 150, popupPanel.getHeight() - 50, 300, 60);
		popupPanel.addActor(headerImage);

		headerLabel = new Label(GameUtils.localize("other.hero.artifact"), GameUtils.getPrimaryButtonStyle());
		headerLabel.setBounds(headerImage.getX(), headerImage.getY(), headerImage.getWidth(), headerImage.getHeight());
		headerLabel.setAlignment(1);
		popupPanel.addActor(headerLabel);
		
		// 아티팩트 이름
		weaponNameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		weaponNameLabel.setBounds(headerImage.getX(), headerImage.getY() - 40f, headerImage.getWidth(), 20f);
		weaponNameLabel.setAlignment(1);
		popupPanel.addActor(weaponNameLabel);
		
		// 레벨
		levelLabel = new Label("", GameUtils.getNavButtonStyle());
		levelLabel.setBounds(popupPanel.getWidth()/2.0f - 30f, weaponNameLabel.getY() - 30f, 60, 20);
		levelLabel.setAlignment(1);
		popupPanel.addActor(levelLabel);

		// 가로구분선
		Image lineImage3 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		lineImage3.setBounds(popupPanel.getWidth()/2.0f - 220.0f, headerImage.getY() - 100.0f, 440, 14);
		popupPanel.addActor(lineImage3);
		
		// 경험치 게이지
    	ProgressBar.ProgressBarStyle expBarStyle = new ProgressBar.ProgressBarStyle();
    	expBarStyle.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
    	expBarStyle.knob = GameUtils.createColoredTexture(0, 16, Color.ORANGE);
		expBar = new ProgressGauge(0, 100, 1.0f, false, 300, 22, expBarStyle);
		expBar.setBounds(popupPanel.getWidth()/2.0f - 150, lineImage3.getY() - 47, 300, 22);
		expBar.setAnimateDuration(0.5f);
		popupPanel.addActor(expBar);
		
		// Hint
		helpLabel = new Label(GameUtils.localize("other.hero.artifact.help1"), GameUtils.getSecondaryButtonStyle());
		helpLabel.setBounds(popupPanel.getWidth()/2.0f - 150, expBar.getY() - 40, 300, 20);
		helpLabel.setAlignment(1);
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			helpLabel.setFontScale(0.9f);
		}
		popupPanel.addActor(helpLabel);
		
		// 옵션
		for (int op = 0; op < optionRows.length; op++) {
    		// 타이틀
    		optionRows[op] = new Table();
    		optionRows[op].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));
    		optionRows[op].setBounds(0, 0, 490, 50);
    		optionRows[op].setName("opInfoBtn" + op);
    		
    		// 라벨
    		optionNameLabels[op] = new Label("", GameUtils.getSecondaryButtonStyle());
    		optionNameLabels[op].setAlignment(8);
    		optionNameLabels[op].setBounds(20, 0, 160, 50);
    		// Row labels ignore touches, so touches on a row reach the row table instead of its
    		// labels.
    		optionNameLabels[op].setTouchable(Touchable.disabled);
    		optionValueLabels[op] = new Label("", GameUtils.getPanelButtonStyle());
    		optionValueLabels[op].setAlignment(16);
    		optionValueLabels[op].setBounds(200, 0, 100, 50);
    		optionValueLabels[op].setTouchable(Touchable.disabled);
    		optionBonusLabels[op] = new Label("", GameUtils.getPanelButtonStyle());
    		optionBonusLabels[op].setAlignment(16);
    		optionBonusLabels[op].setBounds(330, 0, 100, 50);
    		optionBonusLabels[op].setFontScale(0.9f);
    		optionBonusLabels[op].setColor(Color.CHARTREUSE);
    		optionBonusLabels[op].setTouchable(Touchable.disabled);
    		
    		optionRows[op].addActor(optionNameLabels[op]);
    		optionRows[op].addActor(optionValueLabels[op]);
    		optionRows[op].addActor(optionBonusLabels[op]);
    		
    		popupPanel.add(optionRows[op]).width(490).height(50).padBottom(5).row();
    	}
		
		// 상세 설명
		Actor tt3Bgimage = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
		tt3Bgimage.setBounds(30, 125, popupPanel.getWidth() - 60, 130);
		popupPanel.addActor(tt3Bgimage);
		Actor tt3Bg1image = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
		tt3Bg1image.setBounds(tt3Bgimage.getX() + 5, tt3Bgimage.getY() + tt3Bgimage.getHeight() + 10, 28, 28);
		popupPanel.addActor(tt3Bg1image);
       
        hintLabel = new Label(GameUtils.localize("other.item.help2"), GameUtils.getPrimaryButtonStyle());
		hintLabel.setBounds(tt3Bgimage.getX() + 42, tt3Bg1image.getY(), 200, 28);
		hintLabel.setFontScale(0.85f);
		hintLabel.setAlignment(8);
		hintLabel.setColor(Color.TAN);
		popupPanel.addActor(hintLabel);
		
		// 재료 목록 스크롤 영역
		listPanel = new Table().left();
		listScrollPane = new ScrollPane(listPanel, new ScrollPane.ScrollPaneStyle());
		listScrollPane.setFadeScrollBars(true);
		listScrollPane.setBounds(tt3Bgimage.getX() + 10, tt3Bgimage.getY(), tt3Bgimage.getWidth() - 20, tt3Bgimage.getHeight());
		popupPanel.addActor(listScrollPane);
		
		// 자동 추가 버튼
		autoAddButton = new TextButton(GameUtils.localize("other.autoAdd"), GameUtils.getDarkBlueButton());
		autoAddButton.setBounds(popupPanel.getWidth()/2.0f - 165, 35, 160, 70);
		popupPanel.addActor(autoAddButton);
		
		autoAddButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// Nothing is added when the gauge is already full; for grades below 3 the
					// range is 0 to 0, so this returns at once.
					if (expBar.getValue() >= expBar.getMaxValue()) {
						return;
					}
					int slot = 0;
					int added = 0;
					while (slot < cards.length) {
						ItemSlot card = cards[slot];
						// Only slots that hold an item and are still on the stage count; slots
						// left over from an earlier, longer list were detached by clearChildren
						// and have no stage.
						if (card != null && card.itemId.length() > 0 && cards[slot].getStage() != null) {
							if (!card.checked) {
								int weaponId = card.weaponId;
								card.setChecked(true);
								usedCost += cardCosts[weaponId];
								expBar.setValue(usedCost);
								selectedCards.add(cards[slot]);
								added++;
								
								// Stops at the first card that fills the gauge, so usedCost can
								// pass the limit: at grade 3 (limit 40), cards costing 20, 20 and
								// 160 stop after two, but a first card costing 160 stops at once
								// with usedCost 160.
								if (expBar.getValue() >= expBar.getMaxValue()) {
									enhanceButton.setDisabled(false);
									break;
								}
							}
						}
						slot++;
					}
					// The equip sound plays only when at least one card was added.
					if (added > 0) {
						SoundManager.getInstance().playEffect("ui_item_equip");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});

		
		// 강화 버튼
		enhanceButton = new TextButton("", GameUtils.getDarkBlueButton());
		enhanceButton.setBounds(popupPanel.getWidth()/2.0f + 5, 35, 160, 70);

		enhanceButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// Grades below 2 are refused outright.
					if (grade < 2) return;
					// Needs a full gauge, at least one material and one to three options; showItem
					// adds at most one entry per filled option, so selectedOptions holds at most
					// three.
					if (expBar.getValue() >= expBar.getMaxValue() && selectedCards.size > 0 && selectedOptions.size > 0 && selectedOptions.size < 4) {
						// 레벨
						String[] weaponInfo = GameData.getInstance().getHeroItem(heroId);
						// The level comes from the stored record rather than the level field.
						// Grade 3 caps at 10, so a stored 9 becomes 10, while a stored 10 would
						// become 11 and return here before any material is consumed.
						int levelValue = GameUtils.parseIntSafe(weaponInfo[1]) + 1;
						if (levelValue > maxLevels[grade]) {
							return;
						}

						// 옵션
						String[] split = selectedOptions.random().split(":");
						// "op2:9" splits into save column op2 and record index 9; the value stored
						// at that index is raised by exactly 1, so 2 becomes 3.
						String optionCol = split[0];
						int optionIdx = Integer.parseInt(split[1]);
						int optionOld = GameUtils.parseIntSafe(weaponInfo[optionIdx]);
						int optionValue = optionOld + 1;
						
						// 선택된 카드를 삭제
						for (int slot = 0; slot < selectedCards.size; slot++) {
							// Each material is deleted from the save and from the in-memory item
							// map, and its slot is cleared, before the enhanced record is written.
							ItemSlot cardSlot = selectedCards.get(slot);
							// 슬롯에 포함된 아이템 삭제
							GameSave.getInstance().deleteRow("heroItem", "id", GameUtils.encodeString(cardSlot.itemId));
							GameData.getInstance().removeHeroItem(cardSlot.itemId);
							cardSlot.clearState();
						}
						
						// The new level and option value go out in one row update keyed by the
						// encoded heroId, and are then copied into the cached record array so
						// later reads see them.
						GameSave.getInstance().updateRowById("heroItem", "level", GameUtils.encodeInt(levelValue), optionCol, GameUtils.encodeInt(optionValue), GameUtils.encodeString(heroId));
						
						weaponInfo[1] = GameUtils.encodeInt(levelValue);
						weaponInfo[optionIdx] = GameUtils.encodeInt(optionValue);
						// When index 3 of the record is non-empty, that value is passed to
						// saveHero.
						String lastImg = GameUtils.orEmptyString(weaponInfo[3]);
						if (lastImg.length() > 0) {
							GameData.getInstance().saveHero(lastImg);
						}
						
						// The dirty flags and the two menu events tell other screens that heroes
						// and hero items changed.
						GameData.getInstance().heroesDirty = true;
						GameData.getInstance().heroItemsDirty = true;
						GameData.getInstance().postMenuEvent("heroMenuHeroLevel", heroId, levelValue);
						GameData.getInstance().postMenuEvent("heroMenuArtifact", "", 0);
						// A HeroItemDialog parent is also asked to redisplay this item, refresh
						// its list and handle the change; any parent gets showItem below.
						if (parentPopup != null && parentPopup instanceof HeroItemDialog) {
							HeroItemDialog dialog = (HeroItemDialog) parentPopup;
							dialog.showItem2(heroId);
							dialog.refreshList(false);
							dialog.onItemChanged(heroId);
						}
						
						SoundManager.getInstance().playEffect("clash2");
						
						// A pooled text effect shows the new option value near the top of the
						// panel; it is added to popupPanel and also registered in
						// GameUtils.overlayActors.
						SkillEffectActor action = Pools.obtain(SkillEffectActor.class);
						if(action != null) {
							action.startText((popupPanel.getWidth()/2.0f) - 38, popupPanel.getHeight() - 170, 100, "+" + optionValue, Color.CHARTREUSE);
						
							if (popupPanel != null) {
								popupPanel.addActor(action);
							}
						
							Array<Actor> stage = GameUtils.overlayActors;
							if (stage != null) {
								stage.add(action);
							}
						}
						
						// 현재 창 reset
						showItem(heroId);
						// Reloading clears the selections and usedCost, resets the gauge, and
						// rebuilds the material list without the consumed items.
						if (parentPopup != null) {
							parentPopup.showItem(heroId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		popupPanel.addActor(enhanceButton);
		
		// 도움말 버튼
		Actor helpImage = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
		helpImage.setBounds(popupPanel.getWidth() - 105.0f, popupPanel.getHeight() - 45f, 50, 50);
		popupPanel.addActor(helpImage);
		// The option range panel is visible only while the help icon is held: touchDown returns
		// true so that touchUp is delivered and removes it.
		helpImage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				popupPanel.addActor(getOptionInfoPanel());
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (detailPanel != null) {
					detailPanel.remove();
				}
			}
		});

		// 돌아가기 버튼
		popupPanel.addActor(createExitButton(popupPanel.getWidth() - 50.0f, popupPanel.getHeight() - 45f));
		
        // 화면 외부 이벤트 처리
		ClickListener outsideClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	
                // Only clicks whose target is the popup itself are checked, and a click outside
                // popupPanel's bounds closes the popup.
                if (event.getTarget() instanceof HeroEnhanceScreen) {
                	
                    // 팝업 영역 외부 클릭 처리
                    if (x <= popupPanel.getX() ||
                        x > popupPanel.getX() + popupPanel.getWidth() ||
                        y <= popupPanel.getY() ||
                        y > popupPanel.getY() + popupPanel.getHeight()) {
                        
                        hide(null); // 팝업 닫기
                    }
                }
            }
        };
        addListener(outsideClick);
	}
	
	/**
	 * Resets all per-item state for key and fills the screen from its record, reading index 0 as
	 * id, 1 as level, 2 as grade and 9 to 14 as three pairs of bonus count and value. Any
	 * exception is printed and leaves the screen as far as it got.
	 */
	@Override
	public void showItem(String key) {
		super.openPopup();
		
		this.heroId = key;
		
		for (int op = 0; op < optionRows.length; op++) {
			optionNameLabels[op].setText("");
			optionValueLabels[op].setText("");
			optionBonusLabels[op].setText("");
		}
		
		selectedOptions.clear();
		selectedCards.clear();
		
		// The enhance button starts disabled and is enabled again only by a selection that fills
		// the gauge.
		enhanceButton.setDisabled(true);
		String[] weaponInfo = GameData.getInstance().getHeroItem(key);
		try {
			this.artifactId = GameUtils.orEmptyString(weaponInfo[0]);
			this.level = GameUtils.parseIntSafe(weaponInfo[1]);
			this.grade = GameUtils.parseIntSafe(weaponInfo[2]);
			int maxLevel = maxLevels[grade];
			
			// 비용 초기화
			usedCost = 0;
			// The gauge maximum is the grade's limit, 120 at grade 5, and it starts empty.
			expBar.setRange(0, gaugeLimits[grade]);
			expBar.setValue(usedCost);
			
			// UI 요소 업데이트
			weaponNameLabel.setText(GameUtils.localize("weapon." + artifactId));
			levelLabel.setText("+" + level);
			
			String op3p = GameUtils.orEmptyString(weaponInfo[9]);
			String op3 = GameUtils.orEmptyString(weaponInfo[10]);
			String op4p = GameUtils.orEmptyString(weaponInfo[11]);
			String op4 = GameUtils.orEmptyString(weaponInfo[12]);
			String op5p = GameUtils.orEmptyString(weaponInfo[13]);
			String op5 = GameUtils.orEmptyString(weaponInfo[14]);
			
	
			// 현재 레벨이 현재 등급에서의 제한 레벨인지에 따라 버튼 텍스트가 바뀜
			if (level < maxLevel) {
				// Below the grade's level cap auto-add is enabled; at the cap it is disabled and
				// the enhance button reads Max in red.
				autoAddButton.setDisabled(false);
				enhanceButton.setText(GameUtils.localize("other.enhance"));
				enhanceButton.getLabel().setColor(Color.WHITE);
			} else {
				autoAddButton.setDisabled(true);
				enhanceButton.setText("Max");
				enhanceButton.getLabel().setColor(Color.RED);
			}
			
			// The value is coloured by the tier that findOptionRow returns in its first field. The
			// bonus is the stored count times the grade's bonus rate, so a count of 2 with rate 3
			// shows "+6%".
			if (op3.length() > 0) {
				selectedOptions.add("op2:9");
				optionNameLabels[0].setText(GameUtils.localize("item.option.ahb"));
				optionValueLabels[0].setText(op3 + "%");
				
				String[] optRows = GameData.getInstance().findOptionRow("ahb", grade, Float.parseFloat(op3));			
				int val = Integer.parseInt(optRows[0]);
				optionValueLabels[0].setColor(GameUtils.getColorByTier(val));
				
				if (op3p.length() > 0) {
					int pval = Integer.parseInt(op3p) * GameData.getInstance().optionBonusRates[this.grade];
					optionBonusLabels[0].setText("+" + pval + "%");
				}
			}
			
			if (op4.length() > 0) {
				selectedOptions.add("op3:11");
				optionNameLabels[1].setText(GameUtils.localize("item.option.ahk"));
				optionValueLabels[1].setText(op4 + "%");
				
				String[] optRows = GameData.getInstance().findOptionRow("ahk", grade, Float.parseFloat(op4));			
				int val = Integer.parseInt(optRows[0]);
				optionValueLabels[1].setColor(GameUtils.getColorByTier(val));
				
				if (op4p.length() > 0) {
					int pval = Integer.parseInt(op4p) * GameData.getInstance().optionBonusRates[this.grade];
					optionBonusLabels[1].setText("+" + pval + "%");
				}
			}
			
			if (op5.length() > 0) {
				selectedOptions.add("op4:13");
				optionNameLabels[2].setText(GameUtils.localize("item.option.ahe"));
				optionValueLabels[2].setText(op5 + "%");
				
				String[] optRows = GameData.getInstance().findOptionRow("ahe", grade, Float.parseFloat(op5));			
				int val = Integer.parseInt(optRows[0]);
				optionValueLabels[2].setColor(GameUtils.getColorByTier(val));
				
				if (op5p.length() > 0) {
					int pval = Integer.parseInt(op5p) * GameData.getInstance().optionBonusRates[this.grade];
					optionBonusLabels[2].setText("+" + pval + "%");
				}
			}
			
			// 아이템 카드 리스트에 아이템들 채우기
			refreshCardList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the material list from all hero items, walking the map keys in reverse so the
	 * last-inserted item comes first. Items with an owner, locked items, items of grade 2 or below
	 * and the artifact being enhanced are skipped, and every listed card starts unchecked.
	 */
	public void refreshCardList() {
		listPanel.clearChildren();
		// 미체크된 재료만 리스트에 보여줌

		LinkedHashMap<String, String[]> items = GameData.getInstance().getHeroItems();
		Object[] keys = items.keySet().toArray();
		
		int slot = 0;
		for (int r = keys.length - 1; r >= 0; r--) {
			String key = (String) keys[r];
			String[] csv = items.get(key);
			
			int grade = GameUtils.parseIntSafe(csv[2]);
			String owner = csv[3];
			String locked = GameUtils.orEmptyString(csv[4]);

			// 장착된 아이템, 잠금된 아이템, 낮은 등급 아이템, 현재 아이템은 제외
			if (owner.length() > 0 || locked.equals("Y") || owner.length() > 0 || grade <= 2 || key.equals(heroId)) {
				continue;
			}

			// 기존에 만들어진 cards[] 슬롯을 재사용하고 아이템 정보만 변경함
			if (cards[slot] == null) {
				// A slot is created only the first time its position is needed; later refreshes
				// rebind its item, so its listener is attached exactly once.
				cards[slot] = new ItemSlot("info", 100, 60);
				cards[slot].layoutSlot(0, slot);
				
				// 등급 정보 표시를 설정
				if (cards[slot].infoLabel != null) {
					cards[slot].infoLabel.setAlignment(8);
					cards[slot].infoLabel.setPosition(5f, 70f);
					cards[slot].infoLabel.setFontScale(0.92f);
				}
				
				// 슬롯별 리스너는 슬롯 생성 시 한번만 설정됨
		    	cards[slot].addListener(new ClickListener() {
		    		@Override
		    		public void clicked(InputEvent event, float x, float y) {
		    			Actor a = event.getTarget();
		    			if (a != null) {
		    				ItemSlot slot2 = (ItemSlot) a;
		    				
		    				// 아이템이 있는 슬롯을 누르면 재료 선택이 토글됨
				    		if (slot2.itemId.length() > 0) {
				    			// Locked items show an error dialog and never change the selection
				    			// or the gauge.
				    			if (slot2.lockState.equals("Y")) {
				    				// 잠금된 아이템은 재료로 사용 불가
									DamageDialog dialog = GameUtils.getMessageDialog();
									dialog.showTitle(GameUtils.localize("error.lock"));
									getStage().addActor(dialog);
				    			} else {
									int weaponId = slot2.weaponId;
									if (slot2.checked) {
										slot2.setChecked(false);
										// Unchecking subtracts the card's cost, floors usedCost at
										// 0, removes the last selectedCards entry with the same
										// itemId, and then rechecks whether the gauge is still
										// full.
										usedCost -= cardCosts[weaponId];
										if (usedCost < 0) usedCost = 0;
										expBar.setValue(usedCost);
										
										int index = selectedCards.size;
										while (--index >= 0) {
											if (selectedCards.get(index).itemId.equals(slot2.itemId)) {
												selectedCards.removeIndex(index);
												break;
											}
										}
										if (expBar.getValue() >= expBar.getMaxValue()) {
											enhanceButton.setDisabled(false);
										} else {
											enhanceButton.setDisabled(true);
										}
										// 사용 취소 효과음
										SoundManager.getInstance().playEffect("fail");
									} else {
										// Once the gauge is full no more cards can be checked, so
										// only the card that fills it can push usedCost past the
										// limit.
										if (expBar.getValue() >= expBar.getMaxValue()) {
											return;
										}
										slot2.setChecked(true);
										usedCost += cardCosts[weaponId];
										expBar.setValue(usedCost);
										selectedCards.add(slot2);
										if (expBar.getValue() >= expBar.getMaxValue()) {
											enhanceButton.setDisabled(false);
										}
										
										// 사용 효과음
										SoundManager.getInstance().playEffect("btnClick1");
									}
				    			}
				    		}
				    		for (int s = 0; s < cards.length; s++) {
					    		// 아직 등록되지 않은 슬롯이라면 더 이상 순회하지 않음
					    		if (cards[s] == null || cards[s].itemId.length() <= 0) break;
					    	}
			    		}
			    	}
		        });
			}
			
			String itemName = GameUtils.orEmptyString(csv[0]);
			int level = GameUtils.parseIntSafe(csv[1]);
			// setItem rebinds the reused slot to this item's key, name, grade and level.
			cards[slot].setItem(key, itemName, grade, level, 0);
			cards[slot].setChecked(false);
			
			listPanel.add(cards[slot]).width(100.0f).height(100.0f).padLeft(5);
			
			slot++;
			// Listing stops once all cards.length slots are used, even if more items qualify.
			if (slot >= cards.length) {
				break;
			}
		}
	}
	
	
	/**
	 * After an enhance the parent gets showItem, plus the extra refreshes when it is a
	 * HeroItemDialog.
	 */
	public void setParentPopup(BasePopup popup) {
		parentPopup = popup;
	}
	
	/**
	 * 등급별 옵션 정보 패널
	 */
	public Table getOptionInfoPanel() {
		// Builds the panel once, then refills its texts only when grade differs from lastGrade.
		// Each optionRanges row is [code, "low~high"], where the code's first three characters
		// name the option and the fourth is the grade digit.
		if (detailPanel == null) {
			detailPanel = new Table().padTop(75);
			detailPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("64")));
			detailPanel.setBounds(popupPanel.getWidth()/2.0f - 240, popupPanel.getY() + 105.0f, 480, 270);
			
			// 제목
			detailTitleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
			detailTitleLabel.setBounds(detailPanel.getWidth()/2.0f - 60, detailPanel.getHeight() - 55, 120, 20);
			detailTitleLabel.setAlignment(1);
			detailPanel.addActor(detailTitleLabel);

			// 가로구분선
			Image lineImage1 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
			lineImage1.setBounds(detailPanel.getWidth()/2.0f - 200, detailTitleLabel.getY() - 30.0f, 400, 12);
			detailPanel.addActor(lineImage1);
			
			// 상세 스탯
			for (int s = 0; s < detailSlotCount; s++) {
				// Four name/value label pairs, one table row each, filled later by the range scan.
				detailNameLabels[s] = new Label("", GameUtils.getPrimaryButtonStyle());
				detailNameLabels[s].setFontScale(0.95f);
				detailValueLabels[s] = new Label("", GameUtils.getPanelButtonStyle());
				detailValueLabels[s].setAlignment(8);
				detailValueLabels[s].setColor(Color.LIGHT_GRAY);
				detailValueLabels[s].setFontScale(0.95f);

				detailPanel.add(detailNameLabels[s]).width(220).height(20).padBottom(10).padRight(40);
				detailPanel.add(detailValueLabels[s]).width(180).height(20).padBottom(10).row();
			}
		}
		
		// 등급이 바뀐 경우에만 옵션 목록 설정

		if (lastGrade != grade) {
			// 현재 정보 삭제
			for (int op = 0; op < detailSlotCount; op++) {
	    		// 라벨
				detailNameLabels[op].setText("");
	    		detailValueLabels[op].setText("");
	    	}
			
			// 옵션 범위 정보를 불러옴
			GameData.getInstance().loadOptionRanges();
			
			// pos fills the label slots in the order the matching rows appear in optionRanges.
			int pos = 0;
    		for (int r = 0; r < GameData.getInstance().optionRanges.length; r++) {
    			String needCode = GameData.getInstance().optionRanges[r][0];
    			String optCode = needCode.substring(0, 3);
    			int lv = Integer.parseInt(needCode.substring(3, 4));
    			
    			// At grade 4 the row "ahb4" with "1.5~3" shows the localized ahb name and
    			// "(1.5~3.0%)", since floats print with a decimal.
    			if (lv == grade) {
    				String[] values = GameData.getInstance().optionRanges[r][1].split("~");
					float v1 = Float.parseFloat(values[0]);
					// The scan stops at the first matching row whose lower bound isn't positive,
					// so any rows after it are not shown.
					if (!(v1 > 0)) {
						break;
					}
					float v2 = Float.parseFloat(values[1]);
					
					detailNameLabels[pos].setText(GameUtils.localize("item.option." + optCode));
    				detailValueLabels[pos].setText("(" + v1 + "~" + v2 + "%)");
    				pos++;
    			}
    		}
    		detailTitleLabel.setText(GameUtils.getColorTag(this.grade) + GameUtils.localize("item.grade" + this.grade) + " [WHITE]" + GameUtils.localize("other.option.info"));
		}
		
		// Remembered so that reopening for the same grade reuses the texts without reloading the
		// ranges.
		lastGrade = this.grade;
		
		return detailPanel;
	}
	
}
