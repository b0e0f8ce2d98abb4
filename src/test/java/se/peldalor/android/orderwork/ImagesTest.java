/*
 * Drives the order's image features against the stub backend: listing images and documents in the
 * order hub, editing a description, opening full-screen views and a PDF, and adding a picture from
 * the gallery or the camera. Each test starts from openOrder of the shared base, follows the
 * activities each tap starts, and ends by checking the parameters of the last backend call once
 * the editing screen is finishing.
 */
package se.peldalor.android.orderwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import se.peldalor.android.EditImageActivity;
import se.peldalor.android.FullScreenActivity;
import se.peldalor.android.FullScreenImageActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.PdfViewerActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Data;
import se.peldalor.android.utils.FilesUtil;

public class ImagesTest extends OrderHub {

    /**
     * Relative to the test working directory; holds the stub backend's files for order 5001, used
     * both as expected download content and as pictures fed into the app.
     */
    private static final String DATA = "stubs/backend/data/files/orders/5001/";

    /**
     * The images group counts as expanded only once "Wiring diagram", one of its rows, shows, so
     * callers can tap rows right away.
     */
    private OrderDetailsActivity openImages() {
        OrderDetailsActivity hub = openOrder();
        expand(hub, R.string.orderdetails_images, "Wiring diagram");
        return hub;
    }

    @Test
    public void viewAnImageAndEditItsDescription() {
        OrderDetailsActivity hub = openImages();
        tap(hub, "Socket outlets before installation");
        EditImageActivity edit = follow(EditImageActivity.class);
        assertTrue(shows(edit, "Socket outlets before installation"));
        ImageView thumbnail = edit.findViewById(R.id.thumbnail);
        // 64 is the width of the stub thumbnail; a drawable of that width shows the real image
        // reached the view.
        assertEquals(64, thumbnail.getDrawable().getIntrinsicWidth());

        thumbnail.performClick();
        FullScreenImageActivity full = follow(FullScreenImageActivity.class);
        assertNotNull(((ImageView) full.findViewById(R.id.fullscreenimage)).getDrawable());

        type(edit, R.id.freetext, "Socket outlets, room 2");
        press(edit, R.id.save);
        // The save runs asynchronously; waiting for the activity to finish makes sure the
        // EditImage call is recorded before lastCall is read.
        waitUntil(edit::isFinishing);
        assertEquals("6101", backend.lastCall("EditImage").params.get("imageId"));
        assertEquals("Socket outlets, room 2", backend.lastCall("EditImage").params.get("description"));
    }

    @Test
    public void openADocumentOfTheOrder() throws Exception {
        OrderDetailsActivity hub = openImages();
        tap(hub, "Wiring diagram");
        PdfViewerActivity pdf = follow(PdfViewerActivity.class);
        // The expected URL swaps the service endpoint in the backend address for the file path, so
        // an address ending in /service.asmx becomes one ending in /files/orders/5001/6102.pdf.
        assertEquals(backend.address().replace("/service.asmx", "/files/orders/5001/6102.pdf"),
                pdf.getIntent().getStringExtra("PdfUrl"));
        File file = FilesUtil.getPdfFile(pdf);
        // The download runs in the background, so the test waits until the local copy reaches the
        // stub file's length before comparing bytes; comparing earlier could read a partial file.
        waitUntil(() -> file.length() == new File(DATA + "6102.pdf").length());
        assertArrayEquals(Files.readAllBytes(Paths.get(DATA + "6102.pdf")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anAttachedPhotoOpensFullScreen() {
        OrderDetailsActivity hub = openImages();
        tap(hub, "Fuse box, photo from the customer");
        EditImageActivity edit = follow(EditImageActivity.class);
        // No extra tap is made: for an attached photo the edit screen goes straight on to the
        // full-screen viewer.
        FullScreenActivity full = follow(FullScreenActivity.class);
        assertEquals(backend.address().replace("/service.asmx", "/files/orders/5001/6101.png"),
                full.getIntent().getStringExtra("image"));
        ImageView image = full.findViewById(R.id.fullscreen_imageview);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(48, image.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void addAnImageFromTheGallery() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_createimage);
        assertEquals(hub.getString(R.string.orderdetails_imageoptions), alert());
        // The neutral button of the options dialog is the gallery choice; it starts a pick for
        // result.
        button(dialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(DATA + "6101.png").getAbsoluteFile())));
        EditImageActivity edit = follow(EditImageActivity.class);
        type(edit, R.id.freetext, "Fuse box");
        press(edit, R.id.save);
        waitUntil(edit::isFinishing);
        // The gallery path sends image type 3; the data check looks only at the prefix of the
        // encoded upload.
        assertEquals("3", backend.lastCall("AddImage").params.get("imageType"));
        assertEquals("Fuse box", backend.lastCall("AddImage").params.get("description"));
        assertTrue(backend.lastCall("AddImage").params.get("imageData").startsWith("/9j/"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takeAPhotoWithTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_createimage);
        alert();
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent capture = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("online.garlelia.go.fileprovider", output.getAuthority());
        // The camera app writes the photo to the file behind that uri; the media store keeps
        // the copy the app inserts.
        Files.copy(Paths.get(DATA + "6101.png"), Data.getInstance().mImageFile.toPath());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Uri media = Uri.parse("content://media/external/images/media/1");
        // Registering both streams for the same uri lets the app write its media-store copy into
        // stored and read the same bytes back later.
        shadowOf(hub.getContentResolver()).registerOutputStream(media, stored);
        shadowOf(hub.getContentResolver()).registerInputStreamSupplier(media,
                () -> new ByteArrayInputStream(stored.toByteArray()));
        // A null data intent matches a camera that delivers the photo only through EXTRA_OUTPUT.
        shadowOf(hub).receiveResult(capture, Activity.RESULT_OK, null);
        EditImageActivity edit = follow(EditImageActivity.class);
        assertEquals(media, Data.getInstance().mImageUri);
        press(edit, R.id.save);
        waitUntil(edit::isFinishing);
        assertTrue(backend.lastCall("AddImage").params.get("imageData").startsWith("/9j/"));
    }
}
