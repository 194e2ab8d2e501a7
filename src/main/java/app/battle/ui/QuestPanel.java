/*
 * Draws the guide quest panel: a background, a reward gem with its amount, the quest text, a
 * progress count, and a short flash effect that replays about once a second. refreshQuest pulls
 * the current quest from GameData and fills the labels through setProgress, whose cached totals
 * also feed the quest text. draw picks the background from the effect's current frame, draws the
 * children, then advances and draws the effect.
 */
package app.battle.ui;

import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.asset.GameUtils;

public class QuestPanel extends Table {
    TextureRegion bgNormal, bgAnimated; 
    Animation<TextureRegion> effectAnimation; 
    float animTime = 0;                 
    public boolean highlighted = false;  
    public boolean animated = false;      
    /**
     * Last values shown by progressLabel; both start at 0.
     */
    int shownCurrent = 0, shownTotal = 0;
    float panelWidth, panelHeight;
    Image gemIcon;           
    Label amountLabel;       
    Label questLabel;        
    Label progressLabel;     

    public QuestPanel(int width, int height) {
        panelWidth = width;
        panelHeight = height;
        bgNormal = new TextureRegion(GameUtils.getAtlas("gui").findRegion("messageBg"));       
        bgAnimated = new TextureRegion(GameUtils.getAtlas("gui").findRegion("messageBg2"));   

        this.setTouchable(Touchable.enabled);

        gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
        gemIcon.setName("gem");
        gemIcon.setBounds(10, height/2-13, 28, 28);
        gemIcon.setTouchable(Touchable.disabled);
        addActor(gemIcon);

        amountLabel = new Label("", GameUtils.getPanelButtonStyle());
        amountLabel.setBounds(0, 9, 45, 20);
        amountLabel.setFontScale(0.75f);
        amountLabel.setAlignment(1);
        amountLabel.setTouchable(Touchable.disabled);
        addActor(amountLabel);

        questLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        questLabel.setBounds(48, 35,190, 20);
        questLabel.setAlignment(8);
        questLabel.setTouchable(Touchable.disabled);
        addActor(questLabel);
        // Wrapping is turned on only for languages other than "ko".
        if (!GameSave.getInstance().getLanguage().equals("ko")) questLabel.setWrap(true);

        progressLabel = new Label("", GameUtils.getPanelButtonStyle());
        progressLabel.setBounds(55, 10,40, 20);
        progressLabel.setFontScale(0.9f);
        progressLabel.setAlignment(8);
        progressLabel.setTouchable(Touchable.disabled);
        addActor(progressLabel);

        int spriteWidth = 4;
        int spriteHeight = 2;
        TextureRegion sheet = GameUtils.getAtlas("effect").findRegion("aeffect1"); 
        // The sheet is cut into 4 columns by 2 rows, and the first 7 cells are taken row by row.
        // The break ends the last row at its third cell, so the eighth cell is unused. At 0.065 s
        // a frame, the effect lasts 0.455 s.
        TextureRegion[][] sheetArr = sheet.split(sheet.getRegionWidth() / spriteWidth, sheet.getRegionHeight() / spriteHeight);
        TextureRegion[] spriteList = new TextureRegion[7];
        int spriteIdx = 0;
        for (int row = 0; row < spriteHeight; row++) 
            for (int col = 0; col < spriteWidth; col++) {
                spriteList[spriteIdx++] = sheetArr[row][col];
                if (spriteIdx >= 7) 
                    break;
            }

        effectAnimation = new Animation<TextureRegion>(0.065f, spriteList);
        animated = true;
    }

    public void refreshQuest() {
        int[] questData = GameData.getInstance().getGuideQuest();
        String questKey = GameData.getInstance().getGuideQuestId(); 
        // setProgress runs first because the QM10t and QM10p texts below read shownTotal, which it
        // updates. questData[1] is the progress target and questData[2] the gem reward.
        setProgress(GameData.getInstance().getTutorialProgress(), questData[1]);

        if (questKey.equals("QM10t")) 
            questLabel.setText(GameUtils.localizeWithArg(("quest." + questKey), Integer.toString(shownTotal)));
        else if (questKey.equals("QM10p")) 
            questLabel.setText(GameUtils.localizeWithArg(("quest." + questKey), GameUtils.localize(("promotion" + shownTotal))));
        else 
            questLabel.setText(GameUtils.localize(("quest." + questKey)));
        
        // Font scale depends on the quest key and the language. Keys not listed fall back to 1.0
        // for "ko" and 0.94 otherwise.
        if (GameSave.getInstance().getLanguage().equals("ko")) {
            if (questKey.equals("QM0") || questKey.equals("QM10t")) 
                questLabel.setFontScale(0.96f);
            else 
                questLabel.setFontScale(1.0f);
        } else {
            if (questKey.equals("QM0") || questKey.equals("QM12k") || questKey.equals("QM11a2") || questKey.equals("QM12ht") || questKey.equals("QM12h") || questKey.equals("QM12u") || questKey.equals("QM12p")) 
                questLabel.setFontScale(0.9f);
            else if (questKey.equals("QM10p") || questKey.equals("QM10t") || questKey.equals("QM12dg")) 
                questLabel.setFontScale(0.84f);
            else if (questKey.equals("QM10r") || questKey.equals("QM14t") || questKey.equals("QM12wso") || questKey.equals("QM12wco")) 
                questLabel.setFontScale(0.78f);    
            else 
                questLabel.setFontScale(0.94f);
        }

        String gemIcon2 = GameData.getInstance().getGemIconKey();
        int quantity = questData[2];
        if (!gemIcon.getName().equals(gemIcon2)) 
            gemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gemIcon2)));
        gemIcon.setName(gemIcon2);
        // Amounts of 10000 or more drop the "x" prefix and shrink: 500 shows "x500" at 0.75, while
        // 12000 shows "12000" at 0.7.
        if (quantity >= 10000) {
            amountLabel.setText(quantity);
            amountLabel.setFontScale(0.7f);
        } else {
            amountLabel.setText(("x" + quantity));
            amountLabel.setFontScale(0.75f);
        }
    }

    public void setProgress(int current, int max) {
        // The text is rebuilt only on a change, so a first call with 0 and 0 leaves the label
        // empty.
        if (shownCurrent != current || shownTotal != max) 
            progressLabel.setText((current + (" / " + max)));

        shownCurrent = current;
        shownTotal = max;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (animated) {
            int curFrame = effectAnimation.getKeyFrameIndex(animTime);
            // The second background shows for frame indices 2 to 5. Frames 0 and 1 use the normal
            // one, as does the last frame, 6, which the index stays on once the effect ends.
            if (curFrame <= 1 || curFrame >= 6) 
                batch.draw(bgNormal, this.getX(), this.getY(), panelWidth, panelHeight); 
            else 
                batch.draw(bgAnimated, this.getX(), this.getY(), panelWidth, panelHeight); 
        } else 
            batch.draw(bgNormal, this.getX(), this.getY(), panelWidth, panelHeight);

        super.draw(batch, parentAlpha); 

        if (animated) {
            // Time advances only while GameUtils.paused is false. Otherwise the effect holds
            // its current frame.
            if (!GameUtils.paused) 
                animTime += Gdx.graphics.getDeltaTime(); 

            // The effect is drawn for its first 0.455 s. After that nothing is drawn until
            // animTime reaches 1.0, when it restarts, so one cycle takes about a second.
            if (!effectAnimation.isAnimationFinished(animTime)) 
                batch.draw(effectAnimation.getKeyFrame(animTime, true), this.getX() + 1, this.getY() + 12, 45, 45);
            else if (animTime >= 1.0f) 
                animTime = 0; 
        }
    }
}
