/*
 * Decorates a PDFBox ResourceCache by forwarding every typed lookup and store to a wrapped cache,
 * with one exception: storing an XObject does nothing. Callers hand this wrapper to code that
 * expects a ResourceCache, and all shared state lives in the wrapped instance. As a result,
 * XObjects never reach the wrapped cache through this class, while fonts, color spaces, graphics
 * states, shadings, patterns and property lists are cached as usual.
 */
package edu.welvivo.library.jpegs2pdf.model;

import java.io.IOException;

import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.ResourceCache;
import org.apache.pdfbox.pdmodel.documentinterchange.markedcontent.PDPropertyList;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDAbstractPattern;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

public class ResourceCacheWrapper implements ResourceCache {

    /**
     * Holds all cached entries; it is not checked for null, so a null argument only fails with
     * NullPointerException on the first get or put.
     */
    private final ResourceCache resourceCache;

    public ResourceCacheWrapper(final ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }

    /**
     * Each getter returns the delegate's result unchanged, including whatever it yields on a miss,
     * and lets its IOException propagate.
     */
    @Override
    public PDFont getFont(COSObject cosObject) throws IOException {
        return resourceCache.getFont(cosObject);
    }

    @Override
    public PDColorSpace getColorSpace(COSObject cosObject) throws IOException {
        return resourceCache.getColorSpace(cosObject);
    }

    @Override
    public PDExtendedGraphicsState getExtGState(COSObject cosObject) {
        return resourceCache.getExtGState(cosObject);
    }

    @Override
    public PDShading getShading(COSObject cosObject) throws IOException {
        return resourceCache.getShading(cosObject);
    }

    @Override
    public PDAbstractPattern getPattern(COSObject cosObject) throws IOException {
        return resourceCache.getPattern(cosObject);
    }

    @Override
    public PDPropertyList getProperties(COSObject cosObject) {
        return resourceCache.getProperties(cosObject);
    }

    /**
     * Because XObject puts are dropped below, this lookup can only hit entries the wrapped cache
     * received by some other route.
     */
    @Override
    public PDXObject getXObject(COSObject cosObject) throws IOException {
        return resourceCache.getXObject(cosObject);
    }

    /**
     * Each put stores into the wrapped cache with the same key, so a repeated key behaves as the
     * delegate defines.
     */
    @Override
    public void put(COSObject cosObject, PDFont pdFont) throws IOException {
        resourceCache.put(cosObject, pdFont);
    }

    @Override
    public void put(COSObject cosObject, PDColorSpace pdColorSpace) throws IOException {
        resourceCache.put(cosObject, pdColorSpace);
    }

    @Override
    public void put(COSObject cosObject, PDExtendedGraphicsState pdExtendedGraphicsState) {
        resourceCache.put(cosObject, pdExtendedGraphicsState);
    }

    @Override
    public void put(COSObject cosObject, PDShading pdShading) throws IOException {
        resourceCache.put(cosObject, pdShading);
    }

    @Override
    public void put(COSObject cosObject, PDAbstractPattern pdAbstractPattern) throws IOException {
        resourceCache.put(cosObject, pdAbstractPattern);
    }

    @Override
    public void put(COSObject cosObject, PDPropertyList pdPropertyList) {
        resourceCache.put(cosObject, pdPropertyList);
    }

    /**
     * Returns normally without touching either argument, so callers see success even though
     * nothing is stored.
     */
    @Override
    public void put(COSObject cosObject, PDXObject pdxObject) throws IOException {
        // XObjects are not passed on to the wrapped cache
    }
}
