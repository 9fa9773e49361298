package unnamed;

import java.lang.reflect.InvocationTargetException;

/**
 * Builds a DisplayFrames for a display content at the given rotation and size. SlotNativeLayoutHook resolves the
 * DisplayFrames constructor once at install and hands the hookers a factory around it.
 */
public interface FrameFactory {
    Object invokeMethod(Object displayContent, int rotation, int width, int height)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
