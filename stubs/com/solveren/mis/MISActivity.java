/*
 * Small working replacement for the multi image selector screen: it lists the images of the
 * MediaStore in a grid (built in code), lets the user tick up to "max_select_count" of them (one
 * when "select_count_mode" is 0; "default_list" starts ticked) and on the done button returns
 * RESULT_OK with "select_result", the ArrayList<String> of the ticked file paths. "show_camera"
 * and "image_cache_dir" are read by no one: this replacement does not take photos.
 */
package com.solveren.mis;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MISActivity extends Activity {

    private final ArrayList<String> paths = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("select_count_mode", 1) == 0 ? 1 : intent.getIntExtra("max_select_count", 9);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null) {
            selected.addAll(defaults);
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
                finish();
            }
        });
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final ImageAdapter adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (!selected.remove(path) && selected.size() < maxCount) {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(done);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = new FrameLayout(MISActivity.this);
            int size = parent.getWidth() / 3;
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 240));
            ImageView image = new ImageView(MISActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
            CheckBox tick = new CheckBox(MISActivity.this);
            tick.setClickable(false);
            tick.setFocusable(false);
            tick.setChecked(selected.contains(paths.get(position)));
            cell.addView(image);
            cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return cell;
        }
    }
}
