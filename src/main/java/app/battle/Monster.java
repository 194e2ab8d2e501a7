/*
 * Configures a generic battle monster from its attackInfo entry, building or reusing its
 * animations and laying out its hit box. setUnitType reads frame counts, sizes, a comma-separated
 * rect list and sprite-sheet settings. When determined is set, it cuts frames from the monster
 * atlas and stores each animation in GameUtils.soundCache under a name prefix plus unitId, so
 * later monsters with the same id reuse them. initialize copies the rect values into offsets,
 * bounds size, spawn and anchor points, so the parsed values apply only if setUnitType ran first.
 * getSettings places bounds for the current facing.
 */
package app.battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.enemy.Hero;

import app.sound.BattleStage;

import com.badlogic.gdx.utils.Array;

import app.asset.GameUtils;

public class Monster extends BattleUnit {

    /**
     * Ten hit-box settings read by initialize, in this order: flipped offset, facing offset,
     * attackRange, bar-height adjustment, bounds width and height, spawnX, spawnY, anchorX,
     * anchorY. setUnitType overwrites them from the config, so these defaults apply only if
     * initialize runs first.
     */
    int[] rect = new int[]{30, 30, 5, -10, 60, 60, 0 ,0 ,0 ,0};

    public Monster() {
        super();
    }

    @Override
    public Rectangle getSettings() {
        // Centres bounds on the sprite, shifts it left by the offset for the current facing and
        // raises it by attackRange. Example: x 100, width 200 and facingOffset 30 give a left edge
        // at 100 + 100 - 30 = 170. The same bounds object is moved and returned on each call.
        if (facingLeft) {
            bounds.setPosition(getX() + getWidth() / 2f - flippedOffset, getY() + attackRange);
        } else {
            bounds.setPosition(getX() + getWidth() / 2f - facingOffset, getY() + attackRange);
        }
        return bounds;
    }

    @Override
    public void initialize(char position, BattleStage battle, Array<Hero> sources) {
        super.initialize(position, battle, sources);
        // specialCount holds the hitCnt frame count from setUnitType; a monster with no such
        // frames has invincible cleared here.
        if (specialCount <= 0) invincible = false;
        // The two runeBoss ids do not flash. Every other id flashes unless the empty-id block
        // below turns flashing off.
        if (unitId.equals("runeBoss1") || unitId.equals("runeBoss2")) {
            flashing = false;
        } else flashing = true;
        flippedOffset = rect[0];
        facingOffset = rect[1];
        attackRange = rect[2];
        // barHeight is relative to the current height, so getHeight() must already hold the
        // monster's size; a height of 120 with rect[3] at -10 gives 110.
        barHeight = getHeight() + rect[3];
        bounds.setSize(rect[4], rect[5]);
        spawnX = rect[6];
        spawnY = rect[7];
        anchorX = rect[8];
        anchorY = rect[9];

        // An empty unitId replaces every rect-derived value except the bounds size with fixed
        // numbers, and turns flashing off.
        if (unitId.equals("")) {
            flippedOffset = 65f;
            facingOffset = 0f;
            attackRange = 15f;
            barHeight = getHeight() - 130f;
            spawnX = -85f;
            spawnY = -16f;
            anchorX = 0;
            anchorY = 0;
            flashing = false;
        }
        // Label width depends on unitType: 180 for 'T', a random whole number from 180 to 240 for
        // 'B', from 40 to 120 for 'M', otherwise from 40 to 80. MathUtils.random includes both
        // bounds. The height is always 140.
        labelBounds.setSize(unitType == 'T' ? 180f : unitType == 'B' ? MathUtils.random(180, 240) : unitType == 'M' ? MathUtils.random(40, 120) : MathUtils.random(40, 80), 140f);
        moveSpeed = offsetY;
    }

    @Override
    public void setUnitType(String unitId, String unitType) {
        // Everything below reads attackInfo and this.unitType as they stand after the base
        // setUnitType.
        super.setUnitType(unitId, unitType);
        String atlasName = attackInfo.getString("atlas");

        String idle = attackInfo.getString("idle");
        String walk = attackInfo.getString("walk");
        String attack = attackInfo.getString("attack");
        String attack2 = attackInfo.getString("attack2");
        String die = attackInfo.getString("die");
        // The "hit" entry names the frames stored in deathAnim and counted by specialCount, while
        // "die" feeds hitAnim with skillCount frames.
        String death = attackInfo.getString("hit");

        // Frame counts per action: idle into comboCount, walk into chainCount, attack into
        // rangeCount, the second attack into spawnCount, die into skillCount and hit into
        // specialCount. A count of 0 skips that animation below, except idle, which is always
        // built.
        comboCount = attackInfo.getInt("idleCnt");
        chainCount = attackInfo.getInt("walkCnt");
        rangeCount = attackInfo.getInt("attackCnt");
        spawnCount = attackInfo.getInt("attackCnt2");

        skillCount = attackInfo.getInt("dieCnt");
        specialCount = attackInfo.getInt("hitCnt");
        boolean resize = attackInfo.getBoolean("isSize");
        facingLeft = attackInfo.getBoolean("isWay");

        // Stop frames default to 0 when the key is absent.
        if (attackInfo.has("aFrame")) attackStopFrame = attackInfo.getInt("aFrame");
        else attackStopFrame = 0;

        // Boss units take aFrame2 only when it is present; among the other units only boarWarrior
        // reads it, and every other id gets 0.
        if (this.unitType == 'B') {
            if (attackInfo.has("aFrame2")) attack2StopFrame = attackInfo.getInt("aFrame2");
            else attack2StopFrame = 0;
        } else {
            if (unitId.equals("boarWarrior")) attack2StopFrame = attackInfo.getInt("aFrame2");
            else attack2StopFrame = 0;
        }

        // Sprite, frame and draw sizes all start from width and height. aw and ah replace the
        // frame size; dw and dh replace the draw size only for ids starting with wboar that also
        // define aw.
        spriteWidth = attackInfo.getInt("width");
        spriteHeight = attackInfo.getInt("height");
        frameWidth = spriteWidth;
        frameHeight = spriteHeight;
        drawWidth = frameWidth;
        drawHeight = frameHeight;

        if (attackInfo.has("aw")) {
            frameWidth = attackInfo.getInt("aw");
            frameHeight = attackInfo.getInt("ah");
            if (unitId.startsWith("wboar")) {
                if (attackInfo.has("dw")) {
                    drawWidth = attackInfo.getInt("dw");
                    drawHeight = attackInfo.getInt("dh");
                }
            }
        }

        // Scale factor: 1.2 for boss3, 1.6 for boss43, 1.7 for boss30 and boss44, 1.5 for other
        // boss ids and 1.4 for everything else. Each size is truncated after scaling, so width 75
        // on a plain boss becomes (int) 112.5 = 112.
        if (resize) {
            float sizeRatio;
            if (unitId.startsWith("boss")) {
                if (unitId.equals("boss3")) sizeRatio = 1.2f;
                else if (unitId.equals("boss43")) sizeRatio = 1.6f;
                else if (unitId.equals("boss30") || unitId.equals("boss44")) sizeRatio = 1.7f;
                else sizeRatio = 1.5f;
            } else sizeRatio = 1.4f;

            spriteWidth = (int) (spriteWidth * sizeRatio);
            spriteHeight = (int) (spriteHeight * sizeRatio);
            frameWidth = (int) (frameWidth * sizeRatio);
            frameHeight = (int) (frameHeight * sizeRatio);
            drawWidth = (int) (drawWidth * sizeRatio);
            drawHeight = (int) (drawHeight * sizeRatio);
        }
        String[] rects;
        // Boss units with a rectBoss entry use it instead of rect. They also get powerScale 50 for
        // fireWorm or lightningGod1Boss and 30 otherwise; powerScale is not touched on the rect
        // path.
        if (this.unitType == 'B' && attackInfo.has("rectBoss")) {
            rects = attackInfo.getString("rectBoss").split(",");
            powerScale = unitId.equals("fireWorm") || unitId.equals("lightningGod1Boss") ? 50f : 30f;
        } else rects = attackInfo.getString("rect").split(",");
        // rect is zeroed first, so a shorter list leaves the missing trailing slots at 0 rather
        // than at earlier values; "20,20,5" sets the first three and zeroes the rest. A list
        // longer than ten throws ArrayIndexOutOfBoundsException, and any entry that is not a bare
        // integer, including one with spaces, throws NumberFormatException.
        for (int i = 0; i < rect.length; i++) {
            rect[i] = 0;
        }
        for (int i = 0; i < rects.length; i++) {
            rect[i] = Integer.parseInt(rects[i]);
        }

        // Animations are loaded only when determined is set; otherwise the animation fields and
        // bounds are left as they were.
        if (determined) {
            // Whether the idle animation is in the cache decides if every animation is built or
            // every one is fetched. The idle entry is therefore stored together with the others at
            // the end of the build branch.
            Animation<TextureRegion> animation = GameUtils.soundCache.get(idleName + unitId);

            if (animation == null) {
                TextureAtlas atlas = GameUtils.getMonsterAtlas(atlasName);
                boolean index = attackInfo.getBoolean("isIndex");
                // isSplit defaults to false, in which case frames are looked up as separate
                // regions instead of being cut from one sheet.
                boolean splitSheet = attackInfo.getBoolean("isSplit", false);

                TextureRegion[] textures = new TextureRegion[comboCount];
                if (splitSheet) {
                    // By default the sheet is one row of comboCount cells. idleSplit
                    // "cols,rows,row" takes comboCount cells from that one row; "4,3,1" takes the
                    // first comboCount cells of the middle row. idleSplit2 "cols,rows" takes every
                    // cell, row by row, which needs comboCount to be at least cols × rows; any
                    // remaining slots stay null.
                    int cols = comboCount, rows = 1, idx = 0;
                    int row = 0, numRows = 1, perRow = comboCount;
                    if (attackInfo.has("idleSplit")) {
                        String[] values = attackInfo.getString("idleSplit").split(",");
                        cols = Integer.parseInt(values[0]);
                        rows = Integer.parseInt(values[1]);
                        row = Integer.parseInt(values[2]);
                        numRows = row + 1;
                    } else if (attackInfo.has("idleSplit2")) {
                        String[] values = attackInfo.getString("idleSplit2").split(",");
                        cols = Integer.parseInt(values[0]);
                        rows = Integer.parseInt(values[1]);
                        numRows = rows;
                        perRow = cols;
                    }
                    TextureRegion region = atlas.findRegion(idle);
                    TextureRegion[][] tmp = region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows);
                    for (int i = row; i < numRows; i++)
                        for (int j = 0; j < perRow; j++)
                            textures[idx++] = tmp[i][j];
                } else {
                    int i = 0;
                    while (i < comboCount) {
                        // With isIndex the atlas lookup passes the name and the index separately.
                        // Otherwise the index is appended to the name, so frame 3 of idle name X
                        // is region "X3".
                        if (index) textures[i] = atlas.findRegion(idle, i);
                        else textures[i] = atlas.findRegion(idle + i);
                        i++;
                    }
                }

                // Idle lasts 0.45s in total; with 9 frames that is 0.05s each.
                mainAnim = new Animation<>(getFrameScale("i", comboCount), textures);

                if (chainCount > 0) {
                    textures = new TextureRegion[chainCount];
                    if (splitSheet) {
                        // Walk sheets support only the one-row walkSplit form; chainCount cells
                        // are taken from the chosen row.
                        int cols = chainCount, rows = 1, idx = 0;
                        int row = 0, numRows = 1;
                        if (attackInfo.has("walkSplit")) {
                            String[] values = attackInfo.getString("walkSplit").split(",");
                            cols = Integer.parseInt(values[0]);
                            rows = Integer.parseInt(values[1]);
                            row = Integer.parseInt(values[2]);
                            numRows = row + 1;
                        }
                        TextureRegion region = atlas.findRegion(walk);
                        TextureRegion[][] walkTextures = region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows);

                        for (int i = row; i < numRows; i++)
                            for (int j = 0; j < chainCount; j++)
                                textures[idx++] = walkTextures[i][j];
                    } else {
                        int i = 0;
                        while (i < chainCount) {
                            if (index) textures[i] = atlas.findRegion(walk, i);
                            else textures[i] = atlas.findRegion(walk + i);
                            i++;
                        }
                    }
                    moveAnim = new Animation<>(getFrameScale("w", chainCount), textures);
                }

                if (rangeCount > 0) {
                    if (splitSheet) {
                        // Same split rules as idle, using attackSplit and attackSplit2.
                        int cols = rangeCount, rows = 1, idx = 0;
                        int row = 0, numRows = 1, perRow = rangeCount;
                        if (attackInfo.has("attackSplit")) {
                            String[] values = attackInfo.getString("attackSplit").split(",");
                            cols = Integer.parseInt(values[0]);
                            rows = Integer.parseInt(values[1]);
                            row = Integer.parseInt(values[2]);
                            numRows = row + 1;
                        } else if (attackInfo.has("attackSplit2")) {
                            String[] values = attackInfo.getString("attackSplit2").split(",");
                            cols = Integer.parseInt(values[0]);
                            rows = Integer.parseInt(values[1]);
                            numRows = rows;
                            perRow = cols;
                        }
                        textures = new TextureRegion[rangeCount];
                        TextureRegion region = atlas.findRegion(attack);
                        TextureRegion[][] attackTextures = region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows);

                        for (int i = row; i < numRows; i++)
                            for (int j = 0; j < perRow; j++)
                                textures[idx++] = attackTextures[i][j];
                    } else {
                        textures = new TextureRegion[rangeCount];
                        int i = 0;
                        while (i < rangeCount) {
                            if (index) textures[i] = atlas.findRegion(attack, i);
                            else textures[i] = atlas.findRegion(attack + i);
                            i++;
                        }
                    }
                    attackAnim = new Animation<>(getFrameScale("a", textures.length), textures);
                }

                if (spawnCount > 0) {
                    textures = new TextureRegion[spawnCount];
                    if (splitSheet) {
                        // The second attack has no split settings: its sheet is always one row of
                        // spawnCount cells.
                        int cols = spawnCount, rows = 1, idx = 0;
                        TextureRegion region = atlas.findRegion(attack2);
                        TextureRegion[][] attackTextures = region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows);

                        for (int i = 0; i < spawnCount; i++)
                            textures[idx++] = attackTextures[0][i];
                    } else {
                        int i = 0;
                        while (i < spawnCount) {
                            if (index) textures[i] = atlas.findRegion(attack2, i);
                            else textures[i] = atlas.findRegion(attack2 + i);
                            i++;
                        }
                    }

                    // The second attack shares the attack timing, 0.45s over all its frames.
                    attack2Anim = new Animation<>(getFrameScale("a", spawnCount), textures);
                }

                if (skillCount > 0) {
                    if (splitSheet) {
                        // Same split rules as idle, using dieSplit and dieSplit2; the frames fill
                        // hitAnim, which plays over 0.55s.
                        int cols = skillCount, rows = 1, idx = 0;
                        int row = 0, numRows = 1, perRow = skillCount;
                        if (attackInfo.has("dieSplit")) {
                            String[] values = attackInfo.getString("dieSplit").split(",");
                            cols = Integer.parseInt(values[0]);
                            rows = Integer.parseInt(values[1]);
                            row = Integer.parseInt(values[2]);
                            numRows = row + 1;
                        } else if (attackInfo.has("dieSplit2")) {
                            String[] values = attackInfo.getString("dieSplit2").split(",");
                            cols = Integer.parseInt(values[0]);
                            rows = Integer.parseInt(values[1]);
                            numRows = rows;
                            perRow = cols;
                        }
                        textures = new TextureRegion[skillCount];
                        TextureRegion region = atlas.findRegion(die);
                        TextureRegion[][] dieTextures = region.split(region.getRegionWidth() / cols, region.getRegionHeight() / rows);

                        for (int i = row; i < numRows; i++)
                            for (int j = 0; j < perRow; j++)
                                textures[idx++] = dieTextures[i][j];
                    } else {
                        textures = new TextureRegion[skillCount];
                        int i = 0;
                        while (i < skillCount) {
                            if (index) textures[i] = atlas.findRegion(die, i);
                            else textures[i] = atlas.findRegion(die + i);
                            i++;
                        }
                    }

                    hitAnim = new Animation<>(getFrameScale("d", textures.length), textures);
                }

                if (specialCount > 0) {
                    // Hit frames are always separate regions, even when isSplit is set; they fill
                    // deathAnim, which plays over 0.3s.
                    textures = new TextureRegion[specialCount];
                    int i = 0;
                    while (i < specialCount) {
                        if (index) textures[i] = atlas.findRegion(death, i);
                        else textures[i] = atlas.findRegion(death + i);
                        i++;
                    }

                    deathAnim = new Animation<>(getFrameScale("h", textures.length), textures);
                }

                // Each animation is cached under its own name prefix plus unitId, and only when
                // its count is positive.
                GameUtils.soundCache.put(idleName + unitId, mainAnim);
                if (chainCount > 0) GameUtils.soundCache.put(walkName + unitId, moveAnim);
                if (rangeCount > 0) GameUtils.soundCache.put(attackName + unitId, attackAnim);
                if (spawnCount > 0) GameUtils.soundCache.put(attack2Name + unitId, attack2Anim);
                if (skillCount > 0) GameUtils.soundCache.put(dieName + unitId, hitAnim);
                if (specialCount > 0) GameUtils.soundCache.put(hitName + unitId, deathAnim);
            } else {
                // Cached Animation objects are shared by every monster with this unitId, so the
                // setFrameDuration calls below change the timing for all of them. The count guards
                // skip animations that were never stored.
                mainAnim = GameUtils.soundCache.get(idleName + unitId);
                moveAnim = GameUtils.soundCache.get(walkName + unitId);
                attackAnim = GameUtils.soundCache.get(attackName + unitId);
                attack2Anim = GameUtils.soundCache.get(attack2Name + unitId);
                hitAnim = GameUtils.soundCache.get(dieName + unitId);
                deathAnim = GameUtils.soundCache.get(hitName + unitId);

                if (comboCount > 0) mainAnim.setFrameDuration(getFrameScale("i", comboCount));
                if (chainCount > 0) moveAnim.setFrameDuration(getFrameScale("w", chainCount));
                if (specialCount > 0) deathAnim.setFrameDuration(getFrameScale("h", specialCount));
                if (rangeCount > 0) attackAnim.setFrameDuration(getFrameScale("a", rangeCount));
                if (spawnCount > 0) attack2Anim.setFrameDuration(getFrameScale("a", spawnCount));
                if (skillCount > 0) hitAnim.setFrameDuration(getFrameScale("d", skillCount));
            }
            // Inside determined, bounds is set to 60 by 80; initialize sizes it again from rect[4]
            // and rect[5] when it runs.
            bounds.setSize(60f, 80f);
        }
    }

    /**
     * Frame duration for an action code is the action's total length divided by its frame count:
     * 0.4s for w, 0.55s for d, 0.3s for h, and 0.45s for a and i. Any other code gets a flat 0.05s
     * per frame. Example: d with 11 frames gives 0.05s each. Float division makes size 0 return
     * Infinity instead of throwing.
     */
    public float getFrameScale(String actionCode, int size) {
        switch (actionCode) {
            case "w":
                return 0.4f / size;
            case "d":
                return 0.55f / size;
            case "h":
                return 0.3f / size;
            case "a":
            case "i":
                return 0.45f / size;
            default:
                return 0.05f;
        }
    }
}
