/*
 * Passes activity results and resume events to a FragmentDelegate that is built for this fragment
 * in onCreate.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class LifecycleFragment extends Fragment {

    private FragmentDelegate delegate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate. onResume and onActivityResult both depend on this field
        // being set first.
        delegate = new FragmentDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }
}
