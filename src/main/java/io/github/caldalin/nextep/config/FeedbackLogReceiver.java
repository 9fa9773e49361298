package io.github.caldalin.nextep.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import unnamed.Logger;

/**
 * Takes the diagnostics that SystemUI exports for a bug report and writes them into files/feedback/,
 * where FeedbackActivity's page picks up the newest file. Declared with STATUS_BAR_SERVICE as its
 * permission, so only SystemUI can hand it a log.
 */
public final class FeedbackLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra("text");
        String name = intent.getStringExtra("name");
        if (!"io.github.sampledev.panes.action.DIAGNOSTICS_EXPORT".equals(intent.getAction()) || text == null) return;
        // Only the last path segment is used, so the file stays inside the feedback folder.
        String fileName = name == null ? "" : new File(name).getName();
        if (fileName.isEmpty() || fileName.startsWith(".")) fileName = "diagnostics.log";
        File dir = FeedbackActivity.Companion.getFeedbackDir(context);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.instance.warn("feedback", "Diagnostics not saved", e);
        }
    }
}
