/*
 * Computes the screen rectangles covered by floating task windows and cuts them out of the
 * touchable region of attached views, so touches there reach those windows. process turns the
 * visible task list into window areas and maps each through its task's own scale and the current
 * display transform. It stages the result, and a short settle delay on the main-thread handler
 * lets rapid changes coalesce before commit publishes floatingAreas and lastWindows and relayouts
 * the attached views. For views registered without hooks, a reflective proxy listener recomputes
 * the touchable region from lastWindows on each insets pass. Per-task scales come from
 * FreeformScaleHooks first, then from reflective reads of running-task objects.
 */
package unnamed

import android.app.ActivityManager
import android.graphics.Rect
import android.graphics.Region
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.floor

/** Removes floating window areas from the touchable region of the attached views. */
object FloatingPassThrough {
    /**
     * One floating window: its task id, bounds copied from the task before any scaling, and the
     * per-task transform found for it, where null means the task has no own scale.
     */
    private class WindowArea(
        val windowId: Int,
        val bounds: Rect,
        val transform: FloatingTransform?,
    )

    private data class FloatingTransform(
        val scale: Float,
        val offsetX: Float,
        val offsetY: Float,
    ) {
        companion object {
            private val IDENTITY = FloatingTransform(1f, 0f, 0f)

            /**
             * Returns null for a non-finite offset or for a scale that is NaN, infinite, zero or
             * negative, so callers fall back to identity or skip the task.
             */
            fun create(scale: Float, offsetX: Float, offsetY: Float): FloatingTransform? {
                if (!scale.isFinite() || scale <= 0f ||
                    !offsetX.isFinite() || !offsetY.isFinite()
                ) {
                    return null
                }
                return FloatingTransform(scale, offsetX, offsetY)
            }

            fun identity(): FloatingTransform = IDENTITY
        }
    }

    /**
     * Outcome of settleDelay: applyNow is true exactly when delayMs is zero.
     */
    private data class FloatingSettle(val applyNow: Boolean, val delayMs: Long)

    /** Where a window shows: its task's own scale about its top-left corner, then the display transform. */
    private object RectTransformer {
        /**
         * Scales width and height about the shifted top-left corner, then maps all four edges
         * through the display scale and offsets. For example, bounds 100,200,300,400 with task
         * scale 0.5 give 100,200,200,300, and display scale 2 with offsets 10,20 then give
         * 210,420,410,620.
         */
        fun transformRect(bounds: Rect, task: FloatingTransform?, display: FloatingTransform): Rect {
            val own = task ?: FloatingTransform.identity()
            val left = bounds.left + own.offsetX
            val top = bounds.top + own.offsetY
            val right = left + bounds.width() * own.scale
            val bottom = top + bounds.height() * own.scale
            // Rounded outwards, so no edge of a floating window stays touchable underneath.
            return Rect(
                floor(left * display.scale + display.offsetX).toInt(),
                floor(top * display.scale + display.offsetY).toInt(),
                ceil(right * display.scale + display.offsetX).toInt(),
                ceil(bottom * display.scale + display.offsetY).toInt(),
            )
        }
    }

    /**
     * Last committed screen rectangles. process compares new results against these, and the insets
     * listener acts only while they are non-empty.
     */
    @Volatile
    var floatingAreas: List<Rect> = emptyList()
        private set
    /**
     * Windows behind the committed areas, kept without the display transform so the insets
     * listener can apply the transform current at that moment.
     */
    @Volatile private var lastWindows: List<WindowArea> = emptyList()
    @Volatile private var activityManager: ActivityManager? = null
    private val scaleByTask = ConcurrentHashMap<Int, FloatingTransform>()
    /**
     * Cleared references are dropped on each commit that changes floatingAreas.
     */
    private val attachedViews = mutableListOf<WeakReference<View>>()
    /**
     * Maps each view to its proxy listener; an entry goes away once its view is collected.
     */
    private val listenerProxies = WeakHashMap<View, Any>()
    private val handler = Handler(Looper.getMainLooper())
    private val flushRunnable = Runnable { commit() }
    /**
     * Staged windows waiting for commit; null means nothing is pending.
     */
    @Volatile private var pendingWindows: List<WindowArea>? = null
    @Volatile private var pendingFloatingAreas: List<Rect> = emptyList()
    /**
     * Time the pending change was first seen; zero while nothing is pending.
     */
    @Volatile private var lastUpdateMs = 0L

    /**
     * Returns whether any floating window is visible, whatever happens to the areas. When the new
     * areas equal the committed ones, any staged change is dropped. Otherwise the change is
     * staged, then committed now, committed after a delay, or posted to the main thread.
     */
    fun process(visible: List<AppInfo.ResolvedTask>): Boolean {
        val windows = resolveWindows(visible)
        val next = applyTransforms(windows, currentTaskTransform())
        val hasFloating = windows.isNotEmpty()
        if (next == floatingAreas) {
            if (pendingWindows != null) reset()
            return hasFloating
        }
        val now = SystemClock.uptimeMillis()
        // A change that is already pending keeps its first-seen time, so a stream of changes is
        // still committed about 600 ms after the first one.
        val firstSeenAt = pendingWindows?.let { lastUpdateMs } ?: now
        val settle =
            settleDelay(
                current = floatingAreas.isNotEmpty(),
                next = next.isNotEmpty(),
                firstSeenAt = firstSeenAt,
                now = now,
            )
        pendingWindows = windows
        pendingFloatingAreas = next
        lastUpdateMs = firstSeenAt
        if (settle.delayMs > 0L) {
            // Removing the callback first keeps only one pending flush on the handler.
            handler.removeCallbacks(flushRunnable)
            handler.postDelayed(flushRunnable, settle.delayMs)
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            commit()
        } else {
            handler.post(flushRunnable)
        }
        return hasFloating
    }

    private fun reset() {
        handler.removeCallbacks(flushRunnable)
        pendingWindows = null
        pendingFloatingAreas = emptyList()
        lastUpdateMs = 0L
    }

    /**
     * Publishes the staged windows even when the areas are unchanged, so the listener uses the
     * newest bounds. It only logs and relayouts when the areas differ.
     */
    private fun commit() {
        handler.removeCallbacks(flushRunnable)
        val windows = pendingWindows ?: return
        val next = pendingFloatingAreas
        pendingWindows = null
        pendingFloatingAreas = emptyList()
        lastUpdateMs = 0L
        lastWindows = windows
        if (next == floatingAreas) return
        floatingAreas = next
        Logger.instance.info("floating_pass_through", "Floating areas=$next windows=${windows.map { it.windowId }}")
        attachedViews.removeAll { it.get() == null }
        // Requesting layout of each root view makes each window lay out again with the new areas.
        attachedViews.forEach { it.get()?.rootView?.requestLayout() }
    }

    /**
     * Tracks the view for relayout on commits and takes the ActivityManager from the first view's
     * context. With hooksAvailable the view is only tracked. Otherwise a dynamic proxy
     * implementing the hidden insets listener interface is added through reflection, and it holds
     * the view weakly so the listener does not keep it alive. Any reflective failure is logged and
     * leaves the view tracked without a listener.
     */
    fun attachView(view: View, hooksAvailable: Boolean) {
        attachedViews.add(WeakReference(view))
        if (activityManager == null) activityManager = view.context.getSystemService(ActivityManager::class.java)
        if (hooksAvailable) return
        fun addListener() {
            runCatching {
                val listenerClass =
                    Class.forName("android.view.ViewTreeObserver\$OnComputeInternalInsetsListener")
                val viewRef = WeakReference(view)
                val proxy =
                    Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { _, m, args ->
                        viewRef.get()?.let { onComputeInternalInsets(it, m, args) }
                    }
                view.viewTreeObserver.javaClass
                    .getMethod("addOnComputeInternalInsetsListener", listenerClass)
                    .invoke(view.viewTreeObserver, proxy)
                listenerProxies[view] = proxy
            }.onFailure { Logger.instance.warn("floating_pass_through", "Unable to pass floating windows through", it) }
        }
        addListener()
    }

    /**
     * Handles every proxy call, returning null each time, and acts only for
     * onComputeInternalInsets while committed areas exist. It resets the region to the whole root
     * view and subtracts the floating areas, so everything else stays touchable.
     */
    private fun onComputeInternalInsets(view: View, m: Method, args: Array<out Any?>?): Any? {
        if (m.name != "onComputeInternalInsets" || floatingAreas.isEmpty() || args == null) return null
        val insets = args.firstOrNull() ?: return null
        // 3: the touchable area is taken from touchableRegion
        insets.javaClass.getMethod("setTouchableInsets", Int::class.javaPrimitiveType).invoke(insets, 3)
        val region = insets.javaClass.getField("touchableRegion").get(insets) as Region
        val root = view.rootView
        region.set(0, 0, root.width, root.height)
        subtractFloatingAreas(view, region)
        return null
    }

    /**
     * Recomputes the areas from lastWindows with the current display transform, then shifts them
     * from screen to root-view coordinates. For example, an area at 500,300 with the root at 0,100
     * on screen is cut at 500,200.
     */
    private fun subtractFloatingAreas(view: View, region: Region) {
        val transform = currentTaskTransform()
        val areas = applyTransforms(lastWindows, transform)
        if (areas.isEmpty()) return

        val location = IntArray(2)
        view.rootView.getLocationOnScreen(location)
        for (area in areas) {
            val local = Rect(area)
            local.offset(-location[0], -location[1])
            region.op(local, Region.Op.DIFFERENCE)
        }
    }

    /**
     * Identity unless magnification is enabled and a workspace geometry exists. Content scale,
     * centre offset and sidebar centre become the scale, x offset and y offset, and invalid values
     * also give identity.
     */
    private fun currentTaskTransform(): FloatingTransform {
        if (!NextepProperties.instance.isMagnificationEnabled()) return FloatingTransform.identity()

        val geometry = ExtraFlags.workspaceGeometry() ?: return FloatingTransform.identity()
        return FloatingTransform.create(geometry.contentScale, geometry.contentCenterOffset, geometry.sidebarCenter)
            ?: FloatingTransform.identity()
    }

    private fun applyTransforms(windows: List<WindowArea>, transform: FloatingTransform): List<Rect> =
        windows.map { area -> RectTransformer.transformRect(area.bounds, area.transform, transform) }

    /**
     * A switch between having and not having floating areas applies at once. Other changes wait
     * until 600 ms after first seen, but never more than 250 ms from now. For example, first seen
     * at 1000 and now 1500 gives min(1600, 1750) − 1500 = 100 ms.
     */
    private fun settleDelay(current: Boolean, next: Boolean, firstSeenAt: Long, now: Long): FloatingSettle {
        if (current != next) return FloatingSettle(applyNow = true, delayMs = 0L)
        val remaining = ((firstSeenAt + 600L).coerceAtMost(now + 250L) - now).coerceAtLeast(0L)
        return FloatingSettle(applyNow = remaining == 0L, delayMs = remaining)
    }

    private fun resolveWindows(visible: List<AppInfo.ResolvedTask>): List<WindowArea> {
        // Types 2 and 5 are floating; only type 5 tasks get a per-task transform.
        fun isFreeform(task: AppInfo.ResolvedTask): Boolean =
            task.depth == 0 && task.isVisible && !task.bounds.isEmpty &&
                (task.activityType == 2 || task.activityType == 5)

        // Keeps only top-level visible tasks with non-empty bounds of activity type 2 or 5.
        val floating = visible.filter(::isFreeform)
        if (floating.isEmpty()) return emptyList()

        val assistantTaskIds =
            floating.filter { it.activityType == 5 }.map { it.taskId }.toSet()
        val transforms = computeTaskTransforms(assistantTaskIds)
        return floating.map { WindowArea(it.taskId, Rect(it.bounds), transforms[it.taskId]) }
    }

    /**
     * Takes each type-5 task's scale from FreeformScaleHooks first. Only if some are missing does
     * it query up to 64 running tasks and search each task, its configuration and that
     * configuration's windowConfiguration for a transform. It returns what it already has when
     * there is no ActivityManager or the query fails.
     */
    private fun computeTaskTransforms(assistantTaskIds: Set<Int>): Map<Int, FloatingTransform> {
        if (assistantTaskIds.isEmpty()) return emptyMap()

        val transforms =
            assistantTaskIds
                .mapNotNull { taskId ->
                    val scale = FreeformScaleHooks.INSTANCE.getFreeformScale(taskId) ?: return@mapNotNull null
                    FloatingTransform.create(scale.toFloat(), 0f, 0f)?.let { taskId to it }
                }
                .toMap()
        if (transforms.size == assistantTaskIds.size) return transforms

        val manager = activityManager ?: return transforms
        val tasks = runCatching { manager.getRunningTasks(64) }.getOrNull() ?: return transforms
        return transforms + tasks
            .filter { it.taskId in assistantTaskIds && it.taskId !in transforms }
            .mapNotNull { task ->
                val transform =
                    findTransform(task)
                        ?: findTransform(task.readNamedField("configuration"))
                        ?: findTransform(task.readNamedField("configuration").readNamedField("windowConfiguration"))
                transform?.let {
                    // scaleByTask remembers the last transform per task, so a task is logged only
                    // when its transform changes.
                    if (scaleByTask.put(task.taskId, it) != it) {
                        Logger.instance.info(
                            "floating_pass_through",
                            "Freeform task=${task.taskId} scale=${it.scale} offset=${it.offsetX},${it.offsetY}",
                        )
                    }
                    task.taskId to it
                }
            }
            .toMap()
    }

    /**
     * Checks the object for scale fields, then recurses into fields whose names contain freeform,
     * at most two levels deep, and returns the first valid transform.
     */
    private fun findTransform(value: Any?, depth: Int = 0): FloatingTransform? {
        if (value == null || depth > 2) return null
        val magnification = extractMagnification(value)
        if (magnification != null) return magnification
        for (field in value.javaClass.declaredFieldsSequence()) {
            if (!field.name.contains("freeform", ignoreCase = true)) continue
            findTransform(field.readValue(value), depth + 1)?.let { return it }
        }
        return null
    }

    /**
     * Reads a nested spec object under one of the listed names, or the value itself if none
     * matches, and needs a scale there. Missing offsets default to zero, and an invalid scale
     * yields null.
     */
    private fun extractMagnification(value: Any?): FloatingTransform? {
        val spec =
            value.readFirstField(
                listOf(
                    "mMagnificationSpec",
                    "magnificationSpec",
                    "mMiuiMagnificationSpec",
                    "mSpec",
                ),
            ) ?: value
        val scale = spec.readFloat(listOf("scale", "mScale", "freeformScale", "mFreeformScale")) ?: return null
        return FloatingTransform.create(
            scale,
            spec.readFloat(listOf("offsetX", "mOffsetX")) ?: 0f,
            spec.readFloat(listOf("offsetY", "mOffsetY")) ?: 0f,
        )
    }

    private fun Any?.readNamedField(name: String): Any? = readFirstField(listOf(name))

    private fun Any?.readFirstField(names: List<String>): Any? {
        if (this == null) return null
        // Reflection errors give null instead of throwing.
        return runCatching { javaClass.findFieldNamed(names)?.get(this) }
            .getOrNull()
    }

    /**
     * Accepts any Number field; a missing or non-numeric field gives null.
     */
    private fun Any?.readFloat(names: List<String>): Float? = (readFirstField(names) as? Number)?.toFloat()

    private fun Field.readValue(value: Any): Any? = runCatching { isAccessible = true; get(value) }.getOrNull()

    /**
     * Walks the declared fields of the class and then each superclass, stopping before Object, so
     * subclass fields come first.
     */
    private fun Class<*>.declaredFieldsSequence(): Sequence<Field> =
        sequence {
            var clazz: Class<*>? = this@declaredFieldsSequence
            while (clazz != null && clazz != Any::class.java) {
                yieldAll(clazz.declaredFields.asSequence())
                clazz = clazz.superclass
            }
        }

    /**
     * Returns the first field in that walk order whose name is in names, regardless of list order,
     * and makes it accessible for reading.
     */
    private fun Class<*>.findFieldNamed(names: List<String>): Field? =
        declaredFieldsSequence().firstOrNull { it.name in names }?.apply { isAccessible = true }
}
