package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import io.github.sampledev.panes.license.LicenseServerStandIn;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceConfigStoreTest {
    private static final String AUTHORITY = "io.github.sampledev.panes.workspace.config";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Reads the settings off the main thread, as SystemUI does, while the main looper runs. */
    private WorkspaceTopConfig readFromSystemUi() throws InterruptedException {
        AtomicReference<WorkspaceTopConfig> result = new AtomicReference<>();
        Thread reader = new Thread(() -> result.set(WorkspaceConfigStore.INSTANCE.getWorkspaceConfig(app)));
        reader.start();
        while (reader.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            reader.join(10);
        }
        return result.get();
    }

    @Test
    public void providerThenSnapshotThenBroadcastAnswer() throws Exception {
        Robolectric.setupContentProvider(WorkspaceConfigProvider.class, AUTHORITY);
        new ActivityHost(app).putInt(ActivityHost.FROST_STRENGTH, 70);
        assertEquals(70, readFromSystemUi().frostStrength);

        // Without a provider answer the verified snapshot of the last answer stands.
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new SilentProvider());
        new ActivityHost(app).putInt(ActivityHost.FROST_STRENGTH, 20);
        assertEquals(70, readFromSystemUi().frostStrength);

        // With neither, the ordered broadcast to the app answers.
        WorkspaceConfigStore.INSTANCE.getPreferences(app).edit().clear().commit();
        assertEquals(20, readFromSystemUi().frostStrength);
    }

    @Test
    public void bundleWithoutRequiredKeyIsRefused() {
        Bundle extras = WorkspaceConfigReceiver.extrasBuilder.buildExtras(app);
        extras.remove("io.github.sampledev.panes.extra.MANUAL_APP_ORDER");
        assertNull(WorkspaceConfigStore.INSTANCE.fromBundle(extras));
    }

    @Test
    public void nextEventComesFromTheCalendar() {
        long begin = System.currentTimeMillis() + 3_600_000L;
        MatrixCursor rows = new MatrixCursor(new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN});
        rows.addRow(new Object[]{"Standup", begin});
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new SilentProvider(rows));
        WorkspaceConfigProvider provider = Robolectric.setupContentProvider(WorkspaceConfigProvider.class, AUTHORITY);
        Bundle event = provider.call("next_event", null, null);
        assertEquals("Standup", event.getString("title"));
        assertEquals(begin, event.getLong("begin"));
    }

    @Test
    public void licencePostRelaysOnlyTheLicenceEndpoints() throws Exception {
        WorkspaceConfigProvider provider = Robolectric.setupContentProvider(WorkspaceConfigProvider.class, AUTHORITY);
        Bundle extras = new Bundle();
        extras.putString("body", "{\"code\":\"X\"}");
        try (LicenseServerStandIn standIn = LicenseServerStandIn.startAndPoint()) {
            Bundle answer = provider.call("license_post", "key", extras);
            assertEquals("refused", new JSONObject(answer.getString("answer")).getString("reason"));
            assertNull(provider.call("license_post", "unknown", extras));
        }
    }

    /** A provider that answers no call and queries with the given rows. */
    public static final class SilentProvider extends ContentProvider {
        private final Cursor rows;

        public SilentProvider() {
            this(null);
        }

        public SilentProvider(Cursor rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return this.rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
