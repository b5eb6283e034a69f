package il.dallemex.doch1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * A simple [Fragment] subclass.
 */
public final class SplashFragment extends Fragment {
    private HashMap _$_findViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the caller. The container only supplies
        // layout parameters.
        return inflater.inflate(il.dallemex.doch1.R.layout.splash_fragment, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass call. A cache that was never assigned is
        // tolerated.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
