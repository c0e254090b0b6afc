package app.core;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.view.BrowseGridViewWrapper;
import com.pelvorix.fs.FileObject;

import java.util.List;

/**
 * The music backup's picker: the music the media store finds, those in the music backup's folders
 * selected; the title button makes the selected songs' folders the music backup's folders.
 */
public class SearchModeHandler extends CategoryModeBase {
    private final BrowseGridViewWrapper host;

    public SearchModeHandler(BrowseGridViewWrapper host) {
        super(host);
        this.host = host;
        host.setAddressBarVisible(false);
        host.getActivity().setTitle(R.string.auto_backup_choose_folder);
    }

    @Override
    public void loadItems() {
        host.showEmptyLayout();
        openPath("music://");
    }

    @Override
    public void onTitleClick() {
        loadCategory(3);
    }

    @Override
    public void restoreSelection(List<FileObject> items) {
        loadList(items, 3);
    }
}
