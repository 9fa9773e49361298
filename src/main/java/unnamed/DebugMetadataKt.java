package unnamed;

import java.lang.reflect.Field;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Names the source line a continuation step stands at, from the debug metadata kotlinc writes on the step's class
 * (kotlin DebugMetadataKt).
 */
public final class DebugMetadataKt {
    private DebugMetadataKt() {
    }

    /** Returns null when the class carries no debug metadata. */
    public static StackTraceElement getStackTraceElement(BaseContinuationImpl continuation) {
        DebugMetadata metadata = continuation.getClass().getAnnotation(DebugMetadata.class);
        if (metadata == null) {
            return null;
        }
        int label = getLabel(continuation);
        int lineNumber = label < 0 ? -1 : metadata.l()[label];
        return new StackTraceElement(metadata.c(), metadata.m(), metadata.f(), lineNumber);
    }

    /** The state the step last suspended in (its label field minus one), or -1 when unknown. */
    private static int getLabel(BaseContinuationImpl continuation) {
        try {
            Field field = continuation.getClass().getDeclaredField("label");
            field.setAccessible(true);
            Object value = field.get(continuation);
            return (value instanceof Integer ? (Integer) value : 0) - 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
