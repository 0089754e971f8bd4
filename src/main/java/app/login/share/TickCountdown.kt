package app.login.share

import android.os.CountDownTimer

class TickCountdown(millisInFuture: Long, countDownInterval: Long,private val onTimeTick: (Long) -> Unit, private val onTimeFinish :() -> Unit): CountDownTimer(millisInFuture,countDownInterval) {

  /**
   * True from the first onTick until onFinish or stop(); cancel() leaves it unchanged.
   */
  var running: Boolean = false
    private set

  /** cancel() is final in CountDownTimer: this cancels and clears running. */
  fun stop() {
    cancel()
    running = false
  }

  override fun onFinish() {
    onTimeFinish.invoke()
    running=false;
  }

  override fun onTick(millisUntilFinished: Long) {
    running = true
    onTimeTick.invoke(millisUntilFinished);
  }
}
