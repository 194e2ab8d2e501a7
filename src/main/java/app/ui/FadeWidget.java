package app.ui;

import app.asset.GameUtils;

public class FadeWidget extends d2.b_2
{
 f2.f_2 image;
 float elapsed = 0,duration = 0;
 boolean running = false;
 public FadeWidget(int w,int h)
 {
  image = new f2.f_2(GameUtils.getBlackBackground());
  image.w0(w,h);
 }
 public void start()
 {
  startWithDuration(0.6f);
 }
 public void startWithDuration(float duration)
 {
  this.duration = duration;
  // Holds at 1 until the first draw replaces it.
  image.z().d = 1;
  elapsed = 0;running=true;
 }
 @Override
 public void l(float delta)
 {
  super.l(delta);
  if(!GameUtils.musicEnabled)
  {
   elapsed += delta;
  }
 }
 @Override
 public void u(l1.b_2 batch, float parentAlpha)
 {
  super.u(batch,parentAlpha);
  image.r0(P(),R());
  image.u(batch,parentAlpha);
  if(running) {
   k1.b_2 c = image.z();
   // Falls linearly from 1.1, so with the default 0.6 it is 0.5 when c0() runs.
   c.d = 1.1f-elapsed;
   if (elapsed >= duration)c0();
  }
 }
}
