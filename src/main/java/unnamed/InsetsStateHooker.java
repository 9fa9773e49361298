/*
 * Rewrites the insets state returned for application windows on slot displays, so that bar,
 * cutout, gesture and tappable sources match a layout simulated for the default display at the
 * window's rotation and display frame size. After the original call, the window's display,
 * attributes, display frame and rotation are read by reflection, and any missing piece returns the
 * original unchanged. The edits go to a new instance built from the result. The window's matching
 * sources and any input method sources are removed, then copies of the reference sources are
 * added. Errors are logged once and fall back to the original result.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;
import android.view.WindowManager;

import io.github.libxposed.api.XposedInterface;

import java.util.concurrent.ConcurrentHashMap;

public final class InsetsStateHooker implements XposedInterface.Hooker {
    public final FrameFactory frameFactory;

    public InsetsStateHooker(FrameFactory frameFactory) {
        super();
        this.frameFactory = frameFactory;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object result = chain.proceed();
        if (result == null) {
            return null;
        }
        FrameFactory frameFactory = this.frameFactory;
        Object outcome;
        try {
            Object owner = chain.getThisObject();
            if (owner == null) {
                return result;
            }

            SlotNativeLayoutHook hook = SlotNativeLayoutHook.INSTANCE;
            // callSlotMethod throws if the owner has no zero-argument getDisplayContent, which
            // ends in the catch below and keeps the original.
            Object displayContent = SlotNativeLayoutHook.callSlotMethod(hook, owner, "getDisplayContent");
            // Displays outside the slot prefix, and the display matched by checkImeSlot, keep the
            // platform's insets.
            if (displayContent == null || !SlotNativeLayoutHook.checkSlotDisplay(hook, displayContent)
                    || SlotNativeLayoutHook.checkImeSlot(hook, displayContent)) {
                return result;
            }

            Object attrsValue = SlotNativeLayoutHook.getFieldOf(hook, owner, "mAttrs");
            WindowManager.LayoutParams attrs;
            if (attrsValue instanceof WindowManager.LayoutParams) {
                attrs = (WindowManager.LayoutParams) attrsValue;
            } else {
                attrs = null;
            }
            if (attrs == null) {
                return result;
            }

            int windowType = attrs.type;
            // Only types 1 to 99, the Android application window range, are rewritten, so system
            // windows keep their own insets.
            if (windowType < 1 || windowType >= 100) {
                return result;
            }

            // The frame is read from the returned state rather than from the window, so the
            // reference is simulated for the size of the state being rewritten.
            Object frameValue = SlotNativeLayoutHook.callSlotMethod(hook, result, "getDisplayFrame");
            Rect displayFrame;
            if (frameValue instanceof Rect) {
                displayFrame = (Rect) frameValue;
            } else {
                displayFrame = null;
            }
            if (displayFrame == null) {
                return result;
            }

            Object displayInfo = SlotNativeLayoutHook.callSlotMethod(hook, owner, "getDisplayInfo");
            if (displayInfo == null) {
                return result;
            }
            Object rotationValue = SlotNativeLayoutHook.getFieldOf(hook, displayInfo, "rotation");
            Integer displayRotation;
            if (rotationValue instanceof Integer) {
                displayRotation = (Integer) rotationValue;
            } else {
                displayRotation = null;
            }
            if (displayRotation == null) {
                return result;
            }

            // Example: a 1080 by 2400 display frame at rotation 0 looks up cache key 0:1080:2400
            // in resolveReference.
            SlotNativeLayoutHook.Reference reference = SlotNativeLayoutHook.resolveSlotReference(hook, displayContent,
                    displayRotation, displayFrame.width(), displayFrame.height(), frameFactory);
            // Sources are edited on this instance, built from the result and true, and only this
            // instance is returned on success.
            Object insetsState = result.getClass().getConstructor(result.getClass(), Boolean.TYPE)
                    .newInstance(result, Boolean.TRUE);
            // ime is not part of this mask, which is why both loops test it on its own.
            int typeMask = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()
                    | WindowInsets.Type.systemGestures() | WindowInsets.Type.mandatorySystemGestures()
                    | WindowInsets.Type.tappableElement();
            Object sourceSize = SlotNativeLayoutHook.callSlotMethod(hook, insetsState, "sourceSize");
            int index = ((Integer) sourceSize).intValue() - 1;

            // Remove the window's own sources that the slot layout replaces, and any input method source.
            while (-1 < index) {
                // Indices run from sourceSize minus 1 down to 0, so any removal happens above the
                // indices still to be visited.
                Object source = SlotNativeLayoutHook.callSlotMethod(hook, insetsState, "sourceAt", index);
                if (source == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                int type = (Integer) SlotNativeLayoutHook.callSlotMethod(hook, source, "getType");
                if (type == WindowInsets.Type.ime()
                        && ouhloubl.arrfjha(SlotNativeLayoutHook.callSlotMethod(hook, source, "isVisible"), Boolean.TRUE)) {
                    // add returns true only the first time a display id enters the shared set, and
                    // nothing shown removes ids, so each display logs this at most once.
                    ConcurrentHashMap.KeySetView ignoredDisplays = SlotNativeLayoutHook.getIgnoredImeDisplays();
                    Object displayId = SlotNativeLayoutHook.getFieldOf(hook, displayContent, "mDisplayId");
                    if (ignoredDisplays.add((Integer) displayId)) {
                        Logger.instance.info("slot_native_layout",
                                "Dropped a visible input method inset from " + attrs.packageName
                                + " on slot display " + SlotNativeLayoutHook.getFieldOf(hook, displayContent, "mDisplayId"));
                    }
                }
                // Input method sources are removed whether visible or not, because ime is tested
                // on its own beside the mask.
                if ((type & typeMask) != 0 || type == WindowInsets.Type.ime()) {
                    Object sourceId = SlotNativeLayoutHook.callSlotMethod(hook, source, "getId");
                    SlotNativeLayoutHook.callSlotMethod(hook, insetsState, "removeSource", sourceId);
                }
                index--;
            }

            // Copy the slot layout's sources, keeping the window's requested visibility for system bars.
            int referenceSize = (Integer) SlotNativeLayoutHook.callSlotMethod(hook, reference.getState(), "sourceSize");
            for (int i = 0; i < referenceSize; i++) {
                Object source = SlotNativeLayoutHook.callSlotMethod(hook, reference.getState(), "sourceAt", i);
                if (source == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                Integer sourceType = (Integer) SlotNativeLayoutHook.callSlotMethod(hook, source, "getType");
                int type = sourceType;
                // Input method sources and sources outside the mask are skipped, so no ime inset
                // from the default display reaches a slot window.
                if (type == WindowInsets.Type.ime() || (type & typeMask) == 0) {
                    continue;
                }
                // setVisible acts on the object built by the source's single-argument constructor,
                // not on the source held in the cached reference state that later calls reuse.
                Object sourceCopy = source.getClass().getConstructor(source.getClass()).newInstance(source);
                if ((type & WindowInsets.Type.systemBars()) != 0) {
                    Object requestedVisible = SlotNativeLayoutHook.callSlotMethod(hook, owner, "isRequestedVisible", sourceType);
                    Boolean visibleValue;
                    if (requestedVisible instanceof Boolean) {
                        visibleValue = (Boolean) requestedVisible;
                    } else {
                        visibleValue = null;
                    }
                    // Any non-Boolean answer from isRequestedVisible, null included, counts as
                    // visible.
                    boolean visible = visibleValue != null ? visibleValue.booleanValue() : true;
                    SlotNativeLayoutHook.callSlotMethod(hook, sourceCopy, "setVisible", visible);
                }
                SlotNativeLayoutHook.callSlotMethod(hook, insetsState, "addSource", sourceCopy);
            }

            // The cutout is replaced only when the reference state has one. Otherwise the new
            // instance keeps the one it was built with.
            Object displayCutout = SlotNativeLayoutHook.callSlotMethod(hook, reference.getState(), "getDisplayCutout");
            if (displayCutout != null) {
                SlotNativeLayoutHook.callSlotMethod(hook, insetsState, "setDisplayCutout", displayCutout);
            }
            outcome = lsssqri.ejtuak(insetsState);
        } catch (Throwable e) {
            outcome = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }

        Throwable throwable = lsssqri.glxgxfl(outcome);
        if (throwable != null) {
            SlotNativeLayoutHook.logError(SlotNativeLayoutHook.INSTANCE, "Window insets", throwable);
            outcome = result;
        }
        return outcome;
    }
}
