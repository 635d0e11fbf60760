/*
 * Checks that ResourceCacheWrapper, once set as a document's resource cache, lets fonts be cached
 * but not image XObjects. A one-page PDF with text and a JPEG is built, saved and reloaded, and
 * the same page's resources are then fetched twice.
 */
package edu.welvivo.library.jpegs2pdf.model;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.junit.jupiter.api.Test;

public class ResourceCacheWrapperTest {

    @Test
    public void fontsAreCachedAndImagesAreNot() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.showText("Page 1");
                content.endText();
                content.drawImage(JPEGFactory.createFromImage(document, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)), 0, 0);
            }
            document.save(pdf);
        }

        // Reloading from the saved bytes gives resources read from parsed objects. Setting the
        // cache right after loading puts it in place before any page is touched.
        try (PDDocument document = PDDocument.load(pdf.toByteArray())) {
            document.setResourceCache(new ResourceCacheWrapper(new DefaultResourceCache()));
            PDResources first = document.getPage(0).getResources();
            PDResources second = document.getPage(0).getResources();
            // The page has exactly one font and one image, so the first name of each is the one
            // drawn above.
            COSName font = first.getFontNames().iterator().next();
            COSName image = first.getXObjectNames().iterator().next();

            // The same font instance comes back through both PDResources because the cache
            // returned it. A new image instance each time shows the wrapper kept images out.
            assertSame(first.getFont(font), second.getFont(font));
            assertNotSame(first.getXObject(image), second.getXObject(image));
        }
    }
}
