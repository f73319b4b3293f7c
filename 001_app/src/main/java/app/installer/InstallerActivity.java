/*
 * Restores data archives bundled in the assets, then extracts an APK from the assets and hands it
 * to the system package installer. start fills an InstallTask's fields with the activity, asset
 * manager and root asset listing, then executes it. onPreExecute shows a progress dialog,
 * doInBackground runs restoreData and then copyStream on a worker thread, and onPostExecute builds
 * the install intent from the same APK path. Progress goes through publishProgress, and the number
 * of arguments picks what onProgressUpdate does with the dialog. A failing restore step is logged
 * and shown as a message but does not stop the APK extraction; only a failed APK copy makes the
 * task report failure.
 */
package app.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.androeed.installer_fr.selretro.HomeDesign3DOutdoorGarden.Full.R;
import com.example.myapplication.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class InstallerActivity extends Activity {

    /**
     * Returns true as soon as any element contains name as a substring, so "zdata" also matches a
     * longer name such as "zdata2"; an empty array gives false.
     */
    public static boolean containsEntry(String[] entries, String name) {
        int count = entries.length;
        int index = 0;
        while (index < count) {
            if (entries[index].contains(name)) {
                return true;
            }

            ++index;
        }

        return false;
    }

    /**
     * All task fields are set here before execute, because onPreExecute, doInBackground and
     * onPostExecute read them rather than the execute arguments. An exception from listing the
     * assets or starting the task is only logged, under the tag "<package>:savemessages", and no
     * task runs.
     */
    public static void start(Activity activity, AssetManager assets, boolean useMod) {
        InstallerActivity installer = new InstallerActivity();
        try {
            InstallTask task = installer.new InstallTask();
            task.activity = activity;
            task.assets = assets;
            // Lists only the root of the assets; restoreData checks archive names against this
            // array through containsEntry.
            task.assetFiles = assets.list("");
            task.packageName = activity.getPackageName();
            // The package-name prefix decides which branch restoreData takes: the installer branch
            // restores only the cache, into the target package's OBB directory.
            task.installerPackage = task.packageName.startsWith("com.androeed.installer");
            if (task.installerPackage) {
                Toast.makeText(activity, activity.getString(R.string.delete_installer),
                        Toast.LENGTH_LONG).show();
            }

            task.useModApk = useMod;
            // doInBackground ignores these arguments and works from the fields set above.
            task.execute(activity, activity.getAssets(), activity.getPackageName());
        } catch (Exception error) {
            Log.e(activity.getPackageName() + ":savemessages",
                    "Message: " + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Runs on the raw AsyncTask type, so the result is an Object: doInBackground returns Integer 0
     * on success or 1 on failure, and onPostExecute casts it back.
     */
    public class InstallTask extends AsyncTask {

        public AssetManager assets;
        public Activity activity;
        public String packageName;
        public ProgressDialog progressDialog;
        public String[] assetFiles;
        public boolean installerPackage;
        public boolean useModApk;

        // Below Android 7 the package installer reads the file itself, so it stays in shared storage there.
        public final String getApkPath() {
            // Both doInBackground, which writes the file, and onPostExecute, which points the
            // installer at it, call this, so they always use the same file; on API 24 and up it is
            // "<files dir>/temp/install.apk".
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? activity.getFilesDir() : Environment.getExternalStorageDirectory())
                    .getAbsolutePath() + "/temp/install.apk";
        }

        /**
         * Deletes children before their parent, because File.delete fails on a directory that is
         * not empty. A target that does not exist is not a directory, and its delete just returns
         * false without throwing.
         */
        public void deleteRecursive(File target) {
            if (target.isDirectory()) {
                File[] children = target.listFiles();
                int count = children.length;
                int index = 0;
                while (index < count) {
                    this.deleteRecursive(children[index]);
                    ++index;
                }

            }

            target.delete();
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                // Restore errors are caught inside restoreData, so the APK copy below still runs
                // when an archive fails.
                restoreData();
                // useModApk, passed into start, picks which bundled APK is extracted; a missing
                // asset throws and the task returns 1.
                this.copyStream(this.assets.open(useModApk ? "install_mod.apk" : "install.apk"),
                        getApkPath());
                return 0;
            } catch (Exception error) {
                error.printStackTrace();
                return 1;
            }
        }

        /**
         * The stream's available() count is used as the total size: the two-argument publish sets
         * it as the dialog maximum, and later single-argument publishes give the byte count
         * written so far.
         */
        public final void copyStream(InputStream input, String targetPath) throws IOException {
            int available = input.available();
            this.publishProgress("Extracting apk...", null, null);
            this.publishProgress(available, null);
            byte[] buffer = new byte[1024];
            File target = new File(targetPath);
            // An old APK is removed first and the temp directory is created, so FileOutputStream
            // does not fail on a missing parent.
            if (target.exists()) {
                target.delete();
            }

            target.getParentFile().mkdirs();
            FileOutputStream output = new FileOutputStream(target, false);
            int lastPercent = 0;
            long written = 0L;
            while (true) {
                int read = input.read(buffer);
                if (read <= -1) {
                    break;
                }

                output.write(buffer, 0, read);
                written += read;
                // The byte count is published only when the whole percentage rises, which caps
                // updates at about one hundred; with available 10240, the first 1024-byte chunk
                // gives 10 percent and publishes 1024.
                int percent = (int) (written * 100 / available);
                if (percent <= lastPercent) {
                    continue;
                }

                this.publishProgress((int) written);
                lastPercent = percent;
            }
            output.close();
            input.close();

        }

        /**
         * Extracts every entry under targetDir and reports progress the same way copyStream does.
         * If the zip stream cannot be created the method returns quietly. An I/O error is closed
         * over and rethrown, and the callers in restoreData catch it.
         */
        public final void unzip(InputStream input, String targetDir, String message) throws IOException {
            ZipInputStream zipStream;
            int available = input.available();
            this.publishProgress(message, null, null);
            this.publishProgress(available, null);
            try {
                zipStream = new ZipInputStream(input);
            } catch (Throwable error) {
                error.printStackTrace();
                return;
            }

            BufferedOutputStream bufferedOut = null;
            try {
                while (true) {
                    ZipEntry entry = zipStream.getNextEntry();
                    if (entry == null) {
                        zipStream.close();
                        return;
                    }

                    File file = new File(targetDir, entry.getName());
                    // A directory entry is itself the directory to create; a file entry needs its
                    // parent directory instead.
                    File dir = !entry.isDirectory() ? file.getParentFile() : file;
                    // mkdirs is tried only when the directory does not exist yet, so an existing
                    // directory never causes the exception.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + dir
                                .getAbsolutePath());
                    }

                    if (!entry.isDirectory()) {
                        FileOutputStream fileOut = new FileOutputStream(file, false);
                        bufferedOut = new BufferedOutputStream(fileOut);
                        // written starts again at zero for each file entry, so the bar shows the
                        // current entry's bytes against the archive's available() count.
                        long written = 0L;
                        float lastProgress = 0.0F;
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = zipStream.read(buffer);
                            if (read == -1) {
                                bufferedOut.close();
                                fileOut.close();
                                break;
                            }

                            written += read;
                            // With available 1000, writing 5 bytes gives 0.5, and 0.5 - 0.33 > 0
                            // publishes; the next publish needs a value above 0.83.
                            float progress = (float) (written * 100.0 / available);
                            // only report once the progress has moved by more than a third of a percent
                            if (progress - 0.33 > lastProgress) {
                                this.publishProgress((int) written);
                                lastProgress = progress;
                            }

                            bufferedOut.write(buffer, 0, read);
                        }
                    }

                    // Closes the current entry before getNextEntry moves on; when no entry is
                    // left, the loop closes the zip stream and returns.
                    zipStream.closeEntry();
                }
            } catch (Throwable error) {
                error.printStackTrace();
                if (bufferedOut != null) {
                    bufferedOut.close();
                }
                zipStream.close();
                throw error;
            }
        }

        // Restores saves, cache and external data bundled in the assets before the apk is extracted.
        public final void restoreData() {
            // The cache archive is named after MainActivity.targetPackage plus ".zip" and is
            // matched against the root asset names.
            String cacheArchive = MainActivity.targetPackage + ".zip";
            String cacheError = "Can't restore external cache";
            String messageSeparator = ": Message: ";
            if (this.installerPackage) {
                if (containsEntry(this.assetFiles, cacheArchive)) {
                    try {
                        String obbPath = this.activity.getObbDir().getAbsolutePath();
                        // Turns this package's OBB path into the target package's path by
                        // replacing the package name, e.g. ".../obb/<own>" becomes
                        // ".../obb/<target>", with a slash added for unzip.
                        obbPath = obbPath.replace(this.packageName, MainActivity.targetPackage);
                        obbPath = obbPath + "/";
                        // Old OBB contents are removed before unzipping, so files that are not in
                        // the archive do not remain.
                        this.deleteRecursive(new File(obbPath));
                        this.unzip(this.assets.open(cacheArchive), obbPath, "Restoring cache...");
                    }
                    catch (Exception error) {
                        Log.e(this.packageName, cacheArchive + messageSeparator + error.getMessage());
                        error.printStackTrace();
                        this.publishProgress(cacheError, null, null);
                    }
                }
            }
            else {
                if (containsEntry(this.assetFiles, "zdata")) {
                    try {
                        // The save archive goes into the private data directory path built from
                        // this package's own name.
                        this.unzip(this.assets.open("zdata"), "/data/data/" + this.packageName, "Restoring save...");
                    }
                    catch (Exception error) {
                        Log.e(this.packageName, "zdata" + messageSeparator + error.getMessage());
                        error.printStackTrace();
                        this.publishProgress("Can't restore save", null, null);
                    }
                }

                if (containsEntry(this.assetFiles, cacheArchive)) {
                    try {
                        String obbPath = this.activity.getObbDir().getAbsolutePath();
                        obbPath = obbPath + "/";
                        // This branch empties and refills this package's own OBB directory, since
                        // no name is replaced here.
                        this.deleteRecursive(new File(obbPath));
                        this.unzip(this.assets.open(cacheArchive), obbPath, "Restoring cache...");
                    }
                    catch (Exception error) {
                        Log.e(this.packageName, cacheArchive + messageSeparator + error.getMessage());
                        error.printStackTrace();
                        this.publishProgress(cacheError, null, null);
                    }
                }
            }

            // The external-data archive is checked in both branches and goes to
            // "Android/data/<target package>/" in external storage.
            String extData = "extdata";
            if (containsEntry(this.assetFiles, extData)) {
                try {
                    this.unzip(
                            this.assets.open(extData),
                            Environment.getExternalStorageDirectory() + "/Android/data/" + MainActivity.targetPackage + "/",
                            "Restoring external data...");
                }
                catch (Exception error) {
                    Log.e(this.packageName, extData + messageSeparator + error.getMessage());
                    error.printStackTrace();
                    this.publishProgress("Can't restore external data", null, null);
                }
            }

            // The flag is set to true after all restore attempts, even when some of them failed
            // and were only reported.
            this.activity.getSharedPreferences("savegame", Context.MODE_PRIVATE)
                    .edit().putBoolean(MainActivity.getPrefKey(), true).apply();
        }

        @Override
        public void onPostExecute(Object result) {
            // A non-zero result is turned into an IOException, so the failure toasts in the catch
            // block handle it.
            Integer status = (Integer) result;
            // The dialog is dismissed first, whatever the outcome.
            progressDialog.cancel();
            try {
                if (status != 0) {
                    throw new IOException("Can't extract apk");
                }
                Uri apkUri;
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // FileProvider.getUriForFile throws unless a provider with the authority
                    // "<package>.fileprovider" covers the files-dir path; that exception also ends
                    // up in the failure toasts.
                    apkUri = FileProvider.getUriForFile(activity, packageName + ".fileprovider",
                            new File(this.getApkPath()));
                    intent.setAction("android.intent.action.INSTALL_PACKAGE");
                    // Without this grant the installer could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(apkUri);
                }
                else {
                    String apkPath = this.getApkPath();
                    String mimeType = null;
                    if (apkPath != null) {
                        try {
                            MimeTypeMap singleton = MimeTypeMap.getSingleton();
                            if (singleton != null) {
                                // For ".../temp/install.apk" the text after the last dot is "apk",
                                // which is looked up in lowercase.
                                mimeType = singleton.getMimeTypeFromExtension(apkPath.substring(apkPath.lastIndexOf(".") + 1).toLowerCase());
                            }
                        }
                        catch (Exception ignored) {
                            // no type known; the generic type below is used
                        }
                    }

                    if ((mimeType == null) || (mimeType.length() == 0)) {
                        mimeType = "application/octet-stream";
                    }

                    // Below Android 7 a plain file URI with the MIME type found above is opened
                    // with VIEW, since the file lies in shared storage.
                    intent.setDataAndType(Uri.fromFile(new File(this.getApkPath())), mimeType);
                    intent.setAction("android.intent.action.VIEW");
                }

                // The installer screen is started and this activity finishes; the toasts below
                // still use it as their context.
                activity.startActivity(intent);
                activity.finish();
                // repeated to keep the message on screen longer
                Toast.makeText(activity, activity.getString(R.string.install_success),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(activity, activity.getString(R.string.install_success),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(activity, activity.getString(R.string.install_success),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(activity, activity.getString(R.string.install_success),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(activity, activity.getString(R.string.install_success),
                        Toast.LENGTH_LONG).show();
            }
            catch (Throwable error) {
                // Each failure toast adds the exception message under the failed-install text,
                // e.g. "Can't extract apk" when the copy failed.
                error.printStackTrace();
                Toast.makeText(this.activity, this.activity.getString(R.string.install_failed) + "\n\n" + error
                        .getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this.activity, this.activity.getString(R.string.install_failed) + "\n\n" + error
                        .getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this.activity, this.activity.getString(R.string.install_failed) + "\n\n" + error
                        .getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this.activity, this.activity.getString(R.string.install_failed) + "\n\n" + error
                        .getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(this.activity, this.activity.getString(R.string.install_failed) + "\n\n" + error
                        .getMessage(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog exists before the first
            // onProgressUpdate; it cannot be cancelled, so it stays up until onPostExecute.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // a message set before show keeps the message view for the status messages
            progressDialog.setMessage("");
            progressDialog.show();
        }

        // One value sets the progress, two values reset it and set the maximum from the first, three show the first as message.
        @Override
        public void onProgressUpdate(Object... values) {
            if(values.length == 1) {
                // For example publishProgress("Extracting apk...", null, null) sets the message,
                // publishProgress(available, null) sets the maximum, and publishProgress((int)
                // written) moves the bar; the casts need an Integer or String in the first slot.
                progressDialog.setProgress((Integer)values[0]);
            }
            else if(values.length == 2) {
                progressDialog.setProgress(0);
                progressDialog.setMax((Integer)values[0]);
            }
            else if(values.length == 3) {
                progressDialog.setMessage((String)values[0]);
            }
        }
    }
}
