/*
 * Lists the setup steps in order, each pairing a layout resource id with a label resource id.
 */
package app.settings;

public enum SetupStep {
    WHERE(2131427441, 2131689727),
    FORMAT(2131427440, 2131689709),
    ACCESS(2131427438, 2131689691),
    DONE(2131427439, 2131689703);

    public final int layoutId;
    public final int labelRes;

    SetupStep(int layoutId, int labelRes) {
        this.layoutId = layoutId;
        this.labelRes = labelRes;
    }
}
