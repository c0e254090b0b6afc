package app.core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain data holder with public mutable fields; only code inside this class can construct it.
 */
public final class ProductInfo {
    private ProductInfo() {
        // tags starts as an empty list, never null, so toString can call toArray on it.
        tags = new ArrayList<>();
    }

    public String displaySummary;
    /** The store's formatted price; when empty the card shows totalPrice in dollars or yuan. */
    public String priceText;
    public boolean isDollar;
    public boolean summaryDeletedStyle;
    public long originalPrice;
    public boolean limitTime;
    public boolean selected;
    public String id;
    public String pkg;
    public String itemDescription;
    public long totalPrice;
    public int duration;
    public String durationUnit;
    public String displayDuration;
    public List<String> tags;
    public int sort;
    public boolean extraFlag;
    public String extraText;
    public int type;

    /**
     * Multi-line dump meant for logs; fields extraFlag, extraText and itemDescription's neighbours
     * are listed selectively, so extraFlag and extraText do not appear.
     */
    @NonNull
    @Override
    public String toString() {
        return "\n[\nid = " + id
                + ", \npkg = " + pkg
                + ", \nitemDescription = " + itemDescription
                + ", \ntotalPrice = " + totalPrice
                + ", \nduration = " + duration
                + ", \ndurationUnit = " + durationUnit
                + ", \ndisplayDuration = " + displayDuration
                + ", \ntags = " + Arrays.toString(tags.toArray())
                + ", \nsort = " + sort
                + ", \ntype = " + type
                + ", \nisSelected = " + selected
                + ", \nisLimitTime = " + limitTime
                + ", \noriginalPrice = " + originalPrice
                + ", \nisSummaryDeletedStyle = " + summaryDeletedStyle
                + ", \ndisplaySummary = " + displaySummary
                + "\n]\n";
    }
}
