/*
 * Binds a list of chat messages to RecyclerView rows, choosing one of five layouts from each
 * message's numeric type: received text, sent text, received image, sent image, and a package
 * card. onCreateViewHolder inflates a layout and holder for the type, and onBindViewHolder casts
 * the holder back using the same code, so both switches must stay in step with getItemViewType.
 * Each chat row gets a time label by comparing its timestamp with the previous message's, through
 * formatMessageTime and formatDateLabel. Avatars and images load through Glide. Failed sends pass
 * taps to an OnResendListener, and the package card's buttons call back into the owning
 * RecyclerViewChatActivity.
 */
package com.obtarel.whalebird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.ImageViewActivity;
import com.obtarel.whalebird.activity.RecyclerViewChatActivity;
import com.obtarel.whalebird.bean.Package;
import com.obtarel.whalebird.db.ChatMessageBean;
import com.obtarel.whalebird.utils.JsonUtils;
import com.obtarel.whalebird.widgets.CircleImageView;
import com.obtarel.whalebird.widgets.GifTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * adapter; it is handed to every GifTextView when text rows are bound.
     */
    public Handler handler;
    private Context context;
    /**
     * Holds the caller's list reference, not a copy, so the caller can add or change messages and
     * then notify the adapter; positions here are the ones the time labels compare.
     */
    private List<ChatMessageBean> messages = new ArrayList<>();
    /**
     * One field shared by every sent-image row: each bind in the sending state replaces it with a
     * freshly loaded animation for that row's icon.
     */
    private Animation loadingAnimation;

    /**
     * Read at bind time and passed to setGifText, so changing it only affects rows bound
     * afterwards.
     */
    private boolean emojiEnabled;

    /**
     * Receives the package card's "more" and "detail" clicks.
     */
    private RecyclerViewChatActivity activity;

    public boolean pendingScroll;

    public ChatRecyclerAdapter(Context context, List<ChatMessageBean> messages, RecyclerViewChatActivity activity) {

        emojiEnabled = true;
        this.context = context;
        this.messages = messages;
        this.activity = activity;
        LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Must exist before any text row binds, because both text binders pass it to setGifText.
        handler = new Handler();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_small) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_small) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象
        BitmapFactory.decodeResource(context.getResources(), R.drawable.head_small);
        // 获取系统分配给应用程序的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();

        int mCacheSize = maxMemory / 6;
        LruCache<String, BitmapDrawable> mMemoryCache = new LruCache<String, BitmapDrawable>(mCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return 0;

            }
        };
    }

    /**
     * Read by both image click listeners to fill the "clickedIndex" extra for a row position.
     */
    private HashMap<Integer, Integer> imageIndexMap = new HashMap<Integer, Integer>();

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message's own type code is the view type, so the codes stored in ChatMessageBean
        // must match the cases in both switches below (0, 1, 2, 3, 5).
        return messages.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessageBean item = messages.get(position);
        // Each case casts the holder to the class that onCreateViewHolder built for the same code;
        // a mismatch between the two switches would throw ClassCastException here.
        switch (getItemViewType(position)) {
            case 0:
                bindReceivedTextHolder((ReceivedTextViewHolder) holder, item, position);
                break;
            case 3:
                bindSendImageHolder((SendImageViewHolder) holder, item, position);
                break;
            case 1:
                bindSendTextHolder((SendTextViewHolder) holder, item, position);
                break;
            case 2:
                bindReceivedImageHolder((ReceivedImageViewHolder) holder, item, position);
                break;
            case 5:
                bindPackageHolder((PackageViewHolder) holder, item, position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        // Only types 0, 1, 2, 3 and 5 have a layout; for any other type holder stays null and null
        // is returned.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_ding_item, viewGroup, false);
                holder = new ReceivedTextViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_ziji_item, viewGroup, false);
                holder = new SendImageViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_ziji_text_item, viewGroup, false);
                holder = new SendTextViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_ding_image_item, viewGroup, false);
                holder = new ReceivedImageViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chatting_pachage_view, viewGroup, false);
                holder = new PackageViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Invoked only from the failed-send icon of sent-image rows; stays null until
     * setResendListener is called, and taps are then ignored.
     */
    private OnResendListener resendListener;

    public void setResendListener(OnResendListener listener) {
        this.resendListener = listener;
    }

    public interface OnResendListener {
        /**
         * Receives the adapter position captured when the row was bound.
         */
        void onResend(int position);
    }

    /**
     * Returns null when the string is not valid Base64 (the decoder's exception is caught) or when
     * the bytes are not an image BitmapFactory can decode, so callers must check for null.
     */
    public Bitmap decodeBase64ToBitmap(String bitmapString) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(bitmapString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setEmojiEnabled(boolean enabled) {
        emojiEnabled = enabled;
    }

    /**
     * Fills the package card from the package JSON stored in preferences under "package", not from
     * the bound message, so every package row shows the same stored package.
     */
    private void bindPackageHolder(final PackageViewHolder holder, ChatMessageBean item, final int position){
        Package chatPackage = null;
        try {
            // Any parse or binding exception is caught at the end of the method and only printed,
            // leaving the card partly filled.
            chatPackage = JsonUtils.parsePackage(Whalebird.getPref("package"));
            if(EmptyChecker.isNotEmpty(chatPackage)){
                holder.sendCodeText.setText(chatPackage.getSendCode());
                holder.createTimeText.setText(chatPackage.getCreateTime());
                holder.recipientNameText.setText(chatPackage.getRecipientName());
                holder.senderNameText.setText(chatPackage.getSenderName());
                holder.senderCountryText.setText(chatPackage.getSenderCountryName());
                holder.recipientCountryText.setText(chatPackage.getRecipientCountryName());
                // showStatus picks which status layout shows and its text: "1" shows only the
                // right layout; "2" (freight to pay), "3" (package exception) and "0" (awaiting
                // payment) show a red line with the attention icon; "4" (awaiting pickup) shows a
                // teal line with the other icon; "5" and "6" show the tracking number with no
                // icon.
                String showStatus = chatPackage.getShowStatus();
                if("1".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.GONE);
                    holder.statusLayoutRight.setVisibility(View.VISIBLE);
                }else if("2".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.VISIBLE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusHintText.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.color_da6d69));
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_state_attention_image));
                    holder.statusText.setText("需补缴运费");
                }else if("3".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.VISIBLE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusHintText.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.color_da6d69));
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_state_attention_image));
                    holder.statusText.setText("包裹存在异常");
                }else if("4".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.VISIBLE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.color_2bafa4));
                    holder.statusText.setText("等待上门揽收");
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_state_pic));
                }else if("5".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.VISIBLE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.color_2bafa4));
                    // An empty tracking number is shown as "none yet" after the tracking-number
                    // label, never as a blank.
                    if(EmptyChecker.isEmpty(chatPackage.getTrackingNumber())){
                        holder.statusText.setText("追踪号:" + "暂无");
                    }else{
                        holder.statusText.setText("追踪号:" + chatPackage.getTrackingNumber());
                    }
                }else if("6".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.VISIBLE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.color_2bafa4));
                    if(EmptyChecker.isEmpty(chatPackage.getTrackingNumber())){
                        holder.statusText.setText("追踪号:" + "暂无");
                    }else{
                        holder.statusText.setText("追踪号:" + chatPackage.getTrackingNumber());
                    }
                }else if("0".equals(showStatus)){
                    holder.statusLayoutLeft.setVisibility(View.VISIBLE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.color_da6d69));
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_state_attention_image));
                    holder.statusText.setText("等待支付");
                }else{
                    holder.statusLayoutLeft.setVisibility(View.GONE);
                    holder.statusLayoutRight.setVisibility(View.GONE);
                }
            }
            // A final copy is needed so the click listeners can capture the package. These
            // listeners are attached even when the parsed package is empty, in which case
            // clickedPackage may be null when clicked.
            final Package clickedPackage = chatPackage;
            // Opens the activity's package menu with the tapped view as anchor.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.morePackage(v);
                }
            });
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the package code to the activity; with an empty parsed package,
                    // clickedPackage is null here.
                    activity.sendOrderNo(clickedPackage.getPackageCode());
                }
            });
            holder.statusHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendOrderNo(clickedPackage.getPackageCode());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定接收文本
     */
    private void bindReceivedTextHolder(ReceivedTextViewHolder holder, ChatMessageBean item, int position) {
        if (!EmptyChecker.isEmpty(item.getUserHeadIcon())) {
            Glide.with(context).load(item.getUserHeadIcon()).into(holder.avatar);
            holder.avatar.setImageResource(R.drawable._avatar);
        }
        // Every row after the first compares its time with the previous message; a null result
        // (gap too small or unparsable times) hides the label. The first row always shows its
        // time.
        if (position != 0) {
            String timeString = formatMessageTime(item.getTime(), messages.get(position - 1).getTime());
            if (timeString != null) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeString);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            String timeString = formatMessageTime(item.getTime(), null);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeString);
        }

        holder.contentText.setVisibility(View.VISIBLE);
        // Content is rendered by GifTextView with the shared handler and the current emoji
        // setting.
        holder.contentText.setGifText(handler, item.getUserContent(), emojiEnabled);
    }

    /**
     * 绑定对方的图片信息
     */
    private void bindReceivedImageHolder(ReceivedImageViewHolder holder, final ChatMessageBean item, int position) {
        if (!EmptyChecker.isEmpty(item.getUserHeadIcon())) {
            holder.avatar.setImageResource(R.drawable._avatar); // 添加默认的头像
            Glide.with(this.context).load(item.getUserHeadIcon()).into(holder.avatar);
        }

        String url = item.getImageLocal();
        // a gif row shrinks the view, so each row starts from the layout's size
        holder.imageView.setLayoutParams(holder.imageParams);
        // Any string containing an http or https scheme is loaded remotely; everything else is
        // treated as Base64.
        if (url.contains("http://") || url.contains("https://")) {
            // A remote URL containing "gif" anywhere is shown in a fixed 50 by 50 pixel box; the
            // preceding reset restores the layout size for the next non-gif row.
            if (url.contains("gif")) {
                holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
                Glide.with(this.context).load(url).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_empty_image);
                Glide.with(this.context).load(url).into(holder.imageView);
            }
        } else {
            // The string is decoded twice, once to check for null and once to display; when
            // decoding fails the view keeps its previous bitmap.
            if (EmptyChecker.isNotEmpty(decodeBase64ToBitmap(item.getImageLocal()))) {
                holder.imageView.setImageBitmap(decodeBase64ToBitmap(item.getImageLocal()));
            }
        }
        if (position != 0) {
            String timeString = formatMessageTime(item.getTime(), messages.get(position - 1).getTime());
            if (timeString != null) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeString);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            String timeString = formatMessageTime(item.getTime(), null);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeString);
        }
        // Reads the URL from the message at tap time; taps on Base64 images open nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = item.getImageLocal();
                if (url.contains("http://") || url.contains("https://")) {
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(url);
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    intent.putExtra("clickedIndex", imageIndexMap.get(position));
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * 绑定自己的文本信息
     */
    private void bindSendTextHolder(SendTextViewHolder holder, ChatMessageBean item, int position) {
        if (!EmptyChecker.isEmpty(Whalebird.getPref("headerImageUrl"))) {
            holder.avatar.setImageResource(R.drawable._avatar);
            Glide.with(this.context).load(Whalebird.getPref("headerImageUrl")).into(holder.avatar);
        }
        if (position != 0) {
            String timeString = formatMessageTime(item.getTime(), messages.get(position - 1).getTime());
            if (timeString != null) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeString);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            String timeString = formatMessageTime(item.getTime(), null);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeString);
        }
        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentText.setGifText(handler, item.getUserContent(),emojiEnabled);
    }

    /**
     * 绑定自己发送的图片信息
     */
    private void bindSendImageHolder(final SendImageViewHolder holder, ChatMessageBean item,
                                     final int position) {
        if (!EmptyChecker.isEmpty(Whalebird.getPref("headerImageUrl"))) {
            holder.avatar.setImageResource(R.drawable._avatar); // 添加默认的头像
            Glide.with(this.context).load(Whalebird.getPref("headerImageUrl")).into(holder.avatar);
        }
        String url = item.getImageLocal();
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http://") && !url.contains("https://")) {
                if (url.contains("drawable://")) {
                    String name = url.substring(11);
                    int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                    url = "drawable://" + id;
                } else {
                    url = "file://" + url;
                }
            }
            // The container is made visible only when there is a URL; with an empty URL it keeps
            // whatever state the recycled holder had.
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.ic_failure_loading_image);
            Glide.with(this.context).load(url).into(holder.imageView);
        }
        // 发送状态：0 发送中，2 发送失败，1 发送成功
        switch (item.getSendState()) {
            case 0:
                // The sending state spins the icon forever with a linear interpolator; the other
                // states clear the animation so a recycled holder stops spinning.
                loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.send_loading);
                loadingAnimation.setInterpolator(new LinearInterpolator());
                loadingAnimation.setRepeatCount(Animation.INFINITE);
                holder.sendStatusIcon.setBackgroundResource(R.drawable.loading_animation);
                holder.sendStatusIcon.startAnimation(loadingAnimation);
                loadingAnimation.startNow();
                holder.sendStatusIcon.setVisibility(View.VISIBLE);
                break;

            case 2:
                holder.sendStatusIcon.clearAnimation();
                holder.sendStatusIcon.setVisibility(View.VISIBLE);
                // The captured position is the one bound now; it is passed to resendListener only
                // when one is set.
                holder.sendStatusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (resendListener != null) {
                            resendListener.onResend(position);
                        }
                    }
                });
                // A successful send hides the icon; unknown states leave it as the recycled holder
                // had it.
                break;
            case 1:
                holder.sendStatusIcon.clearAnimation();
                holder.sendStatusIcon.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        if (position != 0) {
            String timeString = formatMessageTime(item.getTime(), messages.get(position - 1).getTime());
            if (timeString != null) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeString);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            String timeString = formatMessageTime(item.getTime(), null);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeString);
        }
        // Unlike received images, any sent image opens the viewer on tap, including drawable and
        // file sources, using the unrewritten string from the message.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = item.getImageLocal();
                ArrayList<String> images = new ArrayList<String>();
                images.add(url);
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("clickedIndex", imageIndexMap.get(position));
                context.startActivity(intent);
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    public String formatMessageTime(String timeString, String lastTimeString) {
        String result = null;
        if (lastTimeString != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(timeString);
                Date lastDate = dateFormat.parse(lastTimeString);
                long dateInMillis = date.getTime() - lastDate.getTime();
                // Together these reduce minute_hour to the whole minutes left after removing whole
                // hours: a 30-minute gap gives 30 and shows the time, a 61-minute gap gives 1 and
                // shows it, a 60-minute gap or a 40-second gap gives 0 and hides it.
                long days = dateInMillis / (3600 * 24 * 1000);
                long hours = dateInMillis / (3600 * 1000);
                long minute = dateInMillis / (60 * 1000);
                long minute_hour = minute - (hours - days * 24) * 60 - days * 24 * 60;
                if (minute_hour >= 1) {
                    result = timeString.substring(11);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no previous message the time is always shown; this substring runs outside the
            // try, so a string shorter than 11 characters throws here.
            result = timeString.substring(11);
        }
        // The date prefix is added only when a time is shown, e.g. "03-15 14:02:09" for a message
        // two days old.
        String dateString = formatDateLabel(timeString);
        if (dateString != null && result != null) {
            result = dateString + " " + result;
        }
        return result;
    }

    /**
     * 方法说明：获得当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new java.util.Date());
    }

    @SuppressLint("SimpleDateFormat")
    public String formatDateLabel(String time) {
        String currentTime = currentTime();
        String result = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and parsing the current time again drops milliseconds, so both dates are
            // compared at second precision.
            Date now = dateFormat.parse(currentTime);
            Date date = dateFormat.parse(time);
            long dateInMillis = now.getTime() - date.getTime();
            // Days are whole 24-hour periods, not calendar days: a message from 23:00 yesterday
            // seen at 08:00 today is 0 days old and gets no date prefix.
            long days = dateInMillis / (1000 * 3600 * 24);
            if (days >= 365) {
                result = time.substring(0, 10);
            } else if (days >= 1 && days < 365) {
                result = time.substring(5, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder() {
            super(null);
        }
    }

    /**
     * 显示对方文字QQ_Chatting的View
     */
    class ReceivedTextViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private GifTextView contentText;
        private TextView timeText;

        public ReceivedTextViewHolder(View view) {
            super(view);

            avatar = (CircleImageView) view.findViewById(R.id.item_ding_icon);
            timeText = (TextView) view.findViewById(R.id.content_ding_time);
            contentText = (GifTextView) view.findViewById(R.id.content);
        }
    }

    /**
     * 显示对方图片QQ_Chatting 的View
     */
    class ReceivedImageViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private ImageView imageView;
        /**
         * Captured once from the inflated layout so each bind can undo the 50 by 50 size set for
         * gif rows.
         */
        private ViewGroup.LayoutParams imageParams;
        private TextView timeText;

        public ReceivedImageViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.item_ding_icon);
            timeText = (TextView) view.findViewById(R.id.content_ding_time);
            imageView = (ImageView) view.findViewById(R.id.item_ziji_image);
            imageParams = imageView.getLayoutParams();
        }
    }

    /**
     * 显示自己文字QQ_Chatting的View
     */
    class SendTextViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private GifTextView contentText;

        private TextView timeText;

        public SendTextViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.item_ziji_icon);
            timeText = (TextView) view.findViewById(R.id.content_ziji_time);
            contentText = (GifTextView) view.findViewById(R.id.item_ziji_text_content);
        }
    }

    /**
     * 显示自己图片QQ_Chatting的View
     */
    class SendImageViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private LinearLayout imageContainer;
        private ImageView imageView;
        private ImageView sendStatusIcon;
        private TextView timeText;

        public SendImageViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.item_ziji_icon);
            timeText = (TextView) view.findViewById(R.id.content_ziji_time);
            sendStatusIcon = (ImageView) view.findViewById(R.id.content_ziji_image_pb);
            imageContainer = (LinearLayout) view.findViewById(R.id.item_ziji_image_distribute);
            imageView = (ImageView) view.findViewById(R.id.item_ziji_image);
        }
    }

    /**
     * 显示包裹信息QQ_Chatting 的View
     */
    class PackageViewHolder  extends RecyclerView.ViewHolder {

        private TextView sendCodeText;
        private TextView createTimeText;
        private TextView senderNameText;
        private TextView senderCountryText;
        private TextView recipientNameText;
        private TextView recipientCountryText;

        private LinearLayout statusLayoutLeft;
        private LinearLayout statusLayoutRight;
        private ImageView statusIcon;
        private TextView statusText;
        private TextView statusHintText;

        private TextView detailButton;
        private TextView moreButton;

        public PackageViewHolder(View view) {
            super(view);
            sendCodeText = (TextView) view.findViewById(R.id.item_chatting_pachage_sendCode);
            createTimeText = (TextView) view.findViewById(R.id.item_chatting_pachage_createTime);
            recipientNameText = (TextView) view.findViewById(R.id.item_chatting_pachage_recipientName);
            senderNameText = (TextView) view.findViewById(R.id.item_chatting_pachage_senderName);
            senderCountryText = (TextView) view.findViewById(R.id.item_chatting_pachage_senderCountry);
            recipientCountryText = (TextView) view.findViewById(R.id.item_chatting_pachage_recipientCountry);
            statusLayoutLeft = (LinearLayout) view.findViewById(R.id.item_chatting_pachage_statusLayoutLeft);
            statusLayoutRight = (LinearLayout) view.findViewById(R.id.item_chatting_pachage_statusLayoutRight);
            statusIcon = (ImageView) view.findViewById(R.id.item_chatting_pachage_statusIcon);
            statusText = (TextView) view.findViewById(R.id.item_chatting_pachage_statusText);
            statusHintText = (TextView) view.findViewById(R.id.item_chatting_pachage_statusHintText);
            detailButton = (TextView) view.findViewById(R.id.item_chatting_pachage_detailButton);
            moreButton = (TextView) view.findViewById(R.id.item_chatting_pachage_moreButton);
        }
    }

    public void setMessageListener(ChatMessageListener listener) {
    }

    public interface ChatMessageListener{
    }
}
