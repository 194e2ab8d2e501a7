/*
 * Draws a black image the size given to the constructor at the widget's position, and fades it
 * while running. It removes itself once elapsed reaches duration, which defaults to 0.6 seconds
 * through start().
 */
package app.ui;

import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;

public class FadeWidget extends Actor
{
 Image image;
 float elapsed = 0,duration = 0;
 boolean running = false;
 public FadeWidget(int w,int h)
 {
  image = new Image(GameUtils.getBlackBackground());
  image.setSize(w,h);
 }
 public void start()
 {
  startWithDuration(0.6f);
 }
 public void startWithDuration(float duration)
 {
  this.duration = duration;
  image.getColor().a = 1;
  elapsed = 0;running=true;
 }
 @Override
 public void act(float delta)
 {
  super.act(delta);
  if(!GameUtils.paused)
  {
   elapsed += delta;
  }
 }
 @Override
 public void draw(Batch batch, float parentAlpha)
 {
  super.draw(batch,parentAlpha);
  image.setPosition(getX(),getY());
  image.draw(batch,parentAlpha);
  if(running) {
   Color c = image.getColor();
   // Alpha is set after image.draw, so it affects the next frame. With elapsed 0.6 it gives 0.5.
   // The value exceeds 1 until elapsed passes 0.1.
   c.a = 1.1f-elapsed;
   if (elapsed >= duration)remove();
  }
 }
}
