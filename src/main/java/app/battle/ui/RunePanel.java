/*
 * Shows eight artifact icons on a ring over a rune background, each with a level label, plus the
 * current rune step, its bonus text and two effect animations. The constructor reads the saved
 * step and each artifact's record to choose icon art and level text, and refresh re-reads the step
 * to swap the icons and texts. draw places and draws everything by hand each frame on the animTime
 * clock.
 */
package app.battle.ui;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 유물 룬 패널
 * 8개 유물 슬롯 + 룬 단계 효과 연출
 */
public class RunePanel extends Table {
	public final int maxLevel = 100;

	// instantiate [] arrays with a fixed size
 
	Image[] artifactIcons = new Image[8];
	/**
	 * artifactIcons, levelLabels and artifactKeys share indexes; the constructor reads
	 * artifactKeys[0..7], so that array needs at least eight entries.
	 */
	Label[] levelLabels = new Label[8];

	TextureRegion background = null;
	Label stepLabel, effectLabel;
	Animation<TextureRegion> glowAnim, burstAnim;
	Image runeEffectIcon;
	public float animTime = 0;
	public boolean animating = false;
	public int runeStep = 0;
	public String[] artifactKeys = GameData.getInstance().artifactKeys;

	/**
	 * 이미지, 텍스트 셋팅
	 */
    public RunePanel() {    
    	// Nine effect214 frames with indexes 1 to 9, at 0.06 s each, make a 0.54 s glow that draw
    	// plays once as animTime grows.
    	TextureAtlas atlas = GameUtils.getAtlas("effect");
    	TextureRegion[] keyFrames = new TextureRegion[9]; 		
		for (int i = 0; i < keyFrames.length; i++) {
			keyFrames[i] = atlas.findRegion("effect214", i + 1);
		}
		glowAnim = new Animation<TextureRegion>(0.06f, keyFrames); 
		
		// background 이미지
		background = new TextureRegion(GameUtils.getAtlas("icon").findRegion("runeBg"));
		setSize(270, 270);
	
		// 현재 룬 단계
		runeStep = Integer.parseInt(GameSave.getInstance().getValueOr("runeStep", "0"));
		
	
		// 각 artifact 이미지 셋팅
		for(int j = 0; j<artifactIcons.length; j++) {
			String levelName = artifactKeys[j];
			String [] runeInfo = GameData.getInstance().getRecord(levelName);
			int level = GameUtils.parseIntSafe(runeInfo[1]);
			// The icon art suffix is runeStep + 1 capped at 6: step 0 uses suffix 1, step 4 uses
			// 5, and step 5 or higher uses 6.
			int iconLevel = runeStep+1>6 ? 6 : runeStep+1;
			artifactIcons[j] = new Image(GameUtils.getAtlas("artifact").findRegion(artifactKeys[j] + iconLevel));
			artifactIcons[j].setSize(70, 70);
			// 위에 해당 레벨 라벨
			levelLabels[j] = new Label("Lv "+level, GameUtils.getPanelButtonStyle());
			levelLabels[j].setAlignment(1); // 가운데 정렬
			levelLabels[j].setSize(70, 10);
			levelLabels[j].setFontScale(0.9f);

		}

	
			
		stepLabel = new Label(GameUtils.localizeWithArg("other.runeStep.des", Integer.toString(runeStep)), GameUtils.getPrimaryButtonStyle());
		stepLabel.setSize(200, 30);
		stepLabel.setAlignment(1);
		stepLabel.setFontScale(1.1f);
		stepLabel.setColor(Color.TAN);
		double updateVal = GameUtils.calcSkillBonus("runeStep", "runeStep", runeStep);
		effectLabel = new Label(GameUtils.localizeWithArg("other.runeStep.des2", 
				GameUtils.formatWithStyle(updateVal, "float1")), GameUtils.getSecondaryButtonStyle());
		effectLabel.setSize(200, 15);
		effectLabel.setAlignment(1);
		effectLabel.setFontScale(0.9f);
		
		runeEffectIcon = new Image(GameUtils.getAtlas("icon").findRegion("runeEffect"));
		runeEffectIcon.setBounds(0, 0, 50, 50);
		
		TextureRegion[] burstKeyFrames = new TextureRegion[15]; 		
		for (int i = 0; i < burstKeyFrames.length; i++) {
			burstKeyFrames[i] = atlas.findRegion("effect41", i + 1);
		}
		burstAnim = new Animation<TextureRegion>(0.06f, burstKeyFrames); 
    }
    

    /**
     * 아직 업그레이드 가능한 아티팩트 인덱스 찾기
     * 업그레이드 불가 상태면 -1, 끝까지 찾지 못하면 max레벨 달성 유물이 있을 때 -2 아니면 0
     */
    public int findFirstUnfinished() {
    	// Walks the artifacts in order and skips any whose level has reached its cap in
    	// runeInfo[2], but remembers that one was seen. It returns the first artifact that is at
    	// level 0, below the previous uncapped level, or after a capped one. For example, levels
    	// 5, 5, 3 with cap 10 return 2; a capped artifact followed by level 4 returns 1; all
    	// capped returns -2; all equal, above 0 and uncapped returns 0.
    	if(GameData.getInstance().isRuneStepReady()) return -1;
    	boolean maxValid = false;
    	int prevLevel = 0;
    	
        for(int i = 0; i < artifactKeys.length; i++) {
            String levelName = artifactKeys[i];
            String runeInfo[] = GameData.getInstance().getRecord(levelName);
            int level = GameUtils.parseIntSafe(runeInfo[1]);
            if(level >= Integer.parseInt(runeInfo[2])) {
            	maxValid = true;
            	continue;
            }else if(level < prevLevel || level == 0 || maxValid) {
            	return i;
            }else {
            	prevLevel = level;
            }
        }
        return maxValid ? -2 : 0;
    }

	public Actor getArtifact(int i) {
		return artifactIcons[i];
	}
	public String getArtifactKey(int i) {
		return artifactKeys[i];
	}
	public Label getLevelLabel(int i) {
		return levelLabels[i];
	}
	/**
	 * runeStep 및 아티팩트 아이콘 새로고침
	 */
	public void refresh() {
		// Unlike the constructor, this read has no default, so a runeStep value must already be
		// saved. Icons change only for steps below 7.
		int curRuneStep = Integer.parseInt(GameSave.getInstance().getValue("runeStep"));
		if(curRuneStep < 7) {
			int iconLevel = curRuneStep+1>6 ? 6 : curRuneStep+1;
			for(int j = 0; j<artifactIcons.length; j++) {
				artifactIcons[j].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("artifact").findRegion(artifactKeys[j] + iconLevel)));
			}
		}
		// The bonus text is rebuilt only when the step has changed, so this comparison must run
		// before runeStep is overwritten.
		if(runeStep != curRuneStep) {
			effectLabel.setText(GameUtils.localizeWithArg("other.runeStep.des2", 
					GameUtils.formatWithStyle(GameUtils.calcSkillBonus("runeStep", "runeStep", curRuneStep), "float1")));
		}
		runeStep = curRuneStep;
		stepLabel.setText(GameUtils.localizeWithArg("other.runeStep.des", Integer.toString(curRuneStep)));
	}
	
	/**
	 * 각 아이템 출력 (8개 이미지 위치 조정)
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// background
		batch.draw(background, getX(), getY(), getWidth(), getHeight());
		
		if(!GameUtils.paused)
			animTime +=Gdx.graphics.getDeltaTime();
		if (!glowAnim.isAnimationFinished(animTime)) {
			// animating is true only while the one-shot glow is still playing.
			animating = true;
			batch.draw(glowAnim.getKeyFrame(animTime), 
					getX() + getWidth()/2 - 185, getY() + getWidth()/2 - 175, 360, 360);
		}
		else {
			animating = false;
		}
		
		// Icons and labels are drawn before the positioning below, so each draw call uses the
		// positions set during the previous one.
		int i = 0;
		// 각 artifact
		while(true) {
			artifactIcons[i].draw(batch, parentAlpha);
			levelLabels[i].draw(batch, parentAlpha);
			if(++i >= artifactIcons.length) break;
		}
		// Slots go clockwise from the top: 0 top, 1 upper right, 2 right, 3 lower right, 4 bottom,
		// 5 lower left, 6 left, 7 upper left. With width 270, slot 0 sits at x + 100, which
		// centres its 70-wide icon. Labels sit 75 units above the icon for slots 0, 1, 2, 6 and 7,
		// and 15 units below it for slots 3, 4 and 5.
		artifactIcons[0].setPosition(getX()+(getWidth()/2 - 35), getY() + getHeight() - 45);
		levelLabels[0].setPosition(artifactIcons[0].getX(), artifactIcons[0].getY() + 75);
		
		artifactIcons[1].setPosition(getX()+(getWidth()/2 + 55), getY() + getHeight() - 80);
		levelLabels[1].setPosition(artifactIcons[1].getX(), artifactIcons[1].getY() + 75);
		
		artifactIcons[2].setPosition(getX()+(getWidth()/2 + 90), getY() + getHeight() - 165);
		levelLabels[2].setPosition(artifactIcons[2].getX() + 20, artifactIcons[2].getY() + 75);
		
		artifactIcons[3].setPosition(artifactIcons[1].getX(), getY() + getHeight() - 250);
		levelLabels[3].setPosition(artifactIcons[3].getX(), artifactIcons[3].getY() - 15);
		
		artifactIcons[4].setPosition(artifactIcons[0].getX(), getY() + getHeight() - 290);
		levelLabels[4].setPosition(artifactIcons[4].getX(), artifactIcons[4].getY() - 15);
		
		artifactIcons[5].setPosition(getX() + 10, artifactIcons[3].getY());
		levelLabels[5].setPosition(artifactIcons[5].getX(), artifactIcons[5].getY() - 15);
		
		artifactIcons[6].setPosition(getX() - 25, artifactIcons[2].getY());
		levelLabels[6].setPosition(artifactIcons[6].getX() - 20, artifactIcons[6].getY() + 75);
		
		artifactIcons[7].setPosition(artifactIcons[5].getX(), artifactIcons[1].getY());
		levelLabels[7].setPosition(artifactIcons[7].getX(), artifactIcons[7].getY() + 75);

		stepLabel.draw(batch, parentAlpha);
		// When the step is above 0, the step label is raised 7 units to make room for the bonus
		// text, and the centre icon with its looping burst appears.
		if(runeStep > 0) {
			stepLabel.setPosition(getX()+getWidth()/2 - 100, getY() + getHeight() + 77);
			effectLabel.setPosition(getX()+getWidth()/2 - 100, getY() + getWidth() + 57);
			effectLabel.draw(batch, parentAlpha);
			runeEffectIcon.setPosition(getX()+getWidth()/2 - 20.5f, getY() + getWidth()/2 - 23);
			runeEffectIcon.draw(batch, parentAlpha);

			batch.draw(burstAnim.getKeyFrame(animTime, true), 
					runeEffectIcon.getX() - 24, runeEffectIcon.getY() - 18, 90, 90);
		}else{
			stepLabel.setPosition(getX()+getWidth()/2 - 100, getY() + getHeight() + 70);
		}
		
		// manually
		super.draw(batch, parentAlpha);
	}
}
