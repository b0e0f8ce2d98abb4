/*
 * Opens remote attachments according to their extension. PDFs and images go to in-app screens. A
 * fixed set of office and text formats is downloaded into private storage and handed to another
 * app, after a leave-app dialog. Callers pass a path that getFileUrlFromPath turns into a full
 * URL, and results come back through FileUtilsListener. Each download first wipes one shared temp
 * directory and the cached PDF, so only one downloaded file exists at a time. The extension tests
 * drive both this routing and the choice of list icons.
 */
package se.peldalor.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import se.peldalor.android.FullScreenActivity;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.NetComDownload;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;

public class FilesUtil {
    /**
     * Subdirectory of the app's private files directory that holds the current download; it is
     * deleted and recreated on every download.
     */
    private static final String DIR_NAME = "GarleLiaTempFiles";
    /**
     * Fixed names per type, so a new download of the same type lands on the same path after the
     * directory wipe.
     */
    private static final String XLS_FILE_NAME = "downloaded.xls";
    private static final String XLSX_FILE_NAME = "downloaded.xlsx";
    private static final String DOC_FILE_NAME = "downloaded.doc";
    private static final String DOCX_FILE_NAME = "downloaded.docx";
    private static final String TXT_FILE_NAME = "downloaded.txt";
    private static final String XML_FILE_NAME = "downloaded.xml";
    private static final String ODT_FILE_NAME = "downloaded.odt";


    //////// GENERIC UTILS ////////

    private static boolean removePdfInCacheIfExist(Activity activity) {
        // Returns true when the cached PDF is absent or was deleted, and false when deletion
        // failed or anything threw; removeAllFilesAndDirectory folds this into its own result.
        try {
            File pdfFile = getPdfFile(activity);
            if (pdfFile.exists()) {
                return pdfFile.delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the temp directory, creating it with its parents if needed, or null if mkdirs fails.
     */
    private static File createStorageDirectory(Context context) {
        File file = new File(context.getFilesDir(), DIR_NAME);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Lookup only: it returns null instead of creating the directory, so cleanup can skip the case
     * where nothing was ever downloaded.
     */
    private static File getStorageDirectory(Context context) {
        File file = new File(context.getFilesDir(), DIR_NAME);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    private static File createEmptyFile(Activity activity, String fileName) {

        // Wipe first, so earlier downloads and the cached PDF are gone; if any of them cannot be
        // deleted, no new file is created and the caller gets null.
        if (!removeAllFilesAndDirectory(activity)) {
            return null;
        }

        File storageDirectory = createStorageDirectory(activity);
        if (storageDirectory == null) {
            return null;
        }

        File file = null;
        try {
            file = new File(storageDirectory, fileName);
            // A false result, meaning the file already exists, is treated like an error, so
            // callers only receive a freshly created empty file or null.
            if (!file.createNewFile()) {
                file = null;
            }
        } catch (IOException e) {
            file = null;
            Log.e("GarleLia", "IOException creating download file");
        } catch (Exception e) {
            file = null;
            Log.e("GarleLia", "Exception creating download file");
        }
        return file;
    }

    /**
     * Deletes the cached PDF, each entry in the temp directory, and then the directory itself. The
     * directory is deleted only if every earlier step succeeded, since File.delete cannot remove a
     * non-empty directory. A missing directory counts as success if the PDF step succeeded. Any
     * exception gives false.
     */
    public static boolean removeAllFilesAndDirectory(Activity activity) {
        try {
            boolean success = true;
            if (!removePdfInCacheIfExist(activity)) {
                success = false;
            }
            File directory = getStorageDirectory(activity);
            if (directory != null) {
                for (String child : directory.list()) {
                    File childFile = new File(directory, child);
                    if (!childFile.delete()) {
                        success = false;
                    }
                }
                if (success) {
                    success = directory.delete();
                }
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }


    /////////// opening files in app /////////

    public static void openFile(GarleLiaActivity activity, FileUtilsListener filesUtilListener, String link, String extension, String title) {
        // A null title becomes empty, so the viewer screens always receive a string extra.
        if (title == null) {
            title = "";
        }
        // Resolve once up front; an unresolvable path is reported only while the activity is
        // alive, so no callback runs against a destroyed screen.
        final String fileUrl = getFileUrlFromPath(link);
        if (TextUtils.isEmpty(fileUrl)) {
            if (!activity.mDestroyed) {
                filesUtilListener.error(activity.getString(R.string.generic_failed_open_filetype));
            }
            return;
        } else if (isFileTypePdf(extension)) {
            // From API 21 the in-app PDF viewer is used. Older devices open the file URL in a
            // browser through a web document viewer, with the URL appended as its url parameter.
            // Both paths report success(false).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(activity, PdfViewerActivity.class);
                intent.putExtra("Title", title);
                intent.putExtra("PdfUrl", fileUrl);
                activity.startActivity(intent);
                filesUtilListener.success(false);
            } else {
                try {
                    String url = "http://docs.google.com/viewer?url=" + fileUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "text/html");
                    activity.startActivity(intent);
                    filesUtilListener.success(false);
                } catch (Exception e) {
                    filesUtilListener.error(activity.getString(R.string.generic_failed_open_filetype));
                }
            }
        } else if (FilesUtil.isFileTypeImage(extension)) {
            Intent intent = new Intent(activity, FullScreenActivity.class);
            intent.putExtra("image", fileUrl);
            intent.putExtra("PageTitle", title);
            activity.startActivity(intent);
            filesUtilListener.success(false);
        } else {
            // Other types need an external app, so the user confirms first. OK shows a progress
            // dialog and starts the download; Cancel reports cancelled().
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.generic_leave_app_title));
            builder.setMessage(activity.getString(R.string.generic_leave_app_message));
            builder.setPositiveButton(activity.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    final CustomDialog loadingDialog = Utility.createProgressDialog(activity, "", false, false);
                    loadingDialog.show();
                    FilesUtil.openFileInOtherApp(activity, new FileUtilsListener() {
                        @Override
                        public void success(boolean fileOpenedInApp) {
                            // Each wrapper callback dismisses the progress dialog before
                            // forwarding, and does nothing once the activity is destroyed.
                            if (!activity.mDestroyed) {
                                loadingDialog.dismiss();
                                filesUtilListener.success(fileOpenedInApp);
                            }
                        }

                        @Override
                        public void cancelled() {
                            if (!activity.mDestroyed) {
                                loadingDialog.dismiss();
                                filesUtilListener.cancelled();
                            }
                        }

                        @Override
                        public void error(String message) {
                            if (!activity.mDestroyed) {
                                loadingDialog.dismiss();
                                filesUtilListener.error(message);
                            }
                        }
                    }, fileUrl, extension);
                }
            });
            builder.setNegativeButton(activity.getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    filesUtilListener.cancelled();
                }
            });
            builder.show();
        }
    }

    /**
     * Maps the extension to a fixed temp file and a MIME type, downloads into that file, and then
     * launches ACTION_VIEW on it.
     */
    private static void openFileInOtherApp(final GarleLiaActivity activity, final FileUtilsListener filesUtilListener, String link, String extension) {
        // A URL already resolved by openFile that starts with "http" or "www" passes through
        // unchanged.
        final String fileUrl = getFileUrlFromPath(link);
        File file = null;
        String openAppIntentType = null;
        // The empty file is created inside each branch, so a supported extension wipes the
        // previous download even if the URL then turns out empty.
        if (isFileTypeXls(extension)) {
            file = createEmptyXlsFile(activity);
            openAppIntentType = "application/vnd.ms-excel";
        } else if (isFileTypeXlsx(extension)) {
            file = createEmptyXlsxFile(activity);
            openAppIntentType = "application/vnd.ms-excel";
        } else if (isFileTypeDoc(extension)) {
            file = createEmptyDocFile(activity);
            openAppIntentType = "application/msword";
        } else if (isFileTypeDocx(extension)) {
            file = createEmptyDocxFile(activity);
            openAppIntentType = "application/msword";
        } else if (isFileTypeTxt(extension)) {
            file = createEmptyTxtFile(activity);
            openAppIntentType = "text/plain";
        } else if (isFileTypeXml(extension)) {
            file = createEmptyXmlFile(activity);
            openAppIntentType = "text/xml";
        } else if (isFileTypeOdt(extension)) {
            file = createEmptyOdtFile(activity);
            openAppIntentType = "application/vnd.oasis.opendocument.text";
        }
        // No MIME type means no branch matched, which is reported as an unsupported type rather
        // than as a failed open.
        if (TextUtils.isEmpty(openAppIntentType)) {
            if (!activity.mDestroyed) {
                filesUtilListener.error(activity.getString(R.string.generic_app_not_support_filetype));
            }
            return;
        } else if (file == null || TextUtils.isEmpty(fileUrl)) {
            if (!activity.mDestroyed) {
                filesUtilListener.error(activity.getString(R.string.generic_failed_open_filetype));
            }
            return;
        } else {
            final String finalOpenAppIntentType = openAppIntentType;
            // NetComDownload receives the listener, the activity, the URL and the target file; its
            // callbacks are ignored once the activity is destroyed.
            new NetComDownload(new NetComDownload.NetComDownloadListener() {
                @Override
                public void success(File downloadedFile) {
                    if (!activity.mDestroyed) {
                        Intent openFile = new Intent(Intent.ACTION_VIEW);
                        openFile.setDataAndType(getSharableUri(activity, downloadedFile), finalOpenAppIntentType);
                        // The file lives in private storage, so the viewer gets a FileProvider
                        // content URI and a read grant. success(true) is sent only after
                        // startActivity returns without throwing.
                        openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(openFile);
                            filesUtilListener.success(true);
                        } catch (ActivityNotFoundException e) {
                            filesUtilListener.error(activity.getString(R.string.generic_no_app_open_filetype));
                        } catch (Exception e) {
                            filesUtilListener.error(activity.getString(R.string.generic_failed_open_filetype));
                        }
                    }
                }

                @Override
                public void error() {
                    if (!activity.mDestroyed) {
                        filesUtilListener.error(activity.getString(R.string.generic_failed_open_filetype));
                    }
                }

                @Override
                public void cancelled() {
                    if (!activity.mDestroyed) {
                        filesUtilListener.cancelled();
                    }
                }
            }, activity, fileUrl, file);
        }
    }

    /**
     * Asks before leaving the app. OK fires ACTION_VIEW on the parsed URL, and if launching
     * throws, it shows a second dialog that has only an OK button. Nothing is reported back to the
     * caller.
     */
    public static void openUrlInExternalBrowser(final Context context, final String urlString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.generic_open_link_external_browser_message));
        builder.setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    context.startActivity(intent);
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.generic_open_link_external_browser_error_message));
                    builder.setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /////////// utils //////////

    public interface FileUtilsListener {
        /**
         * Outcome callbacks for openFile; the boolean in success is true only when the file was
         * handed to another app.
         */
        void error(String message);
        void cancelled();
        void success(boolean fileOpenedInApp);
    }

    /**
     * Fixed path in the cache directory; removeAllFilesAndDirectory deletes it, so every download
     * also clears a cached PDF.
     */
    public static File getPdfFile(Activity activity) {
        return new File(activity.getCacheDir(), "garlelia.pdf");
    }

    /**
     * Like the other createEmpty methods, this wipes the temp directory and the cached PDF before
     * creating the file.
     */
    public static File createEmptyXlsFile(Activity activity) {
        return createEmptyFile(activity, XLS_FILE_NAME);
    }

    public static File createEmptyXlsxFile(Activity activity) {
        return createEmptyFile(activity, XLSX_FILE_NAME);
    }

    public static File createEmptyDocFile(Activity activity) {
        return createEmptyFile(activity, DOC_FILE_NAME);
    }

    public static File createEmptyDocxFile(Activity activity) {
        return createEmptyFile(activity, DOCX_FILE_NAME);
    }

    public static File createEmptyTxtFile(Activity activity) {
        return createEmptyFile(activity, TXT_FILE_NAME);
    }

    public static File createEmptyXmlFile(Activity activity) {
        return createEmptyFile(activity, XML_FILE_NAME);
    }

    public static File createEmptyOdtFile(Activity activity) {
        return createEmptyFile(activity, ODT_FILE_NAME);
    }

    /**
     * Returns a content URI for an existing file, or null if the file is missing or FileProvider
     * rejects it, e.g. a file outside its configured paths.
     */
    public static Uri getSharableUri(Context context, File file) {
        try {
            if (file.exists()) {
                return FileProvider.getUriForFile(context, "online.garlelia.go.fileprovider", file);
            }
        } catch (Exception e) {
            Log.e("GarleLia", "FileProvider error");
        }
        return null;
    }

    public static String getFileUrlFromPath(String url) {
        if (url == null) {
            return null;
        } else if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("www")) {
            // return full url
            return url;
        } else {
            // return url with current server address part
            try {
                // An empty path or an unset address gives null. An address with no slash makes
                // substring throw, which is caught and also gives null.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(Data.getInstance().mSpecifiedWSAddress)) {
                    int lastPathIndex = Data.getInstance().mSpecifiedWSAddress.lastIndexOf('/');
                    String basePath = Data.getInstance().mSpecifiedWSAddress.substring(0, lastPathIndex);
                    return basePath + url;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static boolean isFileTypePdf(String extension) {
        return extension != null && extension.toLowerCase().equals(".pdf");
    }

    public static boolean isFileTypeImage(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase();
        return (ext.equals(".png") || ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".bmp"));
    }

    public static boolean isFileTypeXls(String extension) {
        return extension != null && extension.toLowerCase().equals(".xls");
    }

    public static boolean isFileTypeXlsx(String extension) {
        return extension != null && extension.toLowerCase().equals(".xlsx");
    }

    public static boolean isFileTypeDoc(String extension) {
        return extension != null && extension.toLowerCase().equals(".doc");
    }

    public static boolean isFileTypeDocx(String extension) {
        return extension != null && extension.toLowerCase().equals(".docx");
    }

    public static boolean isFileTypeTxt(String extension) {
        return extension != null && extension.toLowerCase().equals(".txt");
    }

    public static boolean isFileTypeXml(String extension) {
        return extension != null && extension.toLowerCase().equals(".xml");
    }

    public static boolean isFileTypeOdt(String extension) {
        return extension != null && extension.toLowerCase().equals(".odt");
    }

    /**
     * The first matching check wins; anything unmatched, including null, gets the generic file
     * icon.
     */
    public static Drawable getFileImage(Context context, String extension) {
        Drawable icon = null;
        if (isFileTypeImage(extension)) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_file_image);
        } else if (isFileTypePdf(extension)) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_file_pdf);
        } else if (isFileTypeDoc(extension) || isFileTypeDocx(extension)) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_file_word);
        } else if (isFileTypeXls(extension) || isFileTypeXlsx(extension)) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_file_excel);
        } else {
            // generic icon
            icon = ContextCompat.getDrawable(context, R.drawable.ic_file);
        }
        // mutate gives this drawable its own state, so the SRC_IN tint, which draws the icon in
        // one solid colour, does not spread to other uses of the same resource. If no drawable was
        // found, the call throws, the tint is skipped and null is returned.
        try {
            icon.mutate().setColorFilter(context.getResources().getColor(R.color.v4_icon_red), PorterDuff.Mode.SRC_IN);
        } catch (Exception ignored) {
        }
        return icon;
    }

}
