/*
 * Adapts a list of T to a ListView: the list size is the row count, and getView fills each row by
 * running every text extractor and then every image extractor with its loader from the
 * BindDictionary.
 */
package com.weldato.fundapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.fundapter.extractors.StringExtractor;

import java.util.ArrayList;
import java.util.Map;

/**
 * A ListView adapter that inflates the row layout for each item and fills its views as the
 * BindDictionary says.
 */
public class FunDapter<T> extends BaseAdapter {
    private final Context context;
    private final ArrayList<T> items;
    private final int layout;
    private final BindDictionary<T> dictionary;

    public FunDapter(Context context, ArrayList<T> items, int layout, BindDictionary<T> dictionary) {
        this.context = context;
        this.items = items;
        this.layout = layout;
        this.dictionary = dictionary;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a row's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again; inflating with attachToRoot false
        // leaves adding the row to the ListView.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        T item = items.get(position);
        for (Map.Entry<Integer, StringExtractor<T>> field : dictionary.stringFields.entrySet()) {
            ((TextView) row.findViewById(field.getKey())).setText(field.getValue().getStringValue(item, position));
        }
        // Each image field's id is also a key in imageLoaders, because addDynamicImageField puts
        // it in both maps.
        for (Map.Entry<Integer, StringExtractor<T>> field : dictionary.imageFields.entrySet()) {
            dictionary.imageLoaders.get(field.getKey())
                    .loadImage(field.getValue().getStringValue(item, position), (ImageView) row.findViewById(field.getKey()));
        }
        return row;
    }
}
