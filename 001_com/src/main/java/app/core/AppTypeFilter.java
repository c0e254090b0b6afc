package app.core;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileObject;

/**
 *
 * App filter based on whether the app is installed on external storage
 *
 */
@TargetApi(8)
public class AppTypeFilter extends AppFilterBase {

	@Override
	public boolean accept(FileObject file) {
		// Anything the base filter accepts passes regardless of storage location.
		if(super.accept(file)){
			return true;
		}

		// Entries must be ApkFileEntry, or the cast throws. Filter types other than 3 and 4 reject
		// everything that reaches here.
		ApplicationInfo appInfo = ((ApkFileEntry)file).getAppInfo();
		// 3: apps not on external storage, 4: apps on external storage
		if (this.filterType == 3) {
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
				return true;
			}
		} else if (this.filterType == 4) {
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				return true;
			}
		} 
		return false;
	}
}
