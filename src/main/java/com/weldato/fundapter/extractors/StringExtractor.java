package com.weldato.fundapter.extractors;

/**
 * Gives the text that one bound view shows for a row.
 */
public interface StringExtractor<T> {
    String getStringValue(T item, int position);
}
