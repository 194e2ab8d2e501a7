package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;

/**
 * The break only leaves the inner loop, but the fill still stops at 30 because the thirtieth cell
 * is row 3, column 5, and the outer loop ends after row 3. A frame count above 30 would overrun
 * frames.
 */
public class LoadingPopup extends BasePopup {
   private float timerElapsed = 0.0F;
   private l1.a_2<l1.o_2> spinner;
   private f2.i_2 messageLabel;
   private float elapsedTime = 0.0F;
   private boolean timerActive = false;
   private boolean retryOnExpire = false;
   private float timerDuration = 2.0F;

   public LoadingPopup(String title, f2.z_2.d_2 style) {
      super(title, style);
      this.N1(true);
      this.O1(false);
      this.P1(false);
      l1.o_2 sheet = GameUtils.getAtlas("effect").m("loading");
      l1.o_2[][] cells = sheet.s(sheet.c() / 8, sheet.b() / 4);
      l1.o_2[] frames = new l1.o_2[30];
      int frameCount = 0;

      // the sheet is 8 columns by 4 rows; only the first 30 cells are frames
      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 8; ++col) {
            l1.o_2 cell = cells[row][col];
            int next = frameCount + 1;
            frames[frameCount] = cell;
            if (next >= 30) {
               frameCount = next;
               break;
            }

            frameCount = next;
         }
      }

      this.spinner = new l1.a_2<>(0.02F, frames);
      this.messageLabel = new f2.i_2("", GameUtils.getPrimaryButtonStyle());
      this.messageLabel.j0(
         (float)(Assets.designWidth / 2 - 300),
         (float)(Assets.designHeight / 2 - 40),
         600.0F,
         20.0F
      );
      this.messageLabel.O0(1);
      this.retryOnExpire = false;
   }

   /**
    * timerActive is left as it is, so a running timer still hides the popup after this message.
    */
   public void showMessage(String message) {
      this.elapsedTime = 0.0F;
      this.retryOnExpire = false;
      this.messageLabel.U0(message);
   }

   public void showMessageRetry(String message, boolean retry) {
      this.elapsedTime = 0.0F;
      this.retryOnExpire = retry;
      this.messageLabel.U0(message);
   }

   public void hide() {
      this.timerActive = false;
      this.retryOnExpire = false;
      this.T1(null);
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
      this.messageLabel.U0(message);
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
      this.messageLabel.U0(message);
   }

   @Override
   public void u(l1.b_2 batch, float parentAlpha) {
      super.u(batch, parentAlpha);
      // elapsedTime grows on every draw and is reset by each show call. It drives both the spinner
      // frame and the 10-second retry check.
      this.elapsedTime += c1.i_2.b.a();
      if (this.spinner != null) {
         batch.K(
            this.spinner.c(this.elapsedTime, true),
            (float)(Assets.designWidth / 2 - 35),
            (float)(Assets.designHeight / 2 + 2),
            70.0F,
            70.0F
         );
      }

      if (this.timerActive) {
         this.timerElapsed += c1.i_2.b.a();
         // hide() clears timerActive, so this fires once. A duration of zero or less hides on the
         // first draw.
         if (this.timerElapsed >= this.timerDuration) {
            this.hide();
         }
      }

      // after 10 seconds without an answer, ask the user to try again
      if (this.retryOnExpire && this.elapsedTime >= 10.0F) {
         // This is cleared before showBriefly so the retry prompt is issued once. That prompt then
         // starts its own 1-second timer, which hides the popup.
         this.retryOnExpire = false;
         this.showBriefly(GameUtils.localize("error.again"));
      }

      this.messageLabel.u(batch, parentAlpha);
   }
}
