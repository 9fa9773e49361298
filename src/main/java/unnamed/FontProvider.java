package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.FontsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FontProvider {
    /**
     * Status 1 means the provider's package is signed with none of the request's certificate
     * sets; status 0 carries the font files the provider listed for the query.
     */
    public static FontResults.FontFamilyResult fetchFonts(Context context, FontRequest request, CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        ProviderInfo provider = getProvider(context.getPackageManager(), request);
        if (provider == null) {
            return FontResults.FontFamilyResult.create(1, null);
        }
        return FontResults.FontFamilyResult.create(0, query(context, request, provider.authority, cancellationSignal));
    }

    /**
     * Throws when no provider has the authority or it belongs to another package; null when the
     * package's signatures match none of the certificate sets.
     */
    public static ProviderInfo getProvider(PackageManager packageManager, FontRequest request) throws PackageManager.NameNotFoundException {
        String authority = request.getProviderAuthority();
        ProviderInfo info = packageManager.resolveContentProvider(authority, 0);
        if (info == null) {
            throw new PackageManager.NameNotFoundException("No package found for authority: " + authority);
        }
        if (!info.packageName.equals(request.getProviderPackage())) {
            throw new PackageManager.NameNotFoundException("Found content provider " + authority + ", but package was not " + request.getProviderPackage());
        }
        Signature[] signatures = packageManager.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES).signatures;
        List<byte[]> signatureBytes = new ArrayList<>();
        for (Signature signature : signatures) {
            signatureBytes.add(signature.toByteArray());
        }
        // Both sides are sorted, so a set matches when it holds the same certificates in any order.
        Collections.sort(signatureBytes, BYTE_ARRAY_ORDER);
        for (List<byte[]> certificates : request.getCertificates()) {
            List<byte[]> sorted = new ArrayList<>(certificates);
            Collections.sort(sorted, BYTE_ARRAY_ORDER);
            if (equalsByteArrayList(signatureBytes, sorted)) {
                return info;
            }
        }
        return null;
    }

    /** Shorter arrays first, then the first differing byte decides. */
    public static final Comparator<byte[]> BYTE_ARRAY_ORDER = (a, b) -> {
        if (a.length != b.length) {
            return a.length - b.length;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] - b[i];
            }
        }
        return 0;
    };

    public static boolean equalsByteArrayList(List<byte[]> a, List<byte[]> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!Arrays.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * One entry per row the provider returns for the request's query. A row without a file id
     * names its file by the row id under the authority itself, else by the file id under "file".
     * Missing columns read as result 0, index 0, weight 400, upright.
     */
    public static FontResults.FontFileInfo[] query(Context context, FontRequest request, String authority, CancellationSignal cancellationSignal) {
        ArrayList<FontResults.FontFileInfo> result = new ArrayList<>();
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        Uri fileBaseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath("file").build();
        String[] projection = {FontsContract.Columns._ID, FontsContract.Columns.FILE_ID, FontsContract.Columns.TTC_INDEX,
                FontsContract.Columns.VARIATION_SETTINGS, FontsContract.Columns.WEIGHT, FontsContract.Columns.ITALIC,
                FontsContract.Columns.RESULT_CODE};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, "query = ?", new String[]{request.getQuery()}, null, cancellationSignal)) {
            if (cursor != null && cursor.getCount() > 0) {
                int resultCodeColumn = cursor.getColumnIndex(FontsContract.Columns.RESULT_CODE);
                int idColumn = cursor.getColumnIndex(FontsContract.Columns._ID);
                int fileIdColumn = cursor.getColumnIndex(FontsContract.Columns.FILE_ID);
                int ttcIndexColumn = cursor.getColumnIndex(FontsContract.Columns.TTC_INDEX);
                int weightColumn = cursor.getColumnIndex(FontsContract.Columns.WEIGHT);
                int italicColumn = cursor.getColumnIndex(FontsContract.Columns.ITALIC);
                while (cursor.moveToNext()) {
                    int resultCode = resultCodeColumn != -1 ? cursor.getInt(resultCodeColumn) : 0;
                    int ttcIndex = ttcIndexColumn != -1 ? cursor.getInt(ttcIndexColumn) : 0;
                    Uri fileUri = fileIdColumn == -1
                            ? ContentUris.withAppendedId(uri, cursor.getLong(idColumn))
                            : ContentUris.withAppendedId(fileBaseUri, cursor.getLong(fileIdColumn));
                    int weight = weightColumn != -1 ? cursor.getInt(weightColumn) : 400;
                    boolean italic = italicColumn != -1 && cursor.getInt(italicColumn) == 1;
                    result.add(FontResults.FontFileInfo.create(fileUri, ttcIndex, weight, italic, resultCode));
                }
            }
        }
        return result.toArray(new FontResults.FontFileInfo[0]);
    }
}
