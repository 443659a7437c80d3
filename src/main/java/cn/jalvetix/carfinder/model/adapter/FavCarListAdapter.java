/*
 * Backs a list of favourite cars, where each row shows the car's name, attributes, price range,
 * offer count, a picture and a delete button. getView binds a new or recycled row from the CarItem
 * at that position in the wrapped CarModelAdapter, then calls showCarPicture. showCarPicture
 * decodes the picture from the app cache directory when a file named after the stripped URL
 * exists, and otherwise starts a GetIconTask. That task downloads and scales the picture off the
 * UI thread and stores it through saveBmpToSd for later rows. It sets the picture only if the
 * image view's tag still names the same URL. Deleting asks for confirmation, then removes the car
 * from FavoritesProvider and from the adapter's list.
 */
package cn.jalvetix.carfinder.model.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.activity.FavoriteActivity;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;
import cn.jalvetix.carfinder.provider.FavoritesProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The adapter class of the car list
 */
public class FavCarListAdapter extends BaseAdapter {
    private static final String tag = FavCarListAdapter.class.getSimpleName();

    /**
     * Used to inflate rows and to read string resources, build dialogs, reach the content resolver
     * and find the cache directory; GetIconTask also casts it to FavoriteActivity.
     */
    private Context mContext;
    /**
     * Source of rows; may be null, in which case getCount reports 0 and getItem returns null.
     */
    private CarModelAdapter mAdapter;

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

    public FavCarListAdapter(Context context, CarModelAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    /**
     * Replaces the data source only; the list redraws after notifyDataSetChanged is called.
     */
    public void setData(CarModelAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public CarItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is clickable only when the car has a comparable price; a value of Float.MAX_VALUE
        // marks a car without one. This reads mAdapter directly, so it expects a non-null source
        // from the constructor or setData.
        CarItem item = mAdapter.get(position);
        if (item.getPriceForCompare() != Float.MAX_VALUE) {
            return true;
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are reused, so every field below is set on each call, in both branches, and nothing
        // from the previously shown car remains.
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.fav_car_item, null);
        }

        CarItem item = getItem(position);
        TextView text = (TextView) view.findViewById(R.id.car_name);
        text.setText(item.getName());

        text = (TextView) view.findViewById(R.id.car_desc);
        // Joins seating, the seating label, delivery capacity, gear, a divider, coach count and
        // the coach label in that order, with no added spacing.
        text.setText(item.getSeating() + mContext.getString(R.string.title_seating) + item.getDiliveryCapacity()
                + item.getGear() + mContext.getString(R.string.title_car_attribute_divider) + item.getCoachCount()
                + mContext.getString(R.string.title_coach));

        // price range
        text = (TextView) view.findViewById(R.id.car_price);
        // Both bounds must be present to show a range such as 120-300; otherwise the price is
        // hidden and the row is drawn disabled with the unenabled colour.
        if (item.getMinPrice() != null && item.getMaxPrice() != null) {
            // set the price range
            String priceRangeStr = item.getMinPrice() + "-"
                    + item.getMaxPrice();
            text.setText(priceRangeStr);
            text.setVisibility(View.VISIBLE);

            // mark enabled
            view.setEnabled(true);
            view.findViewById(R.id.car_text_layout).setBackgroundResource(
                    R.drawable.car_list_selector);
        } else {
            text.setVisibility(View.GONE);
            // mark unenabled
            view.setEnabled(false);
            view.findViewById(R.id.car_text_layout).setBackgroundResource(
                    R.color.car_list_unenabled);
        }

        // offering number
        text = (TextView) view.findViewById(R.id.car_offer);
        if (item.getOfferNum() != null) {
            text.setText(item.getOfferNum() +
                    mContext.getString(R.string.titlepart_offer_num));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        // hide refund field
        text = (TextView) view.findViewById(R.id.car_refund);
        text.setVisibility(View.GONE);

        // car picture
        ImageView imageView = (ImageView) view.findViewById(R.id.car_picture);
        // Placeholder first, so a recycled row never shows another car's picture; the tag names
        // the picture this row waits for.
        imageView.setImageResource(R.drawable.car_back);
        imageView.setTag(item.getImg());
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.car_text_layout);
        // load car picture
        showCarPicture(layout, imageView, item.getImg());

        //Delete this item from favorite
        Button delFav = (Button) view.findViewById(R.id.button_delete);
        // The tag carries the car to the dialog's OK handler, which reads it back from the clicked
        // button when pressed and so gets the car bound to that row at that moment.
        delFav.setTag(item);
        delFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.title_notice);
                builder.setMessage(R.string.tips_sure_delete_favorite_item);

                builder.setPositiveButton(mContext.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                //delete from provider
                                CarItem item = (CarItem) v.getTag();
                                // Removes the favourites record whose id column matches this car's
                                // id.
                                mContext.getContentResolver().delete(FavoritesProvider.CAR_URI,
                                        "id=?", new String[] {
                                            item.getId()
                                        });

                                //delete from list
                                List<CarItem> carList = mAdapter.getList();
                                int size = carList.size();
                                // Removes only the first entry with the same id. The break ends
                                // the loop right after that removal, before the fixed bound could
                                // take the index past the shortened list.
                                for (int i = 0; i < size; i++) {
                                    if (item.getId().equals(carList.get(i).getId())) {
                                        carList.remove(i);
                                        break;
                                    }
                                }
                                // Redraws the list from the updated count and items.
                                notifyDataSetChanged();
                            }
                        });

                builder.setNegativeButton(mContext.getString(android.R.string.cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return view;
    }

    /**
     * Returns true only when a cached file was found and decoded. It returns false both when
     * decoding failed and when a download was started, and a failed decode does not fall through
     * to a download.
     */
    private boolean showCarPicture(LinearLayout layout,
            ImageView imageView, String url) {
        String dir = mContext.getCacheDir().getAbsolutePath();
        File rootFileDir = new File(dir);
        if (rootFileDir.exists() && rootFileDir.isDirectory()) {
            String filename = url.replace("/", "").replace(":", "")
                .replace(",", "").replace("\\", "").replace("?", "")
                .replace("|", "").replace("\"", "").replace(">", "").replace("<", "");
            String[] mPngList = rootFileDir.list();
            // Looks for an exact name match among the cache directory's entries.
            for (int i = 0; i < mPngList.length; i++) {
                if (mPngList[i].equals(filename)) {
                    try {
                        // open the picture from local file
                        InputStream is = new BufferedInputStream(
                                new FileInputStream(new File(dir + "/" + filename)));
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        imageView.setImageBitmap(bitmap);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }

        //Get car picture via internet
        GetIconTask getIcon = new GetIconTask(imageView, url);
        // Runs on a background thread and delivers its result later through onPostExecute, so this
        // method returns before the picture is set.
        getIcon.execute();

        return false;
    }

    //to download the picture from internet
    public class GetIconTask extends AsyncTask<ImageView, String, Bitmap> {
        /**
         * The row's image view, which may be rebound to another car before the download ends; the
         * tag check in onPostExecute handles that case.
         */
        ImageView mIcon;
        String mUrl;

        public GetIconTask(ImageView img, String url) {
            this.mIcon = img;
            this.mUrl = url;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        // This method gets called by execute( ). Parameter/return value types
        // specified earlier
        protected Bitmap doInBackground(ImageView... params) {
            Log.d("GetIconTask", "doInBackground():mUrl=" + mUrl);
            URL url = null;
            Bitmap resizeBitmap = null;
            try {
                // A blocking network read, allowed here because doInBackground runs off the UI
                // thread.
                url = new URL(mUrl);
                InputStream is = url.openConnection().getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();

                DisplayMetrics metrics = new DisplayMetrics();
                ((FavoriteActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                // Keeps a 640:200 width-to-height ratio at full screen width, using integer
                // division: a 720-pixel screen gives 200*720/640 = 225, and a 1080-pixel screen
                // gives 337.
                int scaledHeight = 200 * screenWidth / 640;
                if (null == bitmap) {
                } else {
                    resizeBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, true);
                    // Caches the scaled picture, so the next showCarPicture for this URL reads it
                    // from disk instead of downloading it again.
                    saveBmpToSd(resizeBitmap, mUrl);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On any failure this is null, and the view keeps its placeholder.
            return resizeBitmap;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Returns a bitmap object from doInBackground
            Log.d("GetIconTask", "onPostExecute:result=" + result + ",mIcon=" + mIcon);
            // Runs on the UI thread. The tag check drops the result when the row was recycled to
            // show a different car while the download ran.
            if (result != null && mUrl.equals(mIcon.getTag())) {
                mIcon.setImageBitmap(result);
            }
        }
    }

    /**
     * Skips saving on null input, when under 10 MB is free, or when the file already exists. Free
     * space is measured on the app cache directory, where the file goes.
     */
    private void saveBmpToSd(Bitmap bitmap, String url) {
        if (bitmap == null || url == null)
            return;
        int sdFree = freeSpaceOnSd();
        if (10 > sdFree) {//if less than 10M, ignore to save
            return;
        }
        String filename = url.replace("/", "").replace(":", "")
            .replace(",", "").replace("\\", "").replace("?", "")
            .replace("|", "").replace("\"", "").replace(">", "").replace("<", "");
        String dir = mContext.getCacheDir().getAbsolutePath();
        // The same directory and file name that showCarPicture searches.
        File file = new File(dir + "/" + filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
                OutputStream outStream = new java.io.FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value of 100 is ignored. A failed write
                    // leaves no broken file that would pass for a cached picture.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                        file.delete();
                    }
                    outStream.flush();
                } finally {
                    outStream.close();
                }
            } catch (java.io.IOException e) {
                // Removes a partly written file so that it is not later read as a cached picture.
                file.delete();
            }
        }
    }

    private int freeSpaceOnSd() {
        StatFs stat = new StatFs(mContext.getCacheDir().getPath());
        // Available blocks times block size, converted to MB and truncated: 5000 blocks of 4096
        // bytes is 20,480,000 bytes, about 19.5 MB, returned as 19.
        double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / 1024 / 1024;
        return (int)sdFreeMB;
    }
}
