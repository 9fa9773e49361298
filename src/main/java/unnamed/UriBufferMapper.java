/*
 * Opens a content URI read-only and memory-maps its entire contents into a ByteBuffer. The
 * cancellation signal is passed on to the resolver. The result is null when no descriptor comes
 * back or when opening, sizing or mapping throws an IOException.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class UriBufferMapper {
    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal signal, Uri uri) {
        try (ParcelFileDescriptor pfd = ResolverHelper.openDescriptor(
                context.getContentResolver(), uri, "r", signal);
             FileInputStream fis = pfd == null ? null : new FileInputStream(pfd.getFileDescriptor())) {
            if (fis == null) {
                return null;
            }
            FileChannel channel = fis.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
        } catch (IOException ignored) {
            return null;
        }
    }

    public static abstract class ResolverHelper {
        public static ParcelFileDescriptor openDescriptor(ContentResolver resolver, Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
            return resolver.openFileDescriptor(uri, mode, signal);
        }
    }
}
