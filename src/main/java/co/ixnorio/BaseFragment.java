/*
 * onCreateView inflates the subclass's layout, keeps it as the screen's root and then calls
 * createMainView, which subclasses override to bind their views before calling up to set the
 * activity title from getToolbarTitle. findViewById searches only that kept root, so it works only
 * from createMainView onward.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base screen: inflates the subclass's content layout, lets it bind its views in createMainView
 * and shows its toolbar title.
 */
public abstract class BaseFragment extends Fragment {
    private View _mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is not attached here; the fragment manager adds the returned view to the
        // container itself.
        _mainView = inflater.inflate(getContentLayout(), container, false);
        createMainView((ViewGroup) _mainView, inflater, savedInstanceState);
        return _mainView;
    }

    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState) {
        requireActivity().setTitle(getToolbarTitle());
    }

    public View findViewById(int id) {
        return _mainView.findViewById(id);
    }

    public abstract int getContentLayout();

    protected int getToolbarTitle() {
        return R.string.app_name;
    }
}
