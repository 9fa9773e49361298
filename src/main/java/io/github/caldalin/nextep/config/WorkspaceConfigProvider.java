package io.github.caldalin.nextep.config;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LicenseManager2;

/**
 * The app's provider, authority io.github.sampledev.panes.workspace.config, called by SystemUI:
 * "query" answers the settings extras, "next_event" the next calendar event, and "license_post"
 * posts a licence request for SystemUI when SystemUI cannot reach the licence server itself.
 */
public final class WorkspaceConfigProvider extends ContentProvider {
    /** How far ahead next_event looks for an event. */
    private static final long NEXT_EVENT_WINDOW_MS = 7L * 24 * 60 * 60 * 1000;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "query":
                return WorkspaceConfigReceiver.extrasBuilder.buildExtras(getContext());
            case "next_event":
                return nextEvent(System.currentTimeMillis());
            case "license_post":
                return licensePost(arg, extras);
            default:
                return null;
        }
    }

    /** Title and begin of the first event instance that starts from now on; null when none. */
    public final Bundle nextEvent(long now) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, now);
        ContentUris.appendId(builder, now + NEXT_EVENT_WINDOW_MS);
        String[] projection = {CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN};
        try (Cursor cursor = getContext().getContentResolver().query(builder.build(), projection,
                CalendarContract.Instances.BEGIN + " >= ?", new String[]{String.valueOf(now)},
                CalendarContract.Instances.BEGIN + " ASC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Bundle event = new Bundle();
            event.putString("title", cursor.getString(0));
            event.putLong("begin", cursor.getLong(1));
            return event;
        }
    }

    /**
     * Relays the request body to the licence servers for one of LicenseManager2's endpoints; the answer is null for
     * any other path or when none answered.
     */
    public final Bundle licensePost(String path, Bundle extras) {
        String body = extras != null ? extras.getString("body") : null;
        if (path == null || body == null || !LicenseManager2.getEndpointKeys().contains(path)) {
            return null;
        }
        try {
            JSONObject answer = LicenseManager2.serverClient.postToServers(path, new JSONObject(body));
            if (answer == null) {
                return null;
            }
            Bundle reply = new Bundle();
            reply.putString("answer", answer.toString());
            return reply;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
