package edu.welvivo.library.example;

import edu.welvivo.library.jpegs2pdf.model.ResourceCacheWrapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Example of ResourceCacheWrapper: renders each page of a PDF while its images are kept out of the resource cache.
 * Argument: the PDF's path.
 */
public class ResourceCacheExample {

    public static void main(String[] args) throws IOException {
        try (PDDocument document = PDDocument.load(new File(args[0]))) {
            document.setResourceCache(new ResourceCacheWrapper(new DefaultResourceCache()));
            PDFRenderer renderer = new PDFRenderer(document);
            for (int page = 0; page < document.getNumberOfPages(); page++) {
                BufferedImage image = renderer.renderImage(page);
                System.out.println("Page " + (page + 1) + ": " + image.getWidth() + " x " + image.getHeight());
            }
        }
    }
}
