/*
 * Builds the ordered list of analysis entries for a path. A summary entry ("pandect") comes first
 * when isAnalysisSupported accepts the path, in a short or detailed form chosen by isSpecialPath.
 * Then one branch adds more entries. A null or local path gets the storage set. An app path gets
 * entries tied to the package. Music, video, document, image and gallery paths each get a media
 * set. The two public predicates at the bottom control whether the summary appears and which form
 * it takes.
 */
package com.pelvorix.android.pop.app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;

import app.core.AnalysisResult;
import app.core.AppFileItem;
import app.core.JunkFileItem;
import app.core.SpecialFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers with no shared state. Each call builds a new list, so a caller can
 * change the result without affecting other calls.
 */
public class AnalysisItemBuilder {

    /**
     * The result is empty when the path fails every check: not supported for the summary, not null
     * or local, and matching none of the category predicates. thirdPkgName is used only as the
     * detailed summary's category and by the app-path entries, and it may be null or empty.
     */
    public static List<AnalysisResult> buildAnalysisItems(String zootoPath, String thirdPkgName) {
        ArrayList<AnalysisResult> allItems = new ArrayList<AnalysisResult>();

        //综合分析
        if (isAnalysisSupported(zootoPath)) {
            // The same key string is passed for both constructor arguments.
            AnalysisResult pandect = new AnalysisResult("pandect", "pandect");
            pandect.setDescription(zootoPath);
            // Every special path is also a supported path, so this check only splits supported
            // paths into two forms. The short form has 3 items and no category. The detailed form
            // has 6 items and uses thirdPkgName as its category. For example, an app path that is
            // neither a root path nor a simple-analysis path gets 6.
            if (isSpecialPath(zootoPath)) {
                // 简版综合分析
                pandect.setItemCount(3);
            } else {
                // 详版综合分析
                pandect.setItemCount(6);
                pandect.setCategory(thirdPkgName);
            }
            allItems.add(pandect);
        }

        // A null path is treated like a root path (a storage volume, "/" or a folder on them), so it
        // gets the full storage entry set rather than an empty list.
        if (zootoPath == null || PathUtils2.isLocalPath(zootoPath)) {
            allItems.add(new SpecialFileItem("catalog", R.string.category_wholefiles, R.string.file_catalog,
                    R.drawable.icon_fenxi_wenjianfenlei, true, false, zootoPath));

            allItems.add(new SpecialFileItem("newcreate", R.string.firstpage_new_create, -1, -1, true, false, zootoPath));

            // Unlike the entries around it, the junk entry is built without the path.
            allItems.add(new JunkFileItem("junk", false));

            allItems.add(new SpecialFileItem("duplicate", R.string.firstpage_duplicate, R.string.storage_junk_desc,
                    R.drawable.ic_fenxi_gnymgv, false, false, zootoPath));

            allItems.add(new SpecialFileItem("largefile", R.string.large_file_aset, -1, -1, true, false, zootoPath));

            allItems.add(new SpecialFileItem("redundancy", R.string.redundancy,
                    2131820744, R.drawable.icon_fenxi_wuyonganzhuangbao, false, false, zootoPath));

            // The summary check runs again because a null or local path does not have to be a
            // supported one. The appcatalog entry is added only when it is.
            if (isAnalysisSupported(zootoPath)) {
                allItems.add(new SpecialFileItem("appcatalog", R.string.app_catalog,
                        R.string.app_catalog_des, -1, true, false, zootoPath));
            }

            allItems.add(new SpecialFileItem("recycle_bin", R.string.firstpage_recycled,
                    R.string.recycled_bin_des, R.drawable.icon_fenxi_huishouzhan, false, false, zootoPath));
        } else {
            // The branches are tested in this order and the first match wins. A path matching
            // several predicates gets only the first one's entries, and a path matching none adds
            // nothing here.
            if (PathUtils2.isAppPath(zootoPath)) {

                // App entries are built from the package name, and zootoPath is not passed to
                // them.
                allItems.add(new AppFileItem("sensitive_permission", R.string.sensitive_permission,
                        thirdPkgName));
                allItems.add(new AppFileItem("cache", R.string.cache, thirdPkgName));

                allItems.add(new AppFileItem("malicious", R.string.virus_junk, thirdPkgName));
                // TextUtils.isEmpty treats null and "" the same way. A missing package name
                // therefore falls back to the generic app_catalog label instead of
                // app_catalog_des2.
                int appcatalog_des = TextUtils.isEmpty(thirdPkgName) ? R.string.app_catalog : R.string.app_catalog_des2;
                allItems.add(new AppFileItem("appcatalog", appcatalog_des, thirdPkgName));
                allItems.add(new AppFileItem("internal_storage", R.string.internal_storage,
                        thirdPkgName));
            } else if (PathUtils2.isMusicPath(zootoPath)) {
                // Music, video and document paths get the same five entries in the same order.
                // Here the whole-files entry is keyed "allfile" and the app-related one
                // "apprelationfile", not "catalog" and "appcatalog" as in the local set.
                allItems.add(new SpecialFileItem("redundancy", R.string.redundancy,
                        R.string.storage_redundancy_desc, R.drawable.icon_fenxi_wuyonganzhuangbao, false, false, zootoPath));
                allItems.add(new SpecialFileItem("duplicate", R.string.firstpage_duplicate,
                        R.string.storage_junk_desc,
                        R.drawable.ic_fenxi_gnymgv, false, false, zootoPath));
                allItems.add(new SpecialFileItem("newcreate", R.string.firstpage_new_create, -1, -1, true, false, zootoPath));
                allItems.add(new SpecialFileItem("allfile", R.string.category_wholefiles,
                        R.string.file_catalog, R.drawable.icon_fenxi_wenjianfenlei, true, false, zootoPath));
                allItems.add(new SpecialFileItem("apprelationfile", R.string.app_catalog,
                        R.string.app_catalog_des, -1, true, false, zootoPath));
            } else if (PathUtils2.isVideoPath(zootoPath)) {
                allItems.add(new SpecialFileItem("redundancy", R.string.redundancy,
                        R.string.storage_redundancy_desc, R.drawable.icon_fenxi_wuyonganzhuangbao, false, false, zootoPath));
                allItems.add(new SpecialFileItem("duplicate", R.string.firstpage_duplicate,
                        R.string.storage_junk_desc,
                        R.drawable.ic_fenxi_gnymgv, false, false, zootoPath));
                allItems.add(new SpecialFileItem("newcreate", R.string.firstpage_new_create, -1, -1, true, false, zootoPath));
                allItems.add(new SpecialFileItem("allfile", R.string.category_wholefiles,
                        R.string.file_catalog, R.drawable.icon_fenxi_wenjianfenlei, true, false, zootoPath));
                allItems.add(new SpecialFileItem("apprelationfile", R.string.app_catalog,
                        R.string.app_catalog_des, -1, true, false, zootoPath));
            } else if (PathUtils2.isDocumentPath(zootoPath)) {
                allItems.add(new SpecialFileItem("redundancy", R.string.redundancy,
                        R.string.storage_redundancy_desc, R.drawable.icon_fenxi_wuyonganzhuangbao, false, false, zootoPath));
                allItems.add(new SpecialFileItem("duplicate", R.string.firstpage_duplicate,
                        R.string.storage_junk_desc,
                        R.drawable.ic_fenxi_gnymgv, false, false, zootoPath));
                allItems.add(new SpecialFileItem("newcreate", R.string.firstpage_new_create, -1, -1, true, false, zootoPath));
                allItems.add(new SpecialFileItem("allfile", R.string.category_wholefiles,
                        R.string.file_catalog, R.drawable.icon_fenxi_wenjianfenlei, true, false, zootoPath));
                allItems.add(new SpecialFileItem("apprelationfile", R.string.app_catalog,
                        R.string.app_catalog_des, -1, true, false, zootoPath));
            } else if (PathUtils2.isImagePath(zootoPath)) {
                // Image paths get the same five media entries, plus a similar_image entry added
                // last.
                allItems.add(new SpecialFileItem("redundancy", R.string.redundancy,
                        R.string.storage_redundancy_desc, R.drawable.icon_fenxi_wuyonganzhuangbao, false, false, zootoPath));
                allItems.add(new SpecialFileItem("duplicate", R.string.firstpage_duplicate,
                        R.string.storage_junk_desc,
                        R.drawable.ic_fenxi_gnymgv, false, false, zootoPath));
                allItems.add(new SpecialFileItem("newcreate", R.string.firstpage_new_create, -1, -1, true, false, zootoPath));
                allItems.add(new SpecialFileItem("allfile", R.string.category_wholefiles,
                        R.string.file_catalog, R.drawable.icon_fenxi_wenjianfenlei, true, false, zootoPath));

                allItems.add(new SpecialFileItem("apprelationfile", R.string.app_catalog,
                        R.string.app_catalog_des, -1, true, false, zootoPath));

                allItems.add(new SpecialFileItem("similar_image", R.string.similar_image,
                        -1, -1, true, false, zootoPath));
            } else if (PathUtils2.isGalleryPath(zootoPath)) {
                // Gallery paths get exactly the same six entries as image paths.
                allItems.add(new SpecialFileItem("redundancy", R.string.redundancy,
                        R.string.storage_redundancy_desc, R.drawable.icon_fenxi_wuyonganzhuangbao, false, false, zootoPath));
                allItems.add(new SpecialFileItem("duplicate", R.string.firstpage_duplicate,
                        R.string.storage_junk_desc,
                        R.drawable.ic_fenxi_gnymgv, false, false, zootoPath));
                allItems.add(new SpecialFileItem("newcreate", R.string.firstpage_new_create, -1, -1, true, false, zootoPath));
                allItems.add(new SpecialFileItem("allfile", R.string.category_wholefiles,
                        R.string.file_catalog, R.drawable.icon_fenxi_wenjianfenlei, true, false, zootoPath));

                allItems.add(new SpecialFileItem("apprelationfile", R.string.app_catalog,
                        R.string.app_catalog_des, -1, true, false, zootoPath));

                allItems.add(new SpecialFileItem("similar_image", R.string.similar_image,
                        -1, -1, true, false, zootoPath));
            }
        }

        // List order is the order of the add calls, so the summary, when present, is always first.
        return allItems;
    }

    /**
     * True when getRootPaths() contains an entry equal to the string, or when the path is a
     * simple-analysis path. It selects the short three-item summary.
     */
    public static boolean isSpecialPath(String zootoPath) {
        return PathUtils2.getRootPaths().contains(zootoPath) || PathUtils2.isSimpleAnalysisPath(zootoPath);
    }

    /**
     * Accepts every path isSpecialPath accepts, plus app, music, video, document, image and
     * gallery paths. It controls both the summary entry and the local set's appcatalog entry. It
     * never checks isLocalPath, so a simple-analysis path that is not local and matches no
     * category gets only the summary.
     */
    public static boolean isAnalysisSupported(String zootoPath) {
        return PathUtils2.getRootPaths().contains(zootoPath) || PathUtils2.isAppPath(zootoPath) || PathUtils2
                .isMusicPath(zootoPath) || PathUtils2.isSimpleAnalysisPath(zootoPath) || PathUtils2.isVideoPath(zootoPath)
                || PathUtils2.isDocumentPath(zootoPath)
                || PathUtils2.isImagePath(zootoPath) || PathUtils2.isGalleryPath(zootoPath);
    }
}
