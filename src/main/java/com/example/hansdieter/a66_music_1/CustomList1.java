/*
 * Fills each list row from a map: "name" and "name1" go to two text views, and "bild" is an image
 * address that Picasso loads into the row's image view, showing the music drawable until the image
 * arrives.
 */
package com.example.hansdieter.a66_music_1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class CustomList1 extends SimpleAdapter {

    public CustomList1(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and binds the from/to columns first, and the
        // explicit sets below then overwrite those views.
        View view = super.getView(position, convertView, parent);
        // Each item needs non-null "name", "name1" and "bild" entries, or the toString calls below
        // throw a NullPointerException.
        Map item = (Map) getItem(position);

        ((TextView) view.findViewById(R.id.name)).setText(item.get("name").toString());
        ((TextView) view.findViewById(R.id.name1)).setText(item.get("name1").toString());
        // Loading into an ImageView replaces any earlier pending Picasso request for that view, so
        // a recycled row does not end up with a stale image.
        Picasso.with(parent.getContext()).load(item.get("bild").toString()).placeholder(R.drawable.music)
                .into((ImageView) view.findViewById(R.id.bild));
        return view;
    }
}
