package app.login.share

import android.os.CountDownTimer

class TickCountdown(millisInFuture: Long, countDownInterval: Long,private val onTimeTick: (Long) -> Unit, private val onTimeFinish :() -> Unit): CountDownTimer(millisInFuture,countDownInterval) {

  /**
   * True from the first onTick until onFinish; cancel() leaves it unchanged.
   */
  var running: Boolean = false
    private set

  override fun onFinish() {
    onTimeFinish.invoke()
    running=false;
  }

  override fun onTick(millisUntilFinished: Long) {
    running = true
    onTimeTick.invoke(millisUntilFinished);
  }
}
