/*
 * Handles three check events of SettingsActivity, picked by action. Action 0 rebuilds the packages
 * text field from the ticked boxes in packagesBox. Action 1 calls updateBridgeFields. Any other
 * value enables the packages field only while the watch-all switch is off, then repopulates the
 * package list for that state. The activity's view fields must be set before any event arrives,
 * since each null one ends the handler with throw null.
 */
package app.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norberia.ytdl.SettingsActivity;

import java.util.ArrayList;

public final class PackageWatchToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final SettingsActivity activity;

    public PackageWatchToggleListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    ViewGroup packagesBox = activity.packagesBox;
                    if (packagesBox == null) {
                        lambdas.Checks.throwUninitialized("packagesBox");
                        throw null;
                    }
                    // collect the package tags of all ticked boxes into the input field
                    int count = packagesBox.getChildCount();
                    // children is sized from the child count. It is then filled with
                    // packagesBox's child views, one per index, starting at 0.
                    ArrayList children = new ArrayList<>(count);
                    for (int index = 0; index < count; index++) {
                        children.add(packagesBox.getChildAt(index));
                    }
                    ArrayList checkBoxes = new ArrayList<>();
                    for (Object child : children) {
                        // Only CheckBox children take part; any other kind of child view is
                        // skipped.
                        if (child instanceof CheckBox) {
                            checkBoxes.add(child);
                        }
                    }
                    ArrayList checkedBoxes = new ArrayList<>();
                    for (Object view : checkBoxes) {
                        // Unticked boxes are dropped here, so their packages disappear from the
                        // rebuilt field.
                        if (((CheckBox) view).isChecked()) {
                            checkedBoxes.add(view);
                        }
                    }
                    ArrayList packageNames = new ArrayList<>();
                    for (CheckBox box : (ArrayList<CheckBox>) checkedBoxes) {
                        Object tag = box.getTag();
                        String packageName;
                        // A box whose tag is null or not a String contributes nothing, so only
                        // boxes tagged with a package name are counted.
                        if (tag instanceof String) {
                            packageName = (String) tag;
                        } else {
                            packageName = null;
                        }
                        if (packageName != null) {
                            packageNames.add(packageName);
                        }
                    }
                    TextView packagesInput = activity.packagesInput;
                    if (packagesInput == null) {
                        lambdas.Checks.throwUninitialized("packagesInput");
                        throw null;
                    }
                    // The names are joined with ", " as the separator. The result overwrites
                    // whatever was typed into packagesInput.
                    packagesInput.setText(String.join(", ", packageNames));
                    return;
                }
            case 1:
                {
                    int requestDefault = com.norberia.ytdl.MainActivity.DEFAULT_VALUE;
                    activity.updateBridgeFields();
                    return;
                }
            default:
                {
                    View packagesInput = activity.packagesInput;
                    if (packagesInput == null) {
                        lambdas.Checks.throwUninitialized("packagesInput");
                        throw null;
                    }
                    CompoundButton watchAllSwitch = activity.watchAllSwitch;
                    if (watchAllSwitch == null) {
                        lambdas.Checks.throwUninitialized("watchAllSwitch");
                        throw null;
                    }
                    // With watch-all on, the manual packages field is disabled. populatePackages
                    // then receives the same switch state, read again from the switch.
                    packagesInput.setEnabled(!watchAllSwitch.isChecked());
                    CompoundButton watchAll = activity.watchAllSwitch;
                    if (watchAll == null) {
                        lambdas.Checks.throwUninitialized("watchAllSwitch");
                        throw null;
                    }
                    activity.populatePackages(watchAll.isChecked());
                    return;
                }
        }
    }
}
