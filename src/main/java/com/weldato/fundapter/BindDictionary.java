/*
 * Holds the row bindings in three maps keyed by view id. Insertion order is kept, so FunDapter
 * fills views in the order they were added, and adding the same id again replaces its earlier
 * binding.
 */
package com.weldato.fundapter;

import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;

import java.util.LinkedHashMap;

/**
 * Which view of a row layout shows what: text fields and images, each by view id.
 */
public class BindDictionary<T> {
    final LinkedHashMap<Integer, StringExtractor<T>> stringFields = new LinkedHashMap<>();
    final LinkedHashMap<Integer, StringExtractor<T>> imageFields = new LinkedHashMap<>();
    final LinkedHashMap<Integer, DynamicImageLoader> imageLoaders = new LinkedHashMap<>();

    public void addStringField(int viewId, StringExtractor<T> extractor) {
        stringFields.put(viewId, extractor);
    }

    /**
     * Both maps get the same id, which is how FunDapter finds the loader for each image field.
     */
    public void addDynamicImageField(int viewId, StringExtractor<T> extractor, DynamicImageLoader loader) {
        imageFields.put(viewId, extractor);
        imageLoaders.put(viewId, loader);
    }
}
