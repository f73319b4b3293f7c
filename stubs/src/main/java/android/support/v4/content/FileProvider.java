/*
 * Stand-in for the Android support library's FileProvider, which no registry here serves.
 * Only what the installer calls: getUriForFile maps a file under a <files-path> root of the
 * provider's paths resource (meta-data android.support.FILE_PROVIDER_PATHS) to its content URI.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try {
            String path = file.getCanonicalPath();
            XmlResourceParser paths = info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS");
            for (int type = paths.next(); type != XmlPullParser.END_DOCUMENT; type = paths.next()) {
                // Only <files-path> roots are read; the library's FileProvider also maps
                // cache-path, external-path and its other root tags.
                if (type != XmlPullParser.START_TAG || !"files-path".equals(paths.getName())) {
                    continue;
                }
                String root = new File(context.getFilesDir(),
                        paths.getAttributeValue(null, "path")).getCanonicalPath();
                if (path.startsWith(root + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(paths.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException | XmlPullParserException error) {
            throw new IllegalArgumentException(error);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Here query, getType, insert and update give null or 0. The library's FileProvider returns
     * name and size and a MIME type, and throws on insert and update.
     */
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
