package app.core;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;

/**
 * The navigation group of documents: the documents and e-books on the device (book://).
 */
public class DocumentMenu extends NavGroup {

    public DocumentMenu() {
        super(R.drawable.nav_document, R.string.nav_documents);
    }

    @Override
    public String getKey() {
        return "Document";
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
        children.add(new PathMenuEntry(context.getString(R.string.nav_documents), "book://"));
        for (MenuEntry child : children) {
            child.refreshVisibility();
        }
    }
}
