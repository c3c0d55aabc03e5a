/*
 * Backs a list of Parse objects and loads each object's uploaded image into its cell through the
 * Universal Image Loader. A placeholder shows while the image loads, on failure, or when the URL
 * is empty. The filter matches items by a substring of their association_name, searching the full
 * list, and swaps the matches in. getCount, getItem and getView all read the filtered list, while
 * the full list stays intact. Constructing the adapter also configures and initializes the shared
 * ImageLoader instance.
 */
package com.eldarex.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.eldarex.activities.R;
import com.eldarex.holders.AmutotHolder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;

public class AmutotAdapter extends ArrayAdapter<ParseObject>  implements Filterable{

	private ImageLoader mImageLoader;
	private ImageLoaderConfiguration mImageLoaderConfig;
	private DisplayImageOptions mImageLoaderDefaultDisplayImageOptions;
	private DisplayImageOptions mOptions;
	private Drawable mPlaceHolderLogo;

	private ArrayList<ParseObject> amutot,allAmutot;

	private Activity context;

	public AmutotAdapter(Activity context, ArrayList<ParseObject> amutot) {
		// getView below inflates its own layout, so this class never uses the resource id passed
		// here.
		super(context, 770, amutot);
		this.context = context;
		this.amutot = amutot;
		// Both fields start as the same list; filtering only reassigns amutot, so allAmutot always
		// keeps the full set to filter from.
		this.allAmutot = amutot;

		initImageLoader();
	}

	private void initImageLoader() {

		mPlaceHolderLogo = context.getResources().getDrawable(R.drawable.default_pic);
		mOptions = createImageLoaderOptions(mPlaceHolderLogo);

		mImageLoaderDefaultDisplayImageOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.build();

		mImageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCacheSize(10 * 1024 * 1024)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.defaultDisplayImageOptions(mImageLoaderDefaultDisplayImageOptions)
		.build();
		// Configures the process-wide ImageLoader singleton that every display call in this
		// adapter goes through.
		ImageLoader.getInstance().init(mImageLoaderConfig);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * The given placeholder stands in while an image loads, when its URL is empty and when loading
	 * fails.
	 */
	public DisplayImageOptions createImageLoaderOptions(Drawable placeHolder){

		return new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(placeHolder)
		.showImageOnFail(placeHolder)
		.showImageOnLoading(placeHolder)
		.build();
	}

	@Override
	public int getCount() {
		// Counts the current, possibly filtered list, not the full one.
		return amutot.size();
	}

	@Override
	public ParseObject getItem(int position) {
		return amutot.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on each call but replaced by the stored one when a view is
		// recycled.
		AmutotHolder holder = new AmutotHolder();

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_grid_view_amutot, null);

			holder.image = (ImageView) convertView.findViewById(R.id.amuta_image);
			convertView.setTag(holder);
		}else {
			holder = (AmutotHolder) convertView.getTag();
		}

		// The URL comes from the object's upload_file field; loading is asynchronous, and the
		// holder's ImageView shows the placeholder in the meantime.
		ParseFile image = getItem(position).getParseFile("upload_file");
		mImageLoader.displayImage(image.getUrl(), holder.image, mOptions);

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps in the matches while allAmutot stays untouched, so a later, wider filter
				// can still find every item.
				amutot = (ArrayList<ParseObject>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<ParseObject> matches = new ArrayList<ParseObject>();
				for (int i = 0; i < allAmutot.size(); i++) {
					// Case-sensitive substring test, so an empty constraint matches every item,
					// e.g. "Ab" matches "Abba" but not "abba".
					if (allAmutot.get(i).getString("association_name").contains(constraint)){
						matches.add(allAmutot.get(i));
					}
				}

				results.count = matches.size();
				results.values = matches;
				return results;
			}
		};
	}
}
