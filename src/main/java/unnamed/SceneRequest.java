package unnamed;

/**
 * A request to apply a scene, published as nextep_workspace_scene_request_v1 ("requestedAt,scene", uptime
 * millis). It counts only while fresh: the app stops waiting for an answer after LicenseActions.ANSWER_TIMEOUT_MS.
 */
public final class SceneRequest {
    public static final long FRESH_MS = 4000L;
    public static final Companion Companion = new Companion();

    public final String scene;
    public final long requestedAt;

    public SceneRequest(String scene, long requestedAt) {
        this.scene = scene;
        this.requestedAt = requestedAt;
    }

    public final String encode() {
        return requestedAt + "," + scene;
    }

    public final boolean isFresh(long now) {
        return now >= requestedAt && now - requestedAt <= FRESH_MS;
    }

    public static final class Companion {
        /** Null for a missing, cleared or malformed value. */
        public final SceneRequest parse(String value) {
            if (value == null) return null;
            int comma = value.indexOf(',');
            if (comma <= 0 || comma == value.length() - 1) return null;
            Long requestedAt = kotlin.text.StringsKt.toLongOrNull(value.substring(0, comma));
            return requestedAt == null ? null : new SceneRequest(value.substring(comma + 1), requestedAt);
        }
    }
}
