package app.core;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;

/**
 * The navigation group of the media library: pictures, music and videos.
 */
public class MediaMenu extends NavGroup {

    public MediaMenu() {
        super(R.drawable.nav_media, R.string.nav_library);
    }

    @Override
    public String getKey() {
        return "Library";
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The group expands into its entries instead. */
    @Override
    public void execute() {
    }

    @Override
    public void initChildren() {
        Context context = FexApplication.getInstance();
        children = new ArrayList<>();
        children.add(new PathMenuEntry(context.getString(R.string.nav_pictures), "pic://"));
        children.add(new PathMenuEntry(context.getString(R.string.nav_music), "music://"));
        children.add(new PathMenuEntry(context.getString(R.string.nav_videos), "video://"));
        for (MenuEntry child : children) {
            child.refreshVisibility();
        }
    }
}
