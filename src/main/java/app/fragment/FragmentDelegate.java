/*
 * Holds one activity result for a fragment and delivers it to the target fragment, tagged with the
 * target request code. onActivityResult stores the result and sets the pending flag. onResume
 * sends it on only when both the flag and a target are present.
 */
package app.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Hands activity results on to the fragment's target fragment. A result that arrives while the
 * fragment is not resumed is kept and passed on once, at the next resume.
 */
public class FragmentDelegate {
    private final Fragment fragment;
    private Intent pendingData;
    private int pendingResultCode;
    private boolean pending;

    public FragmentDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The incoming requestCode is not used. The target always receives getTargetRequestCode
     * instead. A second result that arrives before delivery overwrites the first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pendingResultCode = resultCode;
        pendingData = data;
        pending = true;
        if (fragment.isResumed()) onResume();
    }

    public void onResume() {
        Fragment target = fragment.getTargetFragment();
        if (pending && target != null) {
            // The flag is cleared before the call, so a later onResume with nothing new pending
            // does nothing.
            pending = false;
            target.onActivityResult(fragment.getTargetRequestCode(), pendingResultCode, pendingData);
        }
    }
}
