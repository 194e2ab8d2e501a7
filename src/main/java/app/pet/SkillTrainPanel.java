/*
 * Shows one skill's level, description and the cost of a one-time training step, and performs that
 * training when the learn button is pressed. showItem reads the skill's data row, sets icons and
 * labels, then calls updateDescription and updateSkillInfo; updateSkillInfo reads the
 * skillTypeFrame name that showItem sets just before, so that order matters. A successful training
 * writes new values to the save data and the in-memory rows, charges gems and weapon experience,
 * and sets closing. draw then plays a one-second effect and, when it ends, calls showItem again
 * and shows a success message.
 */
package app.pet;

import app.battle.ui.DamageDialog;
import com.badlogic.gdx.graphics.Color;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class SkillTrainPanel extends BasePopup {
	// UI components
		Table panel;                  // 팝업 패널
		/**
		 * Built lazily by updateSkillInfo; holds the training count, the weapon cost and the gem
		 * price.
		 */
		Table helpPanel;              // 스킬 수련 도움말 패널
		Table lockOverlay;            // 잠금 상태 오버레이
		Image skillIcon;          // 스킬 아이콘
		Image skillTypeFrame;     // 스킬 타입 프레임
		Image typeIcon;           // 타입 아이콘
		Image helpSkillIcon;      // 도움말 스킬 아이콘
		Image weaponIcon;         // 무기 아이콘
		Image itemIcon;           // 아이템 아이콘
		Image weaponBg;           // 무기 배경
		Image gemIcon;            // 보석 아이콘
		Label levelLabel;         // 레벨 레이블
		Label descLabel;          // 설명 레이블
		Label learnCountLabel;    // 학습 횟수 레이블
		Label expLabel;           // 경험치 레이블
		Label gradeLabel;         // 등급 레이블
		Label amountLabel;        // 금액 레이블
		Label lockLabel;          // 잠금 레이블
		TextButton learnButton;     // 학습 버튼
		
		// Animation
		Animation<TextureRegion> effectAnim;  // 이펙트 애니메이션
		
		// Data
		String skillId = "";
		/**
		 * Copy of skill data index 14; above zero means training is done, which updateSkillInfo
		 * shows as finished.
		 */
		int trained = 0;
		/**
		 * Skill type from index 3; it names the frame icon and is passed to the success message.
		 */
		int skillType = 5;
		String skillCategory = "";
		/**
		 * Skill level needed before training is offered; below it showItem hides the learn button
		 * and shows a lock message in its place.
		 */
		final int minLevel = 5;  // 최소 레벨 요구

		// Other
		float animTime = 0f;
		/**
		 * May be null; when set, it is told the skill's new training value after a success.
		 */
		SkillDetailDialog parent;
	
	// 생성자
	public SkillTrainPanel(String name, Window.WindowStyle config,SkillDetailDialog dialog) {
		super(name, config);
		parent = dialog;
		// 패널 배경 설정
		panel = new Table();
		panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		panel.setBounds(20, 60, 560, 680);
		getContentTable().addActor(panel);
		
		// 타이틀 영역 추가
		Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg4"));
		titleBg.setBounds((panel.getWidth() / 2) - 290, panel.getHeight() - 25, panel.getWidth() + 20, 60);
		panel.addActor(titleBg);
		
		// 타이틀 텍스트 추가
		Label titleLabel = new Label(GameUtils.localize("other.skill.tr"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds((panel.getWidth() / 2) - 100, titleBg.getY(), 200, titleBg.getHeight());
		titleLabel.setAlignment(1);
		titleLabel.setFontScale(1.05f);
		titleLabel.setColor(Color.GOLD);
		panel.addActor(titleLabel);
		
		// 스킬 아이콘 이미지 추가
		skillIcon = new Image();
		skillIcon.setName("");
		skillIcon.setBounds((panel.getWidth() / 2) - 45, panel.getHeight() - 145, 90, 90);
		skillIcon.setTouchable(Touchable.disabled);
		panel.addActor(skillIcon);
		
		// 스킬 타입 프레임 추가
		skillTypeFrame = new Image();
		skillTypeFrame.setName("");
		// Five pixels larger on each side than the skill icon so the type frame surrounds it.
		skillTypeFrame.setBounds(skillIcon.getX() - 5, skillIcon.getY() - 5, skillIcon.getWidth() + 10, skillIcon.getHeight() + 10);
		panel.addActor(skillTypeFrame);
		
		// 레벨 레이블 추가
		levelLabel = new Label("", GameUtils.getPanelButtonStyle());
		levelLabel.setAlignment(1);
		levelLabel.setBounds(skillTypeFrame.getX(), skillTypeFrame.getY() - 22, skillTypeFrame.getWidth(), 15);
		panel.addActor(levelLabel);
		
		// 설명 영역 추가
		Image infoBg = new Image(GameUtils.getAtlas("gui").findRegion("63"));
		infoBg.setBounds((panel.getWidth() / 2) - 250, 330, 500, 160);
		panel.addActor(infoBg);
		
		// 설명 레이블 추가
		descLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		descLabel.setBounds(infoBg.getX() + 20, infoBg.getY(), infoBg.getWidth() - 40, infoBg.getHeight());
		// Alignment 8 is left in libGDX's Align constants, so the description is left-aligned; the
		// 1 used elsewhere means centered.
		descLabel.setAlignment(8);
		descLabel.setFontScale(0.95f);
		panel.addActor(descLabel);
		
		// 학습 버튼 추가
		learnButton = new TextButton(GameUtils.localize("other.learn"), GameUtils.getGreenDarkButton());
		learnButton.setBounds((panel.getWidth() / 2) - 80, 30, 160, 80);
		learnButton.getLabel().setFontScale(0.95f);
		panel.addActor(learnButton);
		
		// 학습 버튼 클릭 리스너 설정
		learnButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// Disabled first so repeat clicks do nothing while training runs; it is
					// enabled again here only when the level or trained check fails, and otherwise
					// keeps this state until showItem or updateSkillInfo sets it.
					learnButton.setDisabled(true);
					
					// 스킬 데이터 가져오기
					String[] skillData = GameData.getInstance().getSkillData(skillId);
					// Index 0 is the level, 2 the training count and 14 the trained flag, the same
					// indices showItem reads.
					int level = GameUtils.parseIntSafe(skillData[0]);
					int levelTr = GameUtils.parseIntSafe(skillData[2]);
					int trainedValue = GameUtils.parseIntSafe(skillData[14]);
					
					if(level >= minLevel && trainedValue == 0)
					{
						// 학습 조건 확인
						String cost = GameUtils.orEmptyString(skillData[15]);
						String[] costInfo = cost.split(",");
						// The gem count is read back as a digit string; anything Long.parseLong
						// rejects ends in the catch below.
						long gem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
						int requiredGem = Integer.parseInt(costInfo[0]);
						String[] weaponInfo = costInfo[1].split(":");
						String weaponId = weaponInfo[0];
						int requiredExp = Integer.parseInt(weaponInfo[1]);
						
						String[] weaponData = GameData.getInstance().getWeaponMap().get(weaponId);
						int currentExp = 0;
						if (weaponData != null) {
							currentExp = Integer.parseInt(GameUtils.orEmptyString(weaponData[1]));
						}
						
						// 모든 조건이 충족된 경우 업그레이드 수행
						if(gem >= requiredGem && levelTr >= 1 && currentExp >= requiredExp)
						{
							// 무기 데이터 확인
							weaponData = GameData.getInstance().getWeaponMap().get(weaponId);
							if (weaponData != null) {
								// Spends one training count, never going below zero; for levelTr 1
								// the stored value becomes 0.
								int newLevelTr = levelTr - 1;
								if (newLevelTr < 0) newLevelTr = 0;
								
								// 스킬 레벨 적용 - 데이터베이스 변경
								GameSave.getInstance().updateRowById("skill", "levelTr", GameSave.getInstance().one, "exp", GameSave.getInstance().encodeValue(newLevelTr), GameUtils.getTranslation(skillId));
								
								// 메모리 데이터도 갱신
								skillData[2] = GameUtils.encodeInt(newLevelTr);
								// Marks the skill trained in memory, so a later click fails the
								// trained check and showItem shows the finished view.
								skillData[14] = GameUtils.encodeString("1");
								// 무기 경험치 차감
								int newExp = currentExp - requiredExp;
								if(newExp < 0)
									newExp = 0;

								// 데이터베이스에 적용
								GameSave.getInstance().updateRow("weapon", "exp", 
										GameSave.getInstance().encodeValue(newExp), 
										GameUtils.getTranslation(weaponId));
								
								// 메모리 데이터도 갱신
								weaponData[1] =GameUtils.encodeInt(newExp);
								
								// 무기 팝업 업데이트
								if(GameData.getInstance().mainScreen != null)
								{
								    // An open weapon panel on a stage is updated at once;
								    // otherwise only weaponsDirty is set.
								    if(GameData.getInstance().mainScreen.weaponPanel != null && 
								       GameData.getInstance().mainScreen.weaponPanel.getStage() != null) {
								    	GameData.getInstance().mainScreen.weaponPanel.updateWeaponSlot(weaponId,newExp,null,0);
								    } else {
								    	GameData.getInstance().weaponsDirty = true;
								    }
								}
								else
									GameData.getInstance().weaponsDirty = true;
							
								// 보석 차감
								GameSave.getInstance().changeGem(false, requiredGem);
								
								// Gems were just deducted by changeGem; resources are refreshed
								// before the parent is notified.
								GameData.getInstance().refreshResources();
								if(parent != null)
									parent.onExpChanged(skillId,newLevelTr);
								// Built once and reused: the effect region is cut into 5 columns
								// by 3 rows, read row by row into 15 frames of 1/15 s each, so the
								// effect lasts one second.
								if (effectAnim == null) {
									TextureRegion[] effects = new TextureRegion[15];
									TextureRegion ctexture = GameUtils.getAtlas("effect").findRegion("pipo-btleffect");
									TextureRegion[][] frames = ctexture.split(ctexture.getRegionWidth() / 5, ctexture.getRegionHeight() / 3);
									int dx = 0;
									for(int i = 0; i < 3; i++) {
										for(int j = 0; j < 5; j++) {
											effects[dx++] = frames[i][j];
										}
									}
									effectAnim = new Animation<TextureRegion>(1f / 15, effects);
								}
								animTime = 0;
								// Setting closing makes draw play the effect; draw clears it and
								// refreshes the panel when the effect finishes.
								closing = true;
									
								// 사운드 재생
								SoundManager.getInstance().playEffect("success4");
							}
							
						}
					}
					else
					{
						learnButton.setDisabled(false);
					}
					

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		panel.addActor(createExitButton(panel.getWidth() - 40,panel.getHeight() - 20));
		// 패널 외부 클릭 시 닫기 처리
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only clicks on the pop-up itself, not its children, are checked; inside the
				// panel rectangle nothing happens, outside hides the pop-up.
				if(event.getTarget() instanceof SkillTrainPanel) {
					if(x>panel.getX() && x<=panel.getX()+panel.getWidth() &&
							y>panel.getY() && y<=panel.getY()+panel.getHeight())  return;
					hide(null);
				}
			}
		});
	}
	
	// 스킬 표시 메서드
	@Override
	public void showItem(String coco) {
		super.openPopup();	
		skillId = coco;
		try {
			// 스킬 데이터 가져오기
			String[] skillData = GameData.getInstance().getSkillMap().get(skillId);
			
			// A code missing from the skill map leaves every widget as it was, with only skillId
			// changed.
			if (skillData != null) {
				// 스킬 데이터 파싱
				int level = GameUtils.parseIntSafe(skillData[0]);
				int levelTr = GameUtils.parseIntSafe(skillData[2]);
				int maxLevel = GameUtils.parseIntSafe(skillData[11]);
				skillType = GameUtils.parseIntSafe(skillData[3]);
				skillCategory = GameUtils.orEmptyString(skillData[4]);
				float baseValue =  GameUtils.parseFloatSafe(skillData[6]);
				float growthValue =  GameUtils.parseFloatSafe(skillData[7]);
				float extraValue =  GameUtils.parseFloatSafe(skillData[9]);
				// Stored before updateSkillInfo, which needs it to choose between the finished
				// view and the cost view.
				trained = GameUtils.parseIntSafe(skillData[14]);
				String cost = GameUtils.orEmptyString(skillData[15]);
				
				// 아이콘 설정
				if (!skillIcon.getName().equals(coco)) {
					skillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(coco)));
				}
				skillIcon.setName(skillId);
				
				// 타입 아이콘 설정
				String typeName = "skill" + skillType;
				if (!skillTypeFrame.getName().equals(typeName)) {
					skillTypeFrame.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(typeName)));
				}
				skillTypeFrame.setName(typeName);
				
				// 레벨 표시
				levelLabel.setText("Lv " + level);
				
				// 설명 업데이트
				float currentValue = GameUtils.calcSkillValue(skillId, skillCategory, skillType, level, maxLevel, baseValue, growthValue);
				// The current value comes from calcSkillValue with level, max level, base and
				// growth; extraValue from index 9 is used only by category-3 descriptions.
				updateDescription(level, currentValue, extraValue);
				
				// 도움말 업데이트
				updateSkillInfo(levelTr, cost);
				
				// 레벨 상태에 따른 UI 업데이트
				if(level >= minLevel) {
					learnButton.setVisible(true);
					if(lockOverlay != null) {
						lockOverlay.setVisible(false);
					}
				} else {
					learnButton.setVisible(false);
					learnButton.setDisabled(true);
					
					// 잠금 오버레이 생성
					if(lockOverlay == null) {
						// Created on first need and kept; later calls only toggle its visibility
						// and refresh the text.
						lockOverlay = new Table();
						lockOverlay.setBackground(GameUtils.createColoredTexture(400, 80, new Color(0, 0, 0, 0.8f)));
						lockOverlay.setBounds(25, learnButton.getY() + 5, panel.getWidth() - 50, 80);
						panel.addActor(lockOverlay);
						
						// 잠금 레이블 설정
						lockLabel = new Label("", GameUtils.getSecondaryButtonStyle());
						lockLabel.setBounds(lockOverlay.getWidth() / 2 - 150, 0, 300, 80);
						lockLabel.setAlignment(1);
						lockOverlay.addActor(lockLabel);
					}
					
					lockOverlay.setVisible(true);
					lockLabel.setText(GameUtils.localizeWithArg("other.unlock.skillTr", Integer.toString(minLevel)));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void updateSkillInfo(int trLevel, String cost)  {
		// 도움말 패널 생성 (처음 한 번만)
		if (helpPanel == null) {
			helpPanel = new Table();
			helpPanel.setBounds(100, 140, 360, 120);
			panel.addActor(helpPanel);
			// 타이틀 텍스트 추가
			Label titleLabel = new Label(GameUtils.localize("other.learn.help"), GameUtils.getSecondaryButtonStyle());
			titleLabel.setBounds((helpPanel.getWidth() / 2) -100, helpPanel.getHeight()+26, 200, 20);
			titleLabel.setColor(Color.GRAY);
			titleLabel.setAlignment(1);
			helpPanel.addActor(titleLabel);
			
			Image line = new Image(GameUtils.getAtlas("gui").findRegion("line2"));
			line.setBounds(helpPanel.getWidth()/2 - 150, helpPanel.getHeight()+10,300, 7);
			helpPanel.addActor(line);		
			
			// 스킬 아이콘 이미지
			helpSkillIcon = new Image();
			helpSkillIcon.setName("");
			helpSkillIcon.setBounds(20, 5, 90, 90);
			helpPanel.addActor(helpSkillIcon);
			
			// 타입 아이콘
			typeIcon = new Image();
			typeIcon.setName("");
			typeIcon.setBounds(helpSkillIcon.getX()-5, helpSkillIcon.getY()-5, helpSkillIcon.getWidth()+10, helpSkillIcon.getHeight()+10);
			helpPanel.addActor(typeIcon);
			
			// 학습 횟수 레이블
			learnCountLabel = new Label("", GameUtils.getPanelButtonStyle());
			learnCountLabel.setBounds(helpSkillIcon.getX(), typeIcon.getY()+100, helpSkillIcon.getWidth(), 15);
			learnCountLabel.setAlignment(1);
			learnCountLabel.setFontScale(0.8f);
			helpPanel.addActor(learnCountLabel);
			
			// 무기 아이콘
			weaponIcon = new Image();
			weaponIcon.setName("");
			weaponIcon.setBounds(typeIcon.getX()+110, typeIcon.getY(), 100, 100);
			helpPanel.addActor(weaponIcon);
			
			//아이템 아이콘
			itemIcon = new Image();
			itemIcon.setName("");
			itemIcon.setBounds(weaponIcon.getX()+10, weaponIcon.getY()+10, 80, 80);
			helpPanel.addActor(itemIcon);
			
			// 경험치 레이블
			expLabel = new Label("", GameUtils.getPanelButtonStyle());
			expLabel.setBounds(weaponIcon.getX(), weaponIcon.getY()+100, weaponIcon.getWidth(), 15);
			expLabel.setAlignment(1);
			expLabel.setFontScale(0.8f);
			helpPanel.addActor(expLabel);
			
			// 등급 레이블
			gradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
			gradeLabel.setBounds(weaponIcon.getX(), weaponIcon.getY(), weaponIcon.getWidth(), 20);
			gradeLabel.setAlignment(1);
			gradeLabel.setFontScale(0.8f);
			helpPanel.addActor(gradeLabel);
			
			// 화폐 배경
			weaponBg = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
			weaponBg.setBounds(weaponIcon.getX()+110, 0, 100, 100);
			helpPanel.addActor(weaponBg);
			
			// 보석 아이콘
			gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
			gemIcon.setBounds(weaponBg.getX()+35, weaponBg.getY()+35, 30, 30);
			helpPanel.addActor(gemIcon);
			
			// 금액 레이블
			amountLabel = new Label("", GameUtils.getPanelButtonStyle());
			amountLabel.setBounds(gemIcon.getX(), weaponBg.getY(), gemIcon.getWidth(), 20);
			amountLabel.setAlignment(1);
			amountLabel.setFontScale(0.85f);
			helpPanel.addActor(amountLabel);
		}
		
		// 강화 비용 정보 파싱
		String[] array = cost.split(",");
		long gem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
		int reqGem = Integer.parseInt(array[0]);
		
		// 스킬 아이콘 설정
		if (!helpSkillIcon.getName().equals(skillId)) {
			helpSkillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillId)));
		}
		helpSkillIcon.setName(skillId);
		
		// 타입 아이콘 설정
		String skillTypeName = skillTypeFrame.getName();
		if (!typeIcon.getName().equals(skillTypeName)) {
			typeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillTypeName)));
		}
		typeIcon.setName(skillTypeName);
		
		// 무기 아이콘 및 경험치 정보 설정
		array = array[1].split(":");
		String weaponName = array[0];
		int needItem = Integer.parseInt(array[1]);
		String[] weaponData = GameData.getInstance().getWeaponMap().get(weaponName);
		int currentExp = 0;
		if (weaponData != null) {
			currentExp = Integer.parseInt(GameUtils.orEmptyString(weaponData[1]));
		}
		// 무기 이름에서 레벨 정보 추출하여 등급 표시
		int wIndex = Integer.parseInt(weaponName.substring(1, weaponName.length()));
		// The grade from that number picks the weapon-plus-grade frame region and the grade label
		// colour.
		int index = GameData.getInstance().getWeaponGrade(wIndex);
		if (!weaponIcon.getName().equals(index)) {
			weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + index)));
		}
		weaponIcon.setName(Integer.toString(index));
		
		if (!itemIcon.getName().equals(weaponName)) {
			itemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponName)));
		}
		itemIcon.setName(weaponName);
		
		// 등급 표시 및 색상 설정
		gradeLabel.setText(GameUtils.getReverseSlot(wIndex) + GameUtils.localize("other.garde"));
		gradeLabel.setColor(GameUtils.getColorByTier(index));
		
		// 이미 수련을 마친 경우
		if(trained>0) {
			learnCountLabel.setText("");
			expLabel.setText("");
			amountLabel.setText("");		
			learnButton.setDisabled(true);
			learnButton.setText(GameUtils.localize("other.skill.tr.finish"));
			return;
		}
		// Only one training step exists, so the count is shown against 1.
		learnCountLabel.setText(trLevel + " / 1");
		
		expLabel.setText(currentExp + " / " + needItem);
		
		// 보석 금액 및 색상 설정
		amountLabel.setText(GameUtils.formatLargeNumber(reqGem,6));
		// Green when the held gems cover the price, red otherwise.
		amountLabel.setColor(gem >= reqGem ? Color.GREEN : Color.RED);
		
	
		
		// 버튼 상태 설정
		learnButton.setText(GameUtils.localize("other.skill.tr"));
		// Enabled only when gems, training count and weapon experience all suffice, matching the
		// listener's check.
		if(gem >= reqGem && trLevel >= 1 && currentExp >= needItem) {
			learnButton.setDisabled(false);
		} else {
			learnButton.setDisabled(true);
		}
	}
	
	// 스킬 설명 업데이트
	public void updateDescription(int level, float currentValue, float extraValue) {
		// 스킬 카테고리에 따른 설명 업데이트
		if (skillCategory.equals("3") && !skillId.equals("heroSkillC20")) {
			// 특수 스킬 설명
			if (skillId.equals("heroSkillC2")) {
				// heroSkillC2 also passes the value from getSkillValue for the current level as a
				// third argument.
				float nextValue = GameData.getInstance().getSkillValue(level);
				descLabel.setText(GameUtils.localizeWithArgs3(
					"skill." + skillId + ".des2", 
					GameUtils.formatWithStyle(extraValue,"float1"),
					GameUtils.formatWithStyle(currentValue,"float1"),
					GameUtils.formatWithStyle(nextValue,"float1")
				));
			} else {
				// Other category-3 skills, apart from heroSkillC20, fill the extra and current
				// values; all remaining skills get only the current value.
				descLabel.setText(GameUtils.localizeWithArgs(
					"skill." + skillId + ".des2", 
					GameUtils.formatWithStyle(extraValue,"float1"),
					GameUtils.formatWithStyle(currentValue,"float1")
				));
			}
		} else {
			// 일반 스킬 설명
			descLabel.setText(GameUtils.localizeWithArg(
				"skill." + skillId + ".des2", 
				GameUtils.formatWithStyle(currentValue,"float1")
			));
		}
	}
	
	// 렌더링 메서드
	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		// The pop-up is drawn first so the effect appears on top of it.
		super.draw(spriteBatch, parentAlpha);	
			
		// 수련 이펙트 애니메이션 처리
		if(closing && effectAnim != null) {
			// Time advances by the frame delta only while closing is set, so the one-second effect
			// plays once per success.
			animTime += Gdx.graphics.getDeltaTime();
			if(!effectAnim.isAnimationFinished(animTime)) {
				// Drawn 320 pixels square, centered on the design width and placed relative to the
				// pop-up's y.
				spriteBatch.draw(effectAnim.getKeyFrame(animTime), 
					(Assets.designWidth / 2) - 160,
					getY() + 505, 
					320, 
					320);
			} else {
				// When the effect ends, showItem rereads the data so the panel switches to the
				// finished view, and a success dialog is added if the pop-up is still on a stage.
				closing = false;
				showItem(skillId);
				SoundManager.getInstance().playEffect("btnClick2");
				// 성공 메시지 표시
				DamageDialog dialog = GameUtils.getMessageDialog();
				dialog.showWeaponStage(GameUtils.localize("other.skill.tr"), Integer.toString(skillType), skillId, "",1.5f);
				if(getStage() != null) {
					getStage().addActor(dialog);
				}
			}
		}
	}
}
