/*
 * Plays a family of hero skill effects on the battle stage, each picked by its skill key,
 * combining sprite animation, camera shake, sound and timed damage to units inside a hit
 * rectangle. initWithSkill must run first: it slices the needed sprite sheets into animations once
 * per instance, places the actor relative to the caster, sizes the hit box and the draw size, and
 * for some skills plays an opening sound. draw then runs every frame. It renders the current key
 * frames, advances extra animation clocks inherited from the base class, and fires each hit
 * through a one-shot boolean latch so that the hit lands on a single frame. While an effect is
 * still playing its branch returns early, and once it is done control falls through to die() at
 * the end of draw.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Gdx;
import app.asset.GameUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Leans on inherited state. This includes skillName, skillLevel, skillPower and bounds, plus
 * originX/originY, which serve here as draw width and height. It also uses the spare clocks
 * startX, startY, moveTime, hitTime, fadeTime and flashTime, the latches isCasting, isHitting,
 * isDamaged and similar, and spriteSource, the list of units a hit may strike.
 */
public class HeroSkillEffect2 extends CombatActor {
   Animation<TextureRegion> animC17;
   Animation<TextureRegion> animC19;
   /**
    * Scratch array that each animation build fills in order. A new array is allocated for every
    * animation, so refilling it for the next build cannot disturb one already made.
    */
   TextureRegion[] frames;
   /**
    * Result of the latest TextureRegion.split, indexed [row][column]; it only matters between the
    * split and the fill loop that follows it.
    */
   TextureRegion[][] frameGrid;
   Animation<TextureRegion> animC5;
   Animation<TextureRegion> animSlash;
   Animation<TextureRegion> animC8;
   Animation<TextureRegion> animC9;
   Animation<TextureRegion> animC6;
   Animation<TextureRegion> animC10Hit;
   Animation<TextureRegion> animC11;
   Animation<TextureRegion> animC14;
   Animation<TextureRegion> animC15;
   Animation<TextureRegion> animC16Water;
   Animation<TextureRegion> animC16Ice;
   /**
    * Collects every unit struck by heroSkillC19's hit; the other skills leave it alone.
    */
   Array<BattleUnit> hitTargets = new Array<>();
   int hitCounter;
   float damageAccum;
   int delayCounter;
   float delayAccum;
   /**
    * Second hit rectangle, used by heroSkillC10 and heroSkillC11 for their follow-up hit while
    * bounds serves the first hit.
    */
   Rectangle secondaryEffect;
   /**
    * The "skill" atlas, fetched once in the constructor; every sheet and region below is looked up
    * in it by name.
    */
   TextureAtlas spriteSheets;

   /**
    * Only prepares the atlas and the spare rectangle. Animations are built lazily in
    * initWithSkill, so draw depends on initWithSkill having run for the same skill.
    */
   public HeroSkillEffect2() {
      this.secondaryEffect = new Rectangle();
      this.spriteSheets = GameUtils.getAtlas("skill");
      this.hitCounter = 0;
      this.damageAccum = 0.0F;
      this.delayCounter = 0;
      this.delayAccum = 0.0F;
   }

   @Override
   public void initWithSkill(Hero caster, Array<BattleUnit> targets, String skillKey) {
      super.initWithSkill(caster, targets, skillKey);
      // Zeroed again after the base setup so that a recycled instance starts the cast with fresh
      // counters.
      this.hitCounter = 0;
      this.delayCounter = 0;
      this.damageAccum = 0.0F;
      this.delayAccum = 0.0F;
      SoundManager sfx;
      String soundKey;
      if (this.skillName.equals("heroSkillC5")) {
         if (this.animC5 == null) {
            // The sheet is 10 columns by 4 rows. Skipping six cells leaves 40 - 6 = 34 frames,
            // which exactly fills the 34-slot array.
            this.frames = new TextureRegion[34];
            TextureRegion sheet = this.spriteSheets.findRegion("DarkLordAnger_no_lord-Sheet");
            TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / 10, sheet.getRegionHeight() / 4);
            // hitCount is the write index into frames, so it has to start at zero for the first
            // kept cell to land at slot 0.
            this.hitCount = 0;

            // the first six cells of the top row are not part of the animation
            for(int row = 0; row < 4; ++row) {
               for(int col = 0; col < 10; ++col) {
                  if (row != 0 || col >= 6) {
                     this.frames[this.hitCount++] = grid[row][col];
                  }
               }
            }

            // Each frame lasts 1.5 / 34 ≈ 0.044 s, giving a 1.5 s animation. Frame 4, where draw
            // starts hitting, begins about 0.18 s into the cast.
            this.animC5 = new Animation<>(1.5F / this.frames.length, this.frames);
         }

         this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 110.0F);
         // The 800 x 220 box sits 50 px above the actor. That makes it wide enough to span the
         // three copies draw places at offsets -10, +220 and +520.
         this.bounds.set(this.getX(), this.getY() + 50.0F, 800.0F, 220.0F);
         // These two values reach batch.draw as width and height, so every C5 frame is drawn 384 x
         // 544 px.
         this.originX = 384.0F;
         this.originY = 544.0F;
         // An upgraded C5 raises skillPower by a flat 1000 before any of its hits are dealt.
         if (this.skillLevel > 0) {
            this.skillPower += 1000.0F;
         }

         sfx = SoundManager.getInstance();
         soundKey = "Dark_Spell_01";
      } else if (skillKey.equals("heroSkillC6")) {
         // This skill keeps its animation in the inherited idleAnim field rather than a field of
         // its own, so it is rebuilt only while that field is null.
         if (this.idleAnim == null) {
            this.frames = new TextureRegion[15];
            TextureRegion sheet = this.spriteSheets.findRegion("lightning_explosion-Sheet");
            // A 5 x 3 grid gives all 15 frames. That works out to 0.52 / 15 ≈ 0.035 s per frame,
            // so frame 3 (the first hit) arrives at about 0.10 s and frame 8 at about 0.28 s.
            this.frameGrid = sheet.split(sheet.getRegionWidth() / 5, sheet.getRegionHeight() / 3);

            for(int row = 0; row < 3; ++row) {
               for(int col = 0; col < 5; ++col) {
                  this.frames[this.hitCount++] = this.frameGrid[row][col];
               }
            }

            this.idleAnim = new Animation<>(0.52F / this.frames.length, this.frames);
         }

         this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 50.0F);
         // The box keeps the actor's y and measures 350 x 200. draw later resynchronises only its
         // x.
         this.bounds.set(this.getX(), this.getY(), 350.0F, 200.0F);
         this.originX = 576.0F;
         this.originY = 624.0F;
         sfx = SoundManager.getInstance();
         soundKey = "Lighting_Hit_01";
      } else if (skillKey.equals("heroSkillC7")) {
         if (this.animSlash == null) {
            this.frames = new TextureRegion[8];
            TextureRegion sheet = this.spriteSheets.findRegion("SlashOfDarkness_purple-Sheet");
            // The strip is 11 cells long. Taking col + 3 for col 0 to 7 reads cells 3 through 10,
            // so the final cell of the strip is the final frame.
            this.frameGrid = sheet.split(sheet.getRegionWidth() / 11, sheet.getRegionHeight() / 1);

            // the animation starts at the fourth cell of the sheet
            for(int col = 0; col < this.frames.length; ++col) {
               this.frames[this.hitCount++] = this.frameGrid[0][col + 3];
            }

            // 0.48 / 8 = 0.06 s per frame. draw deals its single hit at frame 1, 0.06 s into the
            // cast.
            this.animSlash = new Animation<>(0.48F / this.frames.length, this.frames);
         }

         this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y);
         this.bounds.set(this.getX(), this.getY() - 50.0F, 250.0F, 200.0F);
         this.originX = 614.4F;
         this.originY = 422.4F;
         sfx = SoundManager.getInstance();
         soundKey = "skill1";
      } else {
         float originYValue;
         if (this.skillName.equals("heroSkillC8")) {
            if (this.animC8 == null) {
               this.frames = new TextureRegion[20];
               TextureRegion sheet = this.spriteSheets.findRegion("Energy_comet_30_deg-Sheet");
               // One row of 20 cells at 0.46 / 20 = 0.023 s each. draw hits at frame 11, about
               // 0.25 s in, and starts the second comet at frame 9, about 0.21 s in.
               this.frameGrid = sheet.split(sheet.getRegionWidth() / 20, sheet.getRegionHeight() / 1);

               for(int i = 0; i < this.frames.length; ++i) {
                  this.frames[this.hitCount++] = this.frameGrid[0][i];
               }

               this.animC8 = new Animation<>(0.46F / this.frames.length, this.frames);
            }

            this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 10.0F);
            // Unlike most skills, the 200 x 200 box is lowered 50 px below the actor; draw later
            // recentres only its x.
            this.bounds.set(this.getX(), this.getY() - 50.0F, 200.0F, 200.0F);
            this.originX = 384.8F;
            originYValue = 603.19995F;
            this.originY = originYValue;
            // Returns before the shared sound call. draw plays "skill1" once each comet reaches
            // its frame 4 instead.
            return;
         }

         if (this.skillName.equals("heroSkillC9")) {
            if (this.animC9 == null) {
               this.frames = new TextureRegion[22];

               for(int i = 0; i < this.frames.length; ++i) {
                  // Here the frames are separate atlas regions that share one name and differ by
                  // index 0 to 21, not cells of a split sheet, so hitCount is not involved.
                  this.frames[i] = this.spriteSheets.findRegion("effect84_skill0", i);
               }

               // 1.0 / 22 ≈ 0.045 s per frame, a one-second animation.
               this.animC9 = new Animation<>(1.0F / this.frames.length, this.frames);
            }

            this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 170.0F);
            this.bounds.set(this.getX(), this.getY() + 100.0F, 400.0F, 240.0F);
            this.originX = 550.0F;
            this.originY = 440.0F;
            // stepCount caps how many hit rounds draw fires, with one round every 0.094 s. Eight
            // rounds end near 7 x 0.094 ≈ 0.66 s and ten near 0.85 s, both inside the one-second
            // animation.
            this.stepCount = 8;
            if (this.skillLevel > 0) {
               this.stepCount = 10;
            }

            // The shake fires once at cast time, not on a hit frame, because draw's C9 rounds
            // never shake the camera.
            GameData.getInstance().shakeCamera(30.0F, 300.0F, false, 0.0F);
            sfx = SoundManager.getInstance();
            soundKey = "Fire_Magic_Whoosh_01";
         } else if (!this.skillName.equals("heroSkillC10") && !this.skillName.equals("heroSkillC11")) {
            if (this.skillName.equals("heroSkillC14")) {
               if (this.animC14 == null) {
                  this.frames = new TextureRegion[12];
                  TextureRegion sheet = this.spriteSheets.findRegion("Lightning_Spell_4-Sheet");
                  // A 6 x 2 grid gives 12 frames over 0.7 s, about 0.058 s each, so draw's hit at
                  // frame 2 comes about 0.12 s in.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / 6, sheet.getRegionHeight() / 2);

                  for(int row = 0; row < 2; ++row) {
                     for(int col = 0; col < 6; ++col) {
                        this.frames[this.hitCount++] = this.frameGrid[row][col];
                     }
                  }

                  this.animC14 = new Animation<>(0.7F / this.frames.length, this.frames);
               }

               this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 50.0F);
               this.bounds.set(this.getX(), this.getY(), 300.0F, 200.0F);
               this.originX = 576.0F;
               originYValue = 432.0F;
            } else if (this.skillName.equals("heroSkillC15")) {
               if (this.animC15 == null) {
                  this.frames = new TextureRegion[18];
                  TextureRegion sheet = this.spriteSheets.findRegion("darkness_spear-Sheet");
                  // A 12 x 2 grid with six top cells dropped leaves 24 - 6 = 18 frames at 0.4 / 18
                  // ≈ 0.022 s each. draw reuses this one animation for all of C15's spears.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / 12, sheet.getRegionHeight() / 2);

                  // the first six cells of the top row are skipped
                  for(int row = 0; row < 2; ++row) {
                     for(int col = 0; col < 12; ++col) {
                        if (row == 0) {
                           if (col >= 6) {
                              this.frames[this.hitCount++] = this.frameGrid[row][col];
                           }
                        } else {
                           this.frames[this.hitCount++] = this.frameGrid[row][col];
                        }
                     }
                  }

                  this.animC15 = new Animation<>(0.4F / this.frames.length, this.frames);
               }

               this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 50.0F);
               this.bounds.set(this.getX(), this.getY(), 300.0F, 200.0F);
               this.originX = 448.0F;
               originYValue = 716.8F;
            } else if (this.skillName.equals("heroSkillC16")) {
               if (this.animC16Water == null) {
                  this.frames = new TextureRegion[10];
                  TextureRegion sheet = this.spriteSheets.findRegion("Water_Spell_2-Sheet");
                  // Water splash: 10 cells in one row, 0.52 / 10 = 0.052 s per frame.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / 10, sheet.getRegionHeight() / 1);

                  for(int i = 0; i < 10; ++i) {
                     this.frames[this.hitCount++] = this.frameGrid[0][i];
                  }

                  this.animC16Water = new Animation<>(0.52F / this.frames.length, this.frames);
                  // hitCount goes back to zero so the second sheet's fill starts at slot 0 of its
                  // own fresh 13-slot array.
                  this.hitCount = 0;
                  this.frames = new TextureRegion[13];
                  TextureRegion sheet2 = this.spriteSheets.findRegion("Water_Spell_1-Sheet");
                  // 13 frames over 0.45 s, about 0.035 s each.
                  this.frameGrid = sheet2.split(sheet2.getRegionWidth() / 13, sheet2.getRegionHeight() / 1);

                  for(int i = 0; i < 13; ++i) {
                     this.frames[this.hitCount++] = this.frameGrid[0][i];
                  }

                  this.animC16Ice = new Animation<>(0.45F / this.frames.length, this.frames);
               }

               this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 50.0F);
               this.bounds.set(this.getX(), this.getY(), 250.0F, 200.0F);
               this.originX = 652.80005F;
               this.originY = 353.6F;
               // targetX/targetY become the width and height of the second C16 animation when draw
               // renders it.
               this.targetX = 221.44F;
               this.targetY = 387.52002F;
               // Returns before the shared sound call. draw plays "Water_Hit_01" once the water
               // splash reaches frame 1.
               return;
            } else if (this.skillName.equals("heroSkillC17")) {
               if (this.animC17 == null) {
                  this.frames = new TextureRegion[25];
                  TextureRegion sheet = this.spriteSheets.findRegion("Ice_Spell_6-Sheet");
                  // A 5 x 5 grid gives 25 frames at 0.02 s each. draw hits once, at frame 9, about
                  // 0.18 s in.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / 5, sheet.getRegionHeight() / 5);

                  for(int row = 0; row < 5; ++row) {
                     for(int col = 0; col < 5; ++col) {
                        this.frames[this.hitCount++] = this.frameGrid[row][col];
                     }
                  }

                  this.animC17 = new Animation<>(0.5F / this.frames.length, this.frames);
               }

               this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 75.0F);
               // draw never recentres this box, so the hit spans from the actor's x to 450 px
               // right of it.
               this.bounds.set(this.getX(), this.getY(), 450.0F, 200.0F);
               this.originX = 489.59998F;
               originYValue = 144.0F;
            } else {
               // A name none of the branches handle ends setup here, with no animation, placement
               // or sound. draw's chain then finds no match either and goes straight to die().
               if (!this.skillName.equals("heroSkillC19")) {
                  return;
               }

               if (this.animC19 == null) {
                  this.frames = new TextureRegion[32];
                  TextureRegion sheet = this.spriteSheets.findRegion("Ice_Spell_7-Sheet");
                  // An 8 x 4 grid gives 32 frames at 0.82 / 32 ≈ 0.0256 s each.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 4);

                  for(int row = 0; row < 4; ++row) {
                     for(int col = 0; col < 8; ++col) {
                        this.frames[this.hitCount++] = this.frameGrid[row][col];
                     }
                  }

                  this.animC19 = new Animation<>(0.82F / this.frames.length, this.frames);
               }

               this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 50.0F);
               this.bounds.set(this.getX(), this.getY(), 350.0F, 200.0F);
               this.originX = 528.0F;
               originYValue = 512.0F;
            }

            // Shared tail for C14, C15, C17 and C19, which leave their draw height in originYValue
            // instead of writing originY directly.
            this.originY = originYValue;
            return;
         } else {
            // heroSkillC10 and heroSkillC11 share the same lightning bolt
            if (this.animC6 == null) {
               this.frames = new TextureRegion[8];
               TextureRegion sheet = this.spriteSheets.findRegion("Lightning_v2-Sheet");
               // The cell width is the sheet width divided by the 8-slot array length, so the
               // array size has to equal the strip's column count. The result runs at 0.34 / 8 =
               // 0.0425 s per frame.
               this.frameGrid = sheet.split(sheet.getRegionWidth() / this.frames.length, sheet.getRegionHeight() / 1);

               for(int i = 0; i < this.frames.length; ++i) {
                  this.frames[this.hitCount++] = this.frameGrid[0][i];
               }

               // C10 and C11 both draw this bolt several times at once, each copy driven by a
               // different clock.
               this.animC6 = new Animation<>(0.34F / this.frames.length, this.frames);
            }

            this.setPosition(caster.updateHitBox().x + 30.0F, caster.getSettings().y - 50.0F);
            if (this.skillName.equals("heroSkillC11")) {
               if (this.animC11 == null) {
                  // Reset so this fill begins at slot 0 wherever the bolt fill left hitCount.
                  this.hitCount = 0;
                  this.frames = new TextureRegion[17];
                  TextureRegion sheet = this.spriteSheets.findRegion("Lightning_v1-Sheet");
                  // 17 cells at 0.52 / 17 ≈ 0.031 s each.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / this.frames.length, sheet.getRegionHeight() / 1);

                  for(int i = 0; i < this.frames.length; ++i) {
                     this.frames[this.hitCount++] = this.frameGrid[0][i];
                  }

                  this.animC11 = new Animation<>(0.52F / this.frames.length, this.frames);
               }

               // A narrow 100 px box serves the four bolt hits, which draw slides to four
               // successive centres. A 400 px box serves the final wide strike.
               this.bounds.set(this.getX(), this.getY(), 100.0F, 200.0F);
               this.secondaryEffect.set(this.getX(), this.getY(), 400.0F, 200.0F);
               // The strike frames are drawn 166.4 x 499.2 px, using targetX/targetY as their
               // size.
               this.targetX = 166.4F;
               this.targetY = 499.2F;
            } else {
               if (this.animC10Hit == null) {
                  this.hitCount = 0;
                  this.frames = new TextureRegion[12];
                  TextureRegion sheet = this.spriteSheets.findRegion("Kinetic_shield_strike-Sheet");
                  // A 6 x 2 grid gives 12 impact frames over 0.35 s, about 0.029 s each.
                  this.frameGrid = sheet.split(sheet.getRegionWidth() / 6, sheet.getRegionHeight() / 2);

                  for(int row = 0; row < 2; ++row) {
                     for(int col = 0; col < 6; ++col) {
                        this.frames[this.hitCount++] = this.frameGrid[row][col];
                     }
                  }

                  this.animC10Hit = new Animation<>(0.35F / this.frames.length, this.frames);
               }

               // Both boxes are 180 px wide. draw centres the first on the actor and the second 70
               // px to its right.
               this.bounds.set(this.getX(), this.getY(), 180.0F, 200.0F);
               this.secondaryEffect.set(this.getX(), this.getY(), 180.0F, 200.0F);
            }

            // Both lightning skills draw the bolt 128 x 512 px.
            this.originX = 128.0F;
            this.originY = 512.0F;
            sfx = SoundManager.getInstance();
            soundKey = "Lighting_Hit_03";
         }
      }

      // Only C5, C6, C7, C9, C10 and C11 get here, and each of them has set sfx and soundKey on
      // the way.
      sfx.playSoundSafely(soundKey);
   }

   /**
    * Calls tryHit on each living unit in spriteSource that overlaps bounds, and reports whether at
    * least one was hit. The test uses the box's position at call time, so callers move bounds
    * before calling.
    */
   public boolean hitHeroesInRange() {
      boolean hit = false;

      for(int i = 0; i < this.spriteSource.size; ++i) {
         BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
         if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
            this.tryHit(hero);
            hit = true;
         }
      }

      return hit;
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      // Base drawing runs first, and the skill's own layers follow it.
      super.draw(batch, parentAlpha);
      if (this.skillName.equals("heroSkillC5")) {
         // Three copies of one frame, 230 and 300 px apart, span the wide hit box. Throughout
         // draw, idleScreenShown only suppresses drawing, never the hit logic.
         if (!GameUtils.idleScreenShown) {
            batch.draw(this.animC5.getKeyFrame(this.elapsedTime), this.getX() - 10.0F, this.getY() + 25.0F, this.originX, this.originY);
            batch.draw(this.animC5.getKeyFrame(this.elapsedTime), this.getX() + 220.0F, this.getY() + 25.0F, this.originX, this.originY);
            batch.draw(this.animC5.getKeyFrame(this.elapsedTime), this.getX() + 520.0F, this.getY() + 25.0F, this.originX, this.originY);
         }

         // From frame 4, isCasting allows one hit round, and flashTime measures unpaused time
         // since that round. Once it passes 0.2 s, frameCount rises and isCasting clears so the
         // next round can fire. Rounds start near 0.18, 0.38, 0.58, 0.78 and 0.98 s, all inside
         // the 1.5 s animation.
         if (this.animC5.getKeyFrameIndex(this.elapsedTime) >= 4) {
            if (!GameUtils.paused) {
               this.flashTime += this.frameDelta;
            }

            // up to five hits, one every 0.2 seconds
            if (!this.isCasting && this.frameCount < 5) {
               this.isCasting = true;
               // Puts the box back at its init offset, 50 px above the actor, before every round.
               this.bounds.setPosition(this.getX(), this.getY() + 50.0F);
               GameData.getInstance().shakeCamera(10.0F, 200.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                     this.tryHit(hero);
                  }
               }
            }

            if (this.flashTime >= 0.2F && this.frameCount < 5) {
               this.flashTime = 0.0F;
               ++this.frameCount;
               this.isCasting = false;
            }
         }

         // While the animation runs, this return keeps die() from being reached; after 1.5 s
         // control falls through.
         if (!this.animC5.isAnimationFinished(this.elapsedTime)) {
            return;
         }
      } else if (this.skillName.equals("heroSkillC6")) {
         // The first strike runs on elapsedTime. It hits once at frame 3, about 0.10 s in, using
         // the plain hitHeroesInRange.
         if (!GameUtils.idleScreenShown && !this.idleAnim.isAnimationFinished(this.elapsedTime)) {
            batch.draw(this.idleAnim.getKeyFrame(this.elapsedTime), this.getX() - 150.0F, this.getY() - 25.0F, this.originX, this.originY);
         }

         int frameIndex = this.idleAnim.getKeyFrameIndex(this.elapsedTime);
         if (frameIndex >= 3 && !this.isCasting) {
            this.isCasting = true;
            this.hitHeroesInRange();
            GameData.getInstance().shakeCamera(25.0F, 250.0F, false, 0.0F);
         }

         // each further strike starts once the previous one reaches frame 8
         if (frameIndex >= 8) {
            // Keeps the box's y and resynchronises its x to the actor on each frame from here on.
            this.bounds.setPosition(this.getX(), this.bounds.y);
            if (!GameUtils.paused) {
               // startX is the clock of the second strike. It starts moving once the first strike
               // reaches frame 8 (about 0.28 s) and only advances while unpaused.
               this.startX += this.frameDelta;
            }

            if (!GameUtils.idleScreenShown && !this.idleAnim.isAnimationFinished(this.startX)) {
               batch.draw(this.idleAnim.getKeyFrame(this.startX), this.getX() - 150.0F, this.getY() - 25.0F, this.originX, this.originY);
            }

            // isCritical limits the second strike's sound to one play; isBlocked does the same for
            // the third.
            if (!this.isCritical) {
               this.isCritical = true;
               SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
            }

            int hitFrameIndex = this.idleAnim.getKeyFrameIndex(this.startX);
            if (hitFrameIndex >= 3 && !this.isHitting) {
               this.isHitting = true;
               // On an upgraded skill, the second and third strikes call tryHitWithPower with
               // twice skillPower on each overlapping unit. At level 0 they use the plain
               // hitHeroesInRange.
               if (this.skillLevel > 0) {
                  for(int i = 0; i < this.spriteSource.size; ++i) {
                     BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                     if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                        this.tryHitWithPower(hero, this.skillPower * 2.0F);
                     }
                  }
               } else {
                  this.hitHeroesInRange();
               }

               GameData.getInstance().shakeCamera(25.0F, 250.0F, false, 0.0F);
            }

            // When the second strike reaches its frame 8, the third strike starts on the startY
            // clock, drawn at the same spot.
            if (hitFrameIndex >= 8) {
               if (!GameUtils.idleScreenShown) {
                  batch.draw(this.idleAnim.getKeyFrame(this.startY), this.getX() - 150.0F, this.getY() - 25.0F, this.originX, this.originY);
               }

               if (!this.isBlocked) {
                  this.isBlocked = true;
                  SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
               }

               int attackFrameIndex = this.idleAnim.getKeyFrameIndex(this.startY);
               if (attackFrameIndex >= 3 && !this.isDamaged) {
                  this.isDamaged = true;
                  if (this.skillLevel > 0) {
                     for(int i = 0; i < this.spriteSource.size; ++i) {
                        BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                        if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                           this.tryHitWithPower(hero, this.skillPower * 2.0F);
                        }
                     }
                  } else {
                     this.hitHeroesInRange();
                  }

                  GameData.getInstance().shakeCamera(25.0F, 250.0F, false, 0.0F);
               }

               if (!GameUtils.paused) {
                  // The third strike's clock drops to 0.6 speed from its frame 6, which stretches
                  // out the end of the final strike.
                  this.startY += attackFrameIndex >= 6 ? this.frameDelta * 0.6F : this.frameDelta;
               }
            }
         }

         // The whole effect lasts until the third strike's clock finishes.
         if (!this.idleAnim.isAnimationFinished(this.startY)) {
            return;
         }
      } else if (this.skillName.equals("heroSkillC7")) {
         if (!GameUtils.idleScreenShown) {
            batch.draw(this.animSlash.getKeyFrame(this.elapsedTime), this.getX() - 270.0F, this.getY() - 40.0F, this.originX, this.originY);
         }

         // The single strike fires at frame 1. It centres the 250 px box on the actor's x, so the
         // hit spans x - 125 to x + 125.
         if (this.animSlash.getKeyFrameIndex(this.elapsedTime) >= 1 && !this.isCasting) {
            this.isCasting = true;
            this.bounds.setX(this.getX() - this.bounds.width / 2);
            GameData.getInstance().shakeCamera(15.0F, 200.0F, false, 0.0F);

            for(int i = 0; i < this.spriteSource.size; ++i) {
               BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
               if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                  this.tryHit(hero);
               }
            }
         }

         if (!this.animSlash.isAnimationFinished(this.elapsedTime)) {
            return;
         }
      } else if (this.skillName.equals("heroSkillC8")) {
         // The first comet is drawn on the startX clock rather than on elapsedTime.
         if (!GameUtils.idleScreenShown && !this.animC8.isAnimationFinished(this.startX)) {
            batch.draw(this.animC8.getKeyFrame(this.startX), this.getX() - 65.0F, this.getY() - 46.0F, this.originX, this.originY);
         }

         // The index is read before startX advances below, so every check in this branch sees the
         // clock as of the previous frame.
         int frameIndex = this.animC8.getKeyFrameIndex(this.startX);
         if (frameIndex >= 4 && !this.isCritical) {
            this.isCritical = true;
            SoundManager.getInstance().playSoundSafely("skill1");
         }

         // the comet slows down for its last frames
         this.startX += frameIndex >= 12 ? this.frameDelta * 0.5F : this.frameDelta;
         // The first comet hits at frame 11 with its 200 px box centred on the actor's x.
         if (frameIndex >= 11 && !this.isCasting) {
            this.isCasting = true;
            this.bounds.setX(this.getX() - this.bounds.width / 2);
            GameData.getInstance().shakeCamera(15.0F, 200.0F, false, 0.0F);

            for(int i = 0; i < this.spriteSource.size; ++i) {
               BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
               if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                  this.tryHit(hero);
               }
            }
         }

         // From the first comet's frame 9, a second comet starts on startY, drawn 10 px further
         // right and 1 px higher. It repeats the sound, slowdown and hit steps with its own
         // latches, isBlocked and isHitting.
         if (frameIndex >= 9) {
            if (!GameUtils.idleScreenShown) {
               batch.draw(this.animC8.getKeyFrame(this.startY), this.getX() - 55.0F, this.getY() - 45.0F, this.originX, this.originY);
            }

            int secondFrameIndex = this.animC8.getKeyFrameIndex(this.startY);
            if (secondFrameIndex >= 4 && !this.isBlocked) {
               this.isBlocked = true;
               SoundManager.getInstance().playSoundSafely("skill1");
            }

            if (secondFrameIndex >= 12) {
               if (!GameUtils.paused) {
                  this.startY += this.frameDelta * 0.5F;
               }
            } else if (!GameUtils.paused) {
               this.startY += this.frameDelta;
            }

            if (secondFrameIndex >= 11 && !this.isHitting) {
               this.isHitting = true;
               this.bounds.setX(this.getX() - this.bounds.width / 2);
               GameData.getInstance().shakeCamera(15.0F, 200.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                     this.tryHit(hero);
                  }
               }
            }
         }

         // The effect ends only when the second comet's clock finishes.
         if (!this.animC8.isAnimationFinished(this.startY)) {
            return;
         }
      } else if (this.skillName.equals("heroSkillC9")) {
         // Unlike the other branches, this one calls die() itself once the animation ends, and the
         // hit rounds below still run on that call.
         if (!this.animC9.isAnimationFinished(this.elapsedTime)) {
            if (!GameUtils.idleScreenShown) {
               batch.draw(this.animC9.getKeyFrame(this.elapsedTime), this.getX() - 70.0F, this.getY(), this.originX, this.originY);
            }
         } else {
            this.die();
         }

         if (GameUtils.paused) {
            return;
         }

         // flashTime counts unpaused time since the last round. isCasting allows one round, and
         // after 0.094 s frameCount rises and the latch clears, until frameCount reaches
         // stepCount.
         this.flashTime += this.frameDelta;
         if (!this.isCasting && this.frameCount < this.stepCount) {
            this.isCasting = true;
            this.bounds.setX(this.getX() - this.bounds.width / 2);

            for(int i = 0; i < this.spriteSource.size; ++i) {
               BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
               // This branch tests the box against each unit's getSettings() rectangle rather than
               // calling overlapsRect.
               if (GameUtils.isAlive(hero) && this.bounds.overlaps(hero.getSettings())) {
                  this.tryHit(hero);
               }
            }
         }

         if (this.flashTime >= 0.094F && this.frameCount < this.stepCount) {
            this.flashTime = 0.0F;
            ++this.frameCount;
            this.isCasting = false;
         }

         return;
      } else if (this.skillName.equals("heroSkillC10")) {
         // The branch lives while the second impact, driven by startX, is unfinished. After that,
         // control falls to die().
         if (!this.animC10Hit.isAnimationFinished(this.startX)) {
            // Both indices come from the bolt animation: one for the first bolt (elapsedTime), one
            // for the second (startX).
            int frameIndex = this.animC6.getKeyFrameIndex(this.elapsedTime);
            int secondFrameIndex = this.animC6.getKeyFrameIndex(this.startX);
            if (!GameUtils.idleScreenShown) {
               batch.draw(this.animC6.getKeyFrame(this.elapsedTime), this.getX() + 35.0F, this.getY() + 25.0F, this.originX, this.originY);
               // The impact appears at bolt frame 1, 0.0425 s in, drawn 200 x 120 px on the same
               // clock as the first bolt.
               if (frameIndex >= 1) {
                  batch.draw(this.animC10Hit.getKeyFrame(this.elapsedTime), this.getX() + 0.0F, this.getY() + 15.0F, 200.0F, 120.0F);
               }

               // The second bolt and its impact start at the first bolt's frame 2 (0.085 s), drawn
               // 85 px further right.
               if (frameIndex >= 2) {
                  batch.draw(this.animC6.getKeyFrame(this.startX), this.getX() + 120.0F, this.getY() + 25.0F, this.originX, this.originY);
                  if (secondFrameIndex >= 1) {
                     batch.draw(this.animC10Hit.getKeyFrame(this.startX), this.getX() + 100.0F, this.getY() + 25.0F, 200.0F, 120.0F);
                  }
               }
            }

            // startX begins at the first bolt's frame 2, so the second pair lags by about 0.085 s.
            // The effect therefore lasts roughly 0.085 + 0.35 = 0.435 s.
            if (frameIndex >= 2 && !GameUtils.paused) {
               this.startX += this.frameDelta;
            }

            // The first hit centres the 180 px box on the actor, covering x - 90 to x + 90.
            if (frameIndex >= 1 && !this.isCasting) {
               this.isCasting = true;
               this.bounds.setX(this.getX() - this.bounds.width / 2);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && this.bounds.overlaps(hero.getSettings())) {
                     this.tryHit(hero);
                  }
               }
            }

            // The second hit fires at the second bolt's frame 2. It centres secondaryEffect 70 px
            // right of the actor, covering x - 20 to x + 160.
            if (secondFrameIndex >= 2 && !this.isHitting) {
               this.isHitting = true;
               this.secondaryEffect.setX(this.getX() + 70.0F - this.secondaryEffect.width / 2);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && this.secondaryEffect.overlaps(hero.getSettings())) {
                     this.tryHit(hero);
                  }
               }
            }

            return;
         }
      } else if (this.skillName.equals("heroSkillC11")) {
         // The branch lasts until the wide strike, driven by hitTime, finishes.
         if (!this.animC11.isAnimationFinished(this.hitTime)) {
            int frameIndex = this.animC6.getKeyFrameIndex(this.elapsedTime);
            if (!GameUtils.idleScreenShown) {
               batch.draw(this.animC6.getKeyFrame(this.elapsedTime), this.getX() + 40.0F, this.getY() + 25.0F, this.originX, this.originY);
            }

            // four bolts follow one another, then the wide strike
            if (frameIndex >= 1) {
               // Bolts two to four start at frames 1, 2 and 3 of the first bolt, driven by startX,
               // startY and moveTime and drawn 80 px apart.
               if (!GameUtils.idleScreenShown) {
                  if (frameIndex >= 1 && !this.animC6.isAnimationFinished(this.startX)) {
                     batch.draw(this.animC6.getKeyFrame(this.startX), this.getX() + 120.0F, this.getY() + 25.0F, this.originX, this.originY);
                  }

                  if (frameIndex >= 2 && !this.animC6.isAnimationFinished(this.startY)) {
                     batch.draw(this.animC6.getKeyFrame(this.startY), this.getX() + 200.0F, this.getY() + 25.0F, this.originX, this.originY);
                  }

                  if (frameIndex >= 3 && !this.animC6.isAnimationFinished(this.moveTime)) {
                     batch.draw(this.animC6.getKeyFrame(this.moveTime), this.getX() + 280.0F, this.getY() + 25.0F, this.originX, this.originY);
                  }

                  // The bolt has eight frames, so frame 7 is its last. getKeyFrameIndex stays at 7
                  // after the bolt ends, which keeps the strikes drawn and hitTime running.
                  if (frameIndex >= 7) {
                     // Four strike copies are drawn 80 px apart, each 166.4 x 499.2 px.
                     batch.draw(this.animC11.getKeyFrame(this.hitTime), this.getX() + 20.0F, this.getY() - 15.0F, this.targetX, this.targetY);
                     batch.draw(this.animC11.getKeyFrame(this.hitTime), this.getX() + 100.0F, this.getY() - 15.0F, this.targetX, this.targetY);
                     batch.draw(this.animC11.getKeyFrame(this.hitTime), this.getX() + 180.0F, this.getY() - 15.0F, this.targetX, this.targetY);
                     batch.draw(this.animC11.getKeyFrame(this.hitTime), this.getX() + 260.0F, this.getY() - 15.0F, this.targetX, this.targetY);
                  }
               }

               if (!GameUtils.paused) {
                  if (frameIndex >= 1) {
                     this.startX += this.frameDelta;
                  }

                  if (frameIndex >= 2) {
                     this.startY += this.frameDelta;
                  }

                  if (frameIndex >= 3) {
                     this.moveTime += this.frameDelta;
                  }

                  if (frameIndex >= 7) {
                     this.hitTime += this.frameDelta;
                  }
               }
            }

            // While paused, no latch in this branch can fire.
            if (GameUtils.paused) {
               return;
            }

            // Each bolt hits once its own clock reaches frame 2. The 100 px box is centred in turn
            // at x, x + 100, x + 200 and x + 300, so for example the third hit covers x + 150 to x
            // + 250.
            if (!this.isCasting && frameIndex >= 2) {
               this.isCasting = true;
               this.bounds.setX(this.getX() - this.bounds.width / 2);
               GameData.getInstance().shakeCamera(20.0F, 200.0F, false, 0.0F);
               this.hitHeroesInRange();
            }

            if (!this.isHitting && this.animC6.getKeyFrameIndex(this.startX) >= 2) {
               this.isHitting = true;
               this.bounds.setX(this.getX() + 100.0F - this.bounds.width / 2);
               this.hitHeroesInRange();
            }

            if (!this.isDamaged && this.animC6.getKeyFrameIndex(this.startY) >= 2) {
               this.isDamaged = true;
               this.bounds.setX(this.getX() + 200.0F - this.bounds.width / 2);
               GameData.getInstance().shakeCamera(20.0F, 200.0F, false, 0.0F);
               this.hitHeroesInRange();
            }

            if (!this.isSlowed && this.animC6.getKeyFrameIndex(this.moveTime) >= 2) {
               this.isSlowed = true;
               this.bounds.setX(this.getX() + 300.0F - this.bounds.width / 2);
               this.hitHeroesInRange();
            }

            int strikeFrameIndex = this.animC11.getKeyFrameIndex(this.hitTime);
            // The strike's sound plays at its frame 4, about 0.12 s into hitTime. The wide hit
            // follows at frame 7, about 0.21 s, with the 400 px box centred on the actor, covering
            // x - 200 to x + 200.
            if (!this.isBlocked && strikeFrameIndex >= 4) {
               this.isBlocked = true;
               SoundManager.getInstance().playSoundSafely("Lighting_Hit_02");
            }

            if (!this.isMoving && strikeFrameIndex >= 7) {
               this.isMoving = true;
               this.secondaryEffect.setX(this.getX() - this.secondaryEffect.width / 2);
               GameData.getInstance().shakeCamera(20.0F, 200.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && this.secondaryEffect.overlaps(hero.getSettings())) {
                     this.tryHit(hero);
                  }
               }
            }

            return;
         }
      } else if (this.skillName.equals("heroSkillC14")) {
         if (!this.animC14.isAnimationFinished(this.elapsedTime)) {
            if (!GameUtils.idleScreenShown) {
               batch.draw(this.animC14.getKeyFrame(this.elapsedTime), this.getX() - 120.0F, this.getY() - 20.0F, this.originX, this.originY);
            }

            // upgraded skill adds a mirrored bolt on the far side
            if (this.skillLevel > 0 && !GameUtils.idleScreenShown) {
               // A negative width draws the frame mirrored, spanning leftward from x + 540 to x -
               // 36.
               batch.draw(this.animC14.getKeyFrame(this.elapsedTime), this.getX() + 540.0F, this.getY() - 20.0F, -this.originX, this.originY);
            }

            if (GameUtils.paused) {
               return;
            }

            int frameIndex = this.animC14.getKeyFrameIndex(this.elapsedTime);
            // frameIndex <= 1 already holds on the first call, so the thunder sound starts with
            // the bolt.
            if (!this.isCritical && frameIndex <= 1) {
               this.isCritical = true;
               SoundManager.getInstance().playSoundSafely("Lighting_Hit_01");
            }

            // The single hit fires at frame 2, about 0.12 s in, with the 300 px box centred on the
            // actor. On an upgraded skill each overlapping unit receives tryHit twice.
            if (!this.isCasting && frameIndex >= 2) {
               this.isCasting = true;
               this.bounds.setX(this.getX() - this.bounds.width / 2);
               GameData.getInstance().shakeCamera(50.0F, 250.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && this.bounds.overlaps(hero.getSettings())) {
                     this.tryHit(hero);
                     if (this.skillLevel > 0) {
                        this.tryHit(hero);
                     }
                  }
               }
            }

            return;
         }
      } else if (this.skillName.equals("heroSkillC15")) {
         // The first spear is drawn on the startX clock.
         if (!GameUtils.idleScreenShown && !this.animC15.isAnimationFinished(this.startX)) {
            batch.draw(this.animC15.getKeyFrame(this.startX), this.getX() - 75.0F, this.getY() + 10.0F, this.originX, this.originY);
         }

         int frameIndex = this.animC15.getKeyFrameIndex(this.startX);
         // originTimerIndex is the frame of the third spear's clock, moveTime, which also paces
         // the first and second spears.
         int originTimerIndex = this.animC15.getKeyFrameIndex(this.moveTime);
         if (!GameUtils.paused) {
            // Before frame 4 the first spear runs at full speed. From frame 4 it freezes until
            // moveTime reaches frame 12, then resumes at 0.8 speed.
            if (frameIndex >= 4) {
               if (originTimerIndex >= 12) {
                  this.startX += this.frameDelta * 0.8F;
               }
            } else {
               this.startX += this.frameDelta;
            }
         }

         // The >= 0 tests here and in the later spears hold on the first read, so each spear's
         // sound plays as it appears.
         if (frameIndex >= 0 && !this.isCritical) {
            this.isCritical = true;
            SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
         }

         // The second spear is gated by elapsedTime, not startX, so it starts near 7 x 0.022 ≈
         // 0.16 s. Its first pass deals the opening hit, and the box is recentred on every frame
         // from then on.
         if (this.animC15.getKeyFrameIndex(this.elapsedTime) >= 7) {
            this.bounds.setX(this.getX() - this.bounds.width / 2);
            if (!this.isCasting) {
               this.isCasting = true;
               GameData.getInstance().shakeCamera(30.0F, 250.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                     this.tryHit(hero);
                  }
               }
            }

            if (!GameUtils.paused) {
               // The second spear drops to half speed once moveTime reaches frame 8.
               this.startY += originTimerIndex >= 8 ? this.frameDelta * 0.5F : this.frameDelta;
            }

            if (!GameUtils.idleScreenShown && !this.animC15.isAnimationFinished(this.startY)) {
               // Drawn 280 px left of the actor and rotated 35 degrees about the centre of its 448
               // x 716.8 frame.
               batch.draw(this.animC15.getKeyFrame(this.startY), this.getX() - 280.0F, this.getY() - 35.0F, this.originX / 2.0F, this.originY / 2.0F, this.originX, this.originY, 1.0F, 1.0F, 35.0F);
            }

            int secondFrameIndex = this.animC15.getKeyFrameIndex(this.startY);
            if (secondFrameIndex >= 0 && !this.isBlocked) {
               this.isBlocked = true;
               SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
            }

            // The second spear deals its hit at its own frame 3.
            if (secondFrameIndex >= 3 && !this.isHitting) {
               this.isHitting = true;
               GameData.getInstance().shakeCamera(30.0F, 250.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                     this.tryHit(hero);
                  }
               }
            }

            // From the second spear's frame 7, the third spear starts on moveTime, drawn 140 px
            // right and rotated 325 degrees. It slows to 0.6 speed from its own frame 9.
            if (secondFrameIndex >= 7) {
               if (!GameUtils.paused) {
                  this.moveTime += originTimerIndex >= 9 ? this.frameDelta * 0.6F : this.frameDelta;
               }

               if (!GameUtils.idleScreenShown && !this.animC15.isAnimationFinished(this.moveTime)) {
                  batch.draw(this.animC15.getKeyFrame(this.moveTime), this.getX() + 140.0F, this.getY() - 35.0F, this.originX / 2.0F, this.originY / 2.0F, this.originX, this.originY, 1.0F, 1.0F, 325.0F);
               }

               if (originTimerIndex >= 0 && !this.isHealing) {
                  this.isHealing = true;
                  SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
               }

               // The third spear's hit fires at its frame 3, latched by isDamaged.
               if (originTimerIndex >= 3 && !this.isDamaged) {
                  this.isDamaged = true;
                  GameData.getInstance().shakeCamera(30.0F, 250.0F, false, 0.0F);

                  for(int i = 0; i < this.spriteSource.size; ++i) {
                     BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                     if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                        this.tryHit(hero);
                     }
                  }
               }
            }

            // a large spear after the two crossed ones
            if (originTimerIndex >= 12) {
               // The large spear's index is read before hitTime advances. It runs at full speed to
               // frame 2, then at 0.4 speed, and is drawn 716.8 x 1146.88 px, 1.6 times the base
               // size.
               int largeFrameIndex = this.animC15.getKeyFrameIndex(this.hitTime);
               if (!GameUtils.paused) {
                  this.hitTime += largeFrameIndex >= 2 ? this.frameDelta * 0.4F : this.frameDelta;
               }

               if (!GameUtils.idleScreenShown && !this.animC15.isAnimationFinished(this.hitTime)) {
                  batch.draw(this.animC15.getKeyFrame(this.hitTime), this.getX() - 210.0F, this.getY() - 10.0F, this.originX * 1.6F, this.originY * 1.6F);
               }

               if (largeFrameIndex >= 0 && !this.isDodged) {
                  this.isDodged = true;
                  SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
               }

               // The large spear hits at its frame 3, with a bigger shake of 40 over 300.
               if (largeFrameIndex >= 3 && !this.isSlowed) {
                  this.isSlowed = true;
                  GameData.getInstance().shakeCamera(40.0F, 300.0F, false, 0.0F);

                  for(int i = 0; i < this.spriteSource.size; ++i) {
                     BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                     if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                        this.tryHit(hero);
                     }
                  }
               }

               // upgraded skill adds an even larger spear with double power
               if (largeFrameIndex >= 10 && this.skillLevel > 0) {
                  // The bonus spear starts at the large spear's frame 10, using fadeTime with the
                  // same pacing. It is drawn 761.6 x 1218.56 px, 1.7 times the base size, and its
                  // sound and hit are latched by isStunned and isMoving.
                  int bonusFrameIndex = this.animC15.getKeyFrameIndex(this.fadeTime);
                  if (!GameUtils.paused) {
                     this.fadeTime += bonusFrameIndex >= 2 ? this.frameDelta * 0.4F : this.frameDelta;
                  }

                  if (!GameUtils.idleScreenShown && !this.animC15.isAnimationFinished(this.fadeTime)) {
                     batch.draw(this.animC15.getKeyFrame(this.fadeTime), this.getX() - 230.0F, this.getY() - 10.0F, this.originX * 1.7F, this.originY * 1.7F);
                  }

                  if (bonusFrameIndex >= 0 && !this.isStunned) {
                     this.isStunned = true;
                     SoundManager.getInstance().playSoundSafely("Dark_Hit_03");
                  }

                  if (bonusFrameIndex >= 3 && !this.isMoving) {
                     this.isMoving = true;
                     GameData.getInstance().shakeCamera(45.0F, 350.0F, false, 0.0F);

                     for(int i = 0; i < this.spriteSource.size; ++i) {
                        BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                        if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                           this.tryHitWithPower(hero, this.skillPower * 2.0F);
                        }
                     }
                  }
               }
            }
         }

         // The effect ends only when both the first spear and the last spear for the level have
         // finished: hitTime at level 0, fadeTime when upgraded.
         if (this.skillLevel > 0) {
            if (!this.animC15.isAnimationFinished(this.startX) || !this.animC15.isAnimationFinished(this.fadeTime)) {
               return;
            }
         } else if (!this.animC15.isAnimationFinished(this.startX) || !this.animC15.isAnimationFinished(this.hitTime)) {
            return;
         }
      } else if (this.skillName.equals("heroSkillC16")) {
         // The branch runs only while both the water splash (elapsedTime) and the ice (startX) are
         // unfinished. Once either one ends, control falls through to die().
         if (!this.animC16Water.isAnimationFinished(this.elapsedTime) && !this.animC16Ice.isAnimationFinished(this.startX)) {
            int frameIndex = this.animC16Water.getKeyFrameIndex(this.elapsedTime);
            if (!GameUtils.idleScreenShown) {
               if (!this.animC16Water.isAnimationFinished(this.elapsedTime)) {
                  batch.draw(this.animC16Water.getKeyFrame(this.elapsedTime), this.getX() - 198.0F, this.getY() + 10.0F, this.originX, this.originY);
               }

               // The ice is drawn from water frame 3 (0.156 s), but its clock starts at frame 2
               // (0.104 s), so it first shows about 0.05 s into its own animation.
               if (frameIndex >= 3) {
                  batch.draw(this.animC16Ice.getKeyFrame(this.startX), this.getX() + 18.0F, this.getY() - 5.0F, this.targetX, this.targetY);
               }
            }

            if (frameIndex >= 2 && !GameUtils.paused) {
               // This timer uses Gdx.graphics.getDeltaTime() rather than frameDelta.
               this.startX += Gdx.graphics.getDeltaTime();
            }

            if (GameUtils.paused) {
               return;
            }

            // The sound plays at water frame 1 (0.052 s). The hit comes at frame 3, with the 250
            // px box centred to cover x - 125 to x + 125.
            if (!this.isCritical && frameIndex >= 1) {
               this.isCritical = true;
               SoundManager.getInstance().playSoundSafely("Water_Hit_01");
            }

            if (!this.isCasting && frameIndex >= 3) {
               this.isCasting = true;
               this.bounds.setX(this.getX() - this.bounds.width / 2);
               GameData.getInstance().shakeCamera(30.0F, 200.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && this.bounds.overlaps(hero.getSettings())) {
                     this.tryHit(hero);
                  }
               }
            }

            return;
         }
      } else if (this.skillName.equals("heroSkillC17")) {
         if (!this.animC17.isAnimationFinished(this.elapsedTime)) {
            if (!GameUtils.idleScreenShown) {
               batch.draw(this.animC17.getKeyFrame(this.elapsedTime), this.getX() - 30.0F, this.getY() + 10.0F, this.originX, this.originY);
            }

            if (GameUtils.paused) {
               return;
            }

            int frameIndex = this.animC17.getKeyFrameIndex(this.elapsedTime);
            // The single hit fires at frame 9, about 0.18 s in, against the box as initWithSkill
            // left it.
            if (!this.isCasting && frameIndex >= 9) {
               this.isCasting = true;
               GameData.getInstance().shakeCamera(20.0F, 250.0F, false, 0.0F);

               for(int i = 0; i < this.spriteSource.size; ++i) {
                  BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
                  if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                     this.tryHit(hero);
                  }
               }
            }

            return;
         }
      } else if (this.skillName.equals("heroSkillC19") && !this.animC19.isAnimationFinished(this.startX)) {
         if (!GameUtils.idleScreenShown) {
            batch.draw(this.animC19.getKeyFrame(this.startX), this.getX() - 75.0F, this.getY() + 10.0F, this.originX, this.originY);
         }

         if (GameUtils.paused) {
            return;
         }

         int frameIndex = this.animC19.getKeyFrameIndex(this.startX);
         // The ice sound plays at frame 10, about 0.26 s in.
         if (!this.isCritical && frameIndex >= 10) {
            this.isCritical = true;
            SoundManager.getInstance().playSoundSafely("Ice_hit_02");
         }

         // From frame 18 (about 0.46 s) the clock runs at half speed. The last 14 frames then take
         // about 0.72 s of real time instead of 0.36 s, for roughly 1.18 s in all.
         this.startX += frameIndex >= 18 ? this.frameDelta * 0.5F : this.frameDelta;
         // The hit fires at frame 15, about 0.38 s in, with the 350 px box centred to cover x -
         // 175 to x + 175. Each unit hit is also added to hitTargets.
         if (!this.isCasting && frameIndex >= 15) {
            this.isCasting = true;
            this.bounds.setX(this.getX() - this.bounds.width / 2);
            GameData.getInstance().shakeCamera(20.0F, 150.0F, false, 0.0F);

            for(int i = 0; i < this.spriteSource.size; ++i) {
               BattleUnit hero = (BattleUnit)this.spriteSource.get(i);
               if (GameUtils.isAlive(hero) && hero.overlapsRect(this.bounds)) {
                  this.hitTargets.add(hero);
                  this.tryHit(hero);
               }
            }
         }

         return;
      }

      // Reached by every branch whose animation has ended and by any skill name the chain does not
      // match; either way the actor is handed to die().
      this.die();
   }
}
