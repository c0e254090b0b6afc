/*
 * Recognises entries whose extension is exactly ".apk" and, on a match, tags the entity with
 * category 6, the same number given to the superclass constructor.
 */
package app.core;

import java.util.HashSet;

public class ApkFileFilter extends FileCategoryFilter {

    private final HashSet<String> extensions = new HashSet<String>();

    public ApkFileFilter() {
        super(6, "apk");
        extensions.add(".apk");
    }


    @Override
    protected boolean matches(final FileEntity entity) {
        if (null == entity) {
            return false;
        } else {
            final String entityExtension = entity.getExtension();

            if (null == entityExtension) {
                return false;
            }
            // The lookup is exact and case-sensitive, so ".APK", or "apk" without the dot, is
            // rejected and the category is left untouched.
            if (!extensions.contains(entityExtension)) {
                return false;
            }
            else {
                entity.setCategory(6);
                return true;
            }

        }
    }



}
