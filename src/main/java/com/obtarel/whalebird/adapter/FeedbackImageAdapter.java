package com.obtarel.whalebird.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.activity.FeedbackProblemActivity;
import com.obtarel.whalebird.utils.ConfirmDialog;

/**
 * 类描述: 意见反馈图列表展示
 */
public class FeedbackImageAdapter extends BaseListAdapter<String> {

    private LayoutInflater inflater;
    private FeedbackProblemActivity feedbackActivity;
    /**
     * Points at the holder of the row being bound in the current getView call and is overwritten
     * on every call, so the delete listener reads the clicked button's tag instead of this field.
     */
    private ImageViewHolder viewHolder; // 图片列表项视图持有者
    private DisplayImageOptions imageOptions;

    public FeedbackImageAdapter(Activity activity, FeedbackProblemActivity feedbackActivity) {
        super(activity);

        this.feedbackActivity = feedbackActivity;
        inflater = LayoutInflater.from(activity);
        // Memory and disk caching are both off, so each bind loads the image again through
        // ImageLoader.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default) // 该图片在url为空，或该图地址加载失败时显示
                .showImageOnFail(R.drawable.icon_default).cacheInMemory(false).cacheOnDisk(false).build();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 列表项视图持有者初始化
        if (convertView == null) {
            viewHolder = new ImageViewHolder();
            convertView = inflater.inflate(R.layout.item_feedback_img, parent, false);
            viewHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.imageview_thumbnail);
            viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.imageview_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }

        // The scale type is reset on every bind because a recycled row may still carry FIT_XY from
        // the "+plus" branch below.
        viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER);
        String imagePath = items.get(position); // 此处图片的地址可能为url或本地路径
        // The "+plus" entry is the add-picture slot, so it gets no delete button; every other
        // entry, empty ones included, shows one.
        if (!TextUtils.isEmpty(imagePath) && imagePath.indexOf("+plus") > -1) {
            viewHolder.deleteImage.setVisibility(View.GONE);
        } else {
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
        }

        // An empty path skips loading entirely. Otherwise the contains checks run in order and the
        // first match wins.
        if (!TextUtils.isEmpty(imagePath)) {
            String imageUrl;
            if (imagePath.contains("http://")) {
                imageUrl = imagePath; // 如果是url则直接赋值

            } else if (imagePath.contains("drawable://")) {
                imagePath = imagePath.substring(11);

                // 按资源名称查找本地drawable资源
                int drawResId = feedbackActivity.getResources().getIdentifier(imagePath, "drawable", feedbackActivity.getPackageName());
                imageUrl = "drawable://" + drawResId;
            } else if (imagePath.contains("+plus")) {
                viewHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // The upload placeholder is drawn from a fixed resource and stretched with FIT_XY
                // to fill the thumbnail.
                imageUrl = "drawable://" + R.drawable.forum_upload;
            } else {
                imageUrl = "file://" + imagePath; // 该图片路径为本地路径，拼接本地协议
            }

            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.thumbnailImage, imageOptions);
        }

        // Storing the path on the button lets the listener remove the entry the button belongs to
        // at click time, even after the row is recycled. For drawable entries the stored value is
        // the stripped name, because imagePath was reassigned above.
        viewHolder.deleteImage.setTag(imagePath);
        viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                // The title is empty. The two buttons read confirm and cancel.
                confirmDialog.show("", "您确定删除吗？", "确定", "取消");
                confirmDialog.setOnItemClickListener(new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onItemClick(int position) {

                        // This position is the dialog's button index and hides the row position.
                        // Only index 1 leads to removal.
                        if (position == 1) {
                            // String.valueOf turns a null tag into the text "null" instead of
                            // throwing.
                            feedbackActivity.removePicture(String.valueOf(view.getTag()));
                        }
                    }
                });
            }
        });

        return convertView;
    }

    // 内部类--列表项视图持有者
    class ImageViewHolder {

        ImageView thumbnailImage; // 图片Image
        ImageView deleteImage; // 删除Image
    }
}
