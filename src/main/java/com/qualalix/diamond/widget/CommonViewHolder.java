/*
 * Inflates a list item layout once, stores itself as the row view's tag, and caches child views by
 * id. Adapters can then skip repeated findViewById calls on recycled rows.
 */
package com.qualalix.diamond.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的通用ViewHolder
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled convertView must come from this class with the same layout, because layoutId
        // is ignored on reuse and the tag is cast back.
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // An id with no matching view caches null, so it is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
