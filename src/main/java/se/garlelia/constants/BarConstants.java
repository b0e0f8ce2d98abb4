/*
 * Pixel sizes for drawing bars, blocks, headers and a current-time line, each converted from
 * density-independent units when the interface is initialized.
 */
package se.garlelia.constants;

import se.peldalor.android.objects.Util;

public interface BarConstants {
    int MIN_BLOCK_WIDTH = (int)Util.convertDpToPixel(16.0f);
    int BLOCK_HEIGHT = (int)Util.convertDpToPixel(25.0f);
    int HEADER_HEIGHT = (int)Util.convertDpToPixel(15.0f);
    float HEADER_TEXT_HEIGHT = Util.convertDpToPixel(12.0f);
    float CURRENT_TIME_LINE_WIDTH = Util.convertDpToPixel(1.0f);
    float BAR_DASH_HEIGHT = Util.convertDpToPixel(10.0f);
}
