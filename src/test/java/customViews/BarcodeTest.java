/*
 * Checks UiBuilderHelper.getCodeImage by decoding each bitmap it draws with ZXing and comparing
 * the format and text that come back. It also covers the UPC-A recoding and the cases that yield
 * no image. read turns the bitmap's ARGB pixels into a luminance source, binarizes it, and decodes
 * with TRY_HARDER so that every supported format is tried.
 */
package customViews;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.google.zxing.BarcodeFormat.*;
import static customViews.UiBuilderHelper.getCodeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    private static Result read(Bitmap code) throws Exception {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        return new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    @Test
    public void eachFormatDrawsACodeThatReadsBack() throws Exception {
        // Each content is valid for its format: the EAN numbers end in matching check digits, and
        // the ITF content has an even digit count.
        BarcodeFormat[] formats = {CODABAR, CODE_128, CODE_39, EAN_13, EAN_8, ITF, QR_CODE, AZTEC, DATA_MATRIX, PDF_417};
        String[] codes = {"123456", "Offer-42", "OFFER42", "5901234123457", "96385074", "12345678",
                "offer 42", "offer 42", "offer 42", "offer 42"};
        for (int i = 0; i < formats.length; i++) {
            Bitmap code = getCodeImage(codes[i], formats[i]);
            // Only the six linear formats have their size fixed at 750 x 300; the 2D codes are
            // checked for content only.
            if (i < 6) {
                assertEquals(750, code.getWidth());
                assertEquals(300, code.getHeight());
            }
            Result read = read(code);
            assertEquals(formats[i], read.getBarcodeFormat());
            assertEquals(codes[i], read.getText());
        }
    }

    @Test
    public void upcATakesTwelveCharactersRecodedAndOthersGoToCode128() throws Exception {
        Result upc = read(getCodeImage("012345678905", UPC_A));
        assertEquals(UPC_A, upc.getBarcodeFormat());
        // The decoded text also carries the check digit the writer appends to the 11 recoded
        // digits, so only its start is compared.
        assertTrue(upc.getText().startsWith(UiBuilderHelper.recodeToUPCA("012345678905")));
        // 9 then the 2nd to 10th digits, and their check digit: 3 x 33 + 20 = 119 gives 1, 3 x 9 + 3 = 30 gives 0
        assertEquals("92345678901", UiBuilderHelper.recodeToUPCA("012345678905"));
        assertEquals("93000000000", UiBuilderHelper.recodeToUPCA("003000000000"));
        // Different twelve-digit inputs must not collapse to the same code.
        assertNotEquals(upc.getText(), read(getCodeImage("098765432109", UPC_A)).getText());
        // With 11 characters instead of 12, the content is drawn unchanged as CODE_128.
        Result other = read(getCodeImage("01234567890", UPC_A));
        assertEquals(CODE_128, other.getBarcodeFormat());
        assertEquals("01234567890", other.getText());
    }

    @Test
    public void noCodeOrContentsTheWriterRejectsGiveNoImage() {
        // Null contents, and letters for a numeric format, give null rather than an exception.
        assertNull(getCodeImage(null, QR_CODE));
        assertNull(getCodeImage("pizza", EAN_13));
    }
}
