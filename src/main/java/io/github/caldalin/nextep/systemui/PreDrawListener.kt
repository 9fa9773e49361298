package io.github.caldalin.nextep.systemui

import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * One-shot draw listener: the first draw posts removal of the listener held in [holder];
 * once every entry of [list] has drawn while the controller has a dock, the controller's layout is refreshed.
 */
class PreDrawListener(
  private val finished: Ref.BooleanRef,
  private val view: View,
  private val controller: NeXtepWindowController,
  private val counter: Ref.IntRef,
  private val list: List<*>,
  private val holder: Ref.ObjectRef<ViewTreeObserver.OnDrawListener?>,
) : ViewTreeObserver.OnDrawListener {
  companion object {
    /**
     * The removal failure is swallowed, so the counter still advances even if the observer is no
     * longer alive.
     */
    internal fun finishDrawListener(drawListener: PreDrawListener, controller: NeXtepWindowController, counter: Ref.IntRef, list: List<*>, holder: Ref.ObjectRef<ViewTreeObserver.OnDrawListener?>, view: View) {
      try {
        val listener = holder.element
        if (listener != null) view.getViewTreeObserver().removeOnDrawListener(listener)
      } catch (ex: Throwable) {
      }
      // The counter is incremented only while dock is non-null, so draws with no dock never count.
      // Layout refreshes only when the count reaches list.size exactly.
      if (controller.dock != null && ++counter.element == list.size) controller.refreshLayoutNow()
    }
  }

  override fun onDraw() {
    // The finished flag makes this run once per shared flag, so repeated draws do not post more
    // removals or extra counts.
    if (finished.element) return
    finished.element = true
    val view = view
    // Removal is posted rather than done inside onDraw, because an OnDrawListener cannot be
    // removed during the draw callback.
    view.post { PreDrawListener.finishDrawListener(this@PreDrawListener, controller, counter, list, holder, view) }
  }
}
