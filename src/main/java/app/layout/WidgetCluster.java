/*
 * Puts ConstraintLayout widgets into clusters, merges clusters and measures the extent of one
 * cluster with a LinearSystem solve. prune merges this cluster into each cluster in the list whose
 * groupId equals groupRef, using join. join copies the widgets across and writes the target id
 * into each widget's horizontal or vertical group. prune then drops this cluster from the list if
 * it holds no widgets. measureSpan loads the widgets' parent container and every widget into the
 * solver, adds chain constraints for the requested axis, minimizes, and returns the container's
 * width or height. It resets the solver before it returns.
 */
package app.layout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import measure.SolverRow;

import androidx.constraintlayout.core.LinearSystem;

import androidx.constraintlayout.core.widgets.Chain;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

public final class WidgetCluster {
    public static int count;
    /**
     * ConstraintWidget members of the cluster; prune, join, measureSpan and toString all read it
     * in list order.
     */
    public ArrayList widgets;
    /**
     * Id that other clusters' groupRef and the widgets' horizontalGroup or verticalGroup point at
     * after a join.
     */
    public int groupId;
    /**
     * 0 horizontal, 1 vertical, 2 both, going by the labels in toString.
     */
    public int orientation;
    /**
     * Rebuilt on each measureSpan call, with one SolverRow per widget in the same order as
     * widgets.
     */
    public ArrayList results;
    /**
     * groupId of the cluster this one was joined into; -1 means none, which makes prune skip the
     * merge.
     */
    public int groupRef;

    public final void prune(ArrayList arrayList) {
        int size = this.widgets.size();
        int i = this.groupRef;
        // Merges only when there is a target id and there are widgets to move.
        if (i != -1 && size > 0) {
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                WidgetCluster widgetCluster = (WidgetCluster) arrayList.get(i2);
                if (this.groupRef == widgetCluster.groupId) {
                    join(this.orientation, widgetCluster);
                }
            }
        }
        // Only an empty cluster removes itself; a non-empty cluster that was just merged stays in
        // the list.
        if (size == 0) {
            arrayList.remove(this);
        }
    }

    public final int measureSpan(LinearSystem linearSolver, int axis) {
        ArrayList arrayList = this.widgets;
        // An empty cluster returns 0 and leaves the solver untouched.
        if (arrayList.size() == 0) {
            return 0;
        }
        // The container is taken from the first widget, so every widget is expected to share that
        // parent, and the cast fails if the parent is not a ConstraintWidgetContainer.
        ConstraintWidgetContainer layoutContainer = (ConstraintWidgetContainer) ((ConstraintWidget) arrayList.get(0)).mParent;
        // Clears rows left by an earlier solve before the container and widgets are added again.
        linearSolver.reset();
        layoutContainer.addToSolver(linearSolver, false);
        for (int i = 0; i < arrayList.size(); i++) {
            ((ConstraintWidget) arrayList.get(i)).addToSolver(linearSolver, false);
        }
        // Chains are added only for the axis being measured, and only when the container has
        // chains on that axis.
        if (axis == 0 && layoutContainer.mHorizontalChainsSize > 0) {
            Chain.applyChainConstraints(layoutContainer, linearSolver, arrayList, 0);
        }
        if (axis == 1 && layoutContainer.mVerticalChainsSize > 0) {
            Chain.applyChainConstraints(layoutContainer, linearSolver, arrayList, 1);
        }
        // A failed minimize is printed and ignored, so the values read afterwards come from
        // whatever state the solver is in.
        try {
            linearSolver.minimize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.results = new ArrayList();
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            ConstraintWidget layoutWidget = (ConstraintWidget) arrayList.get(i2);
            SolverRow container = new SolverRow();
            new WeakReference(layoutWidget);
            linearSolver.getObjectVariableValue(layoutWidget.mLeft);
            linearSolver.getObjectVariableValue(layoutWidget.mTop);
            linearSolver.getObjectVariableValue(layoutWidget.mRight);
            linearSolver.getObjectVariableValue(layoutWidget.mBottom);
            linearSolver.getObjectVariableValue(layoutWidget.mBaseline);
            this.results.add(container);
        }
        // Axis 0 measures horizontally; any other value takes the vertical branch. For example,
        // left 0 and right 320 give 320.
        if (axis == 0) {
            int n = linearSolver.getObjectVariableValue(layoutContainer.mLeft);
            int n2 = linearSolver.getObjectVariableValue(layoutContainer.mRight);
            // The solver is reset before each return, so callers always get it back empty.
            linearSolver.reset();
            return n2 - n;
        }
        int n3 = linearSolver.getObjectVariableValue(layoutContainer.mTop);
        int n4 = linearSolver.getObjectVariableValue(layoutContainer.mBottom);
        linearSolver.reset();
        return n4 - n3;
    }

    /**
     * Adds each widget to the target unless it is already there, and stamps the target's groupId
     * into horizontalGroup when i is 0, otherwise into verticalGroup. The widgets also stay in
     * this cluster's own list.
     */
    public final void join(int i, WidgetCluster widgetCluster) {
        Iterator it = this.widgets.iterator();
        while (it.hasNext()) {
            ConstraintWidget layoutWidget = (ConstraintWidget) it.next();
            ArrayList arrayList = widgetCluster.widgets;
            if (!arrayList.contains(layoutWidget)) {
                arrayList.add(layoutWidget);
            }
            int i2 = widgetCluster.groupId;
            if (i == 0) {
                layoutWidget.horizontalGroup = i2;
            } else {
                layoutWidget.verticalGroup = i2;
            }
        }
        // Stores the target id so that a later prune can find the target in the list.
        this.groupRef = widgetCluster.groupId;
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder sb = new StringBuilder();
        int i = this.orientation;
        // Builds text such as "Vertical [3] < a b >" from the orientation label, the groupId and
        // each widget's debug name.
        sb.append(i == 0 ? "Horizontal" : i == 1 ? "Vertical" : i == 2 ? "Both" : "Unknown");
        sb.append(" [");
        sb.append(this.groupId);
        sb.append("] <");
        String sb2 = sb.toString();
        Iterator it = this.widgets.iterator();
        while (true) {
            str = sb2;
            if (!it.hasNext()) {
                return str + " >";
            }
            sb2 = str + " " + ((ConstraintWidget) it.next()).getDebugName();
        }
    }
}
