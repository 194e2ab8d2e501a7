/*
 * Draws a 25 by 25 notice icon inset 7.5 into a 40 by 40 area and, while animating is set, a short
 * effect under it that repeats with a pause. The constructor cuts the effect frames from one atlas
 * region, and draw advances their clock only while the game is not paused.
 */
package app.battle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import app.asset.GameUtils;

public class NoticeActor extends Actor {
    /**
     * Kept apart from Actor's own name; the constructor does not call setName, so getName does not
     * return this value.
     */
    public String name;
    TextureRegion noticeIcon;    

    Animation<TextureRegion> animation;
    public boolean animating = false;
    float animTime = 0.0f;

    public NoticeActor(String name) {
        this.name = name;        
        TextureRegion effect = GameUtils.getAtlas("effect").findRegion("aeffect1");
        // The region is a sheet of 4 columns by 2 rows. Cells are taken row by row, and the eighth
        // cell is skipped once 7 frames are filled.
        int width = effect.getRegionWidth() / 4;
        int height = effect.getRegionHeight() / 2;
        TextureRegion[][] tmp = effect.split(width, height);
        int index = 0;
        TextureRegion[] frames = new TextureRegion[1 * 7];

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
                frames[index++] = tmp[i][j];
                if (index >= 7)
                    break;
            }
        }
        animation = new Animation<TextureRegion>(0.09f, frames);

        // get notice
        TextureAtlas uiAtlas = GameUtils.getAtlas("icon");
        noticeIcon = new TextureRegion(uiAtlas.findRegion("notice_icon"));

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // draw icon
        if (animating) {
            // Time advances only while the game is not paused. While paused, the effect freezes on its
            // current frame.
            if (GameUtils.paused == false)
                animTime += Gdx.graphics.getDeltaTime();

            // Seven frames at 0.09 seconds run out at 0.63. From then until 0.9 nothing is drawn,
            // and the first frame at or past 0.9 resets the clock, giving a cycle of about 0.9
            // seconds with a gap of about 0.27.
            if (animation.isAnimationFinished(animTime) == false) {
                TextureRegion keyframe = animation.getKeyFrame(this.animTime, true);
                batch.draw(keyframe, this.getX(), this.getY(), 40, 40);
            } else if (animTime >= 0.9f) {
                animTime = 0f;
            }
        }

        // The icon is drawn last, so it sits over the effect whether or not animating is set.
        batch.draw(noticeIcon, this.getX() + 7.5f, this.getY() + 7.5f, 25, 25);
    }

}
