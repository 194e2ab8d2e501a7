/*
 * Shows one monster as a looping idle animation, optionally drawn over a looping aura. loadMonster
 * reads the frame name, frame count, size and rect from GameData by resource key, builds the
 * animations, then scales and places the actor. draw advances a single timer that drives both
 * animations. auraLevel must be set before loadMonster, because the aura animation is built only
 * there.
 */
package app.battle.ui;

import com.badlogic.gdx.utils.JsonValue;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import app.asset.GameUtils;

public class MonsterSprite extends Actor {
    Animation<TextureRegion> idleAnim; 
    Animation<TextureRegion> auraAnim; 
    JsonValue monsterData;
    String animState = "idle";
    boolean marked = false;
    /**
     * The comma-separated rect entries from the data overwrite these defaults in order; the string
     * may hold at most ten entries, and afterward only rect[0] is read, as offsetX.
     */
    int[] rect = {30, 30, 5, -10, 100, 100, 60, 60, 0, 0};
    int offsetX = 0;
    int offsetY = 0;
    int frameIndex = 0;
    float animTime = 0;
    public int auraLevel = 0;

    public MonsterSprite() {
        // The name stays empty until loadMonster sets the id, which draw uses to size the aura.
        setName("");
    }

    public void loadMonster(String id, String resKey, float x, float y) {
        setName(id);

        monsterData = GameData.getInstance().monsterData.get(resKey);
        String idleName = monsterData.getString("idle");
        int frameCnt = monsterData.getInt("idleCnt");
        int idleW = monsterData.getInt("width");
        int idleH = monsterData.getInt("height");
        String[] rectStr = (monsterData.getString("rect")).split(",");
        for (int i = 0; i < rectStr.length; i++) {
            rect[i] = Integer.parseInt(rectStr[i]);
        }
        offsetX = rect[0];
        // draw lowers the idle frames by offsetY.
        offsetY = 20; 

        if (resKey.equals("pro_monster1")) 
            offsetY = 20;
        else 
            offsetY = 20;

        TextureAtlas atlas = GameUtils.getAtlasInFolder("monster/promoIdle", "promoIdle");
        TextureRegion[] idleRegions = new TextureRegion[frameCnt];
        for (int i = 0; i < frameCnt; i++) {
            idleRegions[i] = atlas.findRegion(idleName, i);
        }

        // Each sprite gets a random frame duration, so monsters loaded together do not animate in
        // step.
        float delta = MathUtils.random(0.056f, 0.066f);
        idleAnim = new Animation<TextureRegion>(delta, idleRegions);

        // Each key picks a scale and a vertical shift; e.g. the default case turns a 200 by 160
        // frame into 170 by 136. x is moved left by offsetX, which draw adds back when placing the
        // aura.
        int w = 0, h = 0;
        float px = 0, py = 0;
        if (resKey.equals("pro_monster11")) {
            w = (int) (idleW * 0.75f);
            h = (int) (idleH * 0.75f);

            px = x - offsetX;
            py = y - 20;
        } else if (resKey.equals("pro_monster10")) {
            w = (int) (idleW * 0.85f);
            h = (int) (idleH * 0.85f);

            px = x - offsetX;
            py = y - 10;
        } else if (resKey.equals("monster8_idle") || resKey.equals("pro_monster9")) {
            w = (int) (idleW * 0.82f);
            h = (int) (idleH * 0.82f);

            px = x - offsetX;
            py = y - 5;
        } else if (resKey.equals("pro_monster2") || resKey.equals("pro_monster4")){
            w = (int) (idleW * 0.9f);
            h = (int) (idleH * 0.9f);

            px = x - offsetX;
            py = y;
        } else {
            w = (int) (idleW * 0.85f);
            h = (int) (idleH * 0.85f);

            px = x - offsetX;
            py = y;
        }

        this.setPosition(px, py);
        this.setSize(w, h);

        if (auraLevel >= 1) {
            // The aura region is split into 8 columns by 4 rows and read row by row into 32 frames
            // of 0.05 s each, a 1.6 s loop.
            TextureRegion[] auraRegions = new TextureRegion[32];
            int cnt = 0;
            TextureRegion wholeAuraImage = GameUtils.getAtlas("effect").findRegion("Aura30R");
            TextureRegion[][] auraImages = wholeAuraImage.split(wholeAuraImage.getRegionWidth()/8, wholeAuraImage.getRegionHeight()/4); 
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 8; j++) {
                    auraRegions[cnt++] = auraImages[i][j];
                }
            }
            auraAnim = new Animation<TextureRegion>(0.05f, auraRegions);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        animTime += Gdx.graphics.getDeltaTime();

        if (auraLevel >= 1 && auraAnim != null) { // 광채
            // The aura's offset and size depend on the id passed to loadMonster. The aura is drawn
            // first, so the idle frame covers it.
            if ("11".equals(this.getName())) 
                batch.draw(auraAnim.getKeyFrame(animTime, true), this.getX() - 50 + offsetX , this.getY() - 10 , 220, 220);
            else if ("14".equals(this.getName())) 
                batch.draw(auraAnim.getKeyFrame(animTime, true), this.getX() - 66 + offsetX , this.getY() - 15 , 240, 240);
            else if ("16".equals(this.getName())) 
                batch.draw(auraAnim.getKeyFrame(animTime, true), this.getX() - 70 + offsetX , this.getY() - 15 , 260, 260);
            else if ("17".equals(this.getName()) || "18".equals(this.getName()) || "19".equals(this.getName()) || "20".equals(this.getName())) 
                batch.draw(auraAnim.getKeyFrame(animTime, true), this.getX() - 70 + offsetX , this.getY() - 10 , 260, 260);
            else 
                batch.draw(auraAnim.getKeyFrame(animTime, true), this.getX() - 60 + offsetX , this.getY() - 15 , 240, 240);
        }

        if (idleAnim != null) 
            batch.draw(idleAnim.getKeyFrame(animTime, true), this.getX(), this.getY() - offsetY , this.getWidth(), this.getHeight());
    }
}
