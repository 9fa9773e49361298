/*
 * Shows bitmap snapshots moving between screen rectangles in a full-screen overlay window, and
 * reports back when the motion ends. addOverlay creates the window's FrameStackView once;
 * prepareFrames or showSwap then bind frames to it. startAnimation drives the view's progress from
 * 0 to 1, and ExchangeEndListener handles the end. The generation counter is the shared guard:
 * reset, showSwap, startAnimation and fadeOut bump it, and the animator, pre-draw and swap
 * callbacks give up if it no longer matches the value they captured. Bitmaps handed in are
 * recycled on the paths that cannot show them.
 */
package io.github.caldalin.nextep.systemui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Action;
import unnamed.BatchState;
import unnamed.Callback;
import unnamed.CollectionSizes;
import unnamed.CollectionUtils;
import unnamed.Token;
import unnamed.Logger;
import unnamed.ListUtils;
import unnamed.MapUtils;
import unnamed.ObjectUtils;
import unnamed.OverlayWindowHelper;
import unnamed.Pair;
import unnamed.Result;
import unnamed.ResultUtils;
import unnamed.UnitValue;

public final class SwapOverlay {
   public static final Companion Companion = new Companion(null);
   public final Context context;
   public final Action iconSupplier;
   public final Action appearanceSupplier;
   public final WindowManager windowManager;
   /**
    * Created lazily by addOverlay and dropped by removeOverlay; it stays null when the window
    * could not be added, which sends callers down their fallback paths.
    */
   public FrameStackView previewView;
   /**
    * True while the view is bound and made visible; reset clears it along with the view's frames.
    */
   public boolean previewShown;
   /**
    * Only loadFrames can make this true; updateFrames and fadeOut act only while it is true and
    * clear it as they start.
    */
   public boolean framesLoaded;
   /**
    * Bumped to invalidate in-flight work; callbacks compare it with the copy they captured.
    */
   public int generation;
   public ValueAnimator animator;
   /**
    * Runs once, from whichever of reset or clearIfGeneration comes first, and is cleared before it
    * runs.
    */
   public Action pendingCallback;

   public static final class Companion {
      public Companion() {
      }

      public Companion(Token marker) {
         this();
      }
   }

   public SwapOverlay(Context context, Action iconSupplier, Action appearanceSupplier) {
      this.context = context;
      this.iconSupplier = iconSupplier;
      this.appearanceSupplier = appearanceSupplier;
      this.windowManager = context.getSystemService(WindowManager.class);
   }

   /**
    * Retargets frames that are already loaded. frames is read as the new target rectangles, paired
    * in order with the current frames, and bitmaps maps a frame index to a new end bitmap. Without
    * a loaded preview nothing is drawn: each distinct bitmap in the map is recycled and the
    * callback gets a no-op finish action.
    */
   public final void updateFrames(List frames, List covers, Map bitmaps, boolean recycleOldBitmaps, Callback callback) {
      FrameStackView previewView = this.previewView;
      if (previewView == null || !this.framesLoaded) {
         previewView = null;
      }

      if (previewView != null) {
         // Cleared before animating, so until loadFrames runs again a second updateFrames takes
         // the recycle branch, and fadeOut and cancelIfLoaded do nothing.
         this.framesLoaded = false;
         Iterable currentFrames = previewView.getFrames();
         ArrayList<Frame> updated = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(currentFrames, 10));
         int index = 0;

         for (Object item : currentFrames) {
            int nextIndex = index + 1;
            // Guards the int counter against wrapping past Integer.MAX_VALUE on a very long
            // iterable.
            if (index < 0) {
               CollectionUtils.throwIndexOverflow();
            }

            Frame frame = (Frame) item;
            // Looked up by boxed index; a frame with no entry is kept as is. Example: bitmaps {1:
            // b} changes only the second frame.
            Bitmap bitmap = (Bitmap) bitmaps.get(index);
            if (bitmap != null) {
               int mask;
               boolean cover;
               // Mask 1951 leaves endBitmap and cover to the caller (endBitmap set, cover true).
               // Mask 2015 also keeps cover from the old frame, so only endBitmap changes.
               if (recycleOldBitmaps) {
                  mask = 1951;
                  cover = true;
               } else {
                  mask = 2015;
                  cover = false;
               }

               frame = Frame.copyWith$default(frame, null, null, null, false, false, bitmap, cover, null, null, null, false, mask, null);
            }

            updated.add(frame);
            index = nextIndex;
         }

         // The new list is set first, so the bounds below are written onto the frame objects the
         // view now holds.
         previewView.setFrames(updated);

         // Each frame's target becomes the rectangle at the same position in frames.
         for (Pair pair : (List<Pair>) ListUtils.zip(previewView.getFrames(), frames)) {
            ((Frame) pair.component1()).setBoundsTo((RectF) pair.component2());
         }

         previewView.setCovers(covers);
         // startAnimation bumps the generation, so the end listener of any earlier animation finds
         // it stale and does nothing.
         this.startAnimation(callback);
      } else {
         // distinct keeps a bitmap mapped under two indices from being recycled twice.
         Iterator iterator = ListUtils.distinct(ListUtils.toList(bitmaps.values())).iterator();

         while (iterator.hasNext()) {
            ((Bitmap) iterator.next()).recycle();
         }

         callback.invoke((Action) SwapOverlay::framesNotUpdated);
      }
   }

   /**
    * Fills omitted arguments from bit flags. Bit 4 gives an empty bitmap map, bit 8 sets
    * recycleOldBitmaps to false, and bit 16 supplies a callback that runs the finish action at
    * once. Example: mask 24 keeps the given bitmaps and defaults the other two.
    */
   public static void updateFrames$default(SwapOverlay overlay, List frames, List covers, Map bitmaps, boolean recycleOldBitmaps, Callback callback, int mask, Object marker) {
      if ((mask & 4) != 0) {
         bitmaps = MapUtils.emptyMap();
      }

      if ((mask & 8) != 0) {
         recycleOldBitmaps = false;
      }

      if ((mask & 16) != 0) {
         callback = given -> runImmediately((Action) given);
      }

      overlay.updateFrames(frames, covers, bitmaps, recycleOldBitmaps, callback);
   }

   /**
    * Animates one bitmap between two rectangles on a view bound with no frames. From here on the
    * bitmap belongs to the overlay: it is recycled before done runs, whether the animation
    * finishes, a later reset interrupts it, or no window exists.
    */
   public final void showSwap(Bitmap bitmap, RectF from, RectF to, float cornerRadius, boolean genie, Action done) {
      this.reset();
      this.addOverlay();
      FrameStackView view = this.previewView;
      if (view == null) {
         bitmap.recycle();
         done.invoke();
      } else {
         view.bind(CollectionUtils.emptyList(), CollectionUtils.emptyList(), (WorkbenchAppearance) this.appearanceSupplier.invoke(), (Drawable) this.iconSupplier.invoke());
         view.setAlpha(1.0F);
         view.setVisibility(0);
         this.previewShown = true;
         // The end callback from animateBitmap is ignored if the generation has moved on; in that
         // case reset has already run the pending callback, so done still runs once.
         int gen = ++this.generation;
         this.pendingCallback = () -> recycleThen(bitmap, done);
         view.animateBitmap(bitmap, from, to, cornerRadius, genie, () -> clearIfGeneration(this, gen));
      }
   }

   /**
    * Calls onReady right away when no preview is showing. Otherwise it waits for the next draw and
    * frame commit through PreDrawFrameListener, racing a 250 ms timer. Whichever comes first runs
    * onReady if the same preview is still current, and onCancel if not.
    */
   public final void awaitPreDraw(Action onCancel, Action onReady) {
      FrameStackView preview = this.previewView;
      if (preview != null) {
         FrameStackView view = this.previewShown ? preview : null;
         if (view != null) {
            int gen = this.generation;
            // One flag shared by the listener and the timer makes the outcome happen only once.
            BatchState flag = new BatchState();
            view.getViewTreeObserver().addOnPreDrawListener(new PreDrawFrameListener(view, flag, gen, this, onReady, onCancel));
            SwapOverlay overlay = this;
            // Fallback in case the pre-draw and frame commit never arrive.
            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnceIfCurrent(flag, gen, overlay, view, onReady, onCancel), 250L);
            return;
         }
      }

      onReady.invoke();
   }

   /**
    * Runs done once, after the view's next frame commit or after 100 ms, whichever comes first. No
    * generation check happens here; any such check has to be inside done.
    */
   public final void awaitFrameCommit(View view, Action done) {
      BatchState flag = new BatchState();
      Runnable callback = () -> runOnce(flag, done);
      // The commit callback only posts to the view's queue, so done runs outside the commit
      // callback itself.
      view.getViewTreeObserver().registerFrameCommitCallback(() -> postToView(view, callback));
      // Requests a new draw, so that a frame commit can follow.
      view.invalidate();
      // Fallback in case no frame commit arrives.
      view.postDelayed(callback, 100L);
   }

   /**
    * Tears the overlay down only while the result of loadFrames is still marked as loaded.
    */
   public final void cancelIfLoaded() {
      if (this.framesLoaded) {
         this.reset();
      }

   }

   /**
    * Stops all work in flight, clears the shown frames, and then runs any pending callback.
    */
   public final void reset() {
      // Bumped before the animator is cancelled: cancel can call onAnimationEnd right away, and
      // the listeners must see a stale generation so they neither reset again nor deliver their
      // callback.
      ++this.generation;
      this.framesLoaded = false;
      ValueAnimator animator = this.animator;
      if (animator != null) {
         animator.cancel();
      }

      this.animator = null;
      // Taken out and cleared before it runs, so a reset nested inside the callback cannot run it
      // again, and it only runs after the view is cleared.
      Action callback = this.pendingCallback;
      this.pendingCallback = null;
      if (this.previewShown) {
         this.previewShown = false;
         FrameStackView tmpView = this.previewView;
         if (tmpView != null) {
            tmpView.animate().cancel();
            tmpView.setVisibility(4);
            tmpView.clearFrames();
         }
      }

      if (callback != null) {
         callback.invoke();
      }

   }

   /**
    * End handler for showSwap's animation. If no newer work has started, the callback is detached
    * first, so it runs exactly once, after reset has cleared the overlay and bumped the
    * generation.
    */
   public static UnitValue clearIfGeneration(SwapOverlay overlay, int gen) {
      if (overlay.generation != gen) {
         return UnitValue.INSTANCE;
      }
      Action callback = overlay.pendingCallback;
      overlay.pendingCallback = null;
      overlay.reset();
      if (callback != null) {
         callback.invoke();
      }
      return UnitValue.INSTANCE;
   }

   /**
    * Works like prepareFrames but records success, which updateFrames, fadeOut and cancelIfLoaded
    * depend on.
    */
   public final boolean loadFrames(List frames, List covers) {
      return this.framesLoaded = this.prepareFrames(frames, covers);
   }

   public final int getCurrentGeneration() {
      return this.generation;
   }

   /**
    * Returns false when no overlay window can be made. The frames' start and end bitmaps are then
    * recycled, so the caller cannot use them after a false return.
    */
   public final boolean prepareFrames(List frames, List covers) {
      // reset cancels any running animation and runs the pending callback first, so the bind below
      // starts from a cleared view.
      this.reset();
      this.addOverlay();
      FrameStackView tmpView = this.previewView;
      if (tmpView == null) {
         ArrayList bitmaps = new ArrayList<>();
         Iterator iterator = frames.iterator();

         while (iterator.hasNext()) {
            Frame item = (Frame) iterator.next();
            // Both start and end bitmaps are owned here; distinct keeps a bitmap shared by two
            // frames from being recycled twice.
            ListUtils.addAll(bitmaps, CollectionUtils.listOfNotNull(new Bitmap[]{item.startBitmap(), item.getEndBitmap()}));
         }

         Iterator distinct = ListUtils.distinct(bitmaps).iterator();

         while (distinct.hasNext()) {
            ((Bitmap) distinct.next()).recycle();
         }

         return false;
      } else {
         tmpView.bind(frames, covers, (WorkbenchAppearance) this.appearanceSupplier.invoke(), (Drawable) this.iconSupplier.invoke());
         tmpView.setAlpha(1.0F);
         tmpView.setVisibility(0);
         this.previewShown = true;
         return true;
      }
   }

   /**
    * Builds a two-frame exchange. The start bitmap moves from startFrom to endTo and carries the
    * icon, while the end bitmap moves the other way, from endTo to startTo, with the corner radii
    * swapped to match. The end frame is dropped when coverEnd is set and framesLoaded is false.
    * genie reverses the order of the list. covers holds endTo, preceded by startTo only when
    * recycleBitmaps is set.
    */
   public final void showFrames(Bitmap startBitmap, Bitmap endBitmap, boolean coverEnd, RectF startFrom, RectF startTo, RectF endTo, Drawable icon, Float fromCornerRadius, Float toCornerRadius, boolean genie, boolean framesLoaded, boolean recycleBitmaps, Callback callback) {
      // Mask 240 (16+32+64+128) sets topFill and cover to false and endBitmap and icon to null;
      // coverEnd becomes this frame's empty flag and genie is kept as passed.
      Frame endFrame = new Frame(endBitmap, endTo, startTo, coverEnd, false, null, false, null, toCornerRadius, fromCornerRadius, genie, 240, null);
      // Mask 1144 (8+16+32+64+1024) defaults empty, topFill, endBitmap, cover and genie on the
      // start frame, keeping its geometry, icon and radii.
      List frames = CollectionUtils.listOfNotNull(new Frame[]{!framesLoaded && coverEnd ? null : endFrame,
            new Frame(startBitmap, startFrom, endTo, false, false, null, false, icon, fromCornerRadius, toCornerRadius, false, 1144, null)});
      this.playFrames(genie ? ListUtils.reversed(frames) : frames, CollectionUtils.listOfNotNull(new RectF[]{recycleBitmaps ? startTo : null, endTo}), callback);
   }

   /**
    * Bit 64 clears the icon, 128 and 256 clear the radii, and 512 clears genie. Bits 1024 and 2048
    * default framesLoaded and recycleBitmaps to true. Example: mask 1984 (64+128+256+512+1024)
    * leaves only recycleBitmaps as passed.
    */
   public static void showFrames$default(SwapOverlay overlay, Bitmap startBitmap, Bitmap endBitmap, boolean coverEnd, RectF startFrom, RectF startTo, RectF endTo, Drawable icon, Float fromCornerRadius, Float toCornerRadius, boolean genie, boolean framesLoaded, boolean recycleBitmaps, Callback callback, int mask, Object marker) {
      if ((mask & 64) != 0) {
         icon = null;
      }

      if ((mask & 128) != 0) {
         fromCornerRadius = null;
      }

      if ((mask & 256) != 0) {
         toCornerRadius = null;
      }

      if ((mask & 512) != 0) {
         genie = false;
      }

      if ((mask & 1024) != 0) {
         framesLoaded = true;
      }

      if ((mask & 2048) != 0) {
         recycleBitmaps = true;
      }

      overlay.showFrames(startBitmap, endBitmap, coverEnd, startFrom, startTo, endTo, icon, fromCornerRadius, toCornerRadius, genie, framesLoaded, recycleBitmaps, callback);
   }

   /**
    * Plays a set of frames, or, when that is not possible, gives the callback a no-op finish
    * action.
    */
   public final void playFrames(List frames, List covers, Callback callback) {
      // With animations turned off system-wide nothing is shown, and the bitmaps are recycled just
      // as prepareFrames recycles them on failure.
      if (!ValueAnimator.areAnimatorsEnabled()) {
         ArrayList bitmaps = new ArrayList<>();
         Iterator iterator = frames.iterator();

         while (iterator.hasNext()) {
            Frame item = (Frame) iterator.next();
            ListUtils.addAll(bitmaps, CollectionUtils.listOfNotNull(new Bitmap[]{item.startBitmap(), item.getEndBitmap()}));
         }

         Iterator distinct = ListUtils.distinct(bitmaps).iterator();

         while (distinct.hasNext()) {
            ((Bitmap) distinct.next()).recycle();
         }

         callback.invoke((Action) SwapOverlay::animatorsDisabled);
      } else if (this.prepareFrames(frames, covers)) {
         this.startAnimation(callback);
      } else {
         callback.invoke((Action) SwapOverlay::framesNotPrepared);
      }

   }

   /**
    * Runs progress from 0 to 1 on the shown view. ExchangeEndListener, tied to the generation
    * bumped here, delivers the callback when the animation ends. With no shown preview the
    * callback gets a no-op action at once.
    */
   public final void startAnimation(Callback callback) {
      FrameStackView preview = this.previewView;
      if (preview != null) {
         FrameStackView frameView = this.previewShown ? preview : null;
         if (frameView != null) {
            int gen = ++this.generation;
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            List<Frame> frames = frameView.getFrames();
            long duration;
            // Genie frames get a longer animation.
            genieCheck: {
               // Example: frames [a, b] with only b genie take 450 ms; an empty list skips the
               // loop and takes 320 ms.
               if (!frames.isEmpty()) {
                  for (Frame frame : frames) {
                     if (frame.isGenie()) {
                        duration = 450L;
                        break genieCheck;
                     }
                  }
               }

               duration = 320L;
            }

            animator.setDuration(duration);
            animator.setInterpolator(new PathInterpolator(0.22F, 0.0F, 0.12F, 1.0F));
            animator.addUpdateListener(animation -> applyProgress(frameView, animation));
            animator.addListener(new ExchangeEndListener(this, gen, frameView, callback));
            animator.start();
            // Kept so that reset can cancel it.
            this.animator = animator;
            return;
         }
      }

      callback.invoke((Action) SwapOverlay::skippedAnimation);
   }

   public final void refreshOverlay() {
      FrameStackView view = this.previewView;
      if (view != null) {
         view.refresh();
      }

   }

   /**
    * reset comes first, so the pending callback runs and listeners go stale before the window goes
    * away. previewView is cleared before the removal, so the next addOverlay builds a new window
    * even if this removal fails.
    */
   public final void removeOverlay() {
      this.reset();
      FrameStackView view = this.previewView;
      if (view == null) {
         return;
      }
      this.previewView = null;

      // A failed removal is caught and dropped without logging.
      try {
         this.windowManager.removeViewImmediate(view);
         Result.wrap(UnitValue.INSTANCE);
      } catch (Throwable e) {
         Result.wrap(ResultUtils.wrapFailure(e));
      }
   }

   /**
    * Creates and attaches the overlay view once, and does nothing when the helper reports no
    * window type. The view starts hidden and only becomes previewView if addView succeeds; on
    * failure the error is logged and previewView stays null.
    */
   public final void addOverlay() {
      if (this.previewView == null) {
         OverlayWindowHelper helper = OverlayWindowHelper.INSTANCE;
         Integer type = helper.windowType();
         if (type != null) {
            int windowType = type;
            FrameStackView view = new FrameStackView(this.context, CollectionUtils.emptyList(), CollectionUtils.emptyList(), (WorkbenchAppearance) this.appearanceSupplier.invoke(), null, 16, null);
            view.setVisibility(4);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, windowType, 16778008, -3);
            params.setTitle("NeXtepSwapPreview");
            params.gravity = 51;
            params.setFitInsetsTypes(0);
            params.layoutInDisplayCutoutMode = 3;
            helper.applyDefaults(params);

            Object result;
            try {
               this.windowManager.addView(view, params);
               result = Result.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
               result = Result.wrap(ResultUtils.wrapFailure(e));
            }

            if (Result.isSuccess(result)) {
               this.previewView = view;
            }

            Throwable error = Result.exceptionOrNull(result);
            if (error != null) {
               Logger.instance.warn("slot_drag", "Swap overlay window unavailable", error);
            }
         }
      }
   }

   /**
    * Fades a loaded frame set to transparent over 120 ms, then resets. Alpha is left at 0
    * afterwards; showSwap and prepareFrames set it back to 1 the next time the view is used.
    */
   public final void fadeOut() {
      FrameStackView preview = this.previewView;
      if (preview != null) {
         FrameStackView frameView = this.framesLoaded ? preview : null;
         if (frameView != null) {
            this.framesLoaded = false;
            int gen = ++this.generation;
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            animator.setDuration(120L);
            animator.addUpdateListener(animation -> applyAlpha(frameView, animation));
            animator.addListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {
                  // A reset or a newer animation during the fade bumps the generation, and this
                  // end then does nothing.
                  if (SwapOverlay.getGeneration(SwapOverlay.this) == gen) {
                     SwapOverlay.setAnimator(SwapOverlay.this, null);
                     SwapOverlay.this.reset();
                  }

               }
            });
            animator.start();
            this.animator = animator;
         }
      }

   }

   /**
    * skippedAnimation, animatorsDisabled, framesNotUpdated and framesNotPrepared are the finish
    * actions given to callbacks on paths that show nothing, so running one has no effect.
    */
   public static UnitValue skippedAnimation() {
      return UnitValue.INSTANCE;
   }

   public static UnitValue animatorsDisabled() {
      return UnitValue.INSTANCE;
   }

   public static UnitValue framesNotUpdated() {
      return UnitValue.INSTANCE;
   }

   public static UnitValue framesNotPrepared() {
      return UnitValue.INSTANCE;
   }

   /**
    * The cast holds because every animator created in this class comes from ofFloat.
    */
   public static void applyProgress(FrameStackView view, ValueAnimator animator) {
      Object animatedValue = animator.getAnimatedValue();
      view.setProgress((Float) animatedValue);
      view.invalidate();
   }

   public static void applyAlpha(FrameStackView view, ValueAnimator animator) {
      Object animatedValue = animator.getAnimatedValue();
      view.setAlpha((Float) animatedValue);
   }

   /**
    * Static accessors used by the end listeners to compare the generation and to clear the
    * animator.
    */
   public static final int getGeneration(SwapOverlay overlay) {
      return overlay.generation;
   }

   public static final void setAnimator(SwapOverlay overlay, ValueAnimator animator) {
      overlay.animator = animator;
   }

   /**
    * The isRecycled check keeps a bitmap that is already recycled from being recycled again; done
    * runs in either case.
    */
   public static UnitValue recycleThen(Bitmap bitmap, Action done) {
      if (!bitmap.isRecycled()) {
         bitmap.recycle();
      }
      done.invoke();
      return UnitValue.INSTANCE;
   }

   /**
    * Default callback for updateFrames: runs the finish action straight away.
    */
   public static UnitValue runImmediately(Action action) {
      action.invoke();
      return UnitValue.INSTANCE;
   }

   /**
    * Defers the runnable to the view's message queue.
    */
   public static void postToView(View view, Runnable runnable) {
      view.post(runnable);
   }

   /**
    * The flag is set before done runs, so between them the commit path and the timeout reach done
    * only once.
    */
   public static void runOnce(BatchState flag, Action done) {
      if (!flag.handled) {
         flag.handled = true;
         done.invoke();
      }
   }

   /**
    * Ready only if nothing newer has started, the preview is still shown, and the window view is
    * the same object. If any of these fails, for example because removeOverlay and addOverlay have
    * since built a new view, onCancel runs instead.
    */
   public static final void runOnceIfCurrent(BatchState flag, int gen, SwapOverlay overlay, FrameStackView view, Action onReady, Action onCancel) {
      if (!flag.handled) {
         flag.handled = true;
         if (gen == overlay.generation && overlay.previewShown && overlay.previewView == view) {
            onReady.invoke();
            return;
         }
         onCancel.invoke();
      }
   }

   /**
    * Static bridges called from PreDrawFrameListener and ExchangeEndListener.
    */
   public static final void finishIfCurrent(BatchState flag, int gen, SwapOverlay overlay, FrameStackView view, Action onReady, Action onCancel) {
      runOnceIfCurrent(flag, gen, overlay, view, onReady, onCancel);
   }

   public static final void requestFrameCommit(SwapOverlay overlay, View view, Action done) {
      overlay.awaitFrameCommit(view, done);
   }

   /**
    * One moving snapshot: bitmap travels from from to to, with an optional end bitmap, icon and
    * corner radii. to is the only mutable field, changed by updateFrames through setBoundsTo.
    * equals and hashCode cover all eleven fields.
    */
   public static final class Frame {
      public final Bitmap bitmap;
      public final RectF from;
      public RectF to;
      public final boolean empty;
      public final boolean topFill;
      public final Bitmap endBitmap;
      public final boolean cover;
      public final Drawable icon;
      public final Float fromCornerRadius;
      public final Float toCornerRadius;
      public final boolean genie;

      public Frame(Bitmap bitmap, RectF from, RectF to, boolean empty, boolean topFill, Bitmap endBitmap, boolean cover, Drawable icon, Float fromCornerRadius, Float toCornerRadius, boolean genie) {
         this.bitmap = bitmap;
         this.from = from;
         this.to = to;
         this.empty = empty;
         this.topFill = topFill;
         this.endBitmap = endBitmap;
         this.cover = cover;
         this.icon = icon;
         this.fromCornerRadius = fromCornerRadius;
         this.toCornerRadius = toCornerRadius;
         this.genie = genie;
      }

      /**
       * Mask bits 8 through 1024 replace empty, topFill, endBitmap, cover, icon, both radii and
       * genie with false or null; bitmap, from and to are always taken as passed.
       */
      public Frame(Bitmap bitmap, RectF from, RectF to, boolean empty, boolean topFill, Bitmap endBitmap, boolean cover, Drawable icon, Float fromCornerRadius, Float toCornerRadius, boolean genie, int mask, Token marker) {
         this(bitmap, from, to, (mask & 8) != 0 ? false : empty, (mask & 16) != 0 ? false : topFill,
               (mask & 32) != 0 ? null : endBitmap, (mask & 64) != 0 ? false : cover, (mask & 128) != 0 ? null : icon,
               (mask & 256) != 0 ? null : fromCornerRadius, (mask & 512) != 0 ? null : toCornerRadius, (mask & 1024) != 0 ? false : genie);
      }

      public final Bitmap getBitmap() {
         return this.bitmap;
      }

      public final Bitmap startBitmap() {
         return this.bitmap;
      }

      public final Bitmap getEndBitmap() {
         return this.endBitmap;
      }

      public final RectF getBoundsFrom() {
         return this.from;
      }

      public final RectF getBoundsTo() {
         return this.to;
      }

      public final RectF toBounds() {
         return this.to;
      }

      public final void setBoundsTo(RectF bounds) {
         this.to = bounds;
      }

      public final Drawable getIcon() {
         return this.icon;
      }

      public final boolean getEmpty() {
         return this.empty;
      }

      public final boolean getTopFill() {
         return this.topFill;
      }

      public final boolean getCover() {
         return this.cover;
      }

      public final boolean isGenie() {
         return this.genie;
      }

      public final Float getFromCornerRadius() {
         return this.fromCornerRadius;
      }

      public final Float getToCornerRadius() {
         return this.toCornerRadius;
      }

      @Override
      public boolean equals(Object other) {
         if (this != other) {
            if (!(other instanceof Frame)) {
               return false;
            } else {
               Frame frame = (Frame) other;
               if (!ObjectUtils.areEqual(this.bitmap, frame.bitmap)) {
                  return false;
               } else if (!ObjectUtils.areEqual(this.from, frame.from)) {
                  return false;
               } else if (!ObjectUtils.areEqual(this.to, frame.to)) {
                  return false;
               } else if (this.empty != frame.empty) {
                  return false;
               } else if (this.topFill != frame.topFill) {
                  return false;
               } else if (!ObjectUtils.areEqual(this.endBitmap, frame.endBitmap)) {
                  return false;
               } else if (this.cover != frame.cover) {
                  return false;
               } else if (!ObjectUtils.areEqual(this.icon, frame.icon)) {
                  return false;
               } else if (!ObjectUtils.areEqual(this.fromCornerRadius, frame.fromCornerRadius)) {
                  return false;
               } else if (!ObjectUtils.areEqual(this.toCornerRadius, frame.toCornerRadius)) {
                  return false;
               } else {
                  return this.genie == frame.genie;
               }
            }
         } else {
            return true;
         }
      }

      @Override
      public int hashCode() {
         Bitmap bitmap = this.bitmap;
         int result = bitmap == null ? 0 : bitmap.hashCode();
         result = (result * 31 + this.from.hashCode()) * 31 + this.to.hashCode();
         result = (result * 31 + Boolean.hashCode(this.empty)) * 31 + Boolean.hashCode(this.topFill);
         result = result * 31;
         Bitmap endBitmap = this.endBitmap;
         result = (result + (endBitmap == null ? 0 : endBitmap.hashCode())) * 31 + Boolean.hashCode(this.cover);
         result = result * 31;
         Drawable icon = this.icon;
         result = (result + (icon == null ? 0 : icon.hashCode())) * 31;
         Float fromCornerRadius = this.fromCornerRadius;
         result = (result + (fromCornerRadius == null ? 0 : fromCornerRadius.hashCode())) * 31;
         Float toCornerRadius = this.toCornerRadius;
         result = (result + (toCornerRadius == null ? 0 : toCornerRadius.hashCode())) * 31;
         return result + Boolean.hashCode(this.genie);
      }

      @Override
      public String toString() {
         return "Frame(bitmap=" + this.bitmap + ", from=" + this.from + ", to=" + this.to + ", empty=" + this.empty + ", topFill=" + this.topFill + ", endBitmap=" + this.endBitmap + ", cover=" + this.cover + ", icon=" + this.icon + ", fromCornerRadius=" + this.fromCornerRadius + ", toCornerRadius=" + this.toCornerRadius + ", genie=" + this.genie + ")";
      }

      /**
       * A set bit keeps that field from frame and a clear bit takes the argument, with bits 1 to
       * 1024 following field order from bitmap to genie. Example: mask 5 keeps bitmap and to, and
       * takes the other nine from the arguments.
       */
      public static Frame copyWith$default(Frame frame, Bitmap bitmap, RectF from, RectF to, boolean empty, boolean topFill, Bitmap endBitmap, boolean cover, Drawable icon, Float fromCornerRadius, Float toCornerRadius, boolean genie, int mask, Object marker) {
         if ((mask & 1) != 0) {
            bitmap = frame.bitmap;
         }

         if ((mask & 2) != 0) {
            from = frame.from;
         }

         if ((mask & 4) != 0) {
            to = frame.to;
         }

         if ((mask & 8) != 0) {
            empty = frame.empty;
         }

         if ((mask & 16) != 0) {
            topFill = frame.topFill;
         }

         if ((mask & 32) != 0) {
            endBitmap = frame.endBitmap;
         }

         if ((mask & 64) != 0) {
            cover = frame.cover;
         }

         if ((mask & 128) != 0) {
            icon = frame.icon;
         }

         if ((mask & 256) != 0) {
            fromCornerRadius = frame.fromCornerRadius;
         }

         if ((mask & 512) != 0) {
            toCornerRadius = frame.toCornerRadius;
         }

         if ((mask & 1024) != 0) {
            genie = frame.genie;
         }

         return frame.copyWith(bitmap, from, to, empty, topFill, endBitmap, cover, icon, fromCornerRadius, toCornerRadius, genie);
      }

      /**
       * Builds a new Frame from exactly the given values; the bitmaps and rectangles are the same
       * objects, not copies.
       */
      public final Frame copyWith(Bitmap bitmap, RectF from, RectF to, boolean empty, boolean topFill, Bitmap endBitmap, boolean cover, Drawable icon, Float fromCornerRadius, Float toCornerRadius, boolean genie) {
         return new Frame(bitmap, from, to, empty, topFill, endBitmap, cover, icon, fromCornerRadius, toCornerRadius, genie);
      }
   }
}
