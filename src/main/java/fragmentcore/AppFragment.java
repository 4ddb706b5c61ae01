/*
 * A plain androidx Fragment subclass that adds no behaviour of its own.
 */
package fragmentcore;

import androidx.fragment.app.Fragment;

public class AppFragment extends Fragment {
}
