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

    private final ResourceCache resouceCache;

    public ResourceCacheWrapper(final ResourceCache resouceCache) {
        this.resouceCache = resouceCache;
    }

    @Override
    public PDFont getFont(COSObject cosObject) throws IOException {
        return resouceCache.getFont(cosObject);
    }

    @Override
    public PDColorSpace getColorSpace(COSObject cosObject) throws IOException {
        return resouceCache.getColorSpace(cosObject);
    }

    @Override
    public PDExtendedGraphicsState getExtGState(COSObject cosObject) {
        return resouceCache.getExtGState(cosObject);
    }

    @Override
    public PDShading getShading(COSObject cosObject) throws IOException {
        return resouceCache.getShading(cosObject);
    }

    @Override
    public PDAbstractPattern getPattern(COSObject cosObject) throws IOException {
        return resouceCache.getPattern(cosObject);
    }

    @Override
    public PDPropertyList getProperties(COSObject cosObject) {
        return resouceCache.getProperties(cosObject);
    }

    @Override
    public PDXObject getXObject(COSObject cosObject) throws IOException {
        return resouceCache.getXObject(cosObject);
    }

    @Override
    public void put(COSObject cosObject, PDFont pdFont) throws IOException {
        resouceCache.put(cosObject, pdFont);
    }

    @Override
    public void put(COSObject cosObject, PDColorSpace pdColorSpace) throws IOException {
        resouceCache.put(cosObject, pdColorSpace);
    }

    @Override
    public void put(COSObject cosObject, PDExtendedGraphicsState pdExtendedGraphicsState) {
        resouceCache.put(cosObject, pdExtendedGraphicsState);
    }

    @Override
    public void put(COSObject cosObject, PDShading pdShading) throws IOException {
        resouceCache.put(cosObject, pdShading);
    }

    @Override
    public void put(COSObject cosObject, PDAbstractPattern pdAbstractPattern) throws IOException {
        resouceCache.put(cosObject, pdAbstractPattern);
    }

    @Override
    public void put(COSObject cosObject, PDPropertyList pdPropertyList) {
        resouceCache.put(cosObject, pdPropertyList);
    }

    @Override
    public void put(COSObject cosObject, PDXObject pdxObject) throws IOException {
        // XObjects are not passed on to the wrapped cache
    }
}
