package com.pelvorix.android.pop.app.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.fragments.AbsBaseFragment;
import com.pelvorix.android.pop.app.analysis.fragments.AnalysisAppAssociateFolderFragment;
import com.pelvorix.android.pop.app.analysis.fragments.AnalysisDirListFragment;
import com.pelvorix.android.pop.app.analysis.fragments.AnalysisFileListFrament;
import com.pelvorix.android.pop.app.analysis.fragments.AnalysisRedundancyFragment;
import com.pelvorix.android.pop.app.analysis.fragments.AppCatalogFragment;
import com.pelvorix.android.pop.app.analysis.fragments.DuplicateFileListFragment;
import com.pelvorix.android.pop.app.analysis.fragments.SensitivePermissionFragment;
import com.pelvorix.android.ui.base.HomeAsBackActivity;

/**
 * Hosts the screen of one analysis result (duplicates, redundant files, large or new files,
 * folders, app folders, the app catalogue, sensitive permissions), chosen by the result type.
 */
public class AnalysisResultDetailActivity extends HomeAsBackActivity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TYPE = "analysis_type";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_VIEW_MODE = "view_mode";
    public static final String EXTRA_TITLE = "title";

    private AbsBaseFragment fragment;

    /** Opens the screen of the result of the given type for the analysed path. */
    public static void start(Context context, String path, String type, String category, String title) {
        Intent intent = new Intent(context, AnalysisResultDetailActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_VIEW_MODE, viewModeOf(type));
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The list kind DetailFileListAdapter draws: 1 duplicate groups, 4 folders, 6 app folders, 0 files. */
    static int viewModeOf(String type) {
        if ("duplicate".equals(type) || "similar_image".equals(type)) {
            return 1;
        } else if ("catalog".equals(type) || "allfile".equals(type)) {
            return 4;
        } else if ("apprelationfile".equals(type)) {
            return 6;
        }
        return 0;
    }

    static AbsBaseFragment fragmentOf(String type) {
        if ("duplicate".equals(type) || "similar_image".equals(type)) {
            return new DuplicateFileListFragment();
        } else if ("redundancy".equals(type)) {
            return new AnalysisRedundancyFragment();
        } else if ("appcatalog".equals(type)) {
            return new AppCatalogFragment();
        } else if ("sensitive_permission".equals(type)) {
            return new SensitivePermissionFragment();
        } else if ("catalog".equals(type) || "allfile".equals(type)) {
            return new AnalysisDirListFragment();
        } else if ("apprelationfile".equals(type)) {
            return new AnalysisAppAssociateFolderFragment();
        }
        return new AnalysisFileListFrament();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysis_result_detail_activity);
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.content);
        if (existing instanceof AbsBaseFragment) {
            fragment = (AbsBaseFragment) existing;
        } else {
            fragment = fragmentOf(getIntent().getStringExtra(EXTRA_TYPE));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
