/*
 * Callable object that also closes the shared loading dialog when invoked.
 */
package app.login.share

import app.util.LoadingDialogManager

object HideLoadingCancelAction : ()->Unit{

  override fun invoke() {
    LoadingDialogManager.dismissLoading()
  }
}
