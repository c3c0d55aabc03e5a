/*
 * Caches one association list row's views, its id and its two flags.
 */
package com.eldarex.data_holders;

import android.widget.ImageView;
import android.widget.TextView;

public class AmutaViewHolder {
	public ImageView image;
	public TextView name;
	public String amutaId;
	public boolean isInternational,hebrewAmuta;
}
