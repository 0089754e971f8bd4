// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the animation and position
// choices the app passes.
package com.lxj.xpopup.enums

enum class PopupAnimation { ScaleAlphaFromCenter }

enum class PopupPosition { Top }
