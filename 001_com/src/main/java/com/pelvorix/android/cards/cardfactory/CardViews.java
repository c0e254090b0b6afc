/*
 * Static helpers shared by card code: they turn a source string into a card object, pick a layout
 * resource by style string, build card keys and their int ids, and bind titles, texts, icons and
 * buttons onto views found by id. Button helpers report clicks to a CardClickListener with a code,
 * 2 for the main button and 1 for the secondary one, plus the style. Rate clicks are remembered
 * per tag as a yyyy-MM-dd string in FeatureSettings.
 */
package com.pelvorix.android.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.glide.AbstractRequestListener;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.util.Logger;

import app.core.AdCardFactory;
import app.core.AdUnlockCard;
import app.core.AppLinkTarget;
import app.core.BaseItem;
import app.core.CardInterface;
import app.core.FunctionCardHandler;
import app.core.PermissionCard;
import app.core.RateCard;
import app.core.RecommendCard;
import app.core.ShareCard;
import app.core.TipCardBinder;
import app.core.TopicCard;
import app.core.WebCard;
import app.core.WhatsNewCard;
import app.core.WidgetCard;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 卡片 UI 工具类：通用视图操作（按钮、图标、标题、样式等）。
 */
public class CardViews {

    /**
     * The page or card tag is appended to this prefix, so each tag keeps its own last-click date.
     */
    private static final String rateClickKeyPrefix = "SP_KEY_CARD_RATE_CLICK";

    /**
     * 根据 style 对图像做最大高度限制。
     */
    public static void setImageMaxHeight(ImageView imageView, int width, int height, String style) {
        // Only style s07 is resized. In landscape the smaller of width and height is used, in
        // portrait the larger, and the height becomes half of it: portrait with 1080 by 720 gives
        // 1080, so the height is 540.
        if ("s07".equals(style)) {
            int imageSize = ScreenUtils.isLandscape(FexApplication.getInstance()) ? (width > height ? height : width) : (width > height ? width : height);
            // The image view must already have layout params, because they are edited in place
            // rather than created.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = imageSize / 2;
            imageView.setMaxHeight(layoutParams.height);
            imageView.setLayoutParams(layoutParams);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * 去掉逗号后，在倒数第二位字符前插入一个逗号。
     */
    public static String formatAmount(String amount) {
        // Commas are stripped first, so repeated calls give the same result: "1,234,56" becomes
        // "123456", then "1234,56". Strings of two characters or fewer come back without a comma,
        // and a null amount throws before the check.
        amount = amount.replace(",", "");
        if (!TextUtils.isEmpty(amount) && amount.length() > 2) {
            amount = amount.substring(0, amount.length() - 2)
                    + ","
                    + amount.substring(amount.length() - 2);
        }
        return amount;
    }

    /**
     * 根据参数创建卡片数据对象：像工厂一样。
     *
     * @param source 数据源树的标记
     * @return 构建的 CardInterface 对象，未知类型返回 null
     */
    public static CardInterface createCard(String source) {
        // The source is split on underscores: the second part picks the type, and the third, if
        // present, becomes keyId. "x_rate_7" gives a RateCard with keyId "7"; later parts are
        // dropped, so a keyId containing an underscore is cut short.
        String[] result = source.split("_");
        String type = result.length > 1 ? result[1] : "";
        String keyId = result.length > 2 ? result[2] : "";

        CardInterface cardInface = null;
        // An unlisted type, or a source with no underscore, leaves the result null; "function" and
        // "subscribe" share one handler, and "ad" and "whatsnew" ignore keyId.
        switch (type) {
            case "ad":
                cardInface = new AdCardFactory();
                break;
            case "rate":
                cardInface = new RateCard(keyId);
                break;
            case "share":
                cardInface = new ShareCard(keyId);
                break;
            case "adunlock":
                cardInface = new AdUnlockCard(keyId);
                break;
            case "permission":
                cardInface = new PermissionCard(keyId);
                break;
            case "recommend":
                cardInface = new RecommendCard(keyId);
                break;
            case "function":
            case "subscribe":
                cardInface = new FunctionCardHandler(keyId);
                break;
            case "tip":
                cardInface = new TipCardBinder(keyId);
                break;
            case "topic":
                cardInface = new TopicCard(keyId);
                break;
            case "widget":
                cardInface = new WidgetCard(keyId);
                break;
            case "whatsnew":
                cardInface = new WhatsNewCard();
                break;
            case "web":
                cardInface = new WebCard(keyId);
                break;
        }
        return cardInface;
    }

    /**
     * 根据样式返回布局资源 id，未知样式使用默认布局。
     */
    public static int getLayoutRes(String style) {
        // Switching on a null style throws NullPointerException; any other unlisted style, such as
        // "s01" or "s09", is logged and gets the default layout.
        switch (style) {
            case "s02":
                return 2131493015;
            case "s03":
                return 2131493016;
            case "s04":
                return 2131493017;
            case "s05":
                return 2131493018;
            case "s06":
                return 2131493019;
            case "s07":
                return 2131493020;
            case "s08":
                return 2131493021;
            case "s10":
                return 2131493022;
            case "s11":
                return 2131493023;
            case "s012":
                return 2131493013;
            case "s011":
                return 2131493012;
        }
        Logger.e("text", "默认样式");
        return 2131493024;
    }

    /**
     * 以 key 的 hashCode 作为 int id。
     */
    public static int hashOf(String source) {
        // Different keys can share a hashCode, so an id does not always identify a single key; the
        // value is the same across runs because String.hashCode depends only on the characters.
        return source.hashCode();
    }

    /**
     * 构建卡片 key 字符串。
     *
     * @param type   显示类型 int
     * @param source 数据源 String
     * @param dataId 数据 id String
     * @return key 字符串
     */
    public static String buildCardKey(int type, String source, String dataId) {
        // Without a data id the key is the bare source, so every such item of one source shares a
        // key and an id; otherwise type 3, source "rate" and data id "9" give "3_rate_9".
        if (TextUtils.isEmpty(dataId)) {
            return source;
        }
        return type + "_" + source + "_" + dataId;
    }

    public static boolean isClosableStyle(String style) {
        return "s07".equals(style) || "s08".equals(style) || "s11".equals(style);
    }

    public static boolean isRateClickedToday(String tag) {
        // The stored value is the date that recordRateClick wrote for this tag; a tag that was
        // never recorded falls back to the given default, which no formatted date equals.
        String clickTimeTag = rateClickKeyPrefix + tag;
        String spRateClick = FeatureSettings.getInstance().getString(clickTimeTag, "");
        // This check and recordRateClick both format with the device's default time zone, so the
        // result changes at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        return spRateClick.equals(today);
    }

    /**
     * Page tags listed here are never added to or removed from CardRegistry's adapter map.
     */
    public static boolean isExcludedPage(String pageTag) {
        return "home_page_feed".equals(pageTag) ||
               "lib_log".equals(pageTag) ||
               "analysis".equals(pageTag) ||
               "clean_result".equals(pageTag);
    }

    /**
     * Does nothing when the title or the title view is missing; an unparsable colour is caught,
     * and the text keeps its previous colour.
     */
    public static void setTitleWithColor(View view, String title, String colorString) {
        TextView textView = view.findViewById(androidx.work.R.id.title);
        if (title != null && textView != null) {
            textView.setText(title);
            if (!TextUtils.isEmpty(colorString)) {
                try {
                    textView.setTextColor(Color.parseColor(colorString));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setTitle(View view, String title) {
        TextView textView = view.findViewById(androidx.work.R.id.title);
        if (title != null && textView != null) {
            textView.setText(title);
        }
    }

    public static void setDescription(View view, String desc) {
        TextView textView = view.findViewById(R.id.description);
        if (desc != null && textView != null) {
            textView.setText(desc);
        }
    }

    public static void setSummary(View view, String summary) {
        TextView desc = view.findViewById(R.id.summary);
        if (summary != null && desc != null) {
            desc.setText(summary);
        }
    }

    public static void setLabel(TextView text, String label) {
        text.setText(label);
    }

    public static void applyLinkStyle(Activity act, TextView text) {
        // setCompoundDrawables needs bounds before it draws anything, so the drawable is sized to
        // its minimum size first and then placed on the left.
        Drawable drawable = act.getResources().getDrawable(2131232193);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        text.setCompoundDrawables(drawable, null, null, null);
        text.setTextColor(act.getResources().getColor(2131099789));
    }

    public static void recordRateClick(String tag) {
        // Stores only the date, so isRateClickedToday returns true for this tag until the local
        // date changes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timestamp = sdf.format(new Date());
        FeatureSettings.getInstance().putString(rateClickKeyPrefix + tag, timestamp);
    }

    public static void loadIcon(View view, String iconUrl) {
        ImageView iconView = view.findViewById(androidx.work.R.id.icon);
        if (iconUrl != null && iconView != null) {
            int round = ScreenUtils.dpToPx(3f);
            Glide.with(iconView)
                    .load(iconUrl)
                    .transform(new RoundedCorners(round))
                    .placeholder(2131231133)
                    .into(iconView);
        }
    }

    /**
     * Loads like loadIcon, but once the image is ready it resizes the passed view, not the icon
     * view, and that view's parent to the image's aspect ratio.
     */
    public static void loadIconAndFit(final View view, String iconUrl, final RecyclerView.Adapter adapter) {
        final ImageView iconView = view.findViewById(androidx.work.R.id.icon);
        if (iconUrl != null && iconView != null) {
            int round = ScreenUtils.dpToPx(3f);
            Glide.with(iconView)
                    .load(iconUrl)
                    .transform(new RoundedCorners(round))
                    .placeholder(2131231133)
                    .listener(new AbstractRequestListener<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            fitViewToDrawable(view, resource, adapter);
                        }
                    })
                    .into(iconView);
        }
    }

    /**
     * If the view already has layout params they must be RelativeLayout.LayoutParams, because they
     * are cast to that type.
     */
    private static void fitViewToDrawable(View view, Drawable drawable, RecyclerView.Adapter adapter) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        int mWidth = view.getMeasuredWidth();
        // A view that has not been measured reports width 0; the adapter's width is then used when
        // the adapter is a CmsCardBaseAdapter, and otherwise the width stays 0 and so does the
        // height.
        if (mWidth == 0 && adapter instanceof CmsCardBaseAdapter) {
            mWidth = ((CmsCardBaseAdapter) adapter).getWidth();
        }

        // Integer arithmetic keeps the image's aspect ratio: width 600 and a 300 by 150 drawable
        // give 600 * 150 / 300 = 300.
        int mHeight = mWidth * drawableHeight / drawableWidth;

        // 设置图片的高宽
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
        } else {
            lp.height = mHeight;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        view.setLayoutParams(lp);

        // 设置父容器的高度
        mWidth = parent.getMeasuredWidth();
        if (mWidth == 0 && adapter instanceof CmsCardBaseAdapter) {
            mWidth = ((CmsCardBaseAdapter) adapter).getWidth();
        }
        ViewGroup.LayoutParams parentLp = parent.getLayoutParams();
        if (parentLp == null) {
            parentLp = new ViewGroup.LayoutParams(mWidth, mHeight);
        } else {
            parentLp.height = mHeight;
        }
        parent.setLayoutParams(parentLp);
    }

    /**
     * The main button reports code 2. Because Button extends TextView, both text branches run for
     * a Button, so the same text is set twice.
     */
    public static void bindButton(View view, final BaseItem item,
                                  final CardClickListener listener, final String text, final String style) {
        View button = view.findViewById(R.id.button);
        if (listener != null && button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(v, item, 2, style);
                }
            });

            if (button instanceof Button && text != null) {
                ((Button) button).setText(text);
            }
            if (button instanceof TextView && text != null) {
                ((TextView) button).setText(text);
            }
            // For styles s07, s08 and s11, empty or null text makes the button invisible while it
            // keeps its space.
            if (isClosableStyle(style)) {
                button.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            }
        }
        // Runs whether or not the main button exists, and for styles s03, s04 and s05 it replaces
        // any handler on the secondary button with one that reports code 2.
        bindConditionalClick(view, item, listener, style);
    }

    public static void bindStyledButton(Context context, View view, final BaseItem item,
                                        AppLinkTarget target, final CardClickListener listener, final String style) {
        // Target is read before any null check, so it must not be null. Unlike bindButton, empty
        // text hides the button with GONE, so it frees its space.
        Button button = view.findViewById(R.id.button);
        String text = target.getButtonText();
        if (listener != null && button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(v, item, 2, style);
                }
            });

            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            if (button instanceof Button && text != null) {
                button.setText(text);
            }

            String bg = target.getButtonBgColor();
            String textColor = target.getButtonTextColor();
            if (!TextUtils.isEmpty(bg)) {
                // The height is changed before the colour is parsed, so it stays even when an
                // invalid colour is caught and the default background is kept.
                button.setHeight(context.getResources().getDimensionPixelSize(2131165429));
                try {
                    int color = Color.parseColor(bg);
                    ShapeDrawable bgDrawable = createRoundedBackground(context, color);
                    button.setBackgroundDrawable(bgDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(textColor)) {
                try {
                    button.setTextColor(Color.parseColor(textColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        bindConditionalClick(view, item, listener, style);
    }

    /**
     * 创建圆角背景 ShapeDrawable
     *
     * @param context 上下文
     * @param color   背景颜色
     * @return 圆角背景 Drawable
     */
    public static ShapeDrawable createRoundedBackground(Context context, int color) {
        // All eight radii, an x and a y for each of the four corners, take the same dimension; the
        // null inset arrays make the shape a filled rounded rectangle.
        int radius = context.getResources().getDimensionPixelSize(2131165393);
        float[] array = new float[8];
        for (int i = 0; i < 8; i++) {
            array[i] = radius;
        }
        RoundRectShape shape = new RoundRectShape(array, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    /**
     * Reports code 1, but both button binders call bindConditionalClick, which replaces this
     * handler with code 2 for styles s03, s04 and s05 if it runs afterwards.
     */
    public static void bindSecondaryClick(View view, final BaseItem item,
                                          final CardClickListener listener, final String style) {
        View button = view.findViewById(R.id.secondary_button);
        if (listener != null && button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(v, item, 1, style);
                }
            });
        }
    }

    private static void bindConditionalClick(View view, final BaseItem item,
                                             final CardClickListener listener, final String style) {
        if ("s04".equals(style) || "s05".equals(style) || "s03".equals(style)) {
            View button = view.findViewById(R.id.secondary_button);
            if (listener != null && button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCardClick(v, item, 2, style);
                    }
                });
            }
        }
    }

    public static void setFooterVisible(View view, boolean visible) {
        View footer = view.findViewById(R.id.footer);
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
