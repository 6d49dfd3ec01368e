// Stand-in for the Flipboard bottomsheet commons ImagePickerSheetView, not the vendor's code: a titled
// grid with a camera tile, a picker tile and tiles for the newest images in MediaStore (up to maxItems
// tiles in all); a tap calls onTileSelected.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerSheetView extends LinearLayout {

    private static final int COLUMNS = 4;

    private ImagePickerSheetView(final Builder builder) {
        super(builder.context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        final Context context = builder.context;
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setPadding(pad, pad, pad, pad);
        addView(title);

        final List<ImagePickerTile> tiles = new ArrayList<>();
        tiles.add(new ImagePickerTile(ImagePickerTile.CAMERA, null));
        tiles.add(new ImagePickerTile(ImagePickerTile.PICKER, null));
        // Needs READ_EXTERNAL_STORAGE (granted at install: the app targets SDK 22).
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (tiles.size() < builder.maxItems && cursor.moveToNext()) {
                tiles.add(new ImagePickerTile(ImagePickerTile.IMAGE, Uri.fromFile(new File(cursor.getString(0)))));
            }
            cursor.close();
        }

        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return tiles.size();
            }

            @Override
            public Object getItem(int position) {
                return tiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImagePickerTile tile = tiles.get(position);
                View view;
                if (tile.isImageTile()) {
                    ImageView image = new ImageView(context);
                    if (builder.imageProvider != null) {
                        builder.imageProvider.onProvideImage(image, tile.getImageUri(), size);
                    }
                    view = image;
                } else {
                    TextView text = new TextView(context);
                    text.setGravity(Gravity.CENTER);
                    text.setText(tile.isCameraTile() ? "拍照" : "相册");
                    view = text;
                }
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.listener != null) {
                    builder.listener.onTileSelected(tiles.get(position));
                }
            }
        });
        addView(grid);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int maxItems = 25;
        private OnTileSelectedListener listener;
        private ImageProvider imageProvider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }

    public static class ImagePickerTile {
        static final int CAMERA = 0, PICKER = 1, IMAGE = 2;
        private final int kind;
        private final Uri imageUri;

        ImagePickerTile(int kind, Uri imageUri) {
            this.kind = kind;
            this.imageUri = imageUri;
        }

        public boolean isCameraTile() {
            return kind == CAMERA;
        }

        public boolean isPickerTile() {
            return kind == PICKER;
        }

        public boolean isImageTile() {
            return kind == IMAGE;
        }

        /** A file:// Uri of an image tile; null for the other tiles. */
        public Uri getImageUri() {
            return imageUri;
        }
    }

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }
}
