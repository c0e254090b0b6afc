package com.pelvorix.android.pop.app.analysis.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AppAnalysisUtils;
import com.pelvorix.android.pop.app.analysis.adapters.ExpandableAdapter;
import com.pelvorix.android.pop.app.analysis.adapters.SensitivePermissionAdapter;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.fs.FileType;

import app.core.ApkFileEntry;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps' sensitive permissions: one group per permission that the permission list describes,
 * holding the installed apps that ask for it. A group's action opens its description; an app's
 * action opens its settings, where the permission can be taken back.
 */
public class SensitivePermissionFragment extends AbsBaseFragment implements SensitivePermissionAdapter.PermissionClickListener {

    /** One permission with the description the permission list gives for it. */
    public static class PermissionGroup {
        public String label;
        public AppAnalysisUtils.PermissionInfo info;
    }

    private RecyclerView recyclerView;
    private SensitivePermissionAdapter adapter;
    private Map<PermissionGroup, List<AbsAnalysisResultDetailFrament.PermissionItem>> groups = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_result_detail;
    }

    @Override
    protected String getTitleText() {
        return getResString(R.string.sensitive_permission);
    }

    @Override
    protected void onViewReady(View view) {
        recyclerView = view.findViewById(R.id.file_list_recycleriew);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
    }

    @Override
    protected void initViews() {
        adapter = new SensitivePermissionAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        reload();
    }

    /** Groups the installed apps by the described permissions they ask for, in the list's order. */
    @Override
    protected void loadInBackground() {
        JSONObject described = AppAnalysisUtils.loadPermissionsJson();
        Map<String, PermissionGroup> byName = new LinkedHashMap<>();
        Map<PermissionGroup, List<AbsAnalysisResultDetailFrament.PermissionItem>> result = new LinkedHashMap<>();
        if (described == null) {
            groups = result;
            return;
        }
        PackageManager pm = getActivity().getPackageManager();
        for (PackageInfo pkg : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            ApplicationInfo app = pkg.applicationInfo;
            if (pkg.requestedPermissions == null || app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            for (String permission : pkg.requestedPermissions) {
                if (!described.has(permission)) {
                    continue;
                }
                PermissionGroup group = byName.get(permission);
                if (group == null) {
                    group = new PermissionGroup();
                    group.label = permission;
                    group.info = AppAnalysisUtils.parsePermissionInfo(described, permission);
                    byName.put(permission, group);
                    result.put(group, new ArrayList<AbsAnalysisResultDetailFrament.PermissionItem>());
                }
                AbsAnalysisResultDetailFrament.PermissionItem item = new AbsAnalysisResultDetailFrament.PermissionItem();
                item.file = new ApkFileEntry(app.sourceDir, FileType.OTHER, AppUtils.getAppLabel(pm, app), app);
                result.get(group).add(item);
            }
        }
        groups = result;
    }

    @Override
    protected void onDataLoaded() {
        adapter.setData(groups);
        View empty = getView().findViewById(R.id.empty);
        empty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPermissionClick(ExpandableAdapter.ChildItem childItem, AbsAnalysisResultDetailFrament.PermissionItem item) {
        String pkg = ((ApkFileEntry) item.file).getPackageName();
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)));
    }
}
