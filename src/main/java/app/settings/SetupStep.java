/*
 * Lists the setup steps in order, each pairing a layout resource id with a label resource id.
 */
package app.settings;

import com.norberia.ytdl.R;

public enum SetupStep {
    WHERE(R.layout.setup_step_where, R.string.setup_where_title),
    FORMAT(R.layout.setup_step_format, R.string.setup_format_title),
    ACCESS(R.layout.setup_step_access, R.string.setup_access_title),
    DONE(R.layout.setup_step_done, R.string.setup_done_title);

    public final int layoutId;
    public final int labelRes;

    SetupStep(int layoutId, int labelRes) {
        this.layoutId = layoutId;
        this.labelRes = labelRes;
    }
}
