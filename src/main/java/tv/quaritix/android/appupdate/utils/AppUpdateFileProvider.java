/*
 * Subclass of FileProvider that adds nothing, giving the update module its own provider class.
 */
package tv.quaritix.android.appupdate.utils;

import androidx.core.content.FileProvider;

public class AppUpdateFileProvider extends FileProvider {
}
