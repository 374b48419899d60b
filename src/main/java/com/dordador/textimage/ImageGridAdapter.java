/*
 * Grid adapter for FavoriteItem entries: each cell shows the item's index as its caption and a PNG
 * picked by looking that caption up in a fixed label-to-name table. The cell height comes from a
 * cached grid width in AppUtils, the image scaling from the cached display height, and the cell
 * background from the AppSettings pink-theme flag. Sizing is applied only when a cell is inflated,
 * so the cached width has to be known by then. Recycled cells keep their GridViewHolder in the
 * view tag.
 */
package com.dordador.textimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.FavoriteItem;

import java.util.HashMap;
import java.util.List;

public final class ImageGridAdapter extends ArrayAdapter {
    GridViewHolder holder;
    List items = null;
    // Maps a category label to the base name of its .png image
    private HashMap nameMap = new HashMap();
    private int page;

    public ImageGridAdapter(final Context context, final int page, final List items) {
        super(context, 0, items);
        this.items = items;
        this.page = page;

        // Keys must match the FavoriteItem index strings exactly; each value becomes a file name
        // once .png is appended in getView.
        this.nameMap.put("画说", "iamgetalk");
        this.nameMap.put("制表符", "tablesign");

        this.nameMap.put("小兔子", "bunny");
        this.nameMap.put("快乐", "happy");
        this.nameMap.put("亲亲", "honey");
        this.nameMap.put("害羞", "shy");
        this.nameMap.put("眨眼", "blink");
        this.nameMap.put("吃惊", "surprise");
        this.nameMap.put("悲伤感动", "move");
        this.nameMap.put("担心", "worry");
        this.nameMap.put("发呆", "dull");
        this.nameMap.put("困惑", "puzzled");
        this.nameMap.put("生气", "angry");
        this.nameMap.put("恋爱", "love");
        this.nameMap.put("踌躇满志", "complacent");
        this.nameMap.put("道歉", "sorry");

        this.nameMap.put("歌唱", "sing");
        this.nameMap.put("投降", "surrender");
        this.nameMap.put("休息", "rest");
        this.nameMap.put("问候道别", "greeting");
        this.nameMap.put("坏坏", "bad");
        this.nameMap.put("小狗", "dog");
        this.nameMap.put("小猴", "monkey");
        this.nameMap.put("小猫", "cat");
        this.nameMap.put("小熊", "bear");
        this.nameMap.put("小猪", "pig");
        this.nameMap.put("海洋生物", "sea_animal");

        this.nameMap.put("好朋友", "friends");
        this.nameMap.put("喝一杯", "cheer");
        this.nameMap.put("舞蹈", "dance");
        this.nameMap.put("写作", "write");
        this.nameMap.put("祝福", "blessing");

        this.nameMap.put("动物", "animal");
        this.nameMap.put("浪漫", "romantic");
        this.nameMap.put("机械", "machine");
        this.nameMap.put("人物", "person");
        this.nameMap.put("食物", "food");
        this.nameMap.put("武器", "weapon");
        this.nameMap.put("其他", "other");
    }

    @Override
    public final View getView(final int position, View convertView,
            final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.grid_item, null);

            // The cached grid width is used as the cell height; if it is zero or less, the
            // layout's own sizes are kept.
            int defaultHeight = AppUtils.getCachedGridWidth();
            if (defaultHeight > 0) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, defaultHeight);
                convertView.setLayoutParams(params);
            }
            holder = new GridViewHolder();

            holder.image = (ImageView) convertView
                    .findViewById(R.id.grid_text_image);
            // The image box is 4/5 by 3/5 of that height and centred horizontally; for example 150
            // gives 120 by 90 pixels. Recycled cells keep the size set when they were inflated.
            if (defaultHeight > 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        4 * defaultHeight / 5, 3 * defaultHeight / 5,
                        Gravity.CENTER_HORIZONTAL);
                holder.image.setLayoutParams(params);
            }
            holder.label = ((TextView) convertView.findViewById(R.id.grid_text));

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // The index field serves both as the caption and as the lookup key for the image.
        holder.label.setText(((FavoriteItem) this.items.get(position)).index);

        // A label with no entry in the map concatenates to the file name null.png.
        String fileName = (String) this.nameMap.get(((FavoriteItem) this.items
                .get(position)).index)
                + ".png";
        Bitmap bitmap = AppUtils.loadAssetBitmap(fileName, this.getContext());

        // On displays 480 pixels tall or shorter the bitmap is scaled to fit the box; on taller
        // ones it is drawn unscaled and centred.
        if (AppUtils.getCachedDisplayHeight() <= 480) {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
        }

        holder.image.setImageBitmap(bitmap);

        // The background is set on every bind, so a recycled cell also picks up the current theme.
        if (AppSettings.pinkTheme) {
            convertView.setBackgroundResource(R.drawable.main_grid_style_pink);
        } else {
            convertView.setBackgroundResource(R.drawable.main_grid_style);
        }

        return convertView;
    }
}
