/*
 * Modal popup that draws an animated spinner and a message in the middle of the design area, with
 * an optional auto-hide timer and an optional retry notice. The show methods set the text and
 * reset the clocks. draw advances both clocks by the frame delta, hides the popup when a started
 * timer runs out, and when retry is armed swaps to a one-second "try again" notice after ten
 * seconds.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;

public class LoadingPopup extends BasePopup {
   /**
    * Time since the last timed show, checked against timerDuration only while timerActive is set.
    */
   private float timerElapsed = 0.0F;
   private Animation<TextureRegion> spinner;
   private Label messageLabel;
   /**
    * Drives the spinner and also measures how long the current message has shown; every show
    * method resets it.
    */
   private float elapsedTime = 0.0F;
   private boolean timerActive = false;
   private boolean retryOnExpire = false;
   private float timerDuration = 2.0F;

   public LoadingPopup(String title, Window.WindowStyle style) {
      super(title, style);
      this.setModal(true);
      this.setMovable(false);
      this.setResizable(false);
      TextureRegion sheet = GameUtils.getAtlas("effect").findRegion("loading");
      // Each cell is one eighth of the sheet's width and one quarter of its height.
      TextureRegion[][] cells = sheet.split(sheet.getRegionWidth() / 8, sheet.getRegionHeight() / 4);
      TextureRegion[] frames = new TextureRegion[30];
      int frameCount = 0;

      // the sheet is 8 columns by 4 rows; only the first 30 cells are frames
      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 8; ++col) {
            TextureRegion cell = cells[row][col];
            int next = frameCount + 1;
            frames[frameCount] = cell;
            // Rows 0 to 2 give 24 frames and row 3 fills the 30th at column 5; break leaves only
            // the inner loop, but row 3 is the last, so the outer loop ends too.
            if (next >= 30) {
               frameCount = next;
               break;
            }

            frameCount = next;
         }
      }

      // Thirty frames at 0.02 s each make a 0.6 s loop.
      this.spinner = new Animation<>(0.02F, frames);
      this.messageLabel = new Label("", GameUtils.getPrimaryButtonStyle());
      this.messageLabel.setBounds(
         (float)(Assets.designWidth / 2 - 300),
         (float)(Assets.designHeight / 2 - 40),
         600.0F,
         20.0F
      );
      this.messageLabel.setAlignment(1);
      this.retryOnExpire = false;
   }

   public void showMessage(String message) {
      this.elapsedTime = 0.0F;
      this.retryOnExpire = false;
      this.messageLabel.setText(message);
   }

   /**
    * Passing true arms the ten-second retry check in draw.
    */
   public void showMessageRetry(String message, boolean retry) {
      this.elapsedTime = 0.0F;
      this.retryOnExpire = retry;
      this.messageLabel.setText(message);
   }

   /**
    * Clears both flags so a hidden popup does not hide again or show the retry notice.
    */
   public void hide() {
      this.timerActive = false;
      this.retryOnExpire = false;
      this.hide(null);
   }

   public void showBriefly(String message) {
      this.showForDuration(message, 1.0F);
   }

   public void showForDuration(String message, float duration) {
      this.timerActive = true;
      this.retryOnExpire = false;
      this.elapsedTime = 0.0F;
      this.timerElapsed = 0.0F;
      this.timerDuration = duration;
      this.messageLabel.setText(message);
   }

   public void showLong(String message) {
      this.showTimedMessage(message, 2.0F);
   }

   public void showTimedMessage(String message, float duration) {
      this.timerActive = true;
      this.retryOnExpire = false;
      this.elapsedTime = 0.0F;
      this.timerElapsed = 0.0F;
      this.timerDuration = duration;
      this.messageLabel.setText(message);
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      super.draw(batch, parentAlpha);
      this.elapsedTime += Gdx.graphics.getDeltaTime();
      if (this.spinner != null) {
         batch.draw(
            this.spinner.getKeyFrame(this.elapsedTime, true),
            (float)(Assets.designWidth / 2 - 35),
            (float)(Assets.designHeight / 2 + 2),
            70.0F,
            70.0F
         );
      }

      if (this.timerActive) {
         this.timerElapsed += Gdx.graphics.getDeltaTime();
         if (this.timerElapsed >= this.timerDuration) {
            // Hiding through this method also stops the timer.
            this.hide();
         }
      }

      // after 10 seconds without an answer, ask the user to try again
      if (this.retryOnExpire && this.elapsedTime >= 10.0F) {
         // The flag is cleared first so the notice fires once; showBriefly then starts a
         // one-second timer, so the popup closes about a second later.
         this.retryOnExpire = false;
         this.showBriefly(GameUtils.localize("error.again"));
      }

      // Drawn last so the text lies over the spinner.
      this.messageLabel.draw(batch, parentAlpha);
   }
}
