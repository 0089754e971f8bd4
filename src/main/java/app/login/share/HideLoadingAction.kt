/*
 * Callable object that closes the shared loading dialog when invoked.
 */
package app.login.share

import app.util.LoadingDialogManager

object HideLoadingAction : ()->Unit{

  override fun invoke() {
    LoadingDialogManager.dismissLoading()
  }
}
