package app.grow;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.SoundManager;

/**
 * 진화 탭 전용 유틸 함수들을 담은 클래스 <br>
 */
public class PromotionScreen extends Table {

    /**
     * 패널 자신의 위치와 크기를 정하고 공용 배경을 까는 함수
     */
    public void addTopBanner(int h) {
        setBounds(0, 90f, Assets.designWidth, h);
        setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_bg")));
    }

    public void addDropbox(int y) {
        Actor dropbox = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
        // Fixed width 720, unlike the banner, which follows Assets.designWidth.
        dropbox.setBounds(0, y, 720, 70);
        addActor(dropbox);
    }

    public void addDivider(int y) {
        Actor line = new Image(GameUtils.getAtlas("gui").findRegion("line"));
        line.setBounds(0, y, 720, 4);
        addActor(line);
    }
    
    /**
     * Null until initPassRewards runs; nothing else here sets it.
     */
    protected ImageTextButton.ImageTextButtonStyle passRewardState;
    protected ImageButton panelGroup;

    public void initPassRewards() {
        passRewardState = new ImageTextButton.ImageTextButtonStyle();
        passRewardState.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        passRewardState.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
        passRewardState.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));
        // f holds the same drawable object as b, so both show the dim background.
        passRewardState.checked = passRewardState.down;
    }

    public void resetState() {
        GameUtils.clearOverlayActors();
        remove();
    }

    /**
     * Every c0 call clears overlays first, not only resetState, so resetState clears them twice.
     */
    @Override
    public boolean remove() {
        GameUtils.clearOverlayActors();
        return super.remove();
    }

    /**
     * MainScreen calls this before it adds the page to the stage; overlay effects left over from
     * the page shown before are cleared.
     */
    public void prepare() {
        GameUtils.clearOverlayActors();
    }

    /**
     * The tab page hook MainScreen calls after adding the page; subclasses refresh their content
     * after this click sound.
     */
    public void refresh() {
        SoundManager.getInstance().playEffectVolume("uiClick1");
    }
}
