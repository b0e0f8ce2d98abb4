/*
 * Shows a PDF one page at a time as a zoomable bitmap, with previous and next buttons. If the
 * "UseExistingPdfFile" extra is true, the document is the file `FilesUtil.getPdfFile` already
 * points to. Otherwise it is downloaded from the "PdfUrl" extra into that same file with
 * `NetComDownload`. Once a `PdfRenderer` is open, `openPage` renders page `mIndex` and shows or
 * hides each button by its position. `onDestroy` removes downloaded files but keeps an existing
 * one, then closes the renderer.
 */
package se.peldalor.android;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.objects.NetComDownload;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.FilesUtil;

public class PdfViewerActivity extends GarleLiaActivity {
    /**
     * When true, the PDF was supplied from outside and is kept when the activity is destroyed.
     */
    private boolean mUseExistingFile;
    /**
     * Zero-based page index; the buttons change it before calling `openPage`.
     */
    private int mIndex;
    private PdfRenderer mPdfRenderer;
    private CustomDialog mLoadingDialog;
    private PhotoView mImageView;
    private FloatingActionButton mPreviousBtn;
    private FloatingActionButton mNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);

        mImageView = (PhotoView) findViewById(R.id.pdf_img);
        mPreviousBtn = (FloatingActionButton) findViewById(R.id.pdf_previous);
        mNext = (FloatingActionButton) findViewById(R.id.pdf_next);

        // Both buttons are half transparent and stay hidden until `openPage` knows the page count.
        mPreviousBtn.setAlpha(0.5f);
        mPreviousBtn.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        mNext.setAlpha(0.5f);
        mNext.setColorFilter(ContextCompat.getColor(this, R.color.v4_icon));
        mPreviousBtn.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);

        mUseExistingFile = false;
        mIndex = 0;
        // Created once here and shown only while a download is running.
        mLoadingDialog = Utility.createProgressDialog(this, "", false, false);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is changed before rendering; since `openPage` hides the buttons at
                // either end, it normally stays in range, and `openPage` rejects anything outside.
                mIndex++;
                openPage(mIndex);
            }
        });

        mPreviousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndex--;
                openPage(mIndex);
            }
        });

        String pdfUrl = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // A missing "PdfUrl" leaves this null, which leads to the generic error toast below
            // when no existing file is used.
            pdfUrl = extras.containsKey("PdfUrl") ? extras.getString("PdfUrl") : null;
            mUseExistingFile = extras.getBoolean("UseExistingPdfFile", false);
            String title = extras.containsKey("Title") ? extras.getString("Title") : null;
            if(title != null) setToolbarTitle(title);
        }

        if (mUseExistingFile) {
            try {
                mPdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(FilesUtil.getPdfFile(this), ParcelFileDescriptor.MODE_READ_ONLY));
                openPage(mIndex);
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.pdf_reader_exception), Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError ex) {
                Toast.makeText(this, getString(R.string.pdf_reader_outofmemory), Toast.LENGTH_SHORT).show();
            }
        } else {

            if(pdfUrl == null)
                Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            else {
                mLoadingDialog.show();
                // Every callback dismisses the loading dialog. The download target is the same
                // file used in the existing-file case, so `onDestroy` cleanup covers it.
                new NetComDownload(new NetComDownload.NetComDownloadListener() {
                    @Override
                    public void success(File file) {
                        mLoadingDialog.dismiss();
                        try {
                            // Opening the downloaded file mirrors the existing-file case,
                            // including both catches.
                            mPdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                            openPage(mIndex);
                        } catch (Exception ex) {
                            Toast.makeText(PdfViewerActivity.this, getString(R.string.pdf_reader_exception), Toast.LENGTH_SHORT).show();
                        } catch (OutOfMemoryError ex) {
                            Toast.makeText(PdfViewerActivity.this, getString(R.string.pdf_reader_outofmemory), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error() {
                        mLoadingDialog.dismiss();
                        Toast.makeText(PdfViewerActivity.this, getString(R.string.pdf_download_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancelled() {
                        mLoadingDialog.dismiss();
                        Toast.makeText(PdfViewerActivity.this, getString(R.string.pdf_download_cancelled), Toast.LENGTH_SHORT).show();
                    }
                }, this, pdfUrl, FilesUtil.getPdfFile(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The downloaded copy is deleted; a file supplied from outside is left for its owner.
        if(!mUseExistingFile)
            FilesUtil.removeAllFilesAndDirectory(this);

        if(mPdfRenderer != null) {
            try {
                mPdfRenderer.close();
            } catch (Exception ex) {
                /* It doesn't matter if this fails, there is nothing we can do anyway. */
            }
        }

        // `super.onDestroy()` runs last, after the renderer is closed.
        super.onDestroy();
    }

    private void openPage(int index) {
        // The renderer is null when opening failed, or before a download has finished.
        if(mPdfRenderer == null) {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            int pageCount = mPdfRenderer.getPageCount();
            // Button visibility is set before the range check. For example, with 3 pages and index
            // 2, previous shows and next hides.
            mPreviousBtn.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
            mNext.setVisibility(index < pageCount - 1 ? View.VISIBLE : View.GONE);
            // An index below 0 or at or past the page count shows an error instead of rendering.
            if(index >= pageCount || index < 0) {
                Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            } else {
                // `PdfRenderer` allows only one open page at a time, so the `finally` close below
                // is needed before the next page can be opened.
                PdfRenderer.Page page = mPdfRenderer.openPage(index);
                try {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                // Scale the page so that its longest side is 2048 pixels
                double scale = 2048.0 / (double) Math.max(pageWidth, pageHeight);
                // Example: a 595 by 842 page gets a scale of 2048/842 ≈ 2.432, giving about 1447
                // by 2048 pixels; smaller pages are scaled up the same way.
                pageWidth = (int) Math.floor((double) pageWidth * scale);
                pageHeight = (int) Math.floor((double) pageHeight * scale);
                // ARGB_8888 uses 4 bytes per pixel, so a 1447 by 2048 bitmap takes about 11.9 MB,
                // which is why `OutOfMemoryError` is caught.
                Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

                // Null clip and transform render the whole page stretched to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                mImageView.setImageBitmap(bitmap);
                } finally {
                    page.close();
                }
            }
        } catch (Exception ex) {
            // A page that fails to render has already been closed by the finally block above.
            Toast.makeText(this, getString(R.string.pdf_exception), Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError ex) {
            // An `OutOfMemoryError` from `createBitmap` or `render` lands here and leaves the
            // previous page on screen.
            Toast.makeText(this, getString(R.string.pdf_outofmemory), Toast.LENGTH_SHORT).show();
        }
    }
}
