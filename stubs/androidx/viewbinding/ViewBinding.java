// Stand-in for androidx.databinding:viewbinding (served only by Google's repository, not here): the one interface
// that the image cropper's generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
